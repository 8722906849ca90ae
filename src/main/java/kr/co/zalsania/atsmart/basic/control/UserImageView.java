/*
 * Shows a circular profile picture for a user id, loading it on a background thread when the cache
 * lacks it or a reload is asked for. A static map keyed by user id queues every view waiting on
 * the same picture, so only the first request for an id starts a thread and later ones join its
 * queue. When run finishes, it caches the bitmap, removes the queue and sends message 9 to each
 * queued view's main-looper handler.
 */
package kr.co.zalsania.atsmart.basic.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.AtSmartManager;
import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.atsmart.basic.util.SocketConnector;

@SuppressLint({"HandlerLeak"})
public class UserImageView extends CircleImageView implements Runnable
{
	// Holds an entry for an id only while its load is running; the map is created on first use.
	public static ConcurrentHashMap<String, ConcurrentLinkedQueue<UserImageView>> userQueues = null;
	private Thread loadThread;
	// The id after any prefix up to the first slash; it is also the key into userQueues and the
	// image cache.
	String userId;
	public Bitmap userBitmap = null;
	// Width and height passed to the image fetch.
	private int width = 300;
	private int height = 300;

	public UserImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public UserImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public UserImageView(Context context)
	{
		super(context);
	}



	  // Same as loadUser without a forced reload, so a cached picture is shown at once.
	  public void setUserId(String userId)
	  {
	    loadUser(userId, false);
	  }

	  public synchronized void loadUser(String userId, boolean m_bReload) {
		  AppConfig.writeLog(getContext(), "AtSmart", "[UserImageView] image setUserId userId:" + userId + ", m_bReload:" + m_bReload, 0);
		  if (userQueues == null) {
		      userQueues = new ConcurrentHashMap<>();
		    }
		    try{
		    	// For example "team/u1" becomes "u1"; an id with no slash is kept whole.
		    	if (userId.indexOf("/") >= 0) {
		    		this.userId = userId.substring(userId.indexOf("/") + 1);
		    	} else {
		    		this.userId = userId;
		    	}
		    	this.userBitmap = AppConfig.getCachedImage(this.userId);
		    	// Checking for a queue and adding to it under the map lock stops two views with
		    	// the same id from both starting a download.
		    	synchronized (userQueues) {
		    	ConcurrentLinkedQueue<UserImageView> ar = userQueues.get(this.userId);

		    	if ((m_bReload) || (this.userBitmap == null)) {
		    		// An existing queue means a load is already running; this view waits for its
		    		// message instead of starting another thread.
		    		if (ar != null) {
		    			ar.add(this);
		    			AppConfig.writeLog(getContext(), "AtSmart", "[UserImageView] setUserId2 ar not null id:" + this.userId, 0);
		    		} else {
		    			AppConfig.writeLog(getContext(), "AtSmart", "[UserImageView] setUserId3 image null id:" + this.userId, 0);
		    			ConcurrentLinkedQueue<UserImageView> arAdd = new ConcurrentLinkedQueue<>();
		    			arAdd.add(this);
		    			userQueues.put(this.userId, arAdd);
		    			this.loadThread = new Thread(this);
		    			this.loadThread.start();
		    		}
		    	}else {
		    		AppConfig.writeLog(getContext(), "AtSmart",
		    				"[UserImageView] setUserId1 image not null id:" + this.userId, 0);
		    		setImageBitmap(this.userBitmap);
		    	}
		    	}
		    }catch (Exception e) {
		    	AppConfig.logException(AtSmartManager.getAppContext(), e);
		    }
	  }

	  public void run()
	  {
		  // Copied first because loadUser may give this view a new id while the download is
		  // running.
		  String userId = this.userId;
		  UserImageView aSiv = null;
	    try {
			AppConfig.writeLog(AtSmartManager.getAppContext(), "AtSmart", "[UserImageView] START run userId:" + userId, 0);
	      Bitmap bitmap = SocketConnector.getUserImage(userId, this.width, this.height);

	      if (bitmap != null) {
	        AppConfig.writeLog(getContext(), "AtSmart", "[UserImageView] run ZalsaniaSocketUtil.getUserImage pic1 not null id:" + userId, 0);
	      }
	      else {
	        AppConfig.writeLog(getContext(), "AtSmart", "[UserImageView] run ZalsaniaSocketUtil.getUserImage pic2 null id:" + userId, 0);
	        // A missing picture is replaced by the bundled default, so the waiting views get an
	        // image and the default is cached as well.
	        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_profile_190x190);
	      }

	      ConcurrentLinkedQueue<UserImageView> ar = null;
	      // Caching before the queue is removed means a later loadUser either joins the queue in
	      // time to be told, or finds the cached bitmap.
	      AppConfig.putCachedImage(userId, bitmap);
	      synchronized (userQueues) {
	        ar = userQueues.remove(userId);
	      }
	      // Drains every view queued for this id, including this one, posting message 9 to each
	      // one's own handler.
	      while ((ar != null) && (ar.size() > 0)) {
	        aSiv = ar.poll();
	        Message msg = aSiv.handler.obtainMessage(9, null);
	        aSiv.handler.sendMessage(msg);
	      }
		  AppConfig.writeLog(AtSmartManager.getAppContext(), "AtSmart", "[UserImageView] END run userId:" + userId, 0);
	    }catch (Exception e) {
	    	AppConfig.logException(AtSmartManager.getAppContext(), e);
	    }
	  }

	  public Handler handler = new UserImageHandler(this, Looper.getMainLooper());
}
