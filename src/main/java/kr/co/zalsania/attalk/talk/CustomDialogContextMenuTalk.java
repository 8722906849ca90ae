/*
 * Shows a long-press menu for one chat message, offering only the actions that fit that message,
 * and reports the choice to a Handler. Views are created in onCreate. setData calls initView,
 * which changes their visibility, so setData must come after the dialog is created.
 * setCallBackHandler must be called before any tap, because onClick sends to the handler without a
 * check. Each tap posts MSG_MESSAGE_CONTEXT_MENU_RESULT with an action code and then dismisses the
 * menu.
 */
package kr.co.zalsania.attalk.talk;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.resource.control.Font;
import kr.co.zalsania.attalk.service.MessageDefine;

public class CustomDialogContextMenuTalk extends Dialog implements android.view.View.OnClickListener {
	public Dialog d;
	/**
	 * The message the menu was opened for; it decides which items initView shows.
	 */
	private TalkData contextMenuData = null;
	public TextView tvTitle;
	public TextView tvResendChat;
	public TextView tvDeleteMeChat;
	public TextView tvDeleteAllChat;
	public TextView tvDeleteChat;
	public TextView tvCopyChat;
	public TextView tvGallerySaveImage;
	public TextView tvBookmarkChat;
	public Button btnCancel;
	private Handler handler;
	private Context ct = null;
	public TextView tvRepleChat;


	public CustomDialogContextMenuTalk(Context context, int themeResId) {
		super(context, themeResId);
		handler = null;
		btnCancel = null;		
		this.ct = context;
	}

	/**
	 * Stores the message and immediately recomputes which items are visible.
	 */
	public void setData(TalkData data) {
		contextMenuData = data;
		initView();
	}
	
	public void setCallBackHandler(Handler callback) {		
		handler = callback;		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_dialog_contextmenu_style);

		tvRepleChat = (TextView) findViewById(R.id.custom_dialog_contextmenu_tv_reple_chat);
		tvTitle = (TextView) findViewById(R.id.custom_dialog_contextmenu_tv_title);
		tvResendChat = (TextView) findViewById(R.id.custom_dialog_contextmenu_tv_resend_chat);
		tvDeleteMeChat = (TextView) findViewById(R.id.custom_dialog_contextmenu_tv_deleteme_chat);
		tvDeleteAllChat = (TextView) findViewById(R.id.custom_dialog_contextmenu_tv_deleteall_chat);
		tvDeleteChat = (TextView) findViewById(R.id.custom_dialog_contextmenu_tv_delete_chat);
		tvCopyChat = (TextView) findViewById(R.id.custom_dialog_contextmenu_tv_copy_chat);
		tvBookmarkChat = (TextView) findViewById(R.id.custom_dialog_contextmenu_tv_bookmark_chat);
		tvGallerySaveImage = (TextView)findViewById(R.id.custom_dialog_contextmenu_tv_gallery_image);
		btnCancel = (Button) findViewById(R.id.custom_dialog_contextmenu_cancel);
		tvRepleChat.setOnClickListener(this);
		tvResendChat.setOnClickListener(this);
		tvDeleteMeChat.setOnClickListener(this);
		tvDeleteAllChat.setOnClickListener(this);
		tvDeleteChat.setOnClickListener(this);
		tvCopyChat.setOnClickListener(this);
		tvBookmarkChat.setOnClickListener(this);
		tvGallerySaveImage.setOnClickListener(this);
		btnCancel.setOnClickListener(this);		
		
		tvRepleChat.setTypeface(Font.getFontTypeRegular());
		tvTitle.setTypeface(Font.getFontTypeBold());
		tvResendChat.setTypeface(Font.getFontTypeRegular());
		tvDeleteMeChat.setTypeface(Font.getFontTypeRegular());
		tvDeleteAllChat.setTypeface(Font.getFontTypeRegular());
		tvDeleteChat.setTypeface(Font.getFontTypeRegular());
		tvCopyChat.setTypeface(Font.getFontTypeRegular());
		tvBookmarkChat.setTypeface(Font.getFontTypeRegular());
		tvGallerySaveImage.setTypeface(Font.getFontTypeRegular());
		btnCancel.setTypeface(Font.getFontTypeBold());
	}
	
	/**
	 * Every action is hidden first, so items shown for a previously shown message do not carry
	 * over. The visible items are then chosen by sender and dataType. The title and cancel button
	 * are never touched here, so they always stay visible.
	 */
	private void initView(){
		tvRepleChat.setVisibility(View.GONE);
		tvResendChat.setVisibility(View.GONE);
		tvDeleteMeChat.setVisibility(View.GONE);
		tvDeleteAllChat.setVisibility(View.GONE);
		tvDeleteChat.setVisibility(View.GONE);
		tvCopyChat.setVisibility(View.GONE);
		tvBookmarkChat.setVisibility(View.GONE);
		tvGallerySaveImage.setVisibility(View.GONE);
		
		// With no message or no sender id, every action stays hidden and only cancel remains.
		if(contextMenuData == null || contextMenuData.talkerId == null)
			return;
		
		// Compares the sender with the current user's id to split the user's own messages from
		// others'.
		if(contextMenuData.talkerId.equals(BaseDefine.getMyId())){
			if(contextMenuData.dataType == 0){
				// A text message whose content equals the localized delete_chat string offers only
				// delete-for-me.
				if(contextMenuData.talkContent.equals(ct.getString(R.string.delete_chat))){
					tvDeleteMeChat.setVisibility(View.VISIBLE);
				}else{
					tvRepleChat.setVisibility(View.GONE);
					// Any other own message offers resend and delete.
					tvResendChat.setVisibility(View.VISIBLE);
					tvDeleteChat.setVisibility(View.VISIBLE);
				}
			}else {				
				tvRepleChat.setVisibility(View.GONE);
				tvResendChat.setVisibility(View.VISIBLE);
				tvDeleteChat.setVisibility(View.VISIBLE);
			}
		}else{
			// Others' text messages follow the same rule as the user's own text messages.
			if(contextMenuData.dataType == 0){
				if(contextMenuData.talkContent.equals(ct.getString(R.string.delete_chat))){
					tvDeleteMeChat.setVisibility(View.VISIBLE);
				}else{
					tvRepleChat.setVisibility(View.GONE);
					tvResendChat.setVisibility(View.VISIBLE);
					tvDeleteChat.setVisibility(View.VISIBLE);
				}
			}else{
				tvRepleChat.setVisibility(View.GONE);
				// For others' non-text messages, dataType 1 also offers the gallery-save item;
				// every other type offers delete only.
				if(contextMenuData.dataType == 1){
					tvDeleteChat.setVisibility(View.VISIBLE);
					tvGallerySaveImage.setVisibility(View.VISIBLE);
				}else{
					tvDeleteChat.setVisibility(View.VISIBLE);
				}
			}
		}
	}	
	
	// arg1 carries the chosen menu action code to the callback handler
	public void onClick(View v) {
		// Codes by item: cancel 11, resend 5, delete-for-me 6, delete-all 9, delete 6, copy 7,
		// bookmark 10, gallery save 8, reply 12.
		Message msg = null;
		if (v == btnCancel) {
			msg = new Message();
			msg.what = MessageDefine.MSG_MESSAGE_CONTEXT_MENU_RESULT;
			// Cancel also reports to the handler rather than just closing, so the receiver learns
			// the menu ended without an action.
			msg.arg1 = 11;
			handler.sendMessage(msg);
			dismiss();
		}else if(v == tvResendChat){
			msg = new Message();
			msg.what = MessageDefine.MSG_MESSAGE_CONTEXT_MENU_RESULT;
			msg.arg1 = 5;
			handler.sendMessage(msg);
			dismiss();
		}else if(v == tvDeleteMeChat){
			msg = new Message();
			msg.what = MessageDefine.MSG_MESSAGE_CONTEXT_MENU_RESULT;
			msg.arg1 = 6;
			handler.sendMessage(msg);
			dismiss();
		}else if(v == tvDeleteAllChat){
			msg = new Message();
			msg.what = MessageDefine.MSG_MESSAGE_CONTEXT_MENU_RESULT;
			msg.arg1 = 9;
			handler.sendMessage(msg);
			dismiss();
		}else if(v == tvDeleteChat){
			msg = new Message();
			msg.what = MessageDefine.MSG_MESSAGE_CONTEXT_MENU_RESULT;
			// Uses the same code 6 as delete-for-me, so the receiver cannot tell these two items
			// apart.
			msg.arg1 = 6;
			handler.sendMessage(msg);
			dismiss();
		}else if(v == tvCopyChat){
			msg = new Message();
			msg.what = MessageDefine.MSG_MESSAGE_CONTEXT_MENU_RESULT;
			msg.arg1 = 7;
			handler.sendMessage(msg);
			dismiss();
		}else if(v == tvBookmarkChat){
			msg = new Message();
			msg.what = MessageDefine.MSG_MESSAGE_CONTEXT_MENU_RESULT;
			msg.arg1 = 10;
			handler.sendMessage(msg);
			dismiss();
		}else if(v == tvGallerySaveImage){
			msg = new Message();
			msg.what = MessageDefine.MSG_MESSAGE_CONTEXT_MENU_RESULT;
			msg.arg1 = 8;
			handler.sendMessage(msg);
			dismiss();
		}else if(v == tvRepleChat){
			msg = new Message();
			msg.what = MessageDefine.MSG_MESSAGE_CONTEXT_MENU_RESULT;
			msg.arg1 = 12;
			handler.sendMessage(msg);
			dismiss();
		}
	}
}
