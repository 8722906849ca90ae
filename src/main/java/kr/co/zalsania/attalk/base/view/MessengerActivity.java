/*
 * Base screen that records every live instance in one shared static list and decides on each
 * resume whether a registered listener should show a PIN lock. Instances join the list in onCreate
 * and leave it in onDestroy, and their isPaused flags let getTopActivity find a visible one. The
 * static pauseTimer, set when an activity pauses and cleared at the end of every resume, measures
 * time spent in the background, while waitForResult excuses one resume from that timeout. Back
 * presses pass through a dispatcher so subclasses can refuse to finish, and each resume also
 * reapplies the status bar style and optional screen-capture blocking.
 */
package kr.co.zalsania.attalk.base.view;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.activity.OnBackPressedDispatcher;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.util.AppUtil;
import kr.co.zalsania.attalk.resource.control.CircleProgress;

public abstract class MessengerActivity extends FragmentActivity {

    private static final String TAG = "MessengerActivityTAG";
    private static final String AM_PIN_LOCK = "msg_pin_lock";

    protected boolean isCuncurrentActivity = false;
    public boolean isPaused = false;
    /**
     * Forces a PIN request on the next resume of a non-concurrent activity; every resume clears
     * it.
     */
    public static boolean needPinEntry = false;

    /**
     * Kept in creation order, so getTopActivity returns the earliest-created activity that is not
     * paused.
     */
    protected static ArrayList<MessengerActivity> messengerActivities;

    /**
     * Static, so a listener set from any activity replaces it for all of them.
     */
    protected static NeedPinLockListener pinLockListener;

    protected static boolean waitForResult = false;
    /**
     * Zero means no pause was recorded since the last resume, which onResume treats like a fresh
     * start and asks for a PIN.
     */
    private static long pauseTimer = 0;
    protected final String PIN_TAG = "PinLaunchTAG";

    public static void resetTimer() {
        pauseTimer =  System.currentTimeMillis();
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (BaseDefine.context == null) {
            BaseDefine.context = this.getApplicationContext();
        }
        if (messengerActivities == null) {
            messengerActivities = new ArrayList<>();
        }

        messengerActivities.add(this);
    }

    public interface NeedPinLockListener {
        void onNeedPinLock(MessengerActivity activity);
    }

    public static Activity getTopActivity() {
        if (messengerActivities == null) {
            return null;
        }
        for (MessengerActivity activity : messengerActivities) {
            if (!activity.isPaused) {
                return activity;
            }
        }
        return null;
    }

    public void appWentBackground() {
        pauseTimer = System.currentTimeMillis();
    }

    public void setNeedPinLockListener(NeedPinLockListener listener) {
        pinLockListener = listener;
    }

    public static void clearAllActivity() {
        // Walks backwards and finishes the newest activities first; each leaves the list only
        // later, in its own onDestroy.
        for (int k = messengerActivities.size() - 1 ; k >= 0 ; k--) {
            MessengerActivity activity = messengerActivities.get(k);
            activity.finish();
        }
    }
    public static void setWaitForResult() {
        waitForResult = true;
    }

    protected void onResume() {
        super.onResume();
        isPaused = false;
        Log.d("WaitForResult", "onResume");
        Window w = getWindow();
        AppUtil.setWindowStatusBar(getStatusColor(), isStatusBarTextWhite(), w);
        if (BaseDefine.getUseSecureCapture()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        Log.d(PIN_TAG, "this : " +this);
        Log.d(PIN_TAG, "isCuncurrentActivity : " +isCuncurrentActivity);
        Log.d(PIN_TAG, "needPinEntry : " +needPinEntry);
        Log.d(PIN_TAG, "pauseTimer : " +pauseTimer);
        Log.d(PIN_TAG, "waitForResult : " +waitForResult);
        if (!isCuncurrentActivity) {
            // Example: activity A pauses at time T; B resumes at T + MIN_BACKGROUND_TIMER_MS + 1
            // with waitForResult false, so a PIN is requested; had B resumed at T + 10 ms, or with
            // waitForResult set, no PIN would be asked.
            if (needPinEntry || pauseTimer == 0 || (!waitForResult && pauseTimer != 0 && System.currentTimeMillis() - pauseTimer > BaseDefine.MIN_BACKGROUND_TIMER_MS)) {
                String id = BaseDefine.getMyId();
                Log.d(PIN_TAG, "pinLockListener : " +pinLockListener);
                Log.d(PIN_TAG, "id : " +id);
                needPinEntry = false;
                // The lock is only requested while a user id is known; with no listener the check
                // passes silently.
                if (pinLockListener != null && !id.isEmpty()) {
                    pinLockListener.onNeedPinLock(this);
                }
            } else {
                needPinEntry = false;
            }
        } else {
            needPinEntry = false;
        }
        // 다른 액티비티로 이동 후, onResume 되면, waitForResult 초기화
        waitForResult = false;
        // Cleared so that only a later onPause, resetTimer or appWentBackground can start a new
        // background interval.
        pauseTimer = 0;
    }

    public abstract String getStatusColor();
    public abstract boolean isStatusBarTextWhite();

    @Override
    protected void onPause() {
        super.onPause();
        // The next activity to resume compares the current time against this mark.
        pauseTimer = System.currentTimeMillis();
        isPaused = true;
    }

    @Override
    protected void onDestroy() {
        messengerActivities.remove(this);
        super.onDestroy();
    }

    protected boolean onBackPressedReallyFinish() {
        return true;
    }

    /**
     * Fallback used on Android 13 and later when no other back callback is enabled: it finishes
     * only if the subclass allows it.
     */
    private final OnBackPressedDispatcher onBackPressedDispatcher = new OnBackPressedDispatcher(new Runnable() {
        @Override
        public void run() {
            if (onBackPressedReallyFinish()) finish();
        }
    });

    @Override
    public void onBackPressed() {
        // On Android 13 and later, back goes to the activity's callbacks first, otherwise through
        // this dispatcher. Subclasses veto finishing through onBackPressedReallyFinish.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (getOnBackPressedDispatcher().hasEnabledCallbacks()) {
                getOnBackPressedDispatcher().onBackPressed();
            } else {
                onBackPressedDispatcher.onBackPressed();
            }
        } else {
            if (onBackPressedReallyFinish()) super.onBackPressed();
        }
    }

    protected CircleProgress indicator = null;

    protected void startIndicator(RelativeLayout relativeLayout) {
        // The null check stops a second indicator from stacking; stopIndicator nulls the field so
        // the next start shows a new one.
        if(indicator == null) {
            Log.d(TAG, "ShowProgress");
            indicator = CircleProgress.showDialog(relativeLayout);
        }
    }

    protected void stopIndicator() {
        if(indicator != null) {
            indicator.dismiss();
            indicator = null;
        }
    }
}
