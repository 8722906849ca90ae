package kr.co.zalsania.attalk.talk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.util.Size;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.control.UserImageView;
import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.base.util.OnSingleClickListener;
import kr.co.zalsania.attalk.base.util.StringUtil;
import kr.co.zalsania.attalk.resource.EmoticonManager;
import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.resource.ResourceDefine;
import kr.co.zalsania.attalk.resource.control.FileImageView;
import kr.co.zalsania.attalk.resource.multipleImages.MultipleThumbnailImage;
import kr.co.zalsania.attalk.service.MessageDefine;
import kr.co.zalsania.attalk.service.binder.ServiceBinder;
import kr.co.zalsania.attalk.talk.talksubclass.UserImageManager;
import kr.co.zalsania.attalk.user.useraction.UserActionManager;

import org.json.JSONException;
import org.json.JSONObject;

public class TalkAdapter extends ArrayAdapter<TalkData> implements View.OnClickListener, AdapterView.OnItemClickListener, View.OnLongClickListener, MultipleThumbnailImage.OnMultipleImageTouchListener {
	protected final String TAG = "TalkItemAdapter";

	public class ViewHolder {
		public TalkData data = null;
		public ImageButton importantButton;

		public TextView rUnReadCount;
		public TextView rContentView;
		public FileImageView rImageView;
		public View rBubbleBox;
		public TextView rDateTime;

		public TextView lNameView;
		public UserImageView lUserImageView;
		public TextView lUnReadCount;
		public TextView lContentView;
		public TextView lDateTime;
		public FileImageView lImageView;
		public LinearLayout lBubbleBox;

		public RelativeLayout lFileBox;
		public ProgressBar lFileProgress;
		public TextView lFileName;
		public TextView lFileSize;
		public ImageView lFileIcon;
		public LinearLayout rSendResultIcon;

		public ImageView rBtnResend;
		public ImageView rBtnDelete;

		public TextView rFileName;
		public TextView rFileSize;
		public ImageView rFileIcon;
		public ProgressBar rFileProgress;
		public RelativeLayout rFileBox;
		public LinearLayout rSendDivide;

		public TextView dateView;
		public TextView inOutView;

		Button left_btn_link_open;

		public RelativeLayout reply;
		public UserImageView reply_user_image;
		public TextView reply_name;
		public TextView reply_content;
		public FileImageView replay_emoticon;
		public LinearLayout divider;
		public LinearLayout textReply;
		public ImageView emoticonReply;

		public RelativeLayout talk_item_ptt;
		public RelativeLayout ptt_speaking_view;
		public RelativeLayout ptt_saved_view;
		public TextView ptt_speaking_text;
		public TextView ptt_saved_text;
		public CardView ptt_play_background;
		public ImageButton ptt_saved_icon;
		public View ptt_play_progress_back;
	}

	@Override
	public int getViewTypeCount() {
		return 5;
	}

	public Handler itemHandler;
	protected static final short CHAT_ITEM_TYPE_DATE = 0;
	protected static final short CHAT_ITEM_TYPE_I_AM_TELLER = 1;
	protected static final short CHAT_ITEM_TYPE_I_AM_LISTENER = 2;
	protected static final short CHAT_ITEM_TYPE_I_AM_TELLER_REPLY = 3;
	protected static final short CHAT_ITEM_TYPE_I_AM_LISTENER_REPLY = 4;
	public View parentView;
	public TalkWindow parent;
	public static int imageMax = 0;

	protected LayoutInflater Inflater;
	protected ServiceBinder binder = null;
	protected String[] userIdAr;
	protected Context context;
	protected Handler uploadHandler;

	protected int selectedItem = -1;

	public boolean needShake = false;
	protected boolean isHideUnreadCount = false;

	protected UserImageManager photoManager;
	protected HashMap<String, String> readCompleteMap;
	public MultipleThumbnailImage.ImageInfo currentDownImageInfo = null;
	protected List<TalkData> waitForDownloadList = Collections.synchronizedList(new ArrayList<TalkData>());
	protected ListView lv;
	protected Handler noteHandler = null;
	protected TextView lastSearchFocusTextView = null;

	public void updateRoomInUserIds(String[] ids) {
		Log.d("TalkItemAdapter", "check room ids before:" + userIdAr.length);
		userIdAr = ids;
		Log.d("TalkItemAdapter", "check room ids after:" + userIdAr.length);
	}

	public int getTalkCount() {
		int result = 0;
		for (int i = 0; i < getCount(); i++) {
			if(getItem(i).talkerId != null && !getItem(i).talkerId.equals("system")) {
				result++;
			}
		}
		return result;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg, int position, long arg3) {
		TalkData item = getItem(position);
		if(item.talkContent.startsWith("ptt://complete")) {
			String ret = item.talkContent.substring(15);
			int separator = ret.indexOf('/');

			if(separator > 0) {
				String userId = ret.substring(0, separator);
				if (UserActionManager.getInstance().isPlaying(getContext(), userId, item.roomId)) {
					if (UserActionManager.getInstance().pauseOrResume(getContext(), userId, item.roomId) == true) {
						Log.d("PttPauseResume","Paused");
					} else {
						Log.d("PttPauseResume","Resumed");
					}
				} else {
					String strData[] = {userId, BaseDefine.getMyId(), item.roomId};

					ServiceBinder.sendMessageToViews(MessageDefine.MSG_USER_ACTION, strData, 11, 0);
					PttTalkingThread.getInstance().onStartPlay(item.chatId);
				}
			}
		}
	}

	public void onItemSelected(int position, boolean refresh) {
		Log.d("selectedItem", "selection : " + position + ", " + getItem(position).talkContent + ", " + refresh);

		selectedItem = position;
		if (refresh)
			notifyDataSetChanged();
	}

	public void SearchEnd() {
		selectedItem = -1;
		lastSearchFocusTextView = null;
	}

	@Override
	public void onMultipleImageTouch(MultipleThumbnailImage.ImageInfo ii, ImageView thumbnail) {
		currentDownImageInfo = null;
		TalkData talk = (TalkData) thumbnail.getTag();
		Log.d("FileImageViewTAG", "onTouchMultiImage : " + talk.chatId + ", " + ii.fileName + ", " + talk.talkContent);

		if (talk.talkContent.endsWith("/multipleImages")) {
			Log.d("AlbumThumbnail", "chatId : " + talk.chatId);
			Log.d("AlbumThumbnail", "roomId : " + talk.roomId);
			Log.d("AlbumThumbnail", "talkContent : " + talk.talkContent);
			Log.d("AlbumThumbnail", "fileName : " + ii.fileName);
			Log.d("AlbumThumbnail", "thumbnail : " + TalkData.getThumbnailFile(talk.chatId, talk.roomId).getPath());
			Intent intent = new Intent(parent, AlbumDialog.class);
			intent.putExtra("chatId", talk.chatId);
			intent.putExtra("roomId", talk.roomId);
			intent.putExtra("talkContent", talk.talkContent);
			intent.putExtra("fileName", ii.fileName);
			intent.putExtra("senderName", talk.talkerName);
			intent.putExtra("sendDate", talk.talkDate);
			intent.putExtra("multiImageThumbnail", TalkData.getThumbnailFile(talk.chatId, talk.roomId).getPath());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			parent.startActivity(intent);
		} else {
			onClick(thumbnail);
		}
	}

	@Override
	public void onFileImageTouch(ImageView image, MotionEvent e) {
		TalkData talk = (TalkData) image.getTag();
		Log.d("FileImageViewTAG", "talkContent : " + talk.talkContent);
		Log.d("FileImageViewTAG", "chatId : " + talk.chatId);
		Log.d("FileImageViewTAG", "roomId : " + talk.roomId);
		Intent intent = new Intent(parent, AlbumDialog.class);
		intent.putExtra("chatId", talk.chatId);
		intent.putExtra("roomId", talk.roomId);
		intent.putExtra("talkContent", talk.talkContent);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		parent.startActivity(intent);
	}

	@Override
	public void onMultipleImageTouchDown(MultipleThumbnailImage.ImageInfo ii, ImageView thumbnail) {
		currentDownImageInfo = ii;
	}

	public TalkAdapter(Context context, ArrayList<TalkData> talkers, Handler uploadHandler, View parentView, TalkWindow parent, ServiceBinder binder, ListView lv, HashMap<String, String> readCompleteMap, String[] userIdAr) {
		super(context, R.layout.talk_item_left, talkers);
		itemHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MessageDefine.MSG_REFRESH_ITEM) {
					notifyDataSetChanged();
				}
				else if (msg.what == MessageDefine.MSG_REFRESH) {
					notifyDataSetChanged();
				}
				else if (msg.what == MessageDefine.MSG_DOWNLOAD_RESULT) {
					try {
						TalkData data = (TalkData) msg.obj;
						if(data.dataType == 1) {
							Log.d("MultiImageThumbnailDownload", "refresh1");
							refreshListIfNeed(data.chatId, true);
						}
						else {
							Log.d("MultiImageThumbnailDownload", "refresh2");
							refreshListIfNeed(data.chatId, false);
						}
						if(msg.arg1 == 100) {
							if(noteHandler != null && waitForDownloadList.contains(data)) {
								waitForDownloadList.remove(data);
								Message newMsg = noteHandler.obtainMessage(MessageDefine.MSG_DOWNLOAD_RESULT);
								newMsg.obj = data;
								noteHandler.sendMessage(newMsg);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else if (msg.what == MessageDefine.MSG_SEND_COMPLETE) {
					try {
						String chatId = (String) msg.obj;
						for(int i=0; i<getCount(); i++) {
							if(getItem(i).chatId.equals(chatId)) {
								getItem(i).sendComplete = true;
								refreshListIfNeed(getItem(i).chatId, false);
								return;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else if (msg.what == MessageDefine.MSG_READ_COMPLETE) {
					notifyDataSetChanged();
				}
				else if (msg.what == MessageDefine.MSG_UPLOAD_COMPLETE) {
					try {
						TalkData data = (TalkData) msg.obj;
						refreshListIfNeed(data.chatId, false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else if (msg.what == MessageDefine.MSG_SEND_CHAT_COMPLETE_RESULT) {
					try {
						TalkData data = (TalkData) msg.obj;
						refreshListIfNeed(data.chatId, false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else if (msg.what == MessageDefine.MSG_SEND_FILE_COMPLETE_RESULT) {
					try {
						TalkData data = (TalkData) msg.obj;
						refreshListIfNeed(data.chatId, false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else {
					super.handleMessage(msg);
				}
			}
		};
		photoManager = new UserImageManager(itemHandler);

		this.uploadHandler = uploadHandler;
		this.parentView = parentView;
		this.parent = parent;
		this.context = context;
		this.binder = binder;
		this.lv = lv;
		this.readCompleteMap = readCompleteMap;
		this.userIdAr = userIdAr;
		Inflater = (LayoutInflater)((Activity)context).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	protected void doAnimation(View v, int index) {
		if (v != null) {
			if (needShake && (selectedItem == index)) {
				ResourceDefine.shake(getContext(), v);
				needShake = false;
			}
		}
	}

	protected void setReplyInfo(TalkData data, UserImageView reply_user_image, TextView reply_name, TextView reply_content,
								FileImageView replay_emoticon,LinearLayout divider, LinearLayout textReply, ImageView emoticonReply,
								TextView dra_date_time, FileImageView dra_imageView, View dra_bubbleBox) {
		File emoticonFile = emoticon(data.talkContent);
		if(emoticonFile == null) {
			divider.setVisibility(View.VISIBLE);
			textReply.setVisibility(View.VISIBLE);
			emoticonReply.setVisibility(View.GONE);
			dra_imageView.setVisibility(View.GONE);

			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) dra_date_time.getLayoutParams();
			param.removeRule(RelativeLayout.ALIGN_BOTTOM);
			param.removeRule(RelativeLayout.LEFT_OF);
			param.removeRule(RelativeLayout.RIGHT_OF);
			param.addRule(RelativeLayout.ALIGN_BOTTOM, dra_bubbleBox.getId());

			if(data.isMyTalk) {
				param.addRule(RelativeLayout.LEFT_OF, dra_bubbleBox.getId());
			}
			else {
				param.addRule(RelativeLayout.RIGHT_OF, dra_bubbleBox.getId());
			}
			dra_date_time.setLayoutParams(param);
		}
		else {
			divider.setVisibility(View.GONE);
			textReply.setVisibility(View.GONE);
			emoticonReply.setVisibility(View.VISIBLE);
			dra_imageView.setVisibility(View.VISIBLE);

			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) dra_date_time.getLayoutParams();
			param.removeRule(RelativeLayout.ALIGN_BOTTOM);
			param.removeRule(RelativeLayout.LEFT_OF);
			param.removeRule(RelativeLayout.RIGHT_OF);
			param.addRule(RelativeLayout.ALIGN_BOTTOM, dra_imageView.getId());

			if(data.isMyTalk) {
				param.addRule(RelativeLayout.LEFT_OF, dra_imageView.getId());
			}
			else {
				param.addRule(RelativeLayout.RIGHT_OF, dra_imageView.getId());
			}
			dra_date_time.setLayoutParams(param);
		}

		reply_name.setText(data.replyToName);

		if (data.replyToContent.startsWith("ptt://")) {
			reply_content.setText(getContext().getString(R.string.voice_message));
		}
		else if (data.replyToContent.startsWith("ATTACH://") || data.replyToContent.startsWith("FILE://")) {
			String ret = data.replyToContent.substring(data.replyToContent.indexOf("//") + 2);
			String metaData = ret.substring(0, ret.indexOf('/'));
			Log.d("ReplayFile", "metaData : " + metaData);
			if (metaData.indexOf(':') > 0) {
				reply_content.setText("이미지");
			}
			else {
				ret = ret.substring(ret.indexOf('/') + 1);
				if (ret.indexOf('/') > 0) {
					ret = ret.substring(ret.lastIndexOf('/') + 1);
				}
				reply_content.setText(ret);
			}
		}
		else {
			File replyEmoticonFile = emoticon(data.replyToContent);
			if (replyEmoticonFile != null) {
				replay_emoticon.setVisibility(View.VISIBLE);
				replay_emoticon.setTag(data);
				reply_content.setVisibility(View.GONE);
				replay_emoticon.setFile(replyEmoticonFile, ResourceDefine.dipToPx(30), true, false, 0);
			}
			else {
				replay_emoticon.setVisibility(View.GONE);
				reply_content.setVisibility(View.VISIBLE);
				reply_content.setText(data.replyToContent);
			}
		}

		reply_user_image.setUserId(data.talkerId, StringUtil.getUserNameExclusionPos(data.talkerName));
	}

	public void download(int position, Handler handler) {
		noteHandler = handler;
		TalkData data = getItem(position);
		if(data.talkContent.indexOf("ATTACH://") >= 0 || data.talkContent.indexOf("FILE://") >= 0) {
			if(data.getAttachFile() == null) {
				waitForDownloadList.add(data);
				data.download(itemHandler);
			}
			else {
				if(data.downloadSuccess) {
					Message newMsg = handler.obtainMessage(MessageDefine.MSG_DOWNLOAD_RESULT);
					newMsg.obj = data;
					handler.sendMessage(newMsg);
				}
			}
		}
	}

	protected void drawImage(ViewHolder holder, TalkData data, boolean isRight) {
		holder.talk_item_ptt.setVisibility(View.GONE);

		FileImageView image = null;
		if(isRight) {
			holder.rContentView.setVisibility(View.GONE);
			holder.rFileBox.setVisibility(View.GONE);
			holder.rBubbleBox.setVisibility(View.VISIBLE);
			holder.rBubbleBox.setBackground(null);
			holder.rImageView.setVisibility(View.VISIBLE);
			image = holder.rImageView;
		}
		else {
			holder.lContentView.setVisibility(View.GONE);
			holder.lFileBox.setVisibility(View.GONE);
			holder.lBubbleBox.setVisibility(View.VISIBLE);
			holder.lBubbleBox.setBackground(null);
			holder.lImageView.setVisibility(View.VISIBLE);
			image = holder.lImageView;
		}

		final File imageFile = TalkData.getThumbnailFile(data.chatId, data.roomId);
		image.setTag(data);
		boolean t = data.chatId.equals("tester06_2024070204373279");
		if(!MultipleThumbnailImage.isMultipleThumbnail(imageFile)) {

			if(t) {
				Log.d("MultiImageThumbnailDownload", "not multi");
			}

			image.setOnClickListener(this);
		}
		else {

			if(t) {
				Log.d("MultiImageThumbnailDownload", "multi");
			}

			image.setMultipleImageListener(this);
		}

		Size rSize = null;
		try {

			if(t) {
				Log.d("MultiImageThumbnailDownload", "file exist : " + imageFile.exists());
			}

			if(imageFile!=null && imageFile.exists()) {
				rSize = drawWithFileImageViewer(imageFile, image, data);
				rSize = image.getSize();
				android.view.ViewGroup.LayoutParams lp = image.getLayoutParams();

				lp.width = rSize.getWidth();
				lp.height = rSize.getHeight();
				image.setLayoutParams(lp);
				Log.d("TalkItemAdapter", "testadapter content:"+data.talkContent+", size w:"+rSize.getWidth()+", h:"+rSize.getHeight());
			}
			else{
				android.view.ViewGroup.LayoutParams lp = image.getLayoutParams();
				lp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 33.67f, context.getResources().getDisplayMetrics());
				lp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 29.0f, context.getResources().getDisplayMetrics());
				image.setLayoutParams(lp);
				data.dataType = 1;
				data.download(itemHandler, TalkData.getThumbnailFile(data.chatId, data.roomId));
			}
		}
		catch (Exception e) {
			Log.e(TAG, "[ChatItem] " + e.getMessage(), e);    
		}
	}

	public static File emoticon(String msg) {
		if(msg.indexOf('/') != 0) return null;
		int index = msg.indexOf('/', 1);
		if(index < 0) return null;

		String key = msg.substring(1, index);
		File file = EmoticonManager.instance().getEmoticonFile(key);
		if(file != null && file.exists()) {
			Log.d("EmoticonDraw", "emoticonKey has:"+key);
			return file;
		}
		Log.d("EmoticonDraw", "emoticonKey empty:"+key);
		return null;
	}

	protected void replaceFocusTextView(TextView textView) {
		if (lastSearchFocusTextView != null && textView != lastSearchFocusTextView) {
			String old = lastSearchFocusTextView.getText().toString();
			SpannableStringBuilder spannable = new SpannableStringBuilder(old);
			int oldStart = old.indexOf(parent.getSearchKey());
			if (oldStart < 0) return;
			int oldEnd = oldStart + parent.getSearchKey().length();

			String word = old.subSequence(oldStart, oldEnd).toString();
			if (word != null && !word.equals("")) {
				if (word.equals(parent.getSearchKey())) {
					int alpha = 0xFF000000;
					int color = Color.parseColor("#" + Integer.toHexString(alpha));
					spannable.setSpan(new BackgroundColorSpan(color), oldStart, oldEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					spannable.setSpan(new ForegroundColorSpan(Color.WHITE), oldStart, oldEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			lastSearchFocusTextView.setText(spannable);
		}
		lastSearchFocusTextView = textView;
	}

	protected void drawText(ViewHolder holder, TalkData data, boolean isRight, int position, boolean isReplay) {
		if (holder.talk_item_ptt != null) {
			holder.talk_item_ptt.setVisibility(View.GONE);
		}

		File emoticonFile = null;
		if (data.talkContent.length() < 16) {
			emoticonFile = emoticon(data.talkContent);
		}
		if (emoticonFile != null) {
			FileImageView image = null;
			if(isRight) {
				if (!data.isReply) {
					holder.rBubbleBox.setVisibility(View.VISIBLE);
				}
				if (!data.isReply) {
					holder.rBubbleBox.setBackground(null);
				}
				if (holder.rFileBox != null) {
					holder.rFileBox.setVisibility(View.GONE);
				}
				holder.rContentView.setVisibility(View.GONE);
				image = holder.rImageView;
			}
			else {
				if (!data.isReply) {
					holder.lBubbleBox.setVisibility(View.VISIBLE);
				}
				if (!data.isReply) {
					holder.lContentView.setVisibility(View.GONE);
				}
				if (!data.isReply) {
					holder.lBubbleBox.setBackground(null);
				}
				if (holder.lFileBox != null) {
					holder.lFileBox.setVisibility(View.GONE);
				}
				image = holder.lImageView;
			}
			image.setVisibility(View.VISIBLE);

			Log.d("EmoticonDraw", "draw "+emoticonFile.getName()+" to "+image);
			drawEmoticon(emoticonFile, image);
		}
		else {
			TextView view = null;
			if (isRight) {
				holder.rBubbleBox.setVisibility(View.VISIBLE);
				if (!data.isReply) {
					holder.rBubbleBox.setBackgroundResource(R.drawable.talk_right_item_background_yellow);
				}
				if (holder.rFileBox != null) {
					holder.rFileBox.setVisibility(View.GONE);
				}
				holder.rImageView.setVisibility(View.GONE);
				view = holder.rContentView;
			}
			else {
				holder.lBubbleBox.setVisibility(View.VISIBLE);
				if (!data.isReply) {
					holder.lBubbleBox.setBackgroundResource(R.drawable.talk_left_item_background_skyblue);
				}
				if (holder.lFileBox != null) {
					holder.lFileBox.setVisibility(View.GONE);
				}
				holder.lImageView.setVisibility(View.GONE);
				view = holder.lContentView;
			}
			view.setVisibility(View.VISIBLE);
			if ((parent.getSearchKey() != null) && (data.talkContent.indexOf(parent.getSearchKey()) >= 0)) {
				try {
					if (view.getText().equals(""))
					{
						view.setText(data.talkContent);
						Log.d("MaxWidth", data.talkContent);
					}
					else {
						Log.d("MaxWidth", view.getText() + " is not empty");
 					}

					SpannableStringBuilder spannable = new SpannableStringBuilder(data.talkContent);
					int start = data.talkContent.indexOf(parent.getSearchKey());
					int len = parent.getSearchKey().length();
					String word = data.talkContent.subSequence(start, start + len).toString();
					if (word != null && !word.equals("")) {
						if (word.equals(parent.getSearchKey())) {
							int alpha = 0xFF000000;
							int color = Color.parseColor("#" + Integer.toHexString(alpha));

							if (selectedItem == position) {
								Log.d("SearchTalk", "Selected : " + data.talkContent);
								replaceFocusTextView(view);
								alpha = 0xFF0072FF;
								color = Color.parseColor("#" + Integer.toHexString(alpha));
							}
							else {
								alpha = 0xFF000000;
								color = Color.parseColor("#" + Integer.toHexString(alpha));
								Log.d("SearchTalk", "Normal : " + data.talkContent);
							}

							spannable.setSpan(new BackgroundColorSpan(color), start, start + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							spannable.setSpan(new ForegroundColorSpan(Color.WHITE), start, start + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}
					view.setText(spannable);
				} catch (Exception e) {
					Log.e(TAG, "drawText", e);
				}
			}
			else {
				view.setText(data.talkContent);
			}
		}
	}

	protected void drawFile(ViewHolder holder, TalkData data, short type, boolean isRight, int position) {
		holder.talk_item_ptt.setVisibility(View.GONE);
		int fileTypeImageId = R.drawable.ic_chat_bubble_file_file;

		switch(type) {
			case 2:
				fileTypeImageId = R.drawable.ic_chat_bubble_file_movie;
				break;
			case 3:
				fileTypeImageId = R.drawable.ic_chat_bubble_file_audio;
				break;
			case 4:
				fileTypeImageId = R.drawable.ic_chat_bubble_file_text;
				break;
			case 8:
				fileTypeImageId = R.drawable.ic_chat_bubble_file_word;
				break;
			case 17:
				fileTypeImageId = R.drawable.ic_chat_bubble_file_han;
				break;
			case 9:
				fileTypeImageId = R.drawable.ic_chat_bubble_file_pdf;
				break;
			case 7:
				fileTypeImageId = R.drawable.ic_chat_bubble_file_ppt;
				break;
			case 6:
				fileTypeImageId = R.drawable.ic_chat_bubble_file_exel;
				break;
		}

		int textSize = ResourceDefine.getTextSize();
		// right
		if(isRight) {
			// progress box zone
			holder.rFileBox.setVisibility(View.VISIBLE);
			holder.rBubbleBox.setVisibility(View.VISIBLE);
			holder.rBubbleBox.setBackground(null);
			holder.rImageView.setVisibility(View.GONE);
			holder.rContentView.setVisibility(View.GONE);

			// progress icon
			holder.rFileIcon.setImageResource(fileTypeImageId);

			// progress file size
			holder.rFileSize.setText(getFileSize(data.talkContent));
			Log.d("AtSmart", "testfile right name:"+data.talkContent+", size:"+getFileSize(data.talkContent));
			String text = data.talkContent.substring(data.talkContent.lastIndexOf('/') + 1);
			searchTextHighlightColor(holder.rFileName, text, position);

			holder.rFileProgress.setProgress(data.percent);
			Log.d("SetProgress", "setRightProgress : " + data.percent);

			switch (textSize) {
				case 1:
					holder.rFileSize.setTextSize(TypedValue.COMPLEX_UNIT_DIP,10.8f);
					holder.rFileName.setTextSize(TypedValue.COMPLEX_UNIT_DIP,10.8f);
					break;
				case 3:
					holder.rFileSize.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.2f);
					holder.rFileName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.2f);
					break;
				case 4:
					holder.rFileSize.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.6f);
					holder.rFileName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.6f);
					break;
			}
		}
		else {
			// progress box zone
			holder.lFileBox.setVisibility(View.VISIBLE);
			holder.lBubbleBox.setVisibility(View.VISIBLE);
			holder.lBubbleBox.setBackground(null);
			holder.lImageView.setVisibility(View.GONE);
			holder.lContentView.setVisibility(View.GONE);

			// progress icon
			holder.lFileIcon.setImageResource(fileTypeImageId);

			// progress file size
			holder.lFileSize.setText(getFileSize(data.talkContent));
			String text = data.talkContent.substring(data.talkContent.lastIndexOf('/') + 1);
			searchTextHighlightColor(holder.lFileName, text, position);

			holder.lFileProgress.setProgress(data.percent);
			Log.d("SetProgress", "setLeftProgress : " + data.percent);

			switch (textSize) {
				case 1:
					holder.lFileSize.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.8f);
					holder.lFileName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.8f);
					break;
				case 3:
					holder.lFileSize.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.2f);
					holder.lFileName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.2f);
					break;
				case 4:
					holder.lFileSize.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.6f);
					holder.lFileName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.6f);
					break;
			}
		}
	}

	protected void drawEmoticon(File file, FileImageView image) {
		Log.d(TAG, "Draw : " + file.getPath() + "(" +file.exists()+")");
		drawWithFileImageViewer(file, image, null);
		Size rSize = image.getSize();
		android.view.ViewGroup.LayoutParams lp = image.getLayoutParams();

		lp.width = rSize.getWidth();
		lp.height = rSize.getHeight();
		image.setLayoutParams(lp);
	}

	protected Size drawWithFileImageViewer(File file, FileImageView image, TalkData data) {
		final int width = context.getResources().getDisplayMetrics().widthPixels / 2;
		boolean animation = data != null && data.talkContent.toLowerCase().endsWith(".gif");
		image.setImageBitmap(null);
		image.setFile(file, width, true, animation, 2);
		return new Size(image.iwidth, image.iheight);
	}

	@Override
	public int getItemViewType(int position)
	{
		int res = 0;
		try {
			TalkData data = getItem(position);
			if (data.talkContent.contains(context.getString(R.string.gsInMessage)) ||
				data.talkContent.contains(context.getString(R.string.outMessage))) {

				data.talkerId = "inoutMSG";
			}

			if (data.talkerId != null && data.talkerId.equals("system") || data.talkerId.equals("inoutMSG"))
				res = CHAT_ITEM_TYPE_DATE;
			else if (data.isMyTalk) {
				if (data.isReply) {
					res = CHAT_ITEM_TYPE_I_AM_TELLER_REPLY;
				}
				else {
					res = CHAT_ITEM_TYPE_I_AM_TELLER;
				}
			}
			else {
				if (data.isReply) {
					res = CHAT_ITEM_TYPE_I_AM_LISTENER_REPLY;
				}
				else {
					res = CHAT_ITEM_TYPE_I_AM_LISTENER;
				}
			}
		}
		catch (Exception e) {
			Log.e(TAG, "[ChatItem] getItemViewType Exception " + e.getMessage(), e);
		}

		return res;
	}

	protected boolean isMe(String id) {
		if(id == null) return false;
		int index = id.indexOf(BaseDefine.g_ConcurrentIdSeparator);
		if(index > 0) {
			id = id.substring(0, index);
		}

		String myId = BaseDefine.getMyId();
		index = myId.indexOf(BaseDefine.g_ConcurrentIdSeparator);
		if(index > 0) {
			myId = myId.substring(0, index);
		}

		if(myId.equals(id)) {
			return true;
		}
		return false;
	}

	protected String getFileSize(String content) {
		Log.d(TAG, "[ChatItem] getFileSize content:" + content);
		String result = "";
		if(content.indexOf("FILE://") >= 0) {
			String uploadName = content.substring(7);
			result = StringUtil.getFileSizeText(new File(uploadName).length());
		}
		else if (content.startsWith("P_ATTACH://")) {
			String jsonStr = content.substring(11);
			try {
				JSONObject json = new JSONObject(jsonStr);
				return json.getString("fileLength");
			} catch (JSONException e) {
			}
		}
		else if(content.indexOf("ATTACH://") >= 0) {
			String length = content.substring(9, content.lastIndexOf("/"));
			result = StringUtil.getFileSizeText(Long.parseLong(length));
		}
		return result;
	}

	protected void refreshListIfNeed(String chatId, boolean drawAll) {
		if(drawAll) {
			notifyDataSetChanged();
		}
		else {
			Log.d("DownloadImage", lv.getFirstVisiblePosition() + " >> " + lv.getLastVisiblePosition());
			for(int i=lv.getFirstVisiblePosition(); i<=lv.getLastVisiblePosition(); i++) {
				TalkData data = getItem(i);
				if(data.chatId.equals(chatId)) {
					Log.d("TalkItemAdapter", "refresh ok");
					notifyDataSetChanged();
					return;
				}
			}
		}
	}

	public short getDataType(TalkData data){
		return StringUtil.getChatType(data.talkContent);
	}

	@Override
	public void onClick(View arg0) {
		if (arg0.getId() == R.id.left_bubble_user_image){
			String targetId = (String) arg0.getTag();
			binder.sendMessageToService(MessageDefine.MSG_SEND, "USER_DETAIL\t" + targetId, 0, 0);
		}
		else if (arg0.getId() == R.id.right_progress || arg0.getId() == R.id.left_progress) {
			TalkData data = (TalkData) arg0.getTag();
			if(data.talkContent.indexOf("ATTACH://") >= 0 || data.talkContent.indexOf("FILE://") >= 0) {
				if(BaseDefine.useDocCovert) {
					if(callDocConverterView(data)) {
						Log.d(TAG, "call docCovert type");
						return;
					}
					else {
						Log.d(TAG, "call docCovert pass");
					}
				}
				if(data.getAttachFile() == null) {
					data.download(itemHandler);
				}
				else {
					if(data.downloadSuccess) {
						parent.hideKeyboard();
						data.runAttach();
					}
				}
			}
		}
		else if (arg0.getId() == R.id.left_imageView || arg0.getId() == R.id.right_imageView) {
			TalkData talk = (TalkData) arg0.getTag();
			Log.d("FileImageViewTAG", "onTouchImage : " + talk.talkContent);
			Intent intent = new Intent(parent, AlbumDialog.class);
			intent.putExtra("chatId", talk.chatId);
			intent.putExtra("roomId", talk.roomId);
			intent.putExtra("talkContent", talk.talkContent);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			parent.startActivity(intent);
		}
		else if (arg0.getId() == R.id.left_linkurl) {
			TalkData data = (TalkData) arg0.getTag();
			parent.callBrowserUrl(data.talkContent);
		}
		else if (arg0.getTag() instanceof TalkData) {
			TalkData talk = (TalkData) arg0.getTag();
			if(talk.isReply) {
				String replyDatetime = Database.instance().getChatDate(talk.replyToId);

				parent.setChatSelection(replyDatetime);
				parent.showReturnToReply(talk.talkDate);
			}
		}
		else if(arg0.getId() == R.id.reply && arg0.getTag() instanceof TalkData) {
			TalkData talk = (TalkData) arg0.getTag();
			String replyDatetime = Database.instance().getChatDate(talk.replyToId);

			parent.setChatSelection(replyDatetime);
			parent.showReturnToReply(talk.talkDate);
		}
	}

	protected int getItemIndex(TalkData item) {
		for(int i=0; i<getCount(); i++) {
			TalkData t = getItem(i);
			if(t.equals(item)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onLongClick(View arg0) {
		Log.d(TAG, "[TalkAdapter] onLongClick");
		TalkData data = (TalkData) arg0.getTag();
		parent.openPopupMenu(data);
		return false;
	}

	protected void searchTextHighlightColor(TextView textview, String textToDraw, int position) {
		if((parent.getSearchKey() != null) && (textToDraw.indexOf(parent.getSearchKey()) >= 0)) {
			try {
				SpannableStringBuilder spannable = new SpannableStringBuilder(textToDraw);
				int start = textToDraw.indexOf(parent.getSearchKey());
				int len = parent.getSearchKey().length();
				String word = textToDraw.subSequence(start, start + len).toString();
				if (word != null && !word.equals("")) {
					if (word.equals(parent.getSearchKey())) {
						int alpha = 0xFF000000;
						int color = Color.parseColor("#" + Integer.toHexString(alpha));

						if (selectedItem == position) {
							alpha = 0xFF0072FF;
							color = Color.parseColor("#" + Integer.toHexString(alpha));
						} else {
							alpha = 0xFF000000;
							color = Color.parseColor("#" + Integer.toHexString(alpha));
						}

						spannable.setSpan(new BackgroundColorSpan(color), start, start + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						spannable.setSpan(new ForegroundColorSpan(Color.WHITE), start, start + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
				textview.setText(spannable);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			textview.setText(textToDraw);
		}
	}

	public void memoryClear() {
		try {
			if(itemHandler != null) {
				Log.d(TAG, "[ChatItem] handler callback and message null");
				itemHandler.removeCallbacksAndMessages(null);
				itemHandler = null;
			}
		}
		catch (Exception e) {
			Log.e(TAG, "[ChatItem] Handler callback Exception " + e.getMessage(), e);
		}
	}

	protected void onClickImportant(TalkData talkData) {
		parent.showImportantMessageReadResult(talkData);
	}

	public boolean callDocConverterView(TalkData data) {
		return false;
	}

	protected void drawPtt(ViewHolder holder, TalkData data) {
		if(data.isMyTalk) {
			holder.rBubbleBox.setBackground(null);
			holder.rBubbleBox.setBackgroundColor(Color.parseColor("#00000000"));
			holder.talk_item_ptt.setVisibility(View.VISIBLE);
			holder.rImageView.setVisibility(View.GONE);
			holder.rContentView.setVisibility(View.GONE);
			holder.rFileBox.setVisibility(View.GONE);
		} else {
			holder.lBubbleBox.setBackground(null);
			holder.lBubbleBox.setBackgroundColor(Color.parseColor("#00000000"));
			holder.talk_item_ptt.setVisibility(View.VISIBLE);
			holder.lImageView.setVisibility(View.GONE);
			holder.lContentView.setVisibility(View.GONE);
			holder.lFileBox.setVisibility(View.GONE);
		}

		String msg = data.talkContent.substring(6);
		Log.d("PTTVIEW", msg);
		String strData[] = msg.split("/");

		long startTime = PttTalkingThread.getInstance().getStartSpeakingTime(data.chatId);
		if(msg.startsWith("complete") && strData.length == 3) {
			int time= Integer.parseInt(strData[2]);
			holder.ptt_speaking_view.setVisibility(View.GONE);
			holder.ptt_saved_view.setVisibility(View.VISIBLE);

			if(time < 60) {
				holder.ptt_saved_text.setText(String.format("%d초 동안 말함", time % 60));
			} else {
				holder.ptt_saved_text.setText(String.format("%d분 %d초 동안 말함", time/60, time % 60));
			}
			holder.ptt_saved_view.measure(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			float position = UserActionManager.getInstance().getPttPlayPosition(getContext(), data.chatId, data.roomId);
			if (position >= 0.0) {
				int width = ((int)((1-position)*(float)(holder.ptt_play_background.getMeasuredWidth()-ResourceDefine.dipToPx(4))));
				ViewGroup.LayoutParams lp = holder.ptt_play_progress_back.getLayoutParams();
				lp.width = width;
				holder.ptt_play_progress_back.setLayoutParams(lp);
				holder.ptt_play_background.setVisibility(View.VISIBLE);

				if (UserActionManager.getInstance().isPttPlayPaused(getContext(), data.chatId, data.roomId)) {
					holder.ptt_saved_icon.setSelected(false);
				} else {
					holder.ptt_saved_icon.setSelected(true);
				}
			} else {
				holder.ptt_play_background.setVisibility(View.GONE);
				holder.ptt_saved_icon.setSelected(false);
			}
		} else {
			int time = 0;
			if(startTime > 0) {
				time = (int) ((System.currentTimeMillis() - startTime)/1000);
			}
			holder.ptt_speaking_view.setVisibility(View.VISIBLE);
			holder.ptt_saved_view.setVisibility(View.GONE);
			if(time < 60) {
				holder.ptt_speaking_text.setText(String.format("말하는 중...%d초", time));
			}
			else {
				holder.ptt_speaking_text.setText(String.format("말하는 중...%d분 %d초", time/60, time%60));
			}
			PttTalkingThread.getInstance().addSpeaker(data);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup group)
	{
		View v = convertView;

		try {
			TalkData data = getItem(position);
			short item_type = (short) getItemViewType(position);

			Log.d("TalkContent", "Content : " + data.talkContent + ", " + data.isReply + ", " + data.chatId + ", item_type:"+item_type);
			if(data.isReply) {
				Log.d("TalkContent", data.replyToId);
			}

			imageMax = parentView.getWidth() / 4;
			ViewHolder holder;
			if (v == null) {
				holder = new ViewHolder();
				switch (item_type) {
					case CHAT_ITEM_TYPE_DATE:
						v = Inflater.inflate(R.layout.talk_item_date, group, false);
						holder.dateView = (TextView) v.findViewById(R.id.dateView);
						holder.inOutView = (TextView) v.findViewById(R.id.inOutView);
						break;
					case CHAT_ITEM_TYPE_I_AM_TELLER:
						v = Inflater.inflate(R.layout.talk_item_right, group, false);
						holder.importantButton = (ImageButton) v.findViewById(R.id.mark_important);
						holder.rUnReadCount = (TextView) v.findViewById(R.id.right_un_read_count);
						holder.rDateTime = (TextView) v.findViewById(R.id.right_bubble_time);
						holder.rContentView = (TextView) v.findViewById(R.id.right_contentView);
						holder.rImageView = (FileImageView) v.findViewById(R.id.right_imageView);
						holder.rBubbleBox = v.findViewById(R.id.right_bubbleBox);
						holder.rSendResultIcon = (LinearLayout) v.findViewById(R.id.right_send_result);
						holder.rBtnResend = (ImageView) v.findViewById(R.id.right_resend_menu);
						holder.rBtnDelete = (ImageView) v.findViewById(R.id.right_delete_menu);
						holder.rSendDivide = (LinearLayout) v.findViewById(R.id.right_divide_menu);
						holder.rFileBox = (RelativeLayout) v.findViewById(R.id.right_progress);
						holder.rFileProgress = (ProgressBar) v.findViewById(R.id.right_talk_progress);
						holder.rFileName = (TextView) v.findViewById(R.id.right_talk_fileName);
						holder.rFileSize = (TextView) v.findViewById(R.id.right_talk_fileSize);
						holder.rFileIcon = (ImageView) v.findViewById(R.id.right_talk_svg_file_icon);
						holder.rFileProgress.setMax(100);

						holder.rContentView.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);

						holder.talk_item_ptt = ((RelativeLayout) v.findViewById(R.id.ptt_bubble));
						holder.ptt_speaking_view = ((RelativeLayout) v.findViewById(R.id.ptt_speaking_view));
						holder.ptt_saved_view = ((RelativeLayout) v.findViewById(R.id.ptt_saved_view));
						holder.ptt_speaking_text = ((TextView) v.findViewById(R.id.ptt_speaking_text));
						holder.ptt_saved_text = ((TextView) v.findViewById(R.id.ptt_saved_text));
						holder.ptt_play_background = ((CardView) v.findViewById(R.id.ptt_play_background));
						holder.ptt_play_progress_back = v.findViewById(R.id.ptt_play_progress_back);
						holder.ptt_saved_icon = ((ImageButton) v.findViewById(R.id.ptt_saved_icon));

						holder.rContentView.setMaxWidth(getMaxWidth(false, false));
						holder.rContentView.setOnClickListener(this);
						holder.rContentView.setLongClickable(true);
						break;

					case CHAT_ITEM_TYPE_I_AM_LISTENER:
						v = Inflater.inflate(R.layout.talk_item_left, group, false);
						holder.importantButton = (ImageButton) v.findViewById(R.id.mark_important);
						holder.lUserImageView = (UserImageView) v.findViewById(R.id.left_bubble_user_image);
						holder.lNameView = (TextView) v.findViewById(R.id.left_bubble_name);	
						holder.lUnReadCount = (TextView) v.findViewById(R.id.left_un_read_count);
						holder.lDateTime = (TextView) v.findViewById(R.id.left_bubble_time);
						holder.lContentView = (TextView) v.findViewById(R.id.left_contentView);
						holder.lImageView = (FileImageView) v.findViewById(R.id.left_imageView);
						holder.lBubbleBox = (LinearLayout) v.findViewById(R.id.left_bubbleBox);
						holder.lFileBox = (RelativeLayout) v.findViewById(R.id.left_progress);
						holder.lFileProgress = (ProgressBar) v.findViewById(R.id.left_talk_progress);
						holder.lFileName = (TextView) v.findViewById(R.id.left_talk_fileName);
						holder.lFileSize = (TextView) v.findViewById(R.id.left_talk_fileSize);
						holder.lFileIcon = (ImageView) v.findViewById(R.id.left_talk_svg_file_icon);
						holder.lFileProgress.setMax(100);

						holder.lContentView.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
						holder.talk_item_ptt = ((RelativeLayout) v.findViewById(R.id.ptt_bubble));
						holder.ptt_speaking_view = ((RelativeLayout) v.findViewById(R.id.ptt_speaking_view));
						holder.ptt_saved_view = ((RelativeLayout) v.findViewById(R.id.ptt_saved_view));
						holder.ptt_speaking_text = ((TextView) v.findViewById(R.id.ptt_speaking_text));
						holder.ptt_saved_text = ((TextView) v.findViewById(R.id.ptt_saved_text));
						holder.ptt_play_background = ((CardView) v.findViewById(R.id.ptt_play_background));
						holder.ptt_play_progress_back = v.findViewById(R.id.ptt_play_progress_back);
						holder.ptt_saved_icon = ((ImageButton) v.findViewById(R.id.ptt_saved_icon));
						holder.lContentView.setMaxWidth(getMaxWidth(false, true));
						holder.lContentView.setOnClickListener(this);
						holder.lContentView.setLongClickable(true);
						holder.left_btn_link_open = (Button) v.findViewById(R.id.left_linkurl);
						break;

					case CHAT_ITEM_TYPE_I_AM_TELLER_REPLY:
						v = Inflater.inflate(R.layout.talk_item_right_reply, group, false);
						holder.importantButton = (ImageButton) v.findViewById(R.id.mark_important);
						holder.rUnReadCount = (TextView) v.findViewById(R.id.right_un_read_count);
						holder.rDateTime = (TextView) v.findViewById(R.id.right_bubble_time);
						holder.rContentView = (TextView) v.findViewById(R.id.right_contentView);
						holder.rImageView = (FileImageView) v.findViewById(R.id.right_imageView);
						holder.rBubbleBox = v.findViewById(R.id.right_bubbleBox);
						holder.rSendResultIcon = (LinearLayout) v.findViewById(R.id.right_send_result);
						holder.rBtnResend = (ImageView) v.findViewById(R.id.right_resend_menu);
						holder.rBtnDelete = (ImageView) v.findViewById(R.id.right_delete_menu);
						holder.rSendDivide = (LinearLayout) v.findViewById(R.id.right_divide_menu);

						holder.rContentView.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);

						holder.reply = ((RelativeLayout) v.findViewById(R.id.reply));
						holder.reply_user_image = (UserImageView) v.findViewById(R.id.reply_user_image);
						holder.reply_name = ((TextView) v.findViewById(R.id.replay_name));
						holder.reply_content = ((TextView) v.findViewById(R.id.replay_content));
						holder.replay_emoticon = ((FileImageView) v.findViewById(R.id.replay_emoticon));
						holder.divider = ((LinearLayout) v.findViewById(R.id.divider));
						holder.textReply = ((LinearLayout) v.findViewById(R.id.text_reply));
						holder.emoticonReply = ((ImageView) v.findViewById(R.id.emoticon_reply));

						holder.reply_content.setMaxWidth(getMaxWidth(true, false));
						holder.replay_emoticon.setMaxWidth(getMaxWidth(true, false));
						holder.replay_emoticon.setOnClickListener(new OnSingleClickListener() {
							@Override
							public void onSingleClick(View item) {
								if(item.getTag() instanceof TalkData) {
									TalkData talk = (TalkData) item.getTag();
									if(talk.isReply) {
										String replyDatetime = Database.instance().getChatDate(talk.replyToId);

										parent.setChatSelection(replyDatetime);
										parent.showReturnToReply(talk.talkDate);
									}
								}
							}
						});
						holder.rContentView.setMaxWidth(getMaxWidth(false, false));
						holder.rContentView.setOnClickListener(this);
						holder.rContentView.setLongClickable(true);
						holder.reply.setOnClickListener(this);
						break;

					case CHAT_ITEM_TYPE_I_AM_LISTENER_REPLY:
						v = Inflater.inflate(R.layout.talk_item_left_reply, group, false);
						holder.importantButton = (ImageButton) v.findViewById(R.id.mark_important);
						holder.lUserImageView = (UserImageView) v.findViewById(R.id.left_bubble_user_image);
						holder.lNameView = (TextView) v.findViewById(R.id.left_bubble_name);
						holder.lUnReadCount = (TextView) v.findViewById(R.id.left_un_read_count);
						holder.lDateTime = (TextView) v.findViewById(R.id.left_bubble_time);
						holder.lContentView = (TextView) v.findViewById(R.id.left_contentView);
						holder.lImageView = (FileImageView) v.findViewById(R.id.left_imageView);
						holder.lBubbleBox = (LinearLayout) v.findViewById(R.id.left_bubbleBox);

						holder.lContentView.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);

						holder.reply = ((RelativeLayout) v.findViewById(R.id.reply));
						holder.reply_user_image = (UserImageView) v.findViewById(R.id.reply_user_image);
						holder.reply_name = ((TextView) v.findViewById(R.id.replay_name));
						holder.reply_content = ((TextView) v.findViewById(R.id.replay_content));
						holder.replay_emoticon = ((FileImageView) v.findViewById(R.id.replay_emoticon));
						holder.divider = ((LinearLayout) v.findViewById(R.id.divider));
						holder.textReply = ((LinearLayout) v.findViewById(R.id.text_reply));
						holder.emoticonReply = ((ImageView) v.findViewById(R.id.emoticon_reply));
						holder.reply_content.setMaxWidth(getMaxWidth(true, true));
						holder.replay_emoticon.setMaxWidth(getMaxWidth(true, true));
						holder.replay_emoticon.setOnClickListener(new OnSingleClickListener() {
							@Override
							public void onSingleClick(View item) {
								if(item.getTag() instanceof TalkData) {
									TalkData talk = (TalkData) item.getTag();
									if(talk.isReply) {
										String replyDatetime = Database.instance().getChatDate(talk.replyToId);

										parent.setChatSelection(replyDatetime);
										parent.showReturnToReply(talk.talkDate);
									}
								}
							}
						});

						holder.lContentView.setMaxWidth(getMaxWidth(false, true));
						holder.lContentView.setOnClickListener(this);
						holder.lContentView.setLongClickable(true);
						holder.reply.setOnClickListener(this);
						break;

					default:
						doAnimation(v, position);
						return null;
				}

				if(holder.importantButton != null) {
					holder.importantButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (v.getTag() instanceof TalkData) {
								onClickImportant((TalkData) v.getTag());
							}
						}
					});
				}
				v.setTag(holder);
			}
			else {
				holder = (ViewHolder) v.getTag();
			}

			if (item_type != CHAT_ITEM_TYPE_DATE) {
				holder.data = getItem(position);
			}
			switch (item_type) {
				case CHAT_ITEM_TYPE_DATE:
					break;
				case CHAT_ITEM_TYPE_I_AM_TELLER:
				case CHAT_ITEM_TYPE_I_AM_TELLER_REPLY:

					if(holder.rContentView != null) {
						holder.rContentView.setTag(data);
					}

					int textSize = ResourceDefine.getTextSize();
					Log.d("AtSmart", "TalkAdapter right getTextSize:"+textSize);
					switch (textSize) {
						case 1:
							holder.rContentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.14f);
							break;
						case 3:
							holder.rContentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.98f);
							break;
						case 4:
							holder.rContentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 23.36f);
							break;
					}

					if(holder.rBtnResend != null){
						holder.rBtnResend.setTag(data);
						holder.rBtnResend.setOnClickListener(new OnSingleClickListener() {
							@Override
							public void onSingleClick(View v) {
								TalkData talk = (TalkData)v.getTag();
								if (talk != null)
									Log.d("AtSmart", "talkAdapter itemclick 1 msgId:"+talk.chatId+", content:"+talk.talkContent+", pos:"+position+", pos talk:"+getItem(position).talkContent);
								else
									Log.d("AtSmart", "talkAdapter itemclick 2");
								parent.openPopupMenu(data);
							}
						});
					}
					if(holder.rBtnDelete != null) {
						holder.rBtnDelete.setTag(data);
						holder.rBtnDelete.setOnClickListener(new OnSingleClickListener() {
							@Override
							public void onSingleClick(View v) {
								TalkData talk = (TalkData)v.getTag();
								if (talk != null)
									Log.d("AtSmart", "talkAdapter itemclick 3 msgId:"+talk.chatId+", content:"+talk.talkContent+", pos:"+position+", pos talk:"+getItem(position).talkContent);
								else
									Log.d("AtSmart", "talkAdapter itemclick 4");
								parent.openPopupMenu(data);
							}
						});
					}

					int unReadCount = 0;
					Log.d("AtSmart", "TalkAdapter right userIdAr2 size:"+userIdAr.length+", content:"+data.talkContent);
					for (int i = 0; i < userIdAr.length; i++) {
						if (!userIdAr[i].equals(BaseDefine.getMyId())) {
							String concurrentId = userIdAr[i];

							String readCompleteDate = readCompleteMap.get(StringUtil.getConcurrentId(concurrentId));
							if (readCompleteDate == null || 
								readCompleteDate.substring(0, 14).compareTo(data.talkDate.substring(0, 14)) < 0) {
								unReadCount++;
							}
						}
					}

					if (holder.importantButton != null) {
						if (data.isImportant) {
							holder.importantButton.setVisibility(View.VISIBLE);
							holder.importantButton.setTag(data);
						} else {
							holder.importantButton.setVisibility(View.GONE);
						}
					}

					if (unReadCount == 0) {
						holder.rUnReadCount.setVisibility(View.GONE);
					}
					else {
						holder.rUnReadCount.setText(unReadCount + "");
						holder.rUnReadCount.setVisibility(View.VISIBLE);
					}

					if (holder.rFileBox != null)
					{
						holder.rFileBox.setOnClickListener(this);
						holder.rFileBox.setTag(data);
					}

					String dateTime;
					if (BaseDefine.getUseSyncServerTime())
						dateTime = StringUtil.adjustTimeZone(getContext(), data.talkDate, "time");
					else
						dateTime = StringUtil.getTimeStr(data.talkDate);

					holder.rDateTime.setText(dateTime);

					if (data.sendComplete) {
						holder.rSendResultIcon.setVisibility(View.GONE);
					}
					else {
						Date talkDate = StringUtil.getDateFromString(data.talkDate);
						Date myDate	  = StringUtil.getDateFromString(null);
						int timeDiff  = (int) ((myDate.getTime() - talkDate.getTime())/1000);
						Log.d(TAG, "data.talkDate:" + data.talkDate + ", content : " + data.talkContent + "(" + (myDate.getTime() - talkDate.getTime())/1000 + ")");
						if (timeDiff < 60 && timeDiff > -60) {
							holder.rSendResultIcon.setBackgroundResource(R.drawable.ic_chat_airplane);
							holder.rBtnResend.setVisibility(View.GONE);
							holder.rBtnDelete.setVisibility(View.GONE);
							holder.rSendDivide.setVisibility(View.GONE);
						}
						else {
							holder.rSendResultIcon.setBackgroundResource(R.drawable.background_chat_send_result);
							holder.rBtnResend.setVisibility(View.VISIBLE);
							holder.rBtnDelete.setVisibility(View.VISIBLE);
							holder.rSendDivide.setVisibility(View.VISIBLE);
						}
						holder.rSendResultIcon.setVisibility(View.VISIBLE);
					}

                    if (item_type == CHAT_ITEM_TYPE_I_AM_TELLER_REPLY) {
                        holder.reply.setTag(data);
						setReplyInfo(data, holder.reply_user_image, holder.reply_name, holder.reply_content, holder.replay_emoticon,
								holder.divider, holder.textReply, holder.emoticonReply, holder.rDateTime, holder.rImageView, holder.rBubbleBox);
                    }

					data.dataType = getDataType(data);

					switch (data.dataType) {
						case 1:
							drawImage(holder, data, true);
							break;

						case 19:
							drawPtt(holder, data);
							break;

						case 2:
						case 3:
						case 4:
						case 5:
						case 6:
						case 7:
						case 8:
						case 9:
						case 17:
						case 20:
							if(item_type != CHAT_ITEM_TYPE_I_AM_TELLER_REPLY) {
								drawFile(holder, data, data.dataType, true, position);
							}
							break;

						default:
							drawText(holder, data, true, position, item_type == CHAT_ITEM_TYPE_I_AM_TELLER_REPLY);
							break;
					}

					if (data.dataType != 19) {
						doAnimation(v, position);
						return v;
					}
					// PTT items continue through the listener-side handling below

				case CHAT_ITEM_TYPE_I_AM_LISTENER:
				case CHAT_ITEM_TYPE_I_AM_LISTENER_REPLY:

					if(holder.lContentView != null) {
						holder.lContentView.setTag(data);
					}

					int textSize2 = ResourceDefine.getTextSize();
					Log.d("AtSmart", "TalkAdapter left getTextSize:"+textSize2);
					switch (textSize2) {
						case 1:
							holder.lContentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13.14f);
							break;
						case 3:
							holder.lContentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18.98f);
							break;
						case 4:
							holder.lContentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,23.36f);
							break;
					}

					if(holder.lNameView != null){
						holder.lNameView.setText(data.talkerName);
					}

					if (holder.lFileBox != null)
					{
						holder.lFileBox.setOnClickListener(this);
						holder.lFileBox.setTag(data);
					}

					String time;
					if (BaseDefine.getUseSyncServerTime())
						time = StringUtil.adjustTimeZone(getContext(), data.talkDate, "time");
					else
						time = StringUtil.getTimeStr(data.talkDate);

					if (holder.lDateTime != null) {
						String timezone = data.getTimeZone();
						String country = data.getCountry();

						Log.d(TAG, "getTimeZone:" + timezone + ", country:" + country + ", content:" + data.talkContent);
						boolean result = false;

						if(country.toUpperCase().equals("KR") == false && timezone.startsWith("LocalDate:"))
						{
							// 국제간 통화가 가능한 경우 발신자의 시간을 출력해 준다.
							timezone = timezone.substring(10);	// 현재 'LocalDate:' 가 포함된 경우로 걸러지니 10글자만 잘라 준다.
							time += "(" + StringUtil.getNotifyTime(timezone) + "/" + country + ")";
							result = true;
						}
						else
						{
							if(timezone.startsWith("0-"))	// 'X-XXXX' 형태로 들어오므로 0-일 경우 제거시켜 준다.
							{
								timezone = timezone.substring(1);
							}
						}

						// 수신자의 Timezone 을 기준으로 시간을 출력해 준다.
						if(result == false && !timezone.isEmpty() && !country.isEmpty()) {
							if (country.toUpperCase().equals("KR") == false && timezone.startsWith("LocalDate:")) {
								Calendar rTime = Calendar.getInstance();
								rTime.setTime(data.getTalkDate());

								rTime.add(Calendar.HOUR, StringUtil.getMyTimeZone() * (-1));
								rTime.add(Calendar.HOUR, Integer.parseInt(timezone));

								time += "(" + StringUtil.getLocaleTimeStr(rTime.getTime()) + "/" + country + ")";
							}
						}

						holder.lDateTime.setText(time);
					}

					int unReadCount2 = 0;
					Log.d(TAG, "talkadapter right userIdAr size:" + userIdAr.length);
					for (int i = 0; i < userIdAr.length; i++) {
						if (!userIdAr[i].equals(BaseDefine.getMyId())) {
							String concurrentId = userIdAr[i];
							String readCompleteDate = readCompleteMap.get(StringUtil.getConcurrentId(concurrentId));

							if (data.talkContent.contains("098761") && userIdAr[i].equals("testuser") == false && readCompleteDate != null)
								Log.d("UnReadCount", "왼쪽, " + userIdAr[i] + ":" + readCompleteDate.substring(8) + " >= " + data.talkDate.substring(8));

							if (readCompleteDate == null ||
								readCompleteDate.substring(0, 14).compareTo(data.talkDate.substring(0, 14)) < 0) {
								unReadCount2++;
								Log.d(TAG, "talkadapter right userIdAr size:" + userIdAr.length + ", unreadCount:" + unReadCount2);
							}
						}
					}

					if (holder.importantButton != null) {
						if (data.isImportant) {
							holder.importantButton.setVisibility(View.VISIBLE);
							holder.importantButton.setTag(data);
						} else {
							holder.importantButton.setVisibility(View.GONE);
						}
					}

                    if (item_type == CHAT_ITEM_TYPE_I_AM_LISTENER_REPLY) {
                        holder.reply.setTag(data);
						setReplyInfo(data, holder.reply_user_image, holder.reply_name, holder.reply_content, holder.replay_emoticon,
								holder.divider, holder.textReply,holder.emoticonReply, holder.lDateTime, holder.lImageView, holder.lBubbleBox);
                    }

					data.dataType = getDataType(data);

					switch (data.dataType) {
						case 1:
							drawImage(holder, data, false);
							break;

						case 19:
							drawPtt(holder, data);
							break;

						case 2:
						case 3:
						case 4:
						case 5:
						case 6:
						case 7:
						case 8:
						case 9:
						case 17:
						case 20:
							if(item_type != CHAT_ITEM_TYPE_I_AM_LISTENER_REPLY) {
								drawFile(holder, data, data.dataType, false, position);
							}
							break;

						default:
							drawText(holder, data, false, position, item_type == CHAT_ITEM_TYPE_I_AM_LISTENER_REPLY);
							break;
					}

					if (holder.lUnReadCount != null) {
						if (unReadCount2 == 0) {
							holder.lUnReadCount.setVisibility(View.GONE);
						} else {
							if (isHideUnreadCount) {
								holder.lUnReadCount.setVisibility(View.GONE);
							} else {
								holder.lUnReadCount.setText(unReadCount2 + "");
								holder.lUnReadCount.setVisibility(View.VISIBLE);
							}
						}
					}

					if(holder.lUserImageView != null) {
						if(data.roomId.equals("ADMIN_NOTI_ROOM")){
							holder.lUserImageView.setImageResource(R.drawable.img_profile_notice_30);
						} else {
							holder.lUserImageView.setUserId("[100:100]" + data.talkerId, StringUtil.getUserNameExclusionPos(data.talkerName));
						}
						holder.lUserImageView.setTag(data.talkerId);
						holder.lUserImageView.setOnClickListener(this);
					}
					if(data.roomId.equals("ADMIN_NOTI_ROOM")) {
						if (checkHasUrl(data.talkContent)){
							if(holder.left_btn_link_open != null){
								holder.left_btn_link_open.setTag(data);
								holder.left_btn_link_open.setVisibility(View.VISIBLE);
								holder.left_btn_link_open.setOnClickListener(this);
							}
						} else {
							if(holder.left_btn_link_open != null)
								holder.left_btn_link_open.setVisibility(View.GONE);
						}
					} else {
						if(holder.left_btn_link_open != null)
							holder.left_btn_link_open.setVisibility(View.GONE);
					}
					doAnimation(v, position);
					return v;

				default:
					doAnimation(v, position);
					return v;
			}
			holder.dateView.setClickable(false);
			holder.inOutView.setClickable(false);

			if(data.talkerId.equals("inoutMSG")){
				holder.inOutView.setText(data.talkContent);
				holder.inOutView.setVisibility(View.VISIBLE);
				holder.dateView.setVisibility(View.GONE);
			}
			else{
				Log.d(TAG, "talkdate content:" + data.talkContent);
				holder.dateView.setText(data.talkContent);
				holder.inOutView.setVisibility(View.GONE);
				holder.dateView.setVisibility(View.VISIBLE);
			}

			doAnimation(v, position);
			return v;
		}
		catch (Exception e) {
			Log.e("EmoticonDraw", "[ChatItem] getView Exception " + e.getMessage(), e);
		}
		doAnimation(v, position);
		return v;
	}

	private boolean checkHasUrl(String talkContent) {
		try {
			JSONObject jsonObject = new JSONObject(talkContent);
			String str = jsonObject.getString("URL");
			str = str.replaceAll("\\\\", "");
			return str != null && !str.isEmpty();
		}
		catch (Exception e){
			Log.e(TAG, e.toString());
			return false;
		}
	}

	public int getMaxWidth(boolean isReply, boolean isLeft) {
		int maxWidth = context.getResources().getDisplayMetrics().widthPixels - (context.getResources().getDisplayMetrics().widthPixels / 3);
		if (isReply) {
			if (isLeft) {
				maxWidth -= 300;
			}
			else {
				maxWidth -= 200;
			}
		}
		return maxWidth;
	}

    public int getFirstVisiblePosition() {
        return ((ListView)parentView).getFirstVisiblePosition();
    }

    public int getLastVisiblePosition() {
        return ((ListView)parentView).getLastVisiblePosition();
    }

    public Bitmap getUserPhoto(String userId) {
	    return photoManager.getUserImage(userId);
    }
}
