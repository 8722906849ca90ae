package kr.co.zalsania.attalk.talk;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.control.filebrowser.FileBrowser;
import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.base.util.StringUtil;
import kr.co.zalsania.attalk.base.view.MessengerActivity;
import kr.co.zalsania.attalk.resource.EmoticonManager;
import kr.co.zalsania.attalk.resource.popupmenu.ZalsaniaPopupMenu;
import kr.co.zalsania.attalk.resource.popupmenu.ZalsaniaPopupMenuListener;
import kr.co.zalsania.attalk.service.MessageDefine;
import kr.co.zalsania.attalk.service.binder.MessengerActivityWithServiceBinder;
import kr.co.zalsania.attalk.service.binder.ServiceBinder;
import kr.co.zalsania.attalk.user.useraction.UserActionManager;

/**
 * This is the chat room screen. It handles clicks, upload completion, room deletion results, popup
 * menu choices and push-to-talk recording events for the room in roomId.
 */
public class TalkWindow extends MessengerActivityWithServiceBinder implements View.OnClickListener, AbsListView.OnScrollListener, TalkData.OnUploadCompleteListener, CustomDeleteRoomDialog.OnDeleteRoomResult, ZalsaniaPopupMenuListener, PttTalkingThread.OnPttRecordListener {
    protected TextView tvAttachAlbumTitle;
    protected TextView tvAttachVideoTitle;
    protected TextView tvAttachCameraTitle;
    protected TextView tvAttachFolderTitle;
    protected TextView tvAttachNoteTitle;
    protected ImageView svgAlbumIcon;
    protected ImageView svgVideoIcon;
    protected ImageView svgCameraIcon;
    protected ImageView svgFolderIcon;
    protected ImageView svgNoteIcon;
    protected String[] permissions;
    /**
     * This is static and shared by every TalkWindow. It may be null.
     */
    public static TalkNoteEventListener contentEventListener;
    protected RelativeLayout pttView;
    protected RelativeLayout btnPttSpeak;
    protected ImageView btnPttSpeakImage;
    protected RelativeLayout btnPttSpeakParent;
    protected ImageButton btnPttIcon;
    protected RelativeLayout iconPttSpeaker;
    protected long currentSpeakingTime;

    protected RelativeLayout emoticonPreviewLayout;
    protected TextView tvEmoticonPreview;
    protected ImageView btnEmoticonPreviewClose;

    protected Button btnOriginalRoomNameSettingOk;
    protected RelativeLayout originalRoomNamePopupTopLayout;
    protected ImageView svgRoomTitleClose;

    protected RelativeLayout searchBottomLayout;
    protected LinearLayout layoutTopSubSearchLayout;
    protected LinearLayout layoutTopSubNameLayout;
    protected ImageView btnSearchCancel;
    protected ImageView svgSearchDelete;
    protected ImageView svgSearchUp;
    protected ImageView svgSearchDown;
    ActivityResultLauncher<Intent> cameraLauncher;

    protected RelativeLayout attachFilesLayout;
    protected LinearLayout bottomArrowNewContent;
    protected LinearLayout bottomBar;
    protected ImageButton btnAddFile;
    protected ImageView btnClose;
    protected ImageButton btnEmoticon;
    protected ImageButton btnImportant;
    protected ImageView btnMoreOption;
    protected ImageView btnScrollBottomArrow;
    protected ImageButton btnScrollDownArrow;
    protected Button btnSearch;
    protected ImageView btnSearchStart;
    protected ImageButton btnSend;
    public EditText chatInput;
    public ListView chatOutput;
    protected RelativeLayout emoticonLayout;
    protected TextView resultCount;
    protected LinearLayout return_to_reply;
    public String roomId;
    protected EditText searchInput;
    protected TextView tvNewMessage;
    protected TextView tvNewSender;
    public String userIds;
    protected boolean isSearchMode = false;
    protected boolean isEmoticonMode = false;
    protected TalkAdapter talkAdapter = null;
    protected String mCurrentPicUri = null;
    protected TalkData currentReplyTalk = null;
    public ActivityResultLauncher<Intent> mediaLauncher;
    public ActivityResultLauncher<Intent> videoLauncher;
    public ActivityResultLauncher<Intent> fileBrowserLauncher;
    public Handler uploadHandler;
    protected String currentPttSpeakingMsgId;
    protected String currentPttSpeakingDate;
    protected boolean isPttRecording;
    protected Toast currentPttToast;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 99 answers the camera request made on each camera click, and 3001 answers the PTT
        // speak request. Only the first grant result is checked, and a denial does nothing.
        if (requestCode == 99) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                String folderPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "AtSmart" + File.separator + "picture";
                File folder = new File(folderPath);
                try {
                    if (!folder.exists()) {
                        Log.d("TalkWindowTAG", "Create directory(" + folder.mkdirs() + ") : " + folder.getPath());
                    }
                } catch (Exception e) {
                    Log.e("TalkWindowTAG", "REQUEST_CODE_CAMERA", e);
                }
                String imgName = StringUtil.getNowDateTime() + ".jpg";
                Uri imgUri = Uri.fromFile(new File(folderPath, imgName));
                // This keeps a plain filesystem path, not a URI string, for the photo the camera
                // should write.
                this.mCurrentPicUri = imgUri.getPath();

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File cameraImgFile = new File(imgUri.getPath());
                try {
                    // If creation fails, the error is only logged and the capture intent is still
                    // built for the same path.
                    cameraImgFile.createNewFile();
                } catch (IOException e) {
                    Log.e("TalkWindowTAG", "Create new file", e);
                }
                // The authority must equal the one declared for the app's FileProvider, or
                // getUriForFile throws and the click handler never runs.
                Uri fileUri = FileProvider.getUriForFile(
                        getApplicationContext(),
                        getApplicationContext().getPackageName() + ".provider",
                        cameraImgFile);

                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // With no app able to capture, nothing is launched, but mCurrentPicUri and the
                // created file are left in place.
                if (intent.resolveActivity(getApplicationContext().getPackageManager()) != null) {
                    MessengerActivity.setWaitForResult();
                    cameraLauncher.launch(intent);
                }
            }
        } else if (requestCode == 3001) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                processRecordPTT();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Any exception from a click is logged and swallowed, so a failing action leaves the
        // screen open.
        try {
            if (v.equals(this.btnSend)) {
                // While an emoticon preview is visible, Send sends the emoticon only. Any typed
                // text stays in chatInput.
                if (this.emoticonPreviewLayout.isShown()) {
                    Log.d("TalkWindowTAG", "[TalkWindow] onClick Emoticon select Exist send");
                    this.sendEmoticon();
                    this.emoticonPreviewLayout.setVisibility(View.GONE);
                    this.setSendButtonFocussed();
                } else {
                    Log.d("TalkWindowTAG", "[TalkWindow] onClick sendChat");
                    this.sendChat();
                }
            } else if (v.equals(this.btnAddFile)) {
                this.hideKeyboard();
                if (this.emoticonLayout.isShown()) {
                    this.emoticonLayout.setVisibility(View.GONE);
                    this.isEmoticonMode = false;
                }
                this.showHidePttView(false);
                if (this.attachFilesLayout.isShown()) {
                    this.attachFilesLayout.setVisibility(View.GONE);
                } else {
                    this.attachFilesLayout.setVisibility(View.VISIBLE);
                }

            } else if (v.equals(this.btnEmoticon)) {
                this.hideKeyboard();
                this.showHidePttView(false);
                if (this.attachFilesLayout.isShown()) {
                    this.attachFilesLayout.setVisibility(View.GONE);
                }
                if (this.emoticonLayout.isShown()) {
                    this.emoticonLayout.setVisibility(View.GONE);
                    this.isEmoticonMode = false;
                } else {
                    // The panel is not shown here. It opens when the handler receives
                    // MSG_EMOTICON_POPUP 100 ms later, after the keyboard hide has been issued.
                    this.uploadHandler.sendEmptyMessageDelayed(MessageDefine.MSG_EMOTICON_POPUP, 100L);
                }
            } else if (v.equals(this.btnImportant)) {
                this.btnImportant.setSelected(!this.btnImportant.isSelected());
            } else if (v.equals(this.btnMoreOption)) {
                this.hideKeyboard();

                ZalsaniaPopupMenu menu = ZalsaniaPopupMenu.CreatePopupMenu(getApplicationContext(), this);
                menu.addMenu("sumview", getString(kr.co.zalsania.attalk.resource.R.string.sumview), false, false);
                // The album entry is offered only when the room has image content
                ArrayList list = Database.instance().selectChatImageContent(this.roomId);
                Log.d("TalkDatabaseTAG", "size : " + list.size());
                if (list.size() > 0) {
                    menu.addMenu("album", getString(kr.co.zalsania.attalk.resource.R.string.albumview), false, false);
                }
                menu.addMenu("member", getString(kr.co.zalsania.attalk.resource.R.string.userslist), false, false);
                menu.addMenu("addUser", getString(kr.co.zalsania.attalk.resource.R.string.chat_adduser), false, false);
                menu.addMenu("roomName", getString(kr.co.zalsania.attalk.resource.R.string.chat_roomname), false, false);
                menu.addMenu("background", getString(kr.co.zalsania.attalk.resource.R.string.chat_option_background_color), false, false);
                menu.addMenu("out", getString(kr.co.zalsania.attalk.resource.R.string.delRoom), false, false);
                menu.popup(v);

            } else if (v.equals(this.btnClose)) {
                this.hideKeyboard();
                this.isSearchMode = false;
                // The adapter's search state is ended before the window closes.
                this.talkAdapter.SearchEnd();
                finish();
            } else if (v.equals(this.btnSearchStart)) {
                this.bottomArrowNewContent.setVisibility(View.GONE);
                this.searchBottomLayout.setVisibility(View.VISIBLE);
                this.layoutTopSubSearchLayout.setVisibility(View.VISIBLE);
                this.layoutTopSubNameLayout.setVisibility(View.GONE);
                this.bottomBar.setVisibility(View.GONE);
                this.emoticonLayout.setVisibility(View.GONE);
                this.isSearchMode = true;
                btnScrollDownArrow.setVisibility(View.GONE);

                // Both search arrows start disabled each time search mode is entered.
                this.svgSearchUp.setEnabled(false);
                this.svgSearchDown.setEnabled(false);

                this.tvEmoticonPreview.setText("");
                this.emoticonPreviewLayout.setVisibility(View.GONE);
                this.hideKeyboard();
                this.setSendButtonFocussed();
            } else if (v.equals(this.btnSearch)) {
                btnScrollDownArrow.setVisibility(View.GONE);
                this.searchData();
                this.hideKeyboard();
            } else if (v.equals(this.tvNewMessage) || v.equals(this.tvNewSender) || v.equals(btnScrollDownArrow) || v.equals(btnScrollBottomArrow)) {
                // This jumps to the last row of the list and hides both "new content" indicators.
                this.chatOutput.setSelection(this.chatOutput.getAdapter().getCount() - 1);
                this.bottomArrowNewContent.setVisibility(View.GONE);
                btnScrollDownArrow.setVisibility(View.GONE);
            } else if (v.equals(this.svgSearchUp)) {
                this.searchUp();
            } else if (v.equals(this.svgSearchDown)) {
                this.searchDown();
            } else if (v == this.svgSearchDelete) {
                this.searchInput.setText("");
                this.svgSearchDelete.setVisibility(View.GONE);
            } else if (v.equals(this.btnSearchCancel)) {
                if (this.isSearchMode) {
                    this.searchBottomLayout.setVisibility(View.GONE);
                    this.layoutTopSubSearchLayout.setVisibility(View.GONE);
                    this.layoutTopSubNameLayout.setVisibility(View.VISIBLE);
                    this.bottomBar.setVisibility(View.VISIBLE);
                    this.emoticonLayout.setVisibility(View.GONE);
                    this.isSearchMode = false;
                    this.talkAdapter.SearchEnd();
                    this.resultCount.setText("");
                    this.searchInput.setText("");

                }
            } else if (v == this.btnEmoticonPreviewClose || v == this.emoticonPreviewLayout) {
                if (this.emoticonPreviewLayout.isShown()) {
                    this.tvEmoticonPreview.setText("");
                    this.emoticonPreviewLayout.setVisibility(View.GONE);
                }
                this.setSendButtonFocussed();
            } else if (v == this.svgAlbumIcon || v == this.tvAttachAlbumTitle) {
                this.attachFilesLayout.setVisibility(View.GONE);
                MessengerActivity.setWaitForResult();
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                mediaLauncher.launch(intent);

            } else if (v == this.svgVideoIcon || v == this.tvAttachVideoTitle) {
                this.attachFilesLayout.setVisibility(View.GONE);
                MessengerActivity.setWaitForResult();
                Intent intent = new Intent();
                intent.setType("video/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);

                videoLauncher.launch(intent);

            } else if (v == this.svgCameraIcon || v == this.tvAttachCameraTitle) {
                this.attachFilesLayout.setVisibility(View.GONE);
                // The camera is never opened directly. Capture starts from the permission callback
                // with request code 99.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 99);

            } else if (v == this.svgFolderIcon || v == this.tvAttachFolderTitle) {
                this.attachFilesLayout.setVisibility(View.GONE);
                Intent intent = new Intent(this.getApplicationContext(), FileBrowser.class);
                fileBrowserLauncher.launch(intent);
            } else if (v.equals(this.svgNoteIcon) || v.equals(this.tvAttachNoteTitle)) {
                // With no listener registered, the note entry does nothing.
                if (contentEventListener != null) {
                    contentEventListener.onNewNote(this.roomId);
                }
            } else if (v == this.btnOriginalRoomNameSettingOk) {
                Intent intent = new Intent(this.getApplicationContext(), TalkRoomName.class);
                intent.putExtra("RoomId", this.roomId);
                intent.putExtra("type", 1);
                startActivity(intent);
            } else if (v == this.svgRoomTitleClose) {
                this.originalRoomNamePopupTopLayout.setVisibility(View.GONE);
            } else if (v.equals(this.return_to_reply)) {
                this.return_to_reply.setVisibility(View.GONE);
                // The tag holds the chat id to jump back to when leaving a reply view.
                setChatSelection((String) this.return_to_reply.getTag());
            } else if (v.equals(btnPttIcon)) {
                showHidePttView(!btnPttIcon.isSelected());
            } else if (v.equals(btnPttSpeak)) {
                onPttSpeakSelected(!btnPttSpeak.isSelected());
            }
        } catch (Exception e) {
            Log.e("TalkWindowTAG", e.getMessage(), e);
        }
    }

    /**
     * Opening the PTT view closes the attach and emoticon panels. Closing it while speaking ends
     * the session through onPttSpeakSelected(false), so the completion is sent.
     */
    public void showHidePttView(boolean show) {
        if (show) {
            if (attachFilesLayout.isShown()) {
                attachFilesLayout.setVisibility(View.GONE);
            }
            if (emoticonLayout.isShown()) {
                emoticonLayout.setVisibility(View.GONE);
                this.isEmoticonMode = false;
            }
            btnPttIcon.setSelected(true);
            pttView.setVisibility(View.VISIBLE);
            this.hideKeyboard();
        } else {
            btnPttIcon.setSelected(false);
            pttView.setVisibility(View.GONE);
            // Only an active speak selection is ended, so hiding an idle PTT view sends nothing.
            if (btnPttSpeak.isSelected()) {
                onPttSpeakSelected(false);
            }
        }
    }

    @Override
    public void onStartRecord(String s) {
        // Only events for the session started by processRecordPTT change the recording flag;
        // events for any other message id are ignored.
        if (s.equals(currentPttSpeakingMsgId)) {
            isPttRecording = true;
        }
    }

    @Override
    public void onStopRecord(String s) {
        Log.d("PttListener", "onStopRecord : "+s+" == "+currentPttSpeakingMsgId);
        if (s.equals(currentPttSpeakingMsgId)) {
            isPttRecording = false;
            // Clearing the id here means a later release of the speak button finds no id and sends
            // neither the completion chat nor WKTK_STOP_PTT for this session.
            currentPttSpeakingMsgId = null;

        }
    }

    @Override
    public void onStartPlay(String s) {
        Log.d("PttPlayStatus", "onStartPlay3");
    }

    @Override
    public void onStopPlay(String s) {
        Log.d("PttPlayStatus", "onStopPlay3");
    }

    @Override
    public void onForceStopRecord(String msgId) {
        Log.d("PttPlayStatus", "onForceStopRecord");
        // A forced stop is handled exactly like a normal stop for the same id.
        onStopRecord(msgId);
    }

    public void processRecordPTT() {
        // A pending "cannot start" toast from an earlier refused attempt is cancelled before a new
        // session starts.
        if (currentPttToast != null) {
            currentPttToast.cancel();
            currentPttToast = null;
        }
        currentPttSpeakingDate = StringUtil.getNowDateTime();
        currentSpeakingTime = System.currentTimeMillis();
        // The message id is my id, an underscore and the start date-time. It is kept here and in
        // the static UserActionManager fields so other screens see the same session.
        currentPttSpeakingMsgId = UserActionManager.currentPttVoiceMessageMsgId = BaseDefine.getMyId() + "_" + currentPttSpeakingDate;
        UserActionManager.currentPttVoiceMessageRoomId = roomId;
        // Fields are tab-separated and the command ends with a form feed. isPttRecording is not
        // set here; it waits for onStartRecord with this id.
        ServiceBinder.sendMessageToViews(MessageDefine.TYPE_SEND_PTT_MESSAGE, "WKTK_START_PTT\t" + roomId + "\t" + currentPttSpeakingMsgId + "\t" + userIds + "\f",
                0, 0);
    }

    public void onPttSpeakSelected(boolean isSpeakSelected) {
        btnPttSpeak.setSelected(isSpeakSelected);
        btnPttSpeakParent.setSelected(isSpeakSelected);
        btnPttSpeakImage.setSelected(isSpeakSelected);
        iconPttSpeaker.setSelected(isSpeakSelected);

        if (isSpeakSelected) {
            // Speaking is refused while a recording is active or playback is running. The four
            // views are then reverted so they stay in step.
            if (isPttRecording || Push2TalkAdapter.isPlaying(this)) {
                currentPttToast = Toast.makeText(this, getString(kr.co.zalsania.attalk.resource.R.string.cannot_start_speak_ptt), Toast.LENGTH_SHORT);
                currentPttToast.show();
                btnPttSpeak.setSelected(!isSpeakSelected);
                btnPttSpeakParent.setSelected(!isSpeakSelected);
                btnPttSpeakImage.setSelected(!isSpeakSelected);
                iconPttSpeaker.setSelected(!isSpeakSelected);
            } else {
                // The result arrives in onRequestPermissionsResult with code 3001, and recording
                // starts only if the first entry was granted.
                ActivityCompat.requestPermissions(this,
                        permissions,
                        3001);
            }

        } else {
            Log.d("Speaker", "speakEnd : " + currentPttSpeakingMsgId );
            if (currentPttSpeakingMsgId != null) {
                int speakingTime = PttTalkingThread.getInstance().getPlayTime(currentPttSpeakingMsgId);
                String speakingDate = StringUtil.getNowDateTime();
                this.sendChat("ptt://complete/" + currentPttSpeakingMsgId + "/" + speakingTime, currentPttSpeakingMsgId, currentPttSpeakingDate);
                int currentPort = Push2TalkAdapter.getCurrentSpeakingPort(this);
                Log.d("Speaker", "currentPort : " + currentPort );
                // WKTK_STOP_PTT is sent only when a speaking port above zero is known. The user
                // action below is sent either way.
                if (currentPort > 0) {
                    ServiceBinder.sendMessageToViews(MessageDefine.TYPE_SEND_PTT_MESSAGE, "WKTK_STOP_PTT\t" + currentPort + "\t" + currentPttSpeakingMsgId + "\f",
                            0, 0);
                }
                String[] msg = {currentPttSpeakingMsgId, BaseDefine.getMyId(), roomId};
                ServiceBinder.sendMessageToViews(MessageDefine.MSG_USER_ACTION, msg, 12, 0);
            }
        }

    }

    /**
     * Sends the previewed emoticon text, optionally behind a reply header. The preview is cleared
     * first, and the File stored as its tag is recorded as a recent emoticon.
     */
    public boolean sendEmoticon() {
        CharSequence str = this.tvEmoticonPreview.getText();

        this.tvEmoticonPreview.setText("");

        Log.d("TalkWindowTAG", "ChatMessage : " + str);

        EmoticonManager.instance().addRecent((File) this.tvEmoticonPreview.getTag());

        if (this.currentReplyTalk != null) {
            String replyMsg = this.currentReplyTalk.talkContent;
            // For attachment content only the text after the last backslash is quoted. For
            // example, "...\report.pdf" becomes "report.pdf". With no backslash, lastIndexOf gives
            // -1 and the whole string is kept.
            if (replyMsg.indexOf("ATTACH") >= 0) {
                replyMsg = replyMsg.substring(replyMsg.lastIndexOf('\\') + 1);
            }
            // The quoted text is capped at 100 characters so the header stays short.
            if (replyMsg.length() > 100)
                replyMsg = replyMsg.substring(0, 100);
            // Reply header: <REPLY chatId|talkerId|talkDate^talkerName^quoted text!#%>
            str = "<REPLY " + this.currentReplyTalk.chatId + "|" + this.currentReplyTalk.talkerId + "|"
                    + this.currentReplyTalk.talkDate + "^" + this.currentReplyTalk.talkerName + "^" + replyMsg + "!#%>" + str;
            this.showReply(this.currentReplyTalk, false);
        }
        // Ordinary messages pass no id or date. Only the PTT completion supplies its own.
        return this.sendChat(str, null, null);
    }

    public boolean sendChat() {
        // Without an input field nothing is sent and false is returned.
        if (this.chatInput == null)
            return false;
        CharSequence str = this.chatInput.getText();

        this.chatInput.setText("");

        // This reply wrapping must stay identical to the one in sendEmoticon so both kinds of
        // message carry the same header format.
        if (this.currentReplyTalk != null) {
            String replyMsg = this.currentReplyTalk.talkContent;
            if (replyMsg.indexOf("ATTACH") >= 0) {
                replyMsg = replyMsg.substring(replyMsg.lastIndexOf('\\') + 1);
            }
            if (replyMsg.length() > 100)
                replyMsg = replyMsg.substring(0, 100);
            str = "<REPLY " + this.currentReplyTalk.chatId + "|" + this.currentReplyTalk.talkerId + "|"
                    + this.currentReplyTalk.talkDate + "^" + this.currentReplyTalk.talkerName + "^" + replyMsg + "!#%>" + str;
            this.showReply(this.currentReplyTalk, false);
        }
        return this.sendChat(str, null, null);
    }
}
