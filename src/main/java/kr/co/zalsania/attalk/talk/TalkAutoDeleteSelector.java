/*
 * Lets the user pick an auto-delete period as days, hours and minutes on three number pickers,
 * then returns it to the calling activity as a result. The day range and starting day come from
 * stored preferences. A tap on the top layout cancels with no data, and a tap on submit returns
 * the picked values.
 */
package kr.co.zalsania.attalk.talk;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import kr.co.zalsania.attalk.base.view.MessengerActivity;

public class TalkAutoDeleteSelector extends MessengerActivity implements View.OnClickListener {
    protected final String TAG = "TalkAutoDeleteSelectorTAG";
    private RelativeLayout topLayout;
    protected NumberPicker day;
    protected NumberPicker hour;
    protected NumberPicker minute;
    protected RelativeLayout submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "Create");

        // Must come before setContentView, which Android enforces by throwing once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.auto_delete_selection);

        topLayout = (RelativeLayout)findViewById(kr.co.zalsania.attalk.resource.R.id.top_layout);
        topLayout.setOnClickListener(this);

        day = findViewById(R.id.day);
        hour = findViewById(R.id.hour);
        minute = findViewById(R.id.minute);

        // Wrapping lets scrolling past the end continue from the other end, for example hour 23 to
        // 0.
        day.setWrapSelectorWheel(true);
        hour.setWrapSelectorWheel(true);
        minute.setWrapSelectorWheel(true);

        // Blocking descendant focus keeps the pickers' inner text fields from taking focus, so
        // values change by scrolling and no keyboard opens.
        day.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        hour.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        minute.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // Values are stored as strings and parsed below; a non-numeric stored value makes parseInt
        // throw during onCreate. With nothing stored, days run from 0 to 90 and start at 30.
        SharedPreferences preferences = getSharedPreferences("TalkPreference", 0);
        String minDay = preferences.getString("minDay", "0");
        String maxDay = preferences.getString("maxDay", "90");
        String defaultDay = preferences.getString("defaultDay", "30");

        day.setMaxValue(Integer.parseInt(maxDay));
        day.setMinValue(Integer.parseInt(minDay));
        day.setValue(Integer.parseInt(defaultDay));

        hour.setMinValue(0);
        hour.setMaxValue(23);
        hour.setValue(0);

        minute.setMinValue(0);
        minute.setMaxValue(59);
        minute.setValue(0);

        submit = (RelativeLayout) findViewById(R.id.submit);
        submit.setOnClickListener(this);
    }

    @Override
    public String getStatusColor() {
        return "#FFFFFFFF";
    }

    @Override
    public boolean isStatusBarTextWhite() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // View does not override equals, so this matches the exact view instances saved in
        // onCreate.
        if(v.equals(topLayout)) {
            setResult(RESULT_CANCELED);
            finish();
        }else if(v.equals(submit)) {
            Intent data = new Intent();

            // Each value is stored as an int extra, so the caller reads the keys day, hour and
            // minute with getIntExtra.
            data.putExtra("day", day.getValue());
            data.putExtra("hour", hour.getValue());
            data.putExtra("minute", minute.getValue());

            setResult(RESULT_OK, data);
            finish();
        }
    }
}
