package kr.co.zalsania.atsmart.basic.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The groupware screen's page client: web pages open in the screen's WebView, other addresses
 * (tel:, mailto:, ...) go to the app that handles them.
 */
public class GroupwareWebViewClient extends WebViewClient {

    private final BaseActivity activity;

    public GroupwareWebViewClient(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri url = request.getUrl();
        if ("http".equals(url.getScheme()) || "https".equals(url.getScheme())) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, url));
        } catch (ActivityNotFoundException e) {
            activity.writeException(e);
        }
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.writeLog("[" + activity.getClass().getSimpleName() + "] onPageFinished url:" + url, 0);
    }
}
