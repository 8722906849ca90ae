/*
 * Debug-only logging helper: d and e pass messages to the Android log under the single tag "ULOG",
 * but only once the shared application context is set and the installed app's manifest marks it
 * debuggable. That check runs lazily on the first call and is cached in a static tri-state flag,
 * so later calls cost one comparison. A static writer pair backs a timestamped file log, and
 * closeLogFile releases it.
 */
package kr.co.zalsania.attalk.base.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import kr.co.zalsania.attalk.base.BaseDefine;

public class ULog {
    private static FileWriter fileWriter;
    private static PrintWriter printWriter;
    private static SimpleDateFormat simpleDateFormat;

    private final static short LOG_TYPE_PRINT = 1;
    private static final short LOG_TYPE_FILE = 2;

    /**
     * Unknown (-1) until checkDebugable runs once, then 0 or 1 for the rest of the process.
     */
    private static short isDebug = -1;
    private static final short showType = LOG_TYPE_PRINT;

    public static void d(String classname, String msg) {

        // With no context the debuggable flag cannot be computed, so the message is dropped and
        // isDebug stays -1, letting a later call retry the check.
        if (BaseDefine.context == null)
            return;

        if (isDebug == -1) {
            checkDebugable(BaseDefine.context);
        }

        if (showType == LOG_TYPE_PRINT && isDebug == 1) {
            Log.d("ULOG", msg);
        }
    }

    public static void e(String classname, String msg, Exception e) {
        if (BaseDefine.context == null)
            return;

        if (isDebug == -1) {
            checkDebugable(BaseDefine.context);
        }

        if (showType == LOG_TYPE_PRINT && isDebug == 1) {
            Log.e("ULOG", msg, e);
        }
    }

    /**
     * Logs only the exception and its stack trace, with an empty tag and message.
     */
    public static void e(Exception ex) {
        e("", "", ex);
    }

    private static void fileLog(String tag, String msg, Exception e) {
        if (printWriter == null) {
            return;
        }
        String time = simpleDateFormat.format(new Date(System.currentTimeMillis()));

        StringBuilder builder = new StringBuilder();
        builder.append(time).append(tag);

        // The colon separates the prefix from the message only when there is a prefix; with an
        // empty time and tag the line is the bare message.
        if (!time.isEmpty() || !tag.isEmpty()) {
            builder.append(":");
        }

        builder.append(msg);

        printWriter.println(builder);

        if (e != null) {
            e.printStackTrace(printWriter);
            printWriter.println("\n");
        }
    }

    private static void checkDebugable(Context context) {
        // Set to 0 before the lookup so a failed package lookup leaves logging off instead of
        // repeating the lookup on every call.
        isDebug = 0;
        Context myContext = context;
        PackageManager pm = myContext.getPackageManager();
        ApplicationInfo ai = null;
        String packageName = myContext.getPackageName();
        try {
            ai = pm.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }

        if ((ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            isDebug = 1;
        }
    }

    private static boolean isWritable(Context context) {
        return (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    public static void openLogFile(Context context) {
    }

    public static void closeLogFile() {
        try {
            // The print writer is closed before the file writer it wraps, and both are nulled so
            // fileLog returns early afterwards; any close failure is logged, not thrown.
            if (printWriter != null) {
                printWriter.close();
                printWriter = null;

                fileWriter.close();
                fileWriter = null;
            }
        } catch (Exception e) {
            Log.e("ULog", "closeLogFile", e);
        }
    }
}
