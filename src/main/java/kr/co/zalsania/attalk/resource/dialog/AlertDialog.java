/*
 * Shows a message from the constructor in a translucent full-screen dialog with one button. A
 * click on that button notifies the optional listener and then dismisses the dialog. onCreate
 * loads dialog_alert and fills in the message. It then pins the top_layout container to the bottom
 * of the screen with 10 dp margins on the left, right and bottom. The single button is found under
 * the dialog_no id.
 */
package kr.co.zalsania.attalk.resource.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.resource.ResourceDefine;

public class AlertDialog extends Dialog implements View.OnClickListener{
    private String content;
    protected OnAlertDialogOkListener listener;
    private Button okButton;
    public AlertDialog(Context context, String content, OnAlertDialogOkListener listener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.content = content;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because requesting a window feature after content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_alert);

        TextView dialog_content = (TextView) findViewById(R.id.dialog_content);
        dialog_content.setText(content);

        LinearLayout top_layout = (LinearLayout) findViewById(R.id.top_layout);
        // The cast holds only while top_layout's parent in dialog_alert is a RelativeLayout, which
        // addRule requires.
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)top_layout.getLayoutParams();
        param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // dipToPx converts 10 dp to pixels for the current screen density.
        param.setMargins(ResourceDefine.dipToPx(10), 0, ResourceDefine.dipToPx(10), ResourceDefine.dipToPx(10));
        top_layout.setLayoutParams(param);

        okButton = (Button) findViewById(R.id.dialog_no);
        okButton.setOnClickListener(this);

    }
    @Override
    public void onClick(View v) {
        // Only the button closes the dialog. The listener runs before dismiss, and a null listener
        // is skipped.
        if(v.equals(okButton)){
            if(listener != null){
                listener.onAlertDialogOk();
            }
            dismiss();
        }
    }

    public interface OnAlertDialogOkListener{
        public void onAlertDialogOk();
    }
}
