/*
 * Activity that explains the app's permissions and, when the request button is tapped, asks at
 * runtime for those still missing and for overlay (draw over other apps) access, then hands
 * control back to MainActivity. The runtime dialog (request 101) and the overlay settings screen
 * (request 102) are both launched from checkPermissions. Each result callback finishes the
 * activity and calls MainActivity's onPermissionsGranted only when runtime grants and overlay
 * access both hold at that moment. Cancelling or going back clears user state when no user id is
 * stored, broadcasts "msg_service_stop" and closes through the shared handler's message 148.
 */
package kr.co.zalsania.atsmart.basic.subview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.AtSmartManager;
import kr.co.zalsania.atsmart.basic.MainActivity;
import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.atsmart.basic.db.ChatDatabase;
import kr.co.zalsania.atsmart.basic.view.BaseActivity;

public class PermissionsView extends BaseActivity implements View.OnClickListener{

    private Button requestButton;
    private Button cancelButton;
    private TextView mTitle_main;
    private TextView mTitle_sub;
    private TextView mStorage_main;
    private TextView mStorage_sub;
    private TextView mCall_main;
    private TextView mCall_sub;
    private TextView mCamera_main;
    private TextView mCamera_sub;
    private TextView mGps_main;
    private TextView mGps_sub;
    private TextView mInfo_main;
    private TextView mInfo_sub;

    /**
     * Reports a refusal and closes the activity 500 ms later by posting message 148 to the
     * handler, whose only case calls finish.
     */
    private void showDenialToast() {
        Toast.makeText(PermissionsView.this, getString(R.string.app_permissions_denial), Toast.LENGTH_SHORT).show();
        handler.sendEmptyMessageDelayed(148, 500);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);

        writeLog("[PermissionsView] onCreate", 0);
        requestButton = (Button)findViewById(R.id.permissions_btn_request);
        requestButton.setOnClickListener(this);
        cancelButton = (Button)findViewById(R.id.permissions_btn_cancel);
        cancelButton.setOnClickListener(this);

        mTitle_main = (TextView)findViewById(R.id.permissions_title_main);
        mTitle_sub = (TextView)findViewById(R.id.permissions_title_sub);
        // Every "%s" in the layout's subtitle is replaced with the app name; replaceAll reads the
        // first argument as a regular expression and the second as a replacement string.
        final String mTitle_sub_org = mTitle_sub.getText().toString();
        mTitle_sub.setText(mTitle_sub_org.replaceAll("%s", getString(R.string.app_name)));
        mStorage_main = (TextView)findViewById(R.id.permissions_storage_main);
        mStorage_sub = (TextView)findViewById(R.id.permissions_storage_sub);
        mCall_main = (TextView)findViewById(R.id.permissions_call_main);
        mCall_sub = (TextView)findViewById(R.id.permissions_call_sub);
        mCamera_main = (TextView)findViewById(R.id.permissions_camera_main);
        mCamera_sub = (TextView)findViewById(R.id.permissions_camera_sub);
        mGps_main = (TextView)findViewById(R.id.permissions_gps_main);
        mGps_sub = (TextView)findViewById(R.id.permissions_gps_sub);
        mInfo_main = (TextView)findViewById(R.id.permissions_info_main);
        mInfo_sub = (TextView)findViewById(R.id.permissions_info_sub);

        // Section headings get the main typeface and their descriptions the sub typeface, while
        // the info block uses title and main instead.
        mTitle_main.setTypeface(AppConfig.getMainTypeface());
        mTitle_sub.setTypeface(AppConfig.getSubTypeface());
        mStorage_main.setTypeface(AppConfig.getMainTypeface());
        mStorage_sub.setTypeface(AppConfig.getSubTypeface());
        mCall_main.setTypeface(AppConfig.getMainTypeface());
        mCall_sub.setTypeface(AppConfig.getSubTypeface());
        mCamera_main.setTypeface(AppConfig.getMainTypeface());
        mCamera_sub.setTypeface(AppConfig.getSubTypeface());
        mGps_main.setTypeface(AppConfig.getMainTypeface());
        mGps_sub.setTypeface(AppConfig.getSubTypeface());
        mInfo_main.setTypeface(AppConfig.getTitleTypeface());
        mInfo_sub.setTypeface(AppConfig.getMainTypeface());


    }

    @Override
    public void onClick(View v) {
        // Views are compared by reference against the two stored buttons, so any other view that
        // shares this listener does nothing.
        if(v == requestButton){
            writeLog("[PermissionsView] onClick checkPermissions Call", 0);
            checkPermissions();
        }else if(v == cancelButton){
            writeLog("[PermissionsView] cancel", 0);
            // With no stored user id (empty string), user state is cleared; the id is then read
            // again, so the cleanup check sees the value as it stands after clearUserState.
            if(AppConfig.getUserId(getApplicationContext()).equals("")){
                clearUserState();
            }
            if(AppConfig.getUserId(getApplicationContext()).equals("")){
                if(AppConfig.isExitCleanupEnabled()){
                    runExitCleanup();
                }
            }

            // FLAG_RECEIVER_REGISTERED_ONLY limits delivery to receivers registered at run time,
            // and the stop request goes out through LocalBroadcastManager, so only in-process
            // receivers of this action get it.
            Intent msgIntent = new Intent("msg_service_stop");
            msgIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(msgIntent);

            // Finishing goes through the handler rather than being called directly, so it runs
            // after this click callback returns.
            handler.sendEmptyMessage(148);
        }
    }

    @Override
    public void onBackPressed() {
        // Back performs the same teardown as the cancel button before the default back handling.
        writeLog("[PermissionsView] onBackPressed Call", 0);
        if(AppConfig.getUserId(getApplicationContext()).equals("")){
            clearUserState();
        }
        if(AppConfig.getUserId(getApplicationContext()).equals("")){
            if(AppConfig.isExitCleanupEnabled()){
                runExitCleanup();
            }
        }

        Intent intent = new Intent("msg_service_stop");
        intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);

        // The queued message 148 is handled only after super.onBackPressed returns, so finish is
        // reached from both places.
        handler.sendEmptyMessage(148);
        super.onBackPressed();
    }

    @Override
    @SuppressLint("Override")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){

        // Starts as granted and becomes false on the first denied entry; an empty result array,
        // which the system delivers when the request is interrupted, also counts as a denial.
        boolean isAllow = true;

        switch (requestCode) {
            case 101:
                writeLog("[PermissionView] onRequestPermissionsResult length1:" + grantResults.length, 0);

                if (grantResults.length > 0) {
                    for (int i=0;i<grantResults.length;i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            isAllow = false;
                            break;
                        }
                    }
                }else{
                    writeLog("[PermissionView] onRequestPermissionsResult length2:"+grantResults.length, 0);
                    isAllow = false;
                }

                // There are three outcomes. Any denial shows the toast and closes. If everything
                // is granted but overlay access is still missing, the activity stays open for
                // onActivityResult with code 102 to decide. If everything is granted and overlay
                // access is present, it finishes and notifies MainActivity.
                if(!isAllow){
                    showDenialToast();
                }else if(!Settings.canDrawOverlays(getApplicationContext())){
                    writeLog("[PermissionsView] permission all allow ok. wait overlay result", 0);
                }else{
                    writeLog("[PermissionsView] permission all allow ok. main Act move", 0);
                    // MainActivity is reached through its static instance and skipped when that is
                    // null, so the activity still closes without a callback.
                    finish();
                    if(MainActivity.getInstance() != null){
                        MainActivity.getInstance().onPermissionsGranted();
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){

        // Only the overlay settings screen launched with request code 102 is handled; the result
        // code is ignored because the setting is read directly with canDrawOverlays.
        if(requestCode == 102){
            if(!Settings.canDrawOverlays(getApplicationContext()) ) {
                writeLog("[PermissionsView] permission overlay not allow. exit", 0);
                showDenialToast();
            }else{
                writeLog("[PermissionsView] permission overlay allow ok. main Act move", 0);
                finish();
                if(MainActivity.getInstance() != null){
                    MainActivity.getInstance().onPermissionsGranted();
                }
            }
        }
    }
    /**
     * Runtime permissions that checkPermissions tests one by one; only entries not yet granted go
     * into the request, in this order.
     */
    private String permissionList[] = {
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.SEND_SMS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.PROCESS_OUTGOING_CALLS,
            Manifest.permission.READ_CALL_LOG,
    };

    private void checkPermissions() {
        // Below API level M nothing is requested and neither result callback follows, so the
        // activity stays open.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<String>();

            for (String permission : permissionList) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(permission);
                }
            }

            // From TIRAMISU on, a missing notification permission leads to creating a notification
            // channel; that permission itself is not added to the request list.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    String pushMode = "ON";
                    ChatDatabase database = ChatDatabase.getInstance(AtSmartManager.getInstance());
                    // The stored "push" setting picks the channel. "" or "0" become "ON", and any
                    // value other than "ON", for example "OFF", takes the default-importance
                    // channel.
                    pushMode = database.getConfig("push");
                    if (pushMode.equals("") || pushMode.equals("0")) {
                        pushMode = "ON";
                    }


                    NotificationManager notificationManager =
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    NotificationChannel notificationChannel = null;
                    // With push on, the badge flag decides between the low-importance channel,
                    // deleting the high one first, and the high-importance channel. Re-creating an
                    // existing channel id keeps its earlier importance.
                    if (pushMode.equals("ON")) {
                        AppConfig.writeLog(AtSmartManager.getInstance(), "AtSmart","[PermissionsView] channel showNotification push on", 0);
                        if (AppConfig.usePushBadge()) {
                            // the device type is fixed to "OTHER", so the low-importance channel is always made
                            if( "OTHER".equals("OTHER") ) {
                                AppConfig.writeLog(AtSmartManager.getInstance(), "AtSmart","[PermissionsView] channel showNotification usePushBadge - make IMPORTANCE_LOW", 0);
                                notificationManager.deleteNotificationChannel("AtSmart8_high");
                                notificationChannel = new NotificationChannel("AtSmart8_low", "AtSmart8_Notification_Low", NotificationManager.IMPORTANCE_LOW);
                            } else {
                                AppConfig.writeLog(AtSmartManager.getInstance(), "AtSmart","[PermissionsView] channel showNotification usePushBadge - make IMPORTANCE_HIGH", 0);
                                notificationManager.deleteNotificationChannel("AtSmart8_low");
                                notificationChannel = new NotificationChannel("AtSmart8_high", "AtSmart8_Notification", NotificationManager.IMPORTANCE_HIGH);
                            }
                        } else {
                            AppConfig.writeLog(AtSmartManager.getInstance(), "AtSmart","[PermissionsView] channel showNotification not usePushBadge", 0);
                            notificationChannel = new NotificationChannel("AtSmart8_high", "AtSmart8_Notification", NotificationManager.IMPORTANCE_HIGH);
                        }
                    } else {
                        AppConfig.writeLog(AtSmartManager.getInstance(), "AtSmart","[PermissionsView] channel showNotification push off", 0);
                        notificationChannel = new NotificationChannel("AtSmart8_default", "AtSmart8_Notification", NotificationManager.IMPORTANCE_DEFAULT);

                    }
                    // Every chosen channel gets the same settings: badge shown, a single-zero
                    // vibration pattern with vibration enabled, no lights and no sound.
                    notificationChannel.setDescription("AtSmart8_Notification");
                    notificationChannel.setShowBadge(true);
                    notificationChannel.setVibrationPattern(new long[]{0});
                    notificationChannel.enableVibration(true);
                    notificationChannel.enableLights(false);
                    notificationChannel.setSound(null, null);
                    notificationManager.createNotificationChannel(notificationChannel);
                    writeLog("[PermissionsView] createNotificationChannel", 0);
                }
            }
            writeLog("[PermissionsView] permissionList size:"+permissions.size(), 0);

            // The runtime dialog is shown only when something is missing; its answer arrives in
            // onRequestPermissionsResult with code 101.
            if (!permissions.isEmpty()) {
                ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), 101);
            }
            // The overlay settings screen is opened right away, without waiting for the runtime
            // answer, and returns to onActivityResult with code 102.
            if (!Settings.canDrawOverlays(getApplicationContext()))
            {
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), 102);
            }
        }
    }

    /**
     * Bound to the main looper so finish runs on the UI thread whichever thread posts; message 148
     * is the only code handled, and others are ignored.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 148:
                    writeLog("[PermissionsView] finish call", 0);
                    finish();
                    break;
            }
        }
    };

    @Override
    public void writeLog(String message, int type){
        // Every log line from this activity goes through AppConfig with the base context and a
        // fixed tag.
        AppConfig.writeLog(getBaseContext(), "AtSmart", message, type);
    }
}
