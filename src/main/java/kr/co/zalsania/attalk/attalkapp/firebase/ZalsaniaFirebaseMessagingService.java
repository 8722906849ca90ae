package kr.co.zalsania.attalk.attalkapp.firebase;

import android.content.SharedPreferences;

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
		// commit writes synchronously, so the stored token is in place before the listener and the
		// base class are told.
		SharedPreferences.Editor tokenEdit = getApplication().getSharedPreferences("GmsToken", 0).edit();
		tokenEdit.putString("token", s);
		tokenEdit.commit();

		if(onGmsTokenListener != null)
		{
			onGmsTokenListener.OnGmsToken(s, true);
		}
		super.onNewToken(s);
	}

	@Override
	public synchronized void onMessageReceived(RemoteMessage remoteMessage) {
		String strMessage = (String)remoteMessage.getData().get("msg");
		BaseDefine.LOG(BaseDefine.context, TAG, "onMessageReceived get msg", 0);

		super.onMessageReceived(remoteMessage);
		
	}

}
