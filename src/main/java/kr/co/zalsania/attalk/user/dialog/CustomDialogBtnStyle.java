/*
 * A confirmation dialog with a subject, a message and Yes/No buttons that reports a Yes tap
 * through a caller-supplied Handler. Views are bound in onCreate, so the dialog must be shown
 * before the text and visibility setters are called. Yes sends message hWhat (with obj "Y" when
 * updateMode is 1) and then dismisses; No only dismisses and sends nothing.
 */
package kr.co.zalsania.attalk.user.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.zalsania.attalk.user.R;

public class CustomDialogBtnStyle extends Dialog implements android.view.View.OnClickListener {
    private Context ctx;
    public Dialog d;
    public Button btnYes, btnNo;
    public Button yes, no;
    public TextView tvSubject, tvContent;
    private TextView tvNoShowDay;
    private CheckBox checkNoShowDay;
    private LinearLayout layoutNoShowDay;
    private Handler handler = null;
    private int hWhat = 0;
    private int updateMode = 0;

    public CustomDialogBtnStyle(Context context, int theme) {
        super(context, theme);
        this.ctx = context;
    }


    public void setVisibleView(boolean viewNo, boolean viewYes) {
        // GONE removes a hidden button from the layout, so the remaining one takes its space.
        if (viewNo == true)
            btnNo.setVisibility(View.VISIBLE);
        else if (viewNo == false)
            btnNo.setVisibility(View.GONE);

        if (viewYes == true)
            btnYes.setVisibility(View.VISIBLE);
        else if (viewYes == false)
            btnYes.setVisibility(View.GONE);
    }

    /**
     * Shows the subject line, which setBtnText hides; the last one called decides whether it is
     * visible.
     */
    public void setBtnTextWithSubject(String subject, String content, String btnNoText, String btnYesText) {
        tvSubject.setText(subject);
        tvSubject.setVisibility(View.VISIBLE);
        tvContent.setText(content);
        btnNo.setText(btnNoText);
        btnYes.setText(btnYesText);
    }

    public void setBtnText(String contents, String btnNoText, String btnYesText) {
        tvSubject.setVisibility(View.GONE);
        tvContent.setText(contents);
        btnNo.setText(btnNoText);
        btnYes.setText(btnYesText);
    }


    /**
     * dhWhat becomes Message.what for the Yes callback; until this is called, hWhat is 0 and
     * handler is null.
     */
    public void setCallBackHandler(Handler pHandler, int dhWhat) {
        handler = pHandler;
        hWhat = dhWhat;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog_style);

        tvSubject = (TextView) findViewById(R.id.custom_dialog_style_subject);
        tvContent = (TextView) findViewById(R.id.custom_dialog_style_content);

        btnYes = (Button) findViewById(R.id.custom_dialog_style_yes);
        btnNo = (Button) findViewById(R.id.custom_dialog_style_no);

        btnYes.setOnClickListener(this);
        btnNo.setOnClickListener(this);

        layoutNoShowDay = (LinearLayout) findViewById(R.id.custom_dialog_style_noshowday_layout);
        // The "don't show for a day" row starts hidden; nothing shown here makes it visible.
        layoutNoShowDay.setVisibility(View.GONE);
        checkNoShowDay = (CheckBox) findViewById(R.id.custom_dialog_style_noshowday_check);
        tvNoShowDay = (TextView) findViewById(R.id.custom_dialog_style_noshowday_title);

    }


    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        if (v == btnYes) {
            // In mode 1 the message carries "Y" as obj; in any other mode an empty message is
            // sent, and only when a handler is set.
            if (updateMode == 1) {
                Message msg = new Message();
                msg.what = hWhat;
                msg.obj = "Y";
                handler.sendMessage(msg);
            } else {
                if (handler != null)
                    handler.sendEmptyMessage(hWhat);
            }
            dismiss();
        }
        if (v == btnNo) {
            dismiss();
        }
    }
}
