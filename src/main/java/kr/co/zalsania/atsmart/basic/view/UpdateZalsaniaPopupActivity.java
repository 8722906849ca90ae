/*
 * Runs the app-update popup, showing the current and new version names from AppConfig. Pressing
 * the update button swaps the button row for the version texts and popup group and passes message
 * 101 to a handler on the main looper; the close button passes 200 and ends the activity. The
 * static updateNotification draws the download-progress (type 10006) and download-complete (type
 * 10007) notifications through the application context that onCreate stores in a static field, so
 * it only works once such an activity has been created. Each step catches and logs its own
 * exceptions, and the back key is ignored.
 */
package kr.co.zalsania.atsmart.basic.view;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.caverock.androidsvg.SVGImageView;

import java.io.File;

import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.R;

/**
 * update 팝업을 display하기 위한 Activity 클래스
 */
public class UpdateZalsaniaPopupActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Static so updateNotification can reach it without an instance; it stays null until onCreate
	 * runs, and a call made before that fails inside the try block and is only logged.
	 */
	private static Context appContext;	// 어플리케이션 컨텍스트
	private SVGImageView closeButton;
	private SVGImageView updateLogo;
	private TextView logoText;	 
	private ImageView logoImage;
	private TextView titleText = null;
	private TextView oldVersionText = null;
	private TextView newVersionText = null;
	private TextView messageText;
	private TextView downloadMsgText;
	private TextView waitMsgText;
	private Button updateButton;

	private RelativeLayout bottomFrame = null;
	// 실패한 경우를 위한 view
	LinearLayout failLayout = null;
	private TextView failMessageText = null;
    private Button failOkButton = null;

	private ViewGroup buttonGroup;
	private ViewGroup progressGroup;
	private ViewGroup popupGroup;

	public String oldVersionName;
	public String newVersionName;
	/**
	 * Empty until onCreate builds the path, and it stays empty if onCreate throws first.
	 */
	public String apkPath = "";
	String statusMessage;

	ProgressBar progressBar;
	TextView percentText;
	int progress = 0;
	int downloadAnimRes = R.drawable.update_download_anim;

	/**
	 * Bound to the main looper, so the 101 and 200 messages from onClick are handled later on the
	 * UI thread, after onClick returns; the handler is created with this activity.
	 */
	Handler handler = new UpdateHandler(this, Looper.getMainLooper());

    /**
     * Activity 생성자 메소드<br>
     * 각종 변수 초기화 및 layout 설정 실시
     */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("AtSmart", "[UpdateZalsaniaPopupActivity] ############ onCreate ############");
		try {
			/* 조건에 따라 적용되는 layout resource ID가 달라진다. */
			switch (21) {
			case 20:
				setContentView(R.layout.zalsania_update_popup_by_ex);
				break;
			default:
				setContentView(R.layout.zalsania_update_popup);
				break;
			}

			// Portrait is locked on every API level except 26 (O), where the requested orientation
			// is left unchanged.
			if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 세로화면 고정
			// Stored before initScreen and before any notification call needs it.
			appContext = getApplicationContext();

			// Update popup을 구성하는 view들 초기화
			initScreen();
	
			// Points at the download file in the public Downloads directory under the name given
			// by AppConfig, for example <Downloads>/<apk name>.
			apkPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), AppConfig.getApkFileName()).getPath();
			Log.d("AtSmart", "[UpdateZalsaniaPopupActivity] onCreate apk_path " + apkPath);
		} catch (Exception e) {
			Log.e("AtSmart", "[UpdateZalsaniaPopupActivity] onCreate Exception " + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Update popup을 구성하는 view들 초기화 수행
	 */
    private void initScreen() {
    	// All lookups share one try block, so if any view is missing the NullPointerException
    	// skips every later step, leaving those fields null and the version labels unset.
    	try {
    		// Close button 초기화
    		closeButton = (SVGImageView) findViewById(R.id.update_svg_close);
    		closeButton.setImageResource(R.drawable.svg_ic_title_close_b);
    		closeButton.setOnClickListener(this);
    		
    		// Update logo 초기화
    		updateLogo = (SVGImageView) findViewById(R.id.update_svg_update_logo);
    		switch (21) {
    		case 20:
    			// 앱 고유의 로고를 넣어준다
    			updateLogo.setBackgroundResource(R.drawable.logo);
    			break;
    		default:
    			updateLogo.setBackgroundResource(R.drawable.img_update_bg);
    			break;
    		}

    		// 새롭게 구성된 view들 초기화
    		titleText = (TextView) findViewById(R.id.update_title);
    		titleText.setTypeface(AppConfig.getTitleTypeface());
    		oldVersionText = (TextView) findViewById(R.id.update_old_version_title);
            oldVersionText.setTypeface(AppConfig.getDefaultTypeface());
    		newVersionText = (TextView) findViewById(R.id.update_new_version_title);
            newVersionText.setTypeface(AppConfig.getDefaultTypeface());
    		downloadMsgText = (TextView) findViewById(R.id.update_download_msg_sub);
            downloadMsgText.setTypeface(AppConfig.getDefaultTypeface());
    		waitMsgText = (TextView) findViewById(R.id.update_wait_msg_sub);
            waitMsgText.setTypeface(AppConfig.getDefaultTypeface());

    		bottomFrame = (RelativeLayout) findViewById(R.id.update_bottom_frame);
    		
    		// popup action을 실패한 경우에 대한 처리를 수행하기 위한 부분 초기화
    		failLayout = (LinearLayout) findViewById(R.id.btnUpdateFail);
    		failMessageText = (TextView) findViewById(R.id.tvUpdateFailMessage);
    		failMessageText.setTypeface(AppConfig.getDefaultTypeface());
    		failOkButton = (Button) findViewById(R.id.btnUpdateFailOk);
	        failOkButton.setOnClickListener(this);

	        // logo 관련 view 초기화
	        logoImage = (ImageView) findViewById(R.id.ivLogo);
	        logoImage.setBackgroundResource(R.drawable.icon);
	        logoText = (TextView) findViewById(R.id.tvlogo);
	        logoText.setText(R.string.app_name);

	        popupGroup = (ViewGroup) findViewById(R.id.update_popup_Group);
			buttonGroup = (ViewGroup) findViewById(R.id.btnUpdateGroup);
			progressGroup = (ViewGroup) findViewById(R.id.updateProgressGroup);

			// Update 버튼에 대한 event listener 설정
			updateButton = (Button) findViewById(R.id.btnUpdateOk);
			updateButton.setOnClickListener(this);

			// download 진행 상황을 display 해주기 위한 Progressbar와 Text 초기화
			progressBar = (ProgressBar) findViewById(R.id.updateProgressBar);
			percentText = (TextView) findViewById(R.id.tvUpdatePercent);
			messageText = (TextView) findViewById(R.id.tvUpdateMessage);
			messageText.setTypeface(AppConfig.getDefaultTypeface());

			// Version names are read only after all views exist, and each label becomes the
			// localized title, a colon and the name.
			oldVersionName = getOldVersion();
			newVersionName = getNewVersion();
			oldVersionText.setText(getString(R.string.oldVersion) + ": " + oldVersionName);
			newVersionText.setText(getString(R.string.newVersion) + ": " + newVersionName);
		} catch (Exception e) {
			Log.e("AtSmart", "[UpdateZalsaniaPopupActivity] initScreen Exception " + e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * Button에 대한 click 처리를 수행하는 메소드
	 */
	@Override
	public void onClick(View v) {
		try {
			// Views are matched by identity against the fields set in initScreen; clicks from any
			// other view do nothing.
			if (v == updateButton) {
				// Update 시작 (download 시작)
				buttonGroup.setVisibility(View.GONE);
            	oldVersionText.setVisibility(View.VISIBLE);
            	newVersionText.setVisibility(View.VISIBLE);
            	popupGroup.setVisibility(View.VISIBLE);
				handler.sendEmptyMessage(101);
			} else if (v == closeButton) {
				// Update를 취소하고 popup을 종료
				handler.sendEmptyMessage(200);
				finish();
			}
			else if (v == failOkButton) {
				finish();
			}
		} catch (Exception e) {
			Log.e("AtSmart", "[UpdateZalsaniaPopupActivity] onClick Exception " + e.toString());
			e.printStackTrace();
		}
	}
	
	@Override
    protected void onResume() {
		super.onResume();
		Log.d("AtSmart", "[UpdateZalsaniaPopupActivity] ############ onResume ############");
    }
	
	@Override
    protected void onStop() {
		super.onStop();
	}
	
	@Override 
	protected void onDestroy() {
		Log.d("AtSmart", "[UpdateZalsaniaPopupActivity] ############ onDestroy ############");
		super.onDestroy();
	}

    /**
     * Left empty so the back key does not close the popup; it closes only through the close or
     * fail OK buttons.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Notification bar 기능 구현
     * 
     * @param type notification type
     * @param text notification에 display될 문자열
     * @param icon notification에 사용할 icon image
     * @param current progress 현재 상태
     * @param max progress 최대 상태
     */
	public synchronized static void updateNotification(int type, String text, int icon, int current, int max) {
		try {
			Log.i("AtSmart", "[UpdateZalsaniaPopupActivity] onText Notification type : " + type);
			Notification notification;
			NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
			switch (type) {
			// Progress notification: text is only tested for null, while the percentage and the
			// bar come from current and max.
			case 10006:
				if (text != null){
					String strProgress;
					notification = new Notification.Builder(appContext).getNotification();
					notification.icon = icon;
	                notification.flags |= Notification.FLAG_AUTO_CANCEL;

	                String mPackage = appContext.getPackageName();
	                RemoteViews contentView = new RemoteViews(mPackage, R.layout.update_download_notification);

	                // OS별 font color 변화
					RemoteViews contentLLPView;
					// API 21 and later use the llp layout with black text, and older versions use
					// the base layout with white text; only the SDK level decides.
					if (android.os.Build.VERSION.SDK_INT >= 21) {
						mPackage = appContext.getPackageName();
						contentLLPView = new RemoteViews(mPackage, R.layout.update_download_notification_llp);
						contentLLPView.setTextColor(R.id.tvDownload, Color.BLACK);
						contentLLPView.setTextColor(R.id.tvlogo, Color.BLACK);
					}
					else {
						mPackage = appContext.getPackageName();
						contentLLPView = new RemoteViews(mPackage, R.layout.update_download_notification);
						contentLLPView.setTextColor(R.id.tvDownload,  Color.WHITE);
						contentLLPView.setTextColor(R.id.tvlogo, 	  Color.WHITE);
					}

					contentLLPView.setImageViewResource(R.id.icon, notification.icon);
                    // The division is done in float and then truncated: current 37 of max 120
                    // gives 30.83, shown as 30%. With max 0 the result is Integer.MAX_VALUE for a
                    // nonzero current, and 0 when current is also 0.
                    strProgress = String.valueOf((int)((float)current / max * 100));
					contentLLPView.setTextViewText(R.id.tvDownload, strProgress + "%");
					contentLLPView.setProgressBar(R.id.progress_bar, max, current, false);

					// Below API 24 the framework's status_bar_latest_event_content container
					// inside the existing contentView is emptied and refilled with the custom
					// view; from 24 on, the custom view replaces contentView whole.
					if (Build.VERSION.SDK_INT < 24) {
						Resources systemResources = appContext.getResources();
						int progressBarLayoutId = Resources.getSystem().getIdentifier("status_bar_latest_event_content", "id", "android");
						notification.contentView.removeAllViews(progressBarLayoutId);
						notification.contentView.addView(progressBarLayoutId, contentLLPView);
					} else {
						notification.contentView = contentLLPView;
					}

					// If the PendingIntent cannot be created, the failure is logged and the
					// notification is still posted without a content intent.
					try {
						notification.contentIntent = PendingIntent.getActivity(appContext, 0, new Intent(), 0);
					} catch (Exception e) {
						Log.e("AtSmart", "[UpdateZalsaniaPopupActivity] PendingIntent setting error : " + e.toString());
						e.printStackTrace();
					}

					notificationManager.notify(type, notification);
				}
				else{
					notificationManager.cancel(type);
				}
				break;
			case 10007:
				// Completion notification: it is posted only when text equals the
				// download-complete string, so any other non-null text posts nothing and leaves an
				// earlier notification in place.
				if (text != null){
					notification = new Notification();
					notification.icon = icon;
	                notification.flags |= Notification.FLAG_AUTO_CANCEL;
	                
	                if (text.equals(appContext.getString(R.string.update_file_downlaod_complete))) {
	                	Log.d("AtSmart", "[UpdateZalsaniaPopupActivity] download complete notification !!!");

	                    RemoteViews contentView;
	                    // As in the progress case, the SDK level alone chooses between the
	                    // dark-text and light-text layouts.
	                    if (android.os.Build.VERSION.SDK_INT >= 21){
	                        String mPackage = appContext.getPackageName();
	                        contentView = new RemoteViews(mPackage, R.layout.update_download_complete_notification_llp);
							contentView.setTextColor(R.id.text1, Color.BLACK);
							contentView.setTextColor(R.id.text2, Color.DKGRAY);
	                    }
	                    else {
	                        String mPackage = appContext.getPackageName();
	                        contentView = new RemoteViews(mPackage, R.layout.update_download_complete_notification);
	                        contentView.setTextColor(R.id.text1, 		Color.WHITE);
							contentView.setTextColor(R.id.text2, 	Color.rgb(179, 198, 210));
	                    }
	                    
	                    contentView.setImageViewResource(R.id.icon, notification.icon);
	                	contentView.setTextViewText(R.id.text1, text);
	                	
	                	notification.contentView = contentView;
	                    try {
	                    	notification.contentIntent = PendingIntent.getActivity(appContext, 0, new Intent(), 0);
	                    } catch (Exception e) {
	                    	Log.e("AtSmart", "[UpdateZalsaniaPopupActivity] PendingIntent setting error : " + e.toString());
	                    	e.printStackTrace();
	                    }
	                    
	                    notificationManager.notify(type, notification);
	                }
				}
				else{
					notificationManager.cancel(type);
				}
				break;
			}
		} catch (Exception e) {
			Log.e("AtSmart", "[UpdateZalsaniaPopupActivity] onText Error : " + e.toString());
			e.printStackTrace();
		}
		// Logged on every call, whether or not a notification was posted.
		Log.d("AtSmart", "[UpdateZalsaniaPopupActivity] onText Notification[E]");
	}

    /**
     * 현재 App의 버전 이름 리턴
     */
	public String getOldVersion() {
		// Reads AppConfig's static field directly, so the value is whatever was stored there
		// before initScreen runs.
		return AppConfig.oldAppVersion;
	}

    /**
     * 업데이트할 App의 버전 이름 리턴
     */
	public String getNewVersion() {
		return AppConfig.newAppVersion;
	}
}
