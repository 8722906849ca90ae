package kr.co.zalsania.atsmart.basic.subview;

import android.content.DialogInterface;

/** The backup dialog's cancel: nothing is written. */
public class BackupCancelListener implements DialogInterface.OnClickListener {

    public BackupCancelListener(ConfigRestoreData screen) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
