package kr.co.zalsania.atsmart.basic.service;

import android.graphics.drawable.Drawable;
import android.text.Html;

/** The emoticon picture of an &lt;img src="/name/"&gt; in AlwaysService's text; null for another source. */
public class AlertImageGetter implements Html.ImageGetter {

    public AlertImageGetter(AlwaysService overlay) {
    }

    @Override
    public Drawable getDrawable(String source) {
        return HtmlImageGetter.emoticon(source);
    }
}
