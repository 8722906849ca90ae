package kr.co.zalsania.attalk.talk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Size;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.base.util.FileUtil;
import kr.co.zalsania.attalk.base.util.ImageUtil;
import kr.co.zalsania.attalk.base.util.StringUtil;
import kr.co.zalsania.attalk.resource.multipleImages.MultipleThumbnailImage;
import kr.co.zalsania.attalk.resource.popupmenu.ZalsaniaPopupMenuListener;
import kr.co.zalsania.attalk.service.MessageDefine;
import kr.co.zalsania.attalk.service.binder.MessengerActivityWithServiceBinder;

/**
 * Chat room screen. It keeps the message list, the text input and file sending for one room. The
 * actual chat broadcast for an attachment is only sent from onUploadComplete, after its upload
 * finishes.
 */
public class TalkWindow extends MessengerActivityWithServiceBinder implements View.OnClickListener,
		AbsListView.OnScrollListener, TalkData.OnUploadCompleteListener, CustomDeleteRoomDialog.OnDeleteRoomResult,
		ZalsaniaPopupMenuListener, PttTalkingThread.OnPttRecordListener {
	public String roomId;
	public String userIds;
	public String userNames;

	public EditText chatInput;

	public ListView chatOutput;
	protected TalkAdapter talkAdapter = null;
	protected ArrayList<TalkData> itemData;
	protected TalkData contextMenuData = null;

	protected String originalRoomName = "";
	protected boolean isDeleteRoom = false;

    protected boolean isPaused = false;

	protected RelativeLayout emoticonPreviewLayout;
	protected RelativeLayout originalRoomNamePopupTopLayout;

	protected ImageButton btnSend;

	/**
	 * Maps a user id to the date of the last message that user has read. The entry under my own id
	 * is used to skip repeat read receipts.
	 */
	protected HashMap<String, String> readCompleteMap;
	/**
	 * Static, so one listener is shared by every open TalkWindow.
	 */
	public static TalkMessageEventListener messageEventListener;
	
	/**
	 * Both stay -1 until a one-line layout has been measured. originalEditHeight is taken only
	 * from the first one-line measurement.
	 */
	protected int lineMarginHeight = -1;
	protected int originalEditHeight = -1;
	
	public void changeEditLines() {
		if (chatInput == null || chatInput.getLayout() == null) {
			return;
		}
		int haveHeight = chatInput.getLayout().getHeight();
		int edithaveHeight = chatInput.getHeight();
		int lines = chatInput.getLineCount();
		Log.d("chatInputLines", "lines : " + lines);
		// With one line, the gap between the view height and the text layout height is the fixed
		// padding that is added back for taller inputs.
		if (lines == 1) {
			this.lineMarginHeight = edithaveHeight - haveHeight;
			if (this.originalEditHeight < 0) {
				this.originalEditHeight = edithaveHeight;
			}
		}
		ViewGroup.LayoutParams params = chatInput.getLayoutParams();
		if (lines == 1) {
			params.height = this.originalEditHeight;
		} else {
			// Above five lines the box stops growing at six average line heights. For example,
			// haveHeight 400 over 8 lines gives 50 * 6 = 300, plus the margin.
			if (lines > 5) {
				params.height = (int) ((float) haveHeight / lines * 6.0F) + this.lineMarginHeight;
			} else {
				params.height = (haveHeight) + this.lineMarginHeight;
			}
		}
		chatInput.setLayoutParams(params);
	}
	
	public void openPopupMenu(TalkData data) {
		this.contextMenuData = data;
		CustomDialogContextMenuTalk dialog = new CustomDialogContextMenuTalk(
				this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.show();
		dialog.setData(contextMenuData);
		dialog.setCallBackHandler(uploadHandler);
	}

	protected void setSendButtonFocussed() {
		// While the emoticon preview is visible, the send button stays selected even when the text
		// is empty.
		if (!this.emoticonPreviewLayout.isShown()) {
			if (null == chatInput || chatInput.getText().length() <= 0) {
				btnSend.setSelected(false);
				return;
			}
		}
		btnSend.setSelected(true);
	}

	public Drawable getDrawableFromBitmap(Bitmap bitmap) {
		BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap); 		
		return drawable;
	}

	public Handler uploadHandler;


	// 읽음처리
	protected void processIAmReadComplete(String time) {
		// Read handling is posted to uploadHandler rather than run here.
		// processIAmReadCompleteByHandler does the work when the message arrives.
		Message msg = new Message();
		msg.what = MessageDefine.MSG_READ_COMPLETE;
		msg.obj = time;
		uploadHandler.sendMessage(msg);
	}

	protected void processIAmReadCompleteByHandler(String time) {
		if (this.talkAdapter == null) {
			Log.d("AtSmart", "TalkWindow processIAmReadCompleteByHandler time:" + time + ", talkAdapter null return..");
			return;
		} 
		// The last item's date replaces the given time, so the receipt always covers the newest
		// message in the list.
		if(this.talkAdapter.getCount() > 0) {
			TalkData lastData = (TalkData) this.talkAdapter.getItem(this.talkAdapter.getCount() -1);
			time = lastData.talkDate;
		}
		String oldComplete = readCompleteMap.get(BaseDefine.getMyId());
		// The local database is marked read whenever the window is not paused, even when the
		// receipt below is skipped as a duplicate.
		if (!isPaused) {
			Database.instance().readComplete(BaseDefine.getMyId(), this.roomId);
		}
		
		if (oldComplete != null && oldComplete.equals(time)) {
			// 이전값과 같은 읽음처리는 하지 않는다.
			Log.d("AtSmart", "TalkWindow processIAmReadCompleteByHandler oldComplete:" + oldComplete + " readDate:" + time);
			return;
		}
		// The time is stored even while paused. A later call with the same time then returns at
		// the duplicate check above.
		readCompleteMap.put(BaseDefine.getMyId(), time);
		if (!isPaused) {
			if (this.talkAdapter.getCount() > 0) {
				sendReadComplete(time);
			}
		}
		talkAdapter.notifyDataSetChanged();
	}
	
	public void sendBadgeReadCountToServer(final int badge) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A zero badge sends nothing. Otherwise the packet is
				// "BADGE_COUNT\t<myId>\t<badge>" and is dropped if binder is null.
				if (badge == 0) return;
				String data = BaseDefine.getMyId() + "\t" + badge;
				Log.d("AtSmart", "[TalkWindow] sendBadgeCountToServer to server. data:BADGE_COUNT\t" + data);
				if (binder != null) {
					binder.sendMessageToService(
							MessageDefine.MSG_RELAY_TO_SERVER_PACKET, "BADGE_COUNT\t" + data, 0, 0);
				}
			}
		}).start();
	}

	protected void sendReadComplete(String time) {
		try {
			String sendChatId = "";
			// With no time given, the current time is used and the receipt id is "<myId>_<time>".
			// With a time given, sendChatId stays empty and a fresh UUID token is used as the id.
			if (time == null) {
				time = StringUtil.getNowDateTime();
				sendChatId = BaseDefine.getMyId() + "_" + time;
				for (TalkData data : itemData) {
					data.chatId.equals(sendChatId);
				}
			}
			sendBroadcastChat(sendChatId.isEmpty()?BaseDefine.getUUIDToken():sendChatId, roomId, userIds, userNames, "[READ_COMPLETE]", time, originalRoomName);
		} catch (Exception e) {
			Log.e("TalkWindowTAG", "sendReadComplete", e);
		}
	}

	public void insertData(String chatId) {
		try {
			Log.d("TalkWindowTAG", "[TalkWindow] insertData chatId:" + chatId + ", handler sendMessage");
			Message msg = new Message();
			msg.what = MessageDefine.MSG_ADD_TALK;
			msg.obj = chatId;
			uploadHandler.sendMessage(msg);
		} catch (Exception e) {
			Log.e("TalkWindowTAG", "insertData", e);
		}
	}

	public void removeErrorData(String chatId) {
		Log.d("TalkWindowTAG", "[TalkWindow] removeErrorData msgId:" + chatId);
		// Only the first match is removed. The break is required, because continuing the for-each
		// after remove() would throw ConcurrentModificationException.
		for (TalkData data : itemData) {
			if (data.chatId.equals(chatId)) {
				itemData.remove(data);
				break;
			}
		}
		checkDate();
		talkAdapter.notifyDataSetChanged();
		chatOutput.setSelection(talkAdapter.getCount());
		// This removal only changes the in-memory list.
		Toast.makeText(this, "위변조 메시지 삭제", Toast.LENGTH_SHORT).show();
	}

	public void insertData(String chatId, String roomId, String userId,
			String userName, String nickName, String date, String content,
			int unReadCount, boolean isRead, String additional) {
		try {
			Log.d("TalkWindowTAG", "[TalkWindow] insertData msgId:" + chatId + ", content:" + content);
			// 같은 chatId의 기존 메시지는 삭제후 다시 추가한다.
			for (TalkData data : itemData) {
				if (data.chatId.equals(chatId)) {
					itemData.remove(data);
					break;
				}
			}
			itemData.add(new TalkData(chatId, roomId, userId, userName,
					nickName, date, content, unReadCount, isRead, additional,
					"N", this));
			checkDate();
			// A message already marked read records its date as that sender's read point.
			if (isRead) {
				readCompleteMap.put(userId, date);
			}
			talkAdapter.notifyDataSetChanged();
			// Only my own messages force a scroll to the bottom, so incoming messages do not
			// interrupt reading older ones.
			if (userId.equals(BaseDefine.getMyId())) {
				chatOutput.setSelection(talkAdapter.getCount());
			}
		} catch (Exception e) {
			Log.e("TalkWindowTAG", "insertData", e);
		}
	}

	public void showKeyboard() {
		chatInput.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(chatInput, InputMethodManager.SHOW_IMPLICIT);
	}

	public void hideKeyboard() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (chatInput != null && chatInput.getWindowToken() != null) {
	            Log.d("ResultMemeber", "hideKeyboard");
				imm.hideSoftInputFromWindow(chatInput.getWindowToken(), 0);
			}
			// Focus goes to the list even when no keyboard window token exists.
			chatOutput.requestFocus();
		} catch (Exception e) {
			Log.e("TalkWindowTAG", "hideKeyboard", e);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	public void onActivityResult(Uri data) {
		try {
			File file = FileUtil.from(this, data);
			Log.d("GifImg", file.getPath() + ", " + file.length());
			if (file.exists()) {
				String filePath = file.getPath();
				// Image files are passed to checkOrientationImage before sending.
				if (ImageUtil.checkTypeImageFile(file.getName()))
				{
					Log.d("TalkWindowTAG", "[TalkWindow] onActivityResult img checkOrientationImage filePath:" + filePath);
					ImageUtil.checkOrientationImage(getBaseContext(), file);
				}
				sendFile(filePath);
			} else {
				Log.e("GifImg", "Not exist");
			}
		} catch (Exception e) {
			Log.e("TalkWindowTAG", "onActivityResult", e);
		}
	}
	
	public void onActivityResult(String path) {
		try {
			// 전송 파일 제한 설정
			String useSenFileMaxSizeLimit = getResources().getString(kr.co.zalsania.attalk.resource.R.string.maxAttachFileSize);
			// An empty maxAttachFileSize setting means no size limit. A non-numeric value throws
			// and is caught below, so nothing is sent.
			if (useSenFileMaxSizeLimit == null || useSenFileMaxSizeLimit.equals("")) {
				Log.d("TalkWindowTAG", "[TalkWindow] onActivityResult useSenFileMaxSizeLimit  maxSize config null. unlimit sendFile.");
				sendFile(path);
			} else {
				Long maxSize = Long.parseLong(useSenFileMaxSizeLimit);
				File targetFile = new File(path);
				// A path that does not exist is ignored with no message to the user.
				if (targetFile.exists()) {
					Long targetFileSize = targetFile.length(); // byte 단위.
					Log.d("TalkWindowTAG", "[TalkWindow] onActivityResult useSenFileMaxSizeLimit  calc before fileSize:" + targetFileSize);
					// Integer division truncates to whole MB, so 10.9 MB counts as 10 and passes a
					// limit of 10. Files under 1 MB count as 0.
					targetFileSize = targetFileSize / (1024L * 1024L); // MB
					Log.d("TalkWindowTAG", "[TalkWindow] onActivityResult useSenFileMaxSizeLimit  calc after fileSize:" + targetFileSize);
					if (maxSize < targetFileSize) {
						 Log.d("TalkWindowTAG", "[TalkWindow] onActivityResult useSenFileMaxSizeLimit  over maxSize. max:" + maxSize + ", targetFileSize:" + targetFileSize);
						String alarmMsg = this.getString(kr.co.zalsania.attalk.resource.R.string.send_file_max_size).replace("%d", Long.toString(maxSize));
						Toast.makeText(this, alarmMsg, Toast.LENGTH_SHORT).show();
					} else {
						Log.d("TalkWindowTAG", "[TalkWindow] onActivityResult useSenFileMaxSizeLimit enough size. max:" + maxSize + ", targetFileSize:" + targetFileSize);
						sendFile(path);
					}
				}
			}
		} catch(Exception ex) {	
			Log.e("TalkWindowTAG", ex.getMessage(), ex);
		}
	}

	public void sendFiles(Uri[] uriArray, File[] fileArray) {
		hideKeyboard();
		String eventDate = "" + StringUtil.getNowDateTime();
		// The chat id is "<myId>_<timestamp>", and the same timestamp is used as the event date.
		String chatId = BaseDefine.getMyId() + "_" + eventDate;
		File thumbFile = TalkData.getThumbnailFile(chatId, roomId);
		Size size = MultipleThumbnailImage.makeMultipleThumbnail(this, uriArray, fileArray, thumbFile);
		StringBuilder path = new StringBuilder();
		path.append("ATTACH://").append(size.getWidth()).append(":")
			.append(size.getHeight()).append("/").append("multipleImages");
		Database.instance().insertChatContent(chatId, roomId, BaseDefine.getMyId(),
				BaseDefine.getMyName(), BaseDefine.getMyNickName(), eventDate,
				path.toString(), false, false, StringUtil.getCountryCode(),StringUtil.getMyTimeZoneString());
		checkDate();
		TalkData data = new TalkData(chatId, roomId, BaseDefine.getMyId(),
				BaseDefine.getMyName(), BaseDefine.getMyNickName(), eventDate,
				path.toString(), 0, false, this.userIds, "N", this);
		
		List<String> uploadPaths = new ArrayList<String>();
		List<String> uploadNames = new ArrayList<String>();
		
		List<MultipleThumbnailImage.ImageInfo> infoList = MultipleThumbnailImage.getMetaData(thumbFile);
		
		File from;
		if (uriArray != null) {
			int i = 0;
			for (Uri image : uriArray) {
				try {
					from = kr.co.zalsania.attalk.resource.multipleImages.FileUtil.from(this, image);
					// Names are taken from the thumbnail metadata by position, so it must list
					// images in the same order as the input array.
					String name = infoList.get(i++).fileName;
					File to = TalkData.getMultipleImageFile(chatId, name, roomId);
					// A failed copy skips that image. The upload arrays can therefore be shorter
					// than the input.
					if (FileUtil.copy(from, to)) {
						uploadPaths.add(to.getPath());
						uploadNames.add(name);
						Log.d("MultipleFiles",
								"Copy to "
										+ TalkData.getMultipleImageFile(chatId,
												from.getName(), roomId).getPath());
					}
				} catch (Exception e) {
					Log.e("TalkWindowTAG", "sendFiles", e);
				}
			}
		} else if (fileArray != null) {
			int i = 0;
			for (File image : fileArray) {
				try {
					String name = infoList.get(i++).fileName;
					File to = TalkData.getMultipleImageFile(chatId, name, roomId);
					if (FileUtil.copy(image, to)) {
						uploadPaths.add(to.getPath());
						uploadNames.add(name);
						Log.d("MultipleFiles",
								"Copy to "
										+ TalkData.getMultipleImageFile(chatId,
										image.getName(), roomId).getPath());
					}
				} catch (Exception e) {
					Log.e("TalkWindowTAG", "sendFiles", e);
				}
			}
		}
		
		data.thumbnailFileName = "small_" + "thumbnail";
		data.thumbnailFilePath = thumbFile.getPath();
		data.thumbnailWidth = "" + size.getWidth();
		data.thumbnailHeight = "" + size.getHeight();
		
		data.uploadFilePaths = uploadPaths.toArray(new String[uploadPaths.size()]);
		data.uploadFileNames = uploadNames.toArray(new String[uploadNames.size()]);
		
		data.userIds = this.userIds;
		data.userNames = userNames;
		data.needUpload = true;
		data.originalRoomName = this.originalRoomName;
		// The upload starts before the item is added to the adapter. Completion arrives through
		// onUploadComplete.
		data.upload(this.getContentResolver(), TalkWindow.this, talkAdapter.itemHandler);
		
		talkAdapter.add(data);
		talkAdapter.notifyDataSetChanged();
		Database.instance().updateChatRoomInfo(roomId, eventDate,
				path.toString(), true);
		chatOutput.setSelection(talkAdapter.getCount());
		if (messageEventListener != null) {
			messageEventListener.onSendFiles(chatId, BaseDefine.getMyId(),
					BaseDefine.getMyName(), BaseDefine.getMyNickName(),
					eventDate, uploadPaths.toArray(new String[uploadPaths.size()]), 
					uploadNames.toArray(new String[uploadNames.size()]),
					roomId, userIds, userNames);
		}
	}
	public void sendFile(String filePath) {
		Log.d("TalkWindowTAG", "sendFile : " + filePath);
		try {
			hideKeyboard();

			// Sending into a room marked as deleted restores its title and hides the original-name
			// popup. Rooms whose id starts with "GROUP_" also show the member count.
			if (isDeleteRoom) {
				if (originalRoomName != null && !originalRoomName.trim().equals("")) {
					int otherCount = StringUtil.getChatRoomCount(userNames);
					setTitle(roomId.startsWith("GROUP_")?(originalRoomName + " " + otherCount + getString(kr.co.zalsania.attalk.resource.R.string.people)):originalRoomName);
				}
				if (originalRoomNamePopupTopLayout != null) {
					originalRoomNamePopupTopLayout.setVisibility(View.GONE);
				}
				isDeleteRoom = false;
			}

			String eventDate = "" + StringUtil.getNowDateTime();
			String chatId = BaseDefine.getMyId() + "_" + eventDate;

			File src = new File(filePath);

			StringBuilder path = new StringBuilder();
			String targetPath = "";
			Size imageSize = null;
			boolean isImage = ImageUtil.checkTypeImageFile(filePath);
			if (isImage) {
				String ext = filePath.substring(filePath.lastIndexOf("."));
				File image = TalkData.getImageFile(chatId, filePath, roomId);
				FileUtil.copy(src, image);
				targetPath = image.getAbsolutePath();
				imageSize = ImageUtil.getImageSize(new File(targetPath));
				int w = imageSize.getWidth();
				int h = imageSize.getHeight();
				path.append("ATTACH://").append(w).append(":").append(h)
						.append("/").append(image.getName());
			} else {
				File attachFolderPath = TalkData.getAttachFolderPath(chatId, roomId);
				File image = new File(attachFolderPath, src.getName());
				FileUtil.copy(src, image);
				targetPath = image.getAbsolutePath();
				long length = image.length();
				path.append("ATTACH://").append(length).append("/").append(image.getName());
			}

			Database.instance().insertChatContent(chatId, roomId,
					BaseDefine.getMyId(), BaseDefine.getMyName(),
					BaseDefine.getMyNickName(), eventDate, path.toString(),
					false, false, StringUtil.getCountryCode(), StringUtil.getMyTimeZoneString());

			checkDate();
			TalkData data = new TalkData(chatId, roomId, BaseDefine.getMyId(),
					BaseDefine.getMyName(), BaseDefine.getMyNickName(),
					eventDate, path.toString(), 0, false, this.userIds, "N", this);
			if (isImage) {
				boolean isGif = false;
				// A file counts as a GIF by its extension or, failing that, by its content.
				if (targetPath.toLowerCase().endsWith(".gif")) isGif = true;
				else isGif = ImageUtil.isGifImage(new File(targetPath));
					// The thumbnail for a GIF is a full copy of the file and uses the full image
					// size. Other images get a resized bitmap, and saveResizeImageFile returns
					// {path, width, height}.
					if (isGif) {
						File thumbPath = TalkData.getThumbnailFile(chatId, roomId);
						FileUtil.copy(new File(targetPath), thumbPath);
						data.thumbnailFilePath = thumbPath.getPath();
						data.thumbnailWidth = "" + imageSize.getWidth();
						data.thumbnailHeight = "" + imageSize.getHeight();
						data.thumbnailFileName = "small_" + targetPath.substring(targetPath.lastIndexOf('/') + 1);
					} else {
						String[] thumbInfo;
						Bitmap m = ImageUtil.makeThumbnailImage(targetPath);
						File imagePath = TalkData.getThumbnailFile(chatId, roomId);
						thumbInfo = ImageUtil
								.saveResizeImageFile(getApplicationContext(), m, imagePath);
						data.thumbnailFilePath = thumbInfo[0];
						data.thumbnailWidth = thumbInfo[1];
						data.thumbnailHeight = thumbInfo[2];
						data.thumbnailFileName = "small_" + targetPath.substring(targetPath.lastIndexOf('/') + 1);
				}
			}

			data.uploadFilePath = targetPath;
			data.uploadFileName = targetPath.substring(targetPath.lastIndexOf('/') + 1);
			data.userIds = this.userIds;
			data.userNames =  userNames;
			data.needUpload = true;
			data.originalRoomName = this.originalRoomName;
			data.upload(this.getContentResolver(), TalkWindow.this, talkAdapter.itemHandler);
			talkAdapter.add(data);
			talkAdapter.notifyDataSetChanged();

			Database.instance().updateChatRoomInfo(roomId, eventDate,
					path.toString(), true);
			chatOutput.setSelection(talkAdapter.getCount());
			if (messageEventListener != null) {
				messageEventListener.onSendFile(chatId, BaseDefine.getMyId(),
						BaseDefine.getMyName(), BaseDefine.getMyNickName(),
						eventDate, data.uploadFilePath, data.uploadFileName,
						roomId, userIds, userNames);
			}
		} catch (Exception e) {
			Log.e("TalkWindowTAG", e.getMessage(), e);
		}

	}

	@Override
	public void onUploadComplete(String chatId, String roomId,
			String userIds, String userNames, String content, String eventDate, String originalRoomName) {
		Log.d("TalkWindowTAG", "onUploadComplete : " + content);
		// Only after the upload finishes does the attachment go out as a chat message, with
		// content supplied by the upload.
		sendBroadcastChat(chatId, roomId, userIds, userNames, content, eventDate, originalRoomName);
	}



}
