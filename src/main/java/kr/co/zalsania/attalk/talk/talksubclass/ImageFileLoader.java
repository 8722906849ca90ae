/*
 * Loads a chat image file on a background thread, turns it upright from its JPEG EXIF orientation,
 * and stores the result in a shared LruCache under the chat id. The constructor records its inputs
 * and starts the thread itself, so callers only construct it. run checks the cache, decodes and
 * rotates on a miss, then signals the handler so the list can redraw. rotate and
 * exifOrientationToDegrees are helpers called from run.
 */
package kr.co.zalsania.attalk.talk.talksubclass;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.util.LruCache;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

import kr.co.zalsania.attalk.base.util.ImageUtil;
import kr.co.zalsania.attalk.service.MessageDefine;
import kr.co.zalsania.attalk.talk.TalkAdapter;

public class ImageFileLoader extends Thread {

	private ConcurrentHashMap<String, ImageFileLoader> imageLoader = null;

	private String chatId;
	private File sourceFile;
	private Handler handler;
	private LruCache<String, Bitmap> mMemoryCache;
	
	public ImageFileLoader(String chatId, File sourceFile, Handler handler, LruCache<String, Bitmap> mMemoryCache) {
		imageLoader = new ConcurrentHashMap<String, ImageFileLoader>();
		
		this.chatId = chatId;
		this.sourceFile = sourceFile;
		this.handler = handler;
		this.mMemoryCache = mMemoryCache;
		
		synchronized(imageLoader) {
			ImageFileLoader loader = imageLoader.get(chatId);
			if(loader != null)
				return;
			
			imageLoader.put(chatId, this);
		}
		this.start();
	}
	
	public void run() {
		// On a cache hit nothing is decoded and no message is sent to the handler.
		Bitmap cache = mMemoryCache.get(chatId);
		if(cache == null) {
			int rotate = 0;
			try {
				// EXIF is read only for names ending in jpg or jpeg; any exception here leaves
				// rotate at 0, so the image is used as decoded.
				String name = sourceFile.getCanonicalPath().toLowerCase();
				
				if(name.endsWith("jpg") || name.endsWith("jpeg")) {
					ExifInterface exif = new ExifInterface(sourceFile.getCanonicalPath());
					int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
					rotate =exifOrientationToDegrees(orientation);
				}
			} catch(Exception e) {}

			// Decoding is capped at TalkAdapter.imageMax width; a null result is not cached, but
			// the handler is still told to refresh.
			Bitmap img = ImageUtil.loadBitmapFromFileWithMaxWidth(sourceFile.getPath(), TalkAdapter.imageMax);
			
			Bitmap bitmap = img;
			if(rotate > 0)
				bitmap = rotate(img, rotate);
			if(bitmap != null)
				mMemoryCache.put(chatId, bitmap);
			handler.sendEmptyMessage(MessageDefine.MSG_REFRESH_ITEM);
		}
	}
		
	/**
	 * Rotates about the bitmap centre; when createBitmap returns a new bitmap the source is
	 * recycled, so the caller must not use the passed bitmap afterwards. With degrees 0, a null
	 * bitmap or an OutOfMemoryError, the input comes back unchanged.
	 */
	public Bitmap rotate(Bitmap bitmap, int degrees) {
	    if (degrees != 0 && bitmap != null) {
	        Matrix m = new Matrix();
	        m.setRotate(degrees, (float)bitmap.getWidth() / 2, (float)bitmap.getHeight() / 2);
	        try {
	            Bitmap b2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
	            if (bitmap != b2) {
	                bitmap.recycle();
	                bitmap = b2;
	            }
	        } catch (java.lang.OutOfMemoryError ex) {}
	    }
	    return bitmap;
	}
	
	/**
	 * Only the three plain rotation codes give 90, 180 or 270; every other code, including the
	 * flipped ones, gives 0.
	 */
	public int exifOrientationToDegrees(int exifOrientation) {        
	    if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) { 
	        return 90; 
	    } else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {  
	        return 180; 
	    } else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {  
	        return 270; 
	    } 
	    return 0; 
	}
}
