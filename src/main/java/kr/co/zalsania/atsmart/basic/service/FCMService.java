/*
 * Turns incoming Firebase Cloud Messaging data messages into local alerts: popup screens,
 * status-bar notifications, launcher badge broadcasts, brief screen wake-ups, sound and vibration.
 * onMessageReceived reads the JSON in the "msg" entry and strips formatting from its text. It then
 * passes the message to dispatchPushAlert when push badges are enabled, or to checkAlertDialog
 * otherwise; in request-message mode it only starts RequestMessageService. Both dispatchers branch
 * on the room id, pick a popup route from screen state and settings, then call showNotification
 * and playAlertAudio. The wakeLock field is shared between showNotification calls and is released
 * as each call ends.
 */
package kr.co.zalsania.atsmart.basic.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.app.bt;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.AtSmart;
import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.atsmart.basic.preference.ChatDatabase;
import kr.co.zalsania.atsmart.basic.util.AppRunningChecker;
import kr.co.zalsania.atsmart.basic.util.AttachmentUtil;

import org.json.JSONObject;

/**
 * Each incoming data message arrives through onMessageReceived, which the messaging library calls
 * off the main thread; within this class every other method is reached from it, directly or
 * through the two dispatchers.
 */
public class FCMService extends FirebaseMessagingService {
	/**
	 * Screen wake lock created on first need in showNotification and reused while it exists. It is
	 * acquired with a 2000 ms timeout, and showNotification's finally block releases it and clears
	 * the field only when it is still held, so an expired lock object stays here for the next
	 * call.
	 */
	private PowerManager.WakeLock wakeLock = null;
	@Override
	public void onMessageReceived(RemoteMessage message) {

		super.onMessageReceived(message);

		// Every data key and value is logged before any check, so the payload appears in the log
		// even when the message is dropped later.
		Map<String, String> extras = message.getData();
		for (Map.Entry<String, String> entry : extras.entrySet()) {
			AppConfig.log(this, "AtSmart", "key(" + entry.getKey() + ") value(" + entry.getValue() + ")", 0);
		}

		// The notification part of the message is only logged; alerts are built solely from the
		// data entries.
		RemoteMessage.Notification notification = message.getNotification();
		if (notification != null) {
			AppConfig.log(this, "AtSmart", "notification body(" + notification.getBody() + ")", 0);
		}

		try {

			// Messages without a "msg" entry, or arriving while AppConfig.getMyId returns an empty
			// string, are dropped here before any parsing.
			if (extras.get("msg") == null || AppConfig.getMyId(FCMService.this).equals("")) {
				AppConfig.log(this, "AtSmart", "[FCMService] onReceive extras other return.", 0);
				return;
			} 
			AppConfig.log(this, "AtSmart", "[FCMService] onReceive wakefulBroadcastReceiver", 0);
			// A registration_id entry overwrites the static AppConfig.registrationId for the whole
			// app, and this happens in both delivery modes below.
			if (extras.get("registration_id") != null) {
				AppConfig.registrationId = extras.get("registration_id");
				AppConfig.log(this, "AtSmart", "[FCMService] onReceive fcm token registration_id:" + AppConfig.registrationId, 0);
			} 

			AppConfig.log(getApplicationContext(), "AtSmart", "[FcmIntentService] onHandleIntent Completed work @ " + SystemClock.elapsedRealtime(), 0);

			// isRunning comes from scanning running services for AtSmartService by class name, and
			// isConnected comes from AppConfig; together they decide whether this service handles
			// the message at all.
			boolean isRunning = isAtSmartServiceRunning();
			boolean isConnected = AppConfig.isConnected(getApplicationContext());
			// Two modes: without the request-message service the payload itself is parsed and
			// alerted here; with it, the work goes to RequestMessageService and nothing from the
			// payload travels along but the optional badge extra.
			if (!AppConfig.useRequestMessageService()) {
				String key = null;
				String senderId = null;
				String senderName = null;
				String date = null;
				String message_text = null;
				String pcIcon = "";
				// Defaults used when the JSON lacks PCICON or badgeCount. With push badges on, a
				// missing badgeCount reaches dispatchPushAlert as "0", which only clears
				// notifications and the launcher badge.
				String badgeCount = "0";
				AppConfig.log(getApplicationContext(), "FCMService", "[FcmIntentService] onHandleIntent onReceive AtSmartService isRunning:" + isRunning + ", Connected:" + isConnected,0);
				// 서비스가 실행중이고 접속된 상태이면 아무것도 하지 않는다.
				if (isRunning && isConnected) {
					return;
				} else {
					String msg = extras.get("msg");
					// getString throws JSONException when id, name, message, key or date is
					// missing; the outer catch logs it and the message produces no alert.
					JSONObject json = new JSONObject(msg);
					senderId = json.getString("id");
					senderName = json.getString("name");

					String encodeMessage = json.getString("message");
					// key is the room id the dispatchers branch on: "ALARM", "MSG", "OTHER" or a
					// chat room id.
					key = json.getString("key");
					date = json.getString("date");
					if (json.has("PCICON")) {
						pcIcon = json.getString("PCICON");
					}
					if (json.has("badgeCount")) {
						badgeCount = json.getString("badgeCount");
					}
					String myId = AppConfig.getMyId(getApplicationContext());
					
					AppConfig.log(getApplicationContext(), "FCMService", "[FcmIntentService] onHandleIntent type:" + key + ", message:, senderId:" + senderId + ", senderName:" + senderName +
										", date:" + date + ", myId:" + myId + ", pcIcon:" + pcIcon + ", badgeCount:" + badgeCount,0);
					// Strips markup from the text. A FONT prefix loses everything up to the first
					// '>', so "<FONT color=1>hi" gives "hi". A SIZEINFO header loses its first
					// line, so "{SIZEINFO x}\nhi" gives "hi", and a single-line body gives "". For
					// RTF, only the text before "{RTF}" is kept, so "hi{RTF}rest" gives "hi".
					if (encodeMessage.startsWith("<FONT")) {
						message_text = encodeMessage.substring(encodeMessage.indexOf(">") + 1);
					} else if (encodeMessage.startsWith("{SIZEINFO")) {
						message_text = encodeMessage;
						if(message_text.indexOf("\n") >= 0){
							message_text = message_text.substring(message_text.indexOf("\n") + 1);
						} else {
							message_text = "";
						}
					} else if (encodeMessage.indexOf("{RTF}") >= 0) {
						message_text = encodeMessage.substring(0, encodeMessage.indexOf("{RTF}"));
					} else {
						message_text = encodeMessage;
					}

					// Badge mode goes straight to dispatchPushAlert, which takes the server's
					// badge count and does no duplicate check; the other path de-duplicates
					// against ChatDatabase and counts badges locally.
					if (AppConfig.usePushBadge()) {
						// 푸시 뱃지 사용시 pcIcon, badgeCount를 함께 전달
						dispatchPushAlert(getApplicationContext(), key, senderId, senderName, message_text, date, pcIcon, badgeCount);
					} else {
						// checkAlertDialog gets no pcIcon or badge, so its alerts pass null and 0
						// downstream, and showNotification derives the badge from the stored
						// count.
						checkAlertDialog(getApplicationContext(), key, senderId, senderName, message_text, date);
					}
				}
			} else {
				// In request-message mode, RequestMessageService starts only when AtSmartService
				// is not running or not connected; otherwise the message is only logged.
				if (!isRunning || !isConnected) {
					String pcIcon;
					// 선택값이 상수 21이므로 case 12는 실행되지 않고 pcIcon은 항상 null이다.
					switch (21) {
					case 12: {
						String msg = extras.get("msg");
						JSONObject json = new JSONObject(msg);
						if (json.has("PCICON")) {
							pcIcon = json.getString("PCICON");
							break;
						}
					}
					default:
						pcIcon = null;
						break;
					}
					AppConfig.log(getApplicationContext(), "FCMService", "[FcmIntentService] onHandleIntent PCICON:" + pcIcon, 0);
					// Each qualifying message starts RequestMessageService again; startService
					// delivers the intent to an instance that is already running instead of
					// creating a second one.
					Intent msgIntentService = new Intent(this, RequestMessageService.class);
					if(pcIcon != null) {
						msgIntentService.putExtra("async_badge", pcIcon);
					}
					
					startService(msgIntentService);

				}
			}

			AppConfig.log(getApplicationContext(), "FCMService", "[FcmIntentService] onHandleIntent end",0);
		} catch (Exception e) {
			// Any exception, such as malformed JSON, is printed and logged, and the message is
			// dropped without rethrowing.
			e.printStackTrace();
			AppConfig.logException(getApplicationContext(), e);
		} 

	}
	
	/**
	 * Badge-mode dispatcher. It reads the push setting and parses the server badge count. Then it
	 * either clears all notifications (badge 0) or routes by roomId into the notice, message,
	 * other or chat branch, each of which filters control messages before choosing popups,
	 * notification and sound. No message is stored in ChatDatabase here. A badgeCount that is not
	 * an integer throws NumberFormatException, which the final catch logs, so nothing is shown.
	 */
	private void dispatchPushAlert(Context context, String roomId, String sender, String senderName, String message, String date, String pcIcon, String badgeCount) {
		try {
			// The push setting is normalised: empty or "0" becomes "ON", and any other stored
			// value is kept. Only "ON" enables popups; the value is also passed to
			// showNotification as its visible flag, which gates the screen wake.
			String use = ChatDatabase.getInstance(context).getSetting(
					"push");
			if (use.equals("") || use.equals("0")) {
				use = "ON";
			}
			int badge = Integer.parseInt(badgeCount);
			// Upper-case <BR> becomes a newline before any branch; later steps also turn
			// lower-case <br> into <br />.
			message = message.replaceAll("<BR>", "\n");
			AppConfig.log(context, "FCMService", "[FcmIntentService] pushAlertDialog USE push:" + use + ", badge:" + badge, 0);
			// A zero badge is treated as a clear request: the launcher badge is set to 0 and both
			// notification ids are cancelled, with no popup, notification or sound, whatever the
			// room id.
			if(badge == 0) {
				sendBadgeCount(badge);
				NotificationManager mNotifyManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				// Both ids are cancelled here, the same pair showNotification cancels when its
				// count is 0; id 1 is the one it posts under.
				mNotifyManager.cancel(R.anim.abc_grow_fade_in_from_bottom);
				mNotifyManager.cancel(1);
			} else if (roomId.equals("ALARM")) {
				// 공지사항 채팅창으로 사용에 따른 분리.
				AppConfig.log(context, "FCMService", "[FcmIntentService] pushAlertDialog NOTIFY UseNotifyTab:"+ AppConfig.useNotifyTab(), 0);
				// Control messages starting with these markers pass through without any alert.
				if (!message.startsWith("#$DEVICELOCK_CLEAR$#") && !message.startsWith("#$LOGOUT_SERVICE$#") && !message.startsWith("#$RESET_PASSWORD$#")) {
					// A message that contains BUDDY: and ORG: and ends with the tab-lock marker is
					// also silent.
					if (message.indexOf("BUDDY:") >= 0 && message.indexOf("ORG:") >= 0 && message.endsWith("#$TAB_LOCK$#")) {
					} else {
						if (AppConfig.useNotifyTab()) {
							// When the sender name has several lines, the title keeps its second
							// line: "A\nB\nC" becomes "B\nC" and then "B", and "A\nB" becomes "B".
							// A single-line name stays as it is.
							String title = senderName;
							if (title.indexOf("\n") >= 0) {
								title = title.substring(title.indexOf("\n") + 1);
							}
							
							if (title.indexOf("\n") >= 0) {
								title = title.substring(0, title.indexOf("\n"));
							}
							// An empty message is replaced by the default_title string so the
							// notice still shows text.
							String text = message.replace("<br>", "<br />");
							if (text == null || text.equals("")) {
								text = getString(R.string.default_title);
							}
							// An ISALERT value of "Y" forces the full popup path even when the
							// screen is on; any other value leaves the choice to screen and app
							// state.
							String isALert = ChatDatabase.getInstance(context).getSetting("ISALERT");
							boolean isAppRunning = AppRunningChecker.isAppRunning(context);
							String isDeviceOn = "N";
							if (isDeviceOn(context)) {
								isDeviceOn = "Y";
							}
							AppConfig.log(context, "FCMService","[FcmIntentService] pushAlertDialog NOTIFY isDeviceOn:"+ isDeviceOn+ ", isALert:" + isALert+ ", isAppRunning:"+ isAppRunning+ ", isHomeMode:" + AppConfig.homeMode, 0);

							// With the screen off or ISALERT "Y", showAlertDialog opens the
							// AlertDialog activity and a notification is posted. With the screen
							// on, the popup and notification appear only when the app is not
							// running or AppConfig.homeMode is set. A foreground app outside home
							// mode gets neither, but the sound step below still runs.
							if (isDeviceOn.equals("N") || isALert.equals("Y")) {
								// 팝업알림 사용시
								if (use.equals("ON")) {
									showAlertDialog(context, title, "["+ getString(R.string.notice)+ "]\t"
											+ text, "note", "", pcIcon);
								}
								// 푸시알림도 같이 표시
								showNotification(context,
										"["+ getString(R.string.notice)+ "] " + text,
										"", "note", "", "", use, pcIcon, badge);
							} else {
								if ((!isAppRunning || AppConfig.homeMode)) {
									// 팝업알림 사용시
									if (use.equals("ON")) {
										showAlertDialogNotification(
												getBaseContext(), title,
												"[" + getString(R.string.notice) + "]\t"
														+ text, "note", "", pcIcon);
									}
									// 푸시알림도 같이 표시
									showNotification(
											getBaseContext(),
											"[" + getString(R.string.notice) + "] "
													+ text, "", "note", "", "",
											use, pcIcon, badge);
								}
							}
							
							// Sound and vibration are skipped for the user's own messages; any
							// other sender triggers them, whichever route was taken above.
							if (!sender.equals(AppConfig.getMyId(context))) {
								playAlertAudio(getBaseContext(),"[" + getString(R.string.notice) + "]\t" + text, pcIcon);
							}
						}
					}
				}
			} else if (roomId.equals("MSG")) {
				// 메세지 채팅창으로 사용에 따른 분리
				AppConfig.log(context, "FCMService",
						"[FcmIntentService] pushAlertDialog MESSAGE UseMessageTab:"
								+ AppConfig.useMessageTab(), 0);
				// The message branch mirrors the notice branch, except that the notification shows
				// the sender title rather than the text and no control-marker filter applies.
				if (AppConfig.useMessageTab()) {
					String title = senderName;
					if (title.indexOf("\n") >= 0) {
						title = title.substring(title.indexOf("\n") + 1);
					}
					if (title.indexOf("\n") >= 0) {
						title = title.substring(0, title.indexOf("\n"));
					}
					String text = message.replace("<br>", "<br />");
					if (text == null || text.equals("")) {
						text = getString(R.string.default_title);
					}
					String isALert = ChatDatabase.getInstance(context).getSetting("ISALERT");
					boolean isAppRunning = AppRunningChecker.isAppRunning(context);
					String isDeviceOn = "N";
					if (isDeviceOn(context)) {
						isDeviceOn = "Y";
					}
					AppConfig.log(context, "FCMService", "[FcmIntentService] pushAlertDialog MESSAGE isDeviceOn"
									+ isDeviceOn + ", isALert:" + isALert
									+ ", isAppRunning:" + isAppRunning
									+ ", isHomeMode:" + AppConfig.homeMode, 0);
					if (isDeviceOn.equals("N") || isALert.equals("Y")) {
						// 팝업알림 사용시
						if (use.equals("ON")) {
							showAlertDialog(context, title, "[" + getString(R.string.message) + "]\t" + text, "message", "", pcIcon);
						}
						// 푸시알림도 같이 표시
						showNotification(context, "[" + getString(R.string.message) + "] " + title, "", "message", "", "", use, pcIcon, badge);
					} else {
						if ((!isAppRunning || AppConfig.homeMode)) {
							// 팝업알림 사용시
							if (use.equals("ON")) {
								showAlertDialogNotification(context, title, "[" + getString(R.string.message) + "]\t"+ text, "message", "", pcIcon);
							}
							// 푸시알림도 같이 표시
							showNotification(context, "[" + getString(R.string.message) + "] " + title, "", "message", "", "", use, pcIcon, badge);
						}

					}
					if (!sender.equals(AppConfig.getMyId(context))) {
						playAlertAudio(getBaseContext(), "[" + getString(R.string.message) + "]\t" + text, pcIcon);
					}
				}
				
			} else if (roomId.equals("OTHER")) {
				// 기타 알림 처리
				AppConfig.log(context, "FCMService", "[FcmIntentService] pushAlertDialog OTHER", 0);
				// In OTHER, system events named by these bracket markers are ignored. Anything
				// else becomes a notification only, with no popup or sound; because
				// showNotification lets OTHER through in badge mode, even the user's own OTHER
				// messages are posted.
				if(message.indexOf("[READ_COMPLETE]") >= 0 ||
						message.indexOf("[ROOM_IN]") >= 0 ||
						message.indexOf("[ROOM_OUT]") >= 0 ||
						message.indexOf("[ROOM_CLOSE]") >= 0 ||
						message.indexOf("[DELETE_CHAT]") >= 0 ||
						message.indexOf("[DELETE_MESSAGE") >= 0 ||
						message.indexOf("[DELETE_MESSAGE_ALL]") >= 0 ||
						message.indexOf("[DELETE_ALARM]") >= 0 ||
						message.indexOf("[DELETE_ALARM_ALL]") >= 0 ||
						message.indexOf("[ROOM_NAME]") >= 0) {
				} else {
					showNotification(context, message, sender, roomId, "", "", use, pcIcon, badge);
				}
			} else {
				// 채팅방 알림 사용에 따른 분리. true일때 노티한다.
				AppConfig.log(context, "FCMService",
						"[FcmIntentService] pushAlertDialog CHAT UseChattingTab:"
								+ AppConfig.useChattingTab(), 0);
				// The chat branch alerts only when the chatting tab is enabled, and only for
				// messages that are not system events.
				if (AppConfig.useChattingTab()) {
					if (message.indexOf("[READ_COMPLETE]") >= 0
							|| message.indexOf("[ROOM_IN]") >= 0
							|| message.indexOf("[ROOM_OUT]") >= 0
							|| message.indexOf("[ROOM_CLOSE]") >= 0
							|| message.indexOf("[DELETE_CHAT]") >= 0
							|| message.indexOf("[DELETE_MESSAGE") >= 0
							|| message.indexOf("[DELETE_MESSAGE_ALL]") >= 0
							|| message.indexOf("[DELETE_ALARM]") >= 0
							|| message.indexOf("[DELETE_ALARM_ALL]") >= 0
							|| message.indexOf("[ROOM_NAME]") >= 0) {
					} else {
						String isALert = ChatDatabase.getInstance(context).getSetting("ISALERT");
						boolean isAppRunning = AppRunningChecker.isAppRunning(context);
						String isDeviceOn = "N";
						if (isDeviceOn(context)) {
							isDeviceOn = "Y";
						}
						// The room map is loaded on first need; if it is still empty after
						// loading, the next message loads it again.
						if(AppConfig.chatRooms == null || AppConfig.chatRooms.size() == 0) {
							AppConfig.loadChatRooms(context);
						}

						// Alerts fire for the "note" room and for any room id missing from
						// AppConfig.chatRooms; a room present in the map produces no popup,
						// notification or sound from this branch.
						if (roomId.equals("note") ||
								(roomId != "note" && AppConfig.chatRooms.get(roomId) == null)) {
							AppConfig.log(context, "FCMService","[FcmIntentService] pushAlertDialog CHAT isDeviceOn"+ isDeviceOn + ", isALert:" + isALert+ ", isAppRunning:"+ isAppRunning+ ", isHomeMode:"+ AppConfig.homeMode, 0);
							if (isDeviceOn.equals("N") || isALert.equals("Y")) {
								if (use.equals("ON")) {
									showAlertDialog(context, senderName
											+ getString(R.string.talk), message,
											roomId, sender, pcIcon);
								}
								// 푸시알림도 같이 표시
								showNotification(context, senderName
										+ getString(R.string.talk) + " : "
										+ message, sender, roomId, "", senderName
										+ getString(R.string.talk), use, pcIcon, badge);
							} else {
								if ((!isAppRunning || AppConfig.homeMode)) {
									// 팝업알림 사용시
									if (use.equals("ON")) {
										showAlertDialogNotification(context,
												senderName
														+ getString(R.string.talk),
												message, roomId, sender, pcIcon);
									}
									// 푸시알림도 같이 표시
									showNotification(context, senderName
											+ getString(R.string.talk) + " : "
											+ message, sender, roomId, "",
											senderName + getString(R.string.talk),
											use, pcIcon, badge);
								}
							}

							// The chat sound step gets the raw message, so playAlertAudio picks
							// the chat ringtone unless the text contains one of its alarm
							// keywords.
							if (!sender.equals(AppConfig.getMyId(context))) {
								playAlertAudio(context, message, pcIcon);
							}
						}
					}

				}
			}
		} catch (Exception e) {
			// Any failure, including a bad badgeCount, is logged and the message is abandoned
			// without rethrowing.
			AppConfig.logException(getApplicationContext(), e);
		}
	}

	/**
	 * Non-badge dispatcher. It first looks the message up in ChatDatabase and stops on a match, so
	 * a repeated delivery alerts once. Otherwise it routes by roomId like dispatchPushAlert, with
	 * three differences. It stores each message that passes its branch's filters and tab setting
	 * with insertMessage before alerting, and it has no separate OTHER branch. It also passes a
	 * null pcIcon and a zero badge, so showNotification counts the badge from the stored value.
	 */
	public void checkAlertDialog(Context context, String roomId,
			String sender, String senderName, String message, String date) {
		try {
			// 기 노티 받은 메세지 인지 확인
			String messageKey = sender + "_" + date;
			ArrayList<Map<String, String>> list = ChatDatabase.getInstance(
					context).selectMessages(messageKey, roomId, sender, message);
			AppConfig.log(context, "FCMService",
					"[FcmIntentService] checkAlertDialog select count Check:"
							+ list.size(), 0);
			// Any matching row means this message was already handled, so nothing happens.
			if (list.size() > 0) {

			} else {
				String use = ChatDatabase.getInstance(context).getSetting("push");
				if (use.equals("") || use.equals("0")) {
					use = "ON";
				}
				AppConfig.log(context, "FCMService",
						"[FcmIntentService] checkAlertDialog USE push:" + use,
						0);
				AppConfig.log(context, "FCMService",
						"[FcmIntentService] checkAlertDialog roomId:" + roomId
								+ ", sender:" + sender + ", senderName:"
								+ senderName + ", message:" + message
								+ ", date:" + date, 0);
				if (roomId.equals("ALARM")) {
					// 공지사항 채팅창으로 사용에 따른 분리.
					AppConfig.log(context, "FCMService",
							"[FcmIntentService] checkAlertDialog NOTIFY UseNotifyTab:"
									+ AppConfig.useNotifyTab(), 0);
					if (!message.startsWith("#$DEVICELOCK_CLEAR$#")
							&& !message.startsWith("#$LOGOUT_SERVICE$#")
							&& !message.startsWith("#$RESET_PASSWORD$#")) {
						if (message.indexOf("BUDDY:") >= 0
								&& message.indexOf("ORG:") >= 0
								&& message.endsWith("#$TAB_LOCK$#")) {
						} else {
							if (AppConfig.useNotifyTab()) {

								// The row is written before any alert, so a second delivery of the
								// same message finds it above even if the alert steps below fail.
								ChatDatabase.getInstance(context)
										.insertMessage(messageKey, roomId,
												sender, senderName, message,
												date);

								// Same title rule as in dispatchPushAlert: the second line of a
								// multi-line sender name.
								String title = senderName;
								if (title.indexOf("\n") >= 0) {
									title = title.substring(title.indexOf("\n") + 1);
								}
								if (title.indexOf("\n") >= 0) {
									title = title.substring(0, title.indexOf("\n"));
								}
								String text = message.replace("<br>", "<br />");
								if (text == null || text.equals("")) {
									text = getString(R.string.default_title);
								}
								String isALert = ChatDatabase.getInstance(
										context).getSetting("ISALERT");
								boolean isAppRunning = AppRunningChecker.isAppRunning(context);
								String isDeviceOn = "N";
								if (isDeviceOn(context)) {
									isDeviceOn = "Y";
								}
								AppConfig.log(context, "FCMService","[FcmIntentService] checkAlertDialog NOTIFY isDeviceOn"+ isDeviceOn+ ", isALert:"+ isALert+ ", isAppRunning:"+ isAppRunning+ ", isHomeMode:"+ AppConfig.homeMode, 0);
								if (isDeviceOn.equals("N") || isALert.equals("Y")) {
									// 팝업알림 사용시
									if (use.equals("ON")) {
										// A null pcIcon never suppresses the popup. The zero badge
										// is replaced in showNotification by the stored count plus
										// one, because onMessageReceived calls this method only
										// when push badges are off.
										showAlertDialog(context, title,
												"["+ getString(R.string.notice)+ "]\t"
														+ text, "note", "", null);
									}
									// 푸시알림도 같이 표시
									showNotification(context,
											"["+ getString(R.string.notice)+ "] "+ text,
											"", "note", "", "", use, null, 0);
								} else {
									if ((!isAppRunning || AppConfig.homeMode)) {
										// 팝업알림 사용시
										if (use.equals("ON")) {
											showAlertDialogNotification(
													getBaseContext(), title,
													"["
															+ getString(R.string.notice)
															+ "]\t" + text,
													"note", "", null);
										}
										// 푸시알림도 같이 표시
										showNotification(
												getBaseContext(),
												"["
														+ getString(R.string.notice)
														+ "] " + text, "",
												"note", "", "", use, null, 0);
									}
								}
								
								if (!sender.equals(AppConfig.getMyId(context))) {
									playAlertAudio(getBaseContext(),
											"[" + getString(R.string.notice)
													+ "]\t" + text, null);
								}
							}
						}
					}
				} else if (roomId.equals("MSG")) {
					// 메세지 채팅창으로 사용에 따른 분리
					AppConfig.log(context, "FCMService",
							"[FcmIntentService] checkAlertDialog MESSAGE UseMessageTab:"
									+ AppConfig.useMessageTab(), 0);
					if (AppConfig.useMessageTab()) {
						// The message row is stored before the title and text are prepared, so it
						// keeps the original text.
						ChatDatabase.getInstance(context).insertMessage(
								messageKey, roomId, sender, senderName,
								message, date);

						String title = senderName;
						if (title.indexOf("\n") >= 0) {
							title = title.substring(title.indexOf("\n") + 1);
						}
						if (title.indexOf("\n") >= 0) {
							title = title
									.substring(0, title.indexOf("\n"));
						}
						String text = message.replace("<br>", "<br />");
						if (text == null || text.equals("")) {
							text = getString(R.string.default_title);
						}
						// File messages keep only the part before the first carriage return, so
						// "FILE:a.txt\rinfo" becomes "FILE:a.txt".
						if (text.indexOf("\r") >= 0 
								&& text.indexOf("FILE:") >= 0) {
							text = text.split("\r")[0];
						}
						String isALert = ChatDatabase.getInstance(context).getSetting("ISALERT");
						boolean isAppRunning = AppRunningChecker.isAppRunning(context);
						String isDeviceOn = "N";
						if (isDeviceOn(context)) {
							isDeviceOn = "Y";
						}
						AppConfig.log(context, "FCMService", "[FcmIntentService] checkAlertDialog MESSAGE isDeviceOn"
										+ isDeviceOn + ", isALert:" + isALert+ ", isAppRunning:" + isAppRunning+ ", isHomeMode:" + AppConfig.homeMode+ ", text:"+text, 0);
						if (isDeviceOn.equals("N") || isALert.equals("Y")) {
							// 팝업알림 사용시
							if (use.equals("ON")) {
								showAlertDialog(context, title,
										"["+ getString(R.string.message)+ "]\t"
												+ text, "message", "", null);
							}
							// 푸시알림도 같이 표시
							showNotification(context, "["+ getString(R.string.message)+ "] "+ title, "",
									"message", "", "", use, null, 0);
						} else {
							if ((!isAppRunning || AppConfig.homeMode)) {
								// 팝업알림 사용시
								if (use.equals("ON")) {
									showAlertDialogNotification(context,
											title,
											"["
													+ getString(R.string.message)
													+ "]\t" + text, "message",
											"", null);
								}
								// 푸시알림도 같이 표시
								showNotification(context, "["
										+ getString(R.string.message) + "] "
										+ title, "", "message", "", "", use,
										null, 0);
							}

						}
						if (!sender.equals(AppConfig.getMyId(context))) {
							playAlertAudio(getBaseContext(), "["
									+ getString(R.string.message) + "]\t"
									+ text, null);
						}
					}
				} else {
					// 채팅방 알림 사용에 따른 분리. true일때 노티한다.
					AppConfig.log(context, "FCMService",
							"[FcmIntentService] checkAlertDialog CHAT UseChattingTab:"
									+ AppConfig.useChattingTab(), 0);
					// In the chat branch, system events are neither stored nor alerted.
					if (AppConfig.useChattingTab()) {
						if (message.indexOf("[READ_COMPLETE]") >= 0
								|| message.indexOf("[ROOM_IN]") >= 0
								|| message.indexOf("[ROOM_OUT]") >= 0
								|| message.indexOf("[ROOM_CLOSE]") >= 0
								|| message.indexOf("[DELETE_CHAT]") >= 0
								|| message.indexOf("[DELETE_MESSAGE") >= 0
								|| message.indexOf("[DELETE_MESSAGE_ALL]") >= 0
								|| message.indexOf("[DELETE_ALARM]") >= 0
								|| message.indexOf("[DELETE_ALARM_ALL]") >= 0
								|| message.indexOf("[ROOM_NAME]") >= 0) {
						} else {
							// Chat rows are stored even when the room is listed in
							// AppConfig.chatRooms and no alert follows.
							ChatDatabase.getInstance(context).insertMessage(messageKey,
								roomId, sender, senderName, message, date);
							String isALert = ChatDatabase.getInstance(context).getSetting("ISALERT");
							boolean isAppRunning = AppRunningChecker.isAppRunning(context);
							String isDeviceOn = "N";
							if (isDeviceOn(context)) {
								isDeviceOn = "Y";
							}
							if(AppConfig.chatRooms == null || AppConfig.chatRooms.size() == 0) {
								AppConfig.loadChatRooms(context);
							}
							
							// Same room rule as in dispatchPushAlert: alerts fire only for "note"
							// or for rooms absent from the map.
							if (roomId.equals("note") ||
									(roomId != "note" && AppConfig.chatRooms.get(roomId) == null)) {
								AppConfig.log(context, "FCMService",
										"[FcmIntentService] checkAlertDialog CHAT isDeviceOn"
												+ isDeviceOn + ", isALert:"
												+ isALert + ", isAppRunning:"
												+ isAppRunning + ", isHomeMode:"
												+ AppConfig.homeMode, 0);
								if (isDeviceOn.equals("N") || isALert.equals("Y")) {
									if (use.equals("ON")) {
										showAlertDialog(context, senderName
												+ getString(R.string.talk), message,
												roomId, sender, null);
									}
									// 푸시알림도 같이 표시
									showNotification(context, senderName
											+ getString(R.string.talk) + " : "
											+ message, sender, roomId, "",
											senderName + getString(R.string.talk),
											use, null, 0);
								} else {
									if ((!isAppRunning || AppConfig.homeMode)) {
										// 팝업알림 사용시
										if (use.equals("ON")) {
											showAlertDialogNotification(context,
													senderName
															+ getString(R.string.talk),
													message, roomId, sender, null);
										}
										// 푸시알림도 같이 표시
										showNotification(context, senderName
												+ getString(R.string.talk)
												+ " : " + message, sender,
												roomId,
												"",
												senderName
														+ getString(R.string.talk),
												use, null, 0);
									}
								}
								
								if (!sender.equals(AppConfig.getMyId(context))) {
									playAlertAudio(context, message, null);
								}
							}
						}
					}
				}
			}

		} catch (Exception e) {
			// Errors are logged and swallowed, never rethrown to onMessageReceived.
			AppConfig.logException(context, e);
		}
	}

	/**
	 * Opens the AlertDialog activity with title, message, room and user extras. Nothing happens on
	 * API 26 and above, when AttachmentUtil.isAlertSuppressed reports the talkId as suppressed, or
	 * in badge mode when pcIcon is "N".
	 */
	public void showAlertDialog(Context context, String title, String message,
			String RoomId, String talkId, String pcIcon) {
		try {
			AppConfig.log(context, "FCMService",
					"[FcmIntentService] showAlertDialog start", 0);
			if (Build.VERSION.SDK_INT >= 26) {

			} else {
				// The suppression check is keyed by talkId, which chat rooms fill with the sender
				// id.
				if (AttachmentUtil.isAlertSuppressed(getApplicationContext(), talkId)) {

				} else {
					if (AppConfig.usePushBadge()) {
						AppConfig.log(getApplicationContext(), "AtSmart",
								"[FcmIntentService] showAlertDialogNotification usePushBadge. pcIcon:"
										+ pcIcon, 0);
						// In badge mode a pcIcon of "N" cancels the popup; null or any other value
						// lets it through.
						if (pcIcon != null && pcIcon.equals("N")) {
							return;
						}
					}
					Bundle bundle = new Bundle();
					bundle.putString("TITLE", title);
					bundle.putString("MESSAGE", message);
					bundle.putString("RoomId", RoomId);
					bundle.putString("userId", talkId);
					AppConfig.log(context, "FCMService",
							"[FcmIntentService] showAlertDialog title:" + title
									+ ", message:" + message + ", RoomId:"
									+ RoomId + ", talkId:" + talkId, 0);
					Intent intent = new Intent(context, AlertDialog.class);
					intent.putExtras(bundle);
					// NEW_TASK is required to start an activity from a service context; SINGLE_TOP
					// makes an AlertDialog already on top receive the new extras instead of
					// stacking a second copy.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
					// replaces its extras; send() launches it at once.
					PendingIntent pendingIntent = PendingIntent.getActivity(
							context, 0, intent,
							PendingIntent.FLAG_UPDATE_CURRENT);
					pendingIntent.send();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			AppConfig.logException(getApplicationContext(), e);
		}
	}

	/**
	 * Service counterpart of showAlertDialog, which callers here use when the screen is on. After
	 * the same version, suppression and pcIcon checks, it starts AlwaysService with the same four
	 * extras.
	 */
	public void showAlertDialogNotification(Context context, String title,
			String message, String RoomId, String talkId, String pcIcon) {
		try {
			AppConfig.log(context, "FCMService",
					"[FcmIntentService] showAlertDialogNotification start", 0);
			// Returning here skips the END log below, which runs only after a normal finish or a
			// caught exception.
			if (Build.VERSION.SDK_INT >= 26 || AttachmentUtil.isAlertSuppressed(getApplicationContext(),
					talkId)) {
				return;
			}
			if (AppConfig.usePushBadge()) {
				AppConfig.log(getApplicationContext(), "AtSmart",
						"[FcmIntentService] showAlertDialogNotification usePushBadge. pcIcon:"
								+ pcIcon, 0);
				if (pcIcon != null && pcIcon.equals("N")) {
					return;
				}
			}
			// AlwaysService receives the same TITLE, MESSAGE, RoomId and userId keys as the
			// AlertDialog bundle.
			Intent alwaysIntent = new Intent(context,
					AlwaysService.class);
			alwaysIntent.putExtra("TITLE", title);
			alwaysIntent.putExtra("MESSAGE", message);
			alwaysIntent.putExtra("RoomId", RoomId);
			alwaysIntent.putExtra("userId", talkId);
			startService(alwaysIntent);

			AppConfig.log(context, "FCMService",
					"[FcmIntentService] showAlertDialogNotification title:"
							+ title + ", message:" + message
							+ ", RoomId:" + RoomId + ", talkId:"
							+ talkId, 0);
		} catch (Exception e) {
			AppConfig.logException(context, e);
		}
		AppConfig.log(context, "FCMService",
				"[FcmIntentService] showAlertDialogNotification END", 0);
	}

	/**
	 * Posts or clears the single status-bar notification and updates the launcher badge. It
	 * returns early for the user's own messages (except OTHER in badge mode) and for system
	 * markers. It then removes a reply tag, may swap an emoticon code for a label, and builds the
	 * notification for the API level. Badge mode uses the given badge; otherwise the stored count
	 * is incremented and saved. A visible value of "ON" also wakes the screen briefly.
	 */
	@SuppressWarnings("deprecation")
	public void showNotification(Context context, String message, String sender,
			String RoomId, String talkId, String senderName, String visible,
			String pcIcon, int badge) {
		// result is the number shown and broadcast: the caller's badge in badge mode, the stored
		// count plus one otherwise.
		int result = badge;
		try {
			AppConfig.log(context, "FCMService",
					"[FcmIntentService] showNotification start emoticon:"
							+ AppConfig.useEmoticon() + ", roomid:" + RoomId, 0);
			int count = 0;
			if(AppConfig.usePushBadge()) {
				// In badge mode the user's own messages are still posted for the OTHER room;
				// without badges every own message is dropped.
				if(sender.equals(AppConfig.getMyId(context)) && !RoomId.equals("OTHER")) {
					return;
				}
			} else {
				if (sender.equals(AppConfig.getMyId(context))) {
					return;
				}
			}
			// 시스템 채팅은 무시한다.
			if (message.indexOf("[READ_COMPLETE]") >= 0
					|| message.indexOf("[ROOM_IN]") >= 0
					|| message.indexOf("[ROOM_OUT]") >= 0
					|| message.indexOf("[ROOM_CLOSE]") >= 0
					|| message.indexOf("[DELETE_CHAT]") >= 0
					|| message.indexOf("[DELETE_MESSAGE") >= 0
					|| message.indexOf("[DELETE_MESSAGE_ALL]") >= 0
					|| message.indexOf("[DELETE_ALARM]") >= 0
					|| message.indexOf("[DELETE_ALARM_ALL]") >= 0
					|| message.indexOf("[ROOM_NAME]") >= 0) {
				// System events leave the notification and badge untouched.
				AppConfig.log(context, "FCMService",
						"[FCMService] showNotification system msg:" + message
								+ " return!", 0);
				return;
			}

			// Removes a reply tag by joining the text before "<REPLY" with the text after the
			// first '>' that follows it. For example, "a<REPLY id=3>b" becomes "ab".
			if (message.indexOf("<REPLY") >= 0) {
				String splitMessage = message.substring(0, message.indexOf("<REPLY"));
				String splitEnd = message.substring(message.indexOf(">", message.indexOf("<REPLY")) + 1);
				message = splitMessage + splitEnd;
			}

			// EMOTICON 사용함 이모티콘 처리
			if (AppConfig.useEmoticon()) {
				// Emoticon lookup applies only to chat rooms, meaning room ids other than null,
				// "", "message" and "note", and only when a sender label was passed; notice and
				// message notifications pass "" and skip it.
				if (RoomId != null && !RoomId.equals("")
						&& !RoomId.equals("message") && !RoomId.equals("note")) {
					if (senderName != null && !senderName.equals("")) {
						// The emoticon map is loaded on first need and again whenever it is still
						// empty.
						if (AppConfig.emoticons.size() <= 0) {
							AppConfig.loadEmoticons(context);
						}
						AppConfig.log(context, "FCMService",
								"[FcmIntentService] showNotification emoticon size:"
										+ AppConfig.emoticons.size() + ", msg:"
										+ message, 0);
						// Worked example: senderName "A" makes findMessage "A : /". For "A :
						// /smile/" the first '/' is at 4 and the next at 10, so the tail "/smile/"
						// (7 chars) equals the slash-to-slash code (7 chars) and is looked up. "A
						// : /smile/ ok" gives a 10-char tail and is left alone.
						String findMessage = senderName + " : /";
						if (message != null && !message.equals("")
								&& !message.trim().equals("")
								&& message.startsWith(findMessage)) {

							int index = message.indexOf("/", 0);
							int lastIndex = message.indexOf("/", index + 1);

							// lastIndex is -1 when no closing slash follows, so a lone '/' is
							// skipped.
							if (lastIndex > 0) {
								String emoticonMessage = message.substring(index);
								String searchEmoticon = (String) message
										.subSequence(index, lastIndex + 1);

								AppConfig.log(
										context,
										"FCMService",
										"[FcmIntentService] showNotification emoticon message length:"
												+ emoticonMessage.length()
												+ ", emoticon:"
												+ searchEmoticon.length()
												+ ", emoticon msg:"
												+ searchEmoticon,
										0);
								if (emoticonMessage.length() == searchEmoticon
										.length()) {
									if (searchEmoticon != null) {
										Set<Map.Entry<String, String>> set = AppConfig.emoticons
												.entrySet();
										Iterator<Map.Entry<String, String>> iterator = set
												.iterator();

										while (iterator.hasNext()) {
											Map.Entry<String, String> entry = iterator.next();
											if (searchEmoticon.equals(entry
													.getValue())) {
												// The code is matched against map values; replace
												// swaps every occurrence of it for the emoticon
												// label, and the loop stops at the first matching
												// entry.
												message = message.replace(
														searchEmoticon,
														getString(R.string.emoticon));
												break;
											}
										}
									}

								}
							}
							AppConfig.log(context, "FCMService",
									"[FcmIntentService] showNotification emoticon index:"
											+ index + ", lastIndex:" + lastIndex,
									0);
						}
					}
				}
			}
			
			AppConfig.log(context, "FCMService",
					"[FcmIntentService] showNotification msg:"
							+ message, 0);

			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// API 26 and above need a notification channel; below that, the legacy path further
			// down is used.
			if (Build.VERSION.SDK_INT >= 26) {
				// The push setting is read again here with the same normalisation as in the
				// dispatchers, so "ON" selects the high-importance channel and anything else the
				// default one.
				String use = ChatDatabase.getInstance(context).getSetting(
						"push");
				if (use.equals("") || use.equals("0")) {
					use = "ON";
				}
				
				NotificationChannel mNotificationChannel = null;
				if (use.equals("ON")) {
					mNotificationChannel = new NotificationChannel(
							"AtSmart8_high", "AtSmart8_Notification",
							NotificationManager.IMPORTANCE_HIGH);
				} else {
					mNotificationChannel = new NotificationChannel(
							"AtSmart8_default", "AtSmart8_Notification",
							NotificationManager.IMPORTANCE_DEFAULT);
				}
				mNotificationChannel.setDescription("AtSmart8_Notification");
				mNotificationChannel.setShowBadge(true);
				// The channel gets a one-element zero vibration pattern and no sound, leaving
				// sound and vibration to playAlertAudio. Re-creating an existing channel id
				// updates at most its name, description and a lowered importance, so changes to
				// these calls reach only new channel ids.
				mNotificationChannel.setVibrationPattern(new long[1]);
				mNotificationChannel.enableVibration(true);
				mNotificationChannel.enableLights(false);
				mNotificationChannel.setSound(null, null);
				notificationManager
						.createNotificationChannel(mNotificationChannel);

				Notification.Builder builder;
				if (use.equals("ON")) {
					builder = new Notification.Builder(
							getApplicationContext(), "AtSmart8_high");
					builder.setPriority(Notification.PRIORITY_HIGH);
				} else {
					builder = new Notification.Builder(
							getApplicationContext(), "AtSmart8_default");
					builder.setPriority(Notification.PRIORITY_DEFAULT);
				}
				// The notification stays after being tapped; only later calls replace or cancel
				// it.
				builder.setAutoCancel(false);

				builder.setSmallIcon(R.drawable.icon).setContentText(
						message);
				
				// 작은 아이콘 뱃지
				builder.setBadgeIconType(Notification.BADGE_ICON_SMALL);

				// Badge mode: the server count is broadcast unchanged and not stored, so result
				// stays equal to badge.
				if(AppConfig.usePushBadge()) {
					AppConfig.log(getApplicationContext(), "AtSmart",
							"[FcmIntentService] showNotification usePushBadge. pcIcon:"
									+ pcIcon, 0);
					// A pcIcon of "N" suppresses the screen wake, but the badge is still broadcast
					// and the notification still posted below.
					if (pcIcon != null && pcIcon.equals("N")) {
						AppConfig.log(getApplicationContext(), "AtSmart",
								"[FcmIntentService] showNotification pc Online. wakeScreen no. only badge calc.", 0);
					} else {
						AppConfig.log(getApplicationContext(), "AtSmart",
								"[FcmIntentService] showNotification pc Online. wakeScreen on. option visible flag:" + visible, 0);
						// With visible "ON" the screen is woken: the lock is created once,
						// acquired for at most 2000 ms if not already held, and released again in
						// the finally block when this method ends.
						if (visible.equals("ON")) {
							final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        					if (wakeLock == null) {
        						wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "WEVOIPTALK_RCV_WakeLock");
        			        }
        			        AppConfig.log(context, "FCMService", "[FcmIntentService] showNotification wakeLock check:" + wakeLock.isHeld(), 0);
        			        if (!wakeLock.isHeld()) {
        			        	wakeLock.acquire(2000);
        			        }
						}
					}
					sendBadgeCount(badge);
				} else {
					if (sender.equals(AppConfig.getMyId(context))) {
						return;
					}
					// Local badge counting: a stored count of 3 becomes 4, is broadcast and saved,
					// so the next message shows 5.
					count = AppConfig.getBadgeCount(context) + 1;
					AppConfig.log(context, "FCMService",
							"[FcmIntentService] showNotification Badge count:" + count, 0);
					if (visible.equals("ON")) {
						final PowerManager pm = (PowerManager) context
								.getSystemService(Context.POWER_SERVICE);
						if (wakeLock == null) {
							wakeLock = pm.newWakeLock(
									PowerManager.FULL_WAKE_LOCK
											| PowerManager.ACQUIRE_CAUSES_WAKEUP
											| PowerManager.ON_AFTER_RELEASE,
									"WEVOIPTALK_RCV_WakeLock");
						}
						AppConfig.log(context, "FCMService",
								"[FcmIntentService] showNotification wakeLock check:"
										+ wakeLock.isHeld(), 0);
			            if (!wakeLock.isHeld()) {
			            	wakeLock.acquire(2000);
			            }
					}
					result = count;
					sendBadgeCount(result);
					AppConfig.setBadgeCount(context, result);
				}


				Bundle bundle = new Bundle();
				bundle.putString("RoomId", RoomId);
				bundle.putString("userId", talkId);

				Intent intent = new Intent(context, AtSmart.class);
				intent.putExtras(bundle);
				// Request code 99 with FLAG_UPDATE_CURRENT keeps one PendingIntent whose extras
				// follow the latest message, so tapping opens AtSmart with the newest RoomId and
				// userId.
				PendingIntent pendingIntent = PendingIntent.getActivity(context,
						99, intent, PendingIntent.FLAG_UPDATE_CURRENT);


				builder.setContentIntent(pendingIntent);
				
				// The number on the notification equals the count that was broadcast.
				builder.setNumber(result);
				
				// A zero result cancels instead of posting; any other value posts under the fixed
				// id 1, so each message replaces the previous notification rather than adding
				// another.
				if(result == 0) {
					notificationManager.cancel(R.anim.abc_grow_fade_in_from_bottom);
					notificationManager.cancel(1);
				} else {
					if (use.equals("ON")) {
						// The channel id is set again to the one chosen above, and both branches
						// then post under id 1.
						Notification noti = builder
								.setChannelId("AtSmart8_high").build();
						notificationManager.notify(1, noti);
					} else {
						Notification noti = builder
								.setChannelId("AtSmart8_default").build();
						notificationManager.notify(1, noti);
					}
					
					AppConfig.log(context, "FCMService",
							"[FcmIntentService] check channel showNotification msg:"
									+ message, 0);
				}
				
			} else {
				// Below API 26 the same wake, badge, intent and post-or-cancel steps repeat, using
				// the bt object instead of Notification.Builder.
				android.support.v4.app.bt builder = new bt(
						context);
				builder.a(Color.BLUE, 1000, 2000)
						.a(false).a(R.drawable.icon)
						.b(message);
				
				if(AppConfig.usePushBadge()) {
					AppConfig.log(getApplicationContext(), "AtSmart",
							"[FcmIntentService] showNotification usePushBadge. pcIcon:"
									+ pcIcon, 0);
					if (pcIcon != null && pcIcon.equals("N")) {
						AppConfig.log(getApplicationContext(), "AtSmart",
								"[FcmIntentService] showNotification pc Online. wakeScreen no. only badge calc.", 0);
					} else {
						AppConfig.log(getApplicationContext(), "AtSmart",
								"[FcmIntentService] showNotification pc Online. wakeScreen on. option visible flag:" + visible, 0);
						if (visible.equals("ON")) {
							final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        					if (wakeLock == null) {
        						wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "WEVOIPTALK_RCV_WakeLock");
        			        }
        			        AppConfig.log(context, "FCMService", "[FcmIntentService] showNotification wakeLock check:" + wakeLock.isHeld(), 0);
        			        if (!wakeLock.isHeld()) {
        			        	wakeLock.acquire(2000);
        			        }
						}
					}
					sendBadgeCount(badge);					
				} else {
					if (sender.equals(AppConfig.getMyId(context))) {
						return;
					}
					count = AppConfig.getBadgeCount(context) + 1;
					AppConfig.log(context, "FCMService",
							"[FcmIntentService] showNotification Badge count:" + count, 0);
					if (visible.equals("ON")) {
						final PowerManager pm = (PowerManager) context
								.getSystemService(Context.POWER_SERVICE);
						if (wakeLock == null) {
							wakeLock = pm.newWakeLock(
									PowerManager.FULL_WAKE_LOCK
											| PowerManager.ACQUIRE_CAUSES_WAKEUP
											| PowerManager.ON_AFTER_RELEASE,
									"WEVOIPTALK_RCV_WakeLock");
						}
						AppConfig.log(context, "FCMService",
								"[FcmIntentService] showNotification wakeLock check:"
										+ wakeLock.isHeld(), 0);
			            if (!wakeLock.isHeld()) {
			            	wakeLock.acquire(2000);
			            }
					}
					result = count;
					sendBadgeCount(result);
					AppConfig.setBadgeCount(context, result);
				}


				Bundle bundle = new Bundle();
				bundle.putString("RoomId", RoomId);
				bundle.putString("userId", talkId);

				Intent intent = new Intent(context, AtSmart.class);
				intent.putExtras(bundle);
				PendingIntent pendingIntent = PendingIntent.getActivity(context,
						99, intent, PendingIntent.FLAG_UPDATE_CURRENT);


				builder.a(pendingIntent);
				
				builder.b(result);
				
				// As in the channel branch, a result of 0 cancels both ids and any other value
				// posts under id 1.
				if(result == 0) {
					notificationManager.cancel(R.anim.abc_grow_fade_in_from_bottom);
					notificationManager.cancel(1);
				} else {
					notificationManager.notify(1, builder.a());
					AppConfig.log(context, "FCMService",
							"[FcmIntentService] check default showNotification msg:"
									+ message, 0);
				}
			}
		} catch (Exception e) {
			AppConfig.logException(context, e);
		} finally {
			// Runs on every exit, including early returns. A still-held lock is released and the
			// field cleared, so the screen wake ends when this method returns or when the 2000 ms
			// timeout passes, whichever comes first; ON_AFTER_RELEASE keeps the screen lit a
			// little after release.
			if (wakeLock != null) {
				AppConfig.log(context, "FCMService",
						"[FcmIntentService] showNotification END wakeLock check"
								+ wakeLock.isHeld(), 0);
				if (wakeLock.isHeld()) {
					wakeLock.release();
					wakeLock = null;
				}
			}
		}

	}

	/**
	 * Reports whether the screen is on; callers turn this into "Y" or "N" to choose between the
	 * activity popup and the service popup.
	 */
	@SuppressWarnings("deprecation")
	public boolean isDeviceOn(Context context) {
		// isInteractive is used from API 20, where it became available; isScreenOn covers older
		// versions.
		if (android.os.Build.VERSION.SDK_INT < 20) {
			PowerManager powerManager = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			return powerManager.isScreenOn();
		} else {
			PowerManager powerManager = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			return powerManager.isInteractive();
		}
	}

	/**
	 * Looks for AtSmartService by fully qualified class name among running services, and
	 * Integer.MAX_VALUE asks for the whole list. From API 26 the platform reports only the
	 * caller's own services to this call.
	 */
	public boolean isAtSmartServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if ("kr.co.zalsania.atsmart.basic.service.AtSmartService"
					.equals(service.service.getClassName()))
				return true;
		}
		return false;
	}

	/**
	 * Broadcasts the badge count, with the package and launcher class, for launchers that listen
	 * to the BADGE_COUNT_UPDATE action. A count of 0 is sent when notifications are cleared, and
	 * failures are only logged.
	 */
	public void sendBadgeCount(int count) {
		try {
			// 런처 뱃지 카운트 갱신 브로드캐스트
			AppConfig.log(FCMService.this, "FCMService",
					"FCM onHandleIntent badgeCountCheck badgeCount:" + count, 0);
			Intent badgeIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
			badgeIntent.putExtra("badge_count", count);
			badgeIntent.putExtra("badge_count_package_name", "kr.co.zalsania.atsmart.basic");
			badgeIntent.putExtra("badge_count_class_name", "kr.co.zalsania.atsmart.basic.AtSmart");
			sendBroadcast(badgeIntent);
		} catch (Exception e) {
			AppConfig.logException(getApplicationContext(), e);
		}
	}

	/**
	 * Plays the alert sound and vibration according to the ringer mode. Silent and vibrate modes
	 * only vibrate, when the vibrator setting is on; normal mode plays a ringtone when sound is on
	 * and then vibrates when vibration is on. In badge mode a pcIcon of "N" skips everything.
	 */
	public void playAlertAudio(Context context, String message, String pcIcon) {
		try {
			if (AppConfig.usePushBadge()) {
				AppConfig.log(getApplicationContext(), "AtSmart",
						"[FcmIntentService] alertAudioPlay usePushBadge. pcIcon:"
								+ pcIcon, 0);
				if (pcIcon != null && pcIcon.equals("N")) {
					return;
				}
			}
			boolean sound = AppConfig.useSound(context);
			boolean vibrator = AppConfig.useVibrator(context);
			AppConfig.log(context, "FCMService",
					"[FcmIntentService] alertAudioPlay sound:" + sound
							+ ", vibrator:" + vibrator, 0);
			AudioManager sman = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			
			AppConfig.log(context, "FCMService", "[FcmIntentService] alertAudioPlay RingerMode:" + sman.getRingerMode(), 0);
			// Ringer modes outside these three cases produce no sound or vibration.
			switch (sman.getRingerMode()) {
			case AudioManager.RINGER_MODE_SILENT: 
				if (vibrator) {
					Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					try {
						AppConfig.log(context,"FCMService","[FcmIntentService] alertAudioPlay3 RingerMode:"+ vibe.hasVibrator(), 0);

						if (vibe != null) {
							// 진동 시작 ! start immediately
							if (Build.VERSION.SDK_INT > 28) {
								// Above API 28 the 1000 ms vibration carries alarm usage
								// attributes; older versions use the plain 1000 ms call.
								vibe.vibrate(1000, new AudioAttributes.Builder()
										.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
										.setUsage(AudioAttributes.USAGE_ALARM)
										.build());
							} else {
								vibe.vibrate(1000);
							}

						}
					} catch (Exception e) {
						vibe.cancel();
						AppConfig.logException(context, e);
					}
				}

				break;
			case AudioManager.RINGER_MODE_VIBRATE: 
				if (vibrator) {
					Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

					try {
						AppConfig.log(context, "FCMService", "[FcmIntentService] alertAudioPlay1 RingerMode:" + vibe.hasVibrator(), 0);
						if (vibe != null) {
							// 진동 시작 ! start immediately
							if (Build.VERSION.SDK_INT > 28) {
								vibe.vibrate(1000, new AudioAttributes.Builder()
										.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
										.setUsage(AudioAttributes.USAGE_ALARM)
										.build());
							} else {
								vibe.vibrate(1000);
							}

						}
					} catch (Exception e) {
						vibe.cancel();
						AppConfig.logException(context, e);
					}
				}
				break;
			case AudioManager.RINGER_MODE_NORMAL: 
				if(sound) {
					Ringtone ring = null;
					try {
						// The chat sound plays unless the text equals "note" or contains the note
						// or notice strings, "ATTACH" or "TITLE"; in that case the alarm sound
						// plays. Notice alerts, prefixed with the notice string, therefore get the
						// alarm sound, while message-tab alerts get the chat sound unless their
						// text holds one of those words.
						if (!message.equals("note")
								&& message.indexOf(getString(R.string.note)) < 0 
								&& message.indexOf("ATTACH") < 0
								&& message.indexOf("TITLE") < 0
								&& message.indexOf(getString(R.string.notice)) < 0) {
							Uri chatSoundUri = Uri.parse(AppConfig.getChatSoundUri(context));
							AppConfig.log(context, "FCMService", "[FcmIntentService] alertAudioPlay chatSoundUri:" + chatSoundUri.toString(), 0);
							// A stored value of "default" resolves to the system default
							// notification ringtone; when none is set, the parsed "default" Uri is
							// passed on unchanged.
							if(chatSoundUri.toString().equals("default") ) {
								Uri defaultRing = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION);
								if(defaultRing != null) {
									chatSoundUri = Uri.parse(defaultRing.toString());
									AppConfig.log(context, "FCMService", "[FcmIntentService] alertAudioPlay default chatSoundUri:" + chatSoundUri.toString(), 0);
								} else {
									AppConfig.log(context, "FCMService", "[FcmIntentService] alertAudioPlay default chatSoundUri null", 0);
								}
							}
							ring = RingtoneManager.getRingtone(context, chatSoundUri);
							ring.play();
						} else {
							Uri alarmSoundUri = Uri.parse(AppConfig.getAlarmSoundUri(context));
							AppConfig.log(context, "FCMService", "[FcmIntentService] alertAudioPlay alarmSoundUri:" + alarmSoundUri.toString(), 0);
							if(alarmSoundUri.toString().equals("default")) {
								Uri defaultRing = RingtoneManager.getActualDefaultRingtoneUri(this,RingtoneManager.TYPE_NOTIFICATION);
								if(defaultRing != null) {
									alarmSoundUri = Uri.parse(defaultRing.toString());
									AppConfig.log(context, "FCMService", "[FcmIntentService] alertAudioPlay default alarmSoundUri:" + alarmSoundUri.toString(), 0);
								} else {
									AppConfig.log(context, "FCMService", "[FcmIntentService] alertAudioPlay default alarmSoundUri null", 0);
								}
							}
							ring = RingtoneManager.getRingtone(context, alarmSoundUri);
							ring.play();
						}
					} catch (Exception e) {
						// A ringtone that was already created is stopped when playback setup
						// fails; the error is logged, and the vibration step below still runs.
						if (ring != null) {
							ring.stop();
						}
						AppConfig.logException(context, e);
					}
				}
				
				 
				// Normal mode vibrates after the sound, so both happen when both settings are on.
				if (vibrator) {
					Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

					try {
						AppConfig.log(context, "FCMService", "[FcmIntentService] alertAudioPlay2 RingerMode:" + vibe.hasVibrator(), 0);
						if (vibe != null) {
							// 진동 시작 ! start immediately
							if (Build.VERSION.SDK_INT > 28) {
								vibe.vibrate(1000, new AudioAttributes.Builder()
										.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
										.setUsage(AudioAttributes.USAGE_ALARM)
										.build());
							} else {
								vibe.vibrate(1000);
							}

						}
					} catch (Exception e) {
						vibe.cancel();
						AppConfig.logException(context, e);
					}
				}
				
				break;
			}
			
		} catch (Exception e) {
			AppConfig.logException(context, e);
		}
		// The END log is written after any ringer mode and after caught errors, but not after the
		// early pcIcon return.
		AppConfig.log(context, "FCMService",
				"[FcmIntentService] alertAudioPlay END", 0);
	}
}
