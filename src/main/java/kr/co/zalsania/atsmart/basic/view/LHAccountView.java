/*
 * Android screen for signing in to and out of the app's account. It fills the ID and password
 * fields from values stored in ChatDatabase, checks the fields when a button is tapped, and sends
 * login, logout or SMS-authorization requests as tab-separated text in local broadcasts. If the
 * background service is not running, the service is started first and a delayed message to
 * messageHandler is queued instead of sending at once. Otherwise the request goes out directly.
 * The receiver registered in onCreate listens for a fixed set of local broadcast actions, and
 * logout wipes the stored credentials and resets the form.
 */
package kr.co.zalsania.atsmart.basic.view;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.MainActivity;
import kr.co.zalsania.atsmart.basic.PushRegistrar;
import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.atsmart.basic.database.ChatDatabase;
import kr.co.zalsania.atsmart.basic.service.AtSmartService;
import kr.co.zalsania.atsmart.basic.util.LoadingDialog;

import org.json.JSONObject;

/**
 * Suppresses the Handler-related and inflation-related lint warnings for the whole class.
 */
@SuppressLint({"HandlerLeak","InflateParams"})
public class LHAccountView extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {
	private RelativeLayout logoLayout;
	
	LinearLayout idFrame;
	
	LinearLayout passwordFrame;
	
	LinearLayout authFrame;
	
	// True unless the stored RETAIN value is exactly "N". It is toggled by retainButton and shown
	// through that button's checked or unchecked background.
	public boolean retainLogin;
	
	Context context = null;
	
	String savedUserId = "";
	
	String savedPassword = "";
	
	String savedUserName = "";
	
	String savedNickName = "";
	
	String lastAuthInfo = "";
	
	String authRequested = "";
	
	// Runs on the main looper; the only shown use is removing pendingTask from it in onDestroy.
	Handler uiHandler = new Handler(Looper.getMainLooper());
	
	LoadingDialog progressDialog = null;
	
	private LinearLayout loginTopFrame;
	
	private TextView customTitleSub;
	
	private TextView retainTitle;
	
	private TextView loginText;
	
	EditText idInput;
	
	EditText passwordInput;
	
	EditText authInput;
	
	private Button loginButton;
	
	Button retainButton;
	
	private Button authButton;
	
	private Button closeButton;
	
	// Receives the numeric message codes this class posts (145, 130, 41, 258, 67, 148), either at
	// once or after a delay. It is public and bound to the main looper.
	public Handler messageHandler = new LoginHandler(this, Looper.getMainLooper());
	
	// Created once per activity. The same instance must be passed to both registerReceiver in
	// onCreate and unregisterReceiver in onDestroy.
	private BroadcastReceiver receiver = new LoginReceiver(this);
	
	// Removed from uiHandler in onDestroy, so any posting of it cannot run after the activity is
	// gone.
	Runnable pendingTask = new TimeoutTask(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_lh);
		context = getApplicationContext();
		logMessage("[LHAccountView] onCreate", 0);
		try{
			// Any stored RETAIN value other than "N", including an empty one, turns retain on.
			if( ChatDatabase.getInstance(context).getValue("RETAIN").equals("N")){
				retainLogin = false;
			}
			else{
				retainLogin = true;
			}			
			loginButton = (Button)findViewById(R.id.login_lh);			
			retainButton = (Button)findViewById(R.id.btnRetain_lh);			
			closeButton = (Button)findViewById(R.id.account_close_lh);
			authButton = (Button)findViewById(R.id.btnAuthorization);
			loginButton.setOnClickListener(this);
			retainButton.setOnClickListener(this);
			authButton.setOnClickListener(this);
			closeButton.setOnClickListener(this);
			
			if(retainLogin == false){
				retainButton.setBackgroundResource(R.drawable.btn_blackbg_uncheck);
			}
			else{
				retainButton.setBackgroundResource(R.drawable.btn_blackbg_checked);
			}
			customTitleSub = (TextView)findViewById(R.id.account_custom_title_sub_lh);
			customTitleSub.setTypeface(AppConfig.getTypeface());;
			retainTitle = (TextView) findViewById(R.id.btnRetainTitle_lh);
			retainTitle.setTypeface(AppConfig.getTypeface());;
			retainTitle.setOnClickListener(this);
			idInput = (EditText)findViewById(R.id.idInput_lh);
			passwordInput = (EditText)findViewById(R.id.passwordInput_lh);
			passwordInput.setHint(getString(R.string.account_user_password));
			passwordInput.setTransformationMethod(new MaskTransformation(this));
			authInput = (EditText)findViewById(R.id.authorizationInput_lh);
			authInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
			idInput.setTypeface(AppConfig.getInputTypeface());
			passwordInput.setTypeface(AppConfig.getInputTypeface());
			authInput.setTypeface(AppConfig.getInputTypeface());

			loginTopFrame = (LinearLayout) findViewById(R.id.account_login_top_frame_lh);
			loginTopFrame.setVisibility(View.VISIBLE);
			// These fields are filled again in resetData, which may replace the ID with TEMPUSERID
			// or a shortened USERID.
			idInput.setText(ChatDatabase.getInstance(context).getValue("USERID"));			
			passwordInput.setText(ChatDatabase.getInstance(context).getValue("USERPASSWORD"));

			idFrame = (LinearLayout) findViewById(R.id.account_id_frame_lh);
			passwordFrame = (LinearLayout) findViewById(R.id.account_password_frame_lh);
			authFrame = (LinearLayout) findViewById(R.id.account_auth_frame_lh);

			loginText = (TextView) findViewById(R.id.account_logintext_lh);
			loginText.setTypeface(AppConfig.getTypeface());

			idInput.setOnFocusChangeListener(new IdFocusListener(this));

			passwordInput.setOnFocusChangeListener(new PasswordFocusListener(this));
			
			authInput.setOnFocusChangeListener(new AuthFocusListener(this));
			
			idInput.setOnEditorActionListener(this);
			passwordInput.setOnEditorActionListener(this);
			
			// Only broadcasts carrying one of these action strings reach receiver; a reply sent
			// under any other action never arrives at this screen.
			IntentFilter filter = new IntentFilter();
			filter.addAction("0");
			filter.addAction("1");
			filter.addAction("2");
			filter.addAction("am_msg_passport");
			filter.addAction("am_msg_nopassword");
			filter.addAction("am_msg_nouser");
			filter.addAction("am_msg_multiuser");
			filter.addAction("am_msg_login");
			filter.addAction("am_msg_logout");			
			filter.addAction("am_msg_notrail");
			filter.addAction("am_msg_no_copy");			
			filter.addAction("3");
			filter.addAction("am_msg_nograde");
			filter.addAction("am_msg_deviceinfo");
			filter.addAction("am_msg_no_device");
			filter.addAction("4");
			filter.addAction("msg_sms_auth_info");	
			filter.addAction("am_msg_lh_login_auth_info");	
			
			// Registration comes after all the view setup in the same try block, so an exception
			// in any earlier step skips it.
			LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiver, filter);

			logoLayout = (RelativeLayout)findViewById(R.id.account_logo_layout_lh);			
			// Must run after every view lookup above, because it sets text and visibility on
			// closeButton, loginTopFrame, loginText and both inputs.
			resetData();
		}
		catch(Exception ex){
			logException(ex);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try{
			// Each cleanup step has its own try, so a failure removing the callback does not stop
			// the receiver from being unregistered.
			uiHandler.removeCallbacks(pendingTask);			
		}
		catch(Exception ex){}

		try{
			LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiver);			
			// The background service is stopped only when no user ID is stored; a logged-in
			// session keeps it running after this screen closes.
			if(AppConfig.getUserId(getApplicationContext()).equals("")){
				stopService(new Intent(getApplicationContext(), AtSmartService.class));
			}
		}
		catch(Exception ex){}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
    
	// A non-empty stored USERID means logged in: the close button shows, the login entry frame
	// hides and the logout message appears. An empty USERID gives the reverse.
	private void resetData(){
		try{
			String id= ChatDatabase.getInstance(context).getValue("USERID");
			String pwd = ChatDatabase.getInstance(context).getValue("USERPASSWORD");
			String cid = ChatDatabase.getInstance(context).getValue("CONCURRENT_SEPARATOR");
			String tempid = ChatDatabase.getInstance(context).getValue("TEMPUSERID");
			
			// The password is never logged, only "****" when it is non-empty.
			logMessage("[LHAccountView] resetData id:"+id+", pw:"+(pwd != null && !pwd.equals("") ? "****" : "")+", separator:"+cid+", tempId:"+tempid, 0);
			if(( id!=null && !id.equals("") )){
			   closeButton.setVisibility(View.VISIBLE);
			   loginTopFrame.setVisibility(View.GONE);				
			   loginText.setText(getString(R.string.logout_msg));
			   
			}
			else{
			   closeButton.setVisibility(View.GONE);
			   loginTopFrame.setVisibility(View.VISIBLE);
			   loginText.setText(getString(R.string.login_msg));				
			}
			
			// A stored TEMPUSERID takes precedence over USERID for the ID field.
			if( tempid != null && !tempid.equals("")){
				logMessage("[LHAccountView] resetData temp id:"+tempid, 0);
				idInput.setText(tempid);				
			}
			else{
				// Cuts the ID at the first separator. For example, id "kim#2" with separator "#"
				// gives indexOf 3, so the field shows "kim". With an empty separator, indexOf
				// returns 0, so this branch runs but the inner check keeps the ID whole.
				if( id.indexOf(cid) >= 0){
					if( cid != null  && !cid.equals("")){
						id = id.substring(0, id.indexOf(cid));
					}
					logMessage("[LHAccountView] resetData substring id:"+id, 0);
					idInput.setText(id);
				}
				else{
					logMessage("[LHAccountView] default id:"+id, 0);
					idInput.setText(id);
				}				
			}		
			// The password field gets the stored USERPASSWORD whichever ID branch ran.
			passwordInput.setText(pwd);
		    //커서를 EditText 글자 마지막에 위치 시킨다.	    
		    try {
		    	int position=idInput.getText().toString().length();
		    	idInput.requestFocus();
		    	// setSelection is skipped when the ID field is empty.
		    	if( position > 0 ){
		    		idInput.setSelection( position );
		    	}		    	
		    }catch( Exception e ){
		    	e.printStackTrace();
		    }

		}
		catch(Exception ex){
			logException(ex);
		}
	}
	
	// Scans every running service reported by ActivityManager and matches by fully qualified class
	// name. If the service class is renamed or moved, this string must change too, or the method
	// returns false.
	public boolean isServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)){
			if ("kr.co.zalsania.atsmart.basic.service.AtSmartService".equals(service.service.getClassName())){
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void onClick(View v) {
		try{
			// loginButton also acts as logout: with a stored USERID a tap logs out, and without
			// one it checks the fields and logs in.
			if( v == loginButton){
				String id= ChatDatabase.getInstance(context).getValue("USERID");
				if( id != null && !id.equals("")){
					requestLogout();
				}
				else{
					// The ID is checked after trimming, so a whitespace-only ID counts as empty
					// and the field is cleared. The password is checked untrimmed, so a space-only
					// password passes here and is trimmed later in sendLoginInfo.
					if(idInput.getText().toString().trim().equals("")){
						logMessage("[LHAccountView] onClick id input null", 0);
						idInput.setText("");
						
						LayoutInflater inflater = getLayoutInflater();
				        View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup)this.findViewById(R.id.custom_toast_layout));
						TextView toasttv = (TextView) layout.findViewById(R.id.tv);
						toasttv.setText(getString(R.string.lh_id_input_msg));
						toasttv.setTypeface(AppConfig.getTypeface());
						Toast toast = new Toast(this);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.setDuration(Toast.LENGTH_SHORT);
						toast.setView(layout);
						toast.show();
						
					}
					else if(passwordInput.getText().toString().equals("")){
						logMessage("[LHAccountView] onClick pwd input null", 0);
						
						LayoutInflater inflater = getLayoutInflater();
				        View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup)this.findViewById(R.id.custom_toast_layout));
						TextView toasttv = (TextView) layout.findViewById(R.id.tv);
						toasttv.setText(getString(R.string.pw_input_msg));
						toasttv.setTypeface(AppConfig.getTypeface());
						Toast toast = new Toast(this);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.setDuration(Toast.LENGTH_SHORT);
						toast.setView(layout);
						toast.show();
												
					}
					else{
						onLoginAttempt();
						requestLogin();
					}
				}				
			}
			else if(v == authButton ){
				// Same field checks as login, but a missing password shows a different string
				// resource. When both fields are filled, SMS authorization starts instead of
				// login.
				if(idInput.getText().toString().trim().equals("")){
					logMessage("[LHAccountView] onClick id input null", 0);
					idInput.setText("");
					
					LayoutInflater inflater = getLayoutInflater();
			        View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup)this.findViewById(R.id.custom_toast_layout));
					TextView toasttv = (TextView) layout.findViewById(R.id.tv);
					toasttv.setText(getString(R.string.lh_id_input_msg));
					toasttv.setTypeface(AppConfig.getTypeface());
					Toast toast = new Toast(this);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.setDuration(Toast.LENGTH_SHORT);
					toast.setView(layout);
					toast.show();
					
				}
				else if(passwordInput.getText().toString().equals("")){
					logMessage("[LHAccountView] onClick pwd input null", 0);
					
					LayoutInflater inflater = getLayoutInflater();
			        View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup)this.findViewById(R.id.custom_toast_layout));
					TextView toasttv = (TextView) layout.findViewById(R.id.tv);
					toasttv.setText(getString(R.string.lh_pw_input_msg));
					toasttv.setTypeface(AppConfig.getTypeface());
					Toast toast = new Toast(this);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.setDuration(Toast.LENGTH_SHORT);
					toast.setView(layout);
					toast.show();
											
				}
				else{
					startAuthorization();					
				}			
			}
			else if( v == retainButton ){
				// Only the in-memory flag and the button look change here; nothing in this class
				// writes RETAIN back to ChatDatabase.
				if( retainLogin == false ){
					retainLogin = true;
					retainButton.setBackgroundResource(R.drawable.btn_blackbg_checked);
				}
				else{
					retainLogin = false;
					retainButton.setBackgroundResource(R.drawable.btn_blackbg_uncheck);
				}
			}
			else if( v== closeButton){
				// The activity finishes first. When no user ID is stored and a MainActivity
				// instance exists, the whole app then exits.
				finish();
				if(AppConfig.getUserId(getApplicationContext()).equals("") && MainActivity.getInstance() != null){
					MainActivity.exitApp();
				}
			}
		}
		catch(Exception ex){
			logException(ex);
		}
	}
	// Posts message 145 at once and resets lastAuthInfo and authRequested before the request goes
	// out. If the service is not running, it is started and message 258 is queued 3 s later
	// instead of sending now; otherwise sendSmsAuthInfo runs directly.
	private void startAuthorization(){
		messageHandler.sendEmptyMessage(145);
		lastAuthInfo = "";
		authRequested = "N";
		if(!isServiceRunning()){
			startService(new Intent(this, AtSmartService.class));
			messageHandler.sendEmptyMessageDelayed(258, 3000L);
		}
		else{
			sendSmsAuthInfo();
		}	
	}
	// Builds JSON with the trimmed ID field under ID and the trimmed password field under NAME. It
	// broadcasts am_request_sms_auth with content "LOGIN_SMS_AUTH", a tab, then the JSON, and
	// confirms with a toast.
	final void sendSmsAuthInfo(){
		logMessage("[LHAccountView] sendBroadcastSMSInfo Start", 0);
		try{
			
			String id = idInput.getText().toString().trim();
			String name = passwordInput.getText().toString().trim();
			// Message 130 is queued 11 s ahead before the broadcast is sent.
			messageHandler.sendEmptyMessageDelayed(130, 11000L);
			JSONObject obj = new JSONObject();
			obj.put("ID", id);
			obj.put("NAME", name);
			
			logMessage("[LHAccountView] sendBroadcastSMSInfo sendMessage ID:"+ id + ", NAME:" + (name.equals("") ? "" : "****"), 0);
			Intent localIntent = new Intent("am_request_sms_auth");
			localIntent.putExtra("content", "LOGIN_SMS_AUTH" + "\t" + obj.toString());
			// FLAG_RECEIVER_REGISTERED_ONLY limits delivery to receivers registered at runtime.
			localIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
			LocalBroadcastManager.getInstance( context ).sendBroadcast(localIntent);
			LayoutInflater inflater = getLayoutInflater();
	        View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup)this.findViewById(R.id.custom_toast_layout));
			TextView toasttv = (TextView) layout.findViewById(R.id.tv);
			toasttv.setText(getString(R.string.account_auth_request_msg));
			toasttv.setTypeface(AppConfig.getTypeface());
			Toast toast = new Toast(this);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(layout);
			toast.show();			
		}
		catch(Exception ex){
			logException(ex);
		}
		logMessage("[LHAccountView] sendBroadcastSMSInfo finish", 0);		
	}
	
	private void requestLogout(){
		try{					
			logMessage("[LHAccountView] requestLogout start", 0);
			// The switch on the constant 21 always takes the default branch. That branch queues
			// message 130 after 11 s and broadcasts am_request_logout with "RequestLogout", a tab,
			// then the current user ID.
			switch (21) {
			case 2:
				messageHandler.sendEmptyMessageDelayed(67, 1000L);					
				break;
				default:
					messageHandler.sendEmptyMessageDelayed(130, 11000L);
					Intent localIntent = new Intent("am_request_logout");
					localIntent.putExtra("content", "RequestLogout" + "\t" + AppConfig.getUserId(this.context));
					localIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
					LocalBroadcastManager.getInstance( context ).sendBroadcast(localIntent);				
					break;
			}
			logMessage("[LHAccountView] requestLogout finish", 0);
		}
		catch(Exception ex){
			logException(ex);
		}			
	}
		
	// Posts message 145, then uses the same start-service-or-send pattern as startAuthorization,
	// queuing message 41 after 3 s when the service had to be started.
	private void requestLogin(){
		try{
			messageHandler.sendEmptyMessage(145);
			if(!isServiceRunning()){
				startService(new Intent(this, AtSmartService.class));
				logMessage("[LHAccountView] requestLogin not running service start. handler send_complete, not_network", 0);
				messageHandler.sendEmptyMessageDelayed(41, 3000L);
			}
			else{
				logMessage("[LHAccountView] requestLogin running service. handler not_network", 0);
				sendLoginInfo();		
			}
		}
		catch(Exception ex){
			logException(ex);
		}
	}
	final void sendLoginInfo(){
        try {
            logMessage("[LHAccountView] sendBroadcastInfo start", 0);
            // On API 14 and up, it asks PushRegistrar for a token up to 20 times with 100 ms
            // sleeps, so the calling thread can wait about 2 s. The loop leaves early once a token
            // appears; after 20 tries it proceeds with whatever pushToken holds. Below API 14, or
            // on any exception, a fixed fallback string is used.
            if (Build.VERSION.SDK_INT >= 14) {
                int j = 0;
                while ((AppConfig.pushToken == null || AppConfig.pushToken.equals("")) &&
                        j < 20) {
                    new PushRegistrar().requestToken(getApplicationContext());
                    logMessage("[LHAccountView] fcm token wait interval:" + j + ", regid:" + AppConfig.pushToken, 0);
                    if (AppConfig.pushToken != null && !AppConfig.pushToken.equals(""))
                        break;
                    j++;
                    SystemClock.sleep(100);
                }
            } else {
                AppConfig.pushToken = "NoC2dm";
            }
        } catch (Exception ex) {
            logException(ex);
            AppConfig.pushToken = "NoC2dm";
        }

        logMessage("[LHAccountView] sendBroadcastInfo regid:" + AppConfig.pushToken, 0);

        // Both fields are trimmed, so leading or trailing spaces in the password are dropped
        // before sending.
        String id = idInput.getText().toString().trim();
        String pwd = passwordInput.getText().toString().trim();
        messageHandler.sendEmptyMessageDelayed(130, 11000L);
        logMessage("[LHAccountView] sendBroadcastInfo LOGIN_MODE:" + AppConfig.loginMode, 0);
        // Content is six tab-separated fields: command, ID, password, push token, "Android", 1. In
        // loginMode "ID" the command is "Login", and the ID is lowercased when useLowerCaseId is
        // on, e.g. "Kim" becomes "kim". Any other mode sends "NameLogin" with the ID as typed.
        if (AppConfig.loginMode.equals("ID")) {
            logMessage("[LHAccountView] sendBroadcastInfo usePhoneNumberLogin:false", 0);
            Intent localIntent = new Intent("am_request_login");
            if (AppConfig.useLowerCaseId())
                localIntent.putExtra("content", "Login" + "\t" + id.toLowerCase() + "\t" + pwd + "\t" + AppConfig.pushToken + "\tAndroid" + "\t" + 1);
            else
                localIntent.putExtra("content", "Login" + "\t" + id + "\t" + pwd + "\t" + AppConfig.pushToken + "\tAndroid" + "\t" + 1);
            localIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
        } else {

            Intent localIntent = new Intent("am_request_login");
            localIntent.putExtra("content", "NameLogin" + "\t" + id + "\t" + pwd + "\t" + AppConfig.pushToken + "\tAndroid" + "\t" + 1);
            localIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
        }
        logMessage("[LHAccountView] sendBroadcastInfo finish", 0);
    }

	public void logout(){
		try{
			logMessage("[LHAccountView] stopWEVoip badge count 0 sendbroadcast", 0);
			// Broadcasts a badge count of 0 for this package, and the stored badge count is reset
			// to match.
			Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
			intent.putExtra("badge_count", 0);
			intent.putExtra("badge_count_package_name", "kr.co.zalsania.atsmart.basic");
			intent.putExtra("badge_count_class_name", "kr.co.zalsania.atsmart.basic.AtSmart");
			sendBroadcast(intent);
			AppConfig.setBadgeCount(getApplicationContext(), 0);

			ChatDatabase.getInstance(getApplicationContext()).setValue("ISPERSONAL","N");
			// The constant 21 always takes the default branch, so the PIN settings are left
			// untouched.
			switch (21) {
			case 2:
				AppConfig.pinEnabled = false;
				AppConfig.pinCode = "";
				ChatDatabase.getInstance(getApplicationContext()).setValue("PIN_MAIN_CODE","");
				ChatDatabase.getInstance(getApplicationContext()).setValue("PIN_MAIN","OFF");
				ChatDatabase.getInstance(getApplicationContext()).setValue("PIN_MAIN_TYPE","");	
				break;
			default:
				break;
			}	
			logMessage("[LHAccountView] stopWEVoip userid,pwd,name,ninkname tempid null", 0);
			AppConfig.setUserName("");
			AppConfig.setNickName("");			
			// Once USERID is empty, resetData, onClick and onDestroy all treat the user as logged
			// out.
			ChatDatabase.getInstance(getApplicationContext()).setValue("USERID","");
			ChatDatabase.getInstance(getApplicationContext()).setValue("USERPASSWORD","");				
			ChatDatabase.getInstance(getApplicationContext()).setValue("USERNAME","");
			ChatDatabase.getInstance(getApplicationContext()).setValue("USERNICKNAME","");
			ChatDatabase.getInstance(getApplicationContext()).setValue("TEMPUSERID","");
			ChatDatabase.getInstance(this).setValue("USERNAME", "");

			AppConfig.setPassword("");
			AppConfig.setUserId("");			
			logMessage("[LHAccountView] stopWEVoip main service stop", 0);
			stopService(new Intent(getApplicationContext(), AtSmartService.class));
			logMessage("[LHAccountView] stopWEVoip buddy, org view stop services", 0);
			// Both views are reached through static getInstance calls. If either call throws, the
			// catch skips the form reset, toast and message 148 that follow.
			BuddyView.getInstance().handler.sendEmptyMessage(67);
			OrganizationView.getInstance().handler.sendEmptyMessage(67);
			logMessage("[LHAccountView] stopWEVoip id,pwd input null", 0);
			loginText.setText(getString(R.string.login_msg));
			idInput.setText("");
			passwordInput.setText("");
			logMessage("[LHAccountView] stopWEVoip close btn gone", 0);
			closeButton.setVisibility(View.GONE);
			logMessage("[LHAccountView] stopWEVoip toast message show msg:"+getString(R.string.logout_success), 0);
			
			LayoutInflater inflater = getLayoutInflater();
	        View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup)this.findViewById(R.id.custom_toast_layout));
			TextView toasttv = (TextView) layout.findViewById(R.id.tv);
			toasttv.setTypeface(AppConfig.getTypeface());
			toasttv.setText(getString(R.string.logout_success));
			Toast toast = new Toast(this);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(layout);
			toast.show();
			logMessage("[LHAccountView] stopWEVoip app Exit handler delay 2 sec", 0);
			// Message 148 is queued 2 s after the logout toast is shown.
			messageHandler.sendEmptyMessageDelayed(148, 2000L);
			logMessage("[LHAccountView] stopWEVoip finish", 0);
			
		}
		catch(Exception ex)
		{
			logException(ex);
		}
	}
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (v == idInput) {
			passwordInput.requestFocus();
		} else if (v == passwordInput) {
			loginButton.requestFocus();
		}else if(v == authInput){
			loginButton.requestFocus();
		}
		// Returning false lets the keyboard's default action still run after the focus moves.
		return false;
	}

	public void onLoginAttempt(){
	
	}
	// Shows the loading dialog only when MainActivity's pager is on the account page; otherwise
	// nothing appears. Hiding dismisses the dialog and clears the field, so the next show builds a
	// new one.
	private void showProgress(boolean visible){
		try{
			if(visible){
				if(MainActivity.getInstance().viewPager.getCurrentItem() == AppConfig.accountPageIndex){
					progressDialog = new LoadingDialog(this);				
					progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
					// Not cancelable, so the Back key cannot dismiss it while a request is
					// pending.
					progressDialog.setCancelable(false);
					progressDialog.show();
					
			        WindowManager.LayoutParams layoutParams = progressDialog.getWindow().getAttributes();
			        // The dim level is set on the window attributes after show, alongside
			        // FLAG_DIM_BEHIND, giving a light 0.1 dim behind the dialog.
			        layoutParams.dimAmount = 0.1f;
			        progressDialog.getWindow().setAttributes(layoutParams);   
			        progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				}			    
			}
			else{
				progressDialog.dismiss();
				progressDialog = null;
			}			
		}
		catch(Exception ex){
			logException(ex);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen and, when no user ID is stored, exits the app. super.onKeyDown
        // still runs for every key, Back included.
        if(event.getAction()==KeyEvent.ACTION_DOWN){
            switch(keyCode){
                case KeyEvent.KEYCODE_BACK:
                	try{
                		finish();
        				if(AppConfig.getUserId(getApplicationContext()).equals("") && MainActivity.getInstance() != null){
        					MainActivity.exitApp();
        				}
                	}
        			catch(Exception ex){
        				logException(ex);
        			}
                    
                    break;
                }
        }
        return super.onKeyDown(keyCode, event);
     
    }

}
