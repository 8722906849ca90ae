/*
 * Shows a passcode screen in one of two modes, chosen by the stored PIN_MAIN_TYPE value: a
 * four-box numeric keypad, or a masked text field when the value is "2". onCreate builds only the
 * chosen mode's views and hands this activity to each listener. It copies the expected PIN from
 * AppConfig, shows any stored failed-attempt count, and registers a local receiver for the
 * "am_authorization" action. The receiver is created in the constructor and the handler when
 * fields are initialized, so both exist before onCreate uses them; onDestroy and finishAll
 * unregister the receiver.
 */
package kr.co.zalsania.atsmart.basic.control;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Menu;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caverock.androidsvg.SVGImageView;

import java.util.Timer;

import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.MainActivity;
import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.atsmart.basic.preference.ChatDatabase;

public class PinEntryView extends Activity {
	private Context context;
	/**
	 * Filled only in keypad mode, with the four pin boxes in display order; it stays null while
	 * the password field is in use.
	 */
	TextView[] pinBoxes;
	EditText passwordEdit;

	private TextView titleView;
	private TextView subtitleView;
	TextView statusView;
	private LinearLayout inputLayout;
	private Button button0;
	private Button button1;
	private Button button2;
	private Button button3;
	private Button button4;
	private Button button5;
	private Button button6;
	private Button button7;
	private Button button8;
	private Button button9;

	private Button deleteButton;
	private Button closeButton;
	/**
	 * Expected passcode, copied from AppConfig.pinCode in onCreate; it starts empty so it is never
	 * null.
	 */
	String pinText = "";
	private final int pinLength = 4;
	boolean reserved = false;
	private int count = 0;

	private TextView boxSubTitle;

	private SVGImageView svgCloseButton;
	private TextView pinBox0;
	private TextView pinBox1;
	private TextView pinBox2;
	private TextView pinBox3;
	String pinInputText;
	private String pinMainType = "";
	/**
	 * Failed-attempt count restored in onCreate only when the stored value is above zero;
	 * otherwise it stays 0.
	 */
	int incorrectCount = 0;
	/**
	 * Created only in password mode, which is why onDestroy checks it for null before cancelling.
	 */
	private Timer passwordTimer;

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("PinEntryView", "[PinEntryView] onDestroy");
		// Takes this screen out of the MainActivity list it joined in onCreate, when that instance
		// still exists.
		if (MainActivity.getInstance() != null) {
		       MainActivity.getInstance().removeActivity(this);
		}

		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiver);
		if (this.passwordTimer != null) {
			// Stops the one-shot focus task if the screen is destroyed before its 200 ms delay has
			// passed.
			this.passwordTimer.cancel();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("PinEntryView", "[PinEntryView] onResume");
		// Clears the pending flag each time this screen comes to the foreground.
		AppConfig.pinLockPending = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("PinEntryView", "[PinEntryView] onPause");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Joins the MainActivity activity list here; onDestroy removes it again.
		if (MainActivity.getInstance() != null) {
			MainActivity.getInstance().activityList.add(this);
	    }
		context = this;
		pinInputText = "";
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pin_entry_view_renewal);
		this.inputLayout = ((LinearLayout) findViewById(R.id.pin_Input_layout));
		getWindow().addFlags(128);
		if (AppConfig.secureScreen) {
			getWindow().addFlags(8192);
		}
		this.titleView = ((TextView) findViewById(R.id.titleBox));
		this.titleView.setTypeface(AppConfig.getDefaultFont());
		this.subtitleView = ((TextView) findViewById(R.id.pinview_input_subtitle));
		this.subtitleView.setTypeface(AppConfig.getDefaultFont());
		this.passwordEdit = ((EditText) findViewById(R.id.pin_pwd_edit));
		this.subtitleView.setText(getString(R.string.passcode_enter));
		this.passwordEdit.setBackgroundColor(-1);
		if (getIntent() != null) {
			this.pinText = AppConfig.pinCode;
		}
		this.statusView = ((TextView) findViewById(R.id.statusMessage));
		this.statusView.setTypeface(AppConfig.getDefaultFont());
		// Read before any mode-specific view is set up, because this value decides which branch
		// below builds the input controls.
		this.pinMainType = ChatDatabase.getInstance(getApplicationContext()).getValue("PIN_MAIN_TYPE");

		this.boxSubTitle = ((TextView) findViewById(R.id.pin_box_sub_title));
		this.boxSubTitle.setTypeface(AppConfig.getSubtitleFont());

		this.svgCloseButton = ((SVGImageView) findViewById(R.id.pinview_svg_close));
		this.svgCloseButton.setImageResource(R.drawable.svg_ic_title_close_b);
		this.svgCloseButton.setOnClickListener(new CloseIconClickListener(this));
		// Any value other than "2", including null or empty, selects the keypad; for example "1"
		// shows the four boxes, while "2" takes the else branch.
		if ((this.pinMainType == null) || (this.pinMainType.equals("")) || (!this.pinMainType.equals("2"))) {
			this.passwordEdit.setVisibility(8);
			findViewById(R.id.pinInputBox).setVisibility(0);

			this.deleteButton = ((Button) findViewById(R.id.buttonDeleteBack));
			this.deleteButton.setOnClickListener(new DeleteBackClickListener(this));
			this.pinBox0 = ((TextView)findViewById(R.id.pinBox0));
			this.pinBox1 = ((TextView)findViewById(R.id.pinBox1));
			this.pinBox2 = ((TextView)findViewById(R.id.pinBox2));
			this.pinBox3 = ((TextView)findViewById(R.id.pinBox3));

			this.pinBox0.setTransformationMethod(new PinTransformationMethod(this));
			this.pinBox1.setTransformationMethod(new PinTransformationMethod(this));
			this.pinBox2.setTransformationMethod(new PinTransformationMethod(this));
			this.pinBox3.setTransformationMethod(new PinTransformationMethod(this));
			this.pinBoxes = new TextView[4];
			this.pinBoxes[0] = this.pinBox0;
			this.pinBoxes[1] = this.pinBox1;
			this.pinBoxes[2] = this.pinBox2;
			this.pinBoxes[3] = this.pinBox3;

			// A single listener instance serves all ten digit buttons.
			OnBtnClickListener buttonClickListener = new OnBtnClickListener(this);

			this.button0 = ((Button) findViewById(R.id.button0));
			this.button0.setTypeface(AppConfig.getDefaultFont());
			this.button0.setOnClickListener(buttonClickListener);

			this.button1 = ((Button) findViewById(R.id.button1));
			this.button1.setTypeface(AppConfig.getDefaultFont());
			this.button1.setOnClickListener(buttonClickListener);

			this.button2 = ((Button) findViewById(R.id.button2));
			this.button2.setTypeface(AppConfig.getDefaultFont());
			this.button2.setOnClickListener(buttonClickListener);

			this.button3 = ((Button) findViewById(R.id.button3));
			this.button3.setTypeface(AppConfig.getDefaultFont());
			this.button3.setOnClickListener(buttonClickListener);

			this.button4 = ((Button) findViewById(R.id.button4));
			this.button4.setTypeface(AppConfig.getDefaultFont());
			this.button4.setOnClickListener(buttonClickListener);

			this.button5 = ((Button) findViewById(R.id.button5));
			this.button5.setTypeface(AppConfig.getDefaultFont());
			this.button5.setOnClickListener(buttonClickListener);

			this.button6 = ((Button) findViewById(R.id.button6));
			this.button6.setTypeface(AppConfig.getDefaultFont());
			this.button6.setOnClickListener(buttonClickListener);

			this.button7 = ((Button) findViewById(R.id.button7));
			this.button7.setTypeface(AppConfig.getDefaultFont());
			this.button7.setOnClickListener(buttonClickListener);

			this.button8 = ((Button) findViewById(R.id.button8));
			this.button8.setTypeface(AppConfig.getDefaultFont());
			this.button8.setOnClickListener(buttonClickListener);

			this.button9 = ((Button) findViewById(R.id.button9));
			this.button9.setTypeface(AppConfig.getDefaultFont());
			this.button9.setOnClickListener(buttonClickListener);

			// Looks up the delete button again only to set its font; its click listener was
			// attached above.
			this.deleteButton = ((Button) findViewById(R.id.buttonDeleteBack));
			this.deleteButton.setTypeface(AppConfig.getDefaultFont());


		} else {
			// Password mode hides the keypad and the boxes and shows the text field with focus
			// requested.
			this.subtitleView.setText(getString(R.string.input_password));
			this.inputLayout.setVisibility(8);
			findViewById(R.id.pinInputBox).setVisibility(8);
			findViewById(R.id.pin_margin_layout).setVisibility(0);
			this.passwordEdit.setVisibility(0);
			getWindow().setSoftInputMode(32);
			this.passwordEdit.setInputType(128);
			this.passwordEdit.setPrivateImeOptions("defaultInputmode=english;");
			this.passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
			this.passwordEdit.requestFocus();
			this.passwordEdit.setOnEditorActionListener(new PasswordEditorActionListener(this));
			// The timer runs PasswordEditTimerTask once, 200 ms from now, on the timer's own
			// thread rather than the main thread.
			this.passwordTimer = new Timer();
			this.passwordTimer.schedule(new PasswordEditTimerTask(this), 200L);
		}
		// The close button is wired in both modes.
		this.closeButton = ((Button) findViewById(R.id.buttonClose));
		this.closeButton.setTypeface(AppConfig.getDefaultFont());
		this.closeButton.setOnClickListener(new CloseButtonClickListener(this));
		switch (21) {
		case 2:
			break;
		default:
			// With no stored authorization, or with "N", the handler gets message 1 after 500 ms,
			// and the failure count is not read at all.
			String authorization = ChatDatabase.getInstance(getApplicationContext()).getValue("authorization");
			if(authorization == null || authorization.equals("N")) {
				this.handler.sendEmptyMessageDelayed(1, 500L);
				break;
			}
			String incorrectCount = ChatDatabase.getInstance(getApplicationContext()).getValue("pwdIncorrectCount");
			// No stored count, or an empty one, leaves the status message unset.
			if(incorrectCount == null || incorrectCount.equals("")) {
				break;
			}
			// For a stored "3", the status reads the fail message followed by " 3 / 20" and
			// incorrectCount becomes 3; a stored "0" changes nothing.
			if (Integer.parseInt(incorrectCount) > 0) {
				this.statusView.setTextColor(-65536);
				this.statusView
						.setText(getString(R.string.passcode_fail_msg) + " " + incorrectCount + " / 20");
				this.incorrectCount = Integer.parseInt(incorrectCount);
			}

			break;
		}
		// The receiver is registered last, after every view it could touch has been set up.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("am_authorization");
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiver,
				intentFilter);
	}




	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Unregisters the receiver, then finishes MainActivity.currentActivity, asks
	 * MainActivity.getCurrent() to finish the app, and finishes this screen; each step runs only
	 * when its target is non-null.
	 */
	final void finishAll() {
		Log.d("PinEntryView", "actFinish1");
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(this.receiver);
		if (MainActivity.currentActivity != null) {
			Log.d("PinEntryView", "actFinish2");
			MainActivity.currentActivity.finish();
		}
		if(MainActivity.getCurrent() != null){
			Log.d("PinEntryView", "actFinish3");
			MainActivity.getCurrent().finishApp();
		}
		finish();
		Log.d("PinEntryView", "actFinish4");
	}

	@Override
	public void onBackPressed() {
		// Back closes the whole app through finishAll, not just this screen; any exception is only
		// printed.
		try {
			super.onBackPressed();
			Log.d("AtSmart", "[PinEntryView] onBackPressed");
			finishAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Bound to the main looper, so its messages, including the delayed one sent from onCreate, are
	 * handled on the UI thread.
	 */
	public Handler handler = new PinEntryHandler(this, Looper.getMainLooper());
	private BroadcastReceiver receiver;

	public PinEntryView() {
		// Built at construction so that onCreate can register it and the later unregister calls
		// always have an instance.
		this.receiver =  new AuthorizationReceiver(this);
	}

}
