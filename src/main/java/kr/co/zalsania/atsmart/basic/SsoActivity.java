package kr.co.zalsania.atsmart.basic;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.Toast;

import kr.co.zalsania.atsmart.basic.prefs.PreferenceStore;
import kr.co.zalsania.atsmart.basic.service.sso.SsoApiClient;
import kr.co.zalsania.attalk.attalkapp.LaunchActivity;
import kr.co.zalsania.attalk.base.BaseDefine;

public class SsoActivity extends Activity {
	public Handler handler = new SsoHandler(this, Looper.getMainLooper());

	public void startServiceMobile(String id, String password) {
		try {		
			AppFonts.logMessage(AtSmartManager.getContext(), "AtSmart", "[SsoActivity] startServiceMobile id:" + id, 0);
			
			PreferenceStore.getInstance(getApplicationContext()).putString("USERID", id);
			PreferenceStore.getInstance(getApplicationContext()).putString("USERPASSWORD", password);
			PreferenceStore.getInstance(getApplicationContext()).putString("TEMPUSERID", id);
			PreferenceStore.getInstance(getApplicationContext()).putString("ISPERSONAL", "Y");
			 
			AppFonts.sessionValue = "";
			AppFonts.sessionExtra = "";
			
			AppFonts.logMessage(AtSmartManager.getContext(), "AtSmart", "[SsoActivity] app splash restart", 0);
		
			String type = PreferenceStore.getInstance(AtSmartManager.getContext()).getString("push_scheme_type");
			String value = PreferenceStore.getInstance(AtSmartManager.getContext()).getString("push_scheme_roomid");
			
			Intent intent = new Intent(this, LaunchActivity.class);
			overridePendingTransition(0, 0);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			
			if(type != null && !type.isEmpty()) {
				intent.putExtra("Push_type", type);
				
				if(value == null) {
					value = "";
				}
				
				intent.putExtra("RoomId", value);
				
				AppFonts.logMessage(AtSmartManager.getContext(), "AtSmart", "[SsoActivity] app splash restart set type:" + type + ", value:" + value, 0);
			}
			
			finish();
			overridePendingTransition(0, 0);

			startActivity(intent);
			
			PreferenceStore.getInstance(AtSmartManager.getContext()).putString("push_scheme_type", "");
			PreferenceStore.getInstance(AtSmartManager.getContext()).putString("push_scheme_roomid", "");
			// last, as the config above is kept per logged-in user: the service (HI) and the main
			// screen's login check read the login from LoginInfo
			BaseDefine.putEncodedPerference("LoginInfo", "id", id);
			BaseDefine.setMyId(id);
		} catch (Exception e) {
			AppFonts.logException(AtSmartManager.getContext(), e);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atsmart);
		
		if (BaseDefine.getUseSecureCapture()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
	
		AppFonts.logMessage(getApplicationContext(), "AtSmart", "[SsoActivity] onCreate", 0);

		Intent intent = getIntent();

		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			Uri uri = intent.getData();
			
			if(uri != null) {
				String sid = uri.getQueryParameter("sid");
				String result = uri.getQueryParameter("result");
				String type = uri.getQueryParameter("type");
				String value = uri.getQueryParameter("value");
				
				if(type != null && !type.isEmpty()) {
					if(value == null) {
						value = "";
					}
					
					PreferenceStore.getInstance(AtSmartManager.getContext()).putString("push_scheme_type", type);
					PreferenceStore.getInstance(AtSmartManager.getContext()).putString("push_scheme_roomid", value);
				}

				AppFonts.logMessage(getApplicationContext(), "AtSmart", "[SsoActivity] onCreate bandiSsoApi onCreate URL Scheme sid:" + sid + ", result:" + result + ", type:" + type + ", roomId:" + value, 0);

				if (sid != null && !sid.isEmpty()) {
					SsoApiClient.requestLogin(sid, handler);
				} else {
					if (result != null && !result.isEmpty()) {
						if (result.equals("Y")) {
							finish();
						} else {
							Toast.makeText(this, getString(R.string.jbdc_sso_api_vpn_disable), Toast.LENGTH_SHORT).show();
							handler.sendEmptyMessageDelayed(344, 1L * 2L * 1000L);
						}
					}
				}
			} else {
				Toast.makeText(this, getString(R.string.jbdc_sso_api_token_empty), Toast.LENGTH_SHORT).show();
				handler.sendEmptyMessageDelayed(344, 1L * 2L * 1000L);
			}
		}
	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		AppFonts.logMessage(getApplicationContext(), "AtSmart", "[SsoActivity] onDestroy", 0);
	}
	
	@Override
	protected void onNewIntent(Intent intent) { //중복실행
		super.onNewIntent(intent);
		setIntent(intent);
		
		AppFonts.logMessage(getApplicationContext(), "AtSmart", "[SsoActivity] onNewIntent", 0);

		Uri uri = intent.getData();

		if(uri != null) {
			String sid = uri.getQueryParameter("sid");
			String result = uri.getQueryParameter("result");
			String type = uri.getQueryParameter("type");
			String value = uri.getQueryParameter("value");
			
			if(type != null && !type.isEmpty()) {
				if(value == null) {
					value = "";
				}
				
				PreferenceStore.getInstance(AtSmartManager.getContext()).putString("push_scheme_type", type);
				PreferenceStore.getInstance(AtSmartManager.getContext()).putString("push_scheme_roomid", value);
			}

			AppFonts.logMessage(getApplicationContext(), "AtSmart", "[SsoActivity] onNewIntent bandiSsoApi onCreate URL Scheme sid:" + sid + ", result:" + result + ", type:" + type + ", roomId:" + value, 0);

			if (sid != null && !sid.isEmpty()) {
				SsoApiClient.requestLogin(sid, handler);
			} else {
				if (result != null && !result.isEmpty()) {
					if (result.equals("Y")) {
						finish();
					} else {
						Toast.makeText(this, getString(R.string.jbdc_sso_api_vpn_disable), Toast.LENGTH_SHORT).show();
						handler.sendEmptyMessageDelayed(344, 1L * 2L * 1000L);
					}
				}
			}
		} else {
			Toast.makeText(this, getString(R.string.jbdc_sso_api_token_empty), Toast.LENGTH_SHORT).show();
			handler.sendEmptyMessageDelayed(344, 1L * 2L * 1000L);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}
