package kr.co.zalsania.atsmart.basic.util;

import android.content.Context;

import java.util.ArrayList;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.util.StringUtil;

/**
 * Text helpers of the older generation (ids, names, dates, versions), over the current program's
 * StringUtil.
 */
public class AttachmentUtil {

    /** Mobile number prefixes: a number starting with one of them is a mobile number. */
    public static String[] prefixes = {"010", "011", "016", "017", "018", "019"};

    /** Now as yyyyMMddHHmmssSSS, as the chat records keep it. */
    public static String currentTimestamp() {
        return StringUtil.getNowDateTime();
    }

    /** Now as yyyyMMddHHmmss. */
    public static String getCurrentDate() {
        return StringUtil.getLocalDate();
    }

    /** yyyyMMddHHmm... as yyyy-MM-dd HH:mm. */
    public static String formatDate(String date) {
        return StringUtil.getNotifyTime(date);
    }

    /** The file name of an attachment path ("ATTACH://dir/a.jpg" gives "a.jpg"). */
    public static String getFileName(String path) {
        return StringUtil.getFileName(path);
    }

    public static boolean isNewerVersion(String appVersion, String serverVersion) {
        return kr.co.zalsania.attalk.attalkapp.util.StringUtil.updateVersionCheck(appVersion, serverVersion);
    }

    /** True while the chat room is open on the screen. */
    public static boolean isRoomOpen(Context context, String roomId) {
        return roomId != null && roomId.equals(BaseDefine.currentTalkWindowRoomId);
    }

    /** Comma-separated ids sorted, each user once. */
    public static String joinUserIds(String ids) {
        return StringUtil.arrange(ids);
    }

    /** Comma-separated names in the order joinUserIds gives their ids. */
    public static String mapUserNames(String names, String ids) {
        return StringUtil.arrangeNamesByIds(names, ids);
    }

    public static ArrayList<String> parseUserIds(String ids) {
        return StringUtil.toArray(ids);
    }

    /** The ids of a room other than the sender's. */
    public static String[] splitRecipients(String ids, String senderId) {
        return StringUtil.getOtherIds(ids, senderId);
    }
}
