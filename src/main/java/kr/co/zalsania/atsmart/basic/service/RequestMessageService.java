/*
 * Keeps one socket connection to the configured server on a worker thread and turns each
 * form-feed-terminated frame it receives into a command and parameters. Frames are decoded by
 * LocalStore, split on tabs and passed to handleMessage. handleMessage stores messages, chats,
 * notices and settings in ChatDatabase and answers each handled item with a SUCCESS
 * acknowledgement through sendMessage. Results reach the UI as what-coded messages on the
 * main-looper handler and as local broadcasts. A RESERVED_END command replays the saved
 * READ_COMPLETE/MESSAGE_READ rows, closes the socket and releases the start wake lock, and run's
 * finally block then stops the service.
 */
package kr.co.zalsania.atsmart.basic.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.StrictMode;
import android.os.Vibrator;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.attalk.attalkapp.LaunchActivity;
import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.atsmart.basic.codec.LocalStore;
import kr.co.zalsania.atsmart.basic.preference.ChatDatabase;
import kr.co.zalsania.atsmart.basic.util.AttachmentUtil;
import kr.co.zalsania.atsmart.basic.util.SearchWorker;
import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.service.badge.AtTalkGroupNotification;

import org.json.JSONObject;

/**
 * Started service with no binding; the same object is the Runnable that the worker thread runs, so
 * the receive loop and every handleMessage call run on that thread and share these fields.
 */
public class RequestMessageService extends Service implements Runnable {

	/**
	 * Created on the first onStartCommand only; while it is non-null, later start requests re-send
	 * the hi greeting instead of opening a second connection.
	 */
	private Thread workerThread = null;
	/**
	 * Codec applied to every frame in both directions; decode in run and encode in sendMessage
	 * must use the same instance settings for the server to understand replies.
	 */
	private LocalStore messageCodec = null;
	/**
	 * Character count from the latest read in run; -1 at end of stream ends the receive loop.
	 */
	private int readCount = 0;
	
	/**
	 * Screen-waking lock used only inside showNotification, held for at most 2 seconds and
	 * released in its finally block.
	 */
	private PowerManager.WakeLock rcvWakeLock = null;
	
	/**
	 * Connection opened in run and handed to sendMessage by every handler branch; set to null
	 * after close in run and onDestroy, but RESERVED_END closes it without clearing the field.
	 */
	private SearchWorker socket = null;
	
	/**
	 * Value of the async_badge extra from the last start intent; "N" forces powerOn to OFF in
	 * showNotification and makes both alert methods return early when push badges are on.
	 */
	private String pcOnFlag = null;
	
	/**
	 * Created lazily in onStartCommand, so frames received before the first start would not be
	 * stored; rows added here are handled again by flushPendingNotifies when RESERVED_END arrives.
	 */
	private Vector<ArrayList<String>> pendingNotifies = null;	// READ_COMPLETE, MESSAGE_READ 수신 내용 보관.
	
	/**
	 * Partial wake lock taken for 3 seconds on each start so the device stays awake while the
	 * connection comes up.
	 */
	private PowerManager.WakeLock wakeLock = null; // RESERVED_END 수신 시 해제
	
	/**
	 * Bound to the main looper so work posted from the worker thread with obtainMessage runs on
	 * the UI thread.
	 */
	public Handler handler = new MessageHandler( this, Looper.getMainLooper() );
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Must run before any notification is built, because showNotification and
		// updateAppBadgeCount post to AtTalkGroupNotification.CHANNEL_ID.
		AtTalkGroupNotification.getInstance(this);	// 알림 채널 생성
		
		 try {
             StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
             StrictMode.setThreadPolicy(policy);
         }catch (Exception e){
        	 AppConfig.log(getApplicationContext(), "AtSmart", "[RequestMessageService] onCreate ThreadPolicy exception:" + e.toString(), 0);
         }
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
    	// A single PARTIAL_WAKE_LOCK is reused across starts; acquiring it only when not held
    	// keeps the reference count from growing on repeated starts.
    	PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		if(wakeLock == null ){
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wakeLock");
		}
		
		AppConfig.log(getApplicationContext(), "AtSmart", "[RequestMessageService] onStartCommand wakeLock check1:" + wakeLock.isHeld(), 0);
		
		// The 3000 ms timeout releases the lock by itself if RESERVED_END never arrives to release
		// it.
		if ( !wakeLock.isHeld()) {
			wakeLock.acquire( 3000 );	// 3초 
		}
		
		// Keeps the previous flag when the extra is missing, so a start without async_badge does
		// not reset an earlier "N".
		if(intent.hasExtra("async_badge")) {
			pcOnFlag = intent.getStringExtra("async_badge");
		}
		
		// Allocated once and kept across starts so rows queued before a restart are still replayed
		// at RESERVED_END.
		if ( pendingNotifies == null ) {
			pendingNotifies = new Vector<ArrayList<String>>();
		}
		
		AppConfig.log(getApplicationContext(), "AtSmart", "[RequestMessageService] onStartCommand", 0);
		
		messageCodec = new LocalStore();

		AppConfig.log(getApplicationContext(), "AtSmart", "[RequestMessageService] myPcOn1:" + pcOnFlag, 0);
		
		// First start: the new thread opens the socket in run and sends hi itself.
		if ( workerThread == null ) { // 수신 쓰레드를 시작한다.
			workerThread = new Thread( this );
			workerThread.start();
		} else {
			// Re-sending hi on an open connection avoids reconnecting; exceptions are printed and
			// the start still returns.
			if ( socket != null ) { // 이미 연결되어 있으면 hi 메시지를 다시 보낸다.
				
				try {

					sendMessage ( socket, "hi\t" + AppConfig.getUserId( getApplicationContext() ) + "\tAndroid" );
				} catch (Exception e ) {

					e.printStackTrace();
				}
			}
		}

		// START_NOT_STICKY: if the process is killed the system does not recreate the service
		// until a new start request arrives.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		AppConfig.log(getApplicationContext(), "AtSmart", "[RequestMessageService] onDestroy", 0);
		
		// Closing here while run is blocked in read ends that loop; run's own close is skipped
		// because the field is already null.
		if ( socket != null ) {
			
			try {

				socket.close();
				socket = null;
			} catch (Exception e) {

				AppConfig.log(getApplicationContext(), "AtSmart", "[RequestMessageService] onDestroy sc close exception:" + e.toString(), 0);
				e.printStackTrace();
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void run() {

		try {
			
			// Accumulates raw characters across reads so a frame split between two reads is joined
			// before it is parsed.
			StringBuffer buffer = new StringBuffer();		

			messageCodec = new LocalStore();

			int requestMessageServicePort = Integer.parseInt(AppConfig.getServerPort(this));
			
			// Reads fill at most 1024 characters, leaving the 1025th slot unused.
			char[] charBuf = new char[1025];
			
			socket = new SearchWorker(this, AppConfig.getServerIp(this), requestMessageServicePort);
			
			// Reads that wait longer than 5000 ms raise SocketTimeoutException, which ends run
			// through its catch and finally, so the server must send frames (such as noop) more
			// often than that.
			socket.setTimeout(1000 * 5);		// 5초
			
			InputStreamReader streamReader = new InputStreamReader(socket.getInputStream());
			
			BufferedReader bufferedReader = new BufferedReader(streamReader);
        		
			int lineFeed = 0;
			int wEnd = 0;
			
			// The greeting carries the user id and platform as tab-separated fields; it is the
			// first frame sent on a new connection.
			sendMessage ( socket, "hi\t" + AppConfig.getUserId( getApplicationContext() ) + "\tAndroid" );
	 
			// Stops when read returns -1 at end of stream; an exception leaves through the catch
			// blocks instead.
			while((readCount = bufferedReader.read(charBuf, 0, 1024)) >= 0) {
			
				buffer.append(new String(charBuf, 0, readCount));
			 
				// Each pass removes one complete frame ending in a form feed; e.g. buffer "A\fB"
				// yields frame "A" and keeps "B" until a later read brings its terminator.
				while( ( lineFeed = buffer.indexOf( "\f" ) ) >= 0 ) {
					String msg = buffer.substring(0, lineFeed);
					String rcvStr = messageCodec.decode(msg);
					// Skips the terminator itself, so deleting up to wEnd leaves the next frame at
					// index 0.
					wEnd = lineFeed + 1;
					
					buffer.delete( 0, wEnd );
					// When the decoded text carries the password-reset marker, the log keeps only
					// the part up to and including the marker, and params from index 4 on are
					// logged as ****.
					int credentialIndex = rcvStr.indexOf("#$RESET_PASSWORD$#");
					boolean hasCredential = credentialIndex >= 0;
					if (!rcvStr.equals("noop")){
						String logStr = hasCredential ? rcvStr.substring(0, credentialIndex + "#$RESET_PASSWORD$#".length()) : rcvStr;
						AppConfig.log(getApplicationContext(), "AtSmart", "[RequestMessageService] rcvStr: " + logStr, 0);
					}
					// Splits the frame on tabs: the first field becomes the command and the rest
					// become params, e.g. "NOTIFY\ta\tb" gives command NOTIFY and params [a, b]. A
					// trailing tab adds no empty field, and an empty text gives an empty command
					// that handleMessage ignores.
					String command = "";
					ArrayList<String> param = new ArrayList<String>();
					char cha = ' ';
					String str = "";
							
					// 탭으로 구분된 첫 항목은 명령, 나머지는 파라미터
					for(int i = 0; i < rcvStr.length(); i++){
						cha = rcvStr.charAt(i);
						if( cha == '\t'){
							if(command.equals("") )
								command = str;
							else
								param.add(str);
							str = "";
						}
						else if( i == rcvStr.length() - 1){
							// The last character closes the final field, because no tab follows
							// it.
							str += rcvStr.charAt(i);
							if(command.equals("") )
								command = str;
							else
								param.add(str);
							str = "";
						}
						else{
							str += rcvStr.charAt(i);
						}
					}
					
					for(int i = 0; i < param.size(); i++){
						AppConfig.log(getApplicationContext(), "AtSmart", "[RequestMessageService] test param i:" + i + ", str:" + ((hasCredential && i >= 4) ? "****" : param.get(i)), 0);
					}
					
					// Queues read receipts for replay at RESERVED_END; startsWith here is looser
					// than handleMessage's equals("NOTIFY"), so these rows are also passed to
					// handleMessage right below.
					if(command.startsWith("NOTIFY") && param.size() > 4 && param.get(3).equals("CHAT") && param.get(4).equals("[READ_COMPLETE]")) {
						if(pendingNotifies != null) {
							pendingNotifies.add(param);
						}
					}
					else if (command.startsWith("NOTIFY") && param.size() > 5 && param.get(5).equals("[MESSAGE_READ]")) {
						if(pendingNotifies != null ) {
							pendingNotifies.add(param);
						}
					}
					
					// Runs on this worker thread, so every database write and reply in
					// handleMessage happens before the next frame is parsed.
					handleMessage( socket, command, param );
        		} 

			}
			
			// Reached only on a normal end of stream; the socket is closed first and then the
			// readers.
			if ( socket != null ) {
				
				try {
					
					socket.close();
					socket = null;	
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
			
			if ( streamReader != null ) {
				
				try {
					
					streamReader.close();
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
			
			if ( bufferedReader != null ) {
				
				try {
					
					bufferedReader.close();
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
			
			AppConfig.log(getApplicationContext(), "AtSmart", "[RequestMessageService] socketException:" + e.toString(), 3);
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			
			AppConfig.log(getApplicationContext(), "AtSmart", "[RequestMessageService] socketTimeoutException:" + e.toString(), 3);
		} catch (Exception e) {
			
			e.printStackTrace();
			
			AppConfig.log(getApplicationContext(), "AtSmart", "[RequestMessageService] Exception:" + e.toString(), 3);
		} finally  {
			
			AppConfig.log(getApplicationContext(), "AtSmart", "[RequestMessageService] run finnaly.. stopSelf()", 0);
			
			// Called whether the loop ended normally or by exception, so losing the connection
			// always stops the service until it is started again.
			stopSelf();
		}
	}

	/**
	 * Sends one frame: the text is encoded with messageCodec and terminated with a form feed,
	 * matching how run splits incoming frames; returns false without sending when the socket is
	 * null or disconnected.
	 */
	public boolean sendMessage( SearchWorker socket, String text ) {
		boolean result = false;

		// Callers ignore the return value and rely on this check, so acknowledgements prepared
		// while offline are only logged.
		if ( socket != null && socket.isConnected() ) {
			
			AppConfig.log(getApplicationContext(), "AtSmart", "[RequestMessageService] send:" + text, 0);
			
			text.replaceAll ("\f", "");			
			String encText = messageCodec.encode(text);
			// writeLine is not wrapped here; callers catch its exceptions themselves or let
			// handleMessage's outer catch take them.
			socket.writeLine( encText + "\f" );
			
			result = true;
		} else {
			
			AppConfig.log(getApplicationContext(), "AtSmart", "[RequestMessageService] send disconnected msg:" + text, 0);
		}
		return result;
	}

	/**
	 * Builds and posts the summary notification: adjusts the message for emoticons, recomputes the
	 * badge total from ChatDatabase, broadcasts it, optionally wakes the screen, and posts
	 * notification id 1 that opens LaunchActivity with the room and user ids.
	 */
	public void showNotification( Context context, String msg, String notiId, String roomId, String userId, String senderName, String powerOn) {
		 
		// The open-room check only decides whether the start is logged; it does not stop the
		// notification.
		if ( !AttachmentUtil.isRoomOpen(getApplicationContext(), notiId) ) {
			AppConfig.log(getApplicationContext(), "AtSmart", "[RequestMessageService] showNotification start", 0);
		}
			
		switch (21) {
			case 9:
				if(roomId != null && !roomId.equals("") && roomId.equals("note")) {
					if(msg.startsWith("[" + getString(R.string.notice) + "]")) {
						int msgIdIndex = getString(R.string.notice).length() + 3;
						
						if(msg.length() >= msgIdIndex  )
							msg = msg.substring(msgIdIndex);
					}
				}
				break;
			default:
				break;
		} 
		
		
		AppConfig.log(getApplicationContext(), "AtSmart", "[RequestMessageService] showNotification use emoticon:" + AppConfig.isEmoticonEnabled() + ", roomid:" + roomId + ", talkId:" + notiId + ", senderName:" + senderName, 0);
		// 이모티콘 전송된 경우 공지 및 메일은 처리안함.
		if(AppConfig.isEmoticonEnabled()) {
			// Emoticon rewriting is skipped for message and note rooms and when the sender name is
			// missing, because the pattern below needs "senderName : /".
			if(roomId==null || roomId.equals("") || roomId.equals("message") || roomId.equals("note") || senderName == null ||  senderName.equals("")) { }
			else {
				
				// Loads the emoticon table on first use so later notifications reuse the same map.
				if(AppConfig.emoticonMap.size() <= 0 ) { AppConfig.loadEmoticons(getApplicationContext()); }
				
				AppConfig.log(getApplicationContext(), "AtSmart", "[RequestMessageService] showNotification emoticon size:" + AppConfig.emoticonMap.size(), 0);
				
				if(msg != null && !msg.equals("") && !msg.trim().equals("")) {
					
					AppConfig.log(getApplicationContext(), "AtSmart", "[RequestMessageService] showNotification emoticon message:" + msg, 0);
					 
					// Example: msg "Sender : /smile/" gives startIndex at the first slash and
					// endIndex at the second, so emoticon and emoticon_message are both "/smile/".
					if(msg.startsWith(senderName + " : /")) {
						
						int startIndex = msg.indexOf("/", 0);
						
						
						// endIndex is -1 when there is no closing slash, and the check below then
						// skips the rewrite.
						int endIndex = msg.indexOf("/", startIndex + 1);
						
						if(endIndex > 0 )  { 
							 
							// emoticon_message runs to the end of msg; its length equals the
							// emoticon's only when nothing follows the closing slash.
							String emoticon_message = msg.substring(startIndex);
						 
							String emoticon = msg.subSequence(startIndex, endIndex + 1).toString();
							
							AppConfig.log(getApplicationContext(), "AtSmart", "[RequestMessageService] showNotification emoticon message length:" + emoticon_message.length() + ", emoticon:" + emoticon.length() + ", emoticon msg:" + emoticon, 0);
							// 메세지가 전부 이모티콘일 경우.
							if(emoticon_message.length() == emoticon.length() && emoticon != null) {
								
								// Compares against the map's values, not its keys; on the first
								// match the code text is replaced by the emoticon label string and
								// the search stops.
								Iterator<Map.Entry<String, String>> entries = AppConfig.emoticonMap.entrySet().iterator();
								while (entries.hasNext()) {
								    Map.Entry<String, String> thisEntry = entries.next();
								    
								    if(emoticon.equals(thisEntry.getValue())) {
								    	msg = msg.replace(emoticon, getString(R.string.emoticon));
								    	
								    	break;
								    }
								    
								}
							}
						
						}
						
						AppConfig.log(getApplicationContext(), "AtSmart", "[RequestMessageService] showNotification emoticon index:" + startIndex + ", lastIndex:" + endIndex, 0);
					}
				}
			}					
		}			
		
		AppConfig.log(getApplicationContext(), "AtSmart", "[RequestMessageService] showNotification msg:" + msg, 0);
		
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Each count stays 0 when its tab is disabled, so disabled features never add to the
		// badge.
		int alarmCnt = 0;
		int chatCnt = 0;
		int messageCnt = 0;
		
		try { 
			 
			try {
			
				AppConfig.log(getApplicationContext(),  "AtSmart", "[RequestMessageService] badge start", 0);
				
				if(AppConfig.isNotifyTabEnabled())
					alarmCnt  = ChatDatabase.getInstance(context).getNotifyCount();
				
				// 대화기능 사용하지 않는 경우 대화내용을 가져오지 않는다.
				if(AppConfig.isChattingTabEnabled())	
					chatCnt   = ChatDatabase.getInstance(context).getChatCount();
				
				if(AppConfig.isMessageTabEnabled())
					messageCnt = ChatDatabase.getInstance(context).getMessageCount();

				// Shared static total, also written by updateAppBadgeCount; e.g. 2 notices, 3
				// chats and 0 messages give 5.
				AppConfig.badgeCount = alarmCnt + chatCnt + messageCnt; 
				
				AppConfig.log(getApplicationContext(), "AtSmart", "[RequestMessageService] showNotification badge Count:" + AppConfig.badgeCount, 0);
				 
				NotificationCompat.Builder builder = new NotificationCompat.Builder(this, AtTalkGroupNotification.CHANNEL_ID);
				// Post-increment: the notification shows 5 in the example while
				// AppConfig.badgeCount becomes 6.
				builder.setNumber(AppConfig.badgeCount++);
				builder.setLights(Color.BLUE, 1000, 2000);
				builder.setAutoCancel(false);
				builder.setSmallIcon(R.drawable.icon).setContentText(msg);

				   // noti_code is the incremented total, so subtracting 1 below broadcasts the
				   // same 5 that the notification shows.
				   int noti_code = AppConfig.badgeCount;
				 
			        final Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE"); 
			         
			        int badgeCount = noti_code - 1; 
			        intent.putExtra("badge_count", badgeCount); 
			        intent.putExtra("badge_count_package_name", "kr.co.zalsania.atsmart.basic"); 
			        intent.putExtra("badge_count_class_name", "kr.co.zalsania.atsmart.basic.AtSmart");
			        
			        sendBroadcast(intent); 
			        
			        AppConfig.log(getApplicationContext(), "AtSmart", "[RequestMessageService] showNotification myPcOn5:" + pcOnFlag, 0);
			        
			        // pcOnFlag "N" overrides the sender's power flag, so the screen is never woken
			        // in that state.
			        if(pcOnFlag != null && pcOnFlag.equals("N")) {
						powerOn = "OFF";
					} 
			        
					// Only the exact value ON wakes the screen; a missing power field arrives as
					// "" and does nothing.
					if( powerOn.equals("ON")) {
						PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
						if(rcvWakeLock == null ){
							// FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on, and
							// ON_AFTER_RELEASE keeps it lit briefly after release.
							rcvWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | 
									PowerManager.ACQUIRE_CAUSES_WAKEUP | 
									PowerManager.ON_AFTER_RELEASE, "WEVOIPTALK_RCV_WakeLock");
						}
						
						AppConfig.log(getApplicationContext(), "AtSmart", "[RequestMessageService] showNotification wakeLock check:" + rcvWakeLock.isHeld(), 0);
						if ( !rcvWakeLock.isHeld() ) {
							// The 2000 ms timeout frees the lock even if the finally block below
							// finds it already released.
							rcvWakeLock.acquire( 2000 );	// 2초 
						}
					}

			 
					Bundle extrasBundle = new Bundle();
					extrasBundle.putString("RoomId", roomId);
					extrasBundle.putString("userId", userId);

					Intent intent1 = new Intent(this, LaunchActivity.class);
					intent1.putExtras(extrasBundle);
					// Request code 99 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its
					// extras are replaced by the latest room and user.
					PendingIntent pi = PendingIntent.getActivity(this, 99, intent1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					
					builder.setContentIntent(pi);

					NotificationManager notificationmanager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					// Id 1 is shared with updateAppBadgeCount, so each post replaces the previous
					// summary notification instead of stacking.
					notificationmanager.notify(1, builder.build());
				} catch (Exception e) {
		      
                e.printStackTrace();
			} 
			
		} finally {
			
			// Releases the screen lock as soon as the notification is posted; the field is cleared
			// only when the lock was still held.
			if ( rcvWakeLock != null ) {
				
				AppConfig.log(getApplicationContext(), "AtSmart", "[RequestMessageService] showNotification wakeLock check2:" + rcvWakeLock.isHeld(), 0);
				
				if ( rcvWakeLock.isHeld() ) {
					rcvWakeLock.release();
					rcvWakeLock = null;
				}
			}
			
			AppConfig.log(getApplicationContext(), "AtSmart", "[RequestMessageService] showNotification END", 0);
		}
	}
	
	/**
	 * Opens ActiveAlertDialog as a pop-up for the message, only below Android O and only when the
	 * target room is not open.
	 */
	public void showAlertDialog( Context context, String title, String msg, String roomId, String userId ) {
		
		AppConfig.log(getApplicationContext(), "AtSmart", "[RequestMessageService] showAlertDialog START", 0);
		
		if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.O &&  AttachmentUtil.isRoomOpen(getApplicationContext(), userId) == false) {
			
			if(AppConfig.isPushBadgeUsed()) {
				AppConfig.log(getApplicationContext(), "AtSmart", "[RequestMessageService] showAlertDialogNotification usePushBadge. pcIcon:" + pcOnFlag, 0 );
				// With push badges on, pcOnFlag "N" suppresses the pop-up entirely.
				if(pcOnFlag != null && pcOnFlag.equals("N")) { return; }
			} 
				
			Bundle extrasBundle = new Bundle();
			extrasBundle.putString("TITLE", title);
			
			switch (21) {
				case 9:
					if(roomId != null && !roomId.equals("") && roomId.equals("note")) {
						if(msg.startsWith("[" + getString(R.string.notice) + "]")) {
							int msgIdIndex = getString(R.string.notice).length() + 3;
							
							if(msg.length() >= msgIdIndex  )
								msg = msg.substring(msgIdIndex);
							
							AppConfig.log(getApplicationContext(), "AtSmart", "[RequestMessageService] showAlertDialog examplecorp notify Alert message:" + msg, 0 );
						}
					}
					break;
				default:
					break;
			}
			
			extrasBundle.putString("MESSAGE", msg); 
			extrasBundle.putString("RoomId", roomId);
			extrasBundle.putString("userId", userId);
			
			Intent intent2 = new Intent(getApplicationContext(), ActiveAlertDialog.class);
			intent2.putExtras(extrasBundle);
			// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service
			// context; SINGLE_TOP reuses an instance already at the top.
			intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Request code 0 with FLAG_UPDATE_CURRENT means every pop-up shares one PendingIntent
			// and carries the newest extras.
			PendingIntent pi = PendingIntent.getActivity(context, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			try {
				pi.send();
			} catch (PendingIntent.CanceledException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Same gating as showAlertDialog, but forwards the title, message, room and user to
	 * AlwaysService as a started-service intent instead of opening an activity.
	 */
	public void showAlertDialogNotification(Context context, String title, String message, String roomId, String userId) {
		
		AppConfig.log(getApplicationContext(), "AtSmart", "[RequestMessageService] showAlertDialogNotification START", 0 );
		
		if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.O && AttachmentUtil.isRoomOpen(getApplicationContext(), userId) == false ) {
			
			if(AppConfig.isPushBadgeUsed()) {
				AppConfig.log(getApplicationContext(), "AtSmart", "[RequestMessageService] showAlertDialogNotification usePushBadge. pcIcon:" + pcOnFlag, 0 );
				
				AppConfig.log(getApplicationContext(), "AtSmart", "[RequestMessageService] showalertDialogNotification myPcOn3:" + pcOnFlag, 0 );
				if(pcOnFlag != null && pcOnFlag.equals("N")) { return; }
			} 
			
			Intent intent2 = new Intent(context, AlwaysService.class);
			intent2.putExtra("TITLE", title);
			
			switch (21) {
				case 9:
					if(roomId != null && !roomId.equals("") && roomId.equals("note")) {
						if(message.startsWith("[" + getString(R.string.notice) + "]")) {
							int msgIdIndex = getString(R.string.notice).length() + 3;
							
							if(message.length() >= msgIdIndex  )
								message = message.substring(msgIdIndex);
							AppConfig.log(getApplicationContext(), "AtSmart", "[RequestMessageService] showAlertDialogNotification examplecorp notify Alert message:" + message, 0 );
						}
					}
					break;
				default:
					break;
			}
			
			intent2.putExtra("MESSAGE", message);
			intent2.putExtra("RoomId", roomId);
			intent2.putExtra("userId", userId);
			
			// Started from this service's own context; the extras are read by AlwaysService.
			startService(intent2);
			AppConfig.log(getApplicationContext(), "AtSmart", "[RequestMessageService] showAlertDialogNotification END", 0 );
		}
	}
	
	/**
	 * Routes one parsed frame. NOTIFY frames with at least five params are matched in this order:
	 * MESSAGE, CHAT, send/receive notice, tab lock, password reset, device-lock clear, logout, and
	 * otherwise a plain notice. Almost every branch answers "SUCCESS\t<param0>\t<user
	 * id>\tAndroid" so the server can mark the item delivered, including when the item is skipped
	 * or is a duplicate. RESERVED_END ends the session.
	 */
	public void handleMessage( SearchWorker socket, String command, ArrayList<String> param ) {

		// Exceptions from any NOTIFY branch are caught by the outer catch and only printed, so the
		// frame is dropped without an acknowledgement if the failure comes before the reply.
		if( command.equals("NOTIFY") && param.size() >= 5) {
			
			try {
			
			// MESSAGE branch: param 0 is the message id, 1 the sender block, 2 the time, 3 the
			// title, 4 the body block.
			if(param.size() > 5 && param.get(5).equals("[MESSAGE]")) {
				
				
				String msgId = param.get(0);
				String talkId = param.get(1);
				String dateTime = param.get(2);
				String title = param.get(3);
				String content = param.get(4);
				
				// The sender block is newline-separated: sender id, sender name and an optional
				// power flag, e.g. "id\nName\nON".
				String[] talk = talkId.split("\n");
				
				String powerOn = "";
				
				if(talk.length > 2) powerOn = talk[2];
				
				// With the message tab off, the message is acknowledged but not stored.
				if(!AppConfig.isMessageTabEnabled()) {
					AppConfig.log(getApplicationContext(), "AtSmart", "[RequestMessageService] rcv NEW MESSAGE USE MessageTab False", 0);
					
					String noti = "SUCCESS\t" + msgId + "\t" + AppConfig.getUserId( getApplicationContext() ) + "\tAndroid";
					try {
						sendMessage ( socket, noti );
					} catch (Exception e2) {
					
						e2.printStackTrace();
					} 
					
					return;
				}
				
				
				talkId = talk[0];
				String senderName = talk[1];
				
				 
				// With more than four body lines, the first four are message id, file, cc and path
				// and the rest form the text, e.g. "m1\nf.txt\ncc\np\nhi\nthere" gives text
				// "hi\nthere". With four or fewer lines the loop below adds nothing and the whole
				// block stays as the text.
				String[] content2 = content.split("\n");
				
				String messageId = msgId;
				String file="";
				String cc="";
				String path="";
				
				// 5줄 미만이면 본문 전체를 그대로 사용한다.
				if(content2.length > 4) {
					messageId = content2[0];
					file = content2[1];
					cc = content2[2];
					path = content2[3];
					content = "";
				}  
				
				for(int i = 4; i < content2.length; i++) {
					if(!content.equals("")) content += "\n";
					content += content2[i];		// 본문에 "\n"이 포함된 경우 처리.
				}
				
				// Keeps only the file name: "dir/a.doc" and "C:\dir\a.doc" both become "a.doc";
				// forward slashes are checked first.
				if(file.indexOf("/") >= 0) {
					file = file.substring(file.lastIndexOf('/') + 1);
				}
				else if(file.indexOf("\\") >= 0 ) {
					file = file.substring(file.lastIndexOf('\\') + 1);
				}
				 
				int isMsg = 0;
				
				try {

					// A lookup failure is treated as "not stored", so the message is saved rather
					// than lost.
					isMsg = ChatDatabase.getInstance(this).hasMessage(messageId, talkId); 
				} catch (Exception e) {
					isMsg = 0;
				}
					 
				AppConfig.log(getApplicationContext(), "AtSmart", "[RequestMessageService] rcv NEW MESSAGE select count Check:" + isMsg + " , msgId:" + messageId + " , senderId:" + talkId + ", content:" + content , 0);
				

				String noti = "";
							
				// A non-zero count means the message is already stored; it is acknowledged again
				// without saving a copy or notifying.
				if( isMsg != 0 ) { 
					noti = "SUCCESS\t" + msgId + "\t" +  AppConfig.getUserId( getApplicationContext() ) + "\tAndroid";
					try {
						sendMessage ( socket, noti );
					} catch (Exception e1) {
					
						e1.printStackTrace();
					} 
					
					return;
				}
				
				// Passed to saveMessage so a message arriving while its room is on screen can be
				// stored as already seen.
				boolean openchatroom = AttachmentUtil.isRoomOpen(this, talkId);
				
				// Saved before the acknowledgement, so a save that throws leaves the message
				// unacknowledged for the server.
				ChatDatabase.getInstance(this).saveMessage(messageId, talkId, senderName, powerOn, title, content, cc, path, file, openchatroom, dateTime);
				
				noti = "SUCCESS\t" + msgId + "\t" +  AppConfig.getUserId( getApplicationContext() ) + "\tAndroid";
				
				try {
					sendMessage ( socket, noti );
				} catch (Exception e) {
				
					e.printStackTrace();
				} 
				
				String[] data = new String[3];
				data[0] = senderName;
				data[1] = title;
				data[2] = talkId;
				// what=98 carries sender name, title and talk id to the main-thread
				// MessageHandler.
				Message msg = handler.obtainMessage(98, data);
				handler.sendMessage(msg);
				
			}
			else if( param.get(3).equals("CHAT") ) {
				// CHAT branch: param 1 is the sender block, 2 the date, 4 the chat text and 5 the
				// room options block.
				AppConfig.log(getApplicationContext(), "AtSmart", "[RequestMessageService] rcv NEW CHAT Start ======== ",0);				
				String msgId = param.get(0);
				String chatInfo = param.get(1);
				String date = param.get(2);
				
				try {
					// Keeps only the text after the first underscore, e.g. "abc_20" becomes "20";
					// a date without one is used as is.
					if (date.indexOf("_") >= 0)
					 {
						date = date.substring(date.indexOf("_") + 1);
					 } 
				} catch ( Exception e ) {
				
					e.printStackTrace();
				}
				
				// With the chat tab off, the chat is acknowledged and dropped.
				if(!AppConfig.isChattingTabEnabled()) {
					String noti = "SUCCESS\t"+msgId+"\t" + AppConfig.getUserId( getApplicationContext() ) + "\tAndroid";
					try {
						sendMessage ( socket, noti );
					} catch (Exception e1) {
				
						e1.printStackTrace();
					} 
					AppConfig.log(getApplicationContext(), "AtSmart", "[RequestMessageService] rcv NEW CHAT USE ChattingTab False", 0);
					return;
				}
				
				
		
				String msg = param.get(4);
				
				if(!AppConfig.isAttachmentAllowed() && msg.indexOf("ATTACH://") == 0 ) {
					String noti = "SUCCESS\t" + msgId + "\t" + AppConfig.getUserId( getApplicationContext() ) + "\tAndroid";
					try {
						sendMessage ( socket, noti );
					} catch (Exception e1) {
				
						e1.printStackTrace();
					} 
					
					return;
				}
				 
				String options = param.get(5);

				
				String senderUserId = "";
				String senderName   = "";
				String ipAdress = "";
				int parseTAB=0;
				// Splits the sender block on newlines into sender id, sender name and IP address;
				// lines beyond the third are ignored.
				for(int i = 0; i < chatInfo.length(); i++){
					if(chatInfo.charAt(i) == '\n'){
						parseTAB++;
						parseTAB = (short)parseTAB;
					}
					else if(parseTAB == 0){
						senderUserId +=chatInfo.charAt(i);
					}
					else if(parseTAB == 1){
						senderName += chatInfo.charAt(i);
					}
					else if(parseTAB == 2){
						ipAdress += chatInfo.charAt(i);
					}
				}
				
				String roomId = "";
				String userIds = "";
				String userNames = "";
				String chatId = "";
				String roomJson = "";
				parseTAB = 0;
				String rName = "";
				
				// Splits the options block on newlines into room id, member ids, member names,
				// chat id and a room JSON text, in that order.
				for(int i = 0; i < options.length(); i++){
					if(options.charAt(i) == '\n'){
						parseTAB++;
						parseTAB = (short)parseTAB;
					}
					else if(parseTAB == 0){
						roomId +=options.charAt(i);
					}
					else if(parseTAB == 1){
						userIds += options.charAt(i);
					}
					else if(parseTAB == 2){
						userNames += options.charAt(i);
					}
					else if(parseTAB == 3){
						chatId += options.charAt(i);
					}
					else if(parseTAB == 4){
						roomJson += options.charAt(i);
					}
				}

				ArrayList<ArrayList<String>> room = ChatDatabase.getInstance(this).findRoom(roomId);
				
				AppConfig.log(getApplicationContext(), "AtSmart", "[RequestMessageService] rcv NEW CHAT roomId:" + roomId + ", room count:" + room.size() + ", message:" + msg + ", userNames:" + userNames + ", roomName:" + roomJson + ",  USE ChatRoomName " + AppConfig.useChatRoomName(),0);				

				// Unknown room: read receipts and membership or control messages create nothing;
				// any other chat first creates the room locally.
				if(room.size() == 0){
					if ( msg.indexOf("[READ_COMPLETE]") >= 0 ) {
						
					} 
					else if ( msg.equals("[ROOM_OUT]") || msg.equals("[ROOM_IN]") || msg.equals("[ROOM_CLOSE]") || msg.equals("[DELETE_CHAT]") || msg.equals("[ROOM_NAME]")) {
						
					}
					else {
						
						// With room names on, the name comes from the RoomName key of the JSON
						// field; a blank JSON leaves it empty.
						if(AppConfig.useChatRoomName()){											 
							if(roomJson != null && !roomJson.trim().equals("")){
								JSONObject json;			
								json = new JSONObject(roomJson);
								rName = json.getString("RoomName");
							}
							
							ChatDatabase.getInstance(this).saveRoomWithName(roomId,userIds,userNames,date,msg,rName);					
						}else{
							ChatDatabase.getInstance(this).saveRoom(roomId, userIds, userNames, date, msg);				
					
							ChatDatabase.getInstance(this).touchRoom(roomId);
						}
					}
				}else {
					// For a known room the stored room id from the first row replaces the one from
					// the frame for all later steps.
					roomId = room.get(0).get(0);
					
					// Leaving a room is recorded only for ids starting with GROUP_; in any other
					// room it is acknowledged and processing stops.
					if(msg.equals("[ROOM_OUT]")) {
						
						if(roomId != null && roomId.startsWith("GROUP_")) {
							ChatDatabase.getInstance(this).addChatMessage(roomId, date, senderName + getString(R.string.outMessage), senderUserId.equals(AppConfig.getUserId(this)));
							
							String[] receiver = AttachmentUtil.splitRecipients(userIds, senderUserId);
							
							
							ArrayList<String> ids =  AttachmentUtil.parseUserIds(userIds);
							ArrayList<String> names =  AttachmentUtil.parseUserIds(userNames);
							
							// Rebuilds the member lists without the leaver, e.g. ids "a,b,c" with
							// sender b give "a,c"; names are taken at the same index, so both
							// lists must line up.
							if(receiver.length > 0) {
								String rIds = "", rNames = "";
								for(int i=0; i<ids.size();i++) {
									
									if(!ids.get(i).equals(senderUserId)) {
										if(!rIds.equals("")) { rIds += ","; rNames += ",";}
										rIds += ids.get(i);
										rNames += names.get(i);
									}
									
								} 
								 
								ChatDatabase.getInstance(this).updateRoomMembers(roomId,rIds,rNames,"N");
								
							}
							
						} else {
							
							String noti = "SUCCESS\t" + msgId + "\t" + AppConfig.getUserId( getApplicationContext() ) + "\tAndroid";
							try {
								sendMessage ( socket, noti );
							} catch (Exception e1) {
						
								e1.printStackTrace();
							} 
							
							return;
						}
					}
					else if(msg.equals("[ROOM_IN]")) {
						// Puts the joining sender in front of the current members before
						// AttachmentUtil builds the new id and name lists.
						String joinedIds = senderUserId + "," + userIds;
						String updateIds = AttachmentUtil.joinUserIds(joinedIds);
						String joinedNames = senderName + "," + userNames;
						String updateNames= AttachmentUtil.mapUserNames(joinedNames, joinedIds);
						
						ChatDatabase.getInstance(this).addChatMessage(roomId, date, senderName + getString(R.string.gsInMessage), senderUserId.equals(AppConfig.getUserId(this)));
					 
						ChatDatabase.getInstance(this).updateRoomMembers(roomId, updateIds,updateNames,"N");
					}
					else if(msg.equals("[ROOM_CLOSE]")) {
						
						// A close for a room that is not open is only acknowledged; otherwise the
						// room is closed and its chats cleared.
						if (AttachmentUtil.isRoomOpen(this,  senderUserId) == false) {
							String noti = "SUCCESS\t" + msgId + "\t" + AppConfig.getUserId( getApplicationContext() ) + "\tAndroid";
							try {
								sendMessage ( socket, noti );
							} catch (Exception e1) {
						
								e1.printStackTrace();
							} 
							
							return;
						}
						
						ChatDatabase.getInstance(this).closeRoom(roomId);
						// Delete the chats in the room
						ChatDatabase.getInstance(this).clearRoomChats( roomId );
					}
					else if(msg.equals("[DELETE_CHAT]")) {
						AppConfig.log(getApplicationContext(), "AtSmart", "[RequestMessageService] rcv NEW CHAT message indexof [DELETE_CHAT]",0);
						// Uses the current time instead of the sent date for the deletion notice,
						// then replaces the deleted chat's text with the deletion label.
						date = AttachmentUtil.currentTimestamp();
						ChatDatabase.getInstance(this).addChatMessage(roomId, date, getString(R.string.delete_chat),senderUserId.equals(AppConfig.getUserId(this)));
						
						ChatDatabase.getInstance(this).markChatDeleted(chatId, getString(R.string.delete_chat));					
						
					}
					else{	
						// Read receipts never become chat lines; every other text is appended to
						// the room.
						if(msg.indexOf("[READ_COMPLETE]") < 0) {
							ChatDatabase.getInstance(this).addChatMessage(roomId, date, msg, senderUserId.equals(AppConfig.getUserId(this)));
						}
					}
				}
				
				// Non-receipt chats go through a duplicate check and insertChat; receipts go to
				// the read-state handling in the else branch.
				if(msg.indexOf("[READ_COMPLETE]") < 0) {
					AppConfig.log(getApplicationContext(), "AtSmart", "[RequestMessageService] rcv NEW CHAT message indexof not [READ_COMPLETE]",0);
					
					boolean isDulpicateMsg = false;
					
					// ROOM_OUT and ROOM_IN are compared using the same display text that is stored
					// for them, so a repeated join or leave counts as a duplicate.
					String msgBody = msg;
					
					if ( msg.equals("[ROOM_OUT]") ) {
						msgBody = senderName + getString(R.string.outMessage);
					} 
					else if ( msg.equals("[ROOM_IN]")) {
						msgBody = senderName + getString(R.string.gsInMessage);
					} 
					
					// A positive count for this room, chat id and text means the chat was already
					// stored; it is then acknowledged and processing stops.
					int msgCount = ChatDatabase.getInstance(this).countDuplicateChats(roomId, chatId, msgBody);

					if ( msgCount > 0 ) {
						
						isDulpicateMsg = true;
					}

					AppConfig.log(getApplicationContext(), "AtSmart", "[RequestMessageService] rcv NEW CHAT isDulpicateMsg:" + isDulpicateMsg + ", msg:" + msg + ", msg Count:" + msgCount + ", chatId:" + chatId + " , roomId:" + roomId, 0);
					
					if(!isDulpicateMsg) {
						
						// A leave outside a GROUP_ room is acknowledged and stops here, as in the
						// room-update step above.
						if(msg.equals("[ROOM_OUT]")) {	
							
							if(roomId != null && roomId.startsWith("GROUP_")) {
								ChatDatabase.getInstance(this).insertChat(chatId, roomId,
										senderUserId, senderName, ipAdress,
										date, senderName + getString(R.string.outMessage), userIds, true, true);
							} else {
								String noti = "SUCCESS\t" + msgId + "\t" + AppConfig.getUserId( getApplicationContext() ) + "\tAndroid";
								try {
									sendMessage ( socket, noti );
								} catch (Exception e2) {
							
									e2.printStackTrace();
								} 
								
								return;
							}
						} 
						else if ( msg.equals("[DELETE_CHAT]") ) {
							
							String noti = "SUCCESS\t" + msgId + "\t" + AppConfig.getUserId( getApplicationContext() ) + "\tAndroid";
							sendMessage ( socket, noti );
						}
						else if ( msg.equals("[ROOM_IN]") ) {
							ChatDatabase.getInstance(this).insertChat(chatId, roomId,
									senderUserId, senderName, ipAdress,
									date, senderName + getString(R.string.gsInMessage), userIds, true, true);
						} 
						else if ( msg.equals("[ROOM_CLOSE]") ) {
							
							ChatDatabase.getInstance(this).insertChat(chatId, roomId,
									senderUserId, senderName, ipAdress,
									date, msg, userIds, true, true);
						}
						else {
							
							ChatDatabase.getInstance(this).insertChat(chatId, roomId,
									senderUserId, senderName, ipAdress,
									date, msg, userIds, true, true);
						}
						
					} else {
						
						// Duplicate: acknowledge only, so the server stops resending and no second
						// UI message is posted.
						String noti = "SUCCESS\t"+msgId+"\t" + AppConfig.getUserId( getApplicationContext() ) + "\tAndroid";
						try {
							sendMessage ( socket, noti );
						} catch (Exception e1) {
									
							e1.printStackTrace();
						} 
						
						return;
					}
				}
				else {
					// READ_COMPLETE가 오면 읽음처리 한다.
					boolean unReadCompleteAll = AppConfig.isUnReadCompleteAll();
					// Receipt handling depends on a configuration flag: either recompute the list
					// of readers for the chat or mark the chat read for the sender.
					AppConfig.log(getApplicationContext(), "AtSmart", "[RequestMessageService] rcv NEW CHAT message [READ_COMPLETE] unReadCompleteAll:" + unReadCompleteAll, 0);
					
					if(unReadCompleteAll) {
						AppConfig.log(getApplicationContext(), "AtSmart", "[RequestMessageService] rcv NEW CHAT unReadCompleteAll roomid:" + roomId + ", senderId:" + senderUserId + " , date:" + date, 0);
						// The chat id after its first underscore identifies the read chat, e.g.
						// "r_15" gives "15"; without an underscore an empty id is used.
						String readChatId = chatId.indexOf("_") >= 0 ? chatId.substring(chatId.indexOf("_") + 1) : "";
						
						String userArr = ChatDatabase.getInstance(this).getReadCompleteUsers(roomId, senderUserId, readChatId);
						
						String noti = "SUCCESS\t"+ msgId + "\t" + AppConfig.getUserId( getApplicationContext() ) + "\tAndroid";
						
						try {
							sendMessage ( socket, noti );
						} catch (Exception e1) {
						
							e1.printStackTrace();
						} 
						
						AppConfig.log(getApplicationContext(), "AtSmart", "[RequestMessageService] rcv NEW CHAT unReadCompleteAll userArr:" + userArr, 0);
						
						// When reader names are found they are broadcast locally and the method
						// returns, so the final acknowledgement and handler message below are
						// skipped.
						if(userArr != null){
							Intent i = new Intent("msg_chat_broadcast");
							i.putExtra("title",  userArr);
							i.putExtra("content",  msg);
							i.putExtra("userIds", userIds);
							i.putExtra("talkId", senderUserId);
							i.putExtra("RoomId", roomId);
							i.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
							
							LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(i);
							return;
						}
					}
					else 
					{
						
						ChatDatabase.getInstance(this).markChatRead(chatId, senderUserId);
					} 
				}
				
				// 처리 후 ACK를 보낸다.
				String noti = "SUCCESS\t"+msgId+"\t" + AppConfig.getUserId( getApplicationContext() ) + "\tAndroid";
				// Common acknowledgement for chats that reached this point, sent before the UI is
				// told.
				try {
					sendMessage ( socket, noti );
				} catch (Exception e1) {
			
					e1.printStackTrace();
				} 
				
				String[] data = new String[6];
				
				// The first field depends on the kind: the chat id for receipts, the bare sender
				// name for join/leave, or the sender name plus the talk label for ordinary chats.
				if(msg.indexOf("[READ_COMPLETE]") == 0) {
					data[0] = chatId;
				}
				else if(msg.indexOf("[ROOM_IN]") == 0 || msg.indexOf("[ROOM_OUT]") == 0) {
					data[0] = senderName;
				} else {
					data[0] = senderName + getString(R.string.talk);
				}
			
				data[1] = msg;
				data[2] = userIds;
				data[3] = senderUserId;
				data[4] = roomId;
				data[5] = chatId;
				
				// what=20 carries six fields: heading, text, member ids, sender id, room id and
				// chat id.
				Message msgData = handler.obtainMessage(20, data);
				handler.sendMessage(msgData);
				
				AppConfig.log(getApplicationContext(), "AtSmart", "[RequestMessageService] rcv NEW CHAT END ======== ",0);				
			}
			else if(param.size() > 5 && (param.get(5).startsWith(getString(R.string.sndreceive)) || param.get(5).startsWith(getString(R.string.snd)))) {
				
				// Send/receive notice branch, chosen when param 5 starts with one of two localized
				// marker strings.
				String msgId = param.get(0);
				String talkId = param.get(1);
				String dateTime = param.get(2);
				String title = param.get(3);
				String content = param.get(4);
				String options = "";
				
				// With the notify tab off, the notice is acknowledged and dropped.
				if(!AppConfig.isNotifyTabEnabled()) {
					
					
					String noti = "SUCCESS\t"+msgId+"\t" + AppConfig.getUserId( getApplicationContext() ) + "\tAndroid";
					try {
						sendMessage ( socket, noti );
					} catch (Exception e1) {
				
						e1.printStackTrace();
					} 
					
					AppConfig.log(getApplicationContext(), "AtSmart", "[RequestMessageService] rcv NEW NOTIFY USE NotifyTab False",0);
					return;
				}
				
				// This branch is entered only with more than five params, so options hold param 5
				// when there are exactly six and stay empty when there are more.
				if(param.size() == 6)
					options = param.get(5);
				
				boolean isDulpicateMsg = false;
				
				// When the sender's room is open the notice is acknowledged without being saved or
				// posted to the UI.
				boolean isReadCheck = AttachmentUtil.isRoomOpen(this, talkId);
				
				if(!isReadCheck) {
					int msgCount = 0;
					
					try { 
						 
						// A lookup failure leaves the count at 0, so the notice is saved rather
						// than lost.
						msgCount = ChatDatabase.getInstance(this).countNotify(msgId, talkId); 
						
					} catch (Exception e) {
						 
					}
					
					AppConfig.log(getApplicationContext(), "AtSmart", "[RequestMessageService] rcv NEW NOTIFY select count Check:" + msgCount + ", msgId:" + msgId + ", sender:" + talkId + ", title:" + title + ", content:" + content, 0);
					
					
					if( msgCount != 0 ) {
						isDulpicateMsg = true;
					}
				
					
					if(!isDulpicateMsg) {
						String message = "";
						
						// When the body contains the send/receive marker, the text after it is
						// kept, with newlines turned into <br>; otherwise the whole body is used.
						if( content.indexOf(getString(R.string.sndreceive)) >= 0 ){
							message = content.substring(content.indexOf(getString(R.string.sndreceive)) + 7);
							message = message.replace("\n", "<br>");
						}
						else
							message = content;
						
						ChatDatabase.getInstance(this).saveNotify(msgId, AppConfig.getUserId(this), talkId, dateTime, title, message, options);
						
						String noti = "SUCCESS\t"+msgId+"\t" + AppConfig.getUserId( getApplicationContext() ) + "\tAndroid";
						
						try {
							sendMessage ( socket, noti );
						} catch (Exception e1) {
						
							e1.printStackTrace();
						} 

						// Takes the second line of the sender block as the display name, e.g.
						// "id\nName\nextra" gives "Name"; a single-line block is used as is.
						String[] data = new String[2];
						
						// 발신자 정보의 두 번째 줄을 이름으로 사용한다.
						if(talkId.indexOf("\n") >= 0)
						{ 
							data[0] = talkId.substring(talkId.indexOf("\n") + 1);
							if(data[0].indexOf("\n") >= 0) {
								data[0] = data[0].substring(0, data[0].indexOf("\n"));
							}
						}
						else data[0] = talkId;
						
						data[1] = message.replace("\n", "<br>");
						
						// what=21 carries the display name and the body with <br> line breaks.
						Message msg = handler.obtainMessage(21, data);
						handler.sendMessage(msg);
					}
					else {

						String noti = "SUCCESS\t"+msgId+"\t" + AppConfig.getUserId( getApplicationContext() ) + "\tAndroid";
						
						try {
							sendMessage ( socket, noti );
						} catch (Exception e1) {
					
							e1.printStackTrace();
						} 
						
						return;
					}
				} else {
					// Open room: acknowledged only, nothing stored or posted.
					String noti = "SUCCESS\t"+msgId+"\t" + AppConfig.getUserId( getApplicationContext() ) + "\tAndroid";
					
					try {
						sendMessage ( socket, noti );
					} catch (Exception e1) {
				
						e1.printStackTrace();
					} 
				}
				
			}
			else if( param.get(4).equals("#$TAB_LOCK$#") ) {
				try {
					// Param 3 holds two comma-separated "key:value" pairs; only the value after
					// each colon is used, e.g. "a:Y,b:N" stores Y as LOCKBUDDY and N as LOCKORG.
					String str = param.get(3);
					
					if( str != null ) {
						String[] locks = str.split(",");
						
						if( locks != null  ) {
							String msgId = param.get( 0 );
							
							str = locks[0];
							String[] buddy = str.split(":");
							ChatDatabase.getInstance(this).putSetting("LOCKBUDDY", buddy[1]);
							
							str = locks[1];
							String[] org = str.split(":");
							ChatDatabase.getInstance(this).putSetting("LOCKORG", org[1]);
							
							
							// Acknowledged after both settings are stored, then both values are
							// broadcast locally so open screens can apply them.
							String noti = "SUCCESS\t"+msgId+"\t" + AppConfig.getUserId( getApplicationContext() ) + "\tAndroid";
							
							sendMessage ( socket, noti );

							
							Intent i = new Intent("msg_change_buddy_lock");
							i.putExtra("content",  buddy[1]);
							i.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
							LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(i);
							
							Intent i2 = new Intent("msg_change_org_lock");
							i2.putExtra("content",  org[1]);
							i2.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
							LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(i2); 
						}
					}
				} catch(Exception ie) {
					AppConfig.logException(getBaseContext(), ie);
				}
			}
			else if( param.get(3).equals("#$RESET_PASSWORD$#") ) {
				
				// Password-reset branch: param 4 holds the new password, which the run loop masks
				// in its logs.
				AppConfig.log(getApplicationContext(), "AtSmart", "[RequestMessageService] Service rcv RESET_PASSWORD", 0);
				
				try {
					String str = param.get(4);
					
					if ( str != null ) {
						
						// Acknowledged before storing, so a later storage failure is only logged
						// and the server is not asked to resend.
						String ackMsg = "SUCCESS\t"+ param.get(0) +"\t" + AppConfig.getUserId( getApplicationContext() ) + "\tAndroid";
						
						sendMessage ( socket, ackMsg );
						
						
						String newPassword = param.get(4);
						
						// 새로운 password 저장.
						ChatDatabase.getInstance(this).putSetting("USERPASSWORD", newPassword);
						
						AppConfig.log(getApplicationContext(), "AtSmart", "[RequestMessageService] Service rcv RESET_PASSWORD stored", 0);
						
						
						//  새로운 패스워드를 앱 내에 반영한다.	
						Intent i = new Intent("msg_reset_new_password");
						// The broadcast carries no password; receivers read it back from the
						// USERPASSWORD setting.
						i.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
						LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(i);	
						
					}
				} catch(Exception ie) {
					AppConfig.logException(getBaseContext(), ie);
				}
			}
			else if( param.get(3).equals("#$DEVICELOCK_CLEAR$#") ) {
				// Clears the in-memory PIN state first, so the running app stops requiring a PIN
				// even before the stored settings below are reset.
				BaseDefine.USE_PIN_MAIN = false;
				BaseDefine.PIN_MAIN_CODE = "";
				
				String noti = "SUCCESS\t" + param.get(0) + "\t" + AppConfig.getUserId( getApplicationContext() ) + "\tAndroid";
				
				sendMessage( socket, noti );

				// Resets the failed-attempt counter and stored PIN settings, then broadcasts
				// am_authorization.
				ChatDatabase.getInstance(getApplicationContext()).putSetting("pwdIncorrectCount", "0");
				
				ChatDatabase.getInstance(getApplicationContext()).putSetting("authorization", "Y");
				ChatDatabase.getInstance(getApplicationContext()).putSetting("PIN_MAIN_CODE", "");
				ChatDatabase.getInstance(getApplicationContext()).putSetting("PIN_MAIN", "OFF");
				ChatDatabase.getInstance(getApplicationContext()).putSetting("PIN_MAIN_TYPE", "");
				
				Intent i = new Intent("am_authorization");
				i.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(i);		
			}
			else if ( param.get(3).equals("#$LOGOUT_SERVICE$#")) {
				
				// Forced logout: open screens are told first, then local data is wiped.
				Intent i = new Intent("wevoip_fmc_forced_block");
				i.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(i);
				
				ChatDatabase.getInstance(getApplicationContext()).deleteAllData();
				
				// Reads attachment rows from ChatDatabase to find the image files to delete.
				deleteAttachmentFiles();
				
				String noti = "SUCCESS\t"+ param.get(0) +"\t" + AppConfig.getUserId( getApplicationContext() ) + "\tAndroid";
				sendMessage ( socket, noti );

				// After the acknowledgement, a MobileICN frame with value 0 is sent for this user
				// id, before the local user id setting is cleared below.
				String mobileICN = "MobileICN" + "\t" + AppConfig.getUserId( getApplicationContext() ) + "\t0";
				sendMessage ( socket, mobileICN );
				
				// Blanks the stored identity and credentials so the next launch starts without a
				// logged-in user.
				ChatDatabase.getInstance(getApplicationContext()).putSetting("USERID", "");
				ChatDatabase.getInstance(getApplicationContext()).putSetting("USERPASSWORD", "");
				ChatDatabase.getInstance(getApplicationContext()).putSetting("USERNAME", "");
				ChatDatabase.getInstance(getApplicationContext()).putSetting("USERNICKNAME", "");
				ChatDatabase.getInstance(getApplicationContext()).putSetting("TEMPUSERID", "");
				
				AppConfig.setAccessToken("");
				AppConfig.setRefreshToken("");

			
				try {
					// Clears every key in the talkConfig preferences; failures here are ignored so
					// the logout broadcast below still goes out.
					SharedPreferences pref = getSharedPreferences("talkConfig", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					editor.clear();
					editor.commit();
				} catch (Exception e) {
					
				}
				
				Intent j = new Intent("logout");
				j.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(j);
				
				// Resets the launcher badge to 0 with the same broadcast format used elsewhere.
				final Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE"); 
		         
		        int badgeCount = 0; 
		        intent.putExtra("badge_count", badgeCount); 
		        intent.putExtra("badge_count_package_name", "kr.co.zalsania.atsmart.basic"); 
		        intent.putExtra("badge_count_class_name", "kr.co.zalsania.atsmart.basic.AtSmart");
		        
		        sendBroadcast(intent); 
				
			}
			else {
				
				// Default branch for plain notices and message-read receipts.
				String msgId = param.get(0);
				String talkId = param.get(1);
				String dateTime = param.get(2);
				String title = param.get(3);
				String content = param.get(4);
				String options = "";
				
				if(param.size() == 6 ) {
					// A six-param frame whose last param is [MESSAGE_READ] marks the message id in
					// param 4 as read and stops after acknowledging.
					if( param.get(5) != null && param.get(5).equals("[MESSAGE_READ]") ) {
						
						try {
							String noti = "SUCCESS\t"+msgId+"\t" + AppConfig.getUserId( getApplicationContext() ) + "\tAndroid";
							sendMessage ( socket, noti );
							
							ChatDatabase.getInstance( getApplicationContext() ).markMessageRead( param.get( 4 ) );
						} catch (Exception e1) {
					
							e1.printStackTrace();
						} return;
					}
					
					options = param.get(5);
				}
				
				// With the notify tab off, the notice is acknowledged and dropped.
				if(!AppConfig.isNotifyTabEnabled()) {
					
					AppConfig.log(getApplicationContext(), "AtSmart", "[RequestMessageService] rcv NEW NOTIFY USE NotifyTab False",0);
					
					String noti = "SUCCESS\t"+msgId+"\t" + AppConfig.getUserId( getApplicationContext() ) + "\tAndroid";
					try {
						sendMessage ( socket, noti );
					} catch (Exception e1) {
				
						e1.printStackTrace();
					} 
					
					return;
				}
				

				
				boolean isDulpicateMsg = false;
				
				int msgCount = 0;
				try {
					
					// Same duplicate rule as the send/receive branch: a failed lookup counts as
					// new, a non-zero count as already saved.
					msgCount = ChatDatabase.getInstance(this).countNotify(msgId, talkId);
					
				} catch (Exception e) {
					 
				}
				
				AppConfig.log(getApplicationContext(), "AtSmart", "[RequestMessageService] rcv NEW NOTIFY select count Check:" + msgCount + ", msgId:" + msgId + ", sender:" + talkId + ", title:" + title + ", content:" + content, 0);
				
				
				if( msgCount != 0 ) {
					isDulpicateMsg = true;
				}
				
				
				if(!isDulpicateMsg) {
					 
					// Saved under the current user before acknowledging, so a failed save sends no
					// acknowledgement.
					ChatDatabase.getInstance(this).saveNotify(msgId, AppConfig.getUserId(this), talkId, dateTime, title, content, options);
					
					String noti = "SUCCESS\t"+msgId+"\t" + AppConfig.getUserId( getApplicationContext() ) + "\tAndroid";
					
					try {
						sendMessage ( socket, noti );
					} catch (Exception e1) {
				
						e1.printStackTrace();
					} 
					
					String[] data = new String[2];
					data[0] = talkId;
					data[1] = title;
					
					// what=21 here carries the raw sender block and the title, unlike the
					// send/receive branch, which sends a parsed name and the body.
					Message msg = handler.obtainMessage(21, data);
					handler.sendMessage(msg);
				}
				else {

					String noti = "SUCCESS\t"+msgId+"\t" + AppConfig.getUserId( getApplicationContext() ) + "\tAndroid";
					
					try {
						sendMessage ( socket, noti );
					} catch (Exception e1) {
						
						e1.printStackTrace();
					} 
					
					return;
				}
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if ( command.equals("RESERVED_END") ) {
			
			try {
				// Replays the queued read receipts through the NOTIFY path before the connection
				// is closed, so their replies still go out on this socket.
				flushPendingNotifies();
				
				switch (21) {
					case 12:
						updateAppBadgeCount();
						break;
					default:
						break;
				}
				
				AppConfig.log(getApplicationContext(), "AtSmart",  "[RequestMessageService] RESERVED_END loop end.. ", 0);
				
				// Closing ends the session; the field still points at the closed socket, and
				// sendMessage checks isConnected before writing to it.
				if ( socket != null ) {
					
					socket.close();
				}
				
				// Releases the start wake lock now that the session has ended; the field is
				// cleared only if the lock was still held.
				if(wakeLock != null ){
					AppConfig.log(getApplicationContext(), "AtSmart",  "[RequestMessageService] RESERVED_END wakeLock check2:" + wakeLock.isHeld(), 0);
					if(wakeLock.isHeld()) {
						wakeLock.release();
						wakeLock = null;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}	
	
	/**
	 * Feeds each queued row back into handleMessage as a NOTIFY; does nothing when the queue was
	 * never created or is empty.
	 */
	private void flushPendingNotifies( ) {
		if ( pendingNotifies == null ) {
			return;
		}
		
		if ( pendingNotifies.size() > 0 ) {
			
			for ( ArrayList<String> row : pendingNotifies ) {
				
				handleMessage( socket, "NOTIFY", row );
			}
		}
	}
	
	/**
	 * Deletes the stored image files and their small_ thumbnails for attachment rows; any failure
	 * ends the loop and is logged.
	 */
	private void deleteAttachmentFiles() {
		try {
			ArrayList<ArrayList<String>> attach = ChatDatabase.getInstance(getApplicationContext()).getAttachmentRows(null);
			
			for( int i=0; i<attach.size(); i++ ) {
				ArrayList<String> data = attach.get( i );
				if( data != null ) {
					
					String ext = data.get( 6 ).substring( data.get( 6 ).lastIndexOf('.')+1 );
					
					if(data.get(6).indexOf("ATTACH://") >= 0 && 
							(ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg") ||
							 ext.equalsIgnoreCase("gif") || ext.equalsIgnoreCase("png") ||	ext.equalsIgnoreCase("bmp"))) {
						
						// File names are column 0 plus the original extension, e.g. id 7 and
						// ".png" give "7.png" and "small_7.png" under getFilesDir.
						File smallFile = new File( this.getFilesDir(),"small_" + data.get(0) + data.get(6).substring(data.get(6).lastIndexOf('.')));
						
						if(smallFile.exists()) {
							smallFile.delete();
						}
						
						File myFile=new File(this.getFilesDir(), data.get(0) + data.get(6).substring(data.get(6).lastIndexOf('.')));

						if(myFile.exists())
							myFile.delete();
					}
				}
			}
		} catch(Exception ie) {
			Log.e("AtSmart", ie.getMessage(), ie);
		}
	}
	
	/**
	 * Recomputes the badge from the database, broadcasts it, and either clears the notification or
	 * rewrites notification id 1 with a summary of the unread kind that comes first.
	 */
	public void updateAppBadgeCount() {
		AppConfig.log(getApplicationContext(), "AtSmart", "[RequestMessageService] AppBadgeCount =======", 0);
		int alarmCnt = 0;
		int chatCnt = 0;
		int messageCnt = 0;
		try {
			 
			if(AppConfig.isNotifyTabEnabled())
				alarmCnt  = ChatDatabase.getInstance(getApplicationContext()).getNotifyCount();
			
			if(AppConfig.isChattingTabEnabled())
				chatCnt   = ChatDatabase.getInstance(getApplicationContext()).getChatCount();
			
			if(AppConfig.isMessageTabEnabled())
				messageCnt = ChatDatabase.getInstance(getApplicationContext()).getMessageCount();

			// Written without the post-increment used in showNotification, so here the stored
			// total equals the displayed one.
			AppConfig.badgeCount = alarmCnt + chatCnt + messageCnt;
	        final Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE"); 
	         
	        int badgeCount = AppConfig.badgeCount; 
	        intent.putExtra("badge_count", badgeCount); 
	        intent.putExtra("badge_count_package_name", "kr.co.zalsania.atsmart.basic"); 
	        intent.putExtra("badge_count_class_name", "kr.co.zalsania.atsmart.basic.AtSmart");
	        
	        sendBroadcast(intent); 
			
	        // A total of 0 cancels notification id 1 and one other id so no stale summary remains.
	        if(badgeCount == 0 ) {
	        	 
	        	 NotificationManager manager = ( NotificationManager )getSystemService( Context.NOTIFICATION_SERVICE );
	        	 manager.cancel(R.anim.abc_grow_fade_in_from_bottom);
	        	 manager.cancel(1);
	        } else {
	        	
	        	String _msg = "";
	        	String noti_type = "";
	        	
	        	// Priority is chats, then messages, then notices; e.g. 0 chats, 3 messages and 1
	        	// notice give the unread-message label with 3 and type "message".
	        	if(chatCnt > 0) {
	        		// The first recent-chat row supplies the sender name (column 0), the text
	        		// (column 1) and the room type (column 3) used as RoomId in the tap intent.
	        		ArrayList<ArrayList<String>> msgRooms = ChatDatabase.getInstance(getApplicationContext()).getRecentChats();
					if(msgRooms!=null) {
						_msg = msgRooms.get(0).get(0) + getString(R.string.talk) + " : "+  msgRooms.get(0).get(1);
						noti_type = msgRooms.get(0).get(3);
					}
	        	} else if(messageCnt > 0) {
	        		_msg = getString(R.string.unread_message_notification) + " : " + messageCnt + getString(R.string.count);
	        		noti_type = "message";
	        	} else if(alarmCnt > 0){
	        		_msg = getString(R.string.unread_notify_notification) + " : " + alarmCnt + getString(R.string.count);
	        		noti_type = "note";	 
	        	}
	        	
	        	NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	 			
				NotificationCompat.Builder builder = new NotificationCompat.Builder(this, AtTalkGroupNotification.CHANNEL_ID);
				builder.setNumber(badgeCount);
				builder.setLights(Color.BLUE, 1000, 2000);
				builder.setAutoCancel(false);
				builder.setSmallIcon(R.drawable.icon).setContentText(_msg);
		
				Bundle extrasBundle = new Bundle();
				// RoomId carries the notice type so LaunchActivity can open the matching tab;
				// userId is left empty because the summary is not tied to one user.
				extrasBundle.putString("RoomId", noti_type);
				extrasBundle.putString("userId", "");
			
				Intent intent1 = new Intent(this, LaunchActivity.class);
				intent1.putExtras(extrasBundle);
				// Shares request code 99 with showNotification, so the newest extras replace the
				// earlier ones.
				PendingIntent pi = PendingIntent.getActivity(this, 99, intent1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			
				builder.setContentIntent(pi);
				
				NotificationManager notificationmanager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	
				notificationmanager.notify(1, builder.build());
	        }
	        
		} catch (Exception e) {
			AppConfig.logException(getApplicationContext(), e);
		}
		
		AppConfig.log(getApplicationContext(), "AtSmart", "[RequestMessageService] badgeCountCheck alarmCnt :" + alarmCnt + ", chatCnt: " + chatCnt + ", messageCnt: " + messageCnt, 0);
	}
	
	/**
	 * Plays the alert for a notice type according to the ringer mode and the user's sound and
	 * vibration settings; every failure is logged and ignored.
	 */
	public void playAlertSound(Context context, String noti_type) {
		
		try {
			
			switch (21) {	
			 case 12:
				AppConfig.log(getApplicationContext(), "AtSmart", "[RequestMessageService] alertAudioPlay myPcOn2:" + pcOnFlag, 0);
				if(pcOnFlag != null && pcOnFlag.equals("N")) return;
				break;
			 default:
				break;
			}
			
			boolean useSound = AppConfig.isSoundEnabled(context);
			boolean useVibrator = AppConfig.isVibrateEnabled(context);
			
			AppConfig.log(context, "AtSmart", "[RequestMessageService] alertAudioPlay sound:" + useSound + ", vibrator:" + useVibrator , 0);
			
			// The ringer mode decides the outcome: silent and vibrate only vibrate (when enabled),
			// normal plays the sound and then also vibrates when enabled.
			AudioManager mAudioManager = (AudioManager)context.getSystemService(AUDIO_SERVICE);
			AppConfig.log(context, "AtSmart", "[RequestMessageService] alertAudioPlay RingerMode:" + mAudioManager.getRingerMode(), 0);
			
			//일반, 묵음, 진동 구분 //
			switch ( mAudioManager.getRingerMode() ) {
				case AudioManager.RINGER_MODE_SILENT://무음모드
					if(useVibrator) {
						Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
						try {
							vibrator.vibrate(1000);//1초간 진동
						} catch (final Exception e) {
							
							vibrator.cancel();
							
							AppConfig.logException(context, e);
						}
					}
				    break;
				
			   case AudioManager.RINGER_MODE_VIBRATE://진동모드
					if(useVibrator) {
						Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
						try {
							vibrator.vibrate(1000);//1초간 진동
						} catch (final Exception e) {
							
							vibrator.cancel();
							
							AppConfig.logException(context, e);
						}
					}					
					break;
			   
			   // Sound is played only in normal mode and only when the sound setting is on.
			   case AudioManager.RINGER_MODE_NORMAL://일반 모드
				   if(useSound) {
						
					    Ringtone r = null;
						
						try {
							// 알림과 채팅을 구분해 다른 소리를 사용한다.
							if(noti_type.equals("note") || noti_type.indexOf(getString(R.string.note)) >= 0 || noti_type.indexOf("ATTACH") >= 0 || noti_type.indexOf("TITLE") >= 0 || noti_type.indexOf(getString(R.string.notice)) >= 0) {
								
								// Notice-like types use the alarm sound URI, e.g. "note" or any
								// type containing ATTACH, TITLE or the note or notice label;
								// everything else uses the chat sound URI.
								Uri alarmSound = Uri.parse(AppConfig.getAlarmSoundUri(context)); 
								
								AppConfig.log(context, "AtSmart", "[RequestMessageService] alertAudioPlay RalarmSoundUri:" + alarmSound.toString(), 0);
								
								// A stored value of "default" is swapped for the system's default
								// notification sound; if that lookup returns null, the unresolved
								// "default" URI is passed to getRingtone.
								if(alarmSound.toString().equals("default")){

									Uri actualDefaultRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(  this, RingtoneManager.TYPE_NOTIFICATION ) ;
									
									if(actualDefaultRingtoneUri != null) {
										alarmSound = Uri.parse(actualDefaultRingtoneUri.toString());
										AppConfig.log(context, "AtSmart", "[RequestMessageService] alertAudioPlay default alarmSoundUri:" + alarmSound.toString(), 0);
									} else {
										AppConfig.log(context, "AtSmart", "[RequestMessageService] alertAudioPlay default alarmSoundUri null", 0);
									}
								}
								
								// If getRingtone returns null, play throws, and the catch below
								// logs it without sound.
								r = RingtoneManager.getRingtone(context, alarmSound);
								r.play();
							} 
							else { 
								// Chat sounds follow the same "default" substitution rule as the
								// alarm sound above.
								Uri chatSound = Uri.parse(AppConfig.getChatSoundUri(context));
								
								AppConfig.log(context, "AtSmart", "[RequestMessageService] alertAudioPlay chatSoundUri:" + chatSound.toString(), 0);
								
								if(chatSound.toString().equals("default")){

									Uri actualDefaultRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(  this, RingtoneManager.TYPE_NOTIFICATION ) ;
									
									if(actualDefaultRingtoneUri != null) {
										chatSound = Uri.parse(actualDefaultRingtoneUri.toString());
										AppConfig.log(context, "AtSmart", "[RequestMessageService] alertAudioPlay default chatSoundUri:" + chatSound.toString(), 0);
									} else {
										AppConfig.log(context, "AtSmart", "[RequestMessageService] alertAudioPlay default chatSoundUri null", 0);
									}
								}
								
								r = RingtoneManager.getRingtone(context, chatSound);
								
								r.play();
							} 
						} catch (final Exception e) {
							// Stops a ringtone that was created before the failure so it does not
							// keep playing.
							if (r != null) {
								r.stop();
							}
							
							AppConfig.logException(context, e);
						}
				   }
				   
				   // Vibration is independent of the sound result, so both can happen in normal
				   // mode.
				   if(useVibrator) {
					   Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
						try {
							vibrator.vibrate(1000);//1초간 진동
						} catch (final Exception e) {
							
							vibrator.cancel();
							
							AppConfig.logException(context, e);
						}
					}
				   break;
			   default:
				   break;
			}
			
		} catch(Exception ie) { 
			 
			AppConfig.logException(context, ie);
		}
	
		AppConfig.log(context, "AtSmart", "[RequestMessageService] alertAudioPlay END", 0);
	}
	
}
