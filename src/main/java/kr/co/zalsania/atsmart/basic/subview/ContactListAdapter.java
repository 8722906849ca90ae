package kr.co.zalsania.atsmart.basic.subview;

import android.app.Activity;
import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.model.ContactItem;

/**
 * Rows of ContactResultDialog: the name and the formatted number of each contact found.
 */
public class ContactListAdapter extends ArrayAdapter<ContactItem> {
    private final Activity activity;
    private final int resource;

    public ContactListAdapter(Context context, Activity activity, int resource, ArrayList<ContactItem> items) {
        super(context, resource, items);
        this.activity = activity;
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : activity.getLayoutInflater().inflate(resource, parent, false);
        ContactItem item = getItem(position);
        TextView name = (TextView) row.findViewById(android.R.id.text1);
        name.setTypeface(AppConfig.getFont());
        name.setText(item.name);
        TextView number = (TextView) row.findViewById(android.R.id.text2);
        number.setTypeface(AppConfig.getFont());
        number.setText(PhoneNumberUtils.formatNumber(item.number));
        return row;
    }
}
