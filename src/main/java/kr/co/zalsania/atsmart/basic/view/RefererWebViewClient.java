package kr.co.zalsania.atsmart.basic.view;

/**
 * The mail screen's page client, which opens addresses as the groupware screen's does.
 */
public class RefererWebViewClient extends GroupwareWebViewClient {

    public RefererWebViewClient(WebReferer activity) {
        super(activity);
    }
}
