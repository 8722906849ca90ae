/*
 * Opens the Hit screens for user actions that come through the inherited manager. A profile
 * request starts UserDetailActivityHit with the message payload. A talk request decrypts its ids,
 * resolves the room with createRoom, reads the room from the database and starts TalkWindowHit.
 * One static instance is kept, and init rebuilds it on the given activity.
 */
package kr.co.zalsania.atsmart.basic;

import android.content.Intent;
import android.os.Message;
import android.util.Log;

import androidx.activity.ComponentActivity;

import java.util.ArrayList;

import kr.co.zalsania.atsmart.basic.fragments.TalkWindowHit;
import kr.co.zalsania.atsmart.basic.fragments.UserDetailActivityHit;
import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.codec.AmCodec;
import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.base.util.AppUtil;
import kr.co.zalsania.attalk.base.util.IntentData;
import kr.co.zalsania.attalk.user.useraction.UserActionManager;

/**
 * 메인 메신저 화면 메시지 핸들러<br/>
 *
 */
public class UserActionManagerHit extends UserActionManager{

    /** 메인허브 액션 Instance */
    private static UserActionManagerHit userActionManagerInstance;

    /**
     * 메인허브 액션 Constructor
     * @param ca : 메인 액티비티
     */
    public UserActionManagerHit(ComponentActivity ca){
        super(ca);
    }

    /**
     * Call this again when the hosting activity changes: an existing instance is closed before a
     * new one is built on the given activity.
     */
    public static void init(ComponentActivity ca) {
        if (userActionManagerInstance == null) {
            userActionManagerInstance = new UserActionManagerHit(ca);
        } else if (userActionManagerInstance instanceof UserActionManagerHit) {
            userActionManagerInstance.close();
            userActionManagerInstance = new UserActionManagerHit(ca);
        }
    }

	/** 프로필은 Hit 화면으로 연다 */
	@Override
	protected void openUserDetail(Message msg) {
		Intent intent = new Intent(messengerActivity, UserDetailActivityHit.class);
		IntentData obj = new IntentData();
		// msg.obj must be an ArrayList or the cast throws; the list reaches the detail screen
		// wrapped in IntentData under the "stringarray" extra.
		obj.setData1((ArrayList) msg.obj);
		intent.putExtra("stringarray", obj);
		messengerActivity.startActivity(intent);
	}

	@Override
	protected void openTalk(String roomId, String userIds, String userNames) {
		AppUtil.logCaller("ResetUserActionManager");
		// Only the room id is allowed to be null: a null id skips decryption and goes to
		// createRoom as is, while user ids and names are always decrypted.
		if(roomId != null) {
			roomId = AmCodec.decrypt(roomId);
		}
		
	  Log.d("UserActionManagerTAG", "openTalk : " + roomId + ", "+BaseDefine.currentTalkWindowRoomId);
		// If the decrypted room is the one the current talk window already shows, nothing opens,
		// so a second window for the same room is never started.
		if(BaseDefine.currentTalkWindowRoomId != null && BaseDefine.currentTalkWindowRoomId.equals(roomId)) return;
		userIds = AmCodec.decrypt(userIds);
		userNames = AmCodec.decrypt(userNames);
		// createRoom returns the resolved room id, user ids and user names at indexes 0, 1 and 2,
		// and these replace the inputs.
		String[] roomInfo = createRoom(roomId, userIds, userNames);
		roomId = roomInfo[0];
		
		Log.d("UserActionManagerTAG", "openTalk2 : " + userIds + ", "+userNames+", "+roomId);
		userIds = roomInfo[1];
		userNames = roomInfo[2];
		try {
            ArrayList<ArrayList<String>> room = Database.instance().selectChatRoomInfo(roomId);
            Log.d("UserActionManagerTAG", "room : "+(room == null ? "null" : room.size()));
			// Columns 6, 7 and 8 of the first row are the delete flag, the original room name and
			// the personal room name. With no row, only a log line is written.
			if(room != null && room.size() > 0) {
	        	Intent detectTalkIntent = new Intent(messengerActivity, TalkWindowHit.class);
	        	detectTalkIntent.putExtra("roomId", roomId);
	        	detectTalkIntent.putExtra("userIds", userIds);
		    	detectTalkIntent.putExtra("userNames", userNames);
		    	detectTalkIntent.putExtra("isDelete", room.get(0).get(6));
		    	detectTalkIntent.putExtra("originalRoomName", room.get(0).get(7));
		    	detectTalkIntent.putExtra("myRoomName", room.get(0).get(8));

	        	Log.d("RoomInfo", "roomId : " + roomId);
				Log.d("RoomInfo", "userIds : " + userIds);
				Log.d("RoomInfo", "userNames : " + userNames);
				Log.d("RoomInfo", "isDelete : " + room.get(0).get(6));
				Log.d("RoomInfo", "originalRoomName : " + room.get(0).get(7));
				Log.d("RoomInfo", "myRoomName : " + room.get(0).get(8));

				messengerActivity.startActivity(detectTalkIntent);

			} else {
				Log.d("UserActionManagerTAG", "[ActionManager] openChat roomid:"+roomId+" room null");
			}
		} catch (Exception e) {
			Log.e("UserActionManagerTAG", "openTalk", e);
		}
	}
}
