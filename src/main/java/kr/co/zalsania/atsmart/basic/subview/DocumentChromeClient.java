package kr.co.zalsania.atsmart.basic.subview;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The document preview's chrome client: it writes to the app log when the converted page has
 * loaded.
 */
public class DocumentChromeClient extends WebChromeClient {

    private final LHDocumentConvertView documentView;

    public DocumentChromeClient(LHDocumentConvertView documentView) {
        this.documentView = documentView;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (newProgress == 100) {
            documentView.writeLog("[LHDocumentConvertView] page loaded:" + view.getUrl(), 0);
        }
    }
}
