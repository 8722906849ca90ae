/*
 * Runs a dialog-style screen where the user changes their password, with a timed auth-code check
 * beside it. setData validates the fields on the device, shows a progress dialog and sends a
 * change request to the bound service through binder. Replies reach onMessage, for the codes
 * registered in addFilters, and are passed on to mHandler on the main thread. mHandler owns the
 * progress dialog, the 11-second reply timeout, alerts and the countdown. A TimerTask on mTimer
 * posts a countdown tick each second; calcTime counts timerCount down and timerReset clears the
 * stored token and restores the start state.
 */
package kr.co.zalsania.attalk.attalkapp.config;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.co.zalsania.attalk.attalkapp.BasicDefine;
import kr.co.zalsania.attalk.attalkapp.R;
import kr.co.zalsania.attalk.attalkapp.dialog.CustomProgressDialog;
import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.resource.dialog.AlertDialog;
import kr.co.zalsania.attalk.service.MessageDefine;
import kr.co.zalsania.attalk.service.binder.MessengerActivityWithServiceBinder;

import org.json.JSONObject;

public class ConfigPassword extends MessengerActivityWithServiceBinder implements View.OnClickListener{

	private final String TAG = "ConfigPasswordTAG";

	// Message codes handled by mHandler
	private static final int MSG_PROGRESS_START = 4102;
	private static final int MSG_PROGRESS_CANCEL = 4103;
	private static final int MSG_PROGRESS_TIMEOUT = 4104;
	/**
	 * These are local codes for mHandler only; onMessage turns the service's MessageDefine
	 * two-step codes into them, so a service code never reaches mHandler directly.
	 */
	private static final int MSG_TWOSTEPVERTIFICATION_KAKAO = 4105;
	private static final int MSG_TWOSTEPVERTIFICATION_AUTHCODE = 4106;
	private static final int MSG_TWOSTEPVERTIFICATION_FAILED = 4107;
	private static final int MSG_TWOSTEPVERTIFICATION_MOBILE_EMPTY = 4108;
	private static final int MSG_TWOSTEPVERTIFICATION_FAILED_API = 4109;
	private static final int MSG_TWOSTEPVERTIFICATION_COUNTDOWN = 4110;
	private static final int MSG_TWOSTEPVERTIFICATION_TIMEOVER = 4112;
	private static final int MSG_TWOSTEPVERTIFICATION_DONE = 4113;
	
	private EditText etOldPassword;
	private EditText etNewPassword;
	private EditText etNewPasswordConfirm;
	private LinearLayout oldPwdlayout;
	private LinearLayout newPwdlayout;
	private LinearLayout newPwdConfirmlayout;
	private Button btnOk;
	private Button btnCancel;
	private Button btnVeritification;
	private Button btnCancelVertification;
	private TextView tvTitle;
	private TextView tvCurrentTitle;
	private TextView tvNewTitle;
	private TextView tvConfirmTitle;
	private TextView tvAuthTitle;
	private TextView tvGuidePwd;
	private TextView tvPwdMsg;
	private TextView tvAuthCodeMsg;
	
	/**
	 * When false, setData's next run only checks the old password against the stored one and then
	 * moves to the new-password step; when true, setData validates every field and submits.
	 */
	private boolean oldPwdCheck = false;
	public Context context = null;
	
	private CustomProgressDialog customProgressDialog = null;
	/**
	 * Filled in onCreate; validatePassword, the length filters and the guide text all read these,
	 * so they must be set before any input is checked.
	 */
	private String passwordPattern = "";
	private int minlength = 0;
	private int maxlength = 0;
	private String pwdPatternMsg = "";

	private LinearLayout twoStepVertificatioAuthLayout = null;
	private LinearLayout twoStepVertificatioAuthDivide = null;
	private LinearLayout passwordLayout = null;
	private LinearLayout authLayout = null;
	private Button btnKakaoAuth = null;
	private TextView tvAuthCode = null;
	private EditText edtAuthInput = null;

	/**
	 * One timer thread lives as long as the activity; onDestroy cancels it, and a cancelled Timer
	 * cannot schedule again.
	 */
	private final Timer mTimer = new Timer();
	private TimerTask mTimerTask;
	/**
	 * Measured in seconds: 3 * 60 = 180 gives a three-minute window for the auth code.
	 */
	private int timerCount = 3 * 60;

	@Override
    public String getStatusColor() {
        // Fully transparent ARGB, so the status bar shows whatever lies behind this dialog-style
        // window.
        return "#00000000";
    }

	@Override
    public boolean isStatusBarTextWhite() {
        return false;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Android requires window features to be requested before setContentView, or it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.config_password);
		// Touching outside the window does not close the screen, so a pending request is not
		// abandoned by a stray tap.
		this.setFinishOnTouchOutside(false);
		context = this;
		
		try {
			
			oldPwdlayout = findViewById(R.id.oldPasswordlayout);
			newPwdlayout = findViewById(R.id.newPasswordlayout);
			newPwdConfirmlayout = findViewById(R.id.newPasswordConfirmlayout);
			etOldPassword = findViewById(R.id.et_oldPassword);
			etOldPassword.setText("");
			etNewPassword = findViewById(R.id.et_newPassword);
			etNewPassword.setText("");
			etNewPasswordConfirm = findViewById(R.id.et_newPassword_confirm);
			etNewPasswordConfirm.setText("");
			
			newPwdlayout.setVisibility(View.GONE);
			newPwdConfirmlayout.setVisibility(View.GONE);

			passwordLayout = findViewById(R.id.password_change_layout);
			passwordLayout.setVisibility(View.VISIBLE);
			authLayout = findViewById(R.id.password_auth_layout);
			authLayout.setVisibility(View.GONE);
			twoStepVertificatioAuthLayout = findViewById(R.id.password_auth_frame);
			twoStepVertificatioAuthDivide = findViewById(R.id.password_auth_divide);
			btnKakaoAuth = findViewById(R.id.btnAuthMake);
			btnKakaoAuth.setOnClickListener(this);
			// Stays disabled until an auth code has arrived; the AUTHCODE branch of mHandler
			// enables it.
			btnKakaoAuth.setEnabled(false);
			tvAuthCode = findViewById(R.id.tvAuthCode);
			tvAuthCodeMsg = findViewById(R.id.password_auth_msg);
			tvAuthCodeMsg.setText(getString(R.string.password_check_authcode));
			tvAuthCodeMsg.setTextColor(Color.parseColor("#74afea"));
			edtAuthInput = findViewById(R.id.etAuthInput);
			tvAuthTitle = findViewById(R.id.password_auth_title);

			btnVeritification = findViewById(R.id.requestAuth);
			btnVeritification.setOnClickListener(this);
			btnVeritification.setEnabled(true);
			btnCancelVertification = findViewById(R.id.cancelAuth);
			btnCancelVertification.setOnClickListener(this);
			
			tvCurrentTitle = findViewById(R.id.password_current_title);
			tvNewTitle = findViewById(R.id.password_new_title);
			tvConfirmTitle = findViewById(R.id.password_confirm_title);
			etOldPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
					// The IME Done key on the old-password field runs the same path as the OK
					// button; returning false keeps the keyboard's default Done handling.
					if(actionId == EditorInfo.IME_ACTION_DONE)
					{
						setData();
					}
					return false;
				}
			});
			
			etOldPassword.addTextChangedListener(new TextWatcher() {
				
				public void onTextChanged(CharSequence s, int start, int before, int count) {

					// Any non-empty change clears the error text; deleting down to empty leaves
					// the last message showing.
					if(s.length() > 0){
						pwdSetMessage("");
					}
				}
				
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				public void afterTextChanged(Editable s) {
				}
			});
			
			etNewPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

					if(actionId == EditorInfo.IME_ACTION_NEXT){
						
						if(!etNewPassword.getText().toString().equals("")){

							etNewPasswordConfirm.requestFocus();
							etNewPasswordConfirm.setFocusable(true);
							
						}else{
							// Returning true consumes Next while the new password is empty, so
							// focus stays in this field.
							return true;
						}
					}
					
					return false;
				}
			});
			
			etNewPassword.addTextChangedListener(new TextWatcher() {
				
				public void onTextChanged(CharSequence s, int start, int before, int count) {

					if(s.length() > 0){
						pwdSetMessage("");
					}
				}
				
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				public void afterTextChanged(Editable s) {
				}
			});

			etNewPasswordConfirm.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
					if(actionId == EditorInfo.IME_ACTION_DONE)
					{
						setData();
					}
					return false;
				}
			});
			
			etNewPasswordConfirm.addTextChangedListener(new TextWatcher() {
				
				public void onTextChanged(CharSequence s, int start, int before, int count) {

					if(s.length() > 0){
						pwdSetMessage("");
					}
				}
				
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				public void afterTextChanged(Editable s) {
				}
			});
			
			btnOk = findViewById(R.id.savePassword);
			btnCancel = findViewById(R.id.cancelPassword);
			btnOk.setOnClickListener(this);
			btnCancel.setOnClickListener(this);
			
			tvTitle = findViewById(R.id.password_custom_title);
			tvPwdMsg = findViewById(R.id.tv_pwd_msg);
			tvPwdMsg.setText("");
			
			tvGuidePwd = findViewById(R.id.tv_guide_pwd);
			
			// 영문, 특수문자, 숫자를 각각 1개 이상 포함하여 9~13자리
			minlength = 9;
			maxlength = 13;
			// The lookaheads require at least one letter, one of the listed special characters and
			// one digit, and any characters total 9 to 13 in length. Example: "abc12345!" has 9
			// characters and passes, while "abcdefgh1" fails because it has no special character.
			passwordPattern = "^(?=.*[a-zA-Z])(?=.*[!@#$%^&*+=-])(?=.*[0-9]).{9,13}$";
			
			pwdPatternMsg = getString(R.string.password_pattern_msg);
			// replaceAll takes a regex, but "@MINLENGTH" has no metacharacters and the digit
			// replacement has no $ or \, so this acts as a plain text substitution.
			pwdPatternMsg = pwdPatternMsg.replaceAll("@MINLENGTH", String.valueOf(minlength));
			pwdPatternMsg = pwdPatternMsg.replaceAll("@MAXLENGTH", String.valueOf(maxlength));
			
			if(maxlength > 0){
				InputFilter[] FilterArray = new InputFilter[1];
				// Typing stops at 13 characters, so an over-long new password never reaches
				// validatePassword; a too-short one can. The old-password field gets no filter.
				FilterArray[0] = new InputFilter.LengthFilter(maxlength);
				etNewPassword.setFilters(FilterArray);
				etNewPasswordConfirm.setFilters(FilterArray);
			}
			
        	etOldPassword.setHint(getString(R.string.password_input));
			etNewPassword.setHint(getString(R.string.password_msg_hint));
        	etNewPasswordConfirm.setHint(getString(R.string.password_confirm_msg_hint));
        	tvGuidePwd.setText(pwdPatternMsg);
        	
        	// The flag only decides whether setData skips the local old-password comparison step;
        	// the old-password row is made visible in both branches.
        	if(BaseDefine.getOldPwdChangeAuth()){
        		oldPwdCheck = true;
        		oldPwdlayout.setVisibility(View.VISIBLE);
        	}else{
        		oldPwdCheck = false;
        		oldPwdlayout.setVisibility(View.VISIBLE);
        	}
        	
        	newPwdlayout.setVisibility(View.VISIBLE);
        	newPwdConfirmlayout.setVisibility(View.VISIBLE);
        	
			// Focus starts on the first field the user must fill for the current setData phase.
			if(oldPwdCheck){
				etOldPassword.requestFocus();
				etOldPassword.setFocusable(true);
			}else{
				etNewPassword.requestFocus();
				etNewPassword.setFocusable(true);
			}
			
		} catch (Exception e) {
			EXCEPTION(e);
		}
	}
	
	@Override
	public void onMessage(Message msg) {
		if(msg.what == MessageDefine.MSG_PWD_COMPLETE){
			
			// The timeout must be removed before the dialog is dismissed; otherwise it could still
			// fire later and show a failure toast after the change succeeded.
			mHandler.removeMessages(MSG_PROGRESS_TIMEOUT);
			mHandler.sendEmptyMessage(MSG_PROGRESS_CANCEL);
			
			// The saved value is read from the field when the reply arrives, not when the request
			// was sent, so the field must not change while the request is pending.
			String pwd = etNewPassword.getText().toString().trim();
			Database.instance().updateConfig("USERPASSWORD", pwd);
			BaseDefine.putEncodedPerference("LoginInfo", "password", pwd);
			BaseDefine.setMyPW(pwd);

			// For this SET_COMPANY value the new password is also written to a second config key.
			if(BaseDefine.SET_COMPANY == 22){
				Database.instance().updateConfig("MCDTEMPPASSWORD", pwd);
			}
			
			Toast.makeText(getApplicationContext(), getString(R.string.password_change_success), Toast.LENGTH_SHORT).show();
			finish();
			
		}else if(msg.what == MessageDefine.MSG_PWD_FAIL){
			
			mHandler.removeMessages(MSG_PROGRESS_TIMEOUT);
			mHandler.sendEmptyMessage(MSG_PROGRESS_CANCEL);
			
			Toast.makeText(getApplicationContext(), getString(R.string.password_change_fail), Toast.LENGTH_SHORT).show();
			
		}else if(msg.what == MessageDefine.MSG_TWOSTEPVERTIFICATION_FAILED_API) {
			mHandler.removeMessages(MSG_PROGRESS_TIMEOUT);
			mHandler.sendEmptyMessage(MSG_PROGRESS_CANCEL);
			String deliverData = (String) msg.obj;
			
			// The service payload is passed on under the local code. obj stays null when the
			// service sent none; the handler then shows no alert but still resets the timer.
			Message mesConfig = mHandler.obtainMessage(MSG_TWOSTEPVERTIFICATION_FAILED_API, null);
			if (deliverData != null) {
				mesConfig.obj = deliverData;
			}
			mHandler.sendMessage(mesConfig);
		}else if(msg.what == MessageDefine.MSG_TWOSTEPVERTIFICATION_MOBILE_EMPTY) {
			mHandler.removeMessages(MSG_PROGRESS_TIMEOUT);
			mHandler.sendEmptyMessage(MSG_PROGRESS_CANCEL);
			String id = (String) msg.obj;

			Message mesConfig = mHandler.obtainMessage(MSG_TWOSTEPVERTIFICATION_MOBILE_EMPTY, null);
			if (id != null) {
				mesConfig.obj = id;
			}
			mHandler.sendMessage(mesConfig);
		}else if(msg.what == MessageDefine.MSG_TWOSTEPVERTIFICATION_FAILED) {
			mHandler.removeMessages(MSG_PROGRESS_TIMEOUT);
			mHandler.sendEmptyMessage(MSG_PROGRESS_CANCEL);
			String deliverData = (String) msg.obj;

			Message mesConfig = mHandler.obtainMessage(MSG_TWOSTEPVERTIFICATION_FAILED, null);
			if (deliverData != null) {
				mesConfig.obj = deliverData;
			}
			mHandler.sendMessage(mesConfig);
		}else if(msg.what == MessageDefine.MSG_TWOSTEPVERTIFICATION_AUTHCODE) {
			mHandler.removeMessages(MSG_PROGRESS_TIMEOUT);
			mHandler.sendEmptyMessage(MSG_PROGRESS_CANCEL);

			Message mesConfig = mHandler.obtainMessage(MSG_TWOSTEPVERTIFICATION_AUTHCODE, null);
			mHandler.sendMessage(mesConfig);
		}
	}
	
	@Override
	public void addFilters() {
		// Registers the service message codes that onMessage handles.
		addFilter(MessageDefine.MSG_PWD_COMPLETE);
		addFilter(MessageDefine.MSG_PWD_FAIL);
		addFilter(MessageDefine.MSG_TWOSTEPVERTIFICATION_FAILED_API);
		addFilter(MessageDefine.MSG_TWOSTEPVERTIFICATION_MOBILE_EMPTY);
		addFilter(MessageDefine.MSG_TWOSTEPVERTIFICATION_FAILED);
		addFilter(MessageDefine.MSG_TWOSTEPVERTIFICATION_AUTHCODE);
	}
	
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	try {
    		// For this company value the stored token and the password-change flag are cleared
    		// before the screen goes away.
    		if (BaseDefine.SET_COMPANY == 41) {
    			// Timer 초기화
				timerReset();
			}
		} catch(Exception e){
			EXCEPTION(e);
		}
    	// Cancelling the timer and then dropping every queued message stops countdown ticks and
    	// progress timeouts from running after the activity is gone.
    	mTimer.cancel();
    	mHandler.removeCallbacksAndMessages(null);
    }

	@Override
	public void onResume()
	{
		super.onResume();

		try {
			if (BaseDefine.SET_COMPANY == 41) {
				String id = BaseDefine.getMyId();

				if (mTimerTask == null && id != null && !id.equals("")) {

				}
			}
		}
		catch(Exception e)
		{
			EXCEPTION(e);
		}
	}
	
	public void hideKeyboard(){  
		
		if(etOldPassword != null){
			etOldPassword.clearFocus();
			// Each field gives up focus and the keyboard is hidden through that field's window
			// token.
			InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etOldPassword.getWindowToken(), 0);
		}
		
		if(etNewPassword != null){
			etNewPassword.clearFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etNewPassword.getWindowToken(), 0);
		}
		
		if(etNewPasswordConfirm != null){
			etNewPasswordConfirm.clearFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etNewPasswordConfirm.getWindowToken(), 0);
		}
	}
	
	@Override
	public void onClick(View view) {

		try{
			if(btnOk == view){
				
				setData();
				
			}else if(btnCancel == view){

				finish();
			}else if(view == btnKakaoAuth) {
				// The typed code is compared as an exact string, with no trimming, to the token
				// kept in shared preferences under "TwoStepVertification_Token".
				String authInput = edtAuthInput.getText().toString();
				String authToken = BasicDefine.getSharedPrefString(getApplicationContext(), "TwoStepVertification_Token");

				// 1. 입력하지 않았을 경우
				if (authInput == null || authInput.isEmpty()) {
					Toast.makeText(getApplicationContext(), getString(R.string.account_auth_number_input), Toast.LENGTH_SHORT).show();
				}
				// 2. 수신된 값이 없는 경우
				else if (authToken == null || authToken.isEmpty()) {
					Toast.makeText(getApplicationContext(), getString(R.string.account_auth_number_empty_server), Toast.LENGTH_SHORT).show();
					// With no stored token there is nothing to match, so the countdown and input
					// are reset and the user must request a new code.
					timerReset();
				}
				// 3. 입력된 값이 인증번호와 같지 않음
				else if (!authInput.equals(authToken)) {
					tvAuthCodeMsg.setText(getString(R.string.account_auth_number_do_not_match));
					tvAuthCodeMsg.setTextColor(Color.parseColor("#ec1b30"));
				}
				// 4. 인증 번호 일치 -> 비밀번호 변경 가능한 창 띄움
				else if (authInput.equals(authToken)) {
					Toast.makeText(getApplicationContext(), getString(R.string.provisioning), Toast.LENGTH_SHORT).show();
					// The DONE branch of mHandler resets the timer and shows the password-change
					// layout.
					mHandler.sendEmptyMessage(MSG_TWOSTEPVERTIFICATION_DONE);
				}
			} else if (view == btnCancelVertification) {
				finish();
			} else if (view == btnVeritification) {
				// The handler branch for this code only opens the progress dialog, which also arms
				// the 11-second timeout.
				mHandler.sendEmptyMessage(MSG_TWOSTEPVERTIFICATION_KAKAO);
			}

		}
		catch(Exception e){
			EXCEPTION(e);
		}
	}

	/**
	 * The count is decremented before formatting, so the first tick from 180 shows 179 = 2 minutes
	 * 59 seconds. Seconds are not zero-padded: 65 formats as "1" minute and "5" seconds. Ticks 1
	 * to 180 take the count from 180 to 0, so the 181st tick takes the else branch.
	 */
	private String calcTime() {
		if (timerCount > 0) {
			timerCount--;

			int hour = timerCount / 3600;
			int min = (timerCount % 3600) / 60;
			int sec = (timerCount % 3600) % 60;

			return Integer.toString(min) + getString(R.string.twostep_timer_minute) + sec + getString(R.string.twostep_timer_second);
		}
		else {
			// Posted to the same handler that called this method, so the time-over alert is
			// handled right after the current countdown message.
			mHandler.sendEmptyMessage(MSG_TWOSTEPVERTIFICATION_TIMEOVER);
			return getString(R.string.twostep_timer_init);
		}
	}

	/**
	 * Restores the state before a code was requested: it blanks both preference values, stops the
	 * countdown task and clears the typed code. The Timer itself stays alive so a new task can be
	 * scheduled later.
	 */
	private void timerReset() {
		BasicDefine.setSharedPrefString(getApplicationContext(), "TwoStepVertification_Token", "");
		BasicDefine.setSharedPrefString(getApplicationContext(),"TwoStepVertification_PWD_CHANGE", "");	// PW 변경 권한을 얻는 Spr 값 초기화

		if (mTimerTask != null)
			mTimerTask.cancel();
		if (edtAuthInput != null)
			edtAuthInput.setText("");

		// The request button is enabled again so the user can ask for a fresh code.
		btnVeritification.setEnabled(true);

		timerCount = 3 * 60;
	}

	/**
	 * Bound to the main looper, so every branch may touch views even when the message came from
	 * the timer thread.
	 */
	public Handler mHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg) {
			try {

				if (msg.what == MSG_PROGRESS_START) {

					// A second progress dialog is created only when none is showing, so repeated
					// start messages do not stack dialogs.
					if (customProgressDialog == null || customProgressDialog.isShowing() == false) {

						customDialog(true);
					}

				} else if (msg.what == MSG_PROGRESS_CANCEL) {

					if (customProgressDialog != null && customProgressDialog.isShowing()) {

						customDialog(false);
					}

				} else if (msg.what == MSG_PROGRESS_TIMEOUT) {

					// The timeout toast appears only if the dialog is still open, meaning no reply
					// dismissed it within 11 seconds.
					if (customProgressDialog != null && customProgressDialog.isShowing()) {

						customDialog(false);
						Toast.makeText(getApplicationContext(), getString(R.string.socket_fail_msg), Toast.LENGTH_SHORT).show();
					}

				} else if (msg.what == MSG_TWOSTEPVERTIFICATION_KAKAO) {

					if (customProgressDialog == null || customProgressDialog.isShowing() == false) {

						customDialog(true);
					}
				} else if (msg.what == MSG_TWOSTEPVERTIFICATION_AUTHCODE) {
					// When a code arrives, the request button is disabled and the confirm button
					// enabled. The count restarts at 180 and a fresh task is scheduled: first tick
					// after 1 s, then every 1 s.
					mHandler.sendEmptyMessage(MSG_PROGRESS_CANCEL);
					tvAuthCodeMsg.setText(getString(R.string.password_request_auth_button));
					tvAuthCodeMsg.setTextColor(Color.parseColor("#74afea"));

					btnVeritification.setEnabled(false);

					timerCount = 3 * 60;
					mTimerTask = createTimerTask();
					mTimer.schedule(mTimerTask, 1000, 1000);

					btnKakaoAuth.setEnabled(true);
				} else if (msg.what == MSG_TWOSTEPVERTIFICATION_FAILED) {
					mHandler.sendEmptyMessage(MSG_PROGRESS_CANCEL);

					// The alert appears only when the service sent text, but the timer is reset
					// either way.
					String content = (String) msg.obj;
					if (content != null) {
						AlertDialog alertDialog = new AlertDialog(ConfigPassword.this, getString(R.string.account_auth_failed) + content, null);
						alertDialog.show();
					}

					timerReset();
				} else if (msg.what == MSG_TWOSTEPVERTIFICATION_MOBILE_EMPTY) {
					mHandler.sendEmptyMessage(MSG_PROGRESS_CANCEL);

					String content = (String) msg.obj;
					if (content != null) {
						AlertDialog alertDialog = new AlertDialog(ConfigPassword.this, getString(R.string.account_auth_mobile_empty) + " ID:" + content, null);
						alertDialog.show();
					}

					timerReset();
				} else if (msg.what == MSG_TWOSTEPVERTIFICATION_FAILED_API) {
					mHandler.sendEmptyMessage(MSG_PROGRESS_CANCEL);

					String sCotnent = (String) msg.obj;
					if (sCotnent != null) {
						AlertDialog alertDialog = new AlertDialog(ConfigPassword.this, sCotnent, null);
						alertDialog.show();
					}

					timerReset();
				} else if (msg.what == MSG_TWOSTEPVERTIFICATION_COUNTDOWN) {
					// The handler runs each countdown tick, so timerCount is only changed on the
					// main thread.
					String strTime = calcTime();
					if (strTime != null && tvAuthCode != null) {
						tvAuthCode.setText(strTime);
					}
				} else if (msg.what == MSG_TWOSTEPVERTIFICATION_TIMEOVER) {
					// timerReset cancels the task, so no more ticks follow this alert.
					String strContent = getString(R.string.account_auth_timeout);
					AlertDialog alertDialog = new AlertDialog(ConfigPassword.this, strContent, null);
					alertDialog.show();

					timerReset();
				} else if (msg.what == MSG_TWOSTEPVERTIFICATION_DONE) {
					timerReset();

					// The password layout is shown and the auth layout hidden once the code
					// matched.
					passwordLayout.setVisibility(View.VISIBLE);
					authLayout.setVisibility(View.GONE);
				}
			}
			catch (Exception e) {
				EXCEPTION(e);
			}
		}
	};

	/**
	 * A new instance is needed on every schedule because a TimerTask can be scheduled only once,
	 * even after it is cancelled.
	 */
	private TimerTask createTimerTask() {
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(MSG_TWOSTEPVERTIFICATION_COUNTDOWN);
			}
		};

		return timerTask;
	}

	public void setData(){
		
		if(!oldPwdCheck){

			String oldPwd = etOldPassword.getText().toString().trim();
			
			if(oldPwd.equals("")){
				etOldPassword.requestFocus();
				etOldPassword.setFocusable(true);
				pwdSetMessage(getString(R.string.password_input));
				return;
			}
			
			// The trimmed input is compared with the password stored in the encoded "LoginInfo"
			// preference; on a mismatch the user stays in this phase.
			if(!oldPwd.equals(BaseDefine.getEncodedPerference("LoginInfo", "password"))){
				pwdSetMessage(getString(R.string.password_error_msg));
				etOldPassword.requestFocus();
				etOldPassword.setFocusable(true);
				
				return;
			}
			
			// Passing the check switches setData into its submit phase for the next call.
			oldPwdCheck = true;
			oldPwdlayout.setVisibility(View.GONE);
			newPwdlayout.setVisibility(View.VISIBLE);
			newPwdConfirmlayout.setVisibility(View.VISIBLE);
			etNewPassword.requestFocus();
			etNewPassword.setFocusable(true);
			
		}else{
			
			String oldPwd = etOldPassword.getText().toString().trim();
			String newPwd = etNewPassword.getText().toString().trim();
			String newPwdConfirm = etNewPasswordConfirm.getText().toString().trim();
			
			// Checks run in a fixed order: old empty, new empty, confirm empty, new and confirm
			// differ, new equals old, pattern. The first one that fails sets the message and
			// focus, then returns.
			if(oldPwd.equals("")){
				pwdSetMessage(getString(R.string.password_input));
				return;
			}
			
			if(newPwd.equals("")){
				etNewPassword.requestFocus();
				etNewPassword.setFocusable(true);
				pwdSetMessage(getString(R.string.new_password_input));
				return;
			}
			
			if(newPwdConfirm.equals("")){
				etNewPasswordConfirm.requestFocus();
				etNewPasswordConfirm.setFocusable(true);
				pwdSetMessage(getString(R.string.new_password_confirm_input));
				return;
			}
			
			if(!newPwd.equals(newPwdConfirm)){
				etNewPasswordConfirm.requestFocus();
				etNewPasswordConfirm.setFocusable(true);
				pwdSetMessage(getString(R.string.password_each_other));
				return;
			}
			
			// Example: old "abc12345!" with new and confirm both "abc12345!" is stopped here, even
			// though it would pass the pattern.
			if(newPwd.equals(newPwdConfirm) && newPwd.equals(oldPwd)) {
				etNewPassword.requestFocus();
				etNewPassword.setFocusable(true);
				//이전비밀번호와 신규비밀번호가 동일하여서 변경 불가
				pwdSetMessage(getString(R.string.old_password_each_other));
				return;
			}

			if(!validatePassword(newPwd)){
				etNewPassword.requestFocus();
				etNewPassword.setFocusable(true);
				pwdSetMessage(pwdPatternMsg);
				return;
			}
			
			// The progress dialog opens before the request goes out; the COMPLETE or FAIL reply
			// cancels its timeout, and with no reply a toast appears after 11 s.
			mHandler.sendEmptyMessage(MSG_PROGRESS_START);
			
			try {
				
				// The request format depends on SET_COMPANY: for these two values it is a list of
				// the UUID token, the old and the new password. Otherwise it is "CHANGE_PWD", a
				// tab, then JSON with ID and NEWPASSWORD.
				if(BaseDefine.SET_COMPANY == 54 || BaseDefine.SET_COMPANY == 55){
					List<String> passwordData = Arrays.asList(BaseDefine.getUUIDToken(), oldPwd, newPwd);
					
					binder.sendMessageToService(MessageDefine.MSG_PASSWORD_CHANGE_PSS, passwordData, 0, 0);
				}else{
					JSONObject jData = new JSONObject();
					jData.put("ID", BaseDefine.getMyId());
					jData.put("NEWPASSWORD", newPwd);
					String msgPwdChange = "CHANGE_PWD"  + "\t" + jData.toString();
					
					binder.sendMessageToService(MessageDefine.MSG_PASSWORD_CHANGE, msgPwdChange, 0, 0);
				}
				
			    
			    hideKeyboard();
					
			} catch (Exception e) {
				// If building or sending the request throws, the progress dialog is left open
				// until the 11-second timeout closes it.
				Log.e(TAG, "error:" + e.toString());
			}
			
		}
	}
	
	public boolean validatePassword(String pwd) {
		// The pattern is compiled on each call; matches() must cover the whole string, which
		// agrees with the ^ and $ anchors.
		Pattern pattern = Pattern.compile(passwordPattern);
		Matcher matcher = pattern.matcher(pwd);
		return matcher.matches();
	}
	
	private void customDialog(boolean flag) {
		
		try {
			
			if(flag){
				
				// Each show builds a new dialog that cannot be cancelled, on a transparent window
				// with a 0.1 dim behind it.
				customProgressDialog = new CustomProgressDialog(ConfigPassword.this);
				
				customProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				customProgressDialog.setCancelable(false);
				customProgressDialog.show();
				
				WindowManager.LayoutParams lpWindow = customProgressDialog.getWindow().getAttributes();
				lpWindow.dimAmount = 0.1f;
				customProgressDialog.getWindow().setAttributes(lpWindow);
				customProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				
				// Every show queues its own timeout; the reply paths call removeMessages, which
				// drops all pending timeouts at once.
				mHandler.sendEmptyMessageDelayed(MSG_PROGRESS_TIMEOUT, 11000L);
				
			}else{
				
				// Callers check isShowing first, so customProgressDialog is non-null here in the
				// shown paths.
				customProgressDialog.dismiss();
				customProgressDialog = null;
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void pwdSetMessage(String msg){
		
		if(tvPwdMsg != null){
			
			// For SET_COMPANY 35 the label always shows the pattern guide, and any other non-empty
			// message appears as a toast instead. For other values the message replaces the label
			// text and "" clears it.
			if(BaseDefine.SET_COMPANY != 35){
				
				tvPwdMsg.setText(msg);
				
			}else{
				tvPwdMsg.setText(pwdPatternMsg);
				
				if(!msg.equals(pwdPatternMsg) && !msg.equals("")){
					Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	/**
	 * The level argument is ignored; every message is logged at debug level.
	 */
	public void LOG(String msg, int level) {
		try {

				Log.d(TAG, msg);
		} catch (Exception e) {
			Log.d(TAG, msg);
		}
	}

	public void EXCEPTION(Exception e) {
		try {

				// Any exception raised while logging is swallowed, so callers in catch blocks
				// never throw from here.
				Log.e(TAG, e.getMessage(), e);
		} catch (Exception e2) {
		}
	}
}
