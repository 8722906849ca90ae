package kr.co.zalsania.attalk.service;

import android.app.Service;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedQueue;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.codec.AmCodec;
import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.base.util.StringUtil;
import kr.co.zalsania.attalk.base.util.ULog;

public class AtTalkService extends Service
{
	protected String TAG = "AtTalkServiceTAG";
	protected String SOCKET_TAG = "AtTalkServiceSocketTAG";
	protected static AtTalkService instance = null;
	/**
	 * These flags are static, so they are shared across service instances and visible without a
	 * bound service.
	 */
	public static boolean isServiceRunning = false;
	public static boolean isConnectionReady = false;
	public static String connectedId;
	public static AtTalkServiceCustomProtocol customProtocol = null;
	public static LoginProcessor loginProcessor = null;
	public boolean isLoginComplete = false;
	public AtTalkServiceSocket sc = null;
	protected final IBinder binder = new LocalBinder();
	protected AmCodec codec = null;
	public boolean RESERVED_MESSAGE_RCV = false;
	protected ArrayList<String> successArray = null;

	protected Timer disconnectTimer = null;

	public boolean appPaused = false;
	protected HashMap<String, Integer> mapWaitResponse = new HashMap<String, Integer>();

	protected static OnSessionIdChangedListener sessionIdChangedListener = null;

	/**
	 * Holds the fields of a Message so a request can be queued in msgQueue and rebuilt later.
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
			// Builds a fresh Message on every call, so each rebuilt message can be posted on its
			// own.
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
	protected ConcurrentLinkedQueue<ServiceMessage> msgQueue = null;

	/**
	 * Bound clients get the service handler from here and post their requests to it.
	 */
	public class LocalBinder extends Binder
	{
		public Handler getServiceHandler()
		{
			return m_Handler;
		}
	}

	/**
	 * Runs on the main looper, so every request below is handled one at a time on the UI thread.
	 * Any exception, such as a wrong obj type or a list that is too short, reaches the outer catch
	 * and that request is dropped.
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
					if (customProtocol != null)
					{
						// A custom protocol can veto the login by returning false.
						if (customProtocol.Passport_Process() == false)
						{
							return;
						}
					}
					Log.d("asdf", "attalkservice passport");
					// A login starts only when no socket exists, so a repeated passport never
					// opens a second connection.
					if (sc == null)
					{
						loginProcess();
					}
				}
				else if (msg.what == MessageDefine.MSG_NOSESSION_RECONNECT_DELAY)
				{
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
					// The buddy request carries only the own id, and msg.obj is ignored.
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
					Log.d(TAG, "service hi test MSG_GMS_REFRESH token " + BaseDefine.gmsToken);
					BaseDefine.LOG(BaseDefine.context, TAG, "HI token has, MSG_GMS_REFRESH token:" + BaseDefine.gmsToken + ", id:" + BaseDefine.encryptor.getSender(BaseDefine.getMyId(), sc.customProtocol.getSecretId()), 0);
					// HI packet fields are "HI", the encoded sender id, "Android" and the push
					// token. This needs sc and its customProtocol to be set, unlike
					// MSG_SEND_TALK_TO_SERVER, which falls back to an empty secret id.
					String packet = "HI" + "\t" + BaseDefine.encryptor.getSender(BaseDefine.getMyId(), sc.customProtocol.getSecretId()) + "\t" + "Android" + "\t"
					        + BaseDefine.gmsToken;
					send(packet);
				}
				else if (msg.what == MessageDefine.MSG_SEND_TALK_TO_SERVER)
				{
					String[] str = (String[]) msg.obj;
					// str[0] is the header field. In str[1] every "$userId" is replaced by the
					// encoded sender id, which is built from an empty secret id when there is no
					// socket or protocol.
					String packet = "NOTIFY" + "\t" + str[0] + "\t" + str[1].replace("$userId", BaseDefine.encryptor.getSender(BaseDefine.getMyId(), sc != null && sc.customProtocol != null ? sc.customProtocol.getSecretId() : ""));
					send(packet);
				}
				else if (msg.what == MessageDefine.MSG_SEND_NICK)
				{
					String nick = (String) msg.obj;
					String packet = "Nick" + "\t" + nick;
					send(packet);
				}
				else if (msg.what == MessageDefine.MSG_PASSWORD_CHANGE)
				{
					String pwd = (String) msg.obj;
					send(pwd);
				}
				else if (msg.what == MessageDefine.MSG_REGISTER)
				{
					Log.d(TAG, "service hi test MSG_REGISTER token " + BaseDefine.gmsToken);
					BaseDefine.LOG(BaseDefine.context, TAG, "HI token has, MSG_REGISTER token:" + BaseDefine.gmsToken + ", id:" + BaseDefine.encryptor.getSender(BaseDefine.getMyId(), sc.customProtocol.getSecretId()), 0);
					// Builds the same HI packet as MSG_GMS_REFRESH, with the same need for sc and
					// its customProtocol.
					String packet = "HI" + "\t" + BaseDefine.encryptor.getSender(BaseDefine.getMyId(), sc.customProtocol.getSecretId()) + "\t" + "Android" + "\t"
					        + BaseDefine.gmsToken;
					send(packet);
				}
				else if (msg.what == MessageDefine.MSG_CHECKRESERVED)
				{
					send("hi");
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
					String DateTime = StringUtil.getNowDateTime();
					// Prefixes the payload with a read-complete tag stamped with the current time,
					// giving "NOTIFY\t[RC]_<now>\t<packet>".
					String sendPacket = "NOTIFY" + "\t" + "[RC]" + "_" + DateTime + "\t" + packet;
                    send(sendPacket);
                }
                else if(msg.what == MessageDefine.MSG_RESTART_SERVICE)
                {
                    if(sc != null)
                    {
                        // This locks the Handler instance, not the service, because the block sits
                        // inside the anonymous Handler. isLoginComplete is cleared before close()
                        // and sc is nulled last, so a later MSG_PASSPORT will log in again.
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
                    // Each MYFOLDER branch prefixes the command name and a tab to the caller's
                    // payload.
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
                    Log.d(TAG, "AtTalkService handler MSG_SEND_STATE");
                    String packet = (String) msg.obj;
                    // A null or empty state is only logged and nothing is sent.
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
					// The flag is stored as "N" or "Y" under ISSCREENVISIBLE, and nothing is sent
					// to the server.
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
						// The running flag is cleared before the socket is closed. If close()
						// throws, the exception goes to EXCEPTION and stopSelf() is not reached.
						isServiceRunning = false;
						Log.d("AtTalkServiceSocketTAG", "g_bFinish : false2");

                        if (sc != null) ((AtTalkServiceSocket) sc).isLoginComplete = false;
                        Log.d("LaunchTimer", "logout2");
                        synchronized (this)
						{
                            if (sc != null) {
                                ((AtTalkServiceSocket) sc).isLoginComplete = false;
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
					String id = BaseDefine.getMyId();
					try
					{
						// Nothing is sent while the own id is null or empty, because the packet
						// carries it as its second field.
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
					String packet = "MvoipDefaultPwd" + "\t" + BaseDefine.getMyId();
					send(packet);
				}
				else if (msg.what == MessageDefine.MSG_CHANGE_JOB_PSS)
				{
					List<String> job = (List<String>) msg.obj;
					Log.d(TAG, "testmode1 MSG_CHANGE_JOB_PSS job:" + job.toString());
					// Needs two entries, giving "setUserInfo\t<job[0]>\t<sender>\tjob\t<job[1]>".
					String packet = "setUserInfo" + "\t" + job.get(0) + "\t" + BaseDefine.encryptor.getSender(BaseDefine.getMyId(), sc.customProtocol.getSecretId()) + "\t"
					        + "job" + "\t" + job.get(1);
					send(packet);
				}
				else if (msg.what == MessageDefine.MSG_WORK_STATUS)
				{
					List<String> info = (List<String>) msg.obj;
					Log.d(TAG, "MSG_WORK_STATUS info:" + info.toString());
					// Needs four entries, paired as index 0 with 2 for "work" and index 1 with 3
					// for "workTime". The two packets are always sent in that order.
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
					String packet = "RoomInfo" + "\t" + (String) msg.obj;
					send(packet);
				}
				else if (msg.what == MessageDefine.MSG_SEND_PUSH)
				{
					String[] info = (String[])msg.obj;
					Log.d(TAG, "Param : " + info.length);
					Log.d(TAG, "Param1 : " + info[0]);
					Log.d(TAG, "Param2 : " + info[1]);
					Log.d(TAG, "Param3 : " + info[2]);
					Log.d(TAG, "Param4 : " + info[3]);
					Log.d(TAG, "Param5 : " + info[4]);
					// Needs at least five entries. Entries 1 and 2 swap places in the packet,
					// entry 3 is only logged, and the packet ends with a tab and a form feed.
					// Example: {a,b,c,d,e} gives "SendPush\ta\t<myName>\tc\tb\te\t<myId>\t\f".
					String packet ="SendPush\t" + info[0] + "\t" + BaseDefine.getMyName() + "\t" + info[2] + "\t" + info[1] + "\t" + info[4] + "\t" + BaseDefine.getMyId() + "\t\f";
					send(packet);
				}
				else if (msg.what == MessageDefine.MSG_SET_PIN)
				{
					List<String> info = (List<String>) msg.obj;

					// Needs two entries, with the encoded sender id placed between them.
					String packet = "SetPin" + "\t" + info.get(0) + "\t" + BaseDefine.encryptor.getSender(BaseDefine.getMyId(), sc.customProtocol.getSecretId()) + "\t"
					        + info.get(1);
					send(packet);
				}
				else if (msg.what == MessageDefine.MSG_PASSWORD_CHANGE_PSS)
				{
					List<String> info = (List<String>) msg.obj;

					// Needs three entries. Index 0 comes before the sender id, and indexes 1 and 2
					// follow it.
					String packet = "setUserPassword" + "\t" + info.get(0) + "\t" + BaseDefine.encryptor.getSender(BaseDefine.getMyId(), sc.customProtocol.getSecretId()) + "\t"
					        + info.get(1) + "\t" + info.get(2);
					send(packet);
				}
				else if (msg.what == MessageDefine.MSG_VALIDATE_PIN)
				{
					List<String> info = (List<String>) msg.obj;

					// Needs two entries, in the same layout as SetPin.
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
}
