package kr.co.zalsania.atsmart.basic.data;

/**
 * A picture of the gallery grid: its media-store id and file path, whether it is picked, and
 * its place in the order of picking (1 for the first picked, 0 while not picked).
 */
public class PhotoItem {

    public String id;
    public String path;
    public boolean selected;
    public int order;

    public PhotoItem(String id, String path, boolean selected, int order) {
        this.id = id;
        this.path = path;
        this.selected = selected;
        this.order = order;
    }
}
