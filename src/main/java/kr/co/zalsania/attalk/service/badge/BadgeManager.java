package kr.co.zalsania.attalk.service.badge;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;

import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.resource.ResourceDefine;
import kr.co.zalsania.attalk.service.MessageDefine;
import kr.co.zalsania.attalk.service.binder.ServiceBindListener;
import kr.co.zalsania.attalk.service.binder.ServiceBinder;

/**
 * Keeps the tab badge counts. On MSG_BADGE_RESET (arg1 = tab code) the talk and message counts
 * are counted again from the database; for other tabs arg2 is added to the current count. Each
 * new count goes to the listener.
 */
public class BadgeManager implements ServiceBindListener {
    protected static final String TAG = "BadgeManagerTAG";

    public interface OnSetBadgeListener {
        void OnSetBadge(int resourceId, int badgeCount);
    }

    protected Activity activity;
    protected ServiceBinder binder;
    protected OnSetBadgeListener listener = null;
    protected final HashMap<Integer, Integer> counts = new HashMap<Integer, Integer>();

    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MessageDefine.MSG_BADGE_RESET) {
                resetBadge(msg.arg1, msg.arg2);
            }
        }
    };

    public BadgeManager(Activity activity) {
        this.activity = activity;
        binder = new ServiceBinder(activity, handler, this);
        binder.addFilter(MessageDefine.MSG_BADGE_RESET);
        binder.register();
    }

    public void setListener(OnSetBadgeListener listener) {
        this.listener = listener;
    }

    public int GetBadge(int resourceId) {
        Integer count = counts.get(resourceId);
        return count == null ? 0 : count;
    }

    public void SetBadge(int resourceId, int badgeCount) {
        counts.put(resourceId, badgeCount);
        if (listener != null)
            listener.OnSetBadge(resourceId, badgeCount);
    }

    protected void resetBadge(final int resourceId, int add) {
        if (resourceId != ResourceDefine.TAB_TALK && resourceId != ResourceDefine.TAB_MESSAGE) {
            Integer count = counts.get(resourceId);
            SetBadge(resourceId, (count == null ? 0 : count) + add);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final int count = resourceId == ResourceDefine.TAB_TALK
                            ? Database.instance().selectUnreadChatContentAll()
                            : Database.instance().getUnreadMessageCount();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            SetBadge(resourceId, count);
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "resetBadge", e);
                }
            }
        }).start();
    }

    @Override
    public void onServiceConnected() {
        resetBadge(ResourceDefine.TAB_TALK, 0);
        resetBadge(ResourceDefine.TAB_MESSAGE, 0);
    }

    @Override
    public void onServiceDisConnected() {
    }

    public void close() {
        listener = null;
        if (binder != null) {
            binder.unregister();
            binder = null;
        }
    }
}
