package kr.co.zalsania.atsmart.basic.navigation.menu;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.R;

/**
 * The tabs of ConfigNavigationMenu in their order, one grid cell each: the icon over the title.
 * While the order is being edited (AppConfig.navigationEditing) each cell shows its frame.
 */
public class MenuAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<MenuItem2> items = new ArrayList<MenuItem2>();

    public MenuAdapter(Context context) {
        this.context = context;
    }

    public void addItem(String flag, int icon, String title, String tabKey) {
        items.add(new MenuItem2(flag, icon, title, tabKey));
    }

    /**
     * Moves the item at from to the position to; the items between shift by one. For example
     * [A, B, C, D] with from 0 and to 2 becomes [B, C, A, D].
     */
    public void moveItem(int from, int to) {
        items.add(to, items.remove(from));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout cell = (LinearLayout) convertView;
        if (cell == null) {
            cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER);
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppConfig.dpToPx(context, 76.0F)));
            ImageView icon = new ImageView(context);
            cell.addView(icon, new LinearLayout.LayoutParams(AppConfig.dpToPx(context, 32.0F), AppConfig.dpToPx(context, 32.0F)));
            TextView title = new TextView(context);
            title.setGravity(Gravity.CENTER);
            title.setTextColor(0xFF333333);
            title.setTypeface(AppConfig.getTextTypeface());
            cell.addView(title);
        }
        MenuItem2 item = items.get(position);
        ((ImageView) cell.getChildAt(0)).setImageResource(item.icon);
        ((TextView) cell.getChildAt(1)).setText(item.title);
        cell.setBackgroundResource(AppConfig.navigationEditing ? R.drawable.round_background_navigation_item : R.drawable.transparent);
        return cell;
    }
}
