/*
 * Stand-in for a file helper of the photo cropper library (boommba...customphoto.cropoverlay.b.c), which PhotoEdit
 * calls: the file Uri of a path.
 */
package boommba.com.apps.prototypes.customphoto.cropoverlay.b;

import android.net.Uri;

import java.io.File;

public class c {
    public static Uri a(String path) {
        return Uri.fromFile(new File(path));
    }
}
