/*
 * Lists document files as RecyclerView rows showing a type icon, file name, talker name and file
 * size, and manages single or multiple selection over them. The selected flag on each DocumentData
 * in the caller's list is the only selection state; rows read it at bind time and taps rewrite it
 * before a full refresh. A normal tap selects the tapped entry, clears the rest and hands its file
 * to the listener, while a long press marks the entry and requests edit mode. During edit mode
 * taps toggle one entry each, and turning edit mode off clears all flags.
 */
package kr.co.zalsania.attalk.talk.sumview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.List;

import kr.co.zalsania.attalk.base.util.AppUtil;
import kr.co.zalsania.attalk.base.util.StringUtil;
import kr.co.zalsania.attalk.talk.R;
import kr.co.zalsania.attalk.talk.sumview.datamodel.DocumentData;

public class DocumentAdapter extends RecyclerView.Adapter<DocumentAdapter.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {
    protected final String TAG = "DocumentAdapterTAG";

    /**
     * onDocumentSelect fires on a normal tap, onEditMode(true) on a long press outside edit mode,
     * onSelectChanged after any edit-mode selection change.
     */
    public interface OnDocumentSelectListener {
        public void onDocumentSelect(File file);
        public void onEditMode(boolean mode);
        public void onSelectChanged();
    }

    /**
     * Shared with the caller and not copied; flags set here change the caller's entries.
     */
    protected List<DocumentData> listData;
    protected Context context;
    protected OnDocumentSelectListener listener;
    /**
     * Selects between single-select taps with checkboxes hidden and toggling taps with checkboxes
     * shown.
     */
    protected boolean editMode = false;

    public DocumentAdapter(Context context, List<DocumentData> listData, OnDocumentSelectListener listener)  {
        this.context = context;
        this.listData = listData;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false since RecyclerView attaches rows itself.
        View sView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sumview_item_document, parent, false);
        ViewHolder sViewHolder = new ViewHolder(sView);
        return sViewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DocumentData sData = listData.get(position);
        // AppUtil.getType reads only the file name; codes 1, 2, 3, 4, 6, 7, 8, 9 and 17 map to
        // their own icons, every other code to the generic file icon.
        short sType = AppUtil.getType(sData.file.getName());
        if (sType == 2) {
            holder.icon.setImageResource(kr.co.zalsania.attalk.resource.R.drawable.ic_message_file_movie);
        } else if (sType == 3) {
            holder.icon.setImageResource(kr.co.zalsania.attalk.resource.R.drawable.ic_message_file_audio);
        } else if (sType == 4) {
            holder.icon.setImageResource(kr.co.zalsania.attalk.resource.R.drawable.ic_message_file_text);
        } else if (sType == 6) {
            holder.icon.setImageResource(kr.co.zalsania.attalk.resource.R.drawable.ic_message_file_exel);
        } else if (sType == 7) {
            holder.icon.setImageResource(kr.co.zalsania.attalk.resource.R.drawable.ic_message_file_ppt);
        } else if (sType == 8) {
            holder.icon.setImageResource(kr.co.zalsania.attalk.resource.R.drawable.ic_message_file_word);
        } else if (sType == 9) {
            holder.icon.setImageResource(kr.co.zalsania.attalk.resource.R.drawable.ic_message_file_pdf);
        } else if (sType == 17) {
            holder.icon.setImageResource(kr.co.zalsania.attalk.resource.R.drawable.ic_message_file_han);
        } else if (sType == 1) {
            holder.icon.setImageResource(kr.co.zalsania.attalk.resource.R.drawable.ic_message_file_img);
        } else
            holder.icon.setImageResource(kr.co.zalsania.attalk.resource.R.drawable.ic_message_file_file);
        holder.fileName.setText(sData.file.getName());
        holder.talkerName.setText(sData.talkerName);
        // File.length() is 0 for a file that does not exist, so such entries show the size text
        // for 0.
        holder.fileSize.setText(StringUtil.getFileSizeText(sData.file.length()));
        // Storing the entry on the holder and the holder as the tag lets the shared click handlers
        // find which entry was tapped.
        holder.data = sData;
        holder.contentView.setTag(holder);
        // Set on each bind so a recycled row shows this entry's state, not the last one's.
        holder.parentView.setSelected(sData.selected);
        holder.contentView.setOnClickListener(this);
        holder.contentView.setOnLongClickListener(this);
        // Visibility is set in both modes because recycled rows keep whatever was set last.
        if (editMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        public DocumentData data = null;
        public View contentView;
        public RelativeLayout parentView;
        public ImageView icon;
        public TextView fileName;
        public TextView talkerName;
        public TextView fileSize;
        public ImageButton checkBox;

        public ViewHolder(View itemView) {
            super(itemView);
            this.contentView = itemView;
            this.parentView = (RelativeLayout) itemView.findViewById(R.id.parentView);
            this.icon = (ImageView) itemView.findViewById(R.id.icon);
            this.fileName = (TextView) itemView.findViewById(R.id.fileName);
            this.talkerName = (TextView) itemView.findViewById(R.id.talkerName);
            this.fileSize = (TextView) itemView.findViewById(R.id.fileSize);
            this.checkBox = (ImageButton) itemView.findViewById(R.id.checkBox);
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks on views without a holder tag are dropped.
        if (!(view.getTag() instanceof ViewHolder))
            return;
        ViewHolder sHolder= (ViewHolder) view.getTag();
        // Flips the first equal entry only; the break keeps equal duplicates unchanged.
        if (editMode) {
            for(DocumentData sData : listData) {
                if (sData.equals(sHolder.data)) {
                    sData.selected = !sData.selected;
                    break;
                }
            }
        } else {
            // Every flag is rewritten, so after a tap on the first of two entries the flags are
            // true, false.
            for (DocumentData sData : listData) {
                if (sData.equals(sHolder.data)) {
                    sData.selected = true;
                } else {
                    sData.selected = false;
                }
            }
        }
        // Refreshes all rows since several flags may have changed; this runs before the listener
        // is called.
        notifyDataSetChanged();
        if (!editMode)
            listener.onDocumentSelect(sHolder.data.file);
        else
            listener.onSelectChanged();
    }

    /**
     * Turning edit mode off clears every flag; turning it on leaves flags as they are, keeping the
     * long-pressed entry marked.
     */
    public void setEditMode(boolean mode) {
        editMode = mode;
        if (!mode) {
            for(DocumentData sData : listData) {
                sData.selected = false;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public boolean onLongClick(View view) {
        if (!(view.getTag() instanceof ViewHolder))
            return false;
        ViewHolder sHolder= (ViewHolder) view.getTag();
        if (!editMode) {
            sHolder.data.selected = true;
            listener.onEditMode(true);
            listener.onSelectChanged();
            return true;
        }
        listener.onSelectChanged();
        return false;
    }

    /**
     * Number of entries with selected set; 0 for an empty list.
     */
    public int getSelectedCount() {
        int sCount = 0;
        for (DocumentData sData : listData) {
            if (sData.selected) {
                sCount++;
            }
        }
        return sCount;
    }

}
