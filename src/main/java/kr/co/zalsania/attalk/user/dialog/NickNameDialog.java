/*
 * Lets the user edit a nickname and reports the result through OnNickChangeListener. A counter
 * shows the current length against 30 as the user types, and half a second after creation the
 * field takes focus and the soft keyboard opens. Either button reports back and then dismisses: OK
 * passes the text and cancel passes null.
 */
package kr.co.zalsania.attalk.user.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.zalsania.attalk.resource.R;

public class NickNameDialog extends Dialog implements View.OnClickListener {
    public interface OnNickChangeListener {
        void onNickChanged(String nick);
    }

    protected Button cancel, ok;
    protected OnNickChangeListener listener;
    private Context ct;
    protected EditText nickInput;
    private String myNick;
    protected TextView current_count;
    private LinearLayout layoutNick;

    public NickNameDialog(Context context, String myNick, OnNickChangeListener l) {
        super(context, R.style.EditTextDialogStyle);
        ct = context;
        listener = l;
        this.myNick = myNick;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Window window = getWindow();
        // A transparent window background lets only the layout's own shape show, not the theme's
        // default frame.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_nickname);

        current_count = (TextView) findViewById(R.id.current_count);
        ok = (Button) findViewById(R.id.dialog_yes);
        cancel = (Button) findViewById(R.id.dialog_cancel);
        ok.setOnClickListener(this);
        cancel.setOnClickListener(this);

        nickInput = (EditText) findViewById(R.id.nick_input);
        // The text is set before the watcher is attached, so the counter keeps its layout text for
        // the prefilled nickname until the first edit.
        nickInput.setText(myNick);
        nickInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts UTF-16 chars: "abc" shows "3/30". The 30 is only displayed here and is
                // not enforced.
                current_count.setText(s.toString().length() + "/30");
            }
        });

        // The focus and keyboard request is delayed 500 ms so that it runs after the dialog window
        // is up; showSoftInput is requested on the focused field.
        nickInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                nickInput.setFocusableInTouchMode(true);
                nickInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) ct.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(nickInput, 0);
            }
        }, 500);
    }

    public void onPrepareDialog() {

    }


    public void onClick(View v) {
        if (v.equals(cancel)) {
            // Null tells the listener the user cancelled, as distinct from an empty nickname
            // confirmed with OK.
            listener.onNickChanged(null);
        } else if (v.equals(ok)) {
            listener.onNickChanged(nickInput.getText().toString());
        }
        dismiss();
    }
}
