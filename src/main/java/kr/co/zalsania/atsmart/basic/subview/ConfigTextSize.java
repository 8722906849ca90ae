/*
 * Lets the user choose the chat text size from four radio buttons, coded 1 small, 2 medium, 3
 * large and 4 very large. onCreate reads the current code from AppConfig, the size listener
 * updates textSize and the highlight on each tap, and save writes the code to the talkConfig
 * preferences and to AppConfig.chatTextSize before closing. Cancel closes without writing
 * anything.
 */
package kr.co.zalsania.atsmart.basic.subview;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.atsmart.basic.view.BaseActivity;

@SuppressLint("HandlerLeak")
public class ConfigTextSize extends BaseActivity implements View.OnClickListener {
    /**
     * Defaults to 2 (medium); a stored size outside 1 to 4 matches no case below, so it stays 2
     * with no button checked or highlighted.
     */
    int textSize = 2;
    RadioButton smallButton;
    RadioButton mediumButton;
    RadioButton largeButton;
    RadioButton veryLargeButton;
    private Button saveButton;
    private Button cancelButton;
    private TextView customTitle;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
     	// Feature 1 is Window.FEATURE_NO_TITLE; it has to be requested before setContentView.
     	requestWindowFeature(1);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFinishOnTouchOutside(false);
        setContentView(R.layout.config_textsize);
        // Portrait is requested on every API level except 26, where the platform can throw when a
        // translucent or floating activity asks for a fixed orientation.
        if(android.os.Build.VERSION.SDK_INT != 26){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        log("[ConfigTextSize] ############ onCreate ############",0);
        try {
            saveButton   = (Button) findViewById(R.id.saveTextSize);
            cancelButton = (Button) findViewById(R.id.cancelTextSize);
            saveButton.setTypeface(AppConfig.getMediumTypeface());
            cancelButton.setTypeface(AppConfig.getMediumTypeface());
            saveButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
            customTitle = (TextView) findViewById(R.id.textsize_custom_title);
            customTitle.setTypeface(AppConfig.getMediumTypeface());
            smallButton    = (RadioButton) findViewById(R.id.textsize_btn_small);
            mediumButton   = (RadioButton) findViewById(R.id.textsize_btn_medium);
            largeButton      = (RadioButton) findViewById(R.id.textsize_btn_large);
            veryLargeButton    = (RadioButton) findViewById(R.id.textsize_btn_verylarge);
            smallButton.setOnClickListener(sizeClickListener);
            mediumButton.setOnClickListener(sizeClickListener);
            largeButton.setOnClickListener(sizeClickListener);
            veryLargeButton.setOnClickListener(sizeClickListener);

            // The saved size comes from AppConfig, while saveTextSize writes it to the
            // PREF_CHAT_TEXTSIZE preference and to AppConfig.chatTextSize.
            switch(AppConfig.getTextSize(getApplicationContext())){
                case 1:
                    textSize = 1;
                    smallButton.setChecked(true);
                    highlightSize(1);
                    break;
                case 2:
                    textSize = 2;
                    mediumButton.setChecked(true);
                    highlightSize(2);
                    break;
                case 3:
                    textSize = 3;
                    largeButton.setChecked(true);
                    highlightSize(3);
                    break;
                case 4:
                    textSize = 4;
                    veryLargeButton.setChecked(true);
                    highlightSize(4);
                    break;
            }
            log("[ConfigTextSize] onCreate textsize selectMode:" + textSize, 0);
        } catch (Exception e) {
            logException(e);
        }
    }
    /**
     * A tap only records the code and moves the highlight; nothing is saved until the save button
     * is pressed.
     */
    View.OnClickListener sizeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.textsize_btn_small:
                    textSize = 1;
                    highlightSize(1);
                    break;
                case R.id.textsize_btn_medium:
                    textSize = 2;
                    highlightSize(2);
                    break;
                case R.id.textsize_btn_large:
                    textSize = 3;
                    highlightSize(3);
                    break;
                case R.id.textsize_btn_verylarge:
                    textSize = 4;
                    highlightSize(4);
                    break;
            }
        }
    };

    protected void onResume() {
        super.onResume();
    }
    public void onDestroy() {
        super.onDestroy();
    }
    public void onClick(View v) {
        try {
            if (saveButton == v) {
                log("[ConfigTextSize] onClick btnOk",0);
                saveTextSize();
            } else if (cancelButton == v) {
                log("[ConfigTextSize] onClick btnCancel",0);
                finish();
            }
        } catch (Exception e) {
            logException(e);
        }
    }
    /**
     * Stores textSize as a string under PREF_CHAT_TEXTSIZE in talkConfig, then mirrors it into
     * AppConfig.chatTextSize.
     */
    public void saveTextSize() {
        log("[ConfigTextSize] setData TextSize selectMode:" + textSize, 0);
        try {
            SharedPreferences prefs = getSharedPreferences("talkConfig", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // The size is stored as a string, so 3 is saved as "3".
            editor.putString("PREF_CHAT_TEXTSIZE", String.valueOf(textSize));
            // commit writes to disk synchronously before returning, so the value is saved by the
            // time the activity finishes.
            editor.commit();
            // Updating the static field lets code that reads AppConfig.chatTextSize see the new
            // size without reading the preferences again.
            AppConfig.chatTextSize = textSize;
        } catch (Exception e) {
            logException(e);
        }
        // This is outside the try block, so the dialog closes after save even when writing the
        // preference threw.
        finish();
    }
    /**
     * Resets all four buttons to white and then tints only the one for stateFlag; an unknown flag
     * tints medium, the default size.
     */
    private  void highlightSize(int stateFlag){
        smallButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
        mediumButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
        largeButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
        veryLargeButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
        switch(stateFlag){
            case 1:
                smallButton.setBackgroundColor(Color.parseColor("#F9FAFC"));
                break;
            case 2:
                mediumButton.setBackgroundColor(Color.parseColor("#F9FAFC"));
                break;
            case 3:
                largeButton.setBackgroundColor(Color.parseColor("#F9FAFC"));
                break;
            case 4:
                veryLargeButton.setBackgroundColor(Color.parseColor("#F9FAFC"));
                break;
            default:
                mediumButton.setBackgroundColor(Color.parseColor("#F9FAFC"));
                break;
        }
    }
}
