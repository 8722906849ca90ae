/*
 * Opens a client TLS 1.2 connection with a keystore bundled as a raw resource, which supplies both
 * the client keys and the trusted certificates, and sends strings on it from a background thread.
 * The constructor builds the shared SSL objects once, connects and runs the handshake. The
 * handshake callback and the output stream must both reach the Sender before any queued string is
 * written. Callers read replies straight from getInputStream, and close stops the Sender and
 * releases the socket and streams.
 */
package kr.co.zalsania.attalk.base.socket;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import kr.co.zalsania.attalk.base.codec.AmCodec;
import kr.co.zalsania.attalk.resource.R;

public class ZalsaniaTLSSocket implements HandshakeCompletedListener{
	
	protected final String TAG = "ZalsaniaTLSSocketTAG";
	
	protected SSLSocket sc = null;
	protected InputStream is = null;
	protected OutputStream os = null;
	private Sender sender = null;
	private boolean handshakeComplete = false;
	
	protected StringBuilder sb = null;
	
	public static KeyStore keystore;
	public static TrustManagerFactory tmf;
	public static KeyManagerFactory kmf;
	public static SSLContext sslContext;
	
	/**
	 * Each static object is built only while it is still null, so the first socket pays the setup
	 * cost and later sockets reuse the same context. The one keystore serves as both trust store
	 * and key store, and any failure is rethrown unchecked.
	 */
	private static void initSSL(Context context)
	{
		try {
			char[] ksPasswd = "KEYSTORE_PASSWORD".toCharArray();
			int keystoreId = R.raw.android;
			
			if (keystore == null)
			{
				keystore = KeyStore.getInstance("BKS");
				InputStream readStream = context.getResources().openRawResource(keystoreId);
				keystore.load(readStream, ksPasswd);
				readStream.close();
			}
			
			if (tmf == null)
			{
				tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tmf.init(keystore);
			}
			
			if (kmf == null)
			{
				kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(keystore, ksPasswd);
			}
			
			if (sslContext == null)
			{
				sslContext = SSLContext.getInstance("TLSv1.2");
				sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);		
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	
    public ZalsaniaTLSSocket(Context context, String host, int port) throws Exception {
        super();
        initSSL(context);
        SSLSocketFactory sf = sslContext.getSocketFactory();
        // The socket is created unconnected so the listener is registered before connect starts
        // the handshake.
        sc = (SSLSocket) sf.createSocket();
        sc.addHandshakeCompletedListener(this);
        
        connect(host, port);
        
        Log.d(TAG, "Create ZalsaniaTLSSocket");
    }
    
    public InputStream getInputStream() {
		return is;
	}
    
    public OutputStream getOutputStream()
    {
    	return os;
    }
    
    protected void connect(String ip, int inetPort) throws Exception {
    	
		try {
			Log.d(TAG, "connect : " + ip + ":" + inetPort);
			
			sc.setReuseAddress(false);
			// Reads block for at most 1800 * 1000 ms, which is 30 minutes, and a linger of 0 makes
			// close reset the connection instead of draining it.
			sc.setSoTimeout(1800 * 1000);
			sc.setKeepAlive(true);
			sc.setSoLinger(true, 0);
			sc.setTcpNoDelay(false);
			sc.connect(new InetSocketAddress(ip, inetPort), 5000);
			
			sb = new StringBuilder();
			
			// The Sender must exist before startHandshake, because handshakeCompleted calls into
			// it.
			sender = new Sender();
			
			sc.startHandshake();
    		
			is = sc.getInputStream();
			os = sc.getOutputStream();
			sender.setOutputStream(os);
		
		} catch(Exception e) {
			
			Log.e(TAG, "connect", e);
			
			// Releases whatever was already opened; the original cause appears only in the log.
			close();
			
			throw new Exception("Connection error");
		}
	    
	}
	
	public void send(String xml) throws Exception
	{
		if(sender == null) {
			throw new Exception("Not connected!!!");
		}
		// Only queues the string, so write errors show up in the log and never reach the caller.
		sender.send(xml);
	}
	
	public void close() {
		
		Log.d(TAG, "close");
		
		if (sender != null)
		{
			sender.close();
			sender=null;
		}
		
		// Each resource is closed separately and failures are ignored, so one failing close does
		// not leave the others open.
		if(sc != null)
		{
			try {
				sc.close();
				sc = null;
			} catch (Exception e) {
			}
		}
		
		if(is != null) 
		{
			try {
				is.close();
				is = null;
			} catch (Exception e) {
			}
		}
		
		if(os != null) 
		{
			try {
				os.close();
				os = null;
			} catch (Exception e) {
			}
		}
	}
    
    public boolean isConnected()
    {
    	// Returns false once close has cleared the socket.
    	if (sc == null)
    		return false;
    	else
    		return sc.isConnected();
    }
	    
	/**
	 * Writer thread that starts itself when constructed and writes only when it has a stream, a
	 * finished handshake and queued data.
	 */
	class Sender extends Thread {
		
		private boolean finished = false;
		private boolean handshakeComplete = false;
		private ConcurrentLinkedQueue<String> sendQueue = new ConcurrentLinkedQueue<String>();
		private OutputStream os;
		private AmCodec codec = new AmCodec();
		
		public Sender() {
			start();
		}
		
		/**
		 * Each setter changes its state first and then notifies under the lock, so run checks its
		 * wait condition again.
		 */
		public void close() {
			finished = true;
			synchronized(this)
			{
				notifyAll();
			}
		}
		
		public void setOutputStream(OutputStream o)
		{
			os = o;
			synchronized(this)
			{
				notifyAll();
			}
		}
		
		public void setHandshakeComplete()
		{
			handshakeComplete = true;
			synchronized(this)
			{
				notifyAll();
			}
		}
		
		public void send(String xml)
		{
			sendQueue.add(xml);
			synchronized(this)
			{
				notifyAll();
			}
		}
		
		@Override
		public void run() {
			while(finished == false)
			{
				synchronized(this)
				{
					try {
						// The condition is checked while holding the lock, so a notify cannot slip
						// in between this check and wait.
						if (finished == false && (os == null || handshakeComplete == false || sendQueue.isEmpty()))
							wait();
					} catch (InterruptedException e) {
					}
				}
				while(os != null && handshakeComplete 
							&& sendQueue.isEmpty() == false
							&& finished == false)
				{
					try {
						String data = sendQueue.poll();
						// Uses the platform default charset and adds no delimiter, so message
						// boundaries are whatever the strings carry themselves.
						byte [] sendBytes = data.getBytes();
						
						os.write(sendBytes);
						os.flush();
					}
					catch(Exception e)
					{
						// The failed string was already polled, so it is dropped and the loop
						// moves on.
						Log.e(TAG, "SendError", e);
					}
				}
			}
		}
	}

	@Override
	public void handshakeCompleted(HandshakeCompletedEvent event) {
		handshakeComplete = true;
		
		Log.d(TAG, "HandshakeComplete : " + event.toString());
		
		// Releases any strings queued before the handshake finished.
		sender.setHandshakeComplete();
	}
}
