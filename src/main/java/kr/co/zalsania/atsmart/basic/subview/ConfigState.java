/*
 * Lets the user pick a presence state from six radio buttons and save it. Each state has an
 * integer code held in stateMode: 0 offline, 1 online, 2 left seat, 3 busy, 4 line engaged, 5
 * meeting. onCreate loads the code from the STATEINFO config entry, the radio listener updates it
 * on each tap, and the save button passes it to saveState and closes the screen. highlightMode
 * keeps a single tinted background in step with stateMode. Nothing is stored or sent until save is
 * pressed, so cancel discards the choice.
 */
package kr.co.zalsania.atsmart.basic.subview;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.atsmart.basic.preference.ChatDatabase;
import kr.co.zalsania.atsmart.basic.view.BaseActivity;

public class ConfigState extends BaseActivity implements View.OnClickListener {
    private Button saveButton = null;
    private Button cancelButton = null;
    /**
     * The currently selected code; it defaults to 1 (online) and is the value saveState sends and
     * stores.
     */
    int stateMode = 1;
    RadioButton onlineButton;
    RadioButton leftSeatButton;
    RadioButton meetingButton;
    RadioButton busyButton;
    RadioButton lineEngagedButton;
    RadioButton offlineButton;

    private TextView customTitle = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.config_state);
        // Portrait is requested on every API level except 26, where the platform can throw when a
        // translucent or floating activity asks for a fixed orientation.
        if(android.os.Build.VERSION.SDK_INT != 26){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // A touch outside the window does not close it, so the screen ends only through save or
        // cancel.
        setFinishOnTouchOutside(false);

        log("[ConfigState] ############ onCreate ############", 0);
        try {
            saveButton = (Button) findViewById(R.id.saveState);
            cancelButton = (Button) findViewById(R.id.cancelState);

            saveButton.setTypeface(AppConfig.getMediumTypeface());
            cancelButton.setTypeface(AppConfig.getMediumTypeface());

            saveButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);

            customTitle = (TextView) findViewById(R.id.state_custom_title);
            customTitle.setTypeface(AppConfig.getMediumTypeface());

            onlineButton = (RadioButton) findViewById(R.id.state_btn_online);
            leftSeatButton    = (RadioButton) findViewById(R.id.state_btn_leftseat);
            meetingButton   = (RadioButton) findViewById(R.id.state_btn_meeting);
            busyButton    = (RadioButton) findViewById(R.id.state_btn_busy);
            lineEngagedButton      = (RadioButton) findViewById(R.id.state_btn_lineEngaged);
            offlineButton    = (RadioButton) findViewById(R.id.state_btn_offline);
            leftSeatButton.setTypeface(AppConfig.getMediumTypeface());
            meetingButton.setTypeface(AppConfig.getMediumTypeface());
            onlineButton.setTypeface(AppConfig.getMediumTypeface());
            busyButton.setTypeface(AppConfig.getMediumTypeface());
            lineEngagedButton.setTypeface(AppConfig.getMediumTypeface());
            offlineButton.setTypeface(AppConfig.getMediumTypeface());
            leftSeatButton.setOnClickListener(modeClickListener);
            meetingButton.setOnClickListener(modeClickListener);
            onlineButton.setOnClickListener(modeClickListener);
            busyButton.setOnClickListener(modeClickListener);
            lineEngagedButton.setOnClickListener(modeClickListener);
            offlineButton.setOnClickListener(modeClickListener);

            // The stored value is a string code; an empty or null entry counts as first use, so 1
            // is written back and online is selected.
            String result = ChatDatabase.getInstance(getApplicationContext()).getConfig("STATEINFO");
            if (result != null && !result.equals("")) {
                // A stored value outside 0 to 5, such as 7, matches no branch: no button is
                // checked, nothing is highlighted and stateMode stays 1, so a later save stores 1.
                if (result.equals("1")) {
                    onlineButton.setChecked(true);
                    stateMode = 1;
                    highlightMode(1);
                } else if (result.equals("2")) {
                    leftSeatButton.setChecked(true);
                    stateMode = 2;
                    highlightMode(2);
                } else if (result.equals("3")) {
                    busyButton.setChecked(true);
                    stateMode = 3;
                    highlightMode(3);
                } else if (result.equals("4")) {
                    lineEngagedButton.setChecked(true);
                    stateMode = 4;
                    highlightMode(4);
                } else if (result.equals("5")) {
                    meetingButton.setChecked(true);
                    stateMode = 5;
                    highlightMode(5);
                }else if(result.equals("0")){
                    offlineButton.setChecked(true);
                    stateMode = 0;
                    highlightMode(0);
                }
            } else {
                ChatDatabase.getInstance(this).setConfig("STATEINFO", "1");
                onlineButton.setChecked(true);
                stateMode = 1;
                highlightMode(1);
            }
            log("[ConfigState] onCreate STATEINFO selectMode:" + stateMode, 0);
        } catch (Exception e) {
            logException(e);
        }
    }
    /**
     * A tap only updates stateMode and the highlight, and checking the button is left to the
     * RadioButton. The id-to-code mapping here has to agree with the loader in onCreate and with
     * highlightMode.
     */
    View.OnClickListener modeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.state_btn_online:
                    stateMode = 1;
                    highlightMode(1);
                    break;
                case R.id.state_btn_busy:
                    stateMode = 3;
                    highlightMode(3);
                    break;
                case R.id.state_btn_leftseat:
                    stateMode = 2;
                    highlightMode(2);
                    break;
                case R.id.state_btn_meeting:
                    stateMode = 5;
                    highlightMode(5);
                    break;
                case R.id.state_btn_lineEngaged:
                    stateMode = 4;
                    highlightMode(4);
                    break;
                case R.id.state_btn_offline:
                    stateMode = 0;
                    highlightMode(0);
                    break;
            }
        }
    };

    /**
     * Save broadcasts and stores the state before finishing; cancel finishes without touching
     * STATEINFO.
     */
    public void onClick(View v2) {
        try {
            if (saveButton == v2) {
                log("[ConfigState] onClick btnOk",0);
                saveState();
                finish();
            }else if (cancelButton == v2) {
                log("[ConfigState] onClick btnCancel",0);
                finish();
            }
        } catch (Exception e) {
            logException(e);
        }
    }
    /**
     * Tells other components the new state by local broadcast, stores it in STATEINFO, then sends
     * a second broadcast; any exception is logged and the caller still finishes.
     */
    public void saveState() {
        try {
            Intent intent = new Intent("msg_send_state");
            // The code travels as a string, for example 3 becomes "3", the same form that is
            // stored in STATEINFO.
            intent.putExtra("VALUE", Integer.toString(stateMode));
            intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
            log("[ConfigState] setData STATEINFO selectMode:" + stateMode, 0);
            // LocalBroadcastManager delivers asynchronously on the main thread, so msg_send_state
            // receivers run after this method returns and already see this stored value.
            ChatDatabase.getInstance(this).setConfig("STATEINFO", Integer.toString(stateMode));
            // Unlike msg_send_state, this broadcast goes through the context's system-wide
            // sendBroadcast, so only receivers registered with the system get it; the name extra
            // is sent empty.
            Intent pintent = new Intent("msg_my_name_broadcast");
            pintent.putExtra("name", "");
            pintent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            sendBroadcast(pintent);
        } catch (Exception e) {
            logException(e);
        }
    }
    /**
     * Resets all six buttons to white and then tints only the one for stateFlag, so exactly one
     * button is ever highlighted.
     */
    private  void highlightMode(int stateFlag){
        onlineButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
        leftSeatButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
        busyButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
        lineEngagedButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
        meetingButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
        offlineButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
        switch(stateFlag){
            case 0:
                offlineButton.setBackgroundColor(Color.parseColor("#F9FAFC"));
                break;
            case 1:
                onlineButton.setBackgroundColor(Color.parseColor("#F9FAFC"));
                break;
            case 2:
                leftSeatButton.setBackgroundColor(Color.parseColor("#F9FAFC"));
                break;
            case 3:
                busyButton.setBackgroundColor(Color.parseColor("#F9FAFC"));
                break;
            case 4:
                lineEngagedButton.setBackgroundColor(Color.parseColor("#F9FAFC"));
                break;
            case 5:
                meetingButton.setBackgroundColor(Color.parseColor("#F9FAFC"));
                break;
            // An unknown flag highlights online, which matches stateMode's default of 1.
            default:
                onlineButton.setBackgroundColor(Color.parseColor("#F9FAFC"));
                break;
        }
    }
}
