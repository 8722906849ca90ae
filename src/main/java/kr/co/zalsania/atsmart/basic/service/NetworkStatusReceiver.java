/*
 * Keeps one process-wide view of network state in static flags: whether any network is connected,
 * whether that network is Wi-Fi, and whether the Wi-Fi SSID appears in a bundled raw list. The
 * three query methods work out the state from the active network only until a first update
 * succeeds, and after that they return the cached flags. From then on, connectivity broadcasts
 * delivered to onReceive keep the flags current. Every read and write goes through class-level
 * synchronized methods, so a query and a broadcast update never interleave.
 */
package kr.co.zalsania.atsmart.basic.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.R;

public class NetworkStatusReceiver extends BroadcastReceiver {

    private static String tag = "NetworkStatusReceiver";

    /**
     * Set only after updateState finishes without an exception; while false, each query method
     * works out the state again from the current active network.
     */
    private static boolean initialized = false;
    private static boolean networkEnable = false;
    private static boolean wifiConnected = false;
    private static boolean inSsidList = false;

    private static String ssid = null;

    /**
     * Shares its pattern with isWifiConnected and isInSsidList: once initialized, no system
     * service is queried, so the answer is as fresh as the last broadcast.
     */
    public synchronized static boolean isConnected(Context context) {
        if(initialized) return networkEnable;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        updateState(context, networkInfo);

        return networkEnable;
    }

    public synchronized static boolean isWifiConnected(Context context) {
        if(initialized) return wifiConnected;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        updateState(context, networkInfo);
        return wifiConnected;
    }

    public synchronized static boolean isInSsidList(Context context) {
        if(initialized) return inSsidList;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        updateState(context, networkInfo);
        return inSsidList;
    }

    @Override public void onReceive(Context context, Intent intent) {
        // The connectivity broadcast carries the affected network's info; an intent without it
        // leaves the cached state untouched.
        NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        if(networkInfo != null) {
            updateState(context, networkInfo);
        }
    }

    private synchronized static void updateState(Context context, NetworkInfo info) {
        InputStream in = null;
        InputStreamReader inr = null;
        BufferedReader br = null;
        try {
            // A null info (no active network) clears every flag, but a disconnect of a non-Wi-Fi
            // network keeps the Wi-Fi flags, e.g. mobile data dropping while Wi-Fi stays up leaves
            // wifiConnected true.
            if(info == null || info.getState() == NetworkInfo.State.DISCONNECTED) {
                networkEnable = false;
                if(info == null || info.getType() == ConnectivityManager.TYPE_WIFI) {
                    wifiConnected = false;
                    inSsidList = false;
                }
            }
            else if(info.getState() == NetworkInfo.State.CONNECTED) {
                // States other than CONNECTED and DISCONNECTED, such as CONNECTING, match neither
                // branch, so the flags keep their old values while initialized still becomes true.
                networkEnable = true;
                if(info.getType() == ConnectivityManager.TYPE_WIFI) {
                    wifiConnected = true;

                    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    ssid = wifiInfo.getSSID();
                    // Reset before the scan so a failed or empty list read leaves the SSID counted
                    // as not listed.
                    inSsidList = false;
                    // a failure while reading the bundled SSID list is only printed, the state stays initialized
                    try {
                        in = context.getResources().openRawResource(R.raw.wifi_ssid_list);
                        inr = new InputStreamReader(in);
                        br = new BufferedReader(inr);
                        String line = null;
                        while ((line = br.readLine()) != null) {
                            AppConfig.writeLog(context, "AtSmart", "checkInternet ssidfile readLine:" + line + " wifi ssid:" + ssid + ", quote after line:" + unquote(line) + ", quote after ssid:" + unquote(ssid), 0);
                            // Both sides are unquoted and compared ignoring case; the loop reads
                            // on after a match, and the flag stays true once set.
                            if (unquote(line).equalsIgnoreCase(unquote(ssid))) {
                                inSsidList = true;

                            }

                        }
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }
                }
                else {
                    wifiConnected = false;
                    inSsidList = false;
                }
            }
            initialized = true;
        }
        catch(Exception e) {
            // Clearing initialized makes the next query rebuild the state from the active network
            // instead of trusting flags left half-updated.
            initialized = false;
            networkEnable = false;
            inSsidList = false;
        }
        finally {
            // Each stream gets its own try so a failure closing one does not skip closing the
            // others.
            try {
                if (in != null) in.close();
            } catch (Exception ex) {
            }
            try {
                if (inr != null) inr.close();
            } catch (Exception ex) {
            }
            try {
                if (br != null) br.close();
            } catch (Exception ex) {
            }
        }
    }

    public static String unquote(final String s) {
        // Android reports SSIDs that decode as UTF-8 wrapped in double quotes; for example
        // "\"Lab\"" becomes "Lab". Strings of three characters or fewer come back unchanged,
        // quotes included.
        if (s == null || s.length() <= 3)
            return s;
        final char c1 = s.charAt(0);
        final char c2 = s.charAt(s.length() - 1);
        if (c1 == '\"' && c2 == '\"')
            return s.substring(1, s.length() - 1);
        else
            return s;
    }
}
