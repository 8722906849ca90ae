// Stand-in for com.soltato.dstoolkit.License of the DSToolkit SDK (the licence holder MagicSE2 hands its stored
// licence to): only the member MagicSE2 calls. It grants no licence: setInfo keeps nothing, so the toolkit stays
// unlicensed whatever it is given.
package com.soltato.dstoolkit;

import android.content.Context;

public class License {
    public static void setInfo(Context context, String licenseInfo) {
    }
}
