/*
 * Fragment base that binds to the service through a ServiceBinder created in onCreateView and
 * released in onDestroy. On connect it lets subclasses add filters. Once login is complete, it
 * starts the subclass's work through startProcess and flushes the text queued by send. Before
 * login it waits for MSG_LOGIN_COMPLETE on m_Handler, which runs the same sequence. startProcess
 * runs at once only if the fragment is visible; otherwise it waits for the next onResume.
 */
package kr.co.zalsania.attalk.service.binder;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import kr.co.zalsania.attalk.service.AtTalkService;
import kr.co.zalsania.attalk.service.MessageDefine;

public class ServiceViewBase extends Fragment implements ServiceBindListener {
	protected ServiceBinder binder = null;
	/**
	 * Texts queued by send, flushed oldest first.
	 */
	protected ArrayList<String> sendMessage = null;
	
	final private String TAG = "ServiceViewBase";
	
	/**
	 * Set when startProcess was due while the fragment was hidden; onResume clears it and runs
	 * startProcess once.
	 */
	private boolean needStart = false;
	private boolean connected = false;
	
	public ServiceViewBase() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Log.d(TAG, "onCreateView");
		// Keeps a recreated view from registering a second binder for the same fragment.
		if(binder == null) {
			Log.d(TAG, "register binder");
			binder = new ServiceBinder(getActivity(), m_Handler, this);
			binder.register();
		}
		// Returns no view, so a subclass that shows one must return its own.
		return null;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		if(needStart) {
			needStart = false;
			startProcess();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(binder != null) {
			Log.d(TAG, "unregister");
			binder.unregister();
			binder = null;
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, "onStop");
	}
	
	protected void startProcess() {
		
	}

    public void networkPause() {

    }

    public void networkResume() {

    }

	public void onMenu(View v) {

	}

	public boolean onBackPressed() {
		return false;
	}

	public boolean onBackPressedDispatcher() {
		return false;
	}

	public boolean isMoreButtonVisible() {
		Log.d(TAG, "normal_menu check5");
		return false;
	}
	
	@Override
    public void onServiceConnected() {
		Log.d(TAG, "OnServiceConnected : " + AtTalkService.getInstance().isLoginComplete());
		connected = true;
		addFilters(binder);
		// Login state is read at connect time. If login is not complete, MSG_LOGIN_COMPLETE is
		// added to the filter so that m_Handler hears about it later.
		if(AtTalkService.getInstance().isLoginComplete()) {
			if(isVisible()) {
				startProcess();
			} else {
				needStart = true;
			}
			// remove(0) sends the oldest queued text first.
			while(sendMessage != null && sendMessage.size() > 0) {
				binder.sendMessageToService(MessageDefine.MSG_SEND, sendMessage.remove(0), 0, 0);
			}
		} else {
			binder.addFilter(MessageDefine.MSG_LOGIN_COMPLETE);
		}
	}

	public Handler m_Handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Same start-and-flush sequence as onServiceConnected, for the case where login
			// finishes after binding.
			if(msg.what == MessageDefine.MSG_LOGIN_COMPLETE) {
				if(isVisible()) {
					startProcess();
				} else {
					needStart = true;
				}
				while(sendMessage != null && sendMessage.size() > 0) {
					binder.sendMessageToService(MessageDefine.MSG_SEND, sendMessage.remove(0), 0, 0);
				}
			}
			// Every message, login or not, is then handed to the subclass hook.
			ServiceViewBase.this.handleMessage(msg);
			super.handleMessage(msg);
		}
	};
	
	protected void addFilters(ServiceBinder binder) {
		
	}
	
	protected void handleMessage(Message msg) {
		
	}
	
	@Override
	public void onServiceDisConnected() {
		Log.d(TAG,"OnServiceDisconnected");
		connected = false;
	}

	/**
	 * Before login or binding, text is queued in order and flushed on MSG_LOGIN_COMPLETE or on connect.
	 */
	public void send(String msg) {
		// Both conditions must hold to send at once. A queued text waits for the next connect or
		// login message.
		if(!AtTalkService.getInstance().isLoginComplete() || !connected) {
			if(sendMessage == null)
				sendMessage = new ArrayList<String>();
			sendMessage.add(msg);
		} else {
			binder.sendMessageToService(MessageDefine.MSG_SEND, msg, 0, 0);
		}
	}
}
