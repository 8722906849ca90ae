/*
 * A plain dialog without a title bar, whose content is the custom_dialog_progress layout set up in
 * the constructor.
 */
package kr.co.zalsania.attalk.attalkapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import kr.co.zalsania.attalk.attalkapp.R;

public class CustomProgressDialog extends Dialog {
	
	public CustomProgressDialog(Context context) {
		super(context);
		try {
		       requestWindowFeature(Window.FEATURE_NO_TITLE);
		       setContentView(R.layout.custom_dialog_progress);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Overridden with an empty body, so Dialog's own onStop work does not run.
	 */
	@Override
	public void onStop() {

	}

}
