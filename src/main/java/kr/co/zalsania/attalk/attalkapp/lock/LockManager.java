/*
 * Decides when the PIN lock screen appears. onResume reads the PIN settings from the Database
 * config; when the stored switch is "ON" and a login id is saved, it copies the code and type into
 * BaseDefine's static fields and starts PinEntryView. onLogin opens PinInputDialog only while the
 * static mustUsePin is set. onLogout deletes all three config entries, so later onResume calls
 * find no "ON" and start no lock screen.
 */
package kr.co.zalsania.attalk.attalkapp.lock;

import android.content.Intent;
import android.util.Log;

import kr.co.zalsania.attalk.attalkapp.config.PinInputDialog;
import kr.co.zalsania.attalk.attalkapp.patternLock.PinEntryView;
import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.base.view.MessengerActivity;

public class LockManager {
    protected final String TAG = "LockManagerTAG";
    /**
     * Created lazily by getInstance on first use and kept for the life of the process.
     */
    private static LockManager instance;

    public static LockManager getInstance() {
        if (instance == null) {
            instance = new LockManager();
        }

        return instance;
    }

    /**
     * Static and public, so any code can set it; onLogin reads it each time it is called.
     */
    public static boolean mustUsePin;
    public void onLogin(MessengerActivity messengerActivity) {
        Log.d(TAG, "onLogin");
        if (mustUsePin) {
            Intent intent = new Intent(messengerActivity, PinInputDialog.class);
            messengerActivity.startActivity(intent);
        }



    }

    public void onLogout() {
        Log.d(TAG, "onLogout");

        // Deleting PIN_MAIN is what turns the lock off, because onResume treats a missing value
        // the same as anything other than "ON".
        Database.instance().deleteConfig("PIN_MAIN");
        Database.instance().deleteConfig("PIN_MAIN_CODE");
        Database.instance().deleteConfig("PIN_MAIN_TYPE");

    }

    public void onResume(MessengerActivity messengerActivity) {
        Log.d(TAG, "onResume : "+ messengerActivity.getClass().toString());

        boolean isUse = false;
        String lockUseMain = Database.instance().selectConfig("PIN_MAIN");
        if (lockUseMain != null && lockUseMain.equals("ON")) {
            isUse = true;
        }

        if (isUse) {

            // An empty stored login id means nobody is logged in, so no PIN screen is shown even
            // when the lock is on.
            if (BaseDefine.getEncodedPerference("LoginInfo", "id").isEmpty()) { // no login.
                return;
            }

            String pinMainCode = Database.instance().selectConfig("PIN_MAIN_CODE");
            String pinMainType = Database.instance().selectConfig("PIN_MAIN_TYPE");

            // The code and type are published through BaseDefine's static fields, which is where
            // the lock screen gets them instead of from the intent.
            BaseDefine.PIN_MAIN_CODE = pinMainCode;
            BaseDefine.USE_PIN_TYPE = pinMainType;
            BaseDefine.USE_PIN_MAIN = true;

            Log.d(TAG, "onResume : launch pin");
            Intent lockIntent = new Intent(messengerActivity, PinEntryView.class);
            // NEW_TASK together with CLEAR_TOP means a repeated resume reuses an existing
            // PinEntryView in the stack rather than stacking a second one.
            lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            messengerActivity.startActivity(lockIntent);

        }

    }

}
