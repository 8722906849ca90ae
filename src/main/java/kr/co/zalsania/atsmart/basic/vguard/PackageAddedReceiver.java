package kr.co.zalsania.atsmart.basic.vguard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

/**
 * Registered by RealtimeScanningService while the install watch runs: hands each newly installed
 * package's file to the service to scan.
 */
public class PackageAddedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        if (data == null) {
            return;
        }
        String packageName = data.getSchemeSpecificPart();
        try {
            String path = context.getPackageManager().getApplicationInfo(packageName, 0).sourceDir;
            Log.d("VGuard", "[PackageAddedReceiver] onReceive package:" + packageName + ", path:" + path);
            Intent serviceIntent = new Intent(context, RealtimeScanningService.class);
            serviceIntent.putExtra("VGUARD", "BR_INSTAPP_SCAN");
            serviceIntent.putExtra("APPPATH", path);
            context.startService(serviceIntent);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("VGuard", "[PackageAddedReceiver] onReceive no package:" + packageName);
        }
    }
}
