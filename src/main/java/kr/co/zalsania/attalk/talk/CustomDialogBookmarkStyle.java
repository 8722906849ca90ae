/*
 * Lets the user give a chat message a custom label and saves it as a bookmark. The caller first
 * fills it with setData for a new bookmark or setUpdateData to edit an existing one, and may
 * register a Handler with setCallBackHandler. onCreate then builds the views. When Yes is pressed,
 * onClick writes to Database, posts the chat id to the Handler, and closes the dialog.
 */
package kr.co.zalsania.attalk.talk;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.resource.control.Font;

public class CustomDialogBookmarkStyle extends Dialog implements
		android.view.View.OnClickListener {
	public Dialog d;
	public Button yes, no;
	private String content;
	private String custom;
	private String chatId;
	private String bookMark;
	private String roomId;
	private String date;
	private Handler handler = null;
	private int hWhat = 0;
	/**
	 * Suffix appended after the typed-character count in tvCount; loaded from resources in
	 * onCreate.
	 */
	private String inputTextMaxLength = null;
	public EditText edtInput;
	public TextView tvTitle, tvContent, tvCount;
	private int icon = 0;
	public Button btnYes, btnNo;
	private Context ct = null;
	/**
	 * 0 makes Yes insert a new bookmark row; 1 makes it only rewrite the custom text of an
	 * existing row.
	 */
	private int updateMode = 0;
	

	public CustomDialogBookmarkStyle(Context context, int themeResId) {
		
		super(context, themeResId);
		this.ct = context;
	}

	/**
	 * Prepares a new bookmark: copies ids, date and text from the message and clears any label
	 * left from an earlier use of the dialog.
	 */
	public void setData(TalkData talkData) {
		bookMark = talkData.bookMarkStatus;
		chatId = talkData.chatId;
		roomId = talkData.roomId;
		date = talkData.talkDate;
		content = talkData.talkContent;
		custom = "";
		icon = 0;
		updateMode = 0;
	}
	
	/**
	 * Prepares an edit: the stored label goes into custom, and updateMode 1 sends Yes down the
	 * update path.
	 */
	public void setUpdateData(BookmarkData data) {
		chatId = data.chatId;
		roomId = data.roomId;
		date = data.date;
		content = data.content;
		custom = data.customContent;
		icon = 1;
		updateMode = 1;
	}

	/**
	 * The views are assigned in onCreate, so calling this before the dialog is created hits null
	 * fields.
	 */
	public void setBtnText(String contentText, String noText, String yesText) {
		tvContent.setText(contentText);
		btnYes.setText(yesText);
		btnNo.setText(noText);
	}

	public void setCallBackHandler(Handler callback, int what) {
		handler = callback;
		hWhat = what;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_dialog_bookmark_style);
		tvTitle = (TextView) findViewById(R.id.chatBookmark_title);
		tvContent = (TextView) findViewById(R.id.custom_dialog_style_content);
		tvCount = (TextView) findViewById(R.id.countChatBookmark);
		inputTextMaxLength = ct.getString(R.string.chat_bookmark_length);
		edtInput = (EditText) findViewById(R.id.chatBookmarkInput);
		// Input is capped at 15 characters; the counter below reports the current length.
		edtInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				15) });
		edtInput.requestFocus();
		edtInput.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					int lenInput = s.toString().length();
					// For example, typing "hello" shows 5 followed by the suffix string.
					tvCount.setText(lenInput + inputTextMaxLength);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			public void afterTextChanged(Editable s) {

			}
		});

		btnYes = (Button) findViewById(R.id.custom_dialog_style_yes);
		btnNo = (Button) findViewById(R.id.custom_dialog_style_no);
		btnYes.setOnClickListener(this);
		btnNo.setOnClickListener(this);

		tvTitle.setTypeface(Font.getFontTypeBold());
		tvContent.setTypeface(Font.getFontTypeRegular());
		btnYes.setTypeface(Font.getFontTypeBold());
		btnNo.setTypeface(Font.getFontTypeBold());
	}

	public void onClick(View v) {
		if (v == btnYes) {
			String newStr = edtInput.getText().toString();
			// Empty input falls back to the message's own content, so a saved bookmark never has a
			// blank label.
			if (newStr != null && !newStr.equals("")) {
				custom = newStr;
			} else {
				custom = content;
			}
			icon = 1;
			if(updateMode == 1){
				// Update mode touches only the custom text; the bookmark status flag is left as it
				// is.
				Database.instance().updateContentBookMarkModified(roomId, chatId, custom);
				Message msg = new Message();
				msg.what = hWhat;
				msg.obj = chatId;
				// arg1 carries icon, which is set to 1 just above on both paths.
				msg.arg1 = icon;
				if (handler != null)
					handler.sendMessage(msg);
			}else{
				// Insert mode stores the original content together with the label, then flags the
				// message's bookmark status as "Y".
				Database.instance().insertContentBookMark(roomId, chatId, date, content, custom);
				Database.instance().updateContentBookMarkStatus(roomId, chatId, "Y");
				Message msg = new Message();
				msg.what = hWhat;
				msg.obj = chatId;
				msg.arg1 = icon;
				if (handler != null)
					handler.sendMessage(msg);
			}
			// The dialog closes even when no Handler was registered and no message was sent.
			dismiss();
		} else if (v == btnNo) {
			dismiss();
		}
	}
}
