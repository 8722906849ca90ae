/*
 * Stand-in for the licence class of the DSToolkit (com.soltato.dstoolkit.License), which MagicSE2 hands its stored
 * licence to before the native MagicSE_JInit. The toolkit itself can't be had. This stand-in accepts no licence:
 * whatever it is given is refused, so the toolkit holds no licence and MagicSE_JInit (stubs/native/MagicSEv2.c) fails.
 */
package com.soltato.dstoolkit;

import android.content.Context;
import android.util.Log;

public class License {
    private static final String TAG = "DSToolkit";

    public static void setInfo(Context context, String info) {
        Log.w(TAG, "licence refused (" + (info == null ? 0 : info.length()) + " chars)");
    }
}
