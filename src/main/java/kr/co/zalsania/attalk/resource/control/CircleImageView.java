package kr.co.zalsania.attalk.resource.control;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The round image view of the circleimageview library (attrs civ_*), remembering which user's
 * photo it shows.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {
    public String currentUserId = null;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
