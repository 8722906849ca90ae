/*
 * Shows a list of selected-user entries as chips and turns taps on them into removals. Each row
 * shows one of three sub-layouts, picked by the entry's type. The list is the owner's own
 * instance, so removing an editable entry changes the owner's data directly. After a removal,
 * notifyWithCount rebuilds the summary entry and the owner is told through OnChangeUserListener.
 * Tapping the summary entry (id "{ALL}") asks the owner to clear instead of removing anything
 * here.
 */
package kr.co.zalsania.attalk.resource.selecteduser;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kr.co.zalsania.attalk.resource.R;

public class SelectedUserAdapter extends RecyclerView.Adapter<SelectedUserAdapter.ViewHolder> implements View.OnClickListener
{
    protected final String TAG = "SelectedUserAdapter";

    /**
     * The same list instance the owner passed in; onClick and notifyWithCount remove and insert in
     * place, so the owner sees the change without a copy.
     */
    protected List<SelectedUserData> list;
    protected OnChangeUserListener listener;

    /**
     * Every item view holds all three sub-layouts at once; binding switches their visibility, so a
     * recycled holder can show any entry type.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout layoutUser;
        public RelativeLayout layoutAll;
        public RelativeLayout layoutConfig;
        public TextView tvUser;
        public TextView tvAll;
        public TextView tvConfig;
        public ImageButton btnCloseUser;
        public ImageButton btnCloseAll;
        public ImageButton btnCloseConfig;

        public ViewHolder(View itemView) {
            super(itemView);
            layoutConfig = (RelativeLayout) itemView.findViewById(R.id.config_layout);
            layoutUser = (RelativeLayout) itemView.findViewById(R.id.one_layout);
            layoutAll = (RelativeLayout) itemView.findViewById(R.id.all_layout);
            tvConfig = (TextView)itemView.findViewById(R.id.config_name);
            tvUser = (TextView) itemView.findViewById(R.id.user_name);
            tvAll = (TextView)itemView.findViewById(R.id.all_name);
            btnCloseConfig = (ImageButton) itemView.findViewById(R.id.close_config);
            btnCloseUser = (ImageButton) itemView.findViewById(R.id.close_user);
            btnCloseAll = (ImageButton)itemView.findViewById(R.id.close_all);
        }
    }

    public SelectedUserAdapter(List<SelectedUserData> list, OnChangeUserListener listener)
    {
        this.list = list;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.selected_user_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        SelectedUserData sud = list.get(position);
        if (sud.type == SelectedUserData.TYPE_ALL)
        {
            holder.layoutAll.setVisibility(View.VISIBLE);
            holder.layoutUser.setVisibility(View.GONE);
            holder.layoutConfig.setVisibility(View.GONE);
            holder.tvAll.setText(sud.userName);
            // The entry is stored as the tag on both the chip and its close button, so onClick can
            // get it back from whichever view was tapped; tags and listeners are reset on every
            // bind because holders are reused.
            holder.layoutAll.setTag(sud);
            holder.layoutAll.setOnClickListener(this);
            holder.btnCloseAll.setTag(sud);
            holder.btnCloseAll.setOnClickListener(this);
        }
        else if (sud.type == SelectedUserData.TYPE_CONFIG)
        {
            holder.layoutAll.setVisibility(View.GONE);
            holder.layoutUser.setVisibility(View.GONE);
            holder.layoutConfig.setVisibility(View.VISIBLE);
            holder.tvConfig.setText(sud.userName);
            holder.layoutConfig.setTag(sud);
            holder.layoutConfig.setOnClickListener(this);
            holder.btnCloseConfig.setTag(sud);
            holder.btnCloseConfig.setOnClickListener(this);
        }
        else
        {
            // Any type other than TYPE_ALL or TYPE_CONFIG, including TYPE_ONE, falls through to
            // the single-user layout.
            holder.layoutAll.setVisibility(View.GONE);
            holder.layoutUser.setVisibility(View.VISIBLE);
            holder.layoutConfig.setVisibility(View.GONE);
            holder.tvUser.setText(sud.userName);
            holder.layoutUser.setTag(sud);
            holder.layoutUser.setOnClickListener(this);
            holder.btnCloseUser.setTag(sud);
            holder.btnCloseUser.setOnClickListener(this);

            // Non-editable users are drawn in the selected state, for example isEditable false
            // gives setSelected(true).
            holder.layoutUser.setSelected(!sud.isEditable);
        }
    }

    @Override
    public int getItemCount()
    {
        return list.size();
    }

    @Override
    public void onClick(View v)
    {
        SelectedUserData sud = (SelectedUserData) v.getTag();
        // Views with no entry tag are ignored.
        if (sud != null)
        {
            Log.d("DeleteUser", "onClick : " + sud.userId);

            // The summary chip removes nothing itself; the owner decides how to clear.
            if (sud.userId.equals("{ALL}"))
            {
                listener.onClearUser();
            }
            else if (sud.isEditable == true)
            {
                // The entry is removed before notifyWithCount so the user count excludes it;
                // non-editable entries fall through and do nothing.
                list.remove(sud);
                notifyWithCount();

                listener.onDeleteUser(sud.userId, sud.type == SelectedUserData.TYPE_CONFIG);
            }
        }
    }

    /**
     * Counts TYPE_ONE entries and remembers the index of the last TYPE_ALL entry, then adds or
     * drops the summary. For [A, B] it gets count 2 and no summary, so it inserts "{ALL}" with
     * text 2 plus a suffix at index 0. For [CONFIG, ALL] it gets count 0 and indexAll 1, so it
     * removes index 1. When users and a summary both exist, the summary text is left unchanged.
     */
    public void notifyWithCount()
    {
        int count = 0;
        int index = 0;
        int indexAll = -1;
        for (SelectedUserData sud : list)
        {
            if (sud.type == SelectedUserData.TYPE_ONE)
            {
                ++count;
            }
            else if (sud.type == SelectedUserData.TYPE_ALL)
            {
                indexAll = index;
            }

            ++index;
        }

        if (count > 0 && indexAll < 0)
        {
            list.add(0, new SelectedUserData("{ALL}", count + "명", false,SelectedUserData.TYPE_ALL));
        }
        else if (count == 0 && indexAll >= 0)
        {
            list.remove(indexAll);
        }

        notifyDataSetChanged();
    }

    /**
     * Receives removals from chip taps; isConfig is true when the removed entry was TYPE_CONFIG.
     */
    public interface OnChangeUserListener
    {
        void onDeleteUser(String userId, boolean isConfig);
        void onClearUser();
    }
}
