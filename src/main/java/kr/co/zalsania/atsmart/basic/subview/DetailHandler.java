package kr.co.zalsania.atsmart.basic.subview;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * CallLogDetailView's delayed steps after the star of the number's contact changed: 104 (starred)
 * and 105 (unstarred) keep the new state and redraw the contact button.
 */
public class DetailHandler extends Handler {
    private final CallLogDetailView view;

    public DetailHandler(CallLogDetailView view, Looper looper) {
        super(looper);
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 104 || msg.what == 105) {
            view.favorite = msg.what == 104;
            view.resetData2();
        }
    }
}
