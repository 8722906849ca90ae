/*
 * Presents the personal-information agreement screen and reports the user's choice to the starting
 * activity through its result code. onCreate fills in the text, wires the three buttons to onClick
 * and reads the personalTYPE extra. onClick sets the result and finishes.
 */
package kr.co.zalsania.attalk.attalkapp.config;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.zalsania.attalk.attalkapp.R;
import kr.co.zalsania.attalk.base.view.MessengerActivity;

/**
 * Shows the agreement text with the app name filled in. Agree returns RESULT_OK, cancel and close
 * return RESULT_CANCELED.
 */
public class PersonalView extends MessengerActivity implements View.OnClickListener{
    protected ImageButton btnClose;
    protected Button btnAgree;
    protected Button btnDisagree;
    protected TextView tvTitle;
    protected TextView tvSubTitle;
    protected boolean isSelectAgree = false;
    protected boolean isSelectDisAgree = false;
    protected LinearLayout btnLayout = null;
    protected TextView tvContent = null;
    protected Button btnOk;
    protected Button btnCancel;
    protected Intent intent;
    protected String type = "";


    @Override
    public void onDestroy() {
        super.onDestroy();

    }





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("AtSmart", "[PersonalView] onCreate");
        setContentView(R.layout.activity_personal);

        tvTitle = (TextView)findViewById(R.id.account_custom_title_sub);
        tvSubTitle = (TextView)findViewById(R.id.personal_title);
        tvContent = (TextView)findViewById(R.id.personal_content);

        // replaceAll treats the fixed name as a regular expression and replaces every occurrence
        // with the app name read from resources.
        String content = tvContent.getText().toString().replaceAll("WE VoIP Talk", getString(R.string.app_name));
        tvContent.setText(content);

        btnLayout = (LinearLayout) findViewById(R.id.personal_btn_layout);
        btnOk = (Button)findViewById(R.id.personal_agree);
        btnCancel = (Button)findViewById(R.id.personal_cancel);
        btnClose = (ImageButton)findViewById(R.id.personal_close);

        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnClose.setOnClickListener(this);

        intent = getIntent();
        // getStringExtra returns null when the extra is absent, so type can end up null rather
        // than keeping its empty default.
        type = intent.getStringExtra("personalTYPE");

    }

    @Override
    public String getStatusColor() {
        return "#FF0045A7";
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by view id, not by field reference. Close calls no setResult, so the
        // caller gets Android's default RESULT_CANCELED.
        if(v.getId() == R.id.personal_close){
            finish();
        } else if(v.getId() == R.id.personal_agree){
            // setResult must come before finish for the caller to receive the result.
            setResult(RESULT_OK);
            finish();
        } else if(v.getId() == R.id.personal_cancel){
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public boolean isStatusBarTextWhite() {
        return false;
    }
}
