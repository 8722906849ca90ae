/*
 * Fragment that requests organization and group data through local broadcasts and is kept as a
 * single shared instance. When its view is created, it registers a local broadcast receiver for
 * organization, user and network actions and calls requestNetworkOrganization. That method
 * requests the root of the organization tree only when a network is up, the stored network mode
 * does not conflict with it, and a user is saved. Expanding a node and asking for group user info
 * send further broadcasts, and status codes and a delayed message are posted to a handler on the
 * main looper. onDestroy clears the shared instance and unregisters the receiver.
 */
package kr.co.zalsania.atsmart.basic.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Vector;

import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.AtSmartManager;
import kr.co.zalsania.atsmart.basic.MainActivity;
import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.atsmart.basic.control.base.BaseFragment;
import kr.co.zalsania.atsmart.basic.preference.ChatDatabase;
import kr.co.zalsania.atsmart.basic.util.LoadingDialog;

@SuppressLint("HandlerLeak")
public class GroupPartView extends BaseFragment {
	/**
	 * Shared instance built lazily by getInstance and cleared in onDestroy, so the next
	 * getInstance after a destroy creates a new fragment.
	 */
	private static GroupPartView instance = null;
	public static boolean loadingInProgress = false;
	
	public View rootView;

	private boolean destroyed = false;
	
	public Vector<String> selectedGroups = new Vector<String>();

	public boolean activityCreated = false;
	LoadingDialog progressDialog = null;
	
	public String groupIdA = "";
	public String groupIdB = "";
	public String groupIdC = "";
	private ArrayList<String> groupNames = new ArrayList<String>();
	public ArrayList<Integer> groupIndexes = new ArrayList<Integer>();
	
	/**
	 * Only the first call after creation sets layoutResId; later calls return the same object
	 * unchanged.
	 */
	public static GroupPartView getInstance() {
		if(instance == null) {
			instance = new GroupPartView();
			instance.layoutResId = R.layout.activity_favorite_part;
		}
		
		return instance;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		activityCreated = true;
		super.onActivityCreated(savedInstanceState);
	}

	public void onDestroy() {
		destroyed = true;
		
		if(instance != null) instance = null;
		
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
		super.onDestroy();
	}

	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflated without a parent, so no container supplies layout params for the root; the view
		// is also kept in rootView.
		rootView = inflater.inflate(R.layout.activity_group_part, null);

		super.bindView(rootView);
		// Each new view starts with loadingInProgress false, since this flag is static and
		// outlives any one instance.
		loadingInProgress = false;

		try {
			// receivers
			IntentFilter filter = new IntentFilter();
			filter.addAction("msg_favorite_part_reset");
			filter.addAction("am_msg_part");
			filter.addAction("am_msg_user");
			filter.addAction("am_msg_organizationend");
			filter.addAction("am_msg_icon");
			filter.addAction("am_msg_phonestatus");
			filter.addAction("am_msg_nick");
			filter.addAction("am_msg_mobile_icon");
			filter.addAction("am_msg_not_network");
			filter.addAction("am_org_group_info");
			
			// Unregistering first keeps a repeated onCreateView on the same fragment from
			// registering the receiver twice, which would deliver each broadcast twice.
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);

			requestNetworkOrganization();
		} catch (Exception e) {
			logException(e);
		}

		return rootView;
	}

	public void requestNetworkOrganization() {
			
		try {
			Context tempContext;
			
			// A context is taken from hostContext, then the app context, then MainActivity. Checks
			// below and the broadcasts use it.
			if(hostContext == null) {
				if(AtSmartManager.getAppContext() != null) {
					tempContext = AtSmartManager.getAppContext();
				} else if(MainActivity.getInstance() != null) {
					tempContext = MainActivity.getInstance().getApplicationContext();
				} else {
					tempContext = null;
				}
			} else {
				tempContext = hostContext;
			}

			// The stored NETWORKMODE maps "0" to 0, "1" to 1, and "2" or an empty value to 2; any
			// other value leaves AppConfig.networkMode as it was.
			ChatDatabase db = ChatDatabase.getInstance(tempContext);
			String mode = db.getValue("NETWORKMODE");
			
			if(mode.equals(Integer.toString(0))) {
				AppConfig.networkMode = 0;
			} else if(mode.equals(Integer.toString(1))) {
				AppConfig.networkMode = 1;
			} else if(mode.equals(Integer.toString(2)) || mode.equals("")) {
				AppConfig.networkMode = 2;
			}
			
			ConnectivityManager cManager = (ConnectivityManager)tempContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo network = cManager.getActiveNetworkInfo();
			
			if(network != null && network.isConnectedOrConnecting()){
				// Mode 0 with Wi-Fi, or mode 1 with a mobile connection, counts as a network
				// change and suppresses the request below. Any other connected type, or mode 2,
				// lets the request go ahead.
				boolean isNetworkChanged = false;
				if(network.getType() == ConnectivityManager.TYPE_WIFI){ //Wi-Fi
					
					writeLog("[GroupPartView] Network WIFI connected", 0);
					
					if(AppConfig.networkMode == 0){
						writeLog("[GroupPartView] Network Wi-Fi connected -> LTE change request", 0);
						isNetworkChanged = true;
					}
				}else if(network.getType() == ConnectivityManager.TYPE_MOBILE){ //3G or LTE
					
					writeLog("[GroupPartView] Network 3G/LTE connected", 0);
					
					if(AppConfig.networkMode == 1){
						writeLog("[GroupPartView] Network 3G/LTE LTE connected -> Wi-Fi change request", 0);
						isNetworkChanged = true;
					}
				}
				// The request also needs a saved user. Message 6 is posted first. The root request
				// then goes out as tab-separated content with parent id 0, the same format
				// onFirstExpand uses with a real parent id, and useUcProtocol selects the
				// Uc-prefixed command name.
				if(!isNetworkChanged && !AppConfig.getSavedUser(tempContext).equals("")){
					Message msg = handler.obtainMessage(6, null);
					handler.sendMessage(msg);
					if (AppConfig.useUcProtocol) {
						Intent intent = new Intent("am_request_organization");
						intent.putExtra("content", "UcSubOrganizationRequest\t0");
						intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
						LocalBroadcastManager.getInstance(tempContext).sendBroadcast(intent);
					} else {
						Intent intent = new Intent("am_request_organization");
						intent.putExtra("content", "SubOrganizationRequest\t0");
						intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
						LocalBroadcastManager.getInstance(tempContext).sendBroadcast(intent);
					}
				}
			}else{
				// With no active or connecting network, only message 67 is posted and nothing is
				// requested.
				handler.sendEmptyMessage(67);
			}
		} catch(Exception e) {
			logException(e);
		}
	}

	@Override
	public void onFirstExpand(String parentId) {
		try {
			if(progressDialog == null) {
				showProgress(true);
			}
			
			Log.d("AtSmart", "[GroupPartView] OnFirstExpand:" + parentId);
			
			if (AppConfig.useUcProtocol) {
				Intent intent = new Intent("am_request_organization");
				intent.putExtra("content", "UcSubOrganizationRequest\t" + parentId);
				intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				LocalBroadcastManager.getInstance(hostContext).sendBroadcast(intent);
			} else {
				Intent intent = new Intent("am_request_organization");
				intent.putExtra("content","SubOrganizationRequest\t" + parentId);
				intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				LocalBroadcastManager.getInstance(hostContext).sendBroadcast(intent);
			}
		} catch(Exception e) {
			handler.sendEmptyMessage(130);
		}
	}
	
	@Override
	public void requestGroupUserInfo(int userCnt, String groupId) {
		showProgress(true);
		handler.sendEmptyMessageDelayed(289, 1000 * 10); //10초
		
		String request;
		if(userCnt == 0){
			request = "RequestGroupUserInfo\tINCLUDE\t" + groupId;
		}else{
			request = "RequestGroupUserInfo\tWITHOUT\t" + groupId;
		}
		
		Intent intent = new Intent("msg_userinfo");
		intent.putExtra("MESSAGE", request);
		intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		
		LocalBroadcastManager.getInstance(hostContext).sendBroadcast(intent);
	}
	
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler(Looper.getMainLooper()) {
		
		public void handleMessage(Message msg) {
			
			switch(msg.what) {
			case 67:
				break;
			}
		 }
	};
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			
		}
	};

	private void showProgress(boolean show) {
	}
	
	/**
	 * 로그를 기록 한다.
	 * @param msg 로그 내용
	 */
	public void writeLog(String msg, int level) {
		// Unlike requestNetworkOrganization, this ignores hostContext and tries only the app
		// context, then MainActivity; when both are missing, the message is dropped without error.
		Context tempContext;
		
		if(AtSmartManager.getAppContext() != null) {
			tempContext = AtSmartManager.getAppContext();
		} else if(MainActivity.getInstance() != null) {
			tempContext = MainActivity.getInstance().getApplicationContext();
		} else {
			tempContext = null;
		}
		
		if(tempContext != null) {
			AppConfig.writeLog(tempContext, "AtSmart", msg, level);
		}
	}

	/**
	 * Resolves a context the same way writeLog does and drops the exception silently when no
	 * context is available.
	 */
	public void logException(Throwable e) {
		Context tempContext;
		
		if(AtSmartManager.getAppContext() != null) {
			tempContext = AtSmartManager.getAppContext();
		} else if(MainActivity.getInstance() != null) {
			tempContext = MainActivity.getInstance().getApplicationContext();
		} else {
			tempContext = null;
		}
		
		if(tempContext != null) {
			AppConfig.logException(tempContext, e);
		}
	}
}
