/*
 * Dialog that asks the user to confirm leaving or deleting a chat room, reports the choice through
 * an OnDeleteRoomResult callback and then dismisses itself. onCreate inflates the layout, pins it
 * to the bottom with margins, and shows a secret-out checkbox row only for group rooms when
 * BaseDefine.useRoomoutSecretlyMenu is on. onClick routes yes and no to one of the two callback
 * methods, based on that flag and the checkbox state.
 */
package kr.co.zalsania.attalk.talk;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.resource.ResourceDefine;

public class CustomDeleteRoomDialog extends Dialog implements View.OnClickListener {
	public Dialog d;
    public Button yes;
	public Button no;

	public Button btnYes;
	public Button btnNo;

	public TextView tvContent;
	private LinearLayout layoutSecretlyOut;
	private CheckBox checkSecretly;
	private TextView tvSecretlyTitle;

	/**
	 * Must be non-null, because onClick calls it without checking.
	 */
	private OnDeleteRoomResult listener = null;
	/**
	 * Only the four-argument constructor sets this; while it is null the secret-out row is never
	 * made visible.
	 */
	private String roomId = null;

    public interface OnDeleteRoomResult {
		void onDeleteRoomResult(boolean result);
		void onDeleteRoomSecretResult(boolean result);
	}

	public CustomDeleteRoomDialog(Context context, int theme, OnDeleteRoomResult listener) {
        super(context, theme);
		this.listener = listener;
    }

	public CustomDeleteRoomDialog(Context context, int theme, OnDeleteRoomResult listener, String roomId) {
		super(context, theme);
		this.listener = listener;
		this.roomId = roomId;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.chat_delete_dialog);

		LinearLayout layout = findViewById(R.id.top_layout);
		// The cast assumes top_layout sits inside a RelativeLayout; any other parent makes this
		// throw ClassCastException.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.setMargins(ResourceDefine.dipToPx(10), 0, ResourceDefine.dipToPx(10), ResourceDefine.dipToPx(10));
		layout.setLayoutParams(params);

        tvContent = (TextView) findViewById(R.id.chat_dialog_content);
		btnYes = (Button) findViewById(R.id.chat_dialog_yes);
		btnNo = (Button) findViewById(R.id.chat_dialog_no);
		btnYes.setOnClickListener(this);
		btnNo.setOnClickListener(this);

		layoutSecretlyOut = (LinearLayout) findViewById(R.id.chat_dialog_secretly_out_layout);
		checkSecretly = (CheckBox) findViewById(R.id.chat_dialog_secretly_out_check);
		tvSecretlyTitle = (TextView) findViewById(R.id.chat_dialog_secretly_out_title);
		if (BaseDefine.useRoomoutSecretlyMenu == true) {
			Log.d("CustomDeleteRoomDialog", "secretOut, getRoomId:" + roomId);
			// Only room ids starting with "GROUP_" reveal the row; otherwise its visibility stays
			// as the layout declares it.
			if (roomId != null && roomId.startsWith("GROUP_")) {
				layoutSecretlyOut.setVisibility(View.VISIBLE);
			}
		}
    }

    @Override
    public void onClick(View v) {
        if (v == btnYes) {
        	if (BaseDefine.useRoomoutSecretlyMenu == true) {
        		// With the menu on, a checked box sends the secret variant and anything else falls
        		// back to the ordinary result, so a yes can arrive through either method.
        		if (checkSecretly != null && checkSecretly.isChecked()) {
					Log.d("CustomDeleteRoomDialog", "secretOut, yes click, secret true");
					listener.onDeleteRoomSecretResult(true);
				} else {
					Log.d("CustomDeleteRoomDialog", "secretOut, yes click, secret false");
					listener.onDeleteRoomResult(true);
				}
			} else {
				listener.onDeleteRoomResult(true);
			}
        	// The callback runs before dismiss, so the listener sees the dialog still showing.
        	dismiss();
        } else if (v == btnNo) {
			if (BaseDefine.useRoomoutSecretlyMenu == true) {
				// With the menu on, a cancel always goes through the secret method with false,
				// whatever the checkbox state.
				listener.onDeleteRoomSecretResult(false);
			} else {
				listener.onDeleteRoomResult(false);
			}
        	dismiss();
        }
    }
}
