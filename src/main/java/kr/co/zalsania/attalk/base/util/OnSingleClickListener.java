package kr.co.zalsania.attalk.base.util;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores clicks coming within MIN_CLICK_INTERVAL ms of the last one it
 * passed on, so a double tap does not run the action twice.
 */
public abstract class OnSingleClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL = 1000;

    private long mLastClickTime = 0;

    public abstract void onSingleClick(View v);

    @Override
    public final void onClick(View v) {
        long currentClickTime = SystemClock.uptimeMillis();
        long elapsedTime = currentClickTime - mLastClickTime;
        if (mLastClickTime != 0 && elapsedTime <= MIN_CLICK_INTERVAL)
            return;
        mLastClickTime = currentClickTime;
        onSingleClick(v);
    }
}
