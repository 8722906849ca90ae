/*
 * Collects a new text password for the app lock in two steps and saves it. The first continue
 * press, once a password is typed, reveals the reconfirm field. The next press requires both
 * trimmed entries to be 4 to maxPinLength characters long and equal. It then encodes the password
 * with LocalStore and writes it, with type "2", to the AppConfig statics and to the ChatDatabase
 * keys PIN_MAIN_CODE, PIN_MAIN_TYPE and PIN_MAIN before finishing. Editor actions, text changes,
 * the close icon, a one-shot timer and a main-thread handler are delegated to helper classes that
 * receive this activity.
 */
package kr.co.zalsania.atsmart.basic.subview;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caverock.androidsvg.SVGImageView;

import java.util.Timer;

import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.atsmart.basic.crypto.LocalStore;
import kr.co.zalsania.atsmart.basic.preference.ChatDatabase;
import kr.co.zalsania.atsmart.basic.view.BaseActivity;

/** 패스워드 설정 액티비티 **/
public class PinInputPwdDialog extends BaseActivity implements View.OnClickListener {

	private TextView titleText;
	private TextView subTitle2Text;
	TextView statusMessage;
	TextView mainTitleText;
	LinearLayout reconfirmLayout;
	private Button cancelButton;
	Button continueButton;
	
	private LinearLayout pinBoxLayout;
	private LinearLayout repinBoxLayout;
	private LinearLayout marginfirmLayout;
	
	/**
	 * Set only after a password has been saved. The cancel branch checks it before it touches
	 * PIN_MAIN.
	 */
	boolean pinCompleted = false;

	private SVGImageView closeImage;
	EditText pinInput;
	EditText pinReconfirmInput;

	Context appContext;

	/**
	 * Holds the LocalStore-encoded form of the accepted password, not the typed text.
	 */
	String pinCode = "";

	// 패쓰워드 길이 제한
	private int maxPinLength = 20;

	/**
	 * Runs the single delayed task scheduled in onCreate and is cancelled in onDestroy.
	 */
	private Timer localTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		appContext = getApplicationContext();

		setContentView(R.layout.pin_input);

		// When AppConfig.secureScreen is set, FLAG_SECURE keeps the window out of screenshots and
		// non-secure displays.
		if(AppConfig.secureScreen){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}

		// Pans the window rather than resizing it, so the focused field stays visible above the
		// keyboard.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		statusMessage = (TextView) findViewById(R.id.pin_statusMessage);
		statusMessage.setTypeface(AppConfig.getBodyTypeface());
		statusMessage.setText("");

		closeImage = (SVGImageView) findViewById(R.id.pin_close);
		closeImage.setImageResource(R.drawable.svg_ic_title_close_b);
		closeImage.setOnClickListener(new PinInputPwdCloseListener(this));

		titleText = (TextView) findViewById(R.id.pin_title);
		titleText.setTypeface(AppConfig.getTitleTypeface());
		
		pinBoxLayout = (LinearLayout) findViewById(R.id.pin_pinBox_layout);
		// Both box layouts are hidden and only the margin layout is shown for this screen.
		pinBoxLayout.setVisibility(View.GONE);
		repinBoxLayout = (LinearLayout) findViewById(R.id.pin_repinBox_layout);
		repinBoxLayout.setVisibility(View.GONE);
		marginfirmLayout = (LinearLayout) findViewById(R.id.pin_marginfirm_layout);
		marginfirmLayout.setVisibility(View.VISIBLE);
		
		mainTitleText = (TextView) findViewById(R.id.pin_sub_main_title);
		mainTitleText.setTypeface(AppConfig.getBodyTypeface());
		
		subTitle2Text = (TextView) findViewById(R.id.pin_sub2_title);
		subTitle2Text.setTypeface(AppConfig.getBodyTypeface());

		pinReconfirmInput = (EditText) findViewById(R.id.pin_reconfirm);
		// 패쓰워드 길이 제한
		pinReconfirmInput.setSingleLine();
		// Both fields share one LengthFilter array, so neither accepts more than maxPinLength (20)
		// characters, whether typed or pasted.
		InputFilter[] fArray = new InputFilter[1];
		fArray[0] = new InputFilter.LengthFilter(maxPinLength);
		pinReconfirmInput.setFilters(fArray);

		pinReconfirmInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// Passed to the input method as a private option; only keyboards that read it act on it.
		pinReconfirmInput.setPrivateImeOptions("defaultInputmode=english;");
		pinReconfirmInput.setTransformationMethod(new PasswordTransformationMethod());
		pinReconfirmInput.setOnEditorActionListener(new PinInputPwdReconfirmActionListener(this));

		reconfirmLayout = (LinearLayout) findViewById(R.id.pin_reconfirm_layout);
		// The reconfirm row stays hidden until the first continue press with a non-empty password.
		reconfirmLayout.setVisibility(View.GONE);

		cancelButton = (Button) findViewById(R.id.pin_cancel);
		cancelButton.setOnClickListener(this);
		cancelButton.setTypeface(AppConfig.getBodyTypeface());
		continueButton = (Button) findViewById(R.id.pin_continue);
		continueButton.setOnClickListener(this);
		continueButton.setTypeface(AppConfig.getBodyTypeface());

		pinInput = (EditText) findViewById(R.id.pin_edit);
		pinInput.setSingleLine();
		
		pinInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// 패쓰워드 길이 제한
		pinInput.setFilters(fArray);
		pinInput.setPrivateImeOptions("defaultInputmode=english;");
		pinInput.setTransformationMethod(new PasswordTransformationMethod());
		pinInput.setOnEditorActionListener(new PinInputPwdEditorActionListener(this));
		pinInput.addTextChangedListener(new PinInputPwdTextWatcher(this));
		pinInput.setTransformationMethod(new PasswordTransformationMethod());

		// Clearing both fields makes the continue logic start at its first step.
		pinInput.setText("");
		pinReconfirmInput.setText("");
		pinInput.requestFocus();

		localTimer = new Timer();
		PinInputPwdTimerTask timerTask = new PinInputPwdTimerTask(this);
		// Runs the task once, 500 ms after onCreate.
		localTimer.schedule(timerTask, 500L);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling drops a task that has not yet run and ends the timer's thread, so nothing
		// fires after the activity is destroyed.
		if (localTimer != null)
			localTimer.cancel();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.pin_cancel) {
			// PIN_MAIN is set to OFF only when setup did not finish and AppConfig.pinLockCode is
			// empty. If a code already exists, the stored setting is left alone.
			if (!pinCompleted) {
				if(AppConfig.pinLockCode.equals("")){
					ChatDatabase.getInstance(appContext).setConfig("PIN_MAIN", "OFF");
				}
			}
			hideKeyboard();
			finish();
		} else if (v.getId() == R.id.pin_continue) {
			// With an empty first field, continue does nothing.
			if (!pinInput.getText().toString().equals("")) {
				// The reconfirm field's untrimmed text decides the step: empty means reveal it,
				// and anything else, even spaces, means validate. For example, three spaces trim
				// to length 0 and get the range message.
				if (pinReconfirmInput.getText().toString().equals("")) {
					reconfirmLayout.setVisibility(View.VISIBLE);
					pinReconfirmInput.requestFocus();
					pinReconfirmInput.setFocusable(true);
					
					mainTitleText.setText(getString(R.string.passcode_press_confirm));
					continueButton.setText(appContext.getString(R.string.completion));
				} else {
					String str1 = pinInput.getText().toString().trim();
					String str2 = pinReconfirmInput.getText().toString().trim();
					
					// 최소 4자 ~ 최대 20자 범위 진행
					if ((str1.length() < 4) || (str2.length() < 4)) {
						statusMessage.setText(getString(R.string.passcode_range));
	
					} else if ((str1.length() > maxPinLength) || (str2.length() > maxPinLength)) {
						statusMessage.setText(getString(R.string.passcode_range));
					} else {
					
						if (str1.equals(str2)) {
							// Only the encoded form is kept, in pinCode, in AppConfig and in the
							// database.
							LocalStore s = new LocalStore();
							pinCode = s.encode(str1);
							pinCompleted = true;
							// The in-memory AppConfig values are set first, and the same code and
							// type are then written to the config rows along with PIN_MAIN set to
							// ON.
							AppConfig.pinLockEnabled = true;
							AppConfig.pinLockCode = pinCode;
							// TYPE 1 : 패쓰코드, TYPE 2 : 패쓰워드
							AppConfig.pinLockType = "2";
							
	
							ChatDatabase.getInstance(appContext).setConfig("PIN_MAIN_CODE", pinCode);
							ChatDatabase.getInstance(appContext).setConfig("PIN_MAIN_TYPE", "2");
							ChatDatabase.getInstance(getApplicationContext()).setConfig("PIN_MAIN", "ON");
							
							statusMessage.setText(getString(R.string.passcode_complete));
							
							finish();
						} else {
							statusMessage.setText(getString(R.string.passcode_each_other_type_pwd));
						}
					}
				}
			}
		}
	}

	public void hideKeyboard() {
		// "input_method" is the value of Context.INPUT_METHOD_SERVICE.
		InputMethodManager mgr = (InputMethodManager) getSystemService("input_method");
		// A view not attached to a window has a null token, so each field is checked before the
		// keyboard is hidden for it.
		if (pinInput.getWindowToken() != null) {
			mgr.hideSoftInputFromWindow(pinInput.getWindowToken(), 0);
		}
		if (pinReconfirmInput.getWindowToken() != null) {
			mgr.hideSoftInputFromWindow(pinReconfirmInput.getWindowToken(), 0);
		}
	}

	/**
	 * Created during construction, before onCreate runs, and bound to the main looper, so its
	 * messages are handled on the UI thread.
	 */
	public Handler handler = new PinInputPwdHandler(this, Looper.getMainLooper());
}
