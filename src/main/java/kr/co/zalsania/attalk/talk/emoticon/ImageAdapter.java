/*
 * Adapts a window of the shared emoticon file array to a grid: count cells starting at index from,
 * each a 60dp square ImageView decoded from its file. Every position the grid passes in is offset
 * by from before the array is read.
 */
package kr.co.zalsania.attalk.talk.emoticon;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.File;

import kr.co.zalsania.attalk.resource.ResourceDefine;

public class ImageAdapter extends BaseAdapter {
    private Context mContext;
    private int from;
    private int count;
    private File[] mEmoticonList;

    private final String TAG = "ImageAdapter";

    public class ViewHolder {
        ImageView ivImage;
    }

    public ImageAdapter(Context mContext, File[] mEmoticonList, int from, int count){
        super();

        this.mContext = mContext;
        this.mEmoticonList = mEmoticonList;
        this.from = from;
        this.count = count;
        Log.d(TAG, "Create : " + mEmoticonList.length + " " + from + " ~ " + count);
    }

    /**
     * Swaps the array but keeps from and count, so the same window is read from the new array.
     */
    public void setList(File[] mEmoticonList) {
        this.mEmoticonList = mEmoticonList;
        Log.d(TAG, "resetList(" + mEmoticonList.length + ") " + mEmoticonList[0].getName());
    }

    @Override
    public int getCount() {
        // The last page may be short. With 25 files, from 20 and count 10, 25 - 20 = 5 is not
        // above 10, so the page has 5 cells.
        if (mEmoticonList.length - from > count) {
            return count;
        }
        else {
            return mEmoticonList.length - from;
        }
    }

    @Override
    public Object getItem(int i) {
        return mEmoticonList[from + i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int size = ResourceDefine.dipToPx(60);

        try {
            // A view is built only when the grid has none to recycle; a recycled view keeps its
            // size and padding and only gets a new image.
            if (convertView == null) {
                ImageView imageView = new ImageView(mContext);
                imageView.setLayoutParams(new AbsListView.LayoutParams(size,size));

                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setPadding(6, 6, 6, 6);
                convertView = imageView;
            }

            // A null entry leaves whatever image a recycled view already shows. Read or decode
            // errors are logged below, and the view is returned without a new image.
            if (mEmoticonList[from + position] != null) {
                ((ImageView) convertView).setImageDrawable(BitmapDrawable.createFromPath(mEmoticonList[from + position].getPath()));
            }

        }
        catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
        return convertView;
    }

}
