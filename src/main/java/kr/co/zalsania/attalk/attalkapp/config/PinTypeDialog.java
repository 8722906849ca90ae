/*
 * Shows the lock type menu and starts the matching setup screen for PIN, passcode or pattern when
 * its row or arrow is tapped. Passcode and pattern rows are visible only when
 * BaseDefine.whatIsVersion() returns 4; otherwise only the PIN row remains. Each setup screen is
 * started as a new task while this menu stays open until cancel or Back closes it.
 */
package kr.co.zalsania.attalk.attalkapp.config;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kr.co.zalsania.attalk.attalkapp.R;
import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.view.MessengerActivity;

public class PinTypeDialog extends MessengerActivity implements View.OnClickListener {

    private static final String TAG = "/AtSmart/PinTypeDialog";
    private ImageButton btnCancel;

    private ImageButton btnArrowPin;

    private ImageButton btnArrowPasscode;

    private ImageButton btnArrowPattern;

    private TextView tvMainTitle;

    private TextView tvSubTitle;

    private TextView tvSelectPinTitle;

    private TextView tvSelectPasscodeTitle;

    private TextView tvSelectPatternTitle;

    private TextView tvWarningContent;

    private RelativeLayout typePinLayout;
    private RelativeLayout typePwdLayout;
    private RelativeLayout typePatternLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Title removal and the transparent window background are set before setContentView, so
        // the layout is drawn as a dialog over the previous screen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(R.layout.pin_type_selected);

        typePinLayout = (RelativeLayout)findViewById(R.id.pin_type_pin);
        typePinLayout.setOnClickListener(this);

        typePwdLayout = (RelativeLayout)findViewById(R.id.pin_type_pwd);
        typePwdLayout.setOnClickListener(this);

        typePatternLayout = (RelativeLayout)findViewById(R.id.pin_type_pattern);
        typePatternLayout.setOnClickListener(this);

        btnCancel = (ImageButton)findViewById(R.id.pin_cancel);
        btnCancel.setOnClickListener(this);

        btnArrowPin = (ImageButton)findViewById(R.id.pin_setting_arrow);
        btnArrowPin.setOnClickListener(this);

        btnArrowPasscode = (ImageButton)findViewById(R.id.passcode_setting_arrow);
        btnArrowPasscode.setOnClickListener(this);

        btnArrowPattern = (ImageButton)findViewById(R.id.pattern_setting_arrow);
        btnArrowPattern.setOnClickListener(this);

        tvMainTitle = (TextView)findViewById(R.id.pin_main_title);
        tvSubTitle = (TextView)findViewById(R.id.pin_sub_title);
        tvSelectPinTitle = (TextView)findViewById(R.id.pin_select_pin_title);
        tvSelectPasscodeTitle = (TextView)findViewById(R.id.pin_select_passcode_title);
        tvSelectPatternTitle = (TextView)findViewById(R.id.pin_select_pattern_title);
        tvWarningContent = (TextView)findViewById(R.id.pin_warning_content);

        // For any value other than 4 the passcode and pattern rows are hidden, leaving PIN as the
        // only choice.
        if ( BaseDefine.whatIsVersion() != 4 ) {
            typePwdLayout.setVisibility(View.GONE);
            typePatternLayout.setVisibility(android.view.View.GONE);
            typePwdLayout.setVisibility(android.view.View.GONE);
        } else {
            typePatternLayout.setVisibility(android.view.View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // A row and its arrow button share one target, so either tap opens the same setup screen.
        if ( view == typePinLayout || view == btnArrowPin ) {
            Intent tIntent = new Intent(getApplicationContext(), kr.co.zalsania.attalk.attalkapp.config.PinInputDialog.class);
            // The start uses the application context rather than this activity, which requires the
            // new-task flag.
            tIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(tIntent);
        } else if ( view == typePwdLayout || view == btnArrowPasscode ) {
            Intent tIntent = new Intent(getApplicationContext(), kr.co.zalsania.attalk.attalkapp.config.PinInputPwdDialog.class);
            tIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(tIntent);
        } else if ( view == typePatternLayout || view == btnArrowPattern ) {
            Intent tIntent = new Intent(getApplicationContext(), kr.co.zalsania.attalk.attalkapp.config.PatternInputDialog.class);
            tIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(tIntent);
        } else if ( view ==  btnCancel ) {
            // Only cancel closes this menu; picking a type leaves it open beneath the setup
            // screen.
            finish();
        }
    }

    /**
     * Returning true lets Back close this menu as cancel does.
     */
    @Override
    protected boolean onBackPressedReallyFinish() {
        return true;
    }

    @Override
    public String getStatusColor() { return "#FF0045A7"; }

    @Override
    public boolean isStatusBarTextWhite() { return true; }
}
