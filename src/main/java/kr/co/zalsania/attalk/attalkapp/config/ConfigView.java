/*
 * Shows the app's settings screen as a list fragment. resetData fills a ConfigItem adapter with
 * ConfigData rows (key, title, value, description), choosing rows by product version and feature
 * flags. A row tap (onItemClick) and callMenu(key) both branch on the row key to open a screen, a
 * dialog or an upload. One shared instance lives in a static field: instance() hands it out and
 * onDestroyView drops it. Dialog callbacks write the chosen value to the config database and then
 * rebuild the list, so the row shows the new value.
 */
package kr.co.zalsania.attalk.attalkapp.config;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.io.File;

import kr.co.zalsania.attalk.attalkapp.BasicDefine;
import kr.co.zalsania.attalk.attalkapp.MessengerMainActivity;
import kr.co.zalsania.attalk.attalkapp.R;
import kr.co.zalsania.attalk.attalkapp.database.Database;
import kr.co.zalsania.attalk.attalkapp.util.StringUtil;
import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.database.TalkDatabaseHelper;
import kr.co.zalsania.attalk.base.socket.FileUploader;
import kr.co.zalsania.attalk.base.socket.ProxyBandwidthManager;
import kr.co.zalsania.attalk.resource.ResourceDefine;
import kr.co.zalsania.attalk.service.badge.AtTalkGroupNotification;
import kr.co.zalsania.attalk.service.badge.AtTalkNotificationManager;
import kr.co.zalsania.attalk.service.binder.ServiceViewBase;

public class ConfigView extends ServiceViewBase implements View.OnClickListener, AdapterView.OnItemClickListener
{
	/**
	 * Log tag used only by callMenu; every other log call in this class passes its tag as a
	 * literal.
	 */
	protected final String TAG = "ConfigViewTAG";
	/**
	 * Saved by onCreateView; resetData makes its own inflater through LayoutInflater.from, so it
	 * does not depend on this field being set.
	 */
	public LayoutInflater inflater = null;
	/**
	 * Adapter holding the rows in display order; onItemClick and callMenu look rows up by position
	 * in it, so positions match the order resetData adds them.
	 */
	public ConfigItem itemList = null;
	protected ListView list = null;
	protected View view = null;
	/**
	 * Bound to the main looper so rebuilding the list and exiting always run on the UI thread,
	 * whatever thread sent the message. AM_REFRESH rebuilds the rows and AM_APP_EXIT exits the main activity if
	 * one exists.
	 */
	public Handler configHandler = new Handler(Looper.getMainLooper())
	{
		public void handleMessage(android.os.Message msg)
		{
			if (msg.what == BasicDefine.AM_REFRESH)
				resetData();
			else if (msg.what == BasicDefine.AM_APP_EXIT)
			{
				if (MessengerMainActivity.Instance() != null)
					MessengerMainActivity.mainExit();
			}
			// Any other message code falls through to the base Handler handling.
			super.handleMessage(msg);
		};
	};
	/**
	 * Created in the constructor because androidx accepts registerForActivityResult only before
	 * the fragment is started; the account row and callMenu("account") launch it.
	 */
	ActivityResultLauncher<Intent> logout;

	public static ConfigView configViewInstance = null;

	/**
	 * Creates the shared fragment on the first call and returns that same object until clear()
	 * empties the field; the next call then builds a new fragment, which registers its own logout
	 * launcher.
	 */
	public static ConfigView instance()
	{
		if(configViewInstance == null){ configViewInstance = new ConfigView();	}
		return configViewInstance;
	}

	/**
	 * Only drops the static reference; the fragment object is untouched, and the next instance()
	 * call builds a fresh one.
	 */
	public void clear() {
		if(configViewInstance != null){
			configViewInstance = null;
		}
	}
	public ConfigView()
	{
		logout = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
			@Override
			public void onActivityResult(ActivityResult result) {
				// Sign-out runs only for RESULT_OK with an extras bundle whose "action" is
				// "logout"; any other result leaves the stored login as it was.
				if (result.getResultCode() == Activity.RESULT_OK) {
					Intent data = result.getData();
					if(null != data) {
						Bundle bundle = data.getExtras();
						String showResult = bundle.getString("action");
						if(showResult != null && showResult.equals("logout")){
							// Removes "id" from the "MyInfo2" preferences with commit(), which
							// writes synchronously, so the removal is saved before the app exits
							// below.
							SharedPreferences pref = BaseDefine.getContext().getSharedPreferences("MyInfo2", Activity.MODE_PRIVATE);
							SharedPreferences.Editor editor = pref.edit();
							editor.remove("id");
							editor.commit();
							// The stored USERID config is emptied as well, so both places that
							// keep the login id are cleared.
							Database.instance(getContext()).updateConfig("USERID", "");
							if (MessengerMainActivity.Instance() != null)
								MessengerMainActivity.mainExit();
						}
					}
				}
			}
		});
	}

	/**
	 * Clears the static instance when the view is torn down, so the next instance() does not
	 * return a fragment whose view is gone.
	 */
	public void onDestroyView() {
		super.onDestroyView();
		clear();
	}

	/**
	 * Rebuilds the rows on every resume, so values changed in screens opened from here (PIN, text
	 * size, personal info consent) show on return.
	 */
	public void onResume() {
		super.onResume();
		resetData();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		try
		{
			// Header rows such as "delete_title" also receive taps, but no branch matches their
			// keys, so those taps do nothing.
			ConfigData data = this.itemList.getItem(position);
			if (data.key.equals("auto_delete_talk") || data.key.equals("auto_delete_notify") || data.key.equals("auto_delete_message"))
			{
				// The row value holds display text, so getDeleteDateInt turns it back into a
				// number for the dialog's preselection; the chosen value is saved under the same
				// key and the whole list is rebuilt.
				new AutoDeleteSelectionDialog(getContext(), data.key, AutoDeleteSelectionDialog.getDeleteDateInt(getContext(), data.value)+"",
						new AutoDeleteSelectionDialog.OnSelectAutoDeleteDateListener() {
							@Override
							public void onSelectAutoDeleteDate(String key, int value) {
								Database.instance(getContext()).updateConfig(key, value+"");
								ConfigView.this.resetData();
							}
						}).show();

			}
			else if (data.key.equals("account"))
			{
				Log.d("AccountViewTAG", "setLogout");
				// The host activity is cast to MessengerMainActivity to get its login screen
				// class; any other host throws, and the catch at the end only logs it.
				Intent intent = new Intent(getActivity(), ((MessengerMainActivity)getActivity()).getLoginClass());
				intent.putExtra("logout", true);
				logout.launch(intent);
			}
			else if (data.key.equals("lock"))
			{
				Intent intent = new Intent(getContext(), PinDialog.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			else if (data.key.equals("notice"))
			{
				// Opens an external web page through ACTION_VIEW, so whichever app handles the
				// link shows it.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("http://www.google.com"));
				startActivity(intent);

			}
			else if (data.key.equals("personal"))
			{
				Intent intent = new Intent(getContext(), ConfigPersonal.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);

			}
			else if (data.key.equals("writeLog"))
			{
				Intent intent = new Intent(getContext(), ConfigLogFile.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);

			}
			else if (data.key.equals("chatTextSize"))
			{
				Intent intent = new Intent(getContext(), ConfigTextSize.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);

			}
			else if (data.key.equals("senddb"))
				{
					// Uploads the database files; see uploadDB.
					uploadDB();
				}
			else if(data.key.equals("notification_setting"))
			{
				// Opens the system notification settings for this package's channel
				// AtTalkGroupNotification.CHANNEL_ID; this settings action exists from API level
				// 26.
				Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
				intent.putExtra(Settings.EXTRA_APP_PACKAGE, getContext().getPackageName());
				intent.putExtra(Settings.EXTRA_CHANNEL_ID, AtTalkGroupNotification.CHANNEL_ID);
				startActivity(intent);
			}
			else if(data.key.equals("notification_type"))
			{
				// The dialog preselects the stored type. The callback maps it to a label:
				// "Nothing" and "Subject" have their own labels, and any other value shows the
				// message label.
				new ConfigNotificationTypeDialog(getContext(), AtTalkNotificationManager.GetNotificationType(), new ConfigNotificationTypeDialog.OnNotificationTypeSelectListener() {
					@Override
					public void onNotificationType(String type) {
						String showString = ConfigView.this.getContext().getString(R.string.config_notification_type_message);
						if(type.equals("Nothing"))
							showString = ConfigView.this.getContext().getString(R.string.config_notification_type_nothing);
						else if (type.equals("Subject"))
							showString = ConfigView.this.getContext().getString(R.string.config_notification_type_subject);
						// Updates the tapped row in place and refreshes the adapter instead of
						// calling resetData, then stores the type.
						data.value = showString;
						ConfigView.this.itemList.notifyDataSetChanged();
						AtTalkNotificationManager.SetNotificationType(type);
					}
				}).show();
			}
			else if (data.key.equals("password"))
			{
				Intent intent = new Intent(getActivity(), ConfigPassword.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			else if (data.key.equals("jobinfo"))
			{
				Intent intent = new Intent(getActivity(), ConfigJobInfoSetting.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		}
		catch (Exception e)
		{
			// Any exception while handling a tap is only logged, and the tap has no effect.
			Log.e("ConfigViewTAG", e.getMessage(), e);
		}
	}

	/**
	 * Inflates the layout with no parent and wires the adapter and click listener; the list stays
	 * empty until onResume calls resetData.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		this.inflater = inflater;
		this.view = inflater.inflate(R.layout.activity_config, null);
		try
		{
			Log.d("AtSmart", "onCreate - ConfigView");
			this.itemList = new ConfigItem(getContext(), this);
			this.list = ((ListView)this.view.findViewById(R.id.configList));
			this.list.setAdapter(this.itemList);
			this.list.setOnItemClickListener(this);
		}
		catch (Exception e)
		{
			Log.e("ConfigViewTAG", e.getMessage(), e);
		}
		return this.view;
	}

	/**
	 * Returns the plain login id; resetData may replace it with the stored name login id.
	 */
	public String getVisibleLoginId()
	{
		return BaseDefine.getMyId();
	}

	/**
	 * Rebuilds every row from scratch, in display order, with each "*_title" row placed ahead of
	 * its group. It can run before onCreateView, for example through message AM_REFRESH, so the view,
	 * adapter and list are created here when still null.
	 */
	public void resetData()
	{
		try
		{
			if (this.view == null)
				this.view = LayoutInflater.from(getContext()).inflate(R.layout.activity_config, null);
			if (this.itemList == null)
				this.itemList = new ConfigItem(getContext(), this);
			if (this.list == null)
			{
				this.list = ((ListView)this.view.findViewById(R.id.configList));
				this.list.setAdapter(this.itemList);
				this.list.setOnItemClickListener(this);
			}
			if (this.itemList != null)
			{
				// The list is emptied and refreshed before rows are added again, so old rows never
				// mix with the new set; one final refresh comes after all rows are added.
				this.itemList.clear();
				this.itemList.notifyDataSetChanged();
				// Account rows appear only for versions 2 through 7 and only when
				// useManualLoginMenu is set; every other version starts at the "setting" header.
				switch (BaseDefine.whatIsVersion())
				{
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
						if(BasicDefine.useManualLoginMenu) {
							this.itemList.add(new ConfigData("account_title", getContext().getString(R.string.account), "", ""));
							String loginId = getVisibleLoginId();
							String separator = Database.instance(getContext()).selectConfig("CONCURRENT_SEPARATOR");
							String tempUserId = Database.instance(getContext()).selectConfig("TEMPUSERID");
							// With name login, the id shown is the stored NameId preference rather
							// than getMyId.
							if (BaseDefine.getNameLogin()) {
								loginId = BaseDefine.getEncodedPerference("LoginInfo", "NameId");
							}
							// A non-empty TEMPUSERID wins and is shown as the description with an
							// empty value. Otherwise the login id is cut at the separator:
							// "user01#2" with separator "#" becomes "user01". An empty separator
							// gives indexOf 0, so the branch is taken, but the inner check keeps
							// the id whole.
							if (tempUserId != null && !tempUserId.equals(""))
								this.itemList.add(new ConfigData("account", getContext().getString(R.string.account), "", tempUserId));
							else if (loginId.indexOf(separator) >= 0) {
								if (separator != null && !separator.equals(""))
									loginId = loginId.substring(0, loginId.indexOf(separator));
								this.itemList.add(new ConfigData("account", getContext().getString(R.string.account), loginId, getContext().getString(R.string.accountInfo)));
							} else {
								this.itemList.add(new ConfigData("account", getContext().getString(R.string.account), loginId, getContext().getString(R.string.accountInfo)));
							}
							// The password and job info rows need the talk version plus their own
							// feature flag.
							if (BaseDefine.isTalkVersion() && BaseDefine.getPasswordChanged()) {
								this.itemList.add(new ConfigData("password", getContext().getString(R.string.config_password), getContext().getString(R.string.password_change_msg), getContext().getString(R.string.config_password_msg)));
							}
							if (BaseDefine.isTalkVersion() && BaseDefine.getUseJobInfoChanged()) {
								this.itemList.add(new ConfigData("jobinfo", getString(R.string.config_jobinfo), getString(R.string.jobinfo_change_msg), getString(R.string.config_jobinfo_msg)));
							}
						}
				}

				boolean useChattingTab = BaseDefine.getUseChattingTab();
				boolean useMessageTab = BaseDefine.getUseMessageTab();
				boolean useNotifyTab = BaseDefine.getUseNotifyTab();
				boolean useVideoConference = BaseDefine.isUseVideoConference();
				// The "setting" header is added for every version and configuration.
				this.itemList.add(new ConfigData("setting", getContext().getString(R.string.config), "", ""));
				// When updateVersionCheck returns true, the value shows the installed version and
				// the description shows the new one; otherwise the description shows the no-update
				// text plus the installed version.
				if (StringUtil.updateVersionCheck(BaseDefine.VERSION, BaseDefine.NEW_VERSION))
					this.itemList.add(new ConfigData("update", getString(R.string.config_version_title), getString(R.string.installVersion)+": " + BaseDefine.VERSION,  getString(R.string.newUpdate)+"("+BaseDefine.NEW_VERSION +")"));
				else
					this.itemList.add(new ConfigData("update", getString(R.string.config_version_title), "", getString(R.string.noUpdate) + " " + getString(R.string.installVersion) + " : " + BaseDefine.VERSION));

				Log.d("AtSmart", "ConfigView version:"+ BaseDefine.VERSION);
				// Every version except 1 gets the lock row. Company settings 54 and 55 use the
				// biometrics title; all others use the passcode title.
				if (BaseDefine.whatIsVersion() != 1)
				{
					String pinCode = Database.instance(getContext()).selectConfig("PIN_MAIN_CODE");
					String pinEnalbeStr = "";
					if(!pinCode.equals(""))
					{
						pinEnalbeStr = getString(R.string.pin_on);
					}
					else
					{
						pinEnalbeStr = getString(R.string.pin_off);
					}
					if(BaseDefine.SET_COMPANY == 54 ||
							BaseDefine.SET_COMPANY == 55) {
						this.itemList.add(new ConfigData("lock", getString(R.string.config_lock_biometrics), "", getString(R.string.passcodeSettingMsg)));
					}
					else
					{
						this.itemList.add(new ConfigData("lock", getString(R.string.passcode_lock), "", getString(R.string.passcodeSettingMsg)));
					}
				}

				// The personal info row covers versions 2, 3, 5, 6 and 7; version 4 is left out
				// here, unlike the account group above.
				switch (BaseDefine.whatIsVersion())
				{
					case 2:
					case 3:
					case 5:
					case 6:
					case 7:
						String personal = Database.instance(getContext()).selectConfig("ISPERSONAL");
						String state = getString(R.string.release);
						// A stored "Y" or an empty value shows the agree label; any other value
						// shows the release label.
						if ((personal.equals("Y")) || (personal.isEmpty()))
							state = getString(R.string.agree);
						this.itemList.add(new ConfigData("personal", getString(R.string.personal), "", state));
				}
				this.itemList.add(new ConfigData("writeLog", getString(R.string.config_log), "", getString(R.string.config_log_msg)));

				// The auto-delete group needs the talk version and at least one of the chatting,
				// message or notify tabs; each enabled tab adds its own row under one header.
				if(BaseDefine.isTalkVersion())
				{
					if (useChattingTab || useMessageTab || useNotifyTab) {
						this.itemList.add(new ConfigData("delete_title", getContext().getString(R.string.auto_delete_date), "", ""));
						if (useChattingTab) {
							String autoDeleteSelectValue = Database.instance(getContext()).selectConfig("auto_delete_talk");
							// An empty stored value becomes the dialog's default day count before
							// parseInt. A non-numeric value throws, the outer catch logs it, and
							// the rows added so far stay.
							if (autoDeleteSelectValue.length() == 0)
								autoDeleteSelectValue = "" + AutoDeleteSelectionDialog.getDefaultDeleteDate();
							this.itemList.add(new ConfigData("auto_delete_talk", getString(R.string.auto_delete_talk), AutoDeleteSelectionDialog.getDeleteDateString(getContext(), Integer.parseInt(autoDeleteSelectValue)), getString(R.string.autoDelTitle)));
						}
						if (useMessageTab) {
							String autoDeleteSelectValue = Database.instance(getContext()).selectConfig("auto_delete_message");
							if (autoDeleteSelectValue.length() == 0)
								autoDeleteSelectValue = "" + AutoDeleteSelectionDialog.getDefaultDeleteDate();
							this.itemList.add(new ConfigData("auto_delete_message", getString(R.string.auto_delete_message), AutoDeleteSelectionDialog.getDeleteDateString(getContext(), Integer.parseInt(autoDeleteSelectValue)), getString(R.string.autoDelTitle)));
						}
						if (useNotifyTab) {
							String autoDeleteSelectValue = Database.instance(getContext()).selectConfig("auto_delete_notify");
							if (autoDeleteSelectValue.length() == 0)
								autoDeleteSelectValue = "" + AutoDeleteSelectionDialog.getDefaultDeleteDate();
							this.itemList.add(new ConfigData("auto_delete_notify", getString(R.string.auto_delete_notify), AutoDeleteSelectionDialog.getDeleteDateString(getContext(), Integer.parseInt(autoDeleteSelectValue)), getString(R.string.autoDelTitle)));
						}
					}
				}

				// Shows the per-second send and receive limits converted to KB by integer
				// division; for example, 1048576 bytes shows as "1024 KB".
				if(BaseDefine.useBandwidthConfig()) {
					this.itemList.add(new ConfigData("bandwidth_title", "Bandwidth", "", ""));
					this.itemList.add(new ConfigData("bandwidth_send", "송신", (ProxyBandwidthManager.MAX_SEND_SIZE_PER_SECOND / 1024) + " KB", "송신 최대 대역폭"));
					this.itemList.add(new ConfigData("bandwidth_receive", "수신", (ProxyBandwidthManager.MAX_RECEIVE_SIZE_PER_SECOND / 1024) + " KB", "수신 최대 대역폭"));
				}

				if (BaseDefine.isTalkVersion())
				{
					// The notification header and the system settings row appear if any of
					// chatting, message or video conference is enabled; each of those adds its own
					// row only when its own flag is on.
					if (useChattingTab || useMessageTab || useVideoConference) {
						this.itemList.add(new ConfigData("notification_title", getString(R.string.config_notification), "", ""));

						if (useChattingTab)
							this.itemList.add(new ConfigData("notification_talk", getString(R.string.config_notification_talk), "", getString(R.string.config_notification_talk_info)));
						if (useMessageTab)
							this.itemList.add(new ConfigData("notification_message", getString(R.string.config_notification_message), "", getString(R.string.config_notification_message_info)));
						if(useVideoConference)
							this.itemList.add(new ConfigData("notification_mcu", getString(R.string.config_notification_mcu), "", getString(R.string.config_notification_mcu_info)));

						this.itemList.add(new ConfigData("notification_setting", getString(R.string.config_notification_setting), "", getString(R.string.config_notification_setting_info)));

						String curType = AtTalkNotificationManager.GetNotificationType();
						String showString = getContext().getString(R.string.config_notification_type_message);
						if(curType.equals("Nothing"))
							showString = getContext().getString(R.string.config_notification_type_nothing);
						else if (curType.equals("Subject"))
							showString = getContext().getString(R.string.config_notification_type_subject);
						// The content-type row is added only when
						// getUseNotificationShowContentType is true; its value uses the same label
						// mapping as the dialog callback in onItemClick.
						if(BaseDefine.getUseNotificationShowContentType())
							this.itemList.add(new ConfigData("notification_type", getString(R.string.config_notification_show_message), showString, getString(R.string.config_notification_show_message_info)));
					}

					// The debugging group with the database upload row appears when its flag is on
					// or when the build is debuggable.
					if(BaseDefine.getUseUploadSqliteFile() || BaseDefine.isDebuggable(getContext())) {
						this.itemList.add(new ConfigData("senddb_title", getString(R.string.config_debuging), "", ""));
						this.itemList.add(new ConfigData("senddb", getString(R.string.config_upload_database), "", getString(R.string.config_upload_database_info)));
					}
					String str3;
					// The chat text size row appears only when the chatting tab is enabled.
					if (useChattingTab) {
						str3 = Database.instance(getActivity()).selectConfig("auto_delete_talk");
						if (str3.equals("1")){	str3 = getString(R.string._1day); }
						else if (str3.equals("7")) {	str3 = getString(R.string._7day);	}
						else if (str3.equals("30")) {	str3 = getString(R.string._30day);	}
						else if (str3.equals("90")) {		str3 = getString(R.string._90day);					}
						else if (str3.equals("180")) {		str3 = getString(R.string._180day);					}
						else if (str3.equals("365")) {		str3 = getString(R.string._365day);					}
						else {		str3 = getString(R.string._0day);					}

						str3 = getString(R.string.medium);
						// Text size 1 shows small, 3 large and 4 very large; any other value shows
						// medium.
						int type = ResourceDefine.getTextSize();
						if(type == 1)
						{
							str3 = getString(R.string.small);
						}
						else if(type == 3)
						{
							str3 = getString(R.string.large);
						}
						else if(type == 4)
						{
							str3 = getString(R.string.verylarge);
						}
						this.itemList.add(new ConfigData("chatTextSize", getString(R.string.chat_textsize), str3, getString(R.string.chat_textsize_settings_msg)));
					}
					if (useMessageTab || useNotifyTab) {
						String str5 = Database.instance(getActivity()).selectConfig("auto_delete_notify");
						if (str5.equals("1")) {	str5 = getString(R.string._1day);}
						else if (str5.equals("7")) {	str5 = getString(R.string._7day); }
						else if (str5.equals("30")) {		str5 = getString(R.string._30day);					}
						else if (str5.equals("90"))  {		str5 = getString(R.string._90day);					}
						else if (str5.equals("180"))  {		str5 = getString(R.string._180day);					}
						else if (str5.equals("365"))   {		str5 = getString(R.string._365day);					}
						else  {		str5 = getString(R.string._0day);					}
					}
				}
			}
			// One refresh after all rows are added, so the list redraws once with the full set.
			this.itemList.notifyDataSetChanged();
		}
		catch (Exception e)
		{
			Log.e("ConfigViewTAG", e.getMessage(), e);
		}
	}

	/**
	 * Sends two files: the talk database from TalkDatabaseHelper.getDBFile, named by the user's
	 * id, and "Unicast.db.enc" from the app files directory, named by the id plus "MCU".
	 */
	public void uploadDB()
	{
		Log.d("DatabaseHelper", "senddb : "+BaseDefine.getMyId());
		File db = new File(TalkDatabaseHelper.getDBFile(getContext()));
		// Building the FileUploader with host, port, file and name is the only call made for each
		// file.
		new FileUploader(BaseDefine.DB_UPLOAD_IP, BaseDefine.DB_UPLOAD_PORT, db, BaseDefine.getMyId());

		File dbe = new File(getContext().getFilesDir() + File.separator + "Unicast.db.enc");
		new FileUploader(BaseDefine.DB_UPLOAD_IP, BaseDefine.DB_UPLOAD_PORT, dbe, BaseDefine.getMyId()+"MCU");
	}

	/**
	 * Has no body; row taps arrive through onItemClick instead.
	 */
	@Override
	public void onClick(View view) {

	}

	/**
	 * Dispatches by key, like onItemClick, for callers that hold a key rather than a row position.
	 * A null key returns at once, and several keys have empty branches that do nothing.
	 */
	public void callMenu(String key)
	{
		if(key == null) { return; }
		BaseDefine.LOG(getContext(), TAG, "[ConfigView] callMenu key:"+key, 0);
		if (key.equals("account"))
		{
			// Same as the account branch of onItemClick: opens the login screen through the logout
			// launcher with the "logout" extra.
			Intent intent = new Intent(getActivity(), ((MessengerMainActivity)getActivity()).getLoginClass());
			intent.putExtra("logout", true);
			logout.launch(intent);
		}
		else if (key.equals("cloude_register"))
		{
		}
		else if (key.equals("fmc"))
		{
		}
		else if (key.equals("blocked_number"))
		{
		}
		else if (key.equals("update"))
		{
		}
		else if (key.equals("lock"))
		{
			Intent intent = new Intent(getActivity(), PinDialog.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		else if (key.equals("personal"))
		{
			Intent intent = new Intent(getActivity(), ConfigPersonal.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);

		}
		else if (key.equals("writeLog"))
		{
			Intent intent = new Intent(getActivity(), ConfigLogFile.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		else if (key.equals("callRecording"))
		{
		}
		else if (key.equals("password"))
		{
			Intent intent = new Intent(getActivity(), ConfigPassword.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		else if (key.equals("jobinfo"))
		{
			Intent intent = new Intent(getActivity(), ConfigJobInfoSetting.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		else if (key.equals("notification_setting"))
		{
			Log.d("AtSmart", "ConfigView notification_setting click");
			Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
			intent.putExtra(Settings.EXTRA_APP_PACKAGE, getContext().getPackageName());
			intent.putExtra(Settings.EXTRA_CHANNEL_ID, AtTalkGroupNotification.CHANNEL_ID);
			startActivity(intent);
		}
		else if (key.equals("chatTextSize"))
		{
			Intent intent = new Intent(getActivity(), ConfigTextSize.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		else if (key.equals("auto_delete_talk") || key.equals("auto_delete_notify") || key.equals("auto_delete_message"))
		{
			ConfigData data = null;
			int selectPos = -1;
			// Finds the first row with this key. If that row is not in the current list, for
			// example because its tab is disabled, the method returns without a dialog.
			for(int i = 0; i < this.itemList.getCount(); i++)
			{
				data = this.itemList.getItem(i);
				if(key.equals(data.key))
				{
					selectPos = i;
					break;
				}
			}
			if(selectPos == -1)
				return;

			data = this.itemList.getItem(selectPos);
			// The current display value is turned back into a day count for preselection, as in
			// onItemClick.
			new AutoDeleteSelectionDialog(getContext(), key, AutoDeleteSelectionDialog.getDeleteDateInt(getContext(), data.value)+"", new AutoDeleteSelectionDialog.OnSelectAutoDeleteDateListener() {
				@Override
				public void onSelectAutoDeleteDate(String key, int value) {
					Log.d("AtSmart", "ConfigView autudeleteSelection2 key:"+key+", value:"+value);
					// Uses the no-argument Database.instance(), unlike onItemClick, then rebuilds
					// the list so the row shows the saved value.
					kr.co.zalsania.attalk.attalkapp.database.Database.instance().updateConfig(key, value+"");
					ConfigView.this.resetData();
				}
			}).show();
		}
		else if (key.equals("bandwidth_send"))
		{

		}
		else if (key.equals("bandwidth_receive"))
		{

		}
	}
}
