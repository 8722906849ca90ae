/*
 * Login and logout screen that collects a company choice, user id and password, and exchanges
 * requests and replies with the background service through local broadcasts. onCreate builds the
 * views, reads saved credentials and the retain flag from ChatDatabase, registers the receiver for
 * the service's reply actions and starts a one-shot timer task. onResume then refills the inputs
 * through resetData. A login tap either asks the service to log out, when a user id is already
 * stored, or validates the form and goes through requestLogin to sendLoginBroadcast. Replies and
 * timeouts arrive as handler messages queued here with delays, so the handler, receiver and timer
 * task all work on this activity's fields.
 */
package kr.co.zalsania.atsmart.basic.view;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import kr.co.zalsania.atsmart.basic.ActivityHolder;
import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.MainActivity;
import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.atsmart.basic.db.ChatDatabase;
import kr.co.zalsania.atsmart.basic.service.AtSmartService;

@SuppressLint({ "HandlerLeak", "InflateParams" })
public class OsstemAccountView extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener
{
	private ListView companyList;
	LinearLayout companyLayout;
	ArrayAdapter<CompanyItem> companyAdapter;
	public EditText idInput;
	public EditText passwordInput;
	// Mirrors the RETAIN setting: true unless the stored value is "N", flipped and written back by
	// toggleRetain.
	public boolean retainChecked;
	private Button loginButton;
	Button retainButton;
	private Button closeButton;
	private TextView retainTitle;
	private TextView customTitleSub;
	private Timer timer;
	LinearLayout idFrame;
	LinearLayout passwordFrame;
	ImageView userIcon;
	ImageView passwordIcon;
	private TextView loginText;
	private RelativeLayout logoLayout;
	private RelativeLayout loginTopLayout;
	private LinearLayout armyMessageTopLayout;

	TextView companyInput;
	String lastRequest = "";
	String lastStatus = "";
	String lastToken = "";
	String lastMessage = "";
	Context appContext = null;
	// Both company fields must be non-blank before a login is attempted; they start empty, so
	// until they are filled a login tap only shows the company prompt.
	String companyCode = "";
	String companyName = "";
	
	private Button companyCancelButton = null;

	// While set, the back key sends message 82 instead of closing the screen.
	boolean popupShowing = false;
	
	// Scheduled once, one second after onCreate, and run on the Timer's own thread rather than the
	// main thread.
	TimerTask timerTask = new AccountTimerTask(this);

	// Bound to the main looper, so delayed messages queued in this class, such as 130 after eleven
	// seconds, run on the UI thread.
	public Handler handler = new AccountHandler(this, Looper.getMainLooper());

	// Registered in onCreate and unregistered in onDestroy through LocalBroadcastManager, so it
	// only receives broadcasts sent inside this app process.
	private BroadcastReceiver receiver = new AccountReceiver(this);

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_osstem);
		appContext = getApplicationContext();
		writeLog("[OsstemAccountView] onCreate", 0);
		try
		{
			// Any stored value other than "N" counts as checked, so an empty setting starts with
			// retain on; a null from getConfig would throw into the outer catch and skip the rest
			// of setup.
			if (ChatDatabase.getInstance(appContext).getConfig("RETAIN").equals("N"))
				retainChecked = false;
			else
				retainChecked = true;

			loginButton = ((Button)findViewById(R.id.login));
			loginButton.setOnClickListener(this);
			retainButton = ((Button)findViewById(R.id.btnRetain));
			retainButton.setOnClickListener(this);
			closeButton = ((Button)findViewById(R.id.account_close));
			closeButton.setOnClickListener(this);
			if (retainChecked == false) {
				retainButton.setBackgroundResource(R.drawable.btn_blackbg_uncheck);
			}
			else {
				retainButton.setBackgroundResource(R.drawable.btn_blackbg_checked);
			}

			customTitleSub = (TextView)findViewById(R.id.account_custom_title_sub);
			customTitleSub.setTypeface(AppConfig.getLabelTypeface());
			retainTitle = (TextView)findViewById(R.id.btnRetainTitle);
			retainTitle.setTypeface(AppConfig.getLabelTypeface());
			retainTitle.setOnClickListener(this);
			
			companyCancelButton = (Button)findViewById(R.id.account_company_cancel);
			companyCancelButton.setOnClickListener(this);
			
			companyInput = (TextView)findViewById(R.id.companyInput);
			companyInput.setTypeface(AppConfig.getInputTypeface());
			companyInput.setOnClickListener(this);
			
			companyList = (ListView)findViewById(R.id.account_company_list);
			companyLayout = (LinearLayout)findViewById(R.id.account_company_layout);
			
			companyAdapter = new CompanyAdapter(this, this, R.layout.company_item);
			
			companyList.setAdapter(companyAdapter);
			
			idInput = (EditText)findViewById(R.id.idInput);
			passwordInput = (EditText)findViewById(R.id.passwordInput);
			idInput.setTypeface(AppConfig.getInputTypeface());
			passwordInput.setTypeface(AppConfig.getInputTypeface());
			// When the UPPERCASEID string resource is exactly "YES", the keyboard capitalises
			// every character; otherwise it only turns off suggestions. Both keep the
			// email-address variation.
			if ("YES".equals(getString(R.string.UPPERCASEID)))
				idInput.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			else
				idInput.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			// These values are replaced again in onResume by resetData, which may show a temporary
			// id or cut a separator suffix off the stored one.
			idInput.setText(ChatDatabase.getInstance(appContext).getConfig("USERID"));
			passwordInput.setText(ChatDatabase.getInstance(appContext).getConfig("USERPASSWORD"));
			idFrame = (LinearLayout)findViewById(R.id.account_id_frame);
			userIcon = (ImageView)findViewById(R.id.account_user_icon);
			passwordFrame = (LinearLayout)findViewById(R.id.account_password_frame);
			passwordIcon = (ImageView)findViewById(R.id.account_password_icon);

			passwordInput.setTransformationMethod(new PasswordTransformation(this));
			
			loginText = (TextView)findViewById(R.id.account_logintext);
			loginText.setTypeface(AppConfig.getLabelTypeface());

			idInput.setOnFocusChangeListener(new IdFocusListener2(this));
			passwordInput.setOnFocusChangeListener(new PasswordFocusListener2(this));
			idInput.setOnEditorActionListener(this);
			passwordInput.setOnEditorActionListener(this);

			// The filter mixes bare digit actions with named am_msg_ actions and the company list
			// reply; the receiver stays registered until onDestroy, the only place it is removed.
			IntentFilter localIntentFilter = new IntentFilter();
			localIntentFilter.addAction("0");
			localIntentFilter.addAction("1");
			localIntentFilter.addAction("2");
			localIntentFilter.addAction("am_msg_passport");
			localIntentFilter.addAction("am_msg_nopassword");
			localIntentFilter.addAction("am_msg_nouser");
			localIntentFilter.addAction("am_msg_multiuser");
			localIntentFilter.addAction("am_msg_login");
			localIntentFilter.addAction("am_msg_logout");
			localIntentFilter.addAction("am_msg_notrail");
			localIntentFilter.addAction("am_msg_no_copy");
			localIntentFilter.addAction("3");
			localIntentFilter.addAction("am_msg_nograde");
			localIntentFilter.addAction("am_msg_deviceinfo");
			localIntentFilter.addAction("am_msg_no_device");
			localIntentFilter.addAction("4");
			localIntentFilter.addAction("am_msg_nopassword_lock");
			localIntentFilter.addAction("am_result_company");
			LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(this.receiver, localIntentFilter);

		    // The null check prevents a second timer, and the task runs a single time one second
		    // later; onDestroy cancels the timer.
		    if (this.timer == null) {
		       this.timer = new java.util.Timer();
		       this.timer.schedule(this.timerTask, 1000L);
		    }
			
		    logoLayout = (RelativeLayout)findViewById(R.id.account_logo_layout);
		    loginTopLayout = (RelativeLayout)findViewById(R.id.account_login_top_layout);
		    armyMessageTopLayout = (LinearLayout)findViewById(R.id.account_army_message_top_layout);
			armyMessageTopLayout.setVisibility(View.GONE);
		    switch (21)
	    	{
	    	case 7:
	    		try {
	    			armyMessageTopLayout.setVisibility(View.VISIBLE);
	    			DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		    		ViewGroup.LayoutParams param = logoLayout.getLayoutParams();
		    		// 188 dp times the screen density gives pixels, for example 376 px at density
		    		// 2.0; the logo keeps its width and only its height is replaced.
		    		logoLayout.setLayoutParams(new LinearLayout.LayoutParams(param.width, Math.round(188 * displayMetrics.density)));// dp --> pixel값으로 변환
		    		LinearLayout.LayoutParams loginTopParam = (LinearLayout.LayoutParams)loginTopLayout.getLayoutParams();
		    		loginTopParam.setMargins(0, Math.round(30 * displayMetrics.density), 0, 0);
		    		loginTopLayout.setLayoutParams(loginTopParam);
	    		}
	    		catch (Exception e) {
	    			handleException(e);
	    		}
	    		break;
	    	case 4:
	    		try {
	    			// At density 3.0 this gives 540 px for the logo height.
	    			int pixel = Math.round(180 * getResources().getDisplayMetrics().density);
		    		ViewGroup.LayoutParams param = logoLayout.getLayoutParams();
		    		logoLayout.setLayoutParams(new LinearLayout.LayoutParams(param.width, pixel));// dp --> pixel값으로 변환
	    		}
	    		catch (Exception e) {
	    			handleException(e);
	    		}
	    		break;
		    }
		}
		catch (Exception localException) {
			handleException(localException);
		}
	}

	private void requestCompanyList()
	{
		if (companyAdapter != null)
			companyAdapter.clear();
		// Clearing the adapter first means the list holds only entries that arrive after this
		// request. The tab-separated content carries a COMPANY_LIST command and a fixed company
		// tag for the service to answer.
		Intent localIntent1 = new Intent("am_request_company");
		localIntent1.putExtra("content", "COMPANY_LIST\tOSSTEM");
		localIntent1.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		LocalBroadcastManager.getInstance(appContext).sendBroadcast(localIntent1);
	}
	
	// Enter is swallowed for both press and release: on press it drops focus from both inputs and
	// hides the soft keyboard, while every other key goes through the default dispatch.
	public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_ENTER:
        {
        	switch (event.getAction())
        	{
        	case KeyEvent.ACTION_DOWN:
        		idInput.clearFocus();
                passwordInput.clearFocus();
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(idInput.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
                break;
        	}
        	break;
        }
        default:
        {
        	return super.dispatchKeyEvent(event);
        }
        }

        // Returning true without calling super keeps Enter from reaching the focused view.
        return true;
	}

	public void onDestroy()
	{
		super.onDestroy();
		// The receiver and timer are released here because both hold a reference to this activity.
		// The service is stopped only when no user id is stored, so a logged-in session keeps it
		// running after this screen closes.
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(this.receiver);
		if (this.timer != null)
			this.timer.cancel();
		if (AppConfig.getUserId(getApplicationContext()).equals(""))
			stopService(new Intent(getApplicationContext(), AtSmartService.class));
	}

	public void dismissPopup()
	{
		
	}

	public void onResume()
	{
		super.onResume();
		try
		{
			String userId = ChatDatabase.getInstance(appContext).getConfig("USERID");
			writeLog("[OsstemAccountView] onResume userId:" + userId, 0);
			// With no stored user id the close button is hidden and the label shows the login
			// message; otherwise the label shows the logout message and the login button acts as
			// logout.
			if ((userId == null) || (userId.equals("")))
			{
				closeButton.setVisibility(View.GONE);
				loginText.setText(getString(R.string.login_msg));
			}
			else {
				loginText.setText(getString(R.string.logout_msg));
			}
			resetData();
		}
		catch (Exception localException) {
			handleException(localException);
		}
	}

	// Walks every running service the system reports, with MAX_VALUE asking for all of them, and
	// matches on the fully qualified class name of AtSmartService.
	public boolean isServiceRunning() {
		ActivityManager manager = (ActivityManager)getSystemService("activity");
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(java.lang.Integer.MAX_VALUE)) {
			if (AtSmartService.class.getName().equals(service.service.getClassName()))
				return true;
		}
		return false;
	}

	private void resetData()
	{
		try
		{
			String id = ChatDatabase.getInstance(appContext).getConfig("USERID");
			String pw = ChatDatabase.getInstance(appContext).getConfig("USERPASSWORD");
			String separator = ChatDatabase.getInstance(appContext).getConfig("CONCURRENT_SEPARATOR");
			String tempId = ChatDatabase.getInstance(appContext).getConfig("TEMPUSERID");
			writeLog("[OsstemAccountView] resetData id:" + id + ", pw:***, separator:" + separator + ", tempId:" + tempId, 0);
			// A non-empty TEMPUSERID wins over the stored USERID. Otherwise the part before the
			// first separator is shown: with USERID "kim#2" and separator "#", the field gets
			// "kim".
			if ((tempId != null) && (!tempId.equals(""))) {
				writeLog("[OsstemAccountView] resetData temp id:" + tempId, 0);
				idInput.setText(tempId);
			} else {
				if (id.indexOf(separator) >= 0) {
					if ((separator != null) && (!separator.equals(""))) {
						id = id.substring(0, id.indexOf(separator));
					}
					writeLog("[OsstemAccountView] resetData substring id:" + id, 0);
					idInput.setText(id);
				} else {
					writeLog("[OsstemAccountView] default id:" + ChatDatabase.getInstance(appContext).getConfig("USERID"), 0);
					idInput.setText(id);
				}
			}
			passwordInput.setText(pw);
			try
			{
				// Focus goes to the id field with the cursor after its last character; an empty
				// field gets focus without a selection call.
				int length = idInput.getText().toString().length();
				idInput.requestFocus();
				if (length > 0)
					idInput.setSelection(length);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		catch (Exception localException) {
			handleException(localException);
		}
	}

	public void onClick(View v)
	{
		try
		{
			// The login button does double duty: a stored USERID turns it into logout. Otherwise
			// the company, then the id, then the password are checked, and only the first missing
			// one is reported in a centred custom toast.
			if (v == loginButton) {
				String userId = ChatDatabase.getInstance(this.appContext).getConfig("USERID");
				if ((userId != null) && (!userId.equals("")))
				{
					dismissPopup();
					ActivityHolder.showProgress(this, getString(R.string.logout_msg), getString(R.string.waitLogin));
					requestLogout();
				} else if (companyName == null || companyName.trim().equals("") || companyCode == null || companyCode.trim().equals("")) {
					LayoutInflater inflater = getLayoutInflater();
					View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup)findViewById(R.id.custom_toast_layout));
					TextView t = (TextView)layout.findViewById(R.id.tv);
					t.setText(getString(R.string.account_company_desc));
					t.setTypeface(AppConfig.getLabelTypeface());
					Toast toast = new Toast(this);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.setDuration(Toast.LENGTH_SHORT);
					toast.setView(layout);
					toast.show();
				} else {
					// The id is tested after trimming, so whitespace-only input counts as empty
					// and the field is cleared; the password is tested untrimmed here, although
					// sendLoginBroadcast trims it before sending.
					if (idInput.getText().toString().trim().equals("")) {
						writeLog("[OsstemAccountView] onClick id input null", 0);
						idInput.setText("");
						LayoutInflater inflater = getLayoutInflater();
						View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup)findViewById(R.id.custom_toast_layout));
						TextView t = (TextView)layout.findViewById(R.id.tv);
						t.setText(getString(R.string.id_input_msg));
						t.setTypeface(AppConfig.getLabelTypeface());
						Toast toast = new Toast(this);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.setDuration(Toast.LENGTH_SHORT);
						toast.setView(layout);
						toast.show();
					} else if (passwordInput.getText().toString().equals("")) {
						writeLog("[OsstemAccountView] onClick pwd input null", 0);
						LayoutInflater inflater = getLayoutInflater();
						View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup)findViewById(R.id.custom_toast_layout));
						TextView t = (TextView)layout.findViewById(R.id.tv);
						t.setText(getString(R.string.pw_input_msg));
						t.setTypeface(AppConfig.getLabelTypeface());
						Toast toast = new Toast(this);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.setDuration(Toast.LENGTH_SHORT);
						toast.setView(layout);
						toast.show();
					} else {
						dismissPopup();
						ActivityHolder.showProgress(this, getString(R.string.login), getString(R.string.waitLogin));
						requestLogin();
					}
				}
			}
			else if (v == retainButton || v == retainTitle) {
				toggleRetain();
			}
			else if (v == closeButton) {
				finish();
			}
			else if (v == companyInput) {
				// The company list is requested only while AppConfig holds no company info, and
				// message 81 is queued for eight seconds later alongside the progress dialog.
				if (AppConfig.getCompanyInfo().equals("")) {
					ActivityHolder.showProgress(this, getString(R.string.login), getString(R.string.waitLogin));
					handler.sendEmptyMessageDelayed(81, 8000);
					requestCompanyList();
				}
			}
			else if (v == companyCancelButton) {
				// Sends message 82, the same message the back key sends while popupShowing is set.
				handler.sendEmptyMessage(82);
			}
		}
		catch (Exception e) {
			handleException(e);
		}
	}

	private void requestLogout()
	{
		try {
			writeLog("[OsstemAccountView] requestLogout start", 0);
			// The default branch is the one taken: it queues message 130 for eleven seconds later
			// and asks the service to log out the id from AppConfig, with the content
			// tab-separated as RequestLogout and that id.
			switch (21)
	    	{
	    	case 2:
	    		handler.sendEmptyMessageDelayed(67, 1000);
	    		break;
	    	default:
	    		handler.sendEmptyMessageDelayed(130, 11000);
	    		Intent intent = new Intent("am_request_logout");
		    	intent.putExtra("content", "RequestLogout\t" + AppConfig.getUserId(appContext));
				intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
	    		break;
	    	}
			writeLog("[OsstemAccountView] requestLogout finish", 0);
		}
		catch (Exception localException) {
			handleException(localException);
		}
	}

	private void requestLogin()
	{
		try {
			// When the service is not running it is started and no login broadcast is sent from
			// here; messages 41 at three seconds and 130 at eleven seconds are queued instead.
			// With the service already running, sendLoginBroadcast is called directly.
			if (!isServiceRunning()) {
				startService(new Intent(this, AtSmartService.class));
				writeLog("[OsstemAccountView] requestLogin not running service start. handler send_complete, not_network", 0);
				handler.sendEmptyMessageDelayed(41, 3000);
				handler.sendEmptyMessageDelayed(130, 11000);
			} else {
				writeLog("[OsstemAccountView] requestLogin running service. handler not_network", 0);
				sendLoginBroadcast();
			}
		} catch (Exception localException) {
			handleException(localException);
		}
	}

	final void sendLoginBroadcast()
	{
		try {
			writeLog("[OsstemAccountView] sendBroadcastInfo start", 0);

			// Waits for a push registration id: at most 20 tries, each calling register and
			// sleeping 100 ms while still empty, so roughly two seconds before sending with
			// whatever regId then holds. The calling thread blocks during this wait.
			int index = 0; // fcm token 받기 대기
			if (Build.VERSION.SDK_INT >= 14) {
				while ((AppConfig.regId == null || AppConfig.regId.equals("")) && index < 20) {
					new kr.co.zalsania.atsmart.basic.PushRegistrar().register(getApplicationContext());
					writeLog("[OsstemAccountView] fcm token wait interval:" + index + ", regid:" + AppConfig.regId, 0);
					if (AppConfig.regId != null && !AppConfig.regId.equals("")) {
						break;
					}
					index++;
					SystemClock.sleep(100);
				}
			}
			else {
				// Below API 14 no registration is tried and regId gets a fixed string, so the
				// login content still has a value in that field; the catch below does the same
				// after any failure.
				AppConfig.regId = "NoC2dm";
			}
		} catch (Exception e) {
			handleException(e);
			AppConfig.regId = "NoC2dm";
		}
		writeLog("[OsstemAccountView] sendBroadcastInfo regid:" + AppConfig.regId, 0);

		java.lang.String id = idInput.getText().toString().trim(); // id trim 처리
		java.lang.String password = passwordInput.getText().toString().trim(); // passwword trim 처리

		// Another message 130 is queued for eleven seconds later; on the path from requestLogin's
		// running branch this is the only one.
		handler.sendEmptyMessageDelayed(130, 11000);
		switch (21) {
		case 9:
			id += companyCode;
			break;
		default:
			break;
		}
		// If both case rules are enabled, upper case is applied last and wins: " Kim " is trimmed
		// to "Kim" and then becomes "KIM".
		if (AppConfig.isLowerCaseId()) id = id.toLowerCase();
		if (AppConfig.isUpperCaseId()) id = id.toUpperCase();
		writeLog("[OsstemAccountView] sendBroadcastInfo LOGIN_MODE:" + AppConfig.loginMode, 0);
		// A loginMode of "ID" sends a Login command, any other mode a NameLogin command; both
		// carry six tab-separated fields: command, id, password, regId, Android and 1.
		if (AppConfig.loginMode.equals("ID")) {
			writeLog("[OsstemAccountView] sendBroadcastInfo usePhoneNumberLogin:false", 0);
			Intent intent = new Intent("am_request_login");
			intent.putExtra("content", "Login\t" + id + "\t" + password + "\t" + AppConfig.regId + "\tAndroid\t" + "1");
			intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
			LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
		} else {
			Intent intent = new Intent("am_request_login");
			intent.putExtra("content", "NameLogin\t" + id + "\t" + password + "\t" + AppConfig.regId + "\tAndroid\t" + "1");
			intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
			LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
		}
		writeLog("[OsstemAccountView] sendBroadcastInfo finish", 0);
	}

	// Clears the stored id, password, names and temporary id and the in-memory user data before
	// stopping the service, so later onResume and onDestroy calls see no user id. BuddyView and
	// OrganizationView then get message 67, the form is reset, a toast confirms, and message 148
	// is queued two seconds later. If either getInstance returns null, the exception skips the
	// form reset, the toast and message 148.
	public void logout() {
		try
		{
			writeLog("[OsstemAccountView] stopWEVoip badge count 0 sendbroadcast", 0);
			// The badge broadcast is sent system-wide with a count of 0 and this app's package and
			// class names, and the stored badge count is zeroed to match.
			Intent badgeIntent = new Intent ("android.intent.action.BADGE_COUNT_UPDATE");
			badgeIntent.putExtra ("badge_count", 0);
			badgeIntent.putExtra ("badge_count_package_name", "kr.co.zalsania.atsmart.basic");
			badgeIntent.putExtra ("badge_count_class_name", "kr.co.zalsania.atsmart.basic.AtSmart");
			sendBroadcast (badgeIntent);
			AppConfig.setBadgeCount(getApplicationContext(), 0);
			
			ChatDatabase.getInstance(getApplicationContext()).setConfig("ISPERSONAL", "N");
			// Only case 2 would also clear the PIN settings; with the constant selector the
			// default branch runs and leaves them unchanged.
			switch (21) {
			case 2:
				AppConfig.pinMainOn = false;
				AppConfig.pinMainCode = "";
				ChatDatabase.getInstance(getApplicationContext()).setConfig("PIN_MAIN_CODE", "");
				ChatDatabase.getInstance(getApplicationContext()).setConfig("PIN_MAIN", "OFF");
				ChatDatabase.getInstance(getApplicationContext()).setConfig("PIN_MAIN_TYPE", "");
				break;
	    	default:
	    		break;
	    	}
			writeLog("[OsstemAccountView] stopWEVoip userid,pwd,name,ninkname tempid null", 0);
			AppConfig.setUserName("");
			AppConfig.setUserNickname("");
			ChatDatabase.getInstance(getApplicationContext()).setConfig("USERID", "");
			ChatDatabase.getInstance(getApplicationContext()).setConfig("USERPASSWORD", "");
			ChatDatabase.getInstance(getApplicationContext()).setConfig("USERNAME", "");
        	ChatDatabase.getInstance(getApplicationContext()).setConfig("USERNICKNAME", "");
        	ChatDatabase.getInstance(getApplicationContext()).setConfig("TEMPUSERID", "");

        	ChatDatabase.getInstance(this).setConfig("USERNAME", "");
        	AppConfig.setCompanyInfo("");
        	AppConfig.setUserId("");
        	
        	writeLog("[OsstemAccountView] stopWEVoip main service stop", 0);
        	stopService(new Intent(getApplicationContext(), AtSmartService.class));
        	
        	writeLog("[OsstemAccountView] stopWEVoip buddy, org view stop services", 0);
        	BuddyView.getInstance().handler.sendEmptyMessage(67);
        	OrganizationView.getInstance().handler.sendEmptyMessage(67);
        	
        	writeLog("[OsstemAccountView] stopWEVoip id,pwd input null", 0);
        	loginText.setText(getString(R.string.login_msg));
        	idInput.setText("");
	    	passwordInput.setText("");
	    	writeLog("[OsstemAccountView] stopWEVoip close btn gone", 0);
	    	closeButton.setVisibility(View.GONE);

	    	writeLog("[OsstemAccountView] stopWEVoip toast message show msg:" + getString(R.string.logout_success), 0);
			// logout toast message
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup)findViewById(R.id.custom_toast_layout));
			TextView t = (TextView)layout.findViewById(R.id.tv);
			t.setTypeface(AppConfig.getLabelTypeface());
			t.setText(getString(R.string.logout_success));
			Toast toast = new Toast(this);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(layout);
			toast.show();
			
			writeLog("[OsstemAccountView] stopWEVoip app Exit handler delay 2 sec", 0);
			handler.sendEmptyMessageDelayed(148, 2000);

			writeLog("[OsstemAccountView] stopWEVoip finish", 0);
		} catch (Exception e) {
			handleException(e);
		}
	}
	
	// Flips the flag, swaps the checkbox drawable and persists "Y" or "N", the value onCreate
	// reads back on the next start.
	public void toggleRetain() {
		try
		{
			retainChecked = !retainChecked;
			if (retainChecked) {
				retainButton.setBackgroundResource(R.drawable.btn_blackbg_checked);
				ChatDatabase.getInstance(appContext).setConfig("RETAIN", "Y");
			}
			else {
				retainButton.setBackgroundResource(R.drawable.btn_blackbg_uncheck);
				ChatDatabase.getInstance(appContext).setConfig("RETAIN", "N");
			}
		}
		catch (Exception localException) {
			handleException(localException);
		}
	}
	
	// With the popup shown, back only sends message 82 and returns false without finishing.
	// Otherwise the screen finishes, and with no stored user id the whole app exits if
	// MainActivity still exists; the key is then passed on to the default handler as well.
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((event.getAction() == KeyEvent.ACTION_DOWN) && 
			(keyCode == KeyEvent.KEYCODE_BACK)) {
			try
			{
				Log.d("AtSmart", "onKeyDown isShowPopup:" + popupShowing);
				if (popupShowing) {
					handler.sendEmptyMessage(82);
					return false;
				}
				finish();
				if (AppConfig.getUserId(getApplicationContext()).equals(""))
				{
					if (MainActivity.getInstance() != null)
					{
						MainActivity.exitApplication();
					}
				}
			} catch (Exception localException) {
				handleException(localException);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	// Next from the id field moves focus to the password, and next from the password moves focus
	// to the login button without clicking it; returning false lets the editor's default handling
	// continue.
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		if (actionId == EditorInfo.IME_ACTION_NEXT) {
			if (v == idInput) {
				passwordInput.requestFocus();
			} else if (v == passwordInput) {
				loginButton.requestFocus();
			}
		}
		return false;
	}
}
