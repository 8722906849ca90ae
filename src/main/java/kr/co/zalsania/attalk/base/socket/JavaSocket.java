/*
 * Implementation using a plain java.net.Socket. connect creates the socket and applies bufferSize
 * to both kernel buffers. connectTo then sets the options, connects with a 5-second timeout and
 * caches the streams that send and receive use. send and receive need a successful connect first,
 * and close releases the socket and streams.
 */
package kr.co.zalsania.attalk.base.socket;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class JavaSocket extends AtTalkProxySocket {
	private final String TAG    = "JavaSocketTAG";
	
	protected Socket sc = null;
	protected InputStream is = null;
	protected OutputStream os = null;
	
	public JavaSocket(Context context, int bufferSize) {
		super(context, bufferSize);
	}

	@Override
	public boolean connect(String ip, int port) {
		try {
			sc = new Socket();
			sc.setSendBufferSize(bufferSize);
			sc.setReceiveBufferSize(bufferSize);
			connectTo(ip, port);
			return true;
		} catch (Exception e) {
			Log.e(TAG, "connect", e);
		}
		// Any exception, such as a timeout or an unreachable host, is logged and reported as
		// false.
		return false;
	}

	@Override
	public int send(String str) throws Exception {
		byte[] bytes = str.getBytes("EUC-KR");

		return send(bytes, bytes.length);
	}
	
	@Override
	public int send(byte[] bytes, int length) throws Exception {
		os.write(bytes, 0, length);
		os.flush();

		// Returns the requested length, because write either hands off every byte or throws.
		return length;
	}

	@Override
	public int receive(byte[] bytes, int offset, int length) throws Exception {
		// Returns -1 at end of stream or possibly fewer bytes than asked, and throws
		// SocketTimeoutException after 300000 ms (five minutes) with no data.
		return is.read(bytes, offset, length);
	}


	@Override
	public void close() {
		if(sc != null) {
			try {
				sc.close();
				sc = null;
			}catch(Exception ignore){}
		}
		if(is != null) {
			try {
				is.close();
				is = null;
			}catch(Exception ignore){}
		}
		if(os != null) {
			try {
				os.close();
				os = null;
			}catch(Exception ignore){}
		}
		
	}

	@Override
	public boolean isConnected() {
		if(sc == null) {
			return false;
		}
		// Socket.isConnected stays true once a connection was made, even if the peer has gone
		// away; only close() here makes this false, by clearing sc.
		return sc.isConnected();
	}

	protected void connectTo(String ip, int port) throws Exception {
		sc.setReuseAddress(false);
		sc.setSoTimeout(300000);
		sc.setKeepAlive(true);
		// Linger with a timeout of 0 makes close send a reset and drop unsent data instead of
		// shutting down gracefully.
		sc.setSoLinger(true, 0);
		sc.setTcpNoDelay(true);
		sc.connect(new InetSocketAddress(ip, port), 5000);
		
		is = sc.getInputStream();
		os = sc.getOutputStream();
		return;
	}

}
