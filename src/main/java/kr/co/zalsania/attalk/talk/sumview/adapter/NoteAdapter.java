/*
 * Lists note files as RecyclerView rows with a type icon, file name, talker name and size, and
 * keeps selection in each NoteData's selected flag inside the caller's list. Binding reads the
 * flag, and taps rewrite flags and then refresh every row. A normal tap selects the tapped note,
 * clears the rest and passes its file and chatId to the listener; a long press marks the note and
 * asks for edit mode. In edit mode taps toggle individual notes, and setEditMode(false) clears all
 * flags.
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
import kr.co.zalsania.attalk.talk.sumview.datamodel.NoteData;

public class NoteAdapter extends RecyclerView.Adapter<NoteAdapter.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {

    protected final String TAG = "NoteAdapterTAG";

    /**
     * onNoteSelect receives both the file and the entry's chatId on a normal tap; onEditMode(true)
     * comes from a long press, onSelectChanged from edit-mode changes.
     */
    public interface OnNoteSelectListener {
        public void onNoteSelect(File file, String chatId);
        public void onEditMode(boolean mode);
        public void onSelectChanged();
    }

    /**
     * Not copied, so flag changes made here are seen by whoever owns the list.
     */
    protected List<NoteData> listData;
    protected Context context;
    protected OnNoteSelectListener listener;
    /**
     * Switches tap behaviour between single-select and toggle, and shows or hides row checkboxes.
     */
    protected boolean editMode = false;

    public NoteAdapter(Context context, List<NoteData> listData, OnNoteSelectListener listener) {
        this.listData = listData;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View sView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sumview_item_note, parent, false);
        ViewHolder sViewHolder = new ViewHolder(sView);
        return sViewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        NoteData sData = listData.get(position);
        // The icon depends only on the file name's type code: 1, 2, 3, 4, 6, 7, 8, 9 and 17 have
        // dedicated drawables and any other code falls through to the generic file icon.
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
        // File.length() returns 0 for a missing file, so such notes show the size text for 0.
        holder.fileSize.setText(StringUtil.getFileSizeText(sData.file.length()));
        // Entry on holder, holder on tag: the shared click handlers use this pair to find the
        // tapped note.
        holder.data = sData;
        holder.contentView.setTag(holder);
        // Recycled rows need this on every bind, otherwise an old highlight would remain.
        holder.parentView.setSelected(sData.selected);
        holder.contentView.setOnClickListener(this);
        holder.contentView.setOnLongClickListener(this);
        // Both modes set visibility explicitly because a reused row keeps its last setting.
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
        public NoteData data = null;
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
        // Taps on views without a holder tag are ignored.
        if (!(view.getTag() instanceof ViewHolder))
            return;
        ViewHolder sHolder= (ViewHolder) view.getTag();
        // Edit mode toggles the first equal note and breaks, so duplicates that compare equal are
        // left alone.
        if (editMode) {
            for(NoteData sData : listData) {
                if (sData.equals(sHolder.data)) {
                    sData.selected = !sData.selected;
                    break;
                }
            }
        } else {
            // Every flag is rewritten: tapping the third of three notes gives false, false, true.
            for (NoteData sData : listData) {
                if (sData.equals(sHolder.data)) {
                    sData.selected = true;
                } else {
                    sData.selected = false;
                }
            }
        }
        // A full refresh follows because any number of rows may have changed.
        notifyDataSetChanged();

        if (!editMode)
            listener.onNoteSelect(sHolder.data.file, sHolder.data.chatId);
        else
            listener.onSelectChanged();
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
     * Entering edit mode keeps current flags, which preserves the long-pressed note; leaving it
     * clears every flag.
     */
    public void setEditMode(boolean mode) {
        editMode = mode;
        if (!mode) {
            for(NoteData sData : listData) {
                sData.selected = false;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Counts notes whose selected flag is set; 0 when the list is empty.
     */
    public int getSelectedCount() {
        int sCount = 0;
        for (NoteData sData : listData) {
            if (sData.selected) {
                sCount++;
            }
        }
        return sCount;
    }
}
