/*
 * Socket implementation backed by the native library jniSocket, which is loaded once when the
 * class is first used. Native code handles connect, byte send, close and state checks. receive
 * goes through a direct ByteBuffer of bufferSize bytes and copies the result into the caller's
 * array.
 */
package kr.co.zalsania.attalk.base.socket;

import android.content.Context;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class JNISocket extends AtTalkProxySocket {
	protected final String TAG = "JNISocketTAG";
	static {
		System.loadLibrary("jniSocket");
	}
	
	
	private ByteBuffer byteBuffer;
	public JNISocket(Context context, int bufferSize) {
		super(context, bufferSize);
		
		byteBuffer = ByteBuffer.allocateDirect(bufferSize);
		// Native setup with the same buffer size must succeed, or construction fails with a
		// RuntimeException.
		if(!init(bufferSize)) {
			throw new RuntimeException("Cannot create socket");
		}
	}

	@Override
	public native boolean connect(String ip, int port) ;
	@Override
	public native int send(byte[] bytes, int length);
	@Override
	public int send(String str) throws Exception {
		// Strings are encoded as EUC-KR, the same as in the other implementations.
		byte[] bytes = str.getBytes("EUC-KR");
		return send(bytes, bytes.length);
	}
	
	@Override
	public int receive(byte[] bytes, int offset, int length) {
		((Buffer) byteBuffer).clear();
		// After clear, the native call fills the direct buffer, and only a positive count is
		// copied out; zero or negative results go straight back to the caller.
		int read = receive(byteBuffer, length);
		if(read > 0) {
			((Buffer) byteBuffer).position(0);
			byteBuffer.get(bytes, offset, read);
		}
		return read;
	}
	
	public native boolean init(int bufferSize);
	public native int 	  receive(ByteBuffer byteBuffer, int length);
	@Override
	public native void close();
	@Override
	public native boolean isConnected();
	public native String  getLastError();
}
