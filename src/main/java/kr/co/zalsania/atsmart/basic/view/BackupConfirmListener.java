package kr.co.zalsania.atsmart.basic.view;

import android.app.Dialog;

/**
 * The backup confirmation popup on the screen, if one is open, kept so that the update screen can
 * close it before it opens (ConfigVersion).
 */
public class BackupConfirmListener {

    private static BackupConfirmListener instance;

    public Dialog popup = null;

    public static synchronized BackupConfirmListener getInstance() {
        if (instance == null) {
            instance = new BackupConfirmListener();
        }
        return instance;
    }

    public void dismissPopup() {
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
    }
}
