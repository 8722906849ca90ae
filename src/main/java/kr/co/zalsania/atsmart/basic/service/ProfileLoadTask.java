package kr.co.zalsania.atsmart.basic.service;

import android.graphics.Bitmap;
import android.os.Handler;

import kr.co.zalsania.attalk.base.socket.AtTalkPhotoDownloader;
import kr.co.zalsania.attalk.resource.ResourceDefine;

/** Fetches the sender's picture for ActiveAlertDialog and hands it to the dialog's handler. */
public class ProfileLoadTask implements Runnable {

    private final ActiveAlertDialog dialog;

    public ProfileLoadTask(ActiveAlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        load(dialog.userId, dialog.handler);
    }

    /** The user's picture from the proxy, kept for the next popup and sent to the handler as obj; nothing when there is none. */
    static void load(final String userId, final Handler handler) {
        new AtTalkPhotoDownloader(userId, new AtTalkPhotoDownloader.AtTalkPhotoDownloaderListener() {
            @Override
            public void onDownloadSuccess(Bitmap bmp) {
                ResourceDefine.setBitmap(userId, bmp);
                handler.obtainMessage(0, bmp).sendToTarget();
            }

            @Override
            public void onDownloadFail() {
            }
        });
    }
}
