/*
 * Keeps the main screen's left and right arrow indicators in step with this horizontal strip. On
 * every draw it measures how far the content is scrolled from each edge and shows an arrow only
 * while more than 40 pixels stay hidden on that side. The arrows are fields of the MainActivity
 * instance, so each one is touched only when that field is set.
 */
package kr.co.zalsania.atsmart.basic.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import kr.co.zalsania.atsmart.basic.MainActivity;

public class TabHorizontalScrollView extends HorizontalScrollView {
	protected final int tabIndex = 0;

    public TabHorizontalScrollView(Context context) {
        super(context);
    }

    public TabHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	// Any exception raised while updating the arrows is printed and swallowed, so drawing
    	// still completes.
    	try {
	        int scrollX = computeHorizontalScrollOffset();
	        int maxScrollX = computeHorizontalScrollRange();
	        int width  = getWidth();
	        int height = getHeight();
	        // Hidden width past the right edge: with range 1000 and width 400, a scroll of 550
	        // gives 50 and shows the right arrow, while 580 gives 20 and hides it.
	        int remainingScrollX = maxScrollX - (width+scrollX);
	        Paint paint  = new Paint();
	        paint.setColor(0xff8D9DD8);
	        
	        /// 왼쪽 view
	        if (40 < scrollX) {
	        	if (MainActivity.getInstance().leftArrowView != null)
		        	MainActivity.getInstance().leftArrowView.setVisibility(View.VISIBLE);
	        }
	        else {
	        	if (MainActivity.getInstance().leftArrowView != null)
		        	MainActivity.getInstance().leftArrowView.setVisibility(View.INVISIBLE);
	        }
	
	        /// 오른쪽 view
	        if (40 < remainingScrollX) {
	        	if (MainActivity.getInstance().rightArrowView != null)
	        		MainActivity.getInstance().rightArrowView.setVisibility(View.VISIBLE);
	        }
	        else {
	        	if (MainActivity.getInstance().rightArrowView != null)
		        	MainActivity.getInstance().rightArrowView.setVisibility(View.INVISIBLE);
	        }
    	} catch(Exception e) { e.printStackTrace(); }
    }
}
