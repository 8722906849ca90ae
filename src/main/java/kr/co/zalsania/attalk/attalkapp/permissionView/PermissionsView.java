/*
 * Activity that asks the user for the app's runtime permissions, and for the overlay and
 * full-screen-intent settings where needed, then finishes with a result. Tapping the request
 * button starts requestPermission, which works through up to four steps, returning after each one
 * that needs the user: overlay permission, then full-screen intent, then POST_NOTIFICATIONS, then
 * the bulk list from getPermissions. Each detour to a system settings screen sets
 * overlayPermissionPopup, and onResume then calls requestPermission again, so the chain carries on
 * from the first step still missing. onRequestPermissionsResult either continues the chain after a
 * notification grant or finishes with RESULT_OK or RESULT_CANCELED. The static needPermissionCheck
 * reports whether anything except the overlay is still missing.
 */
package kr.co.zalsania.attalk.attalkapp.permissionView;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

import kr.co.zalsania.attalk.attalkapp.R;
import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.util.AppUtil;
import kr.co.zalsania.attalk.base.view.MessengerActivity;
import kr.co.zalsania.attalk.resource.ResourceDefine;
import kr.co.zalsania.attalk.resource.dialog.AlertDialog;

public class PermissionsView extends MessengerActivity implements View.OnClickListener {
    private final static String TAG = "PermissionsViewTAG";

    private TextView tvInfoMain;
    private TextView tvInfoSub;
    private Button btnRequest;
    private Button btnExit;
    /**
     * Set just before the user is sent to a settings screen; onResume reads it, clears it and
     * restarts the chain once on return.
     */
    private boolean overlayPermissionPopup = false;
    private final static int MULTIPLE_PERMISSIONS = 1;
    private final static int OVERLAY = 102;
    private static final int REQUEST_ID_BACKGROUND_LOCATION = 103;
    private static final int NOTIFICATION_PERMISSION = 2;

    /**
     * Registered as a field initializer because AndroidX requires registration before the activity
     * reaches STARTED. The overlay settings result is only logged, and the chain resumes through
     * onResume and the flag instead.
     */
    protected ActivityResultLauncher<Intent> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    Log.d(TAG, "result.getResultCode() : "+result.getResultCode());
                }
            });

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ResourceDefine.setContext(getApplicationContext());
        isCuncurrentActivity = true;
        // The flag is cleared before requestPermission runs, so a later resume does not restart
        // the chain a second time.
        if (overlayPermissionPopup == true) {
            overlayPermissionPopup = false;
            requestPermission();
        }
    }

    @Override
    public String getStatusColor() {
        return "#FF0045A7";
    }

    @Override
    public boolean isStatusBarTextWhite() {
        return true;
    }

    /**
     * Builds the bulk request list from the build level and BaseDefine.isUsePtt(). For example,
     * API 33 without PTT gives 6 entries: three phone, two network and READ_MEDIA_IMAGES. API 34
     * with PTT adds CAMERA, RECORD_AUDIO, MODIFY_AUDIO_SETTINGS, BLUETOOTH_CONNECT,
     * DISABLE_KEYGUARD and WAKE_LOCK, for 12. Below API 33 the two storage permissions replace
     * READ_MEDIA_IMAGES, and below 31 BLUETOOTH_CONNECT is left out.
     */
    protected static String[] getPermissions() {
        ArrayList<String> al = new ArrayList<>();
        al.add(Manifest.permission.CALL_PHONE);
        al.add(Manifest.permission.READ_PHONE_STATE);
        al.add(Manifest.permission.READ_PHONE_NUMBERS);
        if (BaseDefine.isUsePtt()) {
            al.add(Manifest.permission.CAMERA);
            al.add(Manifest.permission.RECORD_AUDIO);
            al.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);
            if (Build.VERSION.SDK_INT >= 31) {
                al.add(Manifest.permission.BLUETOOTH_CONNECT);
            }
            al.add(Manifest.permission.DISABLE_KEYGUARD);
            al.add(Manifest.permission.WAKE_LOCK);
        }
        al.add(Manifest.permission.ACCESS_NETWORK_STATE);
        al.add(Manifest.permission.CHANGE_NETWORK_STATE);
        if (Build.VERSION.SDK_INT >= 33) {
            al.add(Manifest.permission.READ_MEDIA_IMAGES);
        } else {
            al.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            al.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        return al.toArray(new String[al.size()]);
    }

    /**
     * Returns true as soon as the first missing item is found, in this order: full-screen intent,
     * POST_NOTIFICATIONS, then each entry of getPermissions. The full-screen-intent check only
     * runs on API 34+ with PTT and when BaseDefine.getMyId() is empty, so once an id exists that
     * setting no longer counts. Overlay permission is never checked here.
     */
    public static boolean needPermissionCheck(Context context) {
        if (Build.VERSION.SDK_INT >= 34 && BaseDefine.isUsePtt()) {
            Log.d(TAG,"need Full Screen Intent1");
            if(BaseDefine.getMyId().isEmpty()){
                if (!((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).canUseFullScreenIntent()) {
                    Log.d(TAG,"need Full Screen Intent2");
                    return true;
                }
                new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            }
            else{
                Log.d(TAG,"need Full Screen Intent3");
            }
        }
        if (Build.VERSION.SDK_INT >= 33 &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG,"need POST_NOTIFICATIONS");
            return true;
        }

        for (String permission : getPermissions()) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "needPermission : " + permission);
                return true;
            }
        }

        return false;
    }

    public void requestPermission() {
        boolean need = true;
        // The overlay step is skipped when BaseDefine.version is 2 or the app can already draw
        // overlays.
        if (BaseDefine.version == 2 || Settings.canDrawOverlays(PermissionsView.this)) {
            need = false;
        }
        if (need == true) {
            AlertDialog dialog = new AlertDialog(PermissionsView.this, getString(R.string.overlay_permission), new AlertDialog.OnAlertDialogOkListener() {
                @SuppressLint("ApplySharedPref")
                @Override
                public void onAlertDialogOk() {
                    // Writes "overlay" = true to the "Permissions" preferences with commit, which
                    // writes synchronously, before the app leaves for the settings screen.
                    SharedPreferences sp = getApplication().getSharedPreferences("Permissions", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("overlay", true);
                    editor.commit();
                    overlayPermissionPopup = true;
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName()));
                    permissionLauncher.launch(intent);
                }
            });
            dialog.show();
        } else {
            // A true result means a dialog is now showing, so the chain stops here and resumes
            // through onResume once the user comes back from settings.
            if(requestFullScreenPermission()) {
                return;
            }
            if (Build.VERSION.SDK_INT >= 33) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    // Notifications are requested on their own. A grant re-enters
                    // requestPermission, which then passes this check and falls through to the
                    // bulk request.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, NOTIFICATION_PERMISSION);
                    return;
                }
            }
            Log.d(TAG, "request multiple permissions");

            // The system answers through onRequestPermissionsResult with MULTIPLE_PERMISSIONS.
            // Permissions already granted come back as granted without a prompt.
            ActivityCompat.requestPermissions(PermissionsView.this, getPermissions(), MULTIPLE_PERMISSIONS);
        }
    }

    /**
     * Returns true only with PTT on API 34+ when full-screen intents are not yet allowed, after
     * showing the explanation dialog. Unlike needPermissionCheck, it does not look at
     * BaseDefine.getMyId(). Its OK handler opens the settings screen with startActivity rather
     * than the launcher, and relies on the flag to restart the chain in onResume.
     */
    private boolean requestFullScreenPermission(){
        if (BaseDefine.isUsePtt()) {
            Log.d(TAG,"requestFullScreenPermission1");
            if (Build.VERSION.SDK_INT >= 34) {
                if (!((NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE)).canUseFullScreenIntent()) {
                    Log.d(TAG,"requestFullScreenPermission2");
                        new AlertDialog(PermissionsView.this, getString(R.string.fullscreen_permission), new AlertDialog.OnAlertDialogOkListener() {
                            @Override
                            public void onAlertDialogOk() {
                                overlayPermissionPopup = true;
                                Log.d(TAG,"usefullscreen attalkapp1");
                                startActivity(new Intent(Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT)
                                        .setData(Uri.parse("package:" + getPackageName()))
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            }
                        }).show();
                    return true;
                } else {
                    Log.d(TAG,"requestFullScreenPermission3");
                }
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // The first denied permission ends the activity with RESULT_CANCELED. Only when every
            // result is granted does it end with RESULT_OK. An empty result array skips the loop
            // and ends with RESULT_CANCELED.
            case MULTIPLE_PERMISSIONS: {
                // Walks permissions and indexes grantResults with the same i, because the two
                // arrays line up position by position.
                for (int i = 0; i < permissions.length; i++) {
                    Log.d(TAG, "Premission(" + permissions[i] + ") Result : " + (grantResults[i] == PackageManager.PERMISSION_GRANTED));
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        setResult(RESULT_CANCELED);
                        // Clears isCuncurrentActivity and sets needPinEntry before finishing, the
                        // same way every finishing path in this handler does.
                        isCuncurrentActivity = false;
                        needPinEntry = true;
                        finish();
                        return;
                    }
                }
                setResult(grantResults.length > 0 ? RESULT_OK : RESULT_CANCELED);
                isCuncurrentActivity = false;
                needPinEntry = true;
                finish();
                return;
            }
            case NOTIFICATION_PERMISSION:{
                // an interrupted request delivers empty result arrays
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    // Re-running the whole chain means the overlay and full-screen checks are
                    // repeated, and both pass by now, before the bulk request is made.
                    requestPermission();
                }
                else {
                    // A notification denial ends the screen before the bulk permissions are ever
                    // requested.
                    setResult(RESULT_CANCELED);
                    isCuncurrentActivity = false;
                    needPinEntry = true;
                    finish();
                    return;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);
        AppUtil.setWindowStatusBar("#FF0045A7", true, getWindow());
        tvInfoMain = (TextView)findViewById(R.id.permissions_title_sub);
        tvInfoSub = (TextView)findViewById(R.id.permissions_info_sub);

        // Replaces every literal "%s" in the layout text with the app name. The pattern has no
        // regex metacharacters, so it matches exactly.
        tvInfoMain.setText(tvInfoMain.getText().toString().replaceAll("%s", getString(R.string.app_name)));
        tvInfoSub.setText(tvInfoSub.getText().toString().replaceAll("%s", getString(R.string.app_name)));
        btnRequest = (Button) findViewById(R.id.permissions_btn_request);
        btnRequest.setOnClickListener(this);
        btnExit = (Button) findViewById(R.id.permissions_btn_cancel);
        btnExit.setOnClickListener(this);
        // Without PTT, the record and location explanation sections are hidden, in line with
        // getPermissions leaving out the PTT-only permissions.
        if(BaseDefine.isUsePtt() == false) {
            View v = findViewById(R.id.permissions_record_layout);
            v.setVisibility(View.GONE);
            View v1 = findViewById(R.id.permissions_location_layout);
            v1.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnRequest) {
            requestPermission();
        } else if (v == btnExit) {
            // Exit cancels directly. Unlike the permission-result paths, it leaves
            // isCuncurrentActivity and needPinEntry unchanged.
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed(), so the caller receives RESULT_CANCELED
        // when the activity finishes.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
