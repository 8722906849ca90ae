package kr.co.zalsania.atsmart.basic.data;

import java.io.Serializable;

/**
 * A picked picture as the gallery returns it to its caller (in a Serializable list under
 * "OBJECT"): the picture's file path.
 */
public class ImageItem implements Serializable {

    private final String path;

    public ImageItem(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
