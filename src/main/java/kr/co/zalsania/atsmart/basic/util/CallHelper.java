package kr.co.zalsania.atsmart.basic.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Calls a number from the older generation's screens: the phone's dialer with the number, as the
 * main screen does for a call (MSG_CALLPHONE). Type 1 is a mobile call and 0 an FMC call; the
 * main screen dials an FMC number the same way.
 */
public class CallHelper {

    public static void call(String number, int type, Context context) {
        Log.d("AtSmart", "[CallHelper] call number:" + number + " type:" + type);
        Intent i = new Intent(Intent.ACTION_DIAL);
        // Needed when the caller hands the application context.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setData(Uri.parse("tel:" + number));
        context.startActivity(i);
    }
}
