package kr.co.zalsania.atsmart.basic.service;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import java.util.ArrayList;
import java.util.Calendar;
import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.AtSmartManager;
import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.atsmart.basic.db.ChatDatabase;
import kr.co.zalsania.atsmart.basic.store.LocalStore;
import kr.co.zalsania.atsmart.basic.util.AttachmentUtil;
import kr.co.zalsania.atsmart.basic.util.BadgeUtil;

import org.json.JSONObject;

// Background service that handles the messages received from the server: it routes each
// command to its broadcast, stores message and notification data, and manages the
// reserved-start and reserved-end notification flow.
@SuppressLint("HandlerLeak")
public class AtSmartService extends Service implements Runnable {
	
	public AtSmartService instance;
	public static boolean alarmEnabled = false;
	public static String[] lastPayload = new String[7];
	public static String lastMessage = "";
	public static String currentUser = null;
	public boolean badgeEnabled = false;
	public ArrayList<String> pendingMessages = new ArrayList<String>();
	LocalStore messageCodec;
	private final Messenger messenger = new Messenger(new MessengerHandler(this));
	private static boolean running = false;
	
	private PowerManager.WakeLock wakeLock = null;
	
	public Handler handler = new ServiceHandler(this, Looper.getMainLooper());
    
	private BroadcastReceiver connectionReceiver = new ServiceReceiver(this);

	// Dispatches one command received from the server by its head
	public void handleServerMessage(String head, ArrayList<String> params) {
		for (int i=0; i<params.size(); i++)
		{
			String temp = params.get(i);
			if(temp.indexOf("<BR>")>=0)
			{
				temp = temp.replaceAll("<BR>","\n");
				params.set(i, temp);
			}
		}
		try {
			if (head.equals("SUCCESS") && params.size() == 1) {
				String msgId = params.get(0);
				logMessage("[AtSmartService] Service rcv SUCCESS msgId:" + msgId, 0);
				
				ChatDatabase.getInstance(this).markSendComplete(params.get(0));
				Intent intent = new Intent("msg_sendComplete_broadcast");
				intent.putExtra("msgId", params.get(0));
				intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
			} else if (head.equals("USED_RECORD")) {
				return;
			} else if (head.equals("USED_BLOOTH")) {
				try {
					logMessage("[AtSmartService] Service rcv USED_BLOOTH",0);
				} catch (Exception ex) {
					logException(ex);
				}
				return;
			} else if (head.equals("noop")) {
				logMessage("[AtSmartService] rcv noop", 0);
			} else if(head.startsWith("NoNeisUser")){
				logMessage("[AtSmartService] rcv NoNeisUser", 0);
				Intent intent = new Intent("am_msg_no_user_by_jbedu");
				intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
			} else if(head.startsWith("NoMobileRegist")){
				logMessage("[AtSmartService] rcv NoMobileRegist", 0);
				Intent intent = new Intent("am_msg_no_mobile_regist");
				intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
			} else if(head.startsWith("SearchMaxCount")){
				logMessage("[AtSmartService] rcv SearchMaxCount", 0);
				if (params != null) {
					String searchCnt = params.get(0);
					if (searchCnt != null && !searchCnt.equals("")) {
						Intent intent = new Intent("am_search_max_cnt");
						intent.putExtra("content", searchCnt);
						intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
						LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
					}
				}
			} else if (head.startsWith("RoomInfo")) {
				if (params != null && params.size() > 2) {
					String roomId = params.get(0);
					String ids = params.get(1);
					String names = params.get(2);

					ids = ids.replaceAll("\u000f", ",");
					String[] nameArr = names.split("\u000f");
					names = "";
					if (nameArr != null) {
						for(String name:nameArr){
							if(!names.equals("")) names+=",";
							names += AttachmentUtil.normalizeName(name);
						}
					}
					ChatDatabase.getInstance(this).updateRoomInfo(roomId, ids, names, "N");

					Intent intent = new Intent("am_msg_roominfo_refresh");
					intent.putExtra("RoomId", roomId);
					intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
					LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
					logMessage("[AtSmartService] rcv RoomInfo set roomId:" + roomId + ", ids:" + ids + ", names:" + names, 0);
				}
			} else if (head.startsWith("nowTime")) {
				if (params != null && params.size() > 0) {
					String serverTime= params.get(0);
					if(serverTime.length() > 16) {
						String cTime = serverTime.substring(16);
						int t =Integer.parseInt(AttachmentUtil.currentServerTime()) - Integer.parseInt(cTime);
						int year = Integer.parseInt(serverTime.substring(0, 4));
						int month = Integer.parseInt(serverTime.substring(4, 6));
						int day = Integer.parseInt(serverTime.substring(6, 8));
						int hour = Integer.parseInt(serverTime.substring(8, 10));
						int minute = Integer.parseInt(serverTime.substring(10, 12));
						int second = Integer.parseInt(serverTime.substring(12, 14));

						Calendar sCal = Calendar.getInstance();
						sCal.set(Calendar.YEAR, year);
						sCal.set(Calendar.MONTH, month - 1);
						sCal.set(Calendar.DAY_OF_MONTH, day);
						sCal.set(Calendar.HOUR_OF_DAY, hour);
						sCal.set(Calendar.MINUTE, minute);
						sCal.set(Calendar.SECOND, second);

						long sTime = sCal.getTimeInMillis();
						long cal = getNowTimeMillis();
						long diff = sTime - cal;

						long diffSec = diff / 1000;
						long diffMin = diff / (60 * 1000);
						long diffHour = diff / (60 * 60 * 1000);
						AppConfig.serverTimeInterval = diffSec;
						AppConfig.savePref(this, "PREF_SERVER_TIME_INTERVAL", Long.valueOf(diffSec));

						logMessage("[AtSmartService] rcv nowTime serverTime:" + serverTime + ", sTime:" + sTime + ", cTime:" + cal + ", diff sec:" + diffSec + ", minute:" + diffMin + ", hour:" + diffHour + ", interval:" + t,0);
					}
				}
			} else if (head.equals("SuccessLogout")) {
                logMessage("[AtSmartService] rcv SuccessLogout", 0);
                Intent intent = new Intent("am_msg_logout");
                intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
            } else if (head.equals("Login")) {
				logMessage("[AtSmartService] rcv Login param:" + params, 0);
				Intent intent = new Intent("am_msg_login");
				intent.putExtra("content", params);
				intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
			} else if (head.equals("MultiUser")) {
				logMessage("[AtSmartService] rcv MultiUser param:" + params, 0);
				
				Intent intent = new Intent("am_msg_multiuser");
				intent.putExtra("content", params);
				intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
			} else if (head.equals("NoUser")) {
				logMessage("[AtSmartService] rcv NoUser", 0);
				Intent intent = new Intent("am_msg_nouser");
				intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
			} else if (head.equals("NoPassword")) {
				logMessage("[AtSmartService] rcv NoPassword", 0);
				Intent intent = new Intent("am_msg_nopassword");
				intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
			} else if (head.equals("Passport")) {
				logMessage("[AtSmartService] rcv Passport param:" + params, 0);
				
				Intent intent = new Intent("am_msg_passport");
				intent.putExtra("content", params);
				intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
			} else if (head.equals("MyFolder")) {
				Intent intent = new Intent("am_msg_myfolder");
				intent.putExtra("content", params);
				intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
			} else if (head.equals("Icon")) {
				Intent intent = new Intent("am_msg_icon");
				intent.putExtra("content", params);
				intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
			} else if (head.equals("MobileICN")) {
				logMessage("[AtSmartService] rcv MobileICN param:" + params, 0);
				
				Intent intent = new Intent("am_msg_mobile_icon");
				intent.putExtra("content", params);
				intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
			} else if (head.equals("PhoneStatus")) {
				logMessage("[AtSmartService] rcv PhoneStatus param:" + params, 0);
				
				Intent intent = new Intent("am_msg_phonestatus");
				intent.putExtra("content", params);
				intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
			} else if (head.equals("ResponseGroupUserInfo")) {
				// user info requested from a group chat
				Intent intent = new Intent("am_org_group_info");
				intent.putExtra("content", params);
				intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
			} else if (head.equals("COMPANY_INFO")) {
				if (params != null) {
					Intent intent = new Intent("am_result_company");
					intent.putExtra("content", params);
					intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
					LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
				}
			} else if (head.equals("Nick")) {
				logMessage("[AtSmartService] Nickname param size:" + params.size(), 0);
				if (params.size() > 0) {
					try {
						if (params.get(0).equals(AppConfig.getNickname())) {
							if (params.size() > 1) {
								AppConfig.setNickname(params.get(1));
								ChatDatabase.getInstance(this).setPref("USERNICKNAME", params.get(1));
							} else {
								AppConfig.setNickname("");
								ChatDatabase.getInstance(this).setPref("USERNICKNAME", "");
							}
						}
					} catch (Exception ex) {
						logMessage("[AtSmartService] Nickname Exception:" + ex.toString(), 3);
					}

					Intent intent = new Intent("am_msg_nick");
					intent.putExtra("content", params);
					intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
					LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
				} else {
					logMessage("[AtSmartService] Nickname param size is null", 0);
				}
			} else if (head.equals("MyFolderEnd")) {
				Intent intent = new Intent("am_msg_myfolderend");
				intent.putExtra("content", params);
				intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
			} else if (head.equals("MyFolderReset")) {
				Intent intent = new Intent("am_msg_myfolder_reset");
				intent.putExtra("content", params);
				intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
			} else if (head.equals("Part")) {
				Intent intent = new Intent("am_msg_part");
				intent.putExtra("content", params);
				intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
			} else if (head.equals("User")) {
				Intent intent = new Intent("am_msg_user");
				intent.putExtra("content", params);
				intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
				if (params != null) {
					String userId = params.get(0);
					String name = params.get(2);
					if (userId.equals(AppConfig.getUserId(getBaseContext()))) {
						AppConfig.myName = name;

						Intent intent2 = new Intent("msg_my_name_broadcast");
						intent2.putExtra("name", "");
						intent2.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
						sendBroadcast(intent2);
					}
				}
			} else if (head.equals("OrganizationEnd")) {
				Intent intent = new Intent("am_msg_organizationend");
				intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
			} else if (head.equals("SearchEnd")) {
				Intent intent = new Intent("am_msg_searchend");
				intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
			} else if (head.indexOf("USERSTATUS#") >= 0) {
				logMessage("[AtSmartService] rcv USER STATUS param:" + params, 0);
				
				Intent intent = new Intent("am_msg_userstatus");
				intent.putExtra("content", head);
				intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
			} else if (head.equals("SETID")) {
				Intent intent = new Intent("am_msg_setid");
				intent.putExtra("content", params);
				intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
			} else if (head.equals("SetID")) {
				Intent intent = new Intent("am_msg_setid");
				intent.putExtra("content", params);
				intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
			} else if (head.equals("NoGrade")) {
				Intent intent = new Intent("am_msg_nograde");
				intent.putExtra("content", params);
				intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
			} else if (head.equals("NOTIFY") && params.size() >= 5) {
				if (params.size() > 5 && params.get(5).equals("[MESSAGE]") ) {
					logMessage("[AtSmartService] rcv NEW MESSAGE Start ======== ", 0);
					String msgId = params.get(0);
					String sender = params.get(1);
					String date = params.get(2);
					String subject = params.get(3);
					String content = params.get(4);
					String url = "";
					
					String s[] = sender.split("\n");
					if (s.length > 2) {
						url = s[2];
					}
					
					if (alarmEnabled) {
						if (AppConfig.isAppBackground(this)) {
							AppConfig.badgeCount++;
						}
					}
					
					if(!AppConfig.isMessageTabUsed())
					{
						logMessage("[AtSmartService] rcv NEW MESSAGE USE MessageTab false", 0);
						logMessage("[AtSmartService] rcv NEW MESSAGE SEND SUCCESS1", 0);
						sendMessage("SUCCESS\t" + msgId);
						return;
					}
					
					String senderId = s[0];
					String senderName = s[1];
					
					String m[] = content.split("\n");
					String id;
					String file = "";
					String orgName = "";
					String dept = "";
					String newMsg = "";
					
					if (m.length < 5) {
						newMsg = content;
						id = msgId;
					} else if (m.length > 4) {
						id = m[0];
						file = m[1];
						orgName = m[2];
						dept = m[3];
					} else {
						id = "";
					}
					
					for(int k=4;k<m.length;k++){
						if(!newMsg.equals("")) newMsg+="\n";
						newMsg += m[k];
					}
					
					int pos = -1;
					String fileName = "";
					if (file.indexOf("/") >= 0) {
						pos = file.lastIndexOf('/');
						fileName = file.substring(pos + 1);
					} else if (file.indexOf("\\") >= 0) {
						pos = file.lastIndexOf('\\');
						fileName = file.substring(pos + 1);
					} else {
						fileName = file;
					}
					
					int selectCnt;
					
					try {
						selectCnt = ChatDatabase.getInstance(this).countMessage(id, senderId);
					} catch (Exception ex) {
						selectCnt = 0;
					}
					
					if (subject.startsWith("{SIZEINFO")) {
						subject = "";
						logMessage("[AtSmartService] rcv NEW MESSAGE subject has {SIZEINFO delete. subject:" + subject, 0);
					}
					
					if (newMsg.indexOf("{RTF}") >= 0) {
						newMsg = newMsg.substring(0, newMsg.indexOf("{RTF}"));
						logMessage("[AtSmartService] rcv NEW MESSAGE content has {RTF} delete. content:", 0);
					}
					
					logMessage("[AtSmartService] rcv NEW MESSAGE select count Check:" + selectCnt + " , msgId:" + id + " , senderId:" + senderId + ", content: , subject:" + subject, 0);
					
					if (selectCnt != 0) {
						logMessage("[AtSmartService] rcv NEW MESSAGE SEND SUCCESS2", 0);
						sendMessage("SUCCESS\t" + msgId);
						return;
					}

					boolean isBlocked = AttachmentUtil.isSenderBlocked(this, senderId);
					ChatDatabase.getInstance(this).insertMessage(id, senderId, senderName, url, subject, newMsg, orgName, dept, fileName, isBlocked,  date);
					
					logMessage("[AtSmartService] rcv NEW MESSAGE SEND SUCCESS3", 0);
					sendMessage("SUCCESS\t" + msgId);

					String msgList[] = new String[5];
					msgList[0] = senderName;
					msgList[1] = subject;
					msgList[2] = senderId;
					
					// kept for the notification shown when the reserved period ends
					if (alarmEnabled && AppConfig.isAppBackground(this)) {
						msgList[3] = "Y";
						lastMessage = "MESSAGE";
						lastPayload = msgList;
						return;
					}
					if (alarmEnabled) {
					    msgList[4] = "Y";
					} else {
					    msgList[4] = "N";
					}

					Message message = handler.obtainMessage(98, msgList);
					handler.sendMessage(message);
					logMessage("[AtSmartService] rcv NEW MESSAGE END ======== ", 0);
					return;
				} else if (params.get(3).equals("CHAT")) {
					logMessage("[AtSmartService] rcv NEW CHAT Start ======== ", 0);
					String msgId = params.get(0);
					String sender = params.get(1);
					String dateTime = params.get(2);
                    
                    try {
						if (dateTime.indexOf("_") >= 0) {
							int pos = dateTime.indexOf("_");
							dateTime = dateTime.substring(pos+1);
						}
                	} catch(Exception e) {
						logException(e);
                	}
					
					if (alarmEnabled) {
						if (AppConfig.isAppBackground(this)) {
							AppConfig.badgeCount++;
						}
					}
					
					if(!AppConfig.isChatTabUsed())
					{
						sendMessage("SUCCESS\t" + msgId);
		                logMessage("[AtSmartService] rcv NEW CHAT USE ChattingTab false", 0);
						return;
					}

					String msg = params.get(4);
					if (msg.startsWith("<FONT")) {
						// remove html tags
						int pos = msg.indexOf(">");
						msg = msg.substring(pos+1);
						logMessage("[AtSmartService] rcv NEW CHAT has <FONT> TAG delete.. message:" + msg, 0);
					}

					if(!AppConfig.isAttachAllowed() && msg.indexOf("ATTACH://") == 0){
						sendMessage("SUCCESS\t" + msgId);
						return;
					}
					
					String roominfo = params.get(5);
					String roomJsonString = "";
					String senderId = "";
					String senderName = "";
					String dept = "";
					
					short line = 0;
					for (int i = 0; i < sender.length(); i++) {
						if (sender.charAt(i) == '\n') {
							line++;
						} else if (line == 0) {
							senderId += sender.charAt(i);
						} else if (line == 1) {
							senderName += sender.charAt(i);
						} else if (line == 2) {
							dept += sender.charAt(i);
						}
					}
					
					String roomId = "";
					String users = "";
					String userNames = "";
					String chatId = "";
					short type = 0;

					for (int i = 0; i < roominfo.length(); i++) {
						if (roominfo.charAt(i) == '\n') {
							type++;
						} else if (type == 0) {
							roomId += roominfo.charAt(i);
						} else if (type == 1) {
							users += roominfo.charAt(i);
						} else if (type == 2) {
							userNames += roominfo.charAt(i);
						} else if (type == 3) {
							chatId += roominfo.charAt(i);
						} else if (type == 4) {
							roomJsonString += roominfo.charAt(i);
						}
					}
					ArrayList<ArrayList<String>> roomIds = ChatDatabase.getInstance(this).getRoomsById(roomId);
                    logMessage("[AtSmartService] rcv NEW CHAT roomId:" + roomId + ", room count:" + roomIds.size() + ", Message:, userNames:" + userNames + ", roomName:" + roomJsonString + ",  USE ChatRoomName " + AppConfig.isChatRoomNameUsed(), 0);
					String roomName = roomJsonString;
					
					if (roomIds.size() == 0) {
						if (msg.indexOf("[READ_COMPLETE]") < 0 && !msg.equals("[ROOM_OUT]") && !msg.equals("[ROOM_IN]") && !msg.equals("[ROOM_CLOSE]") && !msg.equals("[DELETE_CHAT]") && !msg.equals("[DELETE_MESSAGE]") && !msg.equals("[DELETE_MESSAGE_ALL]") && !msg.equals("[DELETE_ALARM]") && !msg.equals("[DELETE_ALARM_ALL]") && !msg.equals("[ROOM_NAME]")){
							if(AppConfig.isChatRoomNameUsed()){
								if(roomJsonString != null && !roomJsonString.trim().equals("")){
									roomName = new JSONObject(roomJsonString).getString("RoomName");
								}else{
									roomName = "";
								}

								ChatDatabase.getInstance(this).insertChatRoom(roomId , users, userNames, dateTime, msg, roomName);
							}else{
								ChatDatabase.getInstance(this).insertRoomMessage(roomId,users, userNames, dateTime, msg);
								ChatDatabase.getInstance(this).refreshRoom(roomId);
							}
						}
					} else {
						roomId = roomIds.get(0).get(0);
						if (msg.equals("[ROOM_OUT]")) {
							if (roomId == null || !roomId.startsWith("GROUP_")) {
								sendMessage("SUCCESS\t" + msgId);
								return;
							}
							ChatDatabase.getInstance(this).addRoomNotice(roomId, dateTime,
									senderName + getString(R.string.outMessage),senderId.equals(AppConfig.getUserId(this)));
							
							String[] trueBool = AttachmentUtil.getRoomUserIndexes(users, senderId) ;
							ArrayList<String> alList = AttachmentUtil.splitToList(users);
							ArrayList<String> alName = AttachmentUtil.splitToList(userNames);
							if(trueBool.length > 0 )
							{
								String updateUsers = "";
								String updateUserNames = "";
								
								for (int i = 0; i < alList.size(); i++) {
									if (!alList.get(i).equals(senderId)) {
										if (!updateUsers.equals("")) {
											updateUsers += ",";
											updateUserNames += ",";
										}
										updateUsers += alList.get(i);
										updateUserNames += alName.get(i);
									}
								}
								ChatDatabase.getInstance(this).updateRoomInfo(roomId, updateUsers, updateUserNames, "N");
							}
						} else if (msg.equals("[ROOM_IN]")) {
							String joinedUsers = senderId + "," + users;
							String updateUsers = AttachmentUtil.removeDuplicates(joinedUsers);
							String updateUserNames = AttachmentUtil.filterNames(senderName + "," + userNames, joinedUsers);
							
							ChatDatabase.getInstance(this).addRoomNotice(roomId,  dateTime,
									senderName + getString(R.string.gsInMessage),senderId.equals(AppConfig.getUserId(this)));
							
							ChatDatabase.getInstance(this).updateRoomInfo(roomId, updateUsers, updateUserNames, "N");
						} else if (msg.equals("[ROOM_CLOSE]")) {
							if (!AttachmentUtil.isSenderBlocked(this, senderId)) {
								sendMessage("SUCCESS\t" + msgId);
								return;
							}
							ChatDatabase.getInstance(this).deleteRoom(roomId);
							ChatDatabase.getInstance(this).deleteRoomMessages(roomId);
                            AppConfig.chatRoomIds.remove(roomId);
                            ChatDatabase.getInstance(this).clearRoomFlags(roomId);
						} else if (msg.equals("[DELETE_CHAT]")) {
							logMessage("[AtSmartService] rcv NEW CHAT message indexof [DELETE_CHAT]" , 0);
							dateTime = AttachmentUtil.currentDateString();
							
							ChatDatabase.getInstance(this).addRoomNotice(roomId, dateTime,
									getString(R.string.delete_chat),senderId.equals(AppConfig.getUserId(this)));
							ChatDatabase.getInstance(this).markChatDeleted(chatId, getString(R.string.delete_chat));
						} else if(msg.equals("[ROOM_NAME]")){
							logMessage("[AtSmartService] rcv NEW CHAT message indexof [ROOM_NAME]" , 0);
							if(AppConfig.isChatRoomNameUsed()){
								if(roomJsonString != null && !roomJsonString.trim().equals("")){
									roomName = new JSONObject(roomJsonString).getString("RoomName");
								}else{
									roomName = "";
								}
								logMessage("[AtSmartService] rcv NEW CHAT message indexof [ROOM_NAME] update roomId:"+roomId+", roomName:"+roomName+", type:"+type, 0);
								ChatDatabase.getInstance(this).updateRoomName(roomId, roomName, 0);
							}
						} else if (msg.indexOf("[READ_COMPLETE]") < 0) {
							ChatDatabase.getInstance(this).addRoomNotice(roomId,  dateTime, msg,senderId.equals(AppConfig.getUserId(this)));
						}
					}
					
					if (msg.indexOf("[READ_COMPLETE]") < 0) {
						logMessage("[AtSmartService] rcv NEW CHAT message indexof not [READ_COMPLETE]" , 0);
						boolean isDulpicateMsg=false;
						String newMsg = msg;
						if (newMsg.equals("[ROOM_OUT]")) {
							newMsg = senderName + getString(R.string.outMessage);
						} else if (newMsg.equals("[ROOM_IN]")) {
							newMsg = senderName + getString(R.string.gsInMessage);
						}
						int r = ChatDatabase.getInstance(this).countDuplicate(roomId, chatId, newMsg);
						
						if(r>0){
							isDulpicateMsg=true;
						}
						logMessage("[AtSmartService] rcv NEW CHAT isDulpicateMsg:" + isDulpicateMsg + ", msg:, msg Count:" + r + ", chatId:" +chatId + " , roomId:" + roomId, 0);
						if (isDulpicateMsg) {
							sendMessage("SUCCESS\t" + msgId);
							return;
						}
						if (msg.equals("[ROOM_OUT]")) {
                        	if(roomId == null || !roomId.startsWith("GROUP_"))
                        	{
								sendMessage("SUCCESS\t" + msgId);
								return;
							}
                        	ChatDatabase.getInstance(this).insertChat(chatId, roomId, senderId, senderName, dept, dateTime, senderName + getString(R.string.outMessage), users, true, true);
						} else if (!msg.equals("[DELETE_CHAT]") && !msg.equals("[DELETE_MESSAGE]") && !msg.equals("[DELETE_MESSAGE_ALL]") && !msg.equals("[DELETE_ALARM]") && !msg.equals("[DELETE_ALARM_ALL]") && !msg.equals("[ROOM_NAME]")) {
							if (msg.equals("[ROOM_IN]")) {
								ChatDatabase.getInstance(this).insertChat(chatId, roomId, senderId, senderName, dept, dateTime, senderName + getString(R.string.gsInMessage), users, true, true);
							} else if (!msg.equals("[ROOM_CLOSE]")) {
								ChatDatabase.getInstance(this).insertChat(chatId, roomId, senderId, senderName, dept, dateTime, msg, users, true, true);
							} else {
								ChatDatabase.getInstance(this).insertChat(chatId, roomId, senderId, senderName, dept, dateTime, msg, users, true, true);
							}
						} else {
							sendMessage("SUCCESS\t" + msgId);
						}
					} else {
						boolean unReadCompleteAll = AppConfig.isUnreadCompleteAll();
						logMessage("[AtSmartService] rcv NEW CHAT message [READ_COMPLETE] unReadCompleteAll:" + unReadCompleteAll, 0);

						if(unReadCompleteAll){
							logMessage("[AtSmartService] rcv NEW CHAT unReadCompleteAll roomid:" + roomId + ", senderId:" + senderId + " , date:"+ dateTime + " , chatId:" + chatId, 0);
							String userArr = ChatDatabase.getInstance(this).getUnreadUserNames(roomId, senderId, dateTime);
							sendMessage("SUCCESS\t" + msgId);
							logMessage("[AtSmartService] rcv NEW CHAT unReadCompleteAll userArr:" + userArr, 0);

							if(userArr != null)
							{
								Intent intent = new Intent("msg_chat_broadcast");
                                intent.putExtra("title",userArr);
                                intent.putExtra("content",msg);
                                intent.putExtra("userIds",users);
                                intent.putExtra("talkId",senderId);
                                intent.putExtra("RoomId",roomId);
								intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
								LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
								return;
							}
						} else {
							ChatDatabase.getInstance(this).markRead(chatId, senderId);
						}
					}
					sendMessage("SUCCESS\t" + msgId);
					
					String msgList[] = new String[8];
					if (msg.indexOf("[READ_COMPLETE]")==0) {
						msgList[0] = chatId;
					} else if (msg.indexOf("[ROOM_IN]")!=0 && msg.indexOf("[ROOM_OUT]")!=0) {
						if (msg.indexOf("[ROOM_NAME]")==0){
							msgList[0] = roomName;
						}else {
							msgList[0] = senderName + getString(R.string.talk);
						}
					} else {
						msgList[0] = senderName;
					}
					msgList[1] = msg;
					msgList[2] = users;
					msgList[3] = senderId;
					msgList[4] = roomId;
					msgList[5] = chatId;
					
					// kept for the notification shown when the reserved period ends
					if (alarmEnabled && AppConfig.isAppBackground(this)) {
						// no last message for control messages
						if (msg.indexOf("[READ_COMPLETE]") < 0 && !msg.equals("[ROOM_OUT]") && !msg.equals("[ROOM_IN]") &&
								!msg.equals("[ROOM_CLOSE]") && !msg.equals("[DELETE_CHAT]") && !msg.equals("[DELETE_MESSAGE]") &&
								!msg.equals("[DELETE_MESSAGE_ALL]") && !msg.equals("[DELETE_ALARM]") && !msg.equals("[DELETE_ALARM_ALL]") && !msg.equals("[ROOM_NAME]")) {
							msgList[6] = "Y";
							lastMessage = "CHAT";
							lastPayload = msgList;
						}
						return;
					}
					if (alarmEnabled) {
					    msgList[7] = "Y";
					} else {
					    msgList[7] = "N";
					}
					
					if (!alarmEnabled) {
						Message message = handler.obtainMessage(20, msgList);
						handler.sendMessage(message);
					}
					logMessage("[AtSmartService] rcv NEW CHAT END ======== ", 0);
					return;
				} else if (params.size() > 5 && (params.get(5).startsWith(getString(R.string.sndreceive) )|| params.get(5).startsWith(getString(R.string.snd)) )) {
					try {
						String msgId = params.get(0);
						String sender = params.get(1);
						String date = params.get(2);
						String subject = params.get(3);
						String content = params.get(4);
						String url = "";
						
						if (alarmEnabled) {
							if (AppConfig.isAppBackground(this)) {
								AppConfig.badgeCount++;
							}
						}

						if(!AppConfig.isNotifyTabUsed())
						{
							sendMessage("SUCCESS\t" + msgId);
							logMessage("[AtSmartService] rcv NEW NOTIFY USE NotifyTab False" , 0);
							return;
						}
						
						if (params.size() == 6) {
							url = params.get(5);
						}
						
						boolean isBlocked = AttachmentUtil.isSenderBlocked(this, sender);
						if(!isBlocked)
						{
							int selectCnt;
							
							try {
								selectCnt = ChatDatabase.getInstance(this).countNotify(msgId, sender);
							} catch(Exception e) {
								selectCnt = 0;
							}
							
							logMessage("[AtSmartService] rcv NEW NOTIFY select count Check:" + selectCnt + ", msgId:" + msgId + ", sender:" + sender + ", title:" + subject + ", content:" + content, 0);
							
							if (selectCnt != 0) {
								sendMessage("SUCCESS\t" + msgId);
								return;
							}

							String realTitle = content;
							if(realTitle.indexOf(getString(R.string.sndreceive))>=0){
								realTitle = realTitle.substring(realTitle.indexOf(getString(R.string.sndreceive))+7);
								realTitle = realTitle.replace("\n", "<br>");
							}
							
							ChatDatabase.getInstance(this).insertNotify(msgId, AppConfig.getUserId(this), sender, date, subject, realTitle, url);
							
							sendMessage("SUCCESS\t" + msgId);
							
							String[] msgList = new String[4];
							if (sender.indexOf("\n") >= 0) {
								msgList[0] = sender.substring(sender.indexOf("\n") + 1);
								if (msgList[0].indexOf("\n") >= 0) {
									msgList[0] = msgList[0].substring(0, msgList[0].indexOf("\n"));
								}
							} else {
								msgList[0] = sender;
							}
							
							msgList[1] = realTitle.replace("\n", "<br>");
							
							// kept for the notification shown when the reserved period ends
							if (alarmEnabled && AppConfig.isAppBackground(this)) {
								msgList[2] = "Y";
								lastMessage = "NOTIFY";
								lastPayload = msgList;
								return;
							}
							if (alarmEnabled) {
							    msgList[3] = "Y";
							} else {
							    msgList[3] = "N";
							}
							
							Message message = handler.obtainMessage(21, msgList);
							handler.sendMessage(message);
							return;
						}
						sendMessage("SUCCESS\t" + msgId);
						return;
					} catch (Exception ex) {
						logException(ex);
						return;
					}
				} else if (params.get(4).equals("#$TAB_LOCK$#")) {
					try {
						logMessage("[AtSmartService] Service rcv TAB_LOCK value:" + params.get(3), 0);
						if (params.get(3) != null) {
							String m[] = params.get(3).split(",");
							if (m != null) {
								String msgId = params.get(0);

								String m2[] = m[0].split(":");
								logMessage("[AtSmartService] Service rcv TAB_CHANGE_BUDDY value:" + m2[1], 0);
								ChatDatabase.getInstance(this).setPref("LOCKBUDDY", m2[1]);

								String m3[] = m[1].split(":");
								logMessage("[AtSmartService] Service rcv TAB_CHANGE_ORG value:" + m3[1], 0);
								ChatDatabase.getInstance(this).setPref("LOCKORG", m3[1]);

								sendMessage("SUCCESS\t" + msgId);

								Intent intent = new Intent("msg_change_buddy_lock");
								intent.putExtra("content", m2[1]);
								intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
								LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);

								Intent intent2 = new Intent("msg_change_org_lock");
								intent2.putExtra("content", m3[1]);
								intent2.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
								LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent2);
							}
						}
					} catch (Exception ex) {
						AppConfig.logError(getBaseContext(), ex);
					}
				}
				else if(params.get(3).equals("#$RESET_PASSWORD$#")) {
					logMessage("[AtSmartService] Service rcv RESET_PASSWORD", 0);
					if(params.get(4) != null)
					{
						try {
							String msgId = params.get(0);
							String pwd = params.get(4);
							ChatDatabase.getInstance(this).setPref("USERPASSWORD", pwd);

							sendMessage("SUCCESS\t" + msgId);
							logMessage("[AtSmartService] Service rcv RESET_PASSWORD saved", 0);
							Intent intent = new Intent("msg_reset_new_password");
							intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
							LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
						} catch (Exception ex) {
							logException(ex);
						}
					}
				}
				else if(params.get(3).equals("#$DEVICELOCK_CLEAR$#")) {
					logMessage("[AtSmartService] Service rcv DEVICELOCK_CLEAR", 0);

					AppConfig.deviceLocked = false;
					AppConfig.deviceLockKey = "";

					String msgId = params.get(0);
					ChatDatabase.getInstance(getApplicationContext()).setPref("pwdIncorrectCount", "0");
					ChatDatabase.getInstance(getApplicationContext()).setPref("authorization", "Y");
					ChatDatabase.getInstance(getApplicationContext()).setPref("PIN_MAIN_CODE", "");
					ChatDatabase.getInstance(getApplicationContext()).setPref("PIN_MAIN", "OFF");
					ChatDatabase.getInstance(getApplicationContext()).setPref("PIN_MAIN_TYPE", "");

					Intent intent = new Intent("am_authorization");
					intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
					LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
					
					sendMessage("SUCCESS\t" + msgId);

				}else if((params.size() > 5 && params.get(5).equals("#$LOGOUT_SERVICE$#")) || params.get(3).equals("#$LOGOUT_SERVICE$#")) {

					logMessage("[AtSmartService] Service rcv LOGOUT_SERVICE", 0);
					ChatDatabase.getInstance(getApplicationContext()).clearAll();
                    deleteAttachmentFiles();
					try {
						SharedPreferences pref = this.getSharedPreferences("talkConfig", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = pref.edit();
						editor.clear();
						editor.commit();
					} catch (Exception e) {}
					
					sendMessage("SUCCESS\t" + params.get(0));
					sendMessage("MobileICN\t" + AppConfig.getUserId(getApplicationContext()) + "\t0");
					
					logMessage("SERVICE 1", 0);
		            switch (21) {
			            case 11:
			            	sendMessage("RequestLogout\t" + AppConfig.getUserId(getApplicationContext()));
			            	logMessage("SERVICE 2", 0);
			                break;
			            default:
			            	break;
		            }
		            
					logMessage("SERVICE 3", 0);
					ChatDatabase.getInstance(getApplicationContext()).setPref("USERID", "");
					ChatDatabase.getInstance(getApplicationContext()).setPref("USERPASSWORD","");
					ChatDatabase.getInstance(getApplicationContext()).setPref("USERNAME","");
					ChatDatabase.getInstance(getApplicationContext()).setPref("USERNICKNAME","");
					ChatDatabase.getInstance(getApplicationContext()).setPref("TEMPUSERID","");
					
					AppConfig.setLoginId("");
					AppConfig.setLoginPassword("");

					Message message = handler.obtainMessage(67);
					handler.sendMessageDelayed(message,10000);
					
					Intent intent = new Intent("logout");
					intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
					LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);

	                Intent i = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
	                i.putExtra("badge_count", 0);
	                i.putExtra("badge_count_package_name", "kr.co.zalsania.atsmart.basic");
	                i.putExtra("badge_count_class_name", "kr.co.zalsania.atsmart.basic.AtSmart");
	                sendBroadcast(i);
				}
				else if(params.get(3).equals("#$TRANSFER_SERVICE$#") ) {
					sendMessage("SUCCESS\t" + params.get(0));
                    
					ChatDatabase.getInstance(getApplicationContext()).setPref("USERID", "");
					ChatDatabase.getInstance(getApplicationContext()).setPref("USERPASSWORD","");
					ChatDatabase.getInstance(getApplicationContext()).setPref("USERNAME","");
					ChatDatabase.getInstance(getApplicationContext()).setPref("USERNICKNAME","");
					ChatDatabase.getInstance(getApplicationContext()).setPref("TEMPUSERID","");
					
					AppConfig.setLoginId("");
					AppConfig.setLoginPassword("");

					Message message = handler.obtainMessage(67);
					handler.sendMessageDelayed(message,10000);
					
					Intent intent = new Intent("logout");
					intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
					LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
					
					AppConfig.setBadgeCount(getApplicationContext(), 0);

	                Intent i = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
	                i.putExtra("badge_count", 0);
	                i.putExtra("badge_count_package_name", "kr.co.zalsania.atsmart.basic");
	                i.putExtra("badge_count_class_name", "kr.co.zalsania.atsmart.basic.AtSmart");
	                sendBroadcast(i);
				}
				else {
					
					String msgId = params.get(0);
					String sender = params.get(1);
					String date = params.get(2);
					String title = params.get(3);
					String content = params.get(4);
					String url = "";
					
					logMessage("[AtSmartService] NOTIFY OTHER param size:" + params.size() + ", param:" + params, 0);
					if (alarmEnabled) {
						if (AppConfig.isAppBackground(this)) {
							AppConfig.badgeCount++;
						}
					}

					if (params.size() >= 6) {
						if (params.get(5) != null && params.get(5).equals("[MESSAGE_READ]")) {
							logMessage("[AtSmartService] MESSAGE_READ msgid:" + msgId, 0);
							sendMessage("SUCCESS\t" + msgId);
							ChatDatabase.getInstance(getApplicationContext()).markMessageRead(params.get(4));
							Intent intent = new Intent("msg_message_read_broadcast");
							intent.putExtra("msgId", params.get(4));
							intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
							LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
							return;
						}else if (params.get(5) != null && params.get(5).equals("[ALARM_READ]")) {
							logMessage("[AtSmartService] ALARM_READ msgid:" + msgId, 0);
							sendMessage("SUCCESS\t" + msgId);
							ChatDatabase.getInstance(getApplicationContext()).updateField(params.get(4), "cRead", "Y");
							Intent intent = new Intent("msg_alarm_read_broadcast");
							intent.putExtra("msgId", params.get(4));
							intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
							LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
							return;
						}else if (params.get(5) != null && params.get(5).equals("[DELETE_MESSAGE]")) {
							logMessage("[AtSmartService] rcv DELETE_MESSAGE msgId:" + msgId, 0);
							sendMessage("SUCCESS\t" + msgId);
							ChatDatabase.getInstance(AtSmartManager.getAppContext()).deleteMessage(params.get(4));
							Intent intent = new Intent("msg_message_delete_broadcast");
							intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
							LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
							return;
						}else if (params.get(5) != null && params.get(5).equals("[DELETE_MESSAGE_ALL]")) {
							ChatDatabase.getInstance(this).deleteAllMessages(params.get(4));
							sendMessage("SUCCESS\t" + msgId);
							logMessage("[AtSmartService] rcv NEW CHAT DELETE_MESSAGE_ALL ", 0);
							Intent intent = new Intent("msg_message_delete_broadcast");
							intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
							LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
							return;
						} else if (params.get(5) != null && params.get(5).equals("[DELETE_ALARM]")) {
							sendMessage("SUCCESS\t" + msgId);
							logMessage("[AtSmartService] rcv DELETE_ALARM chatId:" + msgId, 0);
							ChatDatabase.getInstance(AtSmartManager.getAppContext()).deleteAlarm(params.get(4));
							Intent intent = new Intent("msg_alarm_delete_broadcast");
							intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
							LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
							return;
						}else if (params.get(5) != null && params.get(5).equals("[DELETE_ALARM_ALL]")) {
							ChatDatabase.getInstance(this).deleteAllAlarms(params.get(4));
                	        sendMessage("SUCCESS\t" + msgId);
                	        logMessage("[AtSmartService] rcv NEW CHAT DELETE_ALARM_ALL", 0);
							Intent intent = new Intent("msg_alarm_delete_broadcast");
							intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
							LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
							return;
						}
						url = params.get(5);
					}
					
					if(!title.equals("#$LOGOUT_SERVICE$#") && !title.equals("#$TRANSFER_SERVICE$#") && !title.equals("#$DELETED_SERVICE$#")) {
						if(!AppConfig.isNotifyTabUsed())
						{
							logMessage("[AtSmartService] rcv NEW NOTIFY USE NotifyTab False" , 0);
							sendMessage("SUCCESS\t" + msgId);
							return;
						}
						
						int selectCnt;
						try {
							selectCnt = ChatDatabase.getInstance(this).countNotify(msgId, sender);
						} catch(Exception e) {
							selectCnt = 0;
						}
						
						logMessage("[AtSmartService] rcv NEW NOTIFY select count Check2:" + selectCnt + ", msgId:" + msgId + ", sender:" + sender + ", title:" + title + ", content:" + content + ", date:" + date + ", url:" + url, 0);
						
						if (selectCnt != 0) {
							sendMessage("SUCCESS\t" + msgId);
							return;
						}
						
						ChatDatabase.getInstance(this).insertNotify(msgId, AppConfig.getUserId(this), sender, date, title, content, url);
						sendMessage("SUCCESS\t" + msgId);
					}
					
					String msgList[] = new String[4];
					msgList[0] = sender;
					msgList[1] = title;
					
					if(title.equals("#$LOGOUT_SERVICE$#"))
					{
						ChatDatabase.getInstance(getApplicationContext()).clearAll();
                        deleteAttachmentFiles();
						
						sendMessage("SUCCESS\t" + msgId);
						sendMessage("MobileICN\t" + AppConfig.getUserId(getApplicationContext()) + "\t0");

						ChatDatabase.getInstance(getApplicationContext()).setPref("USERID", "");
						ChatDatabase.getInstance(getApplicationContext()).setPref("USERPASSWORD","");
						ChatDatabase.getInstance(getApplicationContext()).setPref("USERNAME","");
						ChatDatabase.getInstance(getApplicationContext()).setPref("USERNICKNAME","");
						ChatDatabase.getInstance(getApplicationContext()).setPref("TEMPUSERID","");

						AppConfig.setLoginId("");
						AppConfig.setLoginPassword("");

						Message message = handler.obtainMessage(67);
						handler.sendMessageDelayed(message,10000);
						
						Intent intent = new Intent("logout");
						intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
						LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
						
						AppConfig.setBadgeCount(getApplicationContext(), 0);

		                Intent i = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		                i.putExtra("badge_count", 0);
		                i.putExtra("badge_count_package_name", "kr.co.zalsania.atsmart.basic");
		                i.putExtra("badge_count_class_name", "kr.co.zalsania.atsmart.basic.AtSmart");
		                sendBroadcast(i);
					}
					else if(title.equals("#$TRANSFER_SERVICE$#"))
					{
						sendMessage("SUCCESS\t" + msgId);
						ChatDatabase.getInstance(getApplicationContext()).setPref("USERID", "");
						ChatDatabase.getInstance(getApplicationContext()).setPref("USERPASSWORD","");
						ChatDatabase.getInstance(getApplicationContext()).setPref("USERNAME","");
						ChatDatabase.getInstance(getApplicationContext()).setPref("USERNICKNAME","");
						ChatDatabase.getInstance(getApplicationContext()).setPref("TEMPUSERID","");

						AppConfig.setLoginId("");
						AppConfig.setLoginPassword("");
						Message message = handler.obtainMessage(67);
						handler.sendMessageDelayed(message,10000);
						
						Intent intent = new Intent("logout");
						intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
						LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
						
						AppConfig.setBadgeCount(getApplicationContext(), 0);

		                Intent i = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		                i.putExtra("badge_count", 0);
		                i.putExtra("badge_count_package_name", "kr.co.zalsania.atsmart.basic");
		                i.putExtra("badge_count_class_name", "kr.co.zalsania.atsmart.basic.AtSmart");
		                sendBroadcast(i);
					}
					
					// kept for the notification shown when the reserved period ends
					if (alarmEnabled && AppConfig.isAppBackground(this)) {
						msgList[2] = "Y";
						lastMessage = "NOTIFY";
						lastPayload = msgList;
						return;
					}
					if (alarmEnabled) {
					    msgList[3] = "Y";
					} else {
					    msgList[3] = "N";
					}
					
					Message message = handler.obtainMessage(21, msgList);
					handler.sendMessage(message);
				}
			}
			else if(head.equals("Name") && params.size() == 2 && params.get(0).equals(AppConfig.getUserId(this)))
			{
				String temp[];
				try
				{
					logMessage("[AtSmartService] rcv Name:" + params, 0);
					ChatDatabase.getInstance(this).setPref("USERNAME", AttachmentUtil.normalizeName(params.get(1)));
					AppConfig.setUserName(params.get(1));
					currentUser = params.get(0);
					
					temp = params.get(1).split("#");
					if(temp.length > 2)
					{
						ChatDatabase.getInstance(this).setPref("MYPARTNAME", temp[2]);
					}
					
					Message message = handler.obtainMessage(80, null);
					handler.sendMessage(message);
				}
				catch (Exception e) {
					logException(e);
					return;
				}
				
				try
				{
					if( temp.length > 16 && (temp[16].equals("1") || temp[16].equals("0")))
					{
						logMessage("[AtSmartService] Service rcv BUDDY LOCK CHECK: " + temp[16], 0);
	                    ChatDatabase.getInstance(this).setPref("LOCKBUDDY", temp[16]);
                    }
	                else
	                {
	                	logMessage("[AtSmartService] Service rcv BUDDY LOCK CHECK2: 1", 0);
	                	ChatDatabase.getInstance(this).setPref("LOCKBUDDY", "1");
	                }
					
					if( temp.length > 17 && (temp[17].equals("1") || temp[17].equals("0")))
					{							
						logMessage("[AtSmartService] Service rcv ORG LOCK CHECK: " + temp[17], 0);
						ChatDatabase.getInstance(this).setPref("LOCKORG", temp[17]);
					}
					else {
						logMessage("[AtSmartService] Service rcv ORG LOCK CHECK2: 1", 0);
						ChatDatabase.getInstance(this).setPref("LOCKORG", "1");
					}
					
					Intent intent = new Intent("msg_buddy_restart_service");
					intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
					LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
					
                    Intent intent1 = new Intent("msg_org_restart_service");
                    intent1.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent1);
					
                    Intent intent2 = new Intent("msg_mobile_info_update");
                    intent2.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent2);
					
					startWorker();
				}
				catch (Exception e) {
					try {
						logException(e);
					} catch (Exception e2) {
						logException(e2);
					}
				}
			}
			else if(head.equals("UserName") && params.size() >= 2)
			{
				Intent intent = new Intent("msg_userpopup");
				intent.putExtra("userId",params.get(0));
				intent.putExtra("userName",params.get(1));
				intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
			}
			else if(head.equals("DUALCONNECTION")) {
				logMessage("[AtSmartService] rcv DUALCONNECTION", 0);
				Intent i = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
                i.putExtra("badge_count", 0);
                i.putExtra("badge_count_package_name", "kr.co.zalsania.atsmart.basic");
                i.putExtra("badge_count_class_name", "kr.co.zalsania.atsmart.basic.AtSmart");
                sendBroadcast(i);
				AppConfig.setBadgeCount(getApplicationContext(), 0);

                ChatDatabase.getInstance(getApplicationContext()).setPref("ISPERSONAL","N");
                
                NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancel(R.anim.abc_grow_fade_in_from_bottom);
                nm.cancel(1);
                
				ChatDatabase.getInstance(getApplicationContext()).setPref("USERID", "");
				ChatDatabase.getInstance(getApplicationContext()).setPref("USERPASSWORD","");
				ChatDatabase.getInstance(getApplicationContext()).setPref("USERNAME","");
				ChatDatabase.getInstance(getApplicationContext()).setPref("USERNICKNAME","");
				ChatDatabase.getInstance(getApplicationContext()).setPref("TEMPUSERID","");
				
				AppConfig.setLoginId("");
				AppConfig.setLoginPassword("");
				
				Intent k = new Intent("am_dual_connection");
				k.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(k);
				stopService(new Intent(getApplicationContext(), AtSmartService.class));
				
			} else if(head.equals("LOGOUT_SERVICE")) {
                
				ChatDatabase.getInstance(getApplicationContext()).setPref("USERID", "");
				ChatDatabase.getInstance(getApplicationContext()).setPref("USERPASSWORD","");
				ChatDatabase.getInstance(getApplicationContext()).setPref("USERNAME","");
				ChatDatabase.getInstance(getApplicationContext()).setPref("USERNICKNAME","");
				ChatDatabase.getInstance(getApplicationContext()).setPref("TEMPUSERID","");
				
				AppConfig.setLoginId("");
				AppConfig.setLoginPassword("");
				ChatDatabase.getInstance(getApplicationContext()).clearAll();
				
                deleteAttachmentFiles();
				
				try {
					SharedPreferences pref = this.getSharedPreferences("talkConfig", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					editor.clear();
					editor.commit();
				} catch (Exception e) {
				}
				
				Intent i = new Intent("logout");
				i.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(i);
				
				stopService(new Intent(getApplicationContext(), AtSmartService.class));
			}
			else if(head.equals("CONFIG") && params.size() == 2) {
				if(params.get(0).equals("MAIL")) {
					if(params.size() > 1) {
						AppConfig.mailUrl = params.get(1);
					}
				}
				else if(params.get(0).equals("FMCURL")) {
					if(params.size() > 1) {
						AppConfig.fmcUrl = params.get(1);
					}
				}
				else if(params.get(0).equals("COMMON_CONTACT") || params.get(0).equals("COMMONCONTACT")) {
					if(params.size() > 1) {
						AppConfig.commonContactUrl = params.get(1);
					}
				}
				else if(params.get(0).equals("WIFI_MOBILE_IP")){
					AppConfig.privateServerIp = params.get(1);
					ChatDatabase.getInstance(this).setPref("PRIVATE_SERVER_IP", AppConfig.privateServerIp);
				}
				else if(params.get(0).equals("WIFI_MOBILE_PORT")){
					AppConfig.privateServerPort = params.get(1);
					ChatDatabase.getInstance(this).setPref("PRIVATE_SERVER_PORT", AppConfig.privateServerPort);
				}
				else if(params.get(0).equals("WIFI_PROXY_IP")){
					AppConfig.privateProxyIp = params.get(1);
					ChatDatabase.getInstance(this).setPref("PRIVATE_PROXY_IP", AppConfig.privateProxyIp);
				}
				else if(params.get(0).equals("WIFI_PROXY_PORT")){
					AppConfig.privateProxyPort = params.get(1);
					ChatDatabase.getInstance(this).setPref("PRIVATE_PROXY_PORT", AppConfig.privateProxyPort);
				}
				else if(params.get(0).equals("WAN_MOBILE_IP")){
					AppConfig.publicServerIp = params.get(1);
					ChatDatabase.getInstance(this).setPref("PUBLIC_SERVER_IP", AppConfig.publicServerIp);
				}
				else if(params.get(0).equals("WAN_MOBILE_PORT")){
					AppConfig.publicServerPort = params.get(1);
					ChatDatabase.getInstance(this).setPref("PUBLIC_SERVER_PORT", AppConfig.publicServerPort);
				}
				else if(params.get(0).equals("WAN_PROXY_IP")){
					AppConfig.publicProxyIp = params.get(1);
					ChatDatabase.getInstance(this).setPref("PUBLIC_PROXY_IP", AppConfig.publicProxyIp);
				}
				else if(params.get(0).equals("WAN_PROXY_PORT")){
					AppConfig.publicProxyPort = params.get(1);
					ChatDatabase.getInstance(this).setPref("PUBLIC_PROXY_PORT", AppConfig.publicProxyPort);
				}
				else if(params.get(0).equals("CONCURRENT_SEPARATOR")){
					logMessage("[AtSmartService] Service CONCURRENT_SEPARATOR: " + params.get(1), 0);
					AppConfig.concurrentSeparator = params.get(1);
					ChatDatabase.getInstance(getApplicationContext()).setPref("CONCURRENT_SEPARATOR", params.get(1));
                    try {
                            SharedPreferences pref = this.getSharedPreferences("talkConfig", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString("CONCURRENT_SEPARATOR", params.get(1));
                            editor.commit();
                    } catch (Exception e) {
                            e.printStackTrace();
                    }
				}
				else if(params.get(0).equals("HANDY"))
				{
				    AppConfig.handyInfo = params.get(1);
					logMessage("[AtSmartService] Service COMPANY HANDY: " + params.get(1), 0);
                }
				else if(params.get(0).equals("USER_INFO_JOB_INDEX")){
					if(params.get(1) != null && !params.get(1).equals("")) {
						logMessage("[AtSmartService] Service USER_INFO_JOB_INDEX: " + params.get(1), 0);
						AppConfig.savePref(this, "PREF_USERINFO_JOB_INDEX", Integer.parseInt(params.get(1).trim()));
					}
				}
				else if(params.get(0).equals("SERVER_VERSION")){
					AppConfig.serverVersion = params.get(1);
					ChatDatabase.getInstance(this).setPref("SERVER_VERSION", params.get(1));
				}
				else if(params.get(0).equals("USER_INFO_WORKTIME_INDEX")){
					if(params.get(1) != null && !params.get(1).equals("")) {
						AppConfig.savePref(this, "PREF_USERINFO_WORKTIME_INDEX", Integer.parseInt(params.get(1).trim()));
					}
				}
				else if(params.get(0).equals("USER_INFO_EMAIL_INDEX")){
					if(params.get(1) != null && !params.get(1).equals("")) {
						AppConfig.savePref(this, "PREF_USERINFO_EMAIL_INDEX", Integer.parseInt(params.get(1).trim()));
					}
				}
				else if(params.get(0).equals("USE_PC")) {
					if(params.get(1) != null && !params.get(1).equals("")) {
						if(params.get(1).trim().equals("Y")) {
							AppConfig.usePc = true;
							ChatDatabase.getInstance(this).setPref("USEPCSTATE", params.get(1).trim());
						}
						else if(params.get(1).trim().equals("N"))
						{
							AppConfig.usePc = false;
							ChatDatabase.getInstance(this).setPref("USEPCSTATE", params.get(1).trim());
						}
					}
				} else if(params.get(0).equals("TRANSDOC_MSG") || params.get(0).equals("4CLIENT_TRANSDOC_MSG")) {
					logMessage("[AtSmartService] rcv CONFIG TRANSDOC_MSG:" + params.get(1), 0);
					AppConfig.savePref(getApplicationContext(), "TRANSFER_DOCUMENT_MESSAGE_URL", params.get(1));
				} else if(params.get(0).equals("TRANSDOC_CHAT") || params.get(0).equals("4CLIENT_TRANSDOC_CHAT")) {
					logMessage("[AtSmartService] rcv CONFIG TRANSDOC_CHAT:" + params.get(1), 0);
					AppConfig.savePref(getApplicationContext(), "TRANSFER_DOCUMENT_CHAT_URL", params.get(1));
				} else if(params.get(0).equals("LH_DOC_CONVERT_URL")) {
					AppConfig.savePref(getApplicationContext(), params.get(0), params.get(1));
				} else if(params.get(0).equals("SPORTS_DOC_CONVERT_URL")) {
					AppConfig.savePref(getApplicationContext(), params.get(0), params.get(1));
				} else if(params.get(0).equals("DOC_CONVERT_URL") || params.get(0).equals("4CLIENT_DOC_CONVERT_URL")) {
					logMessage("[AtSmartService] rcv CONFIG DOC_CONVERT_URL:" + params.get(1), 0);
					AppConfig.savePref(getApplicationContext(), params.get(0), params.get(1));
				} else if(params.get(0).equals("DBDATA_TERMINATE")) {
					AppConfig.savePref(getApplicationContext(), "DBDATA_TERMINATE_DAY", params.get(1));
				} else if(params.get(0).equals("MAX_FILE")) {
					if(params.get(1) != null && !params.get(1).equals("")){
						logMessage("[AtSmartService] rcv CONFIG MAX_FILE:" + params.get(1), 0);
						ChatDatabase.getInstance(this).setPref("SEND_MAX_FILE_SIZE", params.get(1).trim());
					}
				} else if(params.get(0).equals("PERMIT_WIFI_SSID")) {
					if(params.get(1) != null && !params.get(1).equals("")){
						String s = AppConfig.loadPref(getApplicationContext(), "PERMIT_WIFI_SSID_LIST");
						if(!s.equals("") && s.equals(params.get(1))) return;
						AppConfig.savePref(getApplicationContext(), "PERMIT_WIFI_SSID_LIST", params.get(1));
						Intent intent = new Intent("am_msg_permit_wifi_ssid");
						intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
						LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
					}
				} else if(params.get(0).equals("PERMIT_WIFI_SSID_REPLACE_CHAR")) {
					if(params.get(1) != null && !params.get(1).equals("")){
						logMessage("[AtSmartService] rcv CONFIG PERMIT_WIFI_SSID_REPLACE_CHAR:" + params.get(1), 0);
						AppConfig.savePref(getApplicationContext(), "PERMIT_WIFI_SSID_REPLACE_CHAR", params.get(1));
					}
				} else if(params.get(0).equals("MESSAGE_VERSION") || params.get(0).equals("4CLIENT_MESSAGE_VERSION")) {
					if(params.get(1) != null && !params.get(1).equals("")){
						logMessage("[AtSmartService] rcv CONFIG MESSAGE_VERSION:" + params.get(1), 0);
						AppConfig.savePref(getApplicationContext(), "MESSAGE_VERSION", params.get(1));
					}
				} else if(params.get(0).equals("OTHER_PICTURE_URL")) {
					logMessage("[AtSmartService] rcv CONFIG OTHER_PICTURE_URL:" + params.get(1), 0);
					AppConfig.savePref(getApplicationContext(), "OTHER_PICTURE_URL", params.get(1));
				} else if(params.get(0).equals("COMMUNITY_URL")) {
					String s = params.get(1);
					logMessage("[AtSmartService] rcv CONFIG LX COMMUNITY_URL:" + params.get(1) + ", parseUrl:" + s, 0);
					AppConfig.communityUrl = s;
					AppConfig.savePref(getApplicationContext(), "COMMUNITY_URL", s);
				}
			}
			else if(head.equals("NoTrial")) {
				logMessage("[AtSmartService] rcv NoTrial", 0);
				
				ChatDatabase.getInstance(getApplicationContext()).setPref("USERID", "");
				ChatDatabase.getInstance(getApplicationContext()).setPref("USERPASSWORD","");
				ChatDatabase.getInstance(getApplicationContext()).setPref("USERNAME","");
				ChatDatabase.getInstance(getApplicationContext()).setPref("USERNICKNAME","");
				ChatDatabase.getInstance(getApplicationContext()).setPref("TEMPUSERID","");
				
				AppConfig.setLoginId("");
				AppConfig.setLoginPassword("");
				
				Intent i = new Intent("am_msg_notrail");
				i.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(i);
				
				stopService(new Intent(getApplicationContext(), AtSmartService.class));
			}
			else if(head.equals("NoCopy")) {
				logMessage("[AtSmartService] rcv NoCopy", 0);
				
				Intent k = new Intent("am_msg_no_copy");
				k.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(k);
			}
			else if(head.equals("REQ_DEVICE_INFO"))
			{
				logMessage("[AtSmartService] rcv Request Device Info", 0);
				
				Intent intent = new Intent("am_msg_deviceinfo");
				intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
			}
			else if(head.equals("NO_DEVICE"))
			{
				logMessage("[AtSmartService] rcv NoDevice", 0);
				
				Intent intent = new Intent("am_msg_no_device");
				intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
			}
			else if(head.equals("CHANGE_PWD"))
			{
				logMessage("[AtSmartService] CHANGE_PWD:" + params.get(0), 0);
				JSONObject object = new JSONObject(params.get(0));
				if (object != null) {
					String result = object.getString("RETURN");
					if (result.equals("COMPLETE")) {
						Intent intent = new Intent("msg_pwdComplete_broadcast");
						intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
						LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
					}else if(result.equals("FAIL")){
						Intent intent = new Intent("msg_pwdFail_broadcast");
						intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
						LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
					}
				}
			}
			else if(head.equals("LOGIN_SMS_AUTH_INFO"))
			{
				Intent intent = new Intent("msg_sms_auth_info");
				intent.putExtra("content",params);
				intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
			}
			else if(head.equals("PASSWORDLOCK"))
			{
				Intent intent = new Intent("am_msg_nopassword_lock");
				intent.putExtra("content",params);
				intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
			}
			else if(head.equals("LOGIN_AUTH_INFO"))
			{
				Intent intent = new Intent("am_msg_lh_login_auth_info");
				intent.putExtra("content",params);
				intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
			}
			else if(head.startsWith("LockPassword"))
			{
				Intent intent = new Intent("am_msg_lock_password");
				intent.putExtra("content",params);
				intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
			}
			else if(head.equals("RESERVED_START"))
			{
				logMessage("CALL RESERVED_START", 0);
				
				if (!AppConfig.isNotificationBlocked()) {
				    alarmEnabled = true;
					lastMessage = "";
					
					if (pendingMessages != null) {
						pendingMessages.clear();
					}
				} else {
				    alarmEnabled = false;
				}
				
				Intent intent = new Intent("msg_reserved_start");
				intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
			}
			else if(head.equals("RESERVED_END"))
			{
				logMessage("CALL RESERVED_END", 0);
				
				if (!AppConfig.isNotificationBlocked()) {
					if (!lastMessage.equals("")) {
					    String messageTone = ChatDatabase.getInstance(instance).getPref("push");
					    if (messageTone.equals("") || messageTone.equals("0"))
					    	messageTone = "ON";
					    
						if (messageTone.equals("ON")) {
							if (lastMessage.equals("MESSAGE")) {
								String title = lastPayload[0];
								if (title.indexOf("\n") >= 0) {
									title = title.substring(title.indexOf("\n") + 1);
								}
								if (title.indexOf("\n") >= 0) {
									title = title.substring(0, title.indexOf("\n"));
								}
								
								String body = lastPayload[1].replace("<br>", "<br />");
								
								if (body == null || body.equals("")) {
									body = getString(R.string.default_title);
								}
								
								showNotification(getBaseContext(), "[" + getString(R.string.message) + "] " + title, "", "message", "", "", messageTone);
							} else if (lastMessage.equals("CHAT")) {
								if (lastPayload[1].indexOf("ATTACH://") < 0) {
									showNotification(instance, lastPayload[0] + " : " + lastPayload[1], lastPayload[3], lastPayload[4], lastPayload[2], lastPayload[0], messageTone);
								} else {
									showNotification(instance, getString(R.string.fileReceive) + " : " + getString(R.string.fileReceiveMsg), lastPayload[3], lastPayload[4], "", "", messageTone);
								}
							} else if (lastMessage.equals("NOTIFY")) {
								if (lastPayload[0].equals("#$LOGOUT_SERVICE$#")  || lastPayload[1].equals("#$LOGOUT_SERVICE$#") || lastPayload[0].equals("#$DEVICELOCK_CLEAR$#") || lastPayload[1].equals("#$DEVICELOCK_CLEAR$#")) {
									return;
								}
								String title = lastPayload[0];
								if (title.indexOf("\n") >= 0) {
									title = title.substring(title.indexOf("\n") + 1);
								}
								if (title.indexOf("\n") >= 0) {
									title.substring(0, title.indexOf("\n"));
								}
								
								String body = lastPayload[1].replace("<br>", "<br />");
								String text = body == null || body.equals("") ? getString(R.string.default_title) : body;
								
								showNotification(getBaseContext(), "[" + getString(R.string.notice) + "] " + text, "", "note", "", "", messageTone);
							}
						}
					}
					
                    lastMessage = "";
	                alarmEnabled = false;
	                
                    Intent intent = new Intent("msg_reserved_end");
					intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
					LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
					
					AppConfig.writeLog(getApplicationContext(), "AtSmart", "find notify [Service]", 0);
					BadgeUtil.updateBadge(getApplicationContext(), false);
					if (AppConfig.isBackgroundTaskEnabled() && pendingMessages != null) {
						if (Build.VERSION.SDK_INT >= 11) {
							new ReserveTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						} else {
							new ReserveTask(this).execute();
						}
					}
				}
			}
			else if(head.equals("USER_DETAIL"))
			{
				Intent intent = new Intent("am_msg_user_detail");
				intent.putExtra("content",params);
				intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
			}
		} catch (Exception ex) {
			AppConfig.logError(getBaseContext(), ex);
		}
	}
}
