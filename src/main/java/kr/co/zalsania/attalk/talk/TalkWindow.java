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

/**
 * Talk screen. Holds the shared constants, view references, state flags,
 * activity launchers and a receiver that reacts to the screen turning on.
 */
public class TalkWindow extends MessengerActivityWithServiceBinder implements View.OnClickListener, AbsListView.OnScrollListener,TalkData.OnUploadCompleteListener, CustomDeleteRoomDialog.OnDeleteRoomResult,ZalsaniaPopupMenuListener, PttTalkingThread.OnPttRecordListener {
    protected UserImageManager photoManager;
    public EditText chatInput;
    protected TextView lblTitle;

    protected ImageButton btnEmoticon;
    protected EditText searchInput;
    protected boolean isSearchMode = false;
    protected boolean isEmoticonMode = false;
    /**
     * Static, so one listener is shared by every TalkWindow instance, and a newer window's
     * assignment replaces the one set by an older window.
     */
    public static TalkNoteEventListener contentEventListener;
    /**
     * Static like contentEventListener, so the last assignment wins across all instances.
     */
    public static TalkMessageEventListener messageEventListener;
    protected ArrayList<TalkData> itemData;
    public ListView chatOutput;
    protected TalkAdapter talkAdapter = null;
    /**
     * Null until a chat entry is chosen, so menu handling must check it before use.
     */
    protected TalkData contextMenuData = null;
    protected HashMap<String, String> readCompleteMap;
    /**
     * Starts as null rather than empty, so code reading it must handle null before the first
     * result list is set.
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
    protected int mEmoticonVisibleCount = 12;
    protected RelativeLayout emoticonLayout;
    protected RelativeLayout emoticonPreviewLayout;
    protected FileImageView ivEmoticonPreview;
    protected TextView tvEmoticonPreview;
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
    protected String originalRoomName = "";
    protected String myRoomName = "";
    protected ImageView btnSearchIcon;
    protected Button btnSearch;
    protected boolean isDeleteRoom = false;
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
     */
    protected TalkData currentReplyTalk = null;
    public String userIds;
    public String userNames;
    protected boolean isPaused=false;
    protected String CONXTEXT_MENU_DELETE_CHAT =null;
    protected int waitMsgType =0;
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
    protected long lastScrollTime;
    protected TextView dateView;
    protected SimpleDateFormat scrollDateFormat;
    TimerTask timerTask;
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

}
