package kr.co.zalsania.attalk.app_talk;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import kr.co.zalsania.attalk.attalkapp.MainBase;
import kr.co.zalsania.attalk.attalkapp.MessengerMainActivity;
import kr.co.zalsania.attalk.attalkapp.update.UpdateCheckThread;
import kr.co.zalsania.attalk.resource.dialog.ConfirmDialog;
import kr.co.zalsania.attalk.service.binder.ServiceBindListener;
import kr.co.zalsania.attalk.service.binder.ServiceBinder;
import kr.co.zalsania.attalk.user.useraction.UserActionManager;

/**
 * Activity for the talk main screen. It owns its own service binder and drives the update flow in
 * a fixed order: confirm prompt, then the install permission check, then the download.
 */
public class MainActivityTalk extends MessengerMainActivity implements ServiceBindListener {

	private static final int MSG_PERMISSIONS_CHECK = 10008;
	protected final String TAG = "MainActivityTalkTAG";
	public ServiceBinder binder;
	protected final int MSG_UPDATE = 24577;
	private String downloadUrl = null;
	protected boolean doNotUpdate = false;
	protected MainTalk mainTalk = null;
	protected Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			if (msg.what == MSG_UPDATE) {
				String url = (String) msg.obj;
				ConfirmDialog confirm = new ConfirmDialog(MainActivityTalk.this, getString(kr.co.zalsania.attalk.attalkapp.R.string.update_request), new ConfirmDialog.OnConfirmDialogListener() {
					@Override
					public void OnConfirmResult(boolean b) {
						// Set on either answer, so updateCheck stops offering the update for this
						// activity instance once the user has replied.
						doNotUpdate = true;
						if (b) {
							downloadUrl = url;
							// Accepting does not download at once; the URL is kept so the
							// permission step, or its result callback, can start the download.
							handler.sendEmptyMessage(MSG_PERMISSIONS_CHECK);
						}
					}
				});
				confirm.show();

			} else if (msg.what == MSG_PERMISSIONS_CHECK) {
				//부족한 앱 권한을 확인하여 권한 확인창 띄우기
				if (!getPackageManager().canRequestPackageInstalls()) { //다운로드 된 파일 설치를 위해 다운로드 받은 앱에 대한 권한을 요구함.
					//권한이 없는 경우 알럿 다이얼로그를 표시하여 권한 요청
					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivityTalk.this);
					builder.setTitle(getString(kr.co.zalsania.attalk.resource.R.string.install_permission_title));
					builder.setMessage(getString(kr.co.zalsania.attalk.resource.R.string.install_permission_info))
							.setCancelable(false)
							.setPositiveButton(getString(kr.co.zalsania.attalk.resource.R.string.ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
									intent.setData(Uri.parse(String.format("package:%s", getPackageName())));
									// The answer arrives in installLauncher's callback, which
									// checks the permission again before downloading.
									installLauncher.launch(intent);
									dialogInterface.dismiss();
								}
							}).setNegativeButton(getString(kr.co.zalsania.attalk.resource.R.string.cancel), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									dialogInterface.dismiss();
								}
							});
					AlertDialog installPermissionAllow = builder.create();
					installPermissionAllow.show();
				} else { //권한이 이미 존재하는 경우 다운로드 시작
					update(downloadUrl);
				}
			}
		}
	};

	/** MainActivity를 상속받는 클래스에서 구현하는 메소드로 자신이 맡은 View타입이 가진 MainActivity를 return한다. */
	@Override
	protected Activity getMainActivity() {
		return this;
	}

	/** 자신이 만들어 사용하고 있는 MainUI를 리턴한다. OnTabSelectedListener를 넘겨준다. */
	@Override
	protected MainBase getMainUI(FragmentActivity activity, MainBase.onTabSelectedListener listener) {
		// One MainTalk per activity, so its binder and badge manager are not built twice.
		// onDestroy clears it.
		if(mainTalk == null){
			mainTalk = new MainTalk(activity, listener);
		}
		return mainTalk;
	}

	/** 자신이 사용하고 있는 MainUI 파일의 MainActivity를 리턴한다. */
	@Override
	public Class getMainClass() {
		return getClass();
	}

	/** 자신이 사용하고 있는 LoginUI 파일의 LoginActivity를 리턴한다. */
	@Override
	public Class getLoginClass() {
		return null;
	}

	/** 자신이 사용하고 있는 MainActivity의 OnTabSelectedListener를 호출하여 Fragment를 변경한다. */
	@Override
	public void onTabSelected(int currentTab) {
		mPager.setCurrentItem(currentTab);
	}

	/** 자신이 사용하고 있는 MainActivity의 프라이버시 처리가 필요한 경우 true를 아닌경우 false를 리턴한다. */
	@Override
	protected boolean privacyPolicy() {
		return true;
	}

	/** 자신이 사용하고 있는 MainActivity의 기타처리가 필요한 있으면 true를 아닌경우 false를 리턴한다. */
	@Override
	public boolean checkOther(){return true;}

	public void clearEnix() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered after super.onCreate and released in onDestroy.
		binder = new ServiceBinder(this, handler, this);
		binder.register();
	}

	@Override
	public void onServiceConnected() {
		// each binder waits for the service on its own timer: the extras go on once the one that opens rooms listens
		if (!UserActionManager.userActionReady) {
			if (!isDestroyed())
				handler.postDelayed(this::onServiceConnected, 100);
			return;
		}
		processNotifyExtras(getIntent());
	}

	@Override
	public void onServiceDisConnected() {

	}

	@Override
	public void onLogin() {
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mainTalk = null;
		if (binder != null) {
			binder.unregister();
			// Cleared after unregistering, so a repeated onDestroy skips this block.
			binder = null;
		}
		clearEnix();
	}

	@Override
	protected void updateCheck(String id){
		// A null id never starts a check. After the user has answered the prompt, later checks are
		// skipped too.
		if(id == null){
			return;
		}
		if(doNotUpdate){
			return ;
		}
		updateCheckThreadStart(id, new UpdateCheckThread.OnNeedUpdateListener() {
			@Override
			public void needUpdate(String url) {
				// The listener's URL goes through the main-looper handler, so the dialog is built
				// on the UI thread.
				Message msg = handler.obtainMessage(MSG_UPDATE);
				msg.obj = url;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Registered as a field initializer so the launcher exists before the activity starts, as
	 * registerForActivityResult requires.
	 */
	protected ActivityResultLauncher<Intent> installLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
		@Override
		public void onActivityResult(ActivityResult o) {
			// The result code is ignored; only the current permission state decides whether the
			// download starts.
			if (getPackageManager().canRequestPackageInstalls()) { //사용자가 권한을 허용한 경우
				update(downloadUrl);
			}
		}
	});
}
