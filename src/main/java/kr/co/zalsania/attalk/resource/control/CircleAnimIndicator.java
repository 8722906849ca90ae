package kr.co.zalsania.attalk.resource.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of page dots under a pager. The selected page's dot shows the active image and grows
 * briefly; the others show the normal image.
 */
public class CircleAnimIndicator extends LinearLayout {
    private int itemMargin = 10;
    private int animDuration = 250;
    private int normalRes;
    private int activeRes;

    public CircleAnimIndicator(Context context) {
        super(context);
    }

    public CircleAnimIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItemMargin(int itemMargin) {
        this.itemMargin = itemMargin;
    }

    public void setAnimDuration(int animDuration) {
        this.animDuration = animDuration;
    }

    /**
     * Replaces the dots with count new ones, the first one selected.
     */
    public void createDotPanel(int count, int normalRes, int activeRes) {
        this.normalRes = normalRes;
        this.activeRes = activeRes;
        removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.leftMargin = itemMargin;
            params.rightMargin = itemMargin;
            dot.setLayoutParams(params);
            dot.setImageResource(normalRes);
            addView(dot);
        }
        selectDot(0);
    }

    /**
     * Marks the dot at position; a position past the dots only clears the old mark.
     */
    public void selectDot(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            ImageView dot = (ImageView) getChildAt(i);
            dot.animate().cancel();
            if (i == position) {
                dot.setImageResource(activeRes);
                dot.setScaleX(1.4f);
                dot.setScaleY(1.4f);
                dot.animate().scaleX(1f).scaleY(1f).setDuration(animDuration).start();
            } else {
                dot.setImageResource(normalRes);
                dot.setScaleX(1f);
                dot.setScaleY(1f);
            }
        }
    }
}
