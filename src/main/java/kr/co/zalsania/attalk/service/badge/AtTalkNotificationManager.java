package kr.co.zalsania.attalk.service.badge;

import android.content.Context;
import android.content.SharedPreferences;

import kr.co.zalsania.attalk.base.BaseDefine;

/**
 * The user's notification settings, kept in the "talkConfig" preferences: a master switch (null
 * category), one switch per category ("TALK", "PTT", "MESSAGE", "MCU") and the content type
 * shown ("Nothing", "Subject" or "All"). Everything is on and "All" until changed.
 */
public class AtTalkNotificationManager {
    protected static final String TAG = "AtTalkNotificationManagerTAG";

    private static SharedPreferences getPref() {
        return BaseDefine.context.getSharedPreferences("talkConfig", Context.MODE_PRIVATE);
    }

    private static String useKey(String category) {
        return category == null ? "USE_NOTIFICATION" : "USE_NOTIFICATION_" + category;
    }

    /**
     * A category counts as on only while the master switch is on too.
     */
    public static boolean UseNotification(String category) {
        if (category != null && !UseNotification(null))
            return false;
        return getPref().getBoolean(useKey(category), true);
    }

    public static void SetUseNotification(String category, boolean use) {
        getPref().edit().putBoolean(useKey(category), use).commit();
    }

    public static String GetNotificationType() {
        return getPref().getString("NOTIFICATION_TYPE", "All");
    }

    public static void SetNotificationType(String type) {
        getPref().edit().putString("NOTIFICATION_TYPE", type).commit();
    }
}
