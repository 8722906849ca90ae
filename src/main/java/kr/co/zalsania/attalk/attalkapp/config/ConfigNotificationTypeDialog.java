/*
 * A full-screen translucent dialog lets the user pick one of three notification types. The types
 * are shown as three row layouts, and the ImageButton children inside each row act as radio
 * indicators. onCreate wires the rows and the two buttons to onClick and marks the starting type.
 * Each row click calls setType, which clears all three rows and then selects one. Only the ok
 * button reports the current type string to the listener before dismissing; cancel dismisses with
 * no callback.
 */
package kr.co.zalsania.attalk.attalkapp.config;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import kr.co.zalsania.attalk.attalkapp.R;

public class ConfigNotificationTypeDialog extends Dialog implements View.OnClickListener
{

	protected Button ok;
	protected Button cancel;
	protected RelativeLayout nothing;
	protected RelativeLayout subject;
	protected RelativeLayout message;
	
	private String type;
	private OnNotificationTypeSelectListener listener;
	
	public ConfigNotificationTypeDialog(Context context, String orig, OnNotificationTypeSelectListener listener)
	{
		super(context,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);  
		this.type = orig;
		this.listener = listener;
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_notification_type);
		ok = (Button)findViewById(R.id.dialog_yes);
		cancel = (Button)findViewById(R.id.dialog_cancel);
		ok.setOnClickListener(this);
		cancel.setOnClickListener(this);
		nothing = (RelativeLayout)findViewById(R.id.nothing);
		message = (RelativeLayout)findViewById(R.id.message);
		subject= (RelativeLayout)findViewById(R.id.subject);
		nothing.setOnClickListener(this);
		subject.setOnClickListener(this);
		message.setOnClickListener(this);
		// This must run after the rows are looked up, because setType changes their children. orig
		// must be non-null or equals throws here. Any value other than "Nothing" or "Subject",
		// including "All", selects the message row.
		setType(this.type);
	}
	
	private void setType(String type)
	{
		this.type = type;

		checkRadio(nothing,false);
		checkRadio(subject,false);
		checkRadio(message, false);
		
		if(this.type.equals("Nothing"))
			checkRadio(nothing,true);
		else if(this.type.equals("Subject"))
			checkRadio(subject,true);
		else
			checkRadio(message,true);
	}
	
	/**
	 * Selects or deselects every direct ImageButton child of the row. Other kinds of children, and
	 * any views nested deeper, are left unchanged.
	 */
	protected void checkRadio(RelativeLayout radio,boolean check)
	{
		for(int i=0;i<radio.getChildCount();i++)
		{
			if(radio.getChildAt(i) instanceof ImageButton)
			{
				ImageButton btn = (ImageButton)radio.getChildAt(i);
				btn.setSelected(check);
			}
		}
	}

	/**
	 * The rows store "Nothing", "Subject" or "All". The message row maps to "All", and that is the
	 * string the listener receives on ok.
	 */
	public void onClick(View v)
	{
		if(v.equals(nothing))
			setType("Nothing");
		else if(v.equals(subject))
			setType("Subject");
		else if(v.equals(message))
			setType("All");
		else if(v.equals(cancel))
			dismiss();
		else if(v.equals(ok))
		{

			this.listener.onNotificationType(this.type);
			dismiss();
		}
	}

	public static interface OnNotificationTypeSelectListener
	{
		public void onNotificationType(String selectedType);
	}
}
