/*
 * Tracks named java.util.Timer objects and logs, every 5 seconds from its own thread, how many are
 * tracked and their names. AtTalkTimer registers itself with the singleton when constructed and
 * unregisters on cancel, so getTimer hands out timers that are already tracked.
 */
package kr.co.zalsania.attalk.resource.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TimerManager extends Thread
{
	private static TimerManager instance;
	private List <AtTalkTimer> timerList;
	
	private final String TAG = "TimerManagerTAG";
	
	public TimerManager()
	{
		timerList = Collections.synchronizedList(new ArrayList<AtTalkTimer>());
		// Starting in the constructor means the first getInstance call also launches the logging
		// loop.
		start();
	}

	public synchronized void addTimer(AtTalkTimer timer)
	{
		timerList.add(timer);
	}
	
	public synchronized void removeTimer(AtTalkTimer timer)
	{
		timerList.remove(timer);
	}

	public static void add(AtTalkTimer timer)
	{
		getInstance().addTimer(timer);
	}
	
	public static void remove(AtTalkTimer timer)
	{
		getInstance().removeTimer(timer);
	}

	@Override
	public void run()
	{		
		while (true) {
			StringBuilder timerNames = new StringBuilder();
			try {
				sleep(5000);
			} catch (InterruptedException e) {}
			// Synchronizing on this shares the monitor of addTimer and removeTimer, keeping the
			// list fixed during iteration.
			synchronized (this) {
				for (AtTalkTimer timer : timerList) {
					if (timerNames.length() == 0)
						timerNames.append(""+timer.getName());
					else
						timerNames.append(", "+timer.getName());
				}
				Log.d(TAG, "Timer("+timerList.size()+") : " + timerNames); 
			}
		}		
	}	

	/**
	 * Synchronized so concurrent first calls create only one manager and one logging thread.
	 */
	public static synchronized TimerManager getInstance()
	{		
		if(instance == null)
		{
			instance = new TimerManager();
		}
		
		return instance;
	}
	
	public static Timer getTimer(String name)
	{
		return new AtTalkTimer(name);		
	}
	
	public static class AtTalkTimer extends Timer
	{
		private String name;
		
		public AtTalkTimer(String name)
		{
			// Passing the name to Timer also names the timer's background thread.
			super(name);			
			this.name = name;
			TimerManager.getInstance().addTimer(this);
		}
		
		public String getName()
		{
			return name;
		}
		
		@Override
		public void cancel()
		{			
			super.cancel();
			// Removal matches with equals, which Timer does not override, so only this exact
			// object leaves the list.
			TimerManager.getInstance().removeTimer(this);
		}
		
		@Override
		public void schedule(TimerTask task, long delay) 
		{
			super.schedule(task, delay);
			TimerManager.getInstance().removeTimer(this);
		}
		
		@Override
		public void schedule(TimerTask task, Date time)
		{
			super.schedule(task, time);
			TimerManager.getInstance().removeTimer(this);
		}
	}
}
