/*
 * Builds the main screen's five tabs and reacts to the background service for them. The
 * constructor hooks up the tab bar, a fresh UserActionManager, the static call hook, the badge
 * manager, the NotificationReceiver listener and its own ServiceBinder, and onDestroy releases
 * these. Once the service connects, eight message types are added as filters, and serviceHandler
 * handles them on the main looper. Depending on the type, it shows a warning toast and then exits
 * or logs out, prunes old chats, messages and alerts after login, or opens the dialer.
 */
package kr.co.zalsania.attalk.app_talk;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import kr.co.zalsania.attalk.attalkapp.BasicDefine;
import kr.co.zalsania.attalk.attalkapp.MainBase;
import kr.co.zalsania.attalk.attalkapp.badge.BadgeManagerTalkPTT;
import kr.co.zalsania.attalk.attalkapp.config.AutoDeleteSelectionDialog;
import kr.co.zalsania.attalk.attalkapp.config.ConfigView;
import kr.co.zalsania.attalk.attalkapp.database.Database;
import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.codec.AmCodec;
import kr.co.zalsania.attalk.base.util.StringUtil;
import kr.co.zalsania.attalk.message.MessageView;
import kr.co.zalsania.attalk.resource.tabbar.OnTabSelectListener;
import kr.co.zalsania.attalk.resource.tabbar.TabHorizontalScrollView;
import kr.co.zalsania.attalk.service.AtTalkService;
import kr.co.zalsania.attalk.service.MessageDefine;
import kr.co.zalsania.attalk.service.badge.BadgeManager;
import kr.co.zalsania.attalk.service.badge.NotificationReceiver;
import kr.co.zalsania.attalk.service.binder.ServiceBindListener;
import kr.co.zalsania.attalk.service.binder.ServiceBinder;
import kr.co.zalsania.attalk.service.binder.ServiceViewBase;
import kr.co.zalsania.attalk.talk.TalkView;
import kr.co.zalsania.attalk.user.BuddyView;
import kr.co.zalsania.attalk.user.OrganizationView;
import kr.co.zalsania.attalk.user.useraction.UserActionManager;

public class MainTalk extends MainBase implements OnTabSelectListener, ServiceBindListener {

	protected final String TAG = "MainTalkPttTAG";
	protected UserActionManager userActionManager;
	protected BadgeManager badgeManagerCustom;

	/**
	 * Stays null until the end of the constructor, so onDestroy expects a fully built instance.
	 */
	protected ServiceBinder binder = null;
	public MainTalk(FragmentActivity activity, onTabSelectedListener listener) {
		super(activity, listener);
		// If the layout has no tab scroll view, taps never reach onTabSelect, and currentTab is
		// not updated from there.
		tabBar = (TabHorizontalScrollView) activity.findViewById(kr.co.zalsania.attalk.resource.R.id.main_tab_scroll_view);
		if (tabBar != null) {
			tabBar.setOnTabSelectListener(this);
		}

		resetUserActionManager(activity);
		// The trees' call actions dial as the profile's call buttons do: MSG_CALLPHONE opens the dialer.
		UserActionManager.callInterface = (number, mobile) -> ServiceBinder.sendMessageToViews(MessageDefine.MSG_CALLPHONE, number, 0, 0);

		MakeBadgeManager();
		NotificationReceiver.listener = this;

		// The decrypt call runs only for a non-null, non-empty gEncDB.
		if (BaseDefine.gEncDB != null && !BaseDefine.gEncDB.isEmpty()) {
			AmCodec.decrypt(BaseDefine.gEncDB);
		}

		// Field initializers run before this constructor body, so serviceHandler already exists
		// when the binder receives it.
		binder = new ServiceBinder(activity, serviceHandler, this);
		binder.register();
	}

	public void MakeBadgeManager() {
		badgeManagerCustom = new BadgeManagerTalkPTT(parent);
	}

	public void resetUserActionManager(FragmentActivity activity) {
		userActionManager = new UserActionManager(activity);
	}

	@Override
	public void onServiceConnected() {
		binder.addFilter(MessageDefine.MSG_NAME);
		binder.addFilter(MessageDefine.MSG_UNDERCOVER);
		binder.addFilter(MessageDefine.MSG_CRC_ERROR);
		binder.addFilter(MessageDefine.MSG_DUALCONNECTION);
		binder.addFilter(MessageDefine.MSG_DUALDEVICEKEY);
		binder.addFilter(MessageDefine.MSG_CHECKSUM);
		binder.addFilter(MessageDefine.MSG_LOGIN_COMPLETE);
		binder.addFilter(MessageDefine.MSG_CALLPHONE);
	}

	@Override
	public void onDestroy() {
		// The static NotificationReceiver.listener is cleared before the base teardown, so the
		// receiver stops pointing at this instance.
		binder.unregister();
		if (userActionManager != null) {
			userActionManager.close();
		}
		if (badgeManagerCustom != null) {
			badgeManagerCustom.close();
		}
		NotificationReceiver.listener = null;
		super.onDestroy();
	}

	@Override
	public Fragment createFragment(int position) {
		Log.d("MainActivityTAG", "createFragment : " + position);
		Fragment f = null;
		if (position == 0) {			f = BuddyView.instance();
		} else if (position == 1) {		f = OrganizationView.instance();
		} else if (position == 2) {		f = TalkView.instance();
		} else if (position == 3) {		f = MessageView.instance();
		} else if (position == 4) {		f = ConfigView.instance();
		}
		return f;
	}

	@Override
	public ServiceViewBase getCurrentView() {
		// Goes through createFragment, so the result is whatever instance() returns for
		// currentTab, cast to ServiceViewBase.
		return (ServiceViewBase) createFragment(currentTab);
	}

	@Override
	public int getItemCount() {
		return 5;
	}

	@Override
	public int getDefineTabCode(int tab) {
		// TAB_SETTING is the fallback for tab 4 and for any index outside 0 to 3. getTabIndex
		// mirrors this mapping, for example 2 gives TAB_TALK and TAB_TALK gives back 2, and any
		// unknown code maps to 4.
		int code = BasicDefine.TAB_SETTING;
		if (tab == 0) {			code = BasicDefine.TAB_BUDDYLIST;
		} else if (tab == 1) {	code = BasicDefine.TAB_ORGANIZATION;
		} else if (tab == 2) {	code = BasicDefine.TAB_TALK;
		} else if (tab == 3) {	code = BasicDefine.TAB_MESSAGE;
		}
		return code;
	}

	@Override
	public int getTabIndex(int code) {
		Log.d("MainActivityTAG", "getTabIndex : " + code);
		if (code == BasicDefine.TAB_BUDDYLIST) 	return 0;
		if (code == BasicDefine.TAB_ORGANIZATION)return 1;
		if (code == BasicDefine.TAB_TALK) 		return 2;
		if (code == BasicDefine.TAB_MESSAGE)	return 3;
		return 4;
	}

	/** tab res Icon Click callback */
	@Override
	public void onTabSelect(int position) {
		// currentTab is stored before the listener is called, and the activity's listener then
		// moves the pager.
		currentTab = position;
		listener.onTabSelected(position);
	}

	@Override
	public void onTabSelectByNotify(int tabCode, String data) {
		// Notify code 1 opens the talk tab and passes its own code on, while code 2 opens the
		// message tab and passes TAB_MESSAGE; any other code is ignored.
		if (tabCode == 1) {
			MainActivityTalk.getContent().updateTab(BasicDefine.TAB_TALK);
			onNotify(tabCode, data);
		} else if (tabCode == 2) {
			MainActivityTalk.getContent().updateTab(BasicDefine.TAB_MESSAGE);
			onNotify(BasicDefine.TAB_MESSAGE, data);
		}
	}

	@Override
	public ImageView getLeftImageView() {
		return null;
	}

	@Override
	public ImageView getRightImageView() {
		return null;
	}

	/** Service message handle */
	private Handler serviceHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			// Undercover exits at once. CRC, dual-connection and dual-device-key errors first show
			// a long toast, then post MSG_DELAY_PROCESS 1500 ms later, and that message runs
			// LogoutProcess.
			if (msg.what == MessageDefine.MSG_UNDERCOVER) {
				Toast.makeText(parent, parent.getString(kr.co.zalsania.attalk.attalkapp.R.string.undercover_warning), Toast.LENGTH_LONG).show();
				MainActivityTalk.mainExit();
			} else if (msg.what == MessageDefine.MSG_CRC_ERROR) {
				Toast.makeText(parent, parent.getString(kr.co.zalsania.attalk.resource.R.string.es_non_registered), Toast.LENGTH_LONG).show();
				serviceHandler.sendEmptyMessageDelayed(MessageDefine.MSG_DELAY_PROCESS, 1500);
			} else if (msg.what == MessageDefine.MSG_DUALCONNECTION) {
				Toast.makeText(parent, parent.getString(kr.co.zalsania.attalk.resource.R.string.dualConnection), Toast.LENGTH_LONG).show();
				serviceHandler.sendEmptyMessageDelayed(MessageDefine.MSG_DELAY_PROCESS, 1500);
			} else if (msg.what == MessageDefine.MSG_DUALDEVICEKEY) {
				Toast.makeText(parent, parent.getString(kr.co.zalsania.attalk.resource.R.string.dualDevicekey), Toast.LENGTH_LONG).show();
				serviceHandler.sendEmptyMessageDelayed(MessageDefine.MSG_DELAY_PROCESS, 1500);
			} else if (msg.what == MessageDefine.MSG_DELAY_PROCESS) {
				LogoutProcess();
			} else if (msg.what == MessageDefine.MSG_CHECKSUM) {
				Log.d("AtSmart", "mainTalkPtt checksum call");
			} else if (msg.what == MessageDefine.MSG_LOGIN_COMPLETE) {
				deleteChatAndNotifyByAutoDeleteDate();
			}
			else if(msg.what == MessageDefine.MSG_CALLPHONE){


				String num = (String) msg.obj;
				Log.d(TAG, "mainTalk MSG_CALLPHONE call num1:"+num);

				// requestPermissions returns at once and shows the prompt asynchronously, so the
				// dial intent below is sent whether or not permission is granted.
				if (parent.getApplicationContext().checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
						!= PackageManager.PERMISSION_GRANTED
						|| parent.getApplicationContext().checkSelfPermission(Manifest.permission.CALL_PHONE)
						!= PackageManager.PERMISSION_GRANTED) {
					parent.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE},
							104);
				}

				Log.d("AtSmart", "mainTalkPtt MSG_CALLPHONE call num2:" + num);
				Intent i = new Intent(Intent.ACTION_DIAL);
				// The activity is started from the application context, so Android requires
				// FLAG_ACTIVITY_NEW_TASK.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setData(Uri.parse("tel:" + num));
				parent.getApplicationContext().startActivity(i);
			}

		}
	};

	/**
	 * Handles chats, messages and alerts in turn. Each uses its own config value, falls back to
	 * the dialog's default when that value is empty, and skips deletion when it is "0". For
	 * example, "7" becomes the cutoff string from getUnderDateString(7), and older rows are
	 * deleted. Any exception, such as a non-numeric value in parseInt, ends the whole routine
	 * silently and skips the steps after it.
	 */
	protected static void deleteChatAndNotifyByAutoDeleteDate() {
		try {
			String chatDate = Database.instance().selectConfig("auto_delete_talk");
			if(chatDate.isEmpty()) {
				chatDate = ""+AutoDeleteSelectionDialog.getDefaultDeleteDate();
			}
			if (chatDate!=null && !chatDate.equals("") && !chatDate.equals("0")) {
				String deleteTalkDate = StringUtil.getUnderDateString(Integer.parseInt(chatDate));
				Database.instance().deleteChatUnderDate(deleteTalkDate);
			}

			// Each row holds the room id in column 0 and a state in column 6. A room with a null
			// state is deleted if it has no content, and otherwise has its delete info updated. A
			// room with a non-null state is deleted when it has no content and its state is "Y".
			// With no content and any other state, its info text is cleared. Rooms that still have
			// content are left alone.
			ArrayList<ArrayList<String>> list = Database.instance().selectChatRoomInfo(null);
			for (int i = 0; i < list.size(); i++) {
				String iState = list.get(i).get(6);
				String id = list.get(i).get(0);
				
				if ( iState == null ) { // 2. 대화기록이 없을 경우 삭제.
					if ( 0 == Database.instance().selectChatContentCount(id) ) {
						Database.instance().deleteChatRoomById(id);
					}
					else {
						Database.instance().updateChatRoomDeleteInfo(id);
					}
				}
				else { // 3. 대화기록이 없고 대화방에서 나간경우 삭제.
					int contentCnt = Database.instance().selectChatContentCount(id); 
					if ( ( 0 == contentCnt ) && ( iState.equals("Y") ) ) {
						Database.instance().deleteChatRoomById(id);
					}
					else if ( 0 == contentCnt ) { // 1. 대화기록이 없을 경우 아무 문구도 안뛰어야하는것을 위해
						Database.instance().updateChatRoomInfo(id, "", null);
					}
				}
			}

			String messageDate = Database.instance().selectConfig("auto_delete_message");
			if(messageDate.isEmpty()) {
				messageDate = ""+AutoDeleteSelectionDialog.getDefaultDeleteDate();
			}
			if (messageDate!=null && !messageDate.equals("") && !messageDate.equals("0")) {
				String deleteMessageDate = StringUtil.getUnderDateString(Integer.parseInt(messageDate));
				Database.instance().deleteMessageUnderDate(deleteMessageDate);
			}

			String notifyDate = Database.instance().selectConfig("auto_delete_notify");
			if(notifyDate.isEmpty()) {
				notifyDate = ""+AutoDeleteSelectionDialog.getDefaultDeleteDate();
			}
			if (notifyDate!=null && !notifyDate.equals("") && !notifyDate.equals("0")) {
				String deleteNotifyDate = StringUtil.getUnderDateString(Integer.parseInt(notifyDate));
				Database.instance().deleteAlarmUnderDate(deleteNotifyDate);
			}
			// The server only gets a badge total when push badges are enabled.
			if (BaseDefine.getUsePushBadge()) {
				sendBadgeCountTotalToServer();
			}
		}
		catch(Exception e){
		}
	}

	protected static void sendBadgeCountTotalToServer() {
		// The count runs 1000 ms later on the main looper, after the deletions above have
		// finished. Only enabled tabs add their unread counts. For example, 2 alerts plus 3 chats
		// with the message tab disabled gives "BADGE_TOTAL_COUNT", a tab, the user id, a tab, then
		// 5.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Log.d("AtSmart", "[MainActivity] sendBadgeCountTotalToServer");
				int totalCount = 0;
				totalCount+= (BaseDefine.getUseNotifyTab()) ? Database.instance().selectUnreadAlarmCount() : 0;
				totalCount+= (BaseDefine.getUseChattingTab()) ? Database.instance().selectUnreadChatContentAll() : 0;
				totalCount+= (BaseDefine.getUseMessageTab()) ? Database.instance().getUnreadMessageCount() : 0;
				String packet = "BADGE_TOTAL_COUNT\t" + BaseDefine.getMyId() + "\t" + totalCount;
				ServiceBinder.sendMessageToViews(MessageDefine.MSG_RELAY_TO_SERVER_PACKET,packet,0,0);
			}
		}, 1000);
	}

	/**
	 * If the service is running, it is sent "MobileICN" with the id and 0. Then the stored id is
	 * removed from three preference files, and the password from LoginInfo. commit() writes
	 * synchronously, so these values are gone before the in-memory id is cleared and the app
	 * exits.
	 */
	protected void LogoutProcess() {
		if (AtTalkService.getInstance() != null) {
			String msg = "MobileICN" + "\t" + BaseDefine.getMyId() + "\t" + "0";
			AtTalkService.getInstance().send(msg);
		}
		SharedPreferences pref = parent.getApplicationContext().getSharedPreferences("MyInfo2", 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.remove("id");
		editor.commit();

		pref = parent.getApplicationContext().getSharedPreferences("LoginInfo", 0);
		editor = pref.edit();
		editor.remove("id");
		editor.remove("password");
		editor.commit();

		pref = parent.getApplicationContext().getSharedPreferences("WalkieTalkieInfo", 0);
		editor = pref.edit();
		editor.remove("myId");
		editor.commit();
		BaseDefine.setMyId("");
		MainActivityTalk.mainExit();
	}
}
