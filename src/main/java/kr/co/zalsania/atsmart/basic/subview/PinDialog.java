/*
 * Shows the passcode-lock settings screen, with an on/off toggle, a row for picking the lock type
 * and a row for changing the code. The displayed state comes from the ChatDatabase config keys
 * PIN_MAIN and PIN_MAIN_TYPE. refreshPinState reads them in onCreate and again in every onResume,
 * so the screen picks up what PinTypeDialog, PinInputDialog and PinInputPwdDialog saved while they
 * were open. The pinEnabled field gates the type and change rows: when it is false, those rows
 * show a short toast instead of opening a screen. Tapping the lock row flips the toggle, whose
 * change listener is attached in onCreate.
 */
package kr.co.zalsania.atsmart.basic.subview;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.caverock.androidsvg.SVGImageView;

import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.atsmart.basic.preference.ChatDatabase;
import kr.co.zalsania.atsmart.basic.view.BaseActivity;

public class PinDialog extends BaseActivity implements View.OnClickListener {

	private SVGImageView closeButton;
	private TextView titleText;
	private TextView subTitleText;
	private TextView lockTitleText;
	private TextView lockSelectTitleText;
	TextView pinTypeTitle;
	private TextView lockChangeTitleText;
	private TextView warningTitleText;

	/**
	 * Mirrors PIN_MAIN as last read by refreshPinState, where only the exact value "ON" makes it
	 * true. It starts as true before the first read.
	 */
	boolean pinEnabled = true;
	/**
	 * PIN_MAIN_TYPE as last read. refreshPinState maps "1" and "2" to label strings and shows any
	 * other value as raw text.
	 */
	private String pinType = "";
	private String pinMainValue;
	private RelativeLayout settingLayout;
	private RelativeLayout typeLayout;
	private RelativeLayout changeLayout;
	
	private SVGImageView typeArrow;
	private SVGImageView changeArrow;
	private ToggleButton pinToggle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Makes the window background a fully transparent colour, so only the inflated layout
		// draws anything.
		getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		setContentView(R.layout.activity_pin);
		writeLog("[PinDialog] ############ onCreate ############", 0);
		// Every view lookup and setup step shares this one catch. A failure part way through is
		// only logged, and the views after it stay unset.
		try {
			settingLayout = (RelativeLayout) findViewById(R.id.pin_setting_layout);
			typeLayout = (RelativeLayout) findViewById(R.id.pin_type_layout);
			changeLayout = (RelativeLayout) findViewById(R.id.pin_change_layout);
			
			// When AppConfig says the type is not selectable, the type row is removed from the
			// layout, so it takes no space and cannot be tapped.
			if(!AppConfig.isPinTypeSelectable()){
				typeLayout.setVisibility(View.GONE);
			}
			
			settingLayout.setOnClickListener(this);
			typeLayout.setOnClickListener(this);
			changeLayout.setOnClickListener(this);
			
			closeButton = (SVGImageView) findViewById(R.id.pin_setting_svg_close);
			closeButton.setImageResource(R.drawable.svg_ic_title_back_b);
			closeButton.setOnClickListener(this);
			
			// The arrows get listeners of their own. onClick matches them by reference and the
			// rows by view id, so a tap on an arrow or on its row reaches the same branch.
			typeArrow = (SVGImageView) findViewById(R.id.btn_pin_svg_type);
			typeArrow.setImageResource(R.drawable.svg_btn_newconnect_arrow);
			typeArrow.setOnClickListener(this);
			
			changeArrow = (SVGImageView) findViewById(R.id.btn_pin_svg_change);
			changeArrow.setImageResource(R.drawable.svg_btn_newconnect_arrow);
			changeArrow.setOnClickListener(this);

			titleText = (TextView) findViewById(R.id.pin_setting_title);
			titleText.setTypeface(AppConfig.getHeadingTypeface());
			subTitleText = (TextView) findViewById(R.id.pin_setting_sub_title);
			subTitleText.setTypeface(AppConfig.getBodyTypeface());
			
			lockTitleText = (TextView) findViewById(R.id.pin_setting_lock_title);
			lockTitleText.setTypeface(AppConfig.getHeadingTypeface());
			lockSelectTitleText = (TextView) findViewById(R.id.pin_setting_lock_select_title);
			lockSelectTitleText.setTypeface(AppConfig.getHeadingTypeface());
			
			pinTypeTitle = (TextView) findViewById(R.id.pin_type_title);
			pinTypeTitle.setTypeface(AppConfig.getBodyTypeface());
			
			lockChangeTitleText = (TextView) findViewById(R.id.pin_setting_lock_change_title);
			lockChangeTitleText.setTypeface(AppConfig.getHeadingTypeface());
			warningTitleText = (TextView) findViewById(R.id.pin_setting_warning_title);
			warningTitleText.setTypeface(AppConfig.getBodyTypeface());

			pinToggle = (ToggleButton) findViewById(R.id.tbPin);
			pinToggle.setTypeface(AppConfig.getBodyTypeface());
			// The listener receives this activity. Later setChecked calls, in refreshPinState and
			// in onClick, fire it whenever the checked state actually changes.
			pinToggle.setOnCheckedChangeListener(new PinDialogToggleListener(this));

			// Reads the saved state once the views exist. onResume runs it again right after this
			// and on every return to the screen.
			refreshPinState();

		} catch (Exception e) {
			logError(e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshPinState();
	}
	
	/**
	 * Copies the stored settings into the toggle, pinEnabled and the type label, reading both
	 * values fresh from ChatDatabase on each call. PIN_MAIN must equal "ON" exactly to count as
	 * enabled; any other value, such as "OFF", unchecks the toggle. An exception is logged and
	 * skips the remaining steps.
	 */
	private void refreshPinState() {
		try {
			pinMainValue = ChatDatabase.getInstance(getApplicationContext()).getConfig("PIN_MAIN");
			
			if(pinMainValue.equals("ON")) {
				pinToggle.setChecked(true);
				pinEnabled = true;
			} else {
				pinToggle.setChecked(false);
				pinEnabled = false;
			}
			pinType = ChatDatabase.getInstance(getApplicationContext()).getConfig("PIN_MAIN_TYPE");
			// TYPE 1 : 짧은 패쓰코드,  2 : 긴 패쓰워드  
			if(pinType.equals("1")){
				pinTypeTitle.setText(getString(R.string.pin));
			} else if(pinType.equals("2")){
				pinTypeTitle.setText(getString(R.string.pin_pwd));
			} else {
				// Any type other than "1" or "2" is shown as its stored text.
				pinTypeTitle.setText(pinType);
			}
		} catch (Exception e) {
			logError(e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onClick(View v) {
		View localView;
		try {
			// The type is read from the database here, not from the pinType field. With the lock
			// on and a non-empty type, "1" opens PinInputDialog and every other value opens
			// PinInputPwdDialog. Otherwise the passcode_nochange toast is shown.
			if(v == changeArrow || v.getId() == R.id.pin_change_layout){
				String tmpType = ChatDatabase.getInstance(getApplicationContext()).getConfig("PIN_MAIN_TYPE");
				if(pinEnabled && !tmpType.equals("")){
					if(tmpType.equals("1")){
						// pin 설정 타입 창 띄우기
						Intent i = new Intent(getApplicationContext(), PinInputDialog.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);
					} else {
						// pwd 설정 타입 창 띄우기
						Intent i = new Intent(getApplicationContext(), PinInputPwdDialog.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);
					}
				}else{
					// Inflates the custom toast layout and sets its text and font. The toast is
					// then shown at the top of the screen, at the vertical offset AppConfig gives
					// for this activity.
					LayoutInflater inflater = getLayoutInflater();
					localView = inflater.inflate(R.layout.custom_toast, (ViewGroup)findViewById(R.id.custom_toast_layout));
					TextView t = (TextView) localView.findViewById(R.id.tv);
					t.setText(getString(R.string.passcode_nochange));
					t.setTypeface(AppConfig.getBodyTypeface());

					Toast tt = new Toast(this);
					tt.setGravity(Gravity.TOP, 0, AppConfig.getToastOffset(this));
					tt.setDuration(Toast.LENGTH_SHORT);
					tt.setView(localView);

					tt.show();
				}
			} else if(v == typeArrow || v.getId() == R.id.pin_type_layout) {
				// The type screen opens only while pinEnabled is true; otherwise the passcode_no
				// toast is shown.
				if(pinEnabled){
					Intent i = new Intent(getApplicationContext(), PinTypeDialog.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				} else {
					LayoutInflater inflater = getLayoutInflater();
					localView = inflater.inflate(R.layout.custom_toast, (ViewGroup)findViewById(R.id.custom_toast_layout));
					TextView t = (TextView) localView.findViewById(R.id.tv);
					t.setText(getString(R.string.passcode_no));
					t.setTypeface(AppConfig.getBodyTypeface());

					Toast tt = new Toast(this);
					tt.setGravity(Gravity.TOP, 0, AppConfig.getToastOffset(this));
					tt.setDuration(Toast.LENGTH_SHORT);
					tt.setView(localView);

					tt.show();
					return;
				}
			} else if (v.getId() == R.id.pin_setting_layout) {
				// Flips the toggle relative to pinEnabled, not to the toggle's own checked state.
				// The toggle's listener then reacts to the change.
				if (pinEnabled) {
					pinToggle.setChecked(false);
				} else {
					pinToggle.setChecked(true);
				}
			} else if (v == closeButton) {
				finish();
			}
		} catch (Exception e) {
			logError(e);
		}
	}

}
