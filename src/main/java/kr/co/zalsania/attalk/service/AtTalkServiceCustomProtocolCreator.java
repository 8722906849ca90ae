/*
 * Holds the custom protocol factory: each creator that is constructed, including a subclass,
 * becomes the static instance. getInstance builds a base creator, whose createNew returns null,
 * only when none has been constructed yet.
 */
package kr.co.zalsania.attalk.service;

import android.content.Context;

public class AtTalkServiceCustomProtocolCreator {
	protected Context context;
	protected static AtTalkServiceCustomProtocolCreator instance;
	public AtTalkServiceCustomProtocolCreator(Context context){
		instance = this;
		this.context = context;
	}
	
	public AtTalkServiceCustomProtocol createNew(){
		return null;
	}
	
	public static AtTalkServiceCustomProtocolCreator getInstance(Context context){
		if(instance == null)
			instance = new AtTalkServiceCustomProtocolCreator(context);
		return instance;
	}
}
