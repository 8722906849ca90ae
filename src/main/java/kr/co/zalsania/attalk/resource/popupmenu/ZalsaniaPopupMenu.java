/*
 * Shows a popup window whose text rows are added at runtime, reports the tapped row's name to a
 * listener, and then closes. CreatePopupMenu inflates the container layout and makes the window
 * dismiss on outside touches. The constructor empties the container's menu_layout group. Each
 * addMenu call inflates one row and appends it, so rows appear in call order. The name given to
 * addMenu is stored as the row's view tag, and onClick reads it back. The popup and popupCenter
 * methods show the window anchored to a view.
 */
package kr.co.zalsania.attalk.resource.popupmenu;

import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.resource.ResourceDefine;

public class ZalsaniaPopupMenu extends PopupWindow implements View.OnClickListener {
	protected final String TAG = "ZalsaniaPopupMenu";
	protected int layoutId;
	protected LinearLayout linear;
	private Context context;
	private TextView menuItem;
	protected ZalsaniaPopupMenuListener menuListener;

	public ZalsaniaPopupMenu(int layoutId, View contentView, Context context, ZalsaniaPopupMenuListener listener) {
		super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		this.menuListener = listener;
		this.layoutId = layoutId;
		this.context = context;
		linear = (LinearLayout) contentView.findViewById(R.id.menu_layout);
		// Removes any rows already in the inflated layout, so only rows added through addMenu
		// appear.
		linear.removeAllViews();
	}

	public void addMenu(String name, String text) {
		addMenu(name, text, false, false);
	}

	public void addMenu(String name, String text, boolean selected, boolean disabled) {
		View view = LayoutInflater.from(context).inflate(R.layout.zalsania_popup_menu_item, null);
		view.setTag(name);
		TextView textView = (TextView) view.findViewById(R.id.menu_item);
		textView.setText(text);
		// Only the exact name "<BOLD>" gets bold text, and that same name still becomes the row's
		// tag.
		if (name.equals("<BOLD>")) {
			textView.setTypeface(null, Typeface.BOLD);
		}
		if (selected == true) {
			textView.setBackgroundColor(ResourceDefine.getColor(R.color.menuSelectedBackColor));
		} else {
			textView.setBackgroundColor(ResourceDefine.getColor(R.color.menuNormalBackColor));
		}
		linear.addView(view);
		// Disabled rows get no click listener, so tapping them neither notifies the listener nor
		// dismisses the popup.
		if (disabled == true) {
			textView.setTextColor(ResourceDefine.getColor(R.color.menuDisabledTextColor));
		} else {
			textView.setTextColor(ResourceDefine.getColor(R.color.menuEnabledTextColor));
			view.setOnClickListener(this);
		}
	}

	public int getLinearChildViewCount() {
		if (linear != null)
			return linear.getChildCount();
		else
			return 0;
	}

	/**
	 * Searches by view id, not by the name tag set in addMenu; an id that is not found is ignored.
	 */
	public void hideItem(int itemId) {
		View view = linear.findViewById(itemId);
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
        String name = (String)view.getTag();

		// The listener is called before dismiss, so it runs while the popup is still showing.
		menuListener.onMenuSelected(name);
		dismiss();
	}

	public void popup(View v) {
        popup(v, 200);
    }

    public void popup(View v, int xOff) {
		Size size = getScreenSize(context);

		// Example: the anchor's right edge is at 900, xOff is 200 and the screen is 1080 wide;
		// 1100 > 1080, so the menu is right-aligned with x offset 50; otherwise it is left-aligned
		// and shifted 20 left and up.
		if (v.getRight() + xOff > size.getWidth()) {
			showAsDropDown(v, 50, 0, Gravity.RIGHT|Gravity.TOP);
		} else {
			showAsDropDown(v, -20, -20, Gravity.LEFT|Gravity.TOP);
		}
	}

    public void popup(View v, float x, float y) {
		// The int casts truncate fractional coordinates toward zero.
		showAsDropDown(v, (int)x, (int)y, Gravity.LEFT|Gravity.TOP);
	}

	public void popupCenter(View v) {
		showAtLocation(v, Gravity.CENTER, 0, 0);
	}

	public static ZalsaniaPopupMenu CreatePopupMenu(Context context, ZalsaniaPopupMenuListener listener) {
		LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupMenuView = vi.inflate(R.layout.zalsania_popup_menu, null);
		ZalsaniaPopupMenu popupMenu = new ZalsaniaPopupMenu(R.layout.zalsania_popup_menu, popupMenuView, context, listener);
		// The constructor already made the window focusable; this also lets a touch outside the
		// window dismiss it.
		popupMenu.setOutsideTouchable(true);
		return popupMenu;
	}

	/**
	 * Returns the display size in pixels, taken from the context's resources.
	 */
	public static Size getScreenSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		return new Size(width, height);
	}
}
