package kr.co.zalsania.atsmart.basic.subview;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * ContactAddView's delayed steps: 135 closes the screen after Cancel cleared it, 54 shows the
 * photo picked for the contact.
 */
public class ContactAddHandler extends Handler {
    private final ContactAddView view;

    public ContactAddHandler(ContactAddView view, Looper looper) {
        super(looper);
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 135) {
            view.finish();
        } else if (msg.what == 54 && view.selectedBitmap != null) {
            view.photoView.setImageBitmap(view.selectedBitmap);
        }
    }
}
