package kr.co.zalsania.atsmart.basic.view;

import android.webkit.ValueCallback;

/**
 * The mail page's file picker, which opens as the groupware page's does; WebReferer's
 * onActivityResult hands the picked files to the page.
 */
public class RefererChromeClient extends GroupwareChromeClient {

    private final WebReferer referer;

    public RefererChromeClient(WebReferer activity) {
        super(activity);
        this.referer = activity;
    }

    @Override
    protected ValueCallback keep(ValueCallback callback) {
        ValueCallback earlier = referer.pendingFilesCallback;
        referer.pendingFilesCallback = callback;
        return earlier;
    }
}
