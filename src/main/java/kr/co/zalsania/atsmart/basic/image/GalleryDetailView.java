/*
 * Shows the images of one media folder in a grid and returns the user's picks to the activity that
 * started it. onCreate reads the folder name from the FolderTitle extra and wires the title,
 * counter, close and send controls. It then hands one empty PhotoItem list to the grid adapter and
 * calls loadPhotos, which fills that same list from MediaStore and resets the counter. The send
 * control reads the selection back from the adapter. When the selection is not empty, the activity
 * finishes with RESULT_OK and the selection under the OBJECT extra.
 */
package kr.co.zalsania.atsmart.basic.image;

import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.caverock.androidsvg.SVGImageView;

import java.util.ArrayList;

import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.atsmart.basic.data.ImageItem;
import kr.co.zalsania.atsmart.basic.data.PhotoItem;
import kr.co.zalsania.atsmart.basic.view.BaseActivity;

public class GalleryDetailView extends BaseActivity implements View.OnClickListener {

    /**
     * The list object is created before the adapter and handed to it, then filled by loadPhotos;
     * its size is the total that updateCount shows.
     */
    public ArrayList<PhotoItem> photos;
    public GridView gridView;
    public PhotoGridAdapter adapter;
    public TextView titleView;
    public TextView countView;
    public SVGImageView closeButton;
    public SVGImageView sendButton;
    public Handler handler;
    /**
     * Bucket display name used both as the screen title and as the MediaStore filter; the string
     * R.string.allPhoto means no filter.
     */
    public String folderTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_detail);

        try {
            if (getIntent() != null) {
                folderTitle = getIntent().getStringExtra("FolderTitle");
            }

            titleView = (TextView) findViewById(R.id.gallery_detail_tv_title);
            titleView.setText(folderTitle);
            titleView.setTypeface(AppConfig.getTitleTypeface());

            countView = (TextView) findViewById(R.id.gallery_detail_tv_count);
            countView.setTypeface(AppConfig.getDefaultTypeface());

            closeButton = (SVGImageView) findViewById(R.id.gallery_detail_svg_close);
            closeButton.setOnClickListener(this);
            closeButton.setImageResource(R.drawable.svg_ic_title_back_b);

            sendButton = (SVGImageView) findViewById(R.id.gallery_detail_svg_send);
            sendButton.setOnClickListener(this);
            sendButton.setImageResource(R.drawable.svg_ic_title_message_send);

            gridView = (GridView) findViewById(R.id.gridGallery);
            photos = new ArrayList<PhotoItem>();
            adapter = new PhotoGridAdapter(GalleryDetailView.this, photos);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new PhotoItemClickListener(this));

            handler = new Handler(Looper.getMainLooper());
            // Queries synchronously during onCreate, after every view and the adapter exist,
            // because loadPhotos writes into photos and countView.
            loadPhotos(folderTitle);
        } catch (Exception e) {
            handleException(e);
        }
    }

    private void loadPhotos(String folderTitle) {
        try {
            String[] Projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.DATA};

            Cursor cursor;

            // Both branches ask for the same two columns, sorted newest first by DATE_TAKEN; only
            // the selection differs, binding folderTitle as a parameter instead of concatenating
            // it into the SQL.
            if (folderTitle.equals(getString(R.string.allPhoto))) {
                CursorLoader imageLoader = new CursorLoader(
                        getApplicationContext(),
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        Projection,
                        null, null,
                        MediaStore.Images.Media.DATE_TAKEN + " DESC");
                cursor = imageLoader.loadInBackground();
            } else {
                CursorLoader imageLoader = new CursorLoader(
                        getApplicationContext(),
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        Projection,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?",
                        new String[]{folderTitle},
                        MediaStore.Images.Media.DATE_TAKEN + " DESC");
                cursor = imageLoader.loadInBackground();
            }

            if (cursor != null) {
                // moveToFirst returns false for an empty result, so a folder with no images leaves
                // photos empty and the counter reads 0/0.
                if (cursor.moveToFirst()) {
                    int idCOL = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                    int dataCOL = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);

                    do {
                        String id = cursor.getString(idCOL);
                        String data = cursor.getString(dataCOL);
                        // Each row becomes one PhotoItem built from its id and file path strings,
                        // with false and 0 for the remaining arguments; rows are appended in query
                        // order, so newest first.
                        photos.add(new PhotoItem(id, data, false, 0));
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
            updateCount(0);
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Formats the counter as selected/total, where total is the current size of photos; for
     * example 3 selected out of 12 loaded photos shows 3/12.
     */
    public void updateCount(int selectedCount) {
        int photoSize = photos.size();
        String count = Integer.toString(selectedCount) + "/" + Integer.toString(photoSize);
        countView.setText(count);
    }

    @Override
    public void onClick(View view) {
        try {
            if (view == closeButton) {
                // Closing finishes without calling setResult, so the caller receives the default
                // canceled result.
                finish();
            } else if (view == sendButton) {
                ArrayList<ImageItem> arrayItems = adapter.getSelectedItems();

                // An empty selection keeps the screen open and shows a custom toast near the top,
                // offset by AppConfig.getToastOffset, instead of returning an empty result.
                if (arrayItems.size() == 0) {
                    LayoutInflater inflater = getLayoutInflater();
                    View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.custom_toast_layout));
                    TextView text = (TextView) layout.findViewById(R.id.tv);
                    text.setText(getString(R.string.gallery_detail_no_item_send));
                    text.setTypeface(AppConfig.getDefaultTypeface());

                    Toast toast = new Toast(GalleryDetailView.this);
                    toast.setGravity(Gravity.TOP, 0, AppConfig.getToastOffset(GalleryDetailView.this));

                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.setView(layout);
                    toast.show();
                } else {
                    Intent intent = new Intent();
                    // ArrayList goes through the Serializable overload;
                    // GalleryView.onActivityResult reads an OBJECT extra back with
                    // getSerializableExtra.
                    intent.putExtra("OBJECT", arrayItems);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        } catch (Exception e) {
            handleException(e);
        }
    }
}
