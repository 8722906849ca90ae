/*
 * Lets the user rename one chat room in a dialog-style screen, with the room chosen by the
 * "RoomId" intent extra. onCreate reads the room's stored row, then picks the starting text and
 * the hint from the custom name, the original name or a name built from the room's raw name. It
 * caps input at maxLength and shows a "length/max" counter. Saving writes the name through
 * ChatDatabase.updateRoomName, storing an empty name when the field is blank or equals the hint.
 * When room-name sync is enabled, it also broadcasts a "[ROOM_NAME]" message inside the process.
 */
package kr.co.zalsania.atsmart.basic.subview;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.atsmart.basic.preference.ChatDatabase;
import kr.co.zalsania.atsmart.basic.util.AttachmentUtil;
import kr.co.zalsania.atsmart.basic.view.BaseActivity;

import org.json.JSONObject;

public class ChatRoomName extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private EditText nameEditText = null;
    private Button saveButton = null;
    private Button cancelButton = null;
    TextView countView = null;

    private int roomType = 0;

    private String roomName;
    private String roomNameRaw;
    private String roomId;

    /**
     * Starts as the intent's "OriginalRoomName" extra but is overwritten by column 7 of the stored
     * room row when that row exists.
     */
    private String originalName = "";
    private String customName = "";

    private boolean isDeleted = false;
    private int nameLength = 0;

    /**
     * Used both by the input length filter and as the denominator of the counter text.
     */
    int maxLength = 50;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        setFinishOnTouchOutside(false);

        setContentView(R.layout.chat_room_name);

        // On every SDK level except 26 (Android 8.0) the screen is locked to portrait; on 26 no
        // orientation is requested.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        writeLog("[ChatRoomName] ############ onCreate ############", 0);

        try {
            if(getIntent() != null) {
                roomType = getIntent().getIntExtra("type", 0);
                roomId = getIntent().getStringExtra("RoomId");
                originalName = getIntent().getStringExtra("OriginalRoomName");
            }
            writeLog("[ChatRoomName] onCreate roomId:" + roomId + ", type:" + roomType + ", OriginalRoomName:" + originalName + ", maxLength:" + maxLength, 0);


            // Columns used from the first row: 1 room name, 2 raw name, 6 deleted flag, 7 original
            // name, 8 custom name. With no row, these fields keep their defaults and the intent
            // values.
            ArrayList<ArrayList<String>> roomInfo = ChatDatabase.getInstance(getApplicationContext()).getRoomInfo(roomId);

            if (roomInfo != null && roomInfo.size() > 0) {
                roomName = roomInfo.get(0).get(1);
                roomNameRaw = roomInfo.get(0).get(2);
                originalName = roomInfo.get(0).get(7);
                customName = roomInfo.get(0).get(8);
                nameLength = AttachmentUtil.getNameLength(roomInfo.get(0).get(2));

                // Only the exact string "Y" marks the room as deleted; any other value leaves
                // isDeleted false.
                if (roomInfo.get(0).get(6).equals("Y")) {
                    isDeleted = true;
                }
            }

            nameEditText = (EditText) findViewById(R.id.chatRoomName);
            nameEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            // The displayed fallback name comes from the raw and plain room names, trimmed and
            // then formatted; the user count comes from the plain room name.
            String name = AttachmentUtil.formatRoomName(AttachmentUtil.getRoomName(roomNameRaw, roomName).trim());
            int userCount = AttachmentUtil.getUserCount(roomName);
            boolean customExists = (customName != null && !customName.equals("")) ? true : false;
            boolean originalExists = (originalName != null && !originalName.equals("")) ? true : false;

            // Text priority: a custom name unless the room is deleted, then the original name,
            // then the built name, which uses the group form when more than two users are counted.
            if(!isDeleted && customExists) {
                nameEditText.setText(customName);
            }
            else if(originalExists) {
                nameEditText.setText(originalName);
            }
            else {
                if (userCount > 2) {
                    nameEditText.setText(AttachmentUtil.getGroupRoomName(getApplicationContext(), name));
                }
                else {
                    nameEditText.setText(name);
                }
            }

            // A deleted room ignores its original name for the hint, even though the text above
            // may still show it.
            if(!isDeleted && originalExists) {
                nameEditText.setHint(originalName);
            }
            else {
                if(userCount > 2) {
                    nameEditText.setHint(AttachmentUtil.getGroupRoomName(getApplicationContext(), name));
                }
                else {
                    nameEditText.setHint(name);
                }
            }

            // Places the cursor after the prefilled text, so typing appends rather than inserts at
            // the start.
            int length = nameEditText.getText().toString().length();
            if(length > 0) {
                nameEditText.setSelection(length);
            }

            writeLog("[ChatRoomName] onCreate ChatRoomName:" + ", hint:" + nameEditText.getHint().toString() + ", length:" + length, 0);

            saveButton = (Button) findViewById(R.id.saveChatRoomName);
            cancelButton = (Button) findViewById(R.id.cancelChatRoomName);

            saveButton.setTypeface(AppConfig.getBoldTypeface());
            cancelButton.setTypeface(AppConfig.getBoldTypeface());

            saveButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);

            titleView = (TextView)findViewById(R.id.chatroomname_title);
            titleView.setTypeface(AppConfig.getBoldTypeface());

            countView = (TextView)findViewById(R.id.countChatRoomName);
            countView.setTypeface(AppConfig.getRegularTypeface());

            nameEditText.addTextChangedListener(new NameTextWatcher(this));

            // Gives the starting counter, e.g. a 12-character name shows "12/50" before any edit.
            int textLength = nameEditText.getText().toString().length();

            countView.setText(textLength + "/" + maxLength);

            writeLog("[ChatRoomName] onCrate text length:" + textLength, 0);

        }catch(Exception e) {
            handleException(e);
        }
    }

    /**
     * Enter never reaches the views, because both its down and up events return true, so the field
     * cannot take a line break. On key-down it also drops focus and hides the keyboard. Every
     * other key gets normal dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                switch (event.getAction()) {
                    case KeyEvent.ACTION_DOWN:
                        nameEditText.clearFocus();
                        (((InputMethodManager)getSystemService("input_method"))).hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
                        break;

                    default: break;
                }
                return true;

            default:
                return super.dispatchKeyEvent(event);
        }
    }

    public void hideKeyboard() {
        try {
            (((InputMethodManager)getSystemService("input_method"))).hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
        }
        catch (Exception e) {
            handleException(e);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            hideKeyboard();

            if (saveButton == v) {
                setData();
                finish();
            } else if (cancelButton == v) {
                finish();
            }
        }
        catch(Exception e) {
            handleException(e);
        }
    }

    /**
     * Any exception is passed to handleException, so onClick still calls finish afterwards.
     */
    public void setData() {

        writeLog("[ChatRoomName] ############ setData ############", 0);
        try {
            String name = nameEditText.getText().toString();

            writeLog("[ChatRoomName] setData roomName:" + name + ", type:" + roomType + ", isDelete:" + isDeleted, 0);

            // Saving the hint text unchanged counts as no custom name, e.g. a hint of "Team" with
            // "Team" typed stores "" for the room.
            if (name.trim().equals("") || name.equals(nameEditText.getHint().toString())) {
                ChatDatabase.getInstance(getApplicationContext()).updateRoomName(roomId, "", roomType);
            } else {
                ChatDatabase.getInstance(getApplicationContext()).updateRoomName(roomId, name, roomType);
            }
            // The broadcast carries the name as typed, even when an empty name was stored just
            // above.
            if(AppConfig.isRoomNameSyncEnabled()) {
                sendRoomNameBroadcast(roomId, name);
            }

        } catch (Exception e) {
            handleException(e);
        }
    }

    public void sendRoomNameBroadcast(String roomId, String roomName) {
        try {
            // One generated id serves two ways: bare as msgid, and prefixed with the user id as
            // sendmsgid, e.g. user "u1" and id 123 give "u1123".
            String msgid = new StringBuilder(String.valueOf(AttachmentUtil.createMessageId())).toString();

            String sendmsgid = AppConfig.getUserId() + msgid;
            // Builds the message as lines: a tab-separated header of user id, name, nickname, user
            // id and room id; then the user id, the user name and sendmsgid, one per line.
            StringBuffer senddata = new StringBuffer();
            senddata.append(AppConfig.getUserId());
            senddata.append("\t");
            senddata.append(AppConfig.getUserName());
            senddata.append("\t");
            senddata.append(AppConfig.getUserNickName());
            senddata.append("\t");
            senddata.append(AppConfig.getUserId());
            senddata.append("\t");
            senddata.append(roomId);

            senddata.append("\n");
            senddata.append(AppConfig.getUserId());
            senddata.append("\n");
            senddata.append(AppConfig.getUserName());
            senddata.append("\n");
            senddata.append(sendmsgid);

            // In JSON mode an extra line carries {"RoomName": name} between the message id and the
            // trailing fields.
            if(AppConfig.useJsonMessage()) {
                JSONObject json = new JSONObject();
                json.put("RoomName", roomName);
                senddata.append("\n");
                senddata.append(json.toString());
            }

            // Tab-separated fields, the bare msgid and the "[ROOM_NAME]" marker, close out the
            // last line.
            senddata.append("\t").append(msgid).append("\t").append("[ROOM_NAME]");

            Intent intent = new Intent("msg_newChat_broadcast");
            intent.putExtra("MESSAGE", senddata.toString());
            intent.putExtra("MESSAGEID", sendmsgid.toString());
            // LocalBroadcastManager delivers only inside this process, to receivers registered for
            // the "msg_newChat_broadcast" action.
            intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);

        }catch(Exception e) {
            handleException(e);
        }
    }

}
