/*
 * Tracks push-to-talk speaking and playback per talker and keeps the chat list refreshing while
 * either is active. The constructor hands pttHandler to Push2TalkAdapter. Push2TalkAdapter then
 * posts the START/STOP/FAIL codes with the talker id in msg.obj. pttHandler runs on the main
 * looper: it updates speakStartTime and recordTime and calls the callback methods. Those methods
 * forward to the OnPttRecordListener and start or cancel a one-second Timer. The Timer's task
 * scans the visible rows of the attached TalkAdapter and posts message 1000 to handler, which
 * calls notifyDataSetChanged on the main thread.
 */
package kr.co.zalsania.attalk.talk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.view.MessengerActivity;
import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.resource.util.TimerManager;
import kr.co.zalsania.attalk.user.useraction.UserActionManager;

public class PttTalkingThread extends Thread implements UserActionManager.PttCallback{

	private final String TAG = "PttTalkingThreadTag";
	
	private static PttTalkingThread instance = null;
	
	/**
	 * Start time in milliseconds for each talker currently speaking or playing; having an entry is
	 * what marks a talker as active.
	 */
	protected ConcurrentHashMap<String, Long> speakStartTime = new ConcurrentHashMap<String, Long>();
	/**
	 * Length in whole seconds of each talker's last finished recording, used once the talker is no
	 * longer active.
	 */
	protected ConcurrentHashMap<String, Integer> recordTime = new ConcurrentHashMap<String, Integer>();
	
	/**
	 * One refresh timer is shared by speaking and playback; null means none is running, and every
	 * creation path checks for null first.
	 */
	private Timer timer = null;
	private TalkAdapter adapter = null;
	private OnPttRecordListener listener = null;
	
	public interface OnPttRecordListener{
		public void onStartRecord(String talkerId);
		public void onStopRecord(String talkerId);
		public void onForceStopRecord(String talkerId);
		public void onStartPlay(String talkerId);
		public void onStopPlay(String talkerId);
	}

	/**
	 * Creates the shared instance on first call.
	 */
	public static PttTalkingThread getInstance(){
		if(instance == null)
			instance = new PttTalkingThread();
		
		return instance;
	}
	
	public PttTalkingThread(){
		Push2TalkAdapter.setCallback(pttHandler);
	}
	
	public boolean isPttPlayPaused(Context context, String talkerId, String talkerName) {
		return UserActionManager.getInstance().isPttPlayPaused(context, talkerId, talkerName);
	}
	
	public float getPttPlayPosition(Context context, String talkerId, String talkerName) {
		return UserActionManager.getInstance().getPttPlayPosition(context, talkerId, talkerName);
	}
	
	public void setAdapter(TalkAdapter adapter) {
		Log.d(TAG, "setAdapter : " + adapter);
		this.adapter = adapter;
	}

	/**
	 * Returns -1 when the talker has no active entry.
	 */
	public long getStartSpeakingTime(String talkerId) {
		Long time = speakStartTime.get(talkerId);
		if (time == null) {
			return -1;
		} else {
			return time;
		}
	}
	
	/**
	 * Starts the refresh timer only if none is running and an adapter is attached; it first runs
	 * after 1 s and then every 1 s.
	 */
	public void addSpeaker(TalkData talkData) {
		if (timer == null && adapter != null) {
			Log.d(TAG, "Speaker timer created");
			TimerTask tt = new TimerTask() {
				@Override
				public void run() {
					if (adapter == null) {
						return;
					}
					// Only visible rows are scanned. The bounds check stops the scan when the list
					// has shrunk since the visible range was read.
					for (int index = adapter.getFirstVisiblePosition(); index <= adapter.getLastVisiblePosition(); index++) {
						if (index >= adapter.getCount() || index < 0) {
							break;
						}
						TalkData td = adapter.getItem(index);
						Long startSpeakingTime = speakStartTime.get(td.chatId);
						if (startSpeakingTime != null) {
							// The task runs on the timer thread, so it posts to the main-looper
							// handler instead of touching the adapter. It stops after one hit,
							// because a single refresh redraws every row.
							handler.sendEmptyMessage(1000);
							break;
						}
					}
				}
			};
			timer = TimerManager.getTimer("PttTalkingThread4MCURefreshTalk4Speak");
			timer.schedule(tt, 1000, 1000);
		}
	}
	
	public void setOnPttRecordListener(OnPttRecordListener listener){
		Log.d(TAG, "setOnPttRecordListener : " + listener);
		this.listener = listener;
	}
	
	@Override
	public void onStartRecord(String talkerId) {
		Log.d(TAG, "put : " + talkerId);
		if(listener != null)
			listener.onStartRecord(talkerId);
	}

	/**
	 * While active, returns elapsed whole seconds; for example, a start 2,500 ms ago gives 2.
	 * Otherwise it returns the last recorded length, or 0 if none.
	 */
	public int getPlayTime(String talkerId) {
		Long time = speakStartTime.get(talkerId);
		if (time != null) {
			return (int) ((System.currentTimeMillis() - time) / 1000);
		} else {
			Integer recodeTimeInt = recordTime.get(talkerId);
			if (recodeTimeInt == null)
				return 0;

			return recodeTimeInt;
		}
	}
	
	@Override
	public void onStopRecord(String talkerId) {
		Log.d(TAG, "remove1 : " + talkerId + ", " + speakStartTime.isEmpty());
		// The timer is cancelled only when no speaker remains. pttHandler calls this before
		// removing the talker's entry, so that entry is not counted here.
		if ((speakStartTime.isEmpty() || (talkerId != null && speakStartTime.size() == 1 && speakStartTime.containsKey(talkerId))) && timer != null) {
			Log.d(TAG, "Speaker timer canceled");
			timer.cancel();
			timer = null;
		}

		// Refreshes even when the timer keeps running, so the stopped row redraws immediately.
		handler.sendEmptyMessage(1000);
		Log.d(TAG, "onStopRecord : " + listener);
		if(listener != null)
			listener.onStopRecord(talkerId);
	}
	
	public void onForceStopRecord(String talkerId) {
		Log.d(TAG, "remove3 : " + talkerId + ", " + speakStartTime.isEmpty());
		// Same cancel rule as onStopRecord, since pttHandler also calls this before removing the
		// talker.
		if ((speakStartTime.isEmpty() || (talkerId != null && speakStartTime.size() == 1 && speakStartTime.containsKey(talkerId))) && timer != null) {
			Log.d(TAG, "Speaker timer canceled");
			timer.cancel();
			timer = null;
		}

		handler.sendEmptyMessage(1000);
		
		if(listener != null)
			listener.onForceStopRecord(talkerId);
	}
	
	@Override
	public void onFailRecord(String talkerId) {
		Log.d(TAG, "fail : " + talkerId);
		onStopRecord(talkerId);
		if(adapter!=null){
			Toast.makeText(MessengerActivity.getTopActivity(), BaseDefine.context.getString(R.string.cannot_start_speak_ptt), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onStartPlay(String talkerId) {
		Log.d(TAG, "onStartPlay");
		if(listener != null)
			listener.onStartPlay(talkerId);
		handler.sendEmptyMessage(1000);
		// The playback timer starts after 100 ms, so the first refresh comes sooner than in the
		// speaking case.
		if (timer == null && adapter != null) {
			TimerTask tt = new TimerTask() {
				@Override
				public void run() {
					if (adapter == null) {
						return;
					}
					for (int index = adapter.getFirstVisiblePosition(); index <= adapter.getLastVisiblePosition(); index++) {
						if (index >= adapter.getCount()) {
							break;
						}
						try {
							if (index >= adapter.getCount()) {
								break;
							}
							TalkData td = adapter.getItem(index);
							Long startSpeakingTime = speakStartTime.get(td.chatId);
							if (startSpeakingTime != null) {
								handler.sendEmptyMessage(1000);
								break;
							}
						} catch (Exception e) {
							// A failed row lookup is logged and the scan moves on to the next row
							// instead of ending the task.
							Log.e(TAG, e.getMessage(), e);
						}
					}
				}
			};
			timer = TimerManager.getTimer("PttTalkingThread4MCURefreshTalk4Play");
			timer.schedule(tt, 100, 1000);
		}
	}

	@Override
	public void onStopPlay(String talkerId) {
		Log.d(TAG, "onStopPlay");
		// Cancels only when no entry remains; pttHandler removes the talker before calling this,
		// unlike the stop-speak path.
		if (speakStartTime.isEmpty() && timer != null) {
			Log.d(TAG, "Speaker timer canceled");
			timer.cancel();
			timer = null;
		}
		handler.sendEmptyMessage(1000);
		if(listener != null)
			listener.onStopPlay(talkerId);
	}
	
	/**
	 * Runs on the main thread; only what 1000 is handled, and it does nothing while no adapter is
	 * attached.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {			
			case 1000:
				if (adapter != null)
					adapter.notifyDataSetChanged();
				break;
			}
		}
	};

	/**
	 * Values of msg.what that Push2TalkAdapter posts to pttHandler, each with the talker id in
	 * msg.obj.
	 */
	public static final int START_SPEAK = 3001;
	public static final int STOP_SPEAK = 3002;
	public static final int START_PLAY = 3003;
	public static final int STOP_PLAY = 3004;
	public static final int FAIL_PLAY = 3005;
	public static final int FORCE_STOP_SPEAK = 3006;

	private Handler pttHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START_SPEAK:
				String talkerId = (String) msg.obj;
				Log.d(TAG, "START_SPEAK : " + talkerId);
				// put replaces any earlier start time for the same talker, so a repeated
				// START_SPEAK restarts that talker's elapsed time.
				speakStartTime.put(talkerId, System.currentTimeMillis());
				onStartRecord(talkerId);

				break;
			case STOP_SPEAK:
			case FORCE_STOP_SPEAK:	
				talkerId = (String) msg.obj;
				Log.d(TAG, "STOP_SPEAK : " + talkerId);

				if(msg.what == STOP_SPEAK){
					onStopRecord(talkerId);
				}else{
					onForceStopRecord(talkerId);
				}
				
				// If there is no start time, the handler returns and recordTime keeps its previous
				// value.
				Long time = speakStartTime.get(talkerId);
				if (time == null) {
					return;
				}

				long elapse = System.currentTimeMillis() - time;
				// Elapsed time is truncated to whole seconds; for example, 4,700 ms is stored as
				// 4.
				int recodeSec = (int) (elapse / 1000);
				recordTime.put(talkerId, recodeSec);
				speakStartTime.remove(talkerId);
				break;
			case FAIL_PLAY:
				talkerId = (String) msg.obj;
				Log.d(TAG, "FAIL_PLAY : " + talkerId);
				onFailRecord(talkerId);
				speakStartTime.remove(talkerId);
				break;
			case START_PLAY:
				talkerId = (String) msg.obj;
				Log.d(TAG, "START_PLAY : " + talkerId);
				speakStartTime.put(talkerId, System.currentTimeMillis());

				onStartPlay(talkerId);
				break;
			case STOP_PLAY:
				talkerId = (String) msg.obj;
				Log.d(TAG, "STOP_PLAY : " + talkerId);
				// A null id skips removal, because ConcurrentHashMap throws on null keys.
				if(talkerId != null) {
					speakStartTime.remove(talkerId);
				}
				onStopPlay(talkerId);
				break;
			}
		}
	};
}
