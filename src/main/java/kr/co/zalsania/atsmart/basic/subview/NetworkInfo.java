/*
 * Lets the user pick one of three network modes and stores the choice. onCreate reads the saved
 * mode from ChatDatabase and checks the matching radio button. Save writes the choice to both
 * ChatDatabase and the "talkConfig" preferences, asks MainActivity to apply it, broadcasts
 * "msg_change_network" and closes. Cancel either closes the same way without writing, or, when
 * launched with the "AppExit" extra, asks for confirmation and then resets MainActivity.
 */
package kr.co.zalsania.atsmart.basic.subview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.MainActivity;
import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.atsmart.basic.preference.ChatDatabase;
import kr.co.zalsania.atsmart.basic.view.BaseActivity;

public class NetworkInfo extends BaseActivity  implements View.OnClickListener{
	
	private Button saveButton;
	private Button cancelButton;
	RadioButton dataModeButton;
	RadioButton wifiModeButton;
	RadioButton disabledModeButton;
	private TextView titleView;
	/**
	 * Comes from the "AppExit" extra and decides whether cancel closes at once or first shows a
	 * confirmation dialog.
	 */
	private boolean exitOnCancel = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.config_network);
		
        // Portrait is locked on every API level except 26, where orientation is left to the
        // system.
        if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        
		writeLog("[NetworkInfo] ############ onCreate ############", 0);
		setFinishOnTouchOutside(false);
		try {
			if(getIntent() != null) {
				exitOnCancel = getIntent().getBooleanExtra("AppExit", false);
			}
			titleView = (TextView)findViewById(R.id.network_title);
			titleView.setTypeface(AppConfig.getTitleTypeface());
			
			saveButton = (Button)findViewById(R.id.network_save);
			saveButton.setOnClickListener(this);
			saveButton.setTypeface(AppConfig.getDefaultTypeface());
			
			cancelButton = (Button)findViewById(R.id.network_cancel);
			cancelButton.setOnClickListener(this);
			cancelButton.setTypeface(AppConfig.getDefaultTypeface());
			
			dataModeButton = (RadioButton) findViewById(R.id.network_btn_data);
			dataModeButton.setOnClickListener(modeClickListener);
			dataModeButton.setTypeface(AppConfig.getDefaultTypeface());
			
			wifiModeButton = (RadioButton) findViewById(R.id.network_btn_wifi);
			wifiModeButton.setOnClickListener(modeClickListener);
			wifiModeButton.setTypeface(AppConfig.getDefaultTypeface());
			
			disabledModeButton = (RadioButton) findViewById(R.id.network_btn_disable);
			disabledModeButton.setOnClickListener(modeClickListener);
			disabledModeButton.setTypeface(AppConfig.getDefaultTypeface());
			
			// The mode is stored as a string: "0" is the data button, "1" the Wi-Fi button, "2"
			// the disabled button.
			String networkmode = ChatDatabase.getInstance(getApplicationContext()).getConfig("NETWORKMODE");
			if(networkmode.equals(Integer.toString(0))) {
				writeLog("[NetworkInfo] onCreate LTE MODE", 0);
				dataModeButton.setChecked(true);
				// updateModeColors numbers the buttons differently from the stored mode: stored 0
				// maps to colour case 1, stored 1 to case 2, stored 2 to case 0.
				updateModeColors(1);
			}
			else if(networkmode.equals(Integer.toString(1))) {
				writeLog("[NetworkInfo] onCreate Wi-fi MODE", 0);
				wifiModeButton.setChecked(true);
				updateModeColors(2);
			}
			else if(networkmode.equals(Integer.toString(2)) || networkmode.equals("")) {
				writeLog("[NetworkInfo] onCreate LTE, Wi-fi MODE", 0);
				disabledModeButton.setChecked(true);
				updateModeColors(0);
			}
			
		} catch (Exception e) {
			handleException(e);
		}
	}

	@Override
	public void onClick(View v) {
		try
		{
			if(v == saveButton) {
				writeLog("[NetworkInfo] onClick btnSave", 0);
				// The same mode is written as an int to "talkConfig" and as a string to
				// ChatDatabase, so both stores agree after a save.
				SharedPreferences sp = getSharedPreferences("talkConfig", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				
				if (dataModeButton.isChecked()) {
					writeLog("[NetworkInfo] onClick btnSave LTE MODE DB CHANGE", 0);
					editor.putInt("NETWORKMODE", 0);
					ChatDatabase.getInstance(getApplicationContext()).setConfig("NETWORKMODE", Integer.toString(0));
				}
				else if(wifiModeButton.isChecked()) {
					writeLog("[NetworkInfo] onClick btnSave Wi-fi MODE DB CHANGE", 0);
					editor.putInt("NETWORKMODE", 1);
					ChatDatabase.getInstance(getApplicationContext()).setConfig("NETWORKMODE", Integer.toString(1));
				}
				else if(disabledModeButton.isChecked()) {
					writeLog("[NetworkInfo] onClick btnSave LTE,Wi-fi MODE DB CHANGE", 0);
					editor.putInt("NETWORKMODE", 2);
					ChatDatabase.getInstance(getApplicationContext()).setConfig("NETWORKMODE", Integer.toString(2));
				}
				// commit writes synchronously, so the preferences are stored before MainActivity
				// is asked to apply them. If no button is checked, nothing is written, but the
				// apply and broadcast still run.
				editor.commit();
				
				// MainActivity may have no live instance; then only the broadcast below reports
				// the change.
				if(MainActivity.getInstance() != null) {
					MainActivity.getInstance().applyNetworkSetting(this);
				}
				// Sent through LocalBroadcastManager, so only receivers in this process registered
				// for "msg_change_network" get it.
				Intent main = new Intent("msg_change_network");
				main.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(main);
				finish();
			}
			else if(v == cancelButton) {
				writeLog("[NetworkInfo] onClick btnCancel Exit:" + exitOnCancel, 0);
				
				// With exitOnCancel set, leaving without a valid mode needs confirmation; OK
				// resets MainActivity and closes this screen.
				if(exitOnCancel) {
					AlertDialog.Builder aleBuilder = new AlertDialog.Builder(NetworkInfo.this);
		    		aleBuilder.setIcon(R.drawable.icon);
		    		aleBuilder.setTitle(getApplicationContext().getString(R.string.app_name));
		    		aleBuilder.setMessage(getApplicationContext().getString(R.string.network_not_correct)).setCancelable(false);
		    		aleBuilder.setPositiveButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							MainActivity.resetMain();
							finish();
						}
					});
		    		
		    		// Declining only dismisses the dialog, leaving this screen open to choose a
		    		// mode.
		    		aleBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
		    			@Override
		    			public void onClick(DialogInterface dialog, int which) {
		    				dialog.dismiss();
		    			}
		    		});
			    	AlertDialog logOutDialog = aleBuilder.create();
			    	logOutDialog.show();
				}
				else {
					// Cancel without exitOnCancel still re-applies the stored, unchanged settings
					// and sends the same broadcast as save.
					if(MainActivity.getInstance() != null) {
						MainActivity.getInstance().applyNetworkSetting(this);
					}
					Intent main = new Intent("msg_change_network");
					main.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
					LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(main);
					finish();
				}
			}
		} catch (Exception e) {
			handleException(e);
		}
		
	}	
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
		}
		
		/**
		 * Created at construction, so it is non-null when onCreate attaches it to the three radio
		 * buttons.
		 */
		View.OnClickListener modeClickListener = new ModeClickListener(this);
		
		/**
		 * Resets all three rows to white, then highlights one row. Case 0 and any unknown value
		 * highlight the disabled button, case 1 the data button, and case 2 the Wi-Fi button.
		 */
		private void updateModeColors(int mode) {
				
				dataModeButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
				wifiModeButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
				disabledModeButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
			
				switch (mode) {
					case 0:
						disabledModeButton.setBackgroundColor(Color.parseColor("#F9FAFC"));
						break;
					case 1:
						dataModeButton.setBackgroundColor(Color.parseColor("#F9FAFC"));
						break;
					case 2:
						wifiModeButton.setBackgroundColor(Color.parseColor("#F9FAFC"));
						break;
					default:
						disabledModeButton.setBackgroundColor(Color.parseColor("#F9FAFC"));
				}
		}
}
