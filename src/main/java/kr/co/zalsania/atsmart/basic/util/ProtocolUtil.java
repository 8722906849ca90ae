package kr.co.zalsania.atsmart.basic.util;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.AtSmartManager;
import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.atsmart.basic.crypto.LocalStore;
import kr.co.zalsania.atsmart.basic.database.ChatDatabase;
import kr.co.zalsania.atsmart.basic.service.AtSmartService;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolUtil {
	
	private PowerManager.WakeLock wakeLock = null;
	private Ringtone ringtone = null;
	
	public static void requestUnreadList()
	{
		Intent myIntent = new Intent("protocol_getUnreadList");
		myIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		LocalBroadcastManager.getInstance(AtSmartManager.getContext()).a(myIntent);
		AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] getUnreadMessageList",  0);
	}
	
	public static void sendEventSuccess(String content)
	{
		Intent myIntent = new Intent("protocol_eventsuccess");
		myIntent.putExtra("content", content);
		myIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		LocalBroadcastManager.getInstance(AtSmartManager.getContext()).a(myIntent);
		AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] eventSuccess data:"+ content,  0);
	}
	
	public static void SendNoteEvent(ArrayList<String> param) throws JSONException {
		AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] SendNoteEvent start======", 0);
		String mid = param.get(0); 
		String type = param.get(1);
		String btype = param.get(2);
		String sender = param.get(3);
		String receiver = param.get(4);
		String text = param.get(5);
		String send_time = param.get(6);
		String room = param.get(7);
		String previous_message_id = param.get(8);
		String edit = param.get(9);
		String resendyn = param.get(10);
		
		if(!AppConfig.isLoggedIn()) {
			sendEventSuccess(mid);
		} else {
			String body = "";
			if(AppConfig.isEncryptionEnabled())
			{
				body = AttachmentUtil.decrypt(receiver, "");
			}
			else
			{
				body = receiver;
			}
			
			JSONObject json = new JSONObject(btype);
			String rcv = json.getString("key");
			String rcvName = json.getString("info");
			
			// keep only the file name part of a forwarded path
			String fw_name = "";
			if(fw_name.indexOf("/") >= 0) {
				int last = fw_name.lastIndexOf('/') + 1;
				fw_name = fw_name.substring(last);
			} else if(fw_name.indexOf("\\") >= 0) {
				int last = fw_name.lastIndexOf('\\') + 1;
				fw_name = fw_name.substring(last);
			}
			
			ChatDatabase cdb = ChatDatabase.getInstance(AtSmartManager.getContext());
			int count = cdb.countMessage(mid, rcv);
			
			if(text.startsWith("{SIZEINFO")) text = "";
			
			String data = body;
			if(body.indexOf("{RTF}") >= 0)
			{
				data = body.substring(0, body.indexOf("{RTF}"));
				data = data.replaceAll("\r\n", "\n").replaceAll("\r", "\n");
			}
			
			if(count == 0)
			{
			}
			else
			{
				if(data.equals("[COLOECT_UNREAD]"))
				{
					cdb.deleteMessage(mid);
				}
				else return;
			}
			
			boolean ownUser = false;
			if(AttachmentUtil.isOwnUser(AtSmartManager.getContext(), rcv)) ownUser = true;
			if(!data.equals("[COLOECT_UNREAD]")) cdb.insertMessage(mid, rcv, rcvName, "", text, data, "", "", fw_name, ownUser, body);
			sendEventSuccess(mid);
			
			ArrayList<String> content = new ArrayList<String>();
			content.add(rcvName);
			content.add(data);
			content.add(rcv);
			content.add("");
			Intent i = new Intent("handler_sync_message");
			i.putStringArrayListExtra("content", content);
			i.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
			LocalBroadcastManager.getInstance(AtSmartManager.getContext()).a(i);
			
			AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] sendNoteEvent param:"+ param.toString(),  0);
		}
	}
	
	public static void SilentSendNoteEvent(ArrayList<String> param) {
		int param_cnt = param.size();
		for(int i = 0; i < param_cnt; i++) {
			AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] SilentSendNoteEvent param i:"+ i + ", param:"+ param.get(i), 0);
		}
	}
	
	public static void GetUnReadNoteListResponse(ArrayList<String> param) {
		AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] GetUnReadNoteListResponse param:"+ param.toString(),  0);
	}
	
	public static void GetUnReadNotiListResponse(ArrayList<String> param) {
		AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] GetUnReadNotiListResponse param:"+ param.toString(),  0);
	}
	
	public static void GetUnReadChatListResponse(ArrayList<String> param) {
		AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] GetUnReadChatListResponse param:"+ param.toString(),  0);
	}
	
	public static void SilentSendChatEvent(ArrayList<String> param) {
		AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] SilentSendChatEvent param:"+ param.toString(),  0);
	}
	
	public static void SUCCESS(ArrayList<String> param) {
		ChatDatabase cdb = ChatDatabase.getInstance(AtSmartManager.getContext());
		cdb.markSent(param.get(0));
		
		Intent i = new Intent("msg_sendComplete_broadcast");
		i.putExtra("msgId", param.get(0));
		i.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		LocalBroadcastManager.getInstance(AtSmartManager.getContext()).a(i);
		AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] SUCCESS param:"+ param.toString(),  0);
	}
	
	public static void noop(ArrayList<String> param) {
		AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] noop", 0);
	}
	
	public static void NoNeisUser(ArrayList<String> param) {
		Intent myIntent = new Intent("am_msg_no_user_by_jbedu");
		myIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		LocalBroadcastManager.getInstance(AtSmartManager.getContext()).a(myIntent);
		AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] NoNeisUser param:"+ param.toString(),  0);
	}
	
	public static void NoMobileRegist(ArrayList<String> param) {
		Intent myIntent = new Intent("am_msg_no_mobile_regist");
		myIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		LocalBroadcastManager.getInstance(AtSmartManager.getContext()).a(myIntent);
		AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] NoMobileRegist param:"+ param.toString(),  0);
	}
	
	public static void SearchMaxCount(ArrayList<String> param) {
		String content = param.get(0);
		if(content != null && !content.equals(""))
		{
			Intent myIntent = new Intent("am_search_max_cnt");
			myIntent.putExtra("content", content);
			myIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
			LocalBroadcastManager.getInstance(AtSmartManager.getContext()).a(myIntent);
		}
		AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] SearchMaxCount param:"+ param.toString(),  0);
	}
	
	public static void RoomInfo(ArrayList<String> param) {
		String roomId = param.get(0);
		String ids = param.get(1);
		String nicknames = param.get(2);
		
		ids = ids.replaceAll("\u000F", ",");
		
		String[] arr = nicknames.split("\u000F");
		String names = "";
		if(arr != null)
		{
			int size = arr.length;
			for(int i = 0; i < size; i++)
			{
				if(!names.equals("")) names += ",";
				names += AttachmentUtil.encode(arr[i]);
			}
		}
		
		ChatDatabase cdb = ChatDatabase.getInstance(AtSmartManager.getContext());
		cdb.updateRoom(roomId, ids, names, "N");
		
		Intent myIntent = new Intent("am_msg_roominfo_refresh");
		myIntent.putExtra("RoomId", roomId);
		myIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		LocalBroadcastManager.getInstance(AtSmartManager.getContext()).a(myIntent);
		AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] RoomInfo param:"+ param.toString(),  0);
	}
	
	public static void nowTime(ArrayList<String> param) throws ParseException {
		String serverTime = param.get(0);
		if (serverTime.length() > 16) {
			String sTime = serverTime.substring(0, 14);
			String cTime = AttachmentUtil.getNowTime().substring(0, 14);
			
			// offset between the server clock and the device clock
			Date date1 = new SimpleDateFormat("yyyyMMddHHmmss").parse(sTime);
			Date date2 = new SimpleDateFormat("yyyyMMddHHmmss").parse(cTime);
			long diffSec = ((date1).getTime() - (date2).getTime()) / 1000;
			long diffMin = ((date1).getTime() - (date2).getTime()) / 60000;
			long diffHor = ((date1).getTime() - (date2).getTime()) / 3600000;
			long diffDay = diffSec / (24 * 60 * 60);
			long diffSign = (sTime.compareTo(cTime) > 0 ? -1 : 1);
			AppConfig.savePreference(AtSmartManager.getContext(), "PREF_SERVER_TIME_INTERVAL", diffSec);
			AppConfig.savePreference(AtSmartManager.getContext(), "PREF_SERVER_TIME_INTERVAL_SIGN", diffSign);
			AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] nowTime serverTime:" + serverTime + ", cTime:" + cTime + ", diffHor:" + diffHor + ", diffMin:" + diffMin + ", diffSec:" + diffSec + ", diffDays:" + diffDay, 0);
		}
		AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] nowTime param:"+ param.toString(),  0);
	}
	
	public static void SuccessLogout(ArrayList<String> param) {
		Intent myIntent = new Intent("am_msg_logout");
		myIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		LocalBroadcastManager.getInstance(AtSmartManager.getContext()).a(myIntent);
		AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] SuccessLogout param:"+ param.toString(),  0);
	}
	
	public static void Login(ArrayList<String> param) {
		Intent myIntent = new Intent("am_msg_login");
		myIntent.putExtra("content", param);
		myIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		LocalBroadcastManager.getInstance(AtSmartManager.getContext()).a(myIntent);
		AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] Login param:"+ param.toString(),  0);
	}
	
	public static void MultiUser(ArrayList<String> param) {
		Intent myIntent = new Intent("am_msg_multiuser");
		myIntent.putExtra("content", param);
		myIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		LocalBroadcastManager.getInstance(AtSmartManager.getContext()).a(myIntent);
		AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] MultiUser param:"+ param.toString(),  0);
	}
	
	public static void NoUser(ArrayList<String> param) {
		Intent myIntent = new Intent("am_msg_nouser");
		myIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		LocalBroadcastManager.getInstance(AtSmartManager.getContext()).a(myIntent);
		AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] NoUser param:"+ param.toString(),  0);
	}
	
	public static void NoPassword(ArrayList<String> param) {
		Intent myIntent = new Intent("am_msg_nopassword");
		myIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		LocalBroadcastManager.getInstance(AtSmartManager.getContext()).a(myIntent);
		AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] NoPassword param:"+ param.toString(),  0);
	}
	
	public static void LockPassword(ArrayList<String> param) {
		Intent myIntent = new Intent("am_msg_lock_password");
		myIntent.putExtra("content", param);
		myIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		LocalBroadcastManager.getInstance(AtSmartManager.getContext()).a(myIntent);
		AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] LockPassword param:"+ param.toString(),  0);
	}
	
	public static void Icon(ArrayList<String> param) {
		Intent myIntent = new Intent("am_msg_icon");
		myIntent.putExtra("content", param);
		myIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		LocalBroadcastManager.getInstance(AtSmartManager.getContext()).a(myIntent);
		AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] Icon param:"+ param.toString(),  0);
	}
	
	public static void PhoneStatus(ArrayList<String> param) {
		Intent myIntent = new Intent("am_msg_phonestatus");
		myIntent.putExtra("content", param);
		myIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		LocalBroadcastManager.getInstance(AtSmartManager.getContext()).a(myIntent);
		AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] PhoneStatus param:"+ param.toString(),  0);
	}
	
	public static void ResponseGroupUserInfo(ArrayList<String> param) {
		Intent myIntent = new Intent("am_org_group_info");
		myIntent.putExtra("content", param);
		myIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		LocalBroadcastManager.getInstance(AtSmartManager.getContext()).a(myIntent);
		AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] ResponseGroupUserInfo param:"+ param.toString(),  0);
	}
	
	public static void COMPANY_INFO(ArrayList<String> param) {
		Intent myIntent = new Intent("am_result_company");
		myIntent.putExtra("content", param);
		myIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		LocalBroadcastManager.getInstance(AtSmartManager.getContext()).a(myIntent);
		AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] COMPANY_INFO param:"+ param.toString(),  0);
	}
	
	public static void MyFolderReset(ArrayList<String> param) {
		Intent myIntent = new Intent("am_msg_myfolder_reset");
		myIntent.putExtra("content", param);
		myIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		LocalBroadcastManager.getInstance(AtSmartManager.getContext()).a(myIntent);
		AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] MyFolderReset param:"+ param.toString(),  0);
	}
	
	public static void Part(ArrayList<String> param) {
		Intent myIntent = new Intent("am_msg_part");
		myIntent.putExtra("content", param);
		myIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		LocalBroadcastManager.getInstance(AtSmartManager.getContext()).a(myIntent);
		AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] Part param:"+ param.toString(),  0);
	}
	
	public static void User(ArrayList<String> param) {
		Intent myIntent = new Intent("am_msg_user");
		myIntent.putExtra("content", param);
		myIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		LocalBroadcastManager.getInstance(AtSmartManager.getContext()).a(myIntent);
		AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] User param:"+ param.toString(),  0);
	}
	
	public static void OrganizationEnd(ArrayList<String> param) {
		Intent myIntent = new Intent("am_msg_organizationend");
		myIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		LocalBroadcastManager.getInstance(AtSmartManager.getContext()).a(myIntent);
		AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] OrganizationEnd param:"+ param.toString(),  0);
	}
	
	public static void SearchEnd(ArrayList<String> param) {
		Intent myIntent = new Intent("am_msg_searchend");
		myIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		LocalBroadcastManager.getInstance(AtSmartManager.getContext()).a(myIntent);
		AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] SearchEnd param:"+ param.toString(),  0);
	}
	
	public static void SETID(ArrayList<String> param) {
		Intent myIntent = new Intent("am_msg_setid");
		myIntent.putExtra("content", param);
		myIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		LocalBroadcastManager.getInstance(AtSmartManager.getContext()).a(myIntent);
		AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] SETID param:"+ param.toString(),  0);
	}
	
	public static void SetID(ArrayList<String> param) {
		Intent myIntent = new Intent("am_msg_setid");
		myIntent.putExtra("content", param);
		myIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		LocalBroadcastManager.getInstance(AtSmartManager.getContext()).a(myIntent);
		AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] SetID param:"+ param.toString(),  0);
	}
	
	public static void NoGrade(ArrayList<String> param) {
		Intent myIntent = new Intent("am_msg_nograde");
		myIntent.putExtra("content", param);
		myIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		LocalBroadcastManager.getInstance(AtSmartManager.getContext()).a(myIntent);
		AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] NoGrade param:"+ param.toString(),  0);
	}
	
	public static void UserName(ArrayList<String> param) {
		Intent myIntent = new Intent("msg_userpopup");
		myIntent.putExtra("userId", param.get(0));
		myIntent.putExtra("userName", param.get(1));
		myIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		LocalBroadcastManager.getInstance(AtSmartManager.getContext()).a(myIntent);
		AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] UserName param:"+ param.toString(),  0);
	}
	
	public static void DUALCONNECTION(ArrayList<String> param) {
		Intent i = new Intent("msg_send_state");
		i.putExtra("VALUE", "0");
		i.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		LocalBroadcastManager.getInstance(AtSmartManager.getContext()).a(i);
		
		Intent myIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		
		myIntent.putExtra("badge_count", 0);
		myIntent.putExtra("badge_count_package_name", "kr.co.zalsania.atsmart.basic");
		myIntent.putExtra("badge_count_class_name", "kr.co.zalsania.atsmart.basic.AtSmart");
		AtSmartManager.getContext().sendBroadcast(myIntent);
		AppConfig.setBadgeCount(AtSmartManager.getContext(), 0);
		
		ChatDatabase cdb = ChatDatabase.getInstance(AtSmartManager.getContext());
		cdb.savePreference("ISPERSONAL", "N");
		
		NotificationManager notificationManager = (NotificationManager) AtSmartManager.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(R.anim.abc_grow_fade_in_from_bottom);
        notificationManager.cancel(1);
        
        ChatDatabase.getInstance(AtSmartManager.getContext()).savePreference("USERID", "");
		ChatDatabase.getInstance(AtSmartManager.getContext()).savePreference("USERPASSWORD", "");
		ChatDatabase.getInstance(AtSmartManager.getContext()).savePreference("USERNAME", "");
		ChatDatabase.getInstance(AtSmartManager.getContext()).savePreference("USERNICKNAME", "");
		ChatDatabase.getInstance(AtSmartManager.getContext()).savePreference("TEMPUSERID", "");
		AppConfig.userId = "";
		AppConfig.userPassword = "";
		
		Intent myIntent2 = new Intent("am_dual_connection");
		myIntent2.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		LocalBroadcastManager.getInstance(AtSmartManager.getContext()).a(myIntent2);
		AtSmartManager.getContext().stopService(new Intent(AtSmartManager.getContext(),AtSmartService.class));
		AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] DUALCONNECTION param:"+ param.toString(),  0);
	}
	
	private static void deleteAttachmentFiles() {
		try {
			LocalStore ls = new LocalStore();
			ArrayList<ArrayList<String>> messageList = ChatDatabase.getInstance(AtSmartManager.getContext()).getMessages(null);
			for(int i = 0; i < messageList.size(); i++) {
				ArrayList<String> message = messageList.get(i);
				if(message != null) {
					String data = message.get(6);
					if(AppConfig.isEncryptedStorage()) {
						data = ls.decrypt(data);
					}
					int dotpos = data.lastIndexOf('.');
					String nm = data.substring(dotpos + 1);
					
					if(data.indexOf("ATTACH://") >= 0 && (nm.equalsIgnoreCase("jpg") || nm.equalsIgnoreCase("jpeg") || nm.equalsIgnoreCase("gif") || nm.equalsIgnoreCase("png") || nm.equalsIgnoreCase("bmp"))) {
						File ef = new File(AtSmartManager.getContext().getFilesDir(), "small_" + message.get(0) + data.substring(data.lastIndexOf('.')));
						if(ef.exists())
							ef.delete();
						
						File f = new File(AtSmartManager.getContext().getFilesDir(), message.get(0) + data.substring(data.lastIndexOf('.')));
						if(f.exists())
							f.delete();
					}
				}
			}
		} catch(Exception e) {
			AppConfig.logException(AtSmartManager.getContext(), e);
		}
	}
	
	public static void LOGOUT_SERVICE(ArrayList<String> param) {
		ChatDatabase.getInstance(AtSmartManager.getContext()).savePreference("USERID", "");
		ChatDatabase.getInstance(AtSmartManager.getContext()).savePreference("USERPASSWORD", "");
		ChatDatabase.getInstance(AtSmartManager.getContext()).savePreference("USERNAME", "");
		ChatDatabase.getInstance(AtSmartManager.getContext()).savePreference("USERNICKNAME", "");
		ChatDatabase.getInstance(AtSmartManager.getContext()).savePreference("TEMPUSERID", "");
		ChatDatabase.getInstance(AtSmartManager.getContext()).clearSettings();
		
		deleteAttachmentFiles();
		
		try {
			SharedPreferences.Editor edit = AtSmartManager.getContext().getSharedPreferences("talkConfig", Context.MODE_PRIVATE).edit();;
			edit.clear();
			edit.commit();
		} catch (Exception e2) {
		}
		
		Intent myIntent = new Intent("logout");
		myIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		LocalBroadcastManager.getInstance(AtSmartManager.getContext()).a(myIntent);
		AtSmartManager.getContext().stopService(new Intent(AtSmartManager.getContext(),AtSmartService.class));
		AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] LOGOUT_SERVICE param:"+ param.toString(),  0);
	}
	
	public static void NoTrial(ArrayList<String> param) {
		ChatDatabase.getInstance(AtSmartManager.getContext()).savePreference("USERID", "");
		ChatDatabase.getInstance(AtSmartManager.getContext()).savePreference("USERPASSWORD", "");
		ChatDatabase.getInstance(AtSmartManager.getContext()).savePreference("USERNAME", "");
		ChatDatabase.getInstance(AtSmartManager.getContext()).savePreference("USERNICKNAME", "");
		ChatDatabase.getInstance(AtSmartManager.getContext()).savePreference("TEMPUSERID", "");
		Intent myIntent = new Intent("am_msg_notrail");
		myIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		LocalBroadcastManager.getInstance(AtSmartManager.getContext()).a(myIntent);
		AtSmartManager.getContext().stopService(new Intent(AtSmartManager.getContext(),AtSmartService.class));
		AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] NoTrial param:"+ param.toString(),  0);
	}
	
	public static void NoCopy(ArrayList<String> param) {
		Intent myIntent = new Intent("am_msg_no_copy");
		myIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		LocalBroadcastManager.getInstance(AtSmartManager.getContext()).a(myIntent);
		AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] NoCopy param:"+ param.toString(),  0);
	}
	
	public static void REQ_DEVICE_INFO(ArrayList<String> param) {
		Intent myIntent = new Intent("am_msg_deviceinfo");
		myIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		LocalBroadcastManager.getInstance(AtSmartManager.getContext()).a(myIntent);
		AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] REQ_DEVICE_INFO param:"+ param.toString(),  0);
	}
	
	public static void NO_DEVICE(ArrayList<String> param) {
		Intent myIntent = new Intent("am_msg_no_device");
		myIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		LocalBroadcastManager.getInstance(AtSmartManager.getContext()).a(myIntent);
		AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] NO_DEVICE param:"+ param.toString(),  0);
	}
	
	public static void CHANGE_PWD(ArrayList<String> param) throws JSONException {
		JSONObject pwdinfo = new JSONObject(param.get(0));
		if(pwdinfo != null) {
			String res = pwdinfo.getString("RETURN");
			
			if(res.equals("COMPLETE")) {
				Intent i = new Intent("msg_pwdComplete_broadcast");
				i.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				LocalBroadcastManager.getInstance(AtSmartManager.getContext()).a(i);
			} else if(res.equals("FAIL")) {
				Intent i = new Intent("msg_pwdFail_broadcast");
				i.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				LocalBroadcastManager.getInstance(AtSmartManager.getContext()).a(i);
			}
		}
		AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] CHANGE_PWD param:"+ param.toString(),  0);
	}
	
	public static void LOGIN_SMS_AUTH_INFO(ArrayList<String> param) {
		Intent myIntent = new Intent("msg_sms_auth_info");
		myIntent.putExtra("content", param);
		myIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		LocalBroadcastManager.getInstance(AtSmartManager.getContext()).a(myIntent);
		AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] LOGIN_SMS_AUTH_INFO param:"+ param.toString(),  0);
	}
	
	public static void PASSWORDLOCK(ArrayList<String> param) {
		Intent myIntent = new Intent("am_msg_nopassword_lock");
		myIntent.putExtra("content", param);
		myIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		LocalBroadcastManager.getInstance(AtSmartManager.getContext()).a(myIntent);
		AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] PASSWORDLOCK param:"+ param.toString(),  0);
	}
	
	public static void LOGIN_AUTH_INFO(ArrayList<String> param) {
		Intent myIntent = new Intent("am_msg_lh_login_auth_info");
		myIntent.putExtra("content", param);
		myIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		LocalBroadcastManager.getInstance(AtSmartManager.getContext()).a(myIntent);
		AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] LOGIN_AUTH_INFO param:"+ param.toString(),  0);
	}
	
	public static void NOTIFY(ArrayList<String> param) {
		AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] NOTIFY param:"+ param.toString(),  0);
	}
	
	public static void RESERVED_START(ArrayList<String> param) {
		switch(21) {
			case 23:
				BackgroundJobHelper.beginJob(AtSmartManager.getContext());
				break;
			default:
				break;
		}
		if(!AppConfig.isServiceStopped()) {
			AtSmartService.alarmEnabled = true;
			AtSmartService.lastMessage = "";
			
			if(AtSmartManager.getMessageList() != null) AtSmartManager.getMessageList().clear();
			if(AtSmartManager.getNoteList() != null) AtSmartManager.getNoteList().clear();
			if(AtSmartManager.getChatList() != null) AtSmartManager.getChatList().clear();
			if(AtSmartManager.getNotiList() != null) AtSmartManager.getNotiList().clear();
			if(AtSmartManager.getRoomList() != null) AtSmartManager.getRoomList().clear();
			if(AtSmartManager.getUserList() != null) AtSmartManager.getUserList().clear();
			if(AtSmartManager.getOrgList() != null) AtSmartManager.getOrgList().clear();
			if(AtSmartManager.getFolderList() != null) AtSmartManager.getFolderList().clear();
		} else {
			AtSmartService.alarmEnabled = false;
		}
		
		Intent i = new Intent("msg_reserved_start");
		i.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		LocalBroadcastManager.getInstance(AtSmartManager.getContext()).a(i);
		AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] RESERVED_START param:"+ param.toString(),  0);
	}
	
	public static void RESERVED_END(ArrayList<String> param) {
		
		AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] RESERVED_END workBackgroundJob arrayObj size::"+AtSmartManager.getMessageList().size(), 0);
	
		switch(21) {
			case 23:
				BackgroundJobHelper.endJob(AtSmartManager.getContext());
				break;
			default:
				break;
		}
		
		Intent myIntent = new Intent("reserved_item_refresh");
		myIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		LocalBroadcastManager.getInstance(AtSmartManager.getContext()).a(myIntent);
		AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] RESERVED_END param:"+ param.toString(),  0);
	}
	
	public static void USER_DETAIL(ArrayList<String> param) {
		Intent myIntent = new Intent("am_msg_user_detail");
		myIntent.putExtra("content", param);
		myIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		LocalBroadcastManager.getInstance(AtSmartManager.getContext()).a(myIntent);
		AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] USER_DETAIL param:"+ param.toString(),  0);
	}
	
	public static void SuccessBizppurio(ArrayList<String> param) {
		AppConfig.savePreference(AtSmartManager.getContext(), "Bizppurio_Token", param.get(0));
		Intent myIntent = new Intent("am_bizppurio_success");
		myIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		LocalBroadcastManager.getInstance(AtSmartManager.getContext()).a(myIntent);
		AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] SuccessBizppurio",  0);
	}
	
	public static void FailedBizppurio(ArrayList<String> param) {
		Intent myIntent = new Intent("am_bizppurio_failed");
		myIntent.putExtra("content", param);
		myIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		LocalBroadcastManager.getInstance(AtSmartManager.getContext()).a(myIntent);
		AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] FailedBizppurio param:"+ param.toString(),  0);
	}
	
	public static void MobileNumberisEmpty(ArrayList<String> param) {
		Intent myIntent = new Intent("am_bizppurio_mobile_empty");
		myIntent.putExtra("content", param);
		myIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		LocalBroadcastManager.getInstance(AtSmartManager.getContext()).a(myIntent);
		AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] MobileNumberisEmpty param:"+ param.toString(),  0);
	}
	
	public static void FailedRequestBizzppurio(ArrayList<String> param) {
		Intent myIntent = new Intent("am_bizppurio_failed_api");
		myIntent.putExtra("content", param);
		myIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		LocalBroadcastManager.getInstance(AtSmartManager.getContext()).a(myIntent);
		AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] FailedRequestBizzppurio param:"+ param.toString(),  0);
	}
	
	public static void ValidateFileResponse(ArrayList<String> param) {
		if(AppConfig.isFileValidationEnabled()) {
			Intent myIntent = new Intent("am_validate_file_response");
			myIntent.putExtra("content", param);
			myIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
			LocalBroadcastManager.getInstance(AtSmartManager.getContext()).a(myIntent);
		}
		AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] ValidateFileResponse param:"+ param.toString(),  0);
	}
	
	public static void TwoStepVertificationResponse(ArrayList<String> param) {
		String status = param.get(0);
		String token = param.get(1);
		
		if(status.equals("AuthCode"))
		{
			String passwordChange = "N";
			AppConfig.savePreference(AtSmartManager.getContext(), "TwoStepVertification_Token", token);
			if(param.size() > 2)
			{
				passwordChange = param.get(2);
				if(passwordChange == null || passwordChange.isEmpty()) passwordChange = "N";
			}
			AppConfig.savePreference(AtSmartManager.getContext(), "TwoStepVertification_PWD_CHANGE", passwordChange);
			
			Intent myIntent = new Intent("am_twostep_vertification_authcode");
			myIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
			LocalBroadcastManager.getInstance(AtSmartManager.getContext()).a(myIntent);
		} else if(status.equals("ConnectionFailed")) {
			Intent myIntent = new Intent("am_twostep_vertification_failed_api");
			myIntent.putExtra("content", param);
			myIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
			LocalBroadcastManager.getInstance(AtSmartManager.getContext()).a(myIntent);
		} else if(status.equals("RequestFailed")) {
			Intent myIntent = new Intent("am_twostep_vertification_failed");
			myIntent.putExtra("content", param);
			myIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
			LocalBroadcastManager.getInstance(AtSmartManager.getContext()).a(myIntent);
		} else if(status.equals("MobileNumberNotExist")) {
			Intent myIntent = new Intent("am_twostep_vertification_mobile_empty");
			myIntent.putExtra("content", param);
			myIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
			LocalBroadcastManager.getInstance(AtSmartManager.getContext()).a(myIntent);
		}
		
		AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] TwoStepVertificationResponse status:"+ status,  0);
	}
	
	public static void Passport(ArrayList<String> param) {
		Intent myIntent = new Intent("am_msg_passport");
		myIntent.putExtra("content", param);
		myIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		LocalBroadcastManager.getInstance(AtSmartManager.getContext()).a(myIntent);
		AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] Passport param:"+ param.toString(),  0);
	}
	
	public static void Nick(ArrayList<String> param) {
		if(param.get(0).equals(AppConfig.getUserId(AtSmartManager.getContext())))
		{
			if(param.size() > 1)
			{
				AppConfig.setUserNickname(param.get(1));
			}
			else
			{
				AppConfig.setUserNickname("");
			}
		}
		Intent myIntent = new Intent("am_msg_nick");
		myIntent.putExtra("content", param);
		myIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		LocalBroadcastManager.getInstance(AtSmartManager.getContext()).a(myIntent);
		AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] Nick param:"+ param.toString(),  0);
	}
	
	public static void MyFolder(ArrayList<String> param) {
		Intent myIntent = new Intent("am_msg_myfolder");
		myIntent.putExtra("content", param);
		myIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		LocalBroadcastManager.getInstance(AtSmartManager.getContext()).a(myIntent);
		AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] MyFolder param:"+ param.toString(),  0);
	}
	
	public static void MyFolderEnd(ArrayList<String> param) {
		Intent myIntent = new Intent("am_msg_myfolderend");
		myIntent.putExtra("content", param);
		myIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		LocalBroadcastManager.getInstance(AtSmartManager.getContext()).a(myIntent);
		AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] MyFolderEnd param:"+ param.toString(),  0);
	}
	
	public static void AvailableService(ArrayList<String> param) {
		AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] AvailableService param:"+ param.toString(),  0);
	}
	
	public static void MobileICN(ArrayList<String> param) {
		Intent myIntent = new Intent("am_msg_mobile_icon");
		myIntent.putExtra("content", param);
		myIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		LocalBroadcastManager.getInstance(AtSmartManager.getContext()).a(myIntent);
		AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] MobileICN param:"+ param.toString(),  0);
	}
	
	public static void ENCPASSWORD(ArrayList<String> param) {
		AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] ENCPASSWORD",  0);
	}
	
	public static void CONFIG_END(ArrayList<String> param) {
		AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] CONFIG_END", 0);
	}
	
	public static void CONFIG(ArrayList<String> param) {
		String command = param.size() > 0 ? param.get(0) : "";
		if(param.size() < 1 || (param.size() < 2 && !command.equals("USER_INFO_INDEX") && !command.equals("OTHER_PICTURE_URL"))) {
			AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] CONFIG need more Param. command:"+ command,  0);
		} else {
			String paramValue = "";
			
			switch(command) {
				case "USER_INFO_INDEX":
					break;
				case "MAIL":
					AppConfig.mail = param.get(1);
					break;
				case "IS_HANDY":
					AppConfig.handy = param.get(1);
					break;
				case "HANDY":
					AppConfig.handy = param.get(1);
					break;
				case "PERMIT_WIFI_SSID":
					{
						String permitSSIDList = AppConfig.getPreference(AtSmartManager.getContext(), "PERMIT_WIFI_SSID_LIST");
						
						if(permitSSIDList.equals("") || !permitSSIDList.equals(param.get(1)))
						{
							AppConfig.savePreference(AtSmartManager.getContext(), "PERMIT_WIFI_SSID_LIST", param.get(1));
							
							Intent myIntent = new Intent("am_msg_permit_wifi_ssid");
							myIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
							LocalBroadcastManager.getInstance(AtSmartManager.getContext()).a(myIntent);
						}
					}
					break;
				case "DOC_CONVERSION_URL":
					AppConfig.savePreference(AtSmartManager.getContext(), command, param.get(1));
					break;
				case "LH_DOC_CONVERT_URL":
					AppConfig.savePreference(AtSmartManager.getContext(), command, param.get(1));
					break;
				case "SPORTS_DOC_CONVERT_URL":
					AppConfig.savePreference(AtSmartManager.getContext(), command, param.get(1));
					break;
				case "DOC_CONVERT_URL":
					AppConfig.savePreference(AtSmartManager.getContext(), command, param.get(1));
					break;
				case "TRANSDOC_CHAT":
					AppConfig.savePreference(AtSmartManager.getContext(), "TRANSFER_DOCUMENT_CHAT_URL", param.get(1));
					break;
				case "TRANSDOC_MSG":
					AppConfig.savePreference(AtSmartManager.getContext(), "TRANSFER_DOCUMENT_MESSAGE_URL", param.get(1));
					break;
				case "OTHER_PICTURE_URL":
					if(param.size() > 1) {
						paramValue = param.get(1);
						switch(21) {
							case 12:
								paramValue = "";
								break;
							default:
								break;
						}
						paramValue = paramValue.replace("<LOCALHOST>", AppConfig.getLocalHost(AtSmartManager.getContext()));
						AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[AtSmartService] OTHER_PICTURE_URL picUrl:" + paramValue, 0);
						AppConfig.savePreference(AtSmartManager.getContext(), "OTHER_PICTURE_URL", paramValue);
					} else {
						Log.d("AtSmart", "OTHER_PICTURE_URL empty");
						AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[AtSmartService] OTHER_PICTURE_URL picUrl empty", 0);
						AppConfig.savePreference(AtSmartManager.getContext(), "OTHER_PICTURE_URL", "");
					}
					break;
				case "ROOM_PICTURE_URL":
					AppConfig.savePreference(AtSmartManager.getContext(), "ROOM_PICTURE_URL", param.get(1));
					break;
				case "USE_EDIT_PICTURE":
					AppConfig.savePreference(AtSmartManager.getContext(), "USE_EDIT_PICTURE", param.get(1));
					break;
				case "DBDATA_TERMINATE":
					AppConfig.savePreference(AtSmartManager.getContext(), "DBDATA_TERMINATE_DAY", param.get(1));
					break;
				case "COMMONCONTACT":
					AppConfig.commonContact = param.get(1);
					break;
				case "CONCURRENT_SEPARATOR":
					AppConfig.concurrentSeparator = param.get(1);
					ChatDatabase.getInstance(AtSmartManager.getContext()).savePreference("CONCURRENT_SEPARATOR", param.get(1));
					try {
						SharedPreferences.Editor edit = AtSmartManager.getContext().getSharedPreferences("talkConfig", Context.MODE_PRIVATE).edit();;
						edit.putString("CONCURRENT_SEPARATOR", param.get(1));
						edit.commit();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
					break;
				case "COMMON_CONTACT":
					AppConfig.commonContact = param.get(1);
					break;
				case "USER_INFO_WORKTIME_INDEX":
					AppConfig.savePreference(AtSmartManager.getContext(), "PREF_USERINFO_WORKTIME_INDEX", Integer.parseInt(param.get(1).trim()));
					break;
				case "USER_INFO_JOB_INDEX":
					AppConfig.savePreference(AtSmartManager.getContext(), "PREF_USERINFO_JOB_INDEX", Integer.parseInt(param.get(1).trim()));
					break;
				case "USER_INFO_EMAIL_INDEX":
					AppConfig.savePreference(AtSmartManager.getContext(), "PREF_USERINFO_EMAIL_INDEX", Integer.parseInt(param.get(1).trim()));
					break;
				case "SHOW_TOP_TREE":
					if(param.get(1).equals("Y")) {
						AppConfig.treeOpen = "ON";
						ChatDatabase.getInstance(AtSmartManager.getContext()).savePreference("treeOpen", AppConfig.treeOpen);
					} else {
						AppConfig.treeOpen = "OFF";
						ChatDatabase.getInstance(AtSmartManager.getContext()).savePreference("treeOpen", AppConfig.treeOpen);
					}
					break;
				case "HIDE_KEYBOARD_TALK":
					if(param.get(1).equals("Y")) {
						AppConfig.keyboardState = "ON";
						ChatDatabase.getInstance(AtSmartManager.getContext()).savePreference("keyboard", AppConfig.keyboardState);
					} else {
						AppConfig.keyboardState = "OFF";
						ChatDatabase.getInstance(AtSmartManager.getContext()).savePreference("keyboard", AppConfig.keyboardState);
					}
					break;
				case "ALERT_MESSAGE_POPUP":
					if(param.get(1).equals("Y")) {
						AppConfig.pushState = "ON";
						ChatDatabase.getInstance(AtSmartManager.getContext()).savePreference("push", AppConfig.pushState);
					} else {
						AppConfig.pushState = "OFF";
						ChatDatabase.getInstance(AtSmartManager.getContext()).savePreference("push", AppConfig.pushState);
					}
					break;
				case "WIFI_PROXY_IP":
					AppConfig.privateProxyIp = param.get(1);
					ChatDatabase.getInstance(AtSmartManager.getContext()).savePreference("PRIVATE_PROXY_IP", AppConfig.privateProxyIp);
					break;
				case "WIFI_PROXY_PORT":
					AppConfig.privateProxyPort = param.get(1);
					ChatDatabase.getInstance(AtSmartManager.getContext()).savePreference("PRIVATE_PROXY_PORT", AppConfig.privateProxyPort);
					break;
				case "WIFI_MOBILE_IP":
					AppConfig.privateServerIp = param.get(1);
					ChatDatabase.getInstance(AtSmartManager.getContext()).savePreference("PRIVATE_SERVER_IP", AppConfig.privateServerIp);
					break;
				case "WIFI_MOBILE_PORT":
					AppConfig.privateServerPort = param.get(1);
					ChatDatabase.getInstance(AtSmartManager.getContext()).savePreference("PRIVATE_SERVER_PORT", AppConfig.privateServerPort);
					break;
				case "WAN_PROXY_IP":
					AppConfig.publicProxyIp = param.get(1);
					ChatDatabase.getInstance(AtSmartManager.getContext()).savePreference("PUBLIC_PROXY_IP", AppConfig.publicProxyIp);
					break;
				case "WAN_PROXY_PORT":
					AppConfig.publicProxyPort = param.get(1);
					ChatDatabase.getInstance(AtSmartManager.getContext()).savePreference("PUBLIC_PROXY_PORT", AppConfig.publicProxyPort);
					break;
				case "WAN_MOBILE_IP":
					AppConfig.publicServerIp = param.get(1);
					ChatDatabase.getInstance(AtSmartManager.getContext()).savePreference("PUBLIC_SERVER_IP", AppConfig.publicServerIp);
					break;
				case "WAN_MOBILE_PORT":
					AppConfig.publicServerPort = param.get(1);
					ChatDatabase.getInstance(AtSmartManager.getContext()).savePreference("PUBLIC_SERVER_PORT", AppConfig.publicServerPort);
					break;
				case "SERVER_VERSION":
					AppConfig.serverVersion = param.get(1);
					ChatDatabase.getInstance(AtSmartManager.getContext()).savePreference("SERVER_VERSION", param.get(1));
					break;
				case "USE_PC":
					if(param.get(1).trim().equals("Y")) {
						AppConfig.usePc = true;
						ChatDatabase.getInstance(AtSmartManager.getContext()).savePreference("USEPCSTATE", param.get(1).trim());
					} else if(param.get(1).trim().equals("N")) {
						AppConfig.usePc = false;
						ChatDatabase.getInstance(AtSmartManager.getContext()).savePreference("USEPCSTATE", param.get(1).trim());
					}
					break;
				case "FMCURL":
					AppConfig.fmcUrl = param.get(1);
					break;
				case "PERMIT_WIFI_SSID_REPLACE_CHAR":
					AppConfig.savePreference(AtSmartManager.getContext(), "PERMIT_WIFI_SSID_REPLACE_CHAR", param.get(1));
					break;
				case "MESSAGE_VERSION":
					AppConfig.savePreference(AtSmartManager.getContext(), "MESSAGE_VERSION", param.get(1));
					break;
				case "MAX_FILE_CHAT":
					ChatDatabase.getInstance(AtSmartManager.getContext()).savePreference("SEND_MAX_FILE_CHAT_SIZE", param.get(1).trim());
					break;
				case "MAX_FILE_MSG":
					ChatDatabase.getInstance(AtSmartManager.getContext()).savePreference("SEND_MAX_FILE_MSG_SIZE", param.get(1).trim());
					break;
				case "MAX_FILE":
					ChatDatabase.getInstance(AtSmartManager.getContext()).savePreference("SEND_MAX_FILE_SIZE", param.get(1).trim());
					break;
				case "HIDE_MOBILE_OPTION":
					ChatDatabase.getInstance(AtSmartManager.getContext()).savePreference("HIDE_MOBILE_OPTION", param.get(1).trim());
					break;
				default:
					break;
			}
			
			AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] Config command:"+ command + ", param:"+ param.toString(),  0);
		}
	}
	
	public static void Name(ArrayList<String> param) {
		ChatDatabase.getInstance(AtSmartManager.getContext()).savePreference("USERNAME", AttachmentUtil.encode(param.get(1)));
		AppConfig.setUserName(param.get(1));
		
		Intent i = new Intent("msg_my_name_broadcast");
		i.putExtra("name", "");
		i.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		LocalBroadcastManager.getInstance(AtSmartManager.getContext()).a(i);
		
		// fields 16 and 17 of the '#'-separated user record hold the buddy and organization lock flags
		String[] array = param.get(1).split("#");
		if(array.length > 16 && (array[16].equals("1") || array[16].equals("0"))) {
			AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] Name rcv BUDDY LOCK CHECK: "+ array[16], 0);
			ChatDatabase.getInstance(AtSmartManager.getContext()).savePreference("LOCKBUDDY", array[16]);
		} else {
			AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] Name rcv BUDDY LOCK CHECK2: 1", 0);
			ChatDatabase.getInstance(AtSmartManager.getContext()).savePreference("LOCKBUDDY", "1");
		}
		
		if(array.length > 17 && (array[17].equals("1") || array[17].equals("0"))) {
			AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] Name rcv ORG LOCK CHECK: "+ array[17], 0);
			ChatDatabase.getInstance(AtSmartManager.getContext()).savePreference("LOCKORG", array[17]);
		} else {
			AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] Name rcv ORG LOCK CHECK2: 1", 0);
			ChatDatabase.getInstance(AtSmartManager.getContext()).savePreference("LOCKORG", "1");
		}
		
		Intent myIntent3 = new Intent("msg_buddy_restart_service");
		myIntent3.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		LocalBroadcastManager.getInstance(AtSmartManager.getContext()).a(myIntent3);
		
		Intent myIntent2 = new Intent("msg_org_restart_service");
		myIntent2.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		LocalBroadcastManager.getInstance(AtSmartManager.getContext()).a(myIntent2);
		
		Intent myIntent4 = new Intent("msg_mobile_info_update");
		myIntent4.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		LocalBroadcastManager.getInstance(AtSmartManager.getContext()).a(myIntent4);
		
		if(!AppConfig.getUserId(AtSmartManager.getContext()).isEmpty()){
			int newState = 1;
			String state = ChatDatabase.getInstance(AtSmartManager.getContext()).getSetting("STATEINFO");
			if(state != null && !state.equals("")) {
				newState = Integer.parseInt(state);
			} else {
				ChatDatabase.getInstance(AtSmartManager.getContext()).savePreference("STATEINFO", "1");
			}
			
			Intent myIntent6 = new Intent("msg_send_state");
			myIntent6.putExtra("VALUE", Integer.toString(newState));
			myIntent6.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
			LocalBroadcastManager.getInstance(AtSmartManager.getContext()).a(myIntent6);
		}
		
		if(AppConfig.isPersonalMode()) {
			requestUnreadList();
		}
		
		AppConfig.logMessage(AtSmartManager.getContext(), "AtSmart", "[ProtocolUtil] Name param:"+ param.toString(),  0);
	}
}
