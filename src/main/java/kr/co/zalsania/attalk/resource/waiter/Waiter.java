/*
 * Shows a non-cancelable, bottom-aligned dialog with one line of text and keeps at most one of
 * them in the static currentWaiter. showWaitForConnect dismisses any tracked dialog before showing
 * a new connection message, and hideWaitForConnect dismisses it and forgets it. isShowMessage
 * reflects only that static reference.
 */
package kr.co.zalsania.attalk.resource.waiter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import kr.co.zalsania.attalk.resource.R;

public class Waiter extends Dialog {
	private final String content;
	
	public Waiter(Context context, String content){
		super(context);
		this.content = content;
		this.setCancelable(false);
	}
	
	private static Dialog currentWaiter;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
           super.onCreate(savedInstanceState);

           Window window = getWindow();
           WindowManager.LayoutParams params = window.getAttributes();
           params.gravity = Gravity.BOTTOM;
           window.setAttributes(params);
           setContentView(R.layout.waiter_dialog);

		   // Any Waiter that reaches onCreate becomes the tracked one, including one shown without
		   // the static helpers.
		   currentWaiter = this;
           TextView txt = (TextView)findViewById(R.id.content);
           txt.setText(content);
    }
	
	public static void showWaitForConnect(Context context) {
		if(currentWaiter != null){
			currentWaiter.dismiss();
			currentWaiter = null;
		}
			
		currentWaiter = new Waiter(context, "서버와 연결 중입니다.");
		currentWaiter.show();
		
		// Sizing and the transparent background are applied after show(), once onCreate has set
		// the content view.
		currentWaiter.getWindow().setLayout(
			ViewGroup.LayoutParams.MATCH_PARENT, 
			ViewGroup.LayoutParams.WRAP_CONTENT);
		currentWaiter.getWindow().setBackgroundDrawable(new ColorDrawable(
			Color.TRANSPARENT));
	}
	
	public static void hideWaitForConnect(){
		if(currentWaiter != null){
			currentWaiter.dismiss();
			currentWaiter = null;
		}
	}
	
	public static boolean isShowMessage(){
		return currentWaiter != null;
	}
}
