/*
 * A dialog-style activity lets the user choose the chat text size as one of four levels, from 1
 * (small) to 4 (very large). onCreate checks the radio that matches ResourceDefine.getTextSize()
 * and records that level in selectMode. Each radio click reads which radio is checked back into
 * selectMode. Saving writes selectMode to the talkConfig preference PREF_CHAT_TEXTSIZE and to
 * ResourceDefine.CHAT_TEXT_SIZE, then closes; cancel closes without saving.
 */
package kr.co.zalsania.attalk.attalkapp.config;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import kr.co.zalsania.attalk.base.view.MessengerActivity;
import kr.co.zalsania.attalk.resource.ResourceDefine;

public class ConfigTextSize  extends MessengerActivity implements View.OnClickListener {
    protected final String TAG = "ConfigTextSizeTAG";

    private Button btnOk;
    private Button btnCancel;
    private TextView tvTitle;
    private RadioButton rBtnSmall;
    private RadioButton rBtnMedium;
    private RadioButton rBtnLarge;
    private RadioButton rBtnVerylarge;
    /**
     * The level from 1 to 4 that setData saves. It starts at 2 and stays at 2 if the stored size
     * is outside 1 to 4.
     */
    private int selectMode = 2; // default medium이므로..

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //This line allows to see the background
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touches outside the window don't close it, so only the buttons or back can end the
        // screen.
        setFinishOnTouchOutside(false);
        
        setContentView(kr.co.zalsania.attalk.attalkapp.R.layout.config_textsize);
        
        try {
            this.btnOk = (Button)findViewById(kr.co.zalsania.attalk.attalkapp.R.id.saveTextSize);
            this.btnCancel = (Button)findViewById(kr.co.zalsania.attalk.attalkapp.R.id.cancelTextSize);
            this.btnOk.setOnClickListener(this);
            this.btnCancel.setOnClickListener(this);
            this.tvTitle = (TextView)findViewById(kr.co.zalsania.attalk.attalkapp.R.id.textsize_custom_title);

            this.rBtnSmall = (RadioButton)findViewById(kr.co.zalsania.attalk.attalkapp.R.id.textsize_btn_small);
            this.rBtnMedium = (RadioButton)findViewById(kr.co.zalsania.attalk.attalkapp.R.id.textsize_btn_medium);
            this.rBtnLarge = (RadioButton)findViewById(kr.co.zalsania.attalk.attalkapp.R.id.textsize_btn_large);
            this.rBtnVerylarge = (RadioButton)findViewById(kr.co.zalsania.attalk.attalkapp.R.id.textsize_btn_verylarge);

            // The small, large and very large options are drawn at their own sizes so each
            // previews itself; medium keeps the size set in the layout.
            this.rBtnSmall.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.14f);
            this.rBtnLarge.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.98f);
            this.rBtnVerylarge.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 23.36f);

            this.rBtnSmall.setOnClickListener(optionOnClickListener);
            this.rBtnMedium.setOnClickListener(optionOnClickListener);
            this.rBtnLarge.setOnClickListener(optionOnClickListener);
            this.rBtnVerylarge.setOnClickListener(optionOnClickListener);

            // A stored size outside 1 to 4 matches no case, so no radio is checked and selectMode
            // stays 2.
            switch (ResourceDefine.getTextSize()) {
                case 1:
                    selectMode = 1;
                    rBtnSmall.setChecked(true);
                    break;
                case 2:
                    selectMode = 2;
                    rBtnMedium.setChecked(true);
                    break;
                case 3:
                    selectMode = 3;
                    rBtnLarge.setChecked(true);
                    break;
                case 4:
                    selectMode = 4;
                    rBtnVerylarge.setChecked(true);
                    break;
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

    }
    @Override
    public boolean isStatusBarTextWhite() { return false; }

    @Override
    public String getStatusColor() {
        return "#00000000";
    }

    protected void onResume () {
    	super.onResume();
    }
    
    public void onDestroy()
	{
		super.onDestroy();
	}

    @Override
    public void onClick(View v) {
        try {
            if(this.btnOk == v) {
                setData();
            } else if(this.btnCancel == v) {
                this.finish();
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    public void setData() {

        try {
            // The level is stored as a string; for example, selectMode 3 is saved as "3". commit
            // writes synchronously, before the in-memory CHAT_TEXT_SIZE is updated.
            SharedPreferences pref = getSharedPreferences("talkConfig", MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("PREF_CHAT_TEXTSIZE" , String.valueOf(selectMode));
            editor.commit();
            ResourceDefine.CHAT_TEXT_SIZE = selectMode;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        // Runs even when saving threw, so a failed save closes the screen just like a successful
        // one, apart from the log entry.
        this.finish();
    }

    /**
     * Reads which radio is checked rather than which view was clicked. If none is checked,
     * selectMode keeps its previous value.
     */
    View.OnClickListener optionOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(rBtnSmall.isChecked()) {
                selectMode = 1;
            } else if(rBtnMedium.isChecked()) {
                selectMode = 2;
            } else if(rBtnLarge.isChecked()) {
                selectMode = 3;
            } else if(rBtnVerylarge.isChecked()) {
                selectMode = 4;
            }
        }
    };
}
