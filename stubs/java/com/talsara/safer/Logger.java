/*
 * Stand-in for the screen-capture guard SDK's logger (com.talsara.safer.Logger), which ServiceScreenCapture calls.
 * Writes to the Android log under the caller's tag.
 */
package com.talsara.safer;

import android.util.Log;

public class Logger {
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
