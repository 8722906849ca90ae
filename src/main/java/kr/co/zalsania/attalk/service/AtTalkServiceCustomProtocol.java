/*
 * Base for a pluggable message protocol: subclasses supply receive, connect, disconnect,
 * certificate, secret id and reset handling. They may also override hooks that by default pass
 * data through unchanged or return true. Constructing any subclass registers it in
 * AtTalkService.customProtocol, replacing the one that was there.
 */
package kr.co.zalsania.attalk.service;

import android.content.Context;

import java.util.ArrayList;

abstract public class AtTalkServiceCustomProtocol {
	protected static String TAG = "AtTalkServiceCustomProtocol";
	protected Context context;
	
	public AtTalkServiceCustomProtocol(Context context){
		this.context = context;
		AtTalkService.customProtocol = this;
	}
	
	/**
	 * By default outgoing messages are left unchanged; onReceiveRawString does the same for
	 * incoming data.
	 */
	public String onSend(String msg){
		return msg;
	}
	

	public abstract void onReceive(String type, ArrayList<String> parsed, AtTalkServiceSocket socket, boolean isMessages) ;
	
	public abstract void destroy();
	public abstract void onDisconnected();
	public abstract void onConnected(AtTalkServiceSocket socket);

	public boolean onServerSocketConnected(AtTalkServiceSocket socket){
		return true;
	}

	public abstract void setSecretId(String secretId);

	public abstract String getSecretId();

	public abstract void setCert(String s, AtTalkServiceSocket socket);

	public String onReceiveRawString(String data){
		return data;
	}
	public void stopLinger(){

	}

	public void startLinger(){

	}

	public abstract void reset();

	public boolean Passport_Process(){
		return true;
	}

}
