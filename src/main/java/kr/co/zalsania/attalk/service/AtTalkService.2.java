package kr.co.zalsania.attalk.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.codec.AmCodec;
import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.base.util.AppUtil;
import kr.co.zalsania.attalk.base.util.StringUtil;
import kr.co.zalsania.attalk.base.util.ULog;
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
	// sc는 외부에서 접근할 수 있으며 그로인한 필드 변경이 발생할 수 있음
    public AtTalkServiceSocket sc = null;
    
    protected final IBinder binder = new LocalBinder();
    
    protected AmCodec codec = null;
    
    public boolean RESERVED_MESSAGE_RCV = false;
    
    public boolean appPaused = false;
	
	protected ConcurrentLinkedQueue<ServiceMessage> msgQueue = null;
	
	public class ServiceMessage
	{
		public int what, arg1, arg2;
		public Object obj;
		
		public ServiceMessage(int what, Object obj, int arg1, int arg2)
		{
			this.what = what;
			this.obj = obj;
			this.arg1 = arg1;
			this.arg2 = arg2;
		}
		
		public Message getMessage()
		{
			Message message = new Message();
			message.what = what;
			message.obj = obj;
			message.arg1 = arg1;
			message.arg2 = arg2;
			
			return message;
		}
	}
	
	class ProcessThread extends Thread
	{
		protected ConcurrentLinkedQueue<Command> commands = new ConcurrentLinkedQueue<Command>();
		
		public ProcessThread()
		{
			// The thread starts as soon as it is built, so creating a ProcessThread is enough to
			// begin processing.
			start();
		}
		
		public void process(String command, ArrayList<String> param)
		{
			commands.add(new Command(command, param));
			
			synchronized (this)
			{
				notifyAll();
			}
		}
		
		@Override
		public void run()
		{
			// Sleeps only while the queue is empty, then drains every queued command in order
			// before waiting again.
			while(true)
			{
				if (commands.isEmpty())
				{
					try
					{
						synchronized (this)
						{
							wait();
						}
					}
					catch (InterruptedException e)
					{
					}
				}
				
				while (!commands.isEmpty())
				{
					Command cmd = commands.poll();
					if (cmd != null)
						processInThread(cmd.command, cmd.param);
				}
			}
		}
	}
	
	protected String TAG = "AtTalkServiceTAG";
	protected boolean isReconnecting = false;
	protected ProcessThread processor = null;
	
	protected int requestChannelListCount = 0;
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
					// The "[SecretId]" placeholder in the body is replaced with the sender built
					// from this user's id and the current secret id.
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
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	};

	protected static OnSessionIdChangedListener sessionIdChangedListener = null;
	public static OnSessionIdChangedListener getSessionIdChangedListener()
	{
		return	sessionIdChangedListener;
	}
	public static void setSessionIdChangedListener(OnSessionIdChangedListener listener)
	{
		sessionIdChangedListener = listener;
		// A listener set after the protocol exists receives the current secret id at once.
		if(sessionIdChangedListener != null && AtTalkService.getInstance() != null && AtTalkService.getInstance().sc != null && AtTalkService.getInstance().sc.customProtocol != null)
		{
			Log.d("AtTalkService", "JwtTokenManager setSessionIdChangedListener, onSessionIdChanged call");
			sessionIdChangedListener.onSessionIdChanged(AtTalkService.getInstance().sc.customProtocol.getSecretId());
		}
	}

	protected static AtTalkService instance = null;

	public static AtTalkService getInstance()
	{
		return	instance;
	}

	public boolean isLoginComplete()
	{
		// sc is read once, so a concurrent reset to null between the check and the use cannot
		// affect this call.
		AtTalkServiceSocket socket = sc;
		if(socket == null)
			return false;
		return socket.isLoginComplete;
	}

	/**
	 * Set only on CONFIG_END without the channel-list protocol; separate from the socket's own
	 * flag read by isLoginComplete().
	 */
	public boolean isLoginComplete = false;

	public void AppDestroyed()
	{
		// The socket is closed off the calling thread; the login flag is cleared before close so
		// readers see logged-out first.
		new Thread(){
			@Override
			public void run()
			{
				if(sc != null)
				{
					sc.isLoginComplete = false;
					Log.d(TAG, "destroy call1");
					sc.close();
					sc = null;
				}
				else
					Log.d(TAG, "destroy call2");
			}
		}.start();

	}

	public void AppSuspended()
	{
		appPaused = true;

		BaseDefine.isPause = true;

		new Thread(){
			@Override
			public void run()
			{
				if(sc != null)
				{
					sc.isLoginComplete = false;
					sc.close();
					sc = null;
				}
			}
		}.start();
	}

	public void AppResumed()
	{
		appPaused = false;
		BaseDefine.isPause = false;

		new Thread(){
			@Override
			public void run()
			{
				Log.d("LifeCycleTAG", "AppResumed");
				// Login starts only when no socket exists.
				if(sc == null)
				{
					loginProcess();
				}
			}
		}.start();
	}

	public void addMessage(int what, Object obj, int arg1, int arg2)
	{
		// The queue is created on first use.
		if (msgQueue == null)
			msgQueue = new ConcurrentLinkedQueue<ServiceMessage>();
		
		msgQueue.add(new ServiceMessage(what, obj, arg1, arg2));
	}
	
    public void subscribe(String[] users)
    {
    	try
    	{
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
    		// Wire format is "Subscribe\t<token>\t<json>".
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

	public static AtTalkServiceCustomProtocol customProtocol = null;
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (BaseDefine.context == null)
			BaseDefine.context = getApplicationContext();

		isServiceRunning = true;
		if (codec == null)
			codec = new AmCodec();

		// Login runs on its own thread; sc is checked under the service lock, which loginProcess
		// and connect also take.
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
		
		if (processor == null)
			processor = new ProcessThread();
		
		Log.d("AtSmart", "AtTalkService onStartCommand");
		
		// START_STICKY makes the system recreate the service after it is killed.
		return START_STICKY;
	}
	
    public static boolean isServiceRunning = false;
	
    public void onCreate()
    {
    	super.onCreate();

		sc = null;

		instance = this;

		Log.d("AtTalkServiceSocketTAG", "onCreate");

		IntentFilter localIntentfilter = new IntentFilter();
		localIntentfilter.addAction("SetPin");
		localIntentfilter.addAction("ValidatePin");
		// Registered here and unregistered in onDestroy; only the SetPin and ValidatePin actions
		// are received.
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mBroadcastReceiver, localIntentfilter);
    }

	@Override
	public void onDestroy()
	{
		isServiceRunning = false;
		isLoginComplete = false;
		// The static instance is cleared only when it still points at this service.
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
		Log.d(TAG, "Service onDestroy");
		super.onDestroy();
	}
	
    public IBinder onBind(Intent pintent)
    {
    	return binder;
    }

    public void reconnect()
    {
    	AtTalkServiceSocket socket = sc;
    	if (socket != null)
    		socket.reconnect();
    }

	public static LoginProcessor loginProcessor = null;

    public void loginProcess()
    {
		synchronized (this)
		{
			AppUtil.logCaller("AtTalkServiceSocketTAG");

			synchronized (this)
			{
                if(sc == null)
                {
                    NetworkStatusReceiver.isWifi(AtTalkService.this);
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

					// With a login processor the connection is made on its own thread; otherwise
					// connect runs inline on this thread.
					if(loginProcessor != null)
					{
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
		if (sc != null)
			return;

		boolean IsWiFi = NetworkStatusReceiver.isWifi(AtTalkService.this);

		String id = BaseDefine.getEncodedPerference("LoginInfo", "id");
		BaseDefine.getEncodedPerference("LoginInfo", "password");

		// Returns without creating a socket while isReconnecting is set; callers clear it before
		// calling.
		if (isReconnecting) {
			Log.d("AtTalkServiceSocketTAG", "connect isReconnecting return");
			return;
		}

		// 여기서 소켓 생성
		sc = new AtTalkServiceSocket(BaseDefine.getServerIp(IsWiFi), Integer.parseInt(BaseDefine.getServerPort(IsWiFi)), new AtTalkServiceSocket.AtTalkServiceSocketListner() {
			@Override
			public void onDisconnect(AtTalkServiceSocket sc) {
				Log.d("AtTalkServiceSocketTAG", "onDisconnect at AtTalkService");
				sc.isLoginComplete = false;

				if (sc.customProtocol != null) {
					sc.customProtocol.onDisconnected();
					sc.customProtocol.stopLinger();
				}

				synchronized (AtTalkService.this) {
					if (AtTalkService.this.sc != null) {
						// Only the current socket is cleared, so a late disconnect from an older
						// socket never drops a newer connection.
						if (AtTalkService.this.sc.equals(sc)) {
							AtTalkService.this.sc = null;
						}
					}
				}
			}

			@Override
			public void onConnect(AtTalkServiceSocket sc) {
				sc.setRcvTimeout(42);
				Log.d("AtTalkServiceSocketTAG", "connected");
				sc.setLogDebugMessages(BaseDefine.isDebuggable(AtTalkService.this));
				ServiceBinder.sendMessageToViews(MessageDefine.MSG_CONNECTED, null, 0, 0);

				if (sc.customProtocol != null) {
					// A false result means the socket is open but the pre-HI login failed, so no
					// HI is sent.
					if (!sc.customProtocol.onServerSocketConnected(sc)) {
						//소켓 생성만 되었지 아직 hi 이전 로그인 시도 실패 상태이다.
						return;
					}
				}

				String gToken = BaseDefine.gmsToken;

				// HI is "HI\t<sender>\tAndroid\t<token>\t<uuid>"; without a cached token it is
				// sent later from the token callback.
				if (gToken != null && !gToken.isEmpty()) {
					BaseDefine.LOG(BaseDefine.context, TAG, "connect HI token has, token" + gToken + ", id:" + BaseDefine.encryptor.getSender(id.trim(), sc.customProtocol.getSecretId()), 0);
					String sendMessage = "HI\t" + BaseDefine.encryptor.getSender(id.trim(), sc.customProtocol == null ? "" : sc.customProtocol.getSecretId()) + "\tAndroid" + "\t" + gToken + "\t" + BaseDefine.getUUID(AtTalkService.this);
					send(sendMessage);
				} else {
					AtTalkFirebaseMessagingService.getToken(AtTalkService.this.getApplicationContext(), new OnGmsTokenListener() {
						@Override
						public void OnGmsToken(String refresh, boolean bTokenChanged) {
							BaseDefine.LOG(BaseDefine.context, TAG, "connect HI token null, refresh" + refresh + ", id:" + BaseDefine.encryptor.getSender(id.trim(), sc.customProtocol.getSecretId()), 0);
							String sendMessage = "HI\t" + BaseDefine.encryptor.getSender(id.trim(), sc.customProtocol == null ? "" : sc.customProtocol.getSecretId()) + "\tAndroid" + "\t" + BaseDefine.gmsToken + "\t" + BaseDefine.getUUID(AtTalkService.this);
							send(sendMessage);
						}
					});
				}

				if (sc.customProtocol != null) {
					sc.customProtocol.onConnected(sc);
				}
			}

			@Override
			public void onReceive(String line, AtTalkServiceSocket atTalkSocket) {
				Log.d(TAG, "onReceive : " + line);
				String command = null;
				ArrayList<String> param = new ArrayList<String>();
				// split drops trailing empty fields; "CONFIG_END\tA\tB" gives command "CONFIG_END"
				// and params [A, B], while a line of only tabs gives an empty array, so the
				// command becomes "".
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

				process(command, param);

				if (atTalkSocket.customProtocol != null) {
					String finalCommand = command;
					atTalkSocket.customProtocol.onReceive(finalCommand, param, atTalkSocket, RESERVED_MESSAGE_RCV);

					// On CONFIG_END the custom protocol sees the command first, then lingering
					// starts, user info is marked complete and queued strings are flushed.
					if (finalCommand.equals("CONFIG_END")) {
						atTalkSocket.needWait4Reconnect = true;
						atTalkSocket.customProtocol.startLinger();
						atTalkSocket.setCompleteUserInfo(true);
						atTalkSocket.sendQueueStrings();
					}
				}

				if (command.equals("CONFIG_END")) {
					// With the channel-list protocol, login completion waits for the channel list,
					// requested from the last talk date or a fixed fallback when none is stored;
					// otherwise login is complete right here.
					if (BaseDefine.useGetChannelListProtocol) {
						String updateTime = Database.instance().GetLastTalkDate();
						if (updateTime == null || updateTime.isEmpty())
							updateTime = "19750114000000000";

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
		Log.d(TAG, ">> AtTalkService send:" + sendMessage);
    	
		// Form feed characters are removed before anything reaches the socket.
		sendMessage = sendMessage.replaceAll("\f", "");
        sc.send(sendMessage);
    }

    protected void process(String type, ArrayList<String> param)
    {
    	// The processor is created on demand if onStartCommand has not run yet.
    	if (processor == null)
    		processor = new ProcessThread();
    	
    	processor.process(type, param);
    }
}
