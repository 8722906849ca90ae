/*
 * Lists chat rooms as forwarding targets and registers itself as the ListView's click listener. A
 * click copies the room's id, user ids and user names into the public selected fields and redraws,
 * and getView highlights the row whose roomId matches selectedRoomId. Each row shows the title, a
 * preview of the last message, a member count and a user or group image.
 */
package kr.co.zalsania.attalk.talk.transfer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.control.UserImageView;
import kr.co.zalsania.attalk.base.util.StringUtil;
import kr.co.zalsania.attalk.resource.EmoticonManager;
import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.talk.TalkRoomData;

public class TransferTalkListAdapter extends ArrayAdapter<TalkRoomData> implements AdapterView.OnItemClickListener {
    private int resourceId;
    public String selectedRoomId = null;
    public String selectedRoomUserIds = null;
    public String selectedRoomUserNames = null;

    public TransferTalkListAdapter(Context context, int resource, ArrayList<TalkRoomData> rooms, ListView listView) {
        super(context, resource, rooms);
        resourceId = resource;
        listView.setOnItemClickListener(this);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled row views are reused and only inflated when none is supplied.
        View v = convertView;

        if(v == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(resourceId, parent, false);
        }

        UserImageView userImage = v.findViewById(R.id.userImage);
        TextView userName = v.findViewById(R.id.userName);
        TextView userCount = v.findViewById(R.id.userCount);
        TextView content = v.findViewById(R.id.content);
        View divider = v.findViewById(R.id.divider);
        ImageButton radio = v.findViewById(R.id.radio);

        // The last row hides its divider.
        if(position == getCount() - 1) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }

        TalkRoomData data = getItem(position);

        // The selected row gets a tinted background and a checked radio; all others are reset,
        // which recycled views need.
        if(data.roomId.equals(selectedRoomId)) {
            v.setBackgroundColor(Color.parseColor("#FFE1E8F2"));
            radio.setSelected(true);
        } else {
            v.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
            radio.setSelected(false);
        }

        userName.setText(data.title);

        String text = data.lastMessage;
        if(text.indexOf("FILE://") >= 0) {
            text = text.substring(text.lastIndexOf('/') + 1);
        } else if(text.indexOf("ATTACH://") >= 0) {
            text = text.substring(text.lastIndexOf('/') + 1);
        }
        text = StringUtil.getNoEnterStr(text);

        if(!text.equals("") && BaseDefine.Use(R.string.UseEmoticon)) {
            try {
                SpannableStringBuilder builder = new SpannableStringBuilder(text);
                // When the whole preview is a single "/name/" token, e.g. "/smile/", it is drawn
                // as its emoticon image at twice the line height; any exception falls back to
                // plain text.
                if(Character.toString(builder.charAt(0)).equals("/")) {
                    int end = text.indexOf("/", 1);
                    if(end > 0 && end + 1 == builder.length()) {
                        String temp = text.subSequence(0, end + 1).toString();

                        File f = EmoticonManager.instance().getEmoticonFile(temp);
                        if(f != null) {
                            Bitmap bm = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(f.getPath()), content.getLineHeight() * 2, content.getLineHeight() * 2, true);
                            ImageSpan is = new ImageSpan(getContext(), bm, ImageSpan.ALIGN_BASELINE);
                            builder.setSpan(is, 0, end + 1, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
                content.setText(builder, TextView.BufferType.SPANNABLE);
            } catch (Exception e) {
                e.printStackTrace();
                content.setText(text);
            }
        } else {
            content.setText(text);
        }

        Log.d("UserNameIsWhat", data.userIds + ", " + data.userNames);

        String[] ids = StringUtil.getOtherIds(data.userIds, BaseDefine.getMyId());
        String[] names = StringUtil.getOtherNames(data.userIds, data.userNames, BaseDefine.getMyId());

        // A room containing only me has no other ids, so its full id and name lists are shown
        // instead.
        if(ids.length == 0) {
            ids = new String[]{data.userIds};
            names = new String[]{data.userNames};
        }

        if(ids.length > 1) {
            userCount.setVisibility(View.VISIBLE);
            // The count adds one for me, e.g. two other members show "3명"; one-to-one rooms hide
            // it.
            userCount.setText((ids.length + 1) + "명");
        } else {
            userCount.setVisibility(View.INVISIBLE);
        }

        // Commas in the image key become '&'; groups are labelled with the group chat string, and
        // others with the single member's name.
        String imageMakeString = StringUtil.imageMakeString(ids).replaceAll(",", "&");

        if(ids.length > 1) {
            userImage.setUserId("[100:100]" + imageMakeString, getContext().getString(R.string.groupchat));
        } else {
            Log.d("UserNameIsWhat", "userNames : " + names.length);
            userImage.setUserId("[100:100]" + imageMakeString, StringUtil.getUserNameExclusionPos(names[0]));
        }

        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d("TransferSelectView", "Select : " + position + ", " + getItem(position).roomId);
        selectedRoomId = getItem(position).roomId;
        selectedRoomUserIds = getItem(position).userIds;
        selectedRoomUserNames = getItem(position).userNames;
        notifyDataSetChanged();
    }
}
