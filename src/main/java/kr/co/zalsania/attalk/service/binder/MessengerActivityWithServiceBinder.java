/*
 * Base activity that binds to the service through its own ServiceBinder and passes the service's
 * filtered messages to onMessage on the main thread. Filter codes given to addFilter before the
 * service connects are buffered. onServiceConnected replays them into the binder and then calls
 * addFilters so subclasses can add theirs. onDestroy unregisters the binder.
 */
package kr.co.zalsania.attalk.service.binder;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;

import kr.co.zalsania.attalk.base.view.MessengerActivity;

public abstract class MessengerActivityWithServiceBinder extends MessengerActivity implements ServiceBindListener {
    private final static String TAG = "MessengerActivityWithServiceBinder";

    protected ServiceBinder binder = null;
    /**
     * Decides whether addFilter goes straight to the binder or into the pending list.
     */
    private boolean m_bServiceConnected = false;

    /**
     * Pending filter codes; null whenever nothing is buffered.
     */
    private ArrayList<Integer> messageFilter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mHandler is a field initializer, so it already exists when the binder is given it here.
        binder = new ServiceBinder(this, mHandler, this);
        binder.register();

        Log.d(TAG, "call binder : " + binder);
    }

    public void addFilter(int messageType) {
        if(m_bServiceConnected) {
            binder.addFilter(messageType);
        } else {
            if(messageFilter == null) {
                messageFilter = new ArrayList<Integer>();
            }
            messageFilter.add(messageType);
        }
    }

    public abstract void onMessage(Message msg);

    /**
     * Bound to the main looper, so onMessage runs on the UI thread whichever thread posted the
     * message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onMessage(msg);
            super.handleMessage(msg);
        }
    };

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        if (binder != null) {
            Log.d(TAG, "unbind");
            // This always cancels the binder's polling timer. Unbinding and leaving the shared
            // binder list happen only if binding was attempted.
            binder.unregister();
            binder = null;
        }
        super.onDestroy();
    }

    public abstract void addFilters();

    @Override
    public void onServiceConnected() {
        m_bServiceConnected = true;
        // Replays buffered codes in arrival order, then drops the list so later addFilter calls go
        // straight to the binder.
        if(messageFilter != null) {
            for(int i = 0; i < messageFilter.size(); i++) {
                binder.addFilter(messageFilter.get(i));
            }
            messageFilter.clear();
            messageFilter = null;
        }
        Log.d(TAG, "addFilters");
        addFilters();
    }

    @Override
    public void onServiceDisConnected() {
        // After this, addFilter buffers again, and the buffered codes are replayed on the next
        // connect.
        m_bServiceConnected = false;
    }
}
