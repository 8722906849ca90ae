package kr.co.zalsania.atsmart.basic.util;

import android.app.Dialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import kr.co.zalsania.atsmart.basic.data.CallRecord;

/**
 * All calls of one number (the detail screen shows the last three): the title names the caller,
 * one row per call with its type, date and duration.
 */
public class CallLogMoreDialog extends Dialog {

    public CallLogMoreDialog(Context context, ArrayList<CallRecord> records, String title) {
        super(context);
        setTitle(title);
        ArrayList<String> rows = new ArrayList<String>();
        for (CallRecord record : records) {
            rows.add(record.getCallType() + "  " + record.getDate() + "  " + record.getDuration() + "초");
        }
        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, rows));
        setContentView(list);
    }
}
