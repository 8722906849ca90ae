/*
 * Runs as an Android service that handles chat side effects: it deletes stored image attachment
 * files, forwards alert notifications to AlwaysService on older devices, records whether the main
 * service is connected, plays an alert sound or vibration, and appends incoming messages to a
 * per-room cache. Logging and settings lookups go through AppGlobal, and the message cache is
 * global state owned by AppGlobal. The static fields are shared by every instance of this service
 * in the process.
 */
package kr.co.zalsania.atsmart.basic.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import kr.co.zalsania.atsmart.basic.R;

@SuppressLint({ "HandlerLeak" })
public class AtSmartService extends Service implements Runnable {
	public AtSmartService instance;
	kr.co.zalsania.atsmart.basic.util.SearchWorker socket = null;

	// The receiver is built when the service object is constructed and is given this service, so
	// it can call back into it.
	private BroadcastReceiver connectionReceiver = new ServiceReceiver(this);
	// Static, so one flag serves every instance of the service in the process.
	private static boolean running = false;
	public static boolean alarmEnabled = false;
	public boolean badgeEnabled = false;
	// Seven slots shared process-wide, all null until something fills them.
	public static String[] lastPayload = new String[7];

	private void deleteAttachmentFiles() {
		try {
			ArrayList<ArrayList<String>> list = kr.co.zalsania.atsmart.basic.preference.ChatDatabase.getInstance(getApplicationContext()).getChatList(null);
			for (int i = 0; i < list.size(); i++) {
				ArrayList<String> chatMessage = list.get(i);
				if (chatMessage != null) {
					// With no '.', lastIndexOf gives -1 and substring(0) returns the whole body,
					// which then fails the extension check.
					String sAttachExt = chatMessage.get(6).substring(chatMessage.get(6).lastIndexOf('.') + 1);
					if (chatMessage.get(6).indexOf("ATTACH://") >= 0) {
						if (sAttachExt.equalsIgnoreCase("jpg") || sAttachExt.equalsIgnoreCase("jpeg") || sAttachExt.equalsIgnoreCase("gif") || sAttachExt.equalsIgnoreCase("png") || sAttachExt.equalsIgnoreCase("bmp")) {
							// substring(lastIndexOf('.')) keeps the dot and the original letter
							// case, so the file name ends in ".JPG" rather than ".jpg".
							File file = new File(this.getFilesDir(), "small_" + chatMessage.get(0) + chatMessage.get(6).substring(chatMessage.get(6).lastIndexOf('.')));
							if (file.exists()) {
								file.delete();
							}

							file = new File(this.getFilesDir(), chatMessage.get(0) + chatMessage.get(6).substring(chatMessage.get(6).lastIndexOf('.')));
							if (file.exists()) {
								file.delete();
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception, such as a row with fewer than seven columns, ends the whole loop, and
			// files already deleted stay deleted.
			this.logException(e);
		}

	}

	public void onNotice(String notice) {
	}

	// Every entry uses the fixed tag "AtSmart", and the level is passed through unchanged.
	public void logMessage(String message, int level) {
		kr.co.zalsania.atsmart.basic.AppGlobal.writeLog(this.getBaseContext(), "AtSmart", message, level);
	}

	public void logException(Throwable tr) {
		kr.co.zalsania.atsmart.basic.AppGlobal.writeException(this.getBaseContext(), tr);
	}

	// Acts only below API 26 and only when notifications from destid are not blocked; otherwise it
	// returns without doing anything. The title, message, room and user reach AlwaysService as the
	// extras TITLE, MESSAGE, RoomId and userId.
	public void showAlertNotification(Context context, String title, String message, String room, String destid) {
		if (Build.VERSION.SDK_INT < 26 && !kr.co.zalsania.atsmart.basic.util.AttachmentUtil.isNotifyBlocked(this.getApplicationContext(), destid)) {
			if (kr.co.zalsania.atsmart.basic.AppGlobal.usePushBadge()) {
				String pcIcon = "";
				kr.co.zalsania.atsmart.basic.AppGlobal.writeLog(this.getApplicationContext(), "AtSmart", "[AtSmartService] showAlertDialogNotification usePushBadge. pcIcon:" + pcIcon, 0);
				if (pcIcon != null && pcIcon.equals("N")) {
					return;
				}
			}
			Intent attachIntent = new Intent(context, AlwaysService.class);
			attachIntent.putExtra("TITLE", title);
			attachIntent.putExtra("MESSAGE", message);
			attachIntent.putExtra("RoomId", room);
			attachIntent.putExtra("userId", destid);
			// The intent is built with the caller's context but started through this service.
			this.startService(attachIntent);
			this.logMessage("[AtSmartService] showAlertDialogNotification END", 0);
		}
	}

	// Logs its two arguments and returns without scheduling anything.
	public void registerNotifyAlarm(boolean manualSetting, int repeatMinute) {

		this.logMessage("[AtSmartService] registerNotifyAlarm isOn:" + manualSetting + ", repeatMinute:" + repeatMinute, 0);

		return;
	}

	// Each call starts a separate thread, so two calls run two WorkerTask instances at the same
	// time.
	public void startWorker() {
		new Thread(new WorkerTask(this)).start();
	}

	// The flag is stored as the string "Y" or "N" under PREF_MAIN_SERVICE_CONNECTED in the private
	// "talkConfig" file, and a failure is only logged.
	public void setMainServiceConnected(boolean connected) {
		try {
			// commit() writes synchronously, so other readers see "Y" or "N" as
			// soon as this returns.
			SharedPreferences pref = this.getSharedPreferences("talkConfig", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			if (connected) {
				editor.putString("PREF_MAIN_SERVICE_CONNECTED", "Y");
			} else {
				editor.putString("PREF_MAIN_SERVICE_CONNECTED", "N");
			}

			editor.commit();
		} catch (Exception e) {
			this.logException(e);
		}

	}

	public void playAlertAudio(Context context, String alarmUri) {
		try {
			boolean sound = kr.co.zalsania.atsmart.basic.AppGlobal.isSoundEnabled(context);
			boolean vibrator = kr.co.zalsania.atsmart.basic.AppGlobal.isVibrateEnabled(context);
			this.logMessage("[AtSmartService] alertAudioPlay sound:" + sound + ", vibrator:" + vibrator, 0);
			// "audio" is the name behind Context.AUDIO_SERVICE.
			AudioManager audioManager = (AudioManager) context.getSystemService("audio");
			this.logMessage("[AtSmartService] alertAudioPlay RingerMode:" + audioManager.getRingerMode(), 0);
			Uri soundUri;
			// Silent and vibrate both still vibrate when vibration is enabled, and only normal
			// mode plays a sound.
			switch (audioManager.getRingerMode()) {
				case AudioManager.RINGER_MODE_SILENT:
					if (vibrator) {
						// "vibrator" is Context.VIBRATOR_SERVICE, looked up on this service rather
						// than on the passed context.
						Vibrator v = (Vibrator) this.getSystemService("vibrator");
						if (v != null) {
							try {
								// Above API 28 the vibration is tagged as an alarm sonification.
								// Older devices get the plain 1000 ms call.
								if (Build.VERSION.SDK_INT > 28) {
									AudioAttributes attributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_ALARM).build();
									v.vibrate(1000L, attributes);
								} else {
									v.vibrate(1000L);
								}
							} catch (Exception e) {
								// Cancelling stops any vibration that began before the failure.
								v.cancel();
								kr.co.zalsania.atsmart.basic.AppGlobal.writeException(context, e);
							}
						}
					}
					break;
				case AudioManager.RINGER_MODE_VIBRATE:
					if (vibrator) {
						Vibrator v = (Vibrator) this.getSystemService("vibrator");
						if (v != null) {
							try {
								if (Build.VERSION.SDK_INT > 28) {
									AudioAttributes attributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_ALARM).build();
									v.vibrate(1000L, attributes);
								} else {
									v.vibrate(1000L);
								}
							} catch (Exception e) {
								v.cancel();
								kr.co.zalsania.atsmart.basic.AppGlobal.writeException(context, e);
							}
						}
					}
					break;
				case AudioManager.RINGER_MODE_NORMAL:
					if (sound) {
						Ringtone mRingtone = null;

						try {
							// A null alarmUri throws here, and the inner catch logs it, so the
							// vibration step below still runs.
							if (!alarmUri.equals("note") && alarmUri.indexOf(getString(R.string.note)) < 0 && alarmUri.indexOf("ATTACH") < 0 && alarmUri.indexOf("TITLE") < 0 && alarmUri.indexOf(getString(R.string.notice)) < 0) {
								soundUri = Uri.parse(kr.co.zalsania.atsmart.basic.AppGlobal.getChatSoundUri(context));
								this.logMessage("[AtSmartService] alertAudioPlay chatSoundUri:" + soundUri.toString(), 0);

								// The stored value "default" maps to the system default
								// notification sound. If there is none, the literal
								// "default" Uri is passed on unchanged.
								if (soundUri.toString().equals("default")) {
									Uri tempDefaultUri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION);
									if (tempDefaultUri != null) {
										soundUri = Uri.parse(tempDefaultUri.toString());
										this.logMessage("[AtSmartService] alertAudioPlay default chatSoundUri:" + soundUri.toString(), 0);
									} else {
										this.logMessage("[AtSmartService] alertAudioPlay default chatSoundUri null", 0);
									}
								}

								// A null Ringtone would make play() throw, and the inner catch
								// then logs the error.
								mRingtone = RingtoneManager.getRingtone(context, soundUri);
								mRingtone.play();
							} else {
								soundUri = Uri.parse(kr.co.zalsania.atsmart.basic.AppGlobal.getAlarmSoundUri(context));
								this.logMessage("[AtSmartService] alertAudioPlay RalarmSoundUri:" + soundUri.toString(), 0);

								if (soundUri.toString().equals("default")) {
									Uri tempDefaultUri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION);
									if (tempDefaultUri != null) {
										soundUri = Uri.parse(tempDefaultUri.toString());
										this.logMessage("[AtSmartService] alertAudioPlay default alarmSoundUri:" + soundUri.toString(), 0);
									} else {
										this.logMessage("[AtSmartService] alertAudioPlay default alarmSoundUri null", 0);
									}
								}

								mRingtone = RingtoneManager.getRingtone(context, soundUri);
								mRingtone.play();
							}
						} catch (Exception e) {
							// mRingtone is non-null only when getRingtone returned an object
							// before the failure, so stop() is called just on a ringtone that was
							// obtained.
							if (mRingtone != null) {
								mRingtone.stop();
							}
							kr.co.zalsania.atsmart.basic.AppGlobal.writeException(context, e);
						}
					}

					// In normal mode, vibration does not depend on the sound flag, so a single
					// alert can both ring and vibrate.
					if (vibrator) {
						Vibrator v = (Vibrator) this.getSystemService("vibrator");
						if (v != null) {
							try {
								if (Build.VERSION.SDK_INT > 28) {
									AudioAttributes attributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_ALARM).build();
									v.vibrate(1000L, attributes);
								} else {
									v.vibrate(1000L);
								}
							} catch (Exception e) {
								v.cancel();
								kr.co.zalsania.atsmart.basic.AppGlobal.writeException(context, e);
							}
						}
					}
			}
		} catch (Exception e) {
			// Catches failures outside the inner blocks, such as the ringer-mode lookup, so the
			// END log line is still written.
			kr.co.zalsania.atsmart.basic.AppGlobal.writeException(context, e);
		}

		this.logMessage("[AtSmartService] alertAudioPlay END", 0);
	}

	// The -1 starting value is always replaced by the calendar's current epoch milliseconds before
	// the method returns.
	private long getNowTimeMillis() {
		long rtnMilliSeconds = -1L;
		Calendar aCalendar = Calendar.getInstance();
		// MONTH is zero-based, hence the +1, so 9 March reads M:3. The
		// fields follow the default time zone, but the returned epoch milliseconds do not.
		this.logMessage("[AtSmartService] rcv nowTime getNowDateTime Y:" + aCalendar.get(Calendar.YEAR) + ", M:" + (aCalendar.get(Calendar.MONTH) + 1) + ", D:" + aCalendar.get(Calendar.DAY_OF_MONTH) + ", H:" + aCalendar.get(Calendar.HOUR_OF_DAY) + ", M:" + aCalendar.get(Calendar.MINUTE) + ", S:" + aCalendar.get(Calendar.SECOND) + ", MILL:" + aCalendar.get(Calendar.MILLISECOND), 0);
		rtnMilliSeconds = aCalendar.getTimeInMillis();
		return rtnMilliSeconds;
	}

	// When the room already holds a non-empty list, the new message is appended to it, so a room
	// with 3 messages ends up with 4. In every other case, including an empty list, a one-element
	// list replaces it. Both paths store the result through putChatMessageCache.
	private void addMessageToCache(String msgId, String roomId, String chatTime, String from, String fromName, String messageType, String message, int attached, boolean needBadge, String msgExt, String msgBody) {
		if (kr.co.zalsania.atsmart.basic.AppGlobal.chatMessageCache != null && kr.co.zalsania.atsmart.basic.AppGlobal.chatMessageCache.get(roomId) != null && kr.co.zalsania.atsmart.basic.AppGlobal.chatMessageCache.get(roomId).size() > 0) {
			ArrayList<kr.co.zalsania.atsmart.basic.chat.ChatMessage> c = kr.co.zalsania.atsmart.basic.AppGlobal.chatMessageCache.get(roomId);
			c.add(new kr.co.zalsania.atsmart.basic.chat.ChatMessage(msgId, roomId, chatTime, from, fromName, messageType, message, attached, needBadge, msgExt, msgBody));
			// The same list object is stored back, so any update goes through AppGlobal's setter
			// rather than only through the list it returned.
			kr.co.zalsania.atsmart.basic.AppGlobal.putChatMessageCache(roomId, c);
		} else {
			ArrayList<kr.co.zalsania.atsmart.basic.chat.ChatMessage> aChatMessage = new ArrayList<>();
			aChatMessage.add(new kr.co.zalsania.atsmart.basic.chat.ChatMessage(msgId, roomId, chatTime, from, fromName, messageType, message, attached, needBadge, msgExt, msgBody));
			kr.co.zalsania.atsmart.basic.AppGlobal.putChatMessageCache(roomId, aChatMessage);
		}

	}
}
