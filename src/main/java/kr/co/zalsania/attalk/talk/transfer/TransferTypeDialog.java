/*
 * Shows a full-screen dialog where the user chooses between individual talk and group talk. The
 * choice is held only in the selected state of the two image buttons. onCreate sends every
 * clickable view to the single onClick handler and starts with individual selected. Confirm or
 * cancel passes the current choice and an ok flag to the listener, then closes the dialog.
 */
package kr.co.zalsania.attalk.talk.transfer;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import kr.co.zalsania.attalk.resource.R;

public class TransferTypeDialog extends Dialog implements android.view.View.OnClickListener {
	protected Button dialog_yes;
	protected Button dialog_cancel;	
	
	protected RelativeLayout individualtalk;
	protected RelativeLayout grouptalk;
	protected ImageButton radioIndividual;
	protected ImageButton radioGroup;	
	
	protected OnTransferTypeSelectListener listener;
	
	public interface OnTransferTypeSelectListener{
		/**
		 * group is true when the group button is selected; ok is false when the user cancels.
		 */
		public void onSelectType(boolean group, boolean ok);
	}
	
	public TransferTypeDialog(Context context, OnTransferTypeSelectListener _listener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		listener = _listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, or it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.dialog_transfer_type);
	    
	    individualtalk = (RelativeLayout)findViewById(R.id.individualtalk);
	    grouptalk = (RelativeLayout)findViewById(R.id.grouptalk);
	    individualtalk.setOnClickListener(this);
	    grouptalk.setOnClickListener(this);
	    
	    radioIndividual = (ImageButton)findViewById(R.id.radioIndividual);
	    radioGroup = (ImageButton)findViewById(R.id.radioGroup);
	    radioIndividual.setOnClickListener(this);
	    radioGroup.setOnClickListener(this);
	    
	    dialog_yes = (Button)findViewById(R.id.dialog_yes);
	    dialog_cancel = (Button)findViewById(R.id.dialog_cancel);
	    dialog_yes.setOnClickListener(this);
	    dialog_cancel.setOnClickListener(this);
	    
	    // Simulates a click so that individual is selected before the user does anything.
	    onClick(individualtalk);
	}

	public void onClick(View view) {
		// A row and its radio button select the same option, and each branch clears the other
		// button, so only one is ever selected.
		if(view.equals(individualtalk) || view.equals(radioIndividual)){
			radioIndividual.setSelected(true);
			radioGroup.setSelected(false);
			
		}else if(view.equals(grouptalk) || view.equals(radioGroup)){
			radioIndividual.setSelected(false);
			radioGroup.setSelected(true);
		}else if (view.equals(dialog_cancel)) {
			// Cancel still reports the current choice, so the listener must check ok.
			listener.onSelectType(radioGroup.isSelected(),false);
			dismiss();

		} else if (view.equals(dialog_yes)) {
			listener.onSelectType(radioGroup.isSelected(),true);
			dismiss();
		}
	}
	
}
