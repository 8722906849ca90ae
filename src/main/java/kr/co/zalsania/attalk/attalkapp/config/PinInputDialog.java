package kr.co.zalsania.attalk.attalkapp.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

import kr.co.zalsania.attalk.attalkapp.R;
import kr.co.zalsania.attalk.attalkapp.database.Database;
import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.codec.AmCodec;
import kr.co.zalsania.attalk.base.view.MessengerActivity;

/**
 * Numeric PIN setup screen, the keypad counterpart of PinInputPwdDialog on the same pin_input
 * layout. The PIN is typed twice; when both match it is stored as type "1". Where the PIN is
 * checked by the server, it is first registered there (SetPin) and stored only once the server
 * accepts it.
 */
public class PinInputDialog extends MessengerActivity implements View.OnClickListener {
    private static final String TAG = "PinInputDialogTAG";

    private ImageButton btnCancel;
    private Button btnPinWrong;
    private TextView tvTitle;
    private TextView tvSubMainTitle;
    private TextView tvPinTypingTitle;

    private ImageView[] ivBoxArr;

    /** Digits typed in the current pass. */
    private String pinValue = "";
    /** Empty in the first pass; holds the first entry during the confirmation pass. */
    private String pinInputValue = "";
    private boolean isSave = false;
    private int pinLimit = 4;

    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("SetPinResponse".equals(intent.getAction())) {
                ArrayList<String> result = intent.getStringArrayListExtra("Content");
                Log.d(TAG, "SetPinResponse:" + result);
                if (result != null && result.size() > 1 && result.get(1).equals("0"))
                    savePin(pinInputValue);
                else {
                    Toast.makeText(getApplicationContext(), getString(R.string.socket_fail_msg), Toast.LENGTH_SHORT).show();
                    resetInput();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pin_input);

        LinearLayout layoutPinBox = (LinearLayout) findViewById(R.id.pin_box_layout);
        LinearLayout layoutKeypad = (LinearLayout) findViewById(R.id.keypad_layout);
        RelativeLayout layoutPwdInput = (RelativeLayout) findViewById(R.id.edit_input_layout);

        // The layout is shared with the passcode screen; only the boxes and keypad are used here.
        layoutPinBox.setVisibility(View.VISIBLE);
        layoutKeypad.setVisibility(View.VISIBLE);
        layoutPwdInput.setVisibility(View.GONE);
        findViewById(R.id.pin_input_asterisk).setVisibility(View.GONE);
        findViewById(R.id.pin_continue).setVisibility(View.GONE);

        tvTitle = (TextView) findViewById(R.id.pin_title);
        tvTitle.setText(getString(R.string.pin));

        tvPinTypingTitle = (TextView) findViewById(R.id.pin_sub_main_digit);
        tvPinTypingTitle.setText(getString(R.string.passcode_for_range));

        tvSubMainTitle = (TextView) findViewById(R.id.pin_sub_main_title);
        int guide = BaseDefine.getUsePinRegisterServerAuth() ? R.string.app_lock_pin_guide_msg_by_pss : R.string.app_lock_pin_guide_msg;
        tvSubMainTitle.setText(getString(guide).replace("%s", getString(R.string.app_name)));

        btnPinWrong = (Button) findViewById(R.id.pin_input_wrong);
        btnPinWrong.setVisibility(View.GONE);

        btnCancel = (ImageButton) findViewById(R.id.pin_cancel);
        btnCancel.setOnClickListener(this);

        ivBoxArr = new ImageView[] { (ImageView) findViewById(R.id.pin_pinBox0), (ImageView) findViewById(R.id.pin_pinBox1),
                (ImageView) findViewById(R.id.pin_pinBox2), (ImageView) findViewById(R.id.pin_pinBox3) };

        int[] keys = { R.id.keypad_0_circle, R.id.keypad_1_circle, R.id.keypad_2_circle, R.id.keypad_3_circle, R.id.keypad_4_circle,
                R.id.keypad_5_circle, R.id.keypad_6_circle, R.id.keypad_7_circle, R.id.keypad_8_circle, R.id.keypad_9_circle, R.id.keypad_btndel_circle };
        for (int key : keys)
            findViewById(key).setOnClickListener(this);

        IntentFilter filter = new IntentFilter("SetPinResponse");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    private void drawBoxes(int drawable) {
        for (int i = 0; i < ivBoxArr.length; i++)
            ivBoxArr[i].setBackgroundResource(i < pinValue.length() ? drawable : R.drawable.pin_circle_uncheck);
    }

    /**
     * Forgets both entries and starts over.
     */
    private void resetInput() {
        pinValue = "";
        pinInputValue = "";
        tvPinTypingTitle.setText(getString(R.string.passcode_for_range));
        drawBoxes(R.drawable.pin_circle_check);
    }

    private void calcInput(String digit) {
        if (digit.equals("delete")) {
            if (pinValue.length() > 0)
                pinValue = pinValue.substring(0, pinValue.length() - 1);
        } else if (pinValue.length() < pinLimit) {
            pinValue += digit;
        }
        btnPinWrong.setVisibility(View.GONE);
        drawBoxes(R.drawable.pin_circle_check);

        if (pinValue.length() < pinLimit)
            return;

        if (pinInputValue.equals("")) {
            pinInputValue = pinValue;
            pinValue = "";
            tvPinTypingTitle.setText(getString(R.string.app_lock_pin_require));
            drawBoxes(R.drawable.pin_circle_check);
        } else if (pinInputValue.equals(pinValue)) {
            if (BaseDefine.getUsePinRegisterServerAuth()) {
                // Same layout as the ValidatePin request of PinEntryView; the service fills in
                // [SecretId] and answers with SetPinResponse.
                Intent intent = new Intent("SetPin");
                intent.putExtra("Content", "SetPin" + "\t" + BaseDefine.getUUIDToken() + "\t" + "[SecretId]" + "\t" + pinValue);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            } else {
                savePin(pinValue);
            }
        } else {
            // The first entry is kept, so only the confirmation has to be typed again.
            drawBoxes(R.drawable.pin_circle_wrong);
            pinValue = "";
            btnPinWrong.setVisibility(View.VISIBLE);
            tvPinTypingTitle.setText(getString(R.string.app_lock_passcode_each_other));
        }
    }

    private void savePin(String pin) {
        String encResult = new AmCodec().EncryptSEED(pin);
        isSave = true;
        BaseDefine.USE_PIN_MAIN = true;
        BaseDefine.PIN_MAIN_CODE = encResult;
        BaseDefine.USE_PIN_TYPE = "1";
        Database.instance(getApplicationContext()).updateConfig("PIN_MAIN_CODE", encResult);
        Database.instance(getApplicationContext()).updateConfig("PIN_MAIN_TYPE", "1");
        Toast.makeText(getApplicationContext(), getString(R.string.passcode_complete), Toast.LENGTH_SHORT).show();
        Database.instance(getApplicationContext()).updateConfig("PIN_MAIN", "ON");
        finish();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.pin_cancel) {
            // As on the passcode screen, cancelling never disables a lock that is already set.
            if (!isSave && BaseDefine.PIN_MAIN_CODE.equals(""))
                Database.instance(getApplicationContext()).updateConfig("PIN_MAIN", "OFF");
            finish();
        } else if (id == R.id.keypad_btndel_circle) calcInput("delete");
        else if (id == R.id.keypad_0_circle) calcInput("0");
        else if (id == R.id.keypad_1_circle) calcInput("1");
        else if (id == R.id.keypad_2_circle) calcInput("2");
        else if (id == R.id.keypad_3_circle) calcInput("3");
        else if (id == R.id.keypad_4_circle) calcInput("4");
        else if (id == R.id.keypad_5_circle) calcInput("5");
        else if (id == R.id.keypad_6_circle) calcInput("6");
        else if (id == R.id.keypad_7_circle) calcInput("7");
        else if (id == R.id.keypad_8_circle) calcInput("8");
        else if (id == R.id.keypad_9_circle) calcInput("9");
    }

    @Override
    protected boolean onBackPressedReallyFinish() {
        return true;
    }

    @Override
    public String getStatusColor() { return "#FF0045A7"; }

    @Override
    public boolean isStatusBarTextWhite() { return true; }
}
