/*
 * Shows an image file as a bitmap inside a view sized to a maximum width, and keeps decoded
 * bitmaps in a cache that every instance shares, keyed by file path. setFile is the entry point.
 * For a GIF it shows a static first frame and starts a background thread that posts later frames
 * to a main-thread handler. A multi-image thumbnail is composed together with its tap rectangles,
 * and any other file is decoded with subsampling and EXIF rotation. onMeasure and onDraw then read
 * iwidth, iheight and currentBitmap, which setFile and the handler update. On a composed
 * thumbnail, onTouch maps each touch through rects to the matching entry in multipleImageInfos and
 * reports it to the listener.
 */
package kr.co.zalsania.attalk.resource.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.resource.ResourceDefine;
import kr.co.zalsania.attalk.resource.multipleImages.MultipleThumbnailImage;

@SuppressLint("AppCompatCustomView")
public class FileImageView extends android.widget.ImageView implements View.OnTouchListener {
    private final String TAG = "FileImageViewTAG";
    @SuppressLint("StaticFieldLeak")
    private static ConcurrentMap<String, Bitmap> bmpMap;
    /**
     * Message code the GIF thread uses to hand a decoded frame to the handler.
     */
    private final int REDRAW = 100;
    @SuppressLint("HandlerLeak")
    private int maxWidth = -1;

    /**
     * Target size used by onMeasure and getSize. setFile resets both to 100 and then replaces them
     * with sizes taken from the image.
     */
    public int iwidth = 100;
    public int iheight = 100;
    /**
     * The only image onDraw paints; when it is null, nothing is drawn.
     */
    private Bitmap currentBitmap = null;
    protected boolean isGif = false;

    protected MultipleThumbnailImage.OnMultipleImageTouchListener listener = null;

    protected boolean isResizable = false;
    private File currentFile = null;

    protected PlayGifThread thread = null;

    public boolean addTouchListener = true;

    public boolean isMultipleImage = false;

    /**
     * makeMultipleBitmap fills rects and multipleImageInfos together, so index i of one matches
     * index i of the other in onTouch.
     */
    public ArrayList<Rect> rects = null;
    public ArrayList<MultipleThumbnailImage.ImageInfo> multipleImageInfos = null;
    /**
     * Set by the long-click listener so that the release ending a long press is not reported as a
     * tap.
     */
    private boolean isLongClick = false;
    private MultipleThumbnailImage.ImageInfo currentInfo = null;

    public void setViewResizable(boolean b) {
        this.isResizable = b;
    }

    public int getImageWidth(){
        return this.iwidth;
    }

    public int getImageHeight(){
        return this.iheight;
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        // When resizable, the measured size is forced to the bounds the parent gives before laying
        // out, which overrides the size onMeasure chose.
        if (this.isResizable == true) {
            this.setMeasuredDimension(r - l, b - t);
        }
        super.layout(l, t, r, b);
    }

    public void setMultipleImageListener(MultipleThumbnailImage.OnMultipleImageTouchListener lr){
        this.listener = lr;
    }

    public Bitmap getBitmap() {
        return currentBitmap;
    }

    public File getFile() {
        return currentFile;
    }

    /**
     * Bound to the main looper so that frames posted from PlayGifThread are applied on the UI
     * thread. Frames that arrive after setFile has switched to a non-GIF file are dropped by the
     * isGif check.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == REDRAW){
                if(!isGif) return;

                currentBitmap = (Bitmap) msg.obj;
                setImageBitmap(currentBitmap);
                invalidate();
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if(addTouchListener) {
            Log.d("RemoveTouchListener", "add");
            setOnTouchListener(this);
            // Returns false so the long press is not consumed. It only sets the flag that onTouch
            // reads on the following release.
            setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    isLongClick = true;
                    return false;
                }
            });
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The thread stops after its current frame delay, because it checks its flag only after
        // sleeping.
        if(this.thread != null){
            thread.finish();
            thread = null;
        }
    }

    /**
     * Removes the entries only; the next setFile for the same path decodes the file again.
     */
    public static void clearCache(){
        if(bmpMap != null){
            bmpMap.clear();
        }
    }

    @Override
    public void setImageResource(int resId) {
        // Cleared because onDraw paints only currentBitmap, so the previous file would otherwise
        // stay on screen.
        currentBitmap = null;
        super.setImageResource(resId);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: iwidth 1000, iheight 500 and maxWidth 720 give 720 by 360, and the scaled
        // values are written back into the fields.
        if(this.iwidth > 0 && this.iheight > 0){
            if(this.maxWidth > 0){
                float width = this.iwidth;
                float height = this.iheight;
                if(width > this.maxWidth){
                    width = this.maxWidth;
                    height = (float) this.iheight / this.iwidth * width;
                }
                this.iwidth = (int) width;
                this.iheight = (int) height;
            }
            setMeasuredDimension(this.iwidth, this.iheight);
            return;
        }
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Writes the call chain as class/method pairs at info level, one line per frame, to show where
     * the direct caller was called from.
     */
    public static void logCaller(String tag){
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // skip getStackTrace, logCaller and the direct caller frames
        for(int i = 3;i < stackTrace.length;i++){
            StackTraceElement element = stackTrace[i];
            Log.i(tag, element.getClassName() + "/" + element.getMethodName());
        }
    }

    public FileImageView(Context context) {
        super(context);
        Log.d("FileImageViewTAG", "create3 : " + this);
    }

    public FileImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Log.d("FileImageViewTAG", "create1 : " + this);
    }

    public FileImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.d("FileImageViewTAG", "create2 : " + this);
    }

    /**
     * The order of steps matters: state is reset and any running GIF thread is stopped before the
     * new file is examined, so an old thread cannot keep posting frames to this view. getLatest
     * both bypasses the cache and keeps the result out of it, and runtime is the number of times a
     * GIF loops.
     */
    public void setFile(File f, int maxWidth, boolean getLatest, boolean isGif, int runtime) {
        this.maxWidth = maxWidth;
        this.currentFile = f;
        currentBitmap = null;
        setMeasuredDimension(0,0);
        iheight = 100;
        iwidth = 100;
        this.isGif = isGif;
        isMultipleImage = false;

        if(this.thread != null){
            thread.finish();
            thread = null;
        }

        if(isGif){
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // Reads only the header to get the size. The full decode further down gives the first
            // frame, which stays shown until the thread posts frames.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(f.getPath(), options);
            int height = options.outHeight;
            int width = options.outWidth;

            // Scales to maxWidth in either direction. For example, a 480 by 270 GIF with maxWidth
            // 720 becomes 720 by 405.
            if(width != maxWidth){
                iwidth = maxWidth;
                iheight = (int) ((double)options.outHeight / (double)options.outWidth * (double) iwidth);
                Log.d("ImageResize", "new width : " + iwidth);
            }else{
                iwidth = width;
                iheight = height;
                Log.d("ImageResize", "old width : " + iwidth);
            }

            super.setImageBitmap(BitmapFactory.decodeFile(f.getPath()));
            this.setMeasuredDimension(iwidth,iheight);
            playGif(f, runtime);

            return;
        }

        Bitmap bmp = null;
        if(bmpMap == null) bmpMap = new ConcurrentHashMap<>();

        // A multi-image thumbnail is never taken from the cache, so it is composed again and its
        // rects and infos are rebuilt for this view.
        if(!getLatest && !MultipleThumbnailImage.isMultipleThumbnail(f)){
            bmp = bmpMap.get(f.getPath());
        }

        Log.d("MultiImageThumbnailDownload", "bmp(notUseCache:" + getLatest + ") : " + bmp);

        if(bmp == null){
            if(MultipleThumbnailImage.isMultipleThumbnail(f)){
                rects = new ArrayList<>();
                multipleImageInfos = new ArrayList<>();
                // makeMultipleBitmap fills rects and multipleImageInfos in step with the bitmap it
                // returns.
                bmp = MultipleThumbnailImage.makeMultipleBitmap(this.getContext(), f, rects, multipleImageInfos);

                iwidth = bmp.getWidth();
                iheight = bmp.getHeight();
                isMultipleImage = true;
                Log.d("MultiImageThumbnailDownload", "isMultiImage : true");
                Log.d("MultiImageThumbnailDownload", "isMultiImage(" + iwidth + ":" + iheight + ")");

            }else{
                Log.d("MultiImageThumbnailDownload", "isMultiImage : false");

                //check original size
                int width1 = maxWidth*4, height1 = maxWidth*4;
                FileInputStream in = null;
                try {
                    in = new FileInputStream(f);
                    BitmapFactory.Options o = new BitmapFactory.Options();
                    o.inPreferredConfig = Bitmap.Config.RGB_565;
                    // Bounds-only decode: no pixels are allocated; only outWidth and outHeight are
                    // set.
                    o.inJustDecodeBounds = true;

                    BitmapFactory.decodeStream(in, null, o);
                    height1 = o.outHeight;
                    width1 = o.outWidth;

                    Log.d(TAG, "width : " + width1 + ", height : " + height1);
                } catch (Exception e) 	{
                    Log.e(TAG, "get size error", e);
                    Log.d(TAG, "error");
                    // Forces the no-image branch below.
                    width1 = -1;
                }finally{
                    if(in!=null)try{in.close();}catch(Exception e){}
                }

                if(width1<0 || height1<0) {
                    // the original image could not be read
                    bmp = ResourceDefine.getBitmapFromVectorDrawable(getContext(), R.drawable.ic_image_no);
                    if(bmp != null){
                        iwidth = bmp.getWidth();
                        iheight = bmp.getHeight();
                    }else{
                        iwidth = 300;
                        iheight = 300;
                    }
                }else{
                    BitmapFactory.Options o2 = new BitmapFactory.Options();
                    if(width1 != maxWidth){
                        iwidth = maxWidth;
                        iheight = (int) ((double)o2.outHeight / (double)o2.outWidth * (double) iwidth);
                        Log.d("ImageResize", "new width : " + iwidth);
                    }else{
                        iwidth = width1;
                        iheight = height1;
                        Log.d("ImageResize", "old width : " + iwidth);
                    }

                    //이미지를 설정한 사이즈에 맞게 파일로부터 읽어오기
                    o2.inSampleSize=(int)((double)width1 / (double)iwidth);
                    // The sample size is the truncated width ratio, e.g. 3000 wide to 720 gives 4.
                    // A ratio below 1 decodes at full size. A failed size read takes the no-image
                    // branch above instead.
                    o2.inJustDecodeBounds = false;
                    bmp = BitmapFactory.decodeFile(f.getPath(), o2);
                    // getOrientationOfImage returns -1 when the EXIF data cannot be read and 0 for
                    // orientations it does not list, so only 90, 180 and 270 lead to a rotation.
                    int angle = getOrientationOfImage(f.getPath());
                    if(angle > 0){
                        try {
                            // If rotation throws, the unrotated bitmap is kept. A turn of 90 or
                            // 270 swaps width and height.
                            bmp = getRotatedBitmap(bmp, angle);
                        }catch (Exception e){
                            Log.e("FileImageViewTAG", "rotate", e);
                        }
                        iwidth = bmp.getWidth();
                        iheight = bmp.getHeight();
                    }
                }
            }

            // The final size is the real size of the bitmap, so the measured size matches what
            // onDraw scales from.
            iwidth = bmp.getWidth();
            iheight = bmp.getHeight();
            setMeasuredDimension(bmp.getWidth(), bmp.getHeight());
            // Stored only when getLatest is false.
            if(!getLatest) bmpMap.put(f.getPath(), bmp);
        }else{
            iwidth = bmp.getWidth();
            iheight = bmp.getHeight();

            // A cached bitmap may be wider than this view's maxWidth, so its size is scaled down
            // with the ratio kept. For example, 1080 by 720 with maxWidth 720 becomes 720 by 480.
            if (iwidth > this.maxWidth) {
                iwidth = this.maxWidth;
                iheight = (int) ((double) bmp.getHeight() / bmp.getWidth() * iwidth);
            }
            Log.d("ImageSize", "setMeasuredDimension2 : " + iwidth + ", " + iheight);
            setMeasuredDimension(iwidth, iheight);
        }
        Log.d("MultiImageThumbnailDownload", currentFile.getPath());
        this.currentBitmap = bmp;
        Log.d("SetImageBitmapTAG", "bmp : " + bmp);
        invalidate();
    }

    private void playGif(File f, int runtime) {
        thread = new PlayGifThread(this, f, runtime);
    }

    /**
     * Decodes the whole GIF off the UI thread and replays it runTime times. It starts as soon as
     * it is constructed.
     */
    class PlayGifThread extends Thread {
        private ImageView imageView;
        private File f;
        private boolean isFinish = false;
        private int runTime = 1;

        public PlayGifThread(ImageView v, File f, int runTime){
            this.imageView = v;
            this.f = f;
            this.runTime = runTime;
            Log.d("PlayGifThread", "start");
            start();
        }

        /**
         * Only sets a flag; run returns at its next check, after the current frame delay.
         */
        public void finish(){
            Log.d("PlayGifThread", "stop");
            isFinish = true;
        }

        @Override
        public void run() {
            GifDecoder decoder = new GifDecoder();
            FileInputStream in=null;

            try{
                in = new FileInputStream(f);
                int status = decoder.read(in);
                if(status != GifDecoder.STATUS_OK) return;

                int size = decoder.getFrameCount();

                // With runTime 0 or less, no frame is posted and the first frame from setFile
                // stays on screen. Each frame waits for its own delay before it is sent.
                for(int rtime = 0;rtime < runTime;rtime++){
                    for(int idx = 0;idx < size;idx++){
                        Thread.sleep(decoder.getDelay(idx));

                        // Checked after the sleep, so no frame is posted once finish has been
                        // called.
                        if(isFinish) return;

                        Message msg = handler.obtainMessage(REDRAW);
                        msg.obj = decoder.getFrame(idx);
                        handler.sendMessage(msg);
                    }
                }
            }catch (Exception e){
                Log.e("FileImageViewTAG", "PlayGifImage", e);
            }finally{
                Log.d("PlayGifThread", "stop");
                if(in!=null)try{in.close();}catch(Exception e){}
            }
        }
    }

    public Size getSize(){
        return new Size(iwidth, iheight);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // super.onDraw is not called, so only currentBitmap is painted.
        if (currentBitmap != null) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            Log.d("OnDrawFileImage", "current : " + getWidth() + ", " + getHeight());

            int bmpWidth = currentBitmap.getWidth();
            int bmpHeight = currentBitmap.getHeight();

            // Fits the bitmap inside the measured size with its ratio kept, then centers it.
            // Example: a 720 by 360 view with a 400 by 400 bitmap first gives 720 by 720, which is
            // too tall, so the result is 360 by 360 at left 180 and top 0.
            float toWidth = width;
            float toHeight = toWidth * bmpHeight / bmpWidth;

            if (toHeight > height) {
                toHeight = height;
                toWidth = (float) bmpWidth / bmpHeight * toHeight;
            }

            int left = (int) (width / 2 - toWidth / 2);
            int top = (int) (height / 2 - toHeight / 2);
            Log.d("OnDrawFileImage", "to : " + left + ", " + top + ", " + toWidth + ", " + toHeight);

            canvas.drawBitmap(currentBitmap, new Rect(0, 0, currentBitmap.getWidth(), currentBitmap.getHeight()), new Rect(left, top, (int) toWidth + left, (int) toHeight + top), null);
        }
    }
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        Log.d("RemoveTouchListener", "onTouch1");
        Log.d(TAG, "onTouch");
        // Only press and release are handled; moves and cancels fall through and return false.
        if(motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_UP){

            Log.d("RemoveTouchListener", "onTouch2");

            Log.d(TAG, "onTouch!! isMultipleImage : " + isMultipleImage + ", multipleImageInfos : " + multipleImageInfos + ", rects : " + rects);
            if(isMultipleImage && multipleImageInfos != null && rects != null){
                // The release that ends a long press clears the flag and reports nothing.
                if(isLongClick) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) isLongClick = false;
                    return false;
                }
                float x = motionEvent.getX();
                float y = motionEvent.getY();
                // Only the first rectangle containing the point is used. A tap fires only when
                // press and release land in rectangles whose infos are equal, so sliding to
                // another image cancels it.
                for(int i = 0;i < rects.size();i++){
                    if(rects.get(i).contains((int) x, (int) y)) {
                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            currentInfo = multipleImageInfos.get(i);
                            if(listener != null) listener.onMultipleImageTouchDown(multipleImageInfos.get(i), this);
                            break;
                        }else if (motionEvent.getAction() == MotionEvent.ACTION_UP){
                            if(multipleImageInfos.get(i).equals(currentInfo)){
                                if(listener != null) listener.onMultipleImageTouch(multipleImageInfos.get(i), this);
                            }
                            break;
                        }
                    }
                }
            }else if(listener != null){
                // For a plain image, both press and release go to the listener unchanged.
                Log.d("FileImageTouch", "Touch");
                listener.onFileImageTouch((ImageView) view, motionEvent);
            }

            // Cleared after every release so that a later release without a matching press does
            // not fire.
            if(motionEvent.getAction() == MotionEvent.ACTION_UP) currentInfo = null;
        }
        Log.d("RemoveTouchListener", "onTouch3 : " + isLongClick);
        // Never consumes the event, so the view's own long-click handling still runs.
        return false;
    }

    /**
     * Maps the EXIF orientation tag to degrees. It returns -1 when EXIF cannot be read, 90, 180 or
     * 270 for those rotation tags, and 0 for every other value, mirrored orientations included.
     */
    public int getOrientationOfImage(String filepath) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(filepath);
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);

        if (orientation != -1) {
            // We only recognize a subset of orientation tag values.
            switch(orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;

            }
        }

        return 0;
    }

    public Bitmap getRotatedBitmap(Bitmap bitmap, int degrees) throws Exception {
        if(bitmap == null) return null;
        if (degrees == 0) return bitmap;

        Matrix m = new Matrix();
        // Rotates about the center. With a rotation matrix, createBitmap sizes the result to the
        // rotated bounds, and the true flag enables filtering.
        m.setRotate(degrees, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }
}
