/*
 * Keeps one profile Bitmap per photo id and starts a UserImageDownloader only when none is
 * registered for that id. receiveUserImage returns a cached bitmap, or null after making sure a
 * download is running. When a downloader reports, a main-thread handler caches the image or a
 * placeholder, tells imgCompleteHandler which user changed, and drops the downloader. Callers ask
 * again after that notice to get the image.
 */
package kr.co.zalsania.attalk.talk.talksubclass;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.ConcurrentHashMap;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.resource.ResourceDefine;
import kr.co.zalsania.attalk.service.MessageDefine;
import kr.co.zalsania.attalk.talk.TalkData;

public class UserImageManager {
	private final String TAG = "UserImageManager";
	
	public ConcurrentHashMap<String, Bitmap> userImages = null;
	private ConcurrentHashMap<String, UserImageDownloader> userImageDownloaders = null;
	private Handler imgCompleteHandler;
	
	public UserImageManager(Handler imgCompleteHandler) {
		this.userImages = new ConcurrentHashMap<String, Bitmap>();
		this.userImageDownloaders = new ConcurrentHashMap<String,UserImageDownloader>();
		this.imgCompleteHandler = imgCompleteHandler;
	}
	
	/**
	 * Bound to the main looper, so cache writes and the forward to imgCompleteHandler run on the
	 * UI thread, not the downloader thread.
	 */
	Handler imgDownloadCompleteHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == MessageDefine.MSG_REFRESH) {
				UserImageDownloader userImageDownloader = (UserImageDownloader) msg.obj;
				String userId = userImageDownloader.userId;
				// A placeholder is cached on failure, so later lookups return it and no new
				// download starts for that id.
				if(userImageDownloader.bmp == null) {
					Bitmap mark = BitmapFactory.decodeResource(BaseDefine.getContext().getResources(), R.drawable.img_profile_100x100);
					userImages.put(userId, mark);
				} else {
					userImages.put(userId, userImageDownloader.bmp);
				}
				
				Message m = imgCompleteHandler.obtainMessage(MessageDefine.MSG_REFRESH);
		        Bundle bundle = new Bundle();
		        String bundleUserId = userId;
		        // Example: "[grp]kim" becomes "kim"; ids without a leading bracketed part pass
		        // unchanged.
		        if( userId.startsWith("[") && userId.indexOf(']')>0) bundleUserId = userId.substring(userId.indexOf(']')+1);
		        bundle.putString("userId", bundleUserId);
		        m.setData(bundle);
		        imgCompleteHandler.sendMessage(m);
		        userImageDownloaders.remove(userId);
			}
			else {
				super.handleMessage(msg);
			}
		}
	};
	
	public Bitmap receiveUserImage(TalkData info) {
		return receiveUserImage(info.talkerId);
	}
	
	public Bitmap receiveUserImage(String key) {
		String userId = null;
		try {
			userId = ResourceDefine.getPhotoId(key);
			// Lookup and registration share one lock, so two callers asking for the same id at
			// once cannot both start a downloader.
			synchronized(this) {
				Bitmap bmp = this.userImages.get(userId);
				if(bmp != null)
					return bmp;
				
				Log.d(TAG, "[ChatItem] receiveUserImage userId:" + userId);
				UserImageDownloader uid = userImageDownloaders.get(userId);
				if(uid == null) {
					uid = new UserImageDownloader(userId, imgDownloadCompleteHandler);
					userImageDownloaders.put(userId, uid);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		// Null means the image is not ready yet; it is also returned when getPhotoId or starting
		// the downloader throws.
		return null;
	}
	
	/**
	 * The key is used as given, without getPhotoId, so it only hits when passed the mapped photo
	 * id.
	 */
	public Bitmap getUserImage(String userId) {
		return this.userImages.get(userId);
	}
}
