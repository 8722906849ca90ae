package kr.co.zalsania.attalk.base.util;

import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import kr.co.zalsania.attalk.base.BaseDefine;

/**
 * Opens plain sockets to the file proxy for callers that speak HTTP on it themselves.
 */
public class ZalsaniaSocketUtil {
    private static final String TAG = "ZalsaniaSocketUtil";

    /**
     * A socket connected to the proxy's photo port (BaseDefine.getPhotoProxyPort), waiting at most
     * five seconds, as the proxy sockets do.
     */
    public static Socket getProxySocket() throws IOException {
        String ip = BaseDefine.getProxyIp();
        int port = Integer.parseInt(BaseDefine.getPhotoProxyPort());
        Log.d(TAG, "getProxySocket " + ip + ":" + port);
        Socket socket = new Socket();
        socket.connect(new InetSocketAddress(ip, port), 5000);
        return socket;
    }
}
