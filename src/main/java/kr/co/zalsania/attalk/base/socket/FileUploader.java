/*
 * Uploads one file over a plain TCP socket on its own thread, which the constructor starts. run
 * sends a tab-separated PUTA header ending in a form feed and waits for one server reply. It then
 * streams the file in 4096-byte chunks, sends "finish" plus a form feed, and reads one more reply
 * before closing everything. Failures are only logged.
 */
package kr.co.zalsania.attalk.base.socket;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.Socket;

public class FileUploader extends Thread
{	
	protected String		ip;
	protected int			port;
	protected File			file;
	protected String		userId;
	
	public FileUploader(String ip, int port, File file, String userId) 
	{
		this.ip = ip;
		this.port = port;
		this.file = file;
		this.userId = userId;
		// Because the constructor starts the thread, the upload begins as soon as the object
		// exists, and callers must not call start() again.
		start();
	}

	public void run() 
	{
		Socket					sc					= null;
		BufferedOutputStream	os					= null;
		BufferedInputStream		is					= null;
		FileInputStream fis					= null;
		BufferedInputStream	bis				= null;

		Log.d("FileUploader", "start");
		try
		{			
			sc = new Socket(ip, port);
			os = new BufferedOutputStream(sc.getOutputStream());
			is = new BufferedInputStream(sc.getInputStream());
			fis = new FileInputStream(file);
			bis = new BufferedInputStream(fis);
			// The user id fills both fields, and the form feed marks the end of the command.
			String send = "PUTA\t" + userId + "\t" + userId + "\tY\f"; 
			// The trailing form feed is cut off so the log shows only the header text.
			Log.d("FileUploader", send.substring(0, send.length() - 1));
			os.write(send.getBytes());
			os.flush();

			int    c = -1;
			byte[] data = new byte[4096];
			// One read of up to 4096 bytes is taken as the server's acknowledgement; its content
			// is logged but never checked.
			int read = is.read(data);
			Log.d("FileUploader", read >= 0 ? new String(data, 0, read) : "");
			while((c = bis.read(data)) >= 0) 
			{
				Log.d("FileUploader", "read : " + c);
				os.write(data, 0, c);
				os.flush();
			}
			os.write("finish\f".getBytes());
			os.flush();
			Log.d("FileUploader", "SendComplete");
			// Blocks until the server answers or closes the connection after the finish marker.
			is.read(data);
			Log.d("FileUploader", "Success");

		}
		catch(Exception e)
		{
			Log.e("FileUploader", "Thread", e);	
		}
		finally
		{
			// Each close has its own try, so an exception from one, including a stream that was
			// never opened, does not skip the others.
			try
			{
				sc.close();
			}
			catch(Exception ignore)
			{
			}
			try
			{
				os.close();
			}
			catch(Exception ignore)
			{
			}
			try
			{
				is.close();
			}
			catch(Exception ignore)
			{
			}
			try
			{
				fis.close();
			}
			catch(Exception ignore)
			{
			}
			try
			{
				bis.close();
			}
			catch(Exception ignore)
			{
			}
		}
	}

}
