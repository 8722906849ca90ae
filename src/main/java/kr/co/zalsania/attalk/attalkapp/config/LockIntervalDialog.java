/*
 * Shows a full-screen translucent dialog for choosing a lock interval in minutes from five radio
 * options and hands the choice back through a callback. The constructor stores the setting key,
 * its current value as text and the listener. onCreate builds the views, checks the radio that
 * matches that value and seeds minutes from it. Radio clicks then overwrite minutes, and only Save
 * passes the key and the final minutes to the listener before dismissing.
 */
package kr.co.zalsania.attalk.attalkapp.config;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;

import kr.co.zalsania.attalk.attalkapp.R;

public class LockIntervalDialog extends Dialog implements View.OnClickListener{

    /**
     * Only read on Save, and every branch in onCreate overwrites this 30 before any click can
     * arrive, so the initial 30 is never what gets reported.
     */
    private int minutes = 30;
    private String key;
    private String value;

    private OnSelectIntervalTimeListener listener;
    private RadioButton interval30;
    private RadioButton interval60;
    private RadioButton interval360;
    private RadioButton interval720;
    private RadioButton interval1440;
    private RadioButton intervalOff;
    private Button btnSave;
    private Button btnCancel;


    /**
     * Receives the key unchanged along with the chosen minutes, so one dialog class can serve
     * whichever setting opened it.
     */
    public interface OnSelectIntervalTimeListener{
        public void onSelectIntervalTime(String key, int minutes);
    }


    public LockIntervalDialog(Context context, final String key, final String value, OnSelectIntervalTimeListener listener1) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.listener = listener1;
        this.key = key;
        this.value = value;

        Log.d("AtSmart","lockdialog3 key:" + key + ", value:" + value);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, since Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_interval_lock);
        Log.d("AtSmart","lockdialog4 oncreate");

        interval30 = findViewById(R.id._half_hour);
        interval60 = findViewById(R.id._1hour);
        interval360 = findViewById(R.id._6hour);
        interval720 = findViewById(R.id._12hour);
        interval1440 = findViewById(R.id._24hour);

        interval30.setOnClickListener(this);
        interval60.setOnClickListener(this);
        interval360.setOnClickListener(this);
        interval720.setOnClickListener(this);
        interval1440.setOnClickListener(this);

        // value must be non-null and numeric; for example, "360" checks the 6-hour radio and sets
        // minutes to 360.
        if(value.equals("30")){
            interval30.setChecked(true);
            setData(30);
        }else if(value.equals("60")){
            interval60.setChecked(true);
            setData(60);
        }else if(value.equals("360")){
            interval360.setChecked(true);
            setData(360);
        }else if(value.equals("720")){
            interval720.setChecked(true);
            setData(720);
        }else if(value.equals("1440")){
            interval1440.setChecked(true);
            setData(1440);
        }else{
            // Any other number, such as "45", checks no radio but still sets minutes to 45, which
            // Save reports unless a radio is clicked first. Non-numeric text makes
            // Integer.parseInt throw NumberFormatException.
            setData(Integer.parseInt(value));
        }

        btnSave = findViewById(R.id.dialog_yes);
        btnCancel = findViewById(R.id.dialog_cancel);
        btnSave.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

    }


    /**
     * Radio clicks only update minutes and nothing reaches the listener until Save, so Cancel
     * discards any change made here.
     */
    @Override
    public void onClick(View v) {
        if(v == interval30){
            setData(30);
        }else if(v == interval60){
            setData(60);
        }else if(v == interval360){
            setData(360);
        }else if(v == interval720){
            setData(720);
        }else if(v == interval1440){
            setData(1440);
        }else if(v == btnCancel){
            dismiss();
        }else if(v == btnSave){
            listener.onSelectIntervalTime(key, minutes);
            dismiss();
        }
    }


    /**
     * Public, but a value set before the dialog is first shown is replaced when onCreate seeds
     * minutes from value.
     */
    public void setData(int minutes){
        this.minutes = minutes;
    }





}
