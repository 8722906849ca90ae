/*
 * Shows the chat_option_dialog layout in an AlertDialog. In onResume it resizes the window to half
 * the screen width and full height, moves it toward the right and stops it dimming the activity
 * behind.
 */
package kr.co.zalsania.attalk.talk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.resource.ResourceDefine;

public class TalkOptionDialog extends DialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.chat_option_dialog, null);
		builder.setView(view);
		return builder.create();
	}
	
	@Override
	public void onResume() {
		WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
		// The width comes from ResourceDefine's display width, and the background is made
		// transparent, so only the inflated layout shows.
		params.width = ResourceDefine.getDisplayWidth(getActivity()) / 2;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		getDialog().getWindow().setAttributes(params);
		getDialog().getWindow().setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));

		Window window = getDialog().getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		// These offsets are set on the window's layout params before super.onResume runs. Clearing
		// FLAG_DIM_BEHIND leaves the screen behind undimmed.
		wlp.x = ResourceDefine.getDisplayWidth(getActivity()) - 300;
		wlp.y = 100;
		wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(wlp);

		super.onResume();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
}
