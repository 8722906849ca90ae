/*
 * Runs photo download tasks on one shared background thread and installs each finished photo as a
 * bitmap. The executor and id list are static and shared by every instance. The first constructor
 * creates both, later ones reuse them, and shutdownAndAwaitTermination tears both down so the next
 * constructor starts fresh. JobInsertPool submits a task and waits for its id, then decodes the
 * saved file, hands the bitmap to ResourceDefine and redraws the view.
 */
package kr.co.zalsania.attalk.resource.threadpool;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import kr.co.zalsania.attalk.resource.ResourceDefine;

public class PhotoDownloadService
{
	private static ExecutorService service = null; 
	private Handler resultHandler = new Handler(Looper.getMainLooper()); 

	private static final String TAG = "PhotoDownloadService";
	
	// uid 별 다운로드 중 상태를 가지고 있는 목록
	public static CopyOnWriteArrayList<String> downloadIdList = null;
	
    public PhotoDownloadService() 
    {
		Log.d(TAG, "PhotoDownloadService create pool");
		if(service == null) 
		{
			Log.d(TAG, "PhotoDownloadService create pool thread");
			
			// A single-thread executor runs submitted downloads one at a time, in submission
			// order.
			service = Executors.newSingleThreadExecutor();
			downloadIdList = new CopyOnWriteArrayList<String>();
		}							
		else 
		{
			Log.d(TAG, "PhotoDownloadService already run pool");

		}
	}
	
    public static void removeListUserId(String uid) {
    	if ( downloadIdList != null ) {
    		downloadIdList.remove(uid);
    		Log.d(TAG, "PhotoDownloadService removeListUserId id:" + uid);
    	}
    }

    // 해당 uid 가 photo 를 가져오고 있는지 download list 에서 체크
    public static synchronized boolean getDownloadingHasUserId(String userId) {
    	// Iterating a copy-on-write list walks a snapshot, so a concurrent removal does not
    	// disturb this equals scan.
    	boolean isContain = false;
    	for(String dId : downloadIdList) { 
            if ( dId.equals(userId) ) {
            	isContain = true;
            	break;
            }
    	}
    	return isContain;
    }
	
	public static void JobInsertPool(Callable<String> obj,ImageView iv,Context ct)
	{	
		Log.d(TAG, "PhotoDownloadService JobInsertPool start");

		try
		{
			if(service != null) 
			{							
				// Besides a result, the wait below can end by timeout, by an exception from the
				// task or by an interrupt, and the catch blocks rethrow each wrapped in a
				// RuntimeException.
				Future<String> futer = service.submit(obj); 
									
				// block wait 5 sec
				String id = futer.get(5000,TimeUnit.MILLISECONDS); // uid
				
				Log.d(TAG, "PhotoDownloadService JobInsertPool pool futer.get:" + id);
				
				// A null id means the download failed, so nothing is decoded and the id stays in
				// the list.
				if(id != null)
				{					
					removeListUserId(id);
					
					// The path rebuilt here, filesDir/photo/<id>, must match the path the task was
					// given to write to, or the decode finds no file.
					String img = ct.getFilesDir().getPath() + File.separator + "photo" + File.separator + id;					
					Bitmap bm = ResourceDefine.getBitmapFromFileWithMaxWidth(img,200);
					if(bm != null) 
					{
						Log.d(TAG, "PhotoDownloadService JobInsertPool pool set bitmap! invalidate:" + id);

						ResourceDefine.setBitmap(id, bm);
						if(iv != null)
						{
							Log.d(TAG, "PhotoDownloadService JobInsertPool pool iv not null id:" + id);

							iv.invalidate();
						}
						else
						{
							Log.d(TAG, "PhotoDownloadService JobInsertPool pool iv null id:" + id);

						}
						
						
					}
				}			
			}												
			else
			{
				Log.d(TAG, "PhotoDownloadService JobInsertPool service null");
			}
		}
		catch (ExecutionException e) 
		{
			throw new RuntimeException(e);
		}
		catch (InterruptedException e)
		{		
			throw new RuntimeException(e);
		} 
		catch (TimeoutException e3) {
			
			throw new RuntimeException(e3);
		}

	}
	
	public void shutdownAndAwaitTermination()
	{
		Log.d(TAG, "PhotoDownloadService shutdownAndAwaitTermination shutdown start");

		// The caller can block here for up to 120 seconds: 60 waiting for a normal finish and 60
		// more after shutdownNow.
		if(service != null) 
		{
			service.shutdown(); // 새 작업을 더 이상 받지 않는다.
			
			try 
			{
				if(!service.awaitTermination(60, TimeUnit.SECONDS)) 
				{	
					// 작업 중인 쓰레드의 작업이 60초 후에도 끝나지않으면 쓰레드를 강제로 종료시킨다.
					Log.d(TAG, "PhotoDownloadService shutdownAndAwaitTermination awaitTerm");

					service.shutdownNow();
					
					// 강제 종료하는데 성공하였는지 다시 확인한다.
					if(!service.awaitTermination(60, TimeUnit.SECONDS))
						System.err.println("Pool did not terminate");
				}
			}
			catch (InterruptedException ie)
			{
				// Exception발생한 경우 작업 중인 쓰레드를 강제로 종료한다.
				Log.d(TAG, "PhotoDownloadService shutdownAndAwaitTermination exception:" + ie.toString());

				service.shutdownNow();
				// Restores the interrupt flag that catching InterruptedException cleared, so the
				// caller can still see it.
				Thread.currentThread().interrupt();
			}
			finally
			{
				// Nulling the static reference lets the next constructor build a new executor,
				// since a shut-down executor accepts no more tasks.
				service = null;
			}			
		}
		
		if ( downloadIdList != null ) {
			downloadIdList.clear();
			// Once nulled, removeListUserId becomes a no-op until a constructor recreates the
			// list.
			downloadIdList = null;
		}
		
		Log.d(TAG, "PhotoDownloadService shutdownAndAwaitTermination end");

	}
	
	public interface CallbackTask
	{
	    void onComplete(Boolean result);
	}
	
}
