package kr.co.zalsania.atsmart.basic.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.control.UserImageView;
import kr.co.zalsania.attalk.base.util.StringUtil;
import kr.co.zalsania.attalk.resource.EmoticonManager;
import kr.co.zalsania.attalk.talk.TalkListAdapter;
import kr.co.zalsania.attalk.talk.TalkRoomData;

/**
 * Talk room list adapter. Rooms whose id starts with "GROUP_" and ends with "_l" show a fixed
 * drawable. All other rooms show a user image built from member ids.
 */
public class TalkListAdapterHit extends TalkListAdapter {
    //단체
    private int profile_image_index = 0;
    /**
     * Drawables for "_l" group rooms. getView always shows entry 0.
     */
    private final int[] profile_image = {R.drawable.img_profile_class_01, R.drawable.img_profile_class_02, R.drawable.img_profile_class_03, R.drawable.img_profile_class_04, R.drawable.img_profile_class_05, R.drawable.img_profile_class_06, R.drawable.img_profile_class_07};


    public TalkListAdapterHit(Context context, int resourceId, ArrayList<TalkRoomData> data){
        super(context, resourceId, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        String imageId = "";
        String title = null;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            view = inflater.inflate(resourceId, parent, false);
        }

        UserImageView user_image   = (UserImageView)view.findViewById(R.id.userImage);
        ImageView group_image      = (ImageView)view.findViewById(R.id.groupImage);
        TextView time              = (TextView)view.findViewById(R.id.time);
        TextView badge             = (TextView)view.findViewById(R.id.badge);
        TextView name              = (TextView)view.findViewById(R.id.userName);
        TextView count             = (TextView)view.findViewById(R.id.userCount);
        TextView content           = (TextView)view.findViewById(R.id.content);
        View divider               = view.findViewById(R.id.divider);
        ImageView alarm            = (ImageView)view.findViewById(R.id.alarm);
        ImageView pin              = (ImageView)view.findViewById(R.id.pin);

        //Divider
        if (position == getCount() - 1)     divider.setVisibility(View.GONE);
        else                                divider.setVisibility(View.VISIBLE);

        TalkRoomData data = getItem(position);

        //이름
        name.setText(data.title);

        //본문
        String msg = null;
        // Reply previews keep only the text after the first "!#%>" (4 chars), e.g. "<REPLY
        // x!#%>hi" becomes "hi". The marker must come after position 0.
        if (data.lastMessage.startsWith("<REPLY ") && data.lastMessage.indexOf("!#%>") > 0){
            int pos = data.lastMessage.indexOf("!#%>");
            msg = data.lastMessage.substring(pos + 4);
        }else
            msg = data.lastMessage;

        //파일인 경우
        if (msg.indexOf("FILE://") >= 0){
            int pos = msg.lastIndexOf('/');
            msg = msg.substring(pos + 1);
        }
        else if (msg.indexOf("ATTACH://") >= 0){
            int pos = msg.lastIndexOf('/');
            msg = msg.substring(pos+1);
        }
        //포워드인 경우
        else if (msg.contains("multipleImages"))
        {
            // Forwarded image sets keep the text after the last "!#%>" marker.
            int pos = msg.lastIndexOf("!#%>");
            msg = msg.substring(pos + 4);
        }

        msg = StringUtil.getNoEnterStr(msg);
        // The "[ROOM_NAME]" message gives an empty preview. An empty preview skips the emoticon
        // path and goes through plain setText.
        msg = (msg.equals("[ROOM_NAME]")) ? "" : msg;

        // Whether the emoticon check runs also depends on the UseEmoticon setting. It applies only
        // to text that begins with '/'.
        if (!msg.equals("") && BaseDefine.Use(kr.co.zalsania.attalk.resource.R.string.UseEmoticon)) {
            try {
                SpannableStringBuilder sb = new SpannableStringBuilder(msg);
                String start = Character.toString(sb.charAt(0));

                if (start.equals("/")) {
                    int pos = msg.indexOf("/", 1);

                    // 닫는 슬래쉬를 제대로 치고 보냈다면..(이모티콘 치환...)
                    if (pos > 0 && pos+1 == sb.length()) {
                        String tag = msg.subSequence(0, pos+1).toString();
                        File emoticonFile = EmoticonManager.instance().getEmoticonFile(tag);

                        if (emoticonFile != null) {
                            // 해상도에 맞게 이모티콘 크기 맞춘다.
                            // 패턴에 해당하는 이모티콘 파일을 가져옴....
                            Bitmap bitmapOrig = BitmapFactory.decodeFile(emoticonFile.getPath());
                            // The image is square at twice the content line height, e.g. 40x40 px
                            // for a 20 px line.
                            Bitmap bitmap = Bitmap.createScaledBitmap(bitmapOrig, content.getLineHeight() * 2, content.getLineHeight() * 2, true);
                            ImageSpan span = new ImageSpan(context, bitmap, ImageSpan.ALIGN_BASELINE);

                            sb.setSpan(span, 0, pos + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }

                content.setText(sb, TextView.BufferType.SPANNABLE);
            }
            catch (Exception e) {
                // Any failure here, such as a decode or scale error, is logged and the plain text
                // is shown.
                e.printStackTrace();
                content.setText(msg);
            }
        }
        else
            content.setText(msg);

        //Read
        if (data.read.equals("Y"))      content.setPaintFlags(content.getPaintFlags() & ~Paint.FAKE_BOLD_TEXT_FLAG);
        else                            content.setPaintFlags(content.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);

        //Badge
        if (data.unReadCount == 0)      badge.setVisibility(View.GONE);
        else {
            badge.setVisibility(View.VISIBLE);
            badge.setText(Integer.toString(data.unReadCount));
        }

        //Alarm
        if (data.alarm)                 alarm.setVisibility(View.GONE);
        else                            alarm.setVisibility(View.VISIBLE);

        //FixIndex
        if (data.fixIndex > -1)         pin.setVisibility(View.VISIBLE);
        else                            pin.setVisibility(View.GONE);

        //Time
        if (BaseDefine.getUseSyncServerTime())  time.setText(StringUtil.adjustTimeZone(getContext(), data.talkDate, "date"));
        else                                    time.setText(StringUtil.getDateStr(getContext(), data.talkDate));

        //User Image & Group Image
        String ids[]   = StringUtil.getOtherIds(data.userIds, BaseDefine.getMyId());
        String names[] = StringUtil.getOtherNames(data.userIds, data.userNames, BaseDefine.getMyId());
        // Shown only when there is more than one other id. The shown count adds one, e.g. 3 ids
        // gives "4명".
        if (ids.length > 1) {
            count.setVisibility(View.VISIBLE);
            count.setText((ids.length + 1) + "명");
        }
        else
            count.setVisibility(View.INVISIBLE);

        if (data.roomId.startsWith("GROUP_")) {
            //그룹 방: 최대 4명의 아이디를 &로 이어서 이미지 아이디로 사용
            ids = data.userIds.split(",");
            // "a,b,c,d,e" becomes "a&b&c&d". With 4 or fewer ids the commas are just replaced, so
            // "a,b" becomes "a&b".
            if (ids != null && ids.length > 4) {
                for (int i = 0; i < 4; i++) {
                    if (!imageId.equals(""))    imageId += "&";
                    imageId += ids[i];
                }
            }
            else
                imageId = data.userIds.replaceAll(",", "&");
            title = data.title;
        }
        else if (data.roomId.equals(BaseDefine.getMyId())) {
            title = BaseDefine.getMyName();
            // My own room uses the first character of my name as the title. An empty name stays
            // empty.
            title = (title.length() > 0) ? title.substring(0, 1) : title;
            imageId = data.roomId;
        }
        else if (names.length > 0){
            imageId = StringUtil.imageMakeString(ids);
            title = StringUtil.getUserNameExclusionPos(names[0]);
        }

        if (data.roomId.startsWith("GROUP_") && data.roomId.endsWith("_l")) {
            user_image.setVisibility(View.INVISIBLE);
            group_image.setVisibility(View.VISIBLE);
            group_image.setImageResource(profile_image[0]);

            if (profile_image_index >= profile_image.length)
                profile_image_index = 0;
        }
        else {
            user_image.setVisibility(View.VISIBLE);
            group_image.setVisibility(View.INVISIBLE);
            // The "[100:100]" prefix is passed to setUserId as part of the id string.
            user_image.setUserId("[100:100]" + imageId, title);
        }

        return view;
    }
}
