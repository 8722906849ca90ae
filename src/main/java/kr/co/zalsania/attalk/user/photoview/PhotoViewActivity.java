/*
 * Full-screen viewer for one user's photo, picked by the userId extra, with the userName and part
 * extras shown as title and subtitle. onCreate shows a cached bitmap from ResourceDefine at once,
 * or starts an AtTalkPhotoDownloader whose callbacks only post message codes to the main-looper
 * handler, which then updates the views. currentBitmap holds the last photo shown by onCreate or
 * the handler, which lets the save button write it straight to the gallery; without it, save
 * downloads the photo again and finishes saving in the handler under code 1104.
 */
package kr.co.zalsania.attalk.user.photoview;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.socket.AtTalkPhotoDownloader;
import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.resource.ResourceDefine;
import kr.co.zalsania.attalk.resource.control.FileImageView;
import kr.co.zalsania.attalk.resource.control.ScalerRelativeLayout;
import kr.co.zalsania.attalk.service.binder.MessengerActivityWithServiceBinder;

public class PhotoViewActivity extends MessengerActivityWithServiceBinder implements View.OnClickListener {
    protected final String TAG = PhotoViewActivity.class.getSimpleName();

    protected ScalerRelativeLayout scalerLayout;
    protected FileImageView imageView;

    protected ImageView back;
    protected RelativeLayout save;
    protected TextView name, date;

    private String userName;
    private String userId;
    private String part;
    private TextView percentView;
    private Bitmap currentBitmap = null;
    private int imageWidth = 100;
    private int imageHeight = 100;

    @Override public void addFilters() {
        //unimplemented
    }

    @Override public void onMessage(Message msg) {
        //unimplemented
    }

    @Override protected boolean onBackPressedReallyFinish() {
        return true;
    }

    @Override public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_photo_view);

        userId = getIntent().getStringExtra("userId");
        userName = getIntent().getStringExtra("userName");
        part = getIntent().getStringExtra("part");

        back = findViewById(R.id.btnBack);
        back.setOnClickListener(this);

        name = (TextView)findViewById(R.id.titleName);
        date = (TextView)findViewById(R.id.titleDate);
        name.setText(userName);
        date.setText(part);

        save = (RelativeLayout)findViewById(R.id.save);
        save.setOnClickListener(this);

        // When the save feature is off the button is only hidden; its click listener stays set.
        if (!BaseDefine.usePhotoViewSave()) {
            save.setVisibility(View.GONE);
        }

        scalerLayout = findViewById(R.id.imageScalper);

        scalerLayout.setResizable(true);

        imageView = findViewById(R.id.imageview);
        imageView.addTouchListener = false;
        imageView.setViewResizable(true);
        imageView.setOnTouchListener(null);

        percentView = (TextView) findViewById(R.id.percent);

        userId = getIntent().getStringExtra("userId");

        // A cached bitmap skips the download. currentBitmap is assigned even when null, because
        // onClick uses that to decide whether saving needs a fresh download.
        Bitmap bitmap = ResourceDefine.getBitmap(userId);
        currentBitmap = bitmap;

        if(bitmap != null) {
            setImage(bitmap);
            resetResize();
            Log.d("AtSmart", "[PhotoViewActivity] userId1:" + userId);
        } else {
            Log.d("AtSmart", "[PhotoViewActivity] userId2:" + userId);
            // The callbacks never touch views themselves: success posts 1204 with the bitmap as
            // obj, failure posts 1002, and the handler's main looper runs the view changes.
            new AtTalkPhotoDownloader(userId, false, new AtTalkPhotoDownloader.AtTalkPhotoDownloaderListener() {
                @Override
                public void onDownloadSuccess(Bitmap bitmap) {
                    Log.d("PhotoViewActivity", "photo onDownloadSuccess, userId:" + userId);
                    Message msg = handler.obtainMessage(1204);
                    msg.obj = bitmap;
                    handler.sendMessage(msg);
                }

                @Override
                public void onDownloadFail() {
                    Log.d("PhotoViewActivity", "photo onDownloadFail, userId:" + userId);
                    handler.sendEmptyMessage(1002);
                }
            });
        }
    }

    @Override
    public String getStatusColor() {
        return "#80242424";
    }

    @Override
    public boolean isStatusBarTextWhite() {
        return true;
    }

    /**
     * Shows the bitmap as the view's background, not as its image source, and records its size for
     * resetResize. The queued 1000 message runs resetResize again later, so callers that also call
     * resetResize directly resize twice.
     */
    public void setImage(Bitmap bitmap) {
        imageView.setVisibility(View.VISIBLE);

        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();

        // Sizes below zero fall back to 100; for a reported width of -1 and height of 480 the
        // layout gets 100 by 480.
        if(imageWidth < 0) {
            imageWidth = 100;
        }
        if(imageHeight < 0) {
            imageHeight = 100;
        }

        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        imageView.setBackground(drawable);
        handler.sendEmptyMessage(1000);
    }

    /**
     * Passes the image view and the last recorded dimensions to scalerLayout; before any setImage
     * call these are the 100 by 100 defaults.
     */
    public void resetResize() {
        scalerLayout.setChildView(imageView, imageWidth, imageHeight);
    }

    // 10xx: photo display, 11xx: photo save
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d(TAG, "handler what:" + msg.what);
            // Codes 1001 and 1101 show the progress text and 1003 and 1103 fill it from arg1, so
            // arg1 = 42 displays "42 %".
            if(msg.what == 1000) {
                resetResize();
            } else if(msg.what == 1001) {
                percentView.setVisibility(View.VISIBLE);
            } else if (msg.what == 1002) {
                percentView.setVisibility(View.GONE);
                // The failure placeholder goes in as the image resource, while real photos are set
                // as the background by setImage.
                imageView.setImageResource(R.drawable.img_not_receive_chat);
            } else if(msg.what == 1003) {
                percentView.setText(msg.arg1 + " %");
            } else if(msg.what == 1004) {
                percentView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                currentBitmap = (Bitmap)msg.obj;

                setImage(currentBitmap);
                resetResize();
            } else if(msg.what == 1204) {
                percentView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                // Keeping the downloaded bitmap here lets a later save tap write it without
                // downloading again.
                currentBitmap = (Bitmap)msg.obj;
                setImage(currentBitmap);
                Log.d("AtTalkPhotoTAG", "width : " + currentBitmap.getWidth() + ", height : " + currentBitmap.getHeight());
                resetResize();
            } else if(msg.what == 1101) {
                percentView.setVisibility(View.VISIBLE);
            } else if (msg.what == 1102) {
                percentView.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.cannot_save), Toast.LENGTH_SHORT).show();
            } else if(msg.what == 1103) {
                percentView.setText(msg.arg1 + " %");
            } else if(msg.what == 1104) {
                percentView.setVisibility(View.GONE);
                try {
                    // The bitmap from the save download is written under userName but not kept in
                    // currentBitmap, so every later save tap downloads again.
                    ResourceDefine.saveImage((Bitmap)msg.obj, userName);
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.saved_gallery), Toast.LENGTH_SHORT).show();
                } catch(Exception e) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.cannot_save), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        if(v.equals(back)) {
            finish();
        } else if(v.equals(save)) {
            // A bitmap already on screen is saved right in the click; an exception from saveImage
            // shows the cannot_save toast instead.
            if(currentBitmap != null) {
                try {
                    ResourceDefine.saveImage(currentBitmap, userName);
                    Toast.makeText(this, getResources().getString(R.string.saved_gallery), Toast.LENGTH_SHORT).show();
                } catch(Exception e) {
                    Toast.makeText(this, getResources().getString(R.string.cannot_save), Toast.LENGTH_SHORT).show();
                }
            } else {
                // With no bitmap yet, the photo is fetched with the two-argument constructor,
                // unlike the one in onCreate, and the save finishes in the handler under 1104 or
                // fails under 1102.
                new AtTalkPhotoDownloader(userId, new AtTalkPhotoDownloader.AtTalkPhotoDownloaderListener() {
                    @Override
                    public void onDownloadSuccess(Bitmap bitmap) {
                        Message msg = handler.obtainMessage(1104);
                        msg.obj = bitmap;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onDownloadFail() {
                        handler.sendEmptyMessage(1102);
                    }
                });
            }
        }
    }
}
