/*
 * A confirm dialog with two or three radio choices that reports the picked index to its own
 * listener. onCreate fills the labels from the stored array, and onClick maps the checked button
 * to 0, 1 or 2, or -1.
 */
package kr.co.zalsania.attalk.resource.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;

import kr.co.zalsania.attalk.resource.R;

public class ConfirmSelectDialog extends ConfirmDialog {
    String[] CheckBoxItems;
    protected OnConfirmSelectDialogListener listener = null;

    public interface OnConfirmSelectDialogListener extends OnConfirmDialogListener{
        public void OnConfirmResult(int select);
    }

    public ConfirmSelectDialog(Context context, String content, String CheckBoxItems[], OnConfirmSelectDialogListener listener) {
        super(context, content, null);
        this.listener = listener;
        // The array is cloned, so the caller's later edits do not change the labels. At least two
        // entries are needed, since onCreate reads indexes 0 and 1.
        this.CheckBoxItems = CheckBoxItems.clone();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.dialog_select_confirm);
    }

    RadioButton item1;
    RadioButton item2;
    RadioButton item3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        item1 = (RadioButton) findViewById(R.id.item1);
        item1.setText(CheckBoxItems[0]);
        item2 = (RadioButton) findViewById(R.id.item2);
        item2.setText(CheckBoxItems[1]);
        item3 = (RadioButton) findViewById(R.id.item3);
        // With exactly two labels, such as {"A","B"}, the third button is hidden and can never be
        // checked.
        if (CheckBoxItems.length > 2){
            item3.setText(CheckBoxItems[2]);
        }else{
            item3.setVisibility(View.GONE);
        }
    }



    @Override
    public void onClick(View v) {

        if (v == yes) {

            // This stays -1 when no button is checked, so the listener then gets the same value as
            // on cancel.
            int ret = -1;

            if (item1.isChecked()) ret = 0;
            else if (item2.isChecked()) ret = 1;
            else if (item3.isChecked()) ret = 2;
            Log.d("asdf", ret+"");
            listener.OnConfirmResult(ret);
            dismiss();
        } else if (v == no) {
            listener.OnConfirmResult(-1);
            dismiss();
        }
    }
}
