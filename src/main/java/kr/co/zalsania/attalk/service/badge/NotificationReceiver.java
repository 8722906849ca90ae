/*
 * Turns a notification tap, delivered as a broadcast with Key, Title, Arg and NotificationType
 * extras, into an in-app action. onReceive rewrites two special keys first. If
 * BaseDefine.MainActivity is null, it starts the app's launcher activity and passes the values
 * along as extras; otherwise it hands them to notifyProcess. notifyProcess dispatches on the type
 * code. Codes 1 and 8 post messages to every registered ServiceBinder view, code 2 asks for the
 * message tab, and the other handled cases call the static listener.
 */
package kr.co.zalsania.attalk.service.badge;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.base.util.StringUtil;
import kr.co.zalsania.attalk.resource.tabbar.OnTabSelectListener;
import kr.co.zalsania.attalk.service.MessageDefine;
import kr.co.zalsania.attalk.service.binder.ServiceBinder;

public class NotificationReceiver extends BroadcastReceiver {

    protected static final String TAG = "NotificationReceiver";
    /**
     * Set from outside this class; while it is null, codes 16 and 9 and the null-key case do
     * nothing.
     */
    public static OnTabSelectListener listener;
    /**
     * Only read in the log line of onReceive.
     */
    protected String receiverName = "";

    /**
     * Static, so code outside a broadcast can run the same dispatch. popup becomes arg2 (1 or 0)
     * of the posted message for codes 1 and 8. Any other code with a non-null key is ignored.
     */
    public static void notifyProcess(String key, int type, String title, String arg, boolean popup) {
        Log.d(TAG, "notifyProcess : " + key + ", " + type + ", " + title);
        // Same key rewrite as in onReceive, so direct callers get it too: "NOTI" becomes room key
        // ADMIN_NOTI_ROOM with code 1, and "CUSTOM" keeps its key but forces code 16.
        if("NOTI".equals(key)) {
            key = "ADMIN_NOTI_ROOM";
            type = 1;
        } else if("CUSTOM".equals(key)) {
            type = 16;
        }
        if(key != null) {
            if(type == 1) {
                // Looks the room up by key; columns 1 and 2 of the first row go into the message
                // together with the key. If no row is stored yet, nothing is sent.
                ArrayList<ArrayList<String>> ar = Database.instance().selectChatRoomInfo(key);
                String[] arg1;
                if(ar.size() > 0) {
                    arg1 = new String[3];
                    arg1[0] = ar.get(0).get(1);
                    arg1[1] = ar.get(0).get(2);
                    arg1[2] = key;
                    ServiceBinder.sendMessageToViews(MessageDefine.MSG_USER_ACTION, arg1, 1, popup ? 1 : 0);
                } else {
                    Log.d(TAG, "not insert yet");
                }
            } else if(type == 16) {
                if(listener != null)
                    listener.onTabSelectByNotify(type, null);
            } else if(type == 2) {
                if(BaseDefine.tabCodeInterface != null)
                    ServiceBinder.sendMessageToViews(MessageDefine.MSG_TAB_SELECT, null, BaseDefine.tabCodeInterface.getMessageTabCode(), 0);
            } else if(type == 8) {
                String[] arg1 = new String[5];
                arg1[0] = key;
                arg1[1] = title;

                // Arg must be a pipe-separated triple; with fewer than three parts the call
                // returns silently. Example: "a|b|c" gives arg1[2]="a", arg1[3]="c" and
                // arg1[4]="b", so the last two fields swap places.
                String[] user = StringUtil.split(arg, "|");
                if(user.length < 3)
                    return;

                arg1[2] = user[0];  //번호
                arg1[3] = user[2];  //아이디
                arg1[4] = user[1];  //이름
                ServiceBinder.sendMessageToViews(MessageDefine.MSG_USER_ACTION, arg1, 8, popup ? 1 : 0);
            } else if(type == 9) {
                if(listener != null)
                    listener.onTabSelectByNotify(type,null);
            }
        } else {
            // With no key, the type alone is passed to the listener as a tab request.
            if(listener != null) {
                listener.onTabSelectByNotify(type, null);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // A boot-completed broadcast is ignored here.
        if (action.equals(Intent.ACTION_BOOT_COMPLETED))
        	return;
        
        Log.d(TAG,"onReceive(" + receiverName + ") : " + intent.getIntExtra("NotificationType",-1));

        String arg = intent.getStringExtra("Arg");
        String key = intent.getStringExtra("Key");
        String title = intent.getStringExtra("Title");
        // Defaults to -1 when the extra is missing. With a non-null key, -1 matches no branch in
        // notifyProcess.
        int type = intent.getIntExtra("NotificationType",-1);

        Log.d(TAG,"arg : [" + arg + "]");
        Log.d(TAG,"key : " + key);
        Log.d(TAG,"title : " + title);
        Log.d(TAG,"type : " + type);

        // The rewrite happens before the branch below, so the launch intent also carries the
        // rewritten key and type.
        if("NOTI".equals(key)) {
            type = 1;
            key = "ADMIN_NOTI_ROOM";
        } else if("CUSTOM".equals(key)) {
            type = 16;
        }
        Log.d(TAG,"BaseDefine.MainActivity : " + BaseDefine.MainActivity);
        // With no main activity alive, the values travel as lower-case launch extras for the
        // started activity to act on. Otherwise they are dispatched at once with popup off.
        if(BaseDefine.MainActivity == null) {
            Log.d(TAG, "MainActivity is null");
            String packageName = context.getPackageName();
            PackageManager packageManager = context.getPackageManager();

            Log.d(TAG,"package : " + packageName);
            Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);

            launchIntent.putExtra("launch_type", type);
            if(arg != null)
                launchIntent.putExtra("arg", arg);
            if(title != null)
                launchIntent.putExtra("title", title);
            launchIntent.putExtra("key", key);
            launchIntent.setAction("android.intent.action.MAIN");
            launchIntent.addCategory("android.intent.category.LAUNCHER");
            // Required because the activity is started from a receiver's context rather than from
            // an activity.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Log.d("PutNotifyReceiver", type + ":" + key + ":" + arg);
            context.startActivity(launchIntent);
        } else {
            notifyProcess(key,type,title,arg,false);
        }

    }

    private NotificationManager getManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
