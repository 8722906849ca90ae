package kr.co.zalsania.attalk.talk;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsetsController;
import android.view.inputmethod.EditorInfo;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.control.UserImageView;
import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.base.util.StringUtil;
import kr.co.zalsania.attalk.resource.ResourceDefine;
import kr.co.zalsania.attalk.resource.control.CircleImageView;
import kr.co.zalsania.attalk.resource.control.FileImageView;
import kr.co.zalsania.attalk.resource.control.Font;
import kr.co.zalsania.attalk.resource.popupmenu.ZalsaniaPopupMenuListener;
import kr.co.zalsania.attalk.service.MessageDefine;
import kr.co.zalsania.attalk.service.badge.AtTalkGroupNotification;
import kr.co.zalsania.attalk.service.binder.MessengerActivityWithServiceBinder;
import kr.co.zalsania.attalk.service.binder.ServiceBinder;
import kr.co.zalsania.attalk.talk.talksubclass.UserImageManager;

/**
 * Chat room screen: shows a room's messages and handles input, search, attachments, emoticons,
 * replies and push-to-talk. It is the listener for list scrolling, upload completion, room
 * deletion, popup menus and PTT recording.
 */
public class TalkWindow extends MessengerActivityWithServiceBinder implements View.OnClickListener, AbsListView.OnScrollListener,
        TalkData.OnUploadCompleteListener, CustomDeleteRoomDialog.OnDeleteRoomResult, ZalsaniaPopupMenuListener, PttTalkingThread.OnPttRecordListener {

    /**
     * True while the emoticon panel is open. Touching the chat input clears it and hides the
     * panel.
     */
    protected boolean isEmoticonMode = false;

    public String roomId, userIds, userNames;
    protected CircleImageView userImage;
    protected UserImageManager photoManager;
    protected TextView lblTitle;
    protected TextView tvNewMessage;
    protected TextView tvNewSender;
    protected LinearLayout bottomArrowNewContent;
    protected ImageView btnSearchIcon;
    protected ImageView btnReply;
    protected ImageView svgSearchDelete, svgSearchDown, svgSearchUp;
    protected ArrayList<String> searchResult = null;
    protected TextView resultCount;
    protected Button btnSearch;

    protected ImageView btnClose;
    protected ImageView btnMoreOption;
    protected ImageView btnScrollBottomArrow;
    protected ImageButton btnAddFile;
    protected ImageButton btnEmoticon;
    protected ImageButton btnImportant;
    protected ImageView svgAlbumIcon;
    protected ImageView svgCameraIcon;
    protected ImageView svgVideoIcon;
    protected ImageView svgFolderIcon;
    protected ImageView svgNoteIcon;
    protected TextView dateView;

    protected ImageButton btnSend;
    protected ImageButton btnScrollDownArrow;
    protected ImageView btnSearchStart;
    protected ImageView btnSearchCancel;
    protected ImageView btnEmoticonPreviewClose;
    protected EditText searchInput;
    protected RelativeLayout searchBottomLayout;
    protected RelativeLayout emoticonLayout;
    protected LinearLayout layoutTopSubNameLayout;
    protected LinearLayout layoutTopSubSearchLayout;
    protected RelativeLayout attachFilesLayout;

    protected TextView tvAttachAlbumTitle;
    protected TextView tvAttachVideoTitle;
    protected TextView tvAttachCameraTitle;
    protected TextView tvAttachFolderTitle;
    protected TextView tvAttachNoteTitle;

    protected TextView tvEmoticonPreview;

    protected RelativeLayout searchTableRow;

    protected TextView replyTitle;
    protected TextView replyContent;
    protected LinearLayout replyLayout;
    protected ImageButton replyButton;
    protected UserImageView replyPhoto;

    protected LinearLayout tableRow;
    protected LinearLayout bottomBar;
    public EditText chatInput;
    public ListView chatOutput;

    protected RelativeLayout emoticonPreviewLayout;
    protected FileImageView ivEmoticonPreview;
    protected RelativeLayout originalRoomNamePopupTopLayout;
    protected RelativeLayout originalRoomNameSettingLayout;
    protected Button btnOriginalRoomNameSettingOk;

    protected LinearLayout return_to_reply;
    protected ImageView list_background;

    // PTT
    protected RelativeLayout pttView;
    protected RelativeLayout btnPttSpeak;
    protected ImageButton btnPttIcon;
    protected RelativeLayout iconPttSpeaker;
    protected RelativeLayout btnPttSpeakParent;
    protected ImageView btnPttSpeakImage;


    protected String CONXTEXT_MENU_DELETE_CHAT = null;


    // 공통
    protected int send_message_max_length = 3000;
    /**
     * Read-complete values per user in this room, loaded from the database when the window opens.
     */
    protected HashMap<String, String> readCompleteMap;
    protected String originalRoomName = "";
    protected String myRoomName = "";
    protected boolean isDeleteRoom = false;
    protected ImageView svgRoomTitleIcon;
    protected ImageView svgRoomTitleClose;

    /**
     * The message the reply bar points at; the reply button passes it to showReply.
     */
    protected TalkData currentReplyTalk = null;

    protected View.OnTouchListener mTouchEvent;
    protected Handler handler;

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

                if(rs != null) {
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
}
