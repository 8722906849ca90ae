/*
 * Stand-in for an image helper of the photo cropper library (boommba...customphoto.cropoverlay.b.a_2), which
 * PhotoEdit calls: where a bitmap shows when it is fitted inside a view, keeping its proportions, centred.
 */
package boommba.com.apps.prototypes.customphoto.cropoverlay.b;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

public class a_2 {
    public static Rect a(Bitmap bitmap, View view) {
        float viewWidth = view.getWidth();
        float viewHeight = view.getHeight();
        float scale = Math.min(viewWidth / bitmap.getWidth(), viewHeight / bitmap.getHeight());
        int width = Math.round(bitmap.getWidth() * scale);
        int height = Math.round(bitmap.getHeight() * scale);
        int left = Math.round((viewWidth - width) / 2);
        int top = Math.round((viewHeight - height) / 2);
        return new Rect(left, top, left + width, top + height);
    }
}
