package kr.co.zalsania.atsmart.basic.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Sends the user to the device's app store to install an app the program needs (the antivirus app
 * ZalsaniaPopupActivity reports missing).
 */
public class AppInstallHelper {

    private static AppInstallHelper instance;
    private final Context context;

    private AppInstallHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AppInstallHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AppInstallHelper(context);
        }
        return instance;
    }

    public void startInstall() {
        Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MARKET);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Log.d("AtSmart", "[AppInstallHelper] startInstall");
        context.startActivity(intent);
    }
}
