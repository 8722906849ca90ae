/*
 * Displays one image file full screen and lets the user drag it, pinch-zoom it and double-tap to
 * restore it, with optional save and delete actions. onCreate reads the "filePath" and "chatId"
 * extras, loads the file into photoView, and sends each touch on the parent layout through the
 * scale detector, a gesture detector and moveAction. Pinching changes mScaleFactor, dragging moves
 * photoView through its X/Y, and a double tap posts a message to handler, which calls resetResize
 * to bring both back to their starting values. Delete only reports back to the caller through the
 * activity result; the caller does the removal.
 */
package kr.co.zalsania.attalk.resource.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.resource.ResourceDefine;
import kr.co.zalsania.attalk.resource.control.FileImageView;
import kr.co.zalsania.attalk.resource.control.ScalerRelativeLayout;
import kr.co.zalsania.attalk.resource.dialog.ConfirmDialog;

public class ContentViewer extends Activity implements View.OnClickListener {
	public static final String TAG = "ContentViewer";
	protected ImageButton back;	
	protected RelativeLayout delete;	
	protected RelativeLayout save;	
	protected FileImageView photoView = null;
	protected ScalerRelativeLayout parent = null;
	protected LinearLayout preview_bottom = null;
	private ScaleGestureDetector mScaleGestureDetector; 
    /**
     * Current zoom, shared by ScaleListener and resetResize and kept between 0.1 and 10.
     */
    private float mScaleFactor = 1.f;
    /**
     * ID of the pointer that drives dragging. It is INVALID_POINTER_ID while no finger is down, so
     * findPointerIndex in ACTION_MOVE gives a negative index and the move is ignored.
     */
    private int mActivePointerId = MotionEvent.INVALID_POINTER_ID;
    private float mLastTouchX;
    private float mLastTouchY;
    /**
     * Despite the name, paddingLeft and paddingTop hold the photo's current X and Y position, and
     * each drag delta is added to them.
     */
    private float paddingLeft = 0;
    private float paddingTop = 0;
    /**
     * A value of NaN means "not captured yet". The first ACTION_DOWN records the view's position
     * here so resetResize can return to it.
     */
    private float originalLeft = Float.NaN;
    private float originalTop = Float.NaN;
    /**
     * Non-null only when the caller passed a chat id; it decides whether the save/delete bar is
     * shown and is sent back on delete.
     */
    protected String chatId = null;

	 @Override
	 		protected void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
		  setContentView(R.layout.activity_content_viewer);

		  back = (ImageButton)findViewById(R.id.back);
		  back.setOnClickListener(this);

		  String fileUrl = getIntent().getStringExtra("filePath");
			File file = new File(fileUrl);
			Log.d(TAG, "fileUrl : " + Uri.fromFile(file));

		  mScaleGestureDetector = new ScaleGestureDetector(this, new ScaleListener()); 
		  
		  photoView = (FileImageView) findViewById(R.id.ivPhoto);
		  // The fourth argument is true when the path ends in .gif, compared case-insensitively.
		  photoView.setFile(file, 100000, true, file.getPath().toLowerCase().endsWith(".gif"), 1000);
		  photoView.setVisibility(View.VISIBLE);
		  photoView.addTouchListener = false;
		  photoView.setViewResizable(true);
		  parent = (ScalerRelativeLayout)findViewById(R.id.ContentImageParent);
		  parent.setResizable(true);
		  // photoView has no touch handling of its own, so every gesture goes to the parent. The
		  // parent's coordinates do not shift when photoView is moved with setX/setY, which keeps
		  // the deltas in moveAction consistent.
		  photoView.setOnTouchListener(null);
		  parent.setChildView(photoView, photoView.getImageWidth(), photoView.getImageHeight());

		  preview_bottom = (LinearLayout)findViewById(R.id.preview_bottom);
		  chatId = getIntent().getStringExtra("chatId");
		  save = (RelativeLayout)findViewById(R.id.saveArea);
		  delete = (RelativeLayout)findViewById(R.id.deleteArea);
		  save.setOnClickListener(this);
		  delete.setOnClickListener(this);
		  // The bar appears only when a chatId extra was passed; show() never passes one, so a
		  // viewer opened through it has no bar.
		  if(chatId != null)
			  preview_bottom.setVisibility(View.VISIBLE);
		  else preview_bottom.setVisibility(View.GONE);

		  findViewById(R.id.ContentImageParent).setOnTouchListener(new View.OnTouchListener() {
			  private GestureDetector gestureDetector;
			  {
				  GestureDetector.SimpleOnGestureListener listener = new GestureDetector.SimpleOnGestureListener() {
					  @Override
					  public boolean onSingleTapConfirmed(MotionEvent e) {
						  // Single taps are not handled; returning false leaves them unused.
						  return false;
					  }

					  @Override
					  public boolean onDoubleTap(MotionEvent e) {
						  // The reset is posted through handler with the what code 1000, the only
						  // code handleMessage acts on.
						  handler.sendEmptyMessage(1000);
						  Log.d("GestureDetector", "DoubleTab");


						  return super.onDoubleTap(e);
					  }

				  };
				  gestureDetector = new GestureDetector(ContentViewer.this, listener);
			  }

			  @Override
			  public boolean onTouch(View v, MotionEvent event) {
				  // All three run on each event, so a pinch also drags the image by the active
				  // finger's movement; returning true consumes the event so later MOVE and UP
				  // events keep arriving here.
				  mScaleGestureDetector.onTouchEvent(event);
				  gestureDetector.onTouchEvent(event);
				  moveAction(event);
				  return true;
			  }
		  });
	 }
	
	 @Override
	 public void onDestroy() {
	  super.onDestroy();
	 }

	public Handler handler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1000){
				resetResize();
			}
		}
	};

	/**
	 * Returns the photo to the position captured on the first ACTION_DOWN and to scale 1, and
	 * resets paddingLeft/Top so the next drag starts from there. A double tap needs an earlier
	 * ACTION_DOWN, and that event has already set both originals.
	 */
	public void resetResize(){
			paddingLeft = originalLeft;
			paddingTop = originalTop;
			mScaleFactor = 1.f;
		photoView.setScaleX(1);
		photoView.setScaleY(mScaleFactor);
		photoView.setX(paddingLeft);
		photoView.setY(paddingTop);
		Log.d("original", "Move : " + originalLeft + ", " + originalTop);

	}

	@Override
	public void onClick(View v) {
		if(v.equals(back)){
			finish();
		}
		else if(v.equals(save)){
			// The name is the current time to the second plus .png, so two saves within the same
			// second produce the same name.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			String fname = sdf.format(Calendar.getInstance().getTime());
			String ext = ".png";
			fname = fname + ext;

			// On IOException a log line is written and no toast is shown.
			try {
				if(ResourceDefine.saveImage(photoView.getBitmap(), fname)){
					Toast.makeText(this, ResourceDefine.context.getString(R.string.save_complete), Toast.LENGTH_SHORT).show();
				}
				else Toast.makeText(this, ResourceDefine.context.getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
			} catch (IOException e) {
				Log.e("SaveImage", "save", e);
			}
		}
		else if(v.equals(delete)){
			// Asks for confirmation first; on yes the activity finishes with RESULT_OK,
			// action=delete and the chatId, so the caller can remove the item.
			new ConfirmDialog(this, "삭제하시겠습니까?", new ConfirmDialog.OnConfirmDialogListener(){

				@Override
				public void OnConfirmResult(boolean result) {
					if(result == true){
						Intent intent = new Intent();
						intent.putExtra("action", "delete");
						intent.putExtra("chatId", chatId);
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				}}).show();
		}
	}

	/**
	 * Drag logic shared by the parent's touch listener and onTouchEvent; it moves photoView by the
	 * change in the active pointer's position since the previous event.
	 */
	public void moveAction( MotionEvent ev){
		final int action = ev.getActionMasked();
		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				final int pointerIndex = ev.getActionIndex();
				final float x = ev.getX(pointerIndex);
				final float y = ev.getY(pointerIndex);

				// Remember where we started (for dragging)
				mLastTouchX = x;
				mLastTouchY = y;
				// Starts from where the view actually is, so a drag after a zoom or a reset
				// continues from its current spot.
				paddingLeft = photoView.getX();
				paddingTop = photoView.getY();
				// Only the first ACTION_DOWN records the original position; later ones leave it
				// unchanged.
				if(Float.isNaN(originalLeft)) {
					originalLeft = paddingLeft;
				}
				if(Float.isNaN(originalTop)) {
					originalTop = paddingTop;
				}

				Log.d("original", originalLeft + ":" + originalTop);
				// Save the ID of this pointer (for dragging)
				mActivePointerId = ev.getPointerId(0);
				break;
			}

			case MotionEvent.ACTION_MOVE: {
				// Find the index of the active pointer and fetch its position
				final int pointerIndex = ev.findPointerIndex(mActivePointerId);
				if(pointerIndex < 0)
					return;

				final float x = ev.getX(pointerIndex);
				final float y = ev.getY(pointerIndex);

				// Example: the last touch was at x=100 and is now at 130, so dx=30 and the photo's
				// X grows by 30.
				final float dx = x - mLastTouchX;
				final float dy = y - mLastTouchY;

				paddingLeft += dx ;
				paddingTop += dy ;

				photoView.setX(paddingLeft);
				photoView.setY(paddingTop);

				Log.d(TAG, "Move : " + dx + ", " + dy);

				// Moves the reference point forward so the next event adds only its own delta.
				mLastTouchX = x;
				mLastTouchY = y;
				break;
			}

			case MotionEvent.ACTION_UP: {
				mActivePointerId = MotionEvent.INVALID_POINTER_ID;
				break;
			}

			case MotionEvent.ACTION_CANCEL: {
				mActivePointerId = MotionEvent.INVALID_POINTER_ID;
				break;
			}

			case MotionEvent.ACTION_POINTER_UP: {
				final int pointerIndex = ev.getActionIndex();
				final int pointerId = ev.getPointerId(pointerIndex);

				if (pointerId == mActivePointerId) {
					// This was our active pointer going up. Choose a new
					// active pointer and adjust accordingly.
					final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
					mLastTouchX = ev.getX(newPointerIndex);
					mLastTouchY = ev.getY(newPointerIndex);
					mActivePointerId = ev.getPointerId(newPointerIndex);
				}
				break;
			}
		}

	}
	/**
	 * Receives touches that no view consumed and feeds them to the same scale and drag path, but
	 * not to the double-tap detector.
	 */
	@Override 
    public boolean onTouchEvent(MotionEvent ev) { 
        // Let the ScaleGestureDetector inspect all events. 
        mScaleGestureDetector.onTouchEvent(ev); 
        moveAction(ev);
        
        return true; 
    } 
	
	/**
	 * Opens the viewer only for a file that exists; a missing file is logged and nothing starts.
	 */
	public static void show(String filePath, Activity currentActivity){
		File file = new File(filePath);
		if(!file.exists()){
			Log.d(TAG, "not found file : " + filePath);
			return;
		}
		Intent intent = new Intent(currentActivity, ContentViewer.class);
		intent.putExtra("filePath", filePath);
		currentActivity.startActivity(intent);
	}
	
	private class ScaleListener  
    extends ScaleGestureDetector.SimpleOnScaleGestureListener { 
        @Override 
        public boolean onScale(ScaleGestureDetector detector) {
            // Scale changes multiply: at 8, a pinch factor of 1.5 gives 12, which the clamp below
            // turns into 10.
            mScaleFactor *= detector.getScaleFactor();
 
            // Don't let the object get too small or too large. 
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 10.0f));
            photoView.setScaleX(mScaleFactor);
            photoView.setScaleY(mScaleFactor);
            
            return true; 
        } 
    } 
}
