/*
 * Shows a blocking progress overlay inside an existing ViewGroup. showDialog builds the overlay
 * and adds it to that group, and dismiss later removes it from the same group, so the two calls
 * are paired. The overlay fills its parent and consumes every touch while attached.
 */
package kr.co.zalsania.attalk.resource.control;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.resource.ResourceDefine;

public class CircleProgress extends RelativeLayout {
    private final String TAG = "CircleProgress";
    private ViewGroup viewGroup = null;

    public CircleProgress(Context context, ViewGroup viewGroup) {
        super(context);
        this.viewGroup = viewGroup;

        // MATCH_PARENT in both directions makes the overlay cover the whole parent group, so the
        // touch blocking below spans all of it.
        setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.parseColor("#40000000"));
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.custom_dialog_progress, this, true);
    }

    public static CircleProgress showDialog(ViewGroup viewGroup) {
        // Inflation uses the shared ResourceDefine.context, not a context taken from viewGroup.
        CircleProgress circleProgress = new CircleProgress(ResourceDefine.context, viewGroup);
        viewGroup.addView(circleProgress);
        return circleProgress;
    }

    public void dismiss() {
        viewGroup.removeView(this);
    }

    /**
     * Returning true here keeps touches from reaching the inflated child views, and onTouchEvent
     * returning true consumes them. Nothing under the overlay reacts while it is shown.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return true;
    }
}
