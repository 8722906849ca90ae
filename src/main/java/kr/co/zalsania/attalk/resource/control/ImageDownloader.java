package kr.co.zalsania.attalk.resource.control;

import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import kr.co.zalsania.attalk.resource.ResourceDefine;
import kr.co.zalsania.attalk.resource.receiver.NetworkStatusReceiver;

/**
 * Opens the photo proxy connection. The network mode picks the address first (0 public, 1
 * private); otherwise the company Wi-Fi gets the private proxy and any other network the public
 * one.
 */
public class ImageDownloader {
    private static final String TAG = "ImageDownloaderTAG";
    private static final int CONNECT_TIMEOUT = 10000;

    public static Socket getProxySocket() throws IOException {
        boolean usePrivate;
        if (ResourceDefine.networkMode == 0) {
            usePrivate = false;
        } else if (ResourceDefine.networkMode == 1) {
            usePrivate = true;
        } else {
            usePrivate = NetworkStatusReceiver.isWifi(ResourceDefine.context)
                    && NetworkStatusReceiver.isCompanyWifi(ResourceDefine.context);
        }
        String ip = usePrivate ? ResourceDefine.PRIVATE_PROXY_IP : ResourceDefine.PUBLIC_PROXY_IP;
        int port = Integer.parseInt(usePrivate ? ResourceDefine.PRIVATE_PROXY_PORT : ResourceDefine.PUBLIC_PROXY_PORT);
        Log.d(TAG, "getProxySocket " + ip + ":" + port);

        Socket socket = new Socket();
        socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
        return socket;
    }
}
