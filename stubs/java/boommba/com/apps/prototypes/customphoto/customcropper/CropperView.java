/*
 * Stand-in for the zoomable image view of the photo cropper library
 * (boommba...customphoto.customcropper.CropperView), which PhotoEdit fills and crops from. The library can't be had.
 * The image is drawn through a matrix at the scale set (kept between the minimum and maximum scales), centred at
 * first; one finger moves it, two fingers zoom it and a double tap steps it to the medium, maximum and back to the
 * minimum scale. The listener hears where the image shows after each change.
 */
package boommba.com.apps.prototypes.customphoto.customcropper;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class CropperView extends ImageView {

    /** Told where the image shows (view coordinates) whenever it moves or zooms. */
    public interface OnMatrixChangedListener {
        void onMatrixChanged(RectF displayRect);
    }

    private final Matrix matrix = new Matrix();
    private float minScale = 1f, mediumScale = 1f, maxScale = 1f;
    private OnMatrixChangedListener listener;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector tapDetector;
    private float lastX, lastY;

    public CropperView(Context context) {
        this(context, null);
    }

    public CropperView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropperView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                zoom(scale < mediumScale ? mediumScale : scale < maxScale ? maxScale : minScale, e.getX(), e.getY());
                return true;
            }
        });
    }

    public void a(OnMatrixChangedListener listener) {
        this.listener = listener;
    }

    public void setMinimumScale(float scale) { minScale = scale; }
    public void setMediumScale(float scale) { mediumScale = scale; }
    public void setMaximumScale(float scale) { maxScale = scale; }

    public float getScale() {
        float[] v = new float[9];
        matrix.getValues(v);
        return v[Matrix.MSCALE_X];
    }

    /** Shows the image at this scale, centred in the view. */
    public void setScale(float scale) {
        Drawable d = getDrawable();
        if (d == null) return;
        scale = clamp(scale);
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * scale) / 2, (getHeight() - d.getIntrinsicHeight() * scale) / 2);
        apply();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (matrix != null) { // null while ImageView's constructor sets android:src
            matrix.reset();
            apply();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setScale(getScale());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        tapDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    apply();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
        }
        return true;
    }

    /** Moves the image by this much (PhotoEdit's listener keeps it under the crop box so). */
    public void moveBy(float dx, float dy) {
        matrix.postTranslate(dx, dy);
        apply();
    }

    private void zoom(float scale, float focusX, float focusY) {
        float factor = clamp(scale) / getScale();
        matrix.postScale(factor, factor, focusX, focusY);
        apply();
    }

    private float clamp(float scale) {
        return Math.max(minScale, Math.min(maxScale, scale));
    }

    private void apply() {
        setImageMatrix(matrix);
        Drawable d = getDrawable();
        if (listener != null && d != null) {
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.mapRect(rect);
            listener.onMatrixChanged(rect);
        }
    }
}
