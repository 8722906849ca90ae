package kr.co.zalsania.attalk.talk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.base.util.ImageUtil;
import kr.co.zalsania.attalk.base.util.StringUtil;
import kr.co.zalsania.attalk.resource.EmoticonManager;
import kr.co.zalsania.attalk.resource.ResourceDefine;
import kr.co.zalsania.attalk.resource.control.CircleImageView;
import kr.co.zalsania.attalk.resource.control.CircleProgressDialog;
import kr.co.zalsania.attalk.resource.control.EmoticonTabButton;
import kr.co.zalsania.attalk.resource.control.FileImageView;
import kr.co.zalsania.attalk.resource.popupmenu.ZalsaniaPopupMenuListener;
import kr.co.zalsania.attalk.service.MessageDefine;
import kr.co.zalsania.attalk.service.binder.MessengerActivityWithServiceBinder;
import kr.co.zalsania.attalk.service.binder.ServiceBinder;
import kr.co.zalsania.attalk.talk.emoticon.EmoticonPagerAdapter;
import kr.co.zalsania.attalk.talk.talksubclass.UserImageManager;
import kr.co.zalsania.attalk.user.search.OrgUserRegisterActivity;

/**
 * This is the chat room screen. It owns the message list, the input, emoticons and the attachment
 * pickers, and handles service messages on the main thread.
 */
public class TalkWindow extends MessengerActivityWithServiceBinder implements View.OnClickListener, AbsListView.OnScrollListener, TalkData.OnUploadCompleteListener, CustomDeleteRoomDialog.OnDeleteRoomResult, ZalsaniaPopupMenuListener, PttTalkingThread.OnPttRecordListener {

    /**
     * This is static, so one listener is shared by every TalkWindow instance.
     */
    public static TalkNoteEventListener contentEventListener;
    protected LinearLayout bottomArrowNewContent;
    protected ImageButton btnScrollDownArrow;
    public EditText chatInput;
    public ListView chatOutput;
    protected RelativeLayout emoticonLayout;
    protected RelativeLayout emoticonPreviewLayout;
    protected ArrayList<EmoticonTabButton> emoticonTabButtons;
    protected ArrayList<TalkData> itemData;
    protected FileImageView ivEmoticonPreview;
    protected TextView lblTitle;
    protected UserImageManager photoManager;
    protected LinearLayout replyLayout;
    public String roomId;
    protected EditText searchInput;
    protected TextView tvEmoticonPreview;
    protected TextView tvNewMessage;
    protected TextView tvNewSender;
    public String userIds;
    protected CircleImageView userImage;
    public String userNames;
    protected boolean isEmoticonMode;
    protected TalkAdapter talkAdapter;
    protected TalkData contextMenuData;
    protected String originalRoomName;
    protected String myRoomName;
    protected boolean isDeleteRoom;
    protected boolean isLinkLongClick;
    protected CircleProgressDialog customProgressDialog;
    protected String mCurrentPicUri;
    protected int waitMsgType;
    protected final int MAX_LINES;
    protected Handler noteHandler;
    protected View.OnTouchListener mTouchEvent;
    public ActivityResultLauncher<Intent> mediaLauncher;
    public ActivityResultLauncher<Intent> videoLauncher;
    public ActivityResultLauncher<Intent> fileBrowserLauncher;
    public Handler uploadHandler;
    ActivityResultLauncher<Intent> cameraLauncher;
    protected String currentPttSpeakingMsgId;
    protected String currentPttSpeakingDate;
    protected boolean isPttRecording;
    protected Toast currentPttToast;
    protected final int REQUEST_RECORD_AUDIO_PERMISSION;
    protected String[] permissions;
    ActivityResultLauncher<Intent> searchUser;
    protected Timer dateViewTimer;
    /**
     * Zero means no scroll has been recorded since the window opened.
     */
    protected long lastScrollTime;
    protected TextView dateView;
    protected SimpleDateFormat scrollDateFormat;
    TimerTask timerTask;
    protected Handler handler;
    protected Handler emoticonHandler;
    protected ActivityResultLauncher<Intent> search;
    protected ActivityResultLauncher<Intent> autoDeletePopup;
    protected ActivityResultLauncher<Intent> memberPopup;
    public ActivityResultLauncher<Intent> contentViewLauncher;

    /**
     * Every launcher is registered here in the constructor because registerForActivityResult must
     * be called before the activity reaches STARTED. Registering any of them later, for example
     * from a click handler, throws at run time.
     */
    public TalkWindow() {
        this.isEmoticonMode = false;
        this.talkAdapter = null;
        this.contextMenuData = null;
        this.originalRoomName = "";
        this.myRoomName = "";
        this.isDeleteRoom = false;
        this.isLinkLongClick = false;
        this.customProgressDialog = null;
        this.mCurrentPicUri = null;
        this.waitMsgType = 0;
        this.MAX_LINES = 5;
        // When no contentEventListener is set, download results are ignored. A stored record for
        // 'C' and this chatId opens the document; otherwise the attached file goes to
        // onLongClickFile.
        this.noteHandler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                if (msg.what == MessageDefine.MSG_DOWNLOAD_RESULT) {
                    TalkData data = (TalkData) msg.obj;
                    File f;
                    if (TalkWindow.contentEventListener != null) {
                        f = Database.instance().selectPolaris('C', data.chatId);
                        Log.d("PolarisTalkAdapterTAG", "file : " + f);
                        if (f != null) {
                            TalkWindow.contentEventListener.openDocument(f, TalkWindow.this, data.chatId, TalkWindow.this.roomId);
                        } else {
                            f = data.getAttachFile();
                            TalkWindow.contentEventListener.onLongClickFile(f, 'C', data.chatId, TalkWindow.this.roomId);
                        }
                    }
                }
            }
        };
        // Action 0 is ACTION_DOWN. Returning false lets the EditText still handle the touch
        // itself, placing the cursor and showing the keyboard, while the search field's caret is
        // moved to its end.
        this.mTouchEvent = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                EditText e = (EditText) view;
                if (motionEvent.getAction() == 0) {
                    e.requestFocus();
                    TalkWindow.this.searchInput.setFocusable(true);
                    TalkWindow.this.searchInput.setSelection(TalkWindow.this.searchInput.length());
                }
                return false;
            }
        };

        // -1 is RESULT_OK. A single pick, either plain data or a ClipData with one item, goes
        // through onActivityResult(Uri). Two or more items are sent together through sendFiles.
        this.mediaLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {

            public void onActivityResult(ActivityResult result) {
                if (result.getResultCode() == -1) {
                    if (result.getData().getClipData() == null || result.getData().getClipData().getItemCount() == 1) {
                        Intent data = result.getData();
                        Uri uri;
                        if (result.getData().getClipData() == null) {
                            uri = data.getData();
                        } else {
                            uri = result.getData().getClipData().getItemAt(0).getUri();
                        }
                        Log.d("GifImg", "get1 : " + uri.toString());
                        TalkWindow.this.onActivityResult(uri);

                    } else {
                        int count = result.getData().getClipData().getItemCount();
                        Log.d("TalkImages", "count : " + count);
                        Uri[] uris = new Uri[count];

                        for (int i = 0; i < count; i++) {
                            uris[i] = result.getData().getClipData().getItemAt(i).getUri();
                            Log.d("GifImg", "get2 : " + uris[i].toString());
                        }

                        TalkWindow.this.sendFiles(uris, null);
                    }
                }
            }
        });
        // Only a non-null video Uri is passed on.
        this.videoLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result.getResultCode() == -1) {
                    if (result.getResultCode() == -1) {
                        Uri vUri = result.getData().getData();

                        if (vUri != null) {
                            Log.d("TalkWindowTAG", "videoLauncher uri:" + vUri.toString());
                            TalkWindow.this.onActivityResult(vUri);
                        }
                    }
                }
            }
        });
        // The file browser returns its choice in the "PATH" extra. Image files have their
        // orientation checked before being passed on, and a missing file only shows a toast.
        this.fileBrowserLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result.getResultCode() == RESULT_OK) {
                    String filePath = result.getData().getStringExtra("PATH");
                    Log.d("TalkWindowTAG", "[TalkWindow] onActivityResult SELECT_FILE filePath:" + filePath);
                    File ff = new File(filePath);
                    if (ff.exists()) {
                        if (ImageUtil.checkTypeImageFile(ff.getName())) {
                            ImageUtil.checkOrientationImage(TalkWindow.this.getBaseContext(), ff);
                        }

                        TalkWindow.this.onActivityResult(filePath);
                    } else {
                        Toast.makeText(TalkWindow.this, TalkWindow.this.getString(kr.co.zalsania.attalk.resource.R.string.log_file_not_exist), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // All handlers here are bound to the main looper, so they may touch views. Any exception
        // in a branch is logged instead of propagating into the looper.
        this.uploadHandler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                try {
                    if (msg.what == MessageDefine.MSG_USER_DETAIL) {
                        ArrayList<String> array = (ArrayList<String>) msg.obj;
                        if (TalkWindow.this.customProgressDialog != null && TalkWindow.this.customProgressDialog.isShowing()) {
                            TalkWindow.this.customDialog(false);
                        }

                        // This drops any queued MSG_REQUEST_USER_DETAIL_FAIL, so the failure toast
                        // does not follow a reply that has already arrived.
                        TalkWindow.this.uploadHandler.removeMessages(MessageDefine.MSG_REQUEST_USER_DETAIL_FAIL);
                        // Replies with fewer than 5 fields are ignored. Shorter replies are padded
                        // with "" up to 9 entries so that indexes 6 and 7 exist. For example, 5
                        // fields gain four empty strings.
                        if (array.size() >= 5) {
                            while (array.size() < 9) {
                                array.add("");
                            }

                            String userId = (String) array.get(0);
                            String userName = (String) array.get(3);
                            String userPosition = (String) array.get(6);
                            String userClass = (String) array.get(2);
                            String userImageUrl = (String) array.get(7);
                            // The department is the third '#'-separated part of the name field, so
                            // "a#b#c" gives "c". With fewer than three parts this throws, and the
                            // outer catch logs it.
                            String depName = userName.split("#")[2];
                            ServiceBinder.sendMessageToViews(MessageDefine.MSG_POPUPUSERINFO, new String[]{userId, userName, depName, userPosition, userClass, userImageUrl}, 0, 0);
                        }
                    } else if (msg.what == MessageDefine.MSG_READ_COMPLETE_MSGID) {
                        String[] msgIds = (String[]) msg.obj;
                        String SendMsgId = msgIds[0];
                        String userId = msgIds[1];
                        String SendDate = "";
                        // the message id is "<senderId>_<sendDate>"
                        if (SendMsgId != null && SendMsgId.indexOf("_") >= 0) {
                            // The date is everything after the first '_' of the message id, so
                            // "u1_123" gives "123". With no '_' the date stays "", and only items
                            // whose date compares at or below "" are updated.
                            SendDate = SendMsgId.substring(SendMsgId.indexOf("_") + 1);
                        }

                        // For each sent item that still lists this user as unread and is dated at
                        // or before the read date, the user is removed from unreadUserIds. The
                        // item handler is then told which chatId changed.
                        for (int a = 0; a < TalkWindow.this.talkAdapter.getCount(); ++a) {
                            if (TalkWindow.this.talkAdapter.getItem(a).unreadUserIds.indexOf(userId) >= 0 && TalkWindow.this.talkAdapter.getItem(a).sendComplete) {
                                Log.d("TalkWindowTAG", "[TalkWindow] handler MSG READ COMPLETE handler talkContent:" + TalkWindow.this.talkAdapter.getItem(a).talkContent + ", talkDate:" + TalkWindow.this.talkAdapter.getItem(a).talkDate + ", ReadComplete SendDate:" + SendDate + ", msgId:" + SendMsgId);

                                try {
                                    // Dates are compared as strings, so this ordering holds only
                                    // while both sides use the same fixed-width format.
                                    if (TalkWindow.this.talkAdapter.getItem(a).talkDate.compareTo(SendDate) <= 0) {
                                        TalkWindow.this.talkAdapter.getItem(a).unreadUserIds = StringUtil.makeString(StringUtil.getOtherIds(TalkWindow.this.talkAdapter.getItem(a).unreadUserIds, userId));
                                        Message newMessage = TalkWindow.this.talkAdapter.itemHandler.obtainMessage(MessageDefine.MSG_READ_COMPLETE, TalkWindow.this.talkAdapter.getItem(a).chatId);
                                        Log.d("SendReadComplete", "Send3");
                                        TalkWindow.this.talkAdapter.itemHandler.sendMessage(newMessage);
                                        Log.d("TalkWindowTAG", "[TalkWindow] handler MSG READ COMPLETE itemHandler send MsgId:" + TalkWindow.this.talkAdapter.getItem(a).chatId + ", userIds:" + TalkWindow.this.talkAdapter.getItem(a).unreadUserIds);
                                    }
                                } catch (Exception e) {
                                    Log.e("TalkWindowTAG", e.getMessage(), e);
                                }
                            }
                        }
                    } else if (msg.what == MessageDefine.MSG_USER_CHANGED) {
                        // The data array is, in order: user ids, user names, original room name
                        // and personal room name.
                        String[] data = (String[]) msg.obj;
                        TalkWindow.this.userIds = data[0];
                        TalkWindow.this.userNames = data[1];
                        int userCount = StringUtil.getChatRoomCount(TalkWindow.this.userNames);
                        TalkWindow.this.originalRoomName = data[2];
                        TalkWindow.this.myRoomName = data[3];
                        String roomName;
                        // Title precedence is: the personal name, then the original name, then the
                        // generic group label, then a name built from the members. Rooms whose id
                        // starts with "GROUP_" get the member count appended.
                        if (TalkWindow.this.myRoomName == null || TalkWindow.this.myRoomName.equals("")) {
                            if (TalkWindow.this.originalRoomName != null && !TalkWindow.this.originalRoomName.equals("")) {
                                roomName = TalkWindow.this.originalRoomName;
                                if (TalkWindow.this.roomId.startsWith("GROUP_")) {
                                    roomName = roomName + " " + userCount + TalkWindow.this.getString(kr.co.zalsania.attalk.resource.R.string.people);
                                }

                                TalkWindow.this.setTitle(roomName);
                                return;
                            }

                            Log.d("TalkWindowTAG", "[TalkWindow] handler MSG USER CHANGED RoomId:" + TalkWindow.this.roomId + ", userName:" + TalkWindow.this.userNames + ", user Count:" + userCount);
                            if (TalkWindow.this.roomId.startsWith("GROUP_")) {
                                TalkWindow.this.setTitle(TalkWindow.this.getString(kr.co.zalsania.attalk.resource.R.string.groupchat) + " " + userCount + TalkWindow.this.getString(kr.co.zalsania.attalk.resource.R.string.people));
                                return;
                            }

                            TalkWindow.this.setTitle(StringUtil.getChatRoomName(TalkWindow.this, TalkWindow.this.userNames, TalkWindow.this.userIds));
                        } else {
                            roomName = TalkWindow.this.myRoomName;
                            if (TalkWindow.this.roomId.startsWith("GROUP_")) {
                                roomName = roomName + " " + userCount + TalkWindow.this.getString(kr.co.zalsania.attalk.resource.R.string.people);
                            }

                            TalkWindow.this.setTitle(roomName);
                        }
                    } else if (msg.what == MessageDefine.MSG_COMPLETE) {
                        // This scrolls to the last row.
                        TalkWindow.this.chatOutput.setSelection(TalkWindow.this.talkAdapter.getCount() - 1);
                    } else if (msg.what == MessageDefine.MSG_EMOTICON_POPUP) {
                        TalkWindow.this.emoticonLayout.setVisibility(View.VISIBLE);
                        TalkWindow.this.isEmoticonMode = true;
                        // Opening the emoticon panel selects the first tab when there is one.
                        if (TalkWindow.this.emoticonTabButtons.size() > 0) {
                            Message newMessage = TalkWindow.this.emoticonHandler.obtainMessage(EmoticonTabButton.TAB_SELECTED);
                            newMessage.obj = TalkWindow.this.emoticonTabButtons.get(0);
                            TalkWindow.this.emoticonHandler.sendMessage(newMessage);
                        }
                    } else if (msg.what == MessageDefine.MSG_TALK_BOOKMARK) {
                        try {
                            String chatId = (String) msg.obj;
                            // arg1 0 clears the bookmark, and any other value sets it.
                            int icon = Integer.valueOf(msg.arg1);
                            Log.d("TalkWindowTAG", "[TalkWindow] handler AM_TALK_BOOKMARK start chatId:" + chatId + ", icon:" + icon);

                            // The search runs backwards from the newest item and stops at the
                            // first match.
                            for (int a = TalkWindow.this.talkAdapter.getCount() - 1; a > 0; --a) {
                                if (TalkWindow.this.talkAdapter.getItem(a).chatId.equals(chatId)) {
                                    if (icon == 0) {
                                        TalkWindow.this.talkAdapter.getItem(a).bookMarkStatus = "N";
                                    } else {
                                        TalkWindow.this.talkAdapter.getItem(a).bookMarkStatus = "Y";
                                    }

                                    Log.d("TalkWindowTAG", "[TalkWindow] handler AM_TALK_BOOKMARK i:" + a + ", replace bookmark icon:" + icon);
                                    break;
                                }
                            }

                            TalkWindow.this.talkAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            Log.e("TalkWindowTAG", e.getMessage(), e);
                        }
                    } else if (msg.what == MessageDefine.MSG_REFRESH_ITEM) {
                        try {
                            String chatId = (String) msg.obj;
                            Log.d("TalkWindowTAG", "[TalkWindow] handler AM AM_REFRESH_ITEM start chatId:" + chatId);

                            for (int a = TalkWindow.this.talkAdapter.getCount() - 1; a > 0; --a) {
                                if (TalkWindow.this.talkAdapter.getItem(a).chatId.equals(chatId)) {
                                    // A deleted message keeps its row, but its text is replaced.
                                    // The room summary is then refreshed with the current time and
                                    // last message.
                                    TalkWindow.this.talkAdapter.getItem(a).talkContent = TalkWindow.this.getString(kr.co.zalsania.attalk.resource.R.string.delete_chat);
                                    Log.d("TalkWindowTAG", "[TalkWindow] handler AM AM_REFRESH_ITEM i:" + a + ", replace content");
                                    break;
                                }
                            }

                            String xx = "" + StringUtil.getNowDateTime();
                            Database.instance().updateChatRoomInfo(TalkWindow.this.roomId, xx, TalkWindow.this.getLastMessage(), true);
                            TalkWindow.this.talkAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            Log.e("TalkWindowTAG", e.getMessage(), e);
                        }
                    } else if (msg.what == MessageDefine.MSG_ADD_TALK) {
                        try {
                            String chatId = (String) msg.obj;
                            Log.d("MSG_NEW_TALK", "[TalkWindow] handler AM ADD TALK start chatId:" + chatId);
                            // A null or empty chatId is ignored.
                            if (chatId == null || chatId.isEmpty()) {
                                return;
                            }

                            ArrayList<ArrayList<String>> array = Database.instance().selectChatData(chatId);
                            // Only a single matching row is handled. No rows, or more than one,
                            // leave the list untouched.
                            if (array.size() == 1) {
                                Log.d("MSG_NEW_TALK", "array.get(0).get(6) : " + array.get(0).get(6));

                                // An existing item with the same chatId is removed first, so a
                                // message delivered again replaces its row instead of duplicating
                                // it.
                                if (TalkWindow.this.itemData != null) {
                                    for (int a = 0; a < TalkWindow.this.itemData.size(); ++a) {
                                        if (TalkWindow.this.itemData.get(a).chatId.equals(array.get(0).get(0))) {
                                            TalkWindow.this.itemData.remove(a);
                                            break;
                                        }
                                    }
                                }

                                // Column 7 equal to "Y" marks an attached file.
                                boolean isFileAttached = false;
                                if (array.get(0).get(7) != null && array.get(0).get(7).equals("Y")) {
                                    isFileAttached = true;
                                }

                                // The constructor takes columns 0 to 6, then unread count 0, the
                                // attach flag, column 8 and column 10, in that order.
                                TalkData talkData = new TalkData(array.get(0).get(0), array.get(0).get(1), array.get(0).get(2), array.get(0).get(3), array.get(0).get(4), array.get(0).get(5), array.get(0).get(6), 0, isFileAttached, array.get(0).get(8), array.get(0).get(10), TalkWindow.this);
                                boolean isAdded = false;

                                // keep the list ordered by talk date
                                for (int a = 0; a < TalkWindow.this.itemData.size(); ++a) {
                                    // The new item goes before the first item dated strictly
                                    // later. Items with an equal date stay ahead of it, and items
                                    // with a null date are passed over. For example, with dates 1
                                    // and 3, a new item dated 2 lands at index 1.
                                    if (TalkWindow.this.itemData.get(a).talkDate != null && TalkWindow.this.itemData.get(a).talkDate.compareTo(talkData.talkDate) > 0) {
                                        TalkWindow.this.itemData.add(a, talkData);
                                        isAdded = true;
                                        break;
                                    }
                                }

                                if (!isAdded) {
                                    TalkWindow.this.itemData.add(talkData);
                                }

                                TalkWindow.this.checkDate();
                                TalkWindow.this.talkAdapter.notifyDataSetChanged();
                                TalkWindow.this.processIAmReadComplete(array.get(0).get(5));
                                // The new-message bar replaces the scroll-down arrow only for
                                // messages from other users, and only while the last row is off
                                // screen.
                                if (!BaseDefine.getMyId().equals(array.get(0).get(2))) {
                                    if (TalkWindow.this.chatOutput.getLastVisiblePosition() < TalkWindow.this.itemData.size() - 1) {
                                        TalkWindow.this.btnScrollDownArrow.setVisibility(View.GONE);
                                        TalkWindow.this.bottomArrowNewContent.setVisibility(View.VISIBLE);
                                        TalkWindow.this.tvNewMessage.setText(TalkData.getDrawMessage(TalkWindow.this.roomId, array.get(0).get(6), TalkWindow.this));
                                        TalkWindow.this.tvNewSender.setText(array.get(0).get(3));
                                        Log.d("NewContent", "receive : " + array.get(0).get(2));
                                        Bitmap bitmap = TalkWindow.this.photoManager.receiveUserImage(array.get(0).get(2));
                                        TalkWindow.this.userImage.currentUserId = array.get(0).get(2);
                                        // With no bitmap yet, the previous image stays.
                                        // MSG_REFRESH fills it in later if the user id still
                                        // matches currentUserId.
                                        if (bitmap != null) {
                                            TalkWindow.this.userImage.setImageBitmap(bitmap);
                                        }

                                        Log.d("TalkWindowTAG", "[TalkWindow] handler AM ADD TALK newMessage show bottombar1");
                                    }
                                } else {
                                    Log.d("TalkWindowTAG", "[TalkWindow] handler AM ADD TALK newMessage show bottombar2");
                                }
                            }
                        } catch (Exception e) {
                            Log.e("TalkWindowTAG", e.getMessage(), e);
                        }

                        Log.d("TalkWindowTAG", "[TalkWindow] handler AM ADD TALK end");
                    } else if (msg.what == MessageDefine.MSG_TALK_TITLE_CHANGE) {
                        try {
                            String title = (String) msg.obj;
                            if (TalkWindow.this.lblTitle != null) {
                                TalkWindow.this.setTitle(title);
                            }
                        } catch (Exception e) {
                            Log.e("TalkWindowTAG", e.getMessage(), e);
                        }
                    } else if (msg.what == MessageDefine.MSG_TALK_ORIGINAL_ROOM_TITLE_CHANGE) {
                        try {
                            String title = (String) msg.obj;
                            if (TalkWindow.this.lblTitle != null) {
                                TalkWindow.this.setTitle(title);
                            }
                        } catch (Exception e) {
                            Log.e("TalkWindowTAG", e.getMessage(), e);
                        }
                    } else if (msg.what == MessageDefine.MSG_SEARCH_ITEM_SELECTION) {
                        // After a search, row 1 is selected and flagged to shake.
                        TalkWindow.this.chatOutput.setSelection(1);
                        Log.d("selectedItem", "set2 : 1");
                        TalkWindow.this.talkAdapter.onItemSelected(1, false);
                        TalkWindow.this.talkAdapter.needShake = true;
                    } else if (msg.what == MessageDefine.MSG_REQUEST_USER_DETAIL_FAIL) {
                        if (TalkWindow.this.customProgressDialog != null && TalkWindow.this.customProgressDialog.isShowing()) {
                            TalkWindow.this.customDialog(false);
                            Toast.makeText(TalkWindow.this, TalkWindow.this.getString(kr.co.zalsania.attalk.resource.R.string.request_user_detail_fail_msg), Toast.LENGTH_SHORT).show();
                        }
                    } else if (msg.what == MessageDefine.MSG_MESSAGE_CONTEXT_MENU_RESULT) {
                        String chatId;
                        File folder;
                        // arg1 chooses the menu action: 5 resend, 6 delete chat, 7 copy text, 8
                        // copy image to gallery, 9 delete message room, 10 bookmark. Any other
                        // value does nothing except clear isLinkLongClick below.
                        switch (msg.arg1) {
                            case 5:
                                // resend: send the content again, then drop the original message
                                try {
                                    if (TalkWindow.this.contextMenuData != null) {
                                        chatId = TalkWindow.this.contextMenuData.chatId;
                                        String content = TalkWindow.this.contextMenuData.talkContent;
                                        boolean isImage = ImageUtil.checkTypeImageFile(content);

                                        if (content.startsWith("ATTACH://")) {
                                            if (content.contains("/multipleImages")) {
                                                folder = TalkData.getAttachFolderPath(chatId, TalkWindow.this.roomId);
                                                File[] files = folder.listFiles();
                                                ArrayList<File> fileList = new ArrayList<>();

                                                for (File file : files) {
                                                    if (!file.getName().equals("thumbnail")) {
                                                        fileList.add(file);
                                                    }
                                                }

                                                TalkWindow.this.sendFiles(null, (File[]) fileList.toArray(new File[fileList.size()]));
                                            } else if (isImage) {
                                                content.substring(content.lastIndexOf("."));
                                                File imageFile = TalkData.getImageFile(chatId, content, TalkWindow.this.roomId);
                                                imageFile = TalkData.getImageFile(chatId, imageFile.getAbsolutePath(), TalkWindow.this.roomId);
                                                String filePath = imageFile.getAbsolutePath();
                                                TalkWindow.this.sendFile(filePath);
                                            } else {
                                                folder = TalkData.getAttachFolderPath(chatId, TalkWindow.this.roomId);
                                                String filePath = (new File(folder, content.substring(content.lastIndexOf("/") + 1))).getAbsolutePath();
                                                TalkWindow.this.sendFile(filePath);
                                            }
                                        } else {
                                            TalkWindow.this.chatInput.setText(content);
                                            Log.d("chatInputText", "set1 : " + content);
                                            TalkWindow.this.sendChat();
                                        }

                                        Log.d("AtSmart", "resend chatId:" + chatId + ", content:" + content + " is delete");
                                        File file;
                                        // The copy is sent before the original's local file and
                                        // database row are removed. The list is then rebuilt from
                                        // the database rather than edited in place.
                                        if (TalkWindow.this.contextMenuData.talkContent.startsWith("ATTACH://")) {
                                            file = TalkData.getFile(chatId, content, TalkWindow.this.roomId);
                                            if (file.exists()) {
                                                file.delete();
                                            }
                                        }

                                        Database.instance().deleteChatBysChatId(chatId);
                                        // itemData is emptied before resetChatData so that the
                                        // rebuilt list starts from nothing.
                                        TalkWindow.this.itemData.clear();
                                        TalkWindow.this.resetChatData();
                                        TalkWindow.this.chatOutput.setSelection(TalkWindow.this.chatOutput.getAdapter().getCount() - 1);
                                        TalkWindow.this.contextMenuData = null;
                                    }
                                } catch (Exception e) {
                                    Log.e("TalkWindowTAG", e.getMessage(), e);
                                }
                                break;
                            case 6:
                                if (TalkWindow.this.contextMenuData != null) {
                                    TalkWindow.this.deleteChat(TalkWindow.this.contextMenuData);
                                }
                                break;
                            case 7:
                                if (TalkWindow.this.contextMenuData != null) {
                                    TalkWindow.this.copyToClipBoard(TalkWindow.this.contextMenuData.talkContent);
                                }
                                break;
                            case 8:
                                if (TalkWindow.this.contextMenuData != null) {
                                    TalkWindow.this.copyImageGalleryFile();
                                }
                                break;
                            case 9:
                                if (TalkWindow.this.contextMenuData != null) {
                                    TalkWindow.this.deleteMessageRoom(TalkWindow.this.contextMenuData);
                                }
                                break;
                            case 10:
                                if (TalkWindow.this.contextMenuData != null) {
                                    TalkWindow.this.addBookMark(TalkWindow.this.contextMenuData);
                                }
                        }

                        // This is reset after every menu result, whichever action ran.
                        TalkWindow.this.isLinkLongClick = false;
                    } else if (msg.what == MessageDefine.MSG_READ_COMPLETE) {
                        TalkWindow.this.processIAmReadCompleteByHandler((String) msg.obj);
                    } else if (msg.what == MessageDefine.MSG_NOT_NETWORK) {
                        // Losing the network abandons whatever reply was being waited for.
                        TalkWindow.this.waitMsgType = 0;
                        if (TalkWindow.this.customProgressDialog != null && TalkWindow.this.customProgressDialog.isShowing()) {
                            TalkWindow.this.customDialog(false);
                        }

                        Toast.makeText(TalkWindow.this, "서버로부터 응답이 없습니다. 잠시후 다시 시도해 주시기 바랍니다.", Toast.LENGTH_SHORT).show();
                    } else {
                        super.handleMessage(msg);
                    }
                } catch (Exception e) {
                    Log.e("TalkWindowTAG", e.getMessage(), e);
                }
            }
        };
        // mCurrentPicUri must hold the capture file's path before the camera is launched. It is
        // cleared once read, and the image orientation is corrected before the file is passed on.
        this.cameraLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result.getResultCode() == RESULT_OK) {
                    File file = new File(TalkWindow.this.mCurrentPicUri);

                    try {
                        String filePath = file.getCanonicalPath();
                        TalkWindow.this.mCurrentPicUri = "";
                        Log.d("TalkWindowTAG", "[TalkWindow] onActivityResult SELECT_CAMERA filePath:" + filePath);
                        ImageUtil.checkOrientationImage(TalkWindow.this.getBaseContext(), file);

                        TalkWindow.this.onActivityResult(filePath);
                    } catch (Exception ex) {
                        Log.e("TalkWindowTAG", "cameraLauncher", ex);
                    }
                }
            }
        });
        currentPttSpeakingMsgId = null;
        currentPttSpeakingDate = null;
        isPttRecording = false;
        currentPttToast = null;
        REQUEST_RECORD_AUDIO_PERMISSION = 3001;
        this.permissions = new String[]{"android.permission.RECORD_AUDIO", "android.permission.MODIFY_AUDIO_SETTINGS"};
        this.searchUser = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                Log.d("TalkWindowTAG", "onActivityResult : " + result.getResultCode());
                if (result.getResultCode() == RESULT_OK) {
                    Bundle extra = result.getData().getExtras();
                    String newTalkUserIds = extra.getString("userIds");
                    String newTalkUserNames = extra.getString("userNames");
                    Log.d("TalkWindowTAG", "getSearchResult : " + newTalkUserIds + ", " + newTalkUserNames);
                    String[] array = newTalkUserIds.split(",");
                    boolean isContainMe = false;

                    for (int a = 0; a < array.length; ++a) {
                        if (StringUtil.isMe(array[a])) {
                            isContainMe = true;
                            break;
                        }
                    }

                    // The member list always includes the current user, who is added with their
                    // name and position when missing.
                    if (!isContainMe) {
                        newTalkUserIds = newTalkUserIds + "," + BaseDefine.getMyId();
                        newTalkUserNames = newTalkUserNames + "," + StringUtil.getNamePosition(BaseDefine.getMyName());
                    }

                    String arrangedNewUserIds = StringUtil.arrange(newTalkUserIds);
                    String arrangedNewUserNames = StringUtil.arrangeNamesByIds(newTalkUserNames, newTalkUserIds);
                    String[] values;
                    // A room of two or fewer members is not extended. A new "GROUP_" room is
                    // created, opened through MSG_OPEN_TALK, and this window finishes.
                    if (StringUtil.getChatRoomCount(userIds) <= 2) {
                        // a one-to-one room becomes a new group room
                        roomId = "GROUP_" + StringUtil.getNowDateTime();
                        Database.instance().insertChatRoomInfo(roomId, arrangedNewUserIds, arrangedNewUserNames, StringUtil.getNowDateTime(), getString(kr.co.zalsania.attalk.resource.R.string.newRoom));

                        values = new String[]{roomId, arrangedNewUserIds, arrangedNewUserNames};
                        ServiceBinder.sendMessageToViews(MessageDefine.MSG_OPEN_TALK, values, 0, 0);
                        finish();
                    } else {
                        // Only the users not already in the room are used for the notice.
                        String[] newArray = StringUtil.getNewIdAndNames(arrangedNewUserIds, arrangedNewUserNames, userIds, userNames);
                        String newNames = newArray[1];
                        String newIds = newArray[0];
                        String[] newNamesArray = newNames.split(",");
                        String[] newIdsArray = newIds.split(",");
                        String timestamp = StringUtil.getNowDateTime();
                        String chatId = BaseDefine.getMyId() + "_" + timestamp;
                        ArrayList<ArrayList<String>> array2 = Database.instance().selectChatRoomInfo(roomId);
                        // Column 6 equal to "Y" means the room was deleted. No room-in notice is
                        // sent then, but the member list is still updated.
                        if (array2 != null && array2.size() > 0) {
                            String isDeletedRoom = array2.get(0).get(6);
                            if (!isDeletedRoom.equals("Y")) {
                                sendChatRoomIn(newIds, newNames, chatId, roomId, userIds, userNames, "[ROOM_IN]", array2.get(0).get(7));
                            }

                            Database.instance().updateChatRoomUsers(roomId, arrangedNewUserIds, arrangedNewUserNames, isDeletedRoom);
                            userIds = arrangedNewUserIds;
                            userNames = arrangedNewUserNames;
                        }
                    }
                }

            }
        });
        dateViewTimer = null;
        lastScrollTime = 0;
        dateView = null;
        scrollDateFormat = null;
        // hides the scroll date once scrolling has been idle for more than a second
        timerTask = new TimerTask() {
            @Override
            public void run() {
                long currentTime = System.currentTimeMillis();
                // A lastScrollTime of zero or less means no scroll has been recorded yet, so there
                // is nothing to hide.
                if (lastScrollTime <= 0){
                    return;
                }
                if (currentTime - lastScrollTime > 1000) {
                    handler.sendEmptyMessage(1100);
                }
            }
        };
        handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                if (msg.what == 1100) {
                    hideDate();
                } else if (msg.what == MessageDefine.MSG_EDIT_FOCUS) {
                    Log.d("chatInputLines", "2");
                    TalkWindow.this.changeEditLines();
                    if (TalkWindow.this.chatInput != null && TalkWindow.this.chatInput.getText().length() > 0) {
                        TalkWindow.this.chatInput.setSelection(TalkWindow.this.chatInput.getText().length());
                    }
                } else if (msg.what == MessageDefine.MSG_REFRESH) {
                    // Image refreshes are applied only to the sender currently shown in the
                    // new-message bar.
                    if (TalkWindow.this.userImage.currentUserId == null)
                        return;
                    Bundle bundle = msg.getData();
                    String userId = bundle.getString("userId");
                    if (TalkWindow.this.userImage.currentUserId.equals(userId)) {
                        String currentUserId = TalkWindow.this.userImage.currentUserId;
                        Bitmap bitmap = TalkWindow.this.photoManager.receiveUserImage(currentUserId);
                        TalkWindow.this.userImage.setImageBitmap(bitmap);
                    }
                } else if (msg.what == MessageDefine.MSG_SEND) {
                    Integer badgeCount = (Integer) msg.obj;
                    TalkWindow.this.sendBadgeReadCountToServer(badgeCount);
                }
                super.handleMessage(msg);
            }
        };
        emoticonHandler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                if (msg.what == EmoticonTabButton.TAB_SELECTED) {
                    EmoticonTabButton tab = (EmoticonTabButton) msg.obj;

                    // Tabs are compared by reference, so exactly the tab in the message ends up
                    // selected.
                    for (int a = 0; a < emoticonTabButtons.size(); ++a) {
                        if (emoticonTabButtons.get(a) != tab) {
                            emoticonTabButtons.get(a).setSelected(false);
                        } else {
                            emoticonTabButtons.get(a).setSelected(true);
                        }
                    }

                    TalkWindow.this.emoticonView(EmoticonManager.instance().getSubEmoticons(TalkWindow.this.getApplicationContext(), tab.folder));
                } else if (msg.what == EmoticonPagerAdapter.MSG_EMOTICON_SELECT) {
                    File e = (File) msg.obj;
                    // The preview text is the file name without its extension, between slashes:
                    // "smile.png" shows "/smile/".
                    tvEmoticonPreview.setText("/" + e.getName().substring(0, e.getName().lastIndexOf('.')) + "/");
                    tvEmoticonPreview.setTag(e);
                    RelativeLayout.LayoutParams lParams;
                    lParams = (RelativeLayout.LayoutParams) emoticonPreviewLayout.getLayoutParams();
                    // place the preview above the reply bar when it is shown
                    if (replyLayout.getVisibility() == View.VISIBLE) {
                        // The layout params persist between selections, so each branch removes the
                        // other branch's rule. Otherwise both placements would apply at once.
                        lParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        lParams.addRule(RelativeLayout.ABOVE, replyLayout.getId());
                    } else {
                        lParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        lParams.removeRule(RelativeLayout.ABOVE);
                    }
                    emoticonPreviewLayout.setVisibility(View.VISIBLE);
                    ivEmoticonPreview.setFile(e, ResourceDefine.getDisplayWidth(TalkWindow.this), false, false, 0);
                    setSendButtonFocussed();
                }
                super.handleMessage(msg);
            }
        };
        search = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result.getResultCode() == RESULT_OK) {
                    Bundle extra = result.getData().getExtras();
                    String US = extra.getString("userIds");
                    String UN = extra.getString("userNames");
                    Log.d("TalkWindowTAG", "oldUserIds : " + userIds + "(" + userNames + ")");
                    Log.d("TalkWindowTAG", "newUserIds : " + US + "(" + UN + ")");
                    // An unchanged member list does nothing.
                    if (userIds.equals(US)) {
                        return;
                    }

                    // A room without the "GROUP_" prefix is not extended. A new group room is
                    // created and opened, and this window finishes.
                    if (!TalkWindow.this.roomId.startsWith("GROUP_")) {
                        String US2 = US;
                        String UN2 = UN;
                        if (!StringUtil.containsMe(US)) {
                            US2 = US + "," + BaseDefine.getMyId();
                            UN2 = UN + "," + StringUtil.getNamePosition(BaseDefine.getMyName());
                        }

                        String arrangedNewUserIds = StringUtil.arrange(US2);
                        String arrangedNewUserNames = StringUtil.arrangeNamesByIds(UN2, US2);
                        String[] newRoomInfo;
                        String newRoomId = "GROUP_" + StringUtil.getNowDateTime();
                        Database.instance().insertChatRoomInfo(newRoomId, arrangedNewUserIds, arrangedNewUserNames, StringUtil.getNowDateTime(), TalkWindow.this.getBaseContext().getString(kr.co.zalsania.attalk.resource.R.string.newRoom));
                        newRoomInfo = new String[]{newRoomId, US, UN};
                        ServiceBinder.sendMessageToViews(MessageDefine.MSG_OPEN_TALK, newRoomInfo, 0, 0);
                        finish();
                    } else {
                        String timestamp = StringUtil.getNowDateTime();
                        String[] newArray = StringUtil.getNewIdAndNames(US, UN, userIds, userNames);
                        String inMessage;
                        if (BaseDefine.getUseRoominInvitedUserName()) {
                            inMessage = BaseDefine.getMyName() + "님 초대로 " + newArray[1] + TalkWindow.this.getString(kr.co.zalsania.attalk.resource.R.string.gsInMessage);
                        } else {
                            inMessage = newArray[1] + TalkWindow.this.getString(kr.co.zalsania.attalk.resource.R.string.gsInMessage);
                        }

                        String chatId = BaseDefine.getMyId() + "_" + timestamp;
                        // insertChatContent returns the chat id that is actually stored, which may
                        // differ from the one passed in. The returned value is what gets sent and
                        // shown.
                        chatId = Database.instance().insertChatContent(chatId, roomId, BaseDefine.getMyId(), BaseDefine.getMyName(), BaseDefine.getMyNickName(), timestamp, inMessage, true, true, StringUtil.getCountryCode(), StringUtil.getMyTimeZoneString());
                        // The room-in notice uses BaseDefine.currentRoomId and the current room
                        // user fields. memberPopup sets these just before it launches this search,
                        // so that launch order must be kept.
                        sendChatRoomIn(newArray[0], newArray[1], chatId, BaseDefine.currentRoomId, BaseDefine.currentRoomUserId, BaseDefine.currentRoomUserName, "[ROOM_IN]", originalRoomName);
                        String US2 = US;
                        String UN2 = UN;
                        if (!StringUtil.containsMe(US)) {
                            US2 = US + "," + BaseDefine.getMyId();
                            UN2 = UN + "," + StringUtil.getNamePosition(BaseDefine.getMyName());
                        }

                        String arrangedNewUserIds = StringUtil.arrange(US2);
                        String arrangedNewUserNames = StringUtil.arrangeNamesByIds(UN2, US2);
                        Database.instance().updateChatRoomUsers(roomId, arrangedNewUserIds, arrangedNewUserNames, "N");
                        userIds = arrangedNewUserIds;
                        userNames = arrangedNewUserNames;
                        // The adapter gets the new member ids so that later rows use the updated
                        // list.
                        talkAdapter.updateRoomInUserIds(userIds.split(","));
                        Log.d("TalkWindowTAG", "NewUsers : " + userIds + "(" + userNames + ")");
                        insertData(chatId);
                    }
                }

            }
        });
        autoDeletePopup = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result.getResultCode() == RESULT_OK) {
                    Intent data = result.getData();
                    Log.d("TalkAutoDeleteSelectorTAG", "Day : " + data.getIntExtra("day", 0));
                    Log.d("TalkAutoDeleteSelectorTAG", "Hour : " + data.getIntExtra("hour", 0));
                    Log.d("TalkAutoDeleteSelectorTAG", "Minute : " + data.getIntExtra("minute", 0));
                    // The result is converted to minutes: one day is 1440 and one hour 60. For
                    // example, 1 day, 2 hours and 30 minutes gives 1590, sent as
                    // "[AUTO_DELETE_CHAT]1590".
                    int totalMinute = data.getIntExtra("minute", 0) + (data.getIntExtra("hour", 0) * 60) + (data.getIntExtra("day", 0) * 1440);
                    String dateStr = StringUtil.getNowDateTime();
                    String autoDeleteChatId = BaseDefine.getMyId() + "_" + dateStr;
                    String autoDeleteContent = "[AUTO_DELETE_CHAT]" + totalMinute;
                    // The setting is stored, broadcast and shown as an ordinary chat message
                    // before the room's auto-delete processing runs.
                    Database.instance().insertChatContent(autoDeleteChatId, roomId, BaseDefine.getMyId(), BaseDefine.getMyName(), BaseDefine.getMyNickName(), dateStr, autoDeleteContent, false, false, StringUtil.getCountryCode(), StringUtil.getMyTimeZoneString());
                    checkDate();
                    TalkData data2 = new TalkData(autoDeleteChatId, roomId, BaseDefine.getMyId(), BaseDefine.getMyName(), BaseDefine.getMyNickName(), dateStr, autoDeleteContent, 0, false, userIds, "N", TalkWindow.this);
                    TalkWindow.this.sendBroadcastChat(autoDeleteChatId, roomId, userIds, userNames, autoDeleteContent.toString(), dateStr, originalRoomName);
                    talkAdapter.add(data2);
                    talkAdapter.notifyDataSetChanged();
                    Database.instance().updateChatRoomInfo(TalkWindow.this.roomId, dateStr, autoDeleteContent, true);
                    Database.instance().processAutoDeleteTalkRoom(TalkWindow.this.roomId, autoDeleteChatId);
                    ServiceBinder.sendMessageToViews(MessageDefine.MSG_RELOAD_TALK, roomId, 0, 0);
                }
            }
        });
        // On success, this records the current room in BaseDefine, where the search callback reads
        // it, and then opens the user picker through search.
        memberPopup = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result.getResultCode() == RESULT_OK) {
                    BaseDefine.currentRoomUserId = TalkWindow.this.userIds;
                    BaseDefine.currentRoomUserName = TalkWindow.this.userNames;
                    BaseDefine.currentRoomId = TalkWindow.this.roomId;
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "chat");
                    bundle.putString("userIds", TalkWindow.this.userIds);
                    bundle.putString("userNames", TalkWindow.this.userNames);
                    bundle.putBoolean("isDeleteRoom", isDeleteRoom);
                    bundle.putString("result", getString(kr.co.zalsania.attalk.resource.R.string.add));
                    Intent intent = new Intent(TalkWindow.this.getApplicationContext(), OrgUserRegisterActivity.class);
                    intent.putExtras(bundle);
                    TalkWindow.this.search.launch(intent);
                }

            }
        });
        // The result carries "chatId". The "action" extra is only logged. The message is removed
        // only when its local file exists; otherwise nothing changes.
        contentViewLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result.getResultCode() == RESULT_OK) {
                    Intent data = result.getData();
                    String action = data.getStringExtra("action");
                    String chatId = data.getStringExtra("chatId");
                    ArrayList<ArrayList<String>> array = Database.instance().selectChatData(chatId);
                    // With no matching row the file name is "", so the lookup uses the attach path
                    // built from chatId and room alone.
                    File file = TalkData.getFile(chatId, array.size() > 0 ? array.get(0).get(6) : "", roomId);
                    Log.d("Action", action + ":" + chatId);
                    if (file.exists()) {
                        file.delete();
                        Database.instance().deleteChatBysChatId(chatId);
                        itemData.clear();
                        TalkWindow.this.resetChatData();
                    } else {
                        Log.d("Action", "not exist : " + file.getPath());
                    }
                }
            }
        });
    }
}
