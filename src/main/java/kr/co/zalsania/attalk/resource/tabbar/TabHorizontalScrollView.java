/*
 * Implements a horizontally scrolling tab bar whose only child is a LinearLayout of RelativeLayout
 * tabs. setOnTabSelectListener has to run after inflation, because scrollToTab and the scroll
 * handler rely on the parentLayout it sets. That method also tags each tab with its index, sizes
 * the tabs so TAB_SHOW_COUNT of them fill the screen width minus a margin, and marks the first tab
 * as selected. Taps and setSelected both end in scrollToTab, which scrolls by two tab widths when
 * the neighbouring tab is off screen and then updates every tab's selected state. onDraw shows or
 * hides the listener's arrow images depending on whether content is still hidden on that side.
 */
package kr.co.zalsania.attalk.resource.tabbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import kr.co.zalsania.attalk.resource.ResourceDefine;

public class TabHorizontalScrollView extends HorizontalScrollView implements View.OnClickListener{
    private final String TAG = "TabHorizontalScrollViewTAG";
    protected final int borderWidth = 0;
    /**
     * Set by setOnTabSelectListener. onClick calls it without a null check, while onDraw returns
     * early when it is null.
     */
    protected OnTabSelectListener listener = null;


    /**
     * The tab container, taken as child 0 in setOnTabSelectListener; it is null until then.
     */
    protected LinearLayout parentLayout = null;


    public TabHorizontalScrollView(Context context) {
        super(context);
    }

    public TabHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (parentLayout != null)
            ResourceDefine.TAB_MENU_COUNT = parentLayout.getChildCount();
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "[TabHorizontalScrollView] onClick");
        if (v instanceof RelativeLayout) {
            // The tag is the index set in setOnTabSelectListener. The listener is told of the
            // selection before the bar scrolls.
            listener.onTabSelect((int) v.getTag());
            scrollToTab(v);
        }
    }

    /**
     * Message 1001 carries the tab index in arg1. Posting it runs the scroll on a later turn of
     * the main looper. If no tab has that tag, nothing happens.
     */
    protected Handler scrollHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==1001) {
                for(int i=0;i<parentLayout.getChildCount();i++) {
                    if((int)parentLayout.getChildAt(i).getTag() == msg.arg1) {
                        scrollToTab(parentLayout.getChildAt(i));
                        break;
                    }
                }
            }
        }
    };
    protected void scrollToTab(View tabView) {

        boolean isMove = true;
        // When all tabs fit on screen, the selection state still updates but the bar never
        // scrolls.
        if(parentLayout.getChildCount() <= ResourceDefine.TAB_SHOW_COUNT) {
            isMove = false;
        }

        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        final int scrollX = getScrollX();

        // Checks whether the next tab's right edge, in view coordinates, passes the screen width.
        // For example, with tab width 200, left 800, scrollX 200 and a 720 px screen: 800-200+400
        // = 1000 > 720, so the bar scrolls right by 400.
        if (tabView.getLeft() - scrollX + tabView.getWidth()+tabView.getWidth() > screenWidth) { // 다음TAB 부분이 화면 밖에 있을 때
            if (isMove)
                scrollBy(2*tabView.getWidth(), 0);
            Log.d("scrollToTab", "scroll right : " + 2*tabView.getWidth());
        } else if (tabView.getLeft()-getScrollX()-tabView.getWidth() < 0) { // 이전TAB 부분이 화면 밖에 있을 때
            int to = getScrollX() - (2*tabView.getWidth());
            if(to<0) to= 0;
            if (isMove)
                scrollTo(to, 0);
            Log.d("scrollToTab", "scroll to : " + to);
        }

        // Every tab is refreshed, so only tabView ends up selected when it is one of the children.
        for (int i = 0; i < parentLayout.getChildCount(); i++) {
            if (parentLayout.getChildAt(i) == tabView) {
                onSelectTab((RelativeLayout) parentLayout.getChildAt(i), true);
            } else {
                onSelectTab((RelativeLayout) parentLayout.getChildAt(i), false);
            }
        }
    }

    /**
     * selectMenu is a tab index, matched against the tags set in setOnTabSelectListener.
     */
    public void setSelected(int selectMenu) {
        Message msg = scrollHandler.obtainMessage(1001, selectMenu, 0);
        scrollHandler.sendMessage(msg);
    }

    protected void onSelectTab(RelativeLayout view, boolean isSelected) {
        for (int i = 0; i < view.getChildCount(); i++) {
            // Only the tab's children get the selected state; the RelativeLayout's own state is
            // left unchanged.
            view.getChildAt(i).setSelected(isSelected);
        }
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
        Log.d(TAG, "Child : " + getChildCount() + " / Listener : " + listener+" , this : "+this);
        parentLayout = (LinearLayout) getChildAt(0);

        // A 16 dp margin is taken off the screen width before dividing. 60 px is used instead if
        // the conversion comes back negative.
        int width = ResourceDefine.dpToPx(16,  getContext());
        if(width < 0)
            width = 60;

        // For example, a 1080 px screen with a 48 px margin and TAB_SHOW_COUNT 4 gives tabs of
        // (1080-48)/4 = 258 px.
        int size = (getContext().getResources().getDisplayMetrics().widthPixels-width)/ResourceDefine.TAB_SHOW_COUNT;
        Log.d(TAG, "setListener parent.getChild count:"+parentLayout.getChildCount());
        for (int i = 0; i < parentLayout.getChildCount(); i++) {
            parentLayout.getChildAt(i).setTag(i);
            parentLayout.getChildAt(i).setOnClickListener(this);
            // The cast requires each tab to sit directly in the LinearLayout, carrying
            // LinearLayout params.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)parentLayout.getChildAt(i).getLayoutParams();
            params.width = size;

            parentLayout.getChildAt(i).setLayoutParams(params);
        }

        if (parentLayout.getChildCount() > 0) {
            onSelectTab((RelativeLayout) parentLayout.getChildAt(0), true);
        }
    }



    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {

            // maxScrollLeft is the content still hidden on the right: the scroll range minus the
            // visible right edge. With the 40 px threshold, an arrow appears only once more than
            // 40 px is hidden on its side.
            final int scrollLeft =computeHorizontalScrollOffset();
            final int maxScrollLeft = computeHorizontalScrollRange() - (scrollLeft+getWidth());
            final Paint paint = new Paint();
            final int color = 0xFF8D9DD8;

            paint.setColor(color);
            if(listener == null) return;
            // show the scroll arrows only when there is more content on that side
            if(40 < scrollLeft){
                if(listener.getLeftImageView() != null) {
                    listener.getLeftImageView().setVisibility(View.VISIBLE);
                }
            }else{
                if(listener.getLeftImageView() != null) {
                    listener.getLeftImageView().setVisibility(View.INVISIBLE);
                }

            }
            if((40 < maxScrollLeft)){
                if(listener.getRightImageView() != null) {
                    listener.getRightImageView().setVisibility(View.VISIBLE);
                }
            }else{
                if(listener.getRightImageView() != null) {
                    listener.getRightImageView().setVisibility(View.INVISIBLE);
                }

            }
        }catch(Exception e) {
            // Errors while toggling the arrows are logged, and drawing goes on.
            Log.e(TAG, e.getMessage(), e);
        }
    }

}
