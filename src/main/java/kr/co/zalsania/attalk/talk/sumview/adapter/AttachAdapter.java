/*
 * Shows file entries as RecyclerView rows with a type icon, file name, talker name and size, and
 * tracks which entries are selected. Selection lives in each AttachData's selected flag inside the
 * caller's list, so every rebind after notifyDataSetChanged redraws the highlight from the data
 * rather than from the views. Outside edit mode a tap selects the tapped entry, clears the rest
 * and reports its file; a long press marks the entry and asks the listener to enter edit mode. In
 * edit mode taps toggle single entries, and setEditMode(false) clears every flag.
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
import kr.co.zalsania.attalk.talk.sumview.datamodel.AttachData;

public class AttachAdapter extends RecyclerView.Adapter<AttachAdapter.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {
    protected final String TAG = "AttachAdapterTAG";

    /**
     * Callbacks from row taps: onAttachSelect for a normal tap, onEditMode(true) from a long press
     * outside edit mode, and onSelectChanged after edit-mode changes.
     */
    public interface OnAttachSelectListener {
        public void onAttachSelect(File file);
        public void onEditMode(boolean mode);
        public void onSelectChanged();
    }

    /**
     * Held by reference, so selection flags written here appear in the caller's list, and
     * getItemCount follows its current size.
     */
    protected List<AttachData> listData;
    protected Context context;
    protected OnAttachSelectListener listener;
    /**
     * Decides whether a tap single-selects or toggles, and whether rows show the checkbox.
     */
    protected boolean editMode = false;

    public AttachAdapter(Context context, List<AttachData> listData, OnAttachSelectListener listener)  {
        this.context = context;
        this.listData = listData;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View sView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sumview_item_attach, parent, false);
        ViewHolder sViewHolder = new ViewHolder(sView);
        return sViewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AttachData sData = listData.get(position);
        // The type code comes from the file name alone; codes 1, 2, 3, 4, 6, 7, 8, 9 and 17 each
        // get their own drawable, and any other code (for example 5) gets the generic file icon.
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
        holder.fileSize.setText(StringUtil.getFileSizeText(sData.file.length()));
        // The holder keeps its entry and is stored as the row's tag, so onClick and onLongClick
        // can recover the entry from the clicked view; this adapter is the one listener for every
        // row.
        holder.data = sData;
        holder.contentView.setTag(holder);
        // Rows are recycled, so the highlight must be set on every bind or a reused row would keep
        // the previous entry's state.
        holder.parentView.setSelected(sData.selected);
        holder.contentView.setOnClickListener(this);
        holder.contentView.setOnLongClickListener(this);
        // Both branches set visibility so a recycled row never keeps a checkbox from the other
        // mode.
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
        public AttachData data = null;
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
        // Views whose tag is not a holder are ignored.
        if (!(view.getTag() instanceof ViewHolder))
            return;
        ViewHolder sHolder= (ViewHolder) view.getTag();
        // Toggles only the first entry equal to the tapped one; break stops further matches from
        // flipping too.
        if (editMode) {
            for(AttachData sData : listData) {
                if (sData.equals(sHolder.data)) {
                    sData.selected = !sData.selected;
                    break;
                }
            }
        } else {
            // Rewrites every flag: with three entries, tapping the second leaves false, true,
            // false.
            for (AttachData sData : listData) {
                if (sData.equals(sHolder.data)) {
                    sData.selected = true;
                } else {
                    sData.selected = false;
                }
            }
        }
        // A full refresh is used because one tap can change several rows' flags.
        notifyDataSetChanged();
        if (!editMode)
            listener.onAttachSelect(sHolder.data.file);
        else
            listener.onSelectChanged();
    }

    /**
     * Leaving edit mode clears all flags; entering it keeps existing ones, so the entry marked by
     * a long press stays selected.
     */
    public void setEditMode(boolean mode) {
        editMode = mode;
        if (!mode) {
            for(AttachData sData : listData) {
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
     * Counts entries whose selected flag is set; an empty list gives 0.
     */
    public int getSelectedCount() {
        int sCount = 0;
        for (AttachData sData : listData) {
            if (sData.selected) {
                sCount++;
            }
        }
        return sCount;
    }
}
