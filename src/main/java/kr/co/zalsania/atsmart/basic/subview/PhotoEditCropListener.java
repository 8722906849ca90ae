package kr.co.zalsania.atsmart.basic.subview;

import android.graphics.RectF;

import boommba.com.apps.prototypes.customphoto.cropoverlay.a.a_2;
import boommba.com.apps.prototypes.customphoto.customcropper.CropperView;

import kr.co.zalsania.atsmart.basic.R;

/**
 * Keeps PhotoEdit's picture under the whole crop box: when a move leaves an edge of the box
 * uncovered, the picture is moved back by that much. Zoom never goes below the scale that covers
 * the box (PhotoEdit.setUpCropper), so moving is enough; a side of the picture shorter than the
 * box (before that scale is set) is left where it is.
 */
public class PhotoEditCropListener implements CropperView.OnMatrixChangedListener {

    private final PhotoEdit photoEdit;

    public PhotoEditCropListener(PhotoEdit photoEdit) {
        this.photoEdit = photoEdit;
    }

    @Override
    public void onMatrixChanged(RectF displayRect) {
        float dx = 0;
        float dy = 0;
        if (displayRect.width() >= a_2.a()) {
            if (displayRect.left > a_2.LEFT.c()) {
                dx = a_2.LEFT.c() - displayRect.left;
            } else if (displayRect.right < a_2.RIGHT.c()) {
                dx = a_2.RIGHT.c() - displayRect.right;
            }
        }
        if (displayRect.height() >= a_2.b()) {
            if (displayRect.top > a_2.TOP.c()) {
                dy = a_2.TOP.c() - displayRect.top;
            } else if (displayRect.bottom < a_2.BOTTOM.c()) {
                dy = a_2.BOTTOM.c() - displayRect.bottom;
            }
        }
        if (dx != 0 || dy != 0) {
            ((CropperView) photoEdit.findViewById(R.id.crop_view)).moveBy(dx, dy);
        }
    }
}
