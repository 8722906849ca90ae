/*
 * Connects a UI component to AtTalkService and relays messages both ways. register binds at once
 * if the service instance exists; otherwise it polls every 100 ms until it does. Binding adds this
 * binder to a static synchronized list. sendMessageToViews posts to each listed binder whose
 * filter holds the code and whose service handler is set, using the component's handler.
 * sendMessageToService posts to the handler taken from the service's LocalBinder. unregister
 * unbinds and removes the binder from the list.
 */
package kr.co.zalsania.attalk.service.binder;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import kr.co.zalsania.attalk.service.AtTalkService;
import kr.co.zalsania.attalk.service.MessageDefine;

public class ServiceBinder {

	private static final String TAG = "ServiceBinder";
	
	/**
	 * Registry of binders that attempted binding; created lazily in register and never reset to
	 * null here.
	 */
	private static List<ServiceBinder> binders;

    private Handler serviceHandler;
    private Handler interfaceHandler;
    /**
     * Only gates extra logging for MSG_LOGIN_COMPLETE.
     */
    public boolean needDebug = false;

    private ServiceBindListener listener;
    /**
     * Message codes this binder forwards to its view; addFilter keeps duplicates out.
     */
    private ArrayList<Integer> filter;
    private final Context context;
    
    /**
     * Non-null only while register is waiting for the service; guarded by this binder's monitor.
     */
    protected Timer timer = null;

    public ServiceBinder(Context context, Handler handler, ServiceBindListener listener) {
    	this.context = context;
        this.interfaceHandler = handler;
        this.listener = listener;
        filter = new ArrayList<Integer>();
    }

    public void addFilter(int msg) {
    	if(!filter.contains(msg)) {
            if(msg == MessageDefine.MSG_LOGIN_COMPLETE && needDebug)
                Log.d(TAG, "addFilter : MSG_LOGIN_COMPLETE");
    		filter.add(msg);
    	}
    }
    
    public static void dispose() {
    	if(binders != null) {
    		// Iterates over a copy because unregister removes entries from binders.
    		for(ServiceBinder binder : new ArrayList<ServiceBinder>(binders)) {
    			binder.unregister();
    		}
    	}
    }

    public void removeFilter(int msg) {
    	// Boxed so List.remove(Object) removes the value rather than the element at that index.
    	filter.remove(Integer.valueOf(msg));
    }
    
	public void register() {
		if(binders == null) {
			binders = Collections.synchronizedList(new ArrayList<ServiceBinder>());
		}
        // Example: a view registering before the service exists is first checked after 100 ms and
        // then every 100 ms. The first tick that finds the instance binds and cancels the timer.
        if(AtTalkService.getInstance() == null) {
            timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // Shares the monitor with unregister, so a tick cannot bind after unregister
                    // has cancelled and cleared the timer.
                    synchronized (ServiceBinder.this) {
                        if (timer != null && AtTalkService.getInstance() != null) {
                            setBind();
                            timer.cancel();
                            timer = null;
                        }
                    }
                }
            };
            timer.schedule(task, 100, 100);
        } else {
            setBind();
        }
	}

	private void setBind() {
        try {
            Intent service = new Intent(context, AtTalkService.class);
            // A failure to bind is only logged and the binder is still listed. Without a
            // serviceHandler, it forwards nothing to its view.
            context.bindService(service, connection, Context.BIND_AUTO_CREATE);
        } catch(Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        // The contains check keeps a binder from being listed twice.
        if(!binders.contains(this))
            binders.add(this);
	}
	
	public void unregister() {
        synchronized (this) {
            if(null != timer) {
                timer.cancel();
                timer = null;
            }
        }

	    // A binder that never attempted binding only has its timer cancelled. It is neither unbound nor
	    // removed from the registry.
	    if(binders == null || !binders.contains(this)) {
            return;
        }

        // Each step has its own try, so a failure in one does not skip the rest.
        try {
            if(context != null)
                context.unbindService(connection);
        } catch(Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        try {
            if(filter != null)
                filter.clear();
        } catch(Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        try {
            if(binders != null)
                binders.remove(this);
        } catch(Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
	}
	
	public static void sendMessageToViews(int nWhat, Object msg, int arg1, int arg2) {
		if(binders == null) {
			return;
		}
        if(nWhat == MessageDefine.MSG_LOGIN_COMPLETE)
            Log.d(TAG, "binderCount : " + binders.size());
		// Every listed binder gets the call, and each applies its own filter and connection check.
		for(int i = 0; i < binders.size(); i++) {
			binders.get(i).sendMessageToView(nWhat, msg, arg1, arg2);
		}
	}
	
	public void sendMessageToService(int nWhat, Object msg, int arg1, int arg2) {
        // Before connection or after a disconnect, the message is dropped rather than queued.
        // Callers that need delivery queue it themselves, as ServiceViewBase.send does.
        if(serviceHandler == null) {
            Log.d("AtSmart", "[ServiceBinder] sendMessageToService what:"+nWhat+" handler null return..");
            return;
        }
		Message message = serviceHandler.obtainMessage(nWhat);
		if(msg != null) {
			message.obj = msg;
		}
		message.arg1 = arg1;
		message.arg2 = arg2;
		serviceHandler.sendMessage(message);
        Log.d("AtSmart", "[ServiceBinder] sendMessageToService what:"+nWhat+" sendMessage");
	}
	
	private void sendMessageToView(int nWhat, Object msg, int arg1, int arg2) {
        // A null service handler means not connected, so the view gets nothing in that state even
        // for filtered codes.
        if(serviceHandler == null) {
            return;
        }
        if(filter.contains(nWhat) == false)
			return;
        if(nWhat == MessageDefine.MSG_LOGIN_COMPLETE && needDebug)
            Log.d(TAG, "SendLoginComplete");
        if(interfaceHandler != null) {
			Message message = interfaceHandler.obtainMessage(nWhat);
			if(msg != null) {
				message.obj = msg;
			}
			message.arg1 = arg1;
			message.arg2 = arg2;
			interfaceHandler.sendMessage(message);
		}
	}
	
	private ServiceConnection connection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The cast assumes the service hands back its LocalBinder, which holds only for a
			// service in the same process.
			AtTalkService.LocalBinder binder = (AtTalkService.LocalBinder) service;
			serviceHandler = binder.getServiceHandler();
			if(listener != null) {
				listener.onServiceConnected();
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			serviceHandler = null;
			if(listener != null) {
				listener.onServiceDisConnected();
			}
		}
	};
}
