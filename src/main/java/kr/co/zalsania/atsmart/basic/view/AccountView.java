/*
 * Drives the account screen that logs a user in or out. onCreate inflates the layout, binds the
 * fields, WebView and a local broadcast receiver, and schedules a task one second later. onResume
 * sets the button label and refills the fields from values stored in ChatDatabase. A click on the
 * login button logs out when a user id is stored; otherwise it checks the inputs and starts a
 * login through requestLogin. Requests go out as tab-separated strings in local broadcasts, and
 * replies come back through loginReceiver, which is registered in onCreate and unregistered in
 * onDestroy.
 */
package kr.co.zalsania.atsmart.basic.view;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caverock.androidsvg.SVGImageView;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import kr.co.zalsania.atsmart.basic.ActivityHolder;
import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.MainActivity;
import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.atsmart.basic.database.ChatDatabase;
import kr.co.zalsania.atsmart.basic.service.AtSmartService;

/**
 * Acts as the click and editor-action listener for its own views, so onClick and onEditorAction
 * pick a branch by comparing the view argument with the stored widget fields.
 */
@SuppressLint({"HandlerLeak", "InflateParams"})
public class AccountView extends BaseActivity implements View.OnClickListener,
		TextView.OnEditorActionListener {
	LinearLayout rootView;

	// Created at most once in onCreate and cancelled and cleared in onDestroy, so the pending
	// delayed task cannot fire after the screen is gone.
	private Timer timer;
	// Scheduled once, one second after onCreate; it runs on the timer's own thread, not the main
	// thread.
	TimerTask delayedTask = new DelayedInitTask(this);
	// Bound to the main looper, so messages queued from the timer thread or a background task are
	// handled on the UI thread. This class queues message codes 130, 41 and 148 on it with delays.
	public Handler uiHandler = new UiHandler2(this, Looper.getMainLooper());

	public Context appContext = null;
	String lastUserId = null;
	private LinearLayout idFrame;
	private LinearLayout passwordFrame;
	LinearLayout loginFrame;
	LinearLayout webFrame;
	private ImageView userIcon;
	private ImageView passwordIcon;
	private TextView loginText;
	private ImageView loginBackground = null;
	private SVGImageView closeButton = null;

	private RelativeLayout logoLayout;
	private RelativeLayout loginTopLayout;

	SVGImageView logoView = null;
	private LinearLayout exPwdLayout;
	private LinearLayout exInfoLayout;
	private TextView pwdChangeText;
	private TextView pwdInitText;
	private TextView pwdGuideMsg;
	private TextView pwdGuideDesc;
	private TextView pwdInfoMsg;
	private TextView pwdInfoDesc;
	private TextView exUrlText;

	private WebView exWebView;

	private TextView idTitleText = null;
	private TextView pwdTitleText = null;

	private TextView customTitleSub;

	public EditText idInput;
	public EditText passwordInput;
	public boolean retainId;
	private Button loginButton;

	String idBuffer = "";
	String pwdBuffer = "";
	String textBuffer = "";
	String textBuffer2 = "";
	int retryCount = 0;

	boolean isLoggingIn = false;
	// True while webFrame replaces loginFrame after a password link is tapped; the close button
	// and the Back key read it to return to the login form instead of finishing.
	boolean webShown = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// fixed client type 21
		switch (21) {
		case 12:
			setContentView(R.layout.activity_account_ekdp);
			loginBackground = (ImageView) findViewById(R.id.account_iv_login);
			break;
		case 20:
			setContentView(R.layout.new_activity_account_by_ex);
			break;
		// Because the switch value is the constant 21, only this default branch runs, so
		// loginBackground stays null and the null checks in onResume skip it.
		default:
			setContentView(R.layout.new_activity_account);
		}

		// Used for the ChatDatabase lookups and broadcasts so they use the application context
		// rather than the activity.
		appContext = getApplicationContext();
		logMessage("[AccountView] onCreate", 0);

		// A failure at any step below is logged and skips every later step, including receiver
		// registration and timer scheduling.
		try {
			String tmp = ChatDatabase.getInstance(appContext).get("RETAIN");

			// Only the exact stored value "N" turns retainId off; any other value keeps it on.
			if (tmp.equals("N"))
				retainId = false;
			else
				retainId = true;

			loginButton = (Button) findViewById(R.id.login);
			loginButton.setOnClickListener(this);

			loginFrame = (LinearLayout) findViewById(R.id.account_login_frame);
			webFrame = (LinearLayout) findViewById(R.id.account_web_frame);

			// Hosts the password change and reset pages opened from onClick. JavaScript is on and
			// HybridJsBridge is exposed to page scripts under the name HybridApp.
			exWebView = (WebView) findViewById(R.id.ex_webView);
			exWebView.getSettings().setJavaScriptEnabled(true);
			exWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(
					false);
			exWebView.getSettings().setSupportMultipleWindows(false);
			exWebView.getSettings().setLoadWithOverviewMode(true);
			exWebView.getSettings().setUseWideViewPort(true);
			exWebView.getSettings().setSupportZoom(false);
			exWebView.getSettings().setBuiltInZoomControls(false);
			// LOAD_CACHE_ELSE_NETWORK serves a cached copy even when it is stale and goes to the
			// network only when nothing is cached.
			exWebView.getSettings().setCacheMode(
					WebSettings.LOAD_CACHE_ELSE_NETWORK);
			exWebView.getSettings().setDomStorageEnabled(true);
			exWebView.addJavascriptInterface(new HybridJsBridge(this),
					"HybridApp");
			exWebView.setWebViewClient(new HybridWebViewClient(this));

			exPwdLayout = (LinearLayout) findViewById(R.id.account_ex_pwd_layout);
			exInfoLayout = (LinearLayout) findViewById(R.id.account_ex_info_layout);

			pwdChangeText = (TextView) findViewById(R.id.account_pwd_change);
			pwdChangeText.setTypeface(AppConfig.getTypeface());
			pwdChangeText.setOnClickListener(this);
			pwdInitText = (TextView) findViewById(R.id.account_pwd_init);
			pwdInitText.setTypeface(AppConfig.getTypeface());
			pwdInitText.setOnClickListener(this);

			pwdGuideMsg = (TextView) findViewById(R.id.account_pwd_guide_msg);
			pwdGuideMsg.setTypeface(AppConfig.getTypeface());
			pwdGuideDesc = (TextView) findViewById(R.id.account_pwd_guide_desc);
			pwdGuideDesc.setTypeface(AppConfig.getTypeface());

			pwdInfoMsg = (TextView) findViewById(R.id.account_pwd_info_msg);
			pwdInfoMsg.setTypeface(AppConfig.getTypeface());
			pwdInfoDesc = (TextView) findViewById(R.id.account_pwd_info_desc);
			pwdInfoDesc.setTypeface(AppConfig.getTypeface());

			closeButton = (SVGImageView) findViewById(R.id.account_svg_close);
			closeButton.setImageResource(R.drawable.svg_ic_title_close_b);
			closeButton.setOnClickListener(this);

			logoView = (SVGImageView) findViewById(R.id.account_svg_logo);
			// Only the default branch runs for the constant 21. It hides the extra password and
			// info rows and uses the default logo background.
			switch (21) {
			case 20:
				exPwdLayout.setVisibility(View.VISIBLE);
				exInfoLayout.setVisibility(View.VISIBLE);
				logoView.setBackgroundResource(R.drawable.logo);
				LinearLayout.LayoutParams newlp = (LinearLayout.LayoutParams) logoView
						.getLayoutParams();
				newlp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
				newlp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
				newlp.setMargins(0, AppConfig.dpToPx(
						this.getApplicationContext(), 10.0f), 0, AppConfig.dpToPx(
						this.getApplicationContext(), 10.0f));
				logoView.setLayoutParams(newlp);

				exUrlText = (TextView) findViewById(R.id.account_ex_url);
				String urlString = "샘플기관 조직도 바로가기";
				exUrlText.setText(urlString);

				LinkClickListener clickListener = new LinkClickListener(this);
				Pattern pattern = Pattern.compile("샘플기관 조직도 바로가기");
				Linkify.addLinks(exUrlText, pattern, "", null, clickListener);
				break;
			default:
				exPwdLayout.setVisibility(View.GONE);
				exInfoLayout.setVisibility(View.GONE);
				logoView.setBackgroundResource(R.drawable.img_login_bg_d);
				break;
			}

			idTitleText = (TextView) findViewById(R.id.account_id_title);
			idTitleText.setTypeface(AppConfig.getTypeface());
			pwdTitleText = (TextView) findViewById(R.id.account_pwd_title);
			pwdTitleText.setTypeface(AppConfig.getTypeface());

			customTitleSub = (TextView) findViewById(R.id.account_custom_title_sub);
			customTitleSub.setTypeface(AppConfig.getBoldTypeface());

			idInput = (EditText) findViewById(R.id.idInput);
			passwordInput = (EditText) findViewById(R.id.passwordInput);

			idInput.setTypeface(AppConfig.getInputTypeface());
			passwordInput.setTypeface(AppConfig.getInputTypeface());

			// The UPPERCASEID string resource chooses auto-capitalising keyboard input; otherwise
			// suggestions are turned off. Both choices keep the email-address variation.
			if ("YES".equals(getString(R.string.UPPERCASEID))) {
				idInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			} else {
				idInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			}

			// resetInputData fills these fields again in onResume, which runs after onCreate, and
			// strips any separator suffix from the id.
			idInput.setText(ChatDatabase.getInstance(appContext).get("USERID"));
			passwordInput.setText(ChatDatabase.getInstance(appContext).get(
					"USERPASSWORD"));

			idFrame = (LinearLayout) findViewById(R.id.account_id_frame);
			userIcon = (ImageView) findViewById(R.id.account_user_icon);
			passwordFrame = (LinearLayout) findViewById(R.id.account_password_frame);
			passwordIcon = (ImageView) findViewById(R.id.account_password_icon);

			passwordInput.setTransformationMethod(new PasswordTransformation(this));
			loginText = (TextView) findViewById(R.id.account_logintext);
			loginText.setTypeface(AppConfig.getBoldTypeface());

			// loginReceiver gets a broadcast only if its action string is added here. Because
			// registration goes through LocalBroadcastManager, only broadcasts sent through that
			// manager in this process arrive.
			final IntentFilter filter = new IntentFilter();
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
			filter.addAction("am_msg_nopassword_lock");
			filter.addAction("am_msg_setid");
			filter.addAction("am_msg_no_user_by_jbedu");
			filter.addAction("am_msg_no_mobile_regist");
			filter.addAction("am_msg_lock_password");

			LocalBroadcastManager.getInstance(this.getApplicationContext())
					.registerReceiver(loginReceiver, filter);

			// A TimerTask can be scheduled only once; scheduling it again throws
			// IllegalStateException, and the null check keeps this to a single schedule.
			if (timer == null) {
				timer = new Timer();
				timer.schedule(delayedTask, 1000);
			}

			logoLayout = (RelativeLayout) findViewById(R.id.account_logo_layout);
			loginTopLayout = (RelativeLayout) findViewById(R.id.account_login_top_layout);

			switch (21) {
			case 21:
				// For client type 21 the AllCaps filter upper-cases every typed or pasted
				// character. setFilters replaces any filters set on the field before.
				idInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
				break;
			default:
				break;
			}

			// LayoutChangeListener is called on every global layout pass of the root view.
			rootView = (LinearLayout) findViewById(R.id.account_root_view);
			rootView.getViewTreeObserver().addOnGlobalLayoutListener(
					new LayoutChangeListener(this));
			
		} catch (Exception exception) {
			logException(exception);
		}
	}
	
	// Called from onClick right before each login or logout request starts.
	public void resetLoginState() {
	}

	// Consumes every Enter key event: on press it clears focus from both fields and hides the soft
	// keyboard, and on release it does nothing. All other keys go to the default dispatch, which
	// still delivers Back to onKeyDown.
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = false;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_ENTER:

			switch (event.getAction()) {
			case KeyEvent.ACTION_DOWN:

				idInput.clearFocus();
				passwordInput.clearFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(idInput.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);

				break;
			case KeyEvent.ACTION_UP:
				break;
			}
			handled = true;
			break;
		default:
			handled = super.dispatchKeyEvent(event);
			break;
		}

		return handled;
	}

	// Undoes what onCreate set up: it unregisters the receiver, cancels the timer and its pending
	// task, and destroys the WebView. When no user id is stored it also stops AtSmartService,
	// which requestLogin may have started.
	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this.getApplicationContext())
				.unregisterReceiver(loginReceiver);
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (AppConfig.getUserId(this.getApplicationContext()).equals(""))
			stopService(new Intent(this.getApplicationContext(),
					AtSmartService.class));
		
		// destroy releases the WebView's resources, and the field is nulled so no later call
		// reaches the destroyed view.
		if (exWebView != null) 
		{
			exWebView.getSettings().setBuiltInZoomControls(false);
			exWebView.destroy();
			exWebView = null;
		}
	}

	// Runs on every return to the screen, so the label follows the stored USERID. A missing or
	// empty id shows the login label and hides the password change link; any other id shows the
	// logout label.
	@Override
	public void onResume() {
		super.onResume();

 		try {
			String tmp = ChatDatabase.getInstance(appContext).get("USERID");
			logMessage("[AccountView] onResume userId:" + tmp, 0);
	
 			switch (21) {
			case 12:
				if (tmp == null || tmp.equals("")) {
					if (loginBackground != null)
						loginBackground.setBackgroundResource(R.drawable.btn_login_text_login);
				} else {
					if (loginBackground != null)
						loginBackground.setBackgroundResource(R.drawable.btn_login_text_logout);
				}
				break;
			default:
				if (tmp == null || tmp.equals("")) {
					loginText.setText(getString(R.string.login_msg));
					pwdChangeText.setVisibility(View.GONE);
				} else {
					loginText.setText(getString(R.string.logout_msg));
				}
				break;
			}
	
			resetInputData();
			
		} catch (Exception exception) {
			logException(exception);
		}

	}

	// Checks every running service that ActivityManager reports against the AtSmartService class
	// name, written as a string literal, so moving or renaming that class means changing the
	// literal too. On recent Android versions getRunningServices lists only the caller's own
	// services, and those include this one.
	public boolean isServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if ("kr.co.zalsania.atsmart.basic.service.AtSmartService"
					.equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	// Chooses the id to show in this order: a non-empty TEMPUSERID first; otherwise USERID cut
	// before the first CONCURRENT_SEPARATOR when it contains one; otherwise USERID as stored. The
	// password field is always refilled from USERPASSWORD.
	private void resetInputData() {
		try {
	
			String id = ChatDatabase.getInstance(appContext).get("USERID");
			String password = ChatDatabase.getInstance(appContext).get("USERPASSWORD");
			String separator = ChatDatabase.getInstance(appContext).get("CONCURRENT_SEPARATOR");
			String tempId = ChatDatabase.getInstance(appContext).get("TEMPUSERID");
			
			logMessage("[AccountView] resetData id:" + id + ", separator:" + separator + ", tempId:" + tempId, 0);
			
	
			if (tempId != null && !tempId.equals("")) {
				logMessage("[AccountView] resetData temp id:" + tempId, 0);
				idInput.setText(tempId);
			} else if(id.indexOf(separator) >= 0) {
				if (separator != null && !separator.equals("")) {
					id = id.substring(0, id.indexOf(separator));
				}
				logMessage("[AccountView] resetData substring id:" + id, 0);

				idInput.setText(id);
			} else {
				logMessage("[AccountView] default id:" + id, 0);

				idInput.setText(id);
			}
			
			passwordInput.setText(password);
	
			try {
				// With text present the cursor moves to the end of the id. With none, the focus
				// requested just below is cleared again.
				int iLength = idInput.getText().toString().length();
	
				idInput.requestFocus();
				if (iLength > 0) {
					idInput.setSelection(iLength);
				} else {
					idInput.clearFocus();
				}
	
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception exception) {
			logException(exception);
		}
	}

	// The login button acts on the stored USERID: if one exists the press logs out. If not, it
	// checks that the trimmed id and then the password are non-empty, shows a custom toast for the
	// first one that is missing, and starts a login only when both are present.
	@SuppressLint("DefaultLocale")
	@Override
	public void onClick(View view) {
		try {
			if (view == loginButton) {
				String tempData = ChatDatabase.getInstance(appContext).get("USERID");
				if (tempData != null && !tempData.equals("")) {
					resetLoginState();
					ActivityHolder.showLoading(this, getString(R.string.logout_msg), getString(R.string.waitLogin));
					requestLogout();
				} else {
					if (idInput.getText().toString().trim().equals("")) {
						logMessage("[AccountView] onClick id input null", 0);
						// Clears an id made only of whitespace, so the field is really empty.
						idInput.setText("");
						LayoutInflater inflater = getLayoutInflater();
						View layout = inflater.inflate(R.layout.custom_toast,
								(ViewGroup) findViewById(R.id.custom_toast_layout));
						TextView text = (TextView) layout.findViewById(R.id.tv);
						text.setText(getString(R.string.id_input_msg));
						text.setTypeface(AppConfig.getTypeface());
						Toast toast = new Toast(this);
						// Puts the custom toast at the top of the screen, lowered by the offset
						// from AppConfig.getToastOffset.
						toast.setGravity(Gravity.TOP, 0, AppConfig.getToastOffset(this));
						toast.setDuration(Toast.LENGTH_SHORT);
						toast.setView(layout);
						toast.show();
					} else if (passwordInput.getText().toString().equals("")) {
						logMessage("[AccountView] onClick pwd input null", 0);
						LayoutInflater inflater = getLayoutInflater();
						View layout = inflater.inflate(R.layout.custom_toast,
								(ViewGroup) findViewById(R.id.custom_toast_layout));
						TextView text = (TextView) layout.findViewById(R.id.tv);
						text.setText(getString(R.string.pw_input_msg));
						text.setTypeface(AppConfig.getTypeface());
						Toast toast = new Toast(this);
						toast.setGravity(Gravity.TOP, 0, AppConfig.getToastOffset(this));
						toast.setDuration(Toast.LENGTH_SHORT);
						toast.setView(layout);
						toast.show();
					} else {
						resetLoginState();
						ActivityHolder.showLoading(this, getString(R.string.login), getString(R.string.waitLogin));
						requestLogin();
						return;
					}
				}
			} else if (view == closeButton) {
				// Outside the web view the close button finishes the screen and, when no user id
				// is stored, exits the whole app. Inside the web view it only returns to the login
				// form.
				if (webShown == false) {
					finish();
					if(AppConfig.getUserId(this.getApplicationContext()).equals(""))
		    			MainActivity.exitApp();
				} else {
					webShown = false;
					loginFrame.setVisibility(View.VISIBLE);
					webFrame.setVisibility(View.GONE);
				}
			}
			else if (view == pwdChangeText) {
				webShown = true;
				loginFrame.setVisibility(View.GONE);
				webFrame.setVisibility(View.VISIBLE);
				// The current login user id is appended as the userid parameter after "&", so
				// PWD_CHANGE_URL must already contain a query string.
				exWebView.loadUrl(getString(R.string.PWD_CHANGE_URL) + "&userid=" + AppConfig.getLoginUserId());
			}
			else if (view == pwdInitText) {
				webShown = true;
				loginFrame.setVisibility(View.GONE);
				webFrame.setVisibility(View.VISIBLE);
				exWebView.loadUrl(getString(R.string.PWD_INIT_URL));
			}
			
		} catch (Exception exception) {
			logException(exception);
		}
		
	}

	// For the constant 21 the default branch runs: it queues message 130 eleven seconds out, then
	// broadcasts am_request_logout with content "RequestLogout", a tab and the user id. Message
	// 130 is queued whether or not a reply arrives through loginReceiver.
	private void requestLogout() {
		try {
			logMessage("[AccountView] requestLogout start", 0);
			switch (21) {
			case 2:
				uiHandler.sendEmptyMessageDelayed(67, 1000);
				break;
			default:
				uiHandler.sendEmptyMessageDelayed(130, 11000);

				Intent i = new Intent("am_request_logout");
				String requestMsg = "RequestLogout" + "\t" + AppConfig.getUserId(appContext);
				i.putExtra("content", requestMsg);
				// Limits delivery to receivers registered at run time; LocalBroadcastManager only
				// holds such receivers.
				i.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				LocalBroadcastManager.getInstance(appContext).sendBroadcast(i);
				break;
			}
	
			logMessage("[AccountView] requestLogout finish", 0);
			
		} catch (Exception exception) {
			logException(exception);
		}

	}

	// When AtSmartService is not running, it is started and message 41 is queued three seconds
	// later, and nothing else is sent now. When the service is running, LoginTask starts at once.
	// From HONEYCOMB on, THREAD_POOL_EXECUTOR lets the task run in parallel instead of on the
	// serial default executor.
	private void requestLogin() {
		try {
	
			if (!isServiceRunning()) {
				startService(new Intent(this, AtSmartService.class));
				logMessage("[AccountView] requestLogin not running service start. handler send_complete, not_network", 0);
				uiHandler.sendEmptyMessageDelayed(41, 3000);
			} else {
				logMessage("[AccountView] requestLogin running service. handler not_network", 0);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					new LoginTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					new LoginTask(this).execute();
				}
			}
		} catch (Exception exception) {
			logException(exception);
		}
	}

	// Builds the login request as tab-separated fields and broadcasts it as am_request_login in
	// the "content" extra, after queuing message 130 eleven seconds out. Both id and password are
	// trimmed. The id is then lower-cased and upper-cased as AppConfig flags say; if both flags
	// are set, upper-casing runs last and wins.
	final void sendLoginBroadcast() {
		logMessage("[AccountView] fcm token sendBroadcastInfo regid:" + AppConfig.fcmToken, 0);

		String id = idInput.getText().toString().trim();
		String pw = passwordInput.getText().toString().trim();

		uiHandler.sendEmptyMessageDelayed(130, 11000);

		if (AppConfig.isLowerCaseLogin()) {
			id = id.toLowerCase();
		}
		if (AppConfig.isUpperCaseLogin()) {
			id = id.toUpperCase();
		}

		String requestMsg;
		logMessage("[AccountView] sendBroadcastInfo LOGIN_MODE:" + AppConfig.loginMode, 0);
		// In loginMode "ID" a Login request is sent, with the device info added as a seventh field
		// when usePhoneNumberLogin is true. Any other mode sends NameList with the same six
		// fields. For id "KIM" and password "pw", the default message is Login, KIM, pw, the FCM
		// token, Android and 1, joined by tabs.
		if (AppConfig.loginMode.equals("ID")) {
			logMessage("[AccountView] sendBroadcastInfo usePhoneNumberLogin:false", 0);
			if (AppConfig.usePhoneNumberLogin()) {
				String deviceInfo = AppConfig.getDeviceInfo(this.getBaseContext());

				Intent i = new Intent("am_request_login");
				requestMsg = "Login" + "\t" + id + "\t" + pw + "\t"
						+ AppConfig.fcmToken + "\t" + "Android" + "\t" + "1"
						+ "\t" + deviceInfo;

				i.putExtra("content", requestMsg);
				i.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);

				LocalBroadcastManager.getInstance(appContext).sendBroadcast(i);

			} else {
				Intent i = new Intent("am_request_login");

				// Only the default branch runs for the constant 21, so the SuperLogin and MLogin
				// forms of case 15 are not reached.
				switch (21) {
				case 15:
					if (AppConfig.isSuperLogin()) {
						requestMsg = "SuperLogin" + "\t" + id + "\t" + "\b" + "\t"
								+ AppConfig.fcmToken + "\t" + "Android" + "\t"
								+ "1";
					} else {
						requestMsg = "MLogin" + "\t" + id + "\t" + pw + "\t"
								+ AppConfig.fcmToken + "\t" + "Android" + "\t"
								+ "1" + "\t" + "0";
					}
					break;
				default:
					requestMsg = "Login" + "\t" + id + "\t" + pw + "\t"
							+ AppConfig.fcmToken + "\t" + "Android" + "\t" + "1";
					break;
				}

				i.putExtra("content", requestMsg);
				i.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);

				LocalBroadcastManager.getInstance(appContext).sendBroadcast(i);
			}

		} else {
			Intent i = new Intent("am_request_login");
			requestMsg = "NameList" + "\t" + id + "\t" + pw + "\t"
					+ AppConfig.fcmToken + "\t" + "Android" + "\t" + "1";
			i.putExtra("content", requestMsg);
			i.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);

			LocalBroadcastManager.getInstance(appContext).sendBroadcast(i);
		}

		logMessage("[AccountView] sendBroadcastInfo finish", 0);
	}

	// Clears the session in a fixed order. It resets the badge to 0, sets ISPERSONAL to N, cancels
	// two notifications, and empties the stored and in-memory user fields. It then stops
	// AtSmartService, sends message 67 to the buddy and org list views, resets this screen, shows
	// a toast and queues message 148 two seconds out.
	public void logout() {
		try {
	
			logMessage("[AccountView] stopWEVoip badge count 0 sendbroadcast", 0);
	
			// Unlike the login requests, this badge broadcast goes out through the system, so any
			// app listening for this action can receive it.
			Intent Bintent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
			Bintent.putExtra("badge_count", 0);
			Bintent.putExtra("badge_count_package_name", "kr.co.zalsania.atsmart.basic");
			Bintent.putExtra("badge_count_class_name", "kr.co.zalsania.atsmart.basic.AtSmart");
			this.sendBroadcast(Bintent);
			AppConfig.setBadgeCount(this.getApplicationContext(), 0);
	
			ChatDatabase.getInstance(this.getApplicationContext()).put("ISPERSONAL", "N");
	
			switch (21) {
			case 2:
				AppConfig.pinMainEnabled = false;
				AppConfig.pinMainCode = "";
				ChatDatabase.getInstance(this.getApplicationContext()).put("PIN_MAIN_CODE", "");
				ChatDatabase.getInstance(this.getApplicationContext()).put("PIN_MAIN", "OFF");
				ChatDatabase.getInstance(this.getApplicationContext()).put("PIN_MAIN_TYPE", "");
				break;
			default:
				break;
			}
	
			logMessage("[AccountView] stopWEVoip userid,pwd,name,ninkname tempid null", 0);
			NotificationManager mNotificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
			// cancel only removes a notification whose id matches the one used when it was posted.
			mNotificationManager.cancel(R.anim.abc_grow_fade_in_from_bottom);
			mNotificationManager.cancel(1);
			AppConfig.setUserName("");
			AppConfig.setNickName("");
			// Emptying USERID makes onResume and the login button treat the next visit as logged
			// out.
			ChatDatabase.getInstance(this.getApplicationContext()).put("USERID", "");
			ChatDatabase.getInstance(this.getApplicationContext()).put("USERPASSWORD", "");
			ChatDatabase.getInstance(this.getApplicationContext()).put("USERNAME", "");
			ChatDatabase.getInstance(this.getApplicationContext()).put("USERNICKNAME", "");
			ChatDatabase.getInstance(this.getApplicationContext()).put("TEMPUSERID", "");
	
			ChatDatabase.getInstance(this).put("USERNAME", "");
			AppConfig.setLoginUserId("");
			AppConfig.setUserId("");
	
			logMessage("[AccountView] stopWEVoip main service stop", 0);
			stopService(new Intent(this.getApplicationContext(), AtSmartService.class));
	
			logMessage("[AccountView] stopWEVoip buddy, org view stop services", 0);
			// If either call throws, the outer catch logs it and the rest of the method is
			// skipped, including the field reset and the toast.
			BuddyListView.getInstance().buddyHandler.sendEmptyMessage(67);
			OrgListView.getInstance().orgHandler.sendEmptyMessage(67);
	
			logMessage("[AccountView] stopWEVoip id,pwd input null", 0);
			loginText.setText(getString(R.string.login_msg));
			idInput.setText("");
			passwordInput.setText("");
	
			logMessage("[AccountView] stopWEVoip close btn gone", 0);
	
			logMessage("[AccountView] stopWEVoip toast message show msg:" + getString(R.string.logout_success), 0);
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.custom_toast_layout));
			TextView text = (TextView) layout.findViewById(R.id.tv);
			text.setTypeface(AppConfig.getTypeface());
			text.setText(getString(R.string.logout_success));
			Toast toast = new Toast(this);
			toast.setGravity(Gravity.TOP, 0, AppConfig.getToastOffset(this));
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(layout);
			toast.show();
	
			logMessage("[AccountView] stopWEVoip app Exit handler delay 2 sec", 0);
			uiHandler.sendEmptyMessageDelayed(148, 2000);
			logMessage("[AccountView] stopWEVoip finish", 0);
			
		} catch (Exception exception) {
			logException(exception);
		}

	}

	// On Back, it first closes the web view, if shown, and consumes the key. Otherwise it finishes
	// the screen, exits the app when no user id is stored, and still passes the event to the
	// superclass.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {

			if (keyCode == KeyEvent.KEYCODE_BACK) {
 				try {
					if (webShown) {
						webShown = false;
						loginFrame.setVisibility(View.VISIBLE);
						webFrame.setVisibility(View.GONE);
						return true;
					}
					finish();
					if(AppConfig.getUserId(this.getApplicationContext()).equals(""))
		    			MainActivity.exitApp();
				} catch (Exception exception) {
					logException(exception);
				}

			}
		}
		return super.onKeyDown(keyCode, event);
	}

	// On IME Next, focus moves from the id field to the password field and then to the login
	// button. Returning false lets the default editor handling run as well.
	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_NEXT) {
			if (view == idInput) {
				passwordInput.requestFocus();
			} else if (view == passwordInput) {
				loginButton.requestFocus();
			}
		}
		return false;
	}

	// Created with the instance, before onCreate runs, so the same receiver object is the one
	// registered there and unregistered in onDestroy.
	private BroadcastReceiver loginReceiver = new LoginReceiver(this);

}
