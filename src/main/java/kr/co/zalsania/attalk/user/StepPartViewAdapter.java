/*
 * Lays out a flat list of org parts and users for a ListView. Each refresh sorts the part and user
 * lists by their order value. It then rebuilds the shared item list as an optional header, the
 * parts, an optional header and the users, and lets ArrayAdapter redraw. getView picks a layout
 * and holder for each item type, and the draw methods fill the holder. Row clicks reach the
 * listener through the item stored in the row's top view tag, and the selected-user view decides
 * whether check marks show and which are set. Callers change partItems and userItems, then call
 * notifyDataSetChanged.
 */
package kr.co.zalsania.attalk.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.control.UserImageView;
import kr.co.zalsania.attalk.base.data.OrgItem;
import kr.co.zalsania.attalk.base.data.OrgPart;
import kr.co.zalsania.attalk.base.data.OrgUser;
import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.resource.control.tree.ZalsaniaTreeAdapter;
import kr.co.zalsania.attalk.resource.selecteduser.SelectedUserView;

public class StepPartViewAdapter extends ArrayAdapter<OrgItem> implements AdapterView.OnItemLongClickListener {
    private final String TAG = "StepPartViewAdapterTAG";

    /**
     * Callbacks for row taps, check-mark taps and long presses. The holders and onItemLongClick
     * call them on listener with no null check, so a listener must be supplied.
     */
    public interface OnClickStepPartListener {
        public void onClickStepPart(OrgPart part);
        public void onClickStepUser(OrgUser user);
        public void onSelectStepUser(OrgUser user);
        public void onLongClickStepUser(OrgUser user);
    }

    /**
     * partItems and userItems are the sources. items is the list ArrayAdapter draws from, and
     * notifyDataSetChanged overwrites it from the two sources.
     */
    protected List<OrgPart> partItems;
    protected List<OrgUser> userItems;
    private List<OrgItem> items;

    /**
     * Part rows take these seven images in turn, in the order rows are bound.
     */
    private final int[] folder_image = new int[] { R.drawable.img_profile_department_01, R.drawable.img_profile_department_02, R.drawable.img_profile_department_03, R.drawable.img_profile_department_04, R.drawable.img_profile_department_05, R.drawable.img_profile_department_06, R.drawable.img_profile_department_07 };

    protected OnClickStepPartListener listener = null;

    /**
     * Returns 1 for every id here. It is protected, so a subclass can give drawUser a per-user
     * status.
     */
    protected int getIPPhoneStatus(String id) {
        return 1;
    }

    protected class StepOrgViewHolder {
        public int type;

        public StepOrgViewHolder(int type) {
            this.type = type;
        }
    }

    class HeaderViewHolder extends StepOrgViewHolder {
        public TextView label;

        public HeaderViewHolder(View row) {
            super(OrgItem.TYPE_HEADER);
            label = (TextView) row.findViewById(R.id.headerLabel);
        }
    }

    class PartViewHolder extends StepOrgViewHolder {
        public RelativeLayout topItem;
        public ImageView photo;
        public TextView name;

        public PartViewHolder(View row) {
            super(OrgItem.TYPE_PART);
            topItem = (RelativeLayout) row.findViewById(R.id.top_item);

            photo = (ImageView) row.findViewById(R.id.photo);
            name = (TextView) row.findViewById(R.id.name);

            // The part is read from the top view's tag, which drawPart resets on every bind, so a
            // recycled row reports the part it shows now.
            topItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClickStepPart((OrgPart) v.getTag());
                }
            });
        }
    }

    protected class UserViewHolder extends StepOrgViewHolder {
        public RelativeLayout topItem;
        public UserImageView photo;
        public TextView name;
        public TextView position;
        public ImageView mobileIcon;
        public ImageView pcIcon;
        public ImageView ucIcon;
        public ImageView fmcIcon;

        public ImageView tree_user_divide;
        public TextView tree_user_info;

        public RelativeLayout tree_user_check_parent;
        public ImageView tree_user_checked;

        public ImageView ivBirthDay;
        public ImageView ivTrophy;

        public UserViewHolder(View row) {
            super(OrgItem.TYPE_USER);
            topItem = (RelativeLayout) row.findViewById(R.id.top_item);

            photo = (UserImageView) row.findViewById(R.id.photo);
            name = (TextView) row.findViewById(R.id.name);
            position = (TextView) row.findViewById(R.id.position);
            mobileIcon = (ImageView) row.findViewById(R.id.tree_user_svg_mobile_icon);
            pcIcon = (ImageView) row.findViewById(R.id.tree_user_svg_pc_icon);
            ucIcon = (ImageView) row.findViewById(R.id.tree_user_svg_call_icon);
            fmcIcon = (ImageView) row.findViewById(R.id.tree_user_svg_fmc_icon);

            tree_user_divide = (ImageView) row.findViewById(R.id.tree_user_divide);
            tree_user_info = (TextView) row.findViewById(R.id.tree_user_info);

            tree_user_checked = (ImageView) row.findViewById(R.id.tree_user_checked);
            tree_user_check_parent =  (RelativeLayout) row.findViewById(R.id.tree_user_check_parent);

            // The check mark reads the user from topItem's tag rather than its own, because
            // drawUser tags only topItem.
            tree_user_checked.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSelectStepUser((OrgUser) topItem.getTag());
                }
            });

            topItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClickStepUser((OrgUser) v.getTag());
                }
            });

            ivBirthDay = (ImageView) row.findViewById(R.id.birthday);
            ivTrophy = (ImageView) row.findViewById(R.id.trophy);
        }
    }

    public StepPartViewAdapter(Context context, List<OrgPart> partItems, List<OrgUser> userItems, List<OrgItem> items, OnClickStepPartListener listener, SelectedUserView m_SelectedUserListView, ListView parentView) {
        super(context, 0, items);

        this.partItems = partItems;
        this.userItems = userItems;
        this.items = items;
        this.listener = listener;
        this.parentView = parentView;
        this.m_SelectedUserListView = m_SelectedUserListView;
    }

    /**
     * This count covers TYPE_HEADER, TYPE_PART and TYPE_USER. getItemViewType returns item.type
     * unchanged, so those constants must fall in 0..2, the range ArrayAdapter accepts.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        OrgItem item = getItem(position);
        return item.type;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View row = view;
        StepOrgViewHolder holder = null;

        int type = getItemViewType(position);

        // A recycled row's tag holds the holder subclass for this case, because ListView only
        // hands back views of the same view type.
        switch (type) {
            case OrgItem.TYPE_HEADER:
                if (row == null) {
                    row = LayoutInflater.from(getContext()).inflate(R.layout.step_org_header, parent, false);
                    holder = new HeaderViewHolder(row);
                    row.setTag(holder);
                } else {
                    holder = (StepOrgViewHolder) row.getTag();
                }
                drawHeader(holder, getItem(position));
                break;
            case OrgItem.TYPE_PART:
                if (row == null) {
                    row = LayoutInflater.from(getContext()).inflate(R.layout.step_org_part, parent, false);
                    holder = new PartViewHolder(row);
                    row.setTag(holder);
                } else {
                    holder = (StepOrgViewHolder) row.getTag();
                }
                drawPart(holder, getItem(position));
                break;
            case OrgItem.TYPE_USER:
                if (row == null) {
                    row = LayoutInflater.from(getContext()).inflate(R.layout.step_org_user, parent, false);
                    holder = new UserViewHolder(row);
                    row.setTag(holder);
                } else {
                    holder = (StepOrgViewHolder) row.getTag();
                }
                drawUser(holder, getItem(position));
                break;
            default:
                return null;
        }
        return row;
    }

    /**
     * Index of the last image used from folder_image. notifyDataSetChanged resets it to -1.
     */
    private int folder_image_index = -1;

    protected void drawHeader(StepOrgViewHolder holder, OrgItem item) {
        HeaderViewHolder vh = (HeaderViewHolder) holder;
        vh.label.setText(item.name);
    }

    protected void drawPart(StepOrgViewHolder holder, OrgItem item) {
        PartViewHolder vh = (PartViewHolder) holder;
        OrgPart part = (OrgPart) item;

        vh.topItem.setTag(part);

        // The index advances on every bind, not by position: -1 becomes 0 for the first part
        // bound, and 6 wraps back to 0. A part can therefore get a different image when its row
        // scrolls back into view.
        folder_image_index++;
        if (folder_image_index >= folder_image.length)
            folder_image_index = 0;
        vh.photo.setImageResource(folder_image[folder_image_index]);
        vh.name.setText(part.name);
    }

    protected ListView parentView;

    protected String currentId = null;
    public void setPartId(String currentId){
        this.currentId = currentId;
    }

    /**
     * This is an insertion sort. Each part goes before the first placed part whose order is
     * larger, so ties land after earlier equals. For example, orders b, a, b become a, b, b, with
     * the two b's kept in input order. The caller's list is then refilled in place.
     */
    private void sortPart() {
        List<OrgPart> sortItems = new ArrayList<OrgPart>();

        for (OrgPart oitem : partItems) {
            boolean isAdd = false;

            for (int index = 0; index < sortItems.size(); index++) {
                OrgPart sitem = sortItems.get(index);
                if (oitem.order.compareTo(sitem.order) < 0) {
                    sortItems.add(index, oitem);
                    isAdd = true;
                    break;
                }
            }

            if (!isAdd) {
                sortItems.add(oitem);
            }
        }

        partItems.clear();
        partItems.addAll(sortItems);
    }

    /**
     * Same stable insertion sort as sortPart, applied to the users.
     */
    private void sortUser() {
        List<OrgUser> sortItems = new ArrayList<OrgUser>();

        for (OrgUser oitem : userItems) {
            boolean isAdd = false;

            for (int index = 0; index < sortItems.size(); index++) {
                OrgUser sitem = sortItems.get(index);
                if (oitem.order.compareTo(sitem.order) < 0) {
                    sortItems.add(index, oitem);
                    isAdd = true;
                    break;
                }
            }

            if (!isAdd) {
                sortItems.add(oitem);
            }
        }

        userItems.clear();
        userItems.addAll(sortItems);
    }

    @Override
    public void notifyDataSetChanged() {
        // Resetting the index means the first part after a refresh always gets the first image.
        folder_image_index = -1;
        sortPart();
        sortUser();

        items.clear();

        // A header is added only when its list is non-empty. Its label is fixed text followed by
        // the count, so three parts give a label ending in " 3".
        if (partItems.size() > 0)
            items.add(new OrgItem(OrgItem.TYPE_HEADER, "부서 " + partItems.size()));

        for (OrgPart pitem : partItems) {
            items.add(pitem);
        }

        if (userItems.size() > 0)
            items.add(new OrgItem(OrgItem.TYPE_HEADER, "직원 " + userItems.size()));

        for (OrgUser uitem : userItems) {
            items.add(uitem);
        }

        super.notifyDataSetChanged();
    }

    /**
     * Works only if this adapter is registered as the ListView's long-click listener. Returning
     * true for user rows consumes the press; header and part rows return false.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        OrgItem item = getItem(position);

        if (item.type == OrgItem.TYPE_USER) {
            listener.onLongClickStepUser((OrgUser)item);
            return true;
        }
        return false;
    }

    protected SelectedUserView m_SelectedUserListView;

    protected void drawUser(final StepOrgViewHolder holder, OrgItem item) {
        // check boxes are shown only while users are selected
        boolean hasSelection = m_SelectedUserListView.getCount() > 0;
        final UserViewHolder vh = (UserViewHolder) holder;
        OrgUser user = (OrgUser) item;

        vh.topItem.setTag(user);
        vh.photo.setUserId("[100:100]" + user.id, user.name);
        // user.name holds the name and the position joined by '#', e.g. "A#B" shows "A" and "B". A
        // name with no '#' shows an empty position.
        String[] name = user.name.split("#");
        vh.name.setText(name[0]);
        vh.position.setText(name.length > 1 ? name[1] : "");

        ZalsaniaTreeAdapter.drawUserStatusIcon(user.mobileIcon, user.icon, user.ucIcon, getIPPhoneStatus(user.id), vh.mobileIcon, vh.pcIcon, vh.ucIcon, vh.fmcIcon, BaseDefine.usePcState, BaseDefine.isUseFmcCallStatus(), BaseDefine.isUseIpCallStatus(), BaseDefine.getUseMobileStatus(), BaseDefine.SET_COMPANY);

        // An empty nick hides both the divider and the info text. The nick must not be null, or
        // isEmpty throws.
        if(user.nick.isEmpty()){
            vh.tree_user_divide.setVisibility(View.GONE);
            vh.tree_user_info.setVisibility(View.GONE);
        }else{
            vh.tree_user_divide.setVisibility(View.VISIBLE);
            vh.tree_user_info.setVisibility(View.VISIBLE);

            vh.tree_user_info.setText(user.nick);
        }

        // The selected state is set in both branches, so a recycled row never keeps another user's
        // mark, even while hidden.
        if(hasSelection) {
            vh.tree_user_checked.setVisibility(View.VISIBLE);
            vh.tree_user_checked.setSelected(m_SelectedUserListView.isExist(user.id));
        }else{
            vh.tree_user_checked.setVisibility(View.GONE);
            vh.tree_user_checked.setSelected(m_SelectedUserListView.isExist(user.id));
        }
    }

    /**
     * Refreshes only the selected state of visible user rows, without rebuilding the list.
     * getChildAt counts from the first visible row: if the first visible position is 10, position
     * 12 is child 2. The instanceof checks skip header and part rows, and rows with no user tag.
     */
    public void resetCheckBox(){
        for(int i = parentView.getFirstVisiblePosition(); i <= parentView.getLastVisiblePosition(); i++){
            View child = parentView.getChildAt(i - parentView.getFirstVisiblePosition());
            if(child != null && child.getTag() instanceof UserViewHolder){
                UserViewHolder holder = (UserViewHolder) child.getTag();

                if(holder.topItem.getTag() instanceof OrgUser){
                    OrgUser user = (OrgUser) holder.topItem.getTag();
                    holder.tree_user_checked.setSelected(m_SelectedUserListView.isExist(user.id));
                }
            }
        }
    }

}
