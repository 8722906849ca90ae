/*
 * Shows a full-screen picker for how many days to keep data before automatic deletion, then
 * reports the chosen day count to a listener. The constructor stores a setting key and its current
 * value as a decimal string. onCreate checks the matching option and seeds the pending count from
 * that string, then shows or hides options by the build's company code. Option clicks only
 * overwrite the pending count; Save passes key and count to the listener and closes. Static
 * helpers convert between day counts and their display labels and give the default count.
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
import kr.co.zalsania.attalk.base.BaseDefine;

public class AutoDeleteSelectionDialog extends Dialog implements
		View.OnClickListener {

	/**
	 * Must be non-null: Save calls it without a check.
	 */
	private OnSelectAutoDeleteDateListener listener;

	private RadioButton _1Day;
	private RadioButton _2Day;
	private RadioButton _3Day;
	private RadioButton _4Day;
    private RadioButton _5Day;
    private RadioButton _6Day;
    private RadioButton OneWeek;
	private RadioButton OneMonth;
	private RadioButton ThreeMonth;
	private RadioButton SixMonth;
	private RadioButton OneYear;
	private RadioButton NoDelete;

	private Button btnSave;
	private Button btnCancel;
	private String key;
	private String value;
	/**
	 * Pending day count sent on Save; onCreate replaces this starting 7 with the parsed value
	 * before any click can happen.
	 */
	private int date = 7;

	/**
	 * Receives the key given to the constructor and the chosen count, e.g. 30 for the one-month
	 * option.
	 */
	public static interface OnSelectAutoDeleteDateListener {
		public void onSelectAutoDeleteDate(String key, int value);
	}

	/**
	 * value must be a non-null decimal integer string; onCreate calls equals on it and parses it.
	 */
	public AutoDeleteSelectionDialog(Context context, String key, String value, OnSelectAutoDeleteDateListener listener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.listener = listener;
		this.key = key;
		this.value = value;
		Log.d("AutoDeleteSelectionDialog", key + ":" + value);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_autodelete);
		NoDelete = (RadioButton) findViewById(R.id._0day);
		_1Day = (RadioButton) findViewById(R.id._1day);
		_2Day = (RadioButton) findViewById(R.id._2day);
		_3Day = (RadioButton) findViewById(R.id._3day);
		_4Day = (RadioButton) findViewById(R.id._4day);
		_5Day = (RadioButton) findViewById(R.id._5day);
		_6Day = (RadioButton) findViewById(R.id._6day);
		OneWeek = (RadioButton) findViewById(R.id._7day);
		OneMonth = (RadioButton) findViewById(R.id._30day);
		ThreeMonth = (RadioButton) findViewById(R.id._90day);
		SixMonth = (RadioButton) findViewById(R.id._180day);
		OneYear = (RadioButton) findViewById(R.id._365day);

		NoDelete.setOnClickListener(this);
		_1Day.setOnClickListener(this);
		_2Day.setOnClickListener(this);
		_3Day.setOnClickListener(this);
		_4Day.setOnClickListener(this);
		_5Day.setOnClickListener(this);
		_6Day.setOnClickListener(this);
		OneWeek.setOnClickListener(this);
		OneMonth.setOnClickListener(this);
		ThreeMonth.setOnClickListener(this);
		SixMonth.setOnClickListener(this);
		OneYear.setOnClickListener(this);

		// A value with no matching option, such as "14", checks nothing, yet it still becomes the
		// pending count below.
		if (value.equals("0")) {
			NoDelete.setChecked(true);
		} else if (value.equals("1")) {
			_1Day.setChecked(true);
		} else if (value.equals("2")) {
			_2Day.setChecked(true);
		} else if (value.equals("3")) {
			_3Day.setChecked(true);
		} else if (value.equals("4")) {
			_4Day.setChecked(true);
		} else if (value.equals("5")) {
			_5Day.setChecked(true);
        } else if (value.equals("6")) {
            _6Day.setChecked(true);
		} else if (value.equals("7")) {
			OneWeek.setChecked(true);
		} else if (value.equals("30")) {
			OneMonth.setChecked(true);
		} else if (value.equals("90")) {
			ThreeMonth.setChecked(true);
		} else if (value.equals("180")) {
			SixMonth.setChecked(true);
		} else if (value.equals("365")) {
			OneYear.setChecked(true);
		}

		// Seeds the pending count so Save without touching an option returns the incoming value
		// unchanged; a non-numeric value throws NumberFormatException here.
		setData(Integer.parseInt(value));

		btnSave = (Button) findViewById(R.id.dialog_yes);
		btnCancel = (Button) findViewById(R.id.dialog_cancel);
		btnSave.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		// Companies 54 and 55 only offer the 1 to 7 day options
		if (BaseDefine.SET_COMPANY == 54
				|| BaseDefine.SET_COMPANY == 55) {
			NoDelete.setVisibility(View.GONE);
			_1Day.setVisibility(View.VISIBLE);
			_2Day.setVisibility(View.VISIBLE);
			_3Day.setVisibility(View.VISIBLE);
			_4Day.setVisibility(View.VISIBLE);
			_5Day.setVisibility(View.VISIBLE);
			_6Day.setVisibility(View.VISIBLE);
			OneWeek.setVisibility(View.VISIBLE);
			OneMonth.setVisibility(View.GONE);
			ThreeMonth.setVisibility(View.GONE);
			SixMonth.setVisibility(View.GONE);
			OneYear.setVisibility(View.GONE);
		} else {
			// Other builds hide the 2 to 6 day options and leave the rest as the layout defines
			// them.
			_2Day.setVisibility(View.GONE);
			_3Day.setVisibility(View.GONE);
            _4Day.setVisibility(View.GONE);
            _5Day.setVisibility(View.GONE);
            _6Day.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity against the fields bound in onCreate, so onCreate must
		// have run first.
		if (v == NoDelete) {
			setData(0);
		} else if (v == _1Day) {
			setData(1);
		} else if (v == _2Day) {
			setData(2);
		} else if (v == _3Day) {
			setData(3);
		} else if (v == _4Day) {
			setData(4);
		} else if (v == _5Day) {
			setData(5);
        } else if (v == _6Day) {
            setData(6);
		} else if (v == OneWeek) {
			setData(7);
		} else if (v == OneMonth) {
			setData(30);
		} else if (v == ThreeMonth) {
			setData(90);
		} else if (v == SixMonth) {
			setData(180);
		} else if (v == OneYear) {
			setData(365);
		} else if (v == btnCancel) {
			dismiss();
		} else if (v == btnSave) {
			listener.onSelectAutoDeleteDate(this.key, this.date);
			dismiss();

		}
	}

	/**
	 * Stores the count without checking it against the offered options.
	 */
	public void setData(int date) {
		this.date = date;
	}
	
	/**
	 * Maps a day count to its localized label; 0 and any count not listed, such as 14, fall
	 * through to the no-delete label.
	 */
	public static String getDeleteDateString(Context context, int date) {
		switch(date) {
		case 1:
			return context.getString(kr.co.zalsania.attalk.resource.R.string._1day);
		case 2:
			return context.getString(kr.co.zalsania.attalk.resource.R.string._2day);
		case 3:
			return context.getString(kr.co.zalsania.attalk.resource.R.string._3day);
		case 4:
			return context.getString(kr.co.zalsania.attalk.resource.R.string._4day);
        case 5:
            return context.getString(kr.co.zalsania.attalk.resource.R.string._5day);
        case 6:
            return context.getString(kr.co.zalsania.attalk.resource.R.string._6day);
		case 7:
			return context.getString(kr.co.zalsania.attalk.resource.R.string._7day);
		case 30:
			return context.getString(kr.co.zalsania.attalk.resource.R.string._30day);
		case 90:
			return context.getString(kr.co.zalsania.attalk.resource.R.string._90day);
		case 180:
			return context.getString(kr.co.zalsania.attalk.resource.R.string._180day);
		case 365:
			return context.getString(kr.co.zalsania.attalk.resource.R.string._365day);
		}
		// Reached for 0 and for every unmatched count.
		return context.getString(kr.co.zalsania.attalk.resource.R.string._0day);
	}
	
	/**
	 * Inverse of getDeleteDateString: compares the text with each label in order and returns the
	 * first match, so getDeleteDateInt(ctx, getDeleteDateString(ctx, 90)) gives 90 when the labels
	 * differ.
	 */
	public static int getDeleteDateInt(Context context, String date) {
		if ( date.equals(context.getString(kr.co.zalsania.attalk.resource.R.string._1day))) {
			return 1;
		} else if ( date.equals(context.getString(kr.co.zalsania.attalk.resource.R.string._2day))) {
			return 2;
		} else if ( date.equals(context.getString(kr.co.zalsania.attalk.resource.R.string._3day))) {
			return 3;
		} else if ( date.equals(context.getString(kr.co.zalsania.attalk.resource.R.string._4day))) {
			return 4;
        } else if ( date.equals(context.getString(kr.co.zalsania.attalk.resource.R.string._5day))) {
            return 5;
        } else if ( date.equals(context.getString(kr.co.zalsania.attalk.resource.R.string._6day))) {
            return 6;
		} else if ( date.equals(context.getString(kr.co.zalsania.attalk.resource.R.string._7day))) {
			return 7;
		} else if ( date.equals(context.getString(kr.co.zalsania.attalk.resource.R.string._30day))) {
			return 30;
		} else if ( date.equals(context.getString(kr.co.zalsania.attalk.resource.R.string._90day))) {
			return 90;
		} else if ( date.equals(context.getString(kr.co.zalsania.attalk.resource.R.string._180day))) {
			return 180;
		} else if ( date.equals(context.getString(kr.co.zalsania.attalk.resource.R.string._365day))) {
			return 365;
		}
		// Text matching no label, the no-delete label included, yields 0.
		return 0;
		
	}

	/**
	 * Default retention by build: 54 or 55 give 7, 57 gives 0, and any other code gives
	 * BaseDefine.defaultDeleteDate.
	 */
	public static int getDefaultDeleteDate() {
		if ( BaseDefine.SET_COMPANY == 54
				|| BaseDefine.SET_COMPANY == 55) {
			return 7;
		} else if ( BaseDefine.SET_COMPANY == 57 ) {
			return 0;
		}
		return BaseDefine.defaultDeleteDate;
	}
}
