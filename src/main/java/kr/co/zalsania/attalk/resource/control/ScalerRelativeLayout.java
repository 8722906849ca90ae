/*
 * Hosts one child view, fits it to this layout at a fixed width-to-height ratio, and lets the user
 * pinch to zoom, drag to pan and double-tap to refit. Each touch event goes first to a
 * GestureDetector, which reports double taps and horizontal flings, and then to a
 * ScaleGestureDetector, whose callbacks grow a running width and height around the pinch focus.
 * When no pinch is in progress, a drag offsets the child from the frame recorded at touch down.
 * Pinch and drag both end in move, which clamps the size to the fitted minimum and keeps the child
 * centred in, or covering, the layout before placing it. setResizable must run before touch events
 * arrive, because it creates both detectors.
 */
package kr.co.zalsania.attalk.resource.control;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.RelativeLayout;

public class ScalerRelativeLayout extends RelativeLayout implements ScaleGestureDetector.OnScaleGestureListener, GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {
	
	private final String TAG = "ScalerRelativeLayout";
	
	protected ScaleGestureDetector scaleGestureDetector;
	protected GestureDetector gestureDetector;

	/**
	 * The managed view, placed by calling its layout method directly with coordinates in this
	 * layout's space.
	 */
	protected View childView = null;
    /**
     * Read by setSize, which scales this offset so the same content point stays under the fingers.
     */
    private final PointF focus = new PointF();
    private final PointF screenFocus = new PointF();
    /**
     * Created at the first pinch begin; resized only recentres it once it exists.
     */
    private RectF originalRect = null;
    /**
     * Raw screen position that a drag is measured from, set at touch down and re-anchored after a
     * pinch ends.
     */
    private final PointF touchPointInScreen = new PointF();
    private final PointF touchPointInVideo = new PointF();
    /**
     * Child frame at touch down or at scale end; drags offset from it, and setSize scales relative
     * to its width.
     */
    private final RectF touchRect = new RectF();
    /**
     * Bounds that move clamps against, refreshed at touch down and in resized.
     */
    private final RectF parentRect = new RectF();
    /**
     * Set at scale end so the next move event only re-anchors the drag origin.
     */
    private boolean scalingFinished = false;
    private boolean isResizable = false;
    /**
     * Content width divided by height, e.g. 1920 by 1080 gives about 1.78; stays 1 until
     * setChildView.
     */
    private float ratio = 1.0f;
    /**
     * Snapshots at touch down of whether the child's right and left edges lie inside this layout;
     * onFling uses them to allow swipes.
     */
    protected boolean touchDownOnRight = false;
    protected boolean touchDownOnLeft = false;
    /**
     * Fitted size from sizeToFit, used by move as the smallest allowed size; -1 leaves the limit
     * off until the first fit.
     */
    private int minWidth = -1;
    private int minHeight = -1;
    /**
     * Last size passed to resized, so repeated calls with the same size change nothing.
     */
    private float lastChangeWidth = 0;
    private float lastChangeHeight = 0;
    
    // 스와이프 판정 기준값
    private final int SWIPE_DISTANCE_THRESHOLD = 100;
    /**
     * A fling needs more than 100 px of horizontal travel and more than 100 px/s of horizontal
     * speed to count as a swipe.
     */
    private final int SWIPE_VELOCITY_THRESHOLD = 100;
    
    private OnSwipeListener listener = null;
 
    public interface OnSwipeListener {
    	public void onSwipeLeft();
    	public void onSwipeRight();
    }
    
	public ScalerRelativeLayout(Context context) {
		super(context);
	}

	public ScalerRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScalerRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Stores the content's real size as a ratio and fits the child at once, so the view should
	 * already be a child of this layout.
	 */
	public void setChildView(View v, int realWidth, int realHeight) {
		childView = v;
		ratio = (float)realWidth / (float)realHeight;
		sizeToFit();
	}
	
	/**
	 * Both detectors are created once here; onTouchEvent and InProgress use them without a null
	 * check.
	 */
	public void setResizable(boolean resizable) {
		this.isResizable = resizable;
		if (scaleGestureDetector == null) {
			scaleGestureDetector = new ScaleGestureDetector(getContext(), this);
		}
		if (gestureDetector == null) {
			gestureDetector = new GestureDetector(getContext(), this);
			gestureDetector.setOnDoubleTapListener(this);
		}
	}

	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean retVal = true;
		// The gesture detector sees every event first so double taps and flings are caught during
		// drags too; the scale detector's result then becomes the default return value.
		this.gestureDetector.onTouchEvent(ev);
		 Log.d("AtTalkPhotoTAG", "onTouch");
		retVal	= scaleGestureDetector.onTouchEvent(ev);
		
		// While a pinch runs, its callbacks own the child's frame, so drag handling is skipped.
		if (scaleGestureDetector.isInProgress()) return retVal;
		
		
		float dx, dy, nx, ny;

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN: 
			
			if (childView == null) {
				return true;
			}
			
			Log.d("TouchDownEvent", childView.getRight() + " <= " + getWidth());
			// Swipe left is allowed only when the child's right edge is not panned past this
			// layout's right side.
			if (childView.getRight() <= getWidth()) {
				touchDownOnRight = true;
			} else {
				touchDownOnRight = false;
			}
			
			Log.d("TouchDownEvent", childView.getLeft() + " >= " + 0);
			// Swipe right is allowed only when the child's left edge is at or inside this layout's
			// left side.
			if (childView.getLeft() >= 0) {
				touchDownOnLeft = true;
			} else {
				touchDownOnLeft = false;
			}
			
			touchPointInScreen.x = ev.getRawX();
			touchPointInScreen.y = ev.getRawY();
			touchPointInVideo.x = ev.getX() - childView.getLeft();
			touchPointInVideo.y = ev.getY() - childView.getTop();
			Log.d(TAG, "ActionDown in screen : " + touchPointInScreen.x + ", " + touchPointInScreen.y);
			Log.d(TAG, "ActionDown in video : " + touchPointInVideo.x + ", " + touchPointInVideo.y);
			// Frame that the following moves offset from.
			touchRect.set(childView.getLeft(), childView.getTop(), childView.getRight(), childView.getBottom());
			
			parentRect.set(0, 0, getWidth(), getHeight());
			Log.d(TAG, "onTouchParent : " + parentRect.width() + ", " + parentRect.height());
 			
			retVal = true;
			break;
		case MotionEvent.ACTION_MOVE: 
			
			// The first move after a pinch only resets the drag origin; otherwise all finger
			// travel since touch down would be added to the zoomed frame and make it jump.
			if (scalingFinished) {
				scalingFinished = false;
				touchPointInScreen.set(ev.getRawX(), ev.getRawY());
				return true;
			}

			// Example: down at raw (200,300) and now at (260,280) with touchRect left 0 and top
			// 100 gives a target of (60,80), which move may still clamp.
			dx = ev.getRawX() - touchPointInScreen.x;
			dy = ev.getRawY() - touchPointInScreen.y;
			nx = touchRect.left + dx;
			ny = touchRect.top + dy;
			Log.d("SetRadio1", "new Size3 : " + nx + ", " + ny + ", " + touchRect.width() + ", " + touchRect.height());
			move(nx, ny, touchRect.width(), touchRect.height());


			retVal = true;
			break;
		case MotionEvent.ACTION_UP: 
			retVal = true;
			break;
		}
		
        return retVal;
	}
	
	
	/**
	 * 레이아웃이 잡힐 때마다 원본 이미지의 사이즈비율에 맞춰 자식 뷰를 다시 배치한다.
	 *  - ratio: 원본 이미지 너비 / 높이
	 */
	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		// Any layout pass refits the child, so zoom and pan applied through move last only until
		// this view is laid out again.
		super.onLayout(changed, l, t, r, b);
		sizeToFit();
	}
	
	/**
	 * Fits the child inside this layout at ratio, centres it, and records that size as the zoom
	 * minimum. Example: a 1000x800 layout with ratio 2 gives 1000x500 at (0,150); ratio 0.5 gives
	 * height 2000, above 800, so 400x800 at (300,0).
	 */
	public void sizeToFit() {
		
		if (childView == null) {
			return;
		}
		
		float resizeWidth;
		float resizeHeight;
		int left = 0;
		int top = 0;
		
		int parentWidth = getWidth();
		int parentHeight = getHeight();
		
		resizeWidth = parentWidth;
		resizeHeight = ( 1f / ratio) * resizeWidth  ;
		
		if (resizeHeight > parentHeight) {
			resizeHeight = parentHeight;
			resizeWidth = resizeHeight * ratio;
		}
		
		left = (int) ((parentWidth/2.0f)-(resizeWidth/2.0f));
		top = (int) ((parentHeight/2.0f)-(resizeHeight/2.0f));

		minWidth = (int)resizeWidth;
		minHeight = (int)resizeHeight;
	
		Log.d(TAG, "sizeToFit : resized / " + resizeWidth + " / " + resizeHeight);
		
		if (childView != null) {
			childView.layout(left, top, left + (int)resizeWidth, top + (int)resizeHeight);
		}
		Log.d(TAG, "sizeToFit : " + left + ", " + top + ", " + (left + (int)resizeWidth) + ", " + (top + (int)resizeHeight));
	}
	
	public boolean InProgress() {
		return scaleGestureDetector.isInProgress();
	}

    
    /**
     * Recentres originalRect on the child's parent at the given size and resets the running pinch
     * size to it, but only once a pinch has created originalRect; the parent and touch frames are
     * refreshed either way. childView must be set and attached.
     */
    public void resized(float width, float height) {
        if (lastChangeWidth != width || lastChangeHeight != height) {
	    	
	    	lastChangeWidth = width;
	    	lastChangeHeight = height;
	    	
	        View v = (View)childView.getParent();
	    	parentRect.set(0, 0, v.getWidth(), v.getHeight());
			touchRect.set(childView.getLeft(), childView.getTop(), childView.getRight(), childView.getBottom());
	    	if (originalRect != null) {
		        originalRect.set((v.getWidth() / 2.0f) - (width / 2.0f), (v.getHeight() / 2.0f) - (height / 2.0f), (v.getWidth() / 2.0f) + (width / 2.0f), (v.getHeight() / 2.0f) + (height / 2.0f));
	    		scalingWidth = width;
	    		scalingHeight = height;
	    	}
        }

    }
    
    private float scalingWidth;
    private float scalingHeight;
    
	/**
	 * The detector's factor is relative to the previous scale event, so it compounds into the
	 * running size: width 500 times 1.1 gives 550, then times 1.1 again gives 605.
	 */
	public boolean onScale( ScaleGestureDetector detector ) {
		
		if (!isResizable) return false;
		
		float scaleFactor = detector.getScaleFactor();
		scalingWidth = scalingWidth * scaleFactor;
		scalingHeight = scalingHeight * scaleFactor;
		
		Log.d(TAG, "scaleFactor : " + scaleFactor);
		
		setSize(scalingWidth, scalingHeight);
		return true;
	}

	/**
	 * Starts the running size from the child's current size; returning false when not resizable or
	 * without a child makes the detector ignore this gesture.
	 */
	public boolean onScaleBegin( ScaleGestureDetector detector ) {
		if (!isResizable) return false;
		
		if (childView == null) return false;
		
		scalingWidth = childView.getWidth();
		scalingHeight = childView.getHeight();
		
		if (originalRect == null) {
			originalRect = new RectF(childView.getLeft(), childView.getTop(), childView.getRight(), childView.getBottom());
		}
		
		Log.d(TAG, "canvas : " + childView.getWidth() + ", " + childView.getHeight());

		
		focus.set(detector.getFocusX() - touchRect.left, detector.getFocusY() - touchRect.top);
		// focus is measured from the child's left and top at the last touch down or scale end;
		// screenFocus is the detector focus in this layout.
		screenFocus.set(detector.getFocusX(), detector.getFocusY());
		
		return true;
	}

	/**
	 * Keeps the zoomed frame as the new drag base and flags the next move to re-anchor.
	 */
	public void onScaleEnd( ScaleGestureDetector detector ) {
		if (!isResizable) return ;
		
		scalingFinished = true;
		touchRect.set(childView.getLeft(), childView.getTop(), childView.getRight(), childView.getBottom());
		Log.d(TAG, "onScaleEnd");
	}
	
	
	


	/**
	 * Places the child so the content point under the pinch focus stays there. Example: touchRect
	 * width 500, focus.x 100, screenFocus.x 300 and new width 1000 give radio 2, nx 200 and left
	 * 100. Height uses the same factor because onScale scales both sides alike.
	 */
	private void setSize(float width, float height) {
		float radio = width / touchRect.width();
		float nx = focus.x * radio;
		float ny = focus.y * radio;
		float left = screenFocus.x - nx;
		float top = screenFocus.y - ny;
		
		Log.d("SetRadio1", "new Size1 : " + width + ", " + height);
		
		move(left, top, width, height);
	}
	
	

	/**
	 * Each axis is handled alone: a size smaller than the layout is centred; otherwise an edge
	 * pulled inside the layout is pushed back to the layout's edge so no gap shows.
	 */
	private void move(float left, float top, float nweWidth, float newHeight) {
		float right = 0f;
		float bottom = 0f;
		
		//  최소 사이즈 제한
		if (minWidth > 0 && minHeight > 0 && (nweWidth < minWidth || newHeight < minHeight)) {
			nweWidth = minWidth;
			newHeight = minHeight;
		}
		
		
		right = left + nweWidth;
		bottom = top + newHeight;
		
		Log.d("SetRadio4", "width : " + getWidth() + ", height : " + getHeight());
		Log.d("SetRadio4", "left : " + left + ", top : " + top + ", right : " + right + ", bottom : " + (top + bottom));
		
		// 너비에 대한 스크린 영역 처리
		if (nweWidth < parentRect.width()) {
			left = (int) ((parentRect.width()/2.0f)-(nweWidth/2.0f));
			right = left + nweWidth;
		}
		else if (left < 0 && right < parentRect.width()) {
			right = parentRect.width();
			left = right - nweWidth;
		}
		else if (right > parentRect.width() && left > 0) {
			left = 0;
			right = left + nweWidth;
		}

		Log.d("SetRadio2", "height : " + newHeight + ", parentHeight : " + parentRect.height());
		// 높이에 대한 스크린 영역 처리
		if (newHeight < parentRect.height()) {
			Log.d("SetRatio", "여기1");
			top = (int) ((parentRect.height()/2.0f)-(newHeight/2.0f));
			bottom = top + newHeight;
		}
		else if (top < 0 && bottom < parentRect.height()) {
			Log.d("SetRatio", "여기2 : top : " + top + ", parentRect.height() : " + parentRect.height());
			bottom = parentRect.height();
			top = bottom - newHeight;
		}
		else if (bottom > parentRect.height() && top > 0) {
			Log.d("SetRatio", "여기3");

			top = 0;
			bottom = top + newHeight;
		}
		
		if (childView != null) {
			childView.layout((int)left, (int)top, (int)right, (int)bottom);
		}
		Log.d(TAG, "Move(" + left + ", " + top + ", " + right + ", " + bottom + ")" );
	}

	/**
	 * Restores the fitted frame; touchRect catches up at the next touch down or scale end.
	 */
	public boolean onDoubleTap(MotionEvent e) {
		sizeToFit();
		return true;
	}

	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	public void setOnSwipeListener(OnSwipeListener listener) {
		this.listener = listener;
	}

	public boolean onDown(MotionEvent e) {

		return false;
	}

	/**
	 * A fling counts as a swipe only when it is mostly horizontal and passes both thresholds, and
	 * each direction fires only if the child's edge on that side was inside the layout at touch
	 * down. A qualifying fling returns true even when no listener fires.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	      float dx = e2.getX() - e1.getX();
	      float dy = e2.getY() - e1.getY();
	      
	      // swipe 동작인지 여부
	      if ( Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > SWIPE_DISTANCE_THRESHOLD &&  Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
	    	  
			if (dx > 0 && touchDownOnLeft) {
	    		  // right
	    		  if (listener != null) listener.onSwipeRight();
	    	  }
			else if (dx < 0 && touchDownOnRight) {
	    		  // left
	    		  if (listener != null) listener.onSwipeLeft();
				}
	    	  
	    	  return true;
	      }
	      
		return false;
	}

	public void onLongPress(MotionEvent e) {
		
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {
		
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
