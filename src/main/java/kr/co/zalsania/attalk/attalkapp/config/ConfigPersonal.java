/*
 * A screen about personal-information consent shows the policy texts with the app name put in, and
 * opens PersonalView for the full terms. Withdrawing consent goes through a
 * CustomDialogPersonType, which is given Personalhandler and BasicDefine.AM_CONFIRM_YES. When that
 * code reaches the handler, it marks consent off and broadcasts the change along with a zero state
 * and zero badge counts. It then posts 4100 two seconds later. The 4100 step wipes the database
 * and the stored credentials, clears the talkConfig preferences, and exits the app.
 */
package kr.co.zalsania.attalk.attalkapp.config;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.zalsania.attalk.attalkapp.BasicDefine;
import kr.co.zalsania.attalk.attalkapp.MessengerMainActivity;
import kr.co.zalsania.attalk.attalkapp.database.Database;
import kr.co.zalsania.attalk.attalkapp.dialog.CustomDialogPersonType;
import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.view.MessengerActivity;

public class ConfigPersonal extends MessengerActivity implements View.OnClickListener {
    protected final String TAG = "ConfigPersonalTAG";

    private ImageButton btnCancel;
    private ImageButton btnDetail;
    private Button btnDismiss = null;
    private Context context = null;
    private LinearLayout layoutDetail;
    /**
     * Passed unchanged to PersonalView as the personalTYPE extra; nothing in this class changes it
     * from "1".
     */
    private String type = "1";
    private TextView tvMainTitle;
    private TextView tvSubTitle;
    private TextView tvDisableTitle;
    private TextView tvPersonalDisable;
    private TextView tvTermsOfMsg;
    private TextView tvTermsOfUse;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //This line allows to see the background
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(kr.co.zalsania.attalk.attalkapp.R.layout.config_personal);


        context = this;
        // If any lookup fails, setup stops at that point and the exception is only logged, so
        // every field after it stays null.
        try {
            btnCancel = (ImageButton) findViewById(kr.co.zalsania.attalk.attalkapp.R.id.personal_close);
            btnCancel.setOnClickListener(this);
            btnDismiss = (Button) findViewById(kr.co.zalsania.attalk.attalkapp.R.id.personal_dismiss);
            btnDismiss.setOnClickListener(this);

            btnDetail = (ImageButton) findViewById(kr.co.zalsania.attalk.attalkapp.R.id.personal_terms_of_detail);
            btnDetail.setOnClickListener(this);

            layoutDetail = findViewById(kr.co.zalsania.attalk.attalkapp.R.id.personal_terms_of_detail_layout);
            layoutDetail.setOnClickListener(this);

            tvTermsOfMsg = findViewById(kr.co.zalsania.attalk.attalkapp.R.id.tv_personal_terms_of_msg);
            // Swaps each occurrence of the literal "WE VoIP Talk" in the layout text for the
            // app_name string. The next text view gets the same treatment.
            tvTermsOfMsg.setText(
                    tvTermsOfMsg
                            .getText().toString()
                            .replace("WE VoIP Talk", getString(kr.co.zalsania.attalk.attalkapp.R.string.app_name))
            );

            tvPersonalDisable = findViewById(kr.co.zalsania.attalk.attalkapp.R.id.tv_personal_disable);
            tvPersonalDisable.setText(
                    tvPersonalDisable
                            .getText().toString()
                            .replace("WE VoIP Talk", getString(kr.co.zalsania.attalk.attalkapp.R.string.app_name))
            );

            tvTermsOfUse = (TextView) findViewById(kr.co.zalsania.attalk.attalkapp.R.id.personal_terms_of_use);
            tvTermsOfUse.setOnClickListener(this);

            tvMainTitle = (TextView) findViewById(kr.co.zalsania.attalk.attalkapp.R.id.personal_main_title);
            tvSubTitle = (TextView) findViewById(kr.co.zalsania.attalk.attalkapp.R.id.personal_sub_titles);
            tvDisableTitle = (TextView) findViewById(kr.co.zalsania.attalk.attalkapp.R.id.personal_disable_title);
        } catch (Exception e) {
            Log.e("ConfigPersonalTAG", e.getMessage(), e);
        }
    }

    @Override
    public boolean isStatusBarTextWhite() { return false; }

    @Override
    public String getStatusColor() {
        // Opaque ARGB colour for the status bar, paired with the dark status-bar text chosen by
        // isStatusBarTextWhite.
        return "#FF0045A7";
    }

    protected void onResume() {
        super.onResume();
    }

    public void onDestroy() {
        super.onDestroy();

    }

    public void onClick(View v) {
        try {
            // Each branch matches either the view id or the stored reference. Because the id check
            // alone is enough, clicks are still recognised even if onCreate left a field null.
            if (v.getId() == kr.co.zalsania.attalk.attalkapp.R.id.personal_close || v == this.btnCancel) {
                finish();
            } else if (v.getId() == kr.co.zalsania.attalk.attalkapp.R.id.personal_dismiss || v == this.btnDismiss) {
                CustomDialogPersonType customDialog = new CustomDialogPersonType(ConfigPersonal.this, kr.co.zalsania.attalk.attalkapp.R.style.CustomDialogStyleTheme);
                customDialog.show();
                // AM_CONFIRM_YES is the code the handler below treats as the start of consent withdrawal.
                customDialog.setCallBackHandler(Personalhandler, BasicDefine.AM_CONFIRM_YES);

            } else if (v.getId() == kr.co.zalsania.attalk.attalkapp.R.id.personal_terms_of_use
                    || v.getId() == kr.co.zalsania.attalk.attalkapp.R.id.personal_terms_of_detail
                    || v.getId() == kr.co.zalsania.attalk.attalkapp.R.id.personal_terms_of_detail_layout
            ) {
                //개인정보처리방침1
                Intent mintent = new Intent(context, PersonalView.class);
                mintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                mintent.putExtra("personalTYPE", type);
                startActivity(mintent);
                // On API 34 and above overridePendingTransition fades the new screen in and this one out.
                // Older versions use overridePendingTransition with fadeout as the enter animation
                // and no exit animation.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    overridePendingTransition(kr.co.zalsania.attalk.resource.R.anim.fadein, kr.co.zalsania.attalk.resource.R.anim.fadeout);
                } else {
                    overridePendingTransition(kr.co.zalsania.attalk.resource.R.anim.fadeout, 0);
                }


            }


        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }


    /**
     * Handler on the main looper that runs withdrawal in two steps. AM_CONFIRM_YES sends notifications and
     * schedules 4100. 4100 deletes local data and exits.
     */
    public Handler Personalhandler = new Handler(Looper.getMainLooper()) {
        // Runs on the main looper, so the database writes and broadcasts below run on the UI
        // thread. An exception in either step is logged, and the rest of that step is skipped.
        public void handleMessage(Message msg) {
            try {

                if (msg.what == 4100) {

                    // Second step: deletes all database data, then blanks the stored user id,
                    // password, name, nickname and temporary id in config.
                    Database.instance(getApplicationContext()).deleteAllData();
                    Database.instance(getApplicationContext()).updateConfig("USERID", "");
                    Database.instance(getApplicationContext()).updateConfig("USERPASSWORD", "");
                    Database.instance(getApplicationContext()).updateConfig("USERNAME", "");
                    Database.instance(getApplicationContext()).updateConfig("USERNICKNAME", "");
                    Database.instance(getApplicationContext()).updateConfig("TEMPUSERID", "");
                    BasicDefine.setMyNickName("");
                    BaseDefine.setMyNameWithInfo();
                    // When SET_COMPANY is 22, the MCDTEMPID and MCDTEMPPASSWORD entries are
                    // blanked as well.
                    if (BaseDefine.SET_COMPANY == 22) {
                        Database.instance(getApplicationContext()).updateConfig("MCDTEMPID", "");
                        Database.instance(getApplicationContext()).updateConfig("MCDTEMPPASSWORD", "");
                    }
                    // A failure while clearing the preferences is swallowed, so finish and
                    // mainExit still run afterwards.
                    try {
                        SharedPreferences pref = ConfigPersonal.this.getSharedPreferences("talkConfig", 0);
                        SharedPreferences.Editor edit = pref.edit();
                        edit.clear();
                        edit.commit();
                    } catch (Exception e) {

                    }
                    // Closes this screen first, then asks the main activity to exit.
                    ConfigPersonal.this.finish();
                    MessengerMainActivity.mainExit();
                } else if (msg.what == BasicDefine.AM_CONFIRM_YES) {


                    // First step: when getFmcModule is true, an exit request goes only to
                    // dynamically registered receivers.
                    if (BaseDefine.getFmcModule()) {
                        Intent ito = new Intent("exit_request_from_zalsania");
                        ito.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                        sendBroadcast(ito);
                    }

                    // Consent is stored locally as off before the change is broadcast.
                    Database.instance(getApplicationContext()).updateConfig("ISPERSONAL", "N");

                    StringBuffer sbInfos = new StringBuffer();
                    // Tab-separated record; for example, with the id "abc" the text is
                    // PERSONALAGREE, tab, abc, tab, FALSE.
                    sbInfos.append("PERSONALAGREE\t" + BaseDefine.getMyId() + "\tFALSE");

                    Intent intent = new Intent("msg_personal_agree");
                    intent.putExtra("MESSAGE", sbInfos.toString());
                    intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                    ConfigPersonal.this.sendBroadcast(intent);

                    // Broadcasts state 0 and stores the same value as STATEINFO, so the announced
                    // state and the stored state match.
                    Intent imIntent = new Intent("msg_send_state");
                    imIntent.putExtra("VALUE", Integer.toString(0));
                    imIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                    sendBroadcast(imIntent);
                    Database.instance(getApplicationContext()).updateConfig("STATEINFO", Integer.toString(0));

                    // When SET_COMPANY is 2, that company's badge action is also sent, with a
                    // count of 0.
                    if (BaseDefine.SET_COMPANY == 2) {
                        Intent athintent = new Intent("korailTalk_MSG_BADGE_COUNT");
                        athintent.putExtra("badge_count", 0);
                        sendBroadcast(athintent);
                    }
                    // Badge reset to 0 for a fixed package and class name. Unlike the earlier
                    // broadcasts, it is sent without FLAG_RECEIVER_REGISTERED_ONLY.
                    Intent samsungIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
                    samsungIntent.putExtra("badge_count", 0);
                    samsungIntent.putExtra("badge_count_package_name", "com.amc.ui");
                    samsungIntent.putExtra("badge_count_class_name", "com.amc.zalsania.AtSmart");
                    sendBroadcast(samsungIntent);

                    // Posts the wipe step to this same handler 2000 ms later. The data deletion
                    // therefore happens after the broadcasts above are sent, not within this same
                    // call.
                    Personalhandler.sendEmptyMessageDelayed(4100, 2000);
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    };

}
