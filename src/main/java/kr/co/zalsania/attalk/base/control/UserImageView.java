/*
 * An ImageView that shows a user's profile picture, keyed by a normalised user id. Two static
 * registries are shared by all views: the list of views currently attached to a window, and a map
 * from id to UserImageObject. A UserImageObject is a thread that starts out holding a drawn
 * name-initial bitmap and then asks AtTalkPhotoDownloader for the real photo. Views waiting on
 * that download are queued on the object. On success they are messaged through a main-looper
 * handler and swap in the rounded photo. Detach and attach remove and re-add a view to that queue,
 * and clearUserImage drops the cached entry so attached views start a fresh download.
 */
package kr.co.zalsania.attalk.base.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import kr.co.zalsania.attalk.base.socket.AtTalkPhotoDownloader;
import kr.co.zalsania.attalk.base.util.StringUtil;

public class UserImageView extends ImageView {
	private static final String TAG = "UserImageViewTAG";

	private static List<UserImageView> userImageViews = null;
	private static ConcurrentHashMap<String, UserImageObject> userImages = null;

	protected static final int AM_SUCCESS_IMAGE_DOWNLOAD = 0x100;
	
	public String userId = null;
	public String userName = null;
	
	public UserImageView(Context context) {
		super(context);
	}

	public UserImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UserImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	// true when onDetachedFromWindow took this view off a download it was still waiting for
	private boolean waitingForImage = false;

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The contains check keeps the same view from being listed twice when it is attached
		// again.
		if (!getUserImageViews().contains(this)) {
			getUserImageViews().add(this);
		}
		// A view pulled off a pending download at detach rebinds here, so it either rejoins the
		// queue or picks up the finished bitmap.
		if (waitingForImage) {
			waitingForImage = false;
			setUserId(userId, userName);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		getUserImageViews().remove(this);
		if (userId != null) {
			UserImageObject userImg = getUserImagesMap().get(userId);
			if (userImg != null) {
				// remove returns true only if the view was still queued, meaning the download had
				// not finished yet.
				waitingForImage = userImg.imageViews.remove(this);
			}
		}
	}

	public void setUserId(String userId, String userName) {
		if (userId == null)
			return;

		// The id is normalised before use, so the map lookup and the stored userId agree with keys
		// created elsewhere.
		userId = getConcurrentUserId(userId);
        
		// Lookup and creation happen under one lock on the map, so two views asking for the same
		// new id end up sharing one UserImageObject.
		synchronized (getUserImagesMap()) {
			this.userId = userId;
			this.userName = userName;
			
			UserImageObject userImg = getUserImagesMap().get(userId);
			
			if (userImg == null) {
				userImg = new UserImageObject(userId, userName);
			}

			// After the download has completed, registration is a no-op. The setImageBitmap below
			// then shows the finished bitmap straight away.
			userImg.addUserImageUpdateReceiver(this);

			this.setImageBitmap(userImg.bmp);
		}
	}
	
	public static void clearUserImage(String userId) {
		userId = getConcurrentUserId(userId);
		
		// Dropping the entry makes the setUserId calls below build a new UserImageObject, which
		// starts a new download for each matching attached view.
		getUserImagesMap().remove(userId);
		
		for (UserImageView imageView : getUserImageViews()) {
			if (userId.equals(imageView.userId)) {
				imageView.setUserId(imageView.userId, imageView.userName);
			}
		}
	}

	/**
	 * Both registries are created lazily under the class lock, so concurrent first calls share one
	 * instance.
	 */
	private static synchronized ConcurrentHashMap<String, UserImageObject> getUserImagesMap() {
		if (userImages == null) {
			userImages = new ConcurrentHashMap<String, UserImageObject>();
		}

		return userImages;
	}
	
	private static synchronized List<UserImageView> getUserImageViews() {
		if (userImageViews == null) {
			userImageViews = Collections.synchronizedList(new ArrayList<UserImageView>());
		}
		
		return userImageViews;
	}
	
	/**
	 * Messages are handled on the main looper, so setImageBitmap runs on the UI thread. The entry
	 * is looked up with the view's current userId when the message arrives, not the id it had when
	 * it was queued.
	 */
	public Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			if (msg.what == AM_SUCCESS_IMAGE_DOWNLOAD) {
				UserImageObject userImg = getUserImagesMap().get(userId);
				
				if (userImg != null) {
					if (userImg.bmp != null) {
						UserImageView.this.setImageBitmap(userImg.bmp);
					}
				}
			}
		}
	};
	
	public static String getConcurrentUserId(String id) {
		// Strips a leading bracketed prefix up to the first ']', so "[abc]user1" becomes "user1"
		// before the final conversion.
		if (id.length() > 2 && id.charAt(0) == '[' && id.contains("]")) {
			id = id.substring(id.indexOf(']') + 1);
		}
		
		return StringUtil.getConcurrentId(id);
	}

	static class UserImageObject extends Thread {
		public String userId;
		public String userName;
		public Bitmap bmp = null;
		public boolean isNameBitmap = false;

		protected boolean imageDownloadProcessComplete = false;
		protected List<UserImageView> imageViews;

		public UserImageObject(String user, String userName) {
			this.userId = getConcurrentUserId(user);
			this.userName = userName;

			imageViews = Collections.synchronizedList(new ArrayList<UserImageView>());
			// The object registers itself in the shared map and shows the name bitmap before
			// start(), so views see a placeholder while the download runs.
			getUserImagesMap().put(user, this);
			this.isNameBitmap = true;
			// 이름을 출력하는 이미지를 생성한다.
			this.bmp = createNameBitmap(100, 100, userName);
			
			this.start();
		}
		
		public Bitmap createNameBitmap(int width, int height, String userName) {
			// Only the first character is drawn; a one-character or empty name is used as is.
			String userFirstName = (userName.length() > 1) ? userName.substring(0, 1) : userName;
			Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);
			Paint paint = new Paint();
			paint.setColor(Color.parseColor("#CDDEEF")); // background
			paint.setStyle(Paint.Style.FILL);
			// A filled circle with radius width/2, centred in the bitmap. For the 100×100 size
			// used here, that is radius 50 at (50, 50).
			canvas.drawCircle(width/2, height/2, width/2, paint);

			paint.setColor(Color.parseColor("#0045a7")); // text color
			paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
			paint.setTextSize(canvas.getWidth() / 2);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setAntiAlias(true);
			paint.setTextAlign(Paint.Align.CENTER);

			// Subtracting half of (descent + ascent) from the centre line centres the glyph
			// vertically; the CENTER alignment handles the horizontal.
			canvas.drawText(userFirstName, canvas.getWidth() / 2, (int) ((canvas.getHeight()/2) - ((paint.descent() + paint.ascent()) / 2)) , paint);
			return bmp;
		}

		public void run() {
			new AtTalkPhotoDownloader(userId, new AtTalkPhotoDownloader.AtTalkPhotoDownloaderListener() {
				@Override
				public void onDownloadSuccess(Bitmap originImage) {
					// The photo is replaced by a 100×100 circular crop before any waiting view is
					// messaged.
					bmp = getRoundedCornerBitmap(originImage, 100);
					
					// Queue updates and the completion flag share this lock, so a view cannot be
					// added after the queue is cleared and then miss its message.
					synchronized(imageViews) {
						imageDownloadProcessComplete = true;
						for (UserImageView imageView : imageViews) {
							imageView.handler.sendEmptyMessage(UserImageView.AM_SUCCESS_IMAGE_DOWNLOAD);
						}
						
						imageViews.clear();
					}
				}
				
				@Override
				public void onDownloadFail() {
					synchronized(imageViews) {
						imageDownloadProcessComplete = true;
						imageViews.clear();
					}
				}
			});
		}
		
		public void addUserImageUpdateReceiver(UserImageView imageView) {
			synchronized(imageViews) {
				// Once the download has ended, nothing would ever message this view, so it is not
				// queued.
				if (imageDownloadProcessComplete) {
					return;
				}
				if (!imageViews.contains(imageView)) {
					imageViews.add(imageView);
				}
			}
		}
	}

	/**
	 * Crops the largest centred square from the source, scales it into a pixels×pixels output, and
	 * clips it with a rounded mask.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(pixels, pixels, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();

		// Height over width of the source. When it is below 1, the image is wider than the square,
		// so the left and right are trimmed; otherwise the top and bottom are trimmed.
		float scaleLarge = (float) bitmap.getHeight() / (float) bitmap.getWidth();

		float cropMarginLeft = 0;
		float cropMarginTop = 0;


		if ((scaleLarge * canvas.getWidth()) < canvas.getHeight()) {
			// 기존 이미지 높이에 비해 내부 정사각형의 높이가 더 높다.
			float scaleCrop = (float) canvas.getHeight() / (float) bitmap.getHeight();
			// 기존 이미지를 scaleCrop 만큼 키워야 하는데 확장된 이미지에서 자를 넓이 기준으로 맞춘다.
			cropMarginLeft = ((bitmap.getWidth() * scaleCrop) - canvas.getWidth()) / scaleCrop / 2;

		}
		else {
			// 기존 이미지가 더 높이가 높다.
			// 위, 아래를 자른다.
			float scaleCrop = (float) canvas.getWidth() / (float) bitmap.getWidth();
			// Example: a 100×300 source with pixels 100 gives a margin of (300 − 100) / 2 = 100,
			// so source rows 100 to 200 are used.
			cropMarginTop = ((bitmap.getHeight() * scaleCrop) - canvas.getHeight()) / scaleCrop / 2;
		}



		final Rect rect = new Rect((int) cropMarginLeft, (int) cropMarginTop, bitmap.getWidth() - (int)cropMarginLeft, bitmap.getHeight() - (int)cropMarginTop);
		final RectF rectF = new RectF(0, 0, pixels, pixels);
		// The corner radius is the full side length, which rounds the mask as far as it can go.
		final float roundPx = pixels;

		paint.setAntiAlias(true);
		// The output is cleared to fully transparent first, so only the mask shape ends up opaque.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);

		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// With SRC_IN, the photo is drawn only where the mask is already opaque, and everything
		// outside the rounded shape stays transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		Log.d(TAG, "image from rect : " + rect.left + ", " + rect.top + ", " + rect.right + ", " + rect.bottom);
		Log.d(TAG, "image to rect : " + 0 + ", " + 0 + ", " + pixels + ", " + pixels);

		canvas.drawBitmap(bitmap, rect, new Rect(0, 0, pixels, pixels), paint);

		return output;
	}
}
