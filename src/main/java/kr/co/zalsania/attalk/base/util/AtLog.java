/*
 * Mirrors log calls to logcat and, once init has run, to two append-only files under the app's
 * files/log directory: access.log for plain messages and error.log for stack traces. The single
 * instance also installs itself as the process-wide uncaught exception handler, writing the crash
 * to error.log before handing it to the handler that was in place before. The upload methods start
 * a background thread that streams one file to the proxy server, and the clear methods close,
 * delete and reopen a file. Before init the static methods still reach logcat but write nothing to
 * disk.
 */
package kr.co.zalsania.attalk.base.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.Thread.UncaughtExceptionHandler;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.socket.AtTalkProxySocket;
import kr.co.zalsania.attalk.base.socket.JNISocket;
import kr.co.zalsania.attalk.base.socket.ProxyBandwidthManager;
import kr.co.zalsania.attalk.base.socket.ProxySSLSocket;

/**
 * 파일에 로그를 남기는 로거 클래스
 */
public class AtLog implements UncaughtExceptionHandler {
	
	protected static final String TAG = "ExceptionLoggerTAG";

	private static AtLog instance = null;


	private FileWriter errorLogWriter;
	private PrintWriter errorWriter;
	/**
	 * Static so the size, upload and clear methods can reach the file paths without the instance.
	 */
	private static File errorLogFile;

	private FileWriter accessLogWriter;
	private PrintWriter accessWriter;
	private static File accessLogFile;

	/**
	 * Handler that was installed before this one; every uncaught exception is passed on to it.
	 */
	private final UncaughtExceptionHandler defaultUEH;
	private final SimpleDateFormat df;

	
	/**
	 * Throws when the log path exists as a non-directory or when the directory or either file
	 * cannot be created.
	 */
	public AtLog(Context context) throws Exception {
		
		File dir = new File(context.getApplicationContext().getFilesDir(), "log" );
		if( ( dir.exists() == true && dir.isDirectory() == false ) || ( dir.exists() == false && dir.mkdirs() == false ) )
		{
			throw new RuntimeException( "로그 디렉토리(" + dir.getAbsolutePath() + ")를 생성할 수 없음" );
		}
		
		errorLogFile = new File( dir, "error.log" );
		accessLogFile = new File( dir, "access.log" );

		if( errorLogFile.exists() == false && errorLogFile.createNewFile() == false )
		{
			throw new RuntimeException( "error.log(" + errorLogFile.getAbsolutePath() + ") 파일을 생성할 수 없음" );
		}

		if( accessLogFile.exists() == false && accessLogFile.createNewFile() == false )
		{
			throw new RuntimeException( "access.log(" + accessLogFile.getAbsolutePath() + ") 파일을 생성할 수 없음" );
		}

		errorLogWriter = new FileWriter(errorLogFile, true);
		// Auto-flush makes each println reach the file immediately, so entries survive a crash
		// that follows.
		errorWriter = new PrintWriter(errorLogWriter, true);

		accessLogWriter = new FileWriter(accessLogFile, true);
		accessWriter = new PrintWriter(accessLogWriter, true);

		// The previous handler is read before this object replaces it; in the reverse order it
		// would delegate to itself.
		defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
		df = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss]");

		Thread.setDefaultUncaughtExceptionHandler(this);
	}
	
	
	
	/**
	 * Creates the instance only once; if construction fails the error goes to logcat, instance
	 * stays null and a later call can try again.
	 */
	public static void init (Context context )
	{
		if( instance == null )
		{
			try {
				instance = new AtLog(context.getApplicationContext());
			} catch (Exception e) {
				Log.e( TAG, e.getMessage(), e );
			}
		}
	}
	
	
	
	public static void d( String TAG, String message )
	{
		Log.d( TAG, message );
		
		if( instance != null )
		{
			instance.accessLog( TAG, message );
		}
	}

	
	/**
	 * Only the throwable's timestamped stack trace goes to error.log; the message text reaches
	 * logcat alone.
	 */
	public static void e( String TAG, String message, Throwable tr )
	{
		Log.e( TAG, message, tr );
		
		if( instance != null )
		{
			instance.exceptionLog( tr );
		}
	}

	
	public static void e( String TAG, Throwable tr )
	{
		Log.e( TAG, tr.getMessage(), tr );
		
		if( instance != null )
		{
			instance.exceptionLog( tr );
		}
	}

	
	/**
	 * Despite the error level, the message goes to access.log, not error.log.
	 */
	public static void e( String TAG, String message )
	{
		Log.e( TAG, message );
		
		if( instance != null )
		{
			instance.accessLog( TAG, message );
		}
	}

	
	public static void i( String TAG, String message )
	{
		Log.i( TAG, message );
		
		if( instance != null )
		{
			instance.accessLog( TAG, message );
		}
	}

	
	public static void w( String TAG, String message )
	{
		Log.w( TAG, message );
		
		if( instance != null )
		{
			instance.accessLog( TAG, message );
		}
	}

	
	public static void v( String TAG, String message )
	{
		Log.v( TAG, message );
		
		if( instance != null )
		{
			instance.accessLog( TAG, message );
		}
	}

	
	/**
	 * 핸들링되지 않은 exception 이 발생 한 경우, crash 를 발생 시키고 로그에 저장한다. 
	 */
	@Override
	public void uncaughtException(Thread t, Throwable e) {
		// The crash is written to error.log first, then the previous handler runs, which is what
		// normally ends the process.
		if (errorLogFile != null)
			exceptionLog( e );
		
		defaultUEH.uncaughtException(t, e);
	}

	
	/**
	 * Each entry is a timestamp line, the stack trace and a blank separator line; synchronized so
	 * entries from different threads do not interleave, and write failures are ignored.
	 */
	protected synchronized void exceptionLog( Throwable e )
	{
		Log.e( TAG, e.getMessage(), e );
		try {
			errorWriter.println(df.format(new Date()));
			e.printStackTrace(errorWriter);
			errorWriter.println("");
		} catch (Exception ex) {
		}
	}
	
	
	/**
	 * Writes one tab-separated line such as "[2024-01-05 09:30:00]\tMain\tstarted"; the println at
	 * the end triggers the auto-flush.
	 */
	protected synchronized void accessLog( String TAG, String message )
	{
		try
		{
			accessWriter.print(df.format(new Date()));
			accessWriter.print("\t" + TAG + "\t");
			accessWriter.println(message);
		} catch (Exception e) {
		}
	}
	
	
	/**
	 * Returns at once; the upload runs on its own thread and reports through the listener.
	 */
	public static void uploadAccessLog (String userId, LogUploadListener listener)
	{
		new UploadLog(userId, accessLogFile, listener);
	}
	
	
	public static void uploadErrorLog (String userId, LogUploadListener listener)
	{
		new UploadLog(userId, errorLogFile, listener);
	}
	

	public static long accessLogSize ()
	{
		return accessLogFile.length();
	}
	
	public static long errorLogSize()
	{
		return errorLogFile.length();
	}
	
	
	
	public static class UploadLog extends Thread
	{
		private String userId;
		private File file;
		private LogUploadListener listener;

		
		/**
		 * The constructor starts the thread, so creating the object begins the upload.
		 */
		public UploadLog (String userId, File file, LogUploadListener listener)
		{
			this.userId = userId;
			this.file = file;
			this.listener = listener;
			start();
		}

		
		@Override
		public void run ()
		{
			// An 80 KiB buffer, 81920 bytes, for both the server reply and file chunks.
			int bufSize = 1024 * 80;
			
			byte[] buf = new byte[bufSize];
			boolean complete = false;
			AtTalkProxySocket proxySocket = null;
			FileInputStream fis = null;
			try {
				fis = new FileInputStream( file );
				proxySocket = BaseDefine.useSSLProxy() ? new ProxySSLSocket( BaseDefine.context , bufSize ) : new JNISocket( BaseDefine.context , bufSize );
				String ip = BaseDefine.getProxyIp();
				int port = Integer.parseInt( BaseDefine.getProxyPort() );
				proxySocket.connect( ip, port );
				Log.d( TAG, "connect : " + ip + ":" + port +", " + proxySocket.isConnected() );
				// Polls every 10 ms until the socket reports connected before sending the command.
				while( proxySocket.isConnected() == false )
				{
					try {
						Thread.sleep( 10 );
					} catch( Exception e ) {
					}
				}

				// The file length is read once, so bytes appended during the upload are not sent.
				long remain = file.length();
				StringBuilder sb = new StringBuilder();
				sb.append( "PUTA" ); sb.append( '\t' );
				sb.append( userId ); sb.append( '\t' );
				sb.append( file.getName() );

				// With length mode the command reads like "PUTA\tuser1\taccess.log\t2048\tM",
				// without it "PUTA\tuser1\taccess.log\tM".
				if(BaseDefine.fileUploadWithLength) {
					sb.append( '\t' ); sb.append( remain );
				}

				sb.append( '\t' ); sb.append( "M" );

				String cmd = sb.toString().trim();
				proxySocket.send( (cmd) );

				int len = proxySocket.receive(buf, 0, bufSize );
				// The server must answer with text containing "ready" before any file data is
				// sent; otherwise the upload fails through the generic catch.
				if( len < 0 || new String( buf, 0, len ).contains( "ready" ) == false ) {
					throw new RuntimeException( "서버 응답이 없음(1)" );
				} else {
					int readSize = bufSize;
					// Each read is capped by both the allowed chunk size and the bytes still owed,
					// so no more than the recorded length is sent.
					while (remain > 0 && (len = fis.read(buf, 0, (int) Math.min(readSize, remain))) > 0) {
						remain -= len;
						proxySocket.send(buf, len);

						// Records the sent bytes, then asks the bandwidth manager how much may go
						// next, sleeping 1 ms at a time while it allows none.
						ProxyBandwidthManager.setSendSize( len );

						readSize = ProxyBandwidthManager.getAvailableSendSize(  bufSize );

						while ( readSize == 0 )
						{
							Thread.sleep( 1 );
							readSize = ProxyBandwidthManager.getAvailableSendSize( bufSize );
						}
					}
				}

				// Without a length in the command, the server learns the end of the data from this
				// terminator.
				if( !BaseDefine.fileUploadWithLength ) {
					proxySocket.send("finish\f");
				}

				// complete is set before onSuccess so a failure while waiting for the server's
				// confirmation does not also call onFail.
				complete = true;

				Log.d( TAG, "전송 완료" );
				if (listener != null)
					listener.onSuccess();
				
				//성공 메시지를 받는다. 서버에서 PUTA 완료 후에 성공메시지를 보내 준다.
				proxySocket.receive(buf, 0, bufSize);

			} catch( SocketException e ) {
				if( complete == false )
				{
					Log.d( TAG, "서버에 연결할 수 없음(UploadLog)" );
					if (listener != null)
						listener.onFail("서버에 연결할 수 없음");
				}
			} catch( IOException e ) {
				if( complete == false )
				{
					Log.e( TAG, e.getMessage(), e );
					if (listener != null)
						listener.onFail(e.getMessage());
				}
				
			} catch( Exception e ) {
				if( complete == false )
				{
					Log.e( TAG, "Upload Log 에러", e );
					if (listener != null)
						listener.onFail(e.getMessage());
				}
				
			} finally {
				// Closing errors are ignored so the socket and the file stream are both closed.
				if( proxySocket != null )
				{
					try {
						proxySocket.close();
					} catch (Exception e) {
					}
				}
				if( fis != null )
				{
					try {
						fis.close();
					} catch (Exception e) {
					}
				}
			}			
		}
		
		
	}
	
	
	/**
	 * Closes both writers, deletes access.log and reopens empty append writers; returns false if
	 * init never ran or if a close, the delete or the reopen fails.
	 */
	public static boolean clearAccessLog ()
	{
		if( instance == null )
			return false;
		
		if( instance.accessLogWriter != null )
		{
			try {
				instance.accessLogWriter.close();
			} catch (Exception e) {
				return false;
			}
		}
		if( instance.accessWriter != null )
		{
			try {
				instance.accessWriter.close();
			} catch (Exception e) {
				return false;
			}
		}
		
		if( accessLogFile.delete() == false )
			return false;

		try {
			instance.accessLogWriter = new FileWriter( accessLogFile, true );
			instance.accessWriter = new PrintWriter( instance.accessLogWriter, true );
			return true;
		} catch (Exception e) {
		}

		return false;
	}

	
	/**
	 * Same close, delete and reopen sequence as clearAccessLog, applied to error.log.
	 */
	public static boolean clearErrorLog () 
	{
		if( instance == null )
			return false;
		
		if( instance.errorLogWriter != null )
		{
			try {
				instance.errorLogWriter.close();
			} catch (Exception e) {
				return false;
			}
		}
		if( instance.errorWriter != null )
		{
			try {
				instance.errorWriter.close();
			} catch (Exception e) {
				return false;
			}
		}
		
		if( errorLogFile.delete() == false )
			return false;

		try {
			instance.errorLogWriter = new FileWriter( errorLogFile, true );
			instance.errorWriter = new PrintWriter( instance.errorLogWriter, true );
			return true;
		} catch (Exception e) {
		}

		return false;
	}
	
	
	/**
	 * Called on the upload thread, not the main thread; onSuccess fires once all data is sent,
	 * before the server's confirmation is read.
	 */
	public interface LogUploadListener 
	{
		void onSuccess();
		void onFail( String reason );
	}
}
