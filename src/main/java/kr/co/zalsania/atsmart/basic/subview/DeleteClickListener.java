package kr.co.zalsania.atsmart.basic.subview;

import android.content.DialogInterface;
import android.provider.CallLog;

import kr.co.zalsania.atsmart.basic.data.CallRecord;
import kr.co.zalsania.atsmart.basic.view.CallLogHolder;
import kr.co.zalsania.atsmart.basic.view.CallLogListView;

/**
 * OK of CallLogDetailView's delete question: deletes the number's calls from the device's call
 * log (each by its tag, the call's row id), has the call log list and the holder read it again and
 * closes the screen.
 */
public class DeleteClickListener implements DialogInterface.OnClickListener {
    private final CallLogDetailView view;

    public DeleteClickListener(CallLogDetailView view) {
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            for (CallRecord record : view.callRecords) {
                view.getContentResolver().delete(CallLog.Calls.CONTENT_URI, CallLog.Calls._ID + "=?",
                        new String[] {record.getCallTag()});
            }
            CallLogListView.getInstance().needsRefresh = true;
            CallLogListView.getInstance().refresh();
            CallLogHolder.getInstance().needsRefresh = true;
            CallLogHolder.getInstance().refresh();
        } catch (Exception e) {
            view.handleException(e);
        }
        dialog.dismiss();
        view.finish();
    }
}
