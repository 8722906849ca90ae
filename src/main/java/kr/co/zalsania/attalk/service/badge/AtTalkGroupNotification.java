package kr.co.zalsania.attalk.service.badge;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import kr.co.zalsania.attalk.base.BaseDefine;

/**
 * Posts the push notifications, one per key (chat room id, "MSG", "NOTI", ...) under a common
 * group with a summary. Each keeps the lines received for it until it is opened or cancelled.
 * A tap goes to NotificationReceiver, or to the app's ACTION_OPEN activity, with the extras
 * NotificationType, Key, Title and Arg. The launcher badge follows the number of waiting lines.
 */
public class AtTalkGroupNotification {
    protected static final String TAG = "AtTalkGroupNotification";

    public static final String CHANNEL_ID = BaseDefine.channelDefault;
    public static final String ACTION_OPEN = "kr.co.zalsania.attalk.NOTIFICATION_OPEN";
    protected static final String GROUP_KEY = "kr.co.zalsania.attalk.NOTIFICATION_GROUP";
    protected static final String SUMMARY_TAG = "[SUMMARY]";
    protected static final int NOTIFY_ID = 1000;
    protected static final int MAX_LINES = 5;

    private static AtTalkGroupNotification instance = null;

    protected final Context context;
    protected final NotificationManager manager;
    protected final LinkedHashMap<String, ArrayList<String>> lines = new LinkedHashMap<String, ArrayList<String>>();

    public static synchronized AtTalkGroupNotification getInstance(Context context) {
        if (instance == null)
            instance = new AtTalkGroupNotification(context.getApplicationContext());
        return instance;
    }

    protected AtTalkGroupNotification(Context context) {
        this.context = context;
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, BaseDefine.channelName, NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription(BaseDefine.channelDesc);
        channel.setShowBadge(true);
        manager.createNotificationChannel(channel);
    }

    /**
     * type: 1 talk, 2 message, 8 MCU, 16 custom, 17 notice. What is shown follows the user's
     * notification type: "Nothing" hides sender and text, "Subject" shows only the sender, "All"
     * both.
     */
    public synchronized void showNotify(int type, String key, String userNames, String content, String info) {
        String tag = key != null ? key : String.valueOf(type);
        String showType = AtTalkNotificationManager.GetNotificationType();
        String title = userNames;
        String text = content;
        if ("Nothing".equals(showType)) {
            title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
            text = "새 알림이 도착했습니다.";
        } else if ("Subject".equals(showType)) {
            text = getTypeName(type) + " 도착";
        }
        Log.d(TAG, "showNotify type:" + type + ", key:" + key + ", showType:" + showType);

        ArrayList<String> list = lines.get(tag);
        if (list == null) {
            list = new ArrayList<String>();
            lines.put(tag, list);
        }
        list.add(text);

        Intent intent = new Intent(ACTION_OPEN).setPackage(context.getPackageName());
        intent.putExtra("NotificationType", type);
        intent.putExtra("Key", key);
        intent.putExtra("Title", userNames);
        intent.putExtra("Arg", info);
        PendingIntent pendingIntent;
        // An app that declares an activity for ACTION_OPEN (the Hit app: TestActivityHit) gets the
        // tap there; otherwise it goes to NotificationReceiver.
        ResolveInfo tapActivity = context.getPackageManager().resolveActivity(intent, 0);
        if (tapActivity != null) {
            intent.setClassName(context, tapActivity.activityInfo.name);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            pendingIntent = PendingIntent.getActivity(context, tag.hashCode(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            intent.setClass(context, NotificationReceiver.class);
            pendingIntent = PendingIntent.getBroadcast(context, tag.hashCode(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(text)
                .setNumber(list.size())
                .setGroup(GROUP_KEY)
                .setAutoCancel(true)
                .setShowWhen(true)
                .setContentIntent(pendingIntent);
        if (list.size() > 1) {
            Notification.InboxStyle style = new Notification.InboxStyle();
            for (int i = Math.max(0, list.size() - MAX_LINES); i < list.size(); i++)
                style.addLine(list.get(i));
            builder.setStyle(style);
        }
        manager.notify(tag, NOTIFY_ID, builder.build());
        postSummary();
    }

    /**
     * Removes the notification of one key, e.g. when its chat room or the message box is opened.
     */
    public synchronized void cancel(String tag) {
        if (tag == null)
            return;
        lines.remove(tag);
        manager.cancel(tag, NOTIFY_ID);
        postSummary();
    }

    public synchronized void clearBadge() {
        lines.clear();
        manager.cancelAll();
        sendBadgeCount(0);
    }

    protected void postSummary() {
        int total = 0;
        for (ArrayList<String> list : lines.values())
            total += list.size();
        sendBadgeCount(total);
        if (total == 0) {
            manager.cancel(SUMMARY_TAG, NOTIFY_ID);
            return;
        }
        Notification summary = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentText("새 알림 " + total + "건")
                .setNumber(total)
                .setGroup(GROUP_KEY)
                .setGroupSummary(true)
                .setAutoCancel(true)
                .build();
        manager.notify(SUMMARY_TAG, NOTIFY_ID, summary);
    }

    /**
     * The launcher badge shows the number of lines waiting in the notifications.
     */
    protected void sendBadgeCount(int count) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Intent badgeIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        badgeIntent.putExtra("badge_count", count);
        badgeIntent.putExtra("badge_count_package_name", context.getPackageName());
        badgeIntent.putExtra("badge_count_class_name", launch != null ? launch.getComponent().getClassName() : "");
        context.sendBroadcast(badgeIntent);
        Log.d(TAG, "sendBadgeCount:" + count);
    }

    protected String getTypeName(int type) {
        switch (type) {
            case 1:     return "새 대화";
            case 2:     return "새 쪽지";
            case 8:     return "새 화상회의";
            default:    return "새 알림";
        }
    }
}
