package kr.co.zalsania.atsmart.basic.view;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

import kr.co.zalsania.atsmart.basic.AtSmartManager;
import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.atsmart.basic.data.CallRecord;
import kr.co.zalsania.atsmart.basic.service.UserInfoThread;
import kr.co.zalsania.attalk.base.util.ZalsaniaSocketUtil;
import kr.co.zalsania.attalk.user.UserNameParser;

/**
 * The call log tab's list: the device's call log read through its content resolver, one entry per
 * number with its calls newest first. A caller is named by the device contact of the number, else
 * by the messenger user the server finds for it (as the caller popup asks), else by the number.
 * Asking the server takes the network, so the log is read off the main thread.
 */
public class CallLogListView {
    private static CallLogListView instance = null;

    /** Set when the call log changed; refresh() reads it again only then. */
    public boolean needsRefresh = true;
    /** True while a read runs (CallLogHolder waits for it). */
    public boolean loading = false;
    /** One entry per number, each with its calls newest first. */
    public ArrayList<ArrayList<CallRecord>> items = new ArrayList<ArrayList<CallRecord>>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized CallLogListView getInstance() {
        if (instance == null) {
            instance = new CallLogListView();
        }
        return instance;
    }

    public void refresh() {
        if (!needsRefresh || loading) {
            return;
        }
        needsRefresh = false;
        loading = true;
        final Context context = AtSmartManager.getContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<ArrayList<CallRecord>> read = read(context);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        items = read;
                        loading = false;
                        CallLogHolder.getInstance().refresh();
                        // marked again while this read ran
                        refresh();
                    }
                });
            }
        }).start();
    }

    private ArrayList<ArrayList<CallRecord>> read(Context context) {
        LinkedHashMap<String, ArrayList<CallRecord>> byNumber = new LinkedHashMap<String, ArrayList<CallRecord>>();
        LinkedHashMap<String, String[]> callers = new LinkedHashMap<String, String[]>();
        ContentResolver resolver = context.getContentResolver();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.KOREA);
        Cursor cur = null;
        try {
            cur = resolver.query(CallLog.Calls.CONTENT_URI, new String[] {
                    CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.DURATION,
                    CallLog.Calls.TYPE, CallLog.Calls.CACHED_NUMBER_LABEL
            }, null, null, CallLog.Calls.DATE + " DESC");
            while (cur != null && cur.moveToNext()) {
                String number = cur.getString(1) == null ? "" : cur.getString(1).replace("-", "");
                String[] caller = callers.get(number);
                if (caller == null) {
                    caller = findCaller(resolver, number);
                    callers.put(number, caller);
                }
                CallRecord record = new CallRecord(caller[0], cur.getString(5) == null ? "" : cur.getString(5), number,
                        format.format(new Date(cur.getLong(2))), Long.toString(cur.getLong(3)),
                        typeLabel(context, cur.getInt(4)), Long.parseLong(caller[3]), cur.getString(0));
                record.contactKey = caller[1];
                record.contactUri = caller[2];
                if (!byNumber.containsKey(number)) {
                    byNumber.put(number, new ArrayList<CallRecord>());
                }
                byNumber.get(number).add(record);
            }
        } catch (Exception e) {
            Log.e("AtSmart", "[CallLogListView] read:" + e, e);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return new ArrayList<ArrayList<CallRecord>>(byNumber.values());
    }

    /**
     * {name, contact lookup key, contact uri, contact id} of the number: the device contact's, else
     * the messenger user's name with no contact (id 0), else the number itself.
     */
    private String[] findCaller(ContentResolver resolver, String number) {
        if (number.length() == 0) {
            return new String[] {number, null, null, "0"};
        }
        Cursor cur = resolver.query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                new String[] {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME,
                        ContactsContract.PhoneLookup.LOOKUP_KEY}, null, null, null);
        try {
            if (cur != null && cur.moveToFirst()) {
                long id = cur.getLong(0);
                return new String[] {cur.getString(1), cur.getString(2),
                        ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id).toString(), Long.toString(id)};
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        try {
            String[] user = UserInfoThread.findUser(ZalsaniaSocketUtil.getProxySocket(), number);
            if (user != null) {
                return new String[] {UserNameParser.getInstance().getName(user[1]), null, null, "0"};
            }
        } catch (Exception e) {
            Log.e("AtSmart", "[CallLogListView] findCaller number:" + number + " " + e);
        }
        return new String[] {number, null, null, "0"};
    }

    private static String typeLabel(Context context, int type) {
        switch (type) {
            case CallLog.Calls.INCOMING_TYPE:
                return context.getString(R.string.call_in);
            case CallLog.Calls.OUTGOING_TYPE:
                return context.getString(R.string.call_out);
            case CallLog.Calls.MISSED_TYPE:
                return context.getString(R.string.call_missed);
            default:
                return context.getString(R.string.call_reject);
        }
    }
}
