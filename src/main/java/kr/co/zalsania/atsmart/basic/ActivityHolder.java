package kr.co.zalsania.atsmart.basic;

import android.os.Looper;
import android.util.Log;

/**
 * Screen helpers of the older generation.
 */
public class ActivityHolder {

    /**
     * Logs when the calling thread is not the kind the caller needs: the main thread when onMain
     * is true, a worker thread otherwise (a socket must not be opened on the main thread).
     */
    public static void check(boolean onMain, String where) {
        boolean isMain = Looper.myLooper() == Looper.getMainLooper();
        if (isMain != onMain) {
            Log.w("AtSmart", "[ActivityHolder] " + where + (onMain ? " called off the main thread" : " called on the main thread"));
        }
    }
}
