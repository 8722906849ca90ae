/*
 * TLS implementation of the proxy socket. The constructor runs initSSL, which builds a BKS
 * keystore, trust and key manager factories and a TLSv1.2 SSLContext from a raw resource. These
 * are static and built lazily, so later instances reuse them. connect creates an SSLSocket from
 * that context and applies bufferSize. connectTo then sets options, connects, completes the
 * handshake and caches the streams for send and receive. A failure in initSSL surfaces as a
 * RuntimeException from the constructor.
 */
package kr.co.zalsania.attalk.base.socket;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.resource.R;

public class ProxySSLSocket extends AtTalkProxySocket
{
	private final String		TAG			= "ProxySSLSocketTAG";
	
	protected SSLSocket			sc			= null;
	protected InputStream		is			= null;
	protected OutputStream		os			= null;

	/**
	 * These fields are static and shared by all instances; initSSL fills each one only while it is
	 * null, so once set they last for the life of the process.
	 */
	public static TrustManagerFactory	tmf			= null;
	public static KeyManagerFactory	kmf			= null;
	public static SSLContext			sslContext	= null;
	public static KeyStore keystore = null;
	
	static TrustManager[] trustAllCerts = null;
	
    public ProxySSLSocket(Context context, int bufferSize) {
    	super(context, bufferSize);
    	initSSL(this.context);
    }

	@Override
	public boolean connect(String ip, int port) 
	{
		// Uses the shared context built by initSSL.
		SSLSocketFactory sf = sslContext.getSocketFactory();
		try
		{
			sc = (SSLSocket)sf.createSocket();
			sc.setSendBufferSize(bufferSize);
			sc.setReceiveBufferSize(bufferSize);
			connectTo(ip, port);
			Log.d(TAG, "connect");
			return true;
		}
		catch(Exception e)
		{
			Log.e(TAG, "connect", e);
		}
		// Any exception, including a failed connect or handshake, is logged and turned into false.
		return false;
	}

	@Override
	public int send(String data) throws Exception
	{
		// Encoded as EUC-KR, like the other implementations.
		byte[] d = data.getBytes("EUC-KR");

		return send(d, d.length);
	}
	
	@Override
	public int send(byte[] data, int length) throws Exception
	{
		os.write(data, 0, length);
		os.flush();

		return length;
	}

	@Override
	public int receive(byte[] data, int offset, int length) throws Exception
	{
		// Returns -1 at end of stream and throws SocketTimeoutException after five minutes without
		// data.
		int len = this.is.read(data, offset, length);
		return len;
	}


	@Override
	public void close()
	{
		if(sc != null) {
			try
			{
				sc.close();
				sc = null;
			}
			catch(Exception e)
			{
			}
		}
		if(is != null) {
			try
			{
				is.close();
				is = null;
			}
			catch(Exception e)
			{
			}
		}
		if(os != null) {
			try
			{
				os.close();
				os = null;
			}
			catch(Exception e)
			{
			}
		}
	}

	@Override
	public boolean isConnected()
	{
		if(sc == null) {
			return false;
		}
		return sc.isConnected();
	}

	public int sslCertKey;
	/**
	 * Each step is guarded by a null check, so it runs once per process. The order matters: both
	 * factories need the loaded keystore, and the context needs both factories. For example, a
	 * second ProxySSLSocket finds all four already set and does nothing.
	 */
	private static void initSSL(Context context)
	{
		try
		{
			int companyID = BaseDefine.SET_COMPANY;
			String passphrase = "<keystore-password>";
			
			int sslCertKey = R.raw.android;

		    Log.d("ProxySSLScoket", "initSSL default");

			if(keystore == null) {
				Log.d("CertificateTAG", "load keystore");
				keystore = KeyStore.getInstance("BKS");
				InputStream is = context.getResources().openRawResource(sslCertKey);
		        keystore.load(is, passphrase.toCharArray());
		        Log.d("CertificateTAG", "Load complete");
		        is.close();
			}

			if(tmf == null) {
				tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tmf.init(keystore);
				Log.d("CertificateTAG", "init trust manager");
			}
			
			if(kmf == null) {
				kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				// The same passphrase unlocks the store and its private keys.
				kmf.init(keystore, passphrase.toCharArray());
				Log.d("CertificateTAG", "init key manager");
			}
			if(sslContext == null) {
				sslContext = SSLContext.getInstance("TLSv1.2");
				// BaseDefine.proxyTrustAll picks between the keystore's key and trust managers and
				// the trust managers from trustAllHosts with no key managers. Because sslContext
				// is cached, the choice is fixed by the first construction.
				if (!BaseDefine.proxyTrustAll)
				{
					sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
				}
				else
				{
					sslContext.init(null, trustAllHosts(), null);				
				}
			}
	
		}
		catch (Exception e)
		{
			// Wrapping the error lets the constructor fail without declaring a checked exception.
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Builds a one-element X509TrustManager array on the first call and returns that same cached
	 * array afterwards.
	 */
	private static TrustManager[] trustAllHosts() 
	{
		if (trustAllCerts == null) {
				trustAllCerts = new TrustManager[] 
				{
					new X509TrustManager() 
					{
						public java.security.cert.X509Certificate[] getAcceptedIssuers() 
						{
							return new java.security.cert.X509Certificate[]{};
						}

						public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException 
						{
							
						}

						public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException 
						{
							
						}
					}
				};
		}
		return trustAllCerts;
	}

	protected void connectTo(String ip, int port) throws Exception
	{
		sc.setReuseAddress(false);
		sc.setSoTimeout(1000*60*5);
		// Unlike JavaSocket, keep-alive is off here.
		sc.setKeepAlive(false);
		sc.setSoLinger(true, 0);
		sc.setTcpNoDelay(true);
		sc.connect(new InetSocketAddress(ip, port), 5000);
		// startHandshake blocks until TLS is negotiated or throws, so certificate problems show up
		// in connect rather than on the first read.
		sc.startHandshake();
		// connect has already returned, so the socket reports connected and this loop normally
		// exits at once.
		while(!sc.isConnected()){
			Thread.sleep(10);
		}
		is = sc.getInputStream();
		os = sc.getOutputStream();
		return;
	}
}
