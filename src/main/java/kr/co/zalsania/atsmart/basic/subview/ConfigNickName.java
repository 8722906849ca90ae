/*
 * Dialog-style screen for editing the user's nickname, capped at 12 characters, with a character
 * counter. onCreate fills the field from AppConfig and attaches a NickNameWatcher. The save button
 * calls saveNickName, which passes the new value on in a "msg_send_nick" intent and stores it in
 * AppConfig and the USERNICKNAME config before the screen finishes. Pressing Enter hides the
 * keyboard and does not reach the field.
 */
package kr.co.zalsania.atsmart.basic.subview;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.atsmart.basic.database.ChatDatabase;
import kr.co.zalsania.atsmart.basic.view.BaseActivity;

public class ConfigNickName extends BaseActivity implements  View.OnClickListener {
	private EditText nickNameInput		= null;
	private Button saveButton	= null;
	private Button cancelButton	= null;
	private TextView titleView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Touching outside the window does not close it; only the save and cancel buttons finish
		// the screen.
		setFinishOnTouchOutside(false);
		setContentView(R.layout.config_nick);
		// Locks the screen to portrait on every API level except 26.
		if (android.os.Build.VERSION.SDK_INT != 26) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		writeLog("[ConfigNickName] ############ onCreate ############", 0);

		try {
			nickNameInput = (EditText) findViewById(R.id.nickName);
			// The filter also applies to setText below, so a stored nickname longer than 12
			// characters is shown, and would be saved, cut to its first 12 characters.
			nickNameInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(12)});
			lengthSuffix = getString(R.string.nickname_length);
			String nick = AppConfig.getNickName();
			nickNameInput.setText(nick);
			nickNameInput.requestFocus();
			nickNameInput.setTypeface(AppConfig.getTextTypeface());
			writeLog("[ConfigNickName] onCreate My NickName:" + nick, 0);
			// Attached after setText, so the initial fill does not go through the watcher; the
			// starting count is set by hand further down.
			nickNameInput.addTextChangedListener(new NickNameWatcher(this));

		    saveButton = (Button) findViewById(R.id.saveNickName);
		    cancelButton = (Button) findViewById(R.id.cancelNickName);
		    saveButton.setTypeface(AppConfig.getLabelTypeface());
		    cancelButton.setTypeface(AppConfig.getLabelTypeface());
		    saveButton.setOnClickListener(this);
		    cancelButton.setOnClickListener(this);
		    
			titleView = (TextView) findViewById(R.id.nickname_custom_title);
			titleView.setTypeface(AppConfig.getTitleTypeface());
			
			countView = (TextView) findViewById(R.id.countNickName);
			countView.setTypeface(AppConfig.getTextTypeface());
		    // Initial count shown as the length plus the suffix read from resources, for example
		    // "5" plus the suffix for a five-character nickname.
		    int len = nickNameInput.getText().toString().length();
		    countView.setText(String.valueOf(len) + lengthSuffix);
			writeLog("[ConfigNickName] onCreate text length:" + len, 0);

		} catch (Exception ex) {
			handleException(ex);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean bDownEvent = false;
        int keyAction = event.getAction();
        int keyCode   = event.getKeyCode();
 
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
            	switch (keyAction) {
                case KeyEvent.ACTION_DOWN:
                	nickNameInput.clearFocus();
        		  	InputMethodManager im1;
        		  	im1 = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        		  	im1.hideSoftInputFromWindow(nickNameInput.getWindowToken(), 0);             	
                	break;
                }
            	bDownEvent = true;
            	break;
            default:
            	bDownEvent = super.dispatchKeyEvent(event);
            	break;
        }
		return bDownEvent;
	}
	
	public void hideKeyboard(){
		try{
		  	InputMethodManager imm;
		  	imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		  	imm.hideSoftInputFromWindow(nickNameInput.getWindowToken(), 0);
		}catch(Exception ex){
			handleException(ex);
		}			
	}
	
	/**
	 * Package-private and assigned in onCreate; the counter text is built from lengthSuffix.
	 */
	TextView countView = null;
	String lengthSuffix = null;
	@Override
	public void onClick(View click) {
	  	try{
	  		// The keyboard is hidden before either button acts, so it is gone by the time the
	  		// screen finishes.
	  		hideKeyboard();
	  		if( saveButton == click ){
				writeLog("[ConfigNickName] onClick btnOk", 0);
				saveNickName();
				finish();
			}else if( cancelButton == click ){
				writeLog("[ConfigNickName] onClick btnCancel", 0);
				finish();
			}
	  	}catch(Exception ex){
	  		handleException(ex);
	  	}
	}

	/**
	 * Reads the field's current text, which may be empty, and uses it unchanged for the intent
	 * extra, the in-memory AppConfig value and the stored USERNICKNAME setting.
	 */
	public void saveNickName(){
		writeLog("[ConfigNickName] setData Change Nick:" + nickNameInput.getText().toString(), 0);
		Intent intent = new Intent("msg_send_nick");
		intent.putExtra("NICK", nickNameInput.getText().toString());
		// Limits delivery to receivers registered at runtime.
		intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		android.support.v4.content.p.a(getBaseContext()).a(intent);
		// Updated after the intent has been handed off; the in-memory value and the persisted
		// config are set separately, one after the other.
		AppConfig.setNickName( nickNameInput.getText().toString() );
		ChatDatabase chatDb = ChatDatabase.getInstance(this);
		chatDb.setConfig("USERNICKNAME", nickNameInput.getText().toString());
	}
}
