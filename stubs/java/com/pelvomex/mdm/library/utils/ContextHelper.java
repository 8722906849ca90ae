/*
 * Stand-in for the pelvomex MDM library's context holder (com.pelvomex.mdm.library.utils.ContextHelper), which
 * Util.doPost creates before it asks the native part for the User-Agent: it records the app's package name, which
 * libmdm (stubs/native/mdm.c) puts into that User-Agent.
 */
package com.pelvomex.mdm.library.utils;

import android.content.Context;

class ContextHelper {
    /** Read by libmdm's getString(2). */
    static String packageName = null;

    ContextHelper(Context context) {
        packageName = context.getPackageName();
    }
}
