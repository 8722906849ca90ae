/*
 * Grid that lets a long-pressed item be dragged as a floating bitmap in a separate window and
 * reports where it was dropped. onInterceptTouchEvent records the down point. The long-click
 * listener stores the adapter position and calls startDrag, which adds the overlay through
 * WindowManager. Move events reposition the overlay, and up events hand the source and target
 * positions to the DropListener. dragView doubles as the drag-in-progress flag: move, drop and
 * cancel leave the overlay alone while it is null, and removeDragView clears it.
 */
package kr.co.zalsania.atsmart.basic.navigation.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.R;

public class DragDropGridView extends GridView {

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private ImageView dragView;
    private Context context;
    private DropListener dropListener;

    /**
     * Adapter position of the dragged item, or -1 before any long press; subtracting
     * getFirstVisiblePosition gives a child index, e.g. position 7 with first visible 4 is child
     * 3.
     */
    int dragPosition = -1;

    /**
     * Finger position at ACTION_DOWN in this view's coordinates; startDrag needs it because the
     * long-click callback carries no touch point.
     */
    private Point downPoint = new Point(0, 0);
    /**
     * Half the dragged item's size, so the overlay's center follows the finger.
     */
    private Point offset = new Point(0, 0);

    public DragDropGridView(Context context) {
        super(context);
        init(context);
    }

    public DragDropGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DragDropGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context ctx) {
        context = ctx;
        setOnItemLongClickListener(longClickListener);

        windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // TOP|LEFT makes layoutParams.x and y offsets from the window's top-left corner, matching
        // how moveDrag subtracts offset from touch coordinates.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;

        layoutParams.format = PixelFormat.TRANSLUCENT;

        Display systemDisplay = windowManager.getDefaultDisplay();
        Point realSize = new Point();

        systemDisplay.getRealSize(realSize);

        int realY = realSize.y;
        int marginPx = AppConfig.dpToPx(getContext(), 166.0F);
        // verticalMargin is a fraction of screen height, so the 166dp pixel value is divided by
        // the real display height; for example 498 px over 2400 px gives about 0.2075. Values
        // outside 0..1 fall back to 0.2.
        float calc = (float) marginPx / realY;

        if (calc < 0 || calc > 1) {
            calc = 0.2f;
        }

        layoutParams.verticalMargin = calc;

        AppConfig.log(getContext(), "AtSmart", "test init _windowParams x:" + layoutParams.x + ", y:" + layoutParams.y + ", display-h:" + realY + ", dp-166:" + marginPx + ", calc:" + calc, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                AppConfig.log(getContext(), "AtSmart", "test onInterceptTouch x:" + x + ", y:" + y, 0);
                // Only ACTION_DOWN is recorded; intercept sees it before child views do, and
                // returning super's result leaves interception unchanged.
                downPoint.set(x, y);
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                AppConfig.log(getContext(), "AtSmart", "test onTouchEvent x:" + x + ", y:" + y, 0);
                moveDrag(x, y);
                break;
            case MotionEvent.ACTION_UP:
                drop(x, y);
                break;
            // A cancelled gesture restores the source item's transparent background if it is still
            // on screen, then removes the overlay without notifying the listener.
            case MotionEvent.ACTION_CANCEL:
                if (dragView != null) {
                    View cancelledContent = getChildAt(dragPosition - getFirstVisiblePosition());
                    if (cancelledContent != null) {
                        cancelledContent.setBackgroundResource(R.drawable.transparent);
                    }
                }
                removeDragView();
                break;
        }

        // Every event still reaches GridView's own handling after the drag logic.
        return super.onTouchEvent(ev);
    }

    final void startDrag() {
        View dragViewContent = getChildAt(dragPosition - getFirstVisiblePosition());
        dragViewContent.setDrawingCacheEnabled(true);
        // The bitmap is copied from the drawing cache before the source background switches to the
        // focus drawable, so the floating image shows the item unhighlighted.
        Bitmap bitmap = Bitmap.createBitmap(dragViewContent.getDrawingCache());
        dragViewContent.setBackgroundResource(R.drawable.round_background_navigation_item_focus);

        ImageView dragViewImage = new ImageView(context);
        dragViewImage.setBackgroundResource(R.drawable.round_background_navigation_item);
        dragViewImage.setImageBitmap(bitmap);
        dragViewImage.setLayoutParams(new AbsListView.LayoutParams(AppConfig.dpToPx(getContext(), 66.0F), AppConfig.dpToPx(getContext(), 66.0F)));

        offset.x = (int) (dragViewContent.getWidth() * 0.5);
        offset.y = (int) (dragViewContent.getHeight() * 0.5);
        // Centers the overlay on the down point: a 200x200 item pressed at (150, 300) gives offset
        // (100, 100) and overlay origin (50, 200).
        layoutParams.x = downPoint.x - offset.x;
        layoutParams.y = downPoint.y - offset.y;

        windowManager.addView(dragViewImage, layoutParams);
        dragView = dragViewImage;

        AppConfig.log(getContext(), "AtSmart", "doMakeDragview pos x:" + layoutParams.x + ", y:" + layoutParams.y, 0);
    }

    private void moveDrag(int x, int y) {
        if (dragView != null) {
            layoutParams.x = x - offset.x;
            layoutParams.y = y - offset.y;
            windowManager.updateViewLayout(dragView, layoutParams);
        }
    }

    private void drop(int x, int y) {
        if (dragView != null) {
            View dragViewContent = getChildAt(dragPosition - getFirstVisiblePosition());
            if (dragViewContent != null) {
                dragViewContent.setBackgroundResource(R.drawable.transparent);
            }

            // pointToPosition returns -1 when the release point is over no item; the overlay is
            // then removed without calling the listener.
            int to = pointToPosition(x, y);
            if (to > -1) {
                dropListener.onDrop(dragPosition, to);
                removeDragView();
            } else {
                removeDragView();
            }
        }
    }

    private void removeDragView() {
        if (dragView != null) {
            windowManager.removeView(dragView);
            dragView = null;
        }
    }

    AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
            dragPosition = i;
            startDrag();
            // Returning true consumes the long press.
            return true;
        }
    };

    public void setOnDropListener(DropListener listener) {
        this.dropListener = listener;
    }
}
