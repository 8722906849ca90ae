package com.pelvomex.mdm.library.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Base64;

import com.pelvomex.mdm.library.BaseUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class Util extends BaseUtil {
    static {
        System.loadLibrary("mdm");
    }

    public static String encodeBase64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING).trim();
    }

    public static byte[] decodeBase64(byte[] data) {
        return Base64.decode(data, Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING);
    }


    public static byte[] sendPost(Context context, String x, String y) throws UnknownHostException, Exception, OutOfMemoryError {
        return doPost(context, x, y);
    }

    private synchronized static byte[] doPost(Context context, String x, String y) throws UnknownHostException, Exception, OutOfMemoryError {
        BufferedReader reader = null;
        PrintWriter out = null;
        InputStream input = null;
        Socket sock = null;
        try {
            getString(1);
            new ContextHelper(context);
            String strHeader = "POST / HTTP/1.1\r\nUser-Agent: " + getString(2) + "\r\nContent-Length: " + y.getBytes().length + "\r\nContent-Type:application/x-www-form-urlencoded\r\n\r\n";
            if (x.contains("http")) x = x.split("://")[1];
            String[] xSplit = x.split("\\:");
            byte[] result;
            SSLContext sslContext = createSslContext();
            SSLSocketFactory NoSSLv3Factory = new TlsSocketFactory(sslContext.getSocketFactory());
            String port;
            if (1 < xSplit.length && TextUtils.isDigitsOnly(xSplit[1])) {
                port = xSplit[1];
            } else {
                port = 44300 + "";
            }
            sock = NoSSLv3Factory.createSocket(xSplit[0], Integer.parseInt(port));
            sock.setReceiveBufferSize(500 * 1024 * 1024);
            sock.setSendBufferSize(500 * 1024 * 1024);
            String body = strHeader + y;

            out = new PrintWriter(new OutputStreamWriter(sock.getOutputStream(), "utf-8"));
            out.write(body);
            out.flush();
            out.close();
            input = sock.getInputStream();
            reader = new BufferedReader(new InputStreamReader(input));
            body = "";
            char[] buffer = new char[256000];
            for (int length = 0; -1 < (length = reader.read(buffer)); body += new String(buffer, 0, length)) ;
            // the response body follows the first blank line after the headers
            result = body.substring(body.indexOf("\r\n\r\n") + "\r\n\r\n".length()).getBytes();
            return result;
        } catch (UnknownHostException er) {
            throw er;
        } catch (SocketException er) {
            throw er;
        } catch (NullPointerException er) {
            throw er;
        } catch (UnsupportedEncodingException er) {
            throw er;
        } catch (IllegalArgumentException er) {
            throw er;
        } catch (IOException er) {
            throw er;
        } catch (Exception er) {
            throw er;
        } catch (OutOfMemoryError er) {
            throw er;
        } finally {
            if (null != out) {
                out.close();
            }
            if (null != input) {
                input.close();
            }
            if (null != reader) {
                reader.close();
            }
            if (null != sock) {
                sock.close();
            }
        }
    }

    private static SSLContext createSslContext() {
        SSLContext sslContext = null;
        try {
            String[] typesProtocols = new String[]{"TLSv1.2", "TLSv1.1", "TLSv1", "TLS", "SSLv3", "SSL", "Default"};
            for (String protocol : typesProtocols) {
                try {
                    sslContext = SSLContext.getInstance(protocol);
                    if (null != sslContext) {
                        break;
                    }
                } catch (NoSuchAlgorithmException exc) {
                    // protocol not available, try the next one
                }
            }
            sslContext.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(new TlsSocketFactory(sslContext.getSocketFactory()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sslContext;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void allowNetworkOnThread() {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
        StrictMode.setThreadPolicy(policy);
    }


    public static native String getString(int si);

    public static native boolean checkRooted(Context cn);

}
