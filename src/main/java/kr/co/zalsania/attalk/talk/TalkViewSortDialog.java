/*
 * Shows a dialog near the bottom of the screen for choosing how the talk list is sorted: unread
 * first or most recent. The constructor takes the current sort and a listener. onCreate selects
 * the matching image button, and taps on either row or its button move the selection between the
 * two. OK reports the selected constant through OnSetSortListener and dismisses. Cancel dismisses
 * without calling the listener.
 */
package kr.co.zalsania.attalk.talk;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.resource.ResourceDefine;

public class TalkViewSortDialog extends Dialog implements View.OnClickListener {
	
	/**
	 * Sort codes accepted by the constructor and passed to onSetSort.
	 */
	public static short TALK_SORT_UNREAD = 1;
	public static short TALK_SORT_RECENT = 2;
	
	protected RelativeLayout unreadOrder;
	protected RelativeLayout recentOrder;
	protected ImageButton unreadButton;
	protected ImageButton recentButton;
	protected Button ok;
	protected Button cancel;

	private short sort;
	
	protected OnSetSortListener listener;
	
	public TalkViewSortDialog(Context context, short sort, OnSetSortListener listener) {
        // Uses a full-screen translucent theme; onCreate then positions the content itself.
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        
        this.sort = sort;
        this.listener = listener;
    }


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.dialog_talk_view_sort);
		
		LinearLayout top_layout = (LinearLayout) findViewById(R.id.top_layout);
		// The cast needs top_layout's parent to be a RelativeLayout. The content is pinned to the
		// bottom with a 10dp bottom margin.
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) top_layout.getLayoutParams();
		param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		param.setMargins(0, 0, 0, ResourceDefine.dipToPx(10.0f));
		top_layout.setLayoutParams(param);
		
		unreadOrder = (RelativeLayout) findViewById(R.id.unreadorder);
		recentOrder = (RelativeLayout) findViewById(R.id.recentorder);

		unreadButton = (ImageButton) findViewById(R.id.radioUnread);
		recentButton = (ImageButton) findViewById(R.id.radioRecent);
		
		// Any value other than TALK_SORT_RECENT, including unknown codes, starts with unread
		// selected.
		if( sort == TalkViewSortDialog.TALK_SORT_RECENT ) {
			recentButton.setSelected(true);
			unreadButton.setSelected(false);
		} else {
			recentButton.setSelected(false);
			unreadButton.setSelected(true);
		}

		// Both the whole row and its image button take clicks, so a tap anywhere on a row changes
		// the choice.
		unreadOrder.setOnClickListener(this);
		recentOrder.setOnClickListener(this);
		recentButton.setOnClickListener(this);
		unreadButton.setOnClickListener(this);

		ok = (Button) findViewById(R.id.dialog_ok);
		ok.setOnClickListener(this);
		
		cancel = (Button) findViewById(R.id.dialog_cancel);
		cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every selection branch sets one button and clears the other, so exactly one stays
		// selected and OK always reports a value.
		if( v.equals(recentButton) || v.equals(recentOrder) ) {
			recentButton.setSelected(true);
			unreadButton.setSelected(false);
		} else if( v.equals(unreadButton) || v.equals(unreadOrder) ) {
			recentButton.setSelected(false);
			unreadButton.setSelected(true);
		} else if( v.equals(ok) ) {
			if( recentButton.isSelected() ) {
				listener.onSetSort(TalkViewSortDialog.TALK_SORT_RECENT);
			} else if( unreadButton.isSelected() ) {
				listener.onSetSort(TalkViewSortDialog.TALK_SORT_UNREAD);
			}
			
			dismiss();
		} else if( v.equals(cancel) ) {
			dismiss();
		}
	}
	
	/**
	 * Called only from the OK button, with TALK_SORT_RECENT or TALK_SORT_UNREAD.
	 */
	public interface OnSetSortListener {
		public void onSetSort(short sort);
	}
}
