/*
 * Lets the user pick a date and time and returns it as a 14-digit yyyyMMddHHmmss string through
 * OnDateSelectListener. The constructor seeds a Calendar from optional yyyyMMdd and HHmmss
 * strings, and keeps the current moment for any part that is null or the wrong length. Two labels
 * show the date and the time. Tapping either one opens the platform DatePickerDialog or
 * TimePickerDialog, whose callbacks write into the same Calendar and refresh the labels through
 * resetDate. OK reports the Calendar's value and closes, while Cancel closes without calling the
 * listener.
 */
package kr.co.zalsania.attalk.resource.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.resource.ResourceDefine;

/**
 * Dialog where the user picks a date and a time, both held in one shared Calendar.
 */
public class DateSelectDialog extends Dialog implements View.OnClickListener {
    protected OnDateSelectListener listener;
    protected TextView tvDate, tvTime;
    protected Button ok, cancel;

    protected SimpleDateFormat dateFormat, timeFormat, returnFormat;
    /**
     * The single value edited by the constructor and both picker callbacks. resetDate and the OK
     * handler only read it.
     */
    protected Calendar date;
    protected LinearLayout dateSelect, timeSelect;

    public DateSelectDialog(Context context, String dateString, String timeString, OnDateSelectListener listener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.listener = listener;
        // Starts at the current time, so any field the strings do not set keeps its value from
        // now.
        date = Calendar.getInstance();
        // Only the length is checked, so non-digit text still reaches parseInt and throws
        // NumberFormatException. The month digits are reduced by one because Calendar months count
        // from 0: "03" becomes index 2, which is March.
        if (dateString != null && dateString.length() == 8) {
            date.set(Integer.parseInt(dateString.substring(0,4)),
                    Integer.parseInt(dateString.substring(4,6)) -1,
                    Integer.parseInt(dateString.substring(6,8)));
        }

        // Calendar is lenient by default, so out-of-range values roll over rather than fail. For
        // example, hour "25" moves to 01 on the next day.
        if (timeString != null && timeString.length() == 6) {
            date.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeString.substring(0,2)));
            date.set(Calendar.MINUTE, Integer.parseInt(timeString.substring(2,4)));
            date.set(Calendar.SECOND, Integer.parseInt(timeString.substring(4,6)));
        }

        // dateFormat and timeFormat only feed the labels and use the default locale. returnFormat
        // uses HH, so the returned hour runs 0–23.
        dateFormat = new SimpleDateFormat("M월 dd일");
        timeFormat = new SimpleDateFormat("a h:mm");
        returnFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_date_selector);

        LinearLayout top_layout = (LinearLayout) findViewById(R.id.top_layout);
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)top_layout.getLayoutParams();
        param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Only a bottom margin is set, so the container spans the full width.
        param.setMargins(0, 0, 0, ResourceDefine.dipToPx(10));
        top_layout.setLayoutParams(param);

        tvDate = (TextView)findViewById(R.id.dialog_date);
        tvTime = (TextView)findViewById(R.id.dialog_time);

        ok = (Button) findViewById(R.id.dialog_ok);
        cancel = (Button) findViewById(R.id.dialog_cancel);
        ok.setOnClickListener(this);
        cancel.setOnClickListener(this);

        dateSelect = (LinearLayout) findViewById(R.id.date_select);
        timeSelect = (LinearLayout) findViewById(R.id.time_select);

        dateSelect.setOnClickListener(this);
        timeSelect.setOnClickListener(this);

        // Must stay after the views are found, because it writes to tvDate and tvTime.
        resetDate();
    }

    /**
     * Re-renders both labels from date after every change, so the display always matches what OK
     * would return.
     */
    public void resetDate() {
        tvDate.setText(dateFormat.format(date.getTime()));
        tvTime.setText(timeFormat.format(date.getTime()));
    }
    @Override
    public void onClick(View v) {
        if(v.equals(ok)){
            // Seconds come from the constructor's timeString or the initial clock, because the
            // time picker never changes them.
            listener.onDateSelected(returnFormat.format(date.getTime()));
            dismiss();
        }  else if(v.equals(cancel)) {
            dismiss();
        } else if (v.equals(dateSelect)) {
            // The picker opens at the Calendar's current values. monthOfYear is 0-based like
            // Calendar.MONTH, so it is stored unchanged.
            new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    date.set(Calendar.YEAR, year);
                    date.set(Calendar.MONTH, monthOfYear);
                    date.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    resetDate();
                }
            }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)).show();
        } else if (v.equals(timeSelect)) {
            new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    date.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    date.set(Calendar.MINUTE, minute);
                    resetDate();
                }
            }, date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE), true).show();
        }
    }

    public interface OnDateSelectListener{
        /**
         * Receives the picked moment as yyyyMMddHHmmss, always 14 digits for four-digit years.
         */
        public void onDateSelected(String date);
    }
}
