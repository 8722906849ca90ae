/*
 * Shows picture entries in a RecyclerView and turns taps into selection changes that it reports to
 * a listener. Binding reads each PictureData from the shared list. It decodes the thumbnail file
 * when one is set and otherwise uses the bitmap already held in memory. Outside edit mode, a tap
 * makes the tapped item the only selection and opens it through onPictureSelect, and a long press
 * selects the item and asks the listener to enter edit mode. In edit mode, taps toggle items and
 * the listener gets onSelectChanged. Binding and click handling lock on the list object itself.
 */
package kr.co.zalsania.attalk.talk.sumview.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kr.co.zalsania.attalk.talk.R;
import kr.co.zalsania.attalk.talk.sumview.datamodel.PictureData;

public class PictureAdapter extends RecyclerView.Adapter<PictureAdapter.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {

    protected final String TAG = "PictureAdapterTAG";

    protected Context context = null;
    protected List<PictureData> listData = null;
    protected OnPictureSelectListener listener = null;

    /**
     * False means single-select browsing, and true shows checkboxes and lets taps toggle several
     * items; setEditMode is the method that changes it.
     */
    protected boolean editMode = false;

    public PictureAdapter(Context context, List<PictureData> listData, OnPictureSelectListener listener) {

        this.listData = listData;
        this.context = context;
        this.listener = listener;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.sumview_item_picture, viewGroup, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        synchronized(listData) {
            PictureData data = listData.get(i);

            Bitmap ori = data.bmp;
            Bitmap bmp = null;
            // A file-backed entry is decoded from disk on every bind, and a multi-image entry
            // reuses its bitmap; if decoding fails, BitmapFactory returns null and the cell shows
            // no image.
            if (data.file != null) {
                bmp = BitmapFactory.decodeFile(data.file.getAbsolutePath());
            }
            else {
                bmp = ori;
            }

            viewHolder.image.setImageBitmap(bmp);
            viewHolder.checkBox.setVisibility(View.GONE);

            viewHolder.data = data;
            // Storing the holder as the view's tag lets onClick and onLongClick recover the tapped
            // item's data from the view alone.
            viewHolder.contentView.setTag(viewHolder);

            viewHolder.borderView.setSelected(data.selected);

            viewHolder.contentView.setOnClickListener(this);
            viewHolder.contentView.setOnLongClickListener(this);

            if (editMode == true) {
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                viewHolder.checkBox.setSelected(data.selected);
            }
            else {
                viewHolder.checkBox.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {

        return listData.size();
    }

    @Override
    public void onClick(View v) {

        synchronized(listData) {
            if (v.getTag() instanceof ViewHolder) {
                ViewHolder vh = (ViewHolder) v.getTag();

                // Outside edit mode the selection is exclusive: tapping the third of five items
                // leaves only that one selected. PictureData does not override equals, so matching
                // is by reference.
                if (editMode == false) {
                    for (PictureData data : listData) {
                        if (data.equals(vh.data)) {
                            data.selected = true;
                        }
                        else {
                            data.selected = false;
                        }
                    }
                }
                else {
                    // In edit mode only the matching item flips, and the loop stops at the first
                    // match.
                    for (PictureData data : listData) {
                        if (data.equals(vh.data)) {
                            data.selected = !data.selected;
                            break;
                        }
                    }
                }

                // Every cell is redrawn before the listener is told, so borders and checkboxes
                // already show the new selection.
                notifyDataSetChanged();

                if (editMode == false) {
                    //파일뷰
                    if (vh.data.isMultiImage == true) {
                        // Multi-image entries also pass their file name and the whole data object;
                        // single entries pass only the chat id and talkContent, which holds the
                        // path given to the constructor.
                        listener.onPictureSelect(vh.data.chatId, vh.data.fileName, vh.data.talkContent, vh.data);
                    }
                    else {
                        listener.onPictureSelect(vh.data.chatId, vh.data.talkContent);
                    }
                }
                else {
                    listener.onSelectChanged();
                }
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {

        synchronized(listData) {
            if (v.getTag() instanceof ViewHolder) {

                ViewHolder vh = (ViewHolder)v.getTag();

                // A long press outside edit mode preselects the pressed item before edit mode is
                // requested.
                if (editMode == false) {
                    vh.data.selected = true;
                    listener.onEditMode(true);
                    listener.onSelectChanged();
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
                // In edit mode a long press only reports a change and returns false, so the press
                // is not consumed and the usual click handling can still run.
                listener.onSelectChanged();
            }
        }

        return false;
    }

    /**
     * Counts the flagged items with a full scan and returns 0 for an empty list.
     */
    public int getSelectedCount() {

        int cnt = 0;

        for (PictureData data : listData) {

            if (data.selected) cnt++;
        }

        return cnt;
    }

    /**
     * Leaving edit mode clears every flag, but entering keeps existing flags, such as the item
     * preselected by a long press.
     */
    public void setEditMode(boolean edit) {

        editMode = edit;

        if (editMode == false) {
            for (PictureData data : listData) {
                data.selected = false;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The adapter calls one of the two onPictureSelect overloads, chosen by isMultiImage, when a
     * tap happens outside edit mode.
     */
    public interface OnPictureSelectListener {

        void onPictureSelect(String chatId, String talkContent);

        void onPictureSelect(String chatId, String fileName, String talkContent, PictureData data);

        void onEditMode(boolean edit);

        void onSelectChanged();
    }

    /**
     * Looks up the cell's subviews once per inflated view; data is reassigned on each bind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        public View contentView = null;

        public RelativeLayout borderView = null;
        public RelativeLayout parentView = null;
        public ImageView image = null;
        public ImageButton checkBox = null;

        public PictureData data = null;

        public ViewHolder(View v) {
            super(v);

            contentView = v;

            borderView = v.findViewById(R.id.border);
            parentView = v.findViewById(R.id.parentView);
            image = v.findViewById(R.id.picture);
            checkBox = v.findViewById(R.id.checkBox);
        }
    }
}
