package kr.co.zalsania.atsmart.basic.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Hides AlwaysService's overlay when its delay has passed. */
public class AutoHideHandler extends Handler {

    private final AlwaysService overlay;

    public AutoHideHandler(AlwaysService overlay, Looper looper) {
        super(looper);
        this.overlay = overlay;
    }

    @Override
    public void handleMessage(Message msg) {
        overlay.dismiss();
    }
}
