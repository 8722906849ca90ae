package kr.co.zalsania.atsmart.basic.subview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.zalsania.atsmart.basic.AppConfig;

/**
 * The rows of NameLoginDialog (layout nameitem: the name, then the part and position). A tap on a
 * row logs in with that account through the dialog's handler.
 */
public class NameItemAdapter extends ArrayAdapter<NameItem> {

    private final NameLoginDialog dialog;
    private final int resource;

    public NameItemAdapter(Context context, NameLoginDialog dialog, int resource, ArrayList<NameItem> items) {
        super(context, resource, items);
        this.dialog = dialog;
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        final NameItem item = getItem(position);
        TextView name = (TextView) row.findViewById(android.R.id.text1);
        TextView info = (TextView) row.findViewById(android.R.id.text2);
        name.setTypeface(AppConfig.getTitleTypeface());
        info.setTypeface(AppConfig.getTextTypeface());
        name.setText(item.getUserName());
        info.setText(item.getInfo());
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.handler.obtainMessage(NameLoginHandler.LOGIN, item).sendToTarget();
            }
        });
        return row;
    }
}
