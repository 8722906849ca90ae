/*
 * Handles an incoming notification intent and closes: onCreate runs onReceive, then finishes at
 * once. onReceive reads the Arg, Key, Title and NotificationType extras. When
 * BaseDefine.MainActivity is null, it starts the package's launcher activity with those values as
 * extras; otherwise it passes them to notifyProcess. notifyProcess routes by type: type 1 opens
 * the chat room found for the key, type 2 selects the message tab, and type 9 or a null key goes
 * to the static listener.
 */
package kr.co.zalsania.atsmart.basic.fragments;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.base.view.MessengerActivity;
import kr.co.zalsania.attalk.resource.tabbar.OnTabSelectListener;
import kr.co.zalsania.attalk.service.MessageDefine;
import kr.co.zalsania.attalk.service.binder.ServiceBinder;

//앱 상태 별 Activity 처리
public class TestActivityHit extends MessengerActivity {
    protected String        receiverName = "";
    /**
     * Static and set from outside. notifyProcess skips it while it is null.
     */
    public static OnTabSelectListener listener;

    protected static final String TAG = "BroadcastReceiverTAG";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calling finish() right after onReceive closes the activity as soon as the intent has
        // been handled.
        TestActivityHit.this.onReceive();
        TestActivityHit.this.finish();
    }

    @Override
    public boolean isStatusBarTextWhite() {
        return false;
    }
    @Override
    public String getStatusColor() {
        return null;
    }

    public void onReceive() {
        Context context = getApplicationContext();

        Intent intent = getIntent();
        // Boot-completed intents skip everything: nothing is launched and nothing is routed.
        if (!"android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
            Log.d(TAG, "onReceive(" + receiverName + ") : " + intent.getIntExtra("NotificationType", -1));

            String arg = null;
            String key = null;
            String title = null;
            int type = -1;
            arg = intent.getStringExtra("Arg");
            key = intent.getStringExtra("Key");
            title = intent.getStringExtra("Title");
            // A missing type defaults to -1, which matches none of notifyProcess's branches; with
            // a key nothing happens, and without a key the listener gets -1.
            type = intent.getIntExtra("NotificationType", -1);

            Log.d(TAG, "arg : [" + arg + "]");
            Log.d(TAG, "key : " + key);
            Log.d(TAG, "title : " + title);
            Log.d(TAG, "type : " + type);

            Log.d(TAG, "BaseDefine.MainActivity : " + BaseDefine.MainActivity);
            // With no MainActivity recorded, nothing is routed now. The values go to the launcher
            // activity under the lowercase keys launch_type, arg, title and key. Arg and title are
            // added only when non-null, while key is always put, even when null.
            if (BaseDefine.MainActivity == null) {
                Log.d(TAG, "MainActivity is null");

                String packageName = context.getPackageName();
                PackageManager pm = context.getPackageManager();
                Log.d(TAG, "package : " + packageName);
                Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
                launchIntent.putExtra("launch_type", type);
                if (arg != null)
                    launchIntent.putExtra("arg", arg);
                if (title != null)
                    launchIntent.putExtra("title", title);
                launchIntent.putExtra("key", key);
                launchIntent.setAction(Intent.ACTION_MAIN);
                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                // NEW_TASK is needed because the start is made from the application context, which
                // has no task of its own.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Log.d("PutNotifyReceiver", type + ":" + key + ":" + arg);
                context.startActivity(launchIntent);
            }
            else
                notifyProcess(key, type, title, arg, false);
        }
    }

    /**
     * Static, so it can run without an activity instance; fromService becomes 1 or 0 in the last
     * int argument of the open-room message.
     */
    public static void notifyProcess(String key, int type, String title, String arg, boolean fromService) {
        Log.d(TAG, "notifyProcess : " + key + ", " + type + ", " + title);

        if (key != null) {
            if (type == 1) {
                // Only the first matching row is used; its columns 1 and 2 are sent with the key.
                // With no row, nothing is sent and the case is only logged.
                ArrayList<ArrayList<String>> result = Database.instance().selectChatRoomInfo(key);
                if (result.size() > 0) {
                    //저장된 채팅방 정보로 대화 열기
                    ServiceBinder.sendMessageToViews(MessageDefine.MSG_USER_ACTION, new String[]{result.get(0).get(1), result.get(0).get(2), key}, 1, fromService ? 1 : 0);
                }
                else
                    Log.d(TAG,"not insert yet");
            }
            else if(type == 2) {//메시지 탭 선택
                // The tab code comes from BaseDefine.tabCodeInterface and is sent as the first int
                // argument; when that interface is null, nothing is sent.
                if (BaseDefine.tabCodeInterface != null)    ServiceBinder.sendMessageToViews(MessageDefine.MSG_TAB_SELECT, null, BaseDefine.tabCodeInterface.getMessageTabCode(), 0);
            }
            else if(type==9) {
                if (listener != null)   listener.onTabSelectByNotify(type, null);
            }
        }
        else {
            // A null key sends any type, including -1, to the listener.
            if (listener != null)   listener.onTabSelectByNotify(type, null);
        }
    }

    private NotificationManager getManager(Context context) {
        return  (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
