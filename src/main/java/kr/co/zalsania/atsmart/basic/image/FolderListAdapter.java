package kr.co.zalsania.atsmart.basic.image;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.data.FolderItem;

/**
 * The gallery's folder list: one row per folder, its name with the number of pictures in it,
 * e.g. "Camera (12)". It shows the list GalleryView keeps, so a change there shows after
 * notifyDataSetChanged.
 */
public class FolderListAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<FolderItem> items;

    public FolderListAdapter(Context context, ArrayList<FolderItem> items) {
        this.context = context;
        this.items = items;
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        FolderItem item = items.get(position);
        TextView text = (TextView) convertView.findViewById(android.R.id.text1);
        text.setText(item.name + " (" + item.count + ")");
        text.setTypeface(AppConfig.getDefaultTypeface());
        return convertView;
    }
}
