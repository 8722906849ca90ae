package kr.co.zalsania.atsmart.basic.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Closes ActiveAlertDialog when its delay has passed. */
public class DismissHandler extends Handler {

    private final ActiveAlertDialog dialog;

    public DismissHandler(ActiveAlertDialog dialog, Looper looper) {
        super(looper);
        this.dialog = dialog;
    }

    @Override
    public void handleMessage(Message msg) {
        dialog.finish();
    }
}
