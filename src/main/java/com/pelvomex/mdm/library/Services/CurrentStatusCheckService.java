package com.pelvomex.mdm.library.Services;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.pelvomex.mdm.library.MDMLib;
import com.pelvomex.mdm.library.NotificationResources;
import com.pelvomex.mdm.library.AppIconUtils;

import java.util.Locale;

public class CurrentStatusCheckService
	extends Service
{
	static final String TAG = "MDMLib_" + CurrentStatusCheckService.class.getSimpleName();

	private Context		context						= null;
	protected Thread	thread						= null;
	boolean				controlled					= false;
	boolean				showNotification			= true;
	String				notificationMessage			= null;
	int					requestType					= -1;
	MDMLib				mdmLib						= null;

	private Runnable	controlRunnable				= new ControlLoopRunnable(this);

	private StatusCheckListener	statusListener		= new StatusListenerImpl(this);

	private Notification createNotification(String message)
	{
		Notification.Builder builder = null;
		if (26 <= Build.VERSION.SDK_INT)
		{
			builder = new Notification.Builder(this, getString(NotificationResources.default_notification_channel_id));
		}
		else
		{
			builder = new Notification.Builder(this);
		}

		String label = "";
		try
		{
			label = getPackageManager().getApplicationInfo(getPackageName(), 0).loadLabel(getPackageManager()).toString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		Bitmap bitmap = AppIconUtils.getAppIcon(getBaseContext(), getPackageName());
		if (bitmap != null)
		{
			builder.setLargeIcon(bitmap);
		}

		builder.setContentText(TextUtils.isEmpty(message) ? String.format(Locale.getDefault(), getString(NotificationResources.noti_message_app_was_running), label) : message);
		builder.setSmallIcon(mdmLib.getNotificationIconResId() >= 0 ? mdmLib.getNotificationIconResId() : android.R.drawable.ic_dialog_info);

		return builder.build();
	}

	final synchronized void applyStatus(boolean oldValue, boolean newValue)
	{
		if (oldValue != newValue)
		{
			controlled = newValue;
			mdmLib.requestStatusCheck(getBaseContext(), statusListener);
		}
	}

	final Context getAppContext()
	{
		return context;
	}

	private synchronized void startControl2()
	{
		Log.d(TAG, "startControl()");
		if (thread == null || !thread.isAlive())
		{
			thread = new Thread(controlRunnable);
			thread.start();
		}
	}

	private synchronized void stopControl2()
	{
		Log.d(TAG, "stopControl()");
		if (thread != null)
		{
			thread.interrupt();
			thread = null;
		}
		mdmLib.cancelStatusCheck(getAppContext(), statusListener);
	}

	public CurrentStatusCheckService()
	{
		super();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		context = getApplicationContext();
		mdmLib = MDMLib.getInstance(context, null, null);

		if (26 <= Build.VERSION.SDK_INT)
		{
			startForeground(10, createNotification(null));
		}
	}

	@Override
	public void onDestroy()
	{
		Log.d(TAG, "onDestroy()");
		if (requestType != 12)
		{
			Log.w(TAG, "Restart service by abnormal service stop.");
			if (thread != null)
			{
				thread.interrupt();
				thread = null;
			}

			if (showNotification)
			{
				mdmLib.restartStatusCheck(getAppContext(), notificationMessage);
			}
			else
			{
				mdmLib.restartStatusCheckWithoutNotification(getAppContext());
			}
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			requestType = intent.getIntExtra("requestType", 10);
			// intent가 없는 경우를 방어하기 위해 default값을 우선 true로 세팅해두고, intent가 있는 경우 처리하도록 함.
			showNotification = intent.getBooleanExtra("showNotification", true);
			notificationMessage = intent.getStringExtra("notificationMessage");
		}

		if (requestType == 11)
		{
			startControl2();
		}
		else if (requestType == 12)
		{
			stopControl2();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
