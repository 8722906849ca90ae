package kr.co.zalsania.attalk.talk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import java.io.File;
import java.util.ArrayList;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.control.UserImageView;
import kr.co.zalsania.attalk.base.util.StringUtil;
import kr.co.zalsania.attalk.resource.EmoticonManager;
import kr.co.zalsania.attalk.resource.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Renders one chat room row: title, cleaned-up last message preview, unread badge, icons, time and
 * avatar.
 */
public class TalkListAdapter extends ArrayAdapter<TalkRoomData> {
	final protected String TAG="MessageListAdapter";
	protected int resourceId;
	protected Context context;
	
	public TalkListAdapter(Context context, int resourceId, ArrayList<TalkRoomData> objects) {
		super(context, resourceId, objects);
		this.resourceId=resourceId;
		this.context=context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// Rows are recycled, so each setting below is applied in both directions.
		if(convertView == null) {
			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(resourceId, parent, false);
		} else {
			view=convertView;
		}
		
		UserImageView userImage=(UserImageView)view.findViewById(R.id.userImage);
		TextView time=(TextView)view.findViewById(R.id.time);
		TextView badge=(TextView)view.findViewById(R.id.badge);
		TextView title=(TextView)view.findViewById(R.id.userName);
		TextView count=(TextView)view.findViewById(R.id.userCount);
		TextView content=(TextView)view.findViewById(R.id.content);
		View divider=view.findViewById(R.id.divider);
		ImageView alarm=(ImageView)view.findViewById(R.id.alarm);
		ImageView pin=(ImageView)view.findViewById(R.id.pin);
		
		// The last row has no divider.
		if(position == getCount()-1){
			divider.setVisibility(View.GONE);	
		}else{
			divider.setVisibility(View.VISIBLE);	
		}		

		TalkRoomData data = getItem(position);

		title.setText(data.title);

		String contentText = data.lastMessage;
		// A reply preview may start at index 0 or 1. Only the text after the "!#%>" marker is
		// shown.
		if((contentText.indexOf("<REPLY ") == 0 || contentText.indexOf("<REPLY ") == 1) && contentText.indexOf("!#%>") > 0) {
			contentText = contentText.substring(contentText.indexOf("!#%>") + 4);
		}
		
		// File and attachment messages show just the file name after the last '/'.
		if(contentText.indexOf("FILE://") >= 0) {
			contentText = contentText.substring(contentText.lastIndexOf('/') + 1);
		}else if(contentText.indexOf("ATTACH://") >= 0) {
			contentText = contentText.substring(contentText.lastIndexOf('/') + 1);
		}else if(contentText.indexOf("ptt://complete/") == 0){
			contentText = "PTT 음성 메시지";
		}else if(contentText.indexOf("ptt://speaking/") == 0){
			contentText = "말하는 중...";
		}else if(contentText.contains("multipleImages")){
			contentText = contentText.substring(contentText.lastIndexOf("!#%>") + 4);
		}else if(contentText.startsWith("[AUTO_DELETE_CHAT]")) {
			// The room title is passed as the user name in the notice.
			contentText = TalkInfoUtil.autoDeleteMessage(data.lastMessage, data.title);
		}else if(contentText.contains("파일 : {") ||contentText.contains("P_ATTACH://{")){
			// Shows the JSON "filename". If parsing fails, the preview stays as the generic
			// attachment label.
			String json = contentText.substring(contentText.indexOf("{"));
			contentText = "첨부파일";
			try {
				JSONObject jsonObject = new JSONObject(json);
				contentText = jsonObject.getString("filename");
			} catch (JSONException e) {}
		}
		
		contentText = StringUtil.getNoEnterStr(contentText);

		// The "[ROOM_NAME]" marker shows an empty preview.
		if(contentText.equals("[ROOM_NAME]")){
			contentText = "";
		}
		
		// The non-empty check comes first so charAt(0) below cannot fail.
		if(!contentText.equals("") && BaseDefine.Use(R.string.UseEmoticon)){
			try {
				SpannableStringBuilder ssb = new SpannableStringBuilder(contentText);

				// A message consisting only of "/name/" is shown as the emoticon image
				String sliceStr = Character.toString(ssb.charAt(0));
				if (sliceStr.equals("/")) {

					int loc = contentText.indexOf("/", 1);
					if (loc > 0) {
						loc += 1;
						// Only when the closing '/' is the last character, so the whole preview is
						// one emoticon. It is drawn at twice the line height.
						if (loc == ssb.length()) {
							String text = contentText.subSequence(0, loc).toString();
							File f = EmoticonManager.instance().getEmoticonFile(text);
							if (f != null) {
								Bitmap d = BitmapFactory.decodeFile(f.getPath());
								d = Bitmap.createScaledBitmap(d, content.getLineHeight() * 2,
										content.getLineHeight() * 2, true);
								ImageSpan span = new ImageSpan(context, d,
										DynamicDrawableSpan.ALIGN_BASELINE);
								ssb.setSpan(span, 0, loc, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
						}
					}
				}

				content.setText(ssb, BufferType.SPANNABLE);
			} catch (Exception e) {
				e.printStackTrace();
				content.setText(contentText);
			}
		}else{
			content.setText(contentText);
		}

		// Unread rooms are shown in fake bold. The flag is cleared otherwise because the view may
		// be reused.
		if (data.read.equals("Y")) {
			content.setPaintFlags(content.getPaintFlags() & (~Paint.FAKE_BOLD_TEXT_FLAG));
		}else {
			content.setPaintFlags(content.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
		}
		
		int unreadcount=data.unReadCount;
	
		if(unreadcount == 0) {
			badge.setVisibility(View.GONE);
		} else {
			badge.setVisibility(View.VISIBLE);
			badge.setText(Integer.toString(unreadcount));
		}
		
		// The alarm icon is shown when alarm is false.
		if(data.alarm) {
			alarm.setVisibility(View.GONE);
		} else {
			alarm.setVisibility(View.VISIBLE);
		}
		
		// A fixIndex of -1 means the room is not pinned.
		if(data.fixIndex > -1){
			pin.setVisibility(View.VISIBLE);
		}else{
			pin.setVisibility(View.GONE);
		}

		String date = "";
		if(BaseDefine.getUseSyncServerTime()){

			date = StringUtil.adjustTimeZone(getContext(), data.talkDate, "date");
		}else{
			date = StringUtil.getDateStr(getContext(), data.talkDate);
		}

		time.setText(date);
		
		String otherIds[] = StringUtil.getOtherIds(data.userIds, BaseDefine.getMyId());
		String otherNames[] = StringUtil.getOtherNames(data.userIds, data.userNames, BaseDefine.getMyId());
		
		// The count includes the current user, so three other participants show "4명". A one-to-one
		// room hides the label but keeps its space.
		if(otherIds.length > 1) {
			count.setVisibility(View.VISIBLE);
			count.setText(otherIds.length + 1 + "명");
		} else {
			count.setVisibility(View.INVISIBLE);			
		}
		
		String imageId, imageName;
		
		if(data.roomId.startsWith("GROUP_")){
			// Group image is composed from at most the first four members
			String[] imgIds = data.userIds.split(",");
			imageId = "";
			int limit = 4;
			if(imgIds == null || imgIds.length <= limit) {
				imageId = data.userIds.replaceAll(",", "&");
			}else {
				for(int i = 0; i < limit; i++) {
					if(!imageId.equals(""))
						imageId += "&";
					imageId += imgIds[i];
				}
			}
			imageName = data.title;
		} else {
			// A room whose id equals the user's own id shows the user's avatar with the first
			// character of their name.
			if(data.roomId.equals(BaseDefine.getMyId())) {
				imageName = BaseDefine.getMyName();
				if(imageName.length() > 0) {
					imageName = imageName.substring(0, 1);
				}
				imageId = data.roomId;
			}else {
				imageId = StringUtil.imageMakeString(otherIds);
				imageName = StringUtil.getUserNameExclusionPos(otherNames[0]);
			}
		}
		
		if(data.roomId.equals("ADMIN_NOTI_ROOM")){
			userImage.setImageResource(R.drawable.img_profile_notice_46);
		}else{
			// The "[100:100]" prefix is passed to UserImageView ahead of the ids.
			userImage.setUserId("[100:100]" + imageId, imageName);
		}
		
		return view;
	}
}
