/*
 * Runs as a short-lived foreground service that turns an incoming broadcast message into a
 * lock-screen popup. Each start command reads the sender and content extras and launches
 * LockScreenOnActivity with them. It then posts a minimal-importance notification on its own
 * channel so the service can run in the foreground. Finally it schedules its own stop three
 * seconds later through a main-looper handler, and onDestroy drops the foreground state together
 * with that notification.
 */
package kr.co.zalsania.attalk.resource.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import kr.co.zalsania.attalk.resource.R;

public class BroadcastMessageService extends Service implements View.OnClickListener {

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("AtSmart", "BroadcastMessageService start");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("AtSmart", "BroadcastMessageService onStartCommand");

        // Either extra may be null. The popup shows empty text unless both are present.
        String user = intent.getStringExtra("BM_USER");
        String content = intent.getStringExtra("BM_CONTENT");
        Intent bmIntent = new Intent(this, LockScreenOnActivity.class);
        // NEW_TASK is needed to start an activity from a service context. REORDER_TO_FRONT brings
        // an already running popup forward rather than stacking a second one.
        bmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        bmIntent.putExtra("user", user);
        bmIntent.putExtra("content", content);
        startActivity(bmIntent);

        // Creating a channel with an id that already exists does not add a second channel, so this
        // runs on every start without piling up channels. IMPORTANCE_MIN keeps the notification
        // itself quiet.
        String CHANNEL_ID = "sCalling_bm_channel_id";
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                getString(R.string.app_name),
                NotificationManager.IMPORTANCE_MIN);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
        Notification.Builder builder = new Notification.Builder(getBaseContext(), CHANNEL_ID);
        builder.setChannelId(CHANNEL_ID);
        builder.setSmallIcon(R.drawable.noti_siren)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("비상동보 알림");

        // From Q on, startForeground takes a foreground service type, here the phone-call type.
        // Both paths use the same notification id, so repeated starts replace one notification
        // rather than adding more.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            startForeground(4514, builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL);
        else
            startForeground(4514, builder.build());
        Log.d("AtSmart", "BroadcastMessageService startForeground channel");

        // stop the service shortly after the popup has been launched
        handler.sendEmptyMessageDelayed(1000, 3000);

        // If the process is killed before stopSelf runs, the system restarts the service and hands
        // it the last intent again.
        return Service.START_REDELIVER_INTENT;
    }
    /**
     * Runs on the main looper, so stopSelf executes on the same thread as the lifecycle callbacks.
     * Message code 1000 is the only one it acts on.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==1000) {
                stopSelf();
            }

            super.handleMessage(msg);
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Log.d("AtSmart", "BroadcastMessageService onDestroy");
        // STOP_FOREGROUND_REMOVE leaves the foreground state and also removes the notification.
        stopForeground(STOP_FOREGROUND_REMOVE);
    }

    @Override
    public void onClick(View v) {
    }
}
