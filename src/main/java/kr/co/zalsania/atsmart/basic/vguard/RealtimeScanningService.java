/*
 * Runs real-time scanning commands: on create and on every start command it tries to get g.a() set
 * up, then dispatches on the VGUARD extra. START_/STOP_RUNAPP_SCAN turn a 30-second repeating
 * alarm to ProcListGetCompleteReceiver on and off. START_/STOP_INSTAPP_SCAN register and
 * unregister a package-added receiver, and the scan commands hand a parameter list to a new
 * ScanTask. On destroy it tears both down and, unless the last command was a stop, relaunches
 * ScanActivity with an AbnomalExit extra.
 */
package kr.co.zalsania.atsmart.basic.vguard;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.SystemClock;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

import kr.co.sdk.vguard2.a_2;
import kr.co.sdk.vguard2.b;
import kr.co.sdk.vguard2.c;
import kr.co.sdk.vguard2.d;
import kr.co.sdk.vguard2.e;
import kr.co.sdk.vguard2.g;

public class RealtimeScanningService extends Service {

	/**
	 * Holds the last VGUARD extra for onDestroy's relaunch decision; it becomes null when a start
	 * intent lacks the extra.
	 */
	private String scanType = "";
	PackageAddedReceiver packageReceiver;
	/**
	 * Static, so it outlives one service instance; onStartCommand starts the alarm only while this
	 * is null, so a repeated START_RUNAPP_SCAN does nothing until stopRunAppAlarm resets it.
	 */
	static AlarmManager alarmManager;
	private PendingIntent alarmPendingIntent;
	private Intent scanIntent;
	private BroadcastReceiver stopReceiver = new StopMessageReceiver(this);
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.d("VGuard", "[RealtimeScanningService] create");
		// g.a(getApplicationContext()) is tried at most twice while g.a() stays null. Every listed
		// exception is swallowed, so the service still starts and the later null check decides
		// whether commands run.
		if(g.a() == null) {
			try {
				g.a(getApplicationContext());
			}catch(NullPointerException ne) { }
			catch(TimeoutException te) { }
			catch(IOException ie) { }
			catch (b be) { }
			catch (c ce) { }
			catch (a_2 ae) { }
			catch (d ue) { ue.printStackTrace(); }
			catch (e se) { se.printStackTrace(); }
			
			if(g.a() == null){
				
				try {
					g.a(getApplicationContext());
				}catch(NullPointerException ne) { }
				catch(TimeoutException te) { }
				catch(IOException ie) { }
				catch (b be) { }
				catch (c ce) { }
				catch (a_2 ae) { }
				catch (d ue) { ue.printStackTrace(); }
				catch (e se) { se.printStackTrace(); }
			}
		}
		super.onCreate();
		
		//stopmessage 받는 리시버 브로드캐스트 등록
		IntentFilter stopFilter = new IntentFilter();
		stopFilter.addAction("msg_service_stop");
		// Registered only with LocalBroadcastManager, so msg_service_stop must be sent through it
		// from this process to reach stopReceiver.
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(stopReceiver, stopFilter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStart(intent, startId);
		Log.d("VGuard", "[RealtimeScanningService] onStartCommand");
		
		if(g.a() == null) {
			try {
				g.a(getApplicationContext());
			}catch(NullPointerException ne) { }
			catch(TimeoutException te) { }
			catch(IOException ie) { }
			catch (b be) { }
			catch (c ce) { }
			catch (a_2 ae) { }
			catch (d ue) { ue.printStackTrace(); }
			catch (e se) { se.printStackTrace(); }
			
			if(g.a() == null){
				
				try {
					g.a(getApplicationContext());
				}catch(NullPointerException ne) { }
				catch(TimeoutException te) { }
				catch(IOException ie) { }
				catch (b be) { }
				catch (c ce) { }
				catch (a_2 ae) { }
				catch (d ue) { ue.printStackTrace(); }
				catch (e se) { se.printStackTrace(); }
			}
		}
		
		// Commands run only when g.a() is non-null and g.a().c() returns false; otherwise the
		// intent is ignored but the service stays started.
		if(g.a() != null){
			boolean isCached = g.a().c();	
			if(isCached == false){
				// Under START_STICKY the system can restart the service with a null intent, which
				// skips dispatch.
				if(intent != null){
					scanType = intent.getStringExtra("VGUARD");
					Log.d("VGuard", "[RealtimeScanningService] onStartCommand str:"+scanType);
					if(scanType != null) {
						if(scanType.equals("START_RUNAPP_SCAN")) {
							Log.d("VGuard", "[RealtimeScanningService] onStartCommand runapp_alarms_mngr:"+alarmManager);
							if(alarmManager == null){
								startRunAppAlarm();
							}
						}else if(scanType.equals("START_INSTAPP_SCAN")) {
							startInstallWatch();
						}else if(scanType.equals("STOP_RUNAPP_SCAN")) {
							stopRunAppAlarm();
						}else if(scanType.equals("STOP_INSTAPP_SCAN")) {
							stopInstallWatch();
						}
						
						// Each scan request passes ScanTask an untyped list: the service, the scan
						// mode, then optionally the APPPATH string and the OPTION int (default 5).
						// For example, a BR_RUNAPP_SCAN from the receiver becomes [service,
						// "RUNAPP_SCAN", path].
						if(scanType.equals("ROOT_CHECK")) {
							ArrayList<Object> listdata = new ArrayList<Object>();
							listdata.add(this);
							listdata.add("ROOT_CHECK");
							ScanTask task = new ScanTask();
							task.execute(listdata);
						}else if(scanType.equals("BR_RUNAPP_SCAN")) {
							String strResult = intent.getStringExtra("APPPATH");
							Log.d("VGuard", "[RealtimeScanningService] onStartCommand scan path:"+strResult);
							ArrayList<Object> listdata = new ArrayList<Object>();
							listdata.add(this);
							listdata.add("RUNAPP_SCAN");
							listdata.add(strResult);
							ScanTask task = new ScanTask();
							task.execute(listdata);
						}else if(scanType.equals("BR_INSTAPP_SCAN")) {
							String strResult = intent.getStringExtra("APPPATH");
							Log.d("VGuard", "[RealtimeScanningService] onStartCommand scan path:"+strResult);
							ArrayList<Object> listdata = new ArrayList<Object>();
							listdata.add(this);
							listdata.add("INSTAPP_SCAN");
							listdata.add(strResult);
							ScanTask task = new ScanTask();
							task.execute(listdata);
						}else if(scanType.equals("NONUI_SCAN")) {
							String strResult = intent.getStringExtra("APPPATH");
							Log.d("VGuard", "[RealtimeScanningService] onStartCommand scan path:"+strResult);
							int option = intent.getIntExtra("OPTION", 5);
							ArrayList<Object> listdata = new ArrayList<Object>();
							listdata.add(this);
							listdata.add("NONUI_SCAN");
							listdata.add(strResult);
							listdata.add(option);
							ScanTask task = new ScanTask();
							task.execute(listdata);
						}
					}
				}
			}
		}
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY; 
	}

	public void onDestroy() {
		try {
			LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(stopReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(packageReceiver != null) {
			stopInstallWatch();
		}
		if(alarmManager != null) {
			stopRunAppAlarm();
		}
		// The relaunch is skipped only when the last command was STOP_RUNAPP_SCAN or
		// STOP_INSTAPP_SCAN. After START_INSTAPP_SCAN, or with a null or empty scanType,
		// ScanActivity is started with AbnomalExit.
		if(scanType == null || scanType.equals("") || (!scanType.equals("STOP_RUNAPP_SCAN") && !scanType.equals("STOP_INSTAPP_SCAN"))){
			scanIntent = new Intent(getApplicationContext(), ScanActivity.class);
			scanIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			scanIntent.putExtra("AbnomalExit", "AbnomalExit");
			getApplicationContext().startActivity(scanIntent);
		}
		Log.d("VGuard", "[RealtimeScanningService] onDestroy");
		super.onDestroy();
	}

	private void startInstallWatch() {
		// The null check means repeated START_INSTAPP_SCAN commands register only one receiver.
		if(packageReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.intent.action.PACKAGE_ADDED");
			// PACKAGE_ADDED broadcasts carry a package: URI, so without this data scheme the
			// filter would match none of them.
			filter.addDataScheme("package");
			packageReceiver = new PackageAddedReceiver();
			registerReceiver(packageReceiver, filter);
			g.f |= 0x01;
		}
	}

	final void stopInstallWatch() {
		if(packageReceiver !=  null){
			unregisterReceiver(packageReceiver);
		}
		packageReceiver = null;
		// The mask keeps only bit 0x02, so this clears the 0x01 set by startInstallWatch and every
		// other bit except 0x02.
		g.f &= 0x02;
	}

	private void startRunAppAlarm() {
		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		scanIntent = new Intent(this, ProcListGetCompleteReceiver.class);
		alarmPendingIntent = PendingIntent.getBroadcast(this, 0, scanIntent, PendingIntent.FLAG_IMMUTABLE);
		// ELAPSED_REALTIME with a first trigger at the current elapsed time fires at once and then
		// every 30000 ms (30 s); this alarm type does not wake a sleeping device.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), 30000, alarmPendingIntent);
		g.f |= 0x02;
	}
	
	final void stopRunAppAlarm() {
		Log.d("VGuard", "[RealtimeScanningService] FreeRunAppReceiver alarm:"+alarmManager);
		// After a restart these fields can be null. They are rebuilt with the same receiver class,
		// request code 0 and flags, so the new PendingIntent matches the one the alarm was set
		// with and cancel reaches it.
		if(alarmManager == null){
			alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		}
		Log.d("VGuard", "[RealtimeScanningService] FreeRunAppReceiver intent:"+scanIntent);
		if(scanIntent == null){
			scanIntent = new Intent(this, ProcListGetCompleteReceiver.class);
		}
		Log.d("VGuard", "[RealtimeScanningService] FreeRunAppReceiver sender:"+alarmPendingIntent);
		if(alarmPendingIntent == null){
			alarmPendingIntent = PendingIntent.getBroadcast(this, 0, scanIntent, PendingIntent.FLAG_IMMUTABLE);
		}
		// Cancelling both the alarm and the PendingIntent, then nulling the fields, lets a later
		// START_RUNAPP_SCAN pass the null check and schedule a fresh alarm.
		alarmManager.cancel(alarmPendingIntent);
		alarmPendingIntent.cancel();
		alarmManager = null;
		alarmPendingIntent = null;
		scanIntent = null;
		// Keeps only bit 0x01, clearing the 0x02 set by startRunAppAlarm.
		g.f &= 0x01;
	}
}
