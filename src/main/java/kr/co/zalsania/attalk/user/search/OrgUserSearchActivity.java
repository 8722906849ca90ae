/*
 * Runs a people search: the typed keyword goes to a bound service as a total-search request, the
 * user rows it returns are buffered, sorted by name and shown in a list, and tapped rows are
 * collected in a selected-user strip. The "type" extra picks a mode, and the mode decides what
 * confirming does: hand the selection back as an activity result, or open or extend a chat room
 * through openChat. searchHandler runs on the main looper and handles both service messages and
 * messages this class posts to itself, such as MSG_CLEARITEM and MSG_ADD_SEARCH. userArray carries
 * rows from MSG_USER to MSG_SEARCHEND. A recent-keyword panel, switched by the config key
 * USE_SEARCH_RECENTS_SAVE, is shown while no search is under way.
 */
package kr.co.zalsania.attalk.user.search;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.base.util.StringUtil;
import kr.co.zalsania.attalk.base.view.MessengerActivity;
import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.resource.control.CircleProgressDialog;
import kr.co.zalsania.attalk.resource.control.Font;
import kr.co.zalsania.attalk.resource.selecteduser.SelectedUserData;
import kr.co.zalsania.attalk.resource.selecteduser.SelectedUserView;
import kr.co.zalsania.attalk.service.MessageDefine;
import kr.co.zalsania.attalk.service.binder.ServiceBindListener;
import kr.co.zalsania.attalk.service.binder.ServiceBinder;
import kr.co.zalsania.attalk.user.dialog.CustomDialogBtnStyle;
import kr.co.zalsania.attalk.user.useraction.UserActionView;

import org.json.JSONObject;

public class OrgUserSearchActivity extends MessengerActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ServiceBindListener, AdapterView.OnItemLongClickListener, UserActionView.OnGetUserListener, SelectedUserView.OnChangeUserListener {
    /**
     * Log tag for most log calls in this class; the handler and the icon code log under the same
     * literal directly.
     */
    protected final String TAG = "GroupSearchActivity";

    public static final short TYPE_ORGANIZATION = 1;
    public static final short TYPE_TALK = 2;
    public static final short TYPE_CHAT = 3;
    public static final short TYPE_MESSAGE = 4;
    public static final short TYPE_SELECT_USER = 5;

    /**
     * Stays 0 when the "type" extra is missing or unknown; then every test against
     * TYPE_ORGANIZATION counts it as a non-organization mode, and svgClose falls through to the
     * clear-and-finish branch.
     */
    protected short searchViewType = 0;

    public Spinner spinner;

    protected EditText edit = null;

    protected ListView listView = null;
    protected OrgUserSearchResultItem result = null;
    public SelectedUserView m_SelectedUserViewList = null;
    protected TextView no_result;

    protected String nowSelectedUserId;
    protected String nowSelectedUserName = null;
    protected LinearLayout layoutBottom;
    protected ImageButton btn_search_delete;

    protected CircleProgressDialog customProgressDialog = null;

    /**
     * Keyword of the search in flight, trimmed. MSG_USER rows are kept only while the edit box
     * still holds this exact text, and each kept row gets it appended so MSG_ADD_SEARCH can check
     * again before showing the row.
     */
    protected String sKey = "";
    protected ImageView svgClose;
    protected ImageView svgSearch;
    protected TextView btnSearch;
    protected ServiceBinder binder = null;

    protected int phoneNumberIndex;
    /**
     * Holds the rows delivered by MSG_USER between one search request and its MSG_SEARCHEND, where
     * they are sorted, posted one by one as MSG_ADD_SEARCH and then cleared.
     */
    protected Vector<ArrayList<String>> userArray;

    protected RelativeLayout m_UserActionButton;
    protected UserActionView m_UserActionView;
    protected View m_MarginView;

    protected ImageView svgFabChat;
    protected TextView tvFabTitle;

    /**
     * onItemLongClick returns false, so the list can still deliver an item click for the same
     * press. This flag makes onItemClick ignore that one click, so the user is not toggled twice.
     */
    protected boolean isItemLongClick = false;

    /**
     * When true, an item click toggles the user in the strip instead of asking the service for
     * details. onCreate sets it for every mode except organization, and for organization too when
     * users are passed in.
     */
    public boolean isMultiSelectMode = false;
    /**
     * Copy of the "key" extra in selectuser mode. It is echoed back in the result bundle when
     * btnSearch confirms the selection.
     */
    protected String returnString = null;
    /**
     * Label from the "result" extra, with an empty string turned into null. onAddUser shows it on
     * btnSearch once results exist. While btnSearch shows it, tapping the button returns the
     * selection instead of searching.
     */
    protected String resultString = null;

    // 최근 검색어 기능
    protected TextView tvRecentDeleteAll = null;
    protected TextView tvRecentSaveTitle = null;
    protected TextView tvRecentSaveDisableTitle = null;
    protected RecyclerView recyclerView = null;
    /**
     * Recent-keyword adapter. CreateView shadows this name with a local spinner adapter, but the
     * field itself always holds the RecentsSearchAdapter.
     */
    protected RecentsSearchAdapter adapter = null;
    protected RelativeLayout recentsSearchLayout = null;

    /**
     * Subscribes the binder to the message types this screen needs, after the service link is up.
     * If the box already has text (organization mode fills it from "searchKey"), the search starts
     * at once, because sending the request needs the binder.
     */
    @Override
    public void onServiceConnected() {
        binder.addFilter(MessageDefine.MSG_USER);
        binder.addFilter(MessageDefine.MSG_ICON);
        binder.addFilter(MessageDefine.MSG_NICK);
        binder.addFilter(MessageDefine.MSG_SEARCHEND);
        binder.addFilter(MessageDefine.MSG_NOT_NETWORK);
        binder.addFilter(MessageDefine.MSG_SEARCH_MAX_CNT);
        binder.addFilter(MessageDefine.MSG_SELECTTREEREMOVEALL);

        if (edit.getText().length() > 0) {
            searchStarts();
            hideKeyboard();
            edit.clearFocus();
        }
    }

    /**
     * Nothing is reset when the link drops; onDestroy is the only place the binder is
     * unregistered.
     */
    @Override
    public void onServiceDisConnected() {
    }

    /**
     * Builds the keyword box, the recent-keyword panel and the search-type spinner. onCreate calls
     * it after the selected-user strip exists and before most other views are looked up.
     */
    protected void CreateView() {
        m_UserActionView = new UserActionView(this, this, binder);

        edit = findViewById(R.id.searchview_search_input);
        edit.setTypeface(Font.getFontTypeRegular());
        edit.setSelection(0);
        // Returning false leaves normal EditText touch handling in place. The listener only forces
        // focus and moves the cursor to the end on each press.
        edit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditText edit = (EditText) v;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    edit.requestFocus();
                    OrgUserSearchActivity.this.edit.setFocusable(true);
                    OrgUserSearchActivity.this.edit.setSelection(OrgUserSearchActivity.this.edit.length());
                }
                return false;
            }
        });
        edit.setFocusable(true);
        edit.requestFocus();
        // Search key on the keyboard: an empty box or fewer than 2 characters gets a toast,
        // anything longer goes straight to searchBroadcast. Unlike searchStarts, this path does
        // not clear userArray first. The keyboard is hidden either way, and returning true
        // consumes every editor action, not only search.
        edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (edit.getText().toString().trim().equals("")) {
                        Toast.makeText(OrgUserSearchActivity.this, getString(R.string.inputSearchValue), Toast.LENGTH_SHORT).show();
                    } else if (edit.getText().toString().trim().length() < 2) {
                        Toast.makeText(OrgUserSearchActivity.this, getString(R.string.input_search_length_limit), Toast.LENGTH_SHORT).show();
                    } else {
                        searchBroadcast();
                    }

                    hideKeyboard();
                }
                return true;
            }
        });
        // The clear button follows the text: visible for any character, INVISIBLE when the box is
        // empty. onClick later sets it to GONE after clearing.
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() > 0) {
                    btn_search_delete.setVisibility(View.VISIBLE);
                } else {
                    btn_search_delete.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        edit.setHint(getString(R.string.search));

        // 최근 검색어 뷰 설정
        tvRecentDeleteAll = findViewById(R.id.search_recents_view_delete);
        // Delete-all asks first. The dialog gets searchHandler and MSG_MESSAGE_DELETE; that
        // handler branch removes every stored keyword and shows the empty-list message.
        tvRecentDeleteAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialogBtnStyle dialog = new CustomDialogBtnStyle(OrgUserSearchActivity.this, R.style.CustomDialogStyleTheme);
                dialog.show();
                dialog.setBtnTextWithSubject(getString(R.string.recents_search_delete), getString(R.string.recents_delete_all), getString(R.string.cancel), getString(R.string.ok));
                dialog.setCallBackHandler(searchHandler, MessageDefine.MSG_MESSAGE_DELETE);
            }
        });

        tvRecentSaveTitle = findViewById(R.id.search_recents_view_save);
        tvRecentSaveTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Database db = Database.instance();
                // Anything but "N" means saving is on. Turning it off asks for confirmation and writes "N" via
                // MSG_POPUP. Turning it on is immediate.
                String status = db.selectConfig("USE_SEARCH_RECENTS_SAVE");
                if (!status.equals("N")) {
                    // turn off
                    CustomDialogBtnStyle dialog = new CustomDialogBtnStyle(OrgUserSearchActivity.this, R.style.CustomDialogStyleTheme);
                    dialog.show();
                    dialog.setBtnTextWithSubject(getString(R.string.recents_save_turn_off_title), getString(R.string.recents_save_disable_content), getString(R.string.cancel), getString(R.string.ok));
                    dialog.setCallBackHandler(searchHandler, MessageDefine.MSG_POPUP);
                } else {
                    // turn on
                    db.updateConfig("USE_SEARCH_RECENTS_SAVE", "Y");
                    // Turning saving on needs no dialog. Redrawing the panel with false reads the
                    // config again, so it shows the stored list or the empty message.
                    showRecentsSearchView(false);
                }
            }
        });

        recyclerView = findViewById(R.id.search_recents_view_list);
        // A vertical, non-reversed list of recent keywords. Its height is set by
        // setListViewHeightBasedOnChildren, not by its content.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RecentsSearchAdapter();
        recyclerView.setAdapter(adapter);

        // 검색 유형 스피너 설정
        spinner = findViewById(R.id.spinner);
        String[] searchTypes = getResources().getStringArray(R.array.search_array);
        // This local ArrayAdapter fills the spinner from R.array.search_array.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_spinner_dropdown, searchTypes);
        spinner.setAdapter(adapter);
        // The chosen position is only recoloured and logged. Nothing in the search request reads
        // the spinner, so the selection does not change what is sent.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
                Log.d(TAG, "spinner click pos:" + position + ", type:" + searchTypes[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The spinner is shown only when BaseDefine.useSearchWithSpinner is set.
        if (BaseDefine.useSearchWithSpinner)
            spinner.setVisibility(View.VISIBLE);
        else
            spinner.setVisibility(View.GONE);
    }

    /**
     * Sets up the views, reads the mode and any preselected users from the extras, then registers
     * the binder. Search requests can only go out once onServiceConnected has run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_search);
        Log.d("AtSmart", "OrgUserSearchActivity onCreate");

        // The status bar takes the root layout's colour only when that background is a plain
        // ColorDrawable; other drawables leave the window's colour unchanged.
        RelativeLayout topParent = findViewById(R.id.topParent);
        Drawable background = topParent.getBackground();
        if (background instanceof ColorDrawable) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(((ColorDrawable)background).getColor());
        }

        // All setup shares one try block, so an exception stops the remaining steps, is logged,
        // and leaves the later fields null.
        try {
            this.svgClose = (ImageView) findViewById(R.id.searchview_svg_close);
            this.svgClose.setOnClickListener(this);

            m_SelectedUserViewList = findViewById(R.id.selected_list);
            m_SelectedUserViewList.setOnChangeUserListener(this);

            CreateView();

            m_UserActionButton = findViewById(R.id.action_button);
            m_MarginView = findViewById(R.id.bottom_margin);

            this.svgFabChat = findViewById(R.id.searchview_svg_chat);
            this.svgFabChat.setImageResource(R.drawable.ic_btn_fab_chat_w);
            this.svgFabChat.setOnClickListener(this);

            this.tvFabTitle = findViewById(R.id.searchview_chat_title);
            this.tvFabTitle.setTypeface(Font.getFontTypeRegular());

            this.layoutBottom = findViewById(R.id.layout_search_icon_bottom);
            this.layoutBottom.setOnClickListener(this);
            this.layoutBottom.setVisibility(View.GONE);

            this.btn_search_delete = (ImageButton) findViewById(R.id.searchview_value_delete);
            this.btn_search_delete.setOnClickListener(this);

            this.svgSearch = findViewById(R.id.searchview_svg_search);
            this.svgSearch.setOnClickListener(this);

            Bundle bundle = this.getIntent().getExtras();
            this.resultString = bundle.getString("result");

            // An empty "result" counts as absent, so btnSearch is never relabelled with an empty
            // string and its confirm branch stays off.
            if (this.resultString != null)
                if (this.resultString.isEmpty())
                    this.resultString = null;

            // The "type" extra sets searchViewType and the fab label. Only organization mode takes
            // a starting keyword, and only selectuser mode keeps a return key.
            if (bundle != null && bundle.getString("type") != null) {
                // 쪽지 메시지 주소완 및 연락처
                if (bundle.getString("type").equals("message")) {
                    this.tvFabTitle.setText(getString(R.string.ok));
                    this.searchViewType = TYPE_MESSAGE;
                }
                // 채팅 주소완 조직도
                else if (bundle.getString("type").equals("talk")) {
                    this.tvFabTitle.setText(getString(R.string.chat));
                    this.searchViewType = TYPE_TALK;
                }
                // 조직도
                else if (bundle.getString("type").equals("organization")) {
                    this.searchViewType = TYPE_ORGANIZATION;
                    // The keyword is only put in the box here; onServiceConnected runs the search
                    // once the binder is connected.
                    String seachKey = bundle.getString("searchKey");
                    this.edit.setText(seachKey);
                }
                // 초대
                else if (bundle.getString("type").equals("chat")) {
                    this.tvFabTitle.setText(getString(R.string.completion));
                    this.searchViewType = TYPE_CHAT;
                }
                // 화면전환(조직도 검색창-선택사용자선택)
                else if (bundle.getString("type").equals("selectuser")) {
                    this.tvFabTitle.setText(getString(R.string.completion));
                    this.returnString = bundle.getString("key");
                    this.searchViewType = TYPE_SELECT_USER;
                }
            }

            // The result adapter is built while isMultiSelectMode is still false; the checks below
            // switch it on. Its radio callback toggles the user in the strip without the editable
            // check that selectUser applies.
            this.result = new OrgUserSearchResultItem(getApplicationContext(), this.isMultiSelectMode, this.m_SelectedUserViewList, new OrgUserSearchResultItem.onAddSelectedUserListener() {

                @Override
                public void onTouchUserRadio(String userId, String userName) {
                    if (m_SelectedUserViewList.isExist(userId))
                        m_SelectedUserViewList.removeUser(userId);
                    else
                        m_SelectedUserViewList.addUser(userId, userName, true);
                }
            });

            this.listView = findViewById(R.id.searchview_SearchUserResult);
            this.listView.setAdapter(result);
            this.listView.setClickable(true);
            this.listView.setOnItemClickListener(this);
            this.listView.setOnItemLongClickListener(this);

            // 기초선택자 데이터가 넘어 오는 경우
            String userIds = bundle.getString("userIds");
            // Ids and names are comma-separated and paired by position, and pairing stops at the
            // shorter list. For "a,b,c" and "A,B", a/A and b/B are added and c is dropped.
            // StringTokenizer skips empty tokens, so "a,,b" counts as two ids.
            String userNames = bundle.getString("userNames");
            if (userIds != null && userNames != null) {
                StringTokenizer st_id = new StringTokenizer(userIds, ",");
                StringTokenizer st_name = new StringTokenizer(userNames, ",");
                // TYPE_CHAT adds preselected users with false and every other mode with true.
                // selectUser removes a listed user only when isEditable holds for it.
                if(this.searchViewType == TYPE_CHAT){
                    while (st_id.hasMoreElements() && st_name.hasMoreElements()) {
                        String userId = st_id.nextToken();
                        String userName = st_name.nextToken();
                        m_SelectedUserViewList.addUser(userId, StringUtil.getNamePosition(userName), false);
                    }
                } else{
                    while (st_id.hasMoreElements() && st_name.hasMoreElements()) {
                        String userId = st_id.nextToken();
                        String userName = st_name.nextToken();
                        m_SelectedUserViewList.addUser(userId, StringUtil.getNamePosition(userName), true);
                    }
                }

                // Action buttons are reset for multi-user mode only when more than one entry is in
                // the strip.
                if (m_UserActionView != null)
                    m_UserActionView.ResetButtons(m_SelectedUserViewList.getCount() > 1);

            }

            // Preselected users force multi-select, so taps add to the strip instead of opening
            // user details.
            if (m_SelectedUserViewList.getCount() > 0) {
                isMultiSelectMode = true;
                result.setMultiSelectMode(true);
            }

            // Every mode except organization always selects several users, so organization mode is
            // the only one that starts single-select when no users are passed.
            if (this.searchViewType != TYPE_ORGANIZATION) {
                Log.d("isMultiSelectMode", "isMultiSelectMode = true1");
                isMultiSelectMode = true;
                result.setMultiSelectMode(true);
            }

            // Created before the binder is registered, so MSG_USER always has a buffer to append
            // to.
            this.userArray = new Vector<ArrayList<String>>();

            // From here, service messages are delivered to searchHandler; the filters are added
            // later, in onServiceConnected.
            this.binder = new ServiceBinder(this, searchHandler, this);
            this.binder.register();

            this.no_result = (TextView) findViewById(R.id.no_result);
            this.no_result.setVisibility(View.GONE);

            this.btnSearch = findViewById(R.id.btnSearch);
            this.btnSearch.setOnClickListener(this);

            // The panel is shown right away, so the screen opens on the recent keywords, or on the
            // empty or saving-off message.
            tvRecentSaveDisableTitle = findViewById(R.id.search_recents_view_save_disable_title);
            recentsSearchLayout = findViewById(R.id.search_input_please);
            showRecentsSearchView(false);
        } catch (Exception e) {
            Log.e(TAG, "onCreate", e);
        }
    }

    @Override
    public String getStatusColor(){
        return "#FF0045A7";
    }

    @Override
    public boolean isStatusBarTextWhite(){
        return true;
    }

    /**
     * Sends one search. Callers check the length first; here an empty trimmed keyword silently
     * does nothing.
     */
    protected void searchBroadcast() {
        try {
            if (this.no_result != null) {
                this.no_result.setVisibility(View.GONE);
            }

            String value = edit.getText().toString().trim();
            sKey = value;
            Log.d(TAG, "[OrgUserSearchActivity] searchBroadcast search keyword:" + sKey);

            if (!sKey.isEmpty()) {
                // Both messages are queued on the main looper in this order, so the old rows are
                // cleared before the progress dialog appears.
                Message msg = searchHandler.obtainMessage(MessageDefine.MSG_CLEARITEM, null);
                searchHandler.sendMessage(msg);

                Message msg2 = searchHandler.obtainMessage(MessageDefine.MSG_SEARCHSTART, null);
                searchHandler.sendMessage(msg2);

                // Request format: tab-separated tag, a 0, and the keyword; for example "kim"
                // becomes "TotalSearchRequest\t0\tkim".
                String data = "TotalSearchRequest\t" + Integer.toString(0) + "\t" + sKey;
                binder.sendMessageToService(MessageDefine.MSG_SEND, data, 0, 0);

                hideKeyboard();

                // 로컬디비 저장
                Database db = Database.instance();
                // An empty config value is written as "Y", so saving is on by default. Only the
                // exact value "Y" stores the keyword, while the panel's toggle treats anything but
                // "N" as on.
                String status = db.selectConfig("USE_SEARCH_RECENTS_SAVE");
                if (status.isEmpty()) {
                    db.updateConfig("USE_SEARCH_RECENTS_SAVE", "Y");
                    status = "Y";
                }
                if (status.equals("Y")) {
                    db.updateRecentsKeyword(sKey);
                }

                // 최근검색어 팝업 닫고 검색 결과 보여줌
                hideRecentsSearchView();

                Log.d(TAG, "[OrgUserSearchActivity] searchBroadcast END");
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

    }

    /**
     * The checked entry point used by the search button, the keyword list and onServiceConnected:
     * trimmed text must have at least 2 characters.
     */
    public void searchStarts() {
        this.no_result.setVisibility(View.GONE);
        try {
            String value = edit.getText().toString().trim();
            Log.d(TAG, "[OrgUserSearchActivity] searchStarts Search Keyword:" + edit.getText().toString());
            if (value.isEmpty()) {
                Toast.makeText(OrgUserSearchActivity.this, getString(R.string.inputSearchValue), Toast.LENGTH_SHORT).show();
            } else if (value.length() < 2) {
                Toast.makeText(OrgUserSearchActivity.this, getString(R.string.input_search_length_limit), Toast.LENGTH_SHORT).show();
            } else {
                // Clearing userArray here keeps rows of an earlier, unfinished search from being
                // merged into this one's sorted results.
                this.userArray.clear();
                searchBroadcast();
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Hides the keyboard whenever the screen loses the foreground.
     */
    public void onPause() {
        super.onPause();
        hideKeyboard();
    }

    /**
     * The binder is unregistered and nulled before the base class is destroyed. Nothing after this
     * may send to the service.
     */
    public void onDestroy() {
        Log.d(TAG, "onDestroy");

        if (this.binder != null) {
            Log.d(TAG, "unbind");
            this.binder.unregister();
            this.binder = null;
        }

        super.onDestroy();
    }

    /**
     * A back press broadcasts MSG_SEARCHTAB_INIT to the views, the same broadcast organization
     * mode sends when closed with svgClose.
     */
    @Override
    protected boolean onBackPressedReallyFinish() {
        ServiceBinder.sendMessageToViews(MessageDefine.MSG_SEARCHTAB_INIT, null, 0, 0);
        return true;
    }

    /**
     * Handles four controls: the confirm fab or bottom bar, close, clear text, and the search
     * button, which can also confirm. Exceptions from any branch are logged and the click is
     * dropped.
     */
    @Override
    public void onClick(View v) {
        try {
            if (v == this.svgFabChat || v == this.layoutBottom) {
                // 현재 선택된 사용자 리스트 패킷 만들기
                String selectUserIds = "";
                // Builds comma-joined ids and names from the strip in strip order, skipping
                // entries whose id is "USER_CNT_BUTTON_TYPE!". For u1/Kim and u2/Lee the ids
                // become "u1,u2". nSelectCount counts only the real entries.
                String selectUserNames = "";
                SelectedUserData userData = null;
                boolean isSelectedMe = false;
                int nSelectCount = 0;
                ArrayList<SelectedUserData> userlist = m_SelectedUserViewList.getUserList();
                for (int i = 0; i < userlist.size(); i++) {
                    userData = userlist.get(i);
                    if(userData.userId.equals("USER_CNT_BUTTON_TYPE!"))
                        continue;
                    if (!selectUserIds.equals("")) {
                        selectUserIds += ",";
                    }
                    selectUserIds += userData.userId;

                    if (!selectUserNames.equals("")) {
                        selectUserNames += ",";
                    }
                    selectUserNames += StringUtil.getNamePosition(userData.userName);

                    if (!selectUserIds.equals("")) {
                        if (StringUtil.isMe(userData.userId)) {
                            isSelectedMe = true;
                        }
                    }
                    // Counted before the own id is appended below, so openChat sees the same count
                    // for the same strip.
                    ++nSelectCount;
                }
                Log.d(TAG, "[OrgUserSearchActivity] onClick chatBtn SelectedUserId:" + selectUserIds);

                if (selectUserIds == null || selectUserIds.trim().equals("")) {
                    Toast.makeText(OrgUserSearchActivity.this, getString(R.string.talk_no_selected), Toast.LENGTH_SHORT).show();
                    return;
                }

                // In message mode without UseMyNote, or talk mode without UseMyChatting, a
                // selection made up only of yourself is refused with a mode-specific toast.
                if (((this.searchViewType == TYPE_MESSAGE && !BaseDefine.Use(R.string.UseMyNote)) || (this.searchViewType == TYPE_TALK && !BaseDefine.Use(R.string.UseMyChatting))) && isSelectedMe && nSelectCount == 1){
                    Toast.makeText(OrgUserSearchActivity.this, (this.searchViewType == TYPE_MESSAGE)?getString(R.string.cotact_yourself):getString(R.string.talk_yourself), Toast.LENGTH_SHORT).show();
                    return;
                }

                // 쪽지 일 경우에는 바로 리턴 함.
                if (this.searchViewType == TYPE_MESSAGE || this.searchViewType == TYPE_TALK) {
                    // Message and talk modes only return the raw ids and names to the caller, with
                    // RESULT_OK, and never add the own id.
                    Bundle bundle = new Bundle();
                    bundle.putString("userIds", selectUserIds);
                    bundle.putString("userNames", selectUserNames);

                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                    Log.d("ResultOk", "2");
                    return;
                }

                // 본인 포함 시키기.
                if (!isSelectedMe) {
                    // Only the id list gets the own id here, because this string is only used for
                    // the re-invite check below; openChat rebuilds both lists itself.
                    selectUserIds += ",";
                    selectUserIds += BaseDefine.getMyId();
                }

                selectUserIds = StringUtil.arrange(selectUserIds);

                Log.d(TAG, "[OrgUserSearchActivity] selected userIds:" + selectUserIds + ", Old Room User Id:" + BaseDefine.currentRoomUserId + ", SearchType:" + TYPE_CHAT);

                // 재초대일경우에만..( 기초선택에 유저가 없을 경우에만)
                if (this.searchViewType == TYPE_CHAT) {
                    // Re-invite into an open room: if none of the selected ids is new compared
                    // with BaseDefine.currentRoomUserId, nothing is opened. For example, room
                    // "me,a" with only a selected yields no new id and a toast. Only element 0 is
                    // read, so passing the ids as names does no harm.
                    if(BaseDefine.currentRoomId != null){
                        if (getNewIdAndNames(selectUserIds, selectUserIds, BaseDefine.currentRoomUserId, BaseDefine.currentRoomUserName)[0].equals("")) {
                            Toast.makeText(OrgUserSearchActivity.this, getString(R.string.talk_no_selected), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }

                // openChat finishes the activity itself; the clearing steps after it still run
                // before the activity is torn down.
                openChat();
                // 사용자 선택 클리어
                initSelectBox();
                hideKeyboard();
                Message msg = searchHandler.obtainMessage(MessageDefine.MSG_CLEARITEM, null);
                searchHandler.sendMessage(msg);
            } else if (v == this.svgClose) {
                // Chat and selectuser modes cancel. Organization mode returns whatever is selected
                // and resets the search tab. The other modes clear and finish after 200 ms through
                // MSG_ACTIVITY_FINISH.
                if (this.searchViewType == TYPE_CHAT) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else if (this.searchViewType == TYPE_SELECT_USER) {
                    setResult(RESULT_CANCELED);
                    finish();
                }else if (this.searchViewType == TYPE_ORGANIZATION) {
                    // getSelectedUserString gives ids at index 0 and names at index 1, the same
                    // layout the result bundle keys expect.
                    String[] selectedUser = m_SelectedUserViewList.getSelectedUserString();

                    Bundle bundle = new Bundle();
                    bundle.putString("userIds", selectedUser[0]);
                    bundle.putString("userNames", selectedUser[1]);

                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    ServiceBinder.sendMessageToViews(MessageDefine.MSG_SEARCHTAB_INIT, null, 0, 0);
                    finish();
                }else {
                    // The clear goes through the handler, and the finish is delayed, so the clear
                    // is handled before the activity closes.
                    Message msg = searchHandler.obtainMessage(MessageDefine.MSG_CLEARITEM, null);
                    searchHandler.sendMessage(msg);

                    initSelectBox();
                    hideKeyboard();
                    searchHandler.sendEmptyMessageDelayed(MessageDefine.MSG_ACTIVITY_FINISH, 200L);
                }
            } else if (v == this.btn_search_delete) {
                // setText fires onTextChanged, which sets INVISIBLE; the next line then sets GONE.
                edit.setText("");
                btn_search_delete.setVisibility(View.GONE);

                // The recent-keyword panel comes back only when no user is selected, so a
                // selection in progress stays on screen.
                if(m_SelectedUserViewList == null || m_SelectedUserViewList.getUserList().size() <= 0) {
                    Log.d("AtSmart", "OrgUserSearchActivity click keyword delete, selected user size 0");
                    showRecentsSearchView(false);
                } else {
                    Log.d("AtSmart", "OrgUserSearchActivity click keyword delete, selected user exists");
                }

            } else if (v == this.svgSearch || v.equals(this.btnSearch)) {
                // While the button shows the resultString label it works as confirm, returning
                // ids, names and any "key"; otherwise it runs a checked search.
                if (this.resultString != null && btnSearch.getText().equals(this.resultString)) {
                    String[] selectedUser = m_SelectedUserViewList.getSelectedUserString();

                    Bundle bundle = new Bundle();
                    bundle.putString("userIds", selectedUser[0]);
                    bundle.putString("userNames", selectedUser[1]);
                    if(this.returnString != null)
                        bundle.putString("key", this.returnString);

                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    Log.d("ResultOk", "4");
                    finish();
                } else {
                    searchStarts();
                    hideKeyboard();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }


    /**
     * Empties the keyword and the result list; the selected-user strip is not touched.
     */
    public void initSelectBox() {
        try {
            edit.setText("");
            result.clear();
            result.notifyDataSetChanged();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Hides the soft keyboard for the keyword box and drops its focus.
     */
    public void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            // Without a window token the view is not attached, so hiding is skipped and focus is
            // kept.
            if (edit.getWindowToken() != null) {
                imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
                edit.clearFocus();
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Opens a chat with the strip's users plus yourself. In chat mode it extends or converts the
     * current room; in other modes it opens a one-to-one or new group room. It always tries to
     * finish at the end.
     */
    public void openChat() {
        boolean isSelectedMe = false;
        String selectUserIds = "";
        String selectUserNames = "";
        SelectedUserData userData = null;
        int nSelectCount = 0;
        String userIds;
        String userNames;
        try {
            Log.d(TAG, "[OrgUserSearchActivity] ############ openChat ############");
            // Same list building as in onClick, but kept separate. Each name goes through
            // getNamePosition so names match the format used for preselected users.
            ArrayList<SelectedUserData> userlist = m_SelectedUserViewList.getUserList();
            for (int i = 0; i < userlist.size(); i++) {
                userData = userlist.get(i);
                if(userData.userId.equals("USER_CNT_BUTTON_TYPE!"))
                    continue;

                if (!selectUserIds.equals("")) {
                    selectUserIds += ",";
                }
                selectUserIds += userData.userId;

                if (!selectUserNames.equals("")) {
                    selectUserNames += ",";
                }
                selectUserNames += StringUtil.getNamePosition(userData.userName);

                if (!selectUserIds.equals("")) {
                    if (StringUtil.isMe(userData.userId)) {
                        isSelectedMe = true;
                    }
                }
                ++nSelectCount;
            }

            Log.d(TAG, "[OrgUserSearchActivity] openChat nowSelectedUserId:" + selectUserIds + ", nowSelectedUserName:" + selectUserNames);
            Log.d(TAG, "[OrgUserSearchActivity] openChat nowSelectedUserId isMe:" + isSelectedMe + ", userId:" + selectUserIds);

            // 본인 포함 시키기.
            if (!isSelectedMe) {
                // Ids and names both get the own entry so their positions stay paired for the two
                // StringUtil calls that follow.
                selectUserIds += ",";
                selectUserNames += ",";
                selectUserIds += BaseDefine.getMyId();
                selectUserNames += StringUtil.getNamePosition(BaseDefine.getMyName());
            }
            // userNames is derived from the raw names together with the raw id order, so both
            // lists can come out in the same order.
            userIds = StringUtil.arrange(selectUserIds);
            userNames = StringUtil.arrangeNamesByIds(selectUserNames, selectUserIds);
        } catch (Exception e) {
            // If the lists cannot be built, the method returns without touching rooms and without
            // finishing.
            Log.e(TAG, e.getMessage(), e);
            return;
        }

        try {
            String roomId = "";

            // Chat mode works on the room recorded in BaseDefine.currentRoomId,
            // BaseDefine.currentRoomUserId and BaseDefine.currentRoomUserName; each path below
            // resets all three to "".
            if (this.searchViewType == TYPE_CHAT) {
                int userCount = StringUtil.getChatRoomCount(BaseDefine.currentRoomUserName);
                Log.d(TAG, "[OrgUserSearchActivity] openChat user count:" + userCount + ", roomId:" + BaseDefine.currentRoomId);

                // A room whose name list counts more than 2 is extended in place: only members not
                // already in it are announced.
                if (userCount > 2) {
                    // getNewIdAndNames keeps entries of userIds absent from the room's ids; for
                    // room "me,a" and selection "a,b,me" this yields "b" with its name.
                    String[] newMemberData = getNewIdAndNames(userIds, userNames, BaseDefine.currentRoomUserId, BaseDefine.currentRoomUserName);
                    String newUserNames = newMemberData[1];
                    String newUserIds = newMemberData[0];

                    String[] splitText1 = newUserNames.split(",");
                    String[] splitText2 = newUserIds.split(",");
                    String curRoomId = BaseDefine.currentRoomId;
                    String currentRoomName = StringUtil.makeString(splitText2) + "#" + StringUtil.makeString(splitText1);
                    String curDateTime = "" + StringUtil.getNowDateTime();
                    String contentId = BaseDefine.getMyId() + "_" + curDateTime;

                    Log.d(TAG, "[OrgUserSearchActivity] openChat Group Room User Add USER_ID:" + userIds + ", USER_NAME:" + userNames);
                    ArrayList<ArrayList<String>> ret = Database.instance().selectChatRoomInfo(curRoomId);
                    if (ret != null && ret.size() > 0) {
                        // Row 0 of the room info holds the existing-message flag at column 6 and
                        // the room name at column 7.
                        String existMessage = ret.get(0).get(6);

                        // The ROOM_IN packet is sent only while the room's column-6 flag is not
                        // "Y"; the member list is updated either way.
                        if (!existMessage.equals("Y")) {
                            Log.d(TAG, "check addUser1");
                            sendChatRoomIn(newUserIds, newUserNames, contentId, BaseDefine.currentRoomId, BaseDefine.currentRoomUserId, BaseDefine.currentRoomUserName, "[ROOM_IN]", ret.get(0).get(7));
                        }

                        // The local member list is replaced with the full arranged lists, and open
                        // views are told to open the room and refresh room info.
                        Database.instance().updateChatRoomUsers(curRoomId, userIds, userNames, existMessage);
                        String[] paramData = { curRoomId, userIds, userNames };
                        ServiceBinder.sendMessageToViews(MessageDefine.MSG_OPEN_TALK, paramData, 0, 0);
                        ServiceBinder.sendMessageToViews(MessageDefine.MSG_UPDATE_ROOMINFO, null, 0, 0);
                    }

                    BaseDefine.currentRoomId = "";
                    BaseDefine.currentRoomUserId = "";
                    BaseDefine.currentRoomUserName = "";
                } else {
                    // 1:1에서 대화조 전환 시 다른 메시지 없을 일 경우
                    boolean outMessageExist = BaseDefine.currentRoomId.startsWith("GROUP_");
                    // With 2 or fewer members, a room id starting with "GROUP_" is kept and gets
                    // the new members; any other room id leads to a new group room instead.
                    Log.d(TAG, "[OrgUserSearchActivity] openChat userCount 2 outMessage exist:" + outMessageExist);
                    if (outMessageExist) {
                        String[] newMemberData = getNewIdAndNames(userIds, userNames, BaseDefine.currentRoomUserId, BaseDefine.currentRoomUserName);
                        String newUserNames = newMemberData[1];
                        String newUserIds = newMemberData[0];

                        String[] splitText1 = newUserNames.split(",");
                        String[] splitText2 = newUserIds.split(",");
                        String curRoomId = BaseDefine.currentRoomId;
                        String currentRoomName = StringUtil.makeString(splitText2) + "#" + StringUtil.makeString(splitText1);
                        String curDateTime = StringUtil.getNowDateTime();
                        String inviteMessage;
                        // The invite text names the inviter only when getUseRoominInvitedUserName
                        // is set; sendChatRoomIn makes the same choice between name and nickname.
                        if (BaseDefine.getUseRoominInvitedUserName()) {
                            inviteMessage = BaseDefine.getMyName() + "님 초대로 " + newUserNames + getString(R.string.gsInMessage);
                        } else {
                            inviteMessage = newUserNames + getString(R.string.gsInMessage);
                        }
                        String contentId = BaseDefine.getMyId() + "_" + curDateTime;
                        // The invite line is stored locally first, and the id it returns is used
                        // as the content id of the ROOM_IN packet, tying the packet to that line.
                        String inviteChatId = Database.instance().insertChatContent(contentId, BaseDefine.currentRoomId, BaseDefine.getMyId(), BaseDefine.getMyName(), BaseDefine.getMyNickName(), curDateTime, inviteMessage, true, true, StringUtil.getCountryCode(), StringUtil.getMyTimeZoneString());
                        Log.d(TAG, "[OrgUserSearchActivity] openChat userCount 2 RoomId:" + curRoomId + ", USER_ID:" + userIds + ", USER_NAME:" + userNames);
                        ArrayList<ArrayList<String>> ret = Database.instance().selectChatRoomInfo(curRoomId);
                        if (ret != null && ret.size() > 0) {
                            String existMessage = ret.get(0).get(6);

                            if (!existMessage.equals("Y")) {
                                sendChatRoomIn(newUserIds, newUserNames, inviteChatId, BaseDefine.currentRoomId, BaseDefine.currentRoomUserId, BaseDefine.currentRoomUserName, "[ROOM_IN]", ret.get(0).get(7));
                            }

                            Database.instance().updateChatRoomUsers(BaseDefine.currentRoomId, userIds, userNames, existMessage);
                            String[] paramData = { BaseDefine.currentRoomId, userIds, userNames };
                            ServiceBinder.sendMessageToViews(MessageDefine.MSG_OPEN_TALK, paramData, 0, 0);
                            ServiceBinder.sendMessageToViews(MessageDefine.MSG_UPDATE_ROOMINFO, null, 0, 0);
                        }

                        BaseDefine.currentRoomId = "";
                        BaseDefine.currentRoomUserId = "";
                        BaseDefine.currentRoomUserName = "";
                    } else {
                        // The new group id is "GROUP_" plus the current date-time string, and the
                        // room row is inserted only when that id is not stored yet.
                        roomId = "GROUP_" + StringUtil.getNowDateTime();
                        // The three room globals are cleared only after this lookup and insert.
                        int exist = Database.instance().selectChatRoomInfo(roomId).size();
                        if (exist == 0) {
                            Database.instance().insertChatRoomInfo(roomId, userIds, userNames, StringUtil.getNowDateTime(), getString(R.string.newRoom));
                        }
                        BaseDefine.currentRoomId = "";
                        BaseDefine.currentRoomUserId = "";
                        BaseDefine.currentRoomUserName = "";

                        String[] roomData = { roomId, userIds, userNames };
                        ServiceBinder.sendMessageToViews(MessageDefine.MSG_OPEN_TALK, roomData, 0, 0);
                    }
                }
            } else {
                // nSelectCount was taken before the own id was added. Yourself plus one other (2)
                // and one other without yourself (1) both give a pair room whose id is the
                // arranged ids with commas turned into underscores, for example "a,b" to "a_b";
                // larger selections get a new "GROUP_" id.
                if (isSelectedMe && nSelectCount == 2) {
                    roomId = userIds.replace(",", "_");
                } else if (nSelectCount > 1) {
                    roomId = "GROUP_" + StringUtil.getNowDateTime();
                } else {
                    roomId = userIds.replace(",", "_");
                }

                BaseDefine.currentRoomId = "";
                BaseDefine.currentRoomUserId = "";
                BaseDefine.currentRoomUserName = "";

                // A room row is inserted only when none exists for this id, so reopening a pair
                // room keeps its stored data.
                int exist = Database.instance().selectChatRoomInfo(roomId).size();
                if (exist == 0) {
                    // 채팅룸 정보 저장하기...
                    Database.instance().insertChatRoomInfo(roomId, userIds, userNames, StringUtil.getNowDateTime(), getString(R.string.newRoom));
                }

                String[] paramData = { roomId, userIds, userNames };
                ServiceBinder.sendMessageToViews(MessageDefine.MSG_OPEN_TALK, paramData, 0, 0);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        // Runs even when the room step above failed, so the screen always clears and closes once
        // the lists were built.
        try {
            clear();
            finish();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Builds the room-in packet as "ids\tnames\tinviter\tcurUserId\troomId", then curUserId,
     * curUserName and contentId, each on its own line. A last line holds {"RoomName":...}, a
     * timestamp and messageType, separated by tabs. Both callers pass "[ROOM_IN]" as messageType.
     */
    public void sendChatRoomIn(String inUserIds, String inUserNames, String contentId, String roomId, String curUserId, String curUserName, String messageType, String curRoomName) {
        try {
            StringBuffer packet = new StringBuffer();

            packet.append(inUserIds);
            packet.append("\t");

            packet.append(inUserNames);
            packet.append("\t");
            // Picks the inviter field: the real name when getUseRoominInvitedUserName is set,
            // otherwise the nickname.
            if (BaseDefine.getUseRoominInvitedUserName()) {
                packet.append(BaseDefine.getMyName());
            } else {
                packet.append(BaseDefine.getMyNickName());
            }
            packet.append("\t");
            packet.append(curUserId);

            packet.append("\t");
            packet.append(roomId);
            packet.append("\n");
            packet.append(curUserId);
            packet.append("\n");
            packet.append(curUserName);
            packet.append("\n");
            packet.append(contentId);
            String currentRoomName = "";
            // A null room name is sent as an empty string, so the JSON object always has a
            // "RoomName" key.
            if (curRoomName != null) {
                currentRoomName = curRoomName;
            }

            // Appending the JSONObject writes its toString form, for example {"RoomName":"Team"}.
            JSONObject obj = new JSONObject();
            obj.put("RoomName", currentRoomName);

            String stamp = StringUtil.getNowDateTime();
            packet.append("\n");
            packet.append(obj);
            packet.append("\t");
            packet.append(stamp);
            packet.append("\t");
            packet.append(messageType);

            // The service gets a two-element array: the content id first, then the whole packet.
            String[] sendMsg = {contentId, packet.toString()};
            binder.sendMessageToService(MessageDefine.MSG_SEND_TALK_TO_SERVER, sendMsg, 0, 0);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Returns [ids, names] for every id in newIds that is not in oldIds, taking the name at the
     * same index in newNames. For new "a,b,c", names "A,B,C" and old "a" it returns ["b,c",
     * "B,C"]; when nothing is new both are "". newNames must have at least as many comma-separated
     * entries as newIds.
     */
    public String[] getNewIdAndNames(String newIds, String newNames, String oldIds, String oldNames) {
        String newIdTemp[] = newIds.split(",");
        String userNameTemp[] = newNames.split(",");
        String oldIdTemp[] = oldIds.split(",");
        String retIds = "";
        String retNames = "";
        for (int i = 0; i < newIdTemp.length; i++) {
            // Exact string comparison, so ids differing only in spaces or case count as new.
            if (!isExist(newIdTemp[i], oldIdTemp)) {
                if (!retIds.equals("")) {
                    retIds += ",";
                    retNames += ",";
                }
                retIds += newIdTemp[i];
                retNames += userNameTemp[i];
            }
        }

        return new String[] { retIds, retNames };
    }

    /**
     * Linear, case-sensitive scan; true on the first exact match.
     */
    protected boolean isExist(String ids, String[] splitTemp) {
        for (int i = 0; i < splitTemp.length; i++) {
            if (splitTemp[i].equals(ids)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Lists ids of newIds missing from oldIds, but only when newIds is longer; otherwise "".
     * Scanning runs from the end, so new [a,b,c] against old [a] gives "c,b".
     */
    public String getOtherUserId(String[] newIds, String[] oldIds) {
        String ret = "";

        if (newIds.length > oldIds.length) {

            for (int i = newIds.length - 1; i >= 0; i--) {
                boolean bFound = false;
                for (int j = oldIds.length - 1; j >= 0; j--) {
                    if (newIds[i].equals(oldIds[j])) {
                        bFound = true;
                        break;
                    }
                }

                if (!bFound) {
                    if (!ret.equals("")) {
                        ret += ",";
                    }
                    ret += newIds[i];
                }
            }
        }
        return ret;
    }

    /**
     * Same rule as getOtherUserId for names, except every missing name is followed by a comma, the
     * last one included: new [A,B,C] against old [A] gives "C,B,".
     */
    public String getOtherUserName(String[] newUserNames, String[] oldUserNames) {
        String ret = "";

        if (newUserNames.length > oldUserNames.length) {

            for (int i = newUserNames.length - 1; i >= 0; i--) {
                boolean bFound = false;
                for (int j = oldUserNames.length - 1; j >= 0; j--) {
                    if (newUserNames[i].equals(oldUserNames[j])) {
                        bFound = true;
                        break;
                    }
                }

                if (!bFound) {
                    ret += newUserNames[i] + ",";
                }
            }
        }
        return ret;
    }

    protected void makeToast(String msg, int time) {
        Toast.makeText(this, msg, time).show();
    }

    /**
     * Sizes the keyword list at 52 dp per row for up to 7 rows and caps it at 364 dp beyond that,
     * so longer lists scroll. Each row is converted and truncated to pixels separately; at density
     * 3, three rows give 468 px. Zero rows give height 0.
     */
    public void setListViewHeightBasedOnChildren(int itemCount) {
        ViewGroup.LayoutParams params = recyclerView.getLayoutParams();



        int totalHeight = 0;

        if(itemCount > 7) {
            totalHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 364, getResources().getDisplayMetrics());
        } else {
            for (int i = 0; i < itemCount; i++) {
                totalHeight += (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, getResources().getDisplayMetrics());
            }
        }
        params.height = totalHeight;

        Log.d("AtSmart", "OrgUserSearchActivity setListViewHeightBasedOnChildren calc height:"+totalHeight);

        recyclerView.setLayoutParams(params);
        recyclerView.requestLayout();
    }

    /**
     * Adapter for the recent keywords. The handler clears and refills items directly, then calls
     * notifyDataSetChanged.
     */
    public class RecentsSearchAdapter extends RecyclerView.Adapter<RecentsSearchAdapter.ViewHolder> {
        /**
         * Starts empty and is filled only by the MSG_RECENTS_SEARCH_LIST branch.
         */
        ArrayList<RecentsSearchData> items = new ArrayList<>();

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.recents_search_item, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            RecentsSearchData item = items.get(position);
            holder.setItem(item);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void addItem(RecentsSearchData item) {
            items.add(item);
        }

        /**
         * Replaces the list reference instead of copying, so later changes to the caller's list
         * show up here.
         */
        public void setItems(ArrayList<RecentsSearchData> items) {
            this.items = items;
        }

        /**
         * Returns null only when the list itself is null; an index out of range still throws.
         */
        public RecentsSearchData getItem(int position) {
            return items != null ? items.get(position) : null;
        }

        public void setItem(int position, RecentsSearchData item) {
            items.set(position, item);
        }

        /**
         * Listeners are set once per holder and read the row from the view tag, so they stay right
         * after the view is recycled for another keyword.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvKeyword;
            TextView tvDate;
            Button btnDelete;

            public ViewHolder(View itemView) {
                super(itemView);

                tvKeyword = itemView.findViewById(R.id.recents_search_keyword);
                tvDate = itemView.findViewById(R.id.recents_search_date);
                btnDelete = itemView.findViewById(R.id.recents_delete);

                // Tapping a keyword puts it in the box, hides the panel and runs the checked
                // search, exactly as if it had been typed.
                tvKeyword.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RecentsSearchData item = (RecentsSearchData) v.getTag();
                        String keyword = item.getKeyword();
                        // Rows with a missing or empty keyword are ignored.
                        if (keyword == null || keyword.isEmpty()) {
                            return;
                        }

                        edit.setText(keyword);

                        // 팝업창 닫기
                        hideRecentsSearchView();

                        // 검색 시작 후 키보드 내림
                        searchStarts();
                        hideKeyboard();
                    }
                });

                // Deletes the stored keyword, then reloads the list after 200 ms. If nothing is
                // left, the reload redraws the panel into its empty state.
                btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Database db = Database.instance();
                        RecentsSearchData item = (RecentsSearchData) v.getTag();
                        Log.d("AtSmart", "RecentsSearchData delete click keyword:" + item.getKeyword() + ", date:" + item.getDate());
                        // Deletion matches by keyword, so every stored row with this text goes,
                        // whatever its date.
                        db.deleteRecentsByKeyword(item.getKeyword());
                        searchHandler.sendEmptyMessageDelayed(MessageDefine.MSG_RECENTS_SEARCH_LIST, 200);

                    }
                });
            }

            /**
             * Both clickable views get the bound item as their tag, which is how the click
             * listeners find their row.
             */
            public void setItem(RecentsSearchData item) {
                tvKeyword.setText(item.getKeyword());
                tvKeyword.setTag(item);
                btnDelete.setTag(item);
                tvDate.setText(StringUtil.getYMDByRecentsSearch(item.getDate()));

                Log.d("AtSmart", "RecentsSearchData setItem keyword:" + item.getKeyword() + ", date:" + item.getDate());
            }
        }
    }

    /**
     * Handles everything on the main looper, so the result adapter, userArray and views are only
     * touched from the UI thread.
     */
    public Handler searchHandler = new Handler(Looper.getMainLooper()) {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            try {
                String text = "";
                // A row from the service. Index 0 is the user id, index 8 goes into
                // BaseDefine.searchMobileOn, and index 9 into BaseDefine.searchUcOn when
                // usePhoneState is set and present. A row with fewer than 9 fields throws and is
                // logged.
                if (msg.what == MessageDefine.MSG_USER) {
                    ArrayList<String> onUser = (ArrayList<String>) msg.obj;
                    for (int i = 0; i < onUser.size(); i++)
                        text += "[" + onUser.get(i) + "]";
                    Log.d("GroupSearchActivity", "onUser : " + text);
                    BaseDefine.searchMobileOn.put(onUser.get(0), onUser.get(8));
                    if (BaseDefine.Use(R.string.usePhoneState) && onUser.size() > 9)
                        BaseDefine.searchUcOn.put(onUser.get(0), onUser.get(9));

                    // Rows arriving after the user has changed the keyword are dropped. Kept rows
                    // get sKey appended as their last element.
                    if (edit.getText().toString().trim().equals(sKey)) {
                        onUser.add(sKey);
                        userArray.add(onUser);
                    }
                } else if (msg.what == MessageDefine.MSG_ADD_SEARCH) {
                    // Posted for each sorted row by MSG_SEARCHEND; adds one row to the visible
                    // result list.
                    ArrayList<String> onUser = (ArrayList<String>) msg.obj;
                    Log.d("GroupSearchActivity", "MSG_ADD_SEARCH : " + onUser.size());
                    // 마지막 항목은 검색 당시의 키워드
                    String searchKeyword = onUser.get(onUser.size() - 1);
                    // Checked again because the keyword may change between MSG_SEARCHEND and this
                    // message.
                    if (!edit.getText().toString().trim().equals(searchKeyword))
                        return;
                    onUser.remove(onUser.size() - 1);
                    String extra = "";
                    if (onUser.size() > 5)
                        extra = onUser.get(6);
                    // Ids that contain BaseDefine.g_ConcurrentIdSeparator are never listed.
                    if (onUser.get(0).contains(BaseDefine.g_ConcurrentIdSeparator))
                        return;
                    // A row whose id is already in the list is skipped, so repeated rows show
                    // once.
                    for (int i = 0; i < result.getCount(); i++) {
                        if (result.getItem(i).id != null)
                            if (result.getItem(i).id.equals(onUser.get(0)))
                                return;
                    }
                    // Maps the fields to the row data: id 0, name 1, field 3, the number parsed
                    // from field 2, extra, and the number parsed from field 8; a non-numeric field
                    // throws and the row is lost.
                    result.add(new OrgUserSearchResultData(onUser.get(0), onUser.get(1), onUser.get(3), Integer.parseInt(onUser.get(2)), extra, Integer.parseInt(onUser.get(8))));
                } else if (msg.what == MessageDefine.MSG_ICON) {
                    ArrayList<String> iconData = (ArrayList<String>) msg.obj;
                    setIcon(iconData.get(0), Integer.parseInt(iconData.get(1)));
                } else if (msg.what == MessageDefine.MSG_NICK) {
                    String[] idAndNick = (String[]) msg.obj;
                    setNick(idAndNick[0], idAndNick[1]);
                } else if (msg.what == MessageDefine.MSG_CLEARITEM) {
                    clear();
                } else if (msg.what == MessageDefine.MSG_SEARCHSTART) {
                    // Only one progress dialog at a time; customDialog(true) also arms the
                    // 11-second MSG_NOT_NETWORK timeout.
                    if (customProgressDialog == null)
                        customDialog(true);
                } else if (msg.what == MessageDefine.MSG_NOT_NETWORK) {
                    // Acts only while the dialog is showing, so a timeout that fires after
                    // MSG_SEARCHEND has dismissed it does nothing.
                    if (customProgressDialog != null && customProgressDialog.isShowing()) {
                        customDialog(false);
                        makeToast(getString(R.string.socket_fail_msg), Toast.LENGTH_SHORT);
                    }
                } else if (msg.what == MessageDefine.MSG_SEARCHEND) {
                    // End of results: sort the buffered rows, post them for display, drop the
                    // progress dialog, and show no_result when none arrived.
                    Log.d("GroupSearchActivity", "SearchEnd : " + userArray.size());
                    int rowCount = userArray.size();
                    // 이름(4번째 항목) 기준 정렬
                    for (int pass = 0; pass < rowCount - 1; pass++) {
                        for (int j = 0; j < rowCount - pass - 1; j++) {
                            // Bubble sort on field 3 with String.compareTo, so order is
                            // case-sensitive by character code. "Lee","Kim" is swapped to
                            // "Kim","Lee".
                            if (userArray.get(j).get(3).compareTo(userArray.get(j + 1).get(3)) > 0) {
                                ArrayList<String> row = userArray.get(j);
                                userArray.set(j, userArray.get(j + 1));
                                userArray.set(j + 1, row);
                            }
                        }
                    }
                    // Posting keeps the sorted order, because the main looper handles messages
                    // first in, first out; the rows are added after this branch returns.
                    for (ArrayList row : userArray) {
                        Message addMsg = searchHandler.obtainMessage(MessageDefine.MSG_ADD_SEARCH, row);
                        searchHandler.sendMessage(addMsg);
                    }
                    userArray.clear();
                    ServiceBinder.sendMessageToViews(MessageDefine.MSG_SHOW_PROGRESS, null, 0, 0);
                    // This refresh runs before the posted rows are added.
                    result.notifyDataSetChanged();
                    if (customProgressDialog != null && customProgressDialog.isShowing())
                        customDialog(false);
                    // rowCount was taken before userArray was cleared, so it still holds the
                    // number of rows received.
                    if (rowCount == 0)
                        try {
                            no_result.setVisibility(View.VISIBLE);
                        } catch (Exception exception) {
                            Log.e("GroupSearchActivity", exception.getMessage(), exception);
                        }
                } else if (msg.what == MessageDefine.MSG_SELECTCHANGED) {
                    // Refreshes row check marks, then sets the bottom bar.
                    result.notifyDataSetChanged();
                    // If the only entry left is "USER_CNT_BUTTON_TYPE!", the strip is emptied. The
                    // bar shows only with more than one entry outside organization mode.
                    if(m_SelectedUserViewList.getCount() == 1 && m_SelectedUserViewList.getUser(0).userId.equals("USER_CNT_BUTTON_TYPE!")) {
                        m_SelectedUserViewList.removeAllUser();
                        if (layoutBottom != null)
                            layoutBottom.setVisibility(View.GONE);
                    } else if(m_SelectedUserViewList.getCount() > 1 && searchViewType != TYPE_ORGANIZATION) {
                        if (layoutBottom != null)
                            layoutBottom.setVisibility(View.VISIBLE);
                    } else {
                        if (layoutBottom != null)
                            layoutBottom.setVisibility(View.GONE);
                    }
                } else if (msg.what == MessageDefine.MSG_ACTIVITY_FINISH) {
                    // The delayed finish posted by svgClose when no mode applies.
                    finish();
                } else if (msg.what == MessageDefine.MSG_HIDE_PROGRESS) {
                    if (customProgressDialog != null && customProgressDialog.isShowing())
                        customDialog(false);
                } else if (msg.what == MessageDefine.MSG_SEARCH_MAX_CNT) {
                    // [COUNT] in the template is filled with the count sent by the service, or
                    // with "200" when none is sent.
                    text = (String) msg.obj;
                    if (text != null) {
                        String template = getString(R.string.searchCountLimitOver);
                        text = template.replace("[COUNT]", text);
                        makeToast(text, Toast.LENGTH_SHORT);
                    } else {
                        String template = getString(R.string.searchCountLimitOver).replace("[COUNT]", "200");
                        makeToast(template, Toast.LENGTH_SHORT);
                    }
                } else if (msg.what == MessageDefine.MSG_DELETE_ALL) {
                    // Empties the strip, then lets MSG_SELECTCHANGED set the bottom bar for the
                    // empty state.
                    if(m_SelectedUserViewList != null)
                        m_SelectedUserViewList.removeAllUser();
                    searchHandler.sendEmptyMessage(MessageDefine.MSG_SELECTCHANGED);
                }
                // 최근 검색어 _ 리스트 갱신
                else if (msg.what == MessageDefine.MSG_POPUP) {
                    Log.d("AtSmart", "OrgUserSearchActivity handler MSG_POPUP");

                    // Reached from the turn-off dialog. Writes "N", so the panel redraws in its
                    // disabled state and searchBroadcast stops saving.
                    Database.instance().updateConfig("USE_SEARCH_RECENTS_SAVE", "N");
                    showRecentsSearchView(false);
                } else if (msg.what == MessageDefine.MSG_MESSAGE_DELETE) {
                    Log.d("AtSmart", "OrgUserSearchActivity handler MSG_MESSAGE_DELETE");

                    Database db = Database.instance();
                    // Reached from the delete-all dialog; true makes the panel show the empty
                    // message without reading the config.
                    db.deleteRecentsAll();

                    showRecentsSearchView(true);
                } else if (msg.what == MessageDefine.MSG_RECENTS_SEARCH_LIST) {
                    if (adapter != null) {
                        // Reloads from the database: field 0 of each row is the keyword and field
                        // 1 its date.
                        adapter.items.clear();
                        Database db = Database.instance();
                        ArrayList<ArrayList<String>> list = db.selectRecents();
                        if (list != null && list.size() > 0) {
                            for (ArrayList<String> item : list) {
                                String keyword = item.get(0);
                                String date = item.get(1);
                                adapter.addItem(new RecentsSearchData(keyword, date, ""));
                                Log.d("AtSmart", "OrgUserSearchActivity handler MSG_RECENTS_SEARCH_LIST, getKeyword:" + keyword + ", getDate:" + date);
                            }
                            adapter.notifyDataSetChanged();
                            // List height follows the row count, capped by
                            // setListViewHeightBasedOnChildren.
                            setListViewHeightBasedOnChildren(list.size());
                        } else {
                            Log.d("AtSmart", "OrgUserSearchActivity handler MSG_RECENTS_SEARCH_LIST, list null");
                            adapter.notifyDataSetChanged();
                            // With nothing stored, the panel redraws into its empty state; that
                            // path does not post another reload, so no loop forms.
                            showRecentsSearchView(false);
                        }
                    } else {
                        Log.d("AtSmart", "OrgUserSearchActivity handler MSG_RECENTS_SEARCH_LIST, adapter null");
                    }
                }
                else {
                    super.handleMessage(msg);
                }
            } catch (Exception exception) {
                // Any exception in a branch is logged, and the rest of that branch is skipped.
                Log.e("GroupSearchActivity", exception.getMessage(), exception);
            }
        }
    };

    /**
     * Empties the result rows and hides the bottom bar; selections and the keyword stay.
     */
    public void clear() {
        result.clear();
        result.notifyDataSetChanged();

        if (layoutBottom != null)
            layoutBottom.setVisibility(View.GONE);
    }

    /**
     * Updates every row with this user id and refreshes the list only when some icon actually
     * changed.
     */
    public void setIcon(String userId, int icon) {
        try {
            boolean changed = false;
            for (int i = 0; i < result.getCount(); i++) {
                OrgUserSearchResultData orgUserSearchResultData = result.getItem(i);
                if (orgUserSearchResultData.id.equals(userId) && orgUserSearchResultData.icon != icon) {
                    orgUserSearchResultData.icon = icon;
                    changed = true;
                }
            }
            if (changed)
                result.notifyDataSetChanged();
        } catch (Exception exception) {
            Log.e("GroupSearchActivity", exception.getMessage(), exception);
        }
    }

    /**
     * Only rows that already have a nickname are updated, so a row with a null nickname never gets
     * one here.
     */
    public void setNick(String userId, String nickName) {
        boolean changed = false;
        for (int i = 0; i < result.getCount(); i++) {
            OrgUserSearchResultData orgUserSearchResultData = result.getItem(i);
            // The equality check avoids a refresh when the same nickname arrives again.
            if (orgUserSearchResultData.id.equals(userId) && orgUserSearchResultData.nickName != null &&
                    !orgUserSearchResultData.nickName.equals(nickName)) {
                orgUserSearchResultData.nickName = nickName;
                changed = true;
            }
        }
        if (changed)
            result.notifyDataSetChanged();
    }

    /**
     * A click right after a long press is swallowed. In multi-select the user is toggled;
     * otherwise organization mode asks the service for the user's details.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isItemLongClick) {
            isItemLongClick = false;
            return;
        }
        Log.d("MultiSelectTest", "isMultiSelectMode : " + isMultiSelectMode);

        if (isMultiSelectMode) {
            selectUser(result.getItem(position).id, result.getItem(position).name);
            return;
        }

        // Non-organization modes set multi-select in onCreate, so they normally take the branch
        // above.
        try {
            this.nowSelectedUserId = result.getItem(position).id;
            this.nowSelectedUserName = result.getItem(position).name;

            if (this.searchViewType == TYPE_ORGANIZATION) {
                Log.d("GroupSearchActivity", "OnItemClick : TAB_ORGANIZATION");
                // Detail request format: "USER_DETAIL", a tab, then the user id.
                String data = "USER_DETAIL\t" + nowSelectedUserId;
                binder.sendMessageToService(MessageDefine.MSG_SEND, data, 0, 0);
            } else {
                selectUser(this.nowSelectedUserId, this.nowSelectedUserName);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * A long press toggles the row and switches the list into multi-select. Returning false lets a
     * click follow, which isItemLongClick then ignores.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        this.nowSelectedUserId = result.getItem(position).id;
        this.nowSelectedUserName = result.getItem(position).name;

        selectUser(this.nowSelectedUserId, this.nowSelectedUserName);
        isItemLongClick = true;

        Log.d("isMultiSelectMode", "isMultiSelectMode = true2");
        isMultiSelectMode = true;
        result.setMultiSelectMode(true);

        return false;
    }

    /**
     * Toggles a user. Entries added as not editable, such as chat-mode preselected users, cannot
     * be removed here. New entries are always editable.
     */
    protected void selectUser(String id, String name) {
        if (m_SelectedUserViewList.isExist(id)) {
            if (m_SelectedUserViewList.isEditable(id))
                m_SelectedUserViewList.removeUser(id);
        } else {
            m_SelectedUserViewList.addUser(id, StringUtil.getNamePosition(name), true);
        }

        // The action buttons switch to their multi-user form only when more than one entry is in
        // the strip.
        if (m_UserActionView != null)
            m_UserActionView.ResetButtons(m_SelectedUserViewList.getCount() > 1);
    }

    /**
     * true creates and shows a new dim, non-cancelable progress dialog and restarts the timeout.
     * false dismisses it, and callers check first that it exists.
     */
    protected void customDialog(boolean show) {
        try {
            if (show) {
                // Each call makes a new dialog; MSG_SEARCHSTART only calls this when the field is
                // null.
                customProgressDialog = new CircleProgressDialog(this);
                customProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                customProgressDialog.setCancelable(false);
                customProgressDialog.show();
                WindowManager.LayoutParams layoutParams = customProgressDialog.getWindow().getAttributes();
                layoutParams.dimAmount = 0.1F;
                customProgressDialog.getWindow().setAttributes(layoutParams);
                customProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                // Any earlier pending timeout is removed, so only this dialog's 11-second timeout
                // applies.
                searchHandler.removeMessages(MessageDefine.MSG_NOT_NETWORK);
                searchHandler.sendEmptyMessageDelayed(MessageDefine.MSG_NOT_NETWORK, 11000L);
            } else {
                // Nulling the field lets the next MSG_SEARCHSTART create a fresh dialog.
                customProgressDialog.dismiss();
                customProgressDialog = null;
            }
        } catch (Exception exception) {
            Log.e("GroupSearchActivity", exception.getMessage(), exception);
        }
    }

    /**
     * Supplies UserActionView with the current selection as [ids, names].
     */
    public String[] onGetUser() {
        if(m_SelectedUserViewList == null)
            Log.d("AtSmart", "OrgUserSearchActivity m_SelectedUserViewList null");
        return m_SelectedUserViewList.getSelectedUserString();
    }

    /**
     * UserActionView closing its buttons empties the whole strip, which leads to onClearUser.
     */
    @Override
    public void CloseUserActionButtons() {
        m_SelectedUserViewList.removeAllUser();
    }

    /**
     * The strip changed, so check marks in the result rows are redrawn.
     */
    @Override
    public void onDeleteUser(String uid, boolean bUserView) {
        result.notifyDataSetChanged();
    }

    /**
     * After a user is added the result rows are redrawn, and btnSearch may become the confirm
     * button.
     */
    @Override
    public void onAddUser(String uid, boolean bUserView) {
        result.notifyDataSetChanged();
        // The relabel needs a passed resultString and at least one result row.
        if(btnSearch != null && result.getCount() > 0 && resultString != null){
            btnSearch.setText(resultString);
        }
        // In organization mode the action button appears, and the bottom margin view takes its
        // height so the two match.
        if(searchViewType == TYPE_ORGANIZATION) {
            m_UserActionButton.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) m_MarginView.getLayoutParams();
            params.height = m_UserActionButton.getLayoutParams().height;
            m_MarginView.setLayoutParams(params);
        }
    }

    /**
     * When the strip is emptied, organization mode leaves multi-select and hides the action button
     * with a zero margin; every mode relabels btnSearch as search, which turns its confirm branch
     * off.
     */
    @Override
    public void onClearUser() {
        Log.d("OnClearUser", "searchViewType : "+searchViewType);
        if(searchViewType == TYPE_ORGANIZATION) {
            isMultiSelectMode = false;
            result.setMultiSelectMode(false);
        }
        if(searchViewType == TYPE_ORGANIZATION) {
            m_UserActionButton.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) m_MarginView.getLayoutParams();
            params.height = 0;
            m_MarginView.setLayoutParams(params);
        }
        result.notifyDataSetChanged();
        // Restoring the label means the next tap on btnSearch searches again.
        btnSearch.setText(getString(R.string.search));
    }

    /* 
    최근검색어 화면 관련 
     */
    public void hideRecentsSearchView() {
        // Hidden when a search is sent or a stored keyword is picked, so the results list shows.
        recentsSearchLayout.setVisibility(View.GONE);
    }

    /**
     * Draws the panel in one of four states: everything deleted, saving off, saving on with stored
     * keywords, or saving on with none.
     */
    public void showRecentsSearchView(boolean recentDeleted) {

        recentsSearchLayout.setVisibility(View.VISIBLE);

        // After delete-all the message is shown without a config read, and the save title is left
        // as it was.
        if (recentDeleted) {
            Log.d("AtSmart", "OrgUserSearchActivity showRecentsSearchView delete all");
            recyclerView.setVisibility(View.GONE);
            tvRecentSaveDisableTitle.setVisibility(View.VISIBLE);
            tvRecentSaveDisableTitle.setText(getString(R.string.recents_search_empty_msg));
            return;
        }

        // 설정 상태에 따라 타이틀 동작 선언
        Database db = Database.instance();
        String status = db.selectConfig("USE_SEARCH_RECENTS_SAVE");
        // Only "N" counts as off; the list is hidden, delete-all disabled and recoloured, and the
        // title offers turning saving on.
        if (status.equals("N")) {
            // turn off 상태
            Log.d("AtSmart", "OrgUserSearchActivity showRecentsSearchView turn off");
            recyclerView.setVisibility(View.GONE);
            tvRecentDeleteAll.setEnabled(false);
            tvRecentDeleteAll.setTextColor(Color.parseColor("#aaaeb2"));
            tvRecentSaveDisableTitle.setVisibility(View.VISIBLE);
            tvRecentSaveTitle.setText(R.string.recents_save_turn_on_title);
            tvRecentSaveDisableTitle.setText(getString(R.string.recents_save_turn_off_content));
            return;
        }
        Log.d("AtSmart", "OrgUserSearchActivity showRecentsSearchView turn on");
        tvRecentSaveTitle.setText(R.string.recents_save_turn_off_title);

        // Any value other than "N", including "", takes the on path and reads the stored keywords.
        ArrayList<ArrayList<String>> list = db.selectRecents();
        if (list != null && list.size() > 0) { // 데이터 있는경우 : 쿼리 - DB 데이터 없으면 나머지 UI 전부 숨기기
            Log.d("AtSmart", "OrgUserSearchActivity showRecentsSearchView turn on, has data");
            recyclerView.setVisibility(View.VISIBLE);
            tvRecentSaveDisableTitle.setVisibility(View.GONE);
            tvRecentDeleteAll.setEnabled(true);
            tvRecentDeleteAll.setTextColor(Color.parseColor("#595959"));
            tvRecentSaveTitle.setText(R.string.recents_save_turn_off_title);
            // The list is filled by MSG_RECENTS_SEARCH_LIST after 200 ms, not here; that branch
            // also sizes the list.
            searchHandler.sendEmptyMessageDelayed(MessageDefine.MSG_RECENTS_SEARCH_LIST, 200);
        } else { // db에 데이터 없으면 UI 전부 숨기기
            Log.d("AtSmart", "OrgUserSearchActivity showRecentsSearchView turn on, no data");
            // With saving on but nothing stored, delete-all is disabled and the empty message is
            // shown.
            recyclerView.setVisibility(View.GONE);
            tvRecentDeleteAll.setEnabled(false);
            tvRecentDeleteAll.setTextColor(Color.parseColor("#aaaeb2"));
            tvRecentSaveDisableTitle.setVisibility(View.VISIBLE);
            tvRecentSaveDisableTitle.setText(getString(R.string.recents_search_empty_msg));
        }
    }
}
