/*
 * Stand-in for the SSO client SsoActivity calls (service.sso.SsoApiClient.requestLogin), whose sign-in service can't
 * be had. It asks the server stand-in (HTTP on the proxy address the app's settings name, GET /sso?sid=<session id>)
 * which user the session belongs to and answers the handler: LOGIN_SUCCESS with that user's id, or LOGIN_FAIL with
 * the reason (the stand-in's text for an unknown session, or the connection error).
 */
package kr.co.zalsania.atsmart.basic.service.sso;

import android.os.Handler;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import kr.co.zalsania.attalk.base.BaseDefine;

public class SsoApiClient {
    public static final int LOGIN_SUCCESS = 1;
    public static final int LOGIN_FAIL = 2;

    public static void requestLogin(final String sid, final Handler handler) {
        new Thread("SsoApiClient") {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    URL url = new URL("http://" + BaseDefine.getProxyIp() + ":" + BaseDefine.getProxyPort() + "/sso?sid="
                            + URLEncoder.encode(sid, "UTF-8"));
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    int status = conn.getResponseCode();
                    InputStream in = status == 200 ? conn.getInputStream() : conn.getErrorStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buf = new byte[1024];
                    for (int n; in != null && (n = in.read(buf)) > 0; ) {
                        body.write(buf, 0, n);
                    }
                    String text = new String(body.toByteArray(), StandardCharsets.UTF_8).trim();
                    handler.obtainMessage(status == 200 ? LOGIN_SUCCESS : LOGIN_FAIL, text).sendToTarget();
                } catch (Exception e) {
                    Log.w("SsoApiClient", "requestLogin " + e);
                    handler.obtainMessage(LOGIN_FAIL, e.toString()).sendToTarget();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }.start();
    }
}
