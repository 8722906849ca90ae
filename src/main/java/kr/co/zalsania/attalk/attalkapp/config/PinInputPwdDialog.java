/*
 * Runs a two-entry passcode setup screen: a first entry of at least four characters after trimming
 * is held in memory, and a second, matching entry is encrypted with AmCodec's SEED routine and
 * saved as the app lock code. The keyboard's Next action and the continue button run the same
 * comparison steps, so a change to one path needs the same change in the other. On success the
 * encrypted code, lock type "2" and the on flag go both to BaseDefine statics and to Database
 * config, then the screen finishes. Cancelling with nothing saved and no stored code writes the
 * lock config as off.
 */
package kr.co.zalsania.attalk.attalkapp.config;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import kr.co.zalsania.attalk.attalkapp.R;
import kr.co.zalsania.attalk.attalkapp.database.Database;
import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.codec.AmCodec;
import kr.co.zalsania.attalk.base.view.MessengerActivity;

public class PinInputPwdDialog extends MessengerActivity implements View.OnClickListener {
    private ImageButton btnCancel;
    private Button btnAsterisk;
    private Button btnContinue;

    private EditText etInput;
    /**
     * Becomes true only after a matching second entry has been encrypted and stored; the cancel
     * handler reads it to decide whether to turn the lock config off.
     */
    private boolean isSave = false;
    /**
     * True while the field shows plain text; each tap on the asterisk button flips it and swaps
     * the input type to match.
     */
    private boolean isAsterisk = false;

    private TextView tvSubMainTitle;

    private TextView tvSub2Title;

    private TextView tvTitle;


    private Button btnPinWrong;

    private TextView tvPinTypingTitle;


    private LinearLayout layoutPinBox;
    private LinearLayout layoutKeypad;
    private RelativeLayout layoutPwdInput;

    private String encResult = "";
    /**
     * Empty means the first entry is still awaited; once it holds a value, the next submission is
     * treated as the confirmation and compared against it.
     */
    private String pinInputValue = "";

    /**
     * Cap applied through FilterArray, so no more than 20 characters can be typed into the field.
     */
    private int maxLength = 20;
    private InputFilter[] FilterArray = new InputFilter[1];


    /**
     * On a message whose what is 4098, toggles the soft keyboard; any exception is printed and
     * swallowed so the handler keeps running.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == 4098) {
                    InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pin_input);

        // Resizing the window lets the input field and continue button stay visible above the soft
        // keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        layoutPinBox = (LinearLayout)findViewById(R.id.pin_box_layout);
        layoutKeypad = (LinearLayout)findViewById(R.id.keypad_layout);

        layoutPwdInput = (RelativeLayout)findViewById(R.id.edit_input_layout);

        // This screen reuses the pin_input layout but shows only the free-text field; the digit
        // boxes and keypad stay hidden.
        layoutPinBox.setVisibility(View.GONE);
        layoutKeypad.setVisibility(View.GONE);
        layoutPwdInput.setVisibility(View.VISIBLE);

        tvTitle = (TextView)findViewById(R.id.pin_title);
        tvTitle.setText( getString(R.string.pin_pwd) );

        tvPinTypingTitle = (TextView)findViewById(R.id.pin_sub_main_digit);
        tvPinTypingTitle.setText( getString(R.string.passcode_range) );

        tvSubMainTitle = (TextView)findViewById(R.id.pin_sub_main_title);
        // The guide text carries a %s placeholder that is filled with the app name.
        String txt = getString(R.string.app_lock_passcode_guide_msg).replace("%s", getString(R.string.app_name));
        tvSubMainTitle.setText(txt);

        tvSub2Title = (TextView)findViewById(R.id.pin_sub2_title);

        btnPinWrong = (Button)findViewById(R.id.pin_input_wrong);

        btnAsterisk = (Button)findViewById(R.id.pin_input_asterisk);
        btnAsterisk.setVisibility(View.VISIBLE);
        btnAsterisk.setOnClickListener(this);
        isAsterisk = false;

        btnCancel = (ImageButton)findViewById(R.id.pin_cancel);
        btnCancel.setOnClickListener(this);

        btnContinue = (Button) findViewById(R.id.pin_continue);
        btnContinue.setOnClickListener(this);

        FilterArray[0] = new InputFilter.LengthFilter(maxLength);


        etInput = (EditText)findViewById(R.id.pin_edit);


        etInput.setSingleLine();
        // Text class with the password variation, so input starts masked and matches isAsterisk
        // being false.
        etInput.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD );
        etInput.setFilters(FilterArray);
        // Asks the IME to start in English mode; the same option is set again whenever masking is
        // restored.
        etInput.setPrivateImeOptions("defaultInputmode=english;");
        etInput.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Next action is handled; other editor actions fall through untouched.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {

                    String value = etInput.getText().toString().trim();

                    if ( pinInputValue.equals("") ) {
                        // Length is counted after trim, so "  ab  " counts as 2 and is rejected
                        // with the limit toast, while "abcd" passes.
                        if ( value.length() < 4 ) {
                            Toast.makeText(PinInputPwdDialog.this.getApplicationContext(), getString(R.string.app_lock_pin_numeric_limit), Toast.LENGTH_SHORT).show();
                        } else {
                            btnContinue.setText(getString(R.string.ok));
                            tvPinTypingTitle.setText( getString(R.string.app_lock_passcode_require) );
                            // Storing the first entry and clearing the field moves the flow into
                            // confirmation; the button now reads OK.
                            pinInputValue = value;
                            etInput.setText("");
                        }
                    }else{
                        // The first entry is checked again so a confirmation never runs against a
                        // stored value shorter than four characters.
                        if ( pinInputValue.length() < 4 || value.length() < 4 ) {
                            Toast.makeText(PinInputPwdDialog.this.getApplicationContext(), getString(R.string.app_lock_pin_numeric_limit), Toast.LENGTH_SHORT).show();
                        } else {
                            if ( pinInputValue.equals(value) ) {
                                etInput.setBackgroundResource(R.drawable.account_background_bk_input );
                                btnPinWrong.setVisibility(View.GONE);
                                btnAsterisk.setVisibility(View.VISIBLE);
                                AmCodec amCodec = new AmCodec();
                                // Only the encrypted form is kept in encResult, BaseDefine and the
                                // database; the plain value stays in pinInputValue.
                                encResult = amCodec.EncryptSEED(pinInputValue);
                                isSave = true;
                                BaseDefine.USE_PIN_MAIN = true;
                                BaseDefine.PIN_MAIN_CODE = encResult;
                                BaseDefine.USE_PIN_TYPE = "2";
                                // Code and type are written before the PIN_MAIN ON flag, so the
                                // flag is set only after a code exists in config.
                                Database.instance(PinInputPwdDialog.this.getApplicationContext()).updateConfig("PIN_MAIN_CODE", encResult );
                                Database.instance(PinInputPwdDialog.this.getApplicationContext()).updateConfig("PIN_MAIN_TYPE", "2");
                                Toast.makeText(PinInputPwdDialog.this.getApplicationContext(), getString(R.string.passcode_complete)  , Toast.LENGTH_SHORT).show();
                                Database.instance(PinInputPwdDialog.this.getApplicationContext()).updateConfig("PIN_MAIN", "ON");

                                finish();
                            } else {
                                // On mismatch the first entry is kept, so the user can retry the
                                // confirmation without starting over; the wrong-marker replaces
                                // the asterisk button.
                                etInput.setBackgroundResource(R.drawable.pin_background_wrong );
                                btnPinWrong.setVisibility(View.VISIBLE);
                                btnAsterisk.setVisibility(View.GONE);
                                tvPinTypingTitle.setText( getString(R.string.app_lock_passcode_each_other) );
                            }
                        }
                    }
                }
                // Returning false leaves the event to the default editor handling after this logic
                // has run.
                return false;
            }
        });

        etInput.setText("");
        etInput.requestFocus();

        // One-shot timer that toggles the soft keyboard 500 ms after creation, once the field has
        // focus, then cancels itself; it runs off the main thread.
        final Timer keyboardTimer = new Timer();
        keyboardTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                keyboardTimer.cancel();
            }
        }, 500);
    }




    @Override
    public void onClick(View view) {
        if ( view.getId() == R.id.pin_cancel ) {
            // The config is switched off only when nothing was saved here and no code existed
            // before, so cancelling never disables an already configured lock.
            if (!this.isSave && BaseDefine.PIN_MAIN_CODE.equals("")) {
                Database.instance(getApplicationContext()).updateConfig("PIN_MAIN", "OFF");
            }
            hideKeyboard();
            this.finish();
        } else if (view.getId() == R.id.pin_input_asterisk ) {
            // Tapping shows the text unmasked when it was masked, and masks it again on the next
            // tap; the caret is moved to the end after each switch.
            this.isAsterisk = (!this.isAsterisk);
            if ( isAsterisk ) {
                etInput.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD );
                btnAsterisk.setBackgroundResource(R.drawable.tree_show_sort_filter);
                etInput.setSelection(etInput.length());
            } else {
                etInput.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD );
                // The length filter and English IME option are applied again together with the
                // masked type.
                etInput.setFilters(FilterArray);
                etInput.setPrivateImeOptions("defaultInputmode=english;");
                btnAsterisk.setBackgroundResource(R.drawable.tree_hide_sort_bk_filter);
                etInput.setSelection(etInput.length());
            }
        } else if ( view.getId() == R.id.pin_continue ) {
            // Same steps as the Next action: for example "abcd" then "abcd" saves, "abcd" then
            // "abce" shows the mismatch state.
            String value = etInput.getText().toString().trim();

            if ( pinInputValue.equals("") ) {
                if ( value.length() < 4 ) {
                    Toast.makeText(PinInputPwdDialog.this.getApplicationContext(), getString(R.string.app_lock_pin_numeric_limit), Toast.LENGTH_SHORT).show();
                } else {
                    btnContinue.setText(getString(R.string.ok));
                    tvPinTypingTitle.setText( getString(R.string.app_lock_passcode_require) );
                    pinInputValue = value;
                    etInput.setText("");
                }
            }else{
                if ( pinInputValue.length() < 4 || value.length() < 4 ) {
                    Toast.makeText(PinInputPwdDialog.this.getApplicationContext(), getString(R.string.app_lock_pin_numeric_limit), Toast.LENGTH_SHORT).show();
                } else {
                    if ( pinInputValue.equals(value) ) {
                        etInput.setBackgroundResource(R.drawable.account_background_bk_input );
                        btnPinWrong.setVisibility(View.GONE);
                        btnAsterisk.setVisibility(View.VISIBLE);
                        AmCodec amCodec = new AmCodec();
                        encResult = amCodec.EncryptSEED(pinInputValue);
                        isSave = true;
                        BaseDefine.USE_PIN_MAIN = true;
                        BaseDefine.PIN_MAIN_CODE = encResult;
                        BaseDefine.USE_PIN_TYPE = "2";

                        Database.instance(PinInputPwdDialog.this.getApplicationContext()).updateConfig("PIN_MAIN_CODE", encResult );
                        Database.instance(PinInputPwdDialog.this.getApplicationContext()).updateConfig("PIN_MAIN_TYPE", "2");
                        Toast.makeText(PinInputPwdDialog.this.getApplicationContext(), getString(R.string.passcode_complete)  , Toast.LENGTH_SHORT).show();
                        Database.instance(PinInputPwdDialog.this.getApplicationContext()).updateConfig("PIN_MAIN", "ON");

                        finish();
                    } else {
                        etInput.setBackgroundResource(R.drawable.pin_background_wrong );
                        btnPinWrong.setVisibility(View.VISIBLE);
                        btnAsterisk.setVisibility(View.GONE);
                        tvPinTypingTitle.setText( getString(R.string.app_lock_passcode_each_other) );
                    }
                }
            }
        }
    }



    /**
     * Hides the keyboard only when the field is attached to a window; without a token there is no
     * window to hide it from.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if (etInput.getWindowToken() != null) {
            imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
        }
    }

    /**
     * Returning true lets Back close this screen.
     */
    @Override
    protected boolean onBackPressedReallyFinish() {
        return true;
    }

    /**
     * Status bar colour with white text, as in the type selection screen.
     */
    @Override
    public String getStatusColor() { return "#FF0045A7"; }

    @Override
    public boolean isStatusBarTextWhite() { return true; }
}
