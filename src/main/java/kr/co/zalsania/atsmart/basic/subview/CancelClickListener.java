package kr.co.zalsania.atsmart.basic.subview;

import android.content.DialogInterface;

/**
 * Cancel of CallLogDetailView's delete question: closes the question and keeps the calls.
 */
public class CancelClickListener implements DialogInterface.OnClickListener {
    private final CallLogDetailView view;

    public CancelClickListener(CallLogDetailView view) {
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        view.logMessage("[CallLogDetailView] delete canceled", 0);
        dialog.cancel();
    }
}
