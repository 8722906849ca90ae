package kr.co.zalsania.atsmart.basic.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import java.util.ArrayList;
import java.util.Map;

import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.AtSmart;
import kr.co.zalsania.atsmart.basic.AtSmartManager;
import kr.co.zalsania.atsmart.basic.PushRegistrar;
import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.atsmart.basic.store.LocalStore;
import kr.co.zalsania.atsmart.basic.db.ChatDatabase;
import kr.co.zalsania.atsmart.basic.util.AttachmentUtil;
import kr.co.zalsania.atsmart.basic.util.SearchWorker;

@SuppressLint("HandlerLeak")
public class AtSmartService extends Service implements Runnable
{	
	/**
	 * Caps the token wait at 20 register attempts with 100 ms sleeps between them, so about 2 s of
	 * sleep on the calling thread.
	 */
	private static final int GCM_RETRY_MAX = 20;
	
	public AtSmartService instance;
			
	LocalStore messageCodec;
	SearchWorker socket = null;
	
	private static boolean running = false;
	
	public static String currentUser = null;
	
	private PowerManager.WakeLock wakeLock = null;
		
	public static boolean alarmEnabled = false;
	
	public static String[] lastPayload = new String[7];
	
	public ArrayList<String> pendingMessages = new ArrayList<String>();
	
	/**
	 * Sends "HI\t<userid>\tAndroid\t<id>", plus "\t<userKey>" when user keys are on. The id is the
	 * push token if there is one, then the Wi-Fi MAC address, then "NoC2dm". Any exception is
	 * logged and no HI line goes out.
	 */
	final void sendHandshake()
	{
    	try {
    		AppConfig.writeLog(getBaseContext(), "AtSmart", "[Service] registerInfo", 0);
    		
    		WifiManager wifi = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
    	  	WifiInfo info = wifi.getConnectionInfo();
	    		
	    	try {
	    		if(Build.VERSION.SDK_INT >= 14) {
	    			// wait briefly for the push token to become available
		    		for(int i=0; (AppConfig.pushToken == null || AppConfig.pushToken.equals("")) && i < GCM_RETRY_MAX; i++){	
		    			new PushRegistrar().register(getApplicationContext());
		    			logMessage("[AtSmartService] fcm token wait interval:" + i + ", regid:" + AppConfig.pushToken, 0);
		    			// Checked before sleeping, so a token that arrives during register() skips
		    			// the 100 ms pause.
		    			if(AppConfig.pushToken != null && !AppConfig.pushToken.equals(""))
		    				break;
		    			SystemClock.sleep(100);
		    		}
	    		} else {
	    			// "NoC2dm" is a non-empty token, so the MAC fallback below is used only when
	    			// the wait loop ends with no token.
	    			AppConfig.pushToken = "NoC2dm";
	    		}
	    		
	    	} catch(Exception e) {
	    		e.printStackTrace();
	    		AppConfig.pushToken = "NoC2dm";
	    	}
	    	
	    	String userid = AppConfig.getUserId(getBaseContext());
	    	String macAddr = info.getMacAddress();
	    		    	
	    	if(AppConfig.useUserKey())
	    	{
	    		String userKey = AppConfig.getUserKey(getBaseContext());
	    		
	    		if(AppConfig.pushToken != null && !AppConfig.pushToken.equals("")) {
	    			sendMessage("HI\t" + userid + "\tAndroid\t" + AppConfig.pushToken + "\t" + userKey);
	    		} else {
	    			if(macAddr != null)
	    				sendMessage("HI\t" + userid + "\tAndroid\t" + macAddr + "\t" + userKey);
	    			else 
	    				sendMessage("HI\t" + userid + "\tAndroid\tNoC2dm" + "\t" + userKey);
	    		}
	    		
	    	} else {
	    		if(AppConfig.pushToken != null && !(AppConfig.pushToken.equals(""))) {
	    			sendMessage("HI\t" + userid + "\tAndroid\t" + AppConfig.pushToken);
	    		} else {
	    			if(macAddr != null )
	    				sendMessage("HI\t" + userid + "\tAndroid\t" + macAddr);
	    			else 
	    				sendMessage("HI\t" + userid + "\tAndroid\tNoC2dm");
	    		}
	    	}
    	
    	}catch(Exception e) {
    		e.printStackTrace();
    	}
	}
	
	/**
	 * message, senderID and wakeUp must be non-null, because they are dereferenced without checks.
	 * Returns without notifying on API 26 and above, for blocked senders, and for protocol control
	 * messages.
	 */
	public void showNotification(Context c, String message, String senderID,  String RoomID, String myname, String senderName, String wakeUp)
	{	
		logMessage("[AtSmartService] showNotification emoticon:" + AppConfig.useEmoticon() + ", roomid:" + RoomID, 0);
		
		if(Build.VERSION.SDK_INT >= 26 || AttachmentUtil.isNotificationBlocked(getApplicationContext(), senderID))
			return;
		
		if(AppConfig.usePushBadge()) {
			
			AppConfig.writeLog(getApplicationContext(), "AtSmart", "[AtSmartService] showAlertDialogNotification usePushBadge. pcIcon:" + "", 0);
			if("".equals("N")) {
				return;
			}
		}
		
		// "[DELETE_MESSAGE" has no closing bracket, so it matches every tag that starts with it.
		if(message.indexOf("[READ_COMPLETE]") >= 0 || message.indexOf("[ROOM_IN]") >= 0 || message.indexOf("[ROOM_OUT]") >= 0 || 
		   message.indexOf("[ROOM_CLOSE]") >= 0 || message.indexOf("[DELETE_CHAT]") >= 0 || 
		   message.indexOf("[DELETE_MESSAGE") >= 0 || message.indexOf("[DELETE_MESSAGE_ALL]") >= 0 || 
		   message.indexOf("[DELETE_ALARM]") >= 0 || message.indexOf("[DELETE_ALARM_ALL]") >= 0 || message.indexOf("[ROOM_NAME]") >= 0 ) {
			AppConfig.writeLog(c, "AtSmart", "[AtSmartService] showNotification system msg:" + message + " return!", 0);
			return;
		}
		
		// Cuts from the first "<REPLY" to the first ">" after it, so "a<REPLY id=1>b"
		// becomes "ab".
		int x = message.indexOf("<REPLY");
    	if(x >= 0) {
    		String s = message.substring(0, message.indexOf("<REPLY"));
    		String e = message.substring(message.indexOf(">", x)+1);
    		message = s + e;
    	} 
		
			if(AppConfig.useEmoticon() && RoomID != null && !RoomID.equals("") && !RoomID.equals("message") && !RoomID.equals("note") && 
					senderName != null && !senderName.equals("")) {
				if(AppConfig.emoticonMap.size() <= 0)
					AppConfig.loadEmoticons(getApplicationContext());
				logMessage("[AtSmartService] showNotification emoticon size:" + AppConfig.emoticonMap.size(), 0);
				if(message != null && !message.equals("") && !message.trim().equals("")) {
					logMessage("[AtSmartService] showNotification emoticon message:" + message, 0);
					// Replaces text only when everything after "sender : " is one /token/. For "A
					// : /smile/", tmpStr and emoticonMsg are both 7 characters long. If the token
					// is a value in emoticonMap, it becomes the emoticon string. Extra text after
					// the token leaves the message as it is.
					if(message.startsWith(senderName + " : /")) {
						int index = message.indexOf("/", 0);
						int lastIndex = message.indexOf("/", index+1);
						
						if(lastIndex > 0) {
							String tmpStr = message.substring(index);
							String emoticonMsg = message.subSequence(index, lastIndex+1).toString();
							logMessage("[AtSmartService] showNotification emoticon message length:" + tmpStr.length() + ", emoticon:" + emoticonMsg.length() + ", emoticon msg:" + emoticonMsg, 0);
							if(tmpStr.length() == emoticonMsg.length()) {
								if(emoticonMsg != null) {
									for(Map.Entry<String, String> emoticonData : AppConfig.emoticonMap.entrySet()) {
										if(emoticonMsg.equals(emoticonData.getValue())) {
											message = message.replace(emoticonMsg, getString(R.string.emoticon));
											break;
										}
									}
								}
							}
						}
						logMessage("[AtSmartService] showNotification emoticon index:" + index + ", lastIndex:" + lastIndex, 0);
					}
				}
			}
			
			logMessage("[AtSmartService] showNotification msg:" + message, 0);
		   NotificationManager mNotificationManager = (NotificationManager) c.getSystemService(NOTIFICATION_SERVICE);
		   try {	   
			   int alarmCnt = 0;
			   int chatCnt = 0;
			   int messageCnt = 0;
			   
			   if(AppConfig.useAlarmBadge()) {
		   			alarmCnt = ChatDatabase.getInstance(c).getUnreadAlarmCount();
		   	   }
		   	   if(AppConfig.useChatBadge()) {
		   			chatCnt = ChatDatabase.getInstance(c).getUnreadChatCount();
		   	   }
		   	   if(AppConfig.useMessageBadge()) {
		       		messageCnt = ChatDatabase.getInstance(c).getUnreadMessageCount();
		   	   }
		   	   // Badge total counts only the categories whose badge option is enabled.
		   	   AppConfig.badgeCount = alarmCnt + chatCnt + messageCnt;
		   	   logMessage("[AtSmartService] badgeCountCheck alarmCnt :" + alarmCnt + ", chatCnt: " + chatCnt + ", messageCnt: " + messageCnt, 0);
				
			if(Build.VERSION.SDK_INT >= 26) {
				NotificationChannel mChannel = new NotificationChannel("AtSmart8_high", "AtSmart8_Notification", NotificationManager.IMPORTANCE_HIGH);  
				mChannel.setDescription("AtSmart8_Notification");
				mChannel.setShowBadge(true);  
				long[] pattern = {0};  
				mChannel.setVibrationPattern(pattern);
				mChannel.enableVibration(true);  
				mChannel.enableLights(false); 
				mChannel.setSound(null, null);
				
				mNotificationManager.createNotificationChannel(mChannel); 
				
				Notification.Builder tmpBuilder = new Notification.Builder(getBaseContext(), "AtSmart8_high");
				
				tmpBuilder.setAutoCancel(false);
				tmpBuilder.setPriority(Notification.PRIORITY_HIGH);
				tmpBuilder.setSmallIcon(R.drawable.icon).setContentText(message);
				tmpBuilder.setBadgeIconType(Notification.BADGE_ICON_SMALL);
								
				if(AppConfig.usePushBadge()) {
					if("Y".equals("N")) {
						AppConfig.writeLog(getApplicationContext(), "AtSmart", "[AtSmartService] showNotification pc Online. wakeScreen no. only badge calc.", 0);
					} else {
						AppConfig.writeLog(getApplicationContext(), "AtSmart", "[AtSmartService] showNotification pc Online. wakeScreen on. option visible flag:" + wakeUp, 0);
						if(wakeUp.equals("ON")) {
							PowerManager powerManager = (PowerManager) c.getSystemService(Service.POWER_SERVICE);
							// One wake lock is reused across calls. acquire(2000) lets go on its
							// own after 2 s. The finally block also releases it early when the
							// method ends, and ON_AFTER_RELEASE keeps the screen on briefly after
							// that.
							if (wakeLock == null) {
								wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "WEVOIPTALK_RCV_WakeLock");
							}
							
							AppConfig.writeLog(c, "AtSmart", "[AtSmartService] showNotification wakeLock check:" + wakeLock.isHeld(), 0);
							if (!wakeLock.isHeld()) {
								wakeLock.acquire(2000);
							}
						}
					}
				} else {
					
					if(wakeUp.equals("ON")) {
						PowerManager powerManager = (PowerManager) c.getSystemService(Service.POWER_SERVICE);
						if (wakeLock == null) {
							wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "WEVOIPTALK_RCV_WakeLock");
						}
						
						AppConfig.writeLog(c, "AtSmart", "[AtSmartService] showNotification wakeLock check:" + wakeLock.isHeld(), 0);
						if (!wakeLock.isHeld()) {
							wakeLock.acquire(2000);
						}
					}
				}
				
				Bundle bundle = new Bundle();
				bundle.putString("RoomId", RoomID);
				bundle.putString("userId", senderID);
						
				Intent i = new Intent(c, AtSmart.class);
				i.putExtras(bundle);
				PendingIntent contentIntent = PendingIntent.getActivity(c, 99, i, PendingIntent.FLAG_UPDATE_CURRENT);
				tmpBuilder.setContentIntent(contentIntent);
				
				// setNumber takes the value before the increment, so with 3 unread the
				// notification shows 3, badgeCount becomes 4, and 4-1 = 3 is stored and broadcast.
				// The stored value and the shown number stay equal.
				tmpBuilder.setNumber(AppConfig.badgeCount++);
				
				int badge_count_old = AppConfig.badgeCount;
				AppConfig.setBadgeCount(c, badge_count_old-1);
				
				// Launcher badge update for launchers that listen for this action. Package and
				// class name must match the launcher entry activity, or the badge is ignored.
				Intent badge_intent=new Intent("android.intent.action.BADGE_COUNT_UPDATE");
				badge_intent.putExtra("badge_count", badge_count_old-1);
				badge_intent.putExtra("badge_count_package_name",	"kr.co.zalsania.atsmart.basic");
				badge_intent.putExtra("badge_count_class_name",	"kr.co.zalsania.atsmart.basic.AtSmart");
				sendBroadcast(badge_intent);
				
				// A zero count clears both notification ids instead of posting an empty
				// notification.
				if(badge_count_old == 0) {
					mNotificationManager.cancel(R.anim.abc_grow_fade_in_from_bottom);
					mNotificationManager.cancel(1);
					return;
				}
				
				// Fixed id 1: each new notification replaces the previous one instead of stacking.
				mNotificationManager.notify(1, tmpBuilder
						.setChannelId("AtSmart8_high").build());
		       
				AppConfig.writeLog(c, "AtSmart", "[FcmIntentService] check channel showNotification msg:" + message, 0);
				AppConfig.writeLog(c, "AtSmart", "test [AtSmartService] showNotification", 0);
				return;
			} 
			
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
			mBuilder.b(AppConfig.badgeCount++);
			mBuilder.setLights(0xff0000FF, 1000, 2000);
			mBuilder.a(false);
		   
		   mBuilder.a(R.drawable.icon).b(message);
	   	   int badge_count_old = AppConfig.badgeCount;
	   	   
	   	   AppConfig.setBadgeCount(c, badge_count_old-1);
	   	   
	   	   Intent badge_intent=new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		   badge_intent.putExtra("badge_count", badge_count_old-1);
		   badge_intent.putExtra("badge_count_package_name",	"kr.co.zalsania.atsmart.basic");
		   badge_intent.putExtra("badge_count_class_name",	"kr.co.zalsania.atsmart.basic.AtSmart");
		   sendBroadcast(badge_intent);
		   
		   if(AppConfig.usePushBadge()) {
				AppConfig.writeLog(getApplicationContext(), "AtSmart", "[AtSmartService] showNotification usePushBadge. pcIcon:" + "Y", 0);
				if("Y".equals("N")) {
					AppConfig.writeLog(getApplicationContext(), "AtSmart", "[AtSmartService] showNotification pc Online. wakeScreen no. only badge calc.", 0);
					
				} else {
					AppConfig.writeLog(getApplicationContext(), "AtSmart", "[AtSmartService] showNotification pc Online. wakeScreen on. option visible flag:" + wakeUp, 0);
					if(wakeUp.equals("ON")) {
						
						PowerManager powerManager = (PowerManager) c.getSystemService(Service.POWER_SERVICE);
						if (wakeLock == null) {
							wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "WEVOIPTALK_RCV_WakeLock");
						}
						
						AppConfig.writeLog(c, "AtSmart", "[AtSmartService] showNotification wakeLock check:" + wakeLock.isHeld(), 0);
						if (!wakeLock.isHeld()) {
							wakeLock.acquire(2000);
						}
					}
				}
			} else {
				// Without push badges, the user's own messages never notify.
				if(senderID.equals(AppConfig.getUserId(c))) {
					return;
				}
				// Here badge_count_old comes from the stored count plus one. It only feeds the
				// zero check below.
				badge_count_old = AppConfig.getBadgeCount(c) + 1;
				AppConfig.writeLog(c, "AtSmart", "[AtSmartService] showNotification Badge count:" + badge_count_old, 0);
				
				if(wakeUp.equals("ON")) {
					PowerManager powerManager = (PowerManager) c.getSystemService(Service.POWER_SERVICE);
					if (wakeLock == null) {
						wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "WEVOIPTALK_RCV_WakeLock");
					}
					
					AppConfig.writeLog(c, "AtSmart", "[AtSmartService] showNotification wakeLock check:" + wakeLock.isHeld(), 0);
					if (!wakeLock.isHeld()) {
						wakeLock.acquire(2000);
					}
				}
			}
    		
			Bundle bundle = new Bundle();
			bundle.putString("RoomId", RoomID);
			bundle.putString("userId", senderID);
					
			Intent i = new Intent(this, AtSmart.class);
			i.putExtras(bundle);
			// Request code 99 with FLAG_UPDATE_CURRENT keeps one PendingIntent whose extras are
			// overwritten. A tap opens the room of the latest notification.
			PendingIntent contentIntent = PendingIntent.getActivity(this, 99, i, PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.a(contentIntent);
			
			if(badge_count_old == 0) {
				mNotificationManager.cancel(R.anim.abc_grow_fade_in_from_bottom);
				mNotificationManager.cancel(1);
				return;
			}
			
			mNotificationManager.notify(1, mBuilder.build());
			AppConfig.writeLog(c, "AtSmart", "[AtSmartService] check default showNotification msg:" + message, 0);
			return;
			
		   }catch(Exception e) { 
			logException(e);
		   } finally {
			// Runs on every path, including exceptions and the early returns, so the wake lock is
			// never held past this call.
			if(wakeLock != null) {
				logMessage("[AtSmartService] showNotification main service wakeLock check2:" + wakeLock.isHeld(), 0);
				if (wakeLock.isHeld()) {
					wakeLock.release();
					wakeLock = null;
				}
			}
			
			logMessage("[AtSmartService] showNotification end", 0);
		   }
	}
	
	/**
	 * Returns true when the line is queued or handed to the socket, even if socket.send reports
	 * failure; that case is only logged. Returns false only when disconnected, so the caller must
	 * resend in that case.
	 */
	public boolean sendMessage(String message)
	{
        logMessage("[AtSmartService] 1 SEND >> " + message, 0);
        // While alarms are enabled and the success queue is on, SUCCESS lines wait in
        // pendingMessages instead of going out.
        if (AppConfig.useSuccessQueue() && alarmEnabled){ 
        	if (message.startsWith("SUCCESS")) {
        		if (pendingMessages != null) { 
        			pendingMessages.add(message); 
        		}
            	return true;
        	}
        }
        
        if (socket != null && socket.isConnected()) {
        	message.replaceAll("\f", "");
    		// Lines are encoded first, and "\f" is added afterwards as the frame terminator. The
    		// terminator must stay outside the encoding so the receiver can split frames.
    		String s = messageCodec.encode(message); 
			s += "\f"; 
			
			logMessage("[AtSmartService] 2 SEND >> " + message, 0);
			if(!socket.send(s)) {
	            logMessage("[AtSmartService] sslSocket send fail msg:" + message, 3);
			}
        } else {
        	logMessage("[AtSmartService] 3 SEND >> " + message, 0);
        	logMessage("[AtSmartService] SEND >> disconnected1 msg:" + message, 3);
        	// Asks registered receivers to restart the service. The message itself is dropped, not
        	// queued.
        	Intent i = new Intent("msg_restart_service");
        	i.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        	LocalBroadcastManager.getInstance(AtSmartManager.getContext()).a(i);
        	return false;
        }
        
        return true;
	}
}
