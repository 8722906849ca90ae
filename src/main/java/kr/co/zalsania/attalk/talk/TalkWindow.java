package kr.co.zalsania.attalk.talk;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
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
import androidx.viewpager2.widget.ViewPager2;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import kr.co.zalsania.attalk.base.control.UserImageView;
import kr.co.zalsania.attalk.resource.ResourceDefine;
import kr.co.zalsania.attalk.resource.control.CircleAnimIndicator;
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
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContracts;
import java.io.File;
import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.base.util.ImageUtil;
import kr.co.zalsania.attalk.base.util.StringUtil;
import kr.co.zalsania.attalk.resource.EmoticonManager;
import kr.co.zalsania.attalk.user.search.OrgUserRegisterActivity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.widget.AdapterView;
import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.resource.dialog.ConfirmDialog;
import kr.co.zalsania.attalk.resource.popupmenu.ZalsaniaPopupMenu;
import kr.co.zalsania.attalk.talk.transfer.TransferSelectView;
import android.content.IntentFilter;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowInsetsController;
import android.view.inputmethod.EditorInfo;
import java.util.Locale;
import kr.co.zalsania.attalk.resource.control.Font;
import kr.co.zalsania.attalk.service.badge.AtTalkGroupNotification;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Size;
import android.view.ContextMenu;
import android.view.inputmethod.InputMethodManager;
import java.util.List;
import kr.co.zalsania.attalk.base.util.FileUtil;
import kr.co.zalsania.attalk.resource.multipleImages.MultipleThumbnailImage;
import android.content.ActivityNotFoundException;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.text.TextUtils;
import android.view.MenuItem;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import android.Manifest;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import java.io.IOException;
import kr.co.zalsania.attalk.base.control.filebrowser.FileBrowser;
import kr.co.zalsania.attalk.base.view.MessengerActivity;
import kr.co.zalsania.attalk.user.useraction.UserActionManager;
import java.util.Date;
import org.json.JSONObject;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.view.WindowManager;
import java.util.Map;
import kr.co.zalsania.attalk.talk.bookmark.TalkBookmarkView;
import kr.co.zalsania.attalk.talk.sumview.SumViewActivity;
import kr.co.zalsania.attalk.user.groupuserdialog.GroupUserDialog;
import org.json.JSONException;

/**
 * Chat room screen. Holds the shared constants, view references, state flags,
 * activity launchers and a receiver that reacts to the screen turning on.
 *
 * It owns the message list, the input, emoticons and the attachment pickers, and handles service
 * messages on the main thread.
 *
 * itemData is the list the adapter shows, and long-pressing a message opens a popup menu of
 * actions.
 *
 * It shows a room's messages and handles input, search, attachments, emoticons, replies and
 * push-to-talk. It is the listener for list scrolling, upload completion, room deletion, popup
 * menus and PTT recording.
 *
 * It keeps the message list, the text input and file sending for one room. The actual chat
 * broadcast for an attachment is only sent from onUploadComplete, after its upload finishes.
 *
 * It handles clicks, upload completion, room deletion results, popup menu choices and
 * push-to-talk recording events for the room in roomId.
 *
 * It keeps the talk list with generated date headers, stores outgoing messages, broadcasts them
 * through the service binder, and groups consecutive messages from one talker.
 *
 * It handles search, the draft kept between pauses, room title refresh, the join message and the
 * floating date shown while scrolling.
 *
 * It handles the room menu, room deletion, reply preview, emoticon tabs and pages, and the chat
 * list's scroll reloads.
 */
public class TalkWindow extends MessengerActivityWithServiceBinder implements View.OnClickListener, AbsListView.OnScrollListener,TalkData.OnUploadCompleteListener, CustomDeleteRoomDialog.OnDeleteRoomResult,ZalsaniaPopupMenuListener, PttTalkingThread.OnPttRecordListener {
    protected UserImageManager photoManager;
    public EditText chatInput;
    protected TextView lblTitle;

    protected ImageButton btnEmoticon;
    protected EditText searchInput;
    protected boolean isSearchMode = false;
    /**
     * True while the emoticon panel is open. Touching the chat input clears it and hides the
     * panel.
     */
    protected boolean isEmoticonMode = false;
    /**
     * Static, so one listener is shared by every TalkWindow instance, and a newer window's
     * assignment replaces the one set by an older window.
     *
     * This is static, so one listener is shared by every TalkWindow instance.
     *
     * Static, so one listener is shared by every open room. When it is set, each message's menu
     * gets one extra item keyed by its getMenuId().
     *
     * This is static and shared by every TalkWindow. It may be null.
     */
    public static TalkNoteEventListener contentEventListener;
    /**
     * Static like contentEventListener, so the last assignment wins across all instances.
     *
     * Static, so one listener is shared by every open TalkWindow.
     *
     * Static, so one listener is shared by every TalkWindow instance.
     */
    public static TalkMessageEventListener messageEventListener;
    /**
     * Index order matches chatOutput positions, because setChatSelection passes an itemData index
     * straight to setSelection. Older rows loaded from the database are put in at index 0.
     */
    protected ArrayList<TalkData> itemData;
    public ListView chatOutput;
    protected TalkAdapter talkAdapter = null;
    /**
     * Null until a chat entry is chosen, so menu handling must check it before use.
     */
    protected TalkData contextMenuData = null;
    /**
     * Read-complete values per user in this room, loaded from the database when the window opens.
     *
     * Maps a user id to the date of the last message that user has read. The entry under my own id
     * is used to skip repeat read receipts.
     */
    protected HashMap<String, String> readCompleteMap;
    /**
     * Starts as null rather than empty, so code reading it must handle null before the first
     * result list is set.
     *
     * Holds talkDate keys (column 5 of searchChat rows), which setChatSelection looks up. Index 0
     * is the first row the database returned.
     */
    protected ArrayList<String> searchResult = null;
    protected RelativeLayout searchBottomLayout;
    protected RelativeLayout attachFilesLayout;
    protected ImageView svgSearchUp, svgSearchDown;
    /**
     * Context-menu action codes 5 to 12, compared by value, so each must stay distinct from the
     * others and from REQUEST_CODE_CAMERA.
     */
    public static final int RE_SEND = 5, DELETE_CHAT = 6, COPY_TEXT = 7, COPY_GALLERY = 8, ALL_DELETE_CHAT = 9, BOOKMARK = 10, CANCEL_MENU = 11, REPLE_CHAT = 12;
    /**
     * Zero-based position in searchResult, so it is only a valid index while searchResult holds
     * more than this many entries.
     */
    protected int nowSelectSearchResult = 0;
    protected RelativeLayout btnPttSpeakParent, btnPttSpeak;
    // PTT
    protected RelativeLayout pttView;
    protected ImageView btnPttSpeakImage, btnClose;
    protected TextView resultCount;
    protected RelativeLayout iconPttSpeaker;
    protected  CircleAnimIndicator circleAnimIndicator;
    protected ImageButton replyButton;
    protected RelativeLayout originalRoomNameSettingLayout;
    protected LinearLayout tableRow;
    protected RelativeLayout originalRoomNamePopupTopLayout;
    protected Button btnOriginalRoomNameSettingOk;
    protected RelativeLayout searchTableRow;
    protected ImageView btnEmoticonPreviewClose;
    protected LinearLayout layoutTopSubNameLayout;
    protected LinearLayout layoutTopSubSearchLayout;
    protected ViewPager2 emoticonViewPager = null;
    protected EmoticonPagerAdapter emoticonPagerAdapter = null;
    protected ArrayList<EmoticonTabButton> emoticonTabButtons;
    /**
     * Emoticons shown per pager page. The page count in emoticonView depends on this.
     */
    protected int mEmoticonVisibleCount = 12;
    protected RelativeLayout emoticonLayout;
    protected RelativeLayout emoticonPreviewLayout;
    protected FileImageView ivEmoticonPreview;
    protected TextView tvEmoticonPreview;
    // 공통
    protected int send_message_max_length = 3000;
    protected ImageButton btnAddFile;
    protected ImageButton btnImportant;
    protected ImageButton btnPttIcon;
    protected ImageButton btnSend;
    protected ImageButton btnScrollDownArrow;
    protected LinearLayout bottomArrowNewContent;
    protected TextView tvNewSender;
    protected TextView tvNewMessage;
    protected LinearLayout return_to_reply;
    protected LinearLayout bottomBar;
    protected LinearLayout replyLayout;
    protected ImageView btnScrollBottomArrow;
    protected UserImageView replyPhoto;
    protected TextView replyTitle;
    protected TextView replyContent;
    protected String originalRoomName = ""; // 실제 방 이름(title영역은 방 이름과 인원수를 함께 표시하고 있어, 인원수 변동이 있을때 따로 보관함)
    protected String myRoomName = "";
    protected ImageView btnSearchIcon;
    protected Button btnSearch;
    protected boolean isDeleteRoom = false;
    /**
     * Set to true on every long click on a list item.
     */
    protected boolean isLinkLongClick = false;
    protected CircleImageView userImage;
    protected ImageView btnSearchStart;

    protected ImageView btnReply;

    protected TextView tvAttachAlbumTitle;
    protected TextView tvAttachCameraTitle;
    protected TextView tvAttachFolderTitle;
    protected TextView tvAttachNoteTitle;
    protected TextView tvAttachVideoTitle;
    protected ImageView svgAlbumIcon;
    protected ImageView svgCameraIcon;
    protected ImageView svgFolderIcon;
    protected ImageView svgNoteIcon;
    protected ImageView svgVideoIcon;
    protected ImageView svgSearchDelete;
    protected ImageView btnMoreOption;
    protected ImageView btnSearchCancel;
    protected ImageView svgRoomTitleIcon;
    protected ImageView svgRoomTitleClose;
    protected ImageView list_background;

    protected static final int REQUEST_CODE_CAMERA = 99;
    protected static final String TEMP_PHOTO_FILE = "AtTalkCameraCache.jpg";
    protected static final String TAG = "TalkWindowTAG";
    /**
     * These bracketed markers are matched by their exact text, so changing a character makes the
     * marker a different string.
     */
    protected static final String MSG_DELETE_CHAT = "[DELETE_CHAT]";
    protected static final String MSG_AUTO_DELETE_CHAT = "[AUTO_DELETE_CHAT]";
    protected static final String MSG_ROOM_CLOSE = "[ROOM_CLOSE]";

    public ActivityResultLauncher<Intent> mediaLauncher;
    public ActivityResultLauncher<Intent> videoLauncher;
    public ActivityResultLauncher<Intent> fileBrowserLauncher;
    public Handler uploadHandler;
    public boolean topItemVisibleFlag = false;
    public boolean lastItemVisibleFlag = false;
    /**
     * Starts at 0, the value of AbsListView.OnScrollListener.SCROLL_STATE_IDLE, so the list counts
     * as idle until the first scroll callback.
     */
    public int isScrollStates =0;
    public String roomId;
    protected CircleProgressDialog customProgressDialog = null;
    protected String mCurrentPicUri = null;
    /**
     * Null means no reply target is set.
     *
     * The message the reply bar points at; the reply button passes it to showReply.
     */
    protected TalkData currentReplyTalk = null;
    public String userIds;
    public String userNames;
    protected boolean isPaused=false;
    protected String CONXTEXT_MENU_DELETE_CHAT =null;
    protected int waitMsgType =0; // 수신되기 기다리는 메시지 타입 0 : 기본, 1 : [DESTROY] 수신대기
    protected BroadcastReceiver powerOnReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            // Only the screen-on action triggers the reset; any other action this receiver gets is
            // ignored.
            if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
                // Reads roomId when the broadcast arrives, not when the receiver is built, so the
                // badge reset always targets whichever room this window holds at that moment.
                ServiceBinder.sendMessageToViews(MessageDefine.MSG_BADGE_RESET,roomId, ResourceDefine.TAB_TALK,0);
            }
        }
    };
    /**
     * Starts at -1, a value no real height can take, so it can be told apart from any measured
     * value.
     *
     * Both stay -1 until a one-line layout has been measured. originalEditHeight is taken only
     * from the first one-line measurement.
     */
    protected int lineMarginHeight = -1;
    protected int originalEditHeight = -1;
    ActivityResultLauncher<Intent> cameraLauncher;
    protected String currentPttSpeakingMsgId;
    protected String currentPttSpeakingDate;
    protected boolean isPttRecording;
    protected Toast currentPttToast;
    protected long currentSpeakingTime;
    /**
     * Declared final with no initializer, so every constructor must assign it exactly once, or the
     * class will not compile.
     */
    protected final int REQUEST_RECORD_AUDIO_PERMISSION;
    protected  String[] permissions;
    /**
     * Same rule as REQUEST_RECORD_AUDIO_PERMISSION: each constructor must assign it exactly once.
     */
    protected final int MAX_LINES;
    ActivityResultLauncher<Intent> searchUser;
    protected Timer dateViewTimer;
    /**
     * Zero means no scroll has been recorded since the window opened.
     */
    protected long lastScrollTime;
    protected TextView dateView;
    protected SimpleDateFormat scrollDateFormat;
    TimerTask timerTask;
    /**
     * Position of the latest ACTION_DOWN on the chat list, taken before any long click on that
     * touch.
     */
    protected float touchX;
    protected float touchY;
    protected Handler noteHandler;
    protected Handler emoticonHandler;
    protected Handler handler;
    protected ActivityResultLauncher<Intent> search;
    protected ActivityResultLauncher<Intent> autoDeletePopup;
    protected ActivityResultLauncher<Intent> memberPopup;
    public ActivityResultLauncher<Intent> contentViewLauncher;
    protected View.OnTouchListener mTouchEvent;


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
        // Returning false lets the EditText still handle the touch itself, placing the cursor and
        // showing the keyboard, while the search field's caret is moved to its end.
        this.mTouchEvent = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                EditText e = (EditText) view;
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    e.requestFocus();
                    TalkWindow.this.searchInput.setFocusable(true);
                    TalkWindow.this.searchInput.setSelection(TalkWindow.this.searchInput.length());
                }
                return false;
            }
        };

        // A single pick, either plain data or a ClipData with one item, goes
        // through onActivityResult(Uri). Two or more items are sent together through sendFiles.
        this.mediaLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {

            public void onActivityResult(ActivityResult result) {
                if (result.getResultCode() == RESULT_OK) {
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
                if (result.getResultCode() == RESULT_OK) {
                    if (result.getResultCode() == RESULT_OK) {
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

                            String userId = array.get(0);
                            String userName = array.get(3);
                            String userPosition = array.get(6);
                            String userClass = array.get(2);
                            String userImageUrl = array.get(7);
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

                            Database.instance().updateChatRoomInfo(TalkWindow.this.roomId, StringUtil.getNowDateTime(), TalkWindow.this.getLastMessage(), true);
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
                        // arg1 chooses the menu action. Any other value does nothing except clear
                        // isLinkLongClick below.
                        switch (msg.arg1) {
                            case RE_SEND:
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

                                                TalkWindow.this.sendFiles(null, fileList.toArray(new File[fileList.size()]));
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
                            case DELETE_CHAT:
                                if (TalkWindow.this.contextMenuData != null) {
                                    TalkWindow.this.deleteChat(TalkWindow.this.contextMenuData);
                                }
                                break;
                            case COPY_TEXT:
                                if (TalkWindow.this.contextMenuData != null) {
                                    TalkWindow.this.copyToClipBoard(TalkWindow.this.contextMenuData.talkContent);
                                }
                                break;
                            case COPY_GALLERY:
                                if (TalkWindow.this.contextMenuData != null) {
                                    TalkWindow.this.copyImageGalleryFile();
                                }
                                break;
                            case ALL_DELETE_CHAT:
                                if (TalkWindow.this.contextMenuData != null) {
                                    TalkWindow.this.deleteMessageRoom(TalkWindow.this.contextMenuData);
                                }
                                break;
                            case BOOKMARK:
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
                        newRoomInfo = new String[]{newRoomId, arrangedNewUserIds, arrangedNewUserNames};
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

    /**
     * Each cleanup step is wrapped in its own try block, so a failure in adapter cleanup still
     * lets the room info update and super.onDestroy() run.
     */
    @Override
    public void onDestroy() {
        FileImageView.clearCache();

        String[] params6 = {"", BaseDefine.getMyId(), roomId};
        ServiceBinder.sendMessageToViews(MessageDefine.MSG_USER_ACTION, params6, 13, 0);

        // The PTT thread is a shared instance. Clearing its adapter and listener leaves it holding
        // nothing from this closed window.
        PttTalkingThread.getInstance().setAdapter(null);
        PttTalkingThread.getInstance().setOnPttRecordListener(null);

        if (dateViewTimer != null) {
            dateViewTimer.cancel();
            // Nulled after cancel so that a later null check skips the timer.
            dateViewTimer = null;
        }

        try {
            Log.d("TalkWindowTAG", "[TalkWindow] onDestroy");
            if (talkAdapter != null) {
                talkAdapter.memoryClear();
            }
        } catch (Exception e1) {
            Log.e("TalkWindowTAG", "onDestroy1", e1);
        }

        try {
            // Room info is broadcast only for a real room. A null or empty roomId sends nothing.
            if (roomId != null && !roomId.equals("")) {
                String[] roomInfoParams = {roomId, userIds, userNames};
                ServiceBinder.sendMessageToViews(MessageDefine.MSG_UPDATE_ROOMINFO, roomInfoParams, 0, 0);
            }
        } catch (Exception e1) {
            Log.e("TalkWindowTAG", "onDestroy2", e1);
        }

        unregisterReceiver(powerOnReceiver);

        super.onDestroy();
    }

    /**
     * Returns null outside search mode or before the search box exists. It can return an empty
     * string while the box is empty.
     */
    public String getSearchKey() {
        if (isSearchMode && searchInput != null) {
            return searchInput.getText().toString();
        }

        return null;
    }

    /**
     * Requires binder to be set. For userIds "a,b" the message is "USERINFO\ta\tb". String.split
     * drops trailing empty entries, so "a,b," sends the same message.
     */
    public void requestUserInfos() {
        if (userIds == null)
            return;

        String[] ids = userIds.split(",");
        String msg = "USERINFO";
        for (int i = 0; i < ids.length; i++) {
            msg = msg + "\t" + ids[i];
        }

        Log.d("TalkWindowTAG", "SendMessage to " + binder + ", " + msg);
        binder.sendMessageToService(MessageDefine.MSG_SEND, msg, 0, 0);
    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();

        // Marks the room read up to the current time once the service is connected.
        if (roomId != null) {
            processIAmReadComplete(StringUtil.getNowDateTime());
        }
    }

    /**
     * Requires userIds to be non-null. itemData becomes a fresh empty list that the adapter
     * shares, so later changes to itemData are what the list shows.
     */
    protected void MakeBtn() {
        chatOutput = (ListView) findViewById(R.id.chatView);
        itemData = new ArrayList<TalkData>();

        talkAdapter = new TalkAdapter(this, itemData, uploadHandler, chatOutput, this, binder, chatOutput, readCompleteMap, userIds.split(","));
        PttTalkingThread.getInstance().setAdapter(talkAdapter);
        chatOutput.setAdapter(talkAdapter);
        chatOutput.setOnItemClickListener(talkAdapter);
        chatOutput.setDivider(null);
        chatOutput.setSelector(R.drawable.no_list_selector);
        // NORMAL mode scrolls to new items only when the list is already showing its last row.
        chatOutput.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);

        chatOutput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchX = event.getX();
                    touchY = event.getY();

                    Log.d("LongTouchChat", touchX + "/" + touchY);
                }

                // Returning false leaves click, long click and scroll handling to the list itself.
                return false;
            }
        });

        chatOutput.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, final int position, long id) {
                Log.d("TalkWindowTAG", "[TalkWindow] onItemLongClick v getId:" + v.getId());
                isLinkLongClick = true;
                hideKeyboard();

                final ZalsaniaPopupMenu popupMenu = ZalsaniaPopupMenu.CreatePopupMenu(TalkWindow.this,
                        new ZalsaniaPopupMenuListener() {
                            @Override
                            public void onMenuSelected(String key) {
                                if (itemData.size() <= position || position < 0) return;
                                if (key.equals("delete")) {
                                    // 한 행을 삭제

                                    if (itemData.size() <= position || position < 0)
                                        return;

                                    // Column 6 of the stored row holds the content used to detect
                                    // an attachment. If no row exists, nothing happens.
                                    ArrayList<ArrayList<String>> chatData = Database.instance().selectChatData(itemData.get(position).chatId);
                                    final String chatId = itemData.get(position).chatId;
                                    if (chatData.size() < 1)
                                        return;
                                    final String talkContent = chatData.get(0).get(6);
                                    ConfirmDialog confirmDialog = new ConfirmDialog(TalkWindow.this, "\uc0ad\uc81c\ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?", new ConfirmDialog.OnConfirmDialogListener() {
                                        @Override
                                        public void OnConfirmResult(boolean isOKButton) {
                                            if (isOKButton) {
                                                // For attachments the local file is removed as well.
                                                // The result of delete() is ignored, and the log
                                                // shows whether the file still exists.
                                                if (talkContent.startsWith("ATTACH://")) {
                                                    File toDeleteFile = TalkData.getFile(chatId, talkContent, roomId);
                                                    toDeleteFile.delete();
                                                    Log.d("Action", "\uc0ad\uc81c\ud568 : " + toDeleteFile.exists());
                                                }

                                                Database.instance().deleteChatBysChatId(chatId);
                                                // Emptied before resetChatData() so the deleted row
                                                // is no longer in the shown list.
                                                itemData.clear();
                                                resetChatData();
                                            }
                                        }
                                    });

                                    confirmDialog.show();
                                }
                                if (key.equals("deleteAll")) {
                                    deleteMessageRoom(itemData.get(position));
                                } else if (key.equals("copy")) {
                                    // 채팅 복사

                                    if (itemData.size() <= position || position < 0)
                                        return;

                                    ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                                    ClipData clip = ClipData.newPlainText("talk", itemData.get(position).talkContent);
                                    clipboard.setPrimaryClip(clip);

                                    kr.co.zalsania.attalk.resource.control.Toast.show("\ubcf5\uc0ac\ub418\uc5c8\uc2b5\ub2c8\ub2e4", TalkWindow.this);
                                } else if (key.equals("reply")) {
                                    //답글
                                    Database.instance().selectChatData(itemData.get(position).chatId);
                                    showReply(itemData.get(position), true);
                                } else if (key.equals("transper")) {
                                    //image 다중 전달
                                    Intent intent = new Intent(TalkWindow.this, TransferSelectView.class);
                                    intent.putExtra("chatId", itemData.get(position).chatId);
                                    intent.putExtra("talkContent", itemData.get(position).talkContent);
                                    intent.putExtra("roomId", roomId);
                                    startActivity(intent);

                                } else if (key.equals("transperOne")) {
                                    //select된 image 단일 전달
                                    if (talkAdapter.currentDownImageInfo != null) {
                                        Intent intent = new Intent(TalkWindow.this, TransferSelectView.class);
                                        intent.putExtra("chatId", itemData.get(position).chatId);
                                        intent.putExtra("talkContent", itemData.get(position).talkContent);
                                        intent.putExtra("roomId", roomId);
                                        intent.putExtra("fileName", talkAdapter.currentDownImageInfo.fileName);
                                        startActivity(intent);
                                    }
                                } else if (contentEventListener != null && key.equals(contentEventListener.getMenuId())) {
                                    // Type 0 opens a stored content file when one exists,
                                    // otherwise it hands the raw content to the listener. Any
                                    // other type is downloaded through noteHandler.
                                    if (itemData.get(position).dataType == 0) {
                                        File contentFile = Database.instance().selectPolaris('C', itemData.get(position).chatId);
                                        if (contentFile != null)
                                            contentEventListener.openDocument(contentFile, TalkWindow.this, itemData.get(position).chatId, roomId);
                                        else
                                            contentEventListener.onLongClickMessage(itemData.get(position).talkContent, itemData.get(position).getAttachDirectory(), 'C', itemData.get(position).chatId, roomId);
                                    } else {
                                        talkAdapter.download(position, noteHandler);
                                    }
                                }
                            }
                        });

                Log.d("AtSmart", "TalkWindow longclick content:" + itemData.get(position).talkContent);
                String talkContent = itemData.get(position).talkContent;
                // 다른 메뉴들은 숨긴다 삭제만 노출
                if (talkContent.equals(CONXTEXT_MENU_DELETE_CHAT)) {
                    popupMenu.addMenu("delete", getString(R.string.delete4me), false, false);
                    popupMenu.popupCenter(chatOutput);
                    return true;
                }

                popupMenu.addMenu("delete", getString(R.string.delete4me), false, false);
                // Delete-for-everyone is offered only on messages sent by this user.
                if(itemData.get(position).talkerId.equals(BaseDefine.getMyId()))
                {
                    popupMenu.addMenu("deleteAll", getString(R.string.delete4all), false, false);
                }
                if(BaseDefine.getCopyContent())
                {
                    // 채팅 복사
                    popupMenu.addMenu("copy", getString(R.string.copyText), false, false);
                }
                if(BaseDefine.getUseTalkContentReply())
                {
                    String content = itemData.get(position).talkContent;
                    popupMenu.addMenu("reply", getString(R.string.replyChat), false, false);
                }
                // 여러 이미지일 때는 다중 전달과 단일 전달 메뉴를 모두 보여준다
                if (talkContent.endsWith("multipleImages")) {
                    popupMenu.addMenu("transper", getString(R.string.multipleImageTransfer), false, false);
                    popupMenu.addMenu("transperOne", getString(R.string.individualImageTransfer), false, false);
                } else {
                    popupMenu.addMenu("transper", getString(R.string.transfer), false, false);
                }
                if (contentEventListener != null)
                    popupMenu.addMenu(contentEventListener.getMenuId(), contentEventListener.getMenuName(), false, false);

                popupMenu.popupCenter(chatOutput);
                return true;
            }
        });
    }

    protected void setContentView() {
        setContentView(R.layout.activity_talk);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The superclass must run first so the service binding it sets up exists before anything
        // below uses it.
        super.onCreate(savedInstanceState);

        // Any exception in this block is logged and skipped. The reply, PTT and focus setup after
        // it still runs, but views not yet assigned stay null.
        try {
            // Must run before every findViewById call below, or they find nothing.
            setContentView();

            // 상단 상태바 색 변경
            getWindow().setStatusBarColor(getColor(kr.co.zalsania.attalk.resource.R.color.talk_window));
            // API 30 and later use WindowInsetsController; older versions use the light status bar
            // flag. Both request dark status bar icons on the light bar color.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                getWindow().getDecorView().getWindowInsetsController().setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }

            userIds = getIntent().getStringExtra("userIds");
            userNames = getIntent().getStringExtra("userNames");

            roomId = getIntent().getStringExtra("roomId");

            // This is assigned before the "RoomId" fallback below, so it holds only the value
            // passed as "roomId".
            BaseDefine.currentRoomId = roomId;

            // Some callers pass the room id under the key "RoomId" instead of "roomId".
            if(roomId == null) {
                roomId = getIntent().getStringExtra("RoomId");
            }

            Log.d("TalkWindowTAG", "talkwindow roomid:" + roomId + ", userids:" + userIds + ", names:" + userNames);
            AtTalkGroupNotification.getInstance(TalkWindow.this).cancel(roomId);

            // Members are loaded from the stored room only when the intent gave none. The first
            // row is used: column 1 holds the ids and column 2 holds the names.
            if(roomId != null && (userIds == null || userIds.length() == 0)) {
                ArrayList<ArrayList<String>> rs = Database.instance().selectChatRoomInfo(roomId);

                if(rs != null && rs.size() > 0) {
                    userIds = rs.get(0).get(1);
                    userNames = rs.get(0).get(2);
                }
            }

            if(roomId != null) {
                if(BaseDefine.getUsePushBadge()) {
                    // The unread count is read before readComplete below marks the room as read.
                    // Moving it after that call would change the count sent.
                    int roomReadCount = Database.instance().selectUnreadChatContentCount(roomId);
                    Log.d("TalkWindowTAG", "TalkWindow onCreate roomId:" + roomId + ", roomReadCount:" + roomReadCount);
                    Message msg = new Message();
                    msg.what = MessageDefine.MSG_SEND;
                    msg.obj = roomReadCount;
                    // Delivered 1.5 s later through the handler, not right away.
                    handler.sendMessageDelayed(msg, 1500);
                }

                Database.instance().readComplete(BaseDefine.getMyId(),roomId);

                // 대화방 유저별 readComplete 값 조회
                readCompleteMap = Database.instance().getReadCompleteMap(roomId);

                //badge
                ServiceBinder.sendMessageToViews(MessageDefine.MSG_BADGE_RESET, roomId, ResourceDefine.TAB_TALK, 0);
            }

            btnAddFile = (ImageButton) findViewById(kr.co.zalsania.attalk.resource.R.id.btnAddFile);
            btnAddFile.setOnClickListener(this);

            btnClose= (ImageView) findViewById(kr.co.zalsania.attalk.resource.R.id.chat_svg_close);
            btnClose.setOnClickListener(this);
            btnSearchStart= (ImageView) findViewById(kr.co.zalsania.attalk.resource.R.id.chat_svg_search);
            btnSearchStart.setOnClickListener(this);
            btnMoreOption= (ImageView) findViewById(kr.co.zalsania.attalk.resource.R.id.chat_svg_option);
            btnMoreOption.setOnClickListener(this);

            btnSend = (ImageButton) findViewById(kr.co.zalsania.attalk.resource.R.id.btnSend);
            btnSend.setOnClickListener(this);
            btnEmoticon = (ImageButton) findViewById(kr.co.zalsania.attalk.resource.R.id.btnEmoticon);
            btnEmoticon.setOnClickListener(this);
            btnImportant = (ImageButton) findViewById(kr.co.zalsania.attalk.resource.R.id.btnImportant);
            btnImportant.setOnClickListener(this);
			
			// The important button stays hidden unless the feature is enabled.
			if (!BaseDefine.useImportantTalk) {
                btnImportant.setVisibility(View.GONE);
            }

            btnScrollDownArrow = (ImageButton) findViewById(kr.co.zalsania.attalk.resource.R.id.chat_arrow_down);
            btnScrollDownArrow.setOnClickListener(this);
            btnScrollBottomArrow = (ImageView) findViewById(kr.co.zalsania.attalk.resource.R.id.chat_arrow_down_icon);
            btnScrollBottomArrow.setOnClickListener(this);
            btnSearchCancel = (ImageView) findViewById(kr.co.zalsania.attalk.resource.R.id.chat_svg_search_cancel);
            btnSearchCancel.setOnClickListener(this);
            btnEmoticonPreviewClose = (ImageView) findViewById(kr.co.zalsania.attalk.resource.R.id.chat_svg_emoticon_previwe_close);
            btnEmoticonPreviewClose.setOnClickListener(this);
            tvNewMessage = (TextView) findViewById(kr.co.zalsania.attalk.resource.R.id.chat_arrow_message_content);
            tvNewMessage.setOnClickListener(this);
            tvNewSender = (TextView) findViewById(kr.co.zalsania.attalk.resource.R.id.chat_arrow_name_content);
            tvNewSender.setOnClickListener(this);
            bottomArrowNewContent = (LinearLayout) findViewById(kr.co.zalsania.attalk.resource.R.id.chat_arrow_bottom_message_layout);

            userImage = (CircleImageView) findViewById(kr.co.zalsania.attalk.resource.R.id.user_photo);
            // Receives the handler field as it is at this moment; later reassignment does not
            // reach the manager.
            photoManager = new UserImageManager(handler);

            btnSearchIcon = (ImageView) findViewById(kr.co.zalsania.attalk.resource.R.id.searchIcon);
            svgSearchDelete = (ImageView) findViewById(kr.co.zalsania.attalk.resource.R.id.searchDelete);
            svgSearchDelete.setOnClickListener(this);
            svgSearchUp = (ImageView) findViewById(kr.co.zalsania.attalk.resource.R.id.searchUp);
            svgSearchUp.setImageResource(kr.co.zalsania.attalk.resource.R.drawable.svg_btn_chat_search_up_on);
            svgSearchUp.setOnClickListener(this);
            svgSearchDown = (ImageView) findViewById(kr.co.zalsania.attalk.resource.R.id.searchDown);
            svgSearchDown.setImageResource(kr.co.zalsania.attalk.resource.R.drawable.svg_btn_chat_search_down_on);
            svgSearchDown.setOnClickListener(this);
            searchBottomLayout = (RelativeLayout) findViewById(kr.co.zalsania.attalk.resource.R.id.chat_search_bottom);
            btnSearch = (Button) findViewById(kr.co.zalsania.attalk.resource.R.id.btnSearch);
            btnSearch.setOnClickListener(this);

            layoutTopSubNameLayout = (LinearLayout)findViewById(kr.co.zalsania.attalk.resource.R.id.title_sub_name_layout);
            layoutTopSubSearchLayout = (LinearLayout)findViewById(kr.co.zalsania.attalk.resource.R.id.title_sub_search_layout);

            attachFilesLayout = (RelativeLayout) findViewById(kr.co.zalsania.attalk.resource.R.id.attachFiles_layout);
            svgAlbumIcon =  (ImageView) findViewById(kr.co.zalsania.attalk.resource.R.id.attachFiles_album_icon);
            svgAlbumIcon.setOnClickListener(this);
            svgVideoIcon =  (ImageView) findViewById(kr.co.zalsania.attalk.resource.R.id.attachFiles_movie_icon);
            svgVideoIcon.setOnClickListener(this);
            svgCameraIcon =  (ImageView) findViewById(kr.co.zalsania.attalk.resource.R.id.attachFiles_camera_icon);
            svgCameraIcon.setOnClickListener(this);
            svgFolderIcon =  (ImageView) findViewById(kr.co.zalsania.attalk.resource.R.id.attachFiles_folder_icon);
            svgFolderIcon.setOnClickListener(this);
            svgNoteIcon =  (ImageView) findViewById(kr.co.zalsania.attalk.resource.R.id.attachFiles_note_icon);
            svgNoteIcon.setOnClickListener(this);

            tvAttachAlbumTitle = (TextView) findViewById(kr.co.zalsania.attalk.resource.R.id.attachFiles_album_title);
            tvAttachAlbumTitle.setOnClickListener(this);
            tvAttachAlbumTitle.setTypeface(Font.getFontTypeRegular());
            tvAttachVideoTitle = (TextView) findViewById(kr.co.zalsania.attalk.resource.R.id.attachFiles_movile_title);
            tvAttachVideoTitle.setOnClickListener(this);
            tvAttachVideoTitle.setTypeface(Font.getFontTypeRegular());
            tvAttachCameraTitle = (TextView) findViewById(kr.co.zalsania.attalk.resource.R.id.attachFiles_camera_title);
            tvAttachCameraTitle.setOnClickListener(this);
            tvAttachCameraTitle.setTypeface(Font.getFontTypeRegular());
            tvAttachFolderTitle = (TextView) findViewById(kr.co.zalsania.attalk.resource.R.id.attachFiles_folder_title);
            tvAttachFolderTitle.setOnClickListener(this);
            tvAttachFolderTitle.setTypeface(Font.getFontTypeRegular());
            tvAttachNoteTitle = (TextView) findViewById(kr.co.zalsania.attalk.resource.R.id.attachFiles_note_title);
            tvAttachNoteTitle.setOnClickListener(this);

            lblTitle = (TextView) findViewById(kr.co.zalsania.attalk.resource.R.id.titleLabel);
            lblTitle.setOnClickListener(this);
            searchInput = (EditText) findViewById(kr.co.zalsania.attalk.resource.R.id.searchValue);
            searchInput.setTypeface(Font.getFontTypeRegular());
            searchInput.setOnEditorActionListener(new EditText.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        searchData();
                        hideKeyboard();
                    }
                    // Returning false lets the editor's default action handling continue after the
                    // search.
                    return false;
                }
            });
            // Registers whatever mTouchEvent holds now. If it is still null here, no touch
            // listener is set.
            searchInput.setOnTouchListener(mTouchEvent);

            searchInput.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {

                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    try {
                        // When the field becomes empty, the clear icon and keyboard are hidden.
                        // Any other text shows the icon and keeps focus in the field.
                        if (s.toString().equals("")) {
                            svgSearchDelete.setVisibility(View.INVISIBLE);
                            hideKeyboard();
                        } else {
                            svgSearchDelete.setVisibility(View.VISIBLE);
                            searchInput.requestFocus();
                            searchInput.setFocusable(true);
                        }
                    } catch(Exception e) {
                        Log.e("TalkWindowTAG", "TextWatcher", e);
                    }
                }
            });
            searchResult = new ArrayList<String>();

            tableRow = (LinearLayout) findViewById(kr.co.zalsania.attalk.resource.R.id.TitleBar);
            searchTableRow = (RelativeLayout) findViewById(kr.co.zalsania.attalk.resource.R.id.searchTitleBar);
            bottomBar = (LinearLayout) findViewById(kr.co.zalsania.attalk.resource.R.id.BottomBar);
            emoticonLayout = (RelativeLayout) findViewById(kr.co.zalsania.attalk.resource.R.id.emoticion_layout);

            resultCount = (TextView) findViewById(kr.co.zalsania.attalk.resource.R.id.searchResultCount);
            resultCount.setText("");

            StringUtil.getChatRoomCount(userNames);

            lblTitle.setTypeface(Font.getFontTypeBold());
            // Used below to turn dp into pixels.
            DisplayMetrics metrics = getResources().getDisplayMetrics();

            originalRoomNamePopupTopLayout = (RelativeLayout) findViewById(kr.co.zalsania.attalk.resource.R.id.original_room_title_popup_top_layout);
            originalRoomNameSettingLayout = (RelativeLayout) findViewById(kr.co.zalsania.attalk.resource.R.id.original_room_title_setting_layout);
            btnOriginalRoomNameSettingOk = (Button) findViewById(kr.co.zalsania.attalk.resource.R.id.btn_original_room_title_setting_ok);
            btnOriginalRoomNameSettingOk.setOnClickListener(this);

            svgRoomTitleClose = (ImageView) findViewById(kr.co.zalsania.attalk.resource.R.id.chat_svg_room_title_close);
            svgRoomTitleClose.setOnClickListener(this);
            svgRoomTitleClose.setImageResource(kr.co.zalsania.attalk.resource.R.drawable.svg_btn_chatname_close);

            svgRoomTitleIcon = (ImageView) findViewById(kr.co.zalsania.attalk.resource.R.id.chat_svg_room_title_icon);
            svgRoomTitleIcon.setImageResource(kr.co.zalsania.attalk.resource.R.drawable.svg_ic_chatname);

            String isDelete = getIntent().getStringExtra("isDelete");
            // Only the exact value "Y" marks the room as deleted.
            if (isDelete != null && isDelete.equals("Y")) {
                isDeleteRoom = true;
            }

            originalRoomName = getIntent().getStringExtra("originalRoomName");
            myRoomName = getIntent().getStringExtra("myRoomName");

            // The original-name popup is shown only for deleted rooms whose id starts with
            // "GROUP_".
            if (isDeleteRoom && roomId.startsWith("GROUP_")) {
                originalRoomNamePopupTopLayout.setVisibility(View.VISIBLE);
                Locale sysLocale = getResources().getConfiguration().locale;
                String lang = sysLocale.getLanguage();
                Log.d("TalkWindowTAG", "[TalkWindow] onCreate SystemLocale Language:"+lang);
                if (lang != null && lang.equals("ko")) {
                    // In Korean only, the setting layout is fixed at 88 dp, for example 264 px at
                    // density 3.0.
                    originalRoomNameSettingLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Math.round(88*metrics.density)));
                }
            } else {
                originalRoomNamePopupTopLayout.setVisibility(View.GONE);
            }

            chatInput = (EditText) findViewById(kr.co.zalsania.attalk.resource.R.id.chatInput);

            // 전체화면 입력 모드를 쓰지 않음
            chatInput.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_NONE);

            // 최대 입력 길이 제한
            InputFilter[] FilterArray = new InputFilter[1];
            // Input is truncated at 3000 characters. setFilters replaces any filters already on
            // the field.
            FilterArray[0] = new InputFilter.LengthFilter(send_message_max_length);
            chatInput.setFilters(FilterArray);

            chatInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus) {
                        // Line count is recalculated when the field gains focus and after each
                        // text change.
                        changeEditLines();
                    }
                }
            });

            if(BaseDefine.SET_COMPANY == 54 || BaseDefine.SET_COMPANY == 55) {
                chatInput.setHint("");
            }

            chatInput.addTextChangedListener(new TextWatcher() {
                String previousString = "";

                public void afterTextChanged(Editable s) {
                    changeEditLines();
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                    previousString = s.toString();
                }

                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    try {
                        int length = s.toString().length();
                        Log.d("TalkWindowTAG", "TalkWindow onTextChanged input:"+s.toString());

                        // The filter never lets the text pass the limit, so this fires on every
                        // change that leaves exactly 3000 characters, including the keystroke that
                        // reaches it.
                        if (length >= send_message_max_length) {
                            LayoutInflater inflater = getLayoutInflater();
                            View layout = inflater.inflate(kr.co.zalsania.attalk.resource.R.layout.custom_toast, (ViewGroup) findViewById(kr.co.zalsania.attalk.resource.R.id.custom_toast_layout));

                            TextView text = (TextView) layout.findViewById(kr.co.zalsania.attalk.resource.R.id.tv);
                            // The word "length" in the string is replaced by the limit, for
                            // example 3000.
                            text.setText(getString(kr.co.zalsania.attalk.resource.R.string.chatting_send_message_max_length).replace("length", String.valueOf(send_message_max_length)));
                            text.setTypeface(Font.getFontTypeRegular());
                            Toast toast = new Toast(TalkWindow.this);
                            toast.setGravity(Gravity.TOP, 0, ResourceDefine.getDeviceScreenHeightByToast(TalkWindow.this));
                            toast.setDuration(Toast.LENGTH_LONG);
                            toast.setView(layout);
                            toast.show();
                        }
                        setSendButtonFocussed();
                    } catch(Exception e) {
                        Log.e("TalkWindowTAG", "TextWatcher", e);
                    }
                }
            });

            chatInput.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only the initial press closes the emoticon panel and the PTT view.
                    if(event.getAction() == MotionEvent.ACTION_DOWN) {
                        if(emoticonLayout != null && emoticonLayout.isShown()) {
                            emoticonLayout.setVisibility(View.GONE);
                            isEmoticonMode = false;
                        }
                        showHidePttView(false);
                    }
                    // Returning false lets the EditText still handle the touch, so the cursor
                    // moves and the keyboard opens.
                    return false;
                }
            });

            emoticonPreviewLayout = (RelativeLayout) findViewById(kr.co.zalsania.attalk.resource.R.id.emoticon_preview_layout);
            tvEmoticonPreview = (TextView) findViewById(kr.co.zalsania.attalk.resource.R.id.emoticon_preview_text);

            // When emoticons are off, ivEmoticonPreview is never assigned and stays null.
            if (!BaseDefine.getUseEmoticon()) {
                tvEmoticonPreview.setText("");
                emoticonPreviewLayout.setVisibility(View.GONE);
                emoticonLayout.setVisibility(View.GONE);
                btnEmoticon.setVisibility(View.GONE);
            } else {
                initEmoticon();
                ivEmoticonPreview = (FileImageView) findViewById(kr.co.zalsania.attalk.resource.R.id.emoticon_preview_image);
                emoticonPreviewLayout.setOnClickListener(this);
                emoticonPreviewLayout.setVisibility(View.GONE);
                emoticonLayout.setVisibility(View.GONE);
            }

            list_background = (ImageView) findViewById(kr.co.zalsania.attalk.resource.R.id.list_background);

            MakeBtn();

            CONXTEXT_MENU_DELETE_CHAT = getString(kr.co.zalsania.attalk.resource.R.string.delete_chat);
            // Fills the chat list and its adapter. It must run before the setSelection call below,
            // which reads the adapter.
            resetChatData();
            // Selects the last row (count - 1), so the window opens at the newest message.
            chatOutput.setSelection(chatOutput.getAdapter().getCount() - 1);
            chatOutput.setOnScrollListener(this);

            dateView = (TextView) findViewById(kr.co.zalsania.attalk.resource.R.id.dateView);

        } catch(Exception e) {
            Log.e("TalkWindowTAG", "onCreate", e);
        }

        // These run outside the try block, so they run even when setup above failed.
        replyLayout = (LinearLayout) findViewById(kr.co.zalsania.attalk.resource.R.id.chat_reply_layout);
        replyPhoto = (UserImageView) findViewById(kr.co.zalsania.attalk.resource.R.id.reply_photo);
        replyTitle = (TextView) findViewById(kr.co.zalsania.attalk.resource.R.id.chat_reply_title);
        replyContent = (TextView) findViewById(kr.co.zalsania.attalk.resource.R.id.chat_reply_content);
        replyButton = (ImageButton) findViewById(kr.co.zalsania.attalk.resource.R.id.chat_reply_lcon);
        replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes currentReplyTalk as it is at click time, which may be null.
                showReply(currentReplyTalk, false);
            }
        });

        replyLayout.setVisibility(View.GONE);
        btnReply = (ImageView) findViewById(kr.co.zalsania.attalk.resource.R.id.btnReply);
        return_to_reply = (LinearLayout) findViewById(kr.co.zalsania.attalk.resource.R.id.return_to_reply);
        return_to_reply.setOnClickListener(this);

        IntentFilter screenOnFilter = new IntentFilter();
        screenOnFilter.addAction(Intent.ACTION_SCREEN_ON);
        // ACTION_SCREEN_ON is delivered only to receivers registered at runtime, not to ones
        // declared in the manifest.
        registerReceiver(powerOnReceiver, screenOnFilter);

        // PTT
        btnPttIcon = (ImageButton) findViewById(kr.co.zalsania.attalk.resource.R.id.ptt);
        btnPttIcon.setOnClickListener(this);
        pttView = (RelativeLayout) findViewById(kr.co.zalsania.attalk.resource.R.id.ptt_view);
        btnPttSpeak = (RelativeLayout) findViewById(kr.co.zalsania.attalk.resource.R.id.ptt_button);
        btnPttSpeak.setOnClickListener(this);
        btnPttSpeakParent = (RelativeLayout) findViewById(kr.co.zalsania.attalk.resource.R.id.ptt_button_parent);
        btnPttSpeakImage = (ImageView) findViewById(kr.co.zalsania.attalk.resource.R.id.ptt_button_image);
        iconPttSpeaker = (RelativeLayout) findViewById(kr.co.zalsania.attalk.resource.R.id.ptt_speaker);

        if(!BaseDefine.getUsePopupMenuPTT()) {
            btnPttIcon.setVisibility(View.GONE);
        }

        // The shared PTT thread keeps a reference to this activity as its record listener.
        PttTalkingThread.getInstance().setOnPttRecordListener(this);

        Log.d("TalkWindowTAG", "[TalkWindow] onCreate end");
        Message msg = handler.obtainMessage(MessageDefine.MSG_EDIT_FOCUS);
        // Posted 100 ms later, so it runs only after onCreate has returned.
        handler.sendMessageDelayed(msg,100);

        if(!BaseDefine.usePolarisNote) {
            // The current layout may have no note layout, so findViewById can return null here.
            if(findViewById(kr.co.zalsania.attalk.resource.R.id.noteLayout) != null) {
                findViewById(kr.co.zalsania.attalk.resource.R.id.noteLayout).setVisibility(View.GONE);
            }
        }

        // Runs last, after every view field above has been assigned.
        setInitView();
    }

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
			TalkData lastData = this.talkAdapter.getItem(this.talkAdapter.getCount() -1);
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

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onMessage(Message msg) {
        if (msg.what == MessageDefine.MSG_SEND_COMPLETE) {
            String sendMsgId = (String) msg.obj;

            Log.d("TalkWindowTAG", "MSG_SEND_COMPLETE, waitMsgType:" + waitMsgType);
            Log.d("TalkWindowTAG", "MSG_SEND_COMPLETE Default type");
            if (talkAdapter != null) {
                if(talkAdapter.itemHandler!=null) {
                    Message smsg = talkAdapter.itemHandler.obtainMessage(MessageDefine.MSG_SEND_COMPLETE, sendMsgId);
                    talkAdapter.itemHandler.sendMessage(smsg);
                    Log.d("TalkWindowTAG", "[TalkWindow] handler MSG SEND COMPLETE itemHandler handler send msgId:" + sendMsgId);

                    Database.instance().readComplete(BaseDefine.getMyId(), roomId);
                    ServiceBinder.sendMessageToViews(MessageDefine.MSG_BADGE_RESET, roomId, ResourceDefine.TAB_TALK, 0);
                }
            }
            waitMsgType = 0;

        } else if (msg.what == MessageDefine.MSG_CHAT_SERVER_VALIDATE_RESPONSE_ERROR) {
            ArrayList<String> getMsg = (ArrayList<String>) msg.obj;
            String getMsgId = getMsg.get(0);
            String getRoomId = null;
            if(getMsg.size() > 1){
                getRoomId = getMsg.get(1);
            }
            Log.d("TalkWindowTAG", "MSG_CHAT_SERVER_VALIDATE_RESPONSE_ERROR getMsgId:" + getMsgId + ", getRoomId:" + getRoomId);
            if (getRoomId != null && getRoomId.equals(roomId)) {
                Log.d("TalkWindowTAG", "MSG_CHAT_SERVER_VALIDATE_RESPONSE_ERROR remove chat data, getMsgId:" + getMsgId);
                removeErrorData(getMsgId);
            }
        } else if(msg.what == MessageDefine.MSG_ADD_TALK) {
            Message sendMessage = uploadHandler.obtainMessage(msg.what);
            sendMessage.obj = msg.obj;
            uploadHandler.sendMessage(sendMessage);
        }  else if (msg.what == MessageDefine.MSG_TALK) {
				HashMap<String, String> data = (HashMap<String, String>) msg.obj;
                if (data.get("RoomId").equals(roomId)) {
                    String receiverCompleteDate = data.get("title");
                    String userId = data.get("talkId");

                    // the read date follows the first '_' of the title
                    String receiverCompleteDateTmp = "";
                    if (receiverCompleteDate != null && receiverCompleteDate.indexOf("_") >= 0) {
                        receiverCompleteDateTmp = receiverCompleteDate.substring(receiverCompleteDate.indexOf("_") + 1);
                    }
                    for(int i = 0; i < talkAdapter.getCount(); i++) {
                        if (talkAdapter.getItem(i).unreadUserIds.indexOf(userId) >= 0 && talkAdapter.getItem(i).sendComplete == true) {

                            try {
                                if (talkAdapter.getItem(i).talkDate.compareTo(receiverCompleteDateTmp) < 0) {

                                    Log.d("SendReadComplete", talkAdapter.getItem(i).talkContent +":"+talkAdapter.getItem(i).talkDate);
                                    talkAdapter.getItem(i).unreadUserIds = StringUtil.makeString(StringUtil.getOtherIds(talkAdapter.getItem(i).unreadUserIds, userId));
                                    Message smsg = talkAdapter.itemHandler.obtainMessage(MessageDefine.MSG_READ_COMPLETE, talkAdapter.getItem(i).chatId);
                                    talkAdapter.itemHandler.sendMessage(smsg);
                                }
                            }catch (Exception e) {
                                Log.e("TalkWindowTAG", "ReadComplete", e);
                            }

                        }
                    }
                }
        } else if (msg.what == MessageDefine.MSG_RELOAD_TALK) {
            String getRoomId = (String) msg.obj;
            Log.d("AtTalkServiceSocketTAGDEB", getRoomId + " == " + roomId);
            if (getRoomId.equals(roomId)) {
                itemData.clear();
                resetChatData();
            }
        } else if (msg.what == MessageDefine.MSG_NEW_TALK_RECEIVED){
            String[] records = (String[]) msg.obj;
            if (records.length > 5) {
                if (records[4].equals(roomId)) {
                    Log.d("MSG_NEW_TALK", "AddTalk3 : " + records[5]);
                    insertData(records[5]);

                    String nowTime = StringUtil.getNowDateTime();
                    String readCompleteDate = null;
                    if (nowTime.compareTo(records[6]) < 0) {
                        readCompleteDate = records[6];
                    } else {
                        readCompleteDate = nowTime;
                    }
                    processIAmReadComplete(readCompleteDate);
                }
            }
        }
        else if (msg.what == MessageDefine.MSG_UPDATE_ROOM) {
            Log.d("TalkWindowTAG", "UpdateRoom");
            roomInfoDataCheck();
        } else if (msg.what == MessageDefine.MSG_READ_COMPLETE_USER) {
            String[] data = (String[]) msg.obj;
            Log.d("TalkWindowTAG", "onMessage MSG_READ_COMPLETE_USER roomId:"+data[0]+", senderId:"+data[1]+", date:"+data[2]);
            if (data[0].equals(roomId)) {
                readCompleteMap.put(data[1], data[2]);
                talkAdapter.notifyDataSetChanged();
            }
        } else if (msg.what == MessageDefine.MSG_LOGIN_COMPLETE) {
            itemData.clear();
            resetChatData();
            if (talkAdapter.getCount() > 0)sendReadComplete(readCompleteMap.get(BaseDefine.getMyId()));   
        } else if (msg.what == MessageDefine.MSG_DELETE) {
            String chatId = (String) msg.obj;
            if (chatId == null) {
                return;
            }
            for (int i = 0; i < talkAdapter.getCount(); i++) {
                if (chatId.equals(talkAdapter.getItem(i).chatId)) {
                    talkAdapter.remove(talkAdapter.getItem(i));
                    talkAdapter.notifyDataSetChanged();
                    break;
                }
            }
        } else if (msg.what == MessageDefine.MSG_RESPONSE_ROOMINFO) {
            ArrayList<String> roomInfo = (ArrayList<String>) msg.obj;
            if (roomInfo.size() != 3) {
                return;
            }
            if (!roomInfo.get(0).equals(roomId)) {
                return;
            }

            String dbUserIds = "";
            String dbUserNames = "";
            String getIds = roomInfo.get(1);
            String getNames = roomInfo.get(2);

            // ids and names arrive as lists split by the same field delimiter
            String[] arrayUser = getIds.split("\u000f");
            String[] arrayName = getNames.split("\u000f");
            if (arrayUser.length != arrayName.length) {
                return;
            }
            for (int i = 0; i < arrayUser.length; i++) {
                if (arrayUser[i].isEmpty()) {
                    continue;
                }
                if (dbUserIds.length() > 0) {
                    dbUserIds += ",";
                    dbUserNames += ",";
                }
                dbUserIds += arrayUser[i];
                dbUserNames += StringUtil.getNamePosition(arrayName[i]);

            }

            userIds = dbUserIds;
            userNames = dbUserNames;
            String delChat = "N";
            if (isDeleteRoom) {
                delChat = "Y";
            }
            Database.instance().updateChatRoomUsers(roomId, userIds, userNames, delChat);
            ServiceBinder.sendMessageToViews(MessageDefine.MSG_UPDATE_ROOM, roomId, 0, 0);
        }
    }

    @Override
    public void addFilters() {
        addFilter(MessageDefine.MSG_SEND_COMPLETE);
        addFilter(MessageDefine.MSG_TALK);
        addFilter(MessageDefine.MSG_NEW_TALK_RECEIVED);
        addFilter(MessageDefine.MSG_READ_COMPLETE_USER);
        addFilter(MessageDefine.MSG_LOGIN_COMPLETE);
        addFilter(MessageDefine.MSG_ADD_TALK);
        addFilter(MessageDefine.MSG_UPDATE_ROOM);
        addFilter(MessageDefine.MSG_DELETE);
        addFilter(MessageDefine.MSG_RESPONSE_ROOMINFO);
        addFilter(MessageDefine.MSG_RELOAD_TALK);
        addFilter(MessageDefine.MSG_ROOM_MASTER_CLOSE);
        addFilter(MessageDefine.MSG_CHAT_SERVER_VALIDATE_RESPONSE_ERROR);

        if (talkAdapter.getCount() > 0) sendReadComplete(readCompleteMap.get(BaseDefine.getMyId()));

        requestUserInfos();
    }

    protected void copyImageGalleryFile() {
        if (contextMenuData == null) return;

        File file = TalkData.getFile(contextMenuData.chatId, contextMenuData.talkContent, roomId);

        if(!file.exists())return;

        File fileFolder = null;

        String outPutFolder = Environment.getExternalStorageDirectory() +"/DCIM/Camera/AtTalk";
         fileFolder = new File(outPutFolder);

        if(!fileFolder.exists()) {

            fileFolder.mkdirs();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                MediaScannerConnection.scanFile(TalkWindow.this, new String[]{fileFolder.toString()}, null, null);
            } else{
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(fileFolder);
                mediaScanIntent.setData(contentUri);
                this.sendBroadcast(mediaScanIntent);
            }
        }


        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(file);
            fos = new FileOutputStream(outPutFolder + File.separator + file.getName(), false);
            byte[] buf = new byte[1024 * 4];


            while (true) {
                int length = fis.read(buf, 0, buf.length);
                if (length < 0) {
                    break;
                }
                fos.write(buf, 0, length);
            }
            fos.flush();

        } catch (Exception e) {
            Log.e("TalkWindowTAG", e.getMessage(), e);
            return;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
        }


        fileFolder = new File(outPutFolder + File.separator + file.getName());

        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(fileFolder);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);


        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(kr.co.zalsania.attalk.resource.R.layout.custom_toast, (ViewGroup) findViewById(kr.co.zalsania.attalk.resource.R.id.custom_toast_layout));

        TextView text = (TextView) layout.findViewById(kr.co.zalsania.attalk.resource.R.id.tv);
        text.setText(getString(kr.co.zalsania.attalk.resource.R.string.saveGalleryResult));
        text.setTypeface(Font.getFontTypeRegular());

        Toast toast = new Toast(TalkWindow.this);
        int height = ResourceDefine.getDeviceScreenHeightByToast(TalkWindow.this);
        toast.setGravity(Gravity.TOP, 0, height);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    @Override
    public void startActivity(Intent i) {
        try {
            if (TextUtils.equals(Intent.ACTION_VIEW, i.getAction())) {
                // links opened by a long click are not followed
                if (isLinkLongClick == false) {
                    super.startActivity(i);
                }
            } else {
                super.startActivity(i);
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getString(kr.co.zalsania.attalk.resource.R.string.file_run_noapp), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e("TalkWindowTAG", e.getMessage(), e);
        } finally {
            isLinkLongClick = false;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        super.onContextItemSelected(item);
        return false;
    }

    protected void copyToClipBoard(String data) {
        try {
            ClipboardManager clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData cdata = ClipData.newPlainText("TalkWindowTAG", data);
            clip.setPrimaryClip(cdata);

        } catch (Exception e) {
            Log.e("TalkWindowTAG", e.getMessage(), e);
        }

    }

    public void deleteMessageRoom(TalkData data) {
        if (data == null) return;
        try {
            Database.instance().updateDeleteChatContent(data.chatId, getString(kr.co.zalsania.attalk.resource.R.string.delete_chat));
            Message smsg = new Message();
            smsg.what = MessageDefine.MSG_REFRESH_ITEM;
            smsg.obj = data.chatId;
            uploadHandler.sendMessage(smsg);

            sendAllDeleteChat(data.chatId, "[DELETE_CHAT]");
            
        } catch (Exception e) {
            Log.e("TalkWindowTAG", e.getMessage(), e);
        }
    }

    public void addBookMark(TalkData data) {
        try {
            if (data == null) return;
            if (data.bookMarkStatus.equals("Y")) return;


            CustomDialogBookmarkStyle dlg = new CustomDialogBookmarkStyle(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            dlg.show();
            dlg.setData(data);
            String message = getString(kr.co.zalsania.attalk.resource.R.string.chat_menu_bookmark_popup_desc);
            String cancel = getString(kr.co.zalsania.attalk.resource.R.string.cancel);
            String ok = getString(kr.co.zalsania.attalk.resource.R.string.save);
            dlg.setBtnText(message, cancel, ok);
            dlg.setCallBackHandler(uploadHandler, MessageDefine.MSG_TALK_BOOKMARK);
        } catch (Exception e) {
            Log.e("TalkWindowTAG", "addBookMark", e);
        }
    }

    public void deleteChat(TalkData data) {
        if (data == null) return;
        try {
            final String chatId = data.chatId;
            final String talkContent = data.talkContent;

            final ConfirmDialog dlg = new ConfirmDialog(this, "삭제하시겠습니까?", new ConfirmDialog.OnConfirmDialogListener() {
                @Override
                public void OnConfirmResult(boolean result) {
                    if (result) {
                        Log.d("AtSmart", "clickdelete"+" chatid:"+chatId+", content:"+talkContent);
                        if (talkContent.startsWith("ATTACH://")) {
                            File file = TalkData.getFile(chatId, talkContent, roomId);
                            file.delete();
                            Log.d("Action", "삭제함 : " + file.exists());
                        }
                        Database.instance().deleteChatBysChatId(chatId);
                        itemData.clear();
                        resetChatData();
                        chatOutput.setSelection(chatOutput.getAdapter().getCount() - 1);
                        contextMenuData = null;
                    }
                }
            });
            dlg.show();
        } catch (Exception e) {
            Log.e("TalkWindowTAG", e.getMessage(), e);
        }
    }

    protected void deleteAllChat(){
        try {
            TalkData data;
            int count = talkAdapter.getCount();
            for (int i = 0; i < count; i++) {
                data = talkAdapter.getItem(i);

                String filetype = data.talkContent.substring(data.talkContent.lastIndexOf('.') + 1);

                if (data.talkContent.indexOf("ATTACH://") >= 0) {
                    if (filetype.equalsIgnoreCase("jpg") || filetype.equalsIgnoreCase("jpeg") || filetype.equalsIgnoreCase("gif") ||
                            filetype.equalsIgnoreCase("png") || filetype.equalsIgnoreCase("bmp") || filetype.equalsIgnoreCase("webp")) {
                        File file = TalkData.getThumbnailFile(data.chatId, roomId);
                        if (file.exists())
                            file.delete();

                        file = TalkData.getFile(data.chatId, data.talkContent, roomId);
                        if (file.exists())
                            file.delete();
                    }
                }

            }
        } catch (Exception e) {
            Log.e("TalkWindowTAG", e.getMessage(), e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // REQUEST_CODE_CAMERA answers the camera request made on each camera click, and
        // REQUEST_RECORD_AUDIO_PERMISSION answers the PTT speak request. Only the first grant
        // result is checked, and a denial does nothing.
        if (requestCode == REQUEST_CODE_CAMERA) {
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
        } else if (requestCode == REQUEST_RECORD_AUDIO_PERMISSION) {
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
                // with REQUEST_CODE_CAMERA.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);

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
                // The result arrives in onRequestPermissionsResult with REQUEST_RECORD_AUDIO_PERMISSION,
                // and recording starts only if the first entry was granted.
                ActivityCompat.requestPermissions(this,
                        permissions,
                        REQUEST_RECORD_AUDIO_PERMISSION);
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

    public void sendAllDeleteChat(String msgId, String msg) {
        try {
            String msgTemp = msg.toString();
            if (msgTemp.equals("")) return;
            // Tabs become three spaces because tab separates fields in the broadcast payload; form
            // feeds are removed.
            msgTemp = msgTemp.replaceAll("\t", "   ").replaceAll("\f", "");

            // 내보내기된 대화방이면, 방이름을 바꿔줌.
            if (isDeleteRoom) {
                if (originalRoomName != null && !originalRoomName.trim().equals("")) {
                    int cnt = StringUtil.getChatRoomCount(userNames);
                    String title = originalRoomName;
                    // Only group rooms, whose ids start with "GROUP_", show the member count after
                    // the name.
                    if (roomId.startsWith("GROUP_")) {
                        title += (" " + cnt + getString(R.string.people)) ;
                    }
                    setTitle(title);
                }
                if (originalRoomNamePopupTopLayout != null) {
                    originalRoomNamePopupTopLayout.setVisibility(View.GONE);
                }
                isDeleteRoom = false;
            }

            String sendDate = "" + StringUtil.getNowDateTime();

            sendBroadcastChat(msgId, roomId, userIds, userNames, msgTemp.toString(), sendDate, originalRoomName );
            this.hideKeyboard();

        } catch (Exception e) {
            Log.e("TalkWindowTAG", e.getMessage(), e);
        }
    }

    public String getLastMessage() {
        try {
            if (talkAdapter != null) {
                int count = talkAdapter.getCount();
                int lastIndexNum = count - 1;
                // An empty list and a list with a single item (count 1) both return an empty
                // string.
                if (lastIndexNum > 0) {
                    TalkData talkData = talkAdapter.getItem(lastIndexNum);
                    return talkData.talkContent;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

     public  boolean sendChat(CharSequence msg, String msgId, String sendTime) {
        try {
            String msgTemp = msg.toString();
            if (msgTemp.equals("")) return false;
            // Tabs become three spaces because tab separates fields in the broadcast payload; form
            // feeds are removed.
            msgTemp = msgTemp.replaceAll("\t", "   ").replaceAll("\f", "");

            // 내보내기된 대화방이면, 방이름을 바꿔줌.
            Log.d("TalkWindowTAG", "[TalkWindow] sendChat isDeleteRoom:" + isDeleteRoom + ", originalRoomName:" + originalRoomName);
            if (isDeleteRoom) {
                if (originalRoomName != null && !originalRoomName.trim().equals("")) {
                    int cnt = StringUtil.getChatRoomCount(userNames);
                    String title = originalRoomName;
                    if (roomId.startsWith("GROUP_")) {
                        title += (" " + cnt + getString(R.string.people)) ;
                    }
                    setTitle(title);
                }
                if (originalRoomNamePopupTopLayout != null) {
                    originalRoomNamePopupTopLayout.setVisibility(View.GONE);
                }
                isDeleteRoom = false;
            }

            if (sendTime == null) {
                sendTime = "" + StringUtil.getNowDateTime();
            }
             Log.d("TalkWindowTAG", "[TalkWindow] sendChat msg:" + msgTemp.toString() + ", sendDate:" + sendTime);

            if (msgId == null) {
                // A generated id is my id, an underscore and the send timestamp.
                msgId = BaseDefine.getMyId() + "_" + sendTime;
            }

            // 저장·전송할 내용 (중요 태그가 붙을 수 있음), msgTemp는 제어 메시지 판별에 그대로 사용
            String content = msgTemp;
            // The important tag applies to this one message only; the button is cleared once used.
            if(BaseDefine.useImportantTalk && btnImportant.isSelected()) {
                // 중요체크 되어있으면
                btnImportant.setSelected(false);
                content = getString(R.string.importantTag) + msgTemp;
                Log.d("TalkWindowTAG", "SetMessage : " + content);

            }
            if (!msgTemp.toString().equals("[ROOM_OUT]") && !msgTemp.toString().equals("[DELETE_CHAT]") && !msgTemp.toString().equals("[ROOM_CLOSE]")
                    && !msgTemp.toString().equals("[SILENT_ROOM_OUT]") && !msgTemp.equals("[DESTROY]")) {// ROOM_OUT 등 제어 메시지는 로컬 디비 저장하지 말것.
                // The id returned by insertChatContent replaces msgId and is the one displayed,
                // stored in the room info and broadcast.
                msgId = Database.instance().insertChatContent(msgId, roomId, BaseDefine.getMyId(), BaseDefine.getMyName(), BaseDefine.getMyNickName(), sendTime, content, false, true, StringUtil.getCountryCode(),  StringUtil.getMyTimeZoneString());
            }

             boolean isRoomOut = msgTemp.toString().equals("[ROOM_OUT]");
            // Leaving a 1:1 room, or a group whose count from userNames is 1 or less, is not
            // broadcast at all.
            if (isRoomOut || msgTemp.toString().equals("[SILENT_ROOM_OUT]")) {
                if (roomId != null && roomId.startsWith("GROUP_")) {
                    if (StringUtil.getChatRoomCount(userNames) > 1) {
                        Log.d("TalkWindowTAG", "[TalkWindow] sendChat GROUP_ROOM ROOM_OUT SEND:" + msgTemp.toString());
                        sendBroadcastChat(msgId, roomId, userIds, userNames, msgTemp.toString(), sendTime, originalRoomName);
                    }
                }
            } else if (msgTemp.equals("[DELETE_CHAT]")) {// 대화삭제
                try {
                    sendBroadcastChat(msgId, roomId, userIds, userNames, msgTemp.toString(), sendTime, originalRoomName);
                    // The room summary takes whatever item is now last in the adapter.
                    Database.instance().updateChatRoomInfo(roomId, sendTime, getLastMessage(), true);
                } catch (Exception e) {
                    Log.e("TalkWindowTAG", e.getMessage(), e);
                }
            } else if (msgTemp.equals("[ROOM_CLOSE]")) {
                try {
                    sendBroadcastChat(msgId, roomId, userIds, userNames, msgTemp.toString(), sendTime, originalRoomName);
                } catch (Exception e) {
                    Log.e("TalkWindowTAG", e.getMessage(), e);
                }
            } else {
                 Log.d("TalkWindowTAG", "[TalkWindow] sendChat msgid:" + msgId + ", sendDate:" + sendTime);
                this.insertData(msgId, roomId, BaseDefine.getMyId(), BaseDefine.getMyName(), BaseDefine.getMyNickName(), sendTime, content, 0, false, userIds);
                Database.instance().updateChatRoomInfo(roomId, sendTime, content, true);

                sendBroadcastChat(msgId, roomId, userIds, userNames, content, sendTime, originalRoomName);

                if (messageEventListener != null) {
                    messageEventListener.onSendTalk(msgId, BaseDefine.getMyId(), BaseDefine.getMyName(), BaseDefine.getMyNickName(), sendTime, content, roomId, userIds, userNames);
                }
            }
        }catch (Exception e){
            Log.e("TalkWindowTAG", e.getMessage(), e);
        }
        // Returns false only for an empty message; an exception is logged and still reports true.
        return true;
    }

    public void sendBroadcastChat(String msgId,  String roomId,   String userIds , String userNames, String msg, String sendDate, String roomName) {
        boolean isReadComplete = (msg.equals("[READ_COMPLETE]")) ? true : false;

        // Every broadcast rewrites waitMsgType, so any send after [DESTROY] clears the wait.
        if (msg.equals("[DESTROY]")){// 방 삭제이면 수신 기다림
            waitMsgType = 1;
        } else {
            waitMsgType = 0;
        }
        try {
            String[] idAndName = StringUtil.getIdAndName(this, userIds, userNames);

            // The payload is tab and newline delimited. The first line holds the sender fields,
            // user ids and room. Then come user ids, user names and msgId, each on its own line,
            // then the JSON, the date and the message joined by tabs.
            StringBuffer buildData = new StringBuffer("$userId\t");
            buildData.append(idAndName[1]);
            buildData.append("\t");
            buildData.append(BaseDefine.getMyNickName());
            buildData.append("\t");

            buildData.append(userIds);
            buildData.append("\t");
            buildData.append(roomId);
            buildData.append("\n");

            // For [READ_COMPLETE] the id and name lines stay empty, but their newlines are still
            // written, so the payload always has the same number of lines.
            if (!isReadComplete)
                buildData.append(userIds);

            buildData.append("\n");

            if (!isReadComplete)
                buildData.append(userNames);

            buildData.append("\n");

            buildData.append(msgId);

            if (roomName == null) {
                roomName = "";
            }

            JSONObject sendMsgJson = new JSONObject();
            sendMsgJson.put("RoomName", roomName);
            sendMsgJson.put("Country", StringUtil.getCountryCode());
            sendMsgJson.put("Timezone",StringUtil.getMyTimeZoneString());
            sendMsgJson.put("LocalDate", StringUtil.getLocalDate());
            buildData.append("\n");
            buildData.append(sendMsgJson.toString());
            buildData.append("\t");

            // With server time sync the timestamp goes out as is; otherwise it is converted by
            // localTimeToRemote. An empty sendDate means the current time.
            if (BaseDefine.getUseSyncServerTime()) {
                if (sendDate.isEmpty()) {
                    buildData.append(StringUtil.getNowDateTime());
                } else {
                    buildData.append(sendDate);
                }
            } else {
                if (sendDate.isEmpty()) {
                    buildData.append(StringUtil.localTimeToRemote(StringUtil.getNowDateTime()));
                } else {
                    buildData.append(StringUtil.localTimeToRemote(sendDate));
                }
            }

            buildData.append("\t");

            buildData.append(msg).toString();

            String[] params = new String[2];

            if (msg.equals("[DELETE_CHAT]")) {
                // A trailing "!" on the id marks a [DELETE_CHAT] request; the payload itself
                // carries the bare msgId.
                params[0] =  msgId.toString() + "!";
            } else {
                params[0] =  msgId.toString();
            }

            params[1] = buildData.toString();
             Log.d("TalkWindowTAG", "sendBroadcastChat msgId:" + msgId + ", roomid:" + roomId + ", content:" + msg);
            binder.sendMessageToService(MessageDefine.MSG_SEND_TALK_TO_SERVER, params, 0, 0);

            // Every message except [READ_COMPLETE], control messages included, runs
            // processIAmReadComplete with its send date.
            if (!isReadComplete) {
                processIAmReadComplete(sendDate);
            }

        } catch (Exception e) {
            Log.e("TalkWindowTAG", e.getMessage(), e);
        }
    }

    /**
     * "system" rows are the date headers added by addDate.
     */
    protected int getChatCount() {// systemId 제외시키고 카운트
        int chatCount = 0;

        for (int i = 0; i < itemData.size(); i++) {
            if (itemData.get(i).talkerId != null && !itemData.get(i).talkerId.equals("system")) {
                chatCount++;
            }
        }
        return chatCount;
    }

    public ArrayList<ArrayList<String>> selectDatabase() {
        return Database.instance().selectChatContentOrder(roomId, null);
    }

    public void resetChatData() {
        Log.d("TalkWindowTAG","[TalkWindow] resetChatData start");
        try {
            String lastCheckDateText = lastcheckData();
            ArrayList<ArrayList<String>> chatData = null;

            int position = -1;
            // An empty list loads the whole room. Otherwise rows are fetched relative to the date
            // of the first talk item, and the scroll position is remembered.
            if (lastCheckDateText.equals("")) {
                chatData = selectDatabase();
            } else {
                position = chatOutput.getFirstVisiblePosition();
                chatData = Database.instance().selectChatContentOrder(roomId, lastCheckDateText);
            }
            // With no rows, only the view is refreshed; date headers and read state are left as
            // they are.
            if (chatData.size() == 0) {
                talkAdapter.notifyDataSetChanged();
                return;
            }
             String lastCheckDate = readCompleteMap.get(BaseDefine.getMyId());

            for (int i = 0; i < chatData.size(); i++) {
                ArrayList<String> row = chatData.get(i);
                if (row != null) {
                    // "Y"인 메시지만 마지막 확인 날짜 갱신 대상
                    String readDate = lastCheckDate;
                    if(row.get(7).equals("Y")) {
                        if(row.get(9) == null) {
                            // Each row is prepended, so the last row of chatData ends up at the
                            // top of the list.
                            itemData.add(0 , new TalkData(row.get(0), roomId, row.get(2), row.get(3), row.get(4), row.get(5), row.get(6), 0, true, row.get(8), row.get(10), this));
                        } else if(row.get(9).equals("Y")) {
                            itemData.add(0 , new TalkData(row.get(0), roomId, row.get(2), row.get(3), row.get(4), row.get(5), row.get(6), 0, true, row.get(8), row.get(10), this));
                        } else {
                            itemData.add(0 , new TalkData(row.get(0), roomId, row.get(2), row.get(3), row.get(4), row.get(5), row.get(6), 0, true, row.get(8), row.get(10), this));
                        }
                        readDate = row.get(5);
                    } else {
                        itemData.add(0 , new TalkData(row.get(0), roomId, row.get(2), row.get(3), row.get(4), row.get(5), row.get(6), 0, false, row.get(8), row.get(10), this));
                    }

                    // Dates are fixed-width digit strings, so string comparison orders them by
                    // time. Each time the newest read date advances, both the map and the database
                    // read state are updated.
                    if (lastCheckDate.compareTo(readDate) < 0) {
                        lastCheckDate = readDate;
                        readCompleteMap.put(BaseDefine.getMyId(), lastCheckDate);
                        Database.instance().readComplete(BaseDefine.getMyId(), roomId);
                    }
                }
            }

            checkDate();
            talkAdapter.notifyDataSetChanged();
            Log.d("TalkWindowTAG", "[TalkWindow] resetChatData scroll position:"+position+", "+chatData.size());
            if( position > -1) {
                // Rows were prepended above the first visible item, so shifting by their count
                // keeps the same message in view. For example, first visible 3 with 20 loaded rows
                // selects 23. Date headers rebuilt by checkDate can move it by a few rows.
                chatOutput.setSelection(position + chatData.size());//스크롤 위치 현재 그대로 유지
            }
        } catch (Exception e) {
            Log.e("TalkWindowTAG", e.getMessage(), e);
        }
        Log.d("TalkWindowTAG","[TalkWindow] resetChatData end");
    }

    protected void checkDate() {
        try {
            // Date headers are rebuilt from scratch on every pass, so checkDate can run again
            // after items are inserted anywhere.
            removeAllDateItem();
            // These all-zero sentinels differ from any real date, so the first item always gets a
            // date header.
            String beforeDate = "00000000";
            String beforeHour = "000000000000";
            String beforeTalkId = "";

            for (int i = 0; i < itemData.size(); i++) {
                String currentDate = itemData.get(i).talkDate.substring(0, 8);
                // Grouping compares the first 12 digits, down to the minute, so messages from one
                // talker within the same minute are joined.
                String currentHour = itemData.get(i).talkDate.substring(0, 12);
                String currentTalkId = itemData.get(i).talkerId;

                if (!currentDate.equals(beforeDate)) {// 날자가 이전과 다르면
                    addDate(i, currentDate);
                    // The header now sits at i and the talk item has moved to i+1. This skips to
                    // that item, so its grouping flags are set by the i-1 checks of the next
                    // iteration rather than here.
                    i++;
                } else {
                    if (beforeTalkId.equals(currentTalkId)) {
                        if( beforeHour.equals(currentHour))
                        {
                            itemData.get(i).isConsecutivelyItem = true;// 이전 것과 이름과 시간이 같으면 콤바인.
                            // consecutivelyItemType 0 starts a run or stands alone, 1 is a middle
                            // item, and 2 is the last. Three messages from one talker in one
                            // minute end up 0, 1, 2. This item is marked last for now; the next
                            // iteration may turn it into a middle item.
                            itemData.get(i).consecutivelyItemType = 2;
                        }
                        else
                        {
                            itemData.get(i).isConsecutivelyItem = false;
                            itemData.get(i).consecutivelyItemType = 0;
                        }
                    } else {
                        itemData.get(i).isConsecutivelyItem = false;// 이전 것과 콤바인하지 않음.
                        itemData.get(i).consecutivelyItemType = 0;
                    }

                    // Right after a date header, item i-2 is that "system" header, whose id
                    // differs from the talker at i-1, so the first branch below runs.
                    if ((i - 2) >= 0) {// 2개 전에 데이터가 있다면 콤비네이션 추가
                        String beforeBeforeTalkId = itemData.get(i - 2).talkerId;
                        String beforeBeforeDate = "000000000000";
                        if( itemData.get(i - 2).talkDate.length()>=12)
                        {
                            beforeBeforeDate = itemData.get(i - 2).talkDate.substring(0, 12);
                        }

                        if (!beforeBeforeTalkId.equals(beforeTalkId))// 2개 전이 중간것과 다르다.
                        {
                            if (beforeHour.equals(currentHour) && beforeTalkId.equals(currentTalkId))// 1개 전이 현재것과 이름과 시간이 같으면 콤바인
                                itemData.get(i - 1).isConsecutivelyItem = true;
                            else
                                itemData.get(i - 1).isConsecutivelyItem = false;
                                itemData.get(i - 1).consecutivelyItemType = 0;
                        }
                        else if (beforeBeforeTalkId.equals(beforeTalkId) && beforeBeforeDate.equals(beforeHour)
                                && beforeTalkId.equals(currentTalkId))// 2개 전이 중간것과 이름과 시간이 같고, 현재것과 이름이 같다.
                        {
                            if (beforeHour.equals(currentHour))// 1개 전,후 시간 같다.
                            {
                                itemData.get(i - 1).isConsecutivelyItem = true;
                                itemData.get(i - 1).consecutivelyItemType = 1;
                            } else// 1개 후와 시간이 다르다.
                            {
                                itemData.get(i - 1).isConsecutivelyItem = true;
                                itemData.get(i - 1).consecutivelyItemType = 2;
                            }
                        }
                    } else if ((i - 1) >= 0) {// 1개 전에 데이터가 있다면, 1개전이 콤비네이션 검사를 안했을경우가 있다. 그것을 처리.
                        itemData.get(i - 1).isConsecutivelyItem = false;
                        itemData.get(i - 1).consecutivelyItemType = 0;// 초기화
                    }
                }
                beforeDate = currentDate;
                beforeHour = currentHour;
                beforeTalkId = currentTalkId;
            }
        } catch (Exception e) {
            Log.e("TalkWindowTAG", e.getMessage(), e);
        }
    }

    protected String lastcheckData() { // 0번 인덱스가 날짜정보이므로 1번 인덱스의 날짜를 사용. 데이터가 없는 경우에는 빈스트링 출력.
        String ret = "";
        try {
            if(itemData == null || itemData.size() == 0) return "";

            // A list holding only a date header makes get(1) throw; the exception is logged and an
            // empty string returned.
            if (itemData.size() > 0)
                ret = itemData.get(1).talkDate;
        } catch (Exception e) {
            Log.e("TalkWindowTAG", e.getMessage(), e);
        }
        return ret;
    }

    protected void removeAllDateItem() {
        try {
            // Walking backwards keeps the indexes still to be visited valid after each removal.
            for (int i = itemData.size() - 1; i >= 0; i--) {
                if (itemData.get(i).talkerId != null && itemData.get(i).talkerId.equals("system")) {
                    itemData.remove(i);
                }
            }
        } catch (Exception e) {
            Log.e("TalkWindowTAG", e.getMessage(), e);
        }

    }

    /**
     * Header rows use talkerId "system", which removeAllDateItem and getChatCount rely on to pick
     * them out. Their timestamp is the day followed by 000000.
     */
    protected void addDate(int index, String currentDate) {
        try {
            if (scrollDateFormat == null)
                scrollDateFormat = new SimpleDateFormat("yyyy.MM.dd a");

            Date dt = StringUtil.getDateFromString(currentDate + "000000");

            itemData.add(index , new TalkData(currentDate.substring(0, 8)
                    , roomId
                    , "system"
                    , ""
                    , ""
                    , currentDate + "000000"
                    , scrollDateFormat.format(dt)
                    , 0
                    , true
                    , ""
                    , ""
                    , this));
        } catch (Exception e) {
            Log.e("TalkWindowTAG", e.getMessage(), e);
        }

    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// Back closes one overlay per press, checked in this order: search, emoticon,
					// PTT, attach panel. Returning true consumes the key, so the activity only
					// gets the default back handling once nothing is open.
					if (isSearchMode) {
						searchBottomLayout.setVisibility(View.GONE);
						layoutTopSubSearchLayout.setVisibility(View.GONE);
						layoutTopSubNameLayout.setVisibility(View.VISIBLE);
						bottomBar.setVisibility(View.VISIBLE);
						emoticonLayout.setVisibility(View.GONE);

						isSearchMode = false;
						talkAdapter.SearchEnd();
						resultCount.setText("");
						searchInput.setText("");
						return true;
					} else if (isEmoticonMode) {
						emoticonLayout.setVisibility(View.GONE);
						isEmoticonMode = false;
						attachFilesLayout.setVisibility(View.GONE);
						return true;
					} else if (btnPttIcon.isSelected()) {
						showHidePttView(false);
						return true;
						
					} else if (attachFilesLayout.isShown()) {
						attachFilesLayout.setVisibility(View.GONE);
						return true;
					}
				}
			}
		} catch (Exception e) {
			Log.e("TalkWindowTAG", e.getMessage(), e);
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void showNoResult() {
		Toast.makeText(this, getString(kr.co.zalsania.attalk.resource.R.string.noResultsFound), Toast.LENGTH_SHORT).show();
	}

	protected void searchDown() {
		try {
			// Moving down goes toward index 0. At either end a toast is shown and the index does
			// not change.
			if (nowSelectSearchResult > 0) {
				nowSelectSearchResult --;
				setChatSelection(searchResult.get(nowSelectSearchResult));
			}else
				showNoResult();
		} catch (Exception e) {
			Log.e("TalkWindowTAG", e.getMessage(), e);
		}
	}

	protected void searchUp() {
		try {
			if (nowSelectSearchResult < searchResult.size() - 1) {
				nowSelectSearchResult++;
				setChatSelection(searchResult.get(nowSelectSearchResult));
			}else
				showNoResult();
		} catch (Exception e) {
			Log.e("TalkWindowTAG", e.getMessage(), e);
		}
	}

	protected void searchData() {
		try {
			if (searchInput == null)
				return;

			String toSearch = searchInput.getText().toString();
			ArrayList<ArrayList<String>> result = Database.instance()
					.searchChat(roomId, toSearch);

			searchResult.clear();
			nowSelectSearchResult = 0;


			for (int i = 0; i < result.size(); i++) {
				// Rows whose content contains the in or out notice text, or whose talker field
				// contains "system", are left out, so those rows are never search hits.
				String content = result.get(i).get(6);
				if (!content.contains(getApplicationContext().getString(
						kr.co.zalsania.attalk.resource.R.string.gsInMessage))
						&& !content.contains(getApplicationContext().getString(
								kr.co.zalsania.attalk.resource.R.string.outMessage))) {
					if (!result.get(i).get(2).contains("system")) {
						searchResult.add(result.get(i).get(5));
					}
				}
			}

			if (searchResult.size() > 0) {
				resultCount.setText(searchResult.size()
						+ getString(kr.co.zalsania.attalk.resource.R.string.chat_search_result_count));
				svgSearchUp.setEnabled(true);
				svgSearchDown.setEnabled(true);

				setChatSelection(searchResult.get(0));
				nowSelectSearchResult = 0;
			} else {
				showNoResult();
				resultCount.setText(getString(kr.co.zalsania.attalk.resource.R.string.noSearchData));
			}
		} catch (Exception e) {
			Log.e("TalkWindowTAG", e.getMessage(), e);
		}
	}

	public void setChatSelection(String talkDate) {
		Log.d("TalkDataContent", "yes reply");
		try {
			Log.d("TalkWindowTAG", "setChatSelection talkDate:"+talkDate+", now itemData.size:"+itemData.size());
			int idx = -1;
			// Scans from the newest end and takes the first row whose talkDate matches exactly.
			for (int i = itemData.size() - 1; i >= 0; i--) {
				Log.d("TalkWindowTAG", "setChatSelection loop i:"+i+", content:"+itemData.get(i).talkContent+", date:"+itemData.get(i).talkDate);
				if (itemData.get(i).talkDate.equals(talkDate)) {
					idx = i;
					break;
				}
			}
			Log.d("TalkWindowTAG", "setChatSelection index : " + idx);
			if (idx >= 0) {
				chatOutput.setSelection(idx);
				Log.d("TalkWindowTAG", "setChatSelection set1 : " + idx);
				talkAdapter.onItemSelected(idx,
						idx >= chatOutput.getFirstVisiblePosition()
								&& idx <= chatOutput.getLastVisiblePosition());
				talkAdapter.needShake = true;
			} else {
				// The target is not loaded yet, so rows from talkDate up to the oldest loaded row
				// are fetched. A leading "system" row is skipped when picking that bound.
				String first = "";
				if (itemData.get(0).talkerId.equals("system")) {

					if (itemData.size() > 1) {
						first = itemData.get(1).talkDate;
					}
				} else {
					first = itemData.get(0).talkDate;
				}
				// The bound is brought to talkDate's length through StringUtil.FillZero, so both
				// ends of the range have the same width.
				String last = StringUtil.FillZero(first, talkDate.length(), true);
				Log.d("TalkWindowTAG", "setChatSelection roomId:"+roomId+", talkDate:"+talkDate+", last:"+last);
				ArrayList<ArrayList<String>> caharArr = Database.instance()
						.selectChatContentSearch(roomId, talkDate, last);

				Log.d("TalkWindowTAG", "setChatSelection roomId:"+roomId+", cahtArr size:"+caharArr.size());
				if (caharArr.size() == 0) {
					return;
				}

				for (int i = 0; i < caharArr.size(); i++) {
					ArrayList<String> item = caharArr.get(i);
					if (item != null) {
						Log.d("TalkWindowTAG", "setChatSelection second loop i:"+i+", content:"+item.get(6)+", date:"+item.get(5));
						// Only column 7 decides the boolean passed to TalkData. Whatever column 9
						// holds, the same arguments are used.
						if (item.get(7).equals("Y")) {
							if (item.get(9) == null) {
								itemData.add(
										0,
										new TalkData(item.get(0), roomId, item
												.get(2), item.get(3), item
												.get(4), item.get(5), item
												.get(6), 0, true, item.get(8),
												item.get(10), this));
							} else {
								if (item.get(9).equals("Y")) {
									itemData.add(
											0,
											new TalkData(item.get(0), roomId,
													item.get(2), item.get(3),
													item.get(4), item.get(5),
													item.get(6), 0, true, item
															.get(8), item
															.get(10), this));
								} else {
									itemData.add(
											0,
											new TalkData(item.get(0), roomId,
													item.get(2), item.get(3),
													item.get(4), item.get(5),
													item.get(6), 0, true, item
															.get(8), item
															.get(10), this));
								}
							}
						} else {
							itemData.add(
									0,
									new TalkData(item.get(0), roomId, item
											.get(2), item.get(3), item.get(4),
											item.get(5), item.get(6), 0, false,
											item.get(8), item.get(10), this));
						}
					}
				}
				checkDate();
				talkAdapter.notifyDataSetChanged();
				Log.d("TalkWindowTAG", "setChatSelection getNext");
				

				// The rows are now in itemData. The selection is retried through uploadHandler
				// after 1000 ms, which gives the list time to take in the new rows.
				Message msg = uploadHandler.obtainMessage(MessageDefine.MSG_SEARCH_ITEM_SELECTION);
				uploadHandler.sendMessageDelayed(msg, 1000);
			}
		} catch (Exception e) {
			Log.e("TalkWindowTAG", e.getMessage(), e);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		Log.d("TalkWindowTAG", "call lifecycle onPause");

		// Cleared while the window is not in front; onResume sets it again.
		BaseDefine.currentTalkWindowRoomId = null;

		isPaused = true;

		// The unsent draft is stored per room. An empty draft is stored as well, which overwrites
		// any older one.
		if (chatInput != null) {
			String getContent = chatInput.getText().toString();
			if (getContent != null) {
				Log.d("AtSmart","talkwindow onPause, updateChatRoomInfoTeporaryMessage getContent:"+getContent);
				Database.instance().updateChatRoomInfoTeporaryMessage(roomId, getContent);
			}
		}

	}

	@Override
	public String getStatusColor() {
		// ARGB: fully opaque, light grey-blue.
		return "#FFE8ECF2";
	}

	@Override
	protected void onResume() {
		try {
			Log.d("TalkWindowTAG", "call lifecycle onResume");

			long t = System.currentTimeMillis();
			super.onResume();

			
			// Set before the service is told about the resume.
			BaseDefine.currentTalkWindowRoomId = roomId;

			isPaused = false;

			roomInfoDataCheck();
			setBackgroundMode();

			talkAdapter.notifyDataSetChanged();

			if (binder != null) {
				binder.sendMessageToService(
						MessageDefine.MSG_APP_RESUME, null, 0, 0);
			}

			if (chatInput != null) {
				String getContent = Database.instance()
						.selectChatRoomInfoTemporaryMessage(roomId);
				if (!getContent.trim().isEmpty()) {
					Log.d("AtSmart","talkwindow onResume, selectChatRoomInfoTemporaryMessage getContent:"+getContent);
					chatInput.setText(getContent);
					Log.d("chatInputText", "set2 : " + getContent);

					// The stored draft is cleared once it is back in the input field, so it is not
					// restored a second time.
					Database.instance().updateChatRoomInfoTeporaryMessage(
							roomId, "");
					
					changeEditLines();
				}
			}

			if (talkAdapter.getCount() > 0) {
				sendReadComplete(Database.instance().getMaxChatDate(roomId));
			}
		} catch (Exception e) {
			Log.e("TalkWindowTAG", e.getMessage(), e);
		}
	}

	public void roomInfoDataCheck() {
		// Database reads run off the UI thread. Titles go back as uploadHandler messages instead
		// of touching views from here.
		final boolean wasDeleteRoom = isDeleteRoom;
		Thread roomInfoDataThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					boolean isMyRoomNameExist = false;
					boolean isOriginalRoomNameExist = false;
					String attendRoomTitle = "";

					ArrayList<ArrayList<String>> ar = Database.instance()
							.selectChatRoomInfo(roomId);
					Log.d("TalkWindowTAG", "[TalkWindow] roomInfoDataCheck start roomid:"+roomId+", ar size:"+ar.size());
					// A room with no info row closes the window.
					if (ar == null || ar.size() == 0) {
						finish();
					} else {
						final String userNames = ar.get(0).get(2);
						final String userIds = ar.get(0).get(1);
						final String deleteyn = ar.get(0).get(6);
						final boolean isDeleteRoom = wasDeleteRoom || (deleteyn != null && deleteyn.equals("Y"));

						final String originalRoomName = ar.get(0).get(7);
						final String myRoomName = ar.get(0).get(8);
						// The fields are written on the main thread; this thread uses local copies.
						uploadHandler.post(new Runnable() {
							@Override
							public void run() {
								TalkWindow.this.userNames = userNames;
								TalkWindow.this.userIds = userIds;
								if (deleteyn != null && deleteyn.equals("Y"))
									TalkWindow.this.isDeleteRoom = true;
								TalkWindow.this.originalRoomName = originalRoomName;
								TalkWindow.this.myRoomName = myRoomName;
							}
						});

						Log.d("TalkWindowTAG", "[TalkWindow] roomInfoDataCheck originalRoomName:"+originalRoomName+", myRoomName:"+myRoomName);
						
						// Title priority: own room name, then original name, then a generated
						// name. A deleted room also sends its original title as a separate
						// message.
						if ((myRoomName == null || myRoomName.equals(""))){
							if((originalRoomName == null || originalRoomName.equals("")))
								isMyRoomNameExist = false;
							else
								isOriginalRoomNameExist = true;
						} else {
							isMyRoomNameExist = true;
						}

						if (isDeleteRoom) {
							if (!isOriginalRoomNameExist) {
								attendRoomTitle = StringUtil
										.getChatRoomName(TalkWindow.this, userNames,
												userIds);
								attendRoomTitle = StringUtil.arrange(attendRoomTitle.trim());

								if (StringUtil.getJoinersCount(userIds) > 2) {
									attendRoomTitle = StringUtil.getParseJoinersName(getApplicationContext(), attendRoomTitle);
								}
							} else {
								attendRoomTitle = originalRoomName;
							}

							Log.d("TalkWindowTAG", "[TalkWindow] roomInfoDataCheck ORIGINAL ROOM TITLE:"+attendRoomTitle);
							Message msg = uploadHandler.obtainMessage(MessageDefine.MSG_TALK_ORIGINAL_ROOM_TITLE_CHANGE, attendRoomTitle);
							uploadHandler.sendMessage(msg);
						}
						
						Log.d("TalkWindowTAG", "[TalkWindow] roomInfoDataCheck isMyRoomNameExist:"+isMyRoomNameExist+", isOriginalRoomNameExist:"+isOriginalRoomNameExist);
						int joinContact = StringUtil.getChatRoomCount(userNames);
						if (!isDeleteRoom && (isMyRoomNameExist || isOriginalRoomNameExist)) {
							if (isMyRoomNameExist)
								attendRoomTitle = myRoomName;
							else
								attendRoomTitle = originalRoomName;

							// Group rooms get the count appended. For example, "Team" and a count
							// of 3 give "Team 3" followed by the people string.
							if (roomId.startsWith("GROUP_"))
								attendRoomTitle += " "
										+ joinContact
										+ getString(kr.co.zalsania.attalk.resource.R.string.people);
						} else if (roomId.startsWith("GROUP_")) {
							attendRoomTitle = getString(kr.co.zalsania.attalk.resource.R.string.groupchat)
									+ " "
									+ joinContact
									+ getString(kr.co.zalsania.attalk.resource.R.string.people);
						} else {
							attendRoomTitle = StringUtil
									.getChatRoomName(TalkWindow.this, userNames,
											userIds);
						}
						
						Log.d("TalkWindowTAG", "[TalkWindow] roomInfoDataCheck Default Room Title:"+attendRoomTitle);
						
						Message msg = uploadHandler.obtainMessage(
								MessageDefine.MSG_TALK_TITLE_CHANGE, attendRoomTitle);
						uploadHandler.sendMessage(msg);
					}

				} catch (Exception e) {
					Log.e("TalkWindowTAG", e.getMessage(), e);
				}
				Log.d("TalkWindowTAG", "[TalkWindow] roomInfoDataCheck End");
			}
		});
		roomInfoDataThread.start();
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();		
	}

	public void sendChatRoomIn(String inUserIds, String inUserNames, String chatId, String targetRoomId,
			String roomUserIds, String roomUserNames, String message, String roomName) {
		try {
			String now = StringUtil.getNowDateTime();

			// Layout: inUserIds, inUserNames, name, roomUserIds and targetRoomId separated by
			// tabs. Then roomUserIds, roomUserNames and chatId each on their own line. Then a new
			// line with the JSON, and finally the send time and message separated by tabs.
			StringBuffer roomSendMessage = new StringBuffer();
			roomSendMessage.append(inUserIds).append("\t");
			roomSendMessage.append(inUserNames).append("\t");

			if (BaseDefine.getUseRoominInvitedUserName()) {
				roomSendMessage.append(BaseDefine.getMyName());
			} else {
				roomSendMessage.append(BaseDefine.getMyNickName());
			}
			roomSendMessage.append("\t");
			roomSendMessage.append(roomUserIds).append("\t");
			roomSendMessage.append(targetRoomId);
			roomSendMessage.append("\n").append(roomUserIds).append("\n");
			roomSendMessage.append(roomUserNames).append("\n");
			roomSendMessage.append(chatId);

			if (roomName == null) roomName = "";

			JSONObject roomInfo = new JSONObject();
			roomInfo.put("RoomName", roomName);
			roomInfo.put("Country", getResources().getConfiguration().getLocales().get(0).getCountry());
			roomInfo.put("Timezone", StringUtil.getMyTimeZone());
			roomInfo.put("LocalDate", StringUtil.getLocalDate());
			
			roomSendMessage.append("\n").append(roomInfo.toString());
			roomSendMessage.append("\t");
			// The send time is used as is when server time sync is on. Otherwise it goes through
			// StringUtil.localTimeToRemote.
			if (BaseDefine.getUseSyncServerTime()) {
				roomSendMessage.append(now);
			} else {
				roomSendMessage.append(StringUtil.localTimeToRemote(now));
			}
			
			roomSendMessage.append("\t").append(message);

			String[] msg = { chatId.toString(), roomSendMessage.toString() };
			binder.sendMessageToService(
					MessageDefine.MSG_SEND_TALK_TO_SERVER, msg, 0, 0);

			// Marks the room as read up to the same time that was sent.
			processIAmReadComplete(now);
		} catch (Exception e) {
			Log.e("TalkWindowTAG", "sendRoomIn", e);
		}
	}

	protected void showDateIfNeed(int index) {
		if (dateView == null) {
			return;
		}
		if (itemData.size() == 0 || itemData.size() <= index) {
			return;
		}
		// lastScrollTime records the latest scroll for timerTask, which the Timer runs every 1000
		// ms from its first start.
		lastScrollTime = System.currentTimeMillis();
		if (dateViewTimer == null) {
			dateViewTimer = new Timer();
			dateViewTimer.schedule(timerTask, 0L, 1000L);
		}
		String nowDate = StringUtil.getNowDateTime().substring(0, 8);
		TalkData data = itemData.get(index);
		// The first eight characters of talkDate and of the current time are compared. When they
		// are equal the label is hidden.
		if (data.talkDate.substring(0, 8).equals(nowDate)) {
			if (dateView.getVisibility() == View.VISIBLE) {
				dateView.setVisibility(View.GONE);
			}
		} else {
			if (scrollDateFormat == null) {
				// Shows the date plus the AM/PM marker, with no time of day.
				scrollDateFormat = new SimpleDateFormat("yyyy.MM.dd a");
			}
			Date d = StringUtil.getDateFromString(data.talkDate);
			String s = scrollDateFormat.format(d);
			dateView.setText(s);
			if (dateView.getVisibility() != View.VISIBLE) {
				dateView.setVisibility(View.VISIBLE);
			}
		}
	}

	protected void hideDate() {
		// A negative value marks a forced hide, which onScroll checks.
		lastScrollTime = -1;
		if (dateView == null) {
			return;
		}
		dateView.setVisibility(View.GONE);
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		// After hideDate, the first onScroll (only when the timer exists) resets the value to 0
		// and returns. This way that callback does not bring the date back.
		if (lastScrollTime < 0 && dateViewTimer != null) {
			lastScrollTime = 0;
			return;
		}
		
		showDateIfNeed(firstVisibleItem);

		// Example: first 10, visible 5, total 15 means the last row is visible.
		lastItemVisibleFlag = (totalItemCount > 0)
				&& (firstVisibleItem + visibleItemCount >= totalItemCount);
		// True only when the first row's top edge sits exactly at the list top.
		topItemVisibleFlag = firstVisibleItem == 0
				&& view.getChildAt(0) != null
				&& view.getChildAt(0).getTop() == 0;

		// Not at the bottom: the down arrow is shown unless search or emoticon mode is on or the
		// new-content bar is already showing. At the bottom, both are hidden.
		if (totalItemCount != chatOutput.getLastVisiblePosition()+1) {
			if (!isSearchMode && !isEmoticonMode && !bottomArrowNewContent.isShown()) {				
				btnScrollDownArrow.setVisibility(View.VISIBLE);
			}			
		} else {
			bottomArrowNewContent.setVisibility(View.GONE);
			btnScrollDownArrow.setVisibility(View.GONE);
		}
	}

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        isScrollStates = scrollState;
        // Any scroll state change while the top row is visible reloads the chat data. Search mode
        // suppresses this so the search results stay in place.
        if (topItemVisibleFlag == true && isSearchMode == false) {
            resetChatData();
        }
    }

	@Override
	public void onDeleteRoomSecretResult(boolean result) {
		if (result == true) {
			// The local rows are removed before anything is sent. Only after the notices does
			// deleteAllChat run and the window finish.
			Database.instance().deleteChatBysRoomId(roomId);
			Database.instance().deleteChatRoomById(roomId);
			// Only rooms whose id starts with "GROUP_" notify the other members. Leaving a
			// one-to-one room stays local.
			if (roomId.startsWith("GROUP_")) {
				if (BaseDefine.getRoomCloseSend()) {
					sendChat("[ROOM_CLOSE]", null, null);
				}
				try {
					// Short pause so the timestamp taken next, which also forms the chat id, is
					// read after the [ROOM_CLOSE] send.
					Thread.sleep(1);
				} catch (InterruptedException e) {
				}
				String sendTime = StringUtil.getNowDateTime();
				String parseId = BaseDefine.getMyId();
				String chatId = parseId + "_" + sendTime;
				// Same flow as onDeleteRoomResult, except the broadcast body is [SILENT_ROOM_OUT]
				// instead of [ROOM_OUT].
				sendBroadcastChat(chatId, roomId, userIds, userNames, "[SILENT_ROOM_OUT]", sendTime, originalRoomName);
			}
			deleteAllChat();
			finish();
		}
	}

	@Override
	public void onDeleteRoomResult(boolean result) {
		if (result == true) {
			Database.instance().deleteChatBysRoomId(roomId);
			Database.instance().deleteChatRoomById(roomId);
			if (roomId.startsWith("GROUP_")) {
				if (BaseDefine.getRoomCloseSend()) {
					sendChat("[ROOM_CLOSE]", null, null);
				}
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
				}
				String sendTime = StringUtil.getNowDateTime();
				String parseId = BaseDefine.getMyId();
				String chatId = parseId + "_" + sendTime;
				sendBroadcastChat(chatId, roomId, userIds, userNames, "[ROOM_OUT]", sendTime, originalRoomName);

            }
            deleteAllChat();
            finish();
        }
    }

    public void listViewScrollMove(int position) {
        chatOutput.setSelection(position);
    }

    public void customDialog(boolean isShow) {
        try {
            if (isShow) {
                customProgressDialog = new CircleProgressDialog(this);
                customProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                customProgressDialog.setCancelable(false);
                customProgressDialog.show();
                WindowManager.LayoutParams lpWindow = customProgressDialog.getWindow().getAttributes();
                lpWindow.dimAmount = 0.5f;
                customProgressDialog.getWindow().setAttributes(lpWindow);
                customProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } else {
                // Any exception here, including one from dismissing, is printed and swallowed, so
                // callers get no signal.
                customProgressDialog.dismiss();
                customProgressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setBackgroundMode() {
        Log.d("AtSmart", "TalkWindow setBackgorundMode start");
        Drawable backgroundDrawable = null;
        if (BaseDefine.getTalkBackgoundMark()) {
            backgroundDrawable = TalkInfoUtil.getBackgroundMark(getApplicationContext(), roomId);
        } else {
            backgroundDrawable = TalkInfoUtil.getTalkBackgroundImage(roomId);
        }
        // With no mark or image for the room, the room's background colour is used instead.
        if (backgroundDrawable == null) {
            int talkBackgroundColor = TalkInfoUtil.getTalkBackgroundColor(roomId);
            list_background.setImageDrawable(null);
            list_background.setBackgroundColor(talkBackgroundColor);
        } else {
            if (list_background != null)
                list_background.setImageDrawable(backgroundDrawable);
        }
    }

    public Bitmap getRoundedCornerBitmap(Context context, Bitmap input, int pixels, int w, int h, boolean squareTL, boolean squareTR, boolean squareBL, boolean squareBR) {

        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final float densityMultiplier = context.getResources().getDisplayMetrics().density;

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, w, h);
        final RectF rectF = new RectF(rect);

        //make sure that our rounded corner is scaled appropriately
        final float roundPx = pixels * densityMultiplier;

        paint.setAntiAlias(true);
        // The output starts fully transparent, so areas outside the rounded mask stay clear.
        canvas.drawARGB(0, 0, 0, 0);

        paint.setColor(Color.WHITE);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        //draw rectangles over the corners we want to be square
        if (squareTL) {
            canvas.drawRect(0, 0, w / 2, h / 2, paint);
        }
        if (squareTR) {
            canvas.drawRect(w / 2, 0, w, h / 2, paint);
        }
        if (squareBL) {
            canvas.drawRect(0, h / 2, w / 2, h, paint);
        }
        if (squareBR) {
            canvas.drawRect(w / 2, h / 2, w, h, paint);
        }

        //set the transfer mode to draw only where our original image is
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        //finally draw the image with no effects
        canvas.drawBitmap(input, 0, 0, paint);

        return output;
    }

	protected void initEmoticon() {
		if (emoticonTabButtons == null) {
			emoticonTabButtons = new ArrayList<>();
		}
		emoticonTabButtons.clear();
		LinearLayout tabLayout = findViewById(R.id.emoticon_tab_menu_top);

		ArrayList<File> fl = EmoticonManager.instance().getEmoticonFolders();
		if(fl != null) {
			Log.d("AtSmart", "TalkWindow initEmoticon fl:"+fl.size());
		}
		String orderEmoticon = "recent/emoticon_namuneulbo/emoticon_millenniumgammini/emoticon_gonggongi/emoticon_wifi/emoticon_at/emoticon_dongle/emoticon_p/emoticon_pp/emoticon_q/emoticon_s/emoticon_companycon/emoticon_rabbit";
		// The tab order and the set of tabs depend on BaseDefine.SET_COMPANY. Any value other than
		// 50, 51 or 54 uses the default list.
		switch (BaseDefine.SET_COMPANY) {
			case 50:
				orderEmoticon = "recent/emoticon_at/emoticon_companycon/emoticon_dongle/emoticon_p/emoticon_pp/emoticon_q/emoticon_rabbit/emoticon_s";
				break;
			case 51:
				orderEmoticon = "recent/emoticon_gonggongi/emoticon_wifi/emoticon_at/emoticon_dongle/emoticon_p/emoticon_pp/emoticon_q/emoticon_s/emoticon_companycon/emoticon_rabbit";
				break;
			case 54:
				orderEmoticon = "recent/emoticon_emoticon/emoticon_female/emoticon_hand/emoticon_male/emoticon_namuneulbo/emoticon_millenniumgammini/emoticon_gonggongi/emoticon_wifi/emoticon_at/emoticon_dongle/emoticon_p/emoticon_pp/emoticon_q/emoticon_s/emoticon_companycon/emoticon_rabbit";
				break;
			default:
				orderEmoticon = "recent/emoticon_namuneulbo/emoticon_millenniumgammini/emoticon_gonggongi/emoticon_wifi/emoticon_at/emoticon_dongle/emoticon_p/emoticon_pp/emoticon_q/emoticon_s/emoticon_companycon/emoticon_rabbit";
				break;
		}
		// Reorder the emoticon folders to follow the configured tab order
		ArrayList<File> foldersArray = new ArrayList<>();
		// Folders appear in the order of this '/'-separated list. Folders not named in it are
		// dropped, and for each name only the first matching folder is taken.
		String orderList[] = orderEmoticon.split("/");
		for(String order : orderList ) {
			for (File folder : fl) {
				if (order.equals(folder.getName())) {
					foldersArray.add(folder);
					break;
				}
			}
		}
		for(File folder : foldersArray){
		}
		// The list from EmoticonManager is refilled in place with the ordered folders, so the tab
		// loop below sees only those.
		fl.clear();
		fl.addAll(foldersArray);
        int tabLayoutWidth = ResourceDefine.dipToPx(55F);
        int tabLayoutHeight = ResourceDefine.dipToPx(50F);
        int dividerColor = Color.parseColor(getString(R.string.emoticonTabDividerColor));
        int dividerWidth = ResourceDefine.dipToPx(1F);
        int dividerHeight = ResourceDefine.dipToPx(50F);
        for (int i = 0; i < fl.size(); i++) {
			File[] mSelectedImage = EmoticonManager.instance().emoticonFolderImages(fl.get(i));
			EmoticonTabButton tabButton = new EmoticonTabButton(this, fl.get(i), mSelectedImage, emoticonHandler);
			tabButton.setLayoutParams(new LinearLayout.LayoutParams(tabLayoutWidth, tabLayoutHeight));
			tabLayout.addView(tabButton);
			tabButton.setTag(fl.get(i));
			emoticonTabButtons.add(tabButton);

			// A divider goes between tabs, so n tabs get n - 1 dividers.
			if (i < fl.size() - 1) {
				View divider = new View(this);
				divider.setBackgroundColor(dividerColor);
				divider.setLayoutParams(new LinearLayout.LayoutParams(dividerWidth, dividerHeight));
				tabLayout.addView(divider);
			}
		}
	}

	protected void emoticonView(File[] mSelectedImage) {
		try {
			// Number of emoticon pages is a ceiling division. With 30 images and 12 per page, 30 /
			// 12 * 12 = 24, which is less than 30, so one extra page is added: 2 + 1 = 3 pages.
			// With 24 images this gives exactly 2 pages, and with 0 images it gives 0.
			int sizeResult = mSelectedImage.length / mEmoticonVisibleCount * mEmoticonVisibleCount;
			int addCount = 0;
			if (sizeResult < mSelectedImage.length) {
				addCount = 1;
			}
			int totalCount = mSelectedImage.length / mEmoticonVisibleCount + addCount;
			if (circleAnimIndicator != null) {
				circleAnimIndicator.removeAllViews();
			}

			emoticonViewPager = findViewById(R.id.pager);

			// The field keeps the first adapter created, while the pager gets a fresh adapter
			// built from the current images on every call.
			if (emoticonPagerAdapter == null) {
				emoticonPagerAdapter = new EmoticonPagerAdapter(this, mSelectedImage, emoticonHandler, mEmoticonVisibleCount);
			}
			emoticonViewPager.setAdapter(new EmoticonPagerAdapter(this, mSelectedImage, emoticonHandler, mEmoticonVisibleCount));
			// The callback reads circleAnimIndicator when a page is selected, not when it is
			// registered, so the lookup below it is seen in time.
			emoticonViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
				@Override
				public void onPageSelected(int position) {
					super.onPageSelected(position);
					circleAnimIndicator.selectDot(position);
				}
			});

			circleAnimIndicator = findViewById(R.id.circleAnimIndicator);
			circleAnimIndicator.setItemMargin(15); // 인디케이터 좌우 여백
			circleAnimIndicator.setAnimDuration(300); // 인디케이터 전환 애니메이션 속도
			circleAnimIndicator.createDotPanel(totalCount, R.drawable.emoticon_icon_count_normal, R.drawable.emoticon_icon_count_active);
		}catch(Exception e){
			Log.e("TalkWindowTAG", e.getMessage(), e);
		}
	}

    public void showImportantMessageReadResult(TalkData talkData) {
        hideKeyboard();
        Intent intent = new Intent(this, GroupUserDialog.class);
        intent.putExtra("RoomId", roomId);
        intent.putExtra("UserIds", userIds);
        intent.putExtra("UserNames", userNames);
        intent.putExtra("isDeleteRoom", isDeleteRoom);

        String readUserIds = "";
        for (Map.Entry<String, String> entry : readCompleteMap.entrySet()) {
            // The read time and talkDate are compared as strings, so this only orders them by time
            // when both share one fixed-width date format. A user counts as having read the
            // message when their read time is equal to or later than it.
            if (entry.getValue().compareTo(talkData.talkDate) >= 0) {
                if (readUserIds.isEmpty() == false) readUserIds += ",";
                readUserIds += entry.getKey();
            }
        }
        intent.putExtra("ReadUserIds", readUserIds);
        startActivity(intent);
    }

	@Override
	public boolean isStatusBarTextWhite() {
		return false;
	}

    @Override
    protected boolean onBackPressedReallyFinish() {
        return true;
    }

    protected void setInitView() {

    }

    @Override
    public void onMenuSelected(String item) {
        if (item.equals("background")) {
            Intent intent = new Intent(this, BackgroundDialog.class);
            intent.putExtra("ROOMID", roomId);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (item.equals("album")) {
            hideKeyboard();
            Intent intentAlbum = new Intent(this, AlbumDialog.class);
            intentAlbum.putExtra("ROOMID", roomId);
            intentAlbum.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentAlbum);
        } else if (item.equals("sumview")) {
            hideKeyboard();
            Intent intentSum = new Intent(this, SumViewActivity.class);
            intentSum.putExtra("roomId", roomId);
            this.startActivity(intentSum);
        } else if (item.equals("autodelete")) {
            Intent intentAutoDel = new Intent(this, TalkAutoDeleteSelector.class);
            intentAutoDel.putExtra("roomId", roomId);
            autoDeletePopup.launch(intentAutoDel);

        } else if (item.equals("member")) {
            Intent intentMember = new Intent(this, GroupUserDialog.class);
            intentMember.putExtra("RoomId", roomId);
            intentMember.putExtra("UserIds", userIds);
            intentMember.putExtra("UserNames", userNames);
            intentMember.putExtra("isDeleteRoom", isDeleteRoom);
            memberPopup.launch(intentMember);
        } else if (item.equals("addUser")) {
            hideKeyboard();
            // The static BaseDefine fields carry the current room to the user search screen in
            // addition to the extras.
            BaseDefine.currentRoomUserId = userIds;
            BaseDefine.currentRoomUserName = userNames;
            BaseDefine.currentRoomId = roomId;
            Bundle args = new Bundle();
            args.putString("type", "chat");
            args.putString("userIds", userIds);
            args.putString("userNames", userNames);
            args.putBoolean("isDeleteRoom", isDeleteRoom);
            args.putString("result", getString(R.string.add));
            Intent intentAddUser = new Intent(this, OrgUserRegisterActivity.class);
            intentAddUser.putExtras(args);
            search.launch(intentAddUser);
        } else if (item.equals("roomName")) {
            hideKeyboard();
            Intent intentRoomName = new Intent(this, TalkRoomName.class);
            intentRoomName.putExtra("RoomId", roomId);
            startActivity(intentRoomName);
        } else if (item.equals("bookmark")) {
            hideKeyboard();
            Intent intentBookmark = new Intent(this, kr.co.zalsania.attalk.talk.bookmark.TalkBookmarkView.class);
            intentBookmark.putExtra("RoomId", roomId);
            startActivity(intentBookmark);

        } else if (item.equals("out")) {
            hideKeyboard();
            CustomDeleteRoomDialog dialog = new CustomDeleteRoomDialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen, this);
            dialog.show();
        }
    }

		protected void showReply(TalkData addObj, boolean setVisible) {
			// Hiding happens only when the given talk is the one being replied to. A null or
			// different talk leaves the reply bar alone.
			if (!setVisible) {
				if (addObj != null && addObj.equals(currentReplyTalk)) {
					replyLayout.setVisibility(View.GONE);
					btnAddFile.setVisibility(View.VISIBLE);
					btnReply.setVisibility(View.GONE);
					currentReplyTalk = null;
					if (emoticonPreviewLayout.getVisibility() == View.VISIBLE) {
						emoticonPreviewLayout.setVisibility(View.GONE);
					}
					setSendButtonFocussed();
				}
			} else {
				if (bottomArrowNewContent.getVisibility() == View.VISIBLE) {
					bottomArrowNewContent.setVisibility(View.GONE);
				}
				// The new-content arrow is hidden even when addObj is null.
				if (addObj == null) return;
				return_to_reply.setVisibility(View.GONE);
				currentReplyTalk = addObj;
				replyPhoto.setUserId(addObj.talkerId, StringUtil.getUserNameExclusionPos(addObj.talkerName));
				// "%s" is replaced as literal text, not through String.format.
				replyTitle.setText(getString(R.string.reply_to).replace("%s", addObj.talkerName));
				if (addObj.talkContent.startsWith("ATTACH://") || addObj.talkContent.startsWith("FILE://")) {
					String fileName = addObj.talkContent.substring(addObj.talkContent.indexOf("//") + 2);
					String metaData = fileName.substring(0, fileName.indexOf('/'));
					// A ':' inside the metadata (an image thumbnail's width:height) marks an image, so
					// the reply shows a fixed image label instead of a file name.
					if (metaData.indexOf(':') > 0) {
						replyContent.setText("이미지");
					} else {
						fileName = fileName.substring(fileName.indexOf('/') + 1);
						if (fileName.indexOf('/') > 0) {
							fileName = fileName.substring(fileName.lastIndexOf('/') + 1);
						}
						replyContent.setText(fileName);
					}
				} else {
					replyContent.setText(addObj.talkContent);
				}
				replyLayout.setVisibility(View.VISIBLE);
				btnAddFile.setVisibility(View.INVISIBLE);
				btnReply.setVisibility(View.VISIBLE);
				showKeyboard();
			}

		}

		public void showReturnToReply(String text) {
			return_to_reply.setTag(text);
			return_to_reply.setVisibility(View.VISIBLE);
		}

		protected void setTitle(String roomName) {
			if (lblTitle != null) {
				lblTitle.setText(roomName);
			}
		}

	protected void callBrowserUrl(String url) {
        try {
            // The argument is a JSON object whose "URL" field holds the link. A missing field or
            // invalid JSON is only logged.
            JSONObject jData = new JSONObject(url);
            String linkUrl = jData.getString("URL");
            // Removes every backslash left after JSON parsing. The regex "\\\\" matches one
            // backslash.
            linkUrl = linkUrl.replaceAll("\\\\", "");
            if (linkUrl != null && linkUrl.isEmpty() == false) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(linkUrl));
                startActivity(intent);
            } else {
                Toast.makeText(this, "URL이 존재하지 않습니다.", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e1) {
			Log.e("TalkWindowTAG", e1.toString());
        }
    }
}
