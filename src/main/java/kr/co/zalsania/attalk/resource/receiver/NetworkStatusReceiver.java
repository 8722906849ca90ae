package kr.co.zalsania.attalk.resource.receiver;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import kr.co.zalsania.attalk.resource.R;

/**
 * Answers whether the active network is Wi-Fi and whether that Wi-Fi is one of the company's,
 * named one per line in R.raw.wifi_ssid_list. Each call asks the system afresh.
 */
public class NetworkStatusReceiver {

    private static final String TAG = "NetworkStatusReceiver";

    public static boolean isWifi(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network network = cm.getActiveNetwork();
            if (network == null)
                return false;
            NetworkCapabilities caps = cm.getNetworkCapabilities(network);
            return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return false;
    }

    /**
     * True when the current SSID matches a line of the SSID list, ignoring case and quotes.
     */
    public static boolean isCompanyWifi(Context context) {
        if (!isWifi(context))
            return false;
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String ssid = unquote(wifiInfo == null ? null : wifiInfo.getSSID());
            if (ssid == null)
                return false;
            try (BufferedReader br = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(R.raw.wifi_ssid_list)))) {
                String line;
                while ((line = br.readLine()) != null) {
                    if (unquote(line.trim()).equalsIgnoreCase(ssid))
                        return true;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return false;
    }

    private static String unquote(String s) {
        if (s != null && s.length() >= 2 && s.startsWith("\"") && s.endsWith("\""))
            return s.substring(1, s.length() - 1);
        return s;
    }
}
