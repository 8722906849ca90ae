package kr.co.zalsania.attalk.resource.control;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that colours every occurrence of the search key in the text it is given.
 */
public class RichTextView extends TextView {
    private String searchKey = null;
    private int searchColor = 0;

    public RichTextView(Context context) {
        super(context);
    }

    public RichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Applies to the next setText. A null or empty key shows the text plain.
     */
    public void setSearchKey(String key, int colorRes) {
        this.searchKey = key;
        this.searchColor = getContext().getColor(colorRes);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (text == null || searchKey == null || searchKey.isEmpty()) {
            super.setText(text, type);
            return;
        }
        SpannableString span = new SpannableString(text);
        String str = text.toString();
        int length = searchKey.length();
        for (int i = 0; i + length <= str.length(); i++) {
            if (str.regionMatches(true, i, searchKey, 0, length)) {
                span.setSpan(new ForegroundColorSpan(searchColor), i, i + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                i += length - 1;
            }
        }
        super.setText(span, BufferType.SPANNABLE);
    }
}
