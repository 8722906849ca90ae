/*
 * Shows a short-lived message alert as a non-focusable overlay near the top of the screen. Each
 * start command inflates the alert view and attaches it only if that has not been done yet. It
 * then fills the title, message and sender image from the intent extras and schedules message 0 on
 * autoHideHandler 3 seconds later, after cancelling any pending one. When no cached profile bitmap
 * exists, a ProfileImageLoader runs on AsyncTask's executor. dismiss detaches the view, clears the
 * window manager reference and stops the service; onDestroy also calls it.
 */
package kr.co.zalsania.atsmart.basic.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Map;

import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.attalk.resource.control.CircleImageView;
import kr.co.zalsania.atsmart.basic.util.AttachmentUtil;

public class AlwaysService extends Service{

	private WindowManager windowManager;
	private View alertView;
	private LayoutInflater inflater;
	private WindowManager.LayoutParams layoutParams;
	private TextView detailMessageView;
	private TextView titleView;

	String userId = "";
	CircleImageView userImage;
	Bitmap userBitmap = null;
	/**
	 * Both handlers run on the main looper, the thread where the overlay view must be changed.
	 */
	public Handler messageHandler = new MessageHandler(this, Looper.getMainLooper());
	public Handler autoHideHandler = new AutoHideHandler(this, Looper.getMainLooper());
	Html.ImageGetter imageGetter = new AlertImageGetter(this);
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	private void requestProfileImage(){
		AsyncTask.execute(new ProfileImageLoader(this));
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			// When an alert is already shown, its pending message is cancelled so that the
			// 3-second timer restarts for the new content.
			if(alertView != null && windowManager != null){
				autoHideHandler.removeMessages(0);
			}
			/*
			 * Create the alert layout when object alertView is null.
			 */
			if (alertView == null) {
				/*
				 * The LayoutInflater class is used to instantiate layout
				 * XML file into its corresponding View objects.
				 * It is used to build the layout for an activity
				 */
				inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				/*
				 * Set the alert layout to alertView object by inflater
				 */
				alertView = inflater.inflate(R.layout.alert_active_message, null);
				alertView.setOnTouchListener(new AlertTouchListener(this));
			}
			/*
			 * WindowManager.LayoutParams takes a lot of parameters to
			 * set the  layout parameters of its children.
			 */
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// A new params object is built on every start, but it only takes effect when the
				// view is first added below. A view that is already attached keeps its earlier
				// params.
				layoutParams = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
						PixelFormat.TRANSLUCENT);
			}else{
				layoutParams = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.TYPE_PHONE,
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
						PixelFormat.TRANSLUCENT);
			}
			layoutParams.gravity = Gravity.TOP;//실질적인  팝업창의 실제 위치를 지정하겠다.
			// 0.10 moves the alert down by a tenth of the screen height.
			layoutParams.verticalMargin = (float)0.10;
			
			//Add the view to the window
			if(windowManager == null) {
				// A null windowManager marks the view as not attached. dismiss resets it, so the
				// next start adds the view again.
				windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
				windowManager.addView(alertView, layoutParams);
			}

	        //Get the widgets reference from XML layout
	        detailMessageView = (TextView) alertView.findViewById(R.id.active_detailMessage);

	        String title = intent.getStringExtra("TITLE");
			String message = intent.getStringExtra("MESSAGE");
			String roomId = intent.getStringExtra("RoomId");
			if(message != null && message.indexOf("ATTACH://") == 0){
				String fileName =  AttachmentUtil.getFileName(message);
				message = fileName + " " + getString(R.string.fileReceiveMsg);
			}
			userId = intent.getStringExtra("userId");
			userImage = (CircleImageView)alertView.findViewById(R.id.active_detailUserImage);
			Bitmap profImage = null;

			// The bitmap is looked up in AppConfig by user id. When it is missing, alerts for the
			// note room use the built-in profile drawable and all other alerts run
			// ProfileImageLoader.
			profImage = AppConfig.getUserBitmap(userId);
			if(profImage != null){
				if(Build.VERSION.SDK_INT >= 16) {
					userImage.setImageDrawable(toDrawable(profImage));
				}		else
				{
					userImage.setImageDrawable(toDrawable(profImage));
				}

			}else{
				if("note".equals(roomId))
				{
					userImage.setImageResource(R.drawable.img_profile_72x72);
				}else {
					requestProfileImage();
				}
			}
			String titleMsg = title;
			// HTML and plain line breaks become spaces so the title fits on one line. Neither
			// pattern contains regex metacharacters, so both match literally.
			titleMsg = titleMsg.replaceAll("<br />"," ");
			titleMsg = titleMsg.replaceAll("\n"," ");
			if(AppConfig.isEmoticonEnabled()) {
				// Emoticon replacement applies only to real chat rooms: roomId must not be null,
				// empty, "message" or "note".
				if (roomId != null && !roomId.equals("") && !roomId.equals("message") && !roomId.equals("note")) {

					// The emoticon map is loaded the first time it is found empty.
					if(AppConfig.emoticons.size() <= 0)
					AppConfig.loadEmoticons(getApplicationContext());

					// A message counts as an emoticon only when it is exactly one slash-delimited
					// token. For "/smile/", the second slash is at index 6 and 6 + 1 equals the
					// length 7, so the whole text is compared with the map values. "/smile/ hi"
					// fails the length test and is shown as typed. A match replaces the text with
					// the emoticon string resource.
					if (message != null && !message.equals("") && !message.trim().equals("")) {
						String fStr = Character.toString(message.charAt(0));
						if (fStr.equals("/")) {
							int msgIdx = message.indexOf("/", 1);
							if (msgIdx > 0) {
								if (msgIdx + 1 == message.length()) {
									String msgStr = message.subSequence(0, msgIdx + 1).toString();
									if (msgStr != null) {
										for (Map.Entry<String, String> entry : AppConfig.emoticons.entrySet()) {
											if (msgStr.equals(entry.getValue())) {
												message = getString(R.string.emoticon);
												break;
											}
										}
									}
								}
							}
						}
					}
				}
			}
	        detailMessageView.setText(message);

			titleView = (TextView) alertView.findViewById(R.id.active_alertDialogTitle);
			titleView.setText(titleMsg);
			
			autoHideHandler.sendEmptyMessageDelayed(0, 3000);	//3초동안 노출 후 자동 숨김
		}catch(Exception ex){
			ex.printStackTrace();
			// getParent is non-null only while the view is attached, so a partly filled alert
			// still has its hide message rescheduled.
			if(alertView != null && alertView.getParent() != null){
				autoHideHandler.removeMessages(0);
				autoHideHandler.sendEmptyMessageDelayed(0, 3000);	//3초동안 노출 후 자동 숨김
			}
		}
		// START_NOT_STICKY means a killed service is not restarted, so an alert lost with its
		// process is not shown again.
		return START_NOT_STICKY;
	}

	/**
	 * Wraps the bitmap with this service's resources so that it is scaled for the screen density.
	 */
	public Drawable toDrawable(Bitmap bmp) {
		if(Build.VERSION.SDK_INT >= 16) {
			return new BitmapDrawable(getResources(), bmp);
		}else{
			return new BitmapDrawable(getResources(), bmp);
		}
	}

	/**
	 * Reverse lookup from an emoticon value to its key; returns an empty string when no entry
	 * matches.
	 */
	private String findEmoticonName(String value){
		String name = "";
		for(Map.Entry<String, String> entry : AppConfig.emoticons.entrySet()) {
			if(entry.getValue().equals(value)){
				name = entry.getKey();
				break;
			}
		}
		return name;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		dismiss();

	}

	//Close the alert window
	public void dismiss() {
		// The guard makes repeated calls, such as onDestroy after an earlier dismiss, do nothing.
		// stopSelf ends the service once the alert is gone.
		if(alertView != null && windowManager != null){
			windowManager.removeView(alertView);
			windowManager = null;
			alertView = null;
			stopSelf();
		}
	}
}
