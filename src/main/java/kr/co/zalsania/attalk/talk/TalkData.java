/*
 * Holds one chat message's fields and moves its attachment to or from the server. The constructor
 * parses the raw content: it strips the important tag, rewrites auto-delete notices, splits off a
 * reply header and marks attachments already on disk as complete. upload() or download() stores
 * the handler (and listener or resolver), sets threadType and starts a Thread over this object.
 * run() then branches on threadType and posts progress and results as Messages to that handler.
 * Static helpers map a room id and chat id to the per-message folder "talk/<roomId>/<chatId>"
 * under the app's external files directory, where attachments and thumbnails are kept.
 */
package kr.co.zalsania.attalk.talk;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Size;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.socket.AtTalkFileDownloader;
import kr.co.zalsania.attalk.base.socket.AtTalkFileUploader;
import kr.co.zalsania.attalk.base.util.AppUtil;
import kr.co.zalsania.attalk.base.util.FileUtil;
import kr.co.zalsania.attalk.base.util.ImageUtil;
import kr.co.zalsania.attalk.base.util.StringUtil;
import kr.co.zalsania.attalk.base.view.MessengerActivity;
import kr.co.zalsania.attalk.resource.view.ContentViewer;
import kr.co.zalsania.attalk.service.MessageDefine;
import kr.co.zalsania.attalk.service.binder.ServiceBinder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Is a Runnable so that one instance carries both the message state and the transfer work; run()
 * reads threadType, which upload() or download() set just before starting the thread.
 */
public class TalkData implements Runnable {
	private final String TAG = "TalkData";
	public static final short THREAD_TYPE_UPLOAD = 1;
	public static final short THREAD_TYPE_DOWNLOAD = 2;
	/**
	 * Reads the leading 14 digits of talkDate in yyyyMMddHHmmss form; any text after them is
	 * ignored by getTalkDate.
	 */
	private static final SimpleDateFormat fromDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

	public interface OnUploadCompleteListener {
		void onUploadComplete(String chatId, String roomId, String userIds, String userNames, String uploadFileName, String type, String roomName);
	}

	public short dataType;
	public boolean needUpload = false;
	public String thumbnailFilePath = null;
	public String thumbnailFileName = null;
	/**
	 * Passed as strings to StringUtil.setDataType when the upload completes; they stay "100"
	 * unless the caller sets them first.
	 */
	public String thumbnailWidth = "100";
	public String thumbnailHeight = "100";
	public String uploadFilePath = null;
	public String uploadFileName = null;

	public String[] uploadFilePaths = null;
	public String[] uploadFileNames = null;
	public String downloadFilePath = null;
	/**
	 * Set to true only by download(Handler, File), which makes run() request the "small_" + chatId
	 * thumbnail instead of the full file.
	 */
	private boolean isThumbnailDownload = false;
	public String downloadFileName = null;
	public String userIds = null,userNames = null;
	public Bitmap bmp = null;

	private Thread thread = null;
	private OnUploadCompleteListener listener = null;
	private Handler msgHandler = null;
	public boolean downloadSuccess = true;
	public boolean isClick = false;

	private short threadType = 0;
	/**
	 * sendCompleteTimeoutHandlerSend becomes true once run() has posted the delayed
	 * MSG_SEND_FILE_COMPLETE_RESULT message after an upload.
	 */
	public boolean sendCompleteTimeoutHandlerSend = false, sendCompleteTimeoutResult = false;
	private ContentResolver resolver;
	/**
	 * Upload state: run() sets 1 on entering the upload branch, onUploadFailed sets 0, and 2 is
	 * written once every upload call has returned true; an early return leaves 1 or 0.
	 */
	public int uploadResult = 0;

	public String originalRoomName = "";

	public boolean isConsecutivelyItem = false;

	public int consecutivelyItemType = 0; 

	public boolean isReply = false;
	public String replyToId = null;
	public String replyToDate = null;
	public String replyToName = null;
	public String replyToContent = null;
	public boolean isImportant = false;
	/**
	 * Order matters here: isMe() trims talkerId first, then the important tag is stripped, then
	 * auto-delete and reply text are handled. The attachment and chat-type checks further down use
	 * the local talkContent, which has lost the important tag but still holds any reply header or
	 * auto-delete text, while this.talkContent holds the rewritten form.
	 */
	public TalkData(String chatId, String roomId, String userId, String userName, String userNickName, String talkDate, String talkContent, int percent, boolean sendComplete, String readUsersId,
			String bookMarkStatus, TalkWindow parent) {
		this.chatId = chatId;
		this.roomId = roomId;
		this.talkerId = userId;
		this.talkerName = userName;
		this.talkerNickName = userNickName;
		this.talkDate = talkDate;
		this.talkContent = talkContent;
		this.percent = percent;
		this.unreadUserIds = readUsersId;
		this.sendComplete = sendComplete;
		this.bookMarkStatus = bookMarkStatus;
		this.parent = parent;
		isMyTalk = isMe();
		// The tag is removed from both the parameter and the field, so every later check sees
		// content without it.
		if (talkContent.startsWith(parent.getString(kr.co.zalsania.attalk.resource.R.string.importantTag))) {
			talkContent = talkContent.substring(parent.getString(kr.co.zalsania.attalk.resource.R.string.importantTag).length());
			this.talkContent = talkContent;
			isImportant = true;
		}

		// Only the field is replaced with the formatted notice; the local talkContent keeps the
		// raw text for the checks that follow.
		if(talkContent.startsWith("[AUTO_DELETE_CHAT]") == true)
		{
			this.talkContent = TalkInfoUtil.autoDeleteMessage(talkContent, userName);
		}

		if(BaseDefine.isDebuggable(parent))
		{
			Log.d(TAG, chatId + ":" + talkContent + ":" + isImportant);
		}

		// Reply format is "<REPLY " + body + "!#%>" + text; the body starts after the 7 characters
		// of "<REPLY ". Example: "<REPLY id|p|d^N^C!#%>hi" gives body "id|p|d^N^C", talkContent
		// "hi", replyData ["id|p|d", "N", "C"] and replyToInfo ["id", "p", "d"]. Any other piece
		// count leaves isReply false, but the header is still removed from the content.
		if(talkContent.indexOf("<REPLY ") == 0 && talkContent.indexOf("!#%>") > 0)
		{
			String reply;
			int start,last;
			start = talkContent.indexOf("<REPLY");
			last = talkContent.indexOf("!#%>", start);
			reply = talkContent.substring(start+7, last);
			this.talkContent = talkContent.substring(talkContent.indexOf("!#%>") + 4);
			Log.d(TAG, "replyString : "+reply+", "+reply.contains("^"));
			String[] replyData = split(reply,'^');

			Log.d(TAG, "replyData.length : "+replyData.length);
			if (replyData.length != 3) {
				isReply = false;
			}
			else {
				// The limit of 3 keeps any further '|' inside the third field rather than
				// splitting it again.
				String[] replyToInfo = split(replyData[0],'|', 3);
				Log.d(TAG, "replyTo.length : "+replyToInfo.length);
				if (replyToInfo.length < 3) {
					isReply = false;
				}
				else {
					replyToId = replyToInfo[0];
					replyToName = replyData[1];
					replyToContent = replyData[2];
					Log.d(TAG, "replyToId : "+replyToId);
					// For my own messages the third field is used as the reply date; for others
					// the date comes from the id after its first underscore, so "u_123" gives
					// "123", and an id with no underscore is used whole.
					if(userId.equals(BaseDefine.getMyId()))
					{
						replyToDate = replyToInfo[2];
					}
					else
					{
						if(replyToInfo[0].contains("_"))
						{
							replyToDate = replyToInfo[0].substring(replyToInfo[0].indexOf("_") + 1);
						}
						else
						{
							replyToDate = replyToInfo[0];
						}

					}
					isReply = true;
				}
			}
		}

		// getAttachFile also sets downloadFilePath as a side effect; when the attachment file
		// already exists locally, the message counts as fully transferred.
		if(   (talkContent.indexOf("ATTACH://") >= 0 || talkContent.indexOf("FILE://") >= 0) && getAttachFile() != null)
		{
			this.percent = 100;
		}
		
		// When document conversion is on, these chat types from StringUtil.getChatType are always
		// shown at 100 percent, whether or not a file exists.
		if(BaseDefine.useDocCovert)
		{
			short chatType = StringUtil.getChatType(talkContent);

			switch (chatType) {
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 17:
					this.percent = 100;
					break;
			}
		}
	}

	public String chatId;
	public String roomId;
	public String talkerId, talkerName, talkerNickName;
	public String talkDate;
	public String talkContent;
	public int percent;
	public String unreadUserIds;
	public boolean sendComplete;
	public String bookMarkStatus;
	protected TalkWindow parent;

	public boolean isMyTalk;

	/**
	 * Drops everything from the concurrent-id separator onward (only when it is past index 0) from
	 * both talkerId and my id before comparing them. The trimmed talkerId is written back to the
	 * field, so the separator suffix is gone for all later use.
	 */
	private boolean isMe() {
		String me;
		if (talkerId == null) {
			return false;
		}

		int gcmdIdIndex;

		gcmdIdIndex = talkerId.indexOf(BaseDefine.g_ConcurrentIdSeparator, 0);

		if(gcmdIdIndex > 0)
		{
			talkerId = talkerId.substring(0, gcmdIdIndex);
		}

		gcmdIdIndex = BaseDefine.getMyId().indexOf(BaseDefine.g_ConcurrentIdSeparator, 0);

		if(gcmdIdIndex > 0)
		{
			me = BaseDefine.getMyId().substring(0, gcmdIdIndex);
		}
		else
		{
			me = BaseDefine.getMyId();
		}

		if (me.equals(talkerId)) {
			return true;
		}

		return false;
	}
	
	/**
	 * unreadUserIds is read as "country/timezone" when it has a '/': "KR/Asia/Seoul" splits at the
	 * first slash, giving timezone "Asia/Seoul" here and "KR" from getCountry; without a slash
	 * both return "".
	 */
	public String getTimeZone() {
		if(unreadUserIds != null && !unreadUserIds.isEmpty() && unreadUserIds.contains("/")) {
			return unreadUserIds.substring(unreadUserIds.indexOf('/') + 1);
		}
		
		return "";
		
	}
	
	public String getCountry() {
		if(unreadUserIds != null && !unreadUserIds.isEmpty() && unreadUserIds.contains("/")) {
			return unreadUserIds.substring(0, unreadUserIds.indexOf('/'));
		}
		
		return "";
	}

	public static String getDrawMessage(String chattype, String string, Context appContext) {
		if (string.startsWith("ptt://")) {
			return appContext.getString(kr.co.zalsania.attalk.resource.R.string.voice_message);
		}

		if (string.startsWith("ATTACH://") || string.startsWith("FILE://")) {
			String url = string.substring(string.indexOf("//") + 2);
			String meta = url.substring(0, url.indexOf('/'));

			Log.d("ReplayFile", "metaData : "+meta);
			if (meta.indexOf(':') > 0) { // image thumnail info (width x height) 있다면 image이다
				return "이미지";
			}
			else {
				url = url.substring(url.indexOf('/') + 1);
				if (url.indexOf('/') > 0) {
					String fileName = url.substring(url.lastIndexOf('/') + 1);
					return fileName;
				}
				else {
					return url;
				}
			}
		}

		if (chattype.equals("ADMIN_NOTI_ROOM")) {
			try {
				JSONObject jsonObj = new JSONObject(string);
				String title = jsonObj.getString("TITLE");
				String content = jsonObj.getString("CONTENT");

				return content;
			}
			catch (JSONException e) {
				Log.e("TalkData", e.toString());
			}
			return "";
		}

		Log.d("TalkData", "getDrawMessage:"+string);
		return string;
	}

	/**
	 * Falls back to the current time when the first 14 characters do not parse, so callers always
	 * get a Date.
	 */
	public Date getTalkDate() {
		try {
			return fromDateFormat.parse(talkDate.substring(0, 14));
		}
		catch (ParseException e) {
			Log.e("TalkData", "getTalkDate", e);
		}
		return new Date();
	}

	/**
	 * A thread is started only if this instance has never had one; a later call only replaces the
	 * listener, handler and resolver that run() will use.
	 */
	public void upload(ContentResolver resolver, OnUploadCompleteListener listener, Handler msgHandler) {
		this.listener = listener;
		this.msgHandler = msgHandler;
		this.resolver = resolver;
		
		threadType = THREAD_TYPE_UPLOAD;
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
	}

	/**
	 * Starts a full-file download, and starts a new thread again if the previous one has finished,
	 * so a failed download can be retried on the same object.
	 */
	public void download(Handler msgHandler) {
		this.msgHandler = msgHandler;
		threadType = THREAD_TYPE_DOWNLOAD;
		if (thread == null || !thread.isAlive()) {
			Log.d(TAG,"Download : " + talkContent);
			isThumbnailDownload = false;
			thread = new Thread(this);
			thread.start();
		}
	}

	/**
	 * Thumbnail download into the given file; unlike download(Handler) it starts only when this
	 * instance has never had a thread.
	 */
	public void download(Handler msgHandler, File file) {
		this.msgHandler = msgHandler;
		downloadFilePath = file.getPath();
		threadType = THREAD_TYPE_DOWNLOAD;
		if (thread == null) {
			Log.d(TAG,"Download : " + talkContent);
			isThumbnailDownload = true;
			thread = new Thread(this);
			thread.start();
		}
	}

	public File getAttachDirectory() {
		File f = new File(BaseDefine.getContext().getExternalFilesDir(null).getAbsolutePath() + File.separator, "talk" + File.separator + roomId
				+ File.separator + chatId);
		if (f.exists() == false) {
			f.mkdirs();
		}
		return f;
	}

	/**
	 * Records the computed path in downloadFilePath even when the file is absent, so a later
	 * download() writes to the place this lookup expects; it returns null when the file is
	 * missing.
	 */
	public File getAttachFile() {
		File f = getFile(chatId, talkContent, roomId);
		if (f == null) {
			return null;
		}
		downloadFilePath = f.getPath();
		if (f.exists() == false) {
			return null;
		}
		return f;
	}

	/**
	 * Every message has at most one thumbnail, stored under the fixed name "thumbnail" in its
	 * folder.
	 */
	public static File getThumbnailFile(String chatId, String roomId) {
		File f = new File(BaseDefine.getContext().getExternalFilesDir(null).getAbsolutePath() + File.separator, "talk" + File.separator + roomId
				+ File.separator + chatId);
		if (f.exists() == false) {
			f.mkdirs();
		}
		return new File(f, "thumbnail");
	}
	/**
	 * Keeps only the text after the last '/' of fileName, so a remote path maps to a flat file in
	 * the message folder.
	 */
	public static File getImageFile (String chatId, String fileName, String roomId){
		File f = new File(BaseDefine.getContext().getExternalFilesDir(null).getAbsolutePath() + File.separator, "talk" + File.separator + roomId
				+ File.separator + chatId);
		if (f.exists() == false) {
			f.mkdirs();
		}
		String downFile = fileName.substring(fileName.lastIndexOf('/')+1);

		return new File(f, downFile);
	}

	public static File getMultipleImageFile (String chatId, String fileName, String roomId){
		File f = new File(BaseDefine.getContext().getExternalFilesDir(null).getAbsolutePath() + File.separator, "talk" + File.separator + roomId
				+ File.separator + chatId);
		if (f.exists() == false) {
			f.mkdirs();
		}
		return new File(f, fileName);
	}

	/**
	 * Returns the room folder when chatId is null, or the message folder inside it otherwise,
	 * creating both as needed.
	 */
	public static File getAttachFolderPath(String chatId, String roomId) {
		File f = new File(BaseDefine.getContext().getExternalFilesDir(null).getAbsolutePath() + File.separator, "talk" + File.separator + roomId);
		if (f.exists() == false) {
			f.mkdirs();
		}

		if(chatId != null) {
			f = new File(f, chatId);

			f.mkdirs();
		}

		return f;
	}

	public static Size getImageSize(File f) {
		return ImageUtil.getImageSize(f);
	}

	public static Size getImageSize(String file) {
		if (file.indexOf("FILE://") == 0) {
			return getImageSize(new File(file.substring(7)));
		}
		int i = file.indexOf("//");
		if (i < 0) {
			return new Size(0, 0);
		}
		String a = file.substring(i + 2);
		String b;
		i = a.indexOf('/');
		if (i < 0) {
			return new Size(0, 0);
		}
		b = a.substring(0, i);
		int w, h;
		i = b.indexOf(':');
		if (i < 0) {
			return new Size(0, 0);
		}
		w = Integer.parseInt(b.substring(0, i));
		h = Integer.parseInt(b.substring(i + 1));
		return new Size(w, h);
	}

	public static File getMultipleFile(String chatId, String fileName, String roomId) {

		File f = new File(BaseDefine.getContext().getExternalFilesDir(null).getAbsolutePath() + File.separator, "talk" + File.separator + roomId
				+ File.separator + chatId);
		if (f.exists() == false) {
			f.mkdirs();
		}
		return new File(f, fileName);

	}

	public static File getFile(String chatId, String talkContent, String roomId) {
		if (talkContent.indexOf("FILE://") >= 0) {
			return new File(talkContent.substring(7));
		}
		if (talkContent.indexOf('.') > 0) {
			String ext = talkContent.substring(talkContent.lastIndexOf('.'));
		}
		File f = new File(BaseDefine.getContext().getExternalFilesDir(null).getAbsolutePath() + File.separator, "talk" + File.separator + roomId
				+ File.separator + chatId);
		if (f.exists() == false) {
			f.mkdirs();
		}
		if (talkContent.indexOf("[RTF]") > -1) {
			return new File(f, "thumbnail");
		} else {
			return new File(f, talkContent.substring(talkContent.lastIndexOf('/') + 1));
		}
	}

	/**
	 * Removes the whole message folder, including the attachment and thumbnail, through
	 * FileUtil.delete.
	 */
	public static void cleanAttach(String chatId, String roomId) {
		File f = new File(BaseDefine.getContext().getExternalFilesDir(null).getAbsolutePath() + File.separator, "talk"+ File.separator + roomId
				+ File.separator + chatId);
		if (f.exists()) {
			FileUtil.delete(f);
		}
	}

	public void runAttach() {
		try {
			Log.d(TAG, "downloadFilePath : " + downloadFilePath);
			Log.d(TAG, "uploadFilePath : " + uploadFilePath);
			Log.d(TAG, "talkContent : " + talkContent);

			if (AppUtil.getType(talkContent) == 2) {
				if (BaseDefine.useAppInVideoViewer) {
					String[] sendData = {downloadFilePath};
					ServiceBinder.sendMessageToViews(MessageDefine.MSG_USER_ACTION, sendData, 15, 0);
				}
				else {
					if (downloadFilePath != null) {
						File f = new File(downloadFilePath);
						runAttach(downloadFilePath);
					} else if (uploadFilePath != null) {
						runAttach(uploadFilePath);
					} else if (talkContent.indexOf("FILE://") >= 0) {
						runAttach(talkContent.substring(7));
					}
				}
			}
			else {
				if (downloadFilePath != null) {
					File f = new File(downloadFilePath);
					runAttach(downloadFilePath);
				} else if (uploadFilePath != null) {
					runAttach(uploadFilePath);
				} else if (talkContent.indexOf("FILE://") >= 0) {
					runAttach(talkContent.substring(7));
				}
			}
		}
		catch (Exception e) {
			Log.e(TAG, "ChatData.runAttach", e);
		}
	}

	/**
	 * The extension is the lowercased text after the last '.'. Image files open in ContentViewer
	 * through the parent window's launcher, after setWaitForResult; a missing image is only
	 * logged. Every other type is handed to AppUtil.runAttach with the main activity.
	 */
	protected void runAttach(String uri) {
		String ext = uri.substring(uri.lastIndexOf('.') + 1).toLowerCase();

		Log.d("RunAttach", uri + "/" + new File(uri).length());

		if (ext.equalsIgnoreCase("jpg") == true || ext.equalsIgnoreCase("jpeg") == true || ext.equalsIgnoreCase("gif") == true
				|| ext.equalsIgnoreCase("png") == true || ext.equalsIgnoreCase("bmp") == true || ext.equalsIgnoreCase("webp") == true) {
			if(new File(uri).exists() == false) {
				Log.d(TAG, "not found file : " + uri);
				return;
			}
			
			MessengerActivity.setWaitForResult();
			Intent intent = new Intent(parent, ContentViewer.class);
			intent.putExtra("filePath", uri);
			intent.putExtra("chatId", chatId);
			parent.contentViewLauncher.launch(intent);
		} else {
			AppUtil.runAttach(uri, BaseDefine.MainActivity);
		}
	}

	@Override
	public void run() {
		// When file attach is turned off, the thread ends without touching uploadResult or posting
		// any message.
		if (BaseDefine.Use(kr.co.zalsania.attalk.resource.R.string.UseFileAttach) == false) {
			return;
		}
		Log.d(TAG, "[ChatData] threadType:" + threadType);
		if (threadType == THREAD_TYPE_UPLOAD) {
			uploadResult = 1;
			if (thumbnailFilePath != null && thumbnailFileName != null) {
				// A "URI:" thumbnail is read fully into memory so its length can be passed to the
				// stream upload call; an IOException ends run() with uploadResult still 1 and no
				// listener call.
				if (thumbnailFilePath.indexOf("URI:") == 0) {
					InputStream is = null;
					int l;
					try {
						is = resolver.openInputStream(Uri.parse(thumbnailFilePath.substring(4)));
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						byte[] buf = new byte[8192];
						int n;
						while ((n = is.read(buf)) > 0) {
							bos.write(buf, 0, n);
						}
						is.close();
						is = new ByteArrayInputStream(bos.toByteArray());
						l = bos.size();
					} catch (IOException e) {
						return;
					}
					if (is != null) {
						// The thumbnail's remote name is "small_" + chatId, the same name the
						// download branch requests for thumbnails.
						if (AtTalkFileUploader.upload(new InputStream[] { is }, new String[] { "small_" + chatId }, new Long[] { (long) l }, chatId, null) == false) {
							return;
						}
					}
				} else {
					if (AtTalkFileUploader.upload(new File[] { new File(thumbnailFilePath) }, new String[] { "small_" + chatId }, chatId, null) == false) {
						return;
					}
				}
			}
			if (uploadFilePath != null && uploadFileName != null) {
				File f = new File(uploadFilePath);
				// Progress is posted as MSG_UPLOAD_COMPLETE with arg1 set to the percent and obj
				// set to this message, except when dataType is 1.
				percent = 0;

				if (AtTalkFileUploader.upload(f, chatId, chatId, new AtTalkFileUploader.AtTalkFileUploaderListener() {

					@Override
					public void onUploadSuccess(String fileName) {

					}

					@Override
					public void onUploadProgress(String fileName, int percent) {
						if (dataType != 1) {
							TalkData.this.percent = percent;
							Log.d("SetProgress", "percent : " + percent);
							Message msg = msgHandler.obtainMessage(MessageDefine.MSG_UPLOAD_COMPLETE, this);
							msg.arg1 = percent;
							msg.obj = TalkData.this;
							msgHandler.sendMessage(msg);
						}
					}

					@Override
					public void onUploadFailed(String fileName) {
						uploadResult = 0;
					}
				}) == false) {
					return;
				}
			} else if(uploadFileNames != null && uploadFilePaths != null) {
				// The multi-image upload reports no progress; uploadFileName is set to
				// "multipleImages" so the completion call below passes that name with size "0" and
				// the multiple flag true.
				uploadFileName = "multipleImages";

				if(AtTalkFileUploader.upload(uploadFilePaths, uploadFileNames, chatId, new AtTalkFileUploader.AtTalkFileUploaderListener() {

					@Override
					public void onUploadSuccess(String fileName) {

					}

					@Override
					public void onUploadProgress(String fileName, int percent) {

					}

					@Override
					public void onUploadFailed(String fileName) {
						uploadResult = 0;
					}
				}) == false) {
					return;
				}
			}
			// This overwrites any 0 written by onUploadFailed, because it depends only on the
			// upload calls returning true.
			uploadResult = 2;
			if (uploadFilePath != null && uploadFileName != null) {
				long f = new File(uploadFilePath).length();
				Log.d("TalkData", "chatId : " + chatId);
				Log.d("TalkData", "userIds : " + userIds);
				Log.d("TalkData", "userNames : " + userNames);
				Log.d("TalkData", "uploadFileName : " + uploadFileName);
				Log.d("TalkData", "f : " + f);
				Log.d("TalkData", "thumbnailWidth : " + thumbnailWidth);
				Log.d("TalkData", "thumbnailHeight : " + thumbnailHeight);
				Log.d("TalkData", "originalRoomName : " + originalRoomName);
				// The file's byte length goes into the content string that StringUtil.setDataType
				// builds for the listener, along with the thumbnail size.
				listener.onUploadComplete(chatId, roomId, userIds, userNames, StringUtil.setDataType(chatId, uploadFileName, "" + f, thumbnailWidth, thumbnailHeight, false), "",
						                          originalRoomName);
			} else if (uploadFilePaths != null && uploadFileNames != null) {
				Log.d("TalkWindowTAG", "여기");
				listener.onUploadComplete(chatId, roomId, userIds, userNames, StringUtil.setDataType(chatId, uploadFileName, "0", thumbnailWidth, thumbnailHeight, true), "", originalRoomName);
			}
			// The delayed message fires after 60 seconds whether or not the server has confirmed
			// the send, and the flag records that it is pending.
			Message msg = msgHandler.obtainMessage(MessageDefine.MSG_SEND_FILE_COMPLETE_RESULT, this);
			msgHandler.sendMessageDelayed(msg, 60 * 1000);
			sendCompleteTimeoutHandlerSend = true;
		} else if (threadType == THREAD_TYPE_DOWNLOAD) {
			File f = new File(downloadFilePath);
			String fName;

			// The full file is requested as chatId when useUnicode is set, or as downloadFileName
			// otherwise; "[RTF]" content or thumbnail mode requests "small_" + chatId.
			if(talkContent.contains("[RTF]") == false && isThumbnailDownload == false) {
				if(BaseDefine.useUnicode == true) {
					fName = chatId;
				}else {
					fName = downloadFileName;
				}
			}else {
				fName = "small_" + chatId;
			}
			Log.d("AtTalkFileDownloaderCreator", "download2");

			if (AtTalkFileDownloader.download(chatId, new String[] { fName }, null, new File[] { f }, new AtTalkFileDownloader.AtTalkFileDownloaderListener() {
				@Override
				public boolean isFinish() {
					return false;
				}

				@Override
				public void onDownloadSuccess(String fileName) {
					Log.d("MultiImageThumbnailDownload", "success");
				}

				@Override
				public void onDownloadProgress(String fileName, int percent) {
					if (dataType != 1) {
						TalkData.this.percent = percent;
						Log.d("SetProgress", "percent : " + percent);
						Message msg = msgHandler.obtainMessage(MessageDefine.MSG_DOWNLOAD_RESULT, this);
						msg.arg1 = percent;
						msg.obj = TalkData.this;
						msgHandler.sendMessage(msg);
					}

				}

				@Override
				public void onDownloadFailed(String fileName) {
					Log.d("MultiImageThumbnailDownload", "fail2");
					// A failed transfer deletes the partly written target file so that
					// getAttachFile will not treat it as present.
					f.delete();
				}
			}) == false) {
				Log.d("MultiImageThumbnailDownload", "fail1");
				return;
			}

			// Sent once download returns true, so the handler always sees a final 100 after any
			// progress messages.
			Message msg = msgHandler.obtainMessage(MessageDefine.MSG_DOWNLOAD_RESULT, this);
			msg.arg1 = 100;
			msg.obj = TalkData.this;
			msgHandler.sendMessage(msg);
		}
	}
	/**
	 * Splits on every occurrence and keeps empty pieces: "a^^b" gives ["a", "", "b"]; a string
	 * with no separator gives one element.
	 */
	private String[] split(String string, char pattern) {
		ArrayList<String> s1 = new ArrayList<String>();
		int i;
		while (true) {
			i = string.indexOf(pattern);
			if (i < 0) {
				break;
			}
			s1.add(string.substring(0, i));
			string = string.substring(i + 1);
		}
		s1.add(string);
		String[] a = new String[s1.size()];
		a = s1.toArray(a);
		s1.clear();
		s1 = null;
		return a;
	}

	/**
	 * Produces at most limit pieces, with the last holding the rest: "a|b|c|d" with limit 3 gives
	 * ["a", "b", "c|d"]. A limit of 0 or less splits on every occurrence, as the two-argument
	 * split does.
	 */
	private String[] split(String string, char pattern, int limit) {
		ArrayList<String> s1 = new ArrayList<String>();
		int i, l = limit;

		if (limit > 0) {
			for (int k = 0; k < l - 1; k++) {
				i = string.indexOf(pattern);
				if (i == -1) break;
				s1.add(string.substring(0, i));
				string = string.substring(i + 1);
			}
			s1.add(string);
		} else {
			while (true) {
				i = string.indexOf(pattern);
				if (i >= 0) {
					s1.add(string.substring(0, i));
					string = string.substring(i + 1);
				} else {
					s1.add(string);
					break;
				}
			}
		}
		String[] a = new String[s1.size()];
		a = s1.toArray(a);
		s1.clear();
		s1 = null;
		return a;
	}
}
