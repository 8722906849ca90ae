/*
 * Renders each GroupUser as a group_user_item row, reusing inflated rows through a ViewHolder kept
 * in the view tag. Each row shows name, nick, photo, a leader mark and a toggle, plus a
 * read/unread label when read ids were supplied. A row click sends message 2000 with the user id
 * to parentHandler. A toggle click leaves only the tapped user checked in the shared list and
 * redraws. The list is the same object handed to ArrayAdapter, so entries the owner adds directly
 * show up after refresh.
 */
package kr.co.zalsania.attalk.user.groupuserdialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import kr.co.zalsania.attalk.base.control.UserImageView;
import kr.co.zalsania.attalk.base.util.StringUtil;
import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.resource.control.Font;

public class GroupUserAdapter  extends ArrayAdapter<GroupUser> {

    private final String TAG = "GroupUserAdapter";
    public Context context;
    public List<GroupUser> list;

    public Handler parentHandler;
    /**
     * When null, no read label is set and the remark view keeps whatever the layout gives it.
     */
    protected String[] readUserIds;

    public GroupUserAdapter(Context context, int resource, List<GroupUser> list, Handler parentHandler, String[] readUserIds) {
        super(context, resource, list);
        this.context = context;
        this.list = list;
        this.parentHandler = parentHandler;
        this.readUserIds = readUserIds;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        try {
            ViewHolder holder;

            // Child views are looked up only for a newly inflated row; a recycled row brings its
            // holder back through getTag.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                v = vi.inflate(R.layout.group_user_item, parent, false);

                holder = new ViewHolder();
                holder.tv = ((TextView) v.findViewById(R.id.tv_username));
                holder.iv = ((ImageView) v.findViewById(R.id.iv_usericon));
                holder.tvNick = ((TextView) v.findViewById(R.id.tv_nickname));
                holder.iv_photoid = (UserImageView)v.findViewById(R.id.group_userphoto);
                holder.remark = ((TextView) v.findViewById(R.id.remark));
                holder.ivLeader = ((ImageView) v.findViewById(R.id.iv_leader));
                holder.ibToggle = ((ImageButton) v.findViewById(R.id.ib_toggle_user));

                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            final GroupUser item = getItem(position);

            final String id = item.getId();
            final String name = item.getName();
            final String nick = item.getNick();
            Log.d("UserInfoList", id+":"+name+":"+nick);

            // The bitmap is cleared first because a recycled row would otherwise keep showing the
            // previous user's photo.
            holder.iv_photoid.setImageBitmap(null); //바탕사진 삭제요청.
            holder.iv_photoid.setUserId("[100:100]"+id, StringUtil.getUserNameExclusionPos(name));

            // 이름 및 닉네임 설정

            holder.tv.setText(name);
            holder.tv.setTypeface(Font.getFontTypeRegular());

            holder.iv.setBackgroundResource(item.getPhoto());

            holder.tvNick.setText(nick);
            holder.tvNick.setTypeface(Font.getFontTypeRegular());

            if(item.getUserLeader()) {
                holder.ivLeader.setVisibility(View.VISIBLE);
            } else
                holder.ivLeader.setVisibility(View.GONE);

            if(item.getCheckUser()) {
                holder.ibToggle.setBackgroundResource(R.drawable.toggle_active);
            } else
                holder.ibToggle.setBackgroundResource(R.drawable.toggle_inactive);

            // A user whose id matches an entry in readUserIds gets the read label in blue; every
            // other user gets unread in grey.
            if(readUserIds!=null) {
                holder.remark.setVisibility(View.VISIBLE);
                if(contain(id)) {
                    holder.remark.setText(R.string.read);
                    holder.remark.setTextColor(Color.parseColor("#0072FF"));
                } else {
                    holder.remark.setText(R.string.unread);
                    holder.remark.setTextColor(Color.parseColor("#878787"));
                }
            }

            // The listener captures the bind-time position and re-reads the item on click; in
            // GroupUserDialog, message 2000 triggers a user detail request and closes the dialog.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        GroupUser item = getItem(position);
                        Message msg = new Message();
                        msg.what = 2000;
                        msg.obj = item.id;
                        parentHandler.sendMessage(msg);
                }
            });

            // The toggle works as a single selection: tapping one user sets its flag and clears
            // every other user's flag. For example, tapping the second of three rows leaves only
            // that row checked, and notifyDataSetChanged rebinds all rows so each toggle drawable
            // matches its flag.
            holder.ibToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GroupUser item = getItem(position);
                    for (GroupUser user : list) {
                        if (item.id.equals(user.id))
                            user.isCheckUser = true;
                        else
                            user.isCheckUser = false;
                    }
                    Log.d(TAG, "click toggle id:"+item.id+", name:"+item.name);
                    notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            // Any exception while binding is logged, and whatever view exists at that point is
            // still returned.
            Log.e(TAG, "getView", e);
        }

        return v;
    }

    /**
     * Both sides go through StringUtil.getConcurrentId, so a match depends on the converted forms
     * being equal, not the raw strings. Returns false for a null array or when nothing matches,
     * and scans linearly once per bound row.
     */
    private boolean contain(String id) {
        if(readUserIds == null)
            return false;
        for(String u : readUserIds) {
            if(StringUtil.getConcurrentId(u).equals(StringUtil.getConcurrentId(id)))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * setNotifyOnChange(true) makes later add or remove calls on the adapter notify automatically,
     * while the explicit notify redraws after the list was changed directly.
     */
    public void refresh() {
        this.setNotifyOnChange(true);
        notifyDataSetChanged();
    }

    /**
     * Holds a row's child views so rebinding a recycled row needs no further lookups.
     */
    public class ViewHolder {

        UserImageView iv_photoid;
        TextView tvNoImgName;
        TextView tv;
        ImageView iv;
        TextView tvNick;
        TextView remark;
        ImageView ivLeader;
        ImageButton ibToggle;
    }
}
