/*
 * A two-button confirmation dialog on the custom_dialog_personal_disable layout: the yes button
 * posts an empty message to the handler given through setCallBackHandler and then closes, while
 * the no button only closes.
 */
package kr.co.zalsania.attalk.attalkapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import kr.co.zalsania.attalk.attalkapp.R;

public class CustomDialogPersonType extends Dialog implements android.view.View.OnClickListener {
	public Dialog d;
	public TextView tvSubject;
	public TextView tvContent;
	public Button btnYes;
	public Button btnNo;
	private Context ctx;
	private Handler handler = null;
	private int hWhat = 0;
	public CustomDialogPersonType(Context ctx, int style) {
		super(ctx, style);
		this.ctx = ctx;
	}
	/**
	 * Call this before the user can tap yes; with no handler set, yes just dismisses the dialog.
	 */
	public void setCallBackHandler(Handler handler, int what){
		this.handler = handler;
		this.hWhat = what;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_dialog_personal_disable);
		// These view fields stay null until onCreate runs, which happens when the dialog is first
		// shown.
		this.tvSubject = (TextView)findViewById(R.id.custom_dialog_style_subject);
		this.tvContent = (TextView)findViewById(R.id.custom_dialog_style_content);
		this.btnYes 	= (Button)findViewById(R.id.custom_dialog_style_yes);
		this.btnNo 	= (Button)findViewById(R.id.custom_dialog_style_no);
		this.btnYes.setOnClickListener(this);
		this.btnNo.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		if(v == btnYes)
		{
			// The message carries only the what code, with no data or object attached.
			if(this.handler != null)
				this.handler.sendEmptyMessage(hWhat);
			dismiss();
		}
		else if(v == btnNo)
		{
			dismiss();
		}
	}
}
