/*
 * Shows a one-button message popup whose text arrives in the popup_msg intent extra, and chooses
 * what the OK button does by comparing that text with string resources. The logout message also
 * resets the main screen, and the v3_app_not_instailed message starts an install and resets it
 * before closing; any other message just closes. Screen capture is blocked when BaseDefine asks
 * for it, and the back key is ignored.
 */
package kr.co.zalsania.atsmart.basic.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.MainActivity;
import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.atsmart.basic.util.AppInstallHelper;
import kr.co.zalsania.attalk.base.BaseDefine;

public class ZalsaniaPopupActivity extends Activity implements View.OnClickListener {
	public static Context appContext;	// 어플리케이션 컨텍스트
	public Button okButton;
	public TextView messageView;
	
	public String popupMessage = "";
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	// Below is Activity method list
	///////////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("AtSmart", "[ZalsaniaPopupActivity] ############ onCreate ############");
		try {
			if (BaseDefine.getUseSecureCapture()) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);	// Secure mode 설정 (화면 캡쳐 및 녹화 불가)
			}
			setContentView(R.layout.zalsania_popup);
			if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O ) { setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); }	// 세로화면 고정
	        appContext = getApplicationContext();
	        
	        okButton = (Button) findViewById(R.id.btnUpdateOk);
	        okButton.setBackgroundResource(R.drawable.select_btn_update);
	    	okButton.setOnClickListener(this);
	    	
	    	messageView = (TextView) findViewById(R.id.tvUpdateMessage);
	    	if (getIntent() != null) {
	    		// getStringExtra returns null when the extra is missing; the text view is then
	    		// empty, and the equals call below throws, which the catch only logs.
	    		popupMessage = getIntent().getStringExtra("popup_msg");
	    		messageView.setText(popupMessage);
	    	}
	    	else finish();

	    	// These two messages are laid out with Gravity.FILL, while others keep the layout's
	    	// gravity.
	    	if (popupMessage.equals(getString(R.string.army_app_start_msg)) || popupMessage.equals(getString(R.string.v3_app_not_instailed))) {
	    		messageView.setGravity(Gravity.FILL);
	    	}
		} catch (Exception e) {
			Log.e("AtSmart", "[ZalsaniaPopupActivity] onCreate Exception " + e.toString());
			e.printStackTrace();
		}
    }
	
	@Override
    protected void onResume() {
		super.onResume();
		Log.d("AtSmart", "[ZalsaniaPopupActivity] ############ onResume ############");
	}

	@Override
	public void onClick(View v) {
		try {
			if (v == okButton) {
				// A null or empty message makes OK do nothing.
				if (popupMessage != null && !popupMessage.equals("")) {
					if (popupMessage.equals(getString(R.string.logout))) {
						finish();
						// The activity is finished before the main screen is reset, and the reset
						// runs only when a MainActivity instance exists.
						if (MainActivity.getInstance() != null)
							MainActivity.resetMain();
					}
					else if (popupMessage.equals(getString(R.string.v3_app_not_instailed))) {
						// The install is started before the reset and before this popup closes.
						AppInstallHelper.getInstance(getApplicationContext()).startInstall();
						if (MainActivity.getInstance() != null)
							MainActivity.resetMain();
						finish();
					} 
					else {
						finish();
					}
				}
			}
		} catch (Exception e) {
			Log.e("AtSmart", "[ZalsaniaPopupActivity] onClick Exception " + e.toString());
			e.printStackTrace();
		}
	}
	
	@Override 
    protected void onStop() {
		super.onStop();
	}
	
	@Override
    protected void onDestroy() {
		Log.d("AtSmart", "[ZalsaniaPopupActivity] ############ onDestroy ############");
		super.onDestroy();
	}

    /**
     * Empty so the back key cannot dismiss the popup; only OK with a non-empty message closes it.
     */
    @Override
    public void onBackPressed() {
    }
}
