/*
 * Shows shared links as RecyclerView rows with the link text, a formatted time and the talker
 * name, and tracks selection through each LinkData's selected flag in the caller's list. A normal
 * tap selects the tapped link, clears the others and passes the whole LinkData to the listener; a
 * long press marks it and asks for edit mode. In edit mode taps toggle one entry each, and
 * setEditMode(false) clears every flag. The two date formats are static, so all instances share
 * them.
 */
package kr.co.zalsania.attalk.talk.sumview.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import kr.co.zalsania.attalk.talk.R;
import kr.co.zalsania.attalk.talk.sumview.datamodel.LinkData;

public class LinkAdapter extends RecyclerView.Adapter<LinkAdapter.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {
    protected final String TAG = "AttachAdapterTAG";

    public interface OnLinkSelectListener {
        public void onLinkSelect(LinkData link);
        public void onEditMode(boolean mode);
        public void onSelectChanged();
    }

    protected List<LinkData> listData;
    protected Context context;
    protected OnLinkSelectListener listener;
    protected boolean editMode = false;

    /**
     * Created once by the first constructor call and reused by every instance; both use the
     * default locale.
     */
    protected static SimpleDateFormat df = null;
    protected static SimpleDateFormat from = null;


    public LinkAdapter(Context context, List<LinkData> listData, OnLinkSelectListener listener) {
        this.context = context;
        this.listData = listData;
        this.listener = listener;
        if (df == null)
            df = new SimpleDateFormat("a h:mm");
        // Parses a 17-digit timestamp of year, month, day, hours, minutes, seconds and
        // milliseconds; df then shows only the AM/PM marker, hour and minutes.
        if (from == null)
            from = new SimpleDateFormat("yyyyMMddHHmmssSSS");

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row.
        View sView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sumview_item_link, parent, false);
        ViewHolder sViewHolder = new ViewHolder(sView);
        return sViewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LinkData sData = listData.get(position);
        holder.link.setText(sData.link);
        String sDate = "";
        // A talkDate that is null or does not match the pattern throws; the error is logged and
        // the row shows an empty date.
        try {
            Date sTalkDate = from.parse(sData.talkDate);
            sDate = df.format(sTalkDate);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        holder.date.setText(sDate);
        holder.talker.setText(sData.talkerName);
        // The holder carries its entry and becomes the row's tag so click handlers can map a view
        // back to its LinkData.
        holder.data = sData;
        holder.contentView.setTag(holder);
        // Set on each bind because recycled rows would otherwise show a previous entry's
        // highlight.
        holder.borderView.setSelected(sData.selected);
        holder.contentView.setOnClickListener(this);
        holder.contentView.setOnLongClickListener(this);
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

    @Override
    public void onClick(View view) {
        // Ignores views whose tag is not a holder.
        if (!(view.getTag() instanceof ViewHolder))
            return;
        ViewHolder sHolder= (ViewHolder) view.getTag();
        // Edit mode flips the first equal entry and stops; normal mode sets only equal entries and
        // clears all others.
        if (editMode) {
            for(LinkData sData : listData) {
                if (sData.equals(sHolder.data)) {
                    sData.selected = !sData.selected;
                    break;
                }
            }
        } else {
            for (LinkData sData : listData) {
                if (sData.equals(sHolder.data)) {
                    sData.selected = true;
                } else {
                    sData.selected = false;
                }
            }
        }
        // Full refresh because a single tap can change several flags.
        notifyDataSetChanged();
        if (!editMode)
            listener.onLinkSelect(sHolder.data);
        else
            listener.onSelectChanged();
    }

    /**
     * Clearing happens only when leaving edit mode, so a long-pressed entry stays selected on
     * entry.
     */
    public void setEditMode(boolean mode) {
        editMode = mode;
        if (!mode) {
            for(LinkData sData : listData) {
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

    static class ViewHolder extends RecyclerView.ViewHolder {
        public LinkData data = null;
        public View contentView;
        public RelativeLayout borderView;
        public TextView link;
        public TextView date;
        public TextView talker;
        public ImageButton checkBox;

        public ViewHolder(View itemView) {
            super(itemView);
            this.contentView = itemView;
            // The row's parentView is kept as borderView; its selected state draws the highlight.
            this.borderView = (RelativeLayout) itemView.findViewById(R.id.parentView);
            this.link = (TextView) itemView.findViewById(R.id.link);
            this.date = (TextView) itemView.findViewById(R.id.date);
            this.talker = (TextView) itemView.findViewById(R.id.talkerName);
            this.checkBox = (ImageButton) itemView.findViewById(R.id.checkBox);
        }
    }
}
