package kr.co.zalsania.atsmart.basic.vguard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stops RealtimeScanningService when the app stops its services ("msg_service_stop"); the
 * service's onDestroy ends its watches.
 */
public class StopMessageReceiver extends BroadcastReceiver {

    private final RealtimeScanningService service;

    public StopMessageReceiver(RealtimeScanningService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("VGuard", "[StopMessageReceiver] onReceive:" + intent.getAction());
        service.stopSelf();
    }
}
