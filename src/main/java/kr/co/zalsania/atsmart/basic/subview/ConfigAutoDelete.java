/*
 * Shows a dialog-style screen for choosing how many days an auto-delete setting keeps, from seven
 * fixed choices: 0, 1, 7, 30, 90, 180 and 365. onCreate reads the current value from ChatDatabase
 * under the key passed in the launching intent's "KEY" extra, then checks and tints the matching
 * radio button and seeds deleteDays. Each radio tap updates deleteDays and the tint through
 * onClick. Only the OK button writes deleteDays back under the same key, so Cancel discards the
 * choice.
 */
package kr.co.zalsania.atsmart.basic.subview;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.atsmart.basic.preference.ChatDatabase;
import kr.co.zalsania.atsmart.basic.view.BaseActivity;

public class ConfigAutoDelete extends BaseActivity implements View.OnClickListener{
	private TextView titleView;
	private RadioButton zeroDayButton = null;
	private RadioButton oneDayButton = null;
	private RadioButton sevenDayButton = null;
	private RadioButton thirtyDayButton = null;
	private RadioButton ninetyDayButton = null;
	private RadioButton oneEightyDayButton = null;
	private RadioButton threeSixtyFiveDayButton = null;
	private Button okButton = null;
	private Button cancelButton = null;
	
	/**
	 * Pending selection in days. It starts from the stored value in onCreate, changes on each
	 * radio tap, and reaches the database only when OK is pressed.
	 */
	private int deleteDays;
	/**
	 * The same key is used to read in onCreate and to write on OK, so the screen edits whichever
	 * setting the caller names in the "KEY" extra.
	 */
	private String configKey;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or the platform throws. Together
		// with the transparent background, only the layout's own panel is drawn.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		// Touches outside the panel are ignored, so the screen closes through its buttons or Back.
		setFinishOnTouchOutside(false);
		
		setContentView(R.layout.config_autodelete);
		
		// Portrait is locked on every release except Android 8.0 (API 26), where the requested
		// orientation is left unset.
		if(android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.O) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    }
		writeLog("[ConfigAutoDelete] ############ onCreate ############", 0);
		try {
			titleView = (TextView)this.findViewById (R.id.configauto_title);
			titleView.setTypeface(AppConfig.getTitleTypeface());
			
			zeroDayButton = (RadioButton)this.findViewById (R.id._0day);
			oneDayButton = (RadioButton)this.findViewById (R.id._1day);
			sevenDayButton = (RadioButton)this.findViewById (R.id._7day);
			thirtyDayButton = (RadioButton)this.findViewById (R.id._30day);
			ninetyDayButton = (RadioButton)this.findViewById (R.id._90day);
			oneEightyDayButton = (RadioButton)this.findViewById (R.id._180day);
			threeSixtyFiveDayButton = (RadioButton)this.findViewById (R.id._365day);
			
			zeroDayButton.setTypeface(AppConfig.getTypeface());
			oneDayButton.setTypeface(AppConfig.getTypeface());
			sevenDayButton.setTypeface(AppConfig.getTypeface());
			thirtyDayButton.setTypeface(AppConfig.getTypeface());
			ninetyDayButton.setTypeface(AppConfig.getTypeface());
			oneEightyDayButton.setTypeface(AppConfig.getTypeface());
			threeSixtyFiveDayButton.setTypeface(AppConfig.getTypeface());
			
			zeroDayButton.setOnClickListener(this);
			oneDayButton.setOnClickListener(this);
			sevenDayButton.setOnClickListener(this);
			thirtyDayButton.setOnClickListener(this);
			ninetyDayButton.setOnClickListener(this);
			oneEightyDayButton.setOnClickListener(this);
			threeSixtyFiveDayButton.setOnClickListener(this);
			
			this.configKey = getIntent().getStringExtra("KEY");
			
			String delete = ChatDatabase.getInstance(this).getConfig(configKey);
			
			// An empty stored value is treated as 0 days, which selects the first choice.
			if(delete.equals("")){
				delete = "0";
			}
			
			okButton = (Button)findViewById(R.id.configauto_ok);
			cancelButton = (Button)findViewById(R.id.configauto_cancel);
			okButton.setTypeface(AppConfig.getTypeface());
			cancelButton.setTypeface(AppConfig.getTypeface());
			
			okButton.setOnClickListener(this);
			cancelButton.setOnClickListener(this);
			
			// The value is parsed before matching. A stored value that matches none of the
			// branches below, such as "14", still sets deleteDays to 14 but checks and tints no
			// button, so OK would save 14 back unchanged.
			deleteDays = Integer.parseInt(delete);
			// setChecked does not fire the click listener, so highlight is called explicitly to
			// tint the restored choice.
			if(delete.equals("0")){
				zeroDayButton.setChecked(true);
				highlight(0);
			}
			else if(delete.equals("1")){
				oneDayButton.setChecked(true);
				highlight(1);
			}
			else if(delete.equals("7")){
				sevenDayButton.setChecked(true);
				highlight(7);
			}
			else if(delete.equals("30")){
				thirtyDayButton.setChecked(true);
				highlight(30);
			}
			else if(delete.equals("90")){
				ninetyDayButton.setChecked(true);
				highlight(90);
			}
			else if(delete.equals("180")){
				oneEightyDayButton.setChecked(true);
				highlight(180);
			}
			else if(delete.equals("365")){
				threeSixtyFiveDayButton.setChecked(true);
				highlight(365);
			}
			writeLog("[ConfigAutoDelete] onCreate delete:" + delete, 0);
		} 
		catch(Exception e) {
			logException(e);
		}
	}

	@Override
	public void onClick(View view) {
		try{
			if(view == zeroDayButton){
				setDeleteDays(0);
				
				highlight(0);
			}
			else if(view == oneDayButton){
				setDeleteDays(1);
				
				highlight(1);
			}
			else if(view == sevenDayButton){
				setDeleteDays(7);
				
				highlight(7);
			}
			else if(view == thirtyDayButton){
				setDeleteDays(30);
				
				highlight(30);
			}
			else if(view == ninetyDayButton){
				setDeleteDays(90);
				
				highlight(90);
			}
			else if(view == oneEightyDayButton){
				setDeleteDays(180);
				
				highlight(180);
			}
			else if(view == threeSixtyFiveDayButton){
				setDeleteDays(365);
				
				highlight(365);
			}
			else if(view == cancelButton){
				writeLog("[ConfigAutoDelete] onClick btnCancel", 0);
				finish();
			}
			else if(view == okButton){
				writeLog("[ConfigAutoDelete] onClick btnSave delete:" + deleteDays, 0);
				
				ChatDatabase.getInstance(this).setConfig(configKey, String.valueOf(deleteDays));
				
				finish();
			}
		}
		catch(Exception e){
			logException(e);
		}
	}
	
	/**
	 * Changes the pending value only; it neither persists nor re-tints, which is why onClick pairs
	 * it with highlight.
	 */
	public void setDeleteDays(int days){
		deleteDays = days;
		writeLog("[ConfigAutoDelete] setData delete:" + deleteDays, 0);
	}
	
	/**
	 * Resets all seven buttons to "#FFFFFF", then gives the one matching days "#F9FAFC". Resetting
	 * first is what clears the previous selection's tint. A value outside the seven choices falls
	 * to default and tints the zero-day button.
	 */
	private void highlight(int days){
		zeroDayButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
		oneDayButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
		sevenDayButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
		thirtyDayButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
		ninetyDayButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
		oneEightyDayButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
		threeSixtyFiveDayButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
		
		switch(days){
		case 0:
			zeroDayButton.setBackgroundColor(Color.parseColor("#F9FAFC"));
			break;
		case 1:
			oneDayButton.setBackgroundColor(Color.parseColor("#F9FAFC"));
			break;
		case 7:
			sevenDayButton.setBackgroundColor(Color.parseColor("#F9FAFC"));
			break;
		case 30:
			thirtyDayButton.setBackgroundColor(Color.parseColor("#F9FAFC"));
			break;
		case 90:
			ninetyDayButton.setBackgroundColor(Color.parseColor("#F9FAFC"));
			break;
		case 180:
			oneEightyDayButton.setBackgroundColor(Color.parseColor("#F9FAFC"));
			break;
		case 365:
			threeSixtyFiveDayButton.setBackgroundColor(Color.parseColor("#F9FAFC"));
			break;
		default:
			zeroDayButton.setBackgroundColor(Color.parseColor("#F9FAFC"));
			break;
		}
	}
}
