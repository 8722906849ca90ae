/*
 * Runs a two-stage password change dialog. The first submit compares the typed current password
 * with the USERPASSWORD value in ChatDatabase, and only a match reveals the new and confirm
 * fields. The second stage checks the new password: both fields filled, the two entries equal,
 * different from the current one, and 9 to 13 characters with at least one letter and one digit.
 * It then hands the password off in a local broadcast instead of saving it. The result comes back
 * through the receiver, which listens for complete and fail actions, closes the progress dialog
 * and either finishes or shows an error. passwordVerified is the only flag that switches submit
 * between stages, and the handler pairs a show message with a delayed hide that acts as an
 * 11-second timeout.
 */
package kr.co.zalsania.atsmart.basic.subview;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.atsmart.basic.preference.ChatDatabase;
import kr.co.zalsania.atsmart.basic.util.LoadingDialog;
import kr.co.zalsania.atsmart.basic.view.BaseActivity;

import org.json.JSONObject;

public class ConfigPassword extends BaseActivity implements View.OnClickListener {
    /**
     * Starts false and is set to true once the current password has matched the stored one; submit
     * reads it to choose its stage, and nothing in this class sets it back to false.
     */
    private   boolean passwordVerified = false;
    private Button saveButton = null;
    private Button cancelButton = null;
    public Context context = null;
    private TextView customTitle = null;
    private EditText oldPassword = null;
    EditText newPassword     = null;
    EditText newPasswordConfirm  = null;
    LoadingDialog progressDialog = null;
    /**
     * These are set in onCreate: passwordPattern is built from minLength and maxLength, and
     * lengthMessage is the user-facing text with those two bounds filled in.
     */
    private String passwordPattern = "";
    private int minLength = 0;
    private int maxLength = 0;
    private String lengthMessage = "";

    private TextView oldPasswordTitle = null;
    private TextView newPasswordTitle = null;
    private TextView newPasswordConfirmTitle = null;
    private LinearLayout oldPasswordLayout;
    private LinearLayout newPasswordLayout;
    private LinearLayout newPasswordConfirmLayout;

    TextView messageText = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.config_password);
        // Portrait is requested on every API level except 26, where the platform can throw when a
        // translucent or floating activity asks for a fixed orientation.
        if(android.os.Build.VERSION.SDK_INT != 26){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // A touch outside the window does not close the dialog, so it ends only through cancel or
        // a confirmed change.
        setFinishOnTouchOutside(false);

        context = this;
        log("[ConfigPassword] ############ onCreate ############", 0);
        try {
            oldPasswordTitle = (TextView) findViewById(R.id.oldPassword_title);
            oldPasswordTitle.setTypeface(AppConfig.getRegularTypeface());
            newPasswordTitle = (TextView) findViewById(R.id.newPassword_title);
            newPasswordTitle.setTypeface(AppConfig.getRegularTypeface());
            newPasswordConfirmTitle = (TextView) findViewById(R.id.newPassword_title_confirm);
            newPasswordConfirmTitle.setTypeface(AppConfig.getRegularTypeface());

            oldPasswordLayout = (LinearLayout) findViewById(R.id.oldPasswordlayout);
            newPasswordLayout = (LinearLayout) findViewById(R.id.newPasswordlayout);
            newPasswordConfirmLayout = (LinearLayout) findViewById(R.id.newPasswordConfirmlayout);

            oldPassword = (EditText) findViewById(R.id.et_oldPassword);
            oldPassword.setText("");

            newPassword = (EditText) findViewById(R.id.et_newPassword);
            newPassword.setText("");

            newPasswordConfirm = (EditText) findViewById(R.id.et_newPassword_confirm);
            newPasswordConfirm.setText("");

            // At first only the current-password row is visible; submit makes the other two rows
            // visible after the current password is verified.
            newPasswordLayout.setVisibility(View.GONE);
            newPasswordConfirmLayout.setVisibility(View.GONE);

            // Every editor action on this field, whatever its actionId, hides the keyboard and
            // runs submit; returning true consumes the action so the keyboard does not handle it
            // as well.
            oldPassword.setOnEditorActionListener(new TextView.OnEditorActionListener()
            {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(oldPassword.getWindowToken(), 0);
                    submit();
                    return true;
                }
            });
            oldPassword.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Clearing messageText on every edit removes a stale error as soon as the user
                    // starts correcting; the other two fields repeat this watcher.
                    messageText.setText("");
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // This behaves like the current-password field; submit picks its stage from
            // passwordVerified, not from the field that fired the action.
            newPassword.setOnEditorActionListener(new TextView.OnEditorActionListener()
            {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(newPassword.getWindowToken(), 0);
                    submit();
                    return true;
                }
            });
            newPassword.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    messageText.setText("");
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            newPasswordConfirm.setOnEditorActionListener(new TextView.OnEditorActionListener()
            {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(newPasswordConfirm.getWindowToken(), 0);
                    submit();
                    return true;
                }
            });
            newPasswordConfirm.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    messageText.setText("");
                }
                @Override
                public void afterTextChanged(Editable s) {
                }
            });


            saveButton   = (Button) findViewById(R.id.savePassword);
            cancelButton = (Button) findViewById(R.id.cancelPassword);

            saveButton.setTypeface(AppConfig.getRegularTypeface());
            cancelButton.setTypeface(AppConfig.getRegularTypeface());

            saveButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);

            customTitle = (TextView) findViewById(R.id.password_custom_title);
            customTitle.setTypeface(AppConfig.getBoldTypeface());

            messageText = (TextView) findViewById(R.id.tv_pwd_msg);
            messageText.setText("");

            // With 9 and 13 the pattern becomes ^(?=.*[a-zA-Z])(?=.*[0-9]).{9,13}$. The two
            // lookaheads require one ASCII letter and one digit anywhere, and the dot part fixes
            // the total length. For example abc123456 (9 characters) matches, while abcdefghij (no
            // digit) and ab12 (too short) do not.
            minLength = 9;
            maxLength = 13;
            passwordPattern = "^(?=.*[a-zA-Z])(?=.*[0-9]).{"+minLength+","+maxLength+"}$";
            // replaceAll reads its first argument as a regex, but these placeholders contain no
            // special characters, so @MINLENGTH and @MAXLENGTH become 9 and 13 literally.
            lengthMessage = getString(R.string.password_pattern_msg).replaceAll("@MINLENGTH",String.valueOf(minLength));
            lengthMessage = lengthMessage.replaceAll("@MAXLENGTH",String.valueOf(maxLength));

            // LengthFilter cuts off typed or pasted text past 13 characters in the two new fields,
            // and one array is shared by both; the current-password field gets no filter.
            if(maxLength>0){
                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(maxLength);
                newPassword.setFilters(FilterArray);
                newPasswordConfirm.setFilters(FilterArray);
            }

            // Registration is the last step in the try block, so it is skipped if any earlier view
            // setup throws; onDestroy unregisters this same receiver instance.
            IntentFilter filter = new IntentFilter();
            filter.addAction("msg_pwdComplete_broadcast");
            filter.addAction("msg_pwdFail_broadcast");
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiver, filter);
        } catch (Exception e) {
            logException(e);
        }
    }
    /**
     * Receives the result of the change request sent from submit; each branch first closes the
     * progress dialog, which also cancels the pending timeout.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("msg_pwdComplete_broadcast")) {
                // A complete action alone does not close the dialog: USERPASSWORD is read again,
                // and the dialog finishes only if that value is non-null and non-empty; otherwise
                // the same error is shown as for a fail action.
                String _pwd = ChatDatabase.getInstance(context.getApplicationContext()).getConfig("USERPASSWORD");
                if (_pwd != null && !_pwd.equals("")) {
                    log("[ConfigPassword] setData pwd Change OK", 0);
                    showProgress(false);
                    finish();
                } else {
                    log("[ConfigPassword] setData pwd Change Fail not saved", 0);
                    showProgress(false);
                    messageText.setText(context.getString(R.string.password_change_msg));
                    oldPassword.requestFocus();
                    oldPassword.setFocusable(true);
                }
            } else if (action.equals("msg_pwdFail_broadcast")) {
                log("[ConfigPassword] setData pwd Change Fail not saved", 0);
                showProgress(false);
                messageText.setText(context.getString(R.string.password_change_msg));
                oldPassword.requestFocus();
                oldPassword.setFocusable(true);
            }
        }
    };
    @Override
    public void onDestroy() {
        super.onDestroy();
        log("[ConfigPassword] ############ onDestroy ############", 0);
        try {
            // This pairs with the registration at the end of onCreate, so no broadcasts reach this
            // activity after it is destroyed.
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiver);
        } catch (Exception e) {
            logException(e);
        }
    }
    /**
     * Clears focus and hides the soft keyboard for each of the three fields that has been
     * assigned; the null checks skip any field that was never looked up.
     */
    public void hideKeyboard() {
        if(oldPassword!=null){
            oldPassword.clearFocus();
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(oldPassword.getWindowToken(), 0);
        }
        if(newPassword!=null){
            newPassword.clearFocus();
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(newPassword.getWindowToken(), 0);
        }

        if(newPasswordConfirm!=null){
            newPasswordConfirm.clearFocus();
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(newPasswordConfirm.getWindowToken(), 0);
        }
    }
    /**
     * Save runs the same submit as the editor actions, and cancel finishes without sending
     * anything.
     */
    public void onClick(View v) {
        try {
            if (saveButton == v) {
                log("[ConfigPassword] onClick btnOk",0);
                submit();
            } else if (cancelButton == v) {
                log("[ConfigPassword] onClick btnCancel",0);
                finish();
            }
        } catch (Exception e) {
            logException(e);
        }
    }
    public void submit() {
        log("[ConfigPassword] ############ setData ############", 0);
        if(!passwordVerified) {
            // Input is trimmed, so leading and trailing spaces are ignored both in the empty check
            // and in the comparison with the stored value.
            String oldInput = oldPassword.getText().toString().trim();
            if (oldInput.equals("")) {
                oldPassword.requestFocus();
                oldPassword.setFocusable(true);
                messageText.setText(getString(R.string.password_input));
            } else {
                String _pwd = ChatDatabase.getInstance(getApplicationContext()).getConfig("USERPASSWORD");
                log("[ConfigPassword] setData oldPwd sqlLite pwd loaded", 0);
                // A null stored value never equals a String, so in that case this takes the error
                // branch.
                if (oldInput.equals(_pwd)) {
                    log("[ConfigPassword] setData oldPwd complete", 0);
                    passwordVerified = true;
                    // Changing these visibilities moves the dialog to its second stage; the
                    // current-password text stays in its hidden field and is read again for the
                    // same-as-current check.
                    oldPasswordLayout.setVisibility(View.GONE);
                    newPasswordLayout.setVisibility(View.VISIBLE);
                    newPasswordConfirmLayout.setVisibility(View.VISIBLE);
                    newPassword.requestFocus();
                    newPassword.setFocusable(true);
                } else {
                    log("[ConfigPassword] setData oldPwd " + getString(R.string.password_error_msg), 0);
                    messageText.setText(getString(R.string.password_error_msg));
                    oldPassword.requestFocus();
                    oldPassword.setFocusable(true);
                }
            }
        }else{
            // The checks run in a fixed order and only the first failure is shown: empty new,
            // empty confirm, mismatch, same as current, then the pattern. For example, new
            // abc12345678 with confirm abc12345679 stops at the mismatch and never reaches the
            // pattern.
            String oldInput = oldPassword.getText().toString().trim();
            String newInput = newPassword.getText().toString().trim();
            String confirmInput = newPasswordConfirm.getText().toString().trim();
            if(newInput.equals("")){
                newPassword.requestFocus();
                newPassword.setFocusable(true);
                messageText.setText(getString(R.string.new_password_input));
            }else if(confirmInput.equals("")) {
                newPasswordConfirm.requestFocus();
                newPasswordConfirm.setFocusable(true);
                messageText.setText(getString(R.string.new_password_confirm_input));
            }else if(!newInput.equals(confirmInput)){
                log("[ConfigPassword] setData msg " + getString(R.string.password_each_other), 0);
                newPasswordConfirm.requestFocus();
                newPasswordConfirm.setFocusable(true);
                messageText.setText(getString(R.string.password_each_other));
            }else if(newInput.equals(confirmInput) && newInput.equals(oldInput)) {
                log("[ConfigPassword] setData msg " + getString(R.string.old_password_each_other), 0);
                newPassword.requestFocus();
                newPassword.setFocusable(true);
                messageText.setText(getString(R.string.old_password_each_other));
            }
            else{
                if(matchesPattern(newInput)) {
                    // Message 64 is queued rather than run at once, so the progress dialog appears
                    // after submit returns, on the main looper, and showProgress then posts its
                    // 11-second timeout.
                    handler.sendEmptyMessage(64);
                    log("[ConfigPassword] setData pwd Change newPwd", 0);
                    try {
                        JSONObject json = new JSONObject();
                        json.put("ID", AppConfig.getUserId(getApplicationContext()));
                        json.put("NEWPASSWORD", newInput);
                        Intent intent = new Intent("msg_password_change");
                        // The payload is the word CHANGE_PWD, a tab, then a JSON object with ID
                        // and NEWPASSWORD; this class learns the result only through the complete
                        // or fail action heard by receiver.
                        intent.putExtra("MESSAGE", "CHANGE_PWD\t" + json.toString());
                        intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
                        hideKeyboard();
                    } catch (Exception e) {
                        logException(e);
                    }
                }else {
                    log("[ConfigPassword] setData msg " + getString(R.string.password_pattern_msg), 0);
                    newPassword.requestFocus();
                    newPassword.setFocusable(true);
                    // lengthMessage is shown instead of the raw resource string so the user sees
                    // the real bounds, 9 and 13.
                    messageText.setText(lengthMessage);
                }
            }
        }
    }
    /**
     * Message 64 shows the progress dialog and 130 hides it; showProgress also posts 130 with a
     * delay as a timeout. The handler is bound to the main looper so these dialog calls run on the
     * UI thread.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 64:
                    showProgress(true);
                    break;
                case 130:
                    showProgress(false);
                    break;
            }
        }
    };
    /**
     * Passing true builds and shows a new dialog and starts the timeout; passing false cancels the
     * timeout and dismisses the current dialog.
     */
    private void showProgress(boolean flag) {
        try {
            if (flag) {
                // A new LoadingDialog is built on each call and cannot be cancelled, so only a
                // hide call, from receiver or from the timeout, removes it.
                progressDialog = new LoadingDialog(this);
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                progressDialog.setCancelable(false);
                progressDialog.show();
                // The attributes are changed after show(); dimAmount 0.1 with FLAG_DIM_BEHIND
                // gives only a faint dim behind the dialog.
                WindowManager.LayoutParams layoutParams = progressDialog.getWindow().getAttributes();
                layoutParams.dimAmount = 0.1f;
                progressDialog.getWindow().setAttributes(layoutParams);
                progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                // hide the progress dialog again if no answer arrives in time
                handler.sendEmptyMessageDelayed(130, 11000);
            } else {
                // Removing any pending 130 first stops the timeout from firing again after a reply
                // has already hidden the dialog.
                handler.removeMessages(130);
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Compiles passwordPattern on every call; matches() needs the whole input to fit, for example
     * abc123456 returns true and abc12 returns false.
     */
    public boolean matchesPattern(String inputStr){
        Pattern pattern = Pattern.compile(passwordPattern);
        Matcher matcher = pattern.matcher(inputStr);
        return matcher.matches();
    }
}
