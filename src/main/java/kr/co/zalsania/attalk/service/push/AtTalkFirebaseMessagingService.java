/*
 * Turns incoming Firebase Cloud Messaging data pushes into app notifications, stored MCU records
 * or an audible alarm, and keeps the FCM token cached. onMessageReceived first checks the "msg"
 * entry for a complete MCU payload. If there is none, it parses each data entry as JSON and passes
 * its key, message and name to showNotify. showNotify filters control content, rewrites display
 * text and routes by key to notify. notify wakes the screen, applies per-category settings and
 * hands off to AtTalkGroupNotification. Broadcast messages can call setAlarm, whose volume and
 * ringtone state the main-thread handler restores later.
 */
package kr.co.zalsania.attalk.service.push;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.base.util.StringUtil;
import kr.co.zalsania.attalk.base.util.ULog;
import kr.co.zalsania.attalk.resource.service.BroadcastMessageService;
import kr.co.zalsania.attalk.service.MessageDefine;
import kr.co.zalsania.attalk.service.R;
import kr.co.zalsania.attalk.service.badge.AtTalkGroupNotification;
import kr.co.zalsania.attalk.service.badge.AtTalkNotificationManager;
import kr.co.zalsania.attalk.service.binder.ServiceBinder;

import org.json.JSONException;
import org.json.JSONObject;

public class AtTalkFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Called at the end of setAlarm, after the siren has started, through the static listener
     * field.
     */
    public interface AlarmServiceListener {
        void onAlarmReceived();
    }

    private static final String TAG = "AtTalkFirebaseMessagingServiceTAG";

    /**
     * This is static, so every service instance shares it. onNewToken calls it with refresh true
     * when it is set.
     */
    public static OnGmsTokenListener onGmsTokenListener;
    public static AlarmServiceListener listener;
    /**
     * This is alarm state shared by setAlarm and the handler. A non-null mAudioManager means an
     * alarm's volume change has not yet been undone.
     */
    private Ringtone ringtone = null;
    private AudioManager mAudioManager = null;
    /**
     * Holds the music-stream volume from before the first of any overlapping alarms; handler
     * message 1000 restores it.
     */
    private int originalVolume = 0;
    private int originalMaxVolume = 1;

    private static AtTalkFirebaseMessagingService firebase;

    /**
     * setAlarm posts message 1000 16000 ms after the siren starts. The volume is restored before
     * mAudioManager is cleared, so the next setAlarm sees no active alarm and saves a fresh
     * original volume.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                {
                    if (mAudioManager != null) {
                        Log.d(TAG, "handler audio set originalVolume");
                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
                        mAudioManager = null;
                    }

                    if (ringtone != null) {
                        Log.d(TAG, "handler ringtone stop");
                        ringtone.stop();
                        ringtone = null;
                    }
                }
                break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Delivers the token to listener with refresh false. A cached token is returned at once;
     * otherwise FirebaseApp is initialised and the token is fetched asynchronously. If the fetch
     * fails, listener is never called. BaseDefine.gmsToken must be non-null, because isEmpty is
     * called on it.
     */
    public static void getToken(final Context context, final OnGmsTokenListener listener) {

        String token = BaseDefine.gmsToken;
        if (!token.isEmpty()) {
            BaseDefine.LOG(BaseDefine.context, TAG, "getToken:" + token, 0);
            listener.OnGmsToken(token, false);
        } else {
            FirebaseApp.initializeApp(context.getApplicationContext());
            BaseDefine.LOG(BaseDefine.context, TAG, "getToken fcm initializeApp", 0);

            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    if (!task.isSuccessful()) {
                        BaseDefine.LOG(BaseDefine.context, TAG, "getToken fcm registration token successful fail return", 0);
                        return;
                    }

                    // Get new FCM registration token
                    String token = task.getResult();
                    // The token is cached before the callback, so later calls take the synchronous
                    // branch.
                    BaseDefine.gmsToken = token;
                    BaseDefine.LOG(BaseDefine.context, TAG, "getToken successful token:" + token, 0);
                    listener.OnGmsToken(token, false);
                }
            });
        }
    }

    /**
     * Reads interactivity through BaseDefine.context rather than this service, and reports false
     * when that context is unset.
     */
    public boolean isScreenOn() {
        if (BaseDefine.context == null) {
            return false;
        }
        PowerManager pm = (PowerManager) BaseDefine.context.getSystemService(Context.POWER_SERVICE);
        //true if the device is in an interactive state
        return pm.isInteractive();
    }

    /**
     * Type codes used here are 1 talk, 2 message, 8 MCU, 16 custom and 17 noti. Only 1, 2 and 8
     * are gated by a setting, so 16 and 17 always reach showNotify. Content must be non-null.
     */
    protected void notify(int Type, String Key, String UserNames, String Content, String Info) {
        BaseDefine.LOG(BaseDefine.context, TAG, "notify type:" + Type + ", key:" + Key + ", userName:" + UserNames, 0);
        // Auto-delete markers are dropped before any wake lock is taken.
        if (Content.startsWith("[AUTO_DELETE_CHAT]")) {
            return;
        }

        if (!isScreenOn() && BaseDefine.context != null) {
            PowerManager pm = (PowerManager) BaseDefine.context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "FCM");
            // The 2000 ms timeout releases the lock by itself, so no release call is needed.
            wl.acquire(2000);
        }

        Log.d("TalkNotificationCount", "3");
        if (!AtTalkNotificationManager.UseNotification("TALK") && Type == 1) {
            return;
        } else if(!AtTalkNotificationManager.UseNotification("MESSAGE") && Type == 2) {
            return;
        } else if(!AtTalkNotificationManager.UseNotification("MCU") && Type == 8) {
            return;
        }
        Log.d("TalkNotificationCount", "4");
        BaseDefine.LOG(BaseDefine.context, TAG, "notify AtTalkGroupNotification.showNotify -> type:" + Type + ", key:" + Key + ", userName:" + UserNames, 0);
        AtTalkGroupNotification.getInstance(BaseDefine.context).showNotify(Type, Key, UserNames, Content, Info);
    }

    //푸시가 왔을 때
    public void showNotify(String key, String userName, String content, int badgeCount) {
        // Rewrites content for display, then dispatches on key. "MSG" becomes type 2, or a
        // foreground service or alarm when broadcast push is enabled. "OTHER" is only logged.
        // "NOTI" becomes type 17 and "CUSTOM" type 16. Any other key is treated as a chat room id
        // and becomes type 1. content must be non-null.
        BaseDefine.LOG(BaseDefine.context, TAG, "showNotify key:" + key + ", userName:" + userName + ", badgeCount:" + Integer.toString(badgeCount), 0);

        String showContent = content;
        // Attachment references are shown as a fixed Korean label instead of their path.
        if (showContent.startsWith("ATTACH:/") || showContent.startsWith("FILE://")) {
            showContent = "첨부 파일 수신";
        } else if (showContent.startsWith("{SIZEINFO")) {
            // Drops everything up to and including the first newline, so "{SIZEINFO..}\nhello"
            // shows "hello". With no newline, indexOf gives -1 and the whole text is kept.
            showContent = content.substring(content.indexOf('\n') + 1);
        } else if (showContent.startsWith("<REPLY")) {
            // content starts with "<REPLY", so part1 is always empty. The result is the text after
            // the first '>': "<REPLY id=3>hi" becomes "hi".
            String part1 = showContent.substring(0, content.indexOf("<REPLY"));
            String part2 = showContent.substring(showContent.indexOf(">") + 1);
            showContent = part1 + part2;
        } else if(showContent.startsWith("#$RESET_PASSWORD$#") || showContent.startsWith("#$LOGOUT_SERVICE$#")
                || showContent.startsWith("[COLOECT_UNREAD]") || showContent.startsWith("#$DEVICELOCK_CLEAR$#")
                || showContent.startsWith("[DESTROY]") || showContent.startsWith("[ROOM_NAME]")) {
            // Control commands never produce a notification.
            return;
        }

        if (key != null && key.equals("MSG")) {
            BaseDefine.LOG(BaseDefine.context, TAG, "showNotify push key MSG, content:" + showContent, 0);
            if (BaseDefine.getUseBroadcastMessagePush()){
                // A badge count of 999 marks a broadcast to be shown by BroadcastMessageService as
                // a foreground service. Any other count notifies and also sounds the alarm.
                if(badgeCount == 999) {
                    Intent intent = new Intent(AtTalkFirebaseMessagingService.this, BroadcastMessageService.class);
                    intent.putExtra("BM_USER", userName);
                    intent.putExtra("BM_CONTENT", showContent);
                    startForegroundService(intent);
                    BaseDefine.LOG(BaseDefine.context, TAG, "showNotify broadcastMessage 999 count, start foregroundservice", 0);
                } else {
                    BaseDefine.LOG(BaseDefine.context, TAG, "showNotify push key MSG, default broadcastMessage notify:" + showContent, 0);
                    notify(2, key, userName, showContent, null);

                    setAlarm();
                }
            } else {
                BaseDefine.LOG(BaseDefine.context, TAG, "showNotify push key MSG, default notify" + showContent, 0);

                notify(2, key, userName, showContent, null);
            }
        } else if (key.equals("OTHER")) {
            BaseDefine.LOG(BaseDefine.context, TAG, "showNotify push type OTHER", 0);

        } else if (key.equals("NOTI")) {
            BaseDefine.LOG(BaseDefine.context, TAG, "showNotify push key NOTI", 0);
            notify(17, key, userName, showContent, null);
        } else if (key.equals("CUSTOM")) {
            BaseDefine.LOG(BaseDefine.context, TAG, "showNotify push key CUSTOM", 0);
            notify(16, key, userName, showContent, null);
        } else {
            BaseDefine.LOG(BaseDefine.context, TAG, "showNotify check talk key:" + key, 0);
            // A room whose notify setting is "N" is muted, and the room currently open in the talk
            // window is also skipped.
            if (Database.instance().SelectChatRoomNotify(key).equals("N"))
                return;

            if (key.equals(BaseDefine.currentTalkWindowRoomId)) {
                return;
            }

            notify(1, key, userName, showContent, null);
        }

        return;
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        BaseDefine.LOG(BaseDefine.context, TAG, "onMessageReceived, remote:" + message, 0);

        // Set before notify, showNotify and isScreenOn run, since all of them read
        // BaseDefine.context.
        BaseDefine.context = getApplicationContext();

        super.onMessageReceived(message);
        try {
            // The "msg" entry is checked for an MCU payload first. If it is not MCU, the loop
            // below also processes that same entry as a generic push.
            Map msg = message.getData();
            String data = (String)msg.get("msg");

            BaseDefine.LOG(BaseDefine.context, TAG, "onMessageReceived, getData", 0);
            String type;             //"MCU"
            String senderName;       //"테스터"
            String key;
            String content;
            String info;             //"기종|시간|접힘유무|roomkey|roomName";

            if (data != null) {
                JSONObject obj = new JSONObject(data);
                Iterator keys = obj.keys();
                while(keys.hasNext()) {
                    String k = (String) keys.next();
                    BaseDefine.LOG(BaseDefine.context, TAG, "onMessageReceived, key:" + k, 0);
                }

                // All five fields must be present; otherwise the generic path handles the data.
                if (obj.has("senderName") && obj.has("type") && obj.has("key") && obj.has("content") && obj.has("info")){
                    senderName = obj.getString("senderName");
                    type = obj.getString("type");
                    key = obj.getString("key");
                    content = obj.getString("content");
                    info = obj.getString("info");

                    if (type != null && type.equals("MCU")) {
                        //각변수에 값 셋팅
                        String[] infoList = StringUtil.split(info, "|");
                        BaseDefine.LOG(BaseDefine.context, TAG, "onMessageReceived, MCU info:" + info + ", key:" + key + ", content:" + content, 0);
                        // info is "model|issuedAt|fold|roomKey|roomName". With fewer than five
                        // parts, the MCU push is dropped without any generic processing. fold
                        // counts only when it is exactly "true".
                        if (infoList.length >= 5) {
                            String model = infoList[0];
                            String issuedAt = infoList[1];
                            String fold = infoList[2];
                            String roomKey = infoList[3];
                            String roomName = infoList[4];

                            Database.instance().insertMCU(key, content, model, roomName, roomKey, fold.equals("true"), 0, 0);

                            notify(8, key, senderName, content, info);

                            // Views are told about the new MCU only after the database insert, so
                            // the record exists when they react.
                            ServiceBinder.sendMessageToViews(MessageDefine.MSG_NEW_MCU, key, 0, 0);
                            return;
                        } else {
                            return;
                        }
                    }
                }
            }

            // Generic path: each entry's value must be JSON with string fields "key", "message"
            // and "name".
            Set<Map.Entry<String, String>> set = msg.entrySet();

            Iterator<Map.Entry<String, String>> it = set.iterator();

            while (it.hasNext()) {
                Map.Entry<String, String> e = it.next();

                BaseDefine.LOG(BaseDefine.context, TAG, "onMessageReceived, key:" + e.getKey(), 0);

                // With no logged-in id, the method returns on the first entry, so no later entry
                // is processed.
                if (BaseDefine.getMyId() != null && !BaseDefine.getMyId().isEmpty()) {
                    String pushKey;
                    String pushMessage;
                    String name;
                    int badgeCount = 0;
                    // a malformed entry is logged and skipped; the remaining entries are still processed
                    try {
                        JSONObject jsonObj = new JSONObject(e.getValue());
                        pushKey = (String) jsonObj.get("key");
                        pushMessage = (String) jsonObj.get("message");
                        name = (String) jsonObj.get("name");

                        if(pushMessage.startsWith("ptt://")) continue;

                        if(jsonObj.has("badgeCount")){
                            // badgeCount must be a JSON integer. Any other type throws
                            // ClassCastException, which goes to the outer catch and ends
                            // processing of the remaining entries.
                            badgeCount = (int) jsonObj.get("badgeCount");
                        }
                        else {
                            badgeCount = 0;
                        }
                        BaseDefine.LOG(BaseDefine.context, TAG, "onMessageReceived, showNotify type:" + pushKey + ", name:" + name, 0);
                    } catch (JSONException jsonException) {
                        Log.e(TAG, jsonException.getMessage(), jsonException);
                        BaseDefine.LOG(BaseDefine.context, TAG, "onMessageReceived, jsonException:" + jsonException.toString(), 0);
                        continue;
                    }
                    showNotify(pushKey, name, pushMessage, badgeCount);
                } else {
                    BaseDefine.LOG(BaseDefine.context, TAG, "onMessageReceived, myId empty return", 0);
                    return;
                }
            }
        } catch (Exception e) {
            // Any exception that is not a JSONException ends the whole push after logging.
            ULog.e(e);
            Log.e(TAG, "push exception:" + e.toString());
            BaseDefine.LOG(BaseDefine.context, TAG, "onMessageReceived, Exception:" + e.toString(), 0);
        }
    }

    @Override
    public void onNewToken(String token) {
        BaseDefine.LOG(BaseDefine.context, TAG, "onNewToken, token:" + token, 0);

        // The token is saved synchronously with commit under "token" in the "GmsToken"
        // preferences. It is then cached in memory and passed on with refresh true.
        SharedPreferences pref = getApplication().getSharedPreferences("GmsToken", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("token", token);
        editor.commit();

        BaseDefine.gmsToken = token;

        if(onGmsTokenListener != null) {
            onGmsTokenListener.OnGmsToken(token, true);
        }

        super.onNewToken(token);
    }

    private void startVibrate(){
        Vibrator vibrator;
        // Android 12 (API 31) and later get the vibrator from VibratorManager; older versions use
        // the legacy vibrator service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            VibratorManager vibratorManager = (VibratorManager)getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
            vibrator = vibratorManager.getDefaultVibrator();
        } else {
            vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        }

        // A 3000 ms vibration at the default amplitude.
        vibrator.vibrate(VibrationEffect.createOneShot(3000, VibrationEffect.DEFAULT_AMPLITUDE));
    }

    /**
     * Vibrates, then cancels any pending restore and stops a playing siren, so a new alarm extends
     * the current one. The original volume is saved only when no alarm is active, so the restore
     * returns to the level before the first alarm.
     */
    private void setAlarm() {
        startVibrate();

        handler.removeMessages(1000);
        if (ringtone != null) {
            ringtone.stop();
        }
        boolean alarmActive = mAudioManager != null;
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (!alarmActive) {
            originalVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        originalMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Integer division: a maximum of 15 gives a siren volume of 3, and a maximum below 5 gives
        // 0.
        int lowVolume = originalMaxVolume / 5;
        Log.d(TAG, "lowVolume:" + lowVolume + ", originalVolume:" + originalVolume + ", originalMaxVolume:" + originalMaxVolume);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, lowVolume, AudioManager.FLAG_PLAY_SOUND);

        // Builds an android.resource URI that points at the packaged emergency_siren raw resource.
        Uri ringtone309 = Uri.parse(
                ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + R.raw.emergency_siren);
        ringtone = RingtoneManager.getRingtone(getApplicationContext(), ringtone309);

        AudioAttributes.Builder audioAttributeBuilder = new AudioAttributes.Builder();
        // USAGE_MEDIA plays the siren on the music stream whose volume was just lowered.
        audioAttributeBuilder.setUsage(AudioAttributes.USAGE_MEDIA);
        AudioAttributes audioAttributes = audioAttributeBuilder.build();
        ringtone.setAudioAttributes(audioAttributes);
        ringtone.play();
        // After 16000 ms, message 1000 restores the volume and stops the siren.
        handler.sendEmptyMessageDelayed(1000, 16000);

        if (listener != null) listener.onAlarmReceived();
    }

}
