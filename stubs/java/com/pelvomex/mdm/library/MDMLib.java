/*
 * Stand-in for the pelvomex MDM library's entry class (com.pelvomex.mdm.library.MDMLib), with the members
 * CurrentStatusCheckService and its companions call. The MDM agent and server can't be had: the status checked
 * here is whether a device administrator is active on the device (DevicePolicyManager), and a restart starts
 * CurrentStatusCheckService again with the control loop on (requestType 11).
 */
package com.pelvomex.mdm.library;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.pelvomex.mdm.library.Services.CurrentStatusCheckService;
import com.pelvomex.mdm.library.Services.StatusCheckListener;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class MDMLib
{
	static final String TAG = "MDMLib";

	private static MDMLib instance = null;

	private final Context context;
	private int notificationIconResId = -1;
	private String notificationMessage = null;
	private final ExecutorService checker = Executors.newSingleThreadExecutor();
	private final Map<StatusCheckListener, Future<?>> pending = new ConcurrentHashMap<>();

	private MDMLib(Context context)
	{
		this.context = context.getApplicationContext();
	}

	/**
	 * The icon and the notification text are kept from the first call that gives them (null keeps what is set).
	 */
	public static synchronized MDMLib getInstance(Context context, Integer notificationIconResId, String notificationMessage)
	{
		if (instance == null)
		{
			instance = new MDMLib(context);
		}
		if (notificationIconResId != null)
		{
			instance.notificationIconResId = notificationIconResId;
		}
		if (notificationMessage != null)
		{
			instance.notificationMessage = notificationMessage;
		}
		return instance;
	}

	public int getNotificationIconResId()
	{
		return notificationIconResId;
	}

	/** True while a device administrator is active on the device. */
	public boolean isControlled(Context context)
	{
		DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		List<ComponentName> admins = dpm == null ? null : dpm.getActiveAdmins();
		return admins != null && !admins.isEmpty();
	}

	/** Checks the status on a worker thread and reports it to the listener, unless cancelled first. */
	public void requestStatusCheck(final Context context, final StatusCheckListener listener)
	{
		pending.put(listener, checker.submit(new Runnable()
		{
			@Override
			public void run()
			{
				boolean controlled = isControlled(context);
				pending.remove(listener);
				listener.onStatusChecked(controlled);
			}
		}));
	}

	public void cancelStatusCheck(Context context, StatusCheckListener listener)
	{
		Future<?> check = pending.remove(listener);
		if (check != null)
		{
			check.cancel(true);
		}
	}

	public void restartStatusCheck(Context context, String message)
	{
		start(context, true, message != null ? message : notificationMessage);
	}

	public void restartStatusCheckWithoutNotification(Context context)
	{
		start(context, false, null);
	}

	private void start(Context context, boolean showNotification, String message)
	{
		Log.d(TAG, "restart status check, notification " + showNotification);
		Intent intent = new Intent(context, CurrentStatusCheckService.class);
		intent.putExtra("requestType", 11);
		intent.putExtra("showNotification", showNotification);
		intent.putExtra("notificationMessage", message);
		if (26 <= Build.VERSION.SDK_INT)
		{
			context.startForegroundService(intent);
		}
		else
		{
			context.startService(intent);
		}
	}
}
