/*
 * Displays a title, a progress bar and a close button, and lets any thread update them.
 * setProgress and setText post messages to a Handler on the main looper, which applies them to the
 * views. Message 1000 carries the progress value in arg1, and 1001 tells the handler to copy the
 * current title field into the label. The close button notifies the optional listener, then
 * dismisses.
 */
package kr.co.zalsania.attalk.resource.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kr.co.zalsania.attalk.resource.R;

public class ProgressDialog extends Dialog implements View.OnClickListener{
    protected ProgressBar progressBar;
    protected TextView dialog_title;
    protected Button cancel;
    protected String title;
    private ProgressDialogListener listener;
    /**
     * handleMessage uses progressBar and dialog_title, which are only assigned in onCreate.
     * Updates should therefore be posted after show() has created the dialog.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            // 1000 sets the progress, and 1001 refreshes the title. Any other what value is
            // ignored.
            if(msg.what == 1000){
                progressBar.setProgress(msg.arg1);
            }else if(msg.what == 1001){
                dialog_title.setText(title);
            }
        }
    };

    public ProgressDialog(Context context, String text, ProgressDialogListener listener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        title = text;
        this.listener = listener;
    }

    public void setText(String text){
        // title is written on the caller's thread and read when the message is handled. If several
        // quick calls arrive, the label may show only the last text.
        title = text;
        handler.sendEmptyMessage(1001);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_progress);

        dialog_title = (TextView) findViewById(R.id.dialog_title);
        dialog_title.setText(title);

        LinearLayout top_layout = (LinearLayout) findViewById(R.id.top_layout);
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) top_layout.getLayoutParams();
        // Centers the container vertically and adds no margins, unlike the bottom-anchored
        // dialogs.
        param.addRule(RelativeLayout.CENTER_VERTICAL);
        top_layout.setLayoutParams(param);

        progressBar = (ProgressBar) findViewById(R.id.progress);

        cancel = (Button)findViewById(R.id.dialog_cancel);
        cancel.setOnClickListener(this);
        // Replaces the layout's caption for this button.
        cancel.setText("닫기");
    }

    public void setProgress(int progress){
        // obtainMessage takes a pooled Message. arg1 should fall within the ProgressBar's max,
        // which is 100 unless the layout sets another value.
        Message msg = handler.obtainMessage(1000);
        msg.arg1 = progress;
        handler.sendMessage(msg);
    }

    @Override
    public void onClick(View v) {
        if(v.equals(cancel)){
            if(listener != null){
                // The listener runs before dismiss, and a null listener is skipped.
                listener.onClose();
            }
            dismiss();
        }
    }

    public interface ProgressDialogListener{
        public void onClose();
    }
}
