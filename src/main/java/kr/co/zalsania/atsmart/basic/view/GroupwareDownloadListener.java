package kr.co.zalsania.atsmart.basic.view;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

/**
 * Hands a file the groupware page offers to the system's download manager, with the page's
 * session cookie and user agent, into the Download folder under the name the server gives.
 */
public class GroupwareDownloadListener implements DownloadListener {

    private final BaseActivity activity;

    public GroupwareDownloadListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        try {
            String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setMimeType(mimetype);
            request.addRequestHeader("Cookie", CookieManager.getInstance().getCookie(url));
            request.addRequestHeader("User-Agent", userAgent);
            request.setTitle(fileName);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

            DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            manager.enqueue(request);
            activity.writeLog("[" + activity.getClass().getSimpleName() + "] download:" + url + ", file:" + fileName, 0);
        } catch (Exception e) {
            activity.writeException(e);
        }
    }
}
