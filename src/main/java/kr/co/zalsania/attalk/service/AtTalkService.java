package kr.co.zalsania.attalk.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.Pair;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedQueue;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.codec.AmCodec;
import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.base.database.OrgManager;
import kr.co.zalsania.attalk.base.util.AppUtil;
import kr.co.zalsania.attalk.base.util.StringUtil;
import kr.co.zalsania.attalk.base.util.ULog;
import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.resource.ResourceDefine;
import kr.co.zalsania.attalk.resource.receiver.NetworkStatusReceiver;
import kr.co.zalsania.attalk.service.binder.ServiceBinder;
import kr.co.zalsania.attalk.service.custom.SoltaToProtocol;
import kr.co.zalsania.attalk.service.push.AtTalkFirebaseMessagingService;
import kr.co.zalsania.attalk.service.push.OnGmsTokenListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AtTalkService extends Service
{
	protected String TAG = "AtTalkServiceTAG";
	protected String SOCKET_TAG = "AtTalkServiceSocketTAG";
	/**
	 * Set to the live service in onCreate and cleared in onDestroy only while it still points at
	 * that same object, so getInstance returns null before creation and after destruction.
	 */
	protected static AtTalkService instance = null;
	/**
	 * Set true by onStartCommand and set false by the MSG_SERVICE_STOP branch and by onDestroy.
	 */
	public static boolean isServiceRunning = false;
	public static boolean isConnectionReady = false;
	/**
	 * Written only by the Name command, with the first parameter once it has matched the logged-in
	 * id.
	 */
	public static String connectedId;
	/**
	 * Static hook shared by all sockets: when non-null it can veto MSG_PASSPORT, and connect hands
	 * it to each new socket unless the SoltaTo protocol is selected.
	 */
	public static AtTalkServiceCustomProtocol customProtocol = null;
	/**
	 * When set, loginProcess asks it to show the account screen if no id is stored, and runs
	 * connect on a fresh thread rather than inline.
	 */
	public static LoginProcessor loginProcessor = null;
	/**
	 * Set to true once the channel list and the chat history it triggers are fully processed. Each
	 * completion path below sets it together with clearing RESERVED_MESSAGE_RCV.
	 * Set only on CONFIG_END without the channel-list protocol; separate from the socket's own
	 * flag read by isLoginComplete().
	 */
	public boolean isLoginComplete = false;
	// sc는 외부에서 접근할 수 있으며 그로인한 필드 변경이 발생할 수 있음
	public AtTalkServiceSocket sc = null;
	/**
	 * The same LocalBinder is returned to every bound client; it exposes only m_Handler, so
	 * clients talk to the service by posting MessageDefine requests.
	 */
	protected final IBinder binder = new LocalBinder();
	/**
	 * Created once in onStartCommand if still null.
	 */
	protected AmCodec codec = null;
	/**
	 * True while backlog or history is being replayed, either between RESERVED_START and
	 * RESERVED_END or during the channel-list history sync. While it is true, new-talk and
	 * new-message notifications, badge resets and room updates are withheld, and talk arguments
	 * carry "Y" in their last slot.
	 */
	public boolean RESERVED_MESSAGE_RCV = false;
	/**
	 * Created on the first RESERVED_START and emptied on every RESERVED_START.
	 */
	protected ArrayList<String> successArray = null;
	/**
	 * Counts GetChatList requests still awaiting a GetChatListResponse on first launch. Each
	 * request adds one and each response removes one, with a floor of zero. For three stored rooms
	 * it rises to 3, and the third response brings it to 0 and completes login.
	 */
	protected int requestChannelListCount = 0;

	protected Timer disconnectTimer = null;

	/**
	 * Mirrors BaseDefine.isPause; AppSuspended sets both and AppResumed clears both.
	 */
	public boolean appPaused = false;
	/**
	 * Maps a message text to an id through AddWaitResponse; GetWaitResponse reads it. The map is a
	 * plain HashMap with no locking.
	 */
	protected HashMap<String, Integer> mapWaitResponse = new HashMap<String, Integer>();

	/**
	 * Static, so the listener outlives any one service instance; setSessionIdChangedListener may
	 * fire it at once.
	 */
	protected static OnSessionIdChangedListener sessionIdChangedListener = null;

	/**
	 * Holds the four fields of an android.os.Message so that a request can wait in msgQueue and be
	 * rebuilt later.
	 */
	public class ServiceMessage
	{
		public ServiceMessage(int w, Object o, int a1, int a2)
		{
			what = w;
			obj = o;
			arg1 = a1;
			arg2 = a2;
		}

		public Message getMessage()
		{
			// Builds a new Message on every call instead of keeping one, so the same
			// ServiceMessage can be converted more than once.
			Message msg = new Message();
			msg.what = what;
			msg.obj = obj;
			msg.arg1 = arg1;
			msg.arg2 = arg2;
			return msg;
		}

		public int what;
		public Object obj;
		public int arg1, arg2;
	}
	/**
	 * A lock-free concurrent queue, created lazily by addMessage, so requests can be added from
	 * any thread.
	 */
	protected ConcurrentLinkedQueue<ServiceMessage> msgQueue = null;

	/**
	 * Clients that bind to the service receive this binder and post requests to the handler it
	 * returns.
	 */
	public class LocalBinder extends Binder
	{
		public Handler getServiceHandler()
		{
			return m_Handler;
		}
	}

	/**
	 * Bound to the main looper, so every branch below, and the send it calls, runs on the UI
	 * thread. Most branches expect msg.obj to already be a complete packet String; the others
	 * build the packet from a list or array. The outer catch logs any exception, such as a wrong
	 * obj type or a missing socket, so a bad request is dropped without reaching the server.
	 */
	protected Handler m_Handler = new Handler(Looper.getMainLooper())
	{
		/**
		 * Turns requests posted to the service into packets for the server.
		 */
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			try
			{
				if (msg.what == MessageDefine.MSG_PASSPORT)
				{
					// If the custom protocol returns false, the passport step ends here and no
					// login is started.
					if (customProtocol != null)
					{
						if (customProtocol.Passport_Process() == false)
						{
							return;
						}
					}
					Log.d("asdf", "attalkservice passport");
					// Starts a login only when no socket exists; loginProcess checks sc again
					// under the service lock.
					if (sc == null)
					{
						loginProcess();
					}
				}
				else if (msg.what == MessageDefine.MSG_NOSESSION_RECONNECT_DELAY)
				{
					// Reached two seconds after a NOSESSION reply, because processInThread posts
					// this message with a 2000 ms delay. reconnect does nothing when sc is null.
					Log.d(TAG, "noSession delay 2sec, reconnect");
					reconnect();
				}
				else if (msg.what == MessageDefine.MSG_SEND)
				{
					String packet = (String) msg.obj;
					send(packet);
				}
				else if (msg.what == MessageDefine.MSG_REQUEST_BUDDY)
				{
					// Request for the buddy folder in the form "MyFolderRequest\t<myId>"; the
					// replies arrive as MyFolder lines and then MyFolderEnd.
					String packet = "MyFolderRequest" + "\t" + BaseDefine.getMyId();
					send(packet);
				}
				else if (msg.what == MessageDefine.MSG_REQUEST_ORGANIZATION)
				{
					String packet = (String) msg.obj;
					send(packet);
				}
				else if (msg.what == MessageDefine.MSG_GMS_REFRESH)
				{
					// Re-registers the current push token. The packet is "HI\t<encoded
					// sender>\tAndroid\t<token>" and, unlike the HI sent on connect, has no device
					// UUID field. It needs both sc and sc.customProtocol; if either is null the
					// exception is caught below and nothing is sent.
					Log.d(TAG, "service hi test MSG_GMS_REFRESH token " + BaseDefine.gmsToken);
					BaseDefine.LOG(BaseDefine.context, TAG, "HI token has, MSG_GMS_REFRESH token:" + BaseDefine.gmsToken + ", id:" + BaseDefine.encryptor.getSender(BaseDefine.getMyId(), sc.customProtocol.getSecretId()), 0);
					String packet = "HI" + "\t" + BaseDefine.encryptor.getSender(BaseDefine.getMyId(), sc.customProtocol.getSecretId()) + "\t" + "Android" + "\t"
					        + BaseDefine.gmsToken;
					send(packet);
				}
				else if (msg.what == MessageDefine.MSG_SEND_TALK_TO_SERVER)
				{
					// msg.obj must be a String[] of at least two entries. "$userId" in the second
					// entry is replaced by the encoded sender id, and the secret id falls back to
					// "" when there is no socket or protocol. For example {"T","hi $userId"}
					// becomes "NOTIFY\tT\thi <encoded id>".
					String[] str = (String[]) msg.obj;
					String packet = "NOTIFY" + "\t" + str[0] + "\t" + str[1].replace("$userId", BaseDefine.encryptor.getSender(BaseDefine.getMyId(), sc != null && sc.customProtocol != null ? sc.customProtocol.getSecretId() : ""));
					send(packet);
				}
				else if (msg.what == MessageDefine.MSG_SEND_NICK)
				{
					String nick = (String) msg.obj;
					// Sends "Nick\t<nick>"; the server's Nick echo is handled in processInThread.
					String packet = "Nick" + "\t" + nick;
					send(packet);
				}
				else if (msg.what == MessageDefine.MSG_PASSWORD_CHANGE)
				{
					// msg.obj is already the full password-change packet and is sent as it is.
					String pwd = (String) msg.obj;
					send(pwd);
				}
				else if (msg.what == MessageDefine.MSG_REGISTER)
				{
					// Builds the same three-field HI packet as the token-refresh branch, with the
					// same dependence on sc.customProtocol.
					Log.d(TAG, "service hi test MSG_REGISTER token " + BaseDefine.gmsToken);
					BaseDefine.LOG(BaseDefine.context, TAG, "HI token has, MSG_REGISTER token:" + BaseDefine.gmsToken + ", id:" + BaseDefine.encryptor.getSender(BaseDefine.getMyId(), sc.customProtocol.getSecretId()), 0);
					String packet = "HI" + "\t" + BaseDefine.encryptor.getSender(BaseDefine.getMyId(), sc.customProtocol.getSecretId()) + "\t" + "Android" + "\t"
					        + BaseDefine.gmsToken;
					send(packet);
				}
				else if (msg.what == MessageDefine.MSG_CHECKRESERVED)
				{
					// Sends the literal lowercase "hi" with no fields.
					send("hi");
				}
				else if (msg.what == MessageDefine.MSG_APP_SUSPEND)
				{
					// Runs on the main thread, but AppSuspended does the socket close on its own
					// thread.
					AppSuspended();
				}
				else if (msg.what == MessageDefine.MSG_APP_RESUME)
				{
					AppResumed();
				}
				else if(msg.what == MessageDefine.MSG_REQUEST_LOGOUT)
				{
					String packet = (String) msg.obj;
					send(packet);
				}
				else if(msg.what == MessageDefine.MSG_REQUEST_LOGIN)
				{
					String packet = (String) msg.obj;
					send(packet);
				}
				else if(msg.what == MessageDefine.MSG_REQUEST_SEARCH)
				{
					String packet = (String) msg.obj;
					send(packet);
				}
				else if(msg.what == MessageDefine.MSG_REQUEST_USERSTATUS)
				{
					String packet = (String) msg.obj;
					send(packet);
				}
				else if(msg.what == MessageDefine.MSG_GETID)
				{
					String packet = (String)msg.obj;
					send(packet);
				}

				else if (msg.what == MessageDefine.MSG_KEEPALIVE_ACTION)
				{
					// keep-alive needs no work here
				}
				else if (msg.what == MessageDefine.MSG_USERINFO)
				{
					String packet = (String) msg.obj;
					send(packet);
				}
				else if (msg.what == MessageDefine.MSG_READ_COMPLETE)
				{
					String packet = (String) msg.obj;
					// The read receipt has the form "NOTIFY\t[RC]_<current date-time>\t<packet>",
					// with the time taken from StringUtil.getNowDateTime.
					String DateTime = StringUtil.getNowDateTime();
					String sendPacket = "NOTIFY" + "\t" + "[RC]" + "_" + DateTime + "\t" + packet;
                    send(sendPacket);
                }
                else if(msg.what == MessageDefine.MSG_RESTART_SERVICE)
                {
                    // Only closes and drops the socket. Any later login trigger (passport,
                    // AppResumed or onStartCommand) builds a new one, because each of them
                    // proceeds only while sc is null. The login flag is cleared before close so
                    // that isLoginComplete() reports false at once.
                    if(sc != null)
                    {
                        synchronized(this) {
                            sc.isLoginComplete = false;
                            Log.d("AtTalkServiceSocketTAG", "close2");
                            sc.close();
                            sc = null;
                        }
                    }
                }
                else if (msg.what == MessageDefine.MSG_MYFOLDER_USER_ADD)
                {
                    String packet = (String) msg.obj;
                    send("MYFOLDER_USER_ADD" + "\t" + packet);
                }
                else if (msg.what == MessageDefine.MSG_MYFOLDER_USER_DEL)
                {
                    String packet = (String) msg.obj;
                    send("MYFOLDER_USER_DEL" + "\t" + packet);
                }
                else if (msg.what == MessageDefine.MSG_MYFOLDER_GROUP_ADD)
                {
                    String packet = (String) msg.obj;
                    send("MYFOLDER_GROUP_ADD" + "\t" + packet);
                }
                else if (msg.what == MessageDefine.MSG_MYFOLDER_GROUP_MOD)
                {
                    String packet = (String) msg.obj;
                    send("MYFOLDER_GROUP_MOD" + "\t" + packet);
                }
                else if (msg.what == MessageDefine.MSG_MYFOLDER_GROUP_DEL)
                {
                    String packet = (String) msg.obj;
                    send("MYFOLDER_GROUP_DEL" + "\t" + packet);
                }
                else if (msg.what == MessageDefine.MSG_MYFOLDER_SUB_GROUP_ADD)
                {
                    String packet = (String) msg.obj;
                    send("MYFOLDER_SUB_GROUP_ADD" + "\t" + packet);
                }
                else if (msg.what == MessageDefine.FMC_CALL_STATE)
                {
                    String packet = (String) msg.obj;
                }
                else if (msg.what == MessageDefine.MSG_PERSONAL_AGREE)
                {
                    // msg.obj is a full packet, normally built from the msg_personal_agree
                    // broadcast that mBroadcastReceiver forwards here.
                    String packet = (String) msg.obj;
                    Log.d(TAG, "[AtTalkService] m_handler MSG_PERSONAL_AGREE str:"+packet);
                    send(packet);
                }
                else if (msg.what == MessageDefine.MSG_USER_MOBILE_INFO)
                {
                    String packet = (String) msg.obj;
                    Log.d(TAG, "[AtTalkService] m_handler MSG_USER_MOBILE_INFO str:"+packet);
                    send(packet);
                }
                else if (msg.what == MessageDefine.MSG_SEND_STATE)
                {
                    // Posted by userStateInfo and by the msg_send_state broadcast. A null or empty
                    // state is only logged; otherwise "MobileICN\t<myId>\t<state>" is sent, for
                    // example "MobileICN\tme\t2".
                    Log.d(TAG, "AtTalkService handler MSG_SEND_STATE");
                    String packet = (String) msg.obj;
                    if(packet != null && !packet.isEmpty())
                    {
                        Log.d(TAG, "AtTalkService handler MSG_SEND_STATE1 str:"+packet);

                        send("MobileICN" + "\t" + BaseDefine.getMyId() + "\t" + packet);

                    }
                    else
                    {
                        Log.d(TAG, "AtTalkService handler MSG_SEND_STATE null:");
                    }
                }
				else if (msg.what == MessageDefine.MSG_NEW_MESSAGE)
				{
					String packet = (String) msg.obj;
					send("MESSAGE" + "\t" + packet);
				}
				else if (msg.what == MessageDefine.MSG_ACTION_SCREEN_OFF)
				{
					// Records screen visibility in the config table only; no packet goes to the
					// server.
					Database.instance().updateConfig("ISSCREENVISIBLE", "N");
				}
				else if (msg.what == MessageDefine.MSG_ACTION_SCREEN_ON)
				{
					Database.instance().updateConfig("ISSCREENVISIBLE", "Y");
				}
				else if (msg.what == MessageDefine.MSG_DEVICE_INFO)
				{
					String packet = (String) msg.obj;
					send(packet);
				}
				else if (msg.what == MessageDefine.MSG_RELAY_TO_SERVER_PACKET)
				{
					String packet = (String) msg.obj;
					send(packet);
				}
                else if(msg.what == MessageDefine.MSG_SEND_CARINFO)
                {
                    String packet = (String)msg.obj;
                    send(packet);
                }
                else if(msg.what == MessageDefine.MSG_SEND_RECEIPTINFO)
                {
                    Log.d("AtSmart", "AtTalkService MSG_SEND_RECEIPTINFO");
                    String packet = (String)msg.obj;
                    send(packet);
                }
                else if(msg.what == MessageDefine.MSG_SEND_CARINFO_LIST)
                {
                    Log.d("AtSmart", "AtTalkService MSG_SEND_CARINFO_LIST");
                    String packet = (String)msg.obj;
                    send(packet);
                }
                else if(msg.what == MessageDefine.MSG_SEND_RECEIPTINFO_LIST)
                {
                    Log.d("AtSmart", "AtTalkService MSG_SEND_RECEIPTINFO_LIST");
                    String packet = (String)msg.obj;
                    send(packet);
                }
                else if(msg.what == MessageDefine.MSG_REQUEST_USER_DETAIL)
                {
                    String packet = (String)msg.obj;
                    send(packet);
                }
                else if (msg.what == MessageDefine.MSG_SERVICE_STOP)
				{
					try
					{
						// Clears the running flag first, then closes the socket and calls
						// stopSelf, so onDestroy later finds sc already null.
						isServiceRunning = false;
						Log.d("AtTalkServiceSocketTAG", "g_bFinish : false2");

                        if (sc != null) sc.isLoginComplete = false;
                        Log.d("LaunchTimer", "logout2");
                        synchronized (this)
						{
                            if (sc != null) {
                                sc.isLoginComplete = false;
                                Log.d("AtTalkServiceSocketTAG", "close3");
                                sc.close();
                                sc = null;
                            }
                        }

						stopSelf();
					}
					catch (Exception e)
					{
						EXCEPTION(e);
					}
				}
				else if (msg.what == MessageDefine.MSG_SEND_VOIP_STATE)
				{
					String packet = (String) msg.obj;
					// Sends "MvoipICN\t<myId>\t<state>" only when an id is known; with an empty id
					// the state is only logged.
					String id = BaseDefine.getMyId();
					try
					{
						if (id != null && !id.equals(""))
						{
							Log.d(TAG, "Service MSG_SEND_VOIP_STATE id:"+id);
							send("MvoipICN" + "\t" + id + "\t" + packet);
						}
						else
						{
							Log.d(TAG, "Service MSG_SEND_VOIP_STATE id null");
						}
					}
					catch (Exception e)
					{
						EXCEPTION(e);
					}
				}
				else if (msg.what == MessageDefine.MSG_REQUEST_DEFAULT_PWD)
				{
					Log.d(TAG, "Service AM_MSG_REQUEST_DEFAULT_PWD");
					// Asks for the default VoIP password with "MvoipDefaultPwd\t<myId>".
					String packet = "MvoipDefaultPwd" + "\t" + BaseDefine.getMyId();
					send(packet);
				}
				else if (msg.what == MessageDefine.MSG_CHANGE_JOB_PSS)
				{
					// msg.obj is a List of two items: item 0 follows the command and item 1 is the
					// job value. The packet is "setUserInfo\t<item0>\t<encoded
					// sender>\tjob\t<item1>".
					List<String> job = (List<String>) msg.obj;
					Log.d(TAG, "testmode1 MSG_CHANGE_JOB_PSS job:" + job.toString());
					String packet = "setUserInfo" + "\t" + job.get(0) + "\t" + BaseDefine.encryptor.getSender(BaseDefine.getMyId(), sc.customProtocol.getSecretId()) + "\t"
					        + "job" + "\t" + job.get(1);
					send(packet);
				}
				else if (msg.what == MessageDefine.MSG_WORK_STATUS)
				{
					// msg.obj is a List of four items, and two packets go out in this order. Items
					// 0 and 2 form the "work" update and items 1 and 3 the "workTime" update. For
					// example [a,b,IN,9-6] sends "setUserInfo\ta\t<sender>\twork\tIN" and then
					// "setUserInfo\tb\t<sender>\tworkTime\t9-6".
					List<String> info = (List<String>) msg.obj;
					Log.d(TAG, "MSG_WORK_STATUS info:" + info.toString());
					String packet = "setUserInfo" + "\t" + info.get(0) + "\t" + BaseDefine.encryptor.getSender(BaseDefine.getMyId(), sc.customProtocol.getSecretId()) + "\t"
					        + "work" + "\t" + info.get(2);
					send(packet);

					String packetWorkTime = "setUserInfo" + "\t" + info.get(1) + "\t" + BaseDefine.encryptor.getSender(BaseDefine.getMyId(), sc.customProtocol.getSecretId()) + "\t"
					        + "workTime" + "\t" + info.get(3);
					send(packetWorkTime);
				}
				else if (msg.what == MessageDefine.MSG_CHANGE_JOB)
				{
					Log.d(TAG, "Service MSG_CHANGE_JOB");
					String packet = (String) msg.obj;
					send(packet);
				}
				else if (msg.what == MessageDefine.MSG_REQUEST_ROOMINFO)
				{
					// The reply comes back as a RoomInfo line and is forwarded to the views as
					// MSG_RESPONSE_ROOMINFO.
					String packet = "RoomInfo" + "\t" + (String) msg.obj;
					send(packet);
				}
				else if (msg.what == MessageDefine.MSG_SEND_PUSH)
				{
					// msg.obj must be a String[] of at least five entries; entry 3 is only logged.
					// The packet takes entries 0, 2, 1 and 4 in that order, with the user's name
					// after entry 0 and the user's id after entry 4. It ends in "\t\f", and
					// because send strips form feeds the packet goes out ending in a tab.
					String[] info = (String[])msg.obj;
					Log.d(TAG, "Param : " + info.length);
					Log.d(TAG, "Param1 : " + info[0]);
					Log.d(TAG, "Param2 : " + info[1]);
					Log.d(TAG, "Param3 : " + info[2]);
					Log.d(TAG, "Param4 : " + info[3]);
					Log.d(TAG, "Param5 : " + info[4]);
					String packet ="SendPush\t" + info[0] + "\t" + BaseDefine.getMyName() + "\t" + info[2] + "\t" + info[1] + "\t" + info[4] + "\t" + BaseDefine.getMyId() + "\t\f";
					send(packet);
				}
				else if (msg.what == MessageDefine.MSG_SET_PIN)
				{
					// msg.obj is a List of two items: item 0 goes before the encoded sender id and
					// item 1 after it.
					List<String> info = (List<String>) msg.obj;

					String packet = "SetPin" + "\t" + info.get(0) + "\t" + BaseDefine.encryptor.getSender(BaseDefine.getMyId(), sc.customProtocol.getSecretId()) + "\t"
					        + info.get(1);
					send(packet);
				}
				else if (msg.what == MessageDefine.MSG_PASSWORD_CHANGE_PSS)
				{
					// msg.obj is a List of three items. The packet is
					// "setUserPassword\t<item0>\t<sender>\t<item1>\t<item2>", and the answer
					// arrives as setUserPasswordResponse.
					List<String> info = (List<String>) msg.obj;

					String packet = "setUserPassword" + "\t" + info.get(0) + "\t" + BaseDefine.encryptor.getSender(BaseDefine.getMyId(), sc.customProtocol.getSecretId()) + "\t"
					        + info.get(1) + "\t" + info.get(2);
					send(packet);
				}
				else if (msg.what == MessageDefine.MSG_VALIDATE_PIN)
				{
					List<String> info = (List<String>) msg.obj;

					String packet = "ValidatePin" + "\t" + info.get(0) + "\t" + BaseDefine.encryptor.getSender(BaseDefine.getMyId(), sc.customProtocol.getSecretId()) + "\t"
					        + info.get(1);
					send(packet);
				}
			}
			catch (Exception e)
			{
				ULog.e(e);
			}
		}
	};

	// Queues commands and hands them to processInThread on its own thread.
	class ProcessThread extends Thread
	{
		/**
		 * A concurrent queue, so the socket thread can add commands without taking the monitor
		 * that run() waits on.
		 */
		protected ConcurrentLinkedQueue<Command> commands = new ConcurrentLinkedQueue<Command>();
		
		public ProcessThread()
		{
			// The thread starts inside its own constructor, so an instance is already running once
			// created. The run loop has no exit, so the thread lasts for the life of the process.
			start();
		}
		
		public void process(String command, ArrayList<String> param)
		{
			// Adds first and then notifies under the monitor. A waiting run() therefore always
			// wakes after the command is visible.
			commands.add(new Command(command, param));
			
			synchronized (this)
			{
				notifyAll();
			}
		}
		
		@Override
		public void run()
		{
			while(true)
			{
				if (commands.isEmpty())
				{
					try
					{
						synchronized (this)
						{
							// The emptiness test is repeated inside the monitor. A command added
							// after the outer test, whose notify happened before this thread took
							// the lock, is caught here instead of being missed by a wait that
							// would sleep with work pending.
							if (commands.isEmpty())
								wait();
						}
					}
					catch (InterruptedException e)
					{
					}
				}
				
				// Drains every queued command in arrival order, one at a time, so processInThread
				// never runs in parallel with itself on this thread. Each command's exception is
				// logged on its own, so one malformed line cannot stop the thread.
				while (!commands.isEmpty())
				{
					Command cmd = commands.poll();
					if (cmd != null)
					{
						try
						{
							processInThread(cmd.command, cmd.param);
						}
						catch (Exception e)
						{
							Log.e(TAG, e.getMessage(), e);
						}
					}
				}
			}
		}
	}
	
	/**
	 * connect returns at once while this is true, and loginProcess sets it to false just before
	 * calling connect.
	 */
	protected boolean isReconnecting = false;
	protected ProcessThread processor = null;
	
	/**
	 * One receiver serves both registrations. SetPin and ValidatePin arrive as local broadcasts
	 * whose Content extra is a full packet; its "[SecretId]" placeholder is replaced with the
	 * encoded sender id and the packet is sent directly. The other two actions are handed to
	 * m_Handler. Any exception, such as a missing extra or a null socket, is printed and the
	 * broadcast is dropped.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			try
			{
				if (action.equals("SetPin"))
				{
					String body = intent.getStringExtra("Content");
					// Needs sc and sc.customProtocol to exist, because the secret id comes from
					// the current socket's protocol.
					body = body.replace("[SecretId]", BaseDefine.encryptor.getSender(BaseDefine.getMyId(), sc.customProtocol.getSecretId()));
					Log.d(TAG, "getLocalbroadcastReceiver SetPin data:"+body);
					send(body);
				}
				else if (action.equals("ValidatePin"))
				{
					String body = intent.getStringExtra("Content");
					body = body.replace("[SecretId]", BaseDefine.encryptor.getSender(BaseDefine.getMyId(), sc.customProtocol.getSecretId()));
					Log.d(TAG, "getLocalbroadcastReceiver ValidatePin data:"+body);
					send(body);
				}
				else if (action.equals("msg_personal_agree"))
				{
					// Passes the MESSAGE extra, which is the full packet, to the
					// MSG_PERSONAL_AGREE branch, which sends it.
					m_Handler.obtainMessage(MessageDefine.MSG_PERSONAL_AGREE, intent.getStringExtra("MESSAGE")).sendToTarget();
				}
				else if (action.equals("msg_send_state"))
				{
					// Passes the VALUE extra to MSG_SEND_STATE, which wraps it as a MobileICN
					// packet and ignores null or empty values.
					m_Handler.obtainMessage(MessageDefine.MSG_SEND_STATE, intent.getStringExtra("VALUE")).sendToTarget();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	};

	public static OnSessionIdChangedListener getSessionIdChangedListener()
	{
		return	sessionIdChangedListener;
	}
	public static void setSessionIdChangedListener(OnSessionIdChangedListener listener)
	{
		// If a socket with a protocol already exists, the new listener is called at once with the
		// current secret id, so a listener that registers after login still gets the value.
		// Passing null only clears the listener.
		sessionIdChangedListener = listener;
		if(sessionIdChangedListener != null && AtTalkService.getInstance() != null && AtTalkService.getInstance().sc != null && AtTalkService.getInstance().sc.customProtocol != null)
		{
			Log.d("AtTalkService", "JwtTokenManager setSessionIdChangedListener, onSessionIdChanged call");
			sessionIdChangedListener.onSessionIdChanged(AtTalkService.getInstance().sc.customProtocol.getSecretId());
		}
	}

	public static AtTalkService getInstance()
	{
		return	instance;
	}

	public boolean isLoginComplete()
	{
		// Copies sc into a local first, because other threads can set sc to null between the null
		// check and the field read. The result is the socket's own flag, set on CONFIG_END, not
		// the service field of the same name.
		AtTalkServiceSocket socket = sc;
		if(socket == null)
			return false;
		return socket.isLoginComplete;
	}

	public void AppDestroyed()
	{
		// The close runs on a new thread so that the caller does not block on the socket. The
		// local copy guards against sc being cleared by another thread in the meantime.
		new Thread(){
			@Override
			public void run()
			{
				AtTalkServiceSocket socket = sc;
				if(socket != null)
				{
					socket.isLoginComplete = false;
					Log.d(TAG, "destroy call1");
					socket.close();
					sc = null;
				}
				else
					Log.d(TAG, "destroy call2");
			}
		}.start();

	}

	public void AppSuspended()
	{
		// The pause flags are set before the background close begins. After the close, sc stays
		// null until AppResumed or another trigger calls loginProcess.
		appPaused = true;

		BaseDefine.isPause = true;

		new Thread(){
			@Override
			public void run()
			{
				AtTalkServiceSocket socket = sc;
				if(socket != null)
				{
					socket.isLoginComplete = false;
					socket.close();
					sc = null;
				}
			}
		}.start();
	}

	public void AppResumed()
	{
		// Clears both pause flags, then starts loginProcess on a new thread only when no socket
		// exists; loginProcess repeats the check under the lock.
		appPaused = false;
		BaseDefine.isPause = false;

		new Thread(){
			@Override
			public void run()
			{
				Log.d("LifeCycleTAG", "AppResumed");
				if(sc == null)
				{
					loginProcess();
				}
			}
		}.start();
	}

	public void addMessage(int what, Object obj, int arg1, int arg2)
	{
		// Creates the queue lazily on first use; every call appends one ServiceMessage built from
		// its four arguments.
		if (msgQueue == null)
			msgQueue = new ConcurrentLinkedQueue<ServiceMessage>();
		
		msgQueue.add(new ServiceMessage(what, obj, arg1, arg2));
	}
	
    public void subscribe(String[] users)
    {
    	try
    	{
    		// Sends "Subscribe\t<UUID token>\t<json>". The JSON asks for NICK, ICON_PC,
    		// ICON_MOBILE and ICON_UC updates for users, with targetList holding the given ids in
    		// order and dateTime set to now. For example {"a","b"} gives targetList ["a","b"]. An
    		// empty array sends an empty list, and a null array throws out of this method because
    		// only JSONException is caught.
    		JSONObject obj = new JSONObject();
    		JSONArray arr = new JSONArray();
    		arr.put("NICK");
    		arr.put("ICON_PC");
    		arr.put("ICON_MOBILE");
    		arr.put("ICON_UC");
    		
    		obj.put("topic", arr);
    		obj.put("targetType", "USER");
    		
    		JSONArray list = new JSONArray();
    		for (int i = 0; i < users.length; i++)
    			list.put(users[i]);
    			
    		obj.put("targetList", list);
    		obj.put("dateTime", StringUtil.getNowDateTime());
    		
    		StringBuilder sb = new StringBuilder();
    		sb.append("Subscribe\t");
    		sb.append(BaseDefine.getUUIDToken());
    		sb.append('\t');
    		sb.append(obj.toString());
    		
    		send(sb.toString());
    		Log.d(TAG, "Send : " + sb.toString());
    	}
    	catch(JSONException je)
    	{
    		Log.e(TAG, je.getMessage(), je);
    	}
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Sets the shared application context only if none is stored yet, since other classes read
		// BaseDefine.context.
		if (BaseDefine.context == null)
			BaseDefine.context = getApplicationContext();

		isServiceRunning = true;
		if (codec == null)
			codec = new AmCodec();

		// The check of sc runs under the service lock, and the login itself starts on a new thread
		// so that onStartCommand returns quickly. Repeated start commands start no second login
		// while a socket exists.
		synchronized (this)
		{
			if(sc == null)
			{
				new Thread()
				{
					@Override
					public void run()
					{
						loginProcess();
					}
				}.start();
			}
		}
		
		// The processor is created here, after the login thread has been started. process()
		// therefore also creates it lazily in case a line arrives first.
		if (processor == null)
			processor = new ProcessThread();
		
		Log.d("AtSmart", "AtTalkService onStartCommand");
		
		// START_STICKY asks the system to recreate the service after it is killed. The intent may
		// then be null, and this method never reads it.
		return START_STICKY;
	}
	
    public void onCreate()
    {
    	super.onCreate();

		// sc is cleared and instance is published before the receivers are registered, so
		// getInstance works as soon as onCreate has run.
		sc = null;

		instance = this;

		Log.d("AtTalkServiceSocketTAG", "onCreate");

		IntentFilter localIntentfilter = new IntentFilter();
		localIntentfilter.addAction("SetPin");
		localIntentfilter.addAction("ValidatePin");
		// Registered here and unregistered in onDestroy: SetPin and ValidatePin come as local
		// broadcasts, the settings' consent withdrawal and state as the app's own broadcasts.
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mBroadcastReceiver, localIntentfilter);
		IntentFilter appIntentfilter = new IntentFilter("msg_personal_agree");
		appIntentfilter.addAction("msg_send_state");
		// ContextCompat supplies the not-exported flag, so only this app can deliver
		// msg_personal_agree and msg_send_state to the receiver.
		ContextCompat.registerReceiver(this, mBroadcastReceiver, appIntentfilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

	@Override
	public void onDestroy()
	{
		// The order matters. The flags are cleared, instance is released only if it still points
		// at this object, the binder is disposed and the socket is closed under the lock, and only
		// then are the receivers unregistered. The unregistering sits outside the try, so it runs
		// even when dispose or close throws, and it matches the two registrations made in
		// onCreate.
		isServiceRunning = false;
		isLoginComplete = false;
		if(instance == this)
		{
			instance = null;
		}
		try {
			ServiceBinder.dispose();
			synchronized (this)
			{
				if(sc != null)
				{
					sc.isLoginComplete = false;
					Log.d("AtTalkServiceSocketTAG", "close4");
					sc.close();
					sc = null;
				}
			}
		}
		catch (Exception e)
		{
			ULog.e(e);
		}
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
		unregisterReceiver(mBroadcastReceiver);
		Log.d(TAG, "Service onDestroy");
		super.onDestroy();
	}
	
    public IBinder onBind(Intent pintent)
    {
    	// Every client gets the same LocalBinder, and with it the same m_Handler.
    	return binder;
    }

    public void reconnect()
    {
    	AtTalkServiceSocket socket = sc;
    	if (socket != null)
    		socket.reconnect();
    }

    public void loginProcess()
    {
		// Java monitors are reentrant, so the nested block on the same object takes no extra lock;
		// both blocks guard the check of sc together.
		synchronized (this)
		{
			AppUtil.logCaller("AtTalkServiceSocketTAG");

			synchronized (this)
			{
                // Proceeds only when no socket exists; otherwise it logs and returns, so repeated
                // triggers cannot open a second connection.
                if(sc == null)
                {
                    NetworkStatusReceiver.isWifi(AtTalkService.this);
                    // The stored id decides the path. A blank id with a loginProcessor shows the
                    // account screen and returns without connecting. A blank id with no
                    // loginProcessor still goes on to connect.
                    String id = BaseDefine.getEncodedPerference("LoginInfo", "id");
                    BaseDefine.getEncodedPerference("LoginInfo", "password");

					//id가 없으면 여기서 리턴하고 loginProcessor로 로그인뷰 띄우기 요청
					if(id.trim().isEmpty())
					{
						if(loginProcessor != null)
						{
							Log.d("AtTalkServiceLoginTAG", "loginProcessor id empty, showAccountview");
							loginProcessor.showAccountView();
							return;
						}
					}

					if(loginProcessor != null)
					{
						// With a loginProcessor, connect runs on a new thread, so this lock is
						// released first and connect takes it again on its own thread.
						new Thread()
						{
							@Override
							public void run()
							{
								isReconnecting = false;
								Log.d("LoginProcessTAG", "sc : " + sc);
								connect();
							}
						}.start();
					}
					else
					{
						// Without a loginProcessor, connect runs inline on the caller's thread
						// while the lock is held, which reentrancy allows because connect is
						// synchronized on the same object.
						isReconnecting = false;
						Log.d("AtTalkServiceLoginTAG", "sc : " + sc + ", isReconnecting:" + isReconnecting);
						connect();
					}
				}
				else
				{
					Log.d("AtTalkServiceSocketTAG", "sc is not null return");
				}
			}
			return;
		}
    }
 
    protected synchronized void connect() {
		// Returns if a socket already exists or a reconnect is flagged; both checks run under the
		// service lock.
		if (sc != null)
			return;

		boolean IsWiFi = NetworkStatusReceiver.isWifi(AtTalkService.this);

		String id = BaseDefine.getEncodedPerference("LoginInfo", "id");
		BaseDefine.getEncodedPerference("LoginInfo", "password");

		// After this check the socket is built from the Wi-Fi or mobile server address. A
		// non-numeric port makes Integer.parseInt throw out of connect. The protocol passed in is
		// a new SoltaToProtocol when that option is on, otherwise the static customProtocol, which
		// may be null.
		if (isReconnecting) {
			Log.d("AtTalkServiceSocketTAG", "connect isReconnecting return");
			return;
		}

		// 여기서 소켓 생성
		sc = new AtTalkServiceSocket(BaseDefine.getServerIp(IsWiFi), Integer.parseInt(BaseDefine.getServerPort(IsWiFi)), new AtTalkServiceSocket.AtTalkServiceSocketListner() {
			@Override
			public void onDisconnect(AtTalkServiceSocket sc) {
				// Clears the socket's login flag and tells its protocol. The service field is
				// nulled only if it still holds this same socket, so a late disconnect from an old
				// socket cannot discard a newer one.
				Log.d("AtTalkServiceSocketTAG", "onDisconnect at AtTalkService");
				sc.isLoginComplete = false;

				if (sc.customProtocol != null) {
					sc.customProtocol.onDisconnected();
					sc.customProtocol.stopLinger();
				}

				synchronized (AtTalkService.this) {
					if (AtTalkService.this.sc != null) {
						if (AtTalkService.this.sc.equals(sc)) {
							AtTalkService.this.sc = null;
						}
					}
				}
			}

			@Override
			public void onConnect(AtTalkServiceSocket sc) {
				// Sets the socket's receive timeout and debug logging, tells the views
				// MSG_CONNECTED, and then lets the protocol stop the login if the pre-HI step
				// fails.
				sc.setRcvTimeout(42);
				Log.d("AtTalkServiceSocketTAG", "connected");
				sc.setLogDebugMessages(BaseDefine.isDebuggable(AtTalkService.this));
				ServiceBinder.sendMessageToViews(MessageDefine.MSG_CONNECTED, null, 0, 0);

				if (sc.customProtocol != null) {
					if (!sc.customProtocol.onServerSocketConnected(sc)) {
						//소켓 생성만 되었지 아직 hi 이전 로그인 시도 실패 상태이다.
						return;
					}
				}

				// With a stored push token the HI goes out at once as "HI\t<encoded
				// id>\tAndroid\t<token>\t<device UUID>". Without one, a token is fetched and the
				// same packet is sent from the callback. The id is the one read when connect ran,
				// trimmed.
				String gToken = BaseDefine.gmsToken;

				if (gToken != null && !gToken.isEmpty()) {
					BaseDefine.LOG(BaseDefine.context, TAG, "connect HI token has, token" + gToken + ", id:" + BaseDefine.encryptor.getSender(id.trim(), sc.customProtocol == null ? "" : sc.customProtocol.getSecretId()), 0);
					String sendMessage = "HI\t" + BaseDefine.encryptor.getSender(id.trim(), sc.customProtocol == null ? "" : sc.customProtocol.getSecretId()) + "\tAndroid" + "\t" + gToken + "\t" + BaseDefine.getUUID(AtTalkService.this);
					send(sendMessage);
				} else {
					AtTalkFirebaseMessagingService.getToken(AtTalkService.this.getApplicationContext(), new OnGmsTokenListener() {
						@Override
						public void OnGmsToken(String token, boolean bTokenChanged) {
							BaseDefine.LOG(BaseDefine.context, TAG, "connect HI token null, refresh" + token + ", id:" + BaseDefine.encryptor.getSender(id.trim(), sc.customProtocol == null ? "" : sc.customProtocol.getSecretId()), 0);
							// The callback sends BaseDefine.gmsToken rather than its own token
							// argument.
							String sendMessage = "HI\t" + BaseDefine.encryptor.getSender(id.trim(), sc.customProtocol == null ? "" : sc.customProtocol.getSecretId()) + "\tAndroid" + "\t" + BaseDefine.gmsToken + "\t" + BaseDefine.getUUID(AtTalkService.this);
							send(sendMessage);
						}
					});
				}

				if (sc.customProtocol != null) {
					// The protocol's onConnected hook runs after the HI has been sent or the token
					// has been requested.
					sc.customProtocol.onConnected(sc);
				}
			}

			@Override
			public void onReceive(String line, AtTalkServiceSocket atTalkSocket) {
				// Runs on the socket's thread for each received line.
				Log.d(TAG, "onReceive : " + line);
				String command = null;
				ArrayList<String> param = new ArrayList<String>();
				// A tab splits the command from its parameters, so "CMD\ta\tb" gives command CMD
				// and parameters [a,b]. String.split drops trailing empty fields, so a line of
				// only tabs yields a zero-length array and the command falls back to "".
				String[] detachStrings = line.split("\t");

				if (detachStrings != null && detachStrings.length > 0) {
					command = detachStrings[0];
					if (detachStrings.length > 1) {
						for (int i = 1; i < detachStrings.length; i++) {
							param.add(detachStrings[i]);
						}
					}
				} else {
					command = "";
				}

				// The line is queued for processInThread before the protocol hook below runs, so
				// the hook sees it first, on the socket thread, while processing happens later on
				// ProcessThread. The RESERVED_MESSAGE_RCV value handed to the hook is read now and
				// may trail changes made on the processor thread.
				process(command, param);

				if (atTalkSocket.customProtocol != null) {
					atTalkSocket.customProtocol.onReceive(command, param, atTalkSocket, RESERVED_MESSAGE_RCV);

					// CONFIG_END ends the server's configuration stream. The socket is marked to
					// wait before reconnecting, lingering starts, user info is flagged complete,
					// and the strings queued on the socket are flushed.
					if (command.equals("CONFIG_END")) {
						atTalkSocket.needWait4Reconnect = true;
						atTalkSocket.customProtocol.startLinger();
						atTalkSocket.setCompleteUserInfo(true);
						atTalkSocket.sendQueueStrings();
					}
				}

				if (command.equals("CONFIG_END")) {
					// With the channel-list protocol, login completion waits for
					// GetChannelListResponse; without it, the service field is set true here.
					if (BaseDefine.useGetChannelListProtocol) {
						// Asks for channels changed since the last stored talk; an empty chat
						// table falls back to a fixed early timestamp.
						String updateTime = Database.instance().GetLastTalkDate();
						if (updateTime == null || updateTime.isEmpty())
							updateTime = "19750114000000000";

						// The unique UUID is cleared and regenerated by getUniqueUUID, so that
						// chat-list replies answering an older request fail the UUID check in
						// processInThread and are ignored.
						BaseDefine.cleanUniqueUUID();
						ServiceBinder.sendMessageToViews(MessageDefine.MSG_INITIALIZE_CHAT_LIST, null, 0, 0);

						atTalkSocket.send("GetChannelList" + "\t" + BaseDefine.getUniqueUUID() + "\t" + id + "\t" + updateTime);
					} else {
						isLoginComplete = true;
					}
				}
			}
		}, BaseDefine.getUseSoltaTo(this) ? new SoltaToProtocol(this) : customProtocol, true);
	}

    public void send(String sendMessage)
    {
		// Removes every form feed (the regex "\f"), then writes to the current socket. With no
		// socket this throws NullPointerException to the caller: the handler's catch swallows it,
		// and inside processInThread it ends the current branch.
		Log.d(TAG, ">> AtTalkService send:" + sendMessage);
    	
		sendMessage = sendMessage.replaceAll("\f", "");
        sc.send(sendMessage);
    }

    protected void process(String type, ArrayList<String> param)
    {
    	// Creates the processor if onStartCommand has not done so yet, so lines arriving early are
    	// still queued.
    	if (processor == null)
    		processor = new ProcessThread();
    	
    	processor.process(type, param);
    }

    protected void processInThread(String _command, ArrayList<String> _param)
    {
        // Runs on ProcessThread, and also recursively for each chat history record. Every
        // parameter is first unescaped in place: "<BR>" becomes a newline, "{SLASH}" becomes "/"
        // and "{B_SLASH}" becomes a backslash. For example "a{SLASH}b<BR>c" becomes "a/b", a
        // newline, then "c".
        Log.d(TAG, "processInThread command:" + _command + ", param:" + _param.toString());

        for(int idx = 0; idx < _param.size(); idx++)
        {
            String s = _param.get(idx);
            s = StringUtil.replaceAll(s, "<BR>", "\n");
            s = StringUtil.replaceAll(s, "{SLASH}", "/");
            s = StringUtil.replaceAll(s, "{B_SLASH}", "\\");
            _param.set(idx, s);
        }

        // Expects three parameters: a token, a JSON array of channels and a result code. Only the
        // code "0" is treated as a channel list; any other code ends the sync at once.
        if(_command.equals("GetChannelListResponse") && _param.size() == 3)
        {
            try
            {
                HashSet<String> m_ChannelCodeList = new HashSet<String>();
                if(_param.get(2).equals("0"))
                {
                    JSONArray ret = new JSONArray(_param.get(1));
                    // An empty channel list means the server knows no rooms. Login is marked
                    // complete, every stored room whose id starts with GROUP_ is deleted, and the
                    // views are told to refresh.
                    if(ret.length() == 0)
                    {
                        isLoginComplete = true;
                        RESERVED_MESSAGE_RCV = false;

                        ArrayList<String> m_ChatRoomList = Database.instance().selectChatRoomList();
                        Log.d(TAG,"GetChannelListResponse channelList size 0, calc channelCodeList size:" + m_ChannelCodeList.size() + ", has db roomList size:" + m_ChatRoomList.size());
                        for(String _str : m_ChatRoomList)
                        {
                            if(_str.startsWith("GROUP_"))
                            {
                                Log.d(TAG,"GetChannelListResponse hannelList size 0, need delete roomId:" + _str);
                                Database.instance().deleteChatRoomById(_str);
                            }
                        }
                        ServiceBinder.sendMessageToViews(MessageDefine.MSG_UPDATE_ROOM, null, 0, 0);
                        ServiceBinder.sendMessageToViews(MessageDefine.MSG_LOGIN_COMPLETE, null, 0, 0);
                        ServiceBinder.sendMessageToViews(MessageDefine.MSG_REFRESH_COMPLETE, null, 0, 0);
                        ServiceBinder.sendMessageToViews(MessageDefine.MSG_BADGE_RESET, null, ResourceDefine.TAB_TALK, 0);
                        return;
                    }

                    // For each channel its code is kept for the stale-room check, and members are
                    // joined into comma lists of ids and names. Members without userId are
                    // skipped; a missing userInfo is filled from the OrgManager user name. For
                    // example members u1 and u2 give "u1,u2". A member with neither userInfo nor
                    // an OrgManager entry makes getString throw, and the outer catch abandons the
                    // rest of the response.
                    for(int i = 0; i < ret.length(); i++)
                    {
                        JSONObject obj = (JSONObject)ret.get(i);
                        String channelCode = obj.getString("channelCode");
                        m_ChannelCodeList.add(channelCode);
                        JSONArray userArray = (JSONArray)obj.get("channelMemberList");

                        Log.d(TAG, "test userArray1 size:" + userArray.length());

                        String joinUsersId = "";
                        String joinUsersName = "";
                        for (int userIdx = 0; userIdx < userArray.length(); userIdx++)
                        {
                            JSONObject jobj = userArray.getJSONObject(userIdx);
                            Log.d(TAG, "test userArray2" + " i:" + i + ", get userId:" + jobj.getString("userId") + ", get info:" + jobj.optString("userInfo"));

                            if(jobj.has("userId") == false) {
                                continue;
                            }

                            Log.d("UserInfoCheck", jobj.getString("userId") + ":" + jobj.has("userInfo"));
                            if(jobj.has("userInfo") == false && OrgManager.getInstance().getUser(jobj.getString("userId")) != null)
                            {
                                Log.d("UserInfoCheck", "Set:" + OrgManager.getInstance().getUser(jobj.getString("userId")).name);
                                jobj.put("userInfo", OrgManager.getInstance().getUser(jobj.getString("userId")).name);
                            }
                            else
                            {
                                Log.d("UserInfoCheck", "not exist");
                            }

                            String userId = jobj.getString("userId");
                            String userName = StringUtil.getNamePosition(jobj.getString("userInfo"));
                            if(joinUsersId.isEmpty() == false)
                            {
                                joinUsersId += ",";
                                joinUsersName += ",";
                            }
                            joinUsersId += userId;
                            joinUsersName += userName;
                        }

                        // An empty channel name, or the literal text "null", is replaced by a name
                        // built from the member names and ids and then rearranged.
                        String roomName = obj.getString("channelName");
                        if(roomName == null || roomName.isEmpty() || roomName.equals("null")) {
                            roomName = StringUtil.getChatRoomName(this, joinUsersName, joinUsersId).trim();
                            roomName = StringUtil.arrange(roomName);
                        }
                        Database.instance().insertChatRoomInfo(channelCode, joinUsersId, joinUsersName, roomName, obj.getInt("channelType"));
                    }

                    ArrayList<String> m_ChatRoomList = Database.instance().selectChatRoomList();
                    // On first launch, full history is requested for every stored room. Each
                    // request raises requestChannelListCount, and the replay flag suppresses
                    // notifications. GetNoteList is sent inside the loop, so once per room. With
                    // no stored rooms nothing is sent and neither flag changes here.
                    if( BaseDefine.isFirstLaunch() )
                    {
                        // 최초 실행시에만 여기를 탄다.
                        for(String roomId : m_ChatRoomList) {
                            RESERVED_MESSAGE_RCV = true;
                            requestChannelListCount++;
                            sc.send("GetChatList" + "\t" + BaseDefine.getUniqueUUID() + "\t" + roomId);

                            if(BaseDefine.getUseMessageTab()) {
                                sc.send("GetNoteList" + "\t" + BaseDefine.getUniqueUUID());
                            }
                        }
                    }
                    else {
                        // 재 로그인시 여기를 탄다.
                        RESERVED_MESSAGE_RCV = true;
                        // On re-login the replay flag is set, and the server's channel codes are
                        // removed from the stored room list. The GROUP_ rooms left over are
                        // deleted, while rooms without that prefix are kept. For example, stored
                        // [GROUP_1, GROUP_2, P_3] against server [GROUP_1] deletes only GROUP_2.
                        Log.d(TAG,"GetChannelListResponse calc channelCodeList size:" + m_ChannelCodeList.size() + ", has db roomList size:" + m_ChatRoomList.size());
                        try
                        {
                            for(String _str : m_ChannelCodeList) {
                                m_ChatRoomList.remove(_str);
                            }
                        }
                        catch(Exception e)
                        {
                            Log.e(TAG,"GetChannelListResponse diffent room delete error:" + e.toString());
                        }

                        for(String _str : m_ChatRoomList)
                        {
                            if(_str.startsWith("GROUP_"))
                            {
                                Log.d(TAG,"GetChannelListResponse need delete roomId:" + _str);
                                Database.instance().deleteChatRoomById(_str);
                            }
                        }

                        // Then only unread chats, and unread notes when the message tab is on, are
                        // requested since the last stored talk, with a fixed fallback timestamp
                        // when the table is empty. The single GetUnReadChatListResponse that
                        // answers finishes the sync.
                        String lastTalkDate = Database.instance().GetLastTalkDate();
                        String id = BaseDefine.getEncodedPerference("LoginInfo", "id").trim();
                        if(lastTalkDate == null || lastTalkDate.isEmpty()) {
                            lastTalkDate = "20000101000000";
                        }
                        sc.send("GetUnReadChatList" + "\t" + BaseDefine.getUniqueUUID() + "\t" + id + "\t" + lastTalkDate);

                        if(BaseDefine.getUseMessageTab()) {
                            sc.send("GetUnReadNoteList" + "\t" + BaseDefine.getUniqueUUID() + "\t" + id + "\t" + lastTalkDate);
                        }
                    }
                }
                else {
                    // A non-"0" result code finishes login without touching stored rooms and sends
                    // the same four view messages as the empty-list case.
                    isLoginComplete = true;
                    RESERVED_MESSAGE_RCV = false;

                    ServiceBinder.sendMessageToViews(MessageDefine.MSG_UPDATE_ROOM, null, 0, 0);
                    ServiceBinder.sendMessageToViews(MessageDefine.MSG_LOGIN_COMPLETE, null, 0, 0);
                    ServiceBinder.sendMessageToViews(MessageDefine.MSG_REFRESH_COMPLETE, null, 0, 0);
                    ServiceBinder.sendMessageToViews(MessageDefine.MSG_BADGE_RESET, null, ResourceDefine.TAB_TALK, 0);
                }
            }
            catch (Exception e)
            {
                Log.e("ChatListTAG", e.getMessage(), e);
            }
        }
        else if((_command.equals("GetUnReadChatListResponse") || _command.equals("GetChatListResponse")) && _param.size() == 3)
        {
            // Replies whose token differs from the current unique UUID answer an earlier request
            // and are ignored.
            if(_param.get(0).equals(BaseDefine.getUniqueUUID()) == false)
                return;

            try
            {
                // Each history record's message text is split on tabs into five fields and
                // replayed, with invokeId in front, through the live NOTIFY path, so the replayed
                // entry has six parameters and its sixth holds the type tag. A record with fewer
                // than five fields throws while the list is built, and the outer catch drops the
                // rest of that batch.
                JSONArray chatList = new JSONArray(_param.get(1));
                for(int i = 0; i < chatList.length(); i++)
                {
                    JSONObject jobj = chatList.getJSONObject(i);
                    String chatCode = jobj.getString("chatCode");
                    String invokeId = jobj.getString("invokeId");
                    String channelCode = jobj.getString("channelCode");
                    String message = jobj.getString("message");
                    String[] info = message.split("\t");

                    ArrayList<String> param = new ArrayList<String>();
                    param.add(invokeId);
                    param.add(info[0]);
                    param.add(info[1]);
                    param.add(info[2]);
                    param.add(info[3]);
                    param.add(info[4]);

                    try
                    {
                        processInThread("NOTIFY", param);
                    }
                    catch (Exception e)
                    {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
            }
            catch (Exception e)
            {
                Log.e("ChatListTAG", e.getMessage(), e);
            }

            // Only full-history replies count down the outstanding requests, and the count never
            // goes below zero.
            if(_command.equals("GetChatListResponse")) {
                requestChannelListCount--;
                if (requestChannelListCount < 0) {
                    requestChannelListCount = 0;
                }
            }

            // Completion needs either the last outstanding full-history reply (count back to 0) or
            // a single unread reply. With two rooms, the first reply leaves 1 and completes
            // nothing, and the second completes. The refresh and badge messages below are sent for
            // every reply.
            if((_command.equals("GetChatListResponse") && requestChannelListCount == 0) || _command.equals("GetUnReadChatListResponse")) {
                isLoginComplete = true;
                RESERVED_MESSAGE_RCV = false;

                ServiceBinder.sendMessageToViews(MessageDefine.MSG_UPDATE_ROOM, null, 0, 0);
                ServiceBinder.sendMessageToViews(MessageDefine.MSG_LOGIN_COMPLETE, null, 0, 0);
            }

            ServiceBinder.sendMessageToViews(MessageDefine.MSG_REFRESH_COMPLETE, null, 0, 0);
            ServiceBinder.sendMessageToViews(MessageDefine.MSG_BADGE_RESET, null, ResourceDefine.TAB_TALK, 0);
        }
        else if(_command.equals("SUCCESS") && _param.size() >= 1)
        {
            // The first parameter is the id of the content the server acknowledged; it is marked
            // complete in the database and the views get MSG_SEND_COMPLETE.
            Log.d(TAG, "get success param:" + _param);
            Database.instance().updateChatContentComplete(_param.get(0));
            ServiceBinder.sendMessageToViews(MessageDefine.MSG_SEND_COMPLETE, _param.get(0), 0, 0);
        }
        else if(_command.equals("HIERROR"))
        {
            ServiceBinder.sendMessageToViews(MessageDefine.MSG_HIERROR, null, 0, 0);
        }
        else if(_command.equals("NOSESSION"))
        {
            Log.d(TAG, "noSession call");
            // Does not reconnect right away: the handler reconnects 2000 ms later on the main
            // thread.
            if (m_Handler != null) {
                m_Handler.sendEmptyMessageDelayed(MessageDefine.MSG_NOSESSION_RECONNECT_DELAY, 2000);
            }
        }
        else if(_command.equals("ERROR") && _param.size() >= 1)
        {
            // ERROR 응답은 처리하지 않는다.
        }
        else if (_command.equals("BoardInfoRequest")){
            // The first parameter goes to the views unparsed; BoardInfo replies, by contrast, are
            // parsed as JSON.
            Log.d(TAG,"[AtSmartService] process BoardInfoRequest param:"+_param.get(0));
            ServiceBinder.sendMessageToViews(MessageDefine.MSG_RESPONSE_BOARDINFO_LIST,_param.get(0),0,0);
        }
        else if (_command.equals("BoardInfo")){
            // The first parameter must be JSON with RETURN and boardId; the pair is forwarded only
            // when RETURN is non-empty. A missing key or bad JSON is printed and the line is
            // dropped.
            Log.d(TAG,"[AtSmartService] process BoardInfo param:"+_param.toString());
            if(_param!=null) {
                try {
                    JSONObject returnInfo = new JSONObject(_param.get(0));
                    String returnValue = returnInfo.getString("RETURN");
                    String boardId = returnInfo.getString("boardId");
                    Pair<String, String> param = new Pair<String, String>(returnValue, boardId);
                    if (returnValue != null && returnValue.isEmpty() == false) {
                        ServiceBinder.sendMessageToViews(MessageDefine.MSG_RESPONSE_BOARDINFO, param, 0, 0);
                    }
                }catch (Exception e){e.printStackTrace();}
            }
        }
        else if(_command.equals("CarInfo")){
            if(_param!=null) {
                try {
                    // Same JSON shape and rule as BoardInfo, forwarded as MSG_RESPONSE_CARINFO.
                    JSONObject returnInfo = new JSONObject(_param.get(0));
                    String returnValue = returnInfo.getString("RETURN");
                    String boardId = returnInfo.getString("boardId");
                    Pair<String, String> param = new Pair<String, String>(returnValue, boardId);
                    if (returnValue != null && returnValue.isEmpty() == false) {
                        Log.d(TAG,"[AtSmartService] process CarInfo param:"+returnValue);
                        ServiceBinder.sendMessageToViews(MessageDefine.MSG_RESPONSE_CARINFO, param, 0, 0);
                    }
                }catch (Exception e){e.printStackTrace();}
            }
        }

        else if(_command.equals("ReceiptInfo")){
            if(_param!=null) {
                try {
                    // Same JSON shape and rule as BoardInfo, forwarded as
                    // MSG_RESPONSE_RECEIPTINFO.
                    JSONObject returnInfo = new JSONObject(_param.get(0));
                    String returnValue = returnInfo.getString("RETURN");
                    String boardId = returnInfo.getString("boardId");
                    Pair<String, String> param = new Pair<String, String>(returnValue, boardId);
                    if (returnValue != null && returnValue.isEmpty() == false) {
                        Log.d(TAG,"[AtSmartService] process ReceiptInfo param:"+returnValue);
                        ServiceBinder.sendMessageToViews(MessageDefine.MSG_RESPONSE_RECEIPTINFO, param, 0, 0);
                    }
                }catch (Exception e){e.printStackTrace();}
            }
        }

        else if (_command.equals("ReceiptInfoRequest")){
            Log.d(TAG,"[AtSmartService] process ReceiptInfoRequest param:"+_param.get(0));
            // The first parameter is forwarded raw as the receipt list.
            ServiceBinder.sendMessageToViews(MessageDefine.MSG_RESPONSE_RECEIPTINFO_LIST,_param.get(0),0,0);
        }

        else if (_command.equals("CarInfoRequest")){
            Log.d(TAG,"[AtSmartService] process CarInfoRequest param:"+_param.get(0));
            // The first parameter is forwarded raw as the car-info list.
            ServiceBinder.sendMessageToViews(MessageDefine.MSG_RESPONSE_CARINFO_LIST,_param.get(0),0,0);
        }


        else if(_command.equals("CONFIG_END"))
        {
            // Asks for server time, which comes back as nowTime. Then the socket's flag is set, so
            // isLoginComplete() turns true, and mobile icon state 1 is announced. Without the
            // channel-list protocol, the views learn about login here; with it, they wait for the
            // channel sync. The socket listener has already handled this same line on the socket
            // thread.
            send("timeRequest");

            if(sc != null) {
                Log.d("secretId", "sc is not null");
                sc.isLoginComplete = true;
            }
            else{
                Log.d("secretId", "sc is null");
            }

            send("MobileICN"+"\t"+BaseDefine.getMyId()+"\t1");
            if(BaseDefine.useGetChannelListProtocol == false)
            {
                Log.d("AtTalkServiceSocketTAG", "isLoginComplete true");
                ServiceBinder.sendMessageToViews(MessageDefine.MSG_LOGIN_COMPLETE, null, 0, 0);

                Log.d(TAG,"check Badge. service RESERVED_END broadcast");
                ServiceBinder.sendMessageToViews(MessageDefine.MSG_BADGE_RESET, null, 0, 0);
            }
        }
        else if(_command.equals("nowTime") && _param.size() == 1)
        {
            if(BaseDefine.getUseSyncServerTime())
            {
                try
                {
                    // In server-time mode, only values longer than 16 characters are used, and
                    // just their first 14 characters (yyyyMMddHHmmss) are compared with the client
                    // clock. diffSec is server minus client in seconds. sign is -1 when the server
                    // string sorts later and 1 otherwise, which for fixed-width digits matches
                    // time order. A server 30 s ahead stores 30 and -1; one 30 s behind stores -30
                    // and 1. diffMin, diffHor and diffDays are only logged.
                    String time = _param.get(0);
                    Log.d("AtSmart", "time : " + time);
                    if(time.length() > 16)
                    {
                        String sTime = time.substring(0, 14);
                        String cTime = StringUtil.getNowDateTimeForSyncProtocol().substring(0, 14);
                        Date serverDate = new SimpleDateFormat("yyyyMMddHHmmss").parse(sTime);
                        Date clientDate = new SimpleDateFormat("yyyyMMddHHmmss").parse(cTime);

                        long diffSec = (serverDate.getTime() - clientDate.getTime()) / 1000;
                        long diffMin = (serverDate.getTime() - clientDate.getTime()) / (60 * 1000);
                        long diffHor = (serverDate.getTime() - clientDate.getTime()) / (60 * 60 * 1000);
                        long diffDays = diffSec / (24 * 60 * 60);

                        long sign = 1;
                        long compareVal = sTime.compareTo(cTime);
                        if (compareVal > 0)
                            sign = -1;

                        BaseDefine.putLongSharePref(getApplicationContext(), "PREF_SERVER_TIME_INTERVAL", diffSec);
                        BaseDefine.putLongSharePref(getApplicationContext(), "PREF_SERVER_TIME_INTERVAL_SIGN", sign);
                        Log.d("AtSmart", "AtTalkService nowTime serverTime:" + time + ", cTime:" + cTime + ", diffHor:" + diffHor + ", diffMin:" + diffMin + ", diffSec:" + diffSec + ", diffDays:" + diffDays + ", sign:" + sign);
                    }
                    Log.d("AtSmart", "AtTalkService nowTime param:" + _param.toString());
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
            else
            {
                try
                {
                    // In the other mode, the server time is shifted with adjustTimeZone, needs at
                    // least 16 characters, and is parsed with the shared yyyyMMddHHmmssSS format,
                    // which is created on first use. The stored difference is in milliseconds
                    // despite the variable name, so a server 2 s ahead stores 2000.
                    String time = StringUtil.adjustTimeZone(_param.get(0));
                    Log.d("getNowDateTime", "adjustTimeZone : " + time);
                    if(time.length() >= 16)
                    {
                        String serverTime = time;
                        String clientTime = StringUtil.getNowDateTimeForSyncProtocol();
                        if(StringUtil.dateFormat == null)
                            StringUtil.dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSS");
                        Date server = StringUtil.dateFormat.parse(serverTime);
                        Date client = StringUtil.dateFormat.parse(clientTime);
                        Log.d("getNowDateTime", "서버 : " + StringUtil.dateFormat.format(server));
                        Log.d("getNowDateTime", "내꺼 : " + StringUtil.dateFormat.format(client));
                        long diffSec = server.getTime() - client.getTime();

                        BaseDefine.putLongSharePref(getApplicationContext(), "PREF_SERVER_TIME_INTERVAL", diffSec);
                        Log.d("getNowDateTime", "diffSec : " + diffSec);
                    }
                    Log.d("AtSmart", "AtTalkService notTime param:" + _param.toString());
                }
                catch(Exception e) {
                    Log.e("getNowDateTime", "nowTime", e);
                }
            }
        }
        else if (_command.equals("NoApplication")){
            // NoApplication, NoApproval and Initialization each forward only their first
            // parameter, so at least one parameter is required.
            LOG("[AtSmartService] rcv NoApplication", 0);
            ServiceBinder.sendMessageToViews(MessageDefine.MSG_NoApplication,_param.get(0),0,0);
        }
        else if (_command.equals("NoApproval")){
            LOG("[AtSmartService] rcv NoApproval", 0);
            ServiceBinder.sendMessageToViews(MessageDefine.MSG_NoApproval,_param.get(0),0,0);
        }
        else if (_command.equals("Initialization")){
            LOG("[AtSmartService] rcv Initialization", 0);
            ServiceBinder.sendMessageToViews(MessageDefine.MSG_Initialization,_param.get(0),0,0);
        }
        else if(_command.equals("MOBILE_INDEX")) {
            // Stores the index as an int. A non-numeric value throws, and ProcessThread logs it.
            BaseDefine.putIntSharePref(this, "PREF_USERINFO_MOBILE_INDEX", Integer.parseInt(_param.get(0).trim()));
        }
        else if(_command.equals("USED_RECORD"))
        {
            // "0" turns recording off. Any other non-empty number, or an empty value, turns it on,
            // so "1" and "" both mean on. A non-numeric value throws in parseInt before either
            // call and ends in EXCEPTION with nothing changed.
            try
            {
                LOG("[AtSmartService] Service rcv USER_RECORD", 0);
                if ( _param != null ) {
                    LOG("[AtSmartService] Service rcv USER_RECORD VALUE:" + _param.get(0), 0);
                    if (_param.get(0) != null && _param.get(0).equals("") == false && Integer.parseInt(_param.get(0)) == 0){
                        {
                            try {
                                recordSetting( false );
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        {
                            try {
                                recordSetting( true );
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            catch(Exception e)
            {
                EXCEPTION(e);
            }
        }
        else if(_command.equals("USED_BLOOTH"))
        {
            // Same rule as USED_RECORD, applied to the Bluetooth headset setting.
            try
            {
                LOG("[AtSmartService] Service rcv USED_BLOOTH", 0);
                if ( _param != null ) {
                    LOG("[AtSmartService] Service rcv USED_BLOOTH VALUE:" + _param.get(0), 0);
                    if (_param.get(0) != null && _param.get(0).equals("") == false && Integer.parseInt(_param.get(0)) == 0){
                        {
                            try {
                                btHeadsetSetting( false );
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        {
                            try {
                                btHeadsetSetting( true );
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            catch(Exception e)
            {
                EXCEPTION(e);
            }
        }
        else if(_command.equals("noop"))
        {
        	LOG("[AtSmartService] rcv noop", 0);
        }
        else if(_command.equals("SuccessLogout"))
        {
        	LOG("[AtSmartService] rcv SuccessLogout", 0);
            // The logout reply's parameters are passed to the views as they are.
            ServiceBinder.sendMessageToViews( MessageDefine.MSG_LOGOUT, _param, 0, 0);
        }

        else if(_command.equals("Login"))
        {
        	LOG("[AtSmartService] rcv Login param:" + _param, 0);
            // The login reply's parameters go to the views, which carry the login on from there.
            ServiceBinder.sendMessageToViews( MessageDefine.MSG_LOGIN, _param, 0, 0);
        }
        else if(_command.equals("MultiUser"))
        {
        	LOG("[AtSmartService] rcv MultiUser param:" + _param, 0);
            ServiceBinder.sendMessageToViews( MessageDefine.MSG_MULTIUSER, _param, 0, 0);
        }
        else if(_command.equals("NoUser"))
        {
        	LOG("[AtSmartService] rcv NoUser", 0);
            ServiceBinder.sendMessageToViews( MessageDefine.MSG_NOUSER, null, 0, 0);
        }
        else if(_command.equals("NoPassword"))
        {
        	LOG("[AtSmartService] rcv NoPassword", 0);
            ServiceBinder.sendMessageToViews( MessageDefine.MSG_NOPASSWORD, null, 0, 0);
        }
        else if(_command.equals("Passport"))
        {
        	LOG("[AtSmartService] rcv Passport param:" + _param, 0);
            ServiceBinder.sendMessageToViews( MessageDefine.MSG_PASSPORT, _param, 0, 0);
        }
        else if(_command.equals("BlockUser"))
        {
        	LOG("[AtSmartService] rcv Passport param:" + _param, 0);
            // Only the event reaches the views; the parameters are logged but not sent on.
            ServiceBinder.sendMessageToViews( MessageDefine.MSG_BLOCK_USER, null, 0, 0);
        }
        else if( _command.indexOf( "USERSTATUS#" ) >= 0 )
        {
        	LOG("[AtSmartService] rcv USER STATUS param:" + _param, 0);
            // Matches when "USERSTATUS#" appears anywhere in the command token. The whole command
            // is forwarded rather than the parameters, because the status data is part of that
            // token.
            ServiceBinder.sendMessageToViews( MessageDefine.MSG_USERSTATUS, _command, 0, 0);
        }
        else if(_command.equals("SETID"))
        {
            ServiceBinder.sendMessageToViews( MessageDefine.MSG_SETID, _param, 0, 0);
        }
        else if(_command.equals("NoGrade"))
        {
            ServiceBinder.sendMessageToViews( MessageDefine.MSG_NOGRADE, _param, 0, 0);
        }
        // 긴급메세지 서비스 부분
        else if(_command.equals("EVERSAFE_RESPONSE"))
        {
        	LOG("[AtSmartService] rcv USER EVERSAFE_RESPONSE param:" + _param, 0);
            ServiceBinder.sendMessageToViews( MessageDefine.MSG_EVERSAFE_RESPONSE, _param.get(0), 0, 0);
        }
        // PIN 부분
        else if(_command.equals("SetPinResponse"))
        {
            LOG("[AtSmartService] rcv SetPinResponse:" + _param, 0);
            // Sends the parameter list back as a local broadcast, the reply to a SetPin request
            // that came in through mBroadcastReceiver. FLAG_RECEIVER_REGISTERED_ONLY limits
            // delivery to receivers registered at runtime.
            Intent intent = new Intent("SetPinResponse");
            intent.putStringArrayListExtra("Content", _param);
            intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }
        else if(_command.equals("ValidatePinResponse"))
        {
            LOG("[AtSmartService] rcv ValidatePinResponse:" + _param, 0);
            // The ValidatePinResponse reply goes back in the same way, as a local broadcast that
            // only runtime receivers get.
            Intent intent = new Intent("ValidatePinResponse");
            intent.putStringArrayListExtra("Content", _param);
            intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }
        else if(_command.equals("LOGOUT"))
        {
            // Another session took over the account. The offline state 0 is announced only when an
            // id is known, and the views are always told of the dual connection.
            if(BaseDefine.getMyId().equals("") == false)
            {
                send("MobileICN"+"\t"+BaseDefine.getMyId()+"\t0");
            }
            ServiceBinder.sendMessageToViews(MessageDefine.MSG_DUALCONNECTION, null, 0, 0);
        }
        else if(_command.equals("DUALDEVICEKEY"))
        {
            // Same handling as LOGOUT: the offline state when an id is known, then the
            // dual-connection notice.
            if(BaseDefine.getMyId().equals("") == false)
            {
                send("MobileICN"+"\t"+BaseDefine.getMyId()+"\t0");
            }
            ServiceBinder.sendMessageToViews(MessageDefine.MSG_DUALCONNECTION, null, 0, 0);
        }
        else if(_command.equals("LOGOUT_SERVICE"))
        {
            // Wipes local data first and then announces the offline state. After the views are
            // told, stopSelf leads to onDestroy, which closes the socket.
            Database.instance().deleteAllData();
            send("MobileICN"+"\t"+BaseDefine.getMyId()+"\t0");

            ServiceBinder.sendMessageToViews(MessageDefine.MSG_APP_INIT_LOGOUT, null, 0, 0);
            stopSelf();
        }
        else if(_command.equals("CONFIG") && _param.size() == 2)
        {
            // Takes exactly two parameters, a key and its value. Known keys are routed below to
            // statics, the config table or shared preferences; any other key is stored in the
            // config table under its own name. For example "CONFIG\tMAX_FILE\t10" stores
            // MAX_FILE=10.
            Log.d("AtTalkServiceCustomTAG", "Config : " + _param.get(0) + " => " + _param.get(1));
            if(_param.get(0).equals("WIFI_MOBILE_IP"))
            {
                // Each endpoint value is kept in both the BaseDefine and the ResourceDefine static
                // and is also saved in the config table, so it survives a restart.
                BaseDefine.PRIVATE_SERVER_IP = _param.get(1);
                ResourceDefine.PRIVATE_SERVER_IP = _param.get(1);
                Database.instance().updateConfig("PRIVATE_SERVER_IP", BaseDefine.PRIVATE_SERVER_IP);
            }
            else if(_param.get(0).equals("WIFI_MOBILE_PORT"))
            {
                BaseDefine.PRIVATE_SERVER_PORT = _param.get(1);
                ResourceDefine.PRIVATE_SERVER_PORT = _param.get(1);
                Database.instance().updateConfig("PRIVATE_SERVER_PORT", BaseDefine.PRIVATE_SERVER_PORT);
            }
            else if(_param.get(0).equals("WIFI_PROXY_IP"))
            {
                BaseDefine.PRIVATE_PROXY_IP = _param.get(1);
                ResourceDefine.PRIVATE_PROXY_IP = _param.get(1);
                Database.instance().updateConfig("PRIVATE_PROXY_IP", BaseDefine.PRIVATE_PROXY_IP);
            }
            else if(_param.get(0).equals("WIFI_PROXY_PORT"))
            {
                BaseDefine.PRIVATE_PROXY_PORT = _param.get(1);
                ResourceDefine.PRIVATE_PROXY_PORT = _param.get(1);
                Database.instance().updateConfig("PRIVATE_PROXY_PORT", BaseDefine.PRIVATE_PROXY_PORT);
            }
            else if(_param.get(0).equals("WAN_MOBILE_IP"))
            {
                BaseDefine.PUBLIC_SERVER_IP = _param.get(1);
                ResourceDefine.PUBLIC_SERVER_IP = _param.get(1);
                Database.instance().updateConfig("PUBLIC_SERVER_IP", BaseDefine.PUBLIC_SERVER_IP);
            }
            else if(_param.get(0).equals("WAN_MOBILE_PORT"))
            {
                BaseDefine.PUBLIC_SERVER_PORT = _param.get(1);
                ResourceDefine.PUBLIC_SERVER_PORT = _param.get(1);
                Database.instance().updateConfig("PUBLIC_SERVER_PORT", BaseDefine.PUBLIC_SERVER_PORT);
            }
            else if(_param.get(0).equals("WAN_PROXY_IP"))
            {
                BaseDefine.PUBLIC_PROXY_IP = _param.get(1);
                ResourceDefine.PUBLIC_PROXY_IP = _param.get(1);
                Database.instance().updateConfig("PUBLIC_PROXY_IP", BaseDefine.PUBLIC_PROXY_IP);
            }
            else if(_param.get(0).equals("WAN_PROXY_PORT"))
            {
                BaseDefine.PUBLIC_PROXY_PORT = _param.get(1);
                ResourceDefine.PUBLIC_PROXY_PORT = _param.get(1);
                Database.instance().updateConfig("PUBLIC_PROXY_PORT", BaseDefine.PUBLIC_PROXY_PORT);
            }
            else if(_param.get(0).equals("CONCURRENT_SEPARATOR")){

                // The separator is kept in three places: the static, the config table and the
                // talkConfig preferences, where commit writes synchronously.
                BaseDefine.g_ConcurrentIdSeparator = _param.get(1);
                Database.instance().updateConfig("CONCURRENT_SEPARATOR", _param.get(1));
                try
                {
                    SharedPreferences config = getSharedPreferences("talkConfig", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = config.edit();
                    edit.putString("CONCURRENT_SEPARATOR", _param.get(1));
                    edit.commit();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
            else if(_param.get(0).equals("HANDY")) {
                // Kept only in memory and not saved anywhere by this branch.
                BaseDefine.COMPANY_HANDY = _param.get(1);
            }
            else if (_param.get(0).equals("USER_INFO_JOB_INDEX")) {
                // Empty values are skipped; others are trimmed and parsed as int, and a
                // non-numeric value throws out of this line.
                if(_param.get(1) != null && _param.get(1).equals("") == false) {
                    BaseDefine.putIntSharePref("PREF_USERINFO_JOB_INDEX", Integer.parseInt(_param.get(1).trim()));
                }
            }
            else if(_param.get(0).equals("SERVER_VERSION"))
            {
                BaseDefine.SERVER_VERSION = _param.get(1);
                Database.instance().updateConfig("SERVER_VERSION", _param.get(1));
            }
            else if(_param.get(0).equals("PRIVATE_MOBILE_LIST"))
            {
                String MOBILE_LIST = _param.get(1);
                LOG("[AtSmartService] Service PRIVATE_MOBILE_LIST: " + MOBILE_LIST, 0);
                BaseDefine.PRIVATE_MOBILE_IDS = MOBILE_LIST;
                Database.instance().updateConfig("PRIVATE_MOBILE_LIST", MOBILE_LIST);
            }
            else if (_param.get(0).equals("FILE_PROTOCOL_TYPE") ){
                String FILE_PROTOCOL_TYPE = _param.get(1);
                LOG("[AtSmartService] Service FILE_PROTOCOL_TYPE:" + FILE_PROTOCOL_TYPE, 0);

                if (FILE_PROTOCOL_TYPE != null && !FILE_PROTOCOL_TYPE.isEmpty())
                    Database.instance().updateConfig("FILE_PROTOCOL_TYPE", _param.get(1));
            }
            else if (_param.get(0).equals("USE_BM"))
            {
                String use_bm = _param.get(1);
                LOG("[AtSmartService] Service USE_BM:" + use_bm, 0);
                if(use_bm != null && use_bm.isEmpty() == false)
                {
                    Database.instance().updateConfig("AUTH_WRITE_BROADCAST_MESSAGE", _param.get(1));
                }
            }
            else if (_param.get(0).equals("COMPANY_NAME_INDEX") ){
                String COMPANY_NAME_INDEX = _param.get(1);
                LOG("[AtSmartService] Service COMPANY_NAME_INDEX:" + COMPANY_NAME_INDEX, 0);

                if (COMPANY_NAME_INDEX != null && !COMPANY_NAME_INDEX.isEmpty())
                    Database.instance().updateConfig("COMPANY_NAME_INDEX", _param.get(1));
            }
            else if (_param.get(0).equals("BIRTHDAY_NAME_INDEX") ){
                String BIRTHDAY_NAME_INDEX = _param.get(1);
                LOG("[AtSmartService] Service BIRTHDAY_NAME_INDEX:" + BIRTHDAY_NAME_INDEX, 0);

                if (BIRTHDAY_NAME_INDEX != null && !BIRTHDAY_NAME_INDEX.isEmpty())
                    Database.instance().updateConfig("BIRTHDAY_NAME_INDEX", _param.get(1));
            }
            else if (_param.get(0).equals("TROPHY_NAME_INDEX") ){
                String TROPHY_NAME_INDEX = _param.get(1);
                LOG("[AtSmartService] Service TROPHY_NAME_INDEX:" + TROPHY_NAME_INDEX, 0);

                if (TROPHY_NAME_INDEX != null && !TROPHY_NAME_INDEX.isEmpty())
                    Database.instance().updateConfig("TROPHY_NAME_INDEX", _param.get(1));
            }
            else if (_param.get(0).equals("USE_PC")) {
                // "Y" and "N" set the PC-state flag. Any other non-empty value leaves the flag as
                // it was but is still saved, trimmed, as USEPCSTATE.
                if (_param.get(1) != null && _param.get(1).equals("") == false) {
                    if (_param.get(1).trim().equals("Y"))
                        BaseDefine.usePcState = true;
                    else if (_param.get(1).trim().equals("N"))
                        BaseDefine.usePcState = false;

                    Database.instance().updateConfig("USEPCSTATE", _param.get(1).trim());
                }
            }
            else if (_param.get(0).equals("MESSAGE_VERSION")){
                String MESSAGE_VERSION = _param.get(1);
                LOG("[AtSmartService] Service MESSAGE_VERSION: " + MESSAGE_VERSION, 0);
                BaseDefine.setSharedPrefString("MESSAGE_VERSION", _param.get(1));
            }
            else if(_param.get(0).equals("USER_INFO_BIRTHDATE_INDEX"))
            {
                if(_param.get(1) != null && _param.get(1).equals("") == false)
                {
                    BaseDefine.putIntSharePref(this, "PREF_USERINFO_BIRTHDATE_INDEX", Integer.parseInt(_param.get(1).trim()));
                }
            }
            else if (_param.get(0).equals("USER_INFO_POSNAME_INDEX")){
                if (_param.get(1) != null && _param.get(1).equals("") == false) {
                    BaseDefine.putIntSharePref(this, "PREF_USER_INFO_POSNAME_INDEX", Integer.parseInt(_param.get(1).trim()));
                }
            }
            else if (_param.get(0).equals("USER_INFO_LEAVEOFABSENCE_INDEX")){
                if (_param.get(1) != null && _param.get(1).equals("") == false) {
                    BaseDefine.putIntSharePref(this, "PREF_USER_INFO_LEAVEOFABSENCE_INDEX", Integer.parseInt(_param.get(1).trim()));
                }
            }

            else if(_param.get(0).equals("PERSONAL_INDEX"))
            {
                Log.d(TAG, "Service PERSONAL_INDEX set index:" + _param.get(1));
                if(_param.get(1) != null && _param.get(1).equals("") == false)
                {
                    BaseDefine.putIntSharePref(this, "PREF_PERSONAL_AGREE_INDEX", Integer.parseInt(_param.get(1).trim()));
                }
            }
            else if(_param.get(0).equals("USER_INFO_VACATION_INDEX"))
            {
                if(_param.get(1) != null && _param.get(1).equals("") == false)
                {
                    BaseDefine.putIntSharePref(this, "PREF_USERINFO_VACATION_INDEX", Integer.parseInt(_param.get(1).trim()));
                }
            }
            else if(_param.get(0).equals("USER_INFO_WORKTIME_INDEX"))
            {
                if(_param.get(1) != null && _param.get(1).equals("") == false)
                {
                    BaseDefine.putIntSharePref(this, "PREF_USERINFO_WORKTIME_INDEX", Integer.parseInt(_param.get(1).trim()));
                }
            }
            else if( _param.get(0).equals("USE_EMOTICON") ){
                Database.instance().updateConfig("USE_EMOTICON", _param.get(1));
            }
            else if( _param.get(0).equals("USE_EDIT_PICTURE") ){
                Database.instance().updateConfig("USE_EDIT_PICTURE", _param.get(1));
            }
            else if( _param.get(0).equals("MAX_FILE") ){
                Database.instance().updateConfig("MAX_FILE", _param.get(1));
            }
            else if( _param.get(0).equals("COMP_NAME") ){
                Database.instance().updateConfig("COMP_NAME", _param.get(1));
            }
            else if(_param.get(0).equals("WORKINFO_INDEX"))
            {
                String workInfoIndex = _param.get(1).trim();
                Log.d(TAG, "Service WORKINFO_INDEX set index:" + workInfoIndex);
                if(workInfoIndex != null && workInfoIndex.equals("") == false) {
                    BaseDefine.putIntSharePref(this, "PREF_USERINFO_WORKINFO_INDEX", Integer.parseInt(workInfoIndex));
                }
            }
            else if(_param.get(0).equals("FMC_NUMBER_FORMAT_TYPE"))
            {
                String fmcNumberFormatType = _param.get(1).trim();
                Log.d(TAG, "Service FMC_NUMBER_FORMAT_TYPE:" + fmcNumberFormatType);
                if(fmcNumberFormatType != null && fmcNumberFormatType.equals("") == false) {
                    Database.instance().updateConfig("FMC_NUMBER_FORMAT_TYPE", fmcNumberFormatType);
                }
            }
            else if(_param.get(0).equals("FMC_NUMBER_PREFIX"))
            {
                String fmcNumberPrefix = _param.get(1).trim();
                Log.d(TAG, "Service FMC_NUMBER_PREFIX:" + fmcNumberPrefix);
                if(fmcNumberPrefix != null && fmcNumberPrefix.equals("") == false) {
                    Database.instance().updateConfig("FMC_NUMBER_PREFIX", fmcNumberPrefix);
                }
            }
            else if(_param.get(0).equals("FMC_NUMBER_DIGIT"))
            {
                String fmcNumberDigis = _param.get(1).trim();
                Log.d(TAG, "Service FMC_NUMBER_DIGIT:" + fmcNumberDigis);
                if(fmcNumberDigis != null && fmcNumberDigis.equals("") == false) {
                    Database.instance().updateConfig("FMC_NUMBER_DIGIT", fmcNumberDigis);
                }
            }
            else if (_param.get(0).equals("NOTICEBOARD"))
            {   //		param : 공지 게시판 url
                BaseDefine.noticeBoardUrl = _param.get(1);
                Database.instance().updateConfig("NOTICEBOARD_URL", BaseDefine.noticeBoardUrl);
            }
            else if (_param.get(0).equals("USERINFO_MODIFY"))
            {   //		param : 사용자 정보 수정 화면 url
                BaseDefine.userInfoModifyUrl = _param.get(1);
                Database.instance().updateConfig("USERINFO_MODIFY_URL", BaseDefine.userInfoModifyUrl);
            }
            else if(_param.get(0).equals("PERMIT_WIFI_SSID"))
            {
                // 허용 WIFI SSID 목록을 받아 저장하고, 바뀐 경우 화면에 알린다.
                if(_param.get(1) != null && _param.get(1).equals("") ==false)
                {
                    // Views are notified only when nothing was stored before or the list has
                    // changed, so an identical repeat is saved again with no notice.
                    String currentPermit = BaseDefine.getSharedPrefString("PERMIT_WIFI_SSID_LIST");
                    if(currentPermit.equals("") || currentPermit.equals(_param.get(1)) == false ) {
                        BaseDefine.setSharedPrefString("PERMIT_WIFI_SSID_LIST", _param.get(1));
                        ServiceBinder.sendMessageToViews( MessageDefine.MSG_PERMIT_WIFI_SSID, null, 0, 0);
                    }
                }
            }
            else if(_param.get(0).equals("PERMIT_WIFI_SSID_REPLACE_CHAR"))
            {
                // SSID에서 바꿔야 할 문자를 저장한다.
                if(_param.get(1) != null && _param.get(1).equals("") == false) {
                    LOG("[AtSmartService] rcv PERMIT_WIFI_SSID_REPLACE_CHAR:" + _param.get(1), 0);
                    BaseDefine.setSharedPrefString("PERMIT_WIFI_SSID_REPLACE_CHAR", _param.get(1));
                }
            }
            else if(_param.get(0).equals("NOTICE_URL"))
            {
                // 공지사항 url 정보
                if(_param.size() > 1 && _param.get(1) != null && _param.get(1).isEmpty() == false) {
                    Log.d(TAG, "[AtSmartService] rcv NOTICE_URL:" + _param.get(1));
                    Database.instance().updateConfig("NOTICE_URL_GG", _param.get(1));
                }
            }


            else if(_param.get(0).equals("USE_FMC_RECORD"))
            {
                LOG("[AtSmartService] CONFIG USE_FMC_RECORD:" + _param.get(1), 0);
            }

            else if(_param.get(0).equals("USE_FMC_NETWORK_SETTING"))
            {
                LOG("[AtSmartService] CONFIG USE_FMC_NETWORK_SETTING:" + _param.get(1), 0);
            }

            else if(_param.get(0).equals("USE_BUSINESS_SYSTEM_INFO_EXTENSION_NUMBER"))
            {
                String useExtenstion = _param.get(1);
                if(useExtenstion != null) {
                    LOG("[AtSmartService] CONFIG USE_BUSINESS_SYSTEM_INFO_EXTENSION_NUMBER:" + useExtenstion, 0);
                    BaseDefine.setSharedPrefString("USE_BUSINESS_SYSTEM_INFO_EXTENSION_NUMBER", useExtenstion);
                }
            }

            else if (_param.get(0).equals("OFFICE_STATUS_INDEX"))
            {
                String useOfficeStatus = _param.get(1);
                if (useOfficeStatus != null)
                {
                    LOG("[AtSmartService] CONFIG OFFICE_STATUS_INDEX:" + useOfficeStatus, 0);
                    BaseDefine.setSharedPrefString("OFFICE_STATUS_INDEX", useOfficeStatus);
                }
                else
                    LOG("[AtSmartService] CONFIG OFFICE_STATUS_INDEX null", 0);

            }
            else if(_param.get(0).equals("OTHER_PICTURE_URL"))
            {
                // A value is present whenever this branch runs, since CONFIG requires two
                // parameters; the else path stores an empty URL.
                if(_param.size() > 1)
                {
                    String picUrl = _param.get(1);
                    LOG("[AtSmartService] CONFIG OTHER_PICTURE_URL" + " picUrl:" + picUrl, 0);
                    ResourceDefine.setSharedPrefString(this, "OTHER_PICTURE_URL", picUrl);
                }
                else
                {
                    LOG("[AtSmartService] CONFIG OTHER_PICTURE_URL" + " empty", 0);
                    ResourceDefine.setSharedPrefString(this, "OTHER_PICTURE_URL", "");
                }
            }
            else if(_param.get(0).equals("LOG_RECEIVE_MANAGER_EMAIL_BY_PSS"))
            {
                String managerEmail = _param.get(1);
                if(managerEmail != null)
                {
                    Database.instance().updateConfig("LOG_RECEIVE_EMAIL_BY_PSS", managerEmail);
                }
            }
            else if(_param.get(0).equals("NOTICE_BOARD_URL"))
            {
                String newAddress = _param.get(1);
                if(newAddress != null)
                {
                    Database.instance().updateConfig("NOTICE_URL_PSS", newAddress);
                    LOG("[AtSmartService] CONFIG NOTICE_BOARD_URL" + " url:" + _param.get(1), 0);
                }
            }
            else if(_param.get(0).equals("NOTICE_JWT_TOKEN_URL"))
            {
                String newAddress = _param.get(1);
                if(newAddress != null)
                {
                    Database.instance().updateConfig("NOTICE_JWT_TOKEN_URL", newAddress);
                    LOG("[AtSmartService] CONFIG NOTICE_JWT_TOKEN_URL" + " url:" + _param.get(1), 0);
                }
            }
            else if(_param.get(0).equals("ROOM_PICTURE_URL"))
            {
                ResourceDefine.setSharedPrefString(this, "ROOM_PICTURE_URL", _param.get(1));
                LOG("[AtSmartService] CONFIG ROOM_PICTURE_URL" + " picUrl:" + _param.get(1), 0);
            }
            else if(_param.get(0).equals("WORK_LIST"))
            {
                LOG("[AtSmartService] CONFIG WORK_LIST:" + _param.get(1), 0);
                if(_param.size() > 0) {
                    Database.instance().updateConfig("WORK_LIST", _param.get(1));
                }
            }
            else if(_param.get(0).equals("WORK_NAME_INDEX"))
            {
                LOG("[AtSmartService] CONFIG WORK_NAME_INDEX"+":" + _param.get(1), 0);
                if(_param.size() > 0) {
                    Database.instance().updateConfig("WORK_NAME_INDEX", _param.get(1));
                }
            }
            else if(_param.get(0).equals("WORKTIME_NAME_INDEX"))
            {
                LOG("[AtSmartService] CONFIG WORKTIME_NAME_INDEX"+":" + _param.get(1), 0);
                if(_param.size() > 0) {
                    Database.instance().updateConfig("WORKTIME_NAME_INDEX", _param.get(1));
                }
            }
            else if(_param.get(0).equals("CONVERT_FILE_PATH"))
            {
                if(_param.size() > 0) {
                    LOG("[AtSmartService] CONFIG CONVERT_FILE_PATH:" + _param.get(1), 0);
                    Database.instance().updateConfig("CONVERT_FILE_PATH", _param.get(1));
                }
            }
            else
            {
                // Fallback for any key not listed above: the pair is saved to the config table as
                // it is.
                Database.instance().updateConfig(_param.get(0), _param.get(1));
            }
        }
        else if(_command.equals("workInfo"))
        {
            // Parameters are id, type and value, with type and value defaulting to "" when absent,
            // so the switch below never sees null.
            String getId = _param.get(0);
            String getType = "";
            String getValue = "";
            if(_param.size() > 1) {
                getType = _param.get(1);
            }
            if(_param.size() > 2) {
                getValue = _param.get(2);
            }

            Log.d(TAG,"workInfo getId:" + getId + ", type:" + getType + ", value:" + getValue);

            // 현재 로그인하고 있는 id가 아니면 패스
            if(getId.equals(BaseDefine.getMyId()) == false) {
                return;
            }

            // "work" only saves the value; "workTime" also saves and asks the views to refresh.
            // Any other type is ignored.
            switch (getType) {
                case "work":
                    Database.instance().updateConfig("WORK_INFO_VALUE", getValue);
                    break;
                case "workTime":
                    Database.instance().updateConfig("WORKTIME_INFO_VALUE", getValue);
                    ServiceBinder.sendMessageToViews(MessageDefine.MSG_WORK_REFRESH, null, 0, 0);
                    break;
                default:
                    break;
            }
        }
        else if (_command.equals("DEFAULT_PASSWORD"))
        {
            // Saves the server's default-password rule, trimmed. The views are prompted to change
            // the password when the current password still equals the default: type "ID" with the
            // password equal to the id, type "MOBILE" with the password equal to the phone number,
            // or the type text itself equal to the password. For example type ID, id "kim" and
            // password "kim" prompts a change.
            if(_param.get(0) != null && _param.get(0).equals("") == false)
            {
                String changeType = _param.get(0);
                Database.instance().updateConfig("DEFAULT_PASSWORD", changeType.trim());
                boolean isModified = false;


                String id = BaseDefine.getMyId();
                String pw = BaseDefine.getMyPw();
                // Returns without a prompt only when both id and password are empty.
                if(id.equals("") && pw.equals(""))
                    return ;

                String PhoneNumber = AppUtil.getPhoneNumber(this);
                if(( changeType.equals("ID") && id.equals( pw ) )
                        || ( changeType.equals("MOBILE") && pw.equals( PhoneNumber ) )
                        || ( changeType.equals(BaseDefine.getMyPw() ) )
                        ) {
                    isModified = true;
                }
                LOG("[AtSmartService] rcv DEFAULT_PASSWORD type:" + changeType + ", is Modified:" + isModified, 0);

                if(isModified)
                {
                    ServiceBinder.sendMessageToViews( MessageDefine.MSG_PASSWORD_CHANGE_CALL, null, 0, 0);
                }
            }
        }
        else if (_command.equals("NoTrial")) {
            LOG("[AtSmartService] rcv NoTrial", 0);
            // Clears the stored credentials in the config table and in memory, tells the views,
            // and stops the service.
            Database.instance().updateConfig("USERID", "");
            Database.instance().updateConfig("USERPASSWORD", "");
            Database.instance().updateConfig("USERNAME", "");
            Database.instance().updateConfig("USERNICKNAME", "");
            Database.instance().updateConfig("TEMPUSERID", "");

            BaseDefine.setMyId("");
            BaseDefine.setMyPW("");

            ServiceBinder.sendMessageToViews(MessageDefine.MSG_NO_TRAIL, null, 0, 0);
            stopSelf();
        }
        else if (_command.equals("NoCopy")) {
            LOG("[AtSmartService] rcv NoCopy", 0);
            ServiceBinder.sendMessageToViews(MessageDefine.MSG_NO_COPY, null, 0, 0);
        }
        else if (_command.equals("REQ_DEVICE_INFO")) {
            LOG("[AtSmartService] rcv Request Device Info", 0);
            ServiceBinder.sendMessageToViews(MessageDefine.MSG_DEVICE_INFO, null, 0, 0);
        }
        else if (_command.equals("NO_DEVICE")) {
            LOG("[AtSmartService] rcv NoDevice", 0);
            ServiceBinder.sendMessageToViews(MessageDefine.MSG_NO_DEVICE, null, 0, 0);
        }
        else if(_command.equals("setUserPasswordResponse")) {
            if(_param != null) {
                // Expects an id and a result; "OK" means success and any other result is a
                // failure.
                LOG("[AtSmartService] rcv setUserPasswordResponse param:" + _param.toString(), 0);
                String id = _param.get(0);
                String result = _param.get(1);
                if(result.equals("OK")) {
                    ServiceBinder.sendMessageToViews(MessageDefine.MSG_PWD_COMPLETE, null, 0, 0);
                }
                else {
                    ServiceBinder.sendMessageToViews(MessageDefine.MSG_PWD_FAIL, null, 0, 0);
                }
            }
        }
        else if(_command.equals("CHANGE_PWD")){
            try {
                String returnValue = null;
                // With company setting 9 the first parameter is the result itself; otherwise it is
                // JSON whose RETURN holds the result. Only COMPLETE and FAIL produce a message;
                // other values are ignored.
                if(BaseDefine.SET_COMPANY != 9 )
                {
                    JSONObject returnInfo = new JSONObject(_param.get(0));
                    returnValue = returnInfo.getString("RETURN");
                }
                else{
                    returnValue = _param.get(0);
                }

                if(returnValue != null && returnValue.equals("") == false)
                {
                    if(returnValue.equals("COMPLETE")) {
                        ServiceBinder.sendMessageToViews(MessageDefine.MSG_PWD_COMPLETE, null, 0, 0);
                    }
                    else if(returnValue.equals("FAIL")) {
                        ServiceBinder.sendMessageToViews(MessageDefine.MSG_PWD_FAIL, null, 0, 0);
                    }
                }
            }catch (Exception e){e.printStackTrace();}
        }
        else if (_command.equals("setUserInfoResponse")){
            if (_param!=null) {
                LOG("[AtSmartService] rcv setUserInfoResponse - param:" + _param, 0);
                String id = _param.get(0);
                String result = _param.get(1);
                if(result.equals("OK")) {
                    ServiceBinder.sendMessageToViews(MessageDefine.MSG_INFO_SET_COMPLETE, null, 0, 0);
                }
                else {
                    ServiceBinder.sendMessageToViews(MessageDefine.MSG_INFO_SET_FAIL, null, 0, 0);
                }
            }
        }
        else if (_command.equals("CHANGE_JOB")){
            LOG("[AtSmartService] rcv CHANGE_JOB - param:" + _param, 0);
            try {
                // The first parameter is JSON with a RETURN field; COMPLETE and FAIL map to the
                // info-set result messages, and anything else is ignored.
                JSONObject returnInfo = new JSONObject(_param.get(0));
                String returnValue = returnInfo.getString("RETURN");
                if(returnValue != null && returnValue.equals("") == false)
                {
                    if(returnValue.equals("COMPLETE")) {
                        ServiceBinder.sendMessageToViews(MessageDefine.MSG_INFO_SET_COMPLETE, null, 0, 0);
                    }
                    else if(returnValue.equals("FAIL")) {
                        ServiceBinder.sendMessageToViews(MessageDefine.MSG_INFO_SET_FAIL, null, 0, 0);
                    }
                }
            }catch (Exception e){e.printStackTrace();}
        }
        else if(_command.equals("PASSWORDLOCK")) {

            // Only the first parameter reaches the views.
            ServiceBinder.sendMessageToViews(MessageDefine.MSG_NOPASSWORD_LOCK, _param.get(0), 0, 0);
        }
        else if ( _command.equals( "ResponseDNToID" ) ) {

            ServiceBinder.sendMessageToViews( MessageDefine.MSG_GPKI_PASSPORT, _param, 0, 0 );
        }
        else if (_command.equals("TwoStepVertificationResponse")) {
            if(_param != null) {
                // The first field selects the case. AuthCode saves the token from the second field
                // and an optional password-change flag from the third, which defaults to "N". The
                // three failure kinds forward the first field to the views.
                String getFirst = _param.get(0);
                String getSecond = _param.get(1);
                if(getFirst.equals("AuthCode")) {
                    LOG("[AtSmartService] rcv TwoStepVertificationResponse. AuthCode param:" + getSecond, 0);
                    BaseDefine.setSharedPrefString("TwoStepVertification_Token", getSecond);

                    String changePwd = "N";
                    if(_param.size() > 2) {
                        String getChange = _param.get(2);
                        if(getChange != null && getChange.isEmpty() == false)
                        {
                            changePwd = getChange;
                        }
                    }
                    BaseDefine.setSharedPrefString("TwoStepVertification_PWD_CHANGE", changePwd);
                    ServiceBinder.sendMessageToViews(MessageDefine.MSG_TWOSTEPVERTIFICATION_AUTHCODE, null, 0, 0);
                }
                else if(getFirst.equals("ConnectionFailed")) {
                    LOG("[AtSmartService] rcv TwoStepVertificationResponse. ConnectionFailed param:" + _param, 0);
                    ServiceBinder.sendMessageToViews(MessageDefine.MSG_TWOSTEPVERTIFICATION_FAILED_API, _param.get(0), 0, 0);
                }
                else if(getFirst.equals("RequestFailed")) {
                    LOG("[AtSmartService] rcv TwoStepVertificationResponse. RequestFailed param:" + _param, 0);
                    ServiceBinder.sendMessageToViews(MessageDefine.MSG_TWOSTEPVERTIFICATION_FAILED, _param.get(0), 0, 0);
                }
                else if(getFirst.equals("MobileNumberNotExist")) {
                    LOG("[AtSmartService] rcv TwoStepVertificationResponse. MobileNumberNotExist param:" + _param, 0);
                    ServiceBinder.sendMessageToViews(MessageDefine.MSG_TWOSTEPVERTIFICATION_MOBILE_EMPTY, _param.get(0), 0, 0);
                }
            }
        }



        else if(_command.equals("Name") && _param.size() == 2 && _param.get(0).equals(BaseDefine.getMyId()))
        {
            try
            {
                // Taken only when there are exactly two parameters and the first is the logged-in
                // id. The display name is extracted from the info string and stored encrypted in
                // the LoginInfo preferences, and then BaseDefine reloads it.
                Log.d(TAG, "[AtSmartService] rcv Name:" + _param);
                String accountName = StringUtil.getNamePosition(_param.get(1));
                Log.d("IDNAMETAG", "SET3 name : " + accountName);
                SharedPreferences myLogInfo = getApplicationContext().getSharedPreferences("LoginInfo",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = myLogInfo.edit();
                edit.putString("MYNAME", AmCodec.encrypt(accountName));
                edit.commit();
                BaseDefine.setMyNameWithInfo();
                connectedId = _param.get(0);

                // The info string is '#'-separated, and field 2, when present, becomes the stored
                // part name; "a#b#Sales" stores "Sales".
                String[] info = _param.get(1).split("#");
                if(info.length > 2) {
                    Database.instance().updateConfig("MYPARTNAME", info[2]);
                }

                // The id, name and part are copied into the WalkieTalkieInfo preferences, with the
                // id in its concurrent form.
                SharedPreferences config = getSharedPreferences("WalkieTalkieInfo", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit2 = config.edit();
                edit2.putString("myId", StringUtil.getConcurrentId(BaseDefine.getMyId()));
                edit2.putString("myName", BaseDefine.getMyName());
                edit2.putString("myPart", BaseDefine.getMyPart());
                edit2.commit();

                // Only version 3 or 7 reads the extra settings from the info fields: 8 for
                // recording, 9 for Bluetooth, 16 for the buddy lock and 17 for the org lock.
                // Outside group mode, or when a field is missing, recording and Bluetooth default
                // to on and both locks to "1".
                if(BaseDefine.whatIsVersion() == 3 ||
                   BaseDefine.whatIsVersion() == 7)
                {
                    // 그룹버전일 경우 8번째 인자로 녹음 설정을 읽어온다.
                    if(info.length > 8 && BaseDefine.getDGroupMode())
                    {
                        // An empty value counts as on; a non-numeric value throws in parseInt and
                        // goes to the outer catch.
                        if(info[8] != null && info[8].equals("") == false && Integer.parseInt(info[8]) == 0)
                        {
                            LOG("[AtSmartService] Service rcv USED_RECORD FALSE", 0);
                            try {
                                recordSetting( false );
                            } catch (Exception e) {
                                EXCEPTION(e);
                            }
                        }
                        else {
                            LOG("[AtSmartService] Service rcv USED_RECORD TRUE", 0);
                            try {
                                recordSetting( true );
                            } catch (Exception e) {
                                EXCEPTION(e);
                            }
                        }
                    }
                    else {
                        LOG("[AtSmartService] Service rcv USED_RECORD TRUE", 0);
                        try {
                            recordSetting( true );
                        } catch (Exception e) {
                            EXCEPTION(e);
                        }
                    }

                    // 그룹버전일 경우 9번째 인자로 블루투스 설정을 읽어온다.
                    if(info.length > 9 && BaseDefine.getDGroupMode())
                    {
                        if(info[9] != null && info[9].equals("") == false && info[9].equals("0"))
                        {
                            LOG("[AtSmartService] Service rcv USED_BLOOTH FALSE", 0);
                            try {
                                btHeadsetSetting( false );
                            } catch (Exception e) {
                                EXCEPTION(e);
                            }
                        }
                        else {
                            LOG("[AtSmartService] Service rcv USED_BLOOTH TRUE", 0);
                            try {
                                btHeadsetSetting( true );
                            } catch (Exception e) {
                                EXCEPTION(e);
                            }
                        }
                    }
                    else {
                        LOG("[AtSmartService] Service rcv USED_BLOOTH TRUE", 0);
                        try {
                            btHeadsetSetting( true );
                        } catch (Exception e) {
                            EXCEPTION(e);
                        }
                    }

                    // Only "0" or "1" is saved as given; any other value, or a missing field,
                    // saves "1".
                    if(info.length > 16)
                    {
                        if(info[16].equals("1") || info[16].equals("0")) {
                            LOG("[AtSmartService] Service rcv BUDDY LOCK CHECK: " + info[16], 0);
                            Database.instance().updateConfig("LOCKBUDDY", info[16]);
                        }
                        else {
                            LOG("[AtSmartService] Service rcv BUDDY LOCK CHECK2: 1", 0);
                            Database.instance().updateConfig("LOCKBUDDY", "1");
                        }
                    }
                    else
                    {
                        LOG("[AtSmartService] Service rcv BUDDY LOCK CHECK2: 1", 0);
                        Database.instance().updateConfig("LOCKBUDDY", "1");
                    }

                    if(info.length > 17)
                    {
                        if(info[17].equals("1") || info[17].equals("0")) {
                            LOG("[AtSmartService] Service rcv ORG LOCK CHECK: " + info[17], 0);
                            Database.instance().updateConfig("LOCKORG", info[17]);
                        }
                        else {
                            LOG("[AtSmartService] Service rcv ORG LOCK CHECK2: 1", 0);
                            Database.instance().updateConfig("LOCKORG", "1");
                        }
                    }
                    else
                    {
                        LOG("[AtSmartService] Service rcv ORG LOCK CHECK2: 1", 0);
                        Database.instance().updateConfig("LOCKORG", "1");
                    }
                    // With company setting 49, the consent and device-info packets are sent once,
                    // and the login_info_set config records that they were sent.
                    if (BaseDefine.SET_COMPANY == 49)
                    {
                        String _login_info_set = Database.instance().selectConfig("login_info_set");
                        if (_login_info_set == null || _login_info_set.isEmpty()) {
                            LOG("[AtSmartService] Service rcv Name Northwind login_info_set send to Server, config success", 0);
                            personalAgree();
                            userMobileInfo();
                            Database.instance().updateConfig("login_info_set", "Success");
                        }
                        else {
                            LOG("[AtSmartService] Service rcv Name Northwind login_info_set already success", 0);
                        }
                    }
                }
                LOG("[AtSmartService] Service rcv Name checkId1", 0);
                if(BaseDefine.getMyId().equals("") == false)
                {
                    // Maps the stored STATEINFO to the state announced in MobileICN. "1" to "5"
                    // keep their number, any other stored text gives 0, and an empty or missing
                    // value is saved as "1" and gives 1.
                    String myStateInfo = Database.instance().selectConfig("STATEINFO");
                    int state = 1;
                    if(myStateInfo == null || myStateInfo.equals(""))
                    {
                        Database.instance().updateConfig("STATEINFO", "1");
                        state = 1;
                    }
                    else
                    {
                        if(myStateInfo.equals("1"))
                        {
                            state = 1;
                        }
                        else if(myStateInfo.equals("2"))
                        {
                            state = 2;
                        }
                        else if(myStateInfo.equals("3"))
                        {
                            state = 3;
                        }
                        else if(myStateInfo.equals("4"))
                        {
                            state = 4;
                        }
                        else if(myStateInfo.equals("5"))
                        {
                            state = 5;
                        }
                        else
                        {
                            state = 0;
                        }
                    }
                    LOG("[AtSmartService] Service rcv Name checkId2. MobileICN icon:" + state, 0);
                    send("MobileICN"+"\t"+BaseDefine.getMyId()+"\t"+state);
                }
                else
                {
                    LOG("[AtSmartService] Service rcv Name checkId3", 0);
                }

                // The raw info string, not the parsed name, is what the views receive.
                ServiceBinder.sendMessageToViews(MessageDefine.MSG_NAME, _param.get(1), 0, 0);
            }
            catch(Exception e)
            {
                ULog.e(e);
            }
        }
        else if(_command.equals("UserName") && _param.size() >= 2)
        {
            // The first two parameters go to the views as a map with the keys userId and userName.
            HashMap<String, String> userInfo = new HashMap<String, String>();
            userInfo.put("userId", _param.get(0));
            userInfo.put("userName", _param.get(1));

            ServiceBinder.sendMessageToViews(MessageDefine.MSG_USER_POPUP, userInfo, 0, 0);
        }
        else if(_command.equals("RESERVED_START"))
        {
            // Backlog replay begins. While the flag stays set, new-talk and new-message
            // notifications are withheld.
            RESERVED_MESSAGE_RCV = true;
            if(successArray == null)
            {
                successArray = new ArrayList<String>();
            }

            successArray.clear();

            ServiceBinder.sendMessageToViews(MessageDefine.MSG_RESERVED_START, null, 0, 0);
        }
        else if(_command.equals("RESERVED_END"))
        {
            // The replay flag clears. The login and badge messages go out only without the
            // channel-list protocol, which otherwise finishes login at the end of its own sync.
            RESERVED_MESSAGE_RCV = false;

            if(BaseDefine.useGetChannelListProtocol == false) {
                Log.d(TAG, "RESERVED_END isLoginComplete true");
                ServiceBinder.sendMessageToViews(MessageDefine.MSG_LOGIN_COMPLETE, null, 0, 0);

                Log.d(TAG, "RESERVED_END check Badge. service RESERVED_END broadcast");
                ServiceBinder.sendMessageToViews(MessageDefine.MSG_BADGE_RESET, null, 0, 0);
            }
        }
        else if(_command.equals("NOTIFY") && _param.size() >= 5)
        {
            // NOTIFY parameters are id, sender, date, title, body and an optional sixth tag. The
            // branches below choose by that tag, by a marker in the title or body, or by the title
            // "CHAT"; at least five parameters are needed.
            if(_param.size() > 5 && _param.get(5).equals("[MESSAGE]"))
            {
                Log.d(TAG, "IsMessage");
                for(int i = 0; i < _param.size(); i++) {
                    Log.d(TAG, "param" + i + " : " + _param.get(i));
                }

                // Note messages: the date is converted to local time unless server time is in use.
                if(BaseDefine.getUseSyncServerTime() == false) {
                    _param.set(2, StringUtil.remoteTimeToLocal(_param.get(2)));
                }

                String msgId = _param.get(0);
                String sender_full = _param.get(1);
                String sendDate = _param.get(2);
                String title = _param.get(3);
                String message = _param.get(4);
                // A "{SIZEINFO" prefix is removed. The message keeps the text from its first
                // newline on, newline included, and the title keeps what follows the first '}', so
                // "{SIZEINFO:1}Hi" becomes "Hi".
                if( message.startsWith("{SIZEINFO") && message.contains("\n")) {
                    message = message.substring(message.indexOf('\n'));
                }
                if( title.startsWith("{SIZEINFO") && title.contains("}")) {
                    title = title.substring(title.indexOf('}') + 1);
                }

                // Everything from "{RTF}" onward is dropped, and CRLF or lone CR in the rest
                // become newlines.
                if( message.indexOf("{RTF}") >= 0 ){
                    String rtf = message.substring(0, message.indexOf("{RTF}"));
                    LOG("[AtSmartService] rcv NEW MESSAGE content has {RTF} delete. content:", 0);
                    message = rtf.replaceAll("\r\n", "\n");
                    message = message.replaceAll("\r", "\n");
                }
                // The sender text has newline-separated lines: id, part name and an optional third
                // full name.
                String[] temp = sender_full.split("\n");
                // 보낸사람 fullName (temp[2])
                String fullName="";
                if( temp.length>2 )
                    fullName = temp[2];
                String sender="";
                String senderPartName="";
                Log.d(TAG,"IsMessage1 : "+getApplicationContext().getString( R.string.UseMessageTab ));
                // With the message tab off the note is acknowledged and dropped, so the server
                // does not send it again.
                if(BaseDefine.Use(R.string.UseMessageTab) == false) {
                    send("SUCCESS"+"\t"+msgId);
                    Log.d(TAG, "not use message tab");
                    return;
                }

                Log.d(TAG,"IsMessage2 : "+sender_full);

                sender = temp[0];
                senderPartName = temp[1];
                String messageNumber = msgId;
                String fileName = "";

                String sender_name = "";
                String returnId = "";

                String[] body = message.split("\n");
                if(body.length < 5) {
                    if(message.equals("[COLOECT_UNREAD]")) {
                        messageNumber = title;
                    }
                }
                else if(body.length > 4)
                {
                    messageNumber = body[0];
                    fileName = body[1];
                    sender_name = body[2];
                    returnId = body[3];

                    message = "";
                }

                for(int i = 4; i < body.length; i++) {
                    if (message.equals("") == false) {
                        message += "\n";
                    }
                    message += body[i];
                }

                // Only the file name after the last '/' is kept, or after the last backslash when
                // there is no '/'.
                if(fileName.indexOf("/") >= 0) {
                    fileName = fileName.substring(fileName.lastIndexOf('/') + 1);
                }
                else if(fileName.indexOf("\\") >= 0) {
                    fileName = fileName.substring(fileName.lastIndexOf('\\') + 1);
                }

                // A message already stored is acknowledged again. A normal message stops there,
                // while a [COLOECT_UNREAD] marker also marks the stored note read and collected
                // and then goes on without inserting.
                int count = 0;
                try {
                    count = Database.instance().selectMessageInfo(messageNumber, sender);
                }catch (Exception e) {
                    Log.e(TAG, "selectMessageInfo", e);
                }
                Log.d(TAG, "messageNumber:" + messageNumber + ", count:" + count);
                if(count != 0)
                {
                    Log.d(TAG, "count is not 0");
                    send("SUCCESS"+"\t"+msgId);
                    if(message.equals("[COLOECT_UNREAD]") == false) {
                        return;
                    }
                    Log.d(TAG, "coloect_unread update d/b msgId:" + messageNumber);
                    Database.instance().updateMessageReadAndCollect(messageNumber);
                }

                Log.d(TAG,"IsMessage3");

                boolean read = false;
                boolean Done = false;
                // A note sent by this user starts out read. It is also Done when any '/'-separated
                // entry of the return ids names this user before its backslash, as with
                // "u1\\1/u2\\0" when u2 is this user.
                if(StringUtil.isMe(sender)) {
                    read = true;

                    String[] ids = returnId.split("/");
                    for(int i = 0; i < ids.length; i++) {
                        int idx = ids[i].indexOf('\\');
                        if(idx >= 0 && StringUtil.isMe(ids[i].substring(0, idx))) {
                            Done = true;
                            break;
                        }
                    }
                }

                boolean insert = true;
                if(message.equals("[COLOECT_UNREAD]")) {
                    insert = false;
                }

                if(insert) {
                    Database.instance().insertMessage(messageNumber, sender, senderPartName, fullName, title, message, sender_name, returnId, fileName, read, sendDate, Done);
                }

                send("SUCCESS"+"\t"+msgId);
                Log.d(TAG,"OnReceiveMessage");

                Log.d(TAG,"IsMessage4");

                // Only the first three slots (part name, title and sender) are filled before the
                // array goes to the views.
                String[] args = new String[5];
                args[0] = senderPartName;
                args[1] = title;
                args[2] = sender;

                // 예약 메시지 수신 중에는 새 쪽지 알림과 뱃지 처리를 하지 않는다.
                if(RESERVED_MESSAGE_RCV == false){
                    ServiceBinder.sendMessageToViews(MessageDefine.MSG_NEW_MESSAGE, args, 0, 0);
                    Log.d(TAG,"check Badge. service get message. broadcast");
                    ServiceBinder.sendMessageToViews(MessageDefine.MSG_BADGE_RESET, null, ResourceDefine.TAB_MESSAGE, 0);
                }


            }
            else if(_param.size() > 5 && _param.get(5).equals("[MESSAGE_READ]"))
            {
                // A read receipt. The sender text's first two lines name who read, the body's
                // first line is the note number, and the date's first 14 characters are stored.
                // Without broadcast-message mode every receipt marks the note read; with it, only
                // receipts whose first line is this user's id do.
                if(BaseDefine.getUseSyncServerTime() == false) {
                    _param.set(2, StringUtil.remoteTimeToLocal(_param.get(2)));
                }
                String[] ar = _param.get(1).split("\n");
                for(int i = 0; i < ar.length; i++)
                {
                    Log.d("AtSmart", "AtTalkService MESSAGE_READ i:" + i + ", ar:" + ar[i]);
                }
                Log.d("AtSmart", "AtTalkService MESSAGE_READ SendDate : " + _param.get(2));
                String[] car = _param.get(4).split("\n");
                for(int i = 0; i < car.length; i++)
                {
                    Log.d("AtSmart", "AtTalkService i:" + i + ", car:" + car[i]);
                }
                if(car.length > 0 && ar.length > 1 && _param.get(2).length() >= 14)
                {
                    Log.d("AtSmart","AtTalkService MessageRead : " + car[0] + ", " + ar[0] + ", " + ar[1] + ", " + _param.get(2).substring(0, 14));
                    Database.instance().messageReadComplete(car[0], ar[0], ar[1], _param.get(2).substring(0, 14));
                    if(BaseDefine.getUseBroadcastMessage())
                    {
                        if( ar[0].equals( BaseDefine.getMyId() ) ) {
                            Database.instance().updateMessageRead( car[0] );
                        }
                    }
                    else
                        Database.instance().updateMessageRead(car[0]);
                }
                // Acknowledged whether or not the receipt had enough fields to be stored.
                send("SUCCESS"+"\t"+_param.get(0));
                if(BaseDefine.getUseBroadcastMessage())
                {
                    if( ar[0].equals( BaseDefine.getMyId() ) )
                        ServiceBinder.sendMessageToViews(MessageDefine.MSG_MESSAGE_READ, car[0], 0, 0);
                }
                else
                    ServiceBinder.sendMessageToViews(MessageDefine.MSG_MESSAGE_READ, car[0], 0, 0);
            }
            else if(_param.size() > 5 && _param.get(5).equals("[DELETE_MESSAGE]")){
                // Delete and alarm markers need no local work and are only acknowledged.
                send("SUCCESS"+"\t"+_param.get(0));
            }
            else if(_param.size() > 5 && _param.get(5).equals("[DELETE_MESSAGE_ALL]")){
                send("SUCCESS"+"\t"+_param.get(0));
            }
            else if(_param.size() > 5 && _param.get(5).equals("[ALARM_READ]")){
                send("SUCCESS"+"\t"+_param.get(0));
            }
            else if(_param.size() > 5 && _param.get(5).equals("[DELETE_ALARM]")){
                send("SUCCESS"+"\t"+_param.get(0));
            }
            else if(_param.size() > 5 && _param.get(5).equals("[DELETE_ALARM_ALL]")){
                send("SUCCESS"+"\t"+_param.get(0));
            }
            else if(_param.get(3).equals("CHAT"))
            {
                // Chat traffic: the title is "CHAT", the body is the content or a control marker
                // such as [ROOM_IN], and the sixth parameter holds the room details.
                if(BaseDefine.getUseSyncServerTime() == false) {
                    _param.set(2, StringUtil.remoteTimeToLocal(_param.get(2)));
                }
                String chatId = _param.get(0);
                String userInfo = _param.get(1);
                String date = _param.get(2);
                String roomId = "";
                String type = _param.get(4);
                Log.d("TalkMessage", "[AtTalkService] NOTIFY CHAT 1 message:" + type + ", date:" + date + ", sender:" + userInfo);

                // 폰트 태그 제거
                if( type.startsWith("<FONT")) {
                    // A leading <FONT ...> tag is cut off up to its first '>', so "<FONT c=1>hi"
                    // becomes "hi"; a closing tag, if any, stays.
                    type = type.substring( type.indexOf(">")+1 );
                    LOG("[AtSmartService] rcv NEW CHAT has <FONT> TAG delete.. message:", 0);
                }

                try
                {
                    // Only the part after the first '_' in the date is kept.
                    if(date.indexOf("_") >= 0)
                    {
                        date = date.substring(date.indexOf("_") + 1);
                    }
                }
                catch(Exception e)
                {
                    Log.e(TAG, "Chat", e);
                }

                if(BaseDefine.getUseSyncServerTime()) {

                }
                else {
                    date = StringUtil.adjustTimeZone(date);
                }

                if(BaseDefine.Use(R.string.UseTalkTab) == false) {
                    send("SUCCESS"+"\t"+chatId);
                    return;
                }

                if(BaseDefine.Use(R.string.UseFileAttach) == false && type.indexOf("ATTACH://") == 0) {
                    send("SUCCESS"+"\t"+chatId);
                    return;
                }

                String eChatInfo = _param.get(5);
                // The sender lines give id, part and name. With more than three lines, the extra
                // lines join the name with newlines, so "u1\nP\nA\nB" gives the name "A", a
                // newline, then "B".
                String[] temp = userInfo.split("\n");
                Log.d("TalkMessage", "AtTalkService senderInfo:" + userInfo + " info:" + temp.length);
                String senderId = "";
                String senderPart = "";
                String senderName = "";

                if(temp.length > 0)
                {
                    switch(temp.length)
                    {
                        case 1:
                            senderId = temp[0];
                            break;
                        case 2:
                            senderId = temp[0];
                            senderPart = temp[1];
                            break;
                        case 3:
                            senderId = temp[0];
                            senderPart = temp[1];
                            senderName = temp[2];
                            break;
                        default:
                            for(int i = 3; i < temp.length; i++)
                            {
                                temp[2] += "\n" + temp[i];
                            }
                            senderId = temp[0];
                            senderPart = temp[1];
                            senderName = temp[2];
                            break;
                    }
                }

                String recvId = "";
                String recvName = "";
                String chatContentId = "";
                String recvFullName = "";

                short line = 0;
                for(int i = 0; i < eChatInfo.length();i++) {
                    if(eChatInfo.charAt(i) == '\n') {
                        line++;
                    }
                    else {
                        if(line == 0) { // unique room id
                            roomId += eChatInfo.charAt(i);
                        }
                        else if(line == 1) {
                            recvId += eChatInfo.charAt(i);
                        }
                        else if(line == 2) {
                            recvName += eChatInfo.charAt(i);
                        }
                        else if ( line == 3){
                            chatContentId += eChatInfo.charAt(i);
                        }else if( line == 4 ){
                            recvFullName += eChatInfo.charAt( i );
                        }
                    }
                }

                String country = "";
                String localDate = "";
                // When the room details carry JSON, recvFullName becomes RoomName, or "" when
                // RoomName contains "MType". localDate takes the Timezone value, or "LocalDate:"
                // plus LocalDate when the country is not KR and LocalDate is present. Text that is
                // not JSON is logged and left unchanged.
                if(!recvFullName.isEmpty()) {
                    try {
                        JSONObject jsonObj = new JSONObject(recvFullName);

                        if (jsonObj.has("RoomName")) {
                            String originalRoomName = jsonObj.getString("RoomName");
                            if(originalRoomName.contains("MType")) {
                                Log.d(TAG, "originalRoomName has MType, ex: {\"MType\":\"48\",\"Type\":\"60\"} ");
                                originalRoomName = "";
                            }
                            recvFullName = originalRoomName;
                        }

                        if (jsonObj.has("Country"))
                        {
                            Log.d("AtSmart", "json gethas country");
                            country = jsonObj.getString("Country");
                        }else
                        {
                            Log.d("AtSmart", "json gethas not country");
                        }

                        if (jsonObj.has("Timezone"))
                        {
                            Log.d("AtSmart", "json gethas Timezone");
                            localDate = jsonObj.getString("Timezone");

                            if(!country.toUpperCase().equals("KR"))
                            {
                                if (jsonObj.has( "LocalDate"))
                                {
                                    Log.d("AtSmart", "json gethas LocalDate");
                                    localDate = "LocalDate:" + jsonObj.getString("LocalDate");
                                }
                            }
                        }else
                        {
                            Log.d("AtSmart", "json gethas not Timezone");
                        }

                        Log.d(TAG,"test tiimezone:" + localDate + ", country:" + country);

                    } catch (JSONException e)
                    {
                        Log.e(TAG,"ParseCountry",e);
                    }
                }


                Log.d("TalkMessage","roomId : " + roomId);
                Log.d("TalkMessage","message : " + type);
                // [ROOM_NAME] 알림에 쓰일 방 이름
                String changedRoomName = recvFullName;
                if(Database.instance().isChatRoomExist(roomId) == false)
                {
                    if(type.indexOf("[READ_COMPLETE]") < 0 && type.equals("[ROOM_OUT]") == false && type.equals("[ROOM_IN]") == false
							&& type.equals("[ROOM_CLOSE]") == false && type.equals("[DELETE_CHAT]") == false
							&& type.equals("[DELETE_MESSAGE]") == false && type.equals("[DELETE_MESSAGE_ALL]") == false && type.equals("[DELETE_ALARM]") == false
							&& type.equals("[DELETE_ALARM_ALL]") == false && type.equals("[ROOM_NAME]") == false && type.equals("[SILENT_ROOM_OUT]") == false
    						&& type.equals("[ROOM_INFO]") == false && !type.equals("[DESTROY]") && !type.startsWith( "P_ATTACH://" ))
                    {
                        Database.instance().insertChatRoomInfo(roomId, recvId, recvName, date, type, recvFullName);
                    }
                }
                else
                {
                    if(type.equals("[ROOM_OUT]"))
                    {
                        // Leave events apply only to GROUP_ rooms; for any other room they are
                        // acknowledged and stop here.
                        if(roomId == null || roomId.startsWith("GROUP_") == false) {
                            send("SUCCESS"+"\t"+chatId);
                            return;
                        }

                        Database.instance().updateChatRoomInfo(roomId, date, senderPart + getString(R.string.outMessage), senderId.equals(BaseDefine.getMyId()));
                        // The leaver is removed from the member list, which relies on the name
                        // list lining up index by index with the id list. For example, ids
                        // "u1,u2,u3" with leaver u2 become "u1,u3".
                        String[] removeIds = StringUtil.getOtherIds(recvId, senderId);
                        ArrayList<String> users = StringUtil.toArray(recvId);
                        ArrayList<String> userName = StringUtil.toArray(recvName);
                        if(removeIds.length > 0)
                        {
                            String returnIds = "";
                            String returnNames = "";
                            for(int i = 0; i < users.size(); i++)
                            {
                                if(users.get(i).equals(senderId))
                                    continue;
                                if(returnIds.equals("") == false)
                                {
                                    returnIds += ",";
                                    returnNames += ",";
                                }
                                returnIds += users.get(i);
                                returnNames += userName.get(i);
                            }
                            Database.instance().updateChatRoomUsers(roomId, returnIds, returnNames, "N");
                        }

                        if(RESERVED_MESSAGE_RCV == false) {
                            ServiceBinder.sendMessageToViews(MessageDefine.MSG_UPDATE_ROOM, roomId, 0, 0);
                        }
                    }
                    else if(type.equals("[ROOM_INFO]"))
                    {
                    	Log.d(TAG,"get room_info");
                    }
                    else if ( type.startsWith( "P_ATTACH://" )){
                        Log.d( TAG,"get P_ATTACH");
                    }
                    else if( type.equals( "[DESTROY]")){
                        // If that room is open on screen, the views receive the chat and room ids
                        // and ask the user first. Otherwise the room's images, chats and record
                        // are deleted right away.
                        Log.d(TAG, "get room DESTROY. roomId:"+roomId);

                        if(   BaseDefine.currentTalkWindowRoomId != null &&
                                BaseDefine.currentTalkWindowRoomId.equals(roomId)  )
                        {   // 현재 열려 있는 채팅창이 삭제가 되는경우 팝업을 띄우고나서 처리를 한다.
                            ArrayList<String> list = new ArrayList<String>();
                            list.add(chatId);
                            list.add(roomId);
                            ServiceBinder.sendMessageToViews(MessageDefine.MSG_ROOM_MASTER_CLOSE, list, 0, 0);
                        }
                        else
                        {   // 방제 삭제
                            deleteAllChat( roomId );
                            Database.instance().deleteChatBysRoomId(roomId);
                            Database.instance().deleteChatRoomById( roomId );
                            ServiceBinder.sendMessageToViews(MessageDefine.MSG_UPDATE_ROOM, roomId, 0, 0);
                        }
                    }
                    else if(type.equals("[SILENT_ROOM_OUT]")) {
                        // Same GROUP_ rule and member removal as ROOM_OUT, but the room's last
                        // message is not changed.
                        if(roomId == null || roomId.startsWith("GROUP_") == false) {
                            send("SUCCESS"+"\t"+chatId);
                            return;
                        }

                        String[] removeIds = StringUtil.getOtherIds(recvId, senderId);
                        ArrayList<String> users = StringUtil.toArray(recvId);
                        ArrayList<String> userName = StringUtil.toArray(recvName);
                        if(removeIds.length > 0)
                        {
                            String returnIds = "";
                            String returnNames = "";
                            for(int i = 0; i < users.size(); i++)
                            {
                                if(users.get(i).equals(senderId))
                                    continue;
                                if(returnIds.equals("") == false)
                                {
                                    returnIds += ",";
                                    returnNames += ",";
                                }
                                returnIds += users.get(i);
                                returnNames += userName.get(i);
                            }
                            Log.d("AtTalkService", "SILENT_ROOM_OUT roomId:" + roomId + ", senderId:" + senderId + ",returnIds:" + returnIds + ", names:" + returnNames);
                            Database.instance().updateChatRoomUsers(roomId, returnIds, returnNames, "N");
                        }
                        if(RESERVED_MESSAGE_RCV == false) {
                            ServiceBinder.sendMessageToViews(MessageDefine.MSG_UPDATE_ROOM, roomId, 0, 0);
                        }

                    }
                    else if (type.equals("[ROOM_IN]"))
                    {
                        // The inviter is added to the recipient ids, and the names are reordered
                        // to match the arranged ids. The join text names the inviter only when
                        // that option is on.
                        String users = senderId + "," + recvId;
                        String arrangedUsers = StringUtil.arrange(users);
                        String userNames = senderPart + "," + recvName;
                        userNames = StringUtil.arrangeNamesByIds(userNames, users);

                        String inMessage ="";
                        if (BaseDefine.getUseRoominInvitedUserName())
                            inMessage = senderName + "님 초대로 " + senderPart + getString(R.string.gsInMessage);
                        else
                            inMessage = senderPart + getString(R.string.gsInMessage);
                        Database.instance().updateChatRoomInfo(roomId, date, inMessage, senderId.equals(BaseDefine.getMyId()));
                        Database.instance().updateChatRoomUsers(roomId, arrangedUsers, userNames, "N");
                        if(RESERVED_MESSAGE_RCV == false) {
                            ServiceBinder.sendMessageToViews(MessageDefine.MSG_UPDATE_ROOM, roomId, 0, 0);
                        }
                    }
                    else if(type.equals("[ROOM_CLOSE]"))
                    {
                        // Only a close sent by this user deletes the room; any other close is
                        // acknowledged and stops.
                        if(StringUtil.isMe(senderId) == false) {
                            send("SUCCESS"+"\t"+chatId);
                            return;
                        }

                        Database.instance().deleteChatBysRoomId(roomId);
                        Database.instance().deleteChatRoomById( roomId );
                        if(RESERVED_MESSAGE_RCV == false) {
                            ServiceBinder.sendMessageToViews(MessageDefine.MSG_UPDATE_ROOM, roomId, 0, 0);
                        }
                    }
                    else if(type.equals("[ROOM_NAME]")) {
                        // Renames only when chat-room naming is enabled. recvFullName may already
                        // hold the extracted RoomName from the earlier parse, so text that is not
                        // JSON fails here and is used as the name.
                        LOG("[AtSmartService] rcv NEW CHAT message indexof [ROOM_NAME], originalRoomName:"+recvFullName, 3);
                        String newName = "";
                        if(BaseDefine.getChatRoomName()) {
                            if(recvFullName == null || recvFullName.trim().equals(""))
                            {

                            }
                            else {
                                try
                                {
                                    JSONObject jobj = new JSONObject(recvFullName);
                                    newName = jobj.getString("RoomName");
                                }
                                catch(JSONException e)
                                {
                                    Log.d(TAG, "jsonException e:" + e.toString());
                                    newName = recvFullName;
                                }
                            }
                            LOG("[AtSmartService] rcv NEW CHAT message indexof [ROOM_NAME] update roomId:" + roomId + ", roomName:" + newName + ", type:" + line, 3);
                            Database.instance().updateChatRoomNameInfo(roomId, newName, 0);
                            changedRoomName = newName;
                        }
                    }
                    else if(type.equals("[DELETE_CHAT]"))
                    {
                        // The deleted content gets the localized deletion text, and the room's
                        // last message becomes column 6 of the first row from
                        // selectChatContentOrder, stamped with the current time.
                        date = StringUtil.getNowDateTime();
                        Database.instance().updateDeleteChatContent(chatContentId, getString(R.string.delete_chat));
                        ArrayList<ArrayList<String>> chatList = Database.instance().selectChatContentOrder(roomId, null);
                        String lastMessage = "";
                        if(chatList != null && chatList.size() > 0 && chatList.get(0) != null) {
                            lastMessage = chatList.get(0).get(6);
                        }
                        Database.instance().updateChatRoomInfo(roomId, date, lastMessage, senderId.equals(BaseDefine.getMyId()));
                    }
                    else if(type.indexOf("[READ_COMPLETE]") < 0)
                    {
                        // Any other content except read receipts becomes the room's last message.
                        Database.instance().updateChatRoomInfo(roomId, date, type, senderId.equals(BaseDefine.getMyId()));
                    }
                }

                if( type.indexOf( "[READ_COMPLETE]") < 0 ){
                    // Content storage. Leave and join events store the same localized text used
                    // for the room summary. A row already holding that room, content id and text
                    // counts as a duplicate and is only acknowledged.
                    String content = type;
                    if(type.equals("[ROOM_OUT]"))
                    {
                        content = senderPart+getString(R.string.outMessage);
                    }
                    else if(type.equals("[ROOM_IN]"))
                    {
                        if (BaseDefine.getUseRoominInvitedUserName())
                            content = senderName + "님 초대로 " + senderPart + getString(R.string.gsInMessage);
                        else
                            content = senderPart + getString(R.string.gsInMessage);
                    }

                    if( Database.instance().selectchatInfo( roomId, chatContentId, content ) > 0 ){
                        send("SUCCESS"+"\t"+chatId);
                        return;
                    }

                    if(type.equals("[ROOM_OUT]"))
                    {
                        // Leave events store a chat row only for GROUP_ rooms.
                        if(roomId == null || roomId.startsWith("GROUP_") == false) {
                            send("SUCCESS"+"\t"+chatId);
                            return;
                        }
                        Database.instance().insertChatContent( chatContentId, roomId, senderId, senderPart, senderName, date, senderPart + getString(R.string.outMessage), true, true, country, localDate );
                    }
                    else if(type.equals("[DELETE_CHAT]") || type.equals("[DELETE_MESSAGE]") || type.equals("[DELETE_MESSAGE_ALL]") ||
                            type.equals("[DELETE_ALARM]") || type.equals("[DELETE_ALARM_ALL]") || type.equals("[ROOM_NAME]")||
                            type.equals("[SILENT_ROOM_OUT]") || type.equals("[ROOM_INFO]") || type.equals("[DESTROY]") || type.startsWith( "P_ATTACH://" )){
                        // These control markers are acknowledged without storing any chat row.
                        send("SUCCESS"+"\t"+chatId);
                    }
                    else if(type.equals("[ROOM_IN]"))
                    {
                        String inMessage = "";
                        if (BaseDefine.getUseRoominInvitedUserName())
                            inMessage = senderName + "님 초대로 " + senderPart + getString(R.string.gsInMessage);
                        else
                            inMessage = senderPart + getString(R.string.gsInMessage);

                        Database.instance().insertChatContent( chatContentId, roomId, senderId, senderPart,senderName, date,inMessage, true, true, country, localDate );
                    }


                    else if(type.equals("[ROOM_CLOSE]")) {
                        // The acknowledgement is written straight to sc; only a close sent by this
                        // user deletes the room.
                        if(StringUtil.isMe(senderId) == false) {
                            sc.send("SUCCESS"+"\t"+chatId);
                        }
                        else {
                            Database.instance().deleteChatBysRoomId(roomId);
                            Database.instance().deleteChatRoomById( roomId );
                        }

                        sc.send("SUCCESS"+"\t"+chatId);
                    }
                    else if(type.equals("[ROOM_CLOSE]") == false){

                        // Ordinary content is stored. An [AUTO_DELETE_CHAT] prefix also runs the
                        // room's auto-delete and makes the views reload that room.
                        Database.instance().insertChatContent( chatContentId, roomId, senderId, senderPart, senderName, date, type, true, true, country, localDate );

                        if (type.startsWith("[AUTO_DELETE_CHAT]")) {
                            Log.d("DeleteChatContentTAG", "roomId : " + roomId + ", chatId : " + chatContentId);
                            Database.instance().processAutoDeleteTalkRoom(roomId, chatContentId);
                            ServiceBinder.sendMessageToViews(MessageDefine.MSG_RELOAD_TALK, roomId, 0, 0);
                        }
                    }
                    else {
                        Database.instance().insertChatContent( chatContentId, roomId, senderId, senderPart, senderName, date, type, true, true, country, localDate );
                    }
                }

                // Every chat path that reaches here marks the sender's reads in the room up to
                // this time and is acknowledged. The read time is shifted with adjustTimeZone
                // unless server time is in use.
                String readTime;
                if(BaseDefine.getUseSyncServerTime())
                {
                    readTime = date;
                }
                else {
                    readTime = StringUtil.adjustTimeZone(date);
                }
                Log.d("AtSmart", "[AtTalkService] NOTIFY CHAT 2 message:" + type + ", date:" + date + ", calcDate:" + readTime + ", senderId:" + senderId + ", roomId:" + roomId);
                Database.instance().readComplete(senderId, roomId, readTime);
                send("SUCCESS"+"\t"+chatId);
                String[] readCompleteData = {roomId, senderId, readTime};
                ServiceBinder.sendMessageToViews(MessageDefine.MSG_READ_COMPLETE_USER, readCompleteData, 0, 0);
                send("SUCCESS"+"\t"+chatId);
                String nickname = "";

                // Notification title: the content id for read receipts, the part name for room
                // events and P_ATTACH, the new room name for renames, and otherwise the part name
                // followed by the localized talk suffix.
                if( type.indexOf( "[READ_COMPLETE]" ) == 0 )
                    nickname = chatContentId;
                else if( type.indexOf( "[ROOM_IN]" ) == 0 || type.indexOf( "[ROOM_OUT]" ) == 0 || type.indexOf( "[SILENT_ROOM_OUT]" ) == 0 || type.indexOf( "[ROOM_INFO]") == 0 ||
                        type.indexOf( "[DESTROY]") == 0 || type.startsWith( "P_ATTACH://" ) ){
                    nickname = senderPart;
                }
                else if( type.indexOf( "[ROOM_NAME]") == 0 ){
                    nickname = changedRoomName;
                }
                else
                    nickname = senderPart + getString(R.string.talk);

                // The views expect this order: title, content, recipients, sender, room, content
                // id, date, and the replay flag as Y or N.
                String[] args = new String[] { nickname, type, recvId, senderId, roomId, chatContentId, date, RESERVED_MESSAGE_RCV ? "Y" : "N" };
                Log.d(TAG, "currentTlakRoomId:" + BaseDefine.currentTalkWindowRoomId + ", roomId:" + roomId + ", RESERVED_MESSAGE_RCV:" + RESERVED_MESSAGE_RCV);
                // During replay nothing is announced. Otherwise the views get the new talk, and
                // the badge is updated only when the room is not open; arg2 is 1 for content that
                // does not start with '[' and 0 for control markers.
                if(RESERVED_MESSAGE_RCV == false) {
                    ServiceBinder.sendMessageToViews(MessageDefine.MSG_NEW_TALK_RECEIVED, args, 0, 0);
                    if(BaseDefine.currentTalkWindowRoomId == null || (BaseDefine.currentTalkWindowRoomId.equals(roomId) == false)) {
                        boolean flag = false;
                        if(type.startsWith("[") == false) {
                            Log.d("SetBadge", type);
                            flag = true;
                        }
                        else {
                            flag = false;
                        }
                        Log.d(TAG,"check Badge. service get talk. broadcast");
                        ServiceBinder.sendMessageToViews(MessageDefine.MSG_BADGE_RESET, null, ResourceDefine.TAB_TALK, flag ? 1 : 0);
                    }
                    ServiceBinder.sendMessageToViews(MessageDefine.MSG_UPDATE_ROOMINFO, null, 0, 0);
                }
            }
            else if( _param.get( 4 ).equals("#$TAB_LOCK$#") ) {
                // The title holds "x:buddy,y:org". The part after each ':' becomes LOCKBUDDY and
                // LOCKORG, so "B:1,O:0" stores 1 and 0. A missing part throws and is printed, and
                // the notice is then not acknowledged.
                try {
                    LOG("[AtSmartService] Service rcv TAB_LOCK value:" + _param.get(3), 0);

                    if (_param.get(3) != null) {
                        String [] tabLock = _param.get(3).split(",");
                        if (tabLock != null) {
                            String msgId = _param.get(0);

                            String [] tabBuddy = tabLock[0].split(":");
                            LOG("[AtSmartService] Service rcv TAB_CHANGE_BUDDY value:" + tabBuddy[1], 0);
                            Database.instance().updateConfig("LOCKBUDDY", tabBuddy[1]);

                            String [] tabOrg = tabLock[1].split(":");
                            LOG("[AtSmartService] Service rcv TAB_CHANGE_ORG value:" + tabOrg[1], 0);
                            Database.instance().updateConfig("LOCKORG", tabOrg[1]);

                            send("SUCCESS"+"\t"+msgId);

                            ServiceBinder.sendMessageToViews(MessageDefine.MSG_CHANGE_BUDDY_LOCK, tabBuddy[1], 0, 0);
                            ServiceBinder.sendMessageToViews(MessageDefine.MSG_CHANGE_ORG_LOCK, tabOrg[1], 0, 0);
                        }
                    }
                }catch(Exception e){e.printStackTrace();}

            }

            else if(_param.size() > 5 && (_param.get(5).startsWith(this.getString(R.string.sndreceive)) || _param.get(5).startsWith(this.getString(R.string.snd))))
            {
                try
                {
                    // Handles notices whose sixth parameter starts with one of the two localized
                    // send prefixes. With the notify tab off they are only acknowledged.
                    String msgId = _param.get(0);
                    String sender = _param.get(1);
                    String sendDate = _param.get(2);
                    String title = _param.get(3);
                    String message = _param.get(4);
                    if(BaseDefine.Use(R.string.UseNotifyTab) == false) {

                        send("SUCCESS"+"\t"+msgId);
                        return;
                    }

                    String uri = "";
                    if (_param.size() == 6)
                    {
                        uri = _param.get(5);
                    }
                    // Notices from other users are checked against the alarm table and
                    // acknowledged; a new one goes to the views and is not stored. Notices from
                    // this user are only acknowledged.
                    if(StringUtil.isMe(sender) == false) {
                        int count=0;
                        try
                        {
                            count = Database.instance().selectAlarmInfo(msgId, sender);
                        }catch(Exception e){}

                        if(count != 0)
                        {
                            send("SUCCESS"+"\t"+msgId);
                            return;
                        }

                        // The text up to the localized prefix, plus a fixed number of characters
                        // after it, is cut off.
                        if(message.indexOf(this.getString(R.string.sndreceive)) >= 0) {
                            message = message.substring(message.indexOf(this.getString(R.string.sndreceive)) + 7);
                            message.replace("\n", "<br>");
                        }
                        send("SUCCESS"+"\t"+msgId);
                        String[] args = new String[4];
                        // The display name is the sender's second line, so "u1\nSales\nx" gives
                        // "Sales"; a sender without newlines is used as it is.
                        if (sender.indexOf("\n") >= 0){

                            args[0] = sender.substring(sender.indexOf("\n")+1);
                            if (args[0].indexOf( "\n" )>=0 )
                                args[0] = args[0].substring( 0,args[0].indexOf("\n"));

                        }else{
                            args[0] = sender;
                        }

                        args[1] = message.replace("\n", "<br>");
                        args[2] = "Y";
                        if(RESERVED_MESSAGE_RCV) {
                            args[3] = "Y";
                        }
                        else {
                            args[3] = "N";
                        }
                        ServiceBinder.sendMessageToViews(MessageDefine.MSG_NEW_NOTIFY, args, 0, 0);
                    }
                    else {
                        send("SUCCESS"+"\t"+msgId);
                    }
                }
                catch(Exception e)
                {
                    ULog.e(TAG,"OnNotify",e);
                }
            }
            else if( _param.get( 3 ).equals("#$RESET_PASSWORD$#") ){
                // Field 4 is the new password. It is stored in the config table, in the login's
                // stored password and in memory before the acknowledgement.
                if( _param.get(4) != null){
                    try
                    {
                        String msgId = _param.get(0);
                        String newPassword = _param.get(4);

                        Database.instance().updateConfig("USERPASSWORD", newPassword);
                        BaseDefine.putEncodedPerference("LoginInfo", "password", newPassword);
                        BaseDefine.setMyPW(newPassword);

                        if(BaseDefine.SET_COMPANY == 22)   // 임시 비밀번호 저장
                            Database.instance().updateConfig("MCDTEMPPASSWORD", newPassword);

                        send("SUCCESS"+"\t"+msgId);
                        ServiceBinder.sendMessageToViews(MessageDefine.MSG_RESET_NEW_PASSWORD, null, 0, 0);
                    }
                    catch(Exception e)
                    {
                        ULog.e(TAG,"RESET_PASSWORD",e);
                    }
                }
            }
            else if( _param.get( 3 ).equals("#$DEVICELOCK_CLEAR$#") ) {
                // Acknowledged first. Then the failure count and authorization flag are reset and,
                // except with company setting 53, the main PIN and biometrics are switched off in
                // memory and in config.
                send("SUCCESS"+"\t"+_param.get(0));
                Database.instance().updateConfig("pwdIncorrectCount", "0");
                Database.instance().updateConfig("authorization", "Y");
                if(BaseDefine.SET_COMPANY != 53) {
                    BaseDefine.USE_PIN_MAIN = false;
                    BaseDefine.PIN_MAIN_CODE = "";

                    Database.instance().updateConfig("PIN_MAIN_CODE", "");
                    Database.instance().updateConfig("PIN_MAIN", "OFF");
                    Database.instance().updateConfig("PIN_MAIN_TYPE", "");
                    Database.instance().updateConfig("BIOMETRICS_USE", "N");
                }
                ServiceBinder.sendMessageToViews(MessageDefine.MSG_AUTHORIZATION, null, 0, 0);
            }
            else if((_param.size() > 5 && _param.get(5).equals("#$LOGOUT_SERVICE$#")) || _param.get( 3 ).equals("#$LOGOUT_SERVICE$#") )
            {
                // Triggered by the marker in the sixth parameter or in the title. Shared
                // preferences are cleared, the notice is acknowledged, the offline state is
                // announced and the views are told.
                Log.d("AtSmart", "AtTalkService logout_service1");

                try
                {
                    // talkConfig 설정 초기화
                    SharedPreferences config = getSharedPreferences("talkConfig", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = config.edit();
                    edit.clear();
                    edit.commit();
                }
                catch(Exception e) {}
                send("SUCCESS"+"\t"+_param.get(0));
                send("MobileICN"+"\t"+BaseDefine.getMyId()+"\t0");
                ServiceBinder.sendMessageToViews(MessageDefine.MSG_APP_INIT_LOGOUT, null, 0, 0);

                // 배지카운트 초기화
                Intent badgeIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
                // A zero badge count is broadcast with the launcher activity's class name.
                badgeIntent.putExtra("badge_count", 0);
                badgeIntent.putExtra("badge_count_package_name", "kr.co.zalsania.atsmart.basic");
                badgeIntent.putExtra("badge_count_class_name", getPackageManager().getLaunchIntentForPackage(getPackageName()).getComponent().getClassName());
                sendBroadcast(badgeIntent);
                // Image files are removed while their chat rows still exist, since deleteAllImage
                // finds the files through those rows; then the service stops.
                deleteAllImage();
                stopSelf();
                Log.d("AtSmart", "AtTalkService logout_service2");

            }
            else
            {
                String msgId = _param.get(0);
                String sender = _param.get(1);
                String sendDate = _param.get(2);
                String title = _param.get(3);
                String message = _param.get(4);
                Log.d("AtSmart", "AtTalkService other notify msgId:" + msgId + ", sender:" + sender + ", date:" + sendDate + ", title:" + title + ", content:" + message);
                String uri = "";
                // A sixth parameter, when present, is stored as the alarm's link.
                if (_param.size() >= 6)
                {
                    if (_param.get(5) != null && _param.get(5).equals("[MESSAGE_READ]"))
                    {
                        send("SUCCESS" + "\t" +msgId);
                        return;
                    }
                    uri = _param.get(5);
                }
                // With the notify tab off, or when the alarm is already stored, the notice is only
                // acknowledged.
                if(BaseDefine.getUseNotifyTab() == false) {
                    Log.d("AtSmart", "test rcv NEW NOTIFY USE NotifyTab False");
                    send("SUCCESS"+"\t"+msgId);
                    return;
                }

                int count = 0;
                try
                {
                    count = Database.instance().selectAlarmInfo(msgId, sender);
                }catch(Exception e){}
                LOG("test rcv NEW NOTIFY select count Check:" + count + ", msgId:" + msgId + ", sender:" + sender + ", title:" + title + ", content:" + message, 0);
                if(count != 0)
                {
                    send("SUCCESS"+"\t"+msgId);
                    return;
                }
                // The alarm is stored under the current user's id, acknowledged, and sent to the
                // views as seven fields.
                Database.instance().insertAlarm(msgId, BaseDefine.getMyId(), sender, sendDate, title, message, uri);
                send("SUCCESS"+"\t"+msgId);
                String[] args = new String[7];
                args[0] = msgId;
                args[1] = BaseDefine.getMyId();
                args[2] = sender;
                args[3] = sendDate;
                args[4] = title;
                args[5] = message;
                args[6] = uri;
                ServiceBinder.sendMessageToViews(MessageDefine.MSG_NEW_NOTIFY, args, 0, 0);
                Log.d("AtSmart", "test notify3");
            }
        }
        else if(_command.equals("Part"))
        {
            // Forwarded first, then added to OrgManager from the first three parameters.
            ServiceBinder.sendMessageToViews(MessageDefine.MSG_PART, _param, 0, 0);
            OrgManager.getInstance().addPart(_param.get(0), _param.get(1), _param.get(2));
        }
        else if(_command.equals("SearchResult"))
        {
            // When hiding is on, the '#'-separated profile in the fourth parameter is rebuilt with
            // every position kept. Company settings 5 and 32 blank fields 5 and 6 only when the
            // consent field at the configured index reads "N". Setting 47 blanks field 5 and keeps
            // the last four characters of field 3, so "12345678" becomes "5678". Setting 49 blanks
            // fields 5 and 6, and all others blank field 5.
            if(BaseDefine.getMobileNumberHideInfo())
            {
                LOG("[AtSmartService] SearchResult getMobileNumberHideInfo before", 0);
                String [] param = _param.get(3).split("#");
                if(param != null) {
                    boolean isHide = false;
                    int paramLength = param.length;
                    if(BaseDefine.SET_COMPANY == 5 || BaseDefine.SET_COMPANY == 32) {
                        int index = BaseDefine.getPersonInfoAgree(getApplicationContext());
                        LOG("[AtSmartService] SearchResult getPersonInfoAgree value:" + index, 0);
                        if(index != 0 && param != null) {
                            if(param[index].equals("N")) {
                                isHide = true;
                                LOG("[AtSmartService] SearchResult getPersonInfoAgree name:" + param[0] + " hide set. phone & email", 0);
                            }
                            else {
                                isHide = false;
                                LOG("[AtSmartService] SearchResult getPersonInfoAgree name:" + param[0] + " show set. phone & email", 0);
                            }
                        }
                    }

                    String resultString = "";
                    for(int idx  = 0; idx < paramLength; idx++)
                    {
                        if(resultString.equals("") == false) resultString += "#";
                        if(BaseDefine.SET_COMPANY == 5 || BaseDefine.SET_COMPANY == 32 )
                        {
                            if(isHide) {
                                if(idx != 5 && idx != 6) {
                                    resultString += param[idx];
                                }
                                else {
                                    resultString += "";
                                }
                            }
                            else {
                                resultString += param[idx];
                            }
                        }
                        else if(BaseDefine.SET_COMPANY == 47) {
                            if(idx == 5) {
                                resultString += "";
                            }
                            else if(idx == 3) {
                                String phoneValue = param[idx];
                                if(phoneValue.length() > 4) {
                                    phoneValue = phoneValue.substring(phoneValue.length() - 4);
                                }
                                resultString += phoneValue;
                            }
                            else {
                                resultString += param[idx];
                            }
                        }
                        else if(BaseDefine.SET_COMPANY == 49) {
                            if(idx == 5 || idx == 6) {
                                resultString += "";
                            }
                            else {
                                resultString += param[idx];
                            }
                        }
                        else {
                            if(idx != 5) {
                                resultString += param[idx];
                            }
                            else {
                                resultString += "";
                            }
                        }
                    }

                    _param.set(3, resultString);
                    LOG("[AtSmartService] SearchResult getMobileNumberHideInfo after name:" + _param.get(3), 0);
                }
            }

            // The views always get the list, hidden or not. addUser then needs at least nine
            // parameters, with the third and ninth numeric.
            ServiceBinder.sendMessageToViews( MessageDefine.MSG_USER, _param, 0, 0);

            int sortIndex = 0;
            if(_param.size() > 9) {
                sortIndex = Integer.parseInt(_param.get(9));
            }

            OrgManager.getInstance().addUser(_param.get(0), _param.get(1), _param.get(3), Integer.parseInt(_param.get(2)), _param.get(6), Integer.parseInt(_param.get(8)), 0);

            if(_param != null) {
                String userId = _param.get(0);
                String pcIconType = _param.get(2);
                // For this user's own entry, the PC icon from the third parameter and the mobile
                // icon from the ninth are kept in BaseDefine.
                if (userId.equals(BaseDefine.getMyId())) {
                    BaseDefine.myPcIcon = pcIconType;
                    if(_param.size() > 8) {
                        BaseDefine.myMobileIcon = _param.get(8);
                    }
                }
            }
        }
        else if(_command.equals("User"))
        {
            // Same hiding and registration rules as SearchResult.
            if(BaseDefine.getMobileNumberHideInfo())
            {
                LOG("[AtSmartService] User getMobileNumberHideInfo before", 0);
                String [] param = _param.get(3).split("#");
                if(param != null) {
                    boolean isHide = false;
                    int paramLength = param.length;
                    if(BaseDefine.SET_COMPANY == 5 || BaseDefine.SET_COMPANY == 32) {
                        int index = BaseDefine.getPersonInfoAgree(getApplicationContext());
                        LOG("[AtSmartService] User getPersonInfoAgree value:" + index, 0);
                        if(index != 0 && param != null) {
                            if(param[index].equals("N")) {
                                isHide = true;
                                LOG("[AtSmartService] User getPersonInfoAgree name:" + param[0] + " hide set. phone & email", 0);
                            }
                            else {
                                isHide = false;
                                LOG("[AtSmartService] User getPersonInfoAgree name:" + param[0] + " show set. phone & email", 0);
                            }
                        }
                    }

                    String resultString = "";
                    for(int idx  = 0; idx < paramLength; idx++)
                    {
                        if(resultString.equals("") == false) resultString += "#";
                        if(BaseDefine.SET_COMPANY == 5 || BaseDefine.SET_COMPANY == 32 )
                        {
                            if(isHide) {
                                if(idx != 5 && idx != 6) {
                                    resultString += param[idx];
                                }
                                else {
                                    resultString += "";
                                }
                            }
                            else {
                                resultString += param[idx];
                            }
                        }
                        else if(BaseDefine.SET_COMPANY == 47) {
                            if(idx == 5) {
                                resultString += "";
                            }
                            else if(idx == 3) {
                                String phoneValue = param[idx];
                                if(phoneValue.length() > 4) {
                                    phoneValue = phoneValue.substring(phoneValue.length() - 4);
                                }
                                resultString += phoneValue;
                            }
                            else {
                                resultString += param[idx];
                            }
                        }
                        else if(BaseDefine.SET_COMPANY == 49) {
                            if(idx == 5 || idx == 6) {
                                resultString += "";
                            }
                            else {
                                resultString += param[idx];
                            }
                        }
                        else {
                            if(idx != 5) {
                                resultString += param[idx];
                            }
                            else {
                                resultString += "";
                            }
                        }
                    }

                    _param.set(3, resultString);
                    LOG("[AtSmartService] User getMobileNumberHideInfo after name:" + _param.get(3), 0);
                }
            }

            ServiceBinder.sendMessageToViews( MessageDefine.MSG_USER, _param, 0, 0);

            int sortIndex = 0;
            if(_param.size() > 9) {
                sortIndex = Integer.parseInt(_param.get(9));
            }

            OrgManager.getInstance().addUser(_param.get(0), _param.get(1), _param.get(3), Integer.parseInt(_param.get(2)), _param.get(6), Integer.parseInt(_param.get(8)), 0);

            if(_param != null) {
                String userId = _param.get(0);
                String pcIconType = _param.get(2);
                if (userId.equals(BaseDefine.getMyId())) {
                    BaseDefine.myPcIcon = pcIconType;
                    if(_param.size() > 8) {
                        BaseDefine.myMobileIcon = _param.get(8);
                    }
                }
            }
        }
        else if(_command.equals("MyFolder"))
        {
            // Same hiding as User, except that entries whose third parameter is "6" are left
            // unchanged, and setting 49 has no case here, so it blanks only field 5.
            if(BaseDefine.getMobileNumberHideInfo() == true && _param.get(2).equals("6") == false)  // 6 타입은 제외시킨다.
            {
                LOG("[AtSmartService] MyFolder getMobileNumberHideInfo before", 0);
                String [] param = _param.get(3).split("#");
                if(param != null) {

                    boolean isHide = false;
                    int paramLength = param.length;
                    if(BaseDefine.SET_COMPANY == 5 || BaseDefine.SET_COMPANY == 32) {
                        int index = BaseDefine.getPersonInfoAgree(getApplicationContext());
                        LOG("[AtSmartService] MyFolder getPersonInfoAgree value:" + index, 0);
                        if(index != 0 && param != null) {
                            if(param[index].equals("N")) {
                                isHide = true;
                                LOG("[AtSmartService] MyFolder getPersonInfoAgree name:" + param[0] + " hide set. phone & email", 0);
                            }
                            else {
                                isHide = false;
                                LOG("[AtSmartService] MyFolder getPersonInfoAgree name:" + param[0] + " show set. phone & email", 0);
                            }
                        }
                    }

                    String resultString = "";
                    for(int idx  = 0; idx < paramLength; idx++)
                    {
                        if(resultString.equals("") == false) resultString += "#";
                        if(BaseDefine.SET_COMPANY == 5 || BaseDefine.SET_COMPANY == 32 )
                        {
                            if(isHide) {
                                if(idx != 5 && idx != 6) {
                                    resultString += param[idx];
                                }
                                else {
                                    resultString += "";
                                }
                            }
                            else {
                                resultString += param[idx];
                            }
                        }
                        else if(BaseDefine.SET_COMPANY == 47) {
                            if(idx == 5) {
                                resultString += "";
                            }
                            else if(idx == 3) {
                                String phoneValue = param[idx];
                                if(phoneValue.length() > 4) {
                                    phoneValue = phoneValue.substring(phoneValue.length() - 4);
                                }
                                resultString += phoneValue;
                            }
                            else {
                                resultString += param[idx];
                            }
                        }
                        else {
                            if(idx != 5) {
                                resultString += param[idx];
                            }
                            else {
                                resultString += "";
                            }
                        }
                    }

                    _param.set(3, resultString);
                    LOG("[AtSmartService] MyFolder getMobileNumberHideInfo after", 0);
                }
            }

            // Exactly five parameters add a folder entry; any other count updates that user's info
            // string.
            if(_param.size() == 5)
            {
                OrgManager.getInstance().addMyFolder(_param.get(0), _param.get(1), _param.get(3), _param.get(4));
            }
            else
            {
                OrgManager.getInstance().setUserInfo(_param.get(0), _param.get(3));
            }

            // myFolderinfo 에서 내 모바일정보가 들어온다.
            if(_param.size() > 8 ) {
                // This user's own mobile icon is taken from the ninth parameter when present.
                if(StringUtil.isMe(_param.get(0))) {
                    BaseDefine.myMobileIcon = _param.get(8);
                }
            }

            ServiceBinder.sendMessageToViews( MessageDefine.MSG_MYFOLDER, _param,0,0);
        }
        else if(_command.equals("MyFolderEnd"))
        {
            ServiceBinder.sendMessageToViews( MessageDefine.MSG_MYFOLDER_END,  null,0,0);
        }
        else if(_command.equals("Icon"))
        {
            // Forwarded first. A two-parameter line sets the user's icon as an int, and for this
            // user also updates myPcIcon.
            ServiceBinder.sendMessageToViews( MessageDefine.MSG_ICON, _param,0,0);
            if(_param.size() == 2)
            {
                OrgManager.getInstance().setUserIcon(_param.get(0), Integer.parseInt(_param.get(1)));
            }

            if(_param != null && _param.get(0).equals(BaseDefine.getMyId())) {
                BaseDefine.myPcIcon = _param.get(1);
            }
        }
        else if(_command.equals("Nick") && _param.size() >= 1)
        {
            // A missing nickname is padded with "", so a one-parameter Nick clears the nickname.
            // This user's nickname is also stored in memory and in config.
            if(_param.size() == 1)
                _param.add("");

            try
            {
                if (StringUtil.isMe(_param.get(0)))
                {
                    BaseDefine.setMyNickName(_param.get(1));
                    Database.instance().updateConfig("USERNICKNAME", _param.get(1));
                }
            }catch(Exception e)
            {   ULog.e(TAG,"[AtSmartService] Nickname Exception",e);}

            if(_param.size() == 2)
            {
                OrgManager.getInstance().setUserNick(_param.get(0), _param.get(1));
            }
            String[] temp = new String[2];
            // The views get the id in its concurrent form together with the nickname.
            temp[0] = StringUtil.getConcurrentId(_param.get(0));
            temp[1] = _param.get(1);
            ServiceBinder.sendMessageToViews( MessageDefine.MSG_NICK, temp ,0,0);
        }
        else if(_command.equals("PhoneStatus"))
        {
            ServiceBinder.sendMessageToViews( MessageDefine.MSG_PHONESTATUS, _param,0,0);
        }
        else if(_command.equals("MobileICN"))
        {
            // For this user's own id the second parameter becomes the mobile icon; the list is
            // always forwarded.
            if(_param.size() > 1) {
                if(StringUtil.isMe(_param.get(0))) {
                    BaseDefine.myMobileIcon = _param.get(1);
                }
            }
            ServiceBinder.sendMessageToViews( MessageDefine.MSG_MOBILEICON, _param,0,0);
        }
        else if(_command.equals("OrganizationEnd"))
        {
            ServiceBinder.sendMessageToViews( MessageDefine.MSG_ORGANIZATIONEND, _param,0,0);
        }
        else if(_command.equals("SearchEnd"))
        {
            ServiceBinder.sendMessageToViews( MessageDefine.MSG_SEARCHEND, null,0,0);
        }
        else if(_command.equals("USER_DETAIL"))
        {
            ServiceBinder.sendMessageToViews( MessageDefine.MSG_USER_DETAIL, _param,0,0);
        }
        else if(_command.equals("RoomInfo"))
        {
            ServiceBinder.sendMessageToViews( MessageDefine.MSG_RESPONSE_ROOMINFO, _param,0,0);
        }
        else
        {
            // Unknown commands are only logged, with each parameter in brackets, so [a,b] appears
            // as "[a][b]".
            StringBuilder list = new StringBuilder();
            for (int i=0;i<_param.size();i++){
                list.append("[").append(_param.get(i)).append("]");
            }
            Log.d(TAG, "Command : " + _command + ", param(" + _param.size() +") : " + list);
        }
    }

    protected void deleteAllChat(String roomId) {
        try {
            Log.d(this.TAG, "deleteAllChat roomId:" + roomId);
            ArrayList<ArrayList<String>> result = Database.instance().selectChatContentOrder(roomId);
            if (result != null && result.size() > 0) {
                int size = result.size();
                Log.d(this.TAG, "deleteAllChat roomId:" + roomId + ", loopSize:" + size);
                for (int i = 0; i < size; i++) {
                    ArrayList<String> item = result.get(i);
                    String chatId = item.get(0);
                    String content = item.get(6);
                    String ext = content.substring(content.lastIndexOf(46) + 1);
                    Log.d(this.TAG, "deleteAllChat roomId:" + roomId + ", i:" + i + ", chatId:" + chatId + ", content:" + content + ", ext:" + ext);
                    if (content.indexOf("ATTACH://") >= 0) {
                        if (ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg") || ext.equalsIgnoreCase("gif") || ext.equalsIgnoreCase("png") || ext.equalsIgnoreCase("bmp") || ext.equalsIgnoreCase("webp")) {
                            File saveFileSmall = new File(getFilesDir(), "small_" + chatId + content.substring(content.lastIndexOf(46)));
                            if (saveFileSmall.exists()) {
                                saveFileSmall.delete();
                            }
                            File saveFile = new File(getFilesDir(), chatId + content.substring(content.lastIndexOf(46)));
                            if (saveFile.exists()) {
                                saveFile.delete();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(this.TAG, e.getMessage(), e);
        }
    }

    protected void deleteAllImage() {
        try {
            // Same file rule as deleteAllChat, applied to every stored chat row, with null rows
            // skipped; any error is logged and ends the loop.
            ArrayList<ArrayList<String>> result = Database.instance().selectChatContent((String) null);
            for (int i = 0; i < result.size(); i++) {
                ArrayList<String> item = result.get(i);
                if (item != null) {
                    String ext = item.get(6).substring(item.get(6).lastIndexOf(46) + 1);
                    if (item.get(6).indexOf("ATTACH://") >= 0) {
                        if (ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg") || ext.equalsIgnoreCase("gif") || ext.equalsIgnoreCase("png") || ext.equalsIgnoreCase("bmp") || ext.equalsIgnoreCase("webp")) {
                            File saveFileSmall = new File(getFilesDir(), "small_" + item.get(0) + item.get(6).substring(item.get(6).lastIndexOf(46)));
                            if (saveFileSmall.exists()) {
                                saveFileSmall.delete();
                            }
                            File saveFile = new File(getFilesDir(), item.get(0) + item.get(6).substring(item.get(6).lastIndexOf(46)));
                            if (saveFile.exists()) {
                                saveFile.delete();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            ULog.e(this.TAG, "deleteAllImage", e);
        }
    }

    public void recordSetting(boolean isOn) {
        // Acts only with the FMC module. When call recording is not allowed it always reports "N",
        // whatever was asked.
        if (BaseDefine.getFmcModule()) {
            if (!BaseDefine.isUseRecordCall()) {
                ServiceBinder.sendMessageToViews(MessageDefine.MSG_RECORD_SET, "N", 0, 0);
                return;
            }
            Log.d("AtSmart", "AtTalkService recordSetting isOn:" + isOn);
            if (isOn) {
                ServiceBinder.sendMessageToViews(MessageDefine.MSG_RECORD_SET, "Y", 0, 0);
            } else {
                ServiceBinder.sendMessageToViews(MessageDefine.MSG_RECORD_SET, "N", 0, 0);
            }
        }
    }

    public void btHeadsetSetting(boolean isOn) {
        // Acts only with the FMC module and reports Y or N to the views.
        if (BaseDefine.getFmcModule()) {
            Log.d("AtSmart", "AtTalkService bloothSetting isOn:" + isOn);
            if (isOn) {
                ServiceBinder.sendMessageToViews(MessageDefine.MSG_BLOOTH_SET, "Y", 0, 0);
            } else {
                ServiceBinder.sendMessageToViews(MessageDefine.MSG_BLOOTH_SET, "N", 0, 0);
            }
        }
    }

    public void personalAgree() {
        // Sends consent as "PERSONALAGREE\t<id>\tTRUE".
        send("PERSONALAGREE\t" + BaseDefine.getMyId() + "\tTRUE");
    }

    public void userMobileInfo() {
        // The packet holds id, "Android(<release>)", device model and app version, followed by the
        // constant fields LTE, 1 and speechQuality.
        send("MOBILEINFO\t" + BaseDefine.getMyId() + "\t" + ("Android(" + Build.VERSION.RELEASE + ")") + "\t" + Build.MODEL + "\t" + BaseDefine.VERSION + "\tLTE\t1\tspeechQuality");
    }

    public void userStateInfo() {
        // Reads the stored state on a background thread and posts it to MSG_SEND_STATE, so the
        // packet is built and sent on the main thread. A stored "3" sends "MobileICN\t<id>\t3";
        // with no id nothing is posted.
        new Thread(new Runnable() {
            public void run() {
                try {
                    if (!BaseDefine.getMyId().equals("")) {
                        int state = 1;
                        String myStateInfo = Database.instance().selectConfig("STATEINFO");
                        // An empty or missing value is saved as "1", and state keeps its initial
                        // value of 1.
                        if (myStateInfo == null || myStateInfo.equals("")) {
                            Database.instance().updateConfig("STATEINFO", "1");
                        } else if (myStateInfo.equals("1")) {
                            state = 1;
                        } else if (myStateInfo.equals("2")) {
                            state = 2;
                        } else if (myStateInfo.equals("3")) {
                            state = 3;
                        } else if (myStateInfo.equals("4")) {
                            state = 4;
                        } else if (myStateInfo.equals("5")) {
                            state = 5;
                        } else {
                            // any other stored value is treated as state 0
                            state = 0;
                        }
                        Message msg = new Message();
                        msg.what = MessageDefine.MSG_SEND_STATE;
                        msg.obj = Integer.toString(state);
                        m_Handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    EXCEPTION(e);
                }
            }
        }).start();
    }

    public void EXCEPTION(Throwable e) {
        // Writes only the exception's text to the debug log; the stack trace is not logged.
        Log.d(this.TAG, "service exception e:" + e.toString());
    }

    public void LOG(String message, int level) {
        // The level argument is ignored, and every message goes to the debug log under TAG.
        Log.d(this.TAG, "service log msg:" + message);
    }

    public void AddWaitResponse(String message, int messageId) {
        // A second call with the same message replaces the earlier id.
        this.mapWaitResponse.put(message, messageId);
    }

    public int GetWaitResponse(String message) {
        // Returns -1 for unknown messages; nothing here removes entries, so a stored id stays
        // until it is replaced.
        if (this.mapWaitResponse.containsKey(message)) {
            return this.mapWaitResponse.get(message);
        }
        return -1;
    }

    /**
     * Holds one parsed line, its command and parameter list, while it waits in ProcessThread's
     * queue.
     */
    class Command {
        public String command;
        public ArrayList<String> param;

        public Command(String _command, ArrayList<String> _param) {
            this.command = _command;
            this.param = _param;
        }
    }
}
