/*
 * Runs a background thread that logs, every 5 seconds, how many threads are registered and their
 * simple class names; add and remove register and unregister threads through the lazily created
 * singleton.
 */
package kr.co.zalsania.attalk.resource.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ThreadManager extends Thread
{
	private static ThreadManager instance;
	private List <Thread> threadList;
	protected final String TAG = "ThreadManagerTAG";
	
	public ThreadManager()
	{
		threadList = Collections.synchronizedList(new ArrayList<Thread>());
		// The constructor starts the logging loop itself, so each new instance begins running at
		// once.
		start();
	}
	
	public static ThreadManager getInstance()
	{
		if(instance == null)		
			return instance = new ThreadManager();
		else
			return instance;
	}
	
	public synchronized void addThread(Thread thread)
	{
		threadList.add(thread);
	}
	
	public synchronized void removeThread(Thread thread)
	{
		threadList.remove(thread);
	}
		
	public static void add(Thread thread)
	{
		getInstance().addThread(thread);
	}
	
	public static void remove(Thread thread)
	{
		getInstance().removeThread(thread);
	}

	@Override
	public void run()
	{		
		while (true) {
			StringBuilder threadNames = new StringBuilder();
			try {
				// An interrupt only cuts the wait short; it is swallowed and the loop never exits.
				sleep(5000);
			} catch (InterruptedException e) {}
			// Locking this uses the same monitor as addThread and removeThread, so the list cannot
			// change while the loop iterates it.
			synchronized (this) {
				for (Thread thread : threadList) {
					if (threadNames.length() == 0)
						threadNames.append(""+thread.getClass().getSimpleName());
					else
						threadNames.append(", "+thread.getClass().getSimpleName());
				}
				Log.d(TAG, "Thread("+threadList.size()+") : " + threadNames); 
			}
		}		
	}
}
