/*
 * Stand-in for the screen-capture guard switch of the xCapture SDK (net.extrus.exafe.xcapture2.xCapture), which
 * WebGroupware and WebReferer call. The SDK can't be had. Switching the guard on marks the window secure, so the
 * system refuses screenshots and recordings of it; switching it off clears the mark.
 */
package net.extrus.exafe.xcapture2;

import android.view.Window;
import android.view.WindowManager;

public class xCapture {
    public static void xCaptureOnOff(Window window, boolean on) {
        if (on) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }
}
