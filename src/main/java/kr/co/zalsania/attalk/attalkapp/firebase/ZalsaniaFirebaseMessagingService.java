/*
 * Receives Firebase Cloud Messaging callbacks, logs each new token and each incoming message
 * through BaseDefine.LOG, and hands both to AtTalkFirebaseMessagingService for the rest of the
 * handling.
 */
package kr.co.zalsania.attalk.attalkapp.firebase;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.service.push.AtTalkFirebaseMessagingService;

public class ZalsaniaFirebaseMessagingService extends AtTalkFirebaseMessagingService {
	private static ZalsaniaFirebaseMessagingService firebase = null;
	private static ArrayList<String> keyList = new ArrayList<String>();
	protected final String TAG = "ZalsaniaFirebaseMessagingServiceTAG";

	public ZalsaniaFirebaseMessagingService() {
	}

	@Override
	public void onNewToken(String s) {
		BaseDefine.LOG(BaseDefine.context, TAG, "onNewToken get:" + s, 0);
		// the base class stores the token and tells the listener
		super.onNewToken(s);
	}

	/**
	 * Synchronized on the service instance, so messages are logged and passed to the base class
	 * one at a time; the log records only that a message arrived, not its msg text.
	 */
	@Override
	public synchronized void onMessageReceived(RemoteMessage remoteMessage) {
		String strMessage = remoteMessage.getData().get("msg");
		BaseDefine.LOG(BaseDefine.context, TAG, "onMessageReceived get msg", 0);

		super.onMessageReceived(remoteMessage);
		
	}

}
