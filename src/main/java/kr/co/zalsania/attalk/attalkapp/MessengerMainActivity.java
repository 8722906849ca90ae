package kr.co.zalsania.attalk.attalkapp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import kr.co.zalsania.attalk.attalkapp.config.PersonalView;
import kr.co.zalsania.attalk.attalkapp.database.Database;
import kr.co.zalsania.attalk.attalkapp.lock.LockManager;
import kr.co.zalsania.attalk.attalkapp.permissionView.PermissionsView;
import kr.co.zalsania.attalk.attalkapp.update.UpdateCheckThread;
import kr.co.zalsania.attalk.attalkapp.update.Updater;
import kr.co.zalsania.attalk.attalkapp.util.TimerRest;
import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.view.MessengerActivity;
import kr.co.zalsania.attalk.resource.EmoticonManager;
import kr.co.zalsania.attalk.service.AtTalkService;
import kr.co.zalsania.attalk.service.badge.NotificationReceiver;

/**
 * 메인 화면의 기반 Activity.<br/>
 * 서비스를 시작하고 권한 확인, 개인정보 동의, 로그인을 차례로 거친 뒤 메인 UI(MainBase)를 ViewPager2에 붙인다.
 */
public abstract class MessengerMainActivity extends MessengerActivity implements MainBase.onTabSelectedListener {
	private static final String MAIN_TAG = "MessengerMainActivityTAG";

	public static MessengerMainActivity messengerMainActivity = null;

	protected ViewPager2 mPager = null;
	protected MainBase mainUI = null;
	protected TimerRest timerRest = null;

	/** MainActivity를 상속받는 클래스가 자신이 맡은 View타입의 MainActivity를 return한다. */
	protected abstract Activity getMainActivity();
	/** 자신이 만들어 사용하는 MainUI를 리턴한다. */
	protected abstract MainBase getMainUI(FragmentActivity activity, MainBase.onTabSelectedListener listener);
	public abstract Class getMainClass();
	public abstract Class getLoginClass();
	protected abstract boolean privacyPolicy();
	public abstract boolean checkOther();
	public abstract void onLogin();
	protected abstract void updateCheck(String id);

	public static MessengerMainActivity Instance() {
		return messengerMainActivity;
	}

	public static MessengerMainActivity getContent() {
		return messengerMainActivity;
	}

	/** 서비스를 멈추고 열려 있는 화면을 모두 닫는다. */
	public static void mainExit() {
		Log.d(MAIN_TAG, "mainExit");
		Context context = BaseDefine.getContext();
		if (context != null) {
			context.stopService(new Intent(context, AtTalkService.class));
		}
		if (messengerMainActivity != null) {
			messengerMainActivity.finish();
		}
		if (messengerActivities != null) {
			clearAllActivity();
		}
	}

	protected ActivityResultLauncher<Intent> permissionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
		@Override
		public void onActivityResult(ActivityResult result) {
			Log.d(MAIN_TAG, "permission result : " + result.getResultCode());
			if (result.getResultCode() == RESULT_OK) {
				checkPrivacy();
			} else {
				mainExit();
			}
		}
	});

	protected ActivityResultLauncher<Intent> privacyLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
		@Override
		public void onActivityResult(ActivityResult result) {
			Log.d(MAIN_TAG, "privacy result : " + result.getResultCode());
			if (result.getResultCode() == RESULT_OK) {
				BaseDefine.putIntSharePref(getApplicationContext(), "PREF_PERSONAL_AGREE_INDEX", 1);
				Database.instance(getApplicationContext()).updateConfig("ISPERSONAL", "Y");
				checkLogin();
			} else {
				mainExit();
			}
		}
	});

	protected ActivityResultLauncher<Intent> loginLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
		@Override
		public void onActivityResult(ActivityResult result) {
			Log.d(MAIN_TAG, "login result : " + result.getResultCode());
			if (result.getResultCode() == RESULT_OK) {
				showMain();
			} else {
				mainExit();
			}
		}
	});

	/** 잠금 간격(lock_interval)이 지나면 TimerRest가 보내는 방송으로 잠금 화면을 띄운다. */
	protected BroadcastReceiver timeoutReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(MAIN_TAG, "user interaction timeout");
			needPinEntry = true;
			LockManager.getInstance().onResume(MessengerMainActivity.this);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		messengerMainActivity = this;
		BaseDefine.init(getApplicationContext(), getMainClass());
		// 앱의 데이터베이스(알림 보관 등)를 연다: 서비스가 받은 알림은 여기에 저장된다.
		Database.instance(getApplicationContext());
		BaseDefine.setMainActivity(getMainActivity());
		// PIN을 서버에 등록하는 회사는 잠금 켜기/끄기가 없다: 로그인 때 PIN 등록(LockManager.onLogin)을 연다.
		LockManager.mustUsePin = BaseDefine.getUsePinRegisterServerAuth();
		setNeedPinLockListener(new NeedPinLockListener() {
			@Override
			public void onNeedPinLock(MessengerActivity activity) {
				LockManager.getInstance().onResume(activity);
			}
		});

		setContentView(R.layout.activity_main);
		mPager = findViewById(R.id.viewpager);
		// Built here: the main UI registers for activity results, which must happen before the activity starts.
		mainUI = getMainUI(this, this);
		mPager.setAdapter(mainUI);
		mPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
			@Override
			public void onPageSelected(int position) {
				mainUI.onSelectTab(mainUI.getDefineTabCode(position));
			}
		});

		startService(new Intent(this, AtTalkService.class));
		EmoticonManager.instance().emoticonSetting(getApplicationContext());

		ContextCompat.registerReceiver(this, timeoutReceiver, new IntentFilter(BaseDefine.AM_USERINTERACTION_TIMEOUT), ContextCompat.RECEIVER_NOT_EXPORTED);
		timerRest = new TimerRest(24 * 60 * 60 * 1000L, 60 * 1000L);
		timerRest.start();

		checkPermission();
	}

	/** 1단계: 부족한 권한이 있으면 권한 화면을 띄운다. */
	protected void checkPermission() {
		if (PermissionsView.needPermissionCheck(this)) {
			setWaitForResult();
			permissionLauncher.launch(new Intent(this, PermissionsView.class));
		} else {
			checkPrivacy();
		}
	}

	/** 2단계: 개인정보 처리 동의가 없으면 동의 화면을 띄운다. */
	protected void checkPrivacy() {
		if (privacyPolicy() && BaseDefine.getPersonInfoAgree(this) == 0) {
			setWaitForResult();
			privacyLauncher.launch(new Intent(this, PersonalView.class));
		} else {
			checkLogin();
		}
	}

	/** 3단계: 저장된 사용자가 없으면 로그인 화면을 띄운다. */
	protected void checkLogin() {
		if (BaseDefine.getMyId().isEmpty()) {
			setWaitForResult();
			loginLauncher.launch(new Intent(this, getLoginClass()));
		} else {
			showMain();
		}
	}

	/** 로그인된 상태: 업데이트를 확인한다. */
	protected void showMain() {
		if (!checkOther()) {
			return;
		}
		updateCheck(BaseDefine.getMyId());
	}

	/**
	 * 알림이나 방송 팝업에서 실행된 경우 전달된 extra에 따라 탭을 옮기거나 대화방을 연다.<br/>
	 * 대화방 열기와 탭 선택은 서비스에 연결된 화면으로 전달되므로, 처음 실행될 때는 서비스 연결 뒤에 부른다.
	 */
	protected void processNotifyExtras(Intent intent) {
		if (intent == null || mainUI == null) {
			return;
		}
		if (intent.getStringExtra("moveTab") != null) {
			Log.d(MAIN_TAG, "moveTab : " + intent.getStringExtra("moveTab"));
			intent.removeExtra("moveTab");
			updateTab(BasicDefine.TAB_MESSAGE);
		}
		if (intent.hasExtra("launch_type")) {
			int type = intent.getIntExtra("launch_type", -1);
			intent.removeExtra("launch_type");
			NotificationReceiver.notifyProcess(intent.getStringExtra("key"), type, intent.getStringExtra("title"), intent.getStringExtra("arg"), false);
		}
		if (intent.getStringExtra("RoomId") != null) {
			// the room of the message service's notification or an SSO link, opened as a chat notification's
			String roomId = intent.getStringExtra("RoomId");
			intent.removeExtra("RoomId");
			NotificationReceiver.notifyProcess(roomId, 1, null, null, false);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		processNotifyExtras(intent);
	}

	public void updateTab(int tabCode) {
		if (mainUI == null) {
			return;
		}
		mainUI.onSelectTab(tabCode);
		mPager.setCurrentItem(mainUI.getTabIndex(tabCode));
	}

	protected void updateCheckThreadStart(String id, UpdateCheckThread.OnNeedUpdateListener listener) {
		String url = BaseDefine.UPDATE_URL;
		if (url.isEmpty()) {
			url = getString(kr.co.zalsania.attalk.resource.R.string.UPDATE_URL);
		}
		Log.d(MAIN_TAG, "updateCheck id:" + id + ", url:" + url);
		new UpdateCheckThread(url, listener);
	}

	protected void update(String url) {
		Intent intent = new Intent(this, Updater.class);
		intent.putExtra("url", url);
		startActivity(intent);
	}

	@Override
	public String getStatusColor() {
		return "#FFFFFFFF";
	}

	@Override
	public boolean isStatusBarTextWhite() {
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mainUI != null) {
			mainUI.Resume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mainUI != null) {
			mainUI.Pause();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mainUI != null) {
			mainUI.Suspend();
		}
	}

	@Override
	protected boolean onBackPressedReallyFinish() {
		if (mainUI != null) {
			if (mainUI.isSearchMode() || mainUI.onBackPressedDispatcher()) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		if (mainUI != null) {
			mainUI.onDestroy();
			mainUI = null;
		}
		if (timerRest != null) {
			timerRest.cancel();
			timerRest = null;
		}
		unregisterReceiver(timeoutReceiver);
		if (messengerMainActivity == this) {
			messengerMainActivity = null;
			BaseDefine.setMainActivity(null);
		}
		super.onDestroy();
	}
}
