/*
 * Lets the user rename a chat room from a borderless activity. onCreate reads the name type and
 * room id from the intent and loads the room row from the local database. From that row it picks
 * the prefilled text and the hint among the personal name, the shared name and the member names.
 * On OK, setData stores the result, and for type 0 sendRoomNameInfo packs it into a delimited
 * message passed to binder.sendMessageToService; Cancel only finishes. userIds, userNames and
 * originalRoomName are filled in onCreate and read later by setData and sendRoomNameInfo, so
 * onCreate must run first.
 */
package kr.co.zalsania.attalk.talk;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.base.util.StringUtil;
import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.resource.control.Font;
import kr.co.zalsania.attalk.service.MessageDefine;
import kr.co.zalsania.attalk.service.binder.MessengerActivityWithServiceBinder;
import kr.co.zalsania.attalk.service.binder.ServiceBindListener;

import org.json.JSONObject;

public class TalkRoomName extends MessengerActivityWithServiceBinder implements View.OnClickListener, ServiceBindListener {
	private EditText et = null;
	private Button btnOk = null;
	private Button btnCancel = null;
	private TextView tvTitle;
	private TextView tvCountChatRoomName = null;

	private int type = 0;
	private String originalRoomName = "";
	private String myRoomName = "";
	private boolean isDeleteRoom = false;

	private String roomId;
	private String userIds;
	private String userNames;
	private int userCount = 0;
	private int maxLength = 50;
	private final String TAG = "TalkRoomName";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setFinishOnTouchOutside(false);
		setContentView(R.layout.chat_room_name);

		// Portrait is locked on every API level except 26 (Android 8.0), where the requested
		// orientation is left unset.
		if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		try {
			if (getIntent() != null) {
				type = getIntent().getIntExtra("type", 0);
				roomId = getIntent().getStringExtra("RoomId");
				originalRoomName = getIntent().getStringExtra("OriginalRoomName");
			}

			// Row columns used: 1 member ids, 2 member names, 6 deleted flag, 7 shared room name,
			// 8 personal room name. A found row overrides the OriginalRoomName extra. With no row,
			// userIds and userNames stay null and myRoomName stays empty.
			ArrayList<ArrayList<String>> info = Database.instance().selectChatRoomInfo(roomId);
			if (info != null && info.size() > 0) {
				userIds = info.get(0).get(1);
				userNames = info.get(0).get(2);
				originalRoomName = info.get(0).get(7);
				myRoomName = info.get(0).get(8);
				userCount = StringUtil.getChatRoomCount(info.get(0).get(2));
				// Only the exact string "Y" marks the room as deleted; any other value leaves
				// isDeleteRoom false.
				if(info.get(0).get(6).equals("Y")) {
					isDeleteRoom = true;
				}
			}
			Log.d(TAG, "change room name, userIds:" + userIds + ", names:" + userNames + ", origin:" + originalRoomName + ", myRoomName:" + myRoomName + ", userCount:" + userCount + ", type:" + type + ", roomId:" + roomId);

			et = (EditText)findViewById(R.id.chatRoomName);
			// The filter is installed before any setText, so a prefilled name longer than 50
			// characters is cut to 50 as well.
			et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

			String users = StringUtil.getChatRoomName(this, userNames, userIds).trim();
			users = StringUtil.arrange(users);
			int joinerCount = StringUtil.getJoinersCount(userIds);
			boolean hasMyRoomName = (myRoomName != null && !myRoomName.equals(""));
			boolean hasOriginalRoomName = originalRoomName != null && !originalRoomName.equals("");

			// Prefill order: the personal name, unless the room is deleted or has none. Next comes
			// the shared name. Last comes the member list, condensed by getParseJoinersName when
			// there are more than two joiners.
			if(isDeleteRoom || !hasMyRoomName) {
				if(hasOriginalRoomName) {
					et.setText(originalRoomName);
				} else {
					if (joinerCount > 2) {
						et.setText(StringUtil.getParseJoinersName(getApplicationContext(), users));
					} else {
						et.setText(users);
					}
				}
			} else {
				et.setText(myRoomName);
			}

			// The hint is the shared name unless the room is deleted or has none, in which case it
			// is built from the members. setData compares the final text against this hint.
			if(isDeleteRoom || !hasOriginalRoomName) {
				if (joinerCount > 2) {
					et.setHint(StringUtil.getParseJoinersName(getApplicationContext(), users));
				} else {
					et.setHint(users);
				}
			} else {
				et.setHint(originalRoomName);
			}

			int length = et.getText().toString().length();
			// Puts the cursor after the prefilled text so typing appends.
			if(length > 0) {
				et.setSelection(length);
			}
			Log.d(TAG, "[ChatRoomName] onCreate ChatRoomName:" + "" + ", hint:" + et.getHint().toString() + ", length:" + length);
		
			btnOk = (Button)findViewById(R.id.saveChatRoomName);
			btnCancel = (Button)findViewById(R.id.cancelChatRoomName);

			btnOk.setTypeface(Font.getFontTypeMedium());
			btnCancel.setTypeface(Font.getFontTypeMedium());
			btnOk.setOnClickListener(this);
			btnCancel.setOnClickListener(this);

			tvTitle = (TextView) findViewById(R.id.chatroomname_title);
			tvTitle.setTypeface(Font.getFontTypeMedium());

			tvCountChatRoomName = (TextView) findViewById(R.id.countChatRoomName);
			tvCountChatRoomName.setTypeface(Font.getFontTypeRegular());

			et.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					try {
						int length = s.toString().length();

						// Shows the live count as "n/50"; the length filter keeps n from passing
						// maxLength.
						tvCountChatRoomName.setText(length + "/" + maxLength);
					} catch(Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			// The watcher was added after setText, so the counter for the prefilled text has to be
			// set here once by hand.
			length = et.getText().toString().length();
			tvCountChatRoomName.setText(length + "/" + maxLength);

			Log.d(TAG, "[ChatRoomName] onCrate text length:" + length);

		} catch (Exception ex) {
			Log.e(TAG, "onCreate", ex);
		}
	}
		
	@Override
	protected boolean onBackPressedReallyFinish() {
		return true;
	}

	@Override
	public boolean isStatusBarTextWhite() {
		return false;
	}
	
	@Override
	public String getStatusColor() {
		// ARGB with zero alpha, so the status bar area is transparent.
		return "#00000000";
	}

	
	@Override
	public void addFilters() {
	}
	
	@Override
	public void onMessage(Message msg) {
	}

	@Override
	public void onServiceConnected() {
	}

	@Override
	public void onServiceDisConnected() {
	}

	/**
	 * Enter is consumed on both key down and key up, so it never reaches the EditText or the
	 * default handling. Only the down event clears focus and hides the soft keyboard.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = false;
		int keyCode = event.getKeyCode();
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			if(event.getAction() == KeyEvent.ACTION_DOWN) {
				et.clearFocus();
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et.getWindowToken(), 0);		
			}
			ret = true;
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}
	
	public void hideKeyboard() {
		try {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
		} catch(Exception ex) {
			Log.e(TAG, "hideKeyboard", ex);
		}
	}

	public void onClick(View v) {
		try {
			// The keyboard is hidden before either button closes the activity, so it does not stay
			// on screen after finish.
			hideKeyboard();
			
			if(btnOk == v) {
				setData();
				finish();
			} else if(btnCancel == v) {
				finish();
			}
			
		} catch(Exception ex) {
			Log.e(TAG, "onClick", ex);
		}
	}

	public void setData() {
		try {
			String chatRoomName = et.getText().toString();
			Log.d(TAG, "[ChatRoomName] setData roomName:" + chatRoomName + ", type:" + type + ", isDelete:" + isDeleteRoom);

			// Whitespace-only text, or text identical to the hint, is stored as an empty name. An
			// unchanged shared name (type 0) is kept.
			boolean keepShared = type == 0 && chatRoomName.equals(originalRoomName);
			// Example: type 0, shared name "Team", hint "Team", text "Team": keepShared is true,
			// so "Team" is stored and sent. The same input with type 1 matches the hint, so "" is
			// stored and nothing is sent.
			if(chatRoomName.trim().equals("") || (!keepShared && chatRoomName.equals(et.getHint().toString()))) {
				Database.instance().updateChatRoomNameInfo(roomId, "", type);
				chatRoomName = "";

			} else {
				Database.instance().updateChatRoomNameInfo(roomId, chatRoomName, type);
			}
			
			// Only type 0 also tells the server. The server gets the same value that was stored
			// locally.
			if(type == 0) {
				sendRoomNameInfo(roomId, chatRoomName);
			}
		}catch(Exception ex) {
			Log.e(TAG, "setData", ex);
		}
	}

	protected Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	public void sendRoomNameInfo(String roomId, String chatRoomName) {
		try {
			String now = StringUtil.getNowDateTime();
			// The message id is the user's id followed by the timestamp. It is passed separately
			// as arg[0] and also embedded in the body.
			String messageId = BaseDefine.getMyId() + now;

			StringBuffer buffer = new StringBuffer();
			// Header line, tab-separated: the literal "$userId", the user's name, the nickname,
			// the member ids and the room id. It is followed by lines for the member ids, the
			// member names and the message id.
			buffer.append("$userId").append("\t").append(BaseDefine.getMyName()).append("\t").append(BaseDefine.getMyNickName()).append("\t").append(userIds).append("\t").append(roomId).append("\n");
			buffer.append(userIds).append("\n");
			buffer.append(userNames).append("\n");
			buffer.append(messageId);
			JSONObject jsonFile = new JSONObject();
			// JSONObject escapes tabs and newlines inside the name, so a name containing them
			// cannot break the tab and newline layout of the body.
			jsonFile.put("RoomName", chatRoomName);
			buffer.append("\n").append(jsonFile.toString());
			// The last line is the JSON, then a tab and the timestamp, then a tab and the
			// "[ROOM_NAME]" marker.
			buffer.append("\t").append(now); //date time
			buffer.append("\t").append("[ROOM_NAME]");

			String arg[] = new String[2];
			arg[0] = messageId.toString();
			arg[1] = buffer.toString(); 
			binder.sendMessageToService(MessageDefine.MSG_SEND_TALK_TO_SERVER, arg, 0, 0);
		} catch(Exception ex) {
			Log.e(TAG, "sendRoomNameInfo", ex);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
}
