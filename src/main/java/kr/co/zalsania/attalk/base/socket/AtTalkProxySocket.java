/*
 * Abstract transport contract for a proxy connection: subclasses open a connection, send raw bytes
 * or strings, read into a caller's buffer and close, sharing the application context and buffer
 * size stored here.
 */
package kr.co.zalsania.attalk.base.socket;

import android.content.Context;

public abstract class AtTalkProxySocket {
	protected int bufferSize;
	protected Context context;
	
	public AtTalkProxySocket(Context context, int bufferSize) {
		this.context = context.getApplicationContext();
		this.bufferSize = bufferSize;
	}
	
	public abstract boolean connect(String ip, int port);
	public abstract int send(byte[] bytes, int length) throws Exception;
	public abstract int send(String str) throws Exception;
	public abstract int 	receive(byte[] bytes, int offset, int length) throws Exception;
	public abstract void close();
	public abstract boolean isConnected();
}
