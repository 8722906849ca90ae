package kr.co.zalsania.atsmart.basic.subview;

import android.content.DialogInterface;

/** The restore dialog's cancel: the data stays as it is. */
public class RestoreCancelListener implements DialogInterface.OnClickListener {

    public RestoreCancelListener(ConfigRestoreData screen) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
