package kr.co.zalsania.atsmart.basic.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.data.ImageItem;
import kr.co.zalsania.atsmart.basic.data.PhotoItem;

/**
 * The picture grid of GalleryDetailView: a thumbnail per picture of the list it is given, a
 * picked one framed in the selection colour.
 */
public class PhotoGridAdapter extends BaseAdapter {

    /** The frame of a picked picture. */
    private static final int SELECTED_COLOR = 0xFF2E7BE6;

    private final Context context;
    private final ArrayList<PhotoItem> photos;
    private final int cellSize;

    public PhotoGridAdapter(Context context, ArrayList<PhotoItem> photos) {
        this.context = context;
        this.photos = photos;
        this.cellSize = AppConfig.dpToPx(context, 110);
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView image = (ImageView) convertView;
        if (image == null) {
            image = new ImageView(context);
            image.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellSize));
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        PhotoItem photo = photos.get(position);
        image.setImageBitmap(decodeThumbnail(photo.path));

        int frame = photo.selected ? AppConfig.dpToPx(context, 4) : 0;
        image.setPadding(frame, frame, frame, frame);
        image.setBackgroundColor(photo.selected ? SELECTED_COLOR : 0);
        return image;
    }

    /**
     * The picked pictures in the order they were picked.
     */
    public ArrayList<ImageItem> getSelectedItems() {
        ArrayList<PhotoItem> picked = new ArrayList<PhotoItem>();
        for (PhotoItem photo : photos) {
            if (photo.selected) {
                picked.add(photo);
            }
        }
        Collections.sort(picked, new Comparator<PhotoItem>() {
            @Override
            public int compare(PhotoItem a, PhotoItem b) {
                return a.order - b.order;
            }
        });

        ArrayList<ImageItem> items = new ArrayList<ImageItem>();
        for (PhotoItem photo : picked) {
            items.add(new ImageItem(photo.path));
        }
        return items;
    }

    /**
     * The picture scaled down by a power of two to about the cell size; null when the file can't
     * be read.
     */
    private Bitmap decodeThumbnail(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (bounds.outWidth / (options.inSampleSize * 2) >= cellSize && bounds.outHeight / (options.inSampleSize * 2) >= cellSize) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(path, options);
    }
}
