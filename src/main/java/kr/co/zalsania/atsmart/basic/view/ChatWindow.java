package kr.co.zalsania.atsmart.basic.view;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caverock.androidsvg.SVGImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.AtSmartManager;
import kr.co.zalsania.atsmart.basic.MainActivity;
import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.atsmart.basic.control.CircleAnimIndicator;
import kr.co.zalsania.atsmart.basic.image.GalleryView;
import kr.co.zalsania.atsmart.basic.model.ChatMessage;
import kr.co.zalsania.atsmart.basic.model.ImageItem;
import kr.co.zalsania.atsmart.basic.preference.ChatDatabase;
import kr.co.zalsania.atsmart.basic.subview.BookmarkDialog;
import kr.co.zalsania.atsmart.basic.subview.ChatAdapter;
import kr.co.zalsania.atsmart.basic.subview.ChatBookmarkView;
import kr.co.zalsania.atsmart.basic.subview.ChatItemMenuDialog;
import kr.co.zalsania.atsmart.basic.subview.ChatRoomName;
import kr.co.zalsania.atsmart.basic.subview.DeleteRoomDialog;
import kr.co.zalsania.atsmart.basic.subview.ImageSwitcherView;
import kr.co.zalsania.atsmart.basic.subview.backgroundDialog;
import kr.co.zalsania.atsmart.basic.util.AttachmentUtil;
import kr.co.zalsania.atsmart.basic.util.BadgeUtil;
import kr.co.zalsania.atsmart.basic.util.CustomDialog;
import kr.co.zalsania.atsmart.basic.util.FileUtil;
import kr.co.zalsania.atsmart.basic.util.LoadingDialog;

import org.json.JSONObject;

/**
 * 채팅 화면
 * popup_chat_window
 *
 */
@SuppressLint({"HandlerLeak", "NewApi"})
public class ChatWindow extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {
    // Serves two purposes: it is the Log tag in onActivityResult and the ClipData label in
    // copyToClipboard. Changing it changes the label that other apps see on copied text.
    static final String TAG = "/AtSmart/ChatWindow";
    /** 화면 정보 */
    private DisplayMetrics screenMetrics;
    /** 채팅룸 검색 버튼 */
    private Button popupSearchButton;
    /** 채팅룸 미디어 리스트 버튼 */
    private Button popupAlbumButton;
    /** 채팅 사용자 리스트 버튼 */
    private Button popupUserListButton;
    /** 채팅 사용자 초대 버튼 */
    private Button popupAddUserButton;
    /** 채팅룸 종료 버튼 */
    private Button popupDelRoomButton;
    /** 채팅룸 팝업 타이틀 */
    private TextView chatTitleText;
    /** 이모티콘 프리뷰 영역 */
    RelativeLayout emoticonPreviewLayout;
    /** 이모티콘 레이아웃 */
    RelativeLayout emoticonLayout;
    /** 이모티콘 프리뷰 텍스트 */
    TextView emoticonPreviewText;
    /** 이모티콘 프리뷰 이미지 */
    ImageView emoticonPreviewImage;
    /** 이모티콘 메뉴1 */
    private Button emoticonMenu1;
    /** 이모티콘 메뉴2 */
    private Button emoticonMenu2;
    /** 이모티콘 메뉴3 */
    private Button emoticonMenu3;
    /** 이모티콘 메뉴4 */
    private Button emoticonMenu4;
    /** 이모티콘 메뉴5 */
    private Button emoticonMenu5;
    /** 이모티콘 메뉴6 */
    private Button emoticonMenu6;
    /** 이모티콘 메뉴7 */
    private Button emoticonMenu7;
    /** 이모티콘 메뉴8 */
    private Button emoticonMenu8;
    /** 이모티콘 메뉴9 */
    private Button emoticonMenu9;
    /** 이모티콘 메뉴아미 */
    private Button emoticonMenuArmy;
    /** 채팅 입력 에디트 텍스트 */
    public EditText chatInput;
    /** 빙 이모티콘 탭 메뉴 */
    private LinearLayout emoticonBingTabMenu;
    /** 페이지 인디케이터 */
    CircleAnimIndicator pageIndicator;
    /** 팝업 채팅 이름 레이아웃 */
    private RelativeLayout popupRoomTitleLayout;
    /** 팝업 채팅 방 이름 설정 레이아웃 */
    private RelativeLayout roomTitleSettingLayout;
    /** 채팅 방 타이틀 설정 완료 버튼 */
    private Button roomTitleOkButton;
    /** 채팅방 이름 버튼 */
    private Button popupRoomNameButton;
    /** 원래 채팅방 이름 */
    private TextView originalRoomTitleText;
    /** 이모티콘 메뉴 아이콘 각각 사이에 구분 구분선 */
    private LinearLayout emoticonMenu10Divider;
    private LinearLayout emoticonMenu11Divider;
    /** 이모티콘 메뉴 thumb */
    private Button emoticonMenuThumb;
    /** 이모티콘 메뉴 빙그레 */
    private Button emoticonMenuBinggrae;
    /** 이모티콘 메뉴 LX 1*/
    private Button emoticonMenuLxFirst;
    /** 이모티콘 메뉴 LX 2*/
    private Button emoticonMenuLxSecond;
    /** 이모티콘 메뉴 LX 3 */
    private Button emoticonMenuLxThird;
    /** 이모티콘 메뉴10 */
    private Button emoticonMenu10;
    /** 이모티콘 메뉴11 */
    private Button emoticonMenu11;
    /** 채팅 이름 */
    private LinearLayout popupRoomNameTopLayout;
    /** 채팅 미디어 */
    private LinearLayout albumTopLayout;
    /** 이모티콘 뷰 페이저 */
    private ViewPager emoticonViewPager;
    /** 기본 이모티콘 메뉴 */
    private LinearLayout emoticonDefaultTabMenu;
    /** 아미 이모티콘 메뉴 */
    private LinearLayout emoticonArmyTabMenu;
    /** 스포츠 이모티콘 메뉴 */
    private LinearLayout emoticonSportsTabMenu;
    /** 채팅 리스트뷰 */
    public ListView chatListView;
    /** 채팅 타이틀 아이콘 뷰 */
    private SVGImageView roomTitleIconView;
    /** 채팅 타이틀 바 */
    private LinearLayout titleBar;
    /** 채팅 입력 바 */
    private LinearLayout bottomBar;
    /** 채팅 아래로 스크롤 버튼 */
    LinearLayout arrowBottomLayout;
    // Child of arrowBottomLayout that holds the plain down arrow. Whenever the last row is on
    // screen, onScroll makes this child visible and hides arrowBottomMessageLayout, so the bar is
    // back in its plain form the next time it appears.
    LinearLayout arrowBottomScrollLayout;
    /** 채팅 아래로 메시지 도착 버튼 */
    LinearLayout arrowBottomMessageLayout;
    /** 채팅 미디어 앨범 타이틀 */
    private TextView attachAlbumTitle;
    /** 채팅 미디어 무비 타이틀 */
    private TextView attachMovieTitle;
    /** 채팅 미디어 카메라 타이틀 */
    private TextView attachCameraTitle;
    /** 채팅 미디어 폴더 타이틀 */
    private TextView attachFolderTitle;
    /** 아래로 스크롤 버튼 타이틀 */
    private TextView arrowTitleText;
    /** 채팅 아래로 메시지 도착 텍스트 */
    TextView arrowMessageContentText;
    /** 채팅 아래로 메시지 보낸이 텍스트 */
    TextView arrowNameContentText;
    /** 채팅 검색 레이블 */
    private TextView searchTitleLabel;
    /** 채팅 미디어 앨범 버튼 */
    private SVGImageView attachAlbumIcon;
    /** 채팅 미디어 무비 버튼 */
    private SVGImageView attachMovieIcon;
    /** 채팅 미디어 카메라 버튼 */
    private SVGImageView attachCameraIcon;
    /** 채팅 미디어 폴더 버튼 */
    private SVGImageView attachFolderIcon;
    /** 채팅 서치 돋보기 아이콘 */
    private SVGImageView searchIconView;
    /** 채팅 서치 삭제 아이콘 */
    SVGImageView searchDeleteIcon;
    /** 채팅 서치 업 버튼 */
    private SVGImageView searchUpIcon;
    /** 채팅 서치 down 버튼 */
    private SVGImageView searchDownIcon;
    /** 채팅 검색 바텀 영역 */
    private RelativeLayout chatSearchBottomLayout;
    /** 채팅 파일 첨부 영역 */
    private RelativeLayout attachFilesLayout;
    /** 채팅 영역 dummy 레이아웃 */
    private LinearLayout chatViewDummyLayout;
    /** 채팅 검색 타이틀 레이아웃 */
    private LinearLayout titleSearchLayout;
    /** 채팅 배경 설정 버튼 */
    private Button backgroundColorButton;
    /** 채팅 이모티콘 닫기 */
    private SVGImageView emoticonPreviewCloseIcon;
    /** 채팅 검색 취소 버튼 */
    private SVGImageView searchCancelIcon;
    /** 채팅 스크롤 다운 아이콘 */
    private SVGImageView arrowDownIcon;
    /** 채팅 스크롤 하단 아이콘 */
    private SVGImageView arrowIcon;
    /** 채팅화면 닫기 버튼 */
    private SVGImageView closeIcon;
    /** 채팅 검색 아이콘 */
    private SVGImageView searchToggleIcon;
    /** 채팅 옵션 아이콘 */
    private SVGImageView optionIcon;
    /** 채팅 첨부 아이콘 */
    private SVGImageView addFileIcon;
    /** 채팅 전송 아이콘 */
    private SVGImageView sendIcon;
    /** 채팅 이모티콘 버튼 */
    private SVGImageView emoticonIcon;
    /** 채팅방 이름 다이얼로그 닫기 아이콘 */
    private SVGImageView roomTitleCloseIcon;
    /** 채팅방 id */
    public String roomId;
    /** 채팅방 서브타이틀 레이아웃 */
    private LinearLayout titleSubNameLayout;
    /** 답장 입력 버튼 */
    private Button replyInputButton;
    /** 답장 삭제 버튼 */
    private Button replyDeleteButton;
    /** 답장 미리보기 아이콘 */
    private ImageView replyPictureView;
    /** 답장 미리보기 정보 */
    private TextView replyInfoText;
    /** 답장 미리보기 제목 */
    private TextView replyTitleText;
    /** 답장 미리보기 레이아웃 */
    private RelativeLayout replyPreviewLayout;
    /** 대화 유저 아이디 */
    public String userIds;
    /** 대화 유저 이름 */
    public String userNames;
    /** 채팅 검색 레이아웃 */
    private RelativeLayout searchTitleBar;
    /** 채팅 검색 인풋 텍스트 */
    EditText searchInput;
    /** 채팅 검색 결과 카운트 */
    private TextView searchResultCount;
    /** 채팅방 이름(타이틀) */
    TextView titleText;
    /** 채팅 리스트 */
    ArrayList<ChatMessage> chatItems = null;
    /** 이모티콘 맵 */
    HashMap<String, String> emoticonMap;
    /** 검색 모드 */
    private boolean searchMode = false;
    /** 이모티콘 오픈 모드 */
    boolean emoticonOpen = false;
    /** 옵션 팝업 오픈 여부 */
    private boolean attachMenuOpen = false;
    // Request codes passed to startActivityForResult in onClick and matched in onActivityResult: 1
    // for the GalleryView picker, 2 for the system video picker, 3 for camera capture and 4 for
    // FileBrowser. onActivityResult picks its branch from this value alone, so each code must stay
    // unique.
    private final int requestGallery = 1;
    private final int requestVideo = 2;
    private final int requestCamera = 3;
    private final int requestFile = 4;
    /** 채팅 어뎁터 */
    ChatAdapter chatAdapter = null;	                 // 채팅 adapter
    /** 채팅 선택 아이템 */
    ChatMessage selectedItem = null;
    /** 채팅 팝업 레이아웃 */
    private LinearLayout popupLayout = null;
    /** 펜딩 인덱스 */
    private int pendingIndex = 0;
    /** 비어있는 여부 */
    private boolean emptyFlag = false;
    /**  채팅 검색 결과 */
    private ArrayList<String> searchResults = null;
    // Cursor into searchResults. performSearch sets it to 0, showNextSearchResult moves it up to
    // at most searchResults.size() - 1 and showPrevSearchResult moves it down to at least 0. With
    // an empty result list neither method can move it.
    private int searchIndex = 0;
    /* 이모티콘 키 목록 */
    private String[] emoticonsE0 = new String[34];
    // Like emoticonsE0 above, these fixed-size arrays are filled by initEmoticons in the iteration
    // order of AppConfig.emoticonCodes, one array per key pattern. The sizes cap each group, and a
    // group with more keys than slots throws inside initEmoticons. Unfilled slots stay null, and
    // setupEmoticonPager computes the page count from the array length rather than from the number
    // of filled slots.
    private String[] emoticonsE4 = new String[30];
    private String[] emoticonsE6 = new String[12];
    private String[] emoticonsE2 = new String[24];
    private String[] emoticonsArmy = new String[21];
    private String[] emoticonsSport = new String[16];
    private String[] emoticonsBing = new String[16];
    private String[] emoticonsTk09 = new String[16];
    private String[] emoticonsLx = new String[16];
    private String[] emoticonsBundleA = new String[31];
    private String[] emoticonsBundleB = new String[31];
    private String[] emoticonsLxThird = new String[17];
    private String[] emoticonsE7 = new String[30];
    private String[] emoticonsE8 = new String[30];
    private String[] emoticonsE9 = new String[30];
    private String[] emoticonsE10 = new String[30];
    private String[] emoticonsE20 = new String[32];
    /** 이모티콘 페이지 사이즈 */
    int pageSize  = 16;
    /** 입력 텍스트 길이 */
    int maxInputLength = 3000;
    /** 유저 리스트 팝업 오픈 여부 */
    private boolean userListOpened = false;
    /** 원래 방 이름 */
    String originalRoomName = "";
    /** 내 방 이름 */
    String myRoomName = "";
    /** 채팅방 삭제 */
    boolean deleteRoomFlag = false;
    // One-shot switch read by the startActivity override: while it is true, the next ACTION_VIEW
    // intent is dropped. The override resets it to false in its finally block after every
    // startActivity(Intent) call, so it never lasts past one call.
    boolean suppressViewIntent = false;
    /** 채팅 목록 최상단 여부 */
    public boolean atTop = false;
    /** 채팅 목록 최하단 여부 */
    public boolean atBottom = false;
    /** 채팅 스크롤 상태 */
    public int scrollState = 0;
    /* 탭 타입 */
    private final int tabType1 = 1;
    // Tab codes for selectEmoticonTab; they can serve as case labels because they are constant
    // finals. No constant exists for 15. onClick does not map buttons to codes in numeric order;
    // for example emoticonMenu5 selects tabType6 and emoticonMenu8 selects tabType11.
    private final int tabType2 = 2;
    private final int tabType3 = 3;
    private final int tabType4 = 4;
    private final int tabType5 = 5;
    private final int tabType6 = 6;
    private final int tabType7 = 7;
    private final int tabType8 = 8;
    private final int tabType9 = 9;
    private final int tabType10 = 10;
    private final int tabType11 = 11;
    private final int tabType12 = 12;
    private final int tabType13 = 13;
    private final int tabType14 = 14;
    private final int tabType16 = 16;
    private final int tabType17 = 17;
    private final int tabType18 = 18;

    // Assigned by showLoading(true), which creates a new dialog on every call, and dismissed and
    // set back to null by showLoading(false).
    LoadingDialog loadingDialog = null;

    /** 카메라 촬영 파일 경로 */
    private String cameraFilePath = null;

    // True from replyToChat until resetReplyMode. While it is set, sendChatMessage wraps outgoing
    // text in the reply envelope (when replies are enabled), and onScroll keeps the jump-to-bottom
    // bar hidden.
    private boolean replyMode = false;
    public ProgressDialog progressDialog = null;
    // Attached to searchInput in onCreate.
    private View.OnTouchListener touchListener = new ChatTouchListener(
            this);
    private AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(
            this);
    // Bound to the main looper, so every message posted here is handled on the UI thread,
    // including those from notifyChatInserted, notifyChatDeleted and deleteChatItem. ChatAdapter,
    // ChatItemMenuDialog and BookmarkDialog receive this same handler. onDestroy empties its queue
    // and sets the field to null; a post after that throws NullPointerException inside the
    // caller's catch and is only logged.
    public Handler chatHandler = new MainHandler(this,
            Looper.getMainLooper());
    // Main-looper handler that ONCLICK_DIALOG posts message 50 to when the delete-room dialog is
    // disabled. onDestroy clears its queue and nulls it, the same way it treats chatHandler.
    public Handler uiHandler = new UiHandler(this,
            Looper.getMainLooper());
	// Created once with this activity and handed to the emoticon pager each time
	// setupEmoticonPager rebuilds it, so the same listener instance is reused across tab switches.
	private android.support.v4.view.dl pageChangeListener = new PageChangeListener(
			this);
    // Undoes what onCreate set up: the receiver registration, the adapter's resources, the
    // emoticon map, the static window reference, the room entry in ChatRoomManager and both
    // handler queues. Each step has its own null check, but all of them share one try block, so an
    // exception in an early step skips every later step; the exception is logged and not rethrown.
    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            log("[ChatWindow] onDestroy", 0);

            // Unregisters through the same application-context LocalBroadcastManager that onCreate
            // registered with. The null check covers a receiver field that is null.
            if(chatReceiver != null) {
                LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(
                        chatReceiver);
            }

            // The adapter is released only if onCreate got far enough to create it.
            if (chatAdapter != null)
                chatAdapter.release();

            if (emoticonMap != null) {
                emoticonMap.clear();
            }

            // Clears the static pointer only when it still refers to this window. A newer
            // ChatWindow may already have replaced it in its own onCreate, and clearing it here
            // would drop that newer reference.
            if(MainActivity.currentChatWindow == this ) {
                MainActivity.currentChatWindow = null;
            }

            // AppConfig.cleanUp runs only when no MainActivity instance is recorded.
            if(MainActivity.mainInstance == null) {
                AppConfig.cleanUp();
            }
            // Skipped when the room id is null or empty, which happens when neither the intent nor
            // the database supplied one.
            if(roomId != null && !roomId.equals("")) {
                ChatRoomManager.getInstance().removeRoom(roomId);
            }

            // Removing pending callbacks before nulling the handler keeps delayed messages, such
            // as the 100 ms posts from onClick and scrollToMessage, from being delivered after the
            // window is gone.
            if (chatHandler != null) {
                chatHandler.removeCallbacksAndMessages(null);
                chatHandler = null;
            }

            if (uiHandler != null) {
                uiHandler.removeCallbacksAndMessages(null);
                uiHandler = null;
            }

        } catch (Exception e) {
            logException(e);
        }
    }

    // Registered at the end of onCreate with the actions gathered into the IntentFilter there, and
    // unregistered in onDestroy.
    private BroadcastReceiver chatReceiver = new ChatReceiver(
            this);
    /**
     * 검색 텍스트 얻기
     * @return 검색 텍스트
     */
    public String getSearchText() {
        // Returns the live query only while search mode is on and returns null otherwise, so
        // callers must handle null. The text is read at call time rather than taken from the last
        // performSearch run.
        if (searchMode) {
            return searchInput.getText().toString();
        } else {
            return null;
        }
    }

    /** 채팅창 최초 로딩 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate must come before setContentView. Everything after it runs inside one try
        // block: an exception leaves the later views unbound and the receiver unregistered, and it
        // is only logged, so onCreate still returns normally.
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.popup_chat_window);

            // 화면 캡처 방지
            if (AppConfig.secureScreen)
                getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_SECURE);

            log("[ChatWindow] onCreate start", 0);

            // The filter grows with the enabled features: am_emoticon_init only with emoticons,
            // am_msg_user_detail only with user detail, and am_background_chat always. It is
            // registered with chatReceiver as the last step of onCreate.
            IntentFilter filter = new IntentFilter();
            userIds = getIntent().getStringExtra("userIds");
            userNames = getIntent().getStringExtra("userNames");
            roomId = getIntent().getStringExtra("roomId");

            log("[ChatWindow] roomId:" + roomId + " userIds:" + userIds
                    + ", userNames:" + userNames, 0);

            // Fallback lookup, taken when the room id is missing or the user ids are missing or
            // empty. A null room id is first retried under the alternate extra key "RoomId". If
            // getRoomInfo returns no rows, userIds and userNames keep whatever the intent gave,
            // which may be null or empty.
            if (roomId == null || userIds == null || userIds.equals("")) {

                if (roomId == null)
                    roomId = getIntent().getStringExtra("RoomId");

                // Only the first row of getRoomInfo is read. Column 1 is taken as the user ids and
                // column 2 as the user names.
                ArrayList<ArrayList<String>> temp = ChatDatabase
                        .getInstance(getApplicationContext()).getRoomInfo(roomId);

                log("[ChatWindow] roomId:" + roomId + " , size:"
                        + (temp == null ? 0 : temp.size()), 0);

                if (temp != null && temp.size() > 0) {
                    userIds = temp.get(0).get(1);
                    userNames = temp.get(0).get(2);

                    log("[ChatWindow] userNames:" + userNames + " userIds"
                            + userIds, 0);
                }
            }

            // The map must exist before initEmoticons runs below, because initEmoticons copies
            // every emoticon code into it. Any background chat data stored in AppConfig for this
            // room is discarded when the room opens.
            emoticonMap = new HashMap<String, String>();
            // 백그라운드 설정했던 데이터 삭제.
            if(AppConfig.backgroundChatData != null && AppConfig.backgroundChatData.get(roomId) != null) {
                log(
                        "[ChatWindow] onCreate BackgroundInsertChatData remove",
                        0);
                AppConfig.backgroundChatData.remove(roomId);
            }
            else {
                log(
                        "[ChatWindow] onCreate BackgroundInsertChatData null",
                        0);
            }

            screenMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(screenMetrics);

            popupLayout = (LinearLayout) findViewById(R.id.popupchat_layout);
            chatTitleText = (TextView) findViewById(R.id.popupchat_chat_title);
            popupSearchButton = (Button) findViewById(R.id.popupchat_chat_search);
            popupAlbumButton = (Button) findViewById(R.id.popupchat_chat_album);
            albumTopLayout = (LinearLayout) findViewById(R.id.popupchat_chat_album_top);
            // The album entry in the room menu is shown only when AppConfig enables albums;
            // otherwise it is GONE and takes no space.
            if (AppConfig.isAlbumEnabled()) {
                albumTopLayout.setVisibility(View.VISIBLE);
            } else {
                albumTopLayout.setVisibility(View.GONE);
            }

            popupUserListButton = (Button) findViewById(R.id.popupchat_chat_userlist);
            popupAddUserButton = (Button) findViewById(R.id.popupchat_chat_adduser);
            popupDelRoomButton = (Button) findViewById(R.id.popupchat_chat_delroom);
            backgroundColorButton = (Button) findViewById(R.id.popupchat_background_color);

            chatTitleText.setTypeface(AppConfig.getDefaultTypeface());

            // Each clickable view registers this activity as its listener. onClick identifies the
            // source by comparing references with these fields, so every registration here needs a
            // matching branch there.
            addFileIcon = (SVGImageView) findViewById(R.id.chat_svg_addFile);
            addFileIcon.setOnClickListener(this);
            addFileIcon.setImageResource(R.drawable.svg_btn_input_file_nor);

            closeIcon = (SVGImageView) findViewById(R.id.chat_svg_close);
            closeIcon.setOnClickListener(this);
            closeIcon.setImageResource(R.drawable.svg_ic_title_back_b);

            searchToggleIcon = (SVGImageView) findViewById(R.id.chat_svg_search);
            searchToggleIcon.setOnClickListener(this);
            searchToggleIcon.setImageResource(R.drawable.svg_ic_title_search_b);

            optionIcon = (SVGImageView) findViewById(R.id.chat_svg_option);
            optionIcon.setOnClickListener(this);
            optionIcon.setImageResource(R.drawable.svg_ic_title_more_b);

            sendIcon = (SVGImageView) findViewById(R.id.chat_svg_message_send);
            sendIcon.setOnClickListener(this);
            sendIcon.setImageResource(R.drawable.svg_btn_input_send);
            emoticonIcon = (SVGImageView) findViewById(R.id.chat_svg_emoticon);
            emoticonIcon.setOnClickListener(this);
            emoticonIcon.setImageResource(R.drawable.svg_btn_input_emoticon_nor);

            arrowIcon = (SVGImageView) findViewById(R.id.chat_arrow_svg_lcon);
            arrowIcon.setImageResource(R.drawable.svg_btn_chat_arrow_bottom);

            arrowDownIcon = (SVGImageView) findViewById(R.id.chat_arrow_down_lcon);
            arrowDownIcon.setImageResource(R.drawable.svg_btn_chat_arrow_down);

            searchCancelIcon = (SVGImageView) findViewById(R.id.chat_svg_search_cancel);
            searchCancelIcon.setOnClickListener(this);
            searchCancelIcon.setImageResource(R.drawable.svg_ic_title_close_b);

            emoticonPreviewCloseIcon = (SVGImageView) findViewById(R.id.chat_svg_emoticon_previwe_close);
            emoticonPreviewCloseIcon.setOnClickListener(this);
            emoticonPreviewCloseIcon.setImageResource(R.drawable.svg_btn_chat_emoticon_close);

            searchTitleLabel = (TextView) findViewById(R.id.searchTitleLabel);
            searchTitleLabel.setTypeface(AppConfig.getTitleTypeface());

            // The preview texts of the jump-to-bottom bar are clickable; onClick maps them,
            // together with arrowTitleText, to selecting the last row.
            arrowMessageContentText = (TextView) findViewById(R.id.chat_arrow_message_content);
            arrowMessageContentText.setOnClickListener(this);
            arrowMessageContentText.setTypeface(AppConfig.getDefaultTypeface());

            arrowNameContentText = (TextView) findViewById(R.id.chat_arrow_name_content);
            arrowNameContentText.setOnClickListener(this);
            arrowNameContentText.setTypeface(AppConfig.getDefaultTypeface());

            // The jump-to-bottom bar has two children: the plain scroll arrow and a new-message
            // preview. onScroll switches between them.
            arrowBottomScrollLayout = (LinearLayout) findViewById(R.id.chat_arrow_bottom_scroll_layout);
            arrowBottomMessageLayout = (LinearLayout) findViewById(R.id.chat_arrow_bottom_message_layout);

            searchIconView = (SVGImageView) findViewById(R.id.searchIcon);
            searchIconView.setImageResource(R.drawable.svg_ic_search_search);
            searchDeleteIcon = (SVGImageView) findViewById(R.id.searchDelete);
            searchDeleteIcon.setImageResource(R.drawable.svg_ic_title_close_b);
            searchDeleteIcon.setOnClickListener(this);
            // In onClick, searchUp calls showNextSearchResult and searchDown calls
            // showPrevSearchResult. Both are disabled when search opens and are enabled only when
            // performSearch finds matches.
            searchUpIcon = (SVGImageView) findViewById(R.id.searchUp);
            searchUpIcon.setImageResource(R.drawable.svg_btn_chat_search_up_on);
            searchUpIcon.setOnClickListener(this);
            searchDownIcon = (SVGImageView) findViewById(R.id.searchDown);
            searchDownIcon.setImageResource(R.drawable.svg_btn_chat_search_down_on);
            searchDownIcon.setOnClickListener(this);

            chatSearchBottomLayout = (RelativeLayout) findViewById(R.id.chat_search_bottom);
            titleSubNameLayout =(LinearLayout)findViewById(R.id.title_sub_name_layout);
            titleSearchLayout = (LinearLayout) findViewById(R.id.title_sub_search_layout);
            // Attachment chooser panel opened by addFileIcon. Each of its four icon and title
            // pairs closes the panel, resets the file icon image and launches a picker with its
            // own request code.
            attachFilesLayout = (RelativeLayout) findViewById(R.id.attachFiles_layout);

            attachAlbumIcon = (SVGImageView) findViewById(R.id.attachFiles_album_icon);
            attachAlbumIcon.setImageResource(R.drawable.svg_ic_chat_file_album);
            attachAlbumIcon.setOnClickListener(this);

            attachMovieIcon = (SVGImageView) findViewById(R.id.attachFiles_movie_icon);
            attachMovieIcon.setImageResource(R.drawable.svg_ic_chat_file_movie);
            attachMovieIcon.setOnClickListener(this);

            attachCameraIcon = (SVGImageView) findViewById(R.id.attachFiles_camera_icon);
            attachCameraIcon.setImageResource(R.drawable.svg_ic_chat_file_camera);
            attachCameraIcon.setOnClickListener(this);

            attachFolderIcon = (SVGImageView) findViewById(R.id.attachFiles_folder_icon);
            attachFolderIcon.setImageResource(R.drawable.svg_ic_chat_file_folder);
            attachFolderIcon.setOnClickListener(this);

            attachAlbumTitle = (TextView) findViewById(R.id.attachFiles_album_title);
            attachAlbumTitle.setOnClickListener(this);
            attachAlbumTitle.setTypeface(AppConfig.getDefaultTypeface());

            attachMovieTitle = (TextView) findViewById(R.id.attachFiles_movile_title);
            attachMovieTitle.setOnClickListener(this);
            attachMovieTitle.setTypeface(AppConfig.getDefaultTypeface());

            attachCameraTitle = (TextView) findViewById(R.id.attachFiles_camera_title);
            attachCameraTitle.setOnClickListener(this);
            attachCameraTitle.setTypeface(AppConfig.getDefaultTypeface());

            attachFolderTitle = (TextView) findViewById(R.id.attachFiles_folder_title);
            attachFolderTitle.setOnClickListener(this);
            attachFolderTitle.setTypeface(AppConfig.getDefaultTypeface());

            // View initializing
            titleText = (TextView) findViewById(R.id.titleLabel);
            titleText.setOnClickListener(this);
            // Reply preview views are shown by replyToChat and hidden by resetReplyMode.
            replyPreviewLayout = (RelativeLayout) findViewById(R.id.layout_reply_preview);
            replyInputButton = (Button) findViewById(R.id.btn_reply_input);
            replyDeleteButton = (Button) findViewById(R.id.btn_reply_delete);
            replyDeleteButton.setOnClickListener(this);
            replyPictureView = (ImageView) findViewById(R.id.iv_reply_picture);
            replyInfoText = (TextView) findViewById(R.id.tv_reply_info);
            replyInfoText.setTypeface(AppConfig.replyInfoTypeface);
            replyTitleText = (TextView) findViewById(R.id.tv_reply_title);
            replyTitleText.setTypeface(AppConfig.replyTitleTypeface);

            // searchInput gets an editor-action listener, the shared touchListener and a text
            // watcher. performSearch reads its text directly when a search runs.
            searchInput = (EditText) findViewById(R.id.searchValue);
            searchInput.setTypeface(AppConfig.getDefaultTypeface());
            searchInput.setOnEditorActionListener(new EditorActionListener(this));
            searchInput.setOnTouchListener(touchListener);
            searchInput.addTextChangedListener(new SearchTextWatcher(
                    this));

            // Holds the time strings (column 5) of the messages that match a search, in the order
            // searchChats returns them. scrollToMessage locates rows by these times.
            searchResults = new ArrayList<String>();

            // Layout initializing
            titleBar = (LinearLayout) findViewById(R.id.TitleBar);
            searchTitleBar = (RelativeLayout) findViewById(R.id.searchTitleBar);
            bottomBar = (LinearLayout) findViewById(R.id.BottomBar);
            emoticonLayout = (RelativeLayout) findViewById(R.id.emoticion_layout);

            // Set information of the room
            searchResultCount = (TextView) findViewById(R.id.searchResultCount);
            searchResultCount.setText("");
            // The user count comes from AttachmentUtil.countUsers on userNames and is only logged
            // here. sendFile, sendChatText and sendChatMessage count again when they rebuild the
            // title.
            int userCount = AttachmentUtil.countUsers(userNames);

            titleText.setTypeface(AppConfig.getTitleTypeface());

            log("[ChatWindow] onCreate User Count:" + userCount, 0);

            // Density from the resources converts dp to px for the sizes set below, using px =
            // Math.round(dp * density); for example 48 dp at density 2.75 is Math.round(132.0) =
            // 132 px.
            DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();

            popupRoomNameButton = (Button) findViewById(R.id.popupchat_chat_roomname);
            popupRoomTitleLayout = (RelativeLayout) findViewById(R.id.original_room_title_popup_top_layout);
            roomTitleSettingLayout = (RelativeLayout) findViewById(R.id.original_room_title_setting_layout);
            roomTitleOkButton = (Button) findViewById(R.id.btn_original_room_title_setting_ok);
            originalRoomTitleText = (TextView)findViewById(R.id.original_room_title);
            popupRoomNameTopLayout = (LinearLayout)findViewById(R.id.popupchat_chat_roomname_top);

            roomTitleOkButton.setOnClickListener(this);
            chatViewDummyLayout = (LinearLayout) findViewById(R.id.chatView_dummy_layout);

            roomTitleCloseIcon = (SVGImageView) findViewById(R.id.chat_svg_room_title_close);
            roomTitleCloseIcon.setOnClickListener(this);
            roomTitleCloseIcon.setImageResource(R.drawable.svg_btn_chatname_close);

            roomTitleIconView = (SVGImageView) findViewById(R.id.chat_svg_room_title_icon);
            roomTitleIconView.setImageResource(R.drawable.svg_ic_chatname);

            arrowTitleText = (TextView) findViewById(R.id.chat_arrow_title);
            arrowTitleText.setTypeface(AppConfig.getDefaultTypeface());
            arrowTitleText.setOnClickListener(this);

            arrowBottomLayout = (LinearLayout) findViewById(R.id.chat_arrow_bottom);
            arrowBottomLayout.setVisibility(View.GONE);

            // Only the exact extra value "Y" marks the room as deleted; a missing extra or any
            // other value leaves deleteRoomFlag false. Sending anything later clears the flag
            // again.
            String deleRoomStr = getIntent().getStringExtra("isDelete");
            if (deleRoomStr != null && deleRoomStr.equals("Y")) {
                deleteRoomFlag = true;
            }

            // With room names enabled, the intent's room names are kept for titles and payloads.
            // The menu entry for renaming is hidden while the room is marked deleted, and
            // sendFile, sendChatText and sendChatMessage restore it when they clear
            // deleteRoomFlag.
            if(AppConfig.useRoomName()) {
                originalRoomName = getIntent().getStringExtra("originalRoomName");
                myRoomName = getIntent().getStringExtra("myRoomName");

                log("[ChatWindow] onCreate isDeleteRoom:"+deleteRoomFlag
                        +", originalRoomName:"+originalRoomName+", myRoomName:"+myRoomName, 0);

                // The original-title banner appears only for a room marked deleted whose id starts
                // with GROUP_. A null roomId reaching this line throws, and the catch then skips
                // the rest of onCreate.
                if(deleteRoomFlag && roomId.startsWith("GROUP_")  ) {
                    popupRoomTitleLayout.setVisibility(View.VISIBLE);
                    // 한국어일 때 설정 레이아웃 높이 변경
                    String language = getResources().getConfiguration().locale.getLanguage();
                    log("[ChatWindow] onCreate SystemLocale Language:"+language, 0);
                    // In a Korean locale the settings layout is fixed to 88 dp; at density 3.0
                    // that is Math.round(264.0) = 264 px. Other locales keep the layout file's
                    // height.
                    if(language != null && language.equals("ko")) {
                        RelativeLayout.LayoutParams popupRoomTitleLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Math.round(88 * displayMetrics.density));
                        roomTitleSettingLayout.setLayoutParams(popupRoomTitleLayoutParams);
                    }
                } else {
                    popupRoomTitleLayout.setVisibility(View.GONE);
                }

                if(deleteRoomFlag) {
                    popupRoomNameTopLayout.setVisibility(View.GONE);
                } else {
                    popupRoomNameTopLayout.setVisibility(View.VISIBLE);
                }
            } else {
                // With room names off, both the menu entry and the banner stay hidden, and
                // originalRoomName and myRoomName keep their empty defaults.
                popupRoomNameTopLayout.setVisibility(View.GONE);
                popupRoomTitleLayout.setVisibility(View.GONE);
            }

            // Message Input Control initializing
            chatInput = (EditText) findViewById(R.id.chatInput);

            chatInput.setTypeface(AppConfig.getDefaultTypeface());

            // The input grows between 48 dp and 80 dp; at density 2.0 that is 96 px to 160 px. The
            // text size is set in dip, so it does not follow the user's font scale.
            chatInput.setMaxHeight(Math.round(80 * displayMetrics.density));
            chatInput.setMinHeight(Math.round(48 * displayMetrics.density));
            chatInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.6f);
            // The hint string contains the literal word "length", which is replaced by
            // maxInputLength, so with the value 3000 the hint shows "3000" where the word was.
            chatInput.setHint(getString(R.string.chatting_send_message_hint).replace("length", String.valueOf(maxInputLength)));

            // LengthFilter truncates typed or pasted text at maxInputLength (3000) characters,
            // which matches the limit shown in the hint.
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(maxInputLength);
            chatInput.setFilters(filterArray);
            // IME_FLAG_NO_FULLSCREEN keeps the soft keyboard from taking over the whole screen in
            // landscape, and IME_ACTION_NONE gives the enter key no editor action.
            chatInput.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN
                    | EditorInfo.IME_ACTION_NONE);
            chatInput.addTextChangedListener(new InputTextWatcher(
                    this));
            chatInput.setOnTouchListener(new InputTouchListener(
                    this));

            // Setting for Emoticon
            emoticonPreviewLayout = (RelativeLayout) findViewById(R.id.emoticon_preview_layout);
            emoticonPreviewText = (TextView) findViewById(R.id.emoticon_preview_text);

            // Emoticons disabled: the preview, the panel and the emoticon button are hidden. Only
            // menus 5 to 11 are looked up in this branch, and none of them gets a click listener.
            // Menus 1 to 4 stay null, while selectEmoticonTab touches all eleven menus.
            if (AppConfig.isEmoticonEnabled() == false) { // Disabled
                log("[ChatWindow] onCreate Emoticon FALSE", 0);
                emoticonPreviewText.setText("");
                emoticonPreviewLayout.setVisibility(View.GONE);
                emoticonLayout.setVisibility(View.GONE);
                emoticonIcon.setVisibility(View.GONE);

                emoticonMenu5 = (Button) findViewById(R.id.emoticon_menu5);
                emoticonMenu6 = (Button) findViewById(R.id.emoticon_menu6);
                emoticonMenu7 = (Button) findViewById(R.id.emoticon_menu7);
                emoticonMenu8 = (Button) findViewById(R.id.emoticon_menu8);
                emoticonMenu9 = (Button) findViewById(R.id.emoticon_menu9);
                emoticonMenu10 = (Button) findViewById(R.id.emoticon_menu10);
                emoticonMenu11 = (Button) findViewById(R.id.emoticon_menu11);

            } else { // Enabled
                log("[ChatWindow] onCreate Emoticon TRUE", 0);
                filter.addAction("am_emoticon_init");
                // If AppConfig already holds emoticon codes, they are sorted into the tab arrays
                // now. Otherwise AppConfig.loadEmoticons is called, and am_emoticon_init has
                // already been added to the filter that chatReceiver is registered with.
                if (AppConfig.emoticonCodes != null && AppConfig.emoticonCodes.size() != 0) {
                    log("[ChatWindow] onCreate EmoticonMap init call", 0);
                    initEmoticons();
                } else {
                    log("[ChatWindow] onCreate EmoticonMap setting call", 0);
                    AppConfig.loadEmoticons(getApplicationContext());
                }

                emoticonPreviewImage = (ImageView) findViewById(R.id.emoticon_preview_image);
                emoticonPreviewLayout.setOnClickListener(this);
                emoticonPreviewLayout.setVisibility(View.GONE);
                emoticonLayout.setVisibility(View.GONE);

                emoticonMenu1 = (Button) findViewById(R.id.emoticon_menu1);
                emoticonMenu2 = (Button) findViewById(R.id.emoticon_menu2);
                emoticonMenu3 = (Button) findViewById(R.id.emoticon_menu3);
                emoticonMenu4 = (Button) findViewById(R.id.emoticon_menu4);
                emoticonMenu5 = (Button) findViewById(R.id.emoticon_menu5);
                emoticonMenu6 = (Button) findViewById(R.id.emoticon_menu6);
                emoticonMenu7 = (Button) findViewById(R.id.emoticon_menu7);
                emoticonMenu8 = (Button) findViewById(R.id.emoticon_menu8);
                emoticonMenu9 = (Button) findViewById(R.id.emoticon_menu9);
                emoticonMenu10 = (Button) findViewById(R.id.emoticon_menu10);
                emoticonMenu10.setOnClickListener(this);
                emoticonMenu11 = (Button) findViewById(R.id.emoticon_menu11);
                emoticonMenu11.setOnClickListener(this);

                emoticonMenu5.setOnClickListener(this);
                emoticonMenu6.setOnClickListener(this);
                emoticonMenu7.setOnClickListener(this);
                emoticonMenu1.setOnClickListener(this);
                emoticonMenu2.setOnClickListener(this);
                emoticonMenu3.setOnClickListener(this);
                emoticonMenu4.setOnClickListener(this);
                emoticonMenu8.setOnClickListener(this);
                emoticonMenu9.setOnClickListener(this);

                // The three LX buttons select tabs 13, 14 and 18 in onClick.
                emoticonMenuLxFirst = (Button) findViewById(R.id.emoticon_menu_lx_first);
                emoticonMenuLxFirst.setOnClickListener(this);
                emoticonMenuLxSecond = (Button) findViewById(R.id.emoticon_menu_lx_second);
                emoticonMenuLxSecond.setOnClickListener(this);
                emoticonMenuLxThird = (Button) findViewById(R.id.emoticon_menu_lx_third);
                emoticonMenuLxThird.setOnClickListener(this);

                // Of the tab rows, only the default row is forced visible here. The switch below
                // hides the army, sports and bing rows.
                emoticonBingTabMenu = (LinearLayout)findViewById(R.id.emoticon_bing_tab_menu_top);
                emoticonSportsTabMenu = (LinearLayout)findViewById(R.id.emoticon_sports_tab_menu_top);
                emoticonDefaultTabMenu = (LinearLayout)findViewById(R.id.emoticon_default_tab_menu_top);
                emoticonArmyTabMenu = (LinearLayout)findViewById(R.id.emoticon_army_tab_menu_top);
                emoticonDefaultTabMenu.setVisibility(View.VISIBLE);

                emoticonMenu10Divider = (LinearLayout)findViewById(R.id.emoticon_menu10_divde);
                emoticonMenu11Divider = (LinearLayout)findViewById(R.id.emoticon_menu11_divde);
                // The selector is the literal 21, so only case 21 runs: all three LX buttons
                // become visible and the army, sports and bing rows are hidden. The default branch
                // never executes.
                switch (21) {
                    case 21:
                        emoticonMenuLxFirst.setVisibility(View.VISIBLE);
                        emoticonMenuLxSecond.setVisibility(View.VISIBLE);
                        emoticonMenuLxThird.setVisibility(View.VISIBLE);
                        emoticonArmyTabMenu.setVisibility(View.GONE);
                        emoticonSportsTabMenu.setVisibility(View.GONE);
                        emoticonBingTabMenu.setVisibility(View.GONE);

                        break;
                    default:
                        emoticonMenuLxFirst.setVisibility(View.GONE);
                        emoticonMenuLxSecond.setVisibility(View.GONE);
                        emoticonMenuLxThird.setVisibility(View.GONE);
                        emoticonArmyTabMenu.setVisibility(View.GONE);
                        emoticonSportsTabMenu.setVisibility(View.GONE);
                        emoticonBingTabMenu.setVisibility(View.GONE);

                        break;
                }

                // With extra emoticons enabled, the literal 21 again selects case 21, which hides
                // menus 5, 10 and 11 and both dividers; menus 6 to 9 are then shown after the
                // switch. Without extra emoticons, menus 5 to 11 and both dividers are all hidden.
                if (AppConfig.useExtraEmoticons()) {
                    switch (21) {
                        case 3:
                        case 12:
                        case 14:
                        case 15:
                            emoticonMenu5.setVisibility(View.VISIBLE);
                            break;
                        case 21:
                            emoticonMenu5.setVisibility(View.GONE);
                            emoticonMenu10.setVisibility(View.GONE);
                            emoticonMenu11.setVisibility(View.GONE);
                            emoticonMenu10Divider.setVisibility(View.GONE);
                            emoticonMenu11Divider.setVisibility(View.GONE);

                            break;
                        default:
                            emoticonMenu5.setVisibility(View.GONE);
                            emoticonMenu10.setVisibility(View.VISIBLE);
                            emoticonMenu11.setVisibility(View.VISIBLE);
                            emoticonMenu10Divider.setVisibility(View.VISIBLE);
                            emoticonMenu11Divider.setVisibility(View.VISIBLE);

                            break;
                    }

                    // Menus 6 to 9 are shown in every extra-emoticon case, because these calls
                    // come after the switch.
                    emoticonMenu6.setVisibility(View.VISIBLE);
                    emoticonMenu7.setVisibility(View.VISIBLE);
                    emoticonMenu8.setVisibility(View.VISIBLE);
                    emoticonMenu9.setVisibility(View.VISIBLE);
                } else {
                    emoticonMenu5.setVisibility(View.GONE);
                    emoticonMenu6.setVisibility(View.GONE);
                    emoticonMenu7.setVisibility(View.GONE);
                    emoticonMenu8.setVisibility(View.GONE);
                    emoticonMenu9.setVisibility(View.GONE);
                    emoticonMenu10.setVisibility(View.GONE);
                    emoticonMenu11.setVisibility(View.GONE);
                    emoticonMenu10Divider.setVisibility(View.GONE);
                    emoticonMenu11Divider.setVisibility(View.GONE);
                }
            }

            chatListView = (ListView) findViewById(R.id.chatView);

            // The same chatItems list is later changed directly by resetChatData, addChatItem,
            // scrollToMessage and refreshDateSeparators. Each of those changes is followed by
            // notifyDataSetChanged.
            chatItems = new ArrayList<ChatMessage>();
            // ChatAdapter receives the item list, chatHandler and the ListView itself. sendFile
            // later registers uploads with its transferManager.
            chatAdapter = new ChatAdapter(this, chatItems, chatHandler, chatListView, this);
            chatListView.setAdapter(chatAdapter);
            // ListView divider 제거
            chatListView.setDivider(null);
            // A selector drawable with no visible effect replaces the default highlight, and the
            // divider is removed above, so rows draw only their own backgrounds.
            chatListView.setSelector(R.drawable.no_list_selector);
            // ListView 위로 스크롤 시 새로운 아이템이 추가 되어도 List의 스크롤 위치를 유지
            chatListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);

            // A long press is handled by ItemLongClickListener; plain item clicks get no listener
            // here.
            chatListView.setOnItemLongClickListener(new ItemLongClickListener(
                    this));
            // Initial load: chatItems is empty, so getOldestLoadedTime returns an empty string and
            // resetChatData fetches the latest batch. The list is then positioned at its last row.
            // The load runs before the receiver is registered and before this window becomes
            // MainActivity.currentChatWindow.
            resetChatData();
            chatListView.setSelection(chatListView.getAdapter().getCount() - 1);

            // The scroll listener drives both history paging (onScrollStateChanged) and the
            // jump-to-bottom bar (onScroll).
            chatListView.setOnScrollListener(this);

            // set instance variable
            MainActivity.currentChatWindow = this;
            // Reset here and again in onResume; onUserLeaveHint sets it to true.
            AppConfig.userLeaving = false;

            if(AppConfig.isUserDetailEnabled()) {
                filter.addAction("am_msg_user_detail");
            }

            // am_background_chat is always subscribed. Registration happens only if every step
            // above succeeded, because an earlier exception jumps straight to the catch.
            filter.addAction("am_background_chat");

            // Register Receiver
            LocalBroadcastManager.getInstance(getApplicationContext())
                    .registerReceiver(chatReceiver, filter);
        } catch (Exception e) {
            logException(e);
        }
        log("[ChatWindow] onCreate end", 0);
    }

    /**
     * 채팅 메뉴 오픈 메소드
     * @param _selectedItem
     */
    public void showChatMenu(ChatMessage _selectedItem) {

        // selectedItem is stored before the dialog opens, because later menu actions read it:
        // saveImageToGallery, the file-type check in replyToChat and the reply envelope in
        // sendChatMessage. The dialog is shown first and receives the item and chatHandler
        // afterwards.
        selectedItem = _selectedItem;
        ChatItemMenuDialog cd = new ChatItemMenuDialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        cd.show();
        cd.setChatItem(selectedItem);
        cd.setHandler(chatHandler);

        log("[ChatWindow] openPopupMenu data:" + _selectedItem.content, 0);
    }
    /**
     * 비트맵을 Drawable 로 변환
     * @param bitmap
     * @return
     */
    public Drawable toDrawable(Bitmap bitmap) {

        // Passing the activity's resources gives the drawable the screen density, so the bitmap is
        // not rescaled as if it were mdpi.
        return new BitmapDrawable(getResources(), bitmap);
    }
    /**
     * 이모티콘 리소스 화면 초기화
     */
    final void initEmoticons() {
        // Sorts every key of AppConfig.emoticonCodes into the tab arrays by prefix or suffix and
        // copies every entry into emoticonMap. The put sits in the for-update clause, so it runs
        // after each loop body, including for keys that match no group. Slot order follows the
        // map's iteration order. If a group receives more keys than its array holds, the
        // ArrayIndexOutOfBoundsException ends the loop in the catch, and that entry and all later
        // ones are left out of both the arrays and emoticonMap.
        Map.Entry<String, String> entry;
        Iterator<Map.Entry<String, String>> iterator;
        try {
            log("[ChatWindow] initEmoticon START", 0);

            // Load emoticon data
            int i0, i2, i4, i6, i7, i8, i9, iarmy, isport, ibing, i10, i20, itk09, ilx, ibundlea, ibundleb, ilxthird;
            // One counter per group, each pointing at the next free slot in its array.
            i0 = 0;
            i2 = 0;
            i4 = 0;
            i6 = 0;
            i7 = 0;
            i8 = 0;
            i9 = 0;
            iarmy = 0;
            isport = 0;
            ibing = 0;
            i10 = 0;
            i20 = 0;
            itk09 = 0;
            ilx = 0;
            ibundlea = 0;
            ibundleb = 0;
            ilxthird = 0;

            for (iterator = AppConfig.emoticonCodes.entrySet().iterator(); iterator.hasNext(); emoticonMap.put(
                    entry.getKey(), entry.getValue())) {
                entry = iterator.next();

                // Tests run in order and the first match wins, so the order of the branches
                // decides the group for any key that fits more than one pattern.
                if (entry.getKey().startsWith("e_0")) {
                    emoticonsE0[i0] = entry.getKey();
                    i0 += 1;

                } else if (entry.getKey().startsWith("e_2") && entry.getKey().length() == 5) {
                    // An e_2 key counts only when it is exactly 5 characters long. A 6-character
                    // key starting with e_20 skips this branch and reaches the e_20 branch below;
                    // a 5-character key such as e_201 stays here.
                    emoticonsE2[i2] = entry.getKey();
                    i2 += 1;

                } else if (entry.getKey().startsWith("e_4")) {
                    emoticonsE4[i4] = entry.getKey();
                    i4 += 1;

                } else if (entry.getKey().startsWith("e_6")) {
                    emoticonsE6[i6] = entry.getKey();
                    i6 += 1;

                } else if (entry.getKey().startsWith("e_7")) {
                    emoticonsE7[i7] = entry.getKey();
                    i7 += 1;

                } else if (entry.getKey().startsWith("e_8")) {
                    emoticonsE8[i8] = entry.getKey();
                    i8 += 1;

                } else if (entry.getKey().startsWith("e_9")) {
                    emoticonsE9[i9] = entry.getKey();
                    i9 += 1;

                } else if (entry.getKey().startsWith("army_e0")) {
                    emoticonsArmy[iarmy] = entry.getKey();
                    iarmy += 1;

                } else if (entry.getKey().startsWith("sport_e")) {
                    emoticonsSport[isport] = entry.getKey();
                    isport += 1;

                } else if (entry.getKey().startsWith("bing_e")) {
                    emoticonsBing[ibing] = entry.getKey();
                    ibing += 1;

                } else if (entry.getKey().startsWith("e_10")) {
                    // Reached for e_10 keys because no earlier prefix matches "e_1".
                    emoticonsE10[i10] = entry.getKey();
                    i10 += 1;

                } else if (entry.getKey().startsWith("e_20") && entry.getKey().length() == 6) {
                    // Takes only 6-character keys that start with e_20; longer ones fall through
                    // every later test except the _tk09 suffix test.
                    emoticonsE20[i20] = entry.getKey();
                    i20 += 1;

                } else if (entry.getKey().startsWith("lx_emot_0")) {
                    emoticonsLx[ilx] = entry.getKey();
                    ilx += 1;

                } else if (entry.getKey().endsWith("_tk09")) {
                    // The suffix is tested before the bundle and lx_emot_third prefixes, so a key
                    // that starts with one of those prefixes but ends in _tk09 goes here. A key
                    // that matched an earlier prefix never reaches this test.
                    emoticonsTk09[itk09] = entry.getKey();
                    itk09 += 1;

                } else if (entry.getKey().startsWith("emoticon_bundle_new_a")) {
                    emoticonsBundleA[ibundlea] = entry.getKey();
                    ibundlea += 1;

                } else if (entry.getKey().startsWith("emoticon_bundle_new_b")) {
                    emoticonsBundleB[ibundleb] = entry.getKey();
                    ibundleb += 1;

                } else if (entry.getKey().startsWith("lx_emot_third_0")) {
                    // Keys starting with lx_emot_third_0 do not start with lx_emot_0, so the
                    // earlier emoticonsLx branch does not take them.
                    emoticonsLxThird[ilxthird] = entry.getKey();
                    ilxthird += 1;
                }
            }

            log("[ChatWindow] initEmoticon END", 0);
        } catch (Exception e) {
            logException(e);
        }
    }
    /**
     * 파일 업로드 태스크
     */
    final void uploadFile(String roomId, String userIds, String userNames, Context ctx) {
        // When badges are enabled, the launcher badge is set to the room's pending count, but only
        // if that count is positive; a count of zero leaves the existing badge unchanged. The
        // FileUploadTask is then constructed, and no reference to it is kept here.
        try {
            if (AppConfig.useBadge()) {
                int pendingSize = ChatDatabase.getInstance(getApplicationContext())
                        .getPendingCount(roomId);
                if (pendingSize > 0)
                    BadgeUtil.setBadge(
                            getApplicationContext(),
                            pendingSize);
            }
            new FileUploadTask(this,
                    roomId, userIds, userNames);
        } catch (Exception e) {
            logException(e);
        }
    }
    /**
     * 채팅 삭제 리프레쉬 기능
     * @param chatId
     */
    public void notifyChatDeleted(String chatId) {
        // Builds a message with what=297 carrying the chat id and posts it to chatHandler; the
        // list is not touched here, and the handling runs on the main looper. After onDestroy the
        // handler is null, so the post throws and the catch only logs it.
        try {
            log("[ChatWindow] deleteDataRefresh chatId:" + chatId + ", handler sendMessage",
                    0);
            Message message = new Message();
            message.what = 297;
            message.obj = chatId;

            chatHandler.sendMessage(message);
        } catch (Exception e) {
            logException(e);
        }
    }
    /**
     * 채팅 삽입 기능
     * @param chatId
     */
    public void notifyChatInserted(String chatId) {
        // Same pattern as notifyChatDeleted but with what=150. Only the id is sent; the handler
        // decides what to load for it.
        try {
            log("[ChatWindow] insertData chatId:" + chatId + ", handler sendMessage",
                    0);
            Message message = new Message();
            message.what = 150;
            message.obj = chatId;

            chatHandler.sendMessage(message);
        } catch (Exception e) {
            logException(e);
        }
    }
    /**
     * 채팅 데이터 추가 메소드
     */
    public void addChatItem(String msgId, String roomId, String userId, String userName, String userDept,
                            String time, String content, int state, boolean readFlag, String userIds) {
        // Appends one message at the end of chatItems, rebuilds the date rows and grouping, and
        // then notifies the adapter. The last constructor argument is "N", the slot that
        // resetChatData fills from column 10.
        try {
            log("[ChatWindow] insertData msgId:" + msgId
                    + ", content:", 0);

            chatItems.add(new ChatMessage(msgId, roomId, userId, userName, userDept, time, content, state, readFlag, userIds,"N"));

            // Separators and grouping are rebuilt over the whole list, because the new last row
            // can start a new date or extend the previous sender's group.
            refreshDateSeparators();
            chatAdapter.notifyDataSetChanged();

            // 내가 보낸 메시지는 화면 하단으로 이동
            if (userId.equals(AppConfig.getUserId(getApplicationContext()))) {
                // Only messages from the logged-in user force a jump to the bottom. For other
                // senders the position is left to the list's TRANSCRIPT_MODE_NORMAL behaviour.
                chatListView.setSelection(chatAdapter.getCount());
            }
        } catch (Exception e) {
            logException(e);
        }
    }
    /**
     * 키보드 숨김 메소드
     */
    public void hideKeyboard() {
        // Hiding needs the window token of a view that is attached to the window, so the call is
        // skipped when the input is null or not yet attached.
        try {
            InputMethodManager imm = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            if (chatInput != null && chatInput.getWindowToken() != null)
                imm.hideSoftInputFromWindow(chatInput.getWindowToken(), 0);
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

    }
    /** 활동 결과 콜백 메소드 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so cancelled pickers do nothing. Each branch turns its result
        // into a local file path and routes it through sendFileWithSizeCheck, which applies the
        // size limit before sendFile. An exception in any branch, for example a null data intent,
        // is logged and stops that result.
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "[ChatWindow] onActivityResult requestCode:" + requestCode +", resultCode:" + resultCode + ":"+RESULT_OK);
        try {
            if (resultCode == RESULT_OK) {
                if (requestCode == requestGallery) {
                    log("[ChatWindow] onActivityResult onActivityResult SELECT_IMAGE", 0);

                    // GalleryView returns an ArrayList of ImageItem under the "OBJECT" extra. Each
                    // image is sent as a separate message in list order, and each path is
                    // canonicalised first.
                    ArrayList<ImageItem> list = (ArrayList<ImageItem>)data.getSerializableExtra("OBJECT");
                    for(int i=0; i < list.size(); i++) {
                        log("[ChatWindow] onActivityResult onActivityResult SELECT_IMAGE select image path:"+list.get(i).getPath(), 0);
                        ImageItem itm = list.get(i);

                        File file = new File(itm.getPath());
                        String filePath = file.getCanonicalPath();
                        sendFileWithSizeCheck(filePath);
                    }
                } else if (requestCode == requestVideo) {
                    // The video picker returns a content Uri. The file path is read from the
                    // "_data" column of the first row, and the cursor is closed in finally even if
                    // reading fails. An empty cursor leaves filePath null.
                    Uri dataUrl = data.getData();
                    Cursor c = getContentResolver().query(dataUrl, null, null, null, null);
                    String filePath = null;

                    try {
                        if (c.moveToNext())
                            filePath = c.getString(c.getColumnIndex("_data"));
                    } finally {
                        c.close();
                    }
                    sendFileWithSizeCheck(filePath);

                } else if (requestCode == requestCamera) {
                    // cameraFilePath was set by onClick before the camera started. It is cleared
                    // right after being read, so a later result cannot reuse it. The normalised
                    // image returned by FileUtil.normalizeImage is sent instead of the raw
                    // capture.
                    File file = new File(cameraFilePath);
                    String filePath = file.getCanonicalPath();
                    cameraFilePath = "";
                    log("[ChatWindow] onActivityResult SELECT_CAMERA filePath:" + filePath, 0);
                    String repFilePath = FileUtil.normalizeImage(getBaseContext(), file);
                    log("[ChatWindow] onActivityResult SELECT_CAMERA replace filePath:" + repFilePath, 0);
                    sendFileWithSizeCheck(repFilePath);

                } else if (requestCode == requestFile) {
                    // FileBrowser returns the chosen path under the "PATH" extra. The file must
                    // still exist when the result arrives; otherwise a toast with
                    // log_file_not_exist is shown and nothing is sent.
                    String filePath = data.getStringExtra("PATH");
                    log("[ChatWindow] onActivityResult SELECT_FILE filePath:"
                            + filePath, 0);

                    File sendFile = new File(filePath);
                    if(sendFile.exists()) {
                        sendFileWithSizeCheck(filePath);
                    } else {
                        View layout = this.getLayoutInflater().inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.custom_toast_layout));
                        TextView text = (TextView) layout.findViewById(R.id.tv);
                        text.setText(getString(R.string.log_file_not_exist));
                        text.setTypeface(AppConfig.getDefaultTypeface());

                        Toast toast = new Toast(this);
                        toast.setGravity(Gravity.TOP, 0, AppConfig.getToastOffset(this));
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.setView(layout);
                        toast.show();
                    }
                }
            }
        } catch (Exception e) {
            logException(e);
        }
    }
    /**
     * 파일 사이즈 체크 후 전송
     * 파일 사이즈 체크 후 채팅방 서버에 전송된다.
     * @param filePath 전송이름
     */
    public void sendFileWithSizeCheck(String filePath) {
        // Checks the file against the configured limit in whole megabytes, using integer division,
        // and only sizes strictly greater than the limit are refused. With max 10, a file of
        // 11,010,048 bytes becomes 10 and is sent, while 11,534,336 bytes becomes 11 and is
        // refused. If the limit is on and configured but the file does not exist, nothing is sent
        // and nothing is shown. An empty or missing limit means the file is sent with no limit.
        try {
            if(AppConfig.useSendFileMaxSize()) {
                String maxStr = AppConfig.getSendFileMaxSize(getApplicationContext());
                if(maxStr != null && !maxStr.equals("")) {
                    // A limit string that is not a number throws NumberFormatException, which the
                    // outer catch logs, so the file is not sent.
                    Long max = Long.parseLong(maxStr);
                    File file = new File(filePath);
                    if(file.exists()) {
                        Long targetFileSize = file.length();
                        log("[ChatWindow] onActivityResult useSenFileMaxSizeLimit  calc before fileSize:"+targetFileSize, 0);
                        // 1,048,576 bytes make one megabyte, so for example 5,242,879 bytes
                        // becomes 4.
                        Long mb = 1048576L;
                        targetFileSize = targetFileSize/mb;
                        log("[ChatWindow] onActivityResult useSenFileMaxSizeLimit  calc after fileSize:"+targetFileSize, 0);
                        boolean isNotifyDontEnough = false;
                        if(max < targetFileSize)
                            isNotifyDontEnough = true;

                        if(isNotifyDontEnough) {
                            log("[ChatWindow] onActivityResult useSenFileMaxSizeLimit  over maxSize. max:"+max+", targetFileSize:"+targetFileSize, 0);
                            // The "%d" in send_file_max_size is replaced by the configured limit,
                            // so the user sees the limit rather than the file's size.
                            String msg = getString(R.string.send_file_max_size).replace("%d", Long.toString(max));

                            View uploadLayout = this.getLayoutInflater().inflate(R.layout.custom_toast, (ViewGroup)findViewById(R.id.custom_toast_layout));
                            TextView uploadText = (TextView) uploadLayout.findViewById(R.id.tv);
                            uploadText.setText(msg);
                            uploadText.setTypeface(AppConfig.getDefaultTypeface());
                            Toast uploadSizeToast = new Toast(this);
                            uploadSizeToast.setGravity(Gravity.CENTER, 0, 0);
                            uploadSizeToast.setDuration(Toast.LENGTH_SHORT);
                            uploadSizeToast.setView(uploadLayout);
                            uploadSizeToast.show();
                        } else {
                            log("[ChatWindow] onActivityResult useSenFileMaxSizeLimit enough size. max:"+max+", targetFileSize:"+targetFileSize, 0);
                            sendFile(filePath);
                        }
                    }
                } else {
                    log("[ChatWindow] onActivityResult useSenFileMaxSizeLimit  maxSize config null. unlimit sendFile.", 0);
                    sendFile(filePath);
                }
            } else {
                log("[ChatWindow] onActivityResult not useSenFileMaxSizeLimit  maxSize config null. unlimit sendFile.", 0);
                sendFile(filePath);
            }

        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * 파일 전송
     * @param filePath 전송이름
     */
    public void sendFile(String filePath) {
        // Creates a local file message. It clears the deleted-room state the same way
        // sendChatMessage does, stores the row, builds a ChatMessage marked as uploading (with
        // thumbnail data for images), registers it with the adapter's transfer manager and adds it
        // to the list. Unlike sendChatMessage, it does not call broadcastNewChat.
        try {
            CharSequence text = "FILE://" + filePath;
            hideKeyboard();

            // Sending into a room marked deleted revives it. The title is rebuilt from
            // originalRoomName, and GROUP_ rooms get the member count and the "people" string; for
            // example a room named Team with three counted users shows "Team 3" followed by that
            // string. The banner is hidden, the rename entry is shown again and the flag is
            // cleared.
            if(deleteRoomFlag) {
                if(AppConfig.useRoomName()) {
                    if(originalRoomName != null && !originalRoomName.trim().equals("")) {
                        int userCount = AttachmentUtil.countUsers(userNames);
                        String showName = originalRoomName;
                        if(roomId.startsWith("GROUP_")) {
                            showName += (" " + userCount +getString(R.string.people));
                        }
                        titleText.setText(showName);
                    }
                    if(popupRoomTitleLayout != null) {
                        popupRoomTitleLayout.setVisibility(View.GONE);
                    }
                    if(popupRoomNameButton != null) {
                        popupRoomNameTopLayout.setVisibility(View.VISIBLE);
                    }
                }
                deleteRoomFlag = false;
            }

            // The current time as a string serves two purposes. It is part of the proposed message
            // id userId_time, and it is the sort and date key that refreshDateSeparators reads its
            // first 8 and 12 characters from.
            String time = AttachmentUtil.getCurrentTime() + "";

            // insertChat receives a proposed id and returns the id that is then used for the
            // ChatMessage and the thumbnail name.
            String msgId = ChatDatabase.getInstance(getApplicationContext())
                    .insertChat(AppConfig.getUserId(getApplicationContext()) + "_" + time, roomId,
                            AppConfig.getUserId(getApplicationContext()),
                            AppConfig.getUserName(), AppConfig.getUserDept(), time, text.toString(), userIds, false,
                            false);

            ChatMessage data = new ChatMessage(msgId, roomId, AppConfig.getUserId(getApplicationContext()), AppConfig.getUserName(),
                    AppConfig.getUserDept(), time, text.toString(), 0, false, userIds,"N");

            // For images, a thumbnail is created from the loaded file and named with the message
            // id plus the original extension; for example id m1 and path x/pic.png give m1.png.
            // fileInfo holds the path, width and height in that order.
            if (FileUtil.isImage(filePath)) {
                String[] fileInfo = FileUtil.createThumbnail(getApplicationContext(), FileUtil.loadImage(filePath), msgId + filePath.substring(filePath.lastIndexOf('.')));

                data.thumbnailPath = fileInfo[0];
                data.thumbnailWidth = fileInfo[1];
                data.thumbnailHeight = fileInfo[2];
                // thumbnailName is "small_" plus the file's base name, so /a/b/pic.png gives
                // small_pic.png.
                data.thumbnailName = "small" + "_" + filePath.substring(filePath.lastIndexOf('/') + 1);
            }

            data.filePath = filePath;
            // The file name is everything after the last '/'. A path without '/' gives the whole
            // string, because lastIndexOf returns -1 and substring starts at 0.
            data.fileName = filePath.substring(filePath.lastIndexOf('/') + 1);
            data.userIds = userIds;
            data.userNames = userNames;
            data.uploading = true;

            data.roomName = this.originalRoomName;

            // The message is registered with the transfer manager before it is added to the
            // adapter, so the transfer manager already knows the row by the time the list shows
            // it.
            data.registerTransfer(this, chatAdapter.transferManager);
            chatAdapter.add(data);
            refreshDateSeparators();

            chatAdapter.notifyDataSetChanged();
            ChatDatabase.getInstance(getApplicationContext()).updateLastChat(roomId,
                    time, text.toString(), true);
            chatListView.setSelection(chatAdapter.getCount());
        } catch (Exception e) {
            logException(e);
        }
    }
    /**
     * 앱 활성화 상태 콜백
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
    /**
     * 이미지 갤러리 저장
     */
    final void saveImageToGallery() {
        // Copies the cached original of selectedItem, stored in getFilesDir() as msgId plus the
        // extension taken from the content, into a fixed folder under DCIM/Camera. It then
        // triggers a media scan and shows a toast. It returns silently when nothing is selected or
        // the cached file does not exist. If the copy fails, the exception is logged and the
        // method returns without a toast.
        File file = null;

        if (selectedItem == null)
            return;

        // For example, msgId m7 with content ending in photo.jpg looks for m7.jpg in the app's
        // files directory.
        file = new File(getFilesDir(), selectedItem.msgId
                + selectedItem.content.substring(selectedItem.content.lastIndexOf('.')));
        if (file.exists()) {
            String path = Environment.getExternalStorageDirectory() + "/DCIM/Camera/AtTalk";

            File dir = new File(path);
            // A newly created folder is scanned at once, so the gallery can show it.
            if (!dir.exists()) {
                dir.mkdirs();
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(dir);
                mediaScanIntent.setData(contentUri);
                sendBroadcast(mediaScanIntent);
            }

            FileInputStream ins = null;
            FileOutputStream ots = null;

            try {
                ins = new FileInputStream(file);
                // append=false overwrites an earlier copy that has the same name.
                ots = new FileOutputStream(path + File.separator + file.getName(), false);
                byte[] buffer = new byte[4096];
                int read = 0;

                // read returns -1 at end of stream, which ends the loop; each chunk of up to 4096
                // bytes is written with its actual length.
                while ((read = ins.read(buffer, 0, buffer.length)) >= 0) {
                    ots.write(buffer, 0, read);
                }
                ots.flush();
            } catch (Exception e) {
                logException(e);
                return;
            } finally {
                if (ins != null) {
                    try {
                        ins.close();
                    } catch (Exception e) {
                    }
                }
                if (ots != null) {
                    try {
                        ots.close();
                    } catch (Exception e) {
                    }
                }
            }

            // The scan broadcast for the copied file makes the gallery app list it without waiting
            // for a full rescan.
            file = new File(path + File.separator + file.getName());
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);

            View layout = this.getLayoutInflater().inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.custom_toast_layout));
            TextView text = (TextView) layout.findViewById(R.id.tv);
            text.setText(getString(R.string.saveGalleryResult));
            text.setTypeface(AppConfig.getDefaultTypeface());
            Toast toast = new Toast(this);
            toast.setGravity(Gravity.TOP, 0, AppConfig.getToastOffset(this));
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
        }
    }
    /**
     * 외부 application 실행 처리
     */
    @Override
    public void startActivity(Intent intent) {
        // Every startActivity(Intent) call on this activity passes through here. ACTION_VIEW
        // intents are dropped while suppressViewIntent is set. If no app can handle the intent, a
        // toast with file_run_noapp is shown instead of a crash. The finally block resets
        // suppressViewIntent after every call, including the early return.
        try {
            if (TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW)) {
                if (suppressViewIntent) {
                    return;
                } else {
                    super.startActivity(intent);
                }
            } else {
                super.startActivity(intent);
            }
        } catch (android.content.ActivityNotFoundException e) {
            View layout = this.getLayoutInflater().inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.custom_toast_layout));
            TextView text = (TextView) layout.findViewById(R.id.tv);
            text.setText(getString(R.string.file_run_noapp));
            text.setTypeface(AppConfig.getDefaultTypeface());
            Toast toast = new Toast(this);
            toast.setGravity(Gravity.TOP, 0, AppConfig.getToastOffset(this));
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
        } catch (Exception e) {
            logException(e);
        } finally {
            suppressViewIntent = false;
        }
    }
    /**
     * Configuration 수정 처리
     */

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    /**
     * 컨텍스트 메뉴 클로스 콜백
     */
    @Override
    public void onContextMenuClosed(Menu menu) {
        super.onContextMenuClosed(menu);
    }
    /**
     * 컨텍스트 아이템 선택 콜백
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // super is called, then false is returned regardless of its result, so normal processing
        // of the context item continues.
        super.onContextItemSelected(item);
        return false;
    }
    /**
     * 클립보드 복사
     * @param input
     */
    final void copyToClipboard(String input) {
        // Below Honeycomb the older android.text.ClipboardManager takes plain text. Newer versions
        // need a ClipData, which is labelled with TAG.
        try {
            if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) this
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(input);
            } else {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) this
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                android.content.ClipData clip = android.content.ClipData
                        .newPlainText(TAG, input);
                clipboard.setPrimaryClip(clip);

            }
        } catch (Exception e) {
            logException(e);
        }
    }
    /**
     * 채팅 아이템 삭제
     * @param
     */
    public void deleteChatItem(ChatMessage _chatItem) {
        // Marks the deletion in three places. The stored content is overwritten with the
        // delete_chat string, what=297 is posted so the list updates on the main looper, and
        // [DELETE_CHAT] is sent under the original msgId through sendChatText, which adds no
        // visible row. A null item returns at once.
        if (_chatItem == null)
            return;
        try {
            ChatDatabase.getInstance(this).updateChatContent(_chatItem.msgId,
                    getString(R.string.delete_chat));

            Message message = new Message();
            message.what = 297;
            message.obj = _chatItem.msgId;

            chatHandler.sendMessage(message);

            // The original message id is reused, so the control message refers to the deleted
            // message rather than getting a new id.
            sendChatText(_chatItem.msgId, "[DELETE_CHAT]");
        } catch (Exception e) {
            logException(e);
        }
    }
    /**
     * 이미지 회전
     * @param
     */
    public Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
        // Rotates the bitmap by orientation degrees about its centre. Rotated bounds swap the
        // sides, so a 400x300 input turned by 90 becomes 300x400. When createBitmap returns a new
        // bitmap, the input is recycled and must not be used afterwards. An orientation of 0, a
        // null bitmap or an OutOfMemoryError returns the input unrotated.
        if (orientation != 0) {
            if (bitmap != null) {
                Matrix matrix = new Matrix();
                matrix.setRotate(orientation, (float) bitmap.getWidth() / 2,
                        (float) bitmap.getHeight() / 2);

                try {
                    Bitmap oriented = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    // Bitmap.createBitmap can return the same object when nothing changes; in that
                    // case it must not be recycled.
                    if (bitmap != oriented) {
                        bitmap.recycle();
                        bitmap = oriented;
                    }
                } catch (OutOfMemoryError e) {
                    // Nothing to do
                }
            }
        }

        return bitmap;
    }
    /**
     * 파일 확장자로 파일 종류 코드 반환
     * @param
     */
    public short getFileTypeCode(String fileName) {
        short type = 5;
        // 확장자 값 구함
        if (fileName.indexOf('.') >= 0) {
            // lastIndexOf picks the final extension, and toLowerCase plus equalsIgnoreCase makes
            // the comparison case-insensitive.
            String ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();

            if (ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg") || ext.equalsIgnoreCase("gif") || ext.equalsIgnoreCase("png") || ext.equalsIgnoreCase("bmp")) {
                type = 1;
            } else if (ext.equalsIgnoreCase("mp4") || ext.equalsIgnoreCase("avi") || ext.equalsIgnoreCase("mpeg") || ext.equalsIgnoreCase("mpg") || ext.equalsIgnoreCase("mov")) {
                type = 2;
            } else if (ext.equalsIgnoreCase("mp3") || ext.equalsIgnoreCase("wav") || ext.equalsIgnoreCase("au")) {
                type = 3;
            } else if (ext.equalsIgnoreCase("txt")) {
                type = 4;
            } else if (ext.equalsIgnoreCase("doc") || ext.equalsIgnoreCase("docx")) {
                type = 8;
            } else if (ext.equalsIgnoreCase("xls") || ext.equalsIgnoreCase("xlsx")) {
                type = 6;
            } else if (ext.equalsIgnoreCase("ppt") || ext.equalsIgnoreCase("pptx")) {
                type = 7;
            } else if (ext.equalsIgnoreCase("pdf")) {
                type = 9;
            } else if (ext.equalsIgnoreCase("hwp") || ext.equalsIgnoreCase("x-hwp")) {
                type = 17;
            } else {
                type = 5;
            }
        }

        return type;
    }
    /**
     * 답장 요청
     * @param
     */
    public void replyToChat(ChatMessage _chatItem) {
        // Init
        log("[ChatWindow] replyChat click", 0);
        // Puts the input into reply mode. It clears the text, sets the reply hint, shows the
        // preview, hides the jump bar and disables attaching; it then fills the preview's title
        // and picture by content type and writes the sender line. showChatMenu must have set
        // selectedItem first, because the file type below is read from selectedItem.content. A
        // null item returns before anything changes.
        if (_chatItem == null) {
            return;
        }

        chatInput.setText("");
        chatInput.setHint(getString(R.string.chat_reply_input_hint));
        replyPreviewLayout.setVisibility(View.VISIBLE);
        replyInputButton.setVisibility(View.VISIBLE);
        arrowBottomLayout.setVisibility(View.GONE);
        addFileIcon.setEnabled(false);
        addFileIcon.setAlpha(0.5f);
        replyMode = true;
        // Set Reply
        String content = _chatItem.content;
        // Replying to a reply shows only the inner input. The envelope "<REPLY t^s^orig!#%>ok"
        // splits on "!#%>", and piece 1 is "ok".
        if (content.startsWith("<REPLY")) { // if Content is Reply
            content = content.split("!#%>")[1];
        }
        log("[ChatWindow] replyChat content:" + content, 0);

        // set reply info
        if (content.startsWith("ATTACH://") || content.startsWith("FILE://")) { // attach or file
            // Code 1 (image extensions) shows a picture preview; every other code shows a file
            // label with the base name, such as "a/b/doc.pdf" giving doc.pdf.
            switch (getFileTypeCode(selectedItem.content)) {
                case 1:
                    replyTitleText.setText(getString(R.string.chat_reply_type_image));
                    // if image reply, show icon
                    replyPictureView.setVisibility(View.VISIBLE);
                    File replyImg;
                    if (content.indexOf("FILE://") >= 0) {
                        replyImg = new File(content.substring("FILE://".length()));
                    } else {
                        // Content without a dot has no extension to build the cached name from, so
                        // the method returns with the preview already visible and the sender line
                        // not yet set.
                        if (content.indexOf(".") < 0) {
                            return;
                        }
                        String orgPath = AppConfig.getAppContext().getFilesDir()
                                + File.separator + _chatItem.msgId
                                + content.substring(content.lastIndexOf('.'));
                        replyImg = new File(orgPath);
                    }

                    if (replyImg.exists()) {
                        try {
                            // The image is decoded scaled to the preview size of 28 dp converted
                            // to pixels. A decode failure is logged and leaves the picture view
                            // empty.
                            Bitmap replyBitmap = FileUtil.decodeScaled(
                                    replyImg.getCanonicalPath(), AppConfig.dpToPx(AtSmartManager.getContext(), 28.0F));
                            replyPictureView.setImageBitmap(replyBitmap);
                        } catch (Exception e) {
                            AppConfig.logException(AtSmartManager.getContext(), e);
                        }
                    }
                    break;
                default:
                    String fileName = content.substring(content.lastIndexOf('/') + 1);
                    replyTitleText.setText(getString(R.string.chat_reply_type_file) + ": " + fileName);
                    replyPictureView.setVisibility(View.GONE);
                    break;
            }
        } else if (Character.toString(content.charAt(0)).equals("/")) { // if it is emoji
            boolean isSetOk = false;
            int endIndex = content.indexOf("/", 1);
            if (endIndex > 0 && endIndex + 1 == content.length()) {
                String value = content.subSequence(0, endIndex + 1).toString();
                if (value != null) {
                    Iterator<Map.Entry<String, String>> it = AppConfig.emoticonCodes.entrySet()
                            .iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, String> pairs = it.next();
                        // Only the first map entry whose value equals the token is used, and the
                        // loop breaks there. If that key has no drawable (identifier 0), the text
                        // fallback below is used even if another key with the same value has one.
                        if (value.equals(pairs.getValue())) {
                            // 처음 일치하는 이모티콘만 확인
                            int drawable = getResources().getIdentifier(
                                    pairs.getKey(), "drawable",
                                    "kr.co.zalsania.atsmart.basic");
                            if (drawable != 0) {
                                replyPictureView.setImageResource(drawable);
                                replyPictureView.setVisibility(View.VISIBLE);
                                replyTitleText.setText(getString(R.string.chat_reply_type_emoticon));
                                isSetOk = true;
                            }
                            break;
                        }
                    }
                }
            }
            if (!isSetOk) {
                replyTitleText.setText(content);
                replyPictureView.setVisibility(View.GONE);
            }
        } else {
            replyTitleText.setText(content);
            replyPictureView.setVisibility(View.GONE);
        }

        // set sender name
        String senderFormat = getString(R.string.chat_reply_sender);
        // The sender line replaces the "[sender]" placeholder with the chat_reply_sender_me string
        // for the user's own messages and with the author's name otherwise.
        String senderInfo;
        if (_chatItem.userId.equals(AppConfig.getUserId(AtSmartManager.getContext())))
            senderInfo = senderFormat.replace("[sender]", getString(R.string.chat_reply_sender_me));
        else
            senderInfo = senderFormat.replace("[sender]", _chatItem.userName);
        replyInfoText.setText(senderInfo);
    }
    /**
     * 북마크 추가 요청
     * @param
     */
    public void showBookmarkDialog(ChatMessage _chatItem) {
        // Opens the bookmark dialog only for messages whose bookmark field is not "Y"; already
        // bookmarked items do nothing. The dialog reports back through chatHandler with code 312.
        try {
            if (_chatItem != null) {
                if (!_chatItem.bookmark.equals("Y")) { // if not bookmarked, open bookmark
                    BookmarkDialog bd = new BookmarkDialog(ChatWindow.this,
                            android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                    bd.show();
                    bd.setChatItem(_chatItem);
                    bd.setTexts(
                            getString(R.string.chat_menu_bookmark_popup_desc),
                            getString(R.string.cancel),
                            getString(R.string.save));
                    bd.setHandler(chatHandler, 312);
                }
            }
        } catch (Exception e) {
            AppConfig.logException(getApplicationContext(), e);
        }
    }
    /**
     * 채팅 삭제 요청
     * @param
     */
    public void deleteChat(ChatMessage data) {
        if (data != null) {

            try {
                String ext = data.content.substring(data.content.lastIndexOf('.') + 1);

                if (data.content.indexOf("ATTACH://") >= 0 && (ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg") || ext.equalsIgnoreCase("gif") || ext.equalsIgnoreCase("png") || ext.equalsIgnoreCase("bmp"))) {
                    File file = new File(getFilesDir(), "small" + "_" + data.msgId + data.content.substring(data.content.lastIndexOf('.')));

                    if (file.exists()) {
                        file.delete();
                    }

                    file = new File(getFilesDir(), data.msgId + data.content.substring(data.content.lastIndexOf('.')));
                    if (file.exists()) {
                        file.delete();
                    }
                }

                ChatDatabase.getInstance(getApplicationContext()).deleteChat(data.msgId);
                chatAdapter.remove(data);
                refreshDateSeparators();
                chatAdapter.notifyDataSetChanged();

                if (ChatDatabase.getInstance(getApplicationContext())
                        .getChatCount(this.roomId) == 0) {
                    ChatDatabase.getInstance(getApplicationContext())
                            .resetLastChat(this.roomId, "");
                } else {
                    // After refreshDateSeparators, date rows are placed before messages, so the
                    // last adapter item is a message and supplies the new summary.
                    String time = chatAdapter.getItem(chatAdapter.getCount() - 1).time;
                    String chatData = chatAdapter.getItem(chatAdapter.getCount() - 1).content;

                    ChatDatabase.getInstance(getApplicationContext())
                            .updateLastChat(this.roomId, time, chatData, true);
                }
            } catch (Exception e) {
                logException(e);
            }
        }
    }
    /**
     * 첨부 이미지 캐시 파일 삭제
     */
    final void deleteAttachmentCache() {
        try {
            int count = chatAdapter.getCount();
            for (int i = 0; i < count; i++) {
                ChatMessage data = chatAdapter.getItem(i);

                String ext = data.content.substring(data.content.lastIndexOf('.') + 1);

                if (data.content.indexOf("ATTACH://") >= 0 && (ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg") || ext.equalsIgnoreCase("gif") || ext.equalsIgnoreCase("png") || ext.equalsIgnoreCase("bmp"))) {
                    File file = new File(getFilesDir(), "small" + "_" + data.msgId + data.content.substring(data.content.lastIndexOf('.')));

                    if (file.exists()) {
                        file.delete();
                    }

                    file = new File(getFilesDir(), data.msgId + data.content.substring(data.content.lastIndexOf('.')));
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        } catch (Exception e) {
            logException(e);
        }
    }
    /**
     * 클릭 루틴
     * @param view
     */
    @Override
    public void onClick(final View view) {
        // Dispatches by comparing the clicked view with the stored fields; the first matching
        // branch wins. Any exception is logged and swallowed.
        try {
            if (view == sendIcon) {
                // Emoticon 선택된 상태에서 send 명령시 이모티콘도 같이 전송
                if (emoticonPreviewLayout.isShown()) {
                    // Send Emoticon Data
                    log("[ChatWindow] onClick Emoticon select Exist send", 0);
                    // An emoticon waiting in the preview is sent first and the typed text second,
                    // so the user's action produces two separate messages in that order.
                    sendEmoticonMessage();
                    emoticonPreviewLayout.setVisibility(View.GONE);
                }

                log("[ChatWindow] onClick sendChat", 0);
                sendTextMessage();
            } else if (view == addFileIcon) {
                // 입력 창 좌측 file 아이콘 버튼
                addFileIcon.setImageResource(R.drawable.svg_btn_input_file_sel);
                // The attachment panel only opens here; each picker choice and the back key close
                // it.
                attachFilesLayout.setVisibility(View.VISIBLE);
            } else if (view == emoticonIcon) {
                // 이모티콘 버튼
                this.hideKeyboard();
                // Toggles the emoticon panel. On first open, no pager exists yet, and the literal
                // 21 selects tabType18 as the default tab. This branch does not itself show the
                // panel or set emoticonOpen; it posts what=272 to chatHandler with a 100 ms delay.
                if (emoticonLayout.isShown()) {
                    emoticonLayout.setVisibility(View.GONE);
                    emoticonOpen = false;
                } else {
                    if(emoticonViewPager == null) {
                        // 기본 값 설정
                        switch (21) {
                            case 21:
                                selectEmoticonTab(tabType18);
                                break;

                            default:
                                selectEmoticonTab(tabType16);
                                break;
                        }
                    }

                    chatHandler.sendEmptyMessageDelayed(272, 100);
                }
            } else if (view == optionIcon) {
                // Toggles the room menu popup; the add-user entry is made visible every time the
                // popup opens. ONCLICK_DIALOG closes the popup after any choice.
                attachMenuOpen = !attachMenuOpen;
                if (attachMenuOpen) {
                    if(roomId.startsWith("GROUP_NUUR_")) {
                        popupAddUserButton.setVisibility(View.VISIBLE);
                    } else {
                        popupAddUserButton.setVisibility(View.VISIBLE);
                    }

                    popupLayout.setVisibility(View.VISIBLE);
                } else {
                    popupLayout.setVisibility(View.GONE);
                }
            } else if (view == closeIcon) {

                // searchMode is cleared before finish, so getSearchText returns null from here on.
                this.hideKeyboard();

                searchMode = false;
                this.finish();
            } else if (view == searchToggleIcon) {
                // Enters search mode. The input bar, the emoticon panel and the emoticon preview
                // are hidden, the preview text is cleared, and up and down stay disabled until
                // performSearch finds matches.
                arrowBottomLayout.setVisibility(View.GONE);
                searchTitleBar.setVisibility(View.VISIBLE);
                chatSearchBottomLayout.setVisibility(View.VISIBLE);
                chatViewDummyLayout.setVisibility(View.VISIBLE);
                titleSearchLayout.setVisibility(View.VISIBLE);
                titleSubNameLayout.setVisibility(View.GONE);

                bottomBar.setVisibility(View.GONE);
                emoticonLayout.setVisibility(View.GONE);
                searchMode = true;
                searchUpIcon.setEnabled(false);
                searchDownIcon.setEnabled(false);

                emoticonPreviewText.setText("");
                emoticonPreviewLayout.setVisibility(View.GONE);
                this.hideKeyboard();

            } else if (view == arrowTitleText || view == arrowMessageContentText || view == arrowNameContentText) {
                // Jumps to the last row. onScroll then hides the bar once the last row is visible.
                chatListView.setSelection(chatListView.getAdapter().getCount() -1);
            } else if (view == searchUpIcon) {
                showNextSearchResult();
            } else if (view == searchDownIcon) {
                showPrevSearchResult();
            } else if (view == searchDeleteIcon) {
                // Clearing the query also hides this delete icon; the text watcher on searchInput
                // sees the change.
                searchInput.setText("");
                searchDeleteIcon.setVisibility(View.GONE);
            }else if (view == searchCancelIcon) {
                // Leaves search mode and restores the input bar. The result count and query are
                // cleared, while searchResults keeps the old times until the next performSearch.
                if (searchMode) {
                    searchTitleBar.setVisibility(View.GONE);
                    chatSearchBottomLayout.setVisibility(View.GONE);
                    chatViewDummyLayout.setVisibility(View.GONE);
                    titleSearchLayout.setVisibility(View.GONE);
                    titleSubNameLayout.setVisibility(View.VISIBLE);

                    bottomBar.setVisibility(View.VISIBLE);
                    emoticonLayout.setVisibility(View.GONE);

                    searchMode = false;
                    searchResultCount.setText("");
                    searchInput.setText("");

                }
            } else if (view == emoticonPreviewCloseIcon  || view == emoticonPreviewLayout) {
                // Discards the pending emoticon without sending it.
                if(emoticonPreviewLayout.isShown()) {
                    emoticonPreviewText.setText("");
                    emoticonPreviewLayout.setVisibility(View.GONE);
                }
            } else if (view == attachAlbumIcon || view == attachAlbumTitle) {
                addFileIcon.setImageResource(R.drawable.svg_btn_input_file_nor);
                attachFilesLayout.setVisibility(View.GONE);
                // Each picker closes the attachment panel and resets the file icon image before
                // launching, so the panel is already closed when the result returns.
                Intent i = new Intent(getApplicationContext(), GalleryView.class);
                startActivityForResult(i, requestGallery);
            } else if (view == attachMovieIcon || view == attachMovieTitle) {
                addFileIcon.setImageResource(R.drawable.svg_btn_input_file_nor);
                attachFilesLayout.setVisibility(View.GONE);
                // Uses the system video picker through a chooser; the result is read as a content
                // Uri in onActivityResult.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_PICK);
                intent.setType("video/*");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(Intent.createChooser(intent, getString(R.string.selectVideo)), requestVideo);
            } else if (view == attachCameraIcon || view == attachCameraTitle) {
                addFileIcon.setImageResource(R.drawable.svg_btn_input_file_nor);
                attachFilesLayout.setVisibility(View.GONE);

                // Builds a target file in a picture folder under external storage, named by the
                // current time with .jpg. Creating the folder may fail; the failure is logged and
                // capture is still attempted.
                String pictureDir = Environment
                        .getExternalStorageDirectory().getAbsolutePath()
                        + File.separator + "AtSmart" + File.separator
                        + "picture";
                File pictureDirFile = new File(pictureDir);

                try {
                    if (!pictureDirFile.exists()) {
                        pictureDirFile.mkdirs();
                    }
                } catch (Exception e) {
                    AppConfig.logException(getBaseContext(), e);
                }

                String fileName = AttachmentUtil.getCurrentTime() + ".jpg";

                String path = "AtSmart" + File.separator + "picture"
                        + File.separator + fileName;

                File targetFile = new File(Environment
                        .getExternalStorageDirectory(), path);
                Uri targetUri = Uri.fromFile(targetFile);

                // The path is stored before the camera starts, because onActivityResult receives
                // no path back and reads this field.
                cameraFilePath = targetUri.getPath();

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                if (Build.VERSION.SDK_INT < 24) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, targetUri);
                } else {
                    File newfile = new File(targetUri.getPath());
                    Uri contentUri =
                            FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".fileProvider", newfile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,contentUri);
                }
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The camera starts only if some activity resolves the intent; otherwise nothing
                // happens, and cameraFilePath keeps the unused path.
                if (intent.resolveActivity(getApplicationContext().getPackageManager()) != null) {
                    startActivityForResult(intent, requestCamera);
                }

            } else if (view == attachFolderIcon || view == attachFolderTitle) {
                addFileIcon.setImageResource(R.drawable.svg_btn_input_file_nor);
                attachFilesLayout.setVisibility(View.GONE);
                Intent i = new Intent(getApplicationContext(), FileBrowser.class);
                startActivityForResult(i, requestFile);
            } else if (view == emoticonMenu1) {
                this.selectEmoticonTab(tabType1);
            } else if (view == emoticonMenu2) {
                this.selectEmoticonTab(tabType2);
            } else if (view == emoticonMenu3) {
                this.selectEmoticonTab(tabType3);
            } else if (view == emoticonMenu4) {
                this.selectEmoticonTab(tabType4);
            } else if (view == emoticonMenuBinggrae) {
                this.selectEmoticonTab(tabType10);
            } else if (view == emoticonMenu5) {
                this.selectEmoticonTab(tabType6);
            } else if (view == emoticonMenu6) {
                this.selectEmoticonTab(tabType7);
            } else if (view == emoticonMenu7) {
                this.selectEmoticonTab(tabType8);
            } else if (view == emoticonMenuArmy) {
                this.selectEmoticonTab(tabType5);
            } else if (view == emoticonMenuThumb) {
                this.selectEmoticonTab(tabType9);
            } else if (view == emoticonMenuLxFirst) {
                this.selectEmoticonTab(tabType13);
            } else if (view == emoticonMenuLxSecond) {
                this.selectEmoticonTab(tabType14);
            } else if (view == emoticonMenuLxThird) {
                this.selectEmoticonTab(tabType18);
            } else if (view == emoticonMenu10) {
                this.selectEmoticonTab(tabType16);
            } else if (view ==  emoticonMenu11) {
                this.selectEmoticonTab(tabType17);
            } else if (view == roomTitleOkButton) {
                // The rename screen is opened with type 1 and the room id under "RoomId".
                Intent intent = new Intent(getApplicationContext(), ChatRoomName.class);
                intent.putExtra("RoomId", roomId);
                intent.putExtra("type", 1);
                startActivity(intent);
            } else if (view == roomTitleCloseIcon) {
                popupRoomTitleLayout.setVisibility(View.GONE);
            } else if (view == emoticonMenu8) {
                this.selectEmoticonTab(tabType11);
            } else if (view == emoticonMenu9) {
                this.selectEmoticonTab(tabType12);
            } else if (view == replyDeleteButton) {
                log("[ChatWindow] btnReplyDelete click", 0);
                resetReplyMode();
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    // Leaves reply mode. It clears the input and restores the normal hint, hides the preview,
    // re-enables attaching and hides the jump bar. sendChatMessage calls it after every send when
    // replies are enabled, even outside reply mode, so the input is cleared and the hint reset
    // after each message.
    private void resetReplyMode() {
        log("[ChatWindow] replyInit click", 0);
        chatInput.setText("");
        chatInput.setHint(getString(R.string.chat_input_hint));
        replyPreviewLayout.setVisibility(View.GONE);
        replyInputButton.setVisibility(View.GONE);
        addFileIcon.setEnabled(true);
        addFileIcon.setAlpha(1.0f);
        replyMode = false;
        arrowBottomLayout.setVisibility(View.GONE);
    }
    /**
     * 이모티콘 메시지 전송 요청
     * @return
     */
    public boolean sendEmoticonMessage() {
        // The preview text holds the selected emoticon code. It is read, then cleared before
        // sending, and the result of sendChatMessage is returned; an empty preview gives false.
        CharSequence text = emoticonPreviewText.getText();
        emoticonPreviewText.setText("");

        return sendChatMessage(text);
    }
    /**
     * 텍스트 메시지 전송 요청
     * @return
     */
    public boolean sendTextMessage() {
        // The input is cleared before sending and is not restored if the send fails.
        Editable text = chatInput.getText();
        chatInput.setText("");
        return sendChatMessage(text);
    }
    /**
     * 화면에 추가하지 않고 메시지를 송신하고 채팅방 마지막 대화를 삭제 문구로 갱신한다.
     * @param text
     */
    public void sendChatText(String msgId, String text) {
        // Sends a control message under the given id without storing it or adding a row. The
        // room's last-chat summary is always set to the delete_chat string, whatever the text is.
        // It revives a deleted room like sendChatMessage, and empty text returns at once.
        try {
            String txtMsg = text.toString();
            if (txtMsg.equals("")) {
                return;
            }
            // Tabs become three spaces and form feeds are removed, so the message body adds no tab
            // separators to the payload that broadcastNewChat builds.
            txtMsg = txtMsg.replaceAll("\t", "   ");
            txtMsg = txtMsg.replaceAll("\f", "");

            if(deleteRoomFlag) {
                if(AppConfig.useRoomName()) {
                    if(originalRoomName != null && !originalRoomName.trim().equals("")) {
                        int userCount = AttachmentUtil.countUsers(userNames);
                        String showName = originalRoomName;
                        if(roomId.startsWith("GROUP_")) {
                            showName += (" " + userCount +getString(R.string.people));
                        }
                        titleText.setText(showName);
                    }
                    if(popupRoomTitleLayout != null) {
                        popupRoomTitleLayout.setVisibility(View.GONE);
                    }

                    if(popupRoomNameButton != null) {
                        popupRoomNameTopLayout.setVisibility(View.VISIBLE);
                    }
                }
                deleteRoomFlag = false;
            }

            String time = AttachmentUtil.getCurrentTime() + "";
            broadcastNewChat(msgId, roomId, userIds, userNames, txtMsg.toString(), time, this.originalRoomName);
            ChatDatabase.getInstance(getApplicationContext()).updateLastChat(
                    roomId, time,
                    getString(R.string.delete_chat), true);

            if (AppConfig.keyboardHideMode.equals("ON")) {
                this.hideKeyboard();
            }
        } catch (Exception e) {
            logException(e);
        }
    }
    /**
     * 메시지 전송 및 신규 메시지의 화면 표시 처리 , 실질적으로 채팅 서버 송신 루틴
     * @return
     */
    public boolean sendChatMessage(CharSequence text) {
        // Main send path. It returns false only for empty text; otherwise it returns true, even
        // when an exception was logged. It wraps replies, revives a deleted room, stores ordinary
        // messages, handles the three control texts specially, broadcasts the message, adds
        // visible rows and updates the room summary, then optionally hides the keyboard and leaves
        // reply mode.
        try {
            String txtMsg = text.toString();
            if (txtMsg.equals("")) {
                return false;
            }

            txtMsg = txtMsg.replaceAll("\t", "   ");
            txtMsg = txtMsg.replaceAll("\f", "");

            if(AppConfig.useReply()) {
                if(replyMode) { // if it is reply mode
                    // Reply envelope: "<REPLY time^sender^origin!#%>input". With time T, sender S,
                    // origin O and input ok it becomes "<REPLY T^S^O!#%>ok". replyToChat splits on
                    // "!#%>" to recover the input. selectedItem must be non-null here, since its
                    // user name and origin are read.
                    txtMsg = "<REPLY [time]^[sender]^[OriginContent]!#%>[Input]"
                            .replace("[time]", AttachmentUtil.getCurrentTime())
                            .replace("[sender]", selectedItem.userName)
                            .replace("[OriginContent]", AttachmentUtil.getReplyOrigin(selectedItem) )
                            .replace("[Input]", txtMsg);
                    log("[ChatWindow] test sendChat reply message:" + txtMsg, 0);
                }
            }

            log("[ChatWindow] sendChat isDeleteRoom:" + deleteRoomFlag + ", originalRoomName:" + this.originalRoomName, 0);
            if(deleteRoomFlag ) {
                if(AppConfig.useRoomName()) {
                    if(originalRoomName != null && !originalRoomName.trim().equals("")) {
                        int userCount = AttachmentUtil.countUsers(userNames);
                        String showName = originalRoomName;
                        if(roomId.startsWith("GROUP_")) {
                            showName += (" " + userCount +getString(R.string.people));
                        }
                        titleText.setText(showName);
                    }
                    if(popupRoomTitleLayout != null) {
                        popupRoomTitleLayout.setVisibility(View.GONE);
                    }
                    if(popupRoomNameButton != null) {
                        popupRoomNameTopLayout.setVisibility(View.VISIBLE);
                    }
                }
                deleteRoomFlag = false;
            }

            String time = AttachmentUtil.getCurrentTime() + "";
            log("[ChatWindow] sendChat msg:" + txtMsg.toString()+", sendDate:"+time, 0);
            // This proposed id is kept for the three control texts, which are never stored.
            // Ordinary messages take the id that insertChat returns.
            String msgId = AppConfig.getUserId(getApplicationContext()) + "_" + time;
            if (!txtMsg.toString().equals("[ROOM_OUT]") && !txtMsg.toString().equals("[DELETE_CHAT]")
                    && !txtMsg.toString().equals("[ROOM_CLOSE]")) {
                msgId = ChatDatabase.getInstance(getApplicationContext()).insertChat(AppConfig.getUserId(getApplicationContext()) + "_" + time, roomId,
                        AppConfig.getUserId(getApplicationContext()),
                        AppConfig.getUserName(), AppConfig.getUserDept(), time, txtMsg.toString(), userIds, false,
                        true);
            }

            // [ROOM_OUT] is broadcast only for GROUP_ rooms where more than one user is counted;
            // for example a user list counting 1 sends nothing. It adds no row and does not update
            // the summary.
            if (txtMsg.toString().equals("[ROOM_OUT]")) {
                if(roomId != null) {
                    if(roomId.startsWith("GROUP_")) {
                        int count = AttachmentUtil.countUsers(userNames);
                        if(count > 1 ) {
                            log("[ChatWindow] sendChat GROUP_ROOM ROOM_OUT SEND:" + txtMsg.toString(), 0);
                            broadcastNewChat(msgId, roomId, userIds, userNames, txtMsg.toString(), time, this.originalRoomName);
                        }
                    }
                }
            } else if (txtMsg.toString().equals("[DELETE_CHAT]")) {
                // [DELETE_CHAT] is broadcast and the room summary becomes the delete_chat string,
                // matching sendChatText.
                broadcastNewChat(msgId, roomId, userIds, userNames, txtMsg.toString(), time, this.originalRoomName);
                ChatDatabase.getInstance(getApplicationContext()).updateLastChat(
                        roomId, time,
                        getString(R.string.delete_chat), true);
            } else if (txtMsg.toString().equals("[ROOM_CLOSE]")) {
                broadcastNewChat(msgId, roomId, userIds, userNames, txtMsg.toString(), time, this.originalRoomName);
            } else {
                log("[ChatWindow] sendChat msgid:" + msgId+", sendDate:"+time, 0);
                // Ordinary text is broadcast before it is added to the list. addChatItem then
                // scrolls to the bottom, because the sender is the current user.
                broadcastNewChat(msgId, roomId, userIds, userNames, txtMsg.toString(),
                        time, this.originalRoomName);

                addChatItem(msgId, roomId, AppConfig.getUserId(getApplicationContext()), AppConfig.getUserName(),
                        AppConfig.getUserDept(), time, txtMsg.toString(), 0, false, userIds);

                ChatDatabase.getInstance(getApplicationContext()).updateLastChat(
                        roomId, time, txtMsg.toString(), true);

            }

            // The keyboard is hidden after sending only when keyboardHideMode is exactly "ON".
            if (AppConfig.keyboardHideMode.equals("ON")) {
                this.hideKeyboard();
            }

            if (AppConfig.useReply()) {
                this.resetReplyMode();
            }

        } catch (Exception e) {
            logException(e);
        }
        return true;
    }
    /**
     * 메시지 서비스 송신 처리 , 송신 payload 작성 후 메시지 서비스에 송신
     * @param msg
     * @param roomId
     */
    public void broadcastNewChat(String msgId, String roomId, String userIds,
                                 String userNames, String msg, String sendDate, String originalRoomName) {
        // Builds the outgoing payload and wraps it in an intent. Layout:
        // info[0]\tinfo[1]\tdept\tuserIds\troomId\nuserIds\nuserNames\nmsgId, then \n plus JSON
        // when room names are on, then \tsendDate\tmsg. For example, with room names on, the tail
        // reads m1\n{"RoomName":""}\tT\thello. Any exception is logged and nothing is passed on.
        try {
            String[] info = AttachmentUtil.getReceiverInfo(getApplicationContext(),
                    userIds, userNames);

            // info comes from AttachmentUtil.getReceiverInfo for the same user ids and names; only
            // its first two entries are used.
            StringBuffer tempData = new StringBuffer();
            tempData.append(info[0]);
            tempData.append("\t");
            tempData.append(info[1]);
            tempData.append("\t");
            tempData.append(AppConfig.getUserDept());
            tempData.append("\t");
            tempData.append(userIds);
            tempData.append("\t");
            tempData.append(roomId);
            tempData.append("\n");
            tempData.append(userIds);
            tempData.append("\n");
            tempData.append(userNames);
            tempData.append("\n");
            tempData.append(msgId);


            // The room name travels as JSON, so JSONObject escapes quotes or newlines inside it; a
            // null name is sent as an empty string.
            if(AppConfig.useRoomName()) {
                String originalName = originalRoomName;
                if(originalRoomName == null) {
                    originalName = "";
                }

                JSONObject roomNameJson = new JSONObject();
                roomNameJson.put("RoomName", originalName);
                tempData.append("\n");
                tempData.append(roomNameJson.toString());
            }

            // An empty sendDate is replaced by the current time, so the date field is never empty.
            tempData.append("\t");
            if (sendDate.equals(""))
                tempData.append(AttachmentUtil.getCurrentTime());
            else
                tempData.append(sendDate);
            tempData.append("\t");
            tempData.append(msg);

            // The action name and the MESSAGE and MESSAGEID extras are the contract with the
            // receiving side.
            Intent intent = new Intent("msg_newChat_broadcast");
            intent.putExtra("MESSAGE", tempData.toString());
            intent.putExtra("MESSAGEID", msgId.toString());
            // FLAG_RECEIVER_REGISTERED_ONLY limits delivery to receivers registered at runtime,
            // not manifest receivers.
            intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            LocalBroadcastManager.getInstance(
                    getApplicationContext()).a(intent);
        } catch (Exception e) {
            logException(e);
        }

    }
    /**
     * 최근 채팅 데이터 리스트를 DB 에서 가져와 목록 앞에 추가한다.
     * @param
     */
	public void resetChatData() {
        // Loads one batch from ChatDatabase. The first load (no cursor) fetches the latest rows;
        // later loads page backwards from the oldest loaded time and keep the reading position.
        // Rows are inserted one by one at index 0, so the list shows them in reverse of temp's
        // order; temp's last row ends up on top.
        log("[ChatWindow] resetChatData start", 0);
        try {

            // An empty oldestTime means a first load with no cursor. Otherwise the load pages backwards
            // from the oldest loaded message.
            String oldestTime = getOldestLoadedTime();

            // The old first visible position is remembered only when paging, so new rows can be
            // skipped over after the insert.
            int scrollposition = -1;
            ArrayList<ArrayList<String>> temp = null;
            if (oldestTime.equals("")) {
                temp = ChatDatabase.getInstance(getApplicationContext()).getChats(
                        roomId, null);
            } else {
                scrollposition = chatListView.getFirstVisiblePosition();
                temp = ChatDatabase.getInstance(getApplicationContext()).getChats(
                        roomId, oldestTime);
            }

            // An empty batch sets emptyFlag and returns without notifying the adapter; when
            // paging, that means nothing older was returned.
            if (temp.size() == 0) {
                this.emptyFlag = true;
                return;
            }

            for (int i = 0; i < temp.size(); i++) {
                ArrayList<String> item = temp.get(i);
                if (item != null) {
                    log("resetChatdata msgId:" + item.get(0)
                            + ", roomId:" + roomId + ", time:" + item.get(5)
                            + ", content:", 0);
                    // Column mapping: 0 id, 2 user id, 3 name, 4 dept, 5 time, 6 content, 8 user
                    // ids and 10 the last constructor argument. Column 7 equal to "Y" gives
                    // readFlag true, and anything else gives false.
                    if (item.get(7).equals("Y")) {
                        if(item.get(9) == null) {
                            chatItems.add(0, new ChatMessage(item.get(0), roomId, item.get(2), item.get(3), item.get(4), item.get(5),
                                    item.get(6), 0, true, item.get(8), item.get(10)));
                        } else {
                            if(item.get(9).equals("Y")) {
                                chatItems.add(0, new ChatMessage(item.get(0), roomId, item.get(2), item.get(3), item.get(4), item.get(5),
                                        item.get(6), 0, true, item.get(8), item.get(10)));
                            }else {
                                chatItems.add(0, new ChatMessage(item.get(0), roomId, item.get(2), item.get(3), item.get(4), item.get(5),
                                        item.get(6), 0, true, item.get(8), item.get(10)));
                            }
                        }
                    } else {
                        chatItems.add(0, new ChatMessage(item.get(0), roomId, item.get(2), item.get(3), item.get(4), item.get(5),
                                item.get(6), 0, false, item.get(8), item.get(10)));
                    }
                }
            }

            refreshDateSeparators();
            chatAdapter.notifyDataSetChanged();
            log("[ChatWindow] resetChatData scroll position:" + scrollposition+", "+temp.size(), 0);

            // Keeps the same message in view after prepending. For example, 20 new rows with old
            // first visible position 0 select row 20, the row that was on top before.
            if (scrollposition > -1) {
                chatListView.setSelection(temp.size()+scrollposition);
            }

        } catch (Exception e) {
            logException(e);
        }
        log("[ChatWindow] resetChatData end", 0);
    }
    /**
     *  Date separator 추가 메소드 정돈 , 채팅 데이터 추가 중 Date 가 다를 경우 Separator 호출 , index 파라미터는 현재 파라미터의 index 위치에 separator 를 삽입
     */
    final void refreshDateSeparators() {
        // Rebuilds the date rows and grouping for the whole list. System rows are removed first,
        // then a date header is inserted wherever the first 8 characters of time change. Each
        // message's grouped flag and groupPosition are set from its neighbours that share the same
        // sender and the same first 12 characters of time: position 0 starts a group, 1 is in the
        // middle and 2 ends it. Three such rows A1, A2, A3 end as (true,0), (true,1), (true,2). A
        // time shorter than 12 characters throws, and the catch leaves the rest of the list
        // unprocessed.
        try {
            // Every row whose userId is "system" is treated as a separator and removed, so headers
            // never pile up across rebuilds.
            removeSystemItems();

            // All-zero starting values never equal a real time, so the first message always starts
            // a date and a group.
            String talkNewDate = "000000000000";
            String talkOldDate = "000000000000";

            String talkOldUserId = "";
            String talkNewUserId = "";

            String oldDate = "00000000";
            String newDate = "";

            for (int i = 0; i < chatItems.size(); i++) {
                // date group title;
                newDate = chatItems.get(i).time.substring(0, 8);
                talkNewDate = chatItems.get(i).time.substring(0, 12);

                talkNewUserId = chatItems.get(i).userId;

                log("[ChatWindow] checkDate i:" + i + ", content:"
                        + chatItems.get(i).content + ", oldDate:" + oldDate
                        + ", newDate:" + newDate + ", talkOldDate:"
                        + talkOldDate + ", talkNewDate:" + talkNewDate
                        + ", talkOldUserId:" + talkOldUserId + ", talkNewUserId:"
                        + talkNewUserId, 0);
                // A date change inserts a header at i, which moves the current message to i+1. The
                // extra i += 1 plus the loop's i++ then skip that message, so the first message of
                // a day keeps the grouping values it already had, and the one after it is compared
                // against it.
                if (!newDate.equals(oldDate)) {
                    // group Old Append
                    this.insertDateHeader(i, newDate);

                    i += 1;
                } else {

                    // Grouping of the current row is decided against the previous row: the same
                    // sender and the same 12-character time prefix give (true, 2), which
                    // provisionally marks it as a group end; anything else gives (false, 0).
                    if (talkOldUserId.equals(talkNewUserId)) {
                        if (talkOldDate.equals(talkNewDate)) {
                            chatItems.get(i).grouped = true;
                            chatItems.get(i).groupPosition = 2;
                        } else {
                            chatItems.get(i).grouped = false;
                            chatItems.get(i).groupPosition = 0;
                        }
                    } else {
                        chatItems.get(i).grouped = false;
                        chatItems.get(i).groupPosition = 0;
                    }

                    // The previous row is revisited with one more row of context. i - 2 may be a
                    // date header, whose time is only 8 characters, hence the length guard that
                    // keeps prevDate at zeros for it.
                    if (i - 2 >= 0) {
                        String prevId = chatItems.get(i - 2).userId;
                        String prevDate = "000000000000";

                        if(chatItems.get(i - 2).time.length() >= 12) {
                            prevDate = chatItems.get(i - 2).time.substring(0, 12);
                        }

                        // If the row before the previous belongs to another sender, the previous
                        // row starts a group when the current row continues it, and is ungrouped
                        // otherwise.
                        if (!prevId.equals(talkOldUserId)) {
                            if (talkOldDate.equals(talkNewDate)
                                    && talkOldUserId.equals(talkNewUserId)) {
                                // 이전 index와 날짜, 이전유저 같은 경우
                                chatItems.get(i - 1).grouped = true;
                                chatItems.get(i - 1).groupPosition = 0;
                            } else {
                                chatItems.get(i - 1).grouped = false;
                                chatItems.get(i - 1).groupPosition = 0;
                            }
                        } else if (prevId.equals(talkOldUserId)
                                && prevDate.equals(talkOldDate)
                                && talkOldUserId.equals(talkNewUserId)) {
                            // When the previous row continues a group, it becomes a middle row (1)
                            // if the current row extends the same 12-character prefix, or an end
                            // row (2) if not.
                            if (talkOldDate.equals(talkNewDate)) {
                                chatItems.get(i - 1).grouped = true;
                                chatItems.get(i - 1).groupPosition = 1;
                            } else {
                                chatItems.get(i - 1).grouped = true;
                                chatItems.get(i - 1).groupPosition = 2;
                            }
                        }

                    } else {
                        // With only one earlier row (i == 1), that row is reset to ungrouped.
                        if (i - 1 >= 0) {
                            chatItems.get(i - 1).grouped = false;
                            chatItems.get(i - 1).groupPosition = 0;
                        }
                    }
                }

                // The values from the current row become the comparison base for the next
                // iteration, including after a header insert.
                talkOldDate = talkNewDate;
                talkOldUserId = talkNewUserId;
                oldDate = newDate;
            }
        } catch (Exception e) {
            logException(e);
        }
    }
    /**
     *  이전 데이터 조회 기준 시간 회수, 목록의 두번째 항목(첫 날짜 구분자 다음)의 시간을 가져온다.
     * @return
     */
    private String getOldestLoadedTime() {
        // Returns the paging cursor for resetChatData. An empty string means nothing is loaded
        // yet, which triggers a first load. Index 1 is used because index 0 holds the first date
        // header after refreshDateSeparators. With a single row, get(1) throws, the catch logs it
        // and the empty string is returned.
        String index = "";
        try {
            // The returned time serves as the cursor for getChats when
            // loading older rows, and the empty string means that nothing is loaded yet.
            if (chatItems == null || chatItems.size() == 0) {
                return index;
            }

            if (chatItems.size() > 0) {
                return chatItems.get(1).time;
            }
        } catch (Exception e) {
            logException(e);
        }

        return index;
    }
    /**
     *  시스템 메시지 리스트 삭제
     */
    private void removeSystemItems() {
        // Walks backwards so that removing a row does not shift the indices still to be visited.
        try {
            for (int i = chatItems.size() - 1; i >= 0; i--) {
                if (chatItems.get(i).userId != null
                        && chatItems.get(i).userId.equals("system")) {
                    chatItems.remove(i);
                }
            }
        } catch (Exception e) {
            logException(e);
        }
    }
    /**
     *  메시지 사이에 날짜 구분자 삽입
     * @param index
     * @param curDate
     */
    private void insertDateHeader(int index, String curDate) {
        // Inserts a date header row at the given index. Its id is the same 8-character date, its
        // userId is "system", its time is that 8-character string and readFlag is true. For
        // 12345678 the text is 1234 plus the year string, 56 plus the month string, then 78 plus
        // the day string.
        try {
            // Date group;
            String headerId = curDate.substring(0, 8);
            StringBuilder headerText = new StringBuilder(curDate.substring(0, 4));
            headerText.append(getString(R.string.year))
                .append(curDate.substring(4, 6))
                .append(getString(R.string.month))
                .append(curDate.substring(6, 8))
                .append(getString(R.string.day));

            chatItems.add(index, new ChatMessage(headerId, roomId, "system", "", "", curDate,
                    headerText.toString(), 0, true, "", ""));
        } catch (Exception e) {
            logException(e);
        }
    }
    /**
     * 백버튼 터치 처리
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes one layer per press, in this order: search, the emoticon panel, the
        // room menu popup, the attachment panel. Each returns true to consume the key. Only when
        // none is open does the default handling run, which finishes the activity. Only
        // ACTION_DOWN events are checked.
        try {

            if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Leaving search also closes the attachment panel and clears the query and the
                    // count, matching the search-cancel branch in onClick.
                    if (searchMode) {
                        searchTitleBar.setVisibility(View.GONE);
                        chatSearchBottomLayout.setVisibility(View.GONE);
                        chatViewDummyLayout.setVisibility(View.GONE);
                        titleSearchLayout.setVisibility(View.GONE);
                        titleSubNameLayout.setVisibility(View.VISIBLE);

                        bottomBar.setVisibility(View.VISIBLE);
                        emoticonLayout.setVisibility(View.GONE);
                        addFileIcon.setImageResource(R.drawable.svg_btn_input_file_nor);
                        attachFilesLayout.setVisibility(View.GONE);
                        searchMode = false;
                        searchResultCount.setText("");
                        searchInput.setText("");

                        return true;
                    } else if (emoticonOpen) {
                        // emoticonOpen is cleared here and in onClick; its display state is not
                        // checked, only the flag.
                        emoticonLayout.setVisibility(View.GONE);
                        emoticonOpen = false;
                        chatViewDummyLayout.setVisibility(View.GONE);
                        addFileIcon.setImageResource(R.drawable.svg_btn_input_file_nor);
                        attachFilesLayout.setVisibility(View.GONE);
                        return true;
                    } else if (attachMenuOpen) {
                        popupLayout.setVisibility(View.GONE);
                        attachMenuOpen = false;
                        chatViewDummyLayout.setVisibility(View.GONE);
                        addFileIcon.setImageResource(R.drawable.svg_btn_input_file_nor);
                        attachFilesLayout.setVisibility(View.GONE);
                        return true;
                    } else if (attachFilesLayout.isShown()) {
                        addFileIcon.setImageResource(R.drawable.svg_btn_input_file_nor);
                        attachFilesLayout.setVisibility(View.GONE);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            logException(e);
        }

        return super.onKeyDown(keyCode, event);
    }
    /**
     * 이전 채팅 결과 위치
     */
    private void showPrevSearchResult() {
        // Steps one result back toward index 0. At index 0, including when there are no results,
        // it shows noResultsFound instead.
        try {
            if (searchIndex > 0) {
                searchIndex -= 1;
                String messageTime = searchResults.get(searchIndex);
                scrollToMessage(messageTime);
            } else {

                View layout = this.getLayoutInflater().inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.custom_toast_layout));
                TextView text = (TextView) layout.findViewById(R.id.tv);
                text.setText(getString(R.string.noResultsFound));
                text.setTypeface(AppConfig.getDefaultTypeface());
                Toast toast = new Toast(this);
                toast.setGravity(Gravity.TOP, 0, AppConfig.getToastOffset(this));
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(layout);
                toast.show();
            }
        } catch (Exception e) {
            logException(e);
        }
    }
    /**
     * 다음 채팅 결과 위치
     */
    private void showNextSearchResult() {
        try {
            // Steps one result forward. With an empty list, size() - 1 is -1, so this shows
            // noResultsFound as well.
            if (searchIndex < searchResults.size() - 1) {
                searchIndex += 1;
                String messageTime = searchResults.get(searchIndex);
                scrollToMessage(messageTime);
            } else {
                View layout = this.getLayoutInflater().inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.custom_toast_layout));
                TextView text = (TextView) layout.findViewById(R.id.tv);
                text.setText(getString(R.string.noResultsFound));
                text.setTypeface(AppConfig.getDefaultTypeface());
                Toast toast = new Toast(this);
                toast.setGravity(Gravity.TOP, 0, AppConfig.getToastOffset(this));
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(layout);
                toast.show();
            }
        } catch (Exception e) {
            logException(e);
        }
    }
    /**
     * 채팅 결과 검색 후 리스트 표시
     */
    final void performSearch() {
        // Runs a database search for the current query, fills searchResults with the matching
        // times (column 5), resets the cursor to 0 and jumps to the first match. Results enable
        // the up and down icons; no results show a toast and the noSearchData label.
        try {
            this.hideKeyboard();

            String text = searchInput.getText().toString();
            ArrayList<ArrayList<String>> temp = ChatDatabase.getInstance(getApplicationContext()).searchChats(roomId, text);
            searchResults.clear();
            searchIndex = 0;

            for (int i = 0; i < temp.size(); i++) {
                searchResults.add(temp.get(i).get(5));
            }

            if (searchResults.size() > 0) {
                // The count label is the number followed by chat_search_result_count, for example
                // 3 and then the string.
                searchResultCount.setText(searchResults.size() + getString(R.string.chat_search_result_count));

                searchUpIcon.setEnabled(true);
                searchDownIcon.setEnabled(true);

                String messageTime = searchResults.get(0);
                scrollToMessage(messageTime);
                searchIndex = 0;

            } else {

                View layout = this.getLayoutInflater().inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.custom_toast_layout));
                TextView text1 = (TextView) layout.findViewById(R.id.tv);
                text1.setText(getString(R.string.noResultsFound));
                text1.setTypeface(AppConfig.getDefaultTypeface());
                Toast toast = new Toast(this);
                toast.setGravity(Gravity.TOP, 0, AppConfig.getToastOffset(this));
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(layout);
                toast.show();

                searchResultCount.setText(getString(R.string.noSearchData));
            }
        } catch (Exception e) {
            logException(e);
        }
    }
    /**
     * 검색 결과 특정 키워드로 선택된 위치로 이동
     */
    private void scrollToMessage(String messageTime) {
        // Finds the row whose time equals messageTime, scanning from the end, so when two rows
        // share a time the later one wins. If no loaded row matches, getChatsFrom loads rows from
        // that time onward, prepends them as resetChatData does, rebuilds the separators and posts
        // what=273 after 100 ms. The selection for that case is not made here. If the query
        // returns nothing, nothing happens.
        try {
            int index = -1;
            for (int i = chatItems.size() - 1; i >= 0; i--) {
                if (chatItems.get(i).time.equals(messageTime)) {
                    index = i;
                    break;
                }
            }

            if (index >= 0) {
                chatListView.setSelection(index);
            } else {
                // Column mapping and prepend order are the same as in resetChatData.
                ArrayList<ArrayList<String>> temp = ChatDatabase.getInstance(getApplicationContext()).getChatsFrom(roomId, messageTime);
                if (temp.size() != 0) {
                    for (int i = 0; i < temp.size(); i++) {
                        ArrayList<String> item = temp.get(i);
                        if (item != null) {
                            if (item.get(7).equals("Y")) {
                                if(item.get(9) == null) {
                                    chatItems.add(0, new ChatMessage(item.get(0), roomId, item.get(2), item.get(3), item.get(4), item.get(5),
                                            item.get(6), 0, true, item.get(8), item.get(10)));
                                } else {
                                    if(item.get(9).equals("Y")) {
                                        chatItems.add(0, new ChatMessage(item.get(0), roomId, item.get(2), item.get(3), item.get(4), item.get(5),
                                                item.get(6), 0, true, item.get(8), item.get(10)));
                                    }else {
                                        chatItems.add(0, new ChatMessage(item.get(0), roomId, item.get(2), item.get(3), item.get(4), item.get(5),
                                                item.get(6), 0, true, item.get(8), item.get(10)));

                                    }
                                }
                            } else {
                                chatItems.add(0, new ChatMessage(item.get(0), roomId, item.get(2), item.get(3), item.get(4), item.get(5),
                                        item.get(6), 0, false, item.get(8), item.get(10)));
                            }
                        }
                    }

                    refreshDateSeparators();
                    chatAdapter.notifyDataSetChanged();

                    Message message = chatHandler.obtainMessage(273);
                    chatHandler.sendMessageDelayed(message, 100);
                }
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    /**
     * 채팅창 이동 재개
     */
    @Override
    protected void onResume() {
        // Every resume resets userLeaving, starts a new background loader and re-reads the
        // background, so a background changed in another screen shows on return.
        try {
            super.onResume();
            AppConfig.userLeaving = false;

            loadMoreChats();
            applyBackground();
        } catch (Exception e) {
            logException(e);
        }
    }
    /**
     * 채팅 load more
     */
    public void loadMoreChats() {
        // Starts a new untracked thread on each call, one per onResume. The runnable holds this
        // activity.
        Thread thread = new Thread(new LoadChatRunnable(this));
        thread.start();
    }

    @Override
    protected void onUserLeaveHint() {
        // The flag is set before super, so it is already true by the time the activity moves to
        // the background.
        AppConfig.userLeaving = true;
        super.onUserLeaveHint();
    }
    /**
     * 채팅창 기타 Dialog 클릭 처리
     * @param view
     */
    public void ONCLICK_DIALOG(View view) {
        // Handles the room menu choices by view id. After any branch, including ids with no case,
        // the popup is closed and attachMenuOpen cleared, unless an exception skipped it.
        try {
            switch (view.getId()) {
                // Same search entry as the search icon in onClick, except that the jump-to-bottom
                // bar is not hidden first.
                case R.id.popupchat_chat_search:
                    searchTitleBar.setVisibility(View.VISIBLE);
                    chatSearchBottomLayout.setVisibility(View.VISIBLE);
                    chatViewDummyLayout.setVisibility(View.VISIBLE);
                    titleSearchLayout.setVisibility(View.VISIBLE);
                    titleSubNameLayout.setVisibility(View.GONE);

                    bottomBar.setVisibility(View.GONE);
                    emoticonLayout.setVisibility(View.GONE);
                    searchMode = true;
                    searchUpIcon.setEnabled(false);
                    searchDownIcon.setEnabled(false);
                    emoticonPreviewText.setText("");
                    emoticonPreviewLayout.setVisibility(View.GONE);

                    this.hideKeyboard();

                    break;
                case R.id.popupchat_chat_album: {
                    Intent i = new Intent(getApplicationContext(), ImageSwitcherView.class);
                    i.putExtra("RoomId", this.roomId);
                    startActivity(i);
                }
                break;
                // The member list opens in a new task with the room id, user ids and names, and
                // the deleted flag.
                case R.id.popupchat_chat_userlist: {
                    Intent dialog = new Intent(getApplicationContext(), CustomDialog.class);
                    dialog.putExtra("RoomId", this.roomId);
                    dialog.putExtra("UserIds", this.userIds);
                    dialog.putExtra("UserNames", this.userNames);
                    dialog.putExtra("isDeleteRoom", deleteRoomFlag);
                    dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(dialog);

                    userListOpened = true;
                }
                break;
                case R.id.popupchat_chat_adduser: {
                    hideKeyboard();
                    // The room's ids, names and id are stored in AppConfig statics and addUserMode
                    // is set before the member search opens. The screens that are started here
                    // receive only the bundle.
                    AppConfig.addUserIds = userIds;
                    AppConfig.addUserNames = userNames;
                    AppConfig.addUserRoomId = roomId;
                    AppConfig.addUserMode = true;

                    Bundle bundle = new Bundle();
                    bundle.putString("type", "chat");
                    bundle.putString("userIds", userIds);
                    bundle.putString("userNames", userNames);
                    bundle.putBoolean("isDeleteRoom", deleteRoomFlag);

                    // GROUP_NUUR_ rooms open a different search screen class from other rooms.
                    // Both get the same bundle and a new-task flag, and this window finishes after
                    // starting them.
                    if (roomId.startsWith("GROUP_NUUR_")) {
                        Intent dialog = new Intent(getApplicationContext(),
                                GroupSearchViewByEkdp.class);
                        dialog.putExtras(bundle);
                        dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(dialog);
                    } else {
                        Intent dialog = new Intent(getApplicationContext(),
                                GroupSearchView.class);
                        dialog.putExtras(bundle);
                        dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(dialog);
                    }

                    finish();
                    userListOpened = true;
                }
                break;
                case R.id.popupchat_chat_roomname: {
                    hideKeyboard();
                    Intent i = new Intent(getApplicationContext(), ChatRoomName.class);
                    i.putExtra("RoomId", this.roomId);
                    startActivity(i);
                }
                break;
                case R.id.popupchat_bookmark: {
                    hideKeyboard();
                    Intent i = new Intent(getApplicationContext(), ChatBookmarkView.class);
                    i.putExtra("RoomId", this.roomId);
                    startActivity(i);
                }
                break;
                case R.id.popupchat_background_color: {
                    Intent i = new Intent(getApplicationContext(), backgroundDialog.class);
                    // The background dialog takes the room id under "ROOMID", unlike the "RoomId"
                    // key the other screens here use.
                    i.putExtra("ROOMID", this.roomId);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
                break;
                case R.id.popupchat_chat_delroom: {
                    hideKeyboard();
                    // When the dialog is disabled, deletion is requested by posting message 50 to
                    // uiHandler.
                    if (AppConfig.useDeleteRoomDialog()) {
                        DeleteRoomDialog ed = new DeleteRoomDialog(ChatWindow.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                        ed.show();
                    } else {
                        uiHandler
                                .sendEmptyMessage(50);
                    }
                }
                break;
            }

            attachMenuOpen = false;
            popupLayout.setVisibility(View.GONE);

        } catch (Exception e) {
            logException(e);
        }

    }

    /** 스크롤 상태 콜백 메소드 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // if we reached the very end we want to stay there
        atBottom = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;

        // atTop needs the first item at index 0 with its top exactly at 0 px; a first row that is
        // partly scrolled out does not count.
        atTop = firstVisibleItem == 0 && view.getChildAt(0) != null && view.getChildAt(0).getTop() == 0;
        // The bar shows whenever the last row is not visible, for example with 50 items and the
        // last visible position at 45. It stays hidden during search, with the emoticon panel open
        // or in reply mode. At the last row it hides and resets to the plain arrow.
        if( totalItemCount != (chatListView.getLastVisiblePosition()+1)) {
            if (!searchMode && !emoticonOpen && !replyMode) {
                arrowBottomLayout.setVisibility(View.VISIBLE);
            }
        } else {
            arrowBottomLayout.setVisibility(View.GONE);
            arrowBottomScrollLayout.setVisibility(View.VISIBLE);
            arrowBottomMessageLayout.setVisibility(View.GONE);
        }

    }
    /** 스크롤 상태 변경 콜백 메소드 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any scroll state change while atTop is set loads older history synchronously through
        // resetChatData; search mode suppresses the paging.
        this.scrollState = scrollState;

        // 최상단이면 이전 채팅 데이터 불러옴
        if(atTop && searchMode == false) {
            resetChatData();
        }
    }

    /* <----- 이모티콘 Setting/Select -----> */

    private void setupEmoticonPager(final String[] emoticons) {
        // Rebuilds the emoticon pager for one group. It clears the old pager and indicator views,
        // sets a new EmoticonPagerAdapter over the array, and sets up the indicator with one dot
        // per page, a 15 margin and 300 ms animations.
        try {
            // Ceiling of length / pageSize, computed with integer maths. 17 gives 16 < 17, so 2
            // pages; 32 gives exactly 2; 34 gives 3. The array length counts null slots too.
            int maxPage = emoticons.length/pageSize*pageSize < emoticons.length ? emoticons.length/pageSize + 1 : emoticons.length/pageSize;

            if(emoticonViewPager != null) {
                emoticonViewPager.removeAllViews();
            }

            if(pageIndicator != null) {
                pageIndicator.removeAllViews();
            }

            emoticonViewPager = (ViewPager) findViewById(R.id.pager);
            emoticonViewPager.setAdapter(new EmoticonPagerAdapter(ChatWindow.this,getApplicationContext(),  emoticons));
            emoticonViewPager.a(pageChangeListener);
            pageIndicator = (CircleAnimIndicator) findViewById (R.id.circleAnimIndicator);
            pageIndicator.setItemMargin(15);
            pageIndicator.setAnimDuration(300);
            pageIndicator.setupIndicators(
                    maxPage, R.drawable.emoticon_icon_count_normal, R.drawable.emoticon_icon_count_active);
        } catch (Exception e) {
            logException(e);
        }
    }

    public void selectEmoticonTab(int tabType) {
        // Selects one emoticon group, then redraws the tab bar: every menu gets its normal
        // background and the chosen one its active image. Codes map to arrays as follows: 1 E0, 2
        // E4, 3 E6, 4 E2, 5 Army, 6 E7, 7 E8, 8 E9, 9 Sport, 10 Bing, 11 E10, 12 E20, 13 Tk09, 14
        // Lx, 16 BundleA, 17 BundleB and 18 LxThird. Unknown codes do nothing. Every case touches
        // menus 1 to 11, which onCreate binds only when emoticons are enabled.
        switch (tabType) {
            case tabType1:
                setupEmoticonPager(emoticonsE0);

                /* 이모티콘 탭바 이미지 선택된 것으로 업데이트 */
                emoticonMenu1.setBackgroundResource(R.drawable.emoticon_p_active);
                emoticonMenu2.setBackgroundResource(R.drawable.btn_emoticon_pongpong);
                emoticonMenu3.setBackgroundResource(R.drawable.btn_emoticon_mix);
                emoticonMenu4.setBackgroundResource(R.drawable.btn_emoticon_ming);
                emoticonMenu5.setBackgroundResource(R.drawable.btn_emoticon_mrlee);
                emoticonMenu6.setBackgroundResource(R.drawable.btn_emoticon_companycon);
                emoticonMenu7.setBackgroundResource(R.drawable.btn_emoticon_rabbit);
                emoticonMenu8.setBackgroundResource(R.drawable.btn_emoticon_at);
                emoticonMenu9.setBackgroundResource(R.drawable.btn_emoticon_dongle);
                emoticonMenu10.setBackgroundResource(R.drawable.btn_emoticon_gonggongi);
                emoticonMenu11.setBackgroundResource(R.drawable.btn_emoticon_wifi);

                // The literal 21 always selects case 21, which resets the three LX buttons to
                // their normal images. Tabs 13, 14 and 18 set one LX button to its active image
                // instead.
                switch (21) {
                    case 21:
                        emoticonMenuLxFirst.setBackgroundResource(R.drawable.btn_emoticon_lx_first);
                        emoticonMenuLxSecond.setBackgroundResource(R.drawable.btn_emoticon_lx_second);
                        emoticonMenuLxThird.setBackgroundResource(R.drawable.btn_emoticon_lx_third);
                        break;
                    default:
                        break;
                }
                break;

            case tabType2:
                setupEmoticonPager(emoticonsE4);

                /* 이모티콘 탭바 이미지 선택된 것으로 업데이트 */
                emoticonMenu1.setBackgroundResource(R.drawable.btn_emoticon_pangah);
                emoticonMenu2.setBackgroundResource(R.drawable.emoticon_pp_active);
                emoticonMenu3.setBackgroundResource(R.drawable.btn_emoticon_mix);
                emoticonMenu4.setBackgroundResource(R.drawable.btn_emoticon_ming);
                emoticonMenu5.setBackgroundResource(R.drawable.btn_emoticon_mrlee);
                emoticonMenu6.setBackgroundResource(R.drawable.btn_emoticon_companycon);
                emoticonMenu7.setBackgroundResource(R.drawable.btn_emoticon_rabbit);
                emoticonMenu8.setBackgroundResource(R.drawable.btn_emoticon_at);
                emoticonMenu9.setBackgroundResource(R.drawable.btn_emoticon_dongle);
                emoticonMenu10.setBackgroundResource(R.drawable.btn_emoticon_gonggongi);
                emoticonMenu11.setBackgroundResource(R.drawable.btn_emoticon_wifi);
                switch (21) {
                    case 21:
                        emoticonMenuLxFirst.setBackgroundResource(R.drawable.btn_emoticon_lx_first);
                        emoticonMenuLxSecond.setBackgroundResource(R.drawable.btn_emoticon_lx_second);
                        emoticonMenuLxThird.setBackgroundResource(R.drawable.btn_emoticon_lx_third);
                        break;
                    default:
                        break;
                }
                break;

                case tabType3:
                setupEmoticonPager(emoticonsE6);

                /* 이모티콘 탭바 이미지 선택된 것으로 업데이트 */
                emoticonMenu1.setBackgroundResource(R.drawable.btn_emoticon_pangah);
                emoticonMenu2.setBackgroundResource(R.drawable.btn_emoticon_pongpong);
                emoticonMenu3.setBackgroundResource(R.drawable.emoticon_q_active);
                emoticonMenu4.setBackgroundResource(R.drawable.btn_emoticon_ming);
                emoticonMenu5.setBackgroundResource(R.drawable.btn_emoticon_mrlee);
                emoticonMenu6.setBackgroundResource(R.drawable.btn_emoticon_companycon);
                emoticonMenu7.setBackgroundResource(R.drawable.btn_emoticon_rabbit);
                emoticonMenu8.setBackgroundResource(R.drawable.btn_emoticon_at);
                emoticonMenu9.setBackgroundResource(R.drawable.btn_emoticon_dongle);
                emoticonMenu10.setBackgroundResource(R.drawable.btn_emoticon_gonggongi);
                emoticonMenu11.setBackgroundResource(R.drawable.btn_emoticon_wifi);
                switch (21) {
                    case 21:
                        emoticonMenuLxFirst.setBackgroundResource(R.drawable.btn_emoticon_lx_first);
                        emoticonMenuLxSecond.setBackgroundResource(R.drawable.btn_emoticon_lx_second);
                        emoticonMenuLxThird.setBackgroundResource(R.drawable.btn_emoticon_lx_third);
                        break;
                    default:
                        break;
                }
                break;

                case tabType4:
                setupEmoticonPager(emoticonsE2);

                /* 이모티콘 탭바 이미지 선택된 것으로 업데이트 */
                emoticonMenu1.setBackgroundResource(R.drawable.btn_emoticon_pangah);
                emoticonMenu2.setBackgroundResource(R.drawable.btn_emoticon_pongpong);
                emoticonMenu3.setBackgroundResource(R.drawable.btn_emoticon_mix);
                emoticonMenu4.setBackgroundResource(R.drawable.emoticon_s_active);
                emoticonMenu5.setBackgroundResource(R.drawable.btn_emoticon_mrlee);
                emoticonMenu6.setBackgroundResource(R.drawable.btn_emoticon_companycon);
                emoticonMenu7.setBackgroundResource(R.drawable.btn_emoticon_rabbit);
                emoticonMenu8.setBackgroundResource(R.drawable.btn_emoticon_at);
                emoticonMenu9.setBackgroundResource(R.drawable.btn_emoticon_dongle);
                emoticonMenu10.setBackgroundResource(R.drawable.btn_emoticon_gonggongi);
                emoticonMenu11.setBackgroundResource(R.drawable.btn_emoticon_wifi);
                switch (21) {
                    case 21:
                        emoticonMenuLxFirst.setBackgroundResource(R.drawable.btn_emoticon_lx_first);
                        emoticonMenuLxSecond.setBackgroundResource(R.drawable.btn_emoticon_lx_second);
                        emoticonMenuLxThird.setBackgroundResource(R.drawable.btn_emoticon_lx_third);
                        break;
                    default:
                        break;
                }
                break;

                case tabType5:
                setupEmoticonPager(emoticonsArmy);

                /* 이모티콘 탭바 이미지 선택된 것으로 업데이트 */
                emoticonMenu1.setBackgroundResource(R.drawable.btn_emoticon_pangah);
                emoticonMenu2.setBackgroundResource(R.drawable.btn_emoticon_pongpong);
                emoticonMenu3.setBackgroundResource(R.drawable.btn_emoticon_mix);
                emoticonMenu4.setBackgroundResource(R.drawable.btn_emoticon_ming);
                emoticonMenuArmy.setBackgroundResource(R.drawable.emoticon_army01_active);
                emoticonMenu5.setBackgroundResource(R.drawable.btn_emoticon_mrlee);
                emoticonMenu6.setBackgroundResource(R.drawable.btn_emoticon_companycon);
                emoticonMenu7.setBackgroundResource(R.drawable.btn_emoticon_rabbit);
                emoticonMenu8.setBackgroundResource(R.drawable.btn_emoticon_at);
                emoticonMenu9.setBackgroundResource(R.drawable.btn_emoticon_dongle);
                emoticonMenu10.setBackgroundResource(R.drawable.btn_emoticon_gonggongi);
                emoticonMenu11.setBackgroundResource(R.drawable.btn_emoticon_wifi);
                switch (21) {
                    case 21:
                        emoticonMenuLxFirst.setBackgroundResource(R.drawable.btn_emoticon_lx_first);
                        emoticonMenuLxSecond.setBackgroundResource(R.drawable.btn_emoticon_lx_second);
                        emoticonMenuLxThird.setBackgroundResource(R.drawable.btn_emoticon_lx_third);
                        break;
                    default:
                        break;
                }
                break;

                case tabType6:
                setupEmoticonPager(emoticonsE7);

                /* 이모티콘 탭바 이미지 선택된 것으로 업데이트 */
                emoticonMenu1.setBackgroundResource(R.drawable.btn_emoticon_pangah);
                emoticonMenu2.setBackgroundResource(R.drawable.btn_emoticon_pongpong);
                emoticonMenu3.setBackgroundResource(R.drawable.btn_emoticon_mix);
                emoticonMenu4.setBackgroundResource(R.drawable.btn_emoticon_ming);
                emoticonMenu5.setBackgroundResource(R.drawable.emoticon_mrlee_active);
                emoticonMenu6.setBackgroundResource(R.drawable.btn_emoticon_companycon);
                emoticonMenu7.setBackgroundResource(R.drawable.btn_emoticon_rabbit);
                emoticonMenu8.setBackgroundResource(R.drawable.btn_emoticon_at);
                emoticonMenu9.setBackgroundResource(R.drawable.btn_emoticon_dongle);
                emoticonMenu10.setBackgroundResource(R.drawable.btn_emoticon_gonggongi);
                emoticonMenu11.setBackgroundResource(R.drawable.btn_emoticon_wifi);
                switch (21) {
                    case 21:
                        emoticonMenuLxFirst.setBackgroundResource(R.drawable.btn_emoticon_lx_first);
                        emoticonMenuLxSecond.setBackgroundResource(R.drawable.btn_emoticon_lx_second);
                        emoticonMenuLxThird.setBackgroundResource(R.drawable.btn_emoticon_lx_third);
                        break;
                    default:
                        break;
                }
                break;

                case tabType7:
                setupEmoticonPager(emoticonsE8);

                /* 이모티콘 탭바 이미지 선택된 것으로 업데이트 */
                emoticonMenu1.setBackgroundResource(R.drawable.btn_emoticon_pangah);
                emoticonMenu2.setBackgroundResource(R.drawable.btn_emoticon_pongpong);
                emoticonMenu3.setBackgroundResource(R.drawable.btn_emoticon_mix);
                emoticonMenu4.setBackgroundResource(R.drawable.btn_emoticon_ming);
                emoticonMenu5.setBackgroundResource(R.drawable.btn_emoticon_mrlee);
                emoticonMenu6.setBackgroundResource(R.drawable.emoticon_companycon_active);
                emoticonMenu7.setBackgroundResource(R.drawable.btn_emoticon_rabbit);
                emoticonMenu8.setBackgroundResource(R.drawable.btn_emoticon_at);
                emoticonMenu9.setBackgroundResource(R.drawable.btn_emoticon_dongle);
                emoticonMenu10.setBackgroundResource(R.drawable.btn_emoticon_gonggongi);
                emoticonMenu11.setBackgroundResource(R.drawable.btn_emoticon_wifi);
                switch (21) {
                    case 21:
                        emoticonMenuLxFirst.setBackgroundResource(R.drawable.btn_emoticon_lx_first);
                        emoticonMenuLxSecond.setBackgroundResource(R.drawable.btn_emoticon_lx_second);
                        emoticonMenuLxThird.setBackgroundResource(R.drawable.btn_emoticon_lx_third);
                        break;
                    default:
                        break;
                }
                break;

                case tabType8:
                setupEmoticonPager(emoticonsE9);

                /* 이모티콘 탭바 이미지 선택된 것으로 업데이트 */
                emoticonMenu1.setBackgroundResource(R.drawable.btn_emoticon_pangah);
                emoticonMenu2.setBackgroundResource(R.drawable.btn_emoticon_pongpong);
                emoticonMenu3.setBackgroundResource(R.drawable.btn_emoticon_mix);
                emoticonMenu4.setBackgroundResource(R.drawable.btn_emoticon_ming);
                emoticonMenu5.setBackgroundResource(R.drawable.btn_emoticon_mrlee);
                emoticonMenu6.setBackgroundResource(R.drawable.btn_emoticon_companycon);
                emoticonMenu7.setBackgroundResource(R.drawable.emoticon_rabbit_active);
                emoticonMenu8.setBackgroundResource(R.drawable.btn_emoticon_at);
                emoticonMenu9.setBackgroundResource(R.drawable.btn_emoticon_dongle);
                emoticonMenu10.setBackgroundResource(R.drawable.btn_emoticon_gonggongi);
                emoticonMenu11.setBackgroundResource(R.drawable.btn_emoticon_wifi);
                switch (21) {
                    case 21:
                        emoticonMenuLxFirst.setBackgroundResource(R.drawable.btn_emoticon_lx_first);
                        emoticonMenuLxSecond.setBackgroundResource(R.drawable.btn_emoticon_lx_second);
                        emoticonMenuLxThird.setBackgroundResource(R.drawable.btn_emoticon_lx_third);
                        break;
                    default:
                        break;
                }
                break;

                case tabType9:
                setupEmoticonPager(emoticonsSport);

                /* 이모티콘 탭바 이미지 선택된 것으로 업데이트 */
                emoticonMenu1.setBackgroundResource(R.drawable.btn_emoticon_pangah);
                emoticonMenu2.setBackgroundResource(R.drawable.btn_emoticon_pongpong);
                emoticonMenu3.setBackgroundResource(R.drawable.btn_emoticon_mix);
                emoticonMenu4.setBackgroundResource(R.drawable.btn_emoticon_ming);
                emoticonMenu5.setBackgroundResource(R.drawable.btn_emoticon_mrlee);
                emoticonMenu6.setBackgroundResource(R.drawable.btn_emoticon_companycon);
                emoticonMenu7.setBackgroundResource(R.drawable.btn_emoticon_rabbit);
                emoticonMenuThumb.setBackgroundResource(R.drawable.emoticon_thum_active);
                emoticonMenu8.setBackgroundResource(R.drawable.btn_emoticon_at);
                emoticonMenu9.setBackgroundResource(R.drawable.btn_emoticon_dongle);
                emoticonMenu10.setBackgroundResource(R.drawable.btn_emoticon_gonggongi);
                emoticonMenu11.setBackgroundResource(R.drawable.btn_emoticon_wifi);
                switch (21) {
                    case 21:
                        emoticonMenuLxFirst.setBackgroundResource(R.drawable.btn_emoticon_lx_first);
                        emoticonMenuLxSecond.setBackgroundResource(R.drawable.btn_emoticon_lx_second);
                        emoticonMenuLxThird.setBackgroundResource(R.drawable.btn_emoticon_lx_third);
                        break;
                    default:
                        break;
                }
                break;

                case tabType10:
                setupEmoticonPager(emoticonsBing);

                /* 이모티콘 탭바 이미지 선택된 것으로 업데이트 */
                emoticonMenu1.setBackgroundResource(R.drawable.btn_emoticon_pangah);
                emoticonMenu2.setBackgroundResource(R.drawable.btn_emoticon_pongpong);
                emoticonMenu3.setBackgroundResource(R.drawable.btn_emoticon_mix);
                emoticonMenu4.setBackgroundResource(R.drawable.btn_emoticon_ming);
                emoticonMenu5.setBackgroundResource(R.drawable.btn_emoticon_mrlee);
                emoticonMenu6.setBackgroundResource(R.drawable.btn_emoticon_companycon);
                emoticonMenu7.setBackgroundResource(R.drawable.btn_emoticon_rabbit);
                emoticonMenuBinggrae.setBackgroundResource(R.drawable.emoticon_binggrae_active);
                emoticonMenu8.setBackgroundResource(R.drawable.btn_emoticon_at);
                emoticonMenu9.setBackgroundResource(R.drawable.btn_emoticon_dongle);
                emoticonMenu10.setBackgroundResource(R.drawable.btn_emoticon_gonggongi);
                emoticonMenu11.setBackgroundResource(R.drawable.btn_emoticon_wifi);
                switch (21) {
                    case 21:
                        emoticonMenuLxFirst.setBackgroundResource(R.drawable.btn_emoticon_lx_first);
                        emoticonMenuLxSecond.setBackgroundResource(R.drawable.btn_emoticon_lx_second);
                        emoticonMenuLxThird.setBackgroundResource(R.drawable.btn_emoticon_lx_third);
                        break;
                    default:
                        break;
                }
                break;

                case tabType11 :
                setupEmoticonPager(emoticonsE10);

                /* 이모티콘 탭바 이미지 선택된 것으로 업데이트 */
                emoticonMenu1.setBackgroundResource(R.drawable.btn_emoticon_pangah);
                emoticonMenu2.setBackgroundResource(R.drawable.btn_emoticon_pongpong);
                emoticonMenu3.setBackgroundResource(R.drawable.btn_emoticon_mix);
                emoticonMenu4.setBackgroundResource(R.drawable.btn_emoticon_ming);
                emoticonMenu5.setBackgroundResource(R.drawable.btn_emoticon_mrlee);
                emoticonMenu6.setBackgroundResource(R.drawable.btn_emoticon_companycon);
                emoticonMenu7.setBackgroundResource(R.drawable.btn_emoticon_rabbit);
                emoticonMenu8.setBackgroundResource(R.drawable.emoticon_at_active);
                emoticonMenu9.setBackgroundResource(R.drawable.btn_emoticon_dongle);
                emoticonMenu10.setBackgroundResource(R.drawable.btn_emoticon_gonggongi);
                emoticonMenu11.setBackgroundResource(R.drawable.btn_emoticon_wifi);
                switch (21) {
                    case 21:
                        emoticonMenuLxFirst.setBackgroundResource(R.drawable.btn_emoticon_lx_first);
                        emoticonMenuLxSecond.setBackgroundResource(R.drawable.btn_emoticon_lx_second);
                        emoticonMenuLxThird.setBackgroundResource(R.drawable.btn_emoticon_lx_third);
                        break;
                    default:
                        break;
                }
                break;

                case tabType12:
                setupEmoticonPager(emoticonsE20);

                /* 이모티콘 탭바 이미지 선택된 것으로 업데이트 */
                emoticonMenu1.setBackgroundResource(R.drawable.btn_emoticon_pangah);
                emoticonMenu2.setBackgroundResource(R.drawable.btn_emoticon_pongpong);
                emoticonMenu3.setBackgroundResource(R.drawable.btn_emoticon_mix);
                emoticonMenu4.setBackgroundResource(R.drawable.btn_emoticon_ming);
                emoticonMenu5.setBackgroundResource(R.drawable.btn_emoticon_mrlee);
                emoticonMenu6.setBackgroundResource(R.drawable.btn_emoticon_companycon);
                emoticonMenu7.setBackgroundResource(R.drawable.btn_emoticon_rabbit);
                emoticonMenu8.setBackgroundResource(R.drawable.btn_emoticon_at);
                emoticonMenu9.setBackgroundResource(R.drawable.emoticon_dongle_active);
                emoticonMenu10.setBackgroundResource(R.drawable.btn_emoticon_gonggongi);
                emoticonMenu11.setBackgroundResource(R.drawable.btn_emoticon_wifi);
                switch (21) {
                    case 21:
                        emoticonMenuLxFirst.setBackgroundResource(R.drawable.btn_emoticon_lx_first);
                        emoticonMenuLxSecond.setBackgroundResource(R.drawable.btn_emoticon_lx_second);
                        emoticonMenuLxThird.setBackgroundResource(R.drawable.btn_emoticon_lx_third);
                        break;
                    default:
                        break;
                }
                break;

                case tabType13:
                setupEmoticonPager(emoticonsTk09);

                /* 이모티콘 탭바 이미지 선택된 것으로 업데이트 */
                emoticonMenu1.setBackgroundResource(R.drawable.btn_emoticon_pangah);
                emoticonMenu2.setBackgroundResource(R.drawable.btn_emoticon_pongpong);
                emoticonMenu3.setBackgroundResource(R.drawable.btn_emoticon_mix);
                emoticonMenu4.setBackgroundResource(R.drawable.btn_emoticon_ming);
                emoticonMenu5.setBackgroundResource(R.drawable.btn_emoticon_mrlee);
                emoticonMenu6.setBackgroundResource(R.drawable.btn_emoticon_companycon);
                emoticonMenu7.setBackgroundResource(R.drawable.btn_emoticon_rabbit);
                emoticonMenu8.setBackgroundResource(R.drawable.btn_emoticon_at);
                emoticonMenu9.setBackgroundResource(R.drawable.btn_emoticon_dongle);
                emoticonMenu10.setBackgroundResource(R.drawable.btn_emoticon_gonggongi);
                emoticonMenu11.setBackgroundResource(R.drawable.btn_emoticon_wifi);
                switch (21) {
                    case 21:
                        // Tab 13 (Tk09 group) marks the first LX button active.
                        emoticonMenuLxFirst.setBackgroundResource(R.drawable.emoticon_lh2019_active);
                        emoticonMenuLxSecond.setBackgroundResource(R.drawable.btn_emoticon_lx_second);
                        emoticonMenuLxThird.setBackgroundResource(R.drawable.btn_emoticon_lx_third);
                        break;
                    default:
                        break;
                }
                break;

                case tabType14:
                setupEmoticonPager(emoticonsLx);

                /* 이모티콘 탭바 이미지 선택된 것으로 업데이트 */

                emoticonMenu1.setBackgroundResource(R.drawable.btn_emoticon_pangah);
                emoticonMenu2.setBackgroundResource(R.drawable.btn_emoticon_pongpong);
                emoticonMenu3.setBackgroundResource(R.drawable.btn_emoticon_mix);
                emoticonMenu4.setBackgroundResource(R.drawable.btn_emoticon_ming);
                emoticonMenu5.setBackgroundResource(R.drawable.btn_emoticon_mrlee);
                emoticonMenu6.setBackgroundResource(R.drawable.btn_emoticon_companycon);
                emoticonMenu7.setBackgroundResource(R.drawable.btn_emoticon_rabbit);
                emoticonMenu8.setBackgroundResource(R.drawable.btn_emoticon_at);
                emoticonMenu9.setBackgroundResource(R.drawable.btn_emoticon_dongle);
                emoticonMenu10.setBackgroundResource(R.drawable.btn_emoticon_gonggongi);
                emoticonMenu11.setBackgroundResource(R.drawable.btn_emoticon_wifi);
                switch (21) {
                    case 21:
                        emoticonMenuLxFirst.setBackgroundResource(R.drawable.btn_emoticon_lx_first);
                        // Tab 14 (Lx group) marks the second LX button active.
                        emoticonMenuLxSecond.setBackgroundResource(R.drawable.emoticon_lh2020_active);
                        emoticonMenuLxThird.setBackgroundResource(R.drawable.btn_emoticon_lx_third);
                        break;
                    default:
                        break;
                }
                break;

            case tabType16:
                setupEmoticonPager(emoticonsBundleA);

                /* 이모티콘 탭바 이미지 선택된 것으로 업데이트 */
                emoticonMenu1.setBackgroundResource(R.drawable.btn_emoticon_pangah);
                emoticonMenu2.setBackgroundResource(R.drawable.btn_emoticon_pongpong);
                emoticonMenu3.setBackgroundResource(R.drawable.btn_emoticon_mix);
                emoticonMenu4.setBackgroundResource(R.drawable.btn_emoticon_ming);
                emoticonMenu5.setBackgroundResource(R.drawable.btn_emoticon_mrlee);
                emoticonMenu6.setBackgroundResource(R.drawable.btn_emoticon_companycon);
                emoticonMenu7.setBackgroundResource(R.drawable.btn_emoticon_rabbit);
                emoticonMenu8.setBackgroundResource(R.drawable.btn_emoticon_at);
                emoticonMenu9.setBackgroundResource(R.drawable.btn_emoticon_dongle);
                emoticonMenu10.setBackgroundResource(R.drawable.emoticon_gongogngi_active);
                emoticonMenu11.setBackgroundResource(R.drawable.btn_emoticon_wifi);
                switch (21) {
                    case 21:
                        emoticonMenuLxFirst.setBackgroundResource(R.drawable.btn_emoticon_lx_first);
                        emoticonMenuLxSecond.setBackgroundResource(R.drawable.btn_emoticon_lx_second);
                        emoticonMenuLxThird.setBackgroundResource(R.drawable.btn_emoticon_lx_third);
                        break;
                    default:
                        break;
                }
                break;

            case tabType17:
                setupEmoticonPager(emoticonsBundleB);

                /* 이모티콘 탭바 이미지 선택된 것으로 업데이트 */
                emoticonMenu1.setBackgroundResource(R.drawable.btn_emoticon_pangah);
                emoticonMenu2.setBackgroundResource(R.drawable.btn_emoticon_pongpong);
                emoticonMenu3.setBackgroundResource(R.drawable.btn_emoticon_mix);
                emoticonMenu4.setBackgroundResource(R.drawable.btn_emoticon_ming);
                emoticonMenu5.setBackgroundResource(R.drawable.btn_emoticon_mrlee);
                emoticonMenu6.setBackgroundResource(R.drawable.btn_emoticon_companycon);
                emoticonMenu7.setBackgroundResource(R.drawable.btn_emoticon_rabbit);
                emoticonMenu8.setBackgroundResource(R.drawable.btn_emoticon_at);
                emoticonMenu9.setBackgroundResource(R.drawable.btn_emoticon_dongle);
                emoticonMenu10.setBackgroundResource(R.drawable.btn_emoticon_gonggongi);
                emoticonMenu11.setBackgroundResource(R.drawable.emoticon_wifi_active);
                switch (21) {
                    case 21:
                        emoticonMenuLxFirst.setBackgroundResource(R.drawable.btn_emoticon_lx_first);
                        emoticonMenuLxSecond.setBackgroundResource(R.drawable.btn_emoticon_lx_second);
                        emoticonMenuLxThird.setBackgroundResource(R.drawable.btn_emoticon_lx_third);
                        break;
                    default:
                        break;
                }
                break;
            case tabType18:
                setupEmoticonPager(emoticonsLxThird);

                /* 이모티콘 탭바 이미지 선택된 것으로 업데이트 */

                emoticonMenu1.setBackgroundResource(R.drawable.btn_emoticon_pangah);
                emoticonMenu2.setBackgroundResource(R.drawable.btn_emoticon_pongpong);
                emoticonMenu3.setBackgroundResource(R.drawable.btn_emoticon_mix);
                emoticonMenu4.setBackgroundResource(R.drawable.btn_emoticon_ming);
                emoticonMenu5.setBackgroundResource(R.drawable.btn_emoticon_mrlee);
                emoticonMenu6.setBackgroundResource(R.drawable.btn_emoticon_companycon);
                emoticonMenu7.setBackgroundResource(R.drawable.btn_emoticon_rabbit);
                emoticonMenu8.setBackgroundResource(R.drawable.btn_emoticon_at);
                emoticonMenu9.setBackgroundResource(R.drawable.btn_emoticon_dongle);
                emoticonMenu10.setBackgroundResource(R.drawable.btn_emoticon_gonggongi);
                emoticonMenu11.setBackgroundResource(R.drawable.btn_emoticon_wifi);
                switch (21) {
                    case 21:
                        emoticonMenuLxFirst.setBackgroundResource(R.drawable.btn_emoticon_lx_first);
                        emoticonMenuLxSecond.setBackgroundResource(R.drawable.btn_emoticon_lx_second);
                        // Tab 18 (LxThird group, the default on first open) marks the third LX
                        // button active.
                        emoticonMenuLxThird.setBackgroundResource(R.drawable.emoticon_lx2022_active);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    // Moves the list to the given adapter position.
    public void scrollToPosition(int position){
        chatListView.setSelection(position);
    }

    /* <----- 이모티콘 Setting/Select END -----> */

    public void showLoading(boolean b) {
        // true creates and shows a new dialog each time, overwriting any earlier reference. It is
        // not cancelable, has a transparent window and dims what is behind it to 0.5. false
        // dismisses and clears the dialog; called without an earlier true it throws
        // NullPointerException, which is caught and printed.
        try {
            if (b == true) {
                loadingDialog = new LoadingDialog(this);

                loadingDialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(android.graphics.Color.TRANSPARENT));
                loadingDialog.setCancelable(false);
                loadingDialog.show();

                // The dim amount is applied after show, once the dialog window exists, and
                // FLAG_DIM_BEHIND makes it take effect.
                WindowManager.LayoutParams lpWindow = loadingDialog.getWindow().getAttributes();
                lpWindow.dimAmount = 0.5f;
                loadingDialog.getWindow().setAttributes(lpWindow);

                loadingDialog.getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            } else {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 채팅방 배경 설정 (이미지 또는 색상)
     */
    public void applyBackground() {
        // Chooses and draws the list background. The global mode from config applies first, and a
        // per-room row overrides it: IMAGE uses a room-specific jpg, anything else a parsed
        // colour. Images are scaled to the screen size; every path passes through getRoundedBitmap
        // with rounded top corners and square bottom corners. The background is set only on API 16
        // and above.
        AppConfig.backgroundMode = ChatDatabase.getInstance(getApplicationContext())
                .getConfig("backgroundMode");
        // A missing mode, "0" or an empty value falls back to IMAGE, and the fallback is written
        // back to AppConfig.backgroundMode.
        if (AppConfig.backgroundMode == null || AppConfig.backgroundMode.equals("0")
                || AppConfig.backgroundMode.equals("")) {
            AppConfig.backgroundMode = "IMAGE";
        }
        int bgColor = AppConfig.backgroundColor;
        String bgPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator
                + "AtTalkTemp.jpg";
        String bgMode = AppConfig.backgroundMode;
        // The room row is used only when both its mode and value are non-null. The room image file
        // name is the room id prefixed to a fixed jpg name in the public Pictures directory.
        if (roomId != null && !roomId.equals("")) {
            ArrayList<ArrayList<String>> roomBackground = ChatDatabase.getInstance(getApplicationContext()).getRoomBackground(roomId);
            if (roomBackground != null && roomBackground.size() > 0) {
                ArrayList<String> row = roomBackground.get(0);
                String roomBgMode = row.get(0);
                String roomBgValue = row.get(1);
                AppConfig.log(getApplicationContext(), "AtSmart",
                        "setBackgroundMode1 bgMode:" + roomBgMode + ", bgValue:" + roomBgValue, 0);
                if (roomBgMode != null && roomBgValue != null) {
                    if (roomBgMode.equals("IMAGE")) {
                        bgMode = "IMAGE";
                        bgPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                                + File.separator + roomId + "_AtTalkTemp.jpg";
                    } else {
                        // The colour is stored as a decimal int string. A non-numeric value throws
                        // here; this method has no catch, so the exception reaches the catch in
                        // onResume.
                        bgColor = Integer.parseInt(roomBgValue);
                        bgMode = "COLOR";
                    }
                }
            }
        }
        AppConfig.log(getApplicationContext(), "AtSmart",
                "setBackgroundMode2 bgMode:" + bgMode + ", bgValue:" + bgPath + ", bgColorValue:" + bgColor, 0);
        if (bgMode.equals("IMAGE")) {
            log("[ChatWindow] SELECT_BACKGROUND_MODE IMAGE", 0);
            if (new File(bgPath).exists()) {
                log("[ChatWindow] SELECT_BACKGROUND_MODE IMAGE FILE EXIST", 0);
                Bitmap bitmap = BitmapFactory.decodeFile(bgPath);
                // A file that exists but cannot be decoded falls back to a fixed solid colour
                // without rounding.
                if (bitmap == null) {
                    chatListView.setBackgroundColor(-1184275);
                } else {
                    // Scaling to AppConfig.screenWidth by screenHeight makes the bitmap match the
                    // size getRoundedBitmap is given, so it covers the whole mask.
                    Bitmap scaled = Bitmap.createScaledBitmap(bitmap, AppConfig.screenWidth,
                            AppConfig.screenHeight, true);
                    Bitmap rounded = getRoundedBitmap(getApplicationContext(), scaled, 26, AppConfig.screenWidth,
                            AppConfig.screenHeight, false, false, true, true);
                    if (Build.VERSION.SDK_INT >= 16) {
                        if (chatListView != null) {
                            chatListView.setBackground(toDrawable(rounded));
                        } else if (chatListView != null) {
                            chatListView.setBackgroundDrawable(toDrawable(rounded));
                        }
                    }
                }
            } else {
                log("[ChatWindow] SELECT_BACKGROUND_MODE IMAGE FILE NOT EXIST", 0);
                // No image file: a screen-sized bitmap is filled with AppConfig.backgroundColor,
                // the global colour, not a per-room colour.
                Bitmap bitmap = Bitmap.createBitmap(AppConfig.screenWidth, AppConfig.screenHeight,
                        Bitmap.Config.ARGB_8888);
                new Canvas(bitmap).drawColor(AppConfig.backgroundColor);
                Bitmap rounded = getRoundedBitmap(getApplicationContext(), bitmap, 26, AppConfig.screenWidth,
                        AppConfig.screenHeight, false, false, true, true);
                if (Build.VERSION.SDK_INT >= 16) {
                    if (chatListView != null) {
                        chatListView.setBackground(toDrawable(rounded));
                    } else if (chatListView != null) {
                        chatListView.setBackgroundDrawable(toDrawable(rounded));
                    }
                }
            }
        } else {
            log("[ChatWindow] SELECT_BACKGROUND_MODE NOT IMAGE", 0);
            Bitmap bitmap = Bitmap.createBitmap(AppConfig.screenWidth, AppConfig.screenHeight,
                    Bitmap.Config.ARGB_8888);
            // Colour mode fills with bgColor, which is the room colour when the room row supplied
            // one and the global colour otherwise.
            new Canvas(bitmap).drawColor(bgColor);
            Bitmap rounded = getRoundedBitmap(getApplicationContext(), bitmap, 26, AppConfig.screenWidth,
                    AppConfig.screenHeight, false, false, true, true);
            if (Build.VERSION.SDK_INT >= 16) {
                if (chatListView != null) {
                    chatListView.setBackground(toDrawable(rounded));
                } else if (chatListView != null) {
                    chatListView.setBackgroundDrawable(toDrawable(rounded));
                }
            }
        }
    }
    /**
     * 모서리를 둥글게 처리한 비트맵 생성, 각 플래그가 true 인 사분면은 각진 모서리로 채운다.
     */
    public Bitmap getRoundedBitmap(Context context, Bitmap bitmap, int radius, int width, int height,
            boolean squareTopLeft, boolean squareTopRight, boolean squareBottomLeft, boolean squareBottomRight) {
        // Makes a width by height copy of bitmap with rounded corners. It draws a rounded-rect
        // mask with radius density * radius px (26 at density 3.0 gives 78 px), fills each flagged
        // quadrant square so that corner becomes sharp, then draws bitmap with SRC_IN so it
        // appears only where the mask is. The corners outside the mask stay transparent. The
        // source is drawn at 0,0 unscaled, so it should already be width by height.
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        float density = context.getResources().getDisplayMetrics().density;
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, width, height);
        RectF rectF = new RectF(rect);
        float roundPx = density * radius;
        paint.setAntiAlias(true);
        // The output starts fully transparent, so only the mask area ends up with pixels.
        canvas.drawARGB(0, 0, 0, 0);
        // The mask colour does not show in the result: SRC_IN keeps the source only where the mask
        // has alpha.
        paint.setColor(-12434878);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // Quadrant bounds use integer halves, so a width of 1081 splits at 540.
        if (squareTopLeft) {
            canvas.drawRect(0.0F, 0.0F, width / 2, height / 2, paint);
        }
        if (squareTopRight) {
            canvas.drawRect(width / 2, 0.0F, width, height / 2, paint);
        }
        if (squareBottomLeft) {
            canvas.drawRect(0.0F, height / 2, width / 2, height, paint);
        }
        if (squareBottomRight) {
            canvas.drawRect(width / 2, height / 2, width, height, paint);
        }
        // The mode is set after the mask is drawn, so the mask itself is drawn normally and only
        // the bitmap is clipped to it.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0.0F, 0.0F, paint);
        return output;
    }
}
