/*
 * Shows chat images full screen, either as an album of every image in a room or as one message's
 * image or set of images. The room album is built by reloadList from database rows, while a single
 * message is built from the launching intent's extras. Seven parallel lists hold, at each index,
 * one image's thumbnail, file, size, chat id, sender, date and name; AlbumListAdapter keeps the
 * selected index into them. Taps on the thumbnail strip and swipes on the image area both change
 * the selection. When an image file is absent, a TalkFileDownloader is created whose callbacks
 * post messages 1001–1004 to a main-looper handler that drives the progress views and then shows
 * the file. Delete removes the files and the chat row, broadcasts MSG_DELETE to other views, and
 * either shows a neighbouring image or closes.
 */
package kr.co.zalsania.attalk.talk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.base.socket.TalkFileDownloader;
import kr.co.zalsania.attalk.base.util.FileUtil;
import kr.co.zalsania.attalk.base.util.StringUtil;
import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.resource.ResourceDefine;
import kr.co.zalsania.attalk.resource.control.FileImageView;
import kr.co.zalsania.attalk.resource.control.ScalerRelativeLayout;
import kr.co.zalsania.attalk.resource.dialog.ConfirmDialog;
import kr.co.zalsania.attalk.resource.multipleImages.MultipleThumbnailImage;
import kr.co.zalsania.attalk.service.MessageDefine;
import kr.co.zalsania.attalk.service.binder.MessengerActivityWithServiceBinder;
import kr.co.zalsania.attalk.service.binder.ServiceBinder;

public class AlbumDialog extends MessengerActivityWithServiceBinder implements View.OnClickListener {

    protected final String TAG = "AlbumDialogTAG";
    protected RecyclerView imageList;
    protected ImageView back;
    protected TextView name;
    protected TextView date;
    protected RelativeLayout save;
    protected RelativeLayout delete;
    protected FileImageView imageView;
    protected ScalerRelativeLayout imageParent;
    protected ProgressBar circular_progress_bar;
    /**
     * The entries at one index across thumbnailFileList, fileList, fileSize, chatIdList,
     * senderName, sendDate and fileNames describe the same image. The delete path removes from
     * each list at the same index so that the lists stay aligned with the adapter's positions.
     */
    protected ArrayList<ThumbnailImageList> thumbnailFileList;
    protected ArrayList<File> fileList;
    protected ArrayList<Size> fileSize;
    protected ArrayList<String> chatIdList;
    protected String roomId;
    protected ArrayList<String> senderName;
    protected ArrayList<String> sendDate;
    protected AlbumListAdapter adapter;
    /**
     * Stays null when a single non-multi message is shown, so every reader first checks for null
     * and checks the size before indexing.
     */
    protected ArrayList<String> fileNames = null;
    /**
     * Drag state for moveAction. originalLeft and originalTop use -1 to mean "not captured yet",
     * so the next ACTION_DOWN records the view's position as the origin.
     */
    private float mScaleFactor = 1.f;
    private int mActivePointerId = MotionEvent.INVALID_POINTER_ID;
    private float mLastTouchX;
    private float mLastTouchY;
    private float paddingLeft = 0;
    private float paddingTop = 0;
    private float originalLeft = -1;
    private float originalTop = -1;
    protected TextView percentView;
    /**
     * Identify the image now on screen; setImage's download branch, save and delete all read
     * these, so they must be updated before setImage is called.
     */
    protected String currentChatId = null;
    protected String currentFileName = null;
    /**
     * Set when the intent carries a multi-image thumbnail; delete then removes every image of the
     * message and closes, instead of removing just one album entry.
     */
    protected boolean isMultiImages = false;
    /**
     * Copies of the launch extras, read once in onCreate. Upper-case ROOMID selects the album
     * mode; chatId, roomId and talkContent select the single-message mode.
     */
    private String getItROOMID = null;
    private String getItchatId = null;
    private String getItroomId = null;
    private String getIttalkContent = null;
    private String getItfileName = null;
    private String getItMultiple = null;

    // 1000: reset zoom, 1001: download started, 1002: download failed, 1003: progress, 1004: download finished
    public Handler handler = new Handler(Looper.getMainLooper()) {
        // The handler is bound to the main looper, so download callbacks can post here from any
        // thread and the view changes still run on the UI thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1000) {
                resetResize();
            } else if (msg.what == 1001) {
                percentView.setVisibility(View.VISIBLE);
                circular_progress_bar.setVisibility(View.VISIBLE);
            } else if (msg.what == 1002) {
                percentView.setVisibility(View.GONE);
                circular_progress_bar.setVisibility(View.GONE);
                imageView.setImageResource(R.drawable.img_not_receive_chat);
            } else if (msg.what == 1003) {
                // A progress message may arrive before the begin message has been handled, so the
                // views are made visible here as well.
                if (percentView.getVisibility() != View.VISIBLE) {
                    percentView.setVisibility(View.VISIBLE);
                    circular_progress_bar.setVisibility(View.VISIBLE);
                }

                // arg1 carries the percent; for example, 42 shows "42 %" and sets the bar's
                // progress to 42.
                String str = msg.arg1 + " %";
                percentView.setText(str);
                circular_progress_bar.setProgress(msg.arg1);
            } else if (msg.what == 1004) {
                percentView.setVisibility(View.GONE);
                circular_progress_bar.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                // obj carries the finished file. It now exists, so setImage takes its display
                // branch rather than starting another download.
                File f = (File) msg.obj;
                setImage(f);
                resetResize();
            }
        }
    };

    @Override
    protected boolean onBackPressedReallyFinish() {
        return true;
    }

    /**
     * Registers no filters, and incoming service messages are ignored.
     */
    @Override
    public void addFilters() {

    }

    @Override
    public void onMessage(Message msg) {

    }

    /**
     * A black status bar, paired with isStatusBarTextWhite returning true so the status text stays
     * readable.
     */
    public String getStatusColor() {
        return "#FF000000";
    }

    @Override
    public boolean isStatusBarTextWhite() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A window feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_album_view);

        imageParent = (ScalerRelativeLayout) findViewById(R.id.imageParent);
        // The image view's own touch listener is turned off, and the parent layout is made
        // resizable with the image as its child (see setImage).
        imageParent.setResizable(true);

        back = (ImageView) findViewById(R.id.btnBack);
        back.setOnClickListener(this);
        name = (TextView) findViewById(R.id.titleName);
        date = (TextView) findViewById(R.id.titleDate);
        save = (RelativeLayout) findViewById(R.id.save);
        delete = (RelativeLayout) findViewById(R.id.delete);
        save.setOnClickListener(this);
        delete.setOnClickListener(this);
        imageList = (RecyclerView) findViewById(R.id.imagelist);
        imageView = (FileImageView) findViewById(R.id.imageview);
        imageView.addTouchListener = false;
        imageView.setViewResizable(true);
        percentView = (TextView) findViewById(R.id.percent);
        thumbnailFileList = new ArrayList<>();
        fileList = new ArrayList<>();
        fileSize = new ArrayList<>();
        chatIdList = new ArrayList<>();
        senderName = new ArrayList<>();
        sendDate = new ArrayList<>();
        circular_progress_bar = (ProgressBar) findViewById(R.id.circular_progress_bar);
        getItROOMID = getIntent().getStringExtra("ROOMID");
        getItchatId = getIntent().getStringExtra("chatId");
        getItroomId = getIntent().getStringExtra("roomId");
        getIttalkContent = getIntent().getStringExtra("talkContent");
        getItMultiple = getIntent().getStringExtra("multiImageThumbnail");
        getItfileName = getIntent().getStringExtra("fileName");
        Log.d(TAG, "check ROOMID:" + getItROOMID + ", chatId:" + getItchatId + ", roomId:" + getItroomId + ", content:" + getIttalkContent + ", fileName:" + getItfileName + ", getItMultiple:" + getItMultiple);

        // On a strip tap, currentChatId and currentFileName are set before setImage because its
        // download branch reads them. The ViewHolder calls this before it updates the adapter's
        // selection.
        adapter = new AlbumListAdapter(this, thumbnailFileList, new OnAlbumClickListener() {
            @Override
            public void onAlbumClick(int position) {
                currentChatId = chatIdList.get(position);

                // If fileNames is missing or too short for this position, the name is cleared, and
                // any download then gets a null file name.
                if (fileNames != null && fileNames.size() > position)
                    currentFileName = fileNames.get(position);
                else
                    currentFileName = null;

                setImage(fileList.get(position));
                name.setText(senderName.get(position));
                // When server time sync is on, the stored date string goes through adjustTimeZone
                // with "date"; otherwise it is formatted by getDateStr.
                if (BaseDefine.getUseSyncServerTime()) {
                    date.setText(StringUtil.adjustTimeZone(getApplicationContext(), sendDate.get(position), "date"));
                } else {
                    date.setText(StringUtil.getDateStr(getApplicationContext(), sendDate.get(position)));
                }

                resetResize();
            }
        });

        imageList.setAdapter(adapter);

        if (getIntent().getStringExtra("multiImageThumbnail") != null)
            isMultiImages = true;

        // The album mode takes precedence: if ROOMID is present, the single-message extras are
        // ignored even when they are also supplied.
        if ((getIntent() != null && getIntent().hasExtra("ROOMID"))) {
            Log.d("AlbumRoomList", "RoomList");
            roomId = getItROOMID;
            reloadList();
        } else if (getIntent() != null && getIntent().hasExtra("chatId") && getIntent().hasExtra("roomId") && getIntent().hasExtra("talkContent")) {
            // With no multi-image thumbnail there is nothing to page, so the thumbnail strip is
            // collapsed to zero height.
            if (getIntent().getStringExtra("multiImageThumbnail") == null)
                hideImageList();

            currentChatId = getItchatId;
            roomId = getItroomId;
            File drawImage = null;

            // A file name marks one image inside a multi-image message, and the thumbnail file is
            // then expanded into per-image bitmaps plus an ImageInfo list filled at matching
            // indices.
            if (getItfileName != null) {
                if (getIntent().getStringExtra("multiImageThumbnail") != null) {
                    File thumbnailImagePath = new File(getIntent().getStringExtra("multiImageThumbnail"));
                    ArrayList<MultipleThumbnailImage.ImageInfo> list = new ArrayList<>();
                    Bitmap bitmaps[] = MultipleThumbnailImage.getMultipleThumbnailImages(thumbnailImagePath, list);
                    Log.d(TAG, "MultiImageCount : " + bitmaps.length);
                    String targetFileName = getItfileName;
                    Log.d(TAG, "targetFileName : " + targetFileName);
                    fileNames = new ArrayList<>();

                    // Adds one entry per bitmap and selects the entry whose name matches the
                    // requested file. For example, with names a, b and c and a target of b, index
                    // 1 is selected. With no match, the selection stays at -1. If a name repeats,
                    // the last match wins.
                    for (int i = 0; i < bitmaps.length; i++) {
                        thumbnailFileList.add(new ThumbnailImageList(null, bitmaps[i], list.get(i).fileName));
                        fileList.add(TalkData.getMultipleImageFile(getItchatId, list.get(i).fileName, getItroomId));
                        chatIdList.add(getItchatId);
                        fileSize.add(new Size(list.get(i).width, list.get(i).height));
                        senderName.add(getIntent().getStringExtra("senderName"));
                        sendDate.add(getIntent().getStringExtra("sendDate"));
                        fileNames.add(list.get(i).fileName);
                        Log.d(TAG, "compare : " + list.get(i).fileName);

                        if (targetFileName.equals(list.get(i).fileName)) {
                            adapter.setSelect(i);
                            Log.d(TAG, "setSelect : " + i);
                        }
                    }
                }

                // The image to show is resolved from the file name whether or not the multi-image
                // thumbnail was given.
                drawImage = TalkData.getMultipleImageFile(getItchatId, getItfileName, getItroomId);
                Log.d(TAG, "FilePath : " + drawImage.getPath());
            } else {
                Log.d(TAG, "fileName is null");
                // With no file name, the plain attachment is located from the message's
                // talkContent.
                drawImage = TalkData.getFile(getItchatId, getIttalkContent, getItroomId);
            }

            // Row columns 3 and 5 supply the sender and the date. They are appended after any
            // entries added by the multi-image loop.
            ArrayList<ArrayList<String>> msgList = Database.instance().selectChatData(currentChatId);
            if (msgList.size() > 0) {
                senderName.add(msgList.get(0).get(3));
                sendDate.add(msgList.get(0).get(5));
            }

            // A file already on disk is shown at once. Otherwise a downloader is created for this
            // chat id and file name, and its callbacks map to handler messages 1001–1004.
            if (drawImage.exists()) {
                Log.d(TAG, "fileLength : " + drawImage.length());
                setImage(drawImage);
                resetResize();
            } else {
                Log.d(TAG, "chatId : " + getItchatId);
                Log.d(TAG, "fileName : " + getItfileName);
                Log.d(TAG, "download1");

                TalkFileDownloader downloader = new TalkFileDownloader(getItchatId, getItfileName, drawImage, new TalkFileDownloader.OnTalkFileDownloadListener() {

                    @Override
                    public void onBegin() {
                        handler.sendEmptyMessage(1001);
                    }

                    @Override
                    public void onFail() {
                        handler.sendEmptyMessage(1002);
                    }

                    @Override
                    public void onProgress(int percent) {
                        Message msg = handler.obtainMessage(1003);
                        msg.arg1 = percent;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onFinish(File f) {
                        Message msg = handler.obtainMessage(1004);
                        msg.obj = f;
                        handler.sendMessage(msg);
                    }
                });
            }
        }

        // In the non-multi case, the first item is shown and selected. The multi-image case keeps
        // the selection made in the loop, but the title still comes from index 0.
        if (fileList.size() > 0) {
            if (getIntent().getStringExtra("multiImageThumbnail") == null) {
                currentChatId = chatIdList.get(0);
                setImage(fileList.get(0));
            }

            name.setText(senderName.get(0));
            if (BaseDefine.getUseSyncServerTime()) {
                date.setText(StringUtil.adjustTimeZone(getApplicationContext(), sendDate.get(0), "date"));
            } else {
                date.setText(StringUtil.getDateStr(getApplicationContext(), sendDate.get(0)));
            }
            if (getIntent().getStringExtra("multiImageThumbnail") == null) {
                adapter.setSelect(0);
                Log.d(TAG, "setSelect : 0");
            }
            adapter.notifyDataSetChanged();
        } else if (senderName.size() > 0) {
            name.setText(senderName.get(0));
            if (BaseDefine.getUseSyncServerTime()) {
                date.setText(StringUtil.adjustTimeZone(getApplicationContext(), sendDate.get(0), "date"));
            } else {
                date.setText(StringUtil.getDateStr(getApplicationContext(), sendDate.get(0)));
            }
        } else {
            name.setText("");
            date.setText("");
        }

        // Swiping is installed only when there are images to page through.
        if (fileList != null && fileList.size() > 0) {
            imageParent.setOnSwipeListener(new ScalerRelativeLayout.OnSwipeListener() {
                @Override
                public void onSwipeRight() {
                    // Swiping right moves to the previous image, and only when one exists. For
                    // example, with 3 items at index 2, a right swipe selects 1, while a left
                    // swipe does nothing because 2 is not below 3 - 1.
                    if (adapter.getCurrentIndex() > 0) {
                        int index = adapter.getCurrentIndex() - 1;
                        adapter.setSelect(index);
                        adapter.notifyDataSetChanged();

                        // currentChatId changes only when fileNames covers the index; otherwise
                        // the old chat id is kept and the file name is cleared.
                        if (fileNames != null && fileNames.size() > index) {
                            currentChatId = chatIdList.get(index);
                            currentFileName = fileNames.get(index);
                        } else
                            currentFileName = null;

                        setImage(fileList.get(index));
                        showTitle(index);
                    }
                }

                @Override
                public void onSwipeLeft() {
                    // Swiping left moves to the next image. If nothing is selected (-1), the first
                    // left swipe selects index 0.
                    if (adapter.getCurrentIndex() < (fileList.size() - 1)) {
                        int index = adapter.getCurrentIndex() + 1;
                        adapter.setSelect(index);
                        adapter.notifyDataSetChanged();

                        if (fileNames != null && fileNames.size() > index) {
                            currentChatId = chatIdList.get(index);
                            currentFileName = fileNames.get(index);
                        } else
                            currentFileName = null;

                        setImage(fileList.get(index));
                        showTitle(index);
                    }
                }
            });
        }
    }

    /**
     * Collapses the strip by setting its height to 0. The cast requires the strip's parent to be a
     * RelativeLayout, or it throws ClassCastException.
     */
    protected void hideImageList() {
        RelativeLayout.LayoutParams temp = (RelativeLayout.LayoutParams) imageList.getLayoutParams();
        temp.height = 0;
        imageList.setLayoutParams(temp);
    }

    /**
     * Indexes senderName and sendDate, so the index must be valid in both lists.
     */
    private void showTitle(int index) {
        name.setText(senderName.get(index));
        if (BaseDefine.getUseSyncServerTime()) {
            date.setText(StringUtil.adjustTimeZone(getApplicationContext(), sendDate.get(index), "date"));
        } else {
            date.setText(StringUtil.getDateStr(getApplicationContext(), sendDate.get(index)));
        }
    }

    /**
     * A null file hides the image. An existing file is loaded at screen width into the view, and
     * its size is passed on to imageParent. A missing file hides the view and creates a downloader
     * for currentChatId and currentFileName, whose finish message calls back here with the
     * downloaded file.
     */
    public void setImage(File drawImage) {
        if (drawImage == null)
            imageView.setVisibility(View.INVISIBLE);
        else if (drawImage.exists()) {
            Log.d(TAG, "drawImage : " + drawImage.getPath());
            imageView.setVisibility(View.VISIBLE);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // GIF detection is by extension, ignoring case; for example, "PHOTO.GIF" is lowercased
            // to "photo.gif" and is treated as a GIF.
            imageView.setFile(drawImage, dm.widthPixels, true, drawImage.getPath().toLowerCase().endsWith(".gif"), 1000);

            // The drag reset is queued as message 1000, so it runs after the current main-thread
            // work rather than immediately.
            handler.sendEmptyMessage(1000);
            Log.d("RemoveTouchListener", "remove");
            imageView.setOnTouchListener(null);
            // Gives imageParent the image's own width and height, read from the view after
            // setFile.
            imageParent.setChildView(imageView, imageView.getImageWidth(), imageView.getImageHeight());
        } else {
            imageView.setVisibility(View.INVISIBLE);
            Log.d(TAG, "download2 : " + drawImage.exists());

            TalkFileDownloader downloader = new TalkFileDownloader(currentChatId, currentFileName, drawImage, new TalkFileDownloader.OnTalkFileDownloadListener() {

                @Override
                public void onBegin() {
                    handler.sendEmptyMessage(1001);
                }

                @Override
                public void onFail() {
                    handler.sendEmptyMessage(1002);
                }

                @Override
                public void onProgress(int percent) {
                    Log.d(TAG, "Download : " + percent);
                    Message msg = handler.obtainMessage(1003);
                    msg.arg1 = percent;
                    handler.sendMessage(msg);
                }

                @Override
                public void onFinish(File f) {
                    Log.d(TAG, "onFinish : " + f.getPath());
                    Message msg = handler.obtainMessage(1004);
                    msg.obj = f;
                    handler.sendMessage(msg);
                }
            });
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }


    /**
     * The -1 values make the next ACTION_DOWN record the current position afresh as both the drag
     * start and the origin; the scale factor goes back to 1.
     */
    public void resetResize() {
        originalLeft = -1;
        originalTop = -1;
        paddingLeft = -1;
        paddingTop = -1;
        mScaleFactor = (float) 1.0;
    }

    /**
     * Drags imageView with one pointer by laying it out at new coordinates. DOWN records the touch
     * point and the view's position, MOVE adds each delta, and the pointer-up cases hand off or
     * clear the active pointer.
     */
    public void moveAction(MotionEvent ev) {
        final int action = ev.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                final int pointerIndex = ev.getActionIndex();
                final float x = ev.getX(pointerIndex);
                final float y = ev.getY(pointerIndex);

                mLastTouchX = (x);
                mLastTouchY = (y);
                paddingLeft = imageView.getX();
                paddingTop = imageView.getY();

                if (originalLeft < 0)
                    originalLeft = paddingLeft;
                if (originalTop < 0)
                    originalTop = paddingTop;

                Log.d("Scaling", originalLeft + ":" + originalTop);
                // At ACTION_DOWN the only pointer is at index 0, so its id becomes the active
                // pointer.
                mActivePointerId = ev.getPointerId(0);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // A negative index means the active pointer is not in this event, for example
                // after ACTION_UP set it to INVALID_POINTER_ID, so the move is ignored.
                final int pointerIndex = ev.findPointerIndex(mActivePointerId);
                if (pointerIndex < 0)
                    break;

                final float x = ev.getX(pointerIndex);
                final float y = ev.getY(pointerIndex);
                final float dx = x - mLastTouchX;
                final float dy = y - mLastTouchY;

                paddingLeft += dx;
                paddingTop += dy;

                // The horizontal position is clamped; vertical movement is not limited. For
                // example, with a parent 1080 wide and an image 1500 wide at -300, a delta of -200
                // gives -500; since -500 + 1500 < 1080, it is pinned to 1080 - 1500 = -420. A
                // delta of +400 from -300 gives 100, which is pinned to 0.
                if (paddingLeft > 0) {
                    paddingLeft = 0;
                    Log.d("Scaling", "set paddingLeft 0");
                }

                if ((paddingLeft + imageView.getWidth()) < imageParent.getWidth()) {
                    paddingLeft = imageParent.getWidth() - imageView.getWidth();
                    Log.d("Scaling", "set paddingRight 0 : " + imageView.getWidth());
                }

                // Float positions are truncated to int when the view is laid out.
                imageView.layout((int) paddingLeft, (int) paddingTop, (int) paddingLeft + imageView.getWidth(), (int) paddingTop + imageView.getHeight());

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

            // If the lifted pointer was the active one, tracking moves to the other of the first
            // two pointers, and the last touch point is reset to that pointer so the next MOVE
            // does not jump.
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
     * Rebuilds the lists from the room's image messages. Row columns are 0 chat id, 1 talk
     * content, 2 sender and 3 date. The adapter shares thumbnailFileList, so it is notified at the
     * end.
     */
    protected void reloadList() {
        ArrayList<ArrayList<String>> chatDatas = Database.instance().selectChatImageContent(roomId);
        thumbnailFileList.clear();
        fileList.clear();
        fileSize.clear();
        chatIdList.clear();
        fileNames = new ArrayList<>();

        for (int i = 0; i < chatDatas.size(); i++) {
            // Content ending in "/multipleImages" is a multi-image message, which is expanded into
            // one entry per image, all sharing the same chat id, sender and date.
            if (chatDatas.get(i).get(1).endsWith("/multipleImages")) {
                File thumbnail = TalkData.getThumbnailFile(chatDatas.get(i).get(0), roomId);
                ArrayList<MultipleThumbnailImage.ImageInfo> list = new ArrayList<>();
                Bitmap bitmaps[] = MultipleThumbnailImage.getMultipleThumbnailImages(thumbnail, list);

                for (int j = 0; j < bitmaps.length; j++) {
                    thumbnailFileList.add(new ThumbnailImageList(null, list.get(j).bmp, list.get(j).fileName));
                    fileList.add(TalkData.getMultipleImageFile(chatDatas.get(i).get(0), list.get(j).fileName, roomId));
                    fileSize.add(new Size(list.get(j).width, list.get(j).height));
                    chatIdList.add(chatDatas.get(i).get(0));
                    senderName.add(chatDatas.get(i).get(2));
                    sendDate.add(chatDatas.get(i).get(3));
                    fileNames.add(list.get(j).fileName);
                    Log.d("AlbumViewTAG", "size : " + list.get(j).width + ", " + list.get(j).height);
                    Log.d("AlbumViewTAG", "fileName : " + list.get(j).fileName);
                }
            } else {
                // A single image is listed only if its thumbnail file exists; otherwise the row is
                // skipped entirely and no entry is added to any list.
                File thumbnail = TalkData.getThumbnailFile(chatDatas.get(i).get(0), roomId);
                File file = TalkData.getFile(chatDatas.get(i).get(0), chatDatas.get(i).get(1), roomId);
                Log.d("AlbumViewTAG", "chatId : " + chatDatas.get(i).get(0));
                Log.d("AlbumViewTAG", "talkContent : " + chatDatas.get(i).get(1));
                Size s = TalkData.getImageSize(chatDatas.get(i).get(1));

                if (thumbnail.exists()) {
                    Log.d(TAG, "Exist");
                    thumbnailFileList.add(new ThumbnailImageList(thumbnail));
                    fileList.add(file);
                    fileSize.add(s);
                    chatIdList.add(chatDatas.get(i).get(0));
                    senderName.add(chatDatas.get(i).get(2));
                    sendDate.add(chatDatas.get(i).get(3));
                    // For single images this stores column 0, the chat id, in fileNames, so
                    // currentFileName holds that value when such an entry is selected.
                    fileNames.add(chatDatas.get(i).get(0));
                } else
                    Log.d(TAG, "NotExist");
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Dispatches the back, save and delete buttons. Save writes the view's current bitmap under
     * the current chat id, only when a file is loaded, and reports success or failure with a
     * toast.
     */
    public void onClick(View v) {
        if (v.equals(back)) {
            finish();
        } else if (v.equals(save)) {
            if (imageView.getFile() != null) {
                try {
                    ResourceDefine.saveImage(imageView.getBitmap(), currentChatId);
                    Toast.makeText(this, getResources().getString(R.string.saved_gallery), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(this, getResources().getString(R.string.cannot_save), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (v.equals(delete)) {
            // With no current image there is nothing to delete, so no dialog appears.
            if (currentChatId == null)
                return;

            String str = getResources().getString(R.string.alertdeleteMsg);

            if (isMultiImages)
                str = getResources().getString(R.string.alertdeleteAllMsg);

            ConfirmDialog confirmDialg = new ConfirmDialog(this, str, new ConfirmDialog.OnConfirmDialogListener() {
                @Override
                public void OnConfirmResult(boolean result) {
                    if (result) {
                        // A multi-image message loses its thumbnail and every image named in
                        // fileNames; any other message has its whole attachment folder for that
                        // chat id deleted.
                        if (isMultiImages) {
                            File f = TalkData.getThumbnailFile(currentChatId, roomId);
                            Log.d("FileCheck", f.getPath());

                            if (f.exists()) {
                                Log.d("FileCheck", "delete2 : " + f.getPath());
                                FileUtil.delete(f);
                            }

                            for (String fileName : fileNames) {
                                f = TalkData.getMultipleImageFile(currentChatId, fileName, roomId);
                                Log.d("FileCheck", f.getPath());

                                if (f.exists())
                                    FileUtil.delete(f);
                            }
                        } else {
                            File f = TalkData.getAttachFolderPath(currentChatId, roomId);
                            if (f.exists()) {
                                Log.d("FileCheck", "delete1 : " + f.getPath());
                                FileUtil.delete(f);
                            }
                        }

                        // The chat row is deleted from the database after the file step, whichever
                        // branch ran.
                        Database.instance().deleteChatBysChatId(currentChatId);
                        Toast.makeText(AlbumDialog.this, getResources().getString(R.string.delete_complete), Toast.LENGTH_SHORT).show();

                        if (isMultiImages) {
                            Log.d(TAG, "Delete2 : " + currentChatId);
                            ServiceBinder.sendMessageToViews(MessageDefine.MSG_DELETE, currentChatId, 0, 0);
                            finish();
                        } else {
                            // In list mode, the selected entry is removed from every list first.
                            // Then the scan removes all other entries with the same chat id, which
                            // a multi-image message in the room album has. For example, ids [A, B,
                            // B, C] with index 1 selected become [A, B, C], then [A, C].
                            if (fileList.size() > 0 && adapter.selectedIndex >= 0) {
                                fileList.remove(adapter.selectedIndex);
                                thumbnailFileList.remove(adapter.selectedIndex);
                                fileSize.remove(adapter.selectedIndex);
                                chatIdList.remove(adapter.selectedIndex);
                                senderName.remove(adapter.selectedIndex);
                                sendDate.remove(adapter.selectedIndex);
                                fileNames.remove(adapter.selectedIndex);
                                Log.d(TAG, "Delete1 : " + currentChatId);
                                ServiceBinder.sendMessageToViews(MessageDefine.MSG_DELETE, currentChatId, 0, 0);

                                // Scans from the end and removes every further entry with
                                // the same chat id, keeping all lists aligned.
                                for (int i = (chatIdList.size() - 1); i >= 0; i--) {
                                    if (chatIdList.get(i).equals(currentChatId)) {
                                        chatIdList.remove(i);
                                        fileSize.remove(i);
                                        fileList.remove(i);
                                        thumbnailFileList.remove(i);
                                        senderName.remove(i);
                                        sendDate.remove(i);
                                        fileNames.remove(i);
                                    }
                                }

                                adapter.notifyDataSetChanged();

                                // The selection index is kept, so the item that moved into that
                                // slot is shown; in the example above, index 1 now shows C.
                                // Deleting the last item, such as index 1 of [A, B], leaves 1 out
                                // of range, so the view is cleared instead.
                                if (adapter.selectedIndex >= 0 && adapter.selectedIndex < adapter.getItemCount()) {
                                    currentChatId = chatIdList.get(adapter.selectedIndex);
                                    currentFileName = fileNames.get(adapter.selectedIndex);
                                    setImage(fileList.get(adapter.selectedIndex));
                                    showTitle(adapter.selectedIndex);
                                    resetResize();
                                } else {
                                    currentChatId = null;
                                    setImage(null);
                                }
                            } else {
                                // Reached when a single non-multi message was shown and nothing
                                // was listed, so the view closes after broadcasting the delete.
                                Log.d(TAG, "Delete2 : " + currentChatId);
                                ServiceBinder.sendMessageToViews(MessageDefine.MSG_DELETE, currentChatId, 0, 0);
                                finish();
                            }
                        }
                    }
                }
            });

            confirmDialg.show();
        }
    }

    /**
     * A strip entry holds either a thumbnail file, decoded on each bind, or an in-memory bitmap;
     * file takes precedence when both are set. fileName is set only for images from a multi-image
     * message.
     */
    protected class ThumbnailImageList {
        public File file;
        public Bitmap bmp;
        public String fileName;

        public ThumbnailImageList(File file) {
            this(file, null, null);
        }

        public ThumbnailImageList(File file, Bitmap bmp, String fileName) {
            this.file = file;
            this.bmp = bmp;
            this.fileName = fileName;
        }
    }

    /**
     * Lets a ViewHolder read and change the adapter's selection and trigger a redraw.
     */
    public interface AlbumListSelector {
        public boolean isSelected(int index);
        public void setSelect(int index);
        public void reload();
    }

    public interface OnAlbumClickListener {
        public void onAlbumClick(int position);
    }

    /**
     * Shares the activity's thumbnailFileList instance, so changes made by the activity show only
     * after notifyDataSetChanged. selectedIndex is -1 when nothing is selected.
     */
    protected static class AlbumListAdapter extends RecyclerView.Adapter<AlbumListAdapter.ViewHolder> implements View.OnClickListener, AlbumListSelector {
        protected Context context;
        protected ArrayList<ThumbnailImageList> thumbnailFileList;
        private int selectedIndex= -1;
        protected OnAlbumClickListener listener;

        public AlbumListAdapter(Context context, ArrayList<ThumbnailImageList> thumbnailFileList, OnAlbumClickListener listener) {
            this.context = context;
            this.thumbnailFileList = thumbnailFileList;
            this.listener = listener;
        }

        @Override
        public boolean isSelected(int index) {
            return (index == selectedIndex);
        }

        public void setSelect(int index) {
            selectedIndex = index;
        }

        public int getCurrentIndex() {
            return selectedIndex;
        }

        public void reload() {
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_image_list_item, parent, false);
            return new ViewHolder(view, listener, this);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The thumbnail file is decoded on the main thread at every bind.
            // BitmapFactory.decodeFile returns null for an undecodable file, which leaves the
            // image empty.
            Bitmap b = thumbnailFileList.get(position).file != null ? BitmapFactory.decodeFile(thumbnailFileList.get(position).file.getPath()) : thumbnailFileList.get(position).bmp;
            holder.setIndex(position);
            holder.getImageView().setImageBitmap(b);
        }

        @Override
        public int getItemCount() {
            return thumbnailFileList.size();
        }

        @Override
        public void onClick(View v) {

        }

        /**
         * Holds the position given at the last bind; a click reports that position, which is -1
         * before any bind.
         */
        protected static class ViewHolder extends RecyclerView.ViewHolder {
            private final ImageView imgView;
            private int position = -1;
            private AlbumListSelector selector;

            public ViewHolder(View itemView, OnAlbumClickListener listener, AlbumListSelector selector) {
                super(itemView);
                this.selector = selector;
                this.imgView = (ImageView) itemView.findViewById(R.id.img);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The activity listener runs before the selection changes. The reload then
                        // rebinds every item so the old and new selections are resized.
                        listener.onAlbumClick(position);
                        selector.setSelect(position);
                        selector.reload();
                    }
                });
            }

            public ImageView getImageView() {
                return imgView;
            }

            public void setIndex(int position) {
                this.position = position;

                // The selected thumbnail is drawn at 44×60 dp and the others at 36×50 dp.
                if (selector.isSelected(position)) {
                    RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) imgView.getLayoutParams();
                    param.width = ResourceDefine.dipToPx(44);
                    param.height = ResourceDefine.dipToPx(60);
                    imgView.setLayoutParams(param);
                } else {
                    RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) imgView.getLayoutParams();
                    param.width = ResourceDefine.dipToPx(36);
                    param.height = ResourceDefine.dipToPx(50);
                    imgView.setLayoutParams(param);
                }
            }
        }
    }
}
