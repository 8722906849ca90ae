/*
 * Asks a server for the latest app version on a background thread and tells a listener where to
 * download it. The constructor stores the URL and listener and starts the thread itself, so the
 * caller does not call start. run reads the plain-text reply line by line and keeps the last
 * VERSION and URL values seen. It then publishes the version to BaseDefine.NEW_VERSION even when
 * the request fails, and calls needUpdate only when both values are non-empty and
 * StringUtil.updateVersionCheck accepts the current and new versions.
 */
package kr.co.zalsania.attalk.attalkapp.update;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import kr.co.zalsania.attalk.attalkapp.util.StringUtil;
import kr.co.zalsania.attalk.base.BaseDefine;

public class UpdateCheckThread extends Thread {
    protected final String TAG = "UpdateCheckThreadTAG";

    protected String url;
    protected OnNeedUpdateListener listener;

    public interface OnNeedUpdateListener {
        void needUpdate(String downloadUrl);
    }

    /**
     * Both fields are set before start(), so the new thread sees them.
     */
    public UpdateCheckThread(String url, OnNeedUpdateListener listener) {
        this.url = url;
        this.listener = listener;

        start();
    }

    /**
     * The empty defaults mean a failed or partial reply leaves a value empty, and an empty value
     * blocks the needUpdate call.
     */
    protected String newVersion = "";
    protected String downloadUrl = "";

    public void run () {
        InputStream in = null;
        HttpURLConnection conn = null;
        InputStreamReader tmp = null;
        BufferedReader reader = null;

        try {
            URL mServerURL = new URL(url);

            // The prefix test is case-sensitive, so only a lower-case https URL gets a TLSv1.2
            // socket factory; init with nulls uses the platform's default key and trust managers.
            if(url.startsWith("https")){
                HttpsURLConnection httpConn = (HttpsURLConnection) mServerURL.openConnection();
                SSLContext sc = SSLContext.getInstance("TLSv1.2");
                sc.init(null, null, null);
                httpConn.setSSLSocketFactory(sc.getSocketFactory());
                conn = httpConn;
            } else {
                conn = (HttpURLConnection) mServerURL.openConnection();
            }

            // A timeout of 5000 ms on either connecting or reading throws, is logged, and ends the
            // reading loop.
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(5000);
            conn.connect();
            if (conn instanceof HttpURLConnection) {
                conn.setInstanceFollowRedirects(false);
            }
            in = conn.getInputStream();
            tmp = new InputStreamReader(in);
            reader = new BufferedReader(tmp);
            String read;
            // Response lines look like "VERSION:<version>" and "URL:<download url>"
            while ((read = reader.readLine()) != null) {
                // substring(8) drops the eight characters of "VERSION:", and substring(4) drops
                // the four of "URL:"; for example "VERSION: 1.2.3" yields "1.2.3" after trim.
                if(read.startsWith("VERSION:")) newVersion = read.substring(8).trim();
                else if(read.startsWith("URL:")) downloadUrl = read.substring(4).trim();
                Log.d(TAG, read);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ex) {

                }
            }

            if (tmp != null) {
                try {
                    tmp.close();
                } catch (Exception ex) {

                }
            }

            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ex) {

                }
            }

            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception ex) {

                }
            }
        }

        // Runs after the finally block, so NEW_VERSION is overwritten even after an exception,
        // possibly with an empty string.
        BaseDefine.NEW_VERSION = newVersion;
        Log.d(TAG, "updateCheck newVersion:" + BaseDefine.NEW_VERSION + ", downloadUrl:" + downloadUrl);
        // needUpdate runs on this worker thread, so the listener must move any UI work to the main
        // thread itself.
        if(!newVersion.isEmpty() && !downloadUrl.isEmpty() && StringUtil.updateVersionCheck(BaseDefine.VERSION, BaseDefine.NEW_VERSION)){
            Log.d(TAG, "updateCheck needUpdate call");
            listener.needUpdate(downloadUrl);
        }
    }
}
