package kr.co.zalsania.atsmart.basic.view;

/**
 * Hands a file the mail page offers on as the groupware screen's listener does.
 */
public class RefererDownloadListener extends GroupwareDownloadListener {

    public RefererDownloadListener(WebReferer activity) {
        super(activity);
    }
}
