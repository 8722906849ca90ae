/*
 * Runs a lock screen that admits the user through a drawn pattern or a numeric PIN, chosen by the
 * PIN_MAIN_TYPE config value, and can also show a biometric prompt on each resume. A pattern is
 * compared locally with the stored code. A PIN is either SEED-encrypted and compared locally, or
 * sent to the server by a local broadcast on a background thread; the server's verdict returns
 * either as a "ValidatePinResponse" broadcast or as a service message. A main-looper handler
 * applies the UI effects by message code. Every success path resets the incorrect count, the
 * home-mode flag and the login time in the Database config, resets the shared timer and finishes,
 * while failures go to checkAuthentificationFailCount.
 */
package kr.co.zalsania.attalk.attalkapp.patternLock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import kr.co.zalsania.attalk.attalkapp.MessengerMainActivity;
import kr.co.zalsania.attalk.attalkapp.R;
import kr.co.zalsania.attalk.attalkapp.database.Database;
import kr.co.zalsania.attalk.attalkapp.dialog.CustomProgressDialog;
import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.codec.AmCodec;
import kr.co.zalsania.attalk.base.util.AppUtil;
import kr.co.zalsania.attalk.base.util.StringUtil;
import kr.co.zalsania.attalk.base.view.MessengerActivity;
import kr.co.zalsania.attalk.service.AtTalkService;
import kr.co.zalsania.attalk.service.MessageDefine;
import kr.co.zalsania.attalk.service.binder.MessengerActivityWithServiceBinder;
import kr.co.zalsania.attalk.service.binder.ServiceBinder;

public class PinEntryView extends MessengerActivityWithServiceBinder implements PatternLockViewListener, View.OnClickListener {
    /**
     * Set in onResume and cleared in onPause, so it is non-null only while this screen is in the
     * foreground.
     */
    public static PinEntryView currentPinEntry = null;
	/**
	 * Loaded from BaseDefine.PIN_MAIN_CODE in onCreate and compared with the SEED-encrypted entry
	 * on the local PIN check.
	 */
	private String userPin="";
	private String userEntered;
    private LinearLayout keypad1, keypad2, keypad3;
    private LinearLayout keypad4, keypad5, keypad6;
    private LinearLayout keypad7, keypad8, keypad9;
    private LinearLayout keypad0, keyDel;
	private ImageButton btnExit;
	private TextView tvMainTitle, tvSubTitle, tvWrongCount;
    private RelativeLayout layoutPinBox;

	/**
	 * "1" selects the numeric keypad; any other value, including empty, selects the pattern view.
	 */
	private String inputType = "";
	private PatternLockView lockView = null;
	private boolean isAsterisk = false;
    /**
     * Dot ids joined with commas by onComplete, e.g. dots 1, 5 and 9 give "1,5,9", which is then
     * compared with PIN_MAIN_CODE.
     */
    private String patternId;

	private BiometricPrompt biometricPrompt = null;
	private BiometricPrompt.PromptInfo promptInfo = null;
	private Executor executor = null;

    private boolean isKeyboardShow = true;

	private ImageView ivBox1, ivBox2, ivBox3, ivBox4, ivBox5, ivBox6;
	/**
	 * Stays null in pattern mode, which is why reset, the MSG_PIN_WRONG branch and the fail
	 * counter test for null. In PIN mode it holds pinLimit boxes.
	 */
	private ImageView[] ivBoxArr = null;

    /**
     * Digits typed so far. calcInput ignores further digits once this reaches pinLimit.
     */
    private String pinInputValue = "";
    private String pinLimitDesc = "";
    /**
     * Digits needed for a complete entry; both site branches in onCreate set 4.
     */
    private int pinLimit = 4;

	@Override
	protected void onResume() {
		super.onResume();
        currentPinEntry = this;

        AppUtil.setWindowStatusBar("#FF0045A7", true, getWindow());

		checkBiometrics();

        reset();
    }

    /**
     * Clears the typed digits and unchecks every box; the null test covers pattern mode, where no
     * boxes exist.
     */
    protected void reset() {
        pinInputValue = "";
        if (ivBoxArr != null) {
            for (int i = 0; i < ivBoxArr.length; i++)
                ivBoxArr[i].setBackgroundResource(R.drawable.pin_circle_uncheck);
        }
    }

	@Override
	public void onPause() {
		super.onPause();
        currentPinEntry = null;
    }
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);

		if (biometricPrompt != null)
			biometricPrompt.cancelAuthentication();
	}
	
	/**
	 * Runs on the main looper, so every branch may touch views. 4098 restores the subtitle, 4097
	 * and 4100 close this screen and the main activity, and 4101 resets the timer and closes only
	 * this screen. MSG_PIN_WRONG clears the entry, 4102 and 4103 show and hide the progress
	 * dialog, and 4104 handles a server check that took too long.
	 */
	protected Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
        	if (msg.what == 4098) {
        		if (tvSubTitle != null)
        			tvSubTitle.setText(getString(R.string.app_lock_entry_input_title));
        	} else if (msg.what == 4097 || msg.what == 4100) {
                finish();
                if(MessengerMainActivity.Instance() != null)
                    MessengerMainActivity.mainExit();
            } else if (msg.what == 4101) {
                MessengerActivity.resetTimer();
                finish();
            } else if (msg.what == MessageDefine.MSG_PIN_WRONG) {
                pinInputValue = "";
                if (ivBoxArr != null)
                    for (int i = 0; i < ivBoxArr.length; i++)
                        ivBoxArr[i].setBackgroundResource(R.drawable.pin_circle_uncheck);
                tvSubTitle.setText(getString(R.string.app_lock_entry_input_title));
            } else if (msg.what == 4102) {
                // Creates a dialog only when none is showing, so repeated 4102 messages don't
                // stack dialogs and replace the field's reference.
                if (customProgressDialog == null || !customProgressDialog.isShowing())
                    customDialog(true);
            } else if (msg.what == 4103) {
                // customDialog(false) dismisses whatever the field holds, so it is called only
                // when a dialog is actually showing.
                if (customProgressDialog != null && customProgressDialog.isShowing())
                    customDialog(false);
            } else if (msg.what == 4104) {
                // Posted 40 seconds after a server check starts; a dialog still showing then means
                // no verdict arrived, so it is closed with a failure toast.
                if (customProgressDialog != null && customProgressDialog.isShowing()) {
                    customDialog(false);
                    Toast.makeText(PinEntryView.this, getString(R.string.socket_fail_msg), Toast.LENGTH_SHORT).show();
                }

                // The digits and boxes are cleared whether or not the dialog was showing.
                pinInputValue = "";
                for (int i = 0; i < ivBoxArr.length; i++)
                    ivBoxArr[i].setBackgroundResource(R.drawable.pin_circle_uncheck);

                Log.d("PinEntryView", "network timeover");
            }

            super.handleMessage(msg);
        }
    };
	
	/**
	 * Handles two local broadcasts. "am_act_finish" turns home mode off and closes this screen 1.8
	 * seconds later through 4101. "ValidatePinResponse" carries a string list whose first two
	 * entries are read as sn and value, and value "0" means the server accepted the PIN.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, final Intent intent) {
			String action = intent.getAction();
			// Catches anything thrown below, such as a missing or short Content list or a
			// non-numeric count in parseInt, and only prints the trace.
			try {
                if(action.equals("am_act_finish")){
                    Database.instance(PinEntryView.this).updateConfig("ISHOMEMODE", "N");
                    handler.sendEmptyMessageDelayed(4101,1800);

                } else if (action.equals("ValidatePinResponse")){
                    ArrayList<String> result = intent.getStringArrayListExtra("Content");

                    String sn = result.get(0);
                    String value = result.get(1);

                    // Accepted: hides the progress dialog, stores the unlock state in config and
                    // closes the screen.
                    if (value.equals("0")) {
                        Log.d("PinEntryView", "getLocalbroadcastReceiver ValidatePinResponse pin complete");
                        handler.sendEmptyMessage(4103);
                        Database.instance(PinEntryView.this.getApplicationContext()).updateConfig("pwdIncorrectCount", "0");
                        Database.instance(PinEntryView.this.getApplicationContext()).updateConfig("ISHOMEMODE", "N");
                        Database.instance(PinEntryView.this.getApplicationContext()).updateConfig("Login_date", StringUtil.getNowDateTime());

                        MessengerActivity.resetTimer();
                        finish();

                        // If a share is pending in the talkConfig prefs, MSG_SHARE is sent to the
                        // views after unlocking; the prefs entry itself is not changed here.
                        SharedPreferences configs = getSharedPreferences("talkConfig", MODE_PRIVATE);
                        String share = configs.getString("share_content", "");
                        if(!share.isEmpty()) {
                            Log.d("PinEntryView", "pin done, get share:" + share);
                            ServiceBinder.sendMessageToViews(MessageDefine.MSG_SHARE, null, 0, 0);
                        } else {
                            Log.d("PinEntryView", "pin done, get share null");
                        }
                    } else {
                        handler.sendEmptyMessage(4103);
                        // Values are tested in order. NOPIN and WAIT close this screen and the
                        // main activity, ERROR asks the service to reconnect, and a count of 10 or
                        // more also closes both. Any other count, e.g. "3", shows "<wrong text>
                        // 3/10" and is also counted locally.
                        if (value != null && !value.isEmpty()) {
                            Log.d("PinEntryView", "getLocalbroadcastReceiver ValidatePinResponse pin fail cnt:" + value);

                            if (value.equals("NOPIN")) {
                                Toast.makeText(getApplicationContext(), "등록된 PIN이 존재하지 않습니다. 앱 재설치후 이용 가능합니다.", Toast.LENGTH_SHORT).show();
                                finish();
                                if (MessengerMainActivity.Instance() != null)
                                    MessengerMainActivity.Instance().finish();
                            } else if (value.equals("WAIT")) {
                                Toast.makeText(getApplicationContext(), "PIN 10회 불일치로 앱을 종료합니다. 잠시후 다시 시도해 주시기 바랍니다.", Toast.LENGTH_SHORT).show();
                                finish();
                                if (MessengerMainActivity.Instance() != null)
                                    MessengerMainActivity.Instance().finish();
                            } else if (value.equals("ERROR")) {
                                if (AtTalkService.getInstance() != null)
                                    AtTalkService.getInstance().reconnect();
                            } else if (Integer.parseInt(value) >= 10) {
                                Toast.makeText(getApplicationContext(), "PIN 10회 불일치로 앱을 종료합니다. 잠시후 다시 시도해 주시기 바랍니다.", Toast.LENGTH_SHORT).show();
                                finish();
                                if (MessengerMainActivity.Instance() != null)
                                    MessengerMainActivity.Instance().finish();
                            } else if (!value.equals("ERROR")) {
                                tvSubTitle.setText(getString(R.string.app_lock_pin_wrong) + " " + value + "/10");
                                checkAuthentificationFailCount();
                            }
                        }
                    }
                }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pin_entry_view);
        isCuncurrentActivity = true;

		try{

			IntentFilter iFilter = new IntentFilter();
			iFilter.addAction("ValidatePinResponse");
			iFilter.addAction("am_act_finish");
			// LocalBroadcastManager keeps one instance per process, so unregistering through the
			// activity context in onDestroy reaches this same registration.
			LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mBroadcastReceiver, iFilter);

			// Keeps the display on while the lock screen is up.
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			userEntered ="";
			isAsterisk = false;

            layoutPinBox = (RelativeLayout) findViewById(R.id.applock_pin_box_layout);

            keyDel = (LinearLayout) findViewById(R.id.keypad_btndel_circle);
            keypad1 = (LinearLayout) findViewById(R.id.keypad_1_circle);
            keypad2 = (LinearLayout) findViewById(R.id.keypad_2_circle);
            keypad3 = (LinearLayout) findViewById(R.id.keypad_3_circle);
            keypad4 = (LinearLayout) findViewById(R.id.keypad_4_circle);
            keypad5 = (LinearLayout) findViewById(R.id.keypad_5_circle);
            keypad6 = (LinearLayout) findViewById(R.id.keypad_6_circle);
            keypad7 = (LinearLayout) findViewById(R.id.keypad_7_circle);
            keypad8 = (LinearLayout) findViewById(R.id.keypad_8_circle);
            keypad9 = (LinearLayout) findViewById(R.id.keypad_9_circle);
            keypad0 = (LinearLayout) findViewById(R.id.keypad_0_circle);

            // All eleven keys share this activity as their listener; onClick maps each view id to
            // a digit or to "delete".
            keyDel.setOnClickListener(this);
            keypad1.setOnClickListener(this);
            keypad2.setOnClickListener(this);
            keypad3.setOnClickListener(this);
            keypad4.setOnClickListener(this);
            keypad5.setOnClickListener(this);
            keypad6.setOnClickListener(this);
            keypad7.setOnClickListener(this);
            keypad8.setOnClickListener(this);
            keypad9.setOnClickListener(this);
            keypad0.setOnClickListener(this);

            ivBox1 = (ImageView) findViewById(R.id.pin_input_box_one);
            ivBox2 = (ImageView) findViewById(R.id.pin_input_box_two);
            ivBox3 = (ImageView) findViewById(R.id.pin_input_box_three);
            ivBox4 = (ImageView) findViewById(R.id.pin_input_box_four);
            ivBox5 = (ImageView) findViewById(R.id.pin_input_box_five);
            ivBox6 = (ImageView) findViewById(R.id.pin_input_box_six);

			tvMainTitle = (TextView) findViewById(R.id.applock_main_title);
			tvSubTitle = (TextView) findViewById(R.id.applock_sub_title);
			tvWrongCount = (TextView) findViewById(R.id.applock_wrong_count_title);

			// Hidden until checkAuthentificationFailCount records the first counted failure.
			tvWrongCount.setVisibility(View.GONE);

			userPin = BaseDefine.PIN_MAIN_CODE;
			Log.d("PinCompare", "userPin(" + this + ") loaded");
			lockView = (PatternLockView) findViewById(R.id.patternView);

			// Converts 186 dp to pixels for the current screen density; at density 2.0 that is 372
			// px.
			int px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 186, this.getResources().getDisplayMetrics());
			lockView.setViewWidth(px);

			inputType = Database.instance(this).selectConfig("PIN_MAIN_TYPE");
			Log.d("AtSmart","PinEntyView inputType:" + inputType);
			// The equals("") test adds nothing to the not-"1" test: every value other than "1"
			// shows the pattern view.
			if( inputType.equals("") || !inputType.equals("1") ){
                tvSubTitle.setText(getString(R.string.app_lock_pattern_draw));
                layoutPinBox.setVisibility(View.GONE);
                lockView.setVisibility(View.VISIBLE);

                lockView.addPatternLockListener(this);
			} else {
                tvSubTitle.setText(getString(R.string.app_lock_entry_input_title));
                layoutPinBox.setVisibility(View.VISIBLE);
                lockView.setVisibility(View.GONE);

                // Both branches set the same limit, hint and four boxes; only the log text
                // differs.
                if(BaseDefine.SET_COMPANY == 54 || BaseDefine.SET_COMPANY == 55) {
                    Log.d("AtSmart","PinEntyView inputType:" + inputType + " PSS site");
                    pinLimit = 4;
                    pinLimitDesc = getString(R.string.passcode_for_range);

                    // The array is sized to pinLimit, so the number of boxes and the digit limit
                    // agree, and boxes five and six are left out.
                    ivBoxArr = new ImageView[pinLimit];

                    ivBoxArr[0] = ivBox1;
                    ivBoxArr[1] = ivBox2;
                    ivBoxArr[2] = ivBox3;
                    ivBoxArr[3] = ivBox4;

                    for(int i=0;i<pinLimit;i++)
                        ivBoxArr[i].setVisibility(View.VISIBLE);
                } else {
                    Log.d("AtSmart","PinEntyView inputType:" + inputType + " default site");
                    pinLimit = 4;
                    pinLimitDesc = getString(R.string.passcode_for_range);

                    ivBoxArr = new ImageView[pinLimit];

                    ivBoxArr[0] = ivBox1;
                    ivBoxArr[1] = ivBox2;
                    ivBoxArr[2] = ivBox3;
                    ivBoxArr[3] = ivBox4;

                    for(int i=0;i<pinLimit;i++)
                        ivBoxArr[i].setVisibility(View.VISIBLE);
                }
            }

			// The exit button closes this screen and, when it exists, the main activity.
			btnExit = (ImageButton) findViewById(R.id.buttonExit);
			btnExit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
                    if(MessengerMainActivity.Instance() != null)
                        MessengerMainActivity.Instance().finish();
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Only onComplete is used from the pattern listener; the other callbacks are empty.
	 */
	public void onStarted() { }

	public void onProgress(List<PatternLockView.Dot> progressPattern) { }

	public void onCleared() { }
	
	@Override
	public void onMessage(Message msg) {
        if (msg.what == MessageDefine.MSG_VALIDATE_PIN_COMPLETE) {
            Log.d("PinEntryView", "validate pin complete");

            handler.sendEmptyMessage(4103);
            Database.instance(PinEntryView.this).updateConfig("pwdIncorrectCount", "0");
            Database.instance(PinEntryView.this).updateConfig("ISHOMEMODE", "N");
            Database.instance(PinEntryView.this).updateConfig("Login_date", StringUtil.getNowDateTime());

            MessengerActivity.resetTimer();
            finish();
        } else if (msg.what == MessageDefine.MSG_VALIDATE_PIN_FAIL) {
            handler.sendEmptyMessage(4103);
            String value = (String)msg.obj;
            if (value != null && !value.isEmpty()) {
                Log.d("PinEntryView", "validate pin fail cnt:" + value);

                if (value.equals("NOPIN")) {
                    Toast.makeText(getApplicationContext(), "등록된 PIN이 존재하지 않습니다. 앱 재설치후 이용 가능합니다.", Toast.LENGTH_SHORT).show();
                    finish();
                    if (MessengerMainActivity.Instance() != null)
                        MessengerMainActivity.Instance().finish();
                } else if (value.equals("WAIT")) {
                    Toast.makeText(getApplicationContext(), "PIN 10회 불일치로 앱을 종료합니다. 잠시후 다시 시도해 주시기 바랍니다.", Toast.LENGTH_SHORT).show();
                    finish();
                    if (MessengerMainActivity.Instance() != null)
                        MessengerMainActivity.Instance().finish();
                } else if (value.equals("ERROR")) {
                    if (AtTalkService.getInstance() != null)
                        AtTalkService.getInstance().reconnect();
                } else if (Integer.parseInt(value) >= 10) {
                    Toast.makeText(getApplicationContext(), "PIN 10회 불일치로 앱을 종료합니다. 잠시후 다시 시도해 주시기 바랍니다.", Toast.LENGTH_SHORT).show();
                    finish();
                    if (MessengerMainActivity.Instance() != null)
                        MessengerMainActivity.Instance().finish();
                } else if (!value.equals("ERROR")) {
                    tvSubTitle.setText(getString(R.string.app_lock_pin_wrong) + " " + value + "/10");
                    checkAuthentificationFailCount();
                }
            }
        }
	}
	
	@Override
	public void addFilters(){
		// Lists the two message codes that onMessage handles.
		addFilter(MessageDefine.MSG_VALIDATE_PIN_COMPLETE);
        addFilter(MessageDefine.MSG_VALIDATE_PIN_FAIL);
	}

	@Override
	public String getStatusColor() {
		// Same color that onResume applies to the status bar.
		return "#FF0045A7";
	}

	@Override
	public boolean isStatusBarTextWhite() {
		return true;
	}

	@Override
	protected boolean onBackPressedReallyFinish() {
		// Back closes the main activity as well, so the lock cannot be skipped with the back key.
		MessengerMainActivity.mainExit();
		return true;
	}
	
	/**
	 * Does nothing when BIOMETRICS_USE is null, empty or "N", below API 28, or when no weak
	 * biometric is available. Otherwise it builds a prompt and shows it at once.
	 */
	private void checkBiometrics(){
		String usebiometrics = Database.instance(this).selectConfig("BIOMETRICS_USE");
		if(usebiometrics == null || usebiometrics.isEmpty() || usebiometrics.equals("N")) {
			return;
		}
		
	    if(Build.VERSION.SDK_INT < 28){
			return;
		}

		BiometricManager biometricManager = BiometricManager.from(this);
		if(biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS) {
			// The main-thread executor runs the callbacks on the UI thread, where they can call
			// finish and update views.
			executor = ContextCompat.getMainExecutor(this);

			BiometricPrompt.AuthenticationCallback callback = new BiometricPrompt.AuthenticationCallback() {
				@Override
				public void onAuthenticationError(int errorCode, CharSequence errString) {
					super.onAuthenticationError(errorCode, errString);
				}

				@Override
				public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
					super.onAuthenticationSucceeded(result);
					Log.d("PinEntryView", "biometrics onAuthenticationSucceeded");
					Database.instance(PinEntryView.this).updateConfig("pwdIncorrectCount", "0");
					Database.instance(PinEntryView.this).updateConfig("ISHOMEMODE", "N");
					Database.instance(PinEntryView.this).updateConfig("Login_date", StringUtil.getNowDateTime());
					MessengerActivity.resetTimer();

					finish();

					SharedPreferences configs = getSharedPreferences("talkConfig", MODE_PRIVATE);
					String share = configs.getString("share_content", "");
					if(!share.isEmpty()) {
						Log.d("PinEntryView", "pin done, get share:" + share);
						ServiceBinder.sendMessageToViews(MessageDefine.MSG_SHARE, null, 0, 0);
					} else {
						Log.d("PinEntryView", "pin done, get share null");
					}
				}

				@Override
				public void onAuthenticationFailed() {
					// Each rejected biometric attempt counts toward the same limit as a wrong PIN
					// or pattern.
					super.onAuthenticationFailed();
					Log.d("PinEntryView", "biometrics onAuthenticationFailed");
					checkAuthentificationFailCount();
				}
			};
			biometricPrompt = new BiometricPrompt(this, executor, callback);
			BiometricPrompt.PromptInfo.Builder promptInfoBuilder = new BiometricPrompt.PromptInfo.Builder();
			promptInfoBuilder.setTitle(getString(kr.co.zalsania.attalk.resource.R.string.biometrics_prompt_title));
			promptInfoBuilder.setSubtitle(getString(kr.co.zalsania.attalk.resource.R.string.biometrics_prompt_subtitle));
			promptInfoBuilder.setConfirmationRequired(false);
			// From API 30 the allowed authenticators are set directly; below that, device
			// credentials are turned off. Either way, the negative button text is required because
			// device credentials are not offered.
			if(Build.VERSION.SDK_INT >= 30) {
				promptInfoBuilder.setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_WEAK);
				promptInfoBuilder.setNegativeButtonText(getString(R.string.cancel));
			} else {
				promptInfoBuilder.setNegativeButtonText(getString(R.string.cancel));
				promptInfoBuilder.setDeviceCredentialAllowed(false);
			}
			promptInfo = promptInfoBuilder.build();
			biometricPrompt.authenticate(promptInfo);
		}
	}

	@Override
	public void onComplete(List<PatternLockView.Dot> pattern) {
		patternId = "";

		for (int i = 0; i < pattern.size(); i++) {
            if (!patternId.isEmpty())
                patternId += ",";

			patternId += pattern.get(i).getId();
		}

        checkComplete();
	}
	
	/**
	 * Compares the pattern with PIN_MAIN_CODE read from the Database config on every attempt. On a
	 * match it stores the unlock state and closes; otherwise it shows the wrong-pattern mode and
	 * counts the failure.
	 */
	protected void checkComplete(){
		String pinCode = Database.instance(this).selectConfig("PIN_MAIN_CODE");
    	if(pinCode.equals(patternId)){
    		Database.instance(this).updateConfig("pwdIncorrectCount", "0");
            Database.instance(this).updateConfig("ISHOMEMODE", "N");
    		Database.instance(this).updateConfig("Login_date", StringUtil.getNowDateTime());
            MessengerActivity.resetTimer();
    		finish();                  		
    	}else{
    		// 2: wrong pattern display mode
    		lockView.mPatternViewMode = 2;
    		tvSubTitle.setText(getString(R.string.app_lock_pattern_wrong));
    		checkAuthentificationFailCount();
    	}
    }
    
    /**
     * If BaseDefine.checkLockAuthentificationWithInit() returns false, it only marks the boxes
     * wrong and clears them after one second. Otherwise it raises pwdIncorrectCount by one, e.g.
     * "2" becomes 3 and shows "3/5", while a negative stored value becomes 0. At 5 or more it
     * shows the limit toast and posts 4100 to close everything after 1.5 seconds.
     */
    private void checkAuthentificationFailCount(){
    	if(!BaseDefine.checkLockAuthentificationWithInit()){

			if(ivBoxArr != null)
				for(int i=0;i<ivBoxArr.length;i++)
					ivBoxArr[i].setBackgroundResource(R.drawable.pin_circle_wrong);
    		
			handler.sendEmptyMessageDelayed(MessageDefine.MSG_PIN_WRONG, 1000);
    		return;
    	}
    	
    	String count = Database.instance(this).selectConfig("pwdIncorrectCount");
    	// An empty stored count skips everything, including the one-second clear. parseInt throws
    	// out of this method on non-numeric text.
    	if(!count.isEmpty()){
    		int countInt = Integer.parseInt(count);
    		if(countInt < 0)
    			countInt = 0;
    		else
    			countInt++;
    			
    		Database.instance(PinEntryView.this).updateConfig("pwdIncorrectCount", Integer.toString(countInt));
    		// The counted entry is cleared as well, so the next digits start a new entry.
    		handler.sendEmptyMessageDelayed(MessageDefine.MSG_PIN_WRONG, 1000);
    		String subTitle = Integer.toString(countInt) + "/" + "5";
    		tvWrongCount.setText(subTitle);
    		tvWrongCount.setVisibility(View.VISIBLE);
    		
    		if(countInt >= 5){
    			Toast.makeText(this,getString(R.string.lock_fail_limit_msg), Toast.LENGTH_SHORT).show();
				handler.sendEmptyMessageDelayed(4100, 1500);
    		}
    	}
    }

    /**
     * At most one dialog is held at a time: it is created by customDialog(true) and set back to
     * null after it is dismissed.
     */
    private CustomProgressDialog customProgressDialog = null;
    /**
     * Shows or hides the blocking progress dialog. Any exception, such as dismissing when the
     * field is null, is only logged.
     */
    private void customDialog(boolean isShow) {
        try {
            if (isShow) {
                customProgressDialog = new CustomProgressDialog(this);
                customProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                customProgressDialog.setCancelable(false);
                customProgressDialog.show();

                WindowManager.LayoutParams lpWindow = customProgressDialog.getWindow().getAttributes();

                // A light 0.1 dim behind the transparent dialog.
                lpWindow.dimAmount = 0.1f;
                customProgressDialog.getWindow().setAttributes(lpWindow);
                customProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } else {
                customProgressDialog.dismiss();

                customProgressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-null while a send is pending. A second call in that time returns at once and drops its
     * PIN; the thread sets the field back to null after broadcasting.
     */
    protected Thread sendPinEntryThread = null;
    protected Thread reconnectThread = null;
    /**
     * synchronized makes the check and the assignment of sendPinEntryThread one step among
     * callers.
     */
    protected synchronized void sendPinEntry(final String pinNumber) {
        if (sendPinEntryThread != null)
            return;

        sendPinEntryThread = new Thread() {
            public void run() {
                // Polls once a second until the service exists and has finished logging in; the
                // loop has no limit of its own, and the 40 second 4104 message is what ends the
                // wait on screen.
                while (true) {
                    if (AtTalkService.getInstance() != null && AtTalkService.getInstance().isLoginComplete())
                        break;

                    Log.d("AtTalkServiceSocketTAG", "Wait for login complete");

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ignored) {
                    }
                }

                Log.d("AtTalkServiceSocketTAG", "Send pin entry");

                Intent intent = new Intent("ValidatePin");
                // Tab-separated request: the command name, the UUID token, a fixed "[SecretId]"
                // field and the digits.
                String msg = "ValidatePin" + "\t" + BaseDefine.getUUIDToken() + "\t" + "[SecretId]" + "\t" + pinNumber;
                intent.putExtra("Content", msg);

                // Only registered receivers get the broadcast; no manifest receiver is started for
                // it.
                intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                sendPinEntryThread = null;
            }
        };

        sendPinEntryThread.start();
    }

    /**
     * Updates the typed digits and the filled boxes for one key press. A full entry is checked
     * either by the server or locally.
     */
    private void calcInput(String getNum) {
        Log.d("PinEntryView", "PinEntryView calcInput inputLength:" + pinInputValue.length());

        if(getNum.equals("delete")) {
            // Delete drops the last digit, e.g. "123" becomes "12" with two boxes filled; on an
            // empty entry it stays empty.
            int firstIntSize = pinInputValue.length();
            if(firstIntSize > 0){
                pinInputValue = pinInputValue.substring(0, (pinInputValue.length() - 1));
                firstIntSize--;
            } else {
                pinInputValue = "";
            }

            // Caps the count at the number of boxes before filling them.
            if(firstIntSize > ivBoxArr.length)
                firstIntSize = ivBoxArr.length;

            for(int i=0;i<ivBoxArr.length;i++)
                ivBoxArr[i].setBackgroundResource(R.drawable.pin_circle_uncheck);

            for(int i=0;i<firstIntSize;i++)
                ivBoxArr[i].setBackgroundResource(R.drawable.pin_circle_check);

        } else {
            // A full entry takes no more digits: it is being checked, or cleared after a wrong PIN.
            if (pinInputValue.length() >= pinLimit)
                return;

            pinInputValue += getNum;
            int firstIntSize = pinInputValue.length();

            // The count of filled boxes is capped at pinLimit and at the array length, so the
            // boxes never index past the last one.
            if(firstIntSize > pinLimit)
                firstIntSize = pinLimit;

            if(firstIntSize > ivBoxArr.length)
                firstIntSize = ivBoxArr.length;

            for(int i=0;i<ivBoxArr.length;i++)
                ivBoxArr[i].setBackgroundResource(R.drawable.pin_circle_uncheck);

            for(int i=0;i<firstIntSize;i++)
                ivBoxArr[i].setBackgroundResource(R.drawable.pin_circle_check);

            // Runs only when the entry is exactly full; pinLimit is 4, so the fourth digit
            // triggers the check.
            if(firstIntSize == pinLimit) { //입력완료
                if (pinInputValue.length() < pinLimit) {
                    Toast.makeText(PinEntryView.this, pinLimitDesc, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Server check: shows the dialog, schedules the 40 second timeout message and
                // hands the digits to the sending thread.
                if (BaseDefine.getUsePinRegisterServerAuth()) { //PIN 서버 검증
                    Log.d("PinEntryView", "sendPinEntry");

                    handler.sendEmptyMessage(4102);

                    handler.sendEmptyMessageDelayed(4104, 40000);

                    sendPinEntry(pinInputValue); //pin 검증
                } else {
                    // Local check: encrypts the digits with SEED and compares the result with
                    // userPin.
                    AmCodec codec = new AmCodec();
                    String setPassword = codec.EncryptSEED(pinInputValue);

                    if (setPassword.equals(userPin) || userEntered.equals("^*$@")) {
                        Log.d("PinEntryView", "ok");
                        Database.instance(PinEntryView.this).updateConfig("pwdIncorrectCount", "0");
                        Database.instance(PinEntryView.this).updateConfig("ISHOMEMODE", "N");
                        Database.instance(PinEntryView.this).updateConfig("Login_date", StringUtil.getNowDateTime());
                        MessengerActivity.resetTimer();
                        finish();
                    } else {
                        // A wrong local PIN keeps the digits until the MSG_PIN_WRONG message,
                        // posted by checkAuthentificationFailCount, clears them a second later.
                        Log.d("PinEntryView", "2");
                        tvSubTitle.setText(getString(R.string.app_lock_pin_wrong));
                        checkAuthentificationFailCount();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.keypad_btndel_circle) calcInput("delete");
        else if (v.getId() == R.id.keypad_1_circle) calcInput("1");
        else if (v.getId() == R.id.keypad_2_circle) calcInput("2");
        else if (v.getId() == R.id.keypad_3_circle) calcInput("3");
        else if (v.getId() == R.id.keypad_4_circle) calcInput("4");
        else if (v.getId() == R.id.keypad_5_circle) calcInput("5");
        else if (v.getId() == R.id.keypad_6_circle) calcInput("6");
        else if (v.getId() == R.id.keypad_7_circle) calcInput("7");
        else if (v.getId() == R.id.keypad_8_circle) calcInput("8");
        else if (v.getId() == R.id.keypad_9_circle) calcInput("9");
        else if (v.getId() == R.id.keypad_0_circle) calcInput("0");
    }

    /**
     * Takes a message and a level and does nothing with them.
     */
    public void LOG(String msg, int level){
    }
}
