/*
 * Lets the user choose which navigation tab is shown first and stores that choice as a short code
 * string under the config key "NAVIGATION_FIRST_POS" in ChatDatabase. onCreate binds the radio
 * buttons, hides tabs that AppConfig disables, reads the stored code and turns its prefix into an
 * index from 0 to 10 (or -1) held in selectedPosition. tabClickListener updates that index and
 * repaints through highlightTab, and saveSetting turns the index back into a code, writes it and
 * closes the screen. The same index-to-tab mapping is repeated in the restore chain, the click
 * listener, highlightTab and saveSetting, so all four must change together.
 */
package kr.co.zalsania.atsmart.basic.subview;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.atsmart.basic.preference.ChatDatabase;
import kr.co.zalsania.atsmart.basic.view.BaseActivity;

/**
 * Save and cancel clicks come in through onClick on this activity; tab clicks go to the separate
 * tabClickListener field.
 */
public class ConfigNavigationFirstTabSetting extends BaseActivity implements View.OnClickListener {
	// UI
	private TextView titleView;
	
	/**
	 * Compared by reference in onClick to tell save from cancel, so they must hold the exact views
	 * that have this activity as their listener.
	 */
	private Button saveButton = null;
	private Button cancelButton = null;

	RadioButton keypadButton;
	RadioButton contactButton;
	RadioButton buddyButton;
	RadioButton orgButton;
	RadioButton chatButton;
	RadioButton favoriteButton;
	RadioButton callLogButton;
	RadioButton messageButton;
	RadioButton notificationButton;
	RadioButton settingButton;
	RadioButton snsButton;
	
	ScrollView scrollView;
	
	/**
	 * Index of the chosen tab: 0 keypad, 1 contact, 2 buddy, 3 org, 4 chat, 5 favorite, 6 call
	 * log, 7 message, 8 notification, 9 sns, 10 setting, and -1 for none. This order is not the
	 * order of the field declarations, because setting is 10 and sns is 9.
	 */
	int selectedPosition = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.config_navigation_first_setting);
		// The portrait lock is skipped only when the device runs API level 26 (O); every other
		// version is locked to portrait.
		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// Taps outside the window do not close it, so the screen closes only through the save or
		// cancel buttons.
		setFinishOnTouchOutside(false);
		log("[ConfigNavigationFirstTabSetting] ############ onCreate ############", 0);
		
		saveButton = (Button)findViewById(R.id.config_navigation_first_save);
		cancelButton = (Button)findViewById(R.id.config_navigation_first_cancel);
		saveButton.setTypeface(AppConfig.getButtonTypeface());
		cancelButton.setTypeface(AppConfig.getButtonTypeface());
		saveButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		titleView = (TextView)findViewById(R.id.config_navigation_first_title);
		titleView.setTypeface(AppConfig.getTitleTypeface());
		
		keypadButton = (RadioButton)findViewById(R.id.config_navigation_first_btn_keypad);
		contactButton = (RadioButton)findViewById(R.id.config_navigation_first_btn_contact);
		buddyButton = (RadioButton)findViewById(R.id.config_navigation_first_btn_buddy);
		orgButton = (RadioButton)findViewById(R.id.config_navigation_first_btn_org);
		chatButton = (RadioButton)findViewById(R.id.config_navigation_first_btn_chat);
		favoriteButton = (RadioButton)findViewById(R.id.config_navigation_first_btn_favorite);
		callLogButton = (RadioButton)findViewById(R.id.config_navigation_first_btn_calllog);
		messageButton = (RadioButton)findViewById(R.id.config_navigation_first_btn_message);
		notificationButton = (RadioButton)findViewById(R.id.config_navigation_first_btn_notification);
		settingButton = (RadioButton)findViewById(R.id.config_navigation_first_btn_setting);
		snsButton = (RadioButton)findViewById(R.id.config_navigation_first_btn_sns);
		
		keypadButton.setTypeface(AppConfig.getTypeface());
		contactButton.setTypeface(AppConfig.getTypeface());
		buddyButton.setTypeface(AppConfig.getTypeface());
		orgButton.setTypeface(AppConfig.getTypeface());
		chatButton.setTypeface(AppConfig.getTypeface());
		favoriteButton.setTypeface(AppConfig.getTypeface());
		callLogButton.setTypeface(AppConfig.getTypeface());
		messageButton.setTypeface(AppConfig.getTypeface());
		notificationButton.setTypeface(AppConfig.getTypeface());
		settingButton.setTypeface(AppConfig.getTypeface());
		snsButton.setTypeface(AppConfig.getTypeface());
		
		keypadButton.setOnClickListener(tabClickListener);
		contactButton.setOnClickListener(tabClickListener);
		buddyButton.setOnClickListener(tabClickListener);
		orgButton.setOnClickListener(tabClickListener);
		chatButton.setOnClickListener(tabClickListener);
		favoriteButton.setOnClickListener(tabClickListener);
		callLogButton.setOnClickListener(tabClickListener);
		messageButton.setOnClickListener(tabClickListener);
		notificationButton.setOnClickListener(tabClickListener);
		settingButton.setOnClickListener(tabClickListener);
		snsButton.setOnClickListener(tabClickListener);
		
		// Each disabled tab is hidden. The setting button has no such check, so it stays visible
		// on every configuration.
		if (!AppConfig.useKeypadTab()) {
			keypadButton.setVisibility(View.GONE);
		}
		if (!AppConfig.useContactTab()) {
			contactButton.setVisibility(View.GONE);
		}
		if (!AppConfig.useBuddyTab()) {
			buddyButton.setVisibility(View.GONE);
		}
		if (!AppConfig.useOrgTab()) {
			orgButton.setVisibility(View.GONE);
		}
		if (!AppConfig.useChatTab()) {
			chatButton.setVisibility(View.GONE);
		}
		if (!AppConfig.useFavoriteTab()) {
			favoriteButton.setVisibility(View.GONE);
		}
		if (!AppConfig.useCallLogTab()) {
			callLogButton.setVisibility(View.GONE);
		}
		if (!AppConfig.useMessageTab()) {
			messageButton.setVisibility(View.GONE);
		}
		if (!AppConfig.useNotificationTab()) {
			notificationButton.setVisibility(View.GONE);
		}
		if (!AppConfig.useSnsTab()) {
			snsButton.setVisibility(View.GONE);
		}
		
		// The stored value is the code written by saveSetting, such as "NCHAT".
		String prev = ChatDatabase.getInstance(getApplicationContext()).getConfig("NAVIGATION_FIRST_POS");
		// A null or empty stored value means no choice has been made, and the else branch sets -1.
		if (prev != null && !prev.equals("")) {
			// Each branch matches the stored code by prefix and also needs its tab to be enabled.
			// For example, "NCHAT" with the chat tab enabled checks chatButton and sets index 4,
			// but "NCHAT" with the chat tab disabled falls through to the final else. The
			// "NCONFIG" branch has no enable check.
			if (prev.startsWith("NKEYPAD") && AppConfig.useKeypadTab()) {
				keypadButton.setChecked(true);
				selectedPosition = 0;
			} else if (prev.startsWith("NCONTACT") && AppConfig.useContactTab()) {
				contactButton.setChecked(true);
				selectedPosition = 1;
			} else if (prev.startsWith("NBUDDY") && AppConfig.useBuddyTab()) {
				buddyButton.setChecked(true);
				selectedPosition = 2;
			} else if (prev.startsWith("NORG") && AppConfig.useOrgTab()) {
				orgButton.setChecked(true);
				selectedPosition = 3;
			} else if (prev.startsWith("NCHAT") && AppConfig.useChatTab()) {
				chatButton.setChecked(true);
				selectedPosition = 4;
			} else if (prev.startsWith("NFAVORITE") && AppConfig.useFavoriteTab()) {
				favoriteButton.setChecked(true);
				selectedPosition = 5;
			} else if (prev.startsWith("NCALLLOG") && AppConfig.useCallLogTab()) {
				callLogButton.setChecked(true);
				selectedPosition = 6;
			} else if (prev.startsWith("NMESSAGE") && AppConfig.useMessageTab()) {
				messageButton.setChecked(true);
				selectedPosition = 7;
			} else if (prev.startsWith("NNOTIFY") && AppConfig.useNotificationTab()) {
				notificationButton.setChecked(true);
				selectedPosition = 8;
			} else if (prev.startsWith("NSNS") && AppConfig.useSnsTab()) {
				snsButton.setChecked(true);
				selectedPosition = 9;
			} else if (prev.startsWith("NCONFIG")) {
				settingButton.setChecked(true);
				selectedPosition = 10;
			} else {
				// A code that matches no branch, or whose tab is now disabled, is cleared in
				// storage, so the next launch takes the empty-value path.
				ChatDatabase.getInstance(this).setConfig("NAVIGATION_FIRST_POS", "");
				selectedPosition = -1;
			}
			// With -1, highlightTab's default branch tints the keypad button even though no radio
			// button was checked.
			highlightTab(selectedPosition);
		} else {
			selectedPosition = -1;
			highlightTab(selectedPosition);
		}
		
		scrollView = (ScrollView)findViewById(R.id.config_navigation_first_scroll);
		// Posted so that it runs after layout; before layout getTop() returns 0. The view scrolls
		// to the keypad button's top edge.
		scrollView.post(new Runnable(){@Override public void run(){scrollView.scrollTo(0,keypadButton.getTop());}});
	}

	@Override
	public void onClick(View v) {
		// saveSetting calls finish itself on success. The finish call here still closes the screen
		// if saveSetting hits an exception, because saveSetting logs the exception and returns
		// normally.
		if (saveButton == v) {
			saveSetting();
			finish();
		} else if (cancelButton == v) {
			finish();
		}
	}
	
	public void saveSetting() {
		// Any exception, whether from storage, inflation or the toast, is passed to logError and
		// not rethrown.
		try {
			String selectMode = "";
			// An index with no case, such as -1, leaves selectMode as "", so saving with nothing
			// chosen writes an empty value. onCreate reads an empty value as no choice.
			switch(selectedPosition) {
			case 0:
				selectMode = "NKEYPAD";
				break;
			case 1:
				selectMode = "NCONTACT";
				break;
			case 2:
				selectMode = "NBUDDY";
				break;
			case 3:
				selectMode = "NORG";
				break;
			case 4:
				selectMode = "NCHAT";
				break;
			case 5:
				selectMode = "NFAVORITE";
				break;
			case 6:
				selectMode = "NCALLLOG";
				break;
			case 7:
				selectMode = "NMESSAGE";
				break;
			case 8:
				selectMode = "NNOTIFY";
				break;
			case 9:
				selectMode = "NSNS";
				break;
			case 10:
				selectMode = "NCONFIG";
				break;
			}
			log("[ConfigNavigationFIrstTabSetting] setData NAVIGATION_FIRST_POS selectMode:"+selectMode, 0);
			// Writes the code that onCreate later matches by prefix, so each code written here
			// must still match its own startsWith branch there.
			ChatDatabase.getInstance(this).setConfig("NAVIGATION_FIRST_POS", selectMode);
			
			LayoutInflater inflater = getLayoutInflater();
			// The custom_toast layout is inflated into a view that is used as the content of a
			// Toast built by hand.
			View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup)findViewById(R.id.custom_toast_layout));
			TextView tv = (TextView)layout.findViewById(R.id.tv); 
			tv.setTypeface(AppConfig.getTypeface());
			tv.setText(getString(R.string.toast_option_save_msg));
			
			Toast toast = new Toast(this);
			
			// The toast is placed at the top of the screen and moved down by the offset that
			// AppConfig computes for this context.
			toast.setGravity(Gravity.TOP, 0, AppConfig.getToastOffset(this)); 
			toast.setDuration(Toast.LENGTH_SHORT); 
			toast.setView(layout);
			toast.show();
			finish();
		} catch(Exception e) {logError(e);}
	}
	
	/**
	 * Turns the clicked button's view id into the same index scheme that saveSetting uses. An id
	 * that matches no branch leaves selectedPosition as it was, but the tab highlight is still
	 * redrawn.
	 */
	View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// The cast is valid because this listener is attached only to the eleven RadioButtons
			// in onCreate.
			RadioButton button = (RadioButton)arg0;
			int id = button.getId();
			if (id == R.id.config_navigation_first_btn_keypad) {
				selectedPosition = 0;
			} else if (id == R.id.config_navigation_first_btn_contact) {
				selectedPosition = 1;
			} else if (id == R.id.config_navigation_first_btn_buddy) {
				selectedPosition = 2;
			} else if (id == R.id.config_navigation_first_btn_org) {
				selectedPosition = 3;
			} else if (id == R.id.config_navigation_first_btn_chat) {
				selectedPosition = 4;
			} else if (id == R.id.config_navigation_first_btn_favorite) {
				selectedPosition = 5;
			} else if (id == R.id.config_navigation_first_btn_calllog) {
				selectedPosition = 6;
			} else if (id == R.id.config_navigation_first_btn_message) {
				selectedPosition = 7;
			} else if (id == R.id.config_navigation_first_btn_notification) {
				selectedPosition = 8;
			} else if (id == R.id.config_navigation_first_btn_sns) {
				selectedPosition = 9;
			} else if (id == R.id.config_navigation_first_btn_setting) {
				selectedPosition = 10;
			}
			highlightTab(selectedPosition);
		}
	};
	
	/**
	 * Every button is first reset to white, so only one tab is ever tinted. Any index outside 0 to
	 * 10, including -1, falls to the default branch and tints the keypad button, even when that
	 * button is hidden.
	 */
	private void highlightTab(int selected) {
		keypadButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
		contactButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
		buddyButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
		orgButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
		chatButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
		favoriteButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
		callLogButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
		messageButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
		notificationButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
		settingButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
		snsButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
		switch(selected) {
		case 0:
			keypadButton.setBackgroundColor(Color.parseColor("#F9FAFC"));
			break;
		case 1:
			contactButton.setBackgroundColor(Color.parseColor("#F9FAFC"));
			break;
		case 2:
			buddyButton.setBackgroundColor(Color.parseColor("#F9FAFC"));
			break;
		case 3:
			orgButton.setBackgroundColor(Color.parseColor("#F9FAFC"));
			break;
		case 4:
			chatButton.setBackgroundColor(Color.parseColor("#F9FAFC"));
			break;
		case 5:
			favoriteButton.setBackgroundColor(Color.parseColor("#F9FAFC"));
			break;
		case 6:
			callLogButton.setBackgroundColor(Color.parseColor("#F9FAFC"));
			break;
		case 7:
			messageButton.setBackgroundColor(Color.parseColor("#F9FAFC"));
			break;
		case 8:
			notificationButton.setBackgroundColor(Color.parseColor("#F9FAFC"));
			break;
		case 9:
			snsButton.setBackgroundColor(Color.parseColor("#F9FAFC"));
			break;
		case 10:
			settingButton.setBackgroundColor(Color.parseColor("#F9FAFC"));
			break;
		default:
			keypadButton.setBackgroundColor(Color.parseColor("#F9FAFC"));
			break;
		}
	}
}
