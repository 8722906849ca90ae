package kr.co.zalsania.atsmart.basic.service;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** ActiveAlertDialog's main-thread handler: obj is the sender's picture, loaded by ProfileLoadTask. */
public class UiHandler extends Handler {

    private final ActiveAlertDialog dialog;

    public UiHandler(ActiveAlertDialog dialog, Looper looper) {
        super(looper);
        this.dialog = dialog;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.obj != null && dialog.userImageView != null) {
            dialog.profileBitmap = (Bitmap) msg.obj;
            dialog.userImageView.setImageDrawable(dialog.toDrawable(dialog.profileBitmap));
        }
    }
}
