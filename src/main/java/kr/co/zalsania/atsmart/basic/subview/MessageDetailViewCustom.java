/*
 * Shows one stored message in full. onCreate loads the row for the intent's msgId from
 * ChatDatabase and marks it read if needed, then fills the subject, date, sender and recipient
 * views and pulls attachment tokens out of the body. Attachments live under
 * Downloads/AtSmart/MessageAttach/<msgId>/; downloadAttachment and showDownloadDialog check that
 * folder and either open a file through openAttachment, getFileType, getMimeType and openFile, or
 * pass missing files to a downloader or a download dialog. Every click goes through onClick, and
 * confirm dialogs report back through the main-thread handler with code 1 for delete and 256 for
 * download-all. showContent, loadContent and loadAttachments move slower work onto background
 * threads, which share the images and contentSpannable fields.
 */
package kr.co.zalsania.atsmart.basic.subview;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableStringBuilder;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.h_2;
import com.caverock.androidsvg.SVGImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.AtSmartManager;
import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.atsmart.basic.model.AttachedFile;
import kr.co.zalsania.atsmart.basic.control.ImageViwer;
import kr.co.zalsania.atsmart.basic.preference.ChatDatabase;
import kr.co.zalsania.atsmart.basic.util.AttachmentUtil;
import kr.co.zalsania.atsmart.basic.util.BadgeUtil;
import kr.co.zalsania.atsmart.basic.util.FileUtil;
import kr.co.zalsania.atsmart.basic.util.TempFileManager;
import kr.co.zalsania.atsmart.basic.view.BaseActivity;
import kr.co.zalsania.atsmart.basic.view.ChatRoomView;

/**
 * Registers itself as the click listener for each button it wires up, so all taps are dispatched
 * by comparing the view in onClick.
 */
public class MessageDetailViewCustom extends BaseActivity implements View.OnClickListener{
	private TextView title;
	private TextView subject = null;
	private TextView date = null;
	TextView content = null;
	private TextView senderTitle;
	private TextView senderName;
	private TextView receiverTitle;
	private TextView receiverName;
	private TextView attachSubheaderTitle;
	private TextView attachCount;
	private TextView attachDownload;
	
	/**
	 * True while the recipient line shows up to three lines, false while it shows one;
	 * receiverDown toggles it.
	 */
	private boolean expanded;
	/**
	 * Tracks whether moreOptionList is visible; the three option buttons reset it to false when
	 * tapped.
	 */
	private boolean moreOptionsShown;
    private TextView replyButton;
    private TextView replyEntireButton;
    private TextView forwardButton;
    private LinearLayout moreOptionList;
    
    private LinearLayout attachLayout;
	private ArrayList<Recipient> recipients = null;
	private ListView attachList = null;
	ArrayList<AttachedFile> attachments = null;
	private RelativeLayout senderLayout = null;
	private int senderLayoutHeight = 0;
	ImageView attachImage = null;
	ProgressDialog progressDialog = null;
	AttachDownloader downloadTask = null;
	public String msgId = null;
	/**
	 * Sender key in the same "id\name" form as recipient entries, built from columns 0 and 1 and
	 * passed as the "receivers" extra to SendMessageView.
	 */
	private String receiverKey = null;
	private AttachOpenTask pendingTask = null;
	private SVGImageView closeButton;
	private SVGImageView deleteButton;
	private SVGImageView replyIcon;
	private SVGImageView senderNext;
	private SVGImageView receiverDown;
	/**
	 * Created only when showContent takes the content-image branch, so removeImage needs that
	 * branch to have run first.
	 */
	ArrayList<ContentImage> images;
	SpannableStringBuilder contentSpannable;
	TextView imageLoading;
	/**
	 * Display size in pixels, set in onCreate and used by loadBitmap as the decode target.
	 */
	Point screenSize;
	/**
	 * Bound to the main looper so messages from confirm dialogs are handled on the UI thread.
	 */
	public Handler handler = new MessageDetailHandler(this, Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_view_message);
		try{
			moreOptionList = (LinearLayout)findViewById(R.id.message_view_more_option_list);
			replyButton = (TextView)findViewById(R.id.message_view_more_option_reply);
			replyButton.setOnClickListener(this);
			replyEntireButton = (TextView)findViewById(R.id.message_view_more_option_reply_entire);
			replyEntireButton.setOnClickListener(this);
			forwardButton = (TextView)findViewById(R.id.message_view_more_option_forward);
			forwardButton.setOnClickListener(this);
			
			attachLayout = (LinearLayout)findViewById(R.id.message_view_attach_layout);
			expanded = false;
			moreOptionsShown = false;
			closeButton = (SVGImageView)findViewById(R.id.view_message_svg_close);
			closeButton.setImageResource(R.drawable.svg_ic_title_back_b);
			closeButton.setOnClickListener(this);
			deleteButton = (SVGImageView)findViewById(R.id.view_message_svg_delete);
			deleteButton.setImageResource(R.drawable.svg_ic_title_message_delete);
			deleteButton.setOnClickListener(this);
			replyIcon = (SVGImageView)findViewById(R.id.view_message_svg_reple);
			replyIcon.setImageResource(R.drawable.svg_ic_title_message_re);
			replyIcon.setOnClickListener(this);
			senderNext = (SVGImageView)findViewById(R.id.message_view_sender_next);
			senderNext.setImageResource(R.drawable.svg_btn_message_tag_next);
			senderNext.setOnClickListener(this);
			receiverDown = (SVGImageView)findViewById(R.id.message_view_receiver_down);
			receiverDown.setImageResource(R.drawable.svg_btn_message_tag_open);
			receiverDown.setOnClickListener(this);
			
			title = (TextView)findViewById(R.id.view_message_title);
			title.setTypeface(AppConfig.getTitleTypeface());
			senderTitle = (TextView)findViewById(R.id.message_view_sender_title);
			senderTitle.setTypeface(AppConfig.getTypeface());
			senderName = (TextView)findViewById(R.id.message_view_sender_name);
			senderName.setTypeface(AppConfig.getTypeface());
			receiverTitle = (TextView)findViewById(R.id.message_view_receiver_title);
			receiverTitle.setTypeface(AppConfig.getTypeface());
			receiverName = (TextView)findViewById(R.id.message_view_receiver_name);
			receiverName.setTypeface(AppConfig.getTypeface());
			receiverName.setMovementMethod(new ScrollingMovementMethod());
			
			attachSubheaderTitle = (TextView)findViewById(R.id.message_view_attach_subheader_title);
			attachSubheaderTitle.setTypeface(AppConfig.getTypeface());
			attachCount = (TextView)findViewById(R.id.message_view_attach_subheader_count);
			attachCount.setTypeface(AppConfig.getTypeface());
			attachDownload = (TextView)findViewById(R.id.message_view_attach_download);
			attachDownload.setTypeface(AppConfig.getTitleTypeface());
			attachDownload.setOnClickListener(this);
			
			// The selector is the constant 21, which matches a listed case, so the download-all
			// link is hidden.
			switch (21) {
			case 6:
			case 14:
			case 15:
			case 21:
				attachDownload.setVisibility(View.GONE);
				break;
			default:
				attachDownload.setVisibility(View.VISIBLE);
				break;
			}
			
			attachImage = (ImageView)findViewById(R.id.message_view_attach_image);
			attachImage.setOnClickListener(this);
			
			// Every later lookup, folder path and sync message is keyed by this id.
			msgId = getIntent().getStringExtra("msgId");
			
			String msgRead = ChatDatabase.getInstance(this.getApplicationContext()).getMessageReadFlag(msgId);
			// Takes the first row for msgId. The columns used below are 0 and 1 (sender key), 2
			// (shown in brackets after the sender), 3 (date), 5 (subject), 6 (an empty value hides
			// the attached image), 7 (body), 8 (attachment list) and 9 (recipients).
			ArrayList<String> data = (ArrayList<String>)ChatDatabase.getInstance(AtSmartManager.getAppContext()).getMessage(msgId).get(0);
			
			logMessage("[MessageDetailViewCustom] msg read check:"+msgRead, 0);
			// Only an unread message is marked read. The chat room view is notified through its
			// handler, and the optional sync and badge updates below also run only on this first
			// view.
			if(msgRead.equals("") || msgRead.equals("N")){
				ChatDatabase.getInstance(AtSmartManager.getAppContext()).setMessageRead(msgId);
				Message msg = ChatRoomView.getInstance().handler.obtainMessage(54);
				ChatRoomView.getInstance().handler.sendMessage(msg);
				
				if(AppConfig.isSyncPcEnabled()){
					// Builds one tab-separated line: MESSAGE_READ, column 0 joined by a comma to
					// the user id, then user id, user name, user info, subject and msgId. It is
					// sent as the "MESSAGE" extra of a local "msg_userinfo" broadcast.
					StringBuffer sb = new StringBuffer();
					sb.append("MESSAGE_READ");sb.append("\t");
					sb.append(data.get(0)+","+AppConfig.getUserId());sb.append("\t");
					sb.append(AppConfig.getUserId());sb.append("\t");
					sb.append(AppConfig.getUserName());sb.append("\t");
					sb.append(AppConfig.getUserInfo());sb.append("\t");
					sb.append(data.get(5));sb.append("\t");
					sb.append(msgId);
					Log.d("AtSmart", "[MessageDetailViewCustom] syncPC MESSAGE_READ msg:"+sb.toString());
					Intent intent = new Intent("msg_userinfo");
					intent.putExtra("MESSAGE", sb.toString());
					intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
					LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
				}
				
				if(AppConfig.isBadgeEnabled()){
					BadgeUtil.updateBadge(getBaseContext(), 1);
				}
			}
			
			String subj = data.get(5);
			String date = data.get(3);
			String userName = data.get(1);
			String title = data.get(2);
			// With columns "u1" and "nameA" this gives "u1\nameA", which matches the format of the
			// recipient entries parsed below.
			receiverKey = data.get(0) + "\\" + data.get(1);
			
			subject = (TextView)findViewById(R.id.message_view_subject);
			subject.setTypeface(AppConfig.getTypeface());
			this.date = (TextView)findViewById(R.id.message_view_date);
			this.date.setTypeface(AppConfig.getTypeface());
			content = (TextView)findViewById(R.id.message_view_content);
			content.setTypeface(AppConfig.getTypeface());
			
			Display display = getWindowManager().getDefaultDisplay();
			screenSize = new Point();
			// Display.getSize is missing on very old platform levels, so the deprecated width and
			// height getters are used as a fallback.
			try {
				display.getSize(screenSize);
			} catch (NoSuchMethodError ignore) {
				screenSize.x = display.getWidth();
				screenSize.y = display.getHeight();
			}
			
			// A null or empty subject is shown as the default title string.
			if (subj == null || subj.equals("")) {
				subj = getString(R.string.default_title);
			}else{
				// A subject starting with the "√" mark loses that mark.
				if(subj.startsWith("√")){
					subj = subj.substring(1);
				}
			}
			subject.setText(subj);
			this.date.setText(AttachmentUtil.formatDate(date));

			recipients = new ArrayList<Recipient>();
			attachments = new ArrayList<AttachedFile>();
			attachList = (ListView)findViewById(R.id.message_view_attach_list);
			attachList.setAdapter(new AttachListAdapter(this, this, attachments));
			
			senderLayout = (RelativeLayout)findViewById(R.id.message_view_layout_sender);
			senderLayoutHeight = senderLayout.getHeight();
			
			String contents = data.get(7);
			AppConfig.writeLog(getApplicationContext(), "AtSmart", "[MessageDetailViewCustom] content:"+data.get(7) +", attach:"+data.get(8)+", user:"+data.get(9),0);
			// With the constant 21 the body goes through parseMsgAttached, which fills attachments
			// and returns the text with the tokens removed.
			switch (21) {
			case 1:
			case 15:
			case 21:
			contents = parseMsgAttached(contents);
			break;
			default:
				if(AppConfig.isAttachParseEnabled()){
					String[] attacheds = data.get(8).split("/");
					for(int i=0;i<attacheds.length;i++){
						if(attacheds[i].indexOf("\\") > 0){
							int index = attacheds[i].indexOf("\\", 0);
							String attachedName = attacheds[i].substring(0, attacheds[i].indexOf("\\"));
							if(isPlainFileName(attachedName)){
								attachments.add(new AttachedFile(msgId, attachedName, Integer.parseInt(attacheds[i].substring(index+1, attacheds[i].length()))));
							}
						}
					}
				}
				break;
			}
			// Entries are separated by "/" and split at their first backslash into id and name.
			// "u1\nameA/u2\nameB" gives two recipients, and an entry with no backslash or one at
			// position 0 is skipped.
			String[] receivers = data.get(9).split("/");
			for(int i=0;i<receivers.length;i++){
				if(receivers[i].indexOf("\\") > 0){
					String name = AppConfig.getDisplayName(receivers[i].substring(receivers[i].indexOf("\\")+1));
					recipients.add(new Recipient(this, receivers[i].substring(0, receivers[i].indexOf("\\")), name));
				}
			}
			
			imageLoading = (TextView)findViewById(R.id.message_view_image_loading);
			showContent(contents);
			
			// Joins the recipient names with commas and no separator before the first name, so two
			// recipients show as "nameA,nameB".
			Iterator<Recipient> iter = recipients.iterator();
			String recipientList = "";
			while(iter.hasNext()){
				Recipient recepient = iter.next();
				if(recipientList.equals("")){
					
				}else{
					recipientList += ",";
				}
				recipientList += recepient.name;
			}
			receiverName.setText(recipientList);
			// expanded is still false at this point, so the list starts on one line.
			if(!expanded) receiverName.setMaxLines(1);
			else receiverName.setMaxLines(3);
			
			String uName = AppConfig.getDisplayName(userName);
			// The sender line reads as the display name followed by column 2 in brackets, for
			// example "nameA (title)".
			uName += " ("+title+")";
			senderName.setText(uName);
			// The attachment section is shown only when parsing found at least one file, and the
			// count text is the size followed by a localized suffix.
			if(attachments.size() == 0){
				attachLayout.setVisibility(View.GONE);
			}else{
				attachLayout.setVisibility(View.VISIBLE);
				attachCount.setText(attachments.size() + getString(R.string.message_view_attach_count));
			}
			if(data.get(6).equals("")){
				attachImage.setVisibility(View.GONE);
			}else{
				// The message's image is stored as default.png in the message's own folder. An
				// existing copy is shown straight away; otherwise a cancellable 0–100 progress
				// dialog is opened and an AttachDownloader is created for that file name.
				File outputFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)  + File.separator + "AtSmart" + File.separator + "MessageAttach" + File.separator + msgId + File.separator + "default.png");
				if(outputFile.exists()){
					try {
						h_2.b(this.getApplicationContext()).a(outputFile.getCanonicalPath()).a(0.1F).a(attachImage);
					} catch (IOException e1) {
						handleError(e1);
					}
				} else{
					progressDialog = new ProgressDialog(MessageDetailViewCustom.this);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					progressDialog.setCancelable(true);
					progressDialog.setMessage(getString(R.string.message_download));
					progressDialog.setMax(100);
					progressDialog.setProgress(0);
					progressDialog.show();
					progressDialog.setOnCancelListener(new DefaultImageCancelListener(this));
					downloadTask = new AttachDownloader(MessageDetailViewCustom.this, msgId, "default.png"); 
				}
			}
			AppConfig.writeLog(getApplicationContext(), "AtSmart", "[MessageDetailViewCustom] file size:"+ attachments.size(),0);
			
			// Clears two notification ids from the status bar once the message is on screen.
			NotificationManager mgr = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			mgr.cancel(R.anim.abc_grow_fade_in_from_bottom);
			mgr.cancel(1);
		}catch ( Exception e) {
			handleError(e);
		}
	}
	
	// Moves every "/FILE:msgId:fileName/" token of the content into the attachment list.
	private String parseMsgAttached(String newMsg){
		int fileLength = 0;
		String fileFind = "";
		int startIdx = 0;
		int endIdx = 0;
		String targetMsg = newMsg;
		// Works from the end of the text: each pass takes the last "/FILE:" and the last "/" in
		// the remaining text. This means tokens are added to attachments in reverse order of their
		// appearance.
		while(targetMsg.indexOf("/FILE:") >= 0){
			int fileStart = targetMsg.lastIndexOf("/FILE:");
			int fileEnd = targetMsg.lastIndexOf("/");
			// Stops when the last "/" is not after the token start or no colon lies between them,
			// which leaves any remaining text unchanged.
			if(fileEnd <= fileStart || targetMsg.substring(fileStart + 6, fileEnd).indexOf(":") < 0) break;
			fileFind = targetMsg.substring(fileStart, fileEnd+1);
			AppConfig.writeLog(getApplicationContext() , "AtSmart", "[MessageDetailViewCustom] /FILE find replace1:"+fileFind, 0);
			// fileLength holds the position of the first backslash within the token, or 0 when the
			// token has none.
			if(fileFind.indexOf("\\") < 0){
				fileLength = 0;
			}else{
				fileLength = fileFind.indexOf("\\", 0);
			}
			
			// For "/FILE:m1:x.txt/" the id is the text between "/FILE:" and the last colon ("m1"),
			// and the name is the text between that colon and the closing slash ("x.txt").
			startIdx = fileFind.indexOf("/FILE:") + 6;
			endIdx = fileFind.lastIndexOf(":");
			String originMsgId = fileFind.substring(startIdx, endIdx);
			startIdx = fileFind.lastIndexOf(":") + 1;
			endIdx = fileFind.lastIndexOf("/");
			String originFileName = fileFind.substring(startIdx, endIdx);
			AppConfig.writeLog(getApplicationContext() , "AtSmart", "[MesasgeDetailViewCustom] first originFileName:"+originFileName, 0);
			// A name containing "|" is split on it. With three or more parts the second is kept,
			// otherwise the first: "a|b|c" gives "b", and "a|b" gives "a".
			if(originFileName.indexOf("|") >= 0){
				AppConfig.writeLog(getApplicationContext() , "AtSmart", "[MesasgeDetailViewCustom] second originFileName:"+originFileName, 0);
				String[] parseFileName = originFileName.split("\\|");
				if(parseFileName != null)
				{
					AppConfig.writeLog(getApplicationContext() , "AtSmart", "[MesasgeDetailViewCustom] three parseFileName size:"+parseFileName.length, 0);
					
					if(parseFileName.length > 2) 
						originFileName = parseFileName[1];
					else
						originFileName = parseFileName[0];
				}else{
					AppConfig.writeLog(getApplicationContext() , "AtSmart", "[MesasgeDetailViewCustom] four originFileName:"+originFileName, 0);
				}
			}
			// The token's own id is stored, which can differ from this message's msgId. Names that
			// fail isPlainFileName are dropped, but their token is still removed below.
			if(isPlainFileName(originFileName)){
				attachments.add(new AttachedFile(originMsgId, originFileName, fileLength));
			}
			AppConfig.writeLog(getApplicationContext() , "AtSmart", "[MessageDetailViewCustom] /FILE find replace2:"+fileFind+", originMsgId:"+originMsgId+", originFileName:"+originFileName+", fileLength:"+String.valueOf(fileLength), 0);
			// Replaces every copy of the token with a newline. This removes the "/FILE:" found in
			// this pass, so each loop iteration shortens the set of tokens left. "hi
			// /FILE:m1:x.txt/" ends as "hi \n".
			targetMsg = targetMsg.replace(fileFind, "\n");
			AppConfig.writeLog(getApplicationContext() , "AtSmart", "[MessageDetailViewCustom] /FILE set replace3 aaa:"+targetMsg, 0);
		}
		
		AppConfig.writeLog(getApplicationContext() , "AtSmart", "[MessageDetailViewCustom] /FILE not found parse. content:"+targetMsg, 0);
		
		AppConfig.writeLog(getApplicationContext() , "AtSmart", "[MessageDetailViewCustom] /FILE parse result. content:"+targetMsg, 0);
		// Returns the text with tokens removed; if none were found, the input comes back
		// unchanged.
		return targetMsg;
	}
	
	/**
	 * Accepts only a non-empty name with no "/" or platform separator that is not "." or "..". A
	 * name that passes therefore points to a file directly inside the per-message folder when it
	 * is appended to that path.
	 */
	private static boolean isPlainFileName(String name){
		return name != null && name.length() > 0 && name.indexOf('/') < 0 && name.indexOf(File.separatorChar) < 0
				&& !name.equals(".") && !name.equals("..");
	}
	
	public void showContent(String contentStr){
		// In the image branch the text is not set here. The spannable and the empty images list
		// are left for ContentImageRunnable on a new thread, and the loading indicator stays as it
		// is.
		if(AppConfig.isContentImageEnabled()){
			images = new ArrayList<ContentImage>();
			contentSpannable = new SpannableStringBuilder(contentStr);
			try {
				new Thread(new ContentImageRunnable(this)).start();
			} catch (Exception e) {
				handleError(e);
			}
		}else{
			// In the plain branch the text is shown at once and the loading indicator is hidden.
			content.setText(contentStr);
			content.setVisibility(View.VISIBLE);
			imageLoading.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Starts AttachmentLoadRunnable on its own thread; only a failure to start the thread reaches
	 * handleError.
	 */
	public void loadAttachments(){
		try {
			new Thread(new AttachmentLoadRunnable(this)).start();
		} catch (Exception e) {
			handleError(e);
		}
	}
	
	/**
	 * Decodes the file in two passes: first only the bounds are read, then the pixels are decoded
	 * with a sample size chosen from how many times the image exceeds the screen.
	 */
	public Bitmap loadBitmap(Context context, String picturePath) {
		int targetW = screenSize.x;
		int targetH = screenSize.y;

		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		// RGB_565 uses two bytes per pixel instead of four, with no alpha channel.
		bmpFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		bmpFactoryOptions.inJustDecodeBounds = true;
		 
		BitmapFactory.decodeFile(picturePath, bmpFactoryOptions);

	    int imageW = bmpFactoryOptions.outWidth;
	    int imageH = bmpFactoryOptions.outHeight;
	    // Integer division is done before the float conversion. For a 4000x3000 image on a
	    // 1080x1920 screen, 4000/1080 is 3 and 3000/1920 is 1, so the ratio is 3.0 and the sample
	    // size is 2. An image smaller than the screen gives 0 and is decoded at full size.
	    float scaleRatio = (imageW / targetW) > (imageH / targetH) ? imageW / targetW : imageH / targetH;
	    
	    if (scaleRatio >= 8.0f) {
	    	bmpFactoryOptions.inSampleSize = 8;
	    } else if (scaleRatio >= 6.0f) {
	    	bmpFactoryOptions.inSampleSize = 6;
	    } else if (scaleRatio >= 4.0f) {
	    	bmpFactoryOptions.inSampleSize = 4;
	    } else if (scaleRatio >= 2.0f) {
	    	bmpFactoryOptions.inSampleSize = 2;
	    }
		    
		bmpFactoryOptions.inJustDecodeBounds = false;
		logMessage("[MessageDetailViewCustom] imageLoadBitmap size:"+bmpFactoryOptions.inSampleSize, 1);
		
		// The second decode uses the same options with inJustDecodeBounds cleared, so the
		// preferred config and sample size apply.
		return BitmapFactory.decodeFile(picturePath, bmpFactoryOptions);
	}
	
	public void loadContent(){
		// Starts ContentLoadRunnable on a new thread without catching any error from starting it.
		new Thread(new ContentLoadRunnable(this)).start();
	}
	
	public void removeImage(String uri){
		// Walks backwards so that removing an entry does not shift the indices still to be
		// checked. Every entry with a matching uri is removed, and entries with a null uri are
		// skipped.
		for(int i=images.size()-1;i>=0;i--){
			if(images.get(i).uri != null && images.get(i).uri.equals(uri)) images.remove(i);
		}
	}
	
	/**
	 * Sends the same local "msg_userinfo" broadcast as the read sync. The tab-separated line is
	 * "[DELETE_MESSAGE]", then the user id twice, user name, user info, and msg twice.
	 */
	final void sendDeleteMessage(String msg) {
		try{
			StringBuffer sb = new StringBuffer();
			sb.append("[DELETE_MESSAGE]");sb.append("\t");
			sb.append(AppConfig.getUserId());sb.append("\t");
			sb.append(AppConfig.getUserId());sb.append("\t");
			sb.append(AppConfig.getUserName());sb.append("\t");
			sb.append(AppConfig.getUserInfo());sb.append("\t");
			sb.append(msg);sb.append("\t");
			sb.append(msg);
			Log.d("AtSmart", "[MessageDetailViewCustom] syncPC [DELETE_MESSAGE] msg:"+sb.toString());
			
			Intent intent = new Intent("msg_userinfo");
			intent.putExtra("MESSAGE", sb.toString());
			intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
			LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
		}catch(Exception e){
			handleError(e);
		}
	}

	/**
	 * Maps the path's extension to a type code, maps that code to a MIME type, and opens the file
	 * with it.
	 */
	public void openAttachment(String filePath){
		File file = new File(filePath);
		short fileType = getFileType(filePath);
		String mimeType = getMimeType(fileType);
		openFile(file, mimeType);
	}
	
	private short getFileType(String fileName){
		// Takes the text after the last dot in lower case; a name without a dot uses the whole
		// name. "Report.PDF" gives "pdf", code 9.
		String extension = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(); 
		
		if(extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("gif") || extension.equalsIgnoreCase("png") || extension.equalsIgnoreCase("bmp")) return (short)1;
		else if(extension.equalsIgnoreCase("mp4") || extension.equalsIgnoreCase("avi") || extension.equalsIgnoreCase("mpeg") || extension.equalsIgnoreCase("mpg") || extension.equalsIgnoreCase("mov")) return (short)2;
		else if(extension.equalsIgnoreCase("mp3") || extension.equalsIgnoreCase("wav") || extension.equalsIgnoreCase("au")) return (short)3;
		else if(extension.equalsIgnoreCase("txt")) return (short)4;
		else if(extension.equalsIgnoreCase("doc") || extension.equalsIgnoreCase("docx")) return (short)8;
		else if(extension.equalsIgnoreCase("xls") || extension.equalsIgnoreCase("xlsx")) return (short)6;
		else if(extension.equalsIgnoreCase("ppt") || extension.equalsIgnoreCase("pptx")) return (short)7;
		else if(extension.equalsIgnoreCase("pdf")) return (short)9;
		else if(extension.equalsIgnoreCase("hwp") || extension.equalsIgnoreCase("x-hwp")) return (short)17;
		else return (short)5;
	}
	
	public String getMimeType(short fileType){
		String mime = "";
		switch(fileType){
		case 1:
			mime = "image/*";
			break;
		case 2:
			mime = "video/*";
			break;
		case 3:
			mime = "audio/*";
			break;
		case 4:
			mime = "text/*";
			break;
		case 5:
			mime = "application/*";
			break;
		case 6:
			mime = "application/vnd.ms-excel";
			break;
		case 7:
			mime = "application/vnd.ms-powerpoint";
			break;
		case 8:
			mime = "application/msword";
			break;
		case 9:
			mime = "application/pdf";
			break;
		case 17:
			mime = "application/hwp";
			break;
		default:
			mime = "application/*";
			break;
		}
		
		return mime;
	}
	
	public void openFile(File file, String mime){
		try {
		    // Image files open in the in-app ImageViwer with path and name extras; other files go
		    // to an external viewer.
		    if(FileUtil.isImageFile(file.getName())){
		    	Intent intent = new Intent(AppConfig.getContext(), ImageViwer.class);
				intent.putExtra("path", file.getCanonicalPath());
				intent.putExtra("name", file.getName());
				startActivity(intent);
		    }else{
			    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					String mimeType = MimeTypeMap.getSingleton()
							.getMimeTypeFromExtension(file.getName().substring(file.getName().lastIndexOf(".") + 1));
					if (mimeType == null) mimeType = mime;
					Uri fileUri = FileProvider
							.getUriForFile(getApplicationContext(), getPackageName() + ".fileProvider", file);
					intent.setDataAndType(fileUri, mimeType);
					intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				} else {
					intent.setDataAndType(Uri.fromFile(file), mime);
				}
				startActivity(intent);
		    }
			
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			Log.d("AtSmart", "MessageDetail runAttach finnaly f:"+file.getPath());
			TempFileManager tempManager = TempFileManager.getInstance(this);
			try {
				tempManager.registerFile(file.getPath());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
    
	/**
	 * Collects the attachments that are not yet in this message's folder. If any remain, a
	 * full-screen FileDownloadDialog gets this activity and that list; otherwise a top toast says
	 * every file is already present.
	 */
	public void showDownloadDialog(){
		ArrayList<AttachedFile> arr = new ArrayList<AttachedFile>();
		for(AttachedFile item : attachments) {
			String fileName = item.fileName;
			String filePath =  Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + "AtSmart" + File.separator + "MessageAttach" + File.separator + msgId + File.separator+fileName;
			File outPutFile = new File(filePath);
			if(!outPutFile.exists()) arr.add(item);
		}
		
		AppConfig.writeLog(getApplicationContext(), "AtSmart", "CustomDialogFileDownloadStyle show. arr size:" + arr.size(), 0);
		
		if (arr != null && arr.size() > 0) {
			FileDownloadDialog customProgressDialog = new FileDownloadDialog(MessageDetailViewCustom.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			customProgressDialog.show();
			customProgressDialog.setOwner(MessageDetailViewCustom.this);
			customProgressDialog.setDownloadList(msgId, arr);
		} else {
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup)findViewById(R.id.custom_toast_layout));
			
			TextView text = (TextView)layout.findViewById(R.id.tv);
			text.setTypeface(AppConfig.getTypeface());
			text.setText(getString(R.string.message_view_exists_file_entire));
			
			Toast toast = new Toast(MessageDetailViewCustom.this);
			toast.setGravity(Gravity.TOP, 0, AppConfig.getToastOffset(MessageDetailViewCustom.this));
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(layout);
			toast.show();
		}
	}
	
	public void downloadAttachment(AttachedFile file){
		try {
			String fileName = file.fileName;
			// This local variable shadows the field. The lookup path uses the viewed message's
			// folder (this.msgId), while the downloader gets the attachment's own id, which for
			// parsed tokens may name another message.
			String msgId = file.msgId;
			String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + "AtSmart" + File.separator + "MessageAttach" + File.separator + this.msgId + File.separator+file.fileName;
			File outPutFile = new File(filePath);
			// A file already on disk opens at once; otherwise a cancellable 0–100 progress dialog
			// with AttachCancelListener is shown and a downloader is created for the file.
			if(outPutFile.exists()){
				openAttachment(filePath);
			}else{
				progressDialog = new ProgressDialog(MessageDetailViewCustom.this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setCancelable(true);
				progressDialog.setMessage(getString(R.string.message_download));
				progressDialog.setMax(100);
				progressDialog.setProgress(0);
				progressDialog.show();
				progressDialog.setOnCancelListener(new AttachCancelListener(this));
				downloadTask = new AttachDownloader(MessageDetailViewCustom.this, msgId, fileName); 
			}
		} catch (Exception e) {
			handleError(e);
		}
	}
	
	@Override
	public void onClick(View v) {
		try{
			// Views are matched by identity against the fields set in onCreate; a view that
			// matches none is ignored.
			if(v == senderNext){
				Intent intent = new Intent(AtSmartManager.getAppContext(), SendMessageView.class);
				intent.putExtra("receivers", receiverKey);	    		
				startActivity(intent);
				// Opening the compose screen finishes this screen, so returning from it goes back
				// past this message.
				finish();
			}else if(v == closeButton){
				finish();
			}else if(v == deleteButton){
				ConfirmDialog confirmDialog = new ConfirmDialog(MessageDetailViewCustom.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				confirmDialog.show();
				confirmDialog.setTexts(getString(R.string.message_view_delete_alert), getString(R.string.cancel), getString(R.string.delete));
				// The confirm dialog reports its choice to handler with code 1. Deletion itself is
				// not done here.
				confirmDialog.setHandler(handler, 1);
				
			}else if(v == replyIcon){
				// With the constant 21 the reply icon opens SendMessageView addressed to the
				// sender, with this msgId as the "reple" extra, and closes this screen.
				switch (21) {
				case 21:
					Intent i = new Intent(getApplicationContext(), SendMessageView.class);
					i.putExtra("receivers", receiverKey);
					i.putExtra("reple", msgId);
					startActivity(i);
					finish();
					break;
				default:
					moreOptionsShown = (moreOptionsShown == false) ? true : false;
					if(moreOptionsShown){
						moreOptionList.setVisibility(View.VISIBLE);
					}else{
						moreOptionList.setVisibility(View.GONE);
					}
					break;
				}
			} else if(v == receiverDown){
				// Flips between one and three recipient lines and swaps the arrow icon to match.
				expanded = (expanded == false) ? true : false;
				if (expanded == false) {
					receiverName.setMaxLines(1);
					receiverDown.setImageResource(R.drawable.svg_btn_message_tag_open);
					AppConfig.writeLog(getApplicationContext() , "AtSmart", "[MessageDetailViewCustom] expand open", 0);
				}else{
					receiverName.setMaxLines(3);
					receiverDown.setImageResource(R.drawable.svg_btn_message_tag_close);
					AppConfig.writeLog(getApplicationContext() , "AtSmart", "[MessageDetailViewCustom] expand close", 0);
				}

			} else if(v == replyButton) {
				// The three option buttons only log and hide the options list.
				AppConfig.writeLog(getApplicationContext(), "AtSmart", "[MessageDetailViewCustom] reply click",0);
				moreOptionsShown = false;
				moreOptionList.setVisibility(View.GONE);
			} else if(v == replyEntireButton) {
				AppConfig.writeLog(getApplicationContext(), "AtSmart", "[MessageDetailViewCustom] replyEntire click",0);
				moreOptionsShown = false;
				moreOptionList.setVisibility(View.GONE); 
			} else if(v == forwardButton) {
				AppConfig.writeLog(getApplicationContext(), "AtSmart", "[MessageDetailViewCustom] forward click",0);
				moreOptionsShown = false;
				moreOptionList.setVisibility(View.GONE); 
			} else if(v == attachDownload){
				AppConfig.writeLog(getApplicationContext(), "AtSmart", "[MessageDetailViewCustom] download all",0);
				ConfirmDialog confirmDialog = new ConfirmDialog(MessageDetailViewCustom.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				confirmDialog.show();
				confirmDialog.setTexts(getString(R.string.message_view_download_start), getString(R.string.cancel), getString(R.string.ok));
				// The download-all confirmation reports to handler with code 256.
				confirmDialog.setHandler(handler, 256);
			} else if(v == attachImage) {
				// Opens default.png from this message's folder in ImageViwer without checking that
				// it exists, then registers the path with TempFileManager.
				File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + "AtSmart" + File.separator + "MessageAttach" + File.separator + msgId + File.separator + "default.png");
				Intent intent = new Intent(AppConfig.getContext(), ImageViwer.class);
				intent.putExtra("path", file.getCanonicalPath());
				intent.putExtra("name", file.getName());
				startActivity(intent);
				Log.d("AtSmart", "MessageDetail message_view_attach_image click f:"+file.getCanonicalPath());
				TempFileManager tempManager = TempFileManager.getInstance(this);
				try {
					tempManager.registerFile(file.getCanonicalPath());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e){
			handleError(e);	
		}		
	}	
	
	/**
	 * Shifts by 10 bits while the size exceeds 1 MiB, then counts one more step past 1 KiB.
	 * 5,000,000 shifts once to 4882, counter reaches 2, and 4882/1024 prints as "5 MB"; 2048
	 * prints as "2 kB". Sizes up to 1024 print as plain bytes, so 500 shows as "500  B".
	 */
	public String formatSize(long size) {
		int counter = 0;
		while (size > 1048576) {
			size = size >> 10;
			counter++;
		}
		// Exactly 1048576 does not enter the loop but is above 1024, so counter becomes 1 and
		// 1048576/1024 prints as "1024 kB".
		if (size > 1024) {
			counter++;
		} else {
			return String.format("%d %cB", size, " kMGTPE".charAt(counter));
		}
		
		return String.format("%.0f %cB", (float) size / 1024, " kMGTPE".charAt(counter));
	}
}
