package kr.co.zalsania.atsmart.basic.util;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.net.SocketException;

import kr.co.zalsania.attalk.base.socket.JavaSocket;

/**
 * The older generation's messenger connection: the current program's JavaSocket (a plain TCP
 * socket), connected at once, with the stream its reader takes and a line writer.
 */
public class SearchWorker extends JavaSocket {

    private static final String TAG = "AtSmart";

    public SearchWorker(Context context, String ip, int port) throws SocketException {
        super(context, 8192);
        if (!connect(ip, port)) {
            throw new SocketException("[SearchWorker] connect failed " + ip + ":" + port);
        }
    }

    public InputStream getInputStream() {
        return is;
    }

    /** Read timeout in milliseconds. */
    public void setTimeout(int timeout) throws SocketException {
        sc.setSoTimeout(timeout);
    }

    /** Writes the text as it is (the caller ends each frame with a form feed). */
    public void writeLine(String text) {
        try {
            send(text);
        } catch (Exception e) {
            Log.e(TAG, "[SearchWorker] writeLine", e);
        }
    }
}
