package kr.co.zalsania.atsmart.basic.subview;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import kr.co.zalsania.atsmart.basic.model.ContactItem;

/**
 * A contact picked in ContactResultDialog: its number ("number") goes back to the screen that
 * searched, and the dialog closes.
 */
public class ContactItemClickListener implements AdapterView.OnItemClickListener {
    private final ContactResultDialog dialog;

    public ContactItemClickListener(ContactResultDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ContactItem item = (ContactItem) parent.getItemAtPosition(position);
        dialog.setResult(Activity.RESULT_OK, new Intent().putExtra("number", item.number));
        dialog.finish();
    }
}
