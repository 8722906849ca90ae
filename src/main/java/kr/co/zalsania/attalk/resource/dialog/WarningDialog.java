/*
 * Shows a title and a message in a translucent full-screen dialog. Its content container sits at
 * the bottom with a 10 dp bottom margin and no side margins. The single OK button only dismisses
 * the dialog and notifies nobody.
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

public class WarningDialog extends Dialog implements View.OnClickListener{
    private String title, message;
    private Button okButton;
    private TextView dialogTitle, dialogContent;
    public WarningDialog(Context context, String title, String message) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.title = title;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, because window features cannot be requested afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_warning);

        LinearLayout top_layout = (LinearLayout) findViewById(R.id.top_layout);
        // The cast requires top_layout's parent in dialog_warning to be a RelativeLayout.
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)top_layout.getLayoutParams();
        param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        param.setMargins(0, 0, 0, ResourceDefine.dipToPx(10));
        top_layout.setLayoutParams(param);

        dialogTitle = (TextView) findViewById(R.id.dialog_title);
        dialogContent = (TextView) findViewById(R.id.dialog_content);

        dialogTitle.setText(title);
        dialogContent.setText(message);

        okButton = (Button) findViewById(R.id.dialog_ok);

        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks on any other view are ignored.
        if(v.equals(okButton)){
            dismiss();
        }
    }
}
