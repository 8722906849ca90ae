/*
 * Stand-in for the crop overlay of the photo cropper library (boommba...customphoto.cropoverlay.CropOverlayView),
 * which PhotoEdit's layout places over its CropperView. The library can't be had. It sets a square crop box in the
 * middle of the view (the edges a.a_2 report) and dims what lies outside it. Until it is laid out, the box is that of
 * a square view as wide as the screen (PhotoEdit reads the box while it sets up, before the layout, and makes the
 * crop area so).
 */
package boommba.com.apps.prototypes.customphoto.cropoverlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import boommba.com.apps.prototypes.customphoto.cropoverlay.a.a_2;

public class CropOverlayView extends View {
    private final Paint dim = new Paint();
    private final Paint border = new Paint();

    public CropOverlayView(Context context) {
        this(context, null);
    }

    public CropOverlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropOverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dim.setColor(0x99000000);
        border.setColor(0xFFFFFFFF);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        place(screenWidth, screenWidth);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        place(w, h);
    }

    private void place(int w, int h) {
        float margin = 16 * getResources().getDisplayMetrics().density;
        float side = Math.max(0, Math.min(w, h) - 2 * margin);
        a_2.LEFT.d((w - side) / 2);
        a_2.TOP.d((h - side) / 2);
        a_2.RIGHT.d((w + side) / 2);
        a_2.BOTTOM.d((h + side) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float l = a_2.LEFT.c(), t = a_2.TOP.c(), r = a_2.RIGHT.c(), b = a_2.BOTTOM.c();
        canvas.drawRect(0, 0, getWidth(), t, dim);
        canvas.drawRect(0, b, getWidth(), getHeight(), dim);
        canvas.drawRect(0, t, l, b, dim);
        canvas.drawRect(r, t, getWidth(), b, dim);
        canvas.drawRect(l, t, r, b, border);
    }
}
