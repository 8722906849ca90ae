package kr.co.zalsania.atsmart.basic.view;

import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The groupware page's file picker: a file field of the page opens the picker (request 2), and
 * WebGroupware.onActivityResult hands the picked files to the page.
 */
public class GroupwareChromeClient extends WebChromeClient {

    private final BaseActivity activity;
    private WebGroupware groupware;

    public GroupwareChromeClient(WebGroupware activity) {
        this((BaseActivity) activity);
        this.groupware = activity;
    }

    protected GroupwareChromeClient(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Keeps the page's callback where the screen's onActivityResult finds it; returns the one
     * kept before.
     */
    protected ValueCallback keep(ValueCallback callback) {
        ValueCallback earlier = groupware.pendingFilesCallback;
        groupware.pendingFilesCallback = callback;
        return earlier;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // a picker still open for an earlier field gets no files
        ValueCallback earlier = keep(filePathCallback);
        if (earlier != null) {
            earlier.onReceiveValue(null);
        }
        try {
            activity.startActivityForResult(fileChooserParams.createIntent(), 2);
        } catch (ActivityNotFoundException e) {
            keep(null);
            activity.writeException(e);
            return false;
        }
        return true;
    }
}
