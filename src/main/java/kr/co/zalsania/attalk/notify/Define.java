/*
 * Holds shared constants and static helpers for the notify module: font loading, exception logging
 * to a rotating text file, and a throttled external storage check. EXCEPTION decides whether file
 * logging is on by caching a Y/N flag in preferences, taken from a database config value, then
 * passes the stack trace text to TextFileWriter. TextFileWriter checks storage through the two
 * availability methods, which share one call counter, and publishes through a single lazily
 * created FileHandler kept in ui_fh. fontInit must run before the typeface fields are read, since
 * they stay null until then.
 */
package kr.co.zalsania.attalk.notify;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.res.ResourcesCompat;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.database.Database;

public class Define {

    public static final int AtSmartPushNotification = 10001;  //AtSmart PushNotification Tag
    public static final int AtSmartServiceFinished = 2130968578;   //AtSmart ServiceFinished Tag


    public final static String LOG_DATE_FORMAT = "yyyyMMdd";
    public final static String LOG_DIR = "/smv";
    private final static String LOG_PREFIX = "/UI";
    private final static int MAX_FILE_COUNT = 10;
    public final static int MAX_FILE_SIZE = 2*1024*1024; // 2MB
    public final static int UPLOAD_MAX_FILE_SIZE = 3*1024*1024; // 3MB
    private static final String LOG_PATTERN		= "%g.log";


    private static final String LOG_DATE_TIME_FORMAT	= "MM-dd HH:mm:ss.SSS ";
    /**
     * Created on the first write and reused afterwards, so the date in its file name stays the one
     * from that first write for as long as the process keeps it.
     */
    public static FileHandler ui_fh = null;


    /* ~ check storage */
    public static int checkStorageCheckCount = 0;

    public static Typeface tfSamsungOneKorean400;
    public static Typeface tfSamsungOneKorean500;
    public static Typeface tfSamsungOneKorean600;
    public static Typeface tfSamsungOneKorean700;


    /**
     * Loads the four weights through the context from BaseDefine.
     */
    public static void fontInit() {

        tfSamsungOneKorean400 = ResourcesCompat.getFont(BaseDefine.getContext(), R.font.samsungone400);
        tfSamsungOneKorean500 = ResourcesCompat.getFont(BaseDefine.getContext(), R.font.samsungone500);
        tfSamsungOneKorean600 = ResourcesCompat.getFont(BaseDefine.getContext(), R.font.samsungone600);
        tfSamsungOneKorean700 = ResourcesCompat.getFont(BaseDefine.getContext(), R.font.samsungone700);
    }


    public synchronized static void EXCEPTION(Context context, Exception e)
    {
        if (context == null && context == null)
            return;
        try {
            // The flag is cached in preferences, so the database is queried only while the stored
            // value is empty; any config value other than "Y" disables file logging and is stored
            // as "N".
            SharedPreferences sp = context.getSharedPreferences("talkConfig", Context.MODE_PRIVATE);
            String logFlag = sp.getString("fileLog", "");
            if (logFlag == null || logFlag.equals("")) {
                SharedPreferences.Editor se = sp.edit();
                String tempFlag = Database.instance().selectConfig("FileLogWrite");
                if (tempFlag != null && tempFlag.equals("Y")) {
                    logFlag = "Y";
                    se.putString("fileLog", "Y");
                } else {
                    logFlag = "N";
                    se.putString("fileLog", "N");
                }
                se.commit();
            }
            if (logFlag != null && logFlag.equals("Y")) {
                try {
                    String errMsg = getStackTrace(e);
                    TextFileWriter("[" + new Date() + "] errMsg:" + errMsg);
                } catch (Exception err) {
                    // Failures while writing only go to logcat, so reporting an exception never
                    // throws back into the caller.
                    Log.e("Notify", err.getMessage(), err);
                }
            }
        } catch (Exception err) {
            Log.e("Notify", err.getMessage(), err);
        }
    }
    /**
     * Renders the full trace, including causes, into a string by printing it into a StringWriter.
     */
    public static String getStackTrace(Exception aThrowable) {

        final Writer result = new StringWriter();

        final PrintWriter printWriter = new PrintWriter(result);

        aThrowable.printStackTrace(printWriter);

        return result.toString();

    }


    public static boolean getNotifyDeleteAlert() {

        return true;
    }


    /**
     * Static synchronized, so it shares the class lock with EXCEPTION, which calls it while
     * already holding that lock.
     */
    public synchronized static void TextFileWriter(String message) throws IOException {
        try {

            // Each of these checks advances the shared counter, so one call can move it two or
            // three times.
            if (!isExternalStorageAvailable() || !isAvailableExternalMemory()) {
                if (!isExternalStorageAvailable())
                {
                    Log.e("Notify","[Define] TextFileWriter isExternalStorageAvailable : false");
                    return;
                }

                if (!isAvailableExternalMemory())
                    Log.e("Notify","[Define] TextFileWriter isAvailableExternalMemory : false");

                return;
            }

            String path = Environment.getExternalStorageDirectory().getPath() + LOG_DIR;
            Calendar c = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat(LOG_DATE_FORMAT);
            String currentDate = sdf.format(c.getTime());
            File f = null;

            f = new File(path);

            if ( !f.exists() ) {
                f.mkdirs();
            }

            // With the yyyyMMdd date and the %g generation token, the handler rotates across up to
            // ten files named UI<date>0.log, UI<date>1.log and so on under the smv directory, each
            // capped at MAX_FILE_SIZE, and appends to files that already exist.
            String logName = path + LOG_PREFIX + currentDate + LOG_PATTERN;

            try {
                if (ui_fh == null) {
                    ui_fh = new FileHandler(logName, MAX_FILE_SIZE, MAX_FILE_COUNT, true);
                }

                // A new formatter replaces the previous one on every call; each record becomes a
                // month-day time stamp with milliseconds, the message and a newline.
                ui_fh.setFormatter(new Formatter() {
                    @Override
                    public String format(LogRecord record) {
                        Calendar calendar = Calendar.getInstance();
                        SimpleDateFormat sdf = new SimpleDateFormat(LOG_DATE_TIME_FORMAT);
                        return sdf.format(calendar.getTime())
                                + record.getMessage() + "\n";
                    }
                });

                ui_fh.publish(new LogRecord(Level.ALL,message));
            } catch(Exception e) {

            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the call that brings the shared counter to 2000 queries the storage state; all others
     * return true without checking. For example, starting from 0, calls 1 to 1999 return true, and
     * the next call resets the counter to 0 and reports whether media is mounted.
     */
    public static boolean isExternalStorageAvailable() {
        if (++checkStorageCheckCount < 2000)
            return true;

        checkStorageCheckCount=0;

        boolean state = false;


        String extStorageState = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
            state = true;
        }

        return state;
    }


    /**
     * Performs the same mounted-state test as isExternalStorageAvailable and shares its counter,
     * so calls to either method move the same 2000-call window.
     */
    public static Boolean isAvailableExternalMemory()
    {
        if(++checkStorageCheckCount<2000)
            return true;

        checkStorageCheckCount=0;

        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }


    public static final int AM_CONFIRM_YES = 50;
    public static final int AM_CONFIRM_NO = 51;
    public static final int AM_REFRESH = 54;

    public static int NOTIFY_DEL = 0;
    public static int NOTIFY_READ = 1;
    public static int NOTIFY_CHAT = 2;
    public static int NOTIFY_NOTE = 3;
    public static int NOTIFY_URL_OPEN = 4;
}
