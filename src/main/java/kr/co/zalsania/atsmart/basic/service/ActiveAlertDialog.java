/*
 * Shows an incoming-message alert that can appear over the lock screen and turn the screen on,
 * filled from the launching intent's TITLE, MESSAGE, RoomId and userId extras. onCreate and
 * onNewIntent follow the same steps: an attachment message becomes a file-name notice, line breaks
 * in the title become spaces, and a message that is exactly one known emoticon code becomes a
 * generic label. The sender picture comes from AppFonts' cached bitmap, a default picture for the
 * note room, or a background ProfileLoadTask. A message is posted to a DismissHandler 3000 ms
 * after creation.
 */
package kr.co.zalsania.atsmart.basic.service;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Map;

import kr.co.zalsania.atsmart.basic.AppFonts;
import kr.co.zalsania.atsmart.basic.AtSmartManager;
import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.attalk.resource.control.CircleImageView;
import kr.co.zalsania.atsmart.basic.util.AttachmentUtil;
import kr.co.zalsania.atsmart.basic.view.BaseActivity;

public class ActiveAlertDialog extends BaseActivity {
    private TextView titleView;
    private TextView messageView;
    CircleImageView userImageView;

    /**
     * Messages sent to this handler are handled on the main thread, since it is bound to the main
     * looper.
     */
    public Handler handler = new UiHandler(this, Looper.getMainLooper());
    Bitmap profileBitmap = null;
    String userId = "";
    Html.ImageGetter imageGetter = new HtmlImageGetter(this);

    /**
     * Reverse lookup in the emoticon map: returns the first key whose value equals value, or an
     * empty string when the map is null or nothing matches. If values repeat, the map's iteration
     * order decides which key is returned.
     */
    String getKeyByValue(String value) {
        if (AppFonts.emoticonMap != null) {
            for (Map.Entry<String, String> entry : AppFonts.emoticonMap
                    .entrySet()) {
                if (entry.getValue().equals(value)) {
                    return entry.getKey();
                }
            }
        }

        return "";
    }

    /**
     * AsyncTask.execute(Runnable) runs the task on AsyncTask's shared serial executor, so loads
     * for successive alerts run one after another, off the UI thread.
     */
    private void loadProfileImage(){
        AsyncTask.execute(new ProfileLoadTask(this));
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature must come before setContentView, or Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		
		setContentView(R.layout.alert_active_message);
		// These flags let the alert show over the keyguard and wake the screen, with the wallpaper
		// drawn behind the window.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		 messageView = (TextView) findViewById(R.id.active_detailMessage);
		
		 String title = getIntent().getStringExtra("TITLE");
		 String message = getIntent().getStringExtra("MESSAGE");
		 String roomId = getIntent().getStringExtra("RoomId");
		 
		 // Only messages that begin with the attachment scheme are rewritten, into the file name
		 // AttachmentUtil extracts plus an arrival notice.
		 if (message != null && message.indexOf("ATTACH://") == 0) { // 파일 도착 메시지
			 message = AttachmentUtil.getFileName(message) + " 파일이 도착했습니다.";
		 }

		 userId = getIntent().getStringExtra("userId");

		 userImageView = (CircleImageView)findViewById(R.id.active_detailUserImage);
		 // A cached bitmap is shown at once. Without one, the note room gets the bundled default
		 // picture and every other room starts a background load.
		 if (AppFonts.getProfileImage(userId) ==null) {
			 if("note".equals(roomId)){
				 userImageView.setImageResource(R.drawable.img_profile_72x72);
			 } else {
				 loadProfileImage();
			 }
		 } else {
			 if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.JELLY_BEAN ) {
				 userImageView.setImageDrawable(toDrawable(AppFonts.getProfileImage(userId)));
			 } else {
				 userImageView.setImageDrawable(toDrawable(AppFonts.getProfileImage(userId)));
			 }
		 }


		 // Precondition: the intent must carry TITLE, because replaceAll on a null title throws a
		 // NullPointerException. HTML breaks and newlines both become single spaces.
		 String titleMsg = title.replaceAll("<br />", " ");
		 titleMsg = titleMsg.replaceAll("\n", " ");

         // Emoticon replacement is tried only for a logged-in user with a non-null emoticon map
         // and a non-empty RoomId other than "message" or "note". An empty map is filled first so
         // the lookup below has entries.
         if(AppFonts.isLoggedIn() && AppFonts.emoticonMap != null && roomId != null && roomId.equals("") != true &&
                 (roomId.equals("message") != true && roomId.equals("note") != true)) {
             if(AppFonts.emoticonMap.size() <= 0) {
                 AppFonts.loadEmoticons(AtSmartManager.getInstance());
             }

             // A message counts as an emoticon code only if it starts with '/' and its next '/' is
             // the last character. For example, "/smile/" gives idx 6 and length 7, so target is
             // the whole text. "/a/b" fails because idx 2 + 1 is not 4. A match against any map
             // value swaps in the emoticon label.
             if(message != null && message.equals("") != true && message.trim().equals("") != true && Character.toString(message.charAt(0)).equals("/")) {
                 int idx = message.indexOf("/", 1);
                 if(idx > 0 && (idx + 1) == message.length()) {
                     String target = message.subSequence(0, idx + 1).toString();
                     if(target != null) {
                         for(Map.Entry<String, String> entry : AppFonts.emoticonMap.entrySet()) {
                             if(target.equals(entry.getValue()) == true) {
                                 message = getString(R.string.emoticon);
                                 break;
                             }
                         }
                     }
                 }
             }
         }

		 messageView.setText(message);

		 titleView = (TextView) findViewById(R.id.active_alertDialogTitle);
		 titleView.setText(titleMsg);
	
		// Only onCreate creates this handler, so a new intent delivered through onNewIntent does
		// not restart the three-second delay.
		DismissHandler dismissHandler = new DismissHandler(this, Looper.getMainLooper());
		dismissHandler.sendEmptyMessageDelayed(0, 3000);
	}

	/**
	 * Passing the resources lets the drawable use the screen's density.
	 */
	public Drawable toDrawable(Bitmap bitmap){
		return new BitmapDrawable(getResources(), bitmap);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent makes later getIntent calls return this new intent, which the RoomId and
		// userId reads below depend on.
		setIntent(intent);
		 String title = intent.getStringExtra("TITLE");
		 String message = intent.getStringExtra("MESSAGE");
		 if (message != null && message.indexOf("ATTACH://") == 0) { // 파일 도착 메시지
			 message = AttachmentUtil.getFileName(message) + " 파일이 도착했습니다.";
		 }
		 // The TITLE precondition from onCreate applies here too.
		 String titleMsg = title.replaceAll("<br />", " ");
		 titleMsg = titleMsg.replaceAll("\n", " ");


         String roomId = getIntent().getStringExtra("RoomId");
         if(AppFonts.isLoggedIn() && AppFonts.emoticonMap != null && roomId != null && roomId.equals("") != true &&
         (roomId.equals("message") != true && roomId.equals("note") != true)) {
             if(AppFonts.emoticonMap.size() <= 0) {
                 AppFonts.loadEmoticons(AtSmartManager.getInstance());
             }

             if(message != null && message.equals("") != true && message.trim().equals("") != true && Character.toString(message.charAt(0)).equals("/")) {
                 int idx = message.indexOf("/", 1);
                 if(idx > 0 && (idx + 1) == message.length()) {
                     String target = message.subSequence(0, idx + 1).toString();
                     if(target != null) {
                         for (Map.Entry<String, String> entry : AppFonts.emoticonMap.entrySet()) {
                             if (target.equals(entry.getValue()) == true) {
                                 message = getString(R.string.emoticon);
                                 break;
                             }
                         }
                     }
                 }
             }
         }

         // These views were bound in onCreate, which has always run before onNewIntent can be
         // delivered.
         messageView.setText(message);
         titleView.setText(titleMsg);

        userId = getIntent().getStringExtra("userId");
        userImageView = (CircleImageView)findViewById(R.id.active_detailUserImage);
        if (AppFonts.getProfileImage(userId) ==null) {
            if("note".equals(roomId)){
                userImageView.setImageResource(R.drawable.img_profile_72x72);
            } else {
                loadProfileImage();
            }
        } else {
            if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.JELLY_BEAN ) {
                userImageView.setImageDrawable(toDrawable(AppFonts.getProfileImage(userId)));
            } else {
                userImageView.setImageDrawable(toDrawable(AppFonts.getProfileImage(userId)));
            }
        }
	}
}
