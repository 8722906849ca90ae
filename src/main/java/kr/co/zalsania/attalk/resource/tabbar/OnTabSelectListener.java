/*
 * Callback from the tab bar: it supplies the arrow views to toggle and receives tab selections by
 * index, either directly or from a notification.
 */
package kr.co.zalsania.attalk.resource.tabbar;

import android.widget.ImageView;

public interface OnTabSelectListener {
    ImageView getLeftImageView();

    ImageView getRightImageView();

    public void onTabSelect(int index);
    public void onTabSelectByNotify(int index, String moveTab);
}
