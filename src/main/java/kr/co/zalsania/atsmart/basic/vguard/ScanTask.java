package kr.co.zalsania.atsmart.basic.vguard;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

import kr.co.sdk.vguard2.g;
import kr.co.zalsania.attalk.base.rootingdetection.RootingDetection;

/**
 * One scan RealtimeScanningService asks for: [context, type, path, option]. ROOT_CHECK announces a
 * rooted device ("msg_vguard_rooting_device"); the other types scan the given path (and, for
 * NONUI_SCAN, what the option names) through the engine and open ScanActivity with what it found.
 */
public class ScanTask extends AsyncTask<ArrayList<Object>, Void, String> {

    private Context context;

    @Override
    protected String doInBackground(ArrayList<Object>... params) {
        ArrayList<Object> data = params[0];
        context = ((Context) data.get(0)).getApplicationContext();
        String type = (String) data.get(1);
        if (type.equals("ROOT_CHECK")) {
            if (RootingDetection.isRooted(context)) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("msg_vguard_rooting_device"));
            }
            return "";
        }
        g engine = g.a();
        if (engine == null) {
            return "";
        }
        String paths = data.size() > 2 && data.get(2) != null ? (String) data.get(2) : "";
        if (type.equals("NONUI_SCAN")) {
            paths = paths + "\n" + engine.a(context, (Integer) data.get(3));
        }
        String found = engine.b(paths);
        Log.d("VGuard", "[ScanTask] " + type + " found:" + found);
        return found;
    }

    @Override
    protected void onPostExecute(String found) {
        if (found != null && !found.isEmpty()) {
            Intent intent = new Intent(context, ScanActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("list", found);
            context.startActivity(intent);
        }
    }
}
