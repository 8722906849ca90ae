/*
 * Downloads one photo over HTTP into a local file as an executor task, returning the given id when
 * the body was fully saved and null on any failure. The constructor only stores the id, the
 * trimmed URL and the target path. All network and file work happens in call: it opens the
 * connection, rejects non-200 replies, streams the body to the file and checks the size against
 * Content-Length. Its finally block then releases the stream, file and connection.
 */
package kr.co.zalsania.attalk.resource.threadpool;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/*
* A thread worker for getting a photo file.
* Downloads the photo to filePath and returns the userId on success, null on failure.
*/

public class CallablePhotoItem implements Callable<String>
{
	
	private String userId;
	private String downloadUrl = null;
	private String filePath = null;
	
	public CallablePhotoItem(String photoId,String dUrl,String fPath) 
	{
		userId = photoId;
		// Trimming runs at construction, so a null URL fails here with a NullPointerException
		// rather than later inside call.
		downloadUrl = dUrl.trim();
		filePath = fPath;
	}
	
	public String call() throws Exception 
	{								
		InputStream input = null;
		FileOutputStream output = null;
		HttpURLConnection connection = null;
		
		byte[] data = new byte[2048 * 2]; // 4k size			
		
		try
		{	
			// 1/10초 대기
			Thread.sleep(100);
			
			URL url = new URL(downloadUrl);
					
			Log.d("AtSmart","CallablePhotoItem call url:" + downloadUrl);
			connection = (HttpURLConnection) url.openConnection();  
					
			connection.setConnectTimeout(3000);
	        connection.setReadTimeout(2000);
	        connection.setRequestProperty("Connection", "Keep-Alive");
	        // Reading the status code is what sends the request; any status other than 200 returns
	        // null before the target file is ever opened.
	        if(connection.getResponseCode() != HttpURLConnection.HTTP_OK)
	        {
	        	Log.d("AtSmart","CallablePhotoItem call url:" + downloadUrl + ", not 200 code");
	        	return null;			        	
	        }			
	        
	        Log.d("AtSmart","CallablePhotoItem call url:" + downloadUrl + ", 200 code");
	        
	        // Content-Length comes back as -1 when the server omits it, which turns off the size
	        // check below.
	        int length = connection.getContentLength();
	        
	        Log.d("AtSmart","CallablePhotoItem call url:" + downloadUrl + ", Content-Length:" + connection.getContentLength() + ", save filePath:" + filePath);

	        input = new BufferedInputStream(connection.getInputStream());
	        File file = new File(filePath);
	        output = new FileOutputStream(file);

	        int readsize = 0;
	        int count = 0;
	        while ((count = input.read(data)) > 0)
	        {
	            output.write(data, 0, count);
	            readsize += count;
	        }
	        
	        Log.d("AtSmart","CallablePhotoItem call url:" + downloadUrl + ", totalRead:" + readsize);	        	        
	        
	        // With Content-Length 5000, reads of 4096 and 904 bytes total 5000 and pass; if only
	        // 3000 bytes arrive, the thrown exception lands in the catch below and call returns
	        // null.
	        if(length >= 0 && length != readsize )
	        	throw new Exception("read size mismatch to content Length readsize=" + readsize + " content-length=" + length);			        

	        // done write file
	        input.close();
	        output.close();
	        connection.disconnect();								
		}
		catch (Exception e)
		{
			// Timeouts, an interrupt during the initial sleep, I/O errors and the size mismatch
			// all end here as a null result.
			String ex = e.getMessage();
			Log.d("AtSmart","CallablePhotoItem call url:" + downloadUrl + ", exception:" + ex);

			return null;			
		}
		finally
		{				
			try 
			{
				if(output != null) 
				{
					output.close();								
				}
			}catch(Exception e) 
			{
				
			}
			
			try 
			{
				if(input != null) 
				{
					input.close();								
				}
			}catch(Exception e) 
			{
				
			}
			
			try 
			{
				if(connection != null) connection.disconnect();
			}catch(Exception e2) {}
		}
		
        return userId;
	}

}
