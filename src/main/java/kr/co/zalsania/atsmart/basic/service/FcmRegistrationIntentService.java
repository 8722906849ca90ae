/*
 * Fetches the Firebase Cloud Messaging token for the app's sender ID and stores it in
 * AppConfig.fcmToken when it differs from the value already there. On Android 8.0 and later, the
 * work runs as a foreground service under a notification on channel AtSmart8_default with id 1000.
 * The finally block removes that notification on every exit path, including the early return when
 * the token has not changed. Exceptions are passed to AppConfig.logException and leave the stored
 * token untouched.
 */
package kr.co.zalsania.atsmart.basic.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.R;

public class FcmRegistrationIntentService extends IntentService{

	public FcmRegistrationIntentService() { super("FcmRegistrationIntentService"); }

	@Override
	protected void onHandleIntent(Intent intent) {
		String token = null;
		try {

			// The channel has to exist before a notification on that ID can be built and shown on
			// API 26 and later.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
				AppConfig.writeLog(getApplicationContext(), "AtSmart", "[FcmRegistrationIntentService] onHandleIntent fcm startForeground set Channel", 0);
				String NOTIFICATION_CHANNEL_ID = "AtSmart8_default";
				NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
						getString(R.string.app_name),
						NotificationManager.IMPORTANCE_DEFAULT);
				NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.createNotificationChannel(notificationChannel);
				Notification.Builder builder = null;

				builder = new Notification.Builder(getBaseContext(), NOTIFICATION_CHANNEL_ID);
				builder.setChannelId(NOTIFICATION_CHANNEL_ID);
				builder.setSmallIcon(R.drawable.icon)
						.setContentTitle(getString(R.string.app_name))
						.setContentText("PUSH Check");
				startForeground(1000, builder.build());
			}

			String senderId = FirebaseApp.getInstance().getOptions().getGcmSenderId();
			// getToken blocks while it talks to the network, which is acceptable here because
			// onHandleIntent runs on the IntentService worker thread.
			token = FirebaseInstanceId.getInstance().getToken(senderId, "FCM");

			if (token != null) {
				// An unchanged token returns early; the finally block still runs, so the
				// foreground notification is removed in this case too.
				if (AppConfig.fcmToken != null && AppConfig.fcmToken.equals(token)) {
					return;
				}
				AppConfig.fcmToken = token;
				AppConfig.writeLog(getApplicationContext(), "AtSmart", "[FcmRegistrationIntentService] onHandleIntent fcm token Update Registered Successfully - token : " + token, 0);

			} else {
				AppConfig.writeLog(getApplicationContext(), "AtSmart", "[FcmRegistrationIntentService] onHandleIntent fcm token null", 0);
			}
		} catch (Exception e) {
			AppConfig.logException(getApplicationContext(), e);
		}finally{
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
				AppConfig.writeLog(getApplicationContext(), "AtSmart", "[FcmRegistrationIntentService] onHandleIntent fcm stopForeground", 0);
				// Passing true also removes the notification posted by startForeground.
				stopForeground(true);
			}
		}
	}
}
