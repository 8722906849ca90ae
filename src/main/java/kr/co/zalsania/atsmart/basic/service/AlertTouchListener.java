package kr.co.zalsania.atsmart.basic.service;

import android.view.MotionEvent;
import android.view.View;

/** A tap on AlwaysService's overlay closes it at once. */
public class AlertTouchListener implements View.OnTouchListener {

    private final AlwaysService overlay;

    public AlertTouchListener(AlwaysService overlay) {
        this.overlay = overlay;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            overlay.dismiss();
        }
        return true;
    }
}
