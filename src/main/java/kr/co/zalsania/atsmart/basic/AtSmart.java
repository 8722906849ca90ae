/*
 * Launch activity that either hands off to an already-running MainActivity or, on a cold start,
 * shows a splash and then prepares the app before routing onward. When MainActivity already has an
 * instance, onCreate may forward a RoomId and NotifyId to it and always finishes. Otherwise a
 * delayed SplashDelayTask is posted, and later loadData runs a root check, writes first-run
 * defaults that are gated by SharedPreferences flags, creates .nomedia files, and opens
 * MainActivity or PersonalView. The MDM callback a, handleVGuardResult and onActivityResult each
 * call loadData on success, start AtSmartService if it is not running, and finish. Root and scan
 * outcomes reach the UI only as message codes posted to the shared handler.
 */
package kr.co.zalsania.atsmart.basic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.caverock.androidsvg.SVGImageView;
import com.google.firebase.b;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeoutException;

import kr.co.sdk.vguard2.c;
import kr.co.zalsania.atsmart.basic.db.ChatDatabase;
import kr.co.zalsania.atsmart.basic.service.AtSmartService;
import kr.co.zalsania.atsmart.basic.subview.PersonalView;
import kr.co.zalsania.atsmart.basic.util.AppRunningChecker;
import kr.co.zalsania.atsmart.basic.vguard.RealtimeScanningService;
import kr.co.zalsania.atsmart.basic.vguard.RootCheckTask;
import kr.co.zalsania.atsmart.basic.vguard.ScanActivity;

/**
 * Entry activity that also receives the MDM result callback a(String, String); every UI reaction
 * to rooting, scan errors and retries goes through message codes sent to an AtSmartHandler on the
 * main looper.
 */
@SuppressLint("HandlerLeak")
public class AtSmart extends Activity implements com.pelvomex.mdm.library.a.a_2 {
    public String tag = "";

    /**
     * Static reference to the live instance, set in onCreate and cleared in onDestroy; the scan
     * result paths and the permission callback pass it to the vguard2 calls, so it must be set
     * before they run.
     */
    public static Context activeContext;
    /**
     * Request code that onRequestPermissionsResult matches before it calls initVGuard.
     */
    private final int permissionRequestCode = 7439;
    /**
     * Bound to the main looper in the constructor so that messages from receivers and tasks are
     * handled on the UI thread; onDestroy removes its pending messages and sets it to null.
     */
    public Handler handler = null;

    /**
     * Handler message codes; msgRooted is sent together with msgRootTimeout, which is delayed by 5
     * s, and msgNetworkRetry is sent 3 s after a network failure result.
     */
    int msgRootTimeout = 101;
    int msgRooted = 102;
    int msgNetworkRetry = 105;

    /**
     * Set only by the case 6 branch in onCreate, and dismissed in a() once the result arrives.
     */
    private ProgressDialog loadingDialog = null;

    /**
     * Stays false unless AppConfig.checkRooting is on and isDeviceRooted returns true; any
     * exception from that check also leaves it false.
     */
    boolean rooted = false;
    /**
     * msgError carries a String in Message.obj; msgFallback is sent with an empty obj by the
     * receiver when it gets the rooting broadcast.
     */
    int msgError = 103;
    int msgFallback = 104;
    /**
     * Static, so the progress dialog outlives this instance and onDestroy or the next initVGuard
     * call can dismiss it.
     */
    public static ProgressDialog scanProgressDialog;
    /**
     * initVGuard tests this value: "AutoBackground" runs the check in this activity behind a
     * progress dialog, and any other value hands the scan to ScanActivity.
     */
    private String scanMode = "";
    private SVGImageView splashView = null;

    /**
     * The handler is created here rather than in onCreate, so it already exists when a field
     * initializer or any early callback wants to post to it.
     */
    public AtSmart()
    {
        scanMode = "AutoBackground";

        handler = new AtSmartHandler(this, Looper.getMainLooper());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (scanProgressDialog != null) {
            try {
                scanProgressDialog.dismiss();
                scanProgressDialog = null;
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        if (AppConfig.isVGuardEnabled()) {
            try {
                LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(this.vguardReceiver);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        if (this.handler != null) {
            try {
                // Passing null removes all callbacks and messages, so nothing queued by loadData
                // or initVGuard is delivered to a finished activity.
                this.handler.removeCallbacksAndMessages(null);
                this.handler = null;
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        }
        activeContext = null;
        logMessage("[AtSmart] onDestroy", 0);
    }

    /**
     * Compares the class name of every running service with AtSmartService; on newer Android
     * versions getRunningServices returns only the caller's own services, which is enough for this
     * check.
     */
    public boolean isMainServiceRunning() {
        for (ActivityManager.RunningServiceInfo service : ((ActivityManager) getSystemService("activity")).getRunningServices(Integer.MAX_VALUE)) {
            if ("kr.co.zalsania.atsmart.basic.service.AtSmartService".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        // FLAG_SECURE must be added before any content is shown, because it keeps the window out
        // of screenshots and screen recordings.
        super.onCreate(savedInstanceState);
        if( AppConfig.preventScreenCapture ) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        b.a(getApplicationContext());
        activeContext = this;
        // A MainActivity instance means the app is already running, so this activity only forwards
        // the launch and finishes without showing a splash.
        if(MainActivity.getInstance() != null)
        {
            boolean bGotoMain = true;
            if(AppConfig.topActivity != null)
            {
                String nowTop = AppConfig.topActivity.getClass().getName();
                String strRoomId = getIntent().getStringExtra("RoomId");
                logMessage("[AtSmart] onCreate nowTop:" + nowTop + ", roomId has:" + strRoomId, 0);
                // A RoomId extra always sends the user to MainActivity, even when a chat or detail
                // screen is on top; without it, those four screens keep focus and the launch is
                // simply dropped.
                if(strRoomId != null)
                {
                    bGotoMain = true;
                }
                else
                {
                    if(nowTop.endsWith("ChatWindow") || nowTop.endsWith("SendMessageView")
                            || nowTop.endsWith("AccountView") || nowTop.endsWith("UserInfoDetailView")) {
                        bGotoMain = false;
                    } else {
                        bGotoMain = true;
                    }
                }
            }

            if (bGotoMain) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                String tempRoom = getIntent().getStringExtra("RoomId");
                logMessage("[AtSmart] onCreate roomId :" + tempRoom, 0);
                // Closing the open chat, message and info activities and clearing keepTopView lets
                // MainActivity open the requested room instead of returning to an old screen.
                if (tempRoom != null) {
                    intent.putExtra("RoomId", tempRoom);
                    AppConfig.keepTopView = false;
                    if (MainActivity.chatActivity != null) {
                        MainActivity.chatActivity.finish();
                    }
                    if (MainActivity.messageActivity != null) {
                        MainActivity.messageActivity.finish();
                    }
                    if (MainActivity.infoActivity != null) {
                        MainActivity.infoActivity.finish();
                    }
                }
                intent.putExtra("MainServiceRunning", isMainServiceRunning());
                String notifyId = getIntent().getStringExtra("NotifyId");
                if (notifyId != null) {
                    intent.putExtra("NotifyId", notifyId);
                }
                startActivity(intent);
                overridePendingTransition(0, 0);
            }

            // Reached in both branches, so this activity never stays on the back stack when
            // MainActivity already exists.
            finish();
        }
        else
        {
            // Cold start: show the splash, then let the delayed task carry the launch on.
            setContentView(R.layout.atsmart);

            logMessage("[AtSmart] onCreate", 0);

            splashView = (SVGImageView) findViewById(R.id.app_svg_splash);
            splashView.setBackgroundResource(R.drawable.splash);
            int checkTime = 1000;
            // The selector is the constant 21, so no case matches and checkTime stays at 1000 ms.
            switch (21) {
                case 7:
                    checkTime = 300;
                    break;
            }
            try {
                // With the selector at 21, case 6 never runs, so the MDM library call and the
                // loading dialog are skipped and only the delayed task is posted.
                switch (21) {
                    case 6:
                        com.pelvomex.mdm.library.b.a(this);
                        if (this.loadingDialog == null) {
                            this.loadingDialog = new ProgressDialog(this);
                            this.loadingDialog.setProgressStyle(0);
                            this.loadingDialog.setMessage(getString(R.string.wait));
                            this.loadingDialog.show();
                            break;
                        }
                        break;
                }
                // Posts a SplashDelayTask built around this activity to run after checkTime ms
                // (1000) on the main looper.
                new Handler(Looper.getMainLooper()).postDelayed(new SplashDelayTask(this), (long) checkTime);
            } catch (Exception e) {
                logException(e);
            }

            logMessage("[AtSmart] onCreate[E]", 0);
        }
    }

    protected void onResume() {
        super.onResume();
        logMessage("[AtSmart] onResume", 0);
    }
    
    /**
     * Prepares configuration and routes onward; the callback and the scan result paths call it and
     * then finish this activity.
     */
    final void loadData()
    {
        logMessage("[AtSmart] loadData start", 0);
        logMessage("[AtSmart] loadData Rooting flag check:" + AppConfig.checkRooting, 0);
        if(AppConfig.checkRooting) {
            try {
                rooted = AtSmart.isDeviceRooted();
            } catch (Exception e) {
                rooted = false;
                e.printStackTrace();
            }
        }
        if(rooted)
        {
            logMessage("[AtSmart] loadData Rooting Device", 0);

            // msgRooted is sent at once and msgRootTimeout 5 s later; in the rooted case nothing
            // below runs and no next screen is started.
            handler.sendEmptyMessage(msgRooted);
            // close automatically after 5 seconds
            handler.sendEmptyMessageDelayed(msgRootTimeout, 1000 * 5);
        }
        else
        {
            logMessage("[AtSmart] loadData Not Rooting Device", 0);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(R.anim.abc_grow_fade_in_from_bottom);

            // Screen size is read from the default display into AppConfig before any later screen
            // needs it.
            AppConfig.launchState = 1;
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            AppConfig.screenWidth = dm.widthPixels;
            AppConfig.screenHeight = dm.heightPixels;

            getWindowManager().getDefaultDisplay().getMetrics(dm);
        
            Intent intent = getIntent();
            // Credentials can come from launch extras; if PW is missing or empty the ID is reused
            // as the password, so ID "abc" with no PW stores password "abc".
            if(intent != null && intent.getStringExtra("ID") != null) {
                AppConfig.setUserId(intent.getStringExtra("ID"));
                if(intent.getStringExtra("PW") != null && !intent.getStringExtra("PW").equals("")) {
                    AppConfig.setUserPassword(intent.getStringExtra("PW"));
                } else {
                    AppConfig.setUserPassword(intent.getStringExtra("ID"));
                }
            }

            AppConfig.deviceBrand = Build.BRAND;
            logMessage("[AtSmart] DEVICEBRAND:" + AppConfig.deviceBrand, 1);
            logMessage("[AtSmart] FINGERPRINT : " + Build.FINGERPRINT, 0);
            logMessage("[AtSmart] RELEASE : " + Build.VERSION.RELEASE, 0);
            logMessage("[AtSmart] INCREMENTAL : " + Build.VERSION.INCREMENTAL, 0);
            logMessage("[AtSmart] DISPLAY : " + Build.DISPLAY, 0);
            logMessage("[AtSmart] MODEL : " + Build.MODEL, 0);
            logMessage("[AtSmart] device internal total size:" + AppRunningChecker.getTotalInternalSize(), 0);
            logMessage("[AtSmart] device internal current size:" + AppRunningChecker.getAvailableInternalSize(), 0);

            // AppConfig.initialize runs before the ChatDatabase reads below.
            AppConfig.initialize(this);

            String network = ChatDatabase.getInstance(getApplicationContext()).getConfig("NETWORKMODE");
            // Maps NETWORKMODE "0" to 0 and "1" to 1, and maps "2" or an empty value to 2; any
            // other stored value leaves AppConfig.networkMode unchanged.
            if (network.equals(Integer.toString(0))) {
                AppConfig.networkMode = 0;
            } else if (network.equals(Integer.toString(1))) {
                AppConfig.networkMode = 1;
            } else if (network.equals(Integer.toString(2)) || network.equals("")) {
                AppConfig.networkMode = 2;
            }

            // Each block below runs only while its key in the "pref" file is empty; all of these
            // keys are written together further down, so each block runs at most once per install
            // unless the preferences are cleared.
            SharedPreferences prefs = getSharedPreferences("pref", 0);
            String check = prefs.getString("check", "");
            // First-run defaults: remove the temporary picture, unlock buddy and organisation
            // views, reset authorization and the wrong-password counter, create a shortcut if
            // enabled, and set notification, preview, tree and 30-day auto-delete settings.
            if (check.isEmpty()) {
                try {
                    File img = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "AtTalkTemp.jpg");
                    if (img.exists()) {
                        img.delete();
                    }
                } catch (Exception e0) {
                    e0.printStackTrace();
                }
                ChatDatabase.getInstance(getApplicationContext()).setConfig("LOCKBUDDY", "1");
                ChatDatabase.getInstance(getApplicationContext()).setConfig("LOCKORG", "1");
                ChatDatabase.getInstance(getApplicationContext()).setConfig("authorization", "Y");
                ChatDatabase.getInstance(getApplicationContext()).setConfig("pwdIncorrectCount", "0");
                if (AppConfig.isShortcutEnabled()) {
                    // The shortcut is requested through the launcher's INSTALL_SHORTCUT broadcast,
                    // pointing at this activity's class; the "duplicate" extra set to false asks
                    // the launcher not to add a second copy.
                    Intent shortcutIntent = new Intent("android.intent.action.MAIN");
                    shortcutIntent.addCategory("android.intent.category.LAUNCHER");
                    shortcutIntent.setClassName(this, getClass().getName());
                    shortcutIntent.addFlags(270532608);
                    Intent intent2 = new Intent();
                    intent2.putExtra("android.intent.extra.shortcut.INTENT", shortcutIntent);
                    intent2.putExtra("android.intent.extra.shortcut.NAME", getResources().getString(R.string.app_name));
                    intent2.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", Intent.ShortcutIconResource.fromContext(this, R.drawable.icon));
                    intent2.putExtra("duplicate", false);
                    intent2.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                    sendBroadcast(intent2);
                }
                AppConfig.pushSetting = "ON";
                ChatDatabase.getInstance(this).setConfig("push", AppConfig.pushSetting);
                AppConfig.keyboardSetting = "OFF";
                ChatDatabase.getInstance(this).setConfig("keyboard", AppConfig.keyboardSetting);
                AppConfig.vibratorSetting = "ON";
                ChatDatabase.getInstance(this).setConfig("vibrator", AppConfig.vibratorSetting);
                AppConfig.soundSetting = "ON";
                ChatDatabase.getInstance(this).setConfig("sound", AppConfig.soundSetting);

                ChatDatabase.getInstance(this).setConfig("AutoDeleteChat", "30");
                ChatDatabase.getInstance(this).setConfig("AutoDeleteMessage", "30");
                ChatDatabase.getInstance(this).setConfig("AutoDeleteNotify", "30");
                logMessage("[AtSmart] initData default autodelete set 30day", 0);

                AppConfig.previewSetting = "OFF";
                ChatDatabase.getInstance(this).setConfig("preview", AppConfig.previewSetting);
                AppConfig.treeOpenSetting = "OFF";
                ChatDatabase.getInstance(this).setConfig("treeOpen", AppConfig.treeOpenSetting);
                // APP_VERSION is stored in the separate "talkConfig" file and not in "pref", so
                // later version checks read it from there.
                SharedPreferences.Editor pref = getSharedPreferences("talkConfig", 0).edit();
                pref.putString("APP_VERSION", AppConfig.appVersion);
                pref.commit();
            }
            String screenVisible = prefs.getString("screenVisible", "");
            if (screenVisible.isEmpty()) {
                ChatDatabase.getInstance(this).setConfig("ISSCREENVISIBLE", "Y");
            }
            String WEVoipPackage = prefs.getString("WEVoipPackage", "");
            // An empty WEVoipPackage flag resets the main PIN: it is disabled in AppConfig and its
            // code, state and type are cleared in the database, with home mode set to "N".
            if (WEVoipPackage.isEmpty()) {
                AppConfig.pinMainEnabled = false;
                AppConfig.pinMainCode = "";
                ChatDatabase.getInstance(getApplicationContext()).setConfig("PIN_MAIN_CODE", "");
                ChatDatabase.getInstance(getApplicationContext()).setConfig("PIN_MAIN", "OFF");
                ChatDatabase.getInstance(getApplicationContext()).setConfig("PIN_MAIN_TYPE", "");
                ChatDatabase.getInstance(getBaseContext()).setConfig("ISHOMEMODE", "N");
            }
            // The selector is 21, so case 21 always runs; on a fresh install it overwrites the
            // 30-day auto-delete written above with 90 days.
            switch (21) {
                case 11:
                    String vibratorDisable = prefs.getString("binggrae_vibrator_disable", "");
                    if (vibratorDisable.isEmpty()) {
                        AppConfig.previewSetting = "OFF";
                        ChatDatabase.getInstance(this).setConfig("preview", AppConfig.previewSetting);
                        logMessage("[AtSmart] initData acme preview set off", 0);
                    } else {
                        logMessage("[AtSmart] initData acme preview set pass", 0);
                    }
                    String autoDeleteOneDay = prefs.getString("binggrae_autodelete_default_oneday", "");
                    if (autoDeleteOneDay.isEmpty()) {
                        ChatDatabase.getInstance(this).setConfig("AutoDeleteChat", "30");
                        ChatDatabase.getInstance(this).setConfig("AutoDeleteMessage", "30");
                        ChatDatabase.getInstance(this).setConfig("AutoDeleteNotify", "30");
                        logMessage("[AtSmart] initData acme autodelete set oneday", 0);
                    } else {
                        logMessage("[AtSmart] initData acme autodelete set already continue", 0);
                    }
                    break;
                case 21:
                    // Trace: an empty or "install" firstNavTab sets the first tab to NCHAT, turns
                    // callInfo ON and sets 90 days; otherwise an empty manual_auto_delete_v2 sets
                    // NCHAT and 90 days; otherwise "installv2" only resets the tab. The writes
                    // below store "installv3" and "Y", so later launches reach the final log-only
                    // branch.
                    String firstTab = prefs.getString("firstNavTab", "");
                    if (firstTab.isEmpty()) {
                        logMessage("[AtSmart] initData Globex firstNavTab clear first tab, callInfo popup on. set1", 0);
                        ChatDatabase.getInstance(this).setConfig("NAVIGATION_FIRST_POS", "NCHAT");
                        ChatDatabase.getInstance(this).setConfig("callInfo", "ON");

                        ChatDatabase.getInstance(this).setConfig("AutoDeleteChat", "90");
                        ChatDatabase.getInstance(this).setConfig("AutoDeleteMessage", "90");
                        ChatDatabase.getInstance(this).setConfig("AutoDeleteNotify", "90");
                        logMessage("[AtSmart] initData Globex autodelete1 set 90day", 0);
                    } else {
                        if (firstTab.equals("install")) {
                            logMessage("[AtSmart] initData Globex firstNavTab clear first tab, callInfo popup on. set2", 0);
                            ChatDatabase.getInstance(this).setConfig("NAVIGATION_FIRST_POS", "NCHAT");
                            ChatDatabase.getInstance(this).setConfig("callInfo", "ON");

                            ChatDatabase.getInstance(this).setConfig("AutoDeleteChat", "90");
                            ChatDatabase.getInstance(this).setConfig("AutoDeleteMessage", "90");
                            ChatDatabase.getInstance(this).setConfig("AutoDeleteNotify", "90");
                            logMessage("[AtSmart] initData Globex autodelete2 set 90day", 0);
                        } else if (prefs.getString("manual_auto_delete_v2", "").isEmpty()) {
                            ChatDatabase.getInstance(this).setConfig("NAVIGATION_FIRST_POS", "NCHAT");


                            ChatDatabase.getInstance(this).setConfig("AutoDeleteChat", "90");
                            ChatDatabase.getInstance(this).setConfig("AutoDeleteMessage", "90");
                            ChatDatabase.getInstance(this).setConfig("AutoDeleteNotify", "90");
                            logMessage("[AtSmart] initData Globex autodelete3 set 90day", 0);
                        } else {
                            if (firstTab.equals("installv2")) {
                                logMessage("[AtSmart] initData Globex firstNavTab clear first tab, callInfo popup on. set3", 0);
                                ChatDatabase.getInstance(this).setConfig("NAVIGATION_FIRST_POS", "NCHAT");
                            } else {
                                logMessage("[AtSmart] initData Globex firstNavTab, manual_auto_delete already set contunue", 0);
                            }
                        }
                    }
                    break;
                default:
                    logMessage("[AtSmart] initData company other", 0);
                    break;
            }
            // One-time pass that reads every config row (index 0 is the key, index 1 the value)
            // and writes it back through setConfig; rows with a null or empty key are skipped, and
            // a null value is stored as "".
            String logMigration = prefs.getString("migration_config_to_preference", "");
            if (logMigration.isEmpty()) {
                ArrayList<ArrayList<String>> configInfo = ChatDatabase.getInstance(this).selectConfigAllData();
                if (configInfo == null || configInfo.size() <= 0) {
                    logMessage("[AtSmart] initData migration_config_to_preference - selectConfigAllData arrs size 0", 0);
                } else {
                    Iterator it = configInfo.iterator();
                    while (it.hasNext()) {
                        ArrayList<String> arr = (ArrayList) it.next();
                        String key = arr.get(0);
                        if (key != null && !key.isEmpty()) {
                            String value = arr.get(1);
                            if (value == null || value.isEmpty()) {
                                value = "";
                            }
                            ChatDatabase.getInstance(getApplicationContext()).setConfig(key, value);
                        }
                    }
                }
                logMessage("[AtSmart] initData migration_config_to_preference. empty set", 0);
            } else {
                logMessage("[AtSmart] initData migration_config_to_preference. already set", 0);
            }
            // Every gate flag is written here even when its block did not run; commit() writes
            // synchronously, so the flags are on disk before the next screen starts.
            SharedPreferences.Editor editor2 = prefs.edit();
            editor2.putString("WEVoipPackage", "install");
            editor2.putString("screenVisible", "install");
            editor2.putString("check", "install");
            editor2.putString("binggrae_vibrator_disable", "install");
            editor2.putString("binggrae_autodelete_default_oneday", "install");
            editor2.putString("firstNavTab", "installv3");
            editor2.putString("kfb_temp_init", "Y");
            editor2.putString("ekdp_autodelete_default_day", "Y");
            editor2.putString("migration_config_to_preference", "Y");
            editor2.putString("manual_auto_delete_v2", "Y");
            editor2.commit();

            // An empty .nomedia file in the private files directory tells the media scanner to
            // skip it; if creation fails, only a log line is written.
            String noMedia = getFilesDir() + File.separator + ".nomedia";
            File noMediaFile = new File(noMedia);
            if(!noMediaFile.exists()) {
                try {
                    noMediaFile.createNewFile();
                }catch(Exception ex) {
                    logMessage("[AtSmart] loadData NoMedia cannot created", 3);
                }
            }

            // The selector is 21, so the default branch always creates the external AtSmart folder
            // and its .nomedia file; a failure from mkdirs is swallowed, and a failure creating
            // the file is logged.
            switch (21) {
                case 9:
                    break;
                default:
                    String rootStorage = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "AtSmart";
                    File pictureDirectory = new File(rootStorage);
                    try {
                        if (!pictureDirectory.exists()) {
                            pictureDirectory.mkdirs();
                        }
                    } catch (Exception e2) {
                    }
                    String externalNoMedia = rootStorage + File.separator + ".nomedia";
                    File externalNoMediaFile = new File(externalNoMedia);
                    if (!externalNoMediaFile.exists()) {
                        try {
                            externalNoMediaFile.createNewFile();
                            break;
                        } catch (Exception e3) {
                            logMessage("[AtSmart] loadData Stroage Directory NoMedia cannot created", 3);
                            break;
                        }
                    }
                    break;
            }

            // A stored USERID marks the personal-info consent as given, so returning users go
            // straight to MainActivity.
            String userId = ChatDatabase.getInstance(getBaseContext()).getConfig("USERID");
            if( userId != null && !userId.equals("")) {
                ChatDatabase.getInstance(getBaseContext()).setConfig("ISPERSONAL", "Y");
            }

            String strIsPersonal = ChatDatabase.getInstance(getBaseContext()).getConfig("ISPERSONAL");
            if(strIsPersonal != null && strIsPersonal.equals("Y")) {
                logMessage("[AtSmart] loadData Collection Personal Info agree", 0);
            } else {
                logMessage("[AtSmart] loadData Collection Personal Info not agree", 0);
            }

            // Routing: "Y" opens MainActivity with the same RoomId and NotifyId handling as
            // onCreate; otherwise PersonalView opens with CLEAR_TOP, SINGLE_TOP and NEW_TASK set.
            if(strIsPersonal != null && strIsPersonal.equals("Y")){
                Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
                String tempRoom = getIntent().getStringExtra("RoomId");
                logMessage("[AtSmart] loadData roomId :" + tempRoom, 0);
                if(tempRoom != null)
                {
                    mainIntent.putExtra("RoomId", tempRoom);
                    AppConfig.keepTopView = false;
                    if(MainActivity.chatActivity != null) {
                        MainActivity.chatActivity.finish();
                    }
                    if(MainActivity.messageActivity != null) {
                        MainActivity.messageActivity.finish();
                    }
                    if(MainActivity.infoActivity != null) {
                        MainActivity.infoActivity.finish();
                    }
                }
                mainIntent.putExtra("MainServiceRunning", isMainServiceRunning());
                String notifyId = getIntent().getStringExtra("NotifyId");
                if(notifyId != null)
                {
                    mainIntent.putExtra("NotifyId", notifyId);
                }

                startActivity(mainIntent);
                overridePendingTransition(0, 0);
            } else {
                Intent personalIntent = new Intent(AtSmart.this, PersonalView.class);
                personalIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(personalIntent);
                overridePendingTransition(0, 0);
            }
        }
        logMessage("[AtSmart] loadData finish", 0);
    }

    /**
     * The checks short-circuit in order, so the cheap build-tag test runs first and the
     * process-spawning test runs only if the other two find nothing.
     */
    public static boolean isDeviceRooted() {
        return checkRootMethod1() || checkRootMethod2() || checkRootMethod3();
    }

    private static boolean checkRootMethod1() {
        // A build signed with test keys shows "test-keys" in Build.TAGS; a null tag string counts
        // as not rooted.
        String buildTags = Build.TAGS;
        if (buildTags == null || !buildTags.contains("test-keys")) {
            return false;
        }
        return true;
    }

    private static boolean checkRootMethod2() {
        // Any one of these su or Superuser paths existing is enough to return true.
        for (String pathDir : new String[]{"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"}) {
            if (new File(pathDir).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs "su" and destroys the process at once, then runs "which su"; a non-null first output
     * line means a su binary is on the path. Any Throwable, such as an IOException when a binary
     * is missing, returns false.
     */
    private static boolean checkRootMethod3() {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("su");
            process.destroy();
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            if (new BufferedReader(new InputStreamReader(process.getInputStream())).readLine() != null) {
                if (process != null) {
                    process.destroy();
                }
                return true;
            }
            if (process == null) {
                return false;
            }
            process.destroy();
            return false;
        } catch (Throwable th) {
            if (process != null) {
                process.destroy();
            }
            return false;
        }
    }

    /**
     * Writes through AppConfig.writeLog; if that throws, the message and the error text go to
     * logcat under the "AtSmart" tag instead.
     */
    public void logMessage(String msg, int messageType) {
        try {
            Context con = getApplicationContext();
            if (con != null) {
                AppConfig.writeLog(con, "AtSmart", msg, messageType);
            }
        } catch (Exception e) {
            Log.d("AtSmart", msg);
            Log.e("AtSmart", e.getMessage());
        }
    }

    /**
     * Same fallback as logMessage: if AppConfig.writeException throws, logcat receives the
     * original throwable.
     */
    public void logException(Throwable t) {
        try {
            Context con = getApplicationContext();
            if (con != null) {
                AppConfig.writeException(con, t);
            }
        } catch (Exception e) {
            Log.e("AtSmart", e.getMessage(), t);
        }
    }

    @Override
    public void a(String resultCode, String resultMessage) {
        String message = "[Result Code : " + resultCode + "]\n[Result Message : " + resultMessage + "]";
        logMessage("[AtSmart] checkMdmAuth onMangobananaComplete result:" + message, 0);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if ("0x00000000".equals(resultCode)) {
            View view = getLayoutInflater().inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.custom_toast_layout));
            TextView tv = (TextView) view.findViewById(R.id.tv);
            tv.setTypeface(AppConfig.getTypeface());
            tv.setText(getString(R.string.lh_mdm_auth_done));
            Toast toast = new Toast(this);
            // Gravity 17 is Gravity.CENTER, and duration 0 is Toast.LENGTH_SHORT; the failure
            // toast below uses 1, which is LENGTH_LONG.
            toast.setGravity(17, 0, 0);
            toast.setDuration(0);
            toast.setView(view);
            toast.show();
            // loadData must run before finish() so that its startActivity call comes from a live
            // activity.
            loadData();
            if (!isMainServiceRunning()) {
                Log.d("AtSmart", "[AtSmart] service test3");
                startService(new Intent(this, AtSmartService.class));
            }
            finish();
        } else if ("0xD8000018".equals(resultCode)) {
            View view = getLayoutInflater().inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.custom_toast_layout));
            TextView tv = (TextView) view.findViewById(R.id.tv);
            tv.setTypeface(AppConfig.getTypeface());
            tv.setText(getString(R.string.network_off_msg));
            Toast toast = new Toast(this);
            toast.setGravity(17, 0, 0);
            toast.setDuration(1);
            toast.setView(view);
            toast.show();
            handler.sendEmptyMessageDelayed(msgNetworkRetry, 3000);
        }
    }

    /**
     * Created as a field initializer, so it exists before initVGuard registers it and before
     * onDestroy unregisters it.
     */
    private BroadcastReceiver vguardReceiver = new VGuardEventReceiver(this);
    /**
     * Turns the two local broadcasts into handler messages: "msg_vguard_error" becomes msgError
     * carrying the "message" extra, and "msg_vguard_rooting_device" becomes msgFallback with an
     * empty obj.
     */
    class VGuardEventReceiver extends BroadcastReceiver
    {
        AtSmart smart = null;

        public VGuardEventReceiver(AtSmart smart2)
        {
            smart = smart2;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("msg_vguard_error")) {
                String message = intent.getStringExtra("message");
                Message msg = smart.handler.obtainMessage(msgError, message);
                smart.handler.sendMessage(msg);
            }
            else if (intent.getAction().equals("msg_vguard_rooting_device")) {
                Message msg = smart.handler.obtainMessage(msgFallback, "");
                smart.handler.sendMessage(msg);
            }
        }
    }

    /**
     * Registers the receiver, then calls g.a(context) and swallows each listed exception type. If
     * g.a() still returns null afterwards, a second call is made only so that the type of
     * exception it throws selects the error text.
     */
    public void initVGuard(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("msg_vguard_error");
        intentFilter.addAction("msg_vguard_rooting_device");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(this.vguardReceiver, intentFilter);
        try {
            kr.co.sdk.vguard2.g.a(getApplicationContext());
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (TimeoutException e2) {
            e2.printStackTrace();
        } catch (IOException e3) {
            e3.printStackTrace();
        } catch (kr.co.sdk.vguard2.b e4) {
            e4.printStackTrace();
        } catch (c e5) {
            e5.printStackTrace();
        } catch (kr.co.sdk.vguard2.a_2 e6) {
            e6.printStackTrace();
        } catch (kr.co.sdk.vguard2.d e7) {
            e7.printStackTrace();
        } catch (kr.co.sdk.vguard2.e e8) {
            e8.printStackTrace();
        }

        // retry once to obtain the failure reason
        if (kr.co.sdk.vguard2.g.a() == null) {
            // If the second call succeeds, retMsg stays empty and execution carries on below; it
            // returns early only when g.a() is still null, after posting msgError with the chosen
            // text.
            String retMsg = "";
            try {
                kr.co.sdk.vguard2.g.a(getApplicationContext());
            } catch (NullPointerException e10) {
                retMsg = "context정보가 null로 전달되어 V-Guard인스턴스 생성에 실패하였습니다. 앱을 종료 합니다.";
            } catch (TimeoutException e12) {
                retMsg = "통신상태의 불안정으로 V-Guard엔진의 무결성검사의 시간제한을 초과하여 V-Guard인스턴스 생성에 실패하였습니다. 앱을 종료 합니다.";
            } catch (IOException e13) {
                retMsg = "패턴파일 복원과정에서 오류가 발생하여 V-Guard인스턴스 생성에 실패하였습니다. 앱을 종료 합니다.";
            } catch (kr.co.sdk.vguard2.b e14) {
                retMsg = "구동에 필수로 필요한 전화권한이 허용되지 않아 V-Guard인스턴스 생성에 실패하였습니다. 앱을 종료 합니다.";
            } catch (c e15) {
                retMsg = "통신상의 문제로 V-Guard엔진의 무결성검사 서버와 연결할 수 없어 V-Guard인스턴스 생성에 실패하였습니다. 앱을 종료합니다.";
            } catch (kr.co.sdk.vguard2.a_2 e16) {
                retMsg = "네트워크에 연결되어 있지 않아 V-Guard인스턴스 생성에 실패하였습니다. 앱을 종료 합니다.";
            } catch (kr.co.sdk.vguard2.e e17) {
                retMsg = "라이선스에 허용된 앱 갯수를 초과하여 V-Guard인스턴스 생성에 실패하였습니다. 앱을 종료 합니다.";
            } catch (kr.co.sdk.vguard2.d e18) {
                retMsg = "라이선스가 만료되어 V-Guard인스턴스 생성에 실패하였습니다. 앱을 종료 합니다.";
            }

            if (kr.co.sdk.vguard2.g.a() == null) {
                Message msg = handler.obtainMessage(msgError, retMsg);
                handler.sendMessage(msg);
                logMessage("[AtSmart] V-Guard instance is null error msg:" + retMsg, 0);
                return;
            }
        }

        kr.co.sdk.vguard2.g.i_3 = false;
        kr.co.sdk.vguard2.g.g = "com.amc.zalsania.vguard.realtimeservice";

        // Any earlier dialog is dismissed before a new one is made, because the field is static
        // and only one reference is kept; the new dialog cannot be cancelled and sits at the
        // bottom (gravity 80 is Gravity.BOTTOM).
        if (this.scanMode.equals("AutoBackground")) {
            try {
                if (scanProgressDialog != null) {
                    scanProgressDialog.dismiss();
                    scanProgressDialog = null;
                }
            } catch (Exception e19) {
                logException(e19);
            }
            scanProgressDialog = new ProgressDialog(this);
            scanProgressDialog.setProgressStyle(0);
            scanProgressDialog.setMessage(getString(R.string.vguard_virus_scan_progess_msg));
            scanProgressDialog.setCancelable(false);
            scanProgressDialog.getWindow().setGravity(80);
            scanProgressDialog.show();

            try {
                // Blocks the calling thread for 500 ms before the check starts.
                SystemClock.sleep(500);
            } catch (Exception e20) {
                logException(e20);
            }

            kr.co.sdk.vguard2.g.h = true;
            try {
                boolean isRooting = false;
                // A true result sends message 65, then msgRooted, then msgRootTimeout after 5 s;
                // false starts a RootCheckTask with option 33. Any exception sends 65 and then
                // msgError with the root-check error text.
                isRooting = kr.co.sdk.vguard2.g.a().a(0);
                logMessage("[AtSmart] createVGuardInstance VGuard isRooting:" + isRooting, 0);
                if (isRooting) {
                    handler.sendEmptyMessage(65);
                    handler.sendEmptyMessage(this.msgRooted);
                    handler.sendEmptyMessageDelayed(this.msgRootTimeout, 1000 * 5);
                } else {
                    RootCheckTask rootCheck = (RootCheckTask) new RootCheckTask(this, kr.co.sdk.vguard2.j.BackgroundNonUI, 33).execute(new ArrayList[0]);
                }
            } catch (Exception e21) {
                handler.sendEmptyMessage(65);
                Message msg = handler.obtainMessage(msgError, getString(R.string.vguard_root_check_error_msg));
                handler.sendMessage(msg);
            }
        } else {
            // Other scan modes start ScanActivity with OPTION 33 and TYPE "AUTO" under request
            // code 1, and onActivityResult handles its result.
            Intent intent = new Intent(getApplicationContext(), ScanActivity.class);
            intent.putExtra("OPTION", 33);
            intent.putExtra("TYPE", "AUTO");
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Public entry for a scan result. Message 65 is always sent first; only RESULT_OK with an
     * empty or missing "list" extra continues to start the real-time service (if d(activeContext)
     * is false), run loadData, start AtSmartService if it is not running, and finish. A null data
     * throws and is logged.
     */
    public void handleVGuardResult(int resultCode, Intent data) {
        // 필수 결과 처리를 한다.
        try {
            handler.sendEmptyMessage(65);
            if (resultCode == RESULT_OK) {
                Log.d("VGuard", "[AtSmart] VGuard NonUIProcessingResult rcv data check:" + data.getStringExtra("list"));
                if (data.getStringExtra("list") == null || data.getStringExtra("list").equals("")) {
                    Log.d("VGuard", "[AtSmart] NonUIProcessingResult IsRealtimeScaning:" + kr.co.sdk.vguard2.g.a().d(activeContext));
                    if (!kr.co.sdk.vguard2.g.a().d(activeContext)) {
                        kr.co.sdk.vguard2.g.a().d(1);
                        Log.d("VGuard", "[AtSmart] NonUIProcessingResult NONUI");
                        kr.co.sdk.vguard2.g.a().a(activeContext, RealtimeScanningService.class);
                    }
                    loadData();
                    if (!isMainServiceRunning()) {
                        logMessage("[AtSmart] AtSmartService running false main service start", 0);
                        Log.d("AtSmart", "[AtSmart] service test4");
                        startService(new Intent(this, AtSmartService.class));
                    }
                    this.finish();
                }
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("VGuard", "[AtSmart] resultCode:" + resultCode);

        if (resultCode == RESULT_OK) {
            try {
                Log.d("VGuard", "[AtSmart] requestCode:" + requestCode);
                switch (requestCode) {
                    case 1:
                        // A non-empty "list" is passed to g.a().a(list) and the activity stays
                        // open; an empty list follows the same path as handleVGuardResult, except
                        // that the d(1) call is not made.
                        if (data.getStringExtra("list") != null && !data.getStringExtra("list").equals("")) {
                            Log.d("VGuard실시간 검사 구동x", " VGuard실시간 검사 구동x, 메인액티비티");
                            kr.co.sdk.vguard2.g.a().a(data.getStringExtra("list"));
                            break;
                        } else {
                            Log.d("VGuard", "[AtSmart] VGuard IsRealtimeScaning:" + kr.co.sdk.vguard2.g.a().d(activeContext));
                            if (!kr.co.sdk.vguard2.g.a().d(activeContext)) {
                                kr.co.sdk.vguard2.g.a().a(activeContext, RealtimeScanningService.class);
                            }
                            loadData();
                            if (!isMainServiceRunning()) {
                                logMessage("[AtSmart] AtSmartService running false main service start", 0);
                                Log.d("AtSmart", "[AtSmart] service test5");
                                startService(new Intent(this, AtSmartService.class));
                            }
                            finish();
                            break;
                        }
                }
            } catch (Exception e) {
                logException(e);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case permissionRequestCode:
                try {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        initVGuard(activeContext);
                    } else {
                        String retMsg = getString(R.string.vguard_phone_permission_error_msg);
                        Message msg = handler.obtainMessage(msgError, retMsg);
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    logException(e);
                }
                break;
        }
    }
}
