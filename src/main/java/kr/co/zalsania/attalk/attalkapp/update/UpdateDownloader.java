/*
 * Downloads an update file on a background thread into app-specific external storage and reports
 * through UpdateDownloaderListener. The constructor sets the target to apk/<packageName>.apk,
 * creates the folder and starts the thread itself. Once the connection is opened, run reports the
 * start, then a percentage each time its whole-number value changes. It ends with
 * onUpdateDownloadComplete carrying the saved path, or with onUpdateFailed. Every callback runs on
 * this worker thread, not the main thread.
 */
package kr.co.zalsania.attalk.attalkapp.update;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class UpdateDownloader extends Thread{
    protected static TrustManager[] trustAllCerts;

    public static TrustManager[] trustAllHosts() {  // WARNING: This is not safe.  Do not use in production.

        if(trustAllCerts == null) {
            trustAllCerts = new TrustManager[] {
                    new X509TrustManager() {
                        public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                            return new java.security.cert.X509Certificate[]{};
                        }
                        public void checkClientTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
                        }
                        public void checkServerTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
                        }
                    }
            };
        }

        return trustAllCerts;
    }

    protected final String TAG = "UpdateDownloaderTAG";
    protected String url;
    protected File downloadFile;
    protected boolean isFinish = false;

    public interface UpdateDownloaderListener {

        void onUpdateFailed(String message);
        void onUpdateDownloadStart();
        void onUpdateDownloadPercent(int percent);
        void onUpdateDownloadComplete(String saveFile);
    }

    protected UpdateDownloaderListener listener;

    public UpdateDownloader(String url, Context context, UpdateDownloaderListener listener) {

        this.listener = listener;
        this.url = url;

        File dir = new File(context.getExternalFilesDir(null), "apk");
        dir.mkdirs();
        // Each download truncates and overwrites this same file.
        downloadFile = new File(dir, context.getPackageName() + ".apk");

        start();
    }

    public void run(){
        InputStream input = null;
        FileOutputStream output = null;
        HttpURLConnection connection = null;

        try {
            URL mServerURL = new URL(url);

            if(url.startsWith("https")){
                HttpsURLConnection httpConn = (HttpsURLConnection)mServerURL.openConnection();

                SSLContext sc = SSLContext.getInstance("TLSv1.2");
                sc.init(null, null, null);
                httpConn.setSSLSocketFactory(sc.getSocketFactory());
                connection = httpConn;
            } else {
                connection =  (HttpURLConnection)mServerURL.openConnection();
            }

            connection.setReadTimeout(5000);
            connection.setConnectTimeout(5000);

            // Start is reported before connect(), so the listener resets its progress even when
            // the connection then fails.
            listener.onUpdateDownloadStart();

            connection.connect();

            if (connection instanceof HttpURLConnection) {
                connection.setInstanceFollowRedirects(false);
            }

            // getContentLength returns -1 when the length is unknown or above int range. That
            // turns off percent reports and makes end of stream the completion test.
            int fileLength = connection.getContentLength();
            input = connection.getInputStream();
            output = new FileOutputStream(downloadFile);
            // Each read takes up to 40960 bytes.
            byte data[] = new byte[4096 * 10];
            long total = 0;
            int count;
            int percent = 0;
            int oldPercent = 0;
            // Completion is reported once the expected length has been read, or at end of stream
            // when the length is unknown
            boolean complete = false;

            while ((count = input.read(data, 0, data.length)) > 0) {

                // The flag is checked after each read but before writing, so a cancel drops the
                // chunk just read and jumps to the catch block, which reports "User canceled" as a
                // failure.
                if(isFinish) throw new Exception("User canceled");

                output.write(data, 0, count);
                output.flush();

                total += count;

                // The ratio is computed in double and then truncated: with fileLength 1000000 and
                // total 409600 the value is 40. With an unknown length it stays 0, equal to
                // oldPercent, so no progress callback fires.
                percent = fileLength > 0 ? (int)((double) total / fileLength * 100) : 0;
                if(oldPercent != percent){
                    listener.onUpdateDownloadPercent(percent);
                    oldPercent = percent;
                }

                // Leaving once total reaches fileLength avoids waiting on the socket for more
                // data. If the stream ends first, complete stays false and the result is "Download
                // incomplete".
                if(fileLength > 0 && total >= fileLength) {
                    complete = true;
                    break;
                }
            }

            // With no declared length, any end of stream counts as success, even an empty body.
            if(fileLength <= 0) complete = true;
            if(complete) listener.onUpdateDownloadComplete(downloadFile.getPath());
            else listener.onUpdateFailed("Download incomplete");

        } catch (Exception e) {
            Log.e("UpdateDownloaderTAG", e.getMessage(), e);
            // getMessage() can be null, and the listener then receives that null.
            listener.onUpdateFailed(e.getMessage());
        } finally {
            // Each close has its own try, so one failure does not skip the others.
            if (input != null) {
                try {
                    input.close();
                } catch (Exception ex) {

                }
            }

            if (output != null) {
                try {
                    output.close();
                } catch (Exception ex) {

                }
            }

            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception ex) {

                }
            }
        }
    }
}
