/*
 * Runs a background Android service that keeps a TLS socket connection to a configured server,
 * reads form-feed-separated messages on one worker thread, and routes each message by its first
 * tab-separated token. onCreate registers a local-broadcast receiver for app actions and a runtime
 * screen on/off receiver. onStartCommand starts the worker thread. onDestroy clears the running
 * flag that the worker checks, unregisters both receivers and closes the socket. While running
 * stays true, the worker reconnects three seconds after any failure or server close, and failures
 * also broadcast "am_msg_not_network". Bound clients talk to it through a Messenger.
 */
package kr.co.zalsania.atsmart.basic.service;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.StrictMode;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.AtSmartManager;
import kr.co.zalsania.atsmart.basic.codec.MessageCodec;
import kr.co.zalsania.atsmart.basic.util.AlertFilter;
import kr.co.zalsania.atsmart.basic.util.SslSocketClient;

@SuppressLint("HandlerLeak")
public class AtSmartService extends Service implements Runnable {

	/**
	 * Set true in onCreate and false in onDestroy. The worker checks it only between connection
	 * attempts, so a blocked read ends only when the socket is closed.
	 */
	private boolean running = false;
	public static String[] lastPayload = new String[7];
	public static String lastMessage = "";
	/**
	 * Reset to null whenever a connection ends, by the finally block and by the final cleanup in
	 * run.
	 */
	public static String currentUser = null;
	/**
	 * Decides where NOTIFY commands go: to AtSmartManager when true, otherwise to
	 * handleServerMessage.
	 */
	public static boolean alarmEnabled = false;
	private Thread workerThread = null;
	MessageCodec messageCodec;
	public AtSmartService instance;
	SslSocketClient socket = null;
	public boolean connected = false;
	BufferedReader in = null;
	private PowerManager.WakeLock wakeLock = null;
	public ArrayList<String> pendingMessages = new ArrayList<String>();
  public Handler handler = new ServiceHandler(this, Looper.getMainLooper());
  /**
   * onBind hands out this messenger's binder, so every bound client's messages reach
   * MessengerHandler.
   */
  private final Messenger messenger = new Messenger(new MessengerHandler(this));
  private BroadcastReceiver localReceiver = new LocalReceiver(this); // LocalBroadcastReceiver
  private BroadcastReceiver connectionReceiver = new ServiceReceiver(this); // screen on/off receiver
	@Override
	public IBinder onBind(Intent intent) {
		 return messenger.getBinder();
	}

	/**
	 * Launches the AlertDialog activity with title, body, room id and user id as extras by sending
	 * a PendingIntent. It returns without doing anything on API 26 and above, or when AlertFilter
	 * reports the user as filtered.
	 */
	public void showAlertDialog(Context context, String title, String body, String id, String userId) {
		if(Build.VERSION.SDK_INT >= 26){
			return;
		}

		if(AlertFilter.isFiltered(this.getApplicationContext(),userId) == true){
			return;
		}

    if (kr.co.zalsania.atsmart.basic.AppConfig.usePushBadge()) {
      kr.co.zalsania.atsmart.basic.AppConfig.writeLog(this.getApplicationContext(), "AtSmart", "[AtSmartService] showAlertDialogNotification usePushBadge. pcIcon:" + "", 0);
      if (("" != null) && ("".equals("N"))) {
        return;
      }
    }

		logMessage("[AtSmartService] showAlertDialog start", 0);
		Bundle bb = new Bundle();
		bb.putString("TITLE", title);
		bb.putString("MESSAGE", body);
		bb.putString("RoomId", id);
		bb.putString("userId", userId);
		Intent ii = new Intent(getApplicationContext(), AlertDialog.class);
		ii.putExtras(bb);
		// NEW_TASK is required because the start comes from a service context rather than an
		// activity.
		ii.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse one PendingIntent,
		// with its extras replaced by the latest call's values.
		PendingIntent pzIntent = PendingIntent.getActivity(context, 0, ii, PendingIntent.FLAG_UPDATE_CURRENT);
		try {
			pzIntent.send();
		} catch (PendingIntent.CanceledException e) {
			logException(e);
		}
		logMessage("[AtSmartService] showAlertDialog END", 0);
	}

  @Override
  public void onCreate() {
    super.onCreate();
    AppConfig.initialize(this);
    logMessage("[AtSmartService] onCreate", 0);
    running = true;
    instance = this;
      logMessage("[AtSmartService] Service onCreate()", 0);
      // Only LocalBroadcastManager intents carrying one of these actions reach localReceiver.
      IntentFilter myFilter = new IntentFilter();
      myFilter.addAction("msg_send_nick");
      myFilter.addAction("msg_userinfo");
      myFilter.addAction("msg_newChat_broadcast");
      myFilter.addAction("msg_message_broadcast");
      myFilter.addAction("msg_readComplete_broadcast");
      myFilter.addAction("msg_restart_service");
      myFilter.addAction("msg_myfolder_user_add");
      myFilter.addAction("msg_myfolder_user_del");
      myFilter.addAction("msg_myfolder_group_add");
      myFilter.addAction("msg_myfolder_group_mod");
      myFilter.addAction("msg_myfolder_group_del");
      myFilter.addAction("msg_myfolder_sub_group_add");
      myFilter.addAction("msg_password_change");
      myFilter.addAction("msg_personal_agree");
      myFilter.addAction("msg_user_mobile_info");
      myFilter.addAction("msg_send_state");
      myFilter.addAction("am_request_myfolder");
      myFilter.addAction("am_request_organization");
      myFilter.addAction("am_request_search");
      myFilter.addAction("am_request_userstatus");
      myFilter.addAction("am_request_login");
      myFilter.addAction("am_register");
      myFilter.addAction("am_msg_getid");
      myFilter.addAction("am_checkreserved");
      myFilter.addAction("am_request_logout");
      myFilter.addAction("msg_device_info");

      myFilter.addAction("am_request_sms_auth");
      myFilter.addAction("am_request_company");
      myFilter.addAction("am_request_user_detail");
      myFilter.addAction("msg_push_badge_sync");
      myFilter.addAction("reserved_item_refresh");

      LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(localReceiver, myFilter);

      // Screen on/off broadcasts are delivered only to receivers registered at runtime, so this
      // receiver is registered here rather than declared statically.
      IntentFilter conFilter = new IntentFilter();
      conFilter.addAction(Intent.ACTION_SCREEN_OFF);
      conFilter.addAction(Intent.ACTION_SCREEN_ON);
      registerReceiver(connectionReceiver, conFilter);

    // Relaxes StrictMode for the thread running onCreate, the main thread. A failure is only
    // logged.
    try {
      StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
    } catch (Exception e) {
      AppConfig.writeLog(this.getApplicationContext(), "AtSmart", "[AtSmartService] onCreate ThreadPolicy exception:" + e.toString(), 3);
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Runs on every start request. onDestroy makes the matching call with false.
    registerNotifyAlarm(true, 30);

    if (intent != null) {
      logMessage("[AtSmartService] test onStartCommand intent not null", 0);
      // workerThread is assigned only here and never cleared, so a service instance starts at most
      // one worker. A null intent, as from a sticky restart, starts none.
      if (workerThread == null) {
        logMessage("[AtSmartService] test onStartCommand thread null start", 0);
        workerThread = new Thread(this);
        workerThread.start();
        logMessage("[AtSmartService] test onStartCommand thread null start t.name:" + workerThread.getName(), 0);
      }
    } else {
      logMessage("[AtSmartService] test onStartCommand intent null", 0);
    }

    return START_STICKY;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    logMessage("[AtSmartService] onDestroy", 0);
    try {
      LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(localReceiver);
      unregisterReceiver(connectionReceiver);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Clearing running before the socket is closed makes the worker's resulting exception fall
    // through to final cleanup instead of a reconnect.
    running = false;

    registerNotifyAlarm(false, 30);
    if (socket != null) {
      try {
        socket.close();
      } catch (Exception ignored) {
      }
    }
  }

  @Override
  public void run() {
    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
    StringBuffer totalMsg = new StringBuffer();
    messageCodec = new MessageCodec();
    socket = null;
    // Each read asks for at most 1024 chars (buf.length - 1).
    char[] buf = new char[1025];
    InputStreamReader isr = null;
    while (running)
    {
      in = null;
      socket = null;
      isr = null;
      try
      {
        // Any partial message left over from a previous connection is discarded here.
        totalMsg.delete(0, totalMsg.length());

        String ip = AppConfig.getServerIp(this);
        // The port is parsed before the ip null check. A non-numeric port throws
        // NumberFormatException, which the generic handler treats as a network error and retries
        // after 3 seconds.
        int port = Integer.parseInt(AppConfig.getServerPort(this));

        if (ip == null) {
          // no server configured yet: wait and retry without the reconnect delay
          try {
            Thread.sleep(3000);
          } catch (InterruptedException e) {
          }
          continue;
        }
        else {
          logMessage("[AtSmartService] new SSLSocket ip:" + ip + "/ port:" + port, 0);
          socket = new SslSocketClient(this, ip, port);
          isr = new InputStreamReader(socket.getInputStream());
          in = new BufferedReader(isr);
          logMessage("[AtSmartService] SSLSocket Connect Success", 0);
          setMainServiceConnected(true);
          // The handshake is sent only when a non-empty user id is stored. If it fails, the error
          // is printed and reading still proceeds.
          if (AppConfig.getUserId(this) != null && !AppConfig.getUserId(this).equals("")) {
            try {
              sendHandshake();
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
          while (true) {
            int step = in
                .read(buf, 0, buf.length - 1);
            // A negative count means the server closed the stream. The break leads to cleanup and
            // a reconnect with no network-error broadcast.
            if (step < 0) {
              AppConfig.writeLog(getApplicationContext(), "AtSmart", "[AtSmartService] socket close", 3);
              break;
            }
            totalMsg.append(new String(buf, 0, step));

            // messages are separated by a form feed
            while (true) {
              // For example, with the buffer "A\tx\fB\t", idx is 3: "A\tx" is decoded, delete(0,4)
              // leaves "B\t", and the loop stops until more data arrives.
              int idx = totalMsg.indexOf("\f");
              if (idx < 0) {
                break;
              }
              String msg = messageCodec.decode(totalMsg.substring(0, idx));
              totalMsg.delete(0, idx + 1);

              // The User, NOTIFY and MyFolder kinds are logged by prefix only. Every other message
              // is logged in full.
              if (msg.startsWith("User"))
              {
                logMessage("[AtSmartService] RECEIVED DATA: User get", 0);
              }
              else if (msg.startsWith("NOTIFY"))
              {
                logMessage("[AtSmartService] RECEIVED DATA: NOTIFY get", 0);
              }
              else if (msg.startsWith("MyFolder"))
              {
                logMessage("[AtSmartService] RECEIVED DATA: MyFolder get", 0);
              }
              else
              {
                logMessage("[AtSmartService] RECEIVED DATA: " + msg, 0);
              }
              String command = "";
              ArrayList<String> args = new ArrayList<String>();
              // For example, "CMD\ta\tb" gives command "CMD" and args [a, b]. split always returns
              // at least one element, so an empty message yields command "" and no args.
              String[] tokens = msg.split("\t");
              if ((tokens != null) && (tokens.length > 0)) {
                command = tokens[0];
                if (tokens.length > 1) {
                  for (int i = 1; i < tokens.length; i++) {
                    args.add(tokens[i]);
                  }
                }
              }

              // startsWith also routes any command that merely begins with NOTIFY.
              if (command.startsWith("NOTIFY"))
              {
                if (alarmEnabled)
                {
                  // When alarms are enabled but no manager instance exists, the notify is dropped.
                  if (AtSmartManager.getInstance() != null)
                  {
                    AtSmartManager.dispatchNotify(args);
                  }
                }
                else {
                  handleServerMessage(command, args);
                }
              }
              else
              {
                // other commands are handled by the static method of ProtocolUtil with the same name
                try
                {
                  // The command must exactly match a public method name taking one ArrayList. An
                  // unknown or empty command throws NoSuchMethodException, which is logged, and
                  // the loop moves on to the next message. The handler runs on this worker thread.
                  Class protocolUtil = Class.forName("kr.co.zalsania.atsmart.basic.util.ProtocolUtil");
                  Method method = protocolUtil.getMethod(command, new Class[] { ArrayList.class });
                  method.invoke(null, new Object[] { args });
                  logMessage("[AtSmartService] reflection call command2:" + command, 0);
                } catch (Exception e1) {
                  AppConfig.writeException(AtSmartManager.getContext(), e1);
                }
              }
            }
          }
        }
      }
      catch (SocketException e)
      {
        // All three handlers do the same things: log, write to the app log and broadcast a network
        // error. They differ only in the logged text.
        logException(e);
        AppConfig.writeLog(this.getApplicationContext(), "AtSmart", "[AtSmartService] socketException:" + e.toString(), 3);
        sendNetworkError();
      }
      catch (SocketTimeoutException e1)
      {
        logException(e1);
        AppConfig.writeLog(this.getApplicationContext(), "AtSmart", "[AtSmartService] socketTimeoutException:" + e1.toString(), 3);
        sendNetworkError();
      }
      catch (Exception e)
      {
        logException(e);
        AppConfig.writeLog(this.getApplicationContext(), "AtSmart", "[AtSmartService] Exception:" + e.toString(), 3);
        sendNetworkError();
      }
      finally {
        // Runs after both a server close and a failure, so resources are released and the
        // connected flag is cleared before the 3-second wait.
        currentUser = null;
        try {
          if (socket != null) {
            socket.close();
            socket = null;
          }
        } catch (Exception ignored) {
        }
        try {
          if (isr != null) {
            isr.close();
            isr = null;
          }
        } catch (Exception ignored) {
        }
        try {
          if (in != null) {
            in.close();
            in = null;
          }
        } catch (Exception ignored) {
        }
        setMainServiceConnected(false);
      }
      // Reconnects 3000 ms after each drop while the service is still running.
      if (running) {
        try {
          Thread.sleep(3000);
        } catch (InterruptedException e2) {
          e2.printStackTrace();
        }
        continue;
      }
      try
      {
        AppConfig.writeLog(getApplicationContext(), "AtSmart", "Thread Loop bread reason to Service Stop==============", 3);
      } catch (Exception e1) {
        e1.printStackTrace();
      }
      break;
    }

    // Repeats the per-connection cleanup in case the loop ended before its finally block ran or
    // with resources still set.
    currentUser = null;
    try {
      if (socket != null) {
        socket.close();
        socket = null;
      }
    } catch (Exception ignored) {
    }
    try {
      if (isr != null) {
        isr.close();
      }
    } catch (Exception ignored) {
    }
    try {
      if (in != null){
        in.close();
        in = null;
      }
    } catch (Exception ignored) {
    }
    setMainServiceConnected(false);
  }


  /**
   * Tells local receivers that the connection failed. The broadcast goes through
   * LocalBroadcastManager, so it stays within this app.
   */
  public void sendNetworkError()
  {
    Intent intent = new Intent("am_msg_not_network");

    intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
  }

}
