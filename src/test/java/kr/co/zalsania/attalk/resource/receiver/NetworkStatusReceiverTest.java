package kr.co.zalsania.attalk.resource.receiver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkStatusReceiverTest {

    private void connect(Context ctx, int transport, String ssid) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(transport);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    @Test
    public void companyWifiOnlyForListedSsidOnWifi() {
        Context ctx = RuntimeEnvironment.getApplication();
        connect(ctx, NetworkCapabilities.TRANSPORT_WIFI, "AtTalk-Company");
        assertTrue(NetworkStatusReceiver.isWifi(ctx));
        assertTrue(NetworkStatusReceiver.isCompanyWifi(ctx));

        connect(ctx, NetworkCapabilities.TRANSPORT_WIFI, "Cafe");
        assertFalse(NetworkStatusReceiver.isCompanyWifi(ctx));

        connect(ctx, NetworkCapabilities.TRANSPORT_CELLULAR, "AtTalk-Company");
        assertFalse(NetworkStatusReceiver.isWifi(ctx));
        assertFalse(NetworkStatusReceiver.isCompanyWifi(ctx));
    }
}
