package kr.co.zalsania.atsmart.basic.service;

import android.graphics.drawable.Drawable;
import android.text.Html;

import java.io.File;

import kr.co.zalsania.attalk.resource.EmoticonManager;

/** The emoticon picture of an &lt;img src="/name/"&gt; in ActiveAlertDialog's text; null for another source. */
public class HtmlImageGetter implements Html.ImageGetter {

    private final ActiveAlertDialog dialog;

    public HtmlImageGetter(ActiveAlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public Drawable getDrawable(String source) {
        return emoticon(dialog.getKeyByValue(source));
    }

    /** The picture of the emoticon named so ("name" or "/name/"), null when there is none. */
    static Drawable emoticon(String name) {
        File file = EmoticonManager.instance().getEmoticonFile(name);
        Drawable drawable = file == null ? null : Drawable.createFromPath(file.getPath());
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return drawable;
    }
}
