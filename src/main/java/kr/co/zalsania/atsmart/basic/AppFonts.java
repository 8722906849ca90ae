package kr.co.zalsania.atsmart.basic;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.Map;

import kr.co.zalsania.attalk.base.BaseDefine;

/**
 * A second name for AppConfig in the older generation's screens: each member hands on to
 * AppConfig or BaseDefine.
 */
public class AppFonts {

    /** The same map as AppConfig.emoticons. */
    public static Map<String, String> emoticonMap = AppConfig.emoticons;

    /** SSO session value and its extra, cleared when SsoActivity restarts the app. */
    public static String sessionValue = "";
    public static String sessionExtra = "";

    public static void logMessage(Context context, String tag, String message, int level) {
        AppConfig.log(context, tag, message, level);
    }

    public static void writeLog(Context context, String tag, String message, int level) {
        AppConfig.log(context, tag, message, level);
    }

    public static void logException(Context context, Throwable e) {
        AppConfig.logException(context, e);
    }

    public static void loadEmoticons(Context context) {
        AppConfig.loadEmoticons(context);
    }

    public static String getDeviceId(Context context) {
        return BaseDefine.getUUID(context);
    }

    public static Bitmap getProfileImage(String userId) {
        return AppConfig.getUserBitmap(userId);
    }

    /** Logged in while a user id is stored. */
    public static boolean isLoggedIn() {
        return BaseDefine.getContext() != null && !BaseDefine.getMyId().isEmpty();
    }
}
