package kr.co.zalsania.atsmart.basic;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import kr.co.zalsania.atsmart.basic.preference.ChatDatabase;
import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.resource.EmoticonManager;
import kr.co.zalsania.attalk.resource.ResourceDefine;
import kr.co.zalsania.attalk.resource.control.Font;

/**
 * The older generation's settings and state, over the current program's BaseDefine,
 * ResourceDefine, Font and Database. Each member hands on to its counterpart there; the few
 * values the current program has no place for are kept here.
 */
public class AppConfig {

    private static final String TAG = "AtSmart";

    /** Emoticon name -> the code sent in a message ("/name/"); emoticonMap is the same map. */
    public static Map<String, String> emoticons = new LinkedHashMap<String, String>();
    public static Map<String, String> emoticonMap = emoticons;

    /** Unread alarms, chats and messages shown on the notification badge. */
    public static int badgeCount = 0;
    /** Caller popup setting read from the "callInfo" config: "ON" or "OFF". */
    public static String callInfoState = "OFF";
    public static boolean outgoingCall = false;
    public static boolean nameLoginDialogShowing = false;
    /** True while the tab order is being edited (ConfigNavigationMenu). */
    public static boolean navigationEditing = false;
    /** Download address of a newer version; empty when none is known. */
    public static String updateUrl = "";
    /** My photo being edited (PhotoEdit) and its second copy. */
    public static String myPhotoPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "AtSmart" + File.separator + "myPhoto" + ".jpg";
    public static String myPhoto2Path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "AtSmart" + File.separator + "myPhoto2" + ".jpg";

    private static String refreshToken = "";

    /**
     * BaseDefine reads its context on every call. A service woken without any screen has none yet,
     * so the caller's context is taken as MessengerActivity.onCreate does.
     */
    private static Context use(Context context) {
        if (BaseDefine.context == null && context != null) {
            BaseDefine.context = context.getApplicationContext();
        }
        return BaseDefine.context;
    }

    public static Context getContext() {
        return BaseDefine.getContext();
    }

    // ---------------------------------------------------------------- log

    public static void log(Context context, String tag, String message, int level) {
        BaseDefine.LOG(use(context), tag, message, level);
    }

    public static void writeLog(Context context, String tag, String message, int level) {
        log(context, tag, message, level);
    }

    public static void log(Context context, Throwable e) {
        Log.e(TAG, e.toString(), e);
        BaseDefine.LOG(use(context), TAG, Log.getStackTraceString(e), 3);
    }

    public static void logException(Context context, Throwable e) {
        log(context, e);
    }

    public static void handleException(Context context, Throwable e) {
        log(context, e);
    }

    // ---------------------------------------------------------------- config

    public static String getConfig(Context context, String key) {
        return ChatDatabase.getInstance(context).getConfig(key);
    }

    public static void setConfig(Context context, String key, String value) {
        ChatDatabase.getInstance(context).setConfig(key, value);
    }

    // ---------------------------------------------------------------- user and server

    public static String getUserId(Context context) {
        use(context);
        return BaseDefine.getMyId();
    }

    public static String getLoginId(Context context) {
        return getUserId(context);
    }

    public static String getWatermarkText(Context context) {
        use(context);
        return BaseDefine.getMyName();
    }

    public static void setAccessToken(String token) {
        BaseDefine.refJwtToken.set(token);
    }

    public static void setRefreshToken(String token) {
        refreshToken = token;
    }

    public static String getServerIp(Context context) {
        use(context);
        return BaseDefine.getServerIp();
    }

    public static String getServerPort(Context context) {
        use(context);
        return BaseDefine.getServerPort();
    }

    public static String getProxyHost(Context context) {
        use(context);
        return BaseDefine.getProxyIp();
    }

    public static String getProxyPort(Context context) {
        use(context);
        return BaseDefine.getProxyPort();
    }

    public static Bitmap getUserBitmap(String userId) {
        return ResourceDefine.getBitmap(userId);
    }

    // ---------------------------------------------------------------- alerts

    public static String getAlarmSoundUri(Context context) {
        use(context);
        return BaseDefine.getAlarmSoundUri();
    }

    public static String getChatSoundUri(Context context) {
        use(context);
        return BaseDefine.getChatSoundUri();
    }

    public static boolean isSoundEnabled(Context context) {
        use(context);
        return BaseDefine.getSoundAlert();
    }

    public static boolean isVibrateEnabled(Context context) {
        use(context);
        return BaseDefine.getVibratorAlert();
    }

    // ---------------------------------------------------------------- features

    /** Chat attachments are always taken: the current program has no setting that refuses them. */
    public static boolean isAttachmentAllowed() {
        return true;
    }

    /** The caller popup needs the phone state and the right to draw over other apps. */
    public static boolean isCallInfoAllowed() {
        Context context = BaseDefine.getContext();
        return context != null
                && context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                && Settings.canDrawOverlays(context);
    }

    public static boolean isFmcEnabled() {
        return BaseDefine.getFmcModule();
    }

    public static boolean isUnReadCompleteAll() {
        return BaseDefine.unReadCompleteAll();
    }

    public static boolean isEmoticonEnabled() {
        return BaseDefine.getUseEmoticon();
    }

    public static boolean isPushBadgeUsed() {
        return BaseDefine.getUsePushBadge();
    }

    public static boolean useChatRoomName() {
        return BaseDefine.getChatRoomName();
    }

    /**
     * Fills emoticons with the names EmoticonManager found in the emoticon folders, each with the
     * code a message carries for it.
     */
    public static void loadEmoticons(Context context) {
        EmoticonManager manager = EmoticonManager.instance();
        if (manager.getEmoticonNames().isEmpty()) {
            manager.resetEmoticons(context);
        }
        for (String name : manager.getEmoticonNames()) {
            emoticons.put(name, "/" + name + "/");
        }
    }

    // ---------------------------------------------------------------- tabs

    public static boolean isKeypadTabEnabled() { return BaseDefine.getUseKeypadTab(); }
    public static boolean isContactsTabEnabled() { return BaseDefine.getUseContactTab(); }
    public static boolean isBuddyTabEnabled() { return BaseDefine.getUseBuddyTab(); }
    public static boolean isOrganizationTabEnabled() { return BaseDefine.getUseOrgTab(); }
    public static boolean isChatTabEnabled() { return BaseDefine.getUseChattingTab(); }
    public static boolean isChattingTabEnabled() { return BaseDefine.getUseChattingTab(); }
    public static boolean isFavoriteTabEnabled() { return BaseDefine.getUseBookMarkTab(); }
    public static boolean isCallLogTabEnabled() { return BaseDefine.getUseCallLogTab(); }
    public static boolean isMessageTabEnabled() { return BaseDefine.getUseMessageTab(); }
    public static boolean isNotifyTabEnabled() { return BaseDefine.getUseNotifyTab(); }
    /** The current program has no SNS tab. */
    public static boolean isSnsTabEnabled() { return false; }

    public static boolean useKeypadTab() { return isKeypadTabEnabled(); }
    public static boolean useContactTab() { return isContactsTabEnabled(); }
    public static boolean useBuddyTab() { return isBuddyTabEnabled(); }
    public static boolean useOrgTab() { return isOrganizationTabEnabled(); }
    public static boolean useChatTab() { return isChatTabEnabled(); }
    public static boolean useFavoriteTab() { return isFavoriteTabEnabled(); }
    public static boolean useCallLogTab() { return isCallLogTabEnabled(); }
    public static boolean useMessageTab() { return isMessageTabEnabled(); }
    public static boolean useNotificationTab() { return isNotifyTabEnabled(); }
    public static boolean useSnsTab() { return isSnsTabEnabled(); }

    // ---------------------------------------------------------------- display

    public static int dpToPx(Context context, float dp) {
        return ResourceDefine.dpToPx(Math.round(dp), context);
    }

    public static int getToastOffset(Activity activity) {
        return ResourceDefine.getDeviceScreenHeightByToast(activity);
    }

    public static int getToastOffsetY(Activity activity) {
        return getToastOffset(activity);
    }

    public static Typeface getDefaultTypeface() { return font(0); }
    public static Typeface getTypeface() { return font(0); }
    public static Typeface getFont() { return font(0); }
    public static Typeface getRegularTypeface() { return font(0); }
    public static Typeface getTextTypeface() { return font(0); }
    public static Typeface getLabelTypeface() { return font(1); }
    public static Typeface getTitleTypeface() { return font(2); }
    public static Typeface getButtonTypeface() { return font(2); }
    public static Typeface getBoldFont() { return font(2); }

    /**
     * Font loads from ResourceDefine's context, which BaseDefine.init sets; a screen of a process
     * the main screen did not start gets BaseDefine's, as init would give it.
     */
    private static Typeface font(int weight) {
        if (ResourceDefine.context == null && BaseDefine.context != null) {
            ResourceDefine.setContext(BaseDefine.context);
        }
        return weight == 0 ? Font.getFontTypeRegular() : weight == 1 ? Font.getFontTypeMedium() : Font.getFontTypeBold();
    }
}
