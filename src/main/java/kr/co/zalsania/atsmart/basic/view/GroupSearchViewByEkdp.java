/*
 * Lets the user search the directory, collect people into a selected-users strip, and then either
 * open or extend a chat room or return the picks to the calling screen. Searches go out as a
 * tab-separated "am_request_search" local broadcast built from the keyword and the chosen field.
 * Results come back through the receiver registered in onCreate and fill resultAdapter, and
 * tapping a result toggles that person in selectedUsersView. The chat button then hands the
 * selection to openChat or back to the caller. The screen reads the shared room fields in
 * AppConfig (current room id, its ids and names, and the add-user flag) when it starts, and clears
 * them once a room is opened. onCreate registers the receiver and decodes the bitmaps, and
 * onDestroy releases both and clears the static references.
 */
package kr.co.zalsania.atsmart.basic.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

import kr.co.zalsania.atsmart.basic.ActivityHolder;
import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.AtSmartManager;
import kr.co.zalsania.atsmart.basic.MainActivity;
import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.atsmart.basic.control.DeleteUserListener;
import kr.co.zalsania.atsmart.basic.control.OnRecalcHeightListener;
import kr.co.zalsania.atsmart.basic.control.SelectedUser;
import kr.co.zalsania.atsmart.basic.control.SelectedUsersView;
import kr.co.zalsania.atsmart.basic.model.UserItem2;
import kr.co.zalsania.atsmart.basic.preference.ChatDatabase;
import kr.co.zalsania.atsmart.basic.store.LocalStore;
import kr.co.zalsania.atsmart.basic.subview.SearchResultAdapter;
import kr.co.zalsania.atsmart.basic.util.AttachmentUtil;
import kr.co.zalsania.atsmart.basic.util.LoadingDialog;
import kr.co.zalsania.atsmart.basic.util.SearchWorker;

import org.json.JSONObject;

/**
 * 대화 대상을 검색하여 선택하는 화면
 */
public class GroupSearchViewByEkdp extends BaseActivity2 implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, OnRecalcHeightListener, DeleteUserListener
{
    /**
     * Static handle to the live screen. onCreate sets it and onDestroy clears it, so it always
     * refers to the most recently created instance.
     */
    public static GroupSearchViewByEkdp instance = null;
    /**
     * Computed once in onCreate by getRoomDeleteState for AppConfig.currentRoomId: 501 when the
     * room row's flag column reads "Y", 502 for any other existing room, and 503 when no row is
     * found. The lock rules in onCreate and onItemClick switch on it.
     */
    public static int roomDeleteState = 0;
    Context appContext;

    public LayoutInflater 	inflater;
    /**
     * Status icons decoded from drawables in onCreate; onDestroy recycles each one and sets it to
     * null, so they can be read only while the activity lives.
     */
    public Bitmap             pcOnIcon;
    public Bitmap             pcAwayIcon;
    public Bitmap             pcOtherIcon;
    public Bitmap             pcCallIcon;
    public Bitmap             pcMeetingIcon;
    public Bitmap             pcOffIcon;
    public Bitmap             checkedBackground;
    public Bitmap             uncheckedBackground;
    public Bitmap             mobileOnIcon;
    public Bitmap             mobileOffIcon;
    public Bitmap 			  ucOnIcon;
    public Bitmap 			  ucOffIcon;
    public Bitmap 			  ucRingIcon = null;
    public Bitmap             statusMobileAway;
    public Bitmap             statusMobileCall;
    public Bitmap             statusMobileOther;
    public Bitmap             statusMobileMeeting;

    private final String    logTag   = "AtSmart";
    // 1: 조직도, 2: 대화, 3: 그룹대화, 4: 메세지
    private short           searchViewType = 0;

    private Button          exitButton;
    private Button          chatButton;
    private Button          searchTypeButton;
    /**
     * Non-null only while the popup is showing; every path that dismisses it also sets this back
     * to null.
     */
    private PopupWindow	    searchTypePopup = null;   // 검색어 타입 선택 팝업창
    /**
     * Filled with the popup's seven buttons when searchTypeButton is tapped, and set back to null
     * slot by slot wherever the popup closes. onClick relies on this when it compares the clicked
     * view against each slot.
     */
    private Button          searchTypeButtons[] = new Button[7]; // 팝업창내의 버튼들 배열
    /**
     * Labels in slot order name, part, id (or employee number), position, phone, mobile, job.
     * broadcastSearch maps the label shown on searchTypeButton back to its index here, and that
     * index is the numeric search type.
     */
    private final String    searchTypeNames[] = new String[7];   // 검색어 타입들의 문자열 배열
    private TextView        titleView;
    
    EditText			searchInput = null;

    private LocalStore        localStore;

    private ListView            resultListView = null;
    SearchResultAdapter	   		resultAdapter = null;
    public SelectedUsersView    selectedUsersView = null;

    private LinearLayout		selectedUserLayout;
    private SearchWorker		worker = null;
    
    /**
     * Set by onItemClick from the tapped result and read by the context menu actions. Those
     * actions clear the fields after use, so a second menu action without a new tap does nothing.
     */
    private String               selectedUserId;
    private String               selectedUserName;
    /**
     * Reset to 0 just before the phone-choice dialog opens, matching that dialog's initially
     * checked item.
     */
    int                          selectedPhoneIndex;
    private Button deleteButton;
    private Button searchButton;
    /**
     * Created empty in onCreate and cleared again by startSearch before each new request.
     */
    Vector<ArrayList<String>> searchResults;
    /**
     * True for the "message" and "chat" launch types. When it is true, or add-user mode is on,
     * onCreate preloads users from the intent extras.
     */
    private boolean             multiSelect = false;

    LoadingDialog				waitDialog = null;
    /**
     * Holds the text read from searchInput by the last broadcastSearch call.
     */
    String						searchKeyword = "";
    
    /**
     * The tab views are looked up only in the GROUP_NUUR_ layout branch and stay null otherwise.
     * In that case the tab branches in onClick are not entered, because a clicked view is never
     * null.
     */
    private Button				treeTabButton = null;
    private Button				searchTabButton = null;
    private LinearLayout		treeTabLayout = null;
    private LinearLayout		searchTabLayout = null;
    
    /**
     * Own user id, read once in onCreate; the lock rules use it to keep the user's own entry
     * unlocked.
     */
    String myUserId;

    private View.OnTouchListener searchInputTouchListener = new SearchInputTouchListener(this);

    /**
     * Bound to the main looper, so the numbered messages posted throughout this class run on the
     * UI thread after the current callback returns.
     */
    public Handler handler = new SearchHandler(this, Looper.getMainLooper());

    /**
     * Registered for the am_msg_* actions in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver searchReceiver = new SearchResultReceiver(this);

    /**
     * Posted 200 ms after the exit button is handled, so the queued reset messages are processed
     * before it.
     */
    private static final int MESSAGE_CLOSE_ACTIVITY = 135;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The static handles are set first so that later steps and other code can reach this
        // screen while it is still being built.
        instance = this;
        inflater = getLayoutInflater();
        appContext = getApplicationContext();
        myUserId = AppConfig.getMyUserId(appContext);

		writeLog("[GroupSearchViewByEkdp] ############ onCreate ############ ", 0);

		writeLog("[GroupSearchViewByEkdp] roomId:" + ""+AppConfig.currentRoomId+", addUserMode:"+AppConfig.isAddUserMode, 0);
		
        try
        {
        	// 액티비티 상태 변경을 위한 참조 
			MainActivity.instance = this;
			// The room state is read before the layout is built because the preload loop further
			// down switches on it.
			roomDeleteState = getRoomDeleteState();
			
			// 프로젝트 구분값에 따라 화면을 구성한다
			switch (21) {
			case 12: {
				// In GROUP_NUUR_ rooms this branch uses the tabbed layout with tree and search
				// tabs and the add-user title.
				if(AppConfig.currentRoomId.startsWith("GROUP_NUUR_")) {
					setContentView(R.layout.activity_search_view_by_ekdp);
					titleView = (TextView) findViewById(R.id.searchview_title);
					titleView.setTypeface(AppConfig.getTitleTypeface());
					titleView.setText(getString(R.string.chat_adduser));
					
					treeTabButton = (Button) findViewById(R.id.searchview_tree_tab);
					treeTabButton.setOnClickListener(this);
					
					searchTabButton = (Button) findViewById(R.id.searchview_search_tab);
					searchTabButton.setOnClickListener(this);
					
					treeTabLayout = (LinearLayout) findViewById(R.id.searchview_tree_tab_layout);
					searchTabLayout = (LinearLayout) findViewById(R.id.searchview_search_tab_layout);
										
					GroupPartView.initialize();
				} else {
					setContentView(R.layout.activity_search_view);
					titleView = (TextView) findViewById(R.id.searchview_title);
					titleView.setTypeface(AppConfig.getTitleTypeface());
					titleView.setText(getString(R.string.org_search));
				}
				break;
			}
			case 7: {
				setContentView(R.layout.activity_search_view);
				titleView = (TextView) findViewById(R.id.searchview_title);
				titleView.setTypeface(AppConfig.getTitleTypeface());
				titleView.setText(getString(R.string.army_org_search));
				break;
			}
			default: {
				setContentView(R.layout.activity_search_view);
				titleView = (TextView) findViewById(R.id.searchview_title);
				titleView.setTypeface(AppConfig.getTitleTypeface());
				titleView.setText(getString(R.string.org_search));
				break;
			}
			}

			exitButton = (Button) findViewById(R.id.searchview_exit);
			exitButton.setOnClickListener(this);
			exitButton.setTypeface(AppConfig.getTypeface());
			
			chatButton = (Button) findViewById(R.id.searchview_chat);
			chatButton.setTypeface(AppConfig.getTypeface());
			chatButton.setOnClickListener(this);
			// The chat button stays invisible unless a recognised launch type below reveals it
			// with a matching label.
			chatButton.setVisibility(View.INVISIBLE);
			searchTypeButton = (Button) findViewById(R.id.searchview_searchTypes);
			searchTypeButton.setOnClickListener(this);
			searchTypeButton.setTypeface(AppConfig.getTypeface());
			
			// 버전을 조회한다.
			AppConfig.serverVersion = ChatDatabase.getInstance(this).getConfig("SERVER_VERSION");
			// The server version is stored in AppConfig.serverVersion so other code can read it;
			// the result is logged for diagnosis.
			writeLog("[GroupSearchViewByEkdp] onCreate SERVER VERSION:" + AppConfig.serverVersion, 0);
			
			// 통합검색 가능 여부
			if(AppConfig.serverVersion == null || AppConfig.serverVersion.equals("") || !AttachmentUtil.isVersionSupported(AppConfig.appVersion, AppConfig.serverVersion))
			{
				// Integrated search is switched off when the stored server version is missing,
				// empty, or not supported for the app version. The field picker is then shown so
				// the user can choose which field to search. Otherwise integrated mode is on and
				// the picker is hidden.
				AppConfig.integratedSearchMode = false;
				searchTypeButton.setVisibility(View.VISIBLE);
			}
			else
			{
				AppConfig.integratedSearchMode = true;
				searchTypeButton.setVisibility(View.GONE);
			}
			pcOnIcon = BitmapFactory.decodeResource( getResources(), R.drawable.icon_pc_on );
			pcAwayIcon = BitmapFactory.decodeResource( getResources(), R.drawable.icon_pc_away );
			pcOtherIcon = BitmapFactory.decodeResource( getResources(), R.drawable.icon_pc_other );
			pcCallIcon = BitmapFactory.decodeResource( getResources(), R.drawable.icon_pc_call );
			pcMeetingIcon = BitmapFactory.decodeResource( getResources(), R.drawable.icon_pc_meeting );
			pcOffIcon = BitmapFactory.decodeResource( getResources(), R.drawable.icon_pc_off );
			deleteButton = (Button)findViewById(R.id.searchview_value_delete);
			deleteButton.setOnClickListener(this);
			searchButton = (Button)findViewById(R.id.searchview_btn_search);
			searchButton.setOnClickListener(this);

			// 데이터 필드 개수만큼 배열을 만든다
			int idx = 0;
			// idx walks the seven slots in order. This order must match popup buttons 0 to 6,
			// because selectSearchType copies a popup label onto searchTypeButton and
			// broadcastSearch looks that label up here.
			searchTypeNames[idx++] = getString(R.string.search_type_name);      // NAME
			searchTypeNames[idx++] = getString(R.string.search_type_part);      // PART
			// The same constant selector applies, so slot 2 gets the id label. This matches the
			// text onClick puts on popup button 2, which keeps the label lookup consistent.
			switch (21) {
				case 6:
					// 사번으로 검색 한다
					searchTypeNames[idx++] = getString(R.string.search_type_emp_number);   // NICK
					break;
				default:
					searchTypeNames[idx++] = getString(R.string.search_type_id);   // NICK
					break;
			}
			searchTypeNames[idx++] = getString(R.string.search_type_position);  // POSITION
			searchTypeNames[idx++] = getString(R.string.search_type_phone);     // PHONE
			searchTypeNames[idx++] = getString(R.string.search_type_mobile);    // MOBILE
			searchTypeNames[idx++] = getString(R.string.search_type_job);     // JOB

			searchInput = (EditText) findViewById(R.id.searchview_search_input);
			searchInput.setTypeface(AppConfig.getTypeface());
			// The cursor starts at 0 and the field takes focus, so the keyboard can open straight
			// onto the search box.
			searchInput.setSelection(0);
			searchInput.setOnTouchListener(searchInputTouchListener);
			searchInput.setFocusable(true);
			searchInput.requestFocus();

			// The keyboard action handler receives this activity, so it can reach startSearch and
			// the other public methods.
			searchInput.setOnEditorActionListener(new SearchEditorActionListener(this));
			// The constant selector again picks the default, which shows the org_search_hint text.
			switch (21) {
				case 6:
					searchInput.setHint(getString(R.string.lh_org_search_hint));
					break;
				default:
					searchInput.setHint(getString(R.string.org_search_hint));
					break;
			}

			localStore = new LocalStore();

			// The check backgrounds are decoded here and recycled in onDestroy together with the
			// status icons.
			checkedBackground = BitmapFactory.decodeResource(getResources(), R.drawable.btn_blackbg_checked);
			uncheckedBackground = BitmapFactory.decodeResource(getResources(), R.drawable.btn_blackbg_uncheck);

			mobileOnIcon = BitmapFactory.decodeResource(getResources(),R.drawable.icon_mobile_on);
			mobileOffIcon = BitmapFactory.decodeResource(getResources(),R.drawable.icon_mobile_off);
			statusMobileAway = BitmapFactory.decodeResource(getResources(),R.drawable.icon_status_mobile_away);
			statusMobileCall = BitmapFactory.decodeResource(getResources(),R.drawable.icon_status_mobile_call);
			statusMobileMeeting = BitmapFactory.decodeResource(getResources(),R.drawable.icon_status_mobile_meeting);
			statusMobileOther = BitmapFactory.decodeResource(getResources(),R.drawable.icon_status_mobile_other);
			
			ucOnIcon = BitmapFactory.decodeResource(getResources(),R.drawable.icon_uc_on);
			ucOffIcon = BitmapFactory.decodeResource(getResources(),R.drawable.icon_uc_off);
			ucRingIcon = BitmapFactory.decodeResource(getResources(),R.drawable.icon_uc_ring);
			
			// 메세지 타입 체크
			Bundle extras = getIntent().getExtras();

			// Missing extras, a missing "type", or an unrecognised type leave searchViewType at 0
			// and multiSelect false, with the chat button still invisible.
			if ((extras != null) && (extras.getString("type") != null))
			{
				writeLog("[GroupSearchViewByEkdp] onCreate type:" + extras.getString("type"), 0);
				// "message" selects type 4 with multi-select and an OK button. "talk" selects type
				// 2 with single select and a chat button. "organization" selects type 1 with no
				// button. "chat" selects type 3 with multi-select and a completion button.
				if (extras.getString("type").equals("message"))
				{
					chatButton.setText(getString(R.string.ok));
					chatButton.setVisibility(View.VISIBLE);
					multiSelect = true;
					searchViewType = 4;
				}
				else if (extras.getString("type").equals("talk"))
				{
					chatButton.setText(getString(R.string.chat));
					chatButton.setVisibility(View.VISIBLE);
					multiSelect = false;
					searchViewType = 2;
				}
				else if (extras.getString("type").equals("organization"))
				{
					chatButton.setVisibility(View.INVISIBLE);
					multiSelect = false;
					searchViewType = 1;
				}
				else if (extras.getString("type").equals("chat"))
				{
					chatButton.setText(getString(R.string.completion));
					chatButton.setVisibility(View.VISIBLE);
					multiSelect = true;
					searchViewType = 3;
				}
			}

			// The adapter is built only after searchViewType is settled, because it is constructed
			// with that type.
			resultAdapter = new SearchResultAdapter(getApplicationContext(), this, searchViewType);
			
			resultListView = (ListView) findViewById(R.id.searchview_SearchUserResult);
			resultListView.setAdapter(resultAdapter);
			resultListView.setClickable(true);
			resultListView.setOnItemClickListener(this);
			
			selectedUserLayout = (LinearLayout) findViewById(R.id.searchview_SelectedUserLayout);
			// The strip starts at zero height (set below). Its delete callback posts handler
			// message 8 through deleteUser, and its size changes come back through recalcHeight.
			selectedUsersView = new SelectedUsersView(this, 2);
			
			// The width matches the parent and the height starts at 0. The real height arrives
			// later through recalcHeight.
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
			param.setMargins(0, 0, 0, 0);
			selectedUsersView.setLayoutParams(param);
			selectedUserLayout.addView(selectedUsersView);
			
			selectedUsersView.setOnDeleteUserListener(this);
			selectedUsersView.setOnRecalcHeightListener(this);
			
			// Preloading reads comma lists from the extras "userIds" and "userNames" and pairs
			// them by position. The loop stops when either list runs out, so "a,b,c" with "A,B"
			// adds only a/A and b/B.
			if(AppConfig.isAddUserMode || multiSelect) {
				String userIds = extras.getString("userIds");
				String userNames = extras.getString("userNames");
				StringTokenizer st1 = new StringTokenizer(userIds, ",");
				StringTokenizer st2 = new StringTokenizer(userNames, ",");
				while(st1.hasMoreElements() && st2.hasMoreElements()) {
					String id = st1.nextToken();
					String name = st2.nextToken();
												
					selectedUsersView.addUser(id, name);
					// Locking is applied only in group-chat mode (type 3). In other modes the
					// preloaded users keep whatever lock state addUser gave them.
					if(searchViewType == 3)
					{
						// For rooms that do not start with GROUP_NUUR_, each preloaded user is
						// unlocked and the loop moves on to the next pair.
						if(!AppConfig.currentRoomId.startsWith("GROUP_NUUR_")) {
							selectedUsersView.setUserLocked(id, false);
							
							continue;
						}
						
						if(AppConfig.currentRoomId.startsWith("GROUP_NUUR_")) {
							Log.d("AtSmart", "[GroupSearchViewByEkdp] onCreate checkDeleteRoomSate rtn:" + roomDeleteState);
							// In a GROUP_NUUR_ room, state 501 locks every preloaded user except
							// the own id, while 502, 503 and any other value unlock them. Unlike
							// onItemClick, state 502 here does not look at whether addUser
							// reported a blocked user.
							switch(roomDeleteState) {
								case 501: {
									if(AppConfig.currentRoomId.startsWith("GROUP_NUUR_")) {
										if(id.equals(myUserId)) {
											selectedUsersView.setUserLocked(id, false);
										} else {
											selectedUsersView.setUserLocked(id, true);
										}
									} else {
										selectedUsersView.setUserLocked(id, true);
									}
									
									break;
								}
								case 502 : {
									selectedUsersView.setUserLocked(id, false);
									break;
								}
								case 503 : {
									selectedUsersView.setUserLocked(id, false);
									break;
								}
								default : {
									selectedUsersView.setUserLocked(id, false);
									break;
								}
							}
						}
					}
				}
				
				// Messages 291 and then 8 are queued after preloading and run on the main looper
				// in that order, after onCreate has returned.
				handler.sendEmptyMessage(291);
				Message msg = handler.obtainMessage(8);
				handler.sendMessage(msg);
			}
			
			// Starts with an empty result buffer before any broadcast can arrive.
			searchResults = new Vector<ArrayList<String>>();
			searchResults.clear();
			
			// These six actions are the only ones the receiver hears. Because registration goes
			// through LocalBroadcastManager, only broadcasts sent inside this app process reach
			// it.
			IntentFilter filter = new IntentFilter();
			filter.addAction("am_msg_user");
			filter.addAction("am_msg_icon");
			filter.addAction("am_msg_nick");
			filter.addAction("am_msg_searchend");
			filter.addAction("am_msg_not_network");
			filter.addAction("am_internal_org_group_info");
			
			LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(searchReceiver, filter);
        }
        catch (Exception ex)
        {
            // Any failure during setup is only logged, so the screen stays open with whatever part
            // of it had been built.
            logException(ex);
        }
    }

	@Override
	protected void onResume() {
		writeLog("[MessengerActivity] ############ onResume ############", 0);
		super.onResume();
	
	    try
	    {
	    	// The USEPCSTATE config flag is re-read on every resume: "Y" turns PC status on, and
	    	// any other non-empty value turns it off. Null or empty leaves AppConfig.usePcState as
	    	// it was.
	    	String pcState = ChatDatabase.getInstance(getApplicationContext()).getConfig("USEPCSTATE");
	    	writeLog("[GroupSearchViewByEkdp] onResume pcState::"+pcState, 0);
	    	if(pcState != null && !pcState.equals(""))
	    	{
	    		if(pcState.equals("Y"))
	    		{
	    			AppConfig.usePcState = true;
	    		}
	    		else
	    		{
	    			AppConfig.usePcState = false;
	    		}
	    	}
	    }
	    catch(Exception ex)
	    {
	    	logException(ex);
	    }
	}
	
	/**
	 * Looks up the current room in ChatDatabase and turns its presence and flag column into one of
	 * three codes, which the lock rules switch on.
	 */
	private int getRoomDeleteState() {
		ArrayList<ArrayList<String>> list = ChatDatabase.getInstance(getApplicationContext()).getRoom(AppConfig.currentRoomId);
		writeLog("[GroupSearchViewByEkdp] checkDeleteRoomState roomid:" + AppConfig.currentRoomId + ", ar size:" + list.size(), 0);
		
		if(list != null && list.size() > 0) {
			// Only the first returned row is used, and its column 6 is compared with "Y" to choose
			// between 501 and 502.
			String blockFlag = list.get(0).get(6);
			if(blockFlag.equals("Y")) {
				return 501;
			} else {
				return 502;
			}
		}
		
		return 503;
	}
    
	/**
	 * Sends the actual request. It skips only an empty keyword; the two-character minimum is
	 * enforced by startSearch before it calls this.
	 */
	final void broadcastSearch()
    {
        try
        {
            searchKeyword = searchInput.getText().toString();
            writeLog("[GroupSearchViewByEkdp] searchBroadcast search keyword:" + searchKeyword, 0);
            if (!searchKeyword.equals(""))
            {
                // Handler messages 6 and then 104 are queued before the request goes out, so they
                // run before any result that arrives through the receiver.
                Message msg = handler.obtainMessage(6, null);
                handler.sendMessage(msg);
                msg = handler.obtainMessage(104, null);
                handler.sendMessage(msg);
                short type = 6; // 전체 대상 통합검색
                // Scans the labels from the last index down. For example, if searchTypeButton
                // shows the part label, i = 1 matches and the type becomes 1. If no label matches,
                // type stays 6.
                for (int i = searchTypeNames.length - 1; i >= 0; i--)
                {
                    if (searchTypeButton.getText().equals(searchTypeNames[i]))
                    {
                        type = (short) i;
                        break;
                    }
                }
                writeLog("[GroupSearchViewByEkdp] searchBroadcast INTEGRATED_SEARCH_MODE:" + AppConfig.integratedSearchMode + ", Type:" + type, 0);
                Intent intent = new Intent("am_request_search");
                if(AppConfig.integratedSearchMode)     // 통합 검색 모드
            	{
                	// The content is one tab-separated line of request name, numeric type and
                	// keyword. For example, a part search for "kim" outside integrated and UC
                	// modes sends "SearchRequest\t1\tkim".
                	intent.putExtra("content", "TotalSearchRequest\t" + Integer.toString(type) + "\t" + searchKeyword);
            	}
                else
                {
                	if(AppConfig.ucMode)	// UC 모드
                	{
                		intent.putExtra("content", "UcSearchRequest\t" + Integer.toString(type) + "\t" + searchKeyword);
                	}
                	else	// MYNET 검색
                	{
                		intent.putExtra("content", "SearchRequest\t" + Integer.toString(type) + "\t" + searchKeyword);
                	}
                }
                // FLAG_RECEIVER_REGISTERED_ONLY limits delivery to receivers registered at
                // runtime.
                intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
                
                writeLog("[GroupSearchViewByEkdp] searchBroadcast send", 0);
                // The keyboard is hidden only after the broadcast is sent; an exception before
                // that point leaves it open.
                hideKeyboard();
                writeLog("[GroupSearchViewByEkdp] searchBroadcast END", 0);
            }
        }
        catch (Exception ex)
        {
        	logException(ex);
        }
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A Back press in add-user mode clears the flag, reopens the current room from the
        // AppConfig fields, finishes, and returns true so the default Back handling is skipped.
        // Every other key, and Back outside add-user mode, goes to the superclass.
        boolean ret = false;
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK))
        {
        	if(AppConfig.isAddUserMode) {
        		AppConfig.isAddUserMode = false;
        		// 기존 대화방으로 이동
        		ActivityHolder.openChatRoom(getApplicationContext(), AppConfig.currentRoomId, AppConfig.currentRoomUserIds, AppConfig.currentRoomUserNames);
        		
	            finish();
        		ret = true;
        	} else {
        		ret = super.onKeyDown(keyCode, event);
        	}
        }
        else ret = super.onKeyDown(keyCode, event);

        return ret;
	}


	/**
	 * Validates the keyword before searching. An empty box shows the inputSearchValue toast and a
	 * one-character keyword shows the length-limit toast, so "k" is refused and "ki" is searched.
	 */
	public void startSearch() {
		try {			
			writeLog("[GroupSearchViewByEkdp] searchStarts Search Keyword:" + (""+searchInput.getText().toString()), 0);
            if (searchInput.getText().toString().equals(""))
            {
                LayoutInflater inflater = getLayoutInflater();
                View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.custom_toast_layout));
                TextView tv = (TextView) layout.findViewById(R.id.tv);
                tv.setTypeface(AppConfig.getTypeface());
                tv.setText(getString(R.string.inputSearchValue));

                Toast toast = new Toast(this);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(layout);
                toast.show();
            }
            else if (searchInput.getText().toString().length() < 2)
            {
                LayoutInflater inflater = getLayoutInflater();
                View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.custom_toast_layout));
                TextView tv = (TextView) layout.findViewById(R.id.tv);
                tv.setTypeface(AppConfig.getTypeface());
                tv.setText(getString(R.string.input_search_length_limit));

                Toast toast = new Toast(this);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(layout);
                toast.show();
            }
            else
            {
            	// An open field popup is closed before searching, and its slots are set to null as
            	// on every other close path.
            	if (searchTypePopup != null)
        		{
        			searchTypePopup.dismiss();
        			searchTypePopup = null;
        			
        			for (int i = 0; i < searchTypeButtons.length; i++)
        				searchTypeButtons[i] = null;
                }
        		//search 예외처리
            	writeLog("[GroupSearchViewByEkdp] searchStarts myId null check:"+ AppConfig.getMyUserId(getApplicationContext()), 0);
            	// The search runs only when the own user id is non-empty. Otherwise nothing is
            	// sent and no message is shown.
            	if(!AppConfig.getMyUserId(getApplicationContext()).equals(""))
            	{
                	// Results from the previous search are dropped before the new request, so old
                	// and new results do not mix.
                	searchResults.clear();
    				broadcastSearch();
            	}
            }
	    } catch(Exception e) {
	    	logException(e);
	    }
	}
	
	
	@Override
    public boolean onContextItemSelected(MenuItem item)
    {
    	try
    	{
	        // These ids match the items added in onCreateContextMenu: 0 opens a chat, 1 shows info
	        // and 2 places a call.
	        if (item.getItemId() == 2)
	        {
	        	if (selectedUserName != null)
	            {
	                // parseUserInfo splits the stored name; its fields 3 and 5 are shown under the
	                // phone and mobile labels. The dialog opens only if at least one of the two is
	                // non-empty.
	                String[] info = AttachmentUtil.parseUserInfo(selectedUserName);
	                if(!info[3].equals("") || !info[5].equals(""))
	                {
	            		String[] phoneList =
	            			{
	            				getString(R.string.search_type_phone) + ": " + info[3],
	            				getString(R.string.search_type_mobile) + ": " + info[5]
	            			};
	            		// numList keeps the same order as phoneList, so the chosen index selects
	            		// the matching raw number for the call listener.
	            		String[] numList = { info[3], info[5] };
	            		
	                	selectedPhoneIndex = 0;
	            		AlertDialog.Builder dialog = new AlertDialog.Builder(inflater.getContext());
	            		dialog.setTitle(getString(R.string.select));
	            		dialog.setSingleChoiceItems(phoneList, 0, new SearchTypeChoiceListener(this))
	            			.setPositiveButton(getString(R.string.call), new CallClickListener(this, numList))
	            			.setNegativeButton(getString(R.string.cancel), new CancelClickListener(this));
	            		dialog.show();
	                }
	            }
	
	            // Only the name is cleared on the call path; selectedUserId keeps its value until
	            // the next tap or another action.
	            selectedUserName = null;
	        }
	        else if (item.getItemId() == 1)
	        {
	            if ((selectedUserId != null) && (selectedUserName != null))
	            {
	                boolean isFind = false;
	                
	                String deptId = "0";
	                String groupId = "0";
	                // Finds the first adapter item whose id equals selectedUserId. Its status is
	                // passed as the department id and its groupId as the group id, and nothing
	                // opens when no item matches.
	                for (int i = 0; i < resultAdapter.getCount(); i++)
	                {
	                    if (resultAdapter.getItem(i).id != null)
	                    {
	                        if (resultAdapter.getItem(i).id.equals(selectedUserId))
	                        {
	                        	deptId = Integer.toString(resultAdapter.getItem(i).status);
	                        	groupId = Integer.toString(resultAdapter.getItem(i).groupId);

	                        	isFind = true;
	                            break;
	                        }
	                    }
	                }
	            	if(isFind)	ActivityHolder.openUserInfo(getApplicationContext(), selectedUserId, selectedUserName, AppConfig.getNickFromName(selectedUserName), "", deptId, groupId);
	            }
	            
	            selectedUserId = null;
	            selectedUserName = null;
	        }
	        else if (item.getItemId() == 0)
	        {
	        	if ((selectedUserId != null) && (selectedUserName != null))
	            {
	            	// Builds a one-to-one room with the own id. The sorted ids with commas
	            	// replaced by underscores give the room id, so a sorted "a,b" becomes room
	            	// "a_b".
	            	String userIds = selectedUserId + "," + AppConfig.getMyUserId(appContext);
	            	String sid = AttachmentUtil.sortUserIds(userIds);
	            	
	            	String newRoomTitle = AttachmentUtil.getDisplayName(selectedUserName) + "," + AttachmentUtil.getDisplayName(AppConfig.getMyName());
	                newRoomTitle = AttachmentUtil.makeRoomTitle(newRoomTitle, userIds);
	
	                String roomId = sid.replace(",", "_");
	                
	                ArrayList<ArrayList<String>> rooms = ChatDatabase.getInstance(appContext).getRoom(roomId);
	                // With no stored row, a new room is added with the newRoom label. Otherwise
	                // the stored id in column 0 of the first row is reused.
	                if (rooms.size() == 0)
	                {
	                    ChatDatabase.getInstance(appContext).addRoom(roomId, sid, newRoomTitle, AttachmentUtil.getCurrentTime(), getString(R.string.newRoom));
	                }
	                else
	                {
	                	roomId = rooms.get(0).get(0);
	                }

	            	ActivityHolder.openChatRoom(getApplicationContext(), roomId, sid, newRoomTitle);
	            }
	
	            selectedUserId = null;
	            selectedUserName = null;
	        }
    	}
    	catch(Exception ex)
    	{
    		logException(ex);
    	}
        // The superclass result is returned whichever item was handled.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The header shows selectedUserName as last set by onItemClick, so the menu describes the
        // most recently tapped result.
        menu.setHeaderTitle(AttachmentUtil.getDisplayName(selectedUserName));
        // The order of these items sets their menu positions; their ids 0, 1 and 2 are what
        // onContextItemSelected switches on.
        menu.add(0, 0, 0, getString(R.string.chat));
        menu.add(0, 1, 0, getString(R.string.info));
        menu.add(0, 2, 0, getString(R.string.calling));
    }

    @Override
    public void onDestroy()
    {
        try
        {
        	// Cleanup runs in a fixed order: stop the worker, recycle bitmaps, clear the static
        	// handles, unregister the receiver. Each step is inside the outer try.
        	if(worker != null)
        	{
	        	try
	        	{
	        		worker.stop();
	        	}
	        	catch(Exception ex)
	        	{
	        		logException(ex);
	        	}
        	}
            // Each bitmap is recycled only when it is non-null and not yet recycled, then set to
            // null so any later reader sees null rather than a recycled bitmap.
            if ((pcOnIcon != null) && (!pcOnIcon.isRecycled()))
            {
                pcOnIcon.recycle();
                pcOnIcon = null;
            }
            if ((pcAwayIcon != null) && (!pcAwayIcon.isRecycled()))
            {
                pcAwayIcon.recycle();
                pcAwayIcon = null;
            }
            if ((pcOtherIcon != null) && (!pcOtherIcon.isRecycled()))
            {
                pcOtherIcon.recycle();
                pcOtherIcon = null;
            }
            if ((pcCallIcon != null) && (!pcCallIcon.isRecycled()))
            {
                pcCallIcon.recycle();
                pcCallIcon = null;
            }
            if ((pcMeetingIcon != null) && (!pcMeetingIcon.isRecycled()))
            {
                pcMeetingIcon.recycle();
                pcMeetingIcon = null;
            }
            if ((pcOffIcon != null) && (!pcOffIcon.isRecycled()))
            {
                pcOffIcon.recycle();
                pcOffIcon = null;
            }
            if ((checkedBackground != null) && (!checkedBackground.isRecycled()))
            {
                checkedBackground.recycle();
                checkedBackground = null;
            }
            if ((uncheckedBackground != null) && (!uncheckedBackground.isRecycled()))
            {
                uncheckedBackground.recycle();
                uncheckedBackground = null;
            }
            if ((mobileOnIcon != null) && (!mobileOnIcon.isRecycled()))
            {
                mobileOnIcon.recycle();
                mobileOnIcon = null;
            }
            if ((mobileOffIcon != null) && (!mobileOffIcon.isRecycled()))
            {
            	mobileOffIcon.recycle();
            	mobileOffIcon = null;
            }
            if ((ucOnIcon != null) && (!ucOnIcon.isRecycled()))
            {
            	ucOnIcon.recycle();
            	ucOnIcon = null;
            }
            if ((ucOffIcon != null) && (!ucOffIcon.isRecycled()))
            {
            	ucOffIcon.recycle();
            	ucOffIcon = null;
            }
            if ((ucRingIcon != null) && (!ucRingIcon.isRecycled()))
            {
            	ucRingIcon.recycle();
            	ucRingIcon = null;
            }
            if ((statusMobileAway != null) && (!statusMobileAway.isRecycled()))
            {
            	statusMobileAway.recycle();
                statusMobileAway = null;
            }
            if ((statusMobileCall != null) && (!statusMobileCall.isRecycled()))
            {
            	statusMobileCall.recycle();
            	statusMobileCall = null;
            }
            if ((statusMobileOther != null) && (!statusMobileOther.isRecycled()))
            {
            	statusMobileOther.recycle();
            	statusMobileOther = null;
            }
            if ((statusMobileMeeting != null) && (!statusMobileMeeting.isRecycled()))
            {
            	statusMobileMeeting.recycle();
            	statusMobileMeeting = null;
            }
            // Both static handles set in onCreate are cleared here.
            if (instance != null) {
            	instance = null;
            }
            if (MainActivity.instance != null) {
            	MainActivity.instance = null;
            }
            // Matches the registration in onCreate, so no broadcast reaches a destroyed screen.
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(searchReceiver);
        }
        catch (Exception ex)
        {
        	logException(ex);
        }

        // The superclass is called even when cleanup throws, because every exception above is
        // caught and logged first.
        super.onDestroy();
    }

    private void highlightSearchType(String type)
    {
        try
        {
            // Gives the button whose label equals type white text on a blue background, and gives
            // the other six dark grey text on white. It runs only while the popup slots are
            // filled.
            for (int i = searchTypeButtons.length - 1; i >= 0; i--)
            {
                if (type.equals(searchTypeButtons[i].getText()))
                {
                    searchTypeButtons[i].setTextColor(0xFFFFFFFF);
                    searchTypeButtons[i].setBackgroundColor(0xFF8D9DD8);
                }
                else
                {
                    searchTypeButtons[i].setTextColor(Color.rgb(39, 39, 39));
                    searchTypeButtons[i].setBackgroundColor(0xFFFFFFFF);
                }
            }
        }
        catch (Exception ex)
        {
        	logException(ex);
        }
    }

    // 팝업 윈도우에서 특정 필드가 선택된다
    private void selectSearchType(String buttonText)
    {
        try
        {
            // 선택된 필드를 화면에 출력 한다
            searchTypeButton.setTypeface(AppConfig.getTypeface());
            // The chosen label becomes the button text, which broadcastSearch later maps back to a
            // numeric type.
            searchTypeButton.setText(buttonText);
            // 팝업창과 버튼버퍼를 날려 준다
            searchTypePopup.dismiss();
            searchTypePopup = null;
            for (int i = 0; i < searchTypeButtons.length; i++) searchTypeButtons[i] = null;
        }
        catch (Exception ex)
        {
        	logException(ex);
        }
    }

    @Override
    @SuppressLint("InflateParams")
    public void onClick(View v)
    {
        // 어떤 버튼이 눌려도 팝업이 열려있으면 팝업을 닫는다. 팝업은 버튼이 아니므로 예외 처리 한다
    	if (searchTypePopup != null && 
    			v != searchTypeButtons[0]&& 
    			v != searchTypeButtons[1] && 
    			v != searchTypeButtons[2] && 
    			v != searchTypeButtons[3] && 
    			v != searchTypeButtons[4] && 
    			v != searchTypeButtons[5] && 
    			v != searchTypeButtons[6]
    			)
    	{
    		// This click only closes the popup. The tapped view's own action does not run, so the
    		// user must tap again. If closing throws, the click falls through to the normal
    		// handling below.
    		try{
    			searchTypePopup.dismiss();
    			searchTypePopup = null;
    			for (int i = 0; i < searchTypeButtons.length; i++)
    			{
    				searchTypeButtons[i] = null;
    			}
    			return;
    		}
    		catch(Exception ex){
    			logException(ex);
    		}
    	}
    	
    	try
    	{
	        if (v == searchTypeButton)
	        {
				// The popup is built fresh on every open, 300 dp wide and as tall as its contents,
				// and is shown as a drop-down under the field button.
				View popupView = inflater.inflate(R.layout.search_type_popup, null);
				searchTypePopup = new PopupWindow(popupView, AppConfig.dpToPx(appContext, 300), ViewGroup.LayoutParams.WRAP_CONTENT);
	
				// 버튼을 매핑 한다
				searchTypeButtons[0] = (Button) popupView.findViewById(R.id.searchTypeName);
				searchTypeButtons[1] = (Button) popupView.findViewById(R.id.searchTypePart);
				searchTypeButtons[2] = (Button) popupView.findViewById(R.id.searchTypeId);
				searchTypeButtons[3] = (Button) popupView.findViewById(R.id.searchTypePosition);
				searchTypeButtons[4] = (Button) popupView.findViewById(R.id.searchTypePhone);
				searchTypeButtons[5] = (Button) popupView.findViewById(R.id.searchTypeMobile);
				searchTypeButtons[6] = (Button) popupView.findViewById(R.id.searchTypeJob);
	
				searchTypeButtons[0].setTypeface(AppConfig.getTypeface());
				searchTypeButtons[1].setTypeface(AppConfig.getTypeface());
				searchTypeButtons[2].setTypeface(AppConfig.getTypeface());
				searchTypeButtons[3].setTypeface(AppConfig.getTypeface());
				searchTypeButtons[4].setTypeface(AppConfig.getTypeface());
				searchTypeButtons[5].setTypeface(AppConfig.getTypeface());
				searchTypeButtons[6].setTypeface(AppConfig.getTypeface());
				
				// The constant selector picks the default, so slot 2 shows the id label, matching
				// searchTypeNames.
				switch (21) {
					case 6:
						searchTypeButtons[2].setText(getString(R.string.search_type_emp_number));
						break;
					default:
						searchTypeButtons[2].setText(getString(R.string.search_type_id));
						break;
				}
	
				// 이벤트 핸들러 등록 한다
				for (int i = 0; i < searchTypeButtons.length; i++)
				{
					// Each popup button routes back to this method, where the branches below pass
					// its label to selectSearchType.
					searchTypeButtons[i].setOnClickListener(this);
				}
	
				// 현재 선택 된 버튼을 구별해 주자
				highlightSearchType(searchTypeButton.getText().toString());
	
				// 화면에 팝업창을 보여주자
				searchTypePopup.showAsDropDown(searchTypeButton, 0, 0);
	        }
	        else
	        {
	            // Each slot is checked for null before comparing, since the slots are cleared
	            // whenever the popup closes.
	            if ((searchTypeButtons[0] != null) && (v == searchTypeButtons[0]))
	            {
	                // 이름선택
	                selectSearchType(searchTypeButtons[0].getText().toString());
	            }
	            else if ((searchTypeButtons[1] != null) && (v == searchTypeButtons[1]))
	            {
	                // 부서 선택
	                selectSearchType(searchTypeButtons[1].getText().toString());
	            } else if ((searchTypeButtons[2] != null) && (v == searchTypeButtons[2])) {
	                // ID 선택
	                selectSearchType(searchTypeButtons[2].getText().toString());
	            } else if ((searchTypeButtons[3] != null) && (v == searchTypeButtons[3])) {
	                // 직위
	                selectSearchType(searchTypeButtons[3].getText().toString());
	            } else if ((searchTypeButtons[4] != null) && (v == searchTypeButtons[4])) {
	            	// 전화번호
	                selectSearchType(searchTypeButtons[4].getText().toString());
	            } else if ((searchTypeButtons[5] != null) && (v == searchTypeButtons[5])) {
	            	// 핸드폰
	                selectSearchType(searchTypeButtons[5].getText().toString());
	            } else if ((searchTypeButtons[6] != null) && (v == searchTypeButtons[6])) {
	            	// 직무
	            	selectSearchType(searchTypeButtons[6].getText().toString());
	            } else if (v == chatButton) {
	                // These locals hide the fields of the same name; the fields are not touched on
	                // this path.
	                String selectedUserId = "";
	                String selectedUserName = "";
	                boolean isMe = false;
	                
	                // 선택된 대상들의 정보를 취득한다
	                ArrayList<SelectedUser> selectUserList = selectedUsersView.getUsers();
	                // Joins the selected users into comma lists. Users kim and lee give "kim,lee"
	                // and their display names; isMe becomes true if any id is the user's own.
	                for(int i=0;i<selectUserList.size(); i++) {
						SelectedUser selectUser = selectUserList.get(i);
						
						 if (!selectedUserId.equals("")) selectedUserId += ",";
	                    selectedUserId += selectUser.id;
	                    if (!selectedUserName.equals("")) selectedUserName += ",";
	                    selectedUserName += AttachmentUtil.getDisplayName(selectUser.name);
	                    if (!selectedUserId.equals("") && AttachmentUtil.isMyId(getApplicationContext(), selectUser.id)) isMe = true;
					}
	                
					writeLog("[GroupSearchViewByEkdp] onClick chatBtn SelectedUserId:" + selectedUserId, 0);
					
	                // 사용자가 없다면 다시 채팅 대회상자로 복귀한다
	                if ((selectedUserId == null) || (selectedUserId.trim().equals("")))
	                {
	                    // An empty selection shows the talk_no_selected toast and stops here.
	                    LayoutInflater inflater = getLayoutInflater();
	                    View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.custom_toast_layout));
	                    TextView tv = (TextView) layout.findViewById(R.id.tv);
	                    tv.setText(getString(R.string.talk_no_selected));
	                    tv.setTypeface(AppConfig.getTypeface());
	                    Toast toast = new Toast(this);
	                    toast.setGravity(Gravity.CENTER, 0, 0);
	                    toast.setDuration(Toast.LENGTH_SHORT);
	                    toast.setView(layout);
	                    toast.show();
	                    return;
	                }
	                else if ((searchViewType == 4 && !AppConfig.canMessageSelf()) || (searchViewType == 2 && !AppConfig.canTalkSelf()))
	                {
	                	// 본인을 단독 선택하면 1:1 채팅을 할 수 없다. 본인 포함 2명 이상 선택 된 경우만 허용한다.
	                    if (isMe && selectedUsersView.getUsers().size() == 1)
	                    {
	                        // Applies only to message mode when messaging oneself is off, or talk
	                        // mode when talking to oneself is off. A selection made of the own id
	                        // alone is refused with a mode-specific toast.
	                        LayoutInflater inflater = getLayoutInflater();
	                        View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.custom_toast_layout));
	                        TextView tv = (TextView) layout.findViewById(R.id.tv);
	                        if(searchViewType == 4)
	                        {
	                        	tv.setText(getString(R.string.cotact_yourself));
	                        }
	                        else
	                        {
	                        	tv.setText(getString(R.string.talk_yourself));
	                        }
	                        tv.setTypeface(AppConfig.getTypeface());
	                        Toast toast = new Toast(this);
	                        toast.setGravity(Gravity.CENTER, 0, 0);
	                        toast.setDuration(Toast.LENGTH_SHORT);
	                        toast.setView(layout);
	                        toast.show();
	                        return;
	                    }
	                }
					// Message mode does not open a chat. It returns the comma lists as extras
					// userIds and userNames with RESULT_OK and finishes.
					if (searchViewType == 4) {
						Bundle b = new Bundle();
						b.putString("userIds", selectedUserId);
						b.putString("userNames", selectedUserName);
						Intent i = new Intent();
						i.putExtras(b);
						setResult(RESULT_OK, i);
						finish();
					} else {
						// The own id is appended only when absent, then the list is sorted so it
						// can be compared with the stored room ids.
						String sortedUserIds = AttachmentUtil.sortUserIds(isMe ? selectedUserId : selectedUserId + "," + AppConfig.getMyId());
						writeLog("[GroupSearchViewByEkdp] selected userIds:" + sortedUserIds + ", Old Room User Id:" + AppConfig.currentRoomUserIds + ", SearchType:3", 0);
						
						// 기존 대화방과 같은 대상이면 알려준다
						if (!AppConfig.currentRoomId.startsWith("GROUP_NUUR_") && searchViewType == 3
								&& AppConfig.currentRoomUserIds != null && !AppConfig.currentRoomUserIds.equals("")
								&& AppConfig.currentRoomUserIds.equals(sortedUserIds))
						{
							// In group-chat mode for non-GROUP_NUUR_ rooms, choosing exactly the
							// room's current members is refused with the talk_no_selected toast.
							View layout = getLayoutInflater().inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.custom_toast_layout));
							TextView tv = (TextView) layout.findViewById(R.id.tv);
							tv.setText(getString(R.string.talk_no_selected));
							tv.setTypeface(AppConfig.getTypeface());
							Toast toast = new Toast(this);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.setDuration(Toast.LENGTH_SHORT);
							toast.setView(layout);
							toast.show();
							return;
						}
						
						// 선택된 사용자들로 대화 창으로 이동한다
						openChat();
		
						// openChat has already finished the activity by this point; the box and
						// results are still reset, the keyboard hidden and message 6 queued.
						resetSearch();
		
						hideKeyboard();
		
						Message msg = handler.obtainMessage(6, null);
						handler.sendMessage(msg);
					}
	            } else if (v == exitButton) {
	            	// In add-user mode the flag is cleared and ChatWindow is restarted with the
	            	// stored room id, ids and names. FLAG_ACTIVITY_NEW_TASK is set because the
	            	// intent is started from the application context.
	            	writeLog("[GroupSearchViewByEkdp] onClick btnClose isAddUserMode:" + AppConfig.isAddUserMode, 0);
	            	if(AppConfig.isAddUserMode) {
	            		AppConfig.isAddUserMode = false;
	            	
	            		resetSearch();
		
		                hideKeyboard();
		                
		                Message msg = handler.obtainMessage(6, null);
						handler.sendMessage(msg);
						
						Intent intent = new Intent(getApplicationContext(), ChatWindow.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("roomId", AppConfig.currentRoomId);
						intent.putExtra("userIds", AppConfig.currentRoomUserIds);
						intent.putExtra("userNames", AppConfig.currentRoomUserNames);
						startActivity(intent);
	            	} else {
	            		Message msg = handler.obtainMessage(6, null);
						handler.sendMessage(msg);
	            	}
	            	
	            	// Message 6 is queued again after either branch; then the search resets, the
	            	// keyboard hides, and the close message follows 200 ms later.
	            	Message msg = handler.obtainMessage(6, null);
					handler.sendMessage(msg);
					
					resetSearch();
		
		            hideKeyboard();
            		handler.sendEmptyMessageDelayed(MESSAGE_CLOSE_ACTIVITY, 200);
	            } else if (v == deleteButton) {
	            	// Clears the keyword and hides the clear button itself.
	            	searchInput.setText("");
	            	deleteButton.setVisibility(View.GONE);
	            } else if (v == searchButton) {
		            // startSearch does the length checks and the keyboard is hidden whatever it
		            // decided.
		            startSearch();
		            hideKeyboard();
		        } else if (v == treeTabButton) {
		        	hideKeyboard();
					
					// The tree tab shows the tree layout and the search tab shows the search
					// layout; each swaps the selected background and the white and blue text
					// colours.
					treeTabButton.setBackgroundResource(R.drawable.left_tab_selected);
					searchTabButton.setBackgroundResource(R.drawable.right_tab);
					treeTabButton.setTextColor(Color.parseColor("#ffffff"));
					searchTabButton.setTextColor(Color.parseColor("#3a76b3"));
					
					treeTabLayout.setVisibility(LinearLayout.VISIBLE);
					searchTabLayout.setVisibility(LinearLayout.GONE);
		        } else if(v == searchTabButton) {
		        	treeTabButton.setBackgroundResource(R.drawable.left_tab);
					searchTabButton.setBackgroundResource(R.drawable.right_tab_selected);
					treeTabButton.setTextColor(Color.parseColor("#3a76b3"));
					searchTabButton.setTextColor(Color.parseColor("#ffffff"));
					
					treeTabLayout.setVisibility(LinearLayout.GONE);
					searchTabLayout.setVisibility(LinearLayout.VISIBLE);
		        }
	        }
    	}
    	catch(Exception ex)
    	{
    		logException(ex);
    	}    	
    }

    /**
     * Clears the keyword and the adapter and redraws the list; the selected-users strip is left as
     * it is.
     */
    public void resetSearch()
    {
        try
        {
            searchInput.setText("");
            resultAdapter.clear();
            resultAdapter.notifyDataSetChanged();
        }
        catch (Exception ex)
        {
        	logException(ex);
        }
    }
    
    @Override
    public void onBackPressed()
    {
    	// 팝업이 열려있으면 팝업만 닫아 준다
        if (searchTypePopup != null)
        {
            // An open popup takes the Back press: only the popup closes and the activity stays.
            searchTypePopup.dismiss();
            searchTypePopup = null;
            for (int i = 0; i < searchTypeButtons.length; i++)
            {
                searchTypeButtons[i] = null;
            }
        }
        else
        {
            super.onBackPressed();
        }
    }

    /*
     * 자판숨김
     */
    public void hideKeyboard()
    {
        try
        {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            // The window token is null when the field is not attached to a window; the keyboard
            // call is then skipped.
            if (searchInput.getWindowToken() != null)
            {
                imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                searchInput.clearFocus();
            }
        }
        catch (Exception ex)
        {
        	logException(ex);
        }
    }
    
    /**
     * Turns the current selection into a room. In add-user mode for group chat it extends the
     * stored room; otherwise it opens a one-to-one room or creates a new group room. It then
     * clears the results and finishes.
     */
    public void openChat() {
    	try {
    		writeLog("[GroupSearchViewByEkdp] ############ openChat ############", 0);
        	
        	String selectedUserId = "";
            String selectedUserName = "";
            boolean isMe = false;
            
            // 선택된 대상들의 정보를 취득한다
            ArrayList<SelectedUser> selectUserList = selectedUsersView.getUsers();
            for(int i=0;i<selectUserList.size(); i++) {
				SelectedUser selectUser = selectUserList.get(i);
				
				// Builds the same comma lists as the chat button branch. Ids kim and park give
				// "kim,park", and isMe records whether the own id was picked.
				if (!selectedUserId.equals("")) selectedUserId += ",";
                selectedUserId += selectUser.id;
                if (!selectedUserName.equals("")) selectedUserName += ",";
                selectedUserName += AttachmentUtil.getDisplayName(selectUser.name);
                if (!selectedUserId.equals("") && AttachmentUtil.isMyId(getApplicationContext(), selectUser.id)) isMe = true;
			}
            
            // GROUP_NUUR_ rooms need at least three selected users before the own id is added.
            // With two selected, a toast is shown and the method returns without finishing.
            if(AppConfig.currentRoomId.startsWith("GROUP_NUUR_") && selectUserList.size() < 3) {
            	View layout = getLayoutInflater().inflate(R.layout.custom_toast, (ViewGroup)findViewById(R.id.custom_toast_layout));
		        TextView tv = (TextView)layout.findViewById(R.id.tv);
		        tv.setText(getString(R.string.make_group_min_user_count));
		        tv.setTypeface(AppConfig.getTypeface());
		        Toast toast = new Toast(this);
		        toast.setGravity(Gravity.CENTER, 0, 0);
		        toast.setDuration(Toast.LENGTH_SHORT);
		        toast.setView(layout);
		        toast.show();
		        
		        return;
            }
            
            writeLog("[GroupSearchViewByEkdp] openChat nowSelectedUserId isMe:" + isMe + ", userId:" + selectedUserId, 0);

            // 선택된 대상에 본인이 없으면 본인을 추가한다
            if(!isMe) {
                // The own id and display name are appended when absent, so a selection of "kim"
                // becomes "kim,<own id>".
                selectedUserId += ","+AppConfig.getMyId();
                selectedUserName += ","+AttachmentUtil.getDisplayName(AppConfig.getMyName());
            }
            
            // sid is the sorted id list used for room ids and storage; the title is built from the
            // names and the unsorted ids.
            String sid = AttachmentUtil.sortUserIds(selectedUserId);
            String newRoomTitle = AttachmentUtil.makeRoomTitle(selectedUserName, selectedUserId);
            String roomId = AppConfig.currentRoomId;
            
            writeLog("[GroupSearchViewByEkdp] openChat isAddUserMode:" + AppConfig.isAddUserMode + ", searchViewType:" + searchViewType, 0);
            
            // 그룹 채팅 사용자 추가
            if(AppConfig.isAddUserMode && searchViewType == 3) {
        		// Adds members to the stored group room. Every branch below clears the shared room
        		// fields and the add-user flag before leaving.
        		try {
        			int totalCount = 0;
        			
        			// GROUP_NUUR_ rooms count the new selection's title; other rooms count the
        			// names already stored for the room.
        			if(AppConfig.currentRoomId.startsWith("GROUP_NUUR_")) {
        				totalCount = AttachmentUtil.countUsers(newRoomTitle);
        			} else {
        				totalCount = AttachmentUtil.countUsers(AppConfig.currentRoomUserNames);
        			}
        			
        			writeLog("[GroupSearchViewByEkdp] openChat user count:" + totalCount + ", roomId:" + AppConfig.currentRoomId, 0);
        			
        			// Above two members, the newly added users are those in sid but not in the
        			// room's stored ids. With sid "a,b,c,d" and room ids "a,b,c", only "d" and its
        			// name remain.
        			if(totalCount > 2) {
        				String[] rtnValue = excludeUsers(sid, newRoomTitle, AppConfig.currentRoomUserIds, AppConfig.currentRoomUserNames);
        				String addUserNames = rtnValue[1];
        				String addUserIds = rtnValue[0];
        				String[] groupUsers = addUserNames.split(",");
        				String[] userIds = addUserIds.split(",");
        				
        				roomId = AppConfig.currentRoomId;
        				String subject = AttachmentUtil.joinArray(userIds);
        				String groupTitle = subject + "#" + AttachmentUtil.joinArray(groupUsers);
        				String nowTime = AttachmentUtil.getCurrentTime() + "";
        				String messageId = AppConfig.getMyUserId(appContext) + "_" + nowTime;
        				
        				writeLog("[GroupSearchViewByEkdp] openChat Group Room User Add USER_ID:" + sid + ", USER_NAME:" + newRoomTitle, 0);
	        			ArrayList<ArrayList<String>> rooms = ChatDatabase.getInstance(appContext).getRoom(roomId);
		
	        			// When the room row exists and its column 6 is not "Y", a [ROOM_IN]
	        			// broadcast goes out, carrying column 7 as the room name when room names
	        			// are used. The room is then updated, reopened and queued for the chat
	        			// list. With no row, nothing is opened but the shared fields are still
	        			// cleared.
	        			if(rooms != null && rooms.size() > 0) {
		                	String roomState = rooms.get(0).get(6);
		                	if(!roomState.equals("Y")) {
		                		if(AppConfig.useRoomName()) {
		                			sendNewChatBroadcast(addUserIds, addUserNames, messageId, AppConfig.currentRoomId, AppConfig.currentRoomUserIds, AppConfig.currentRoomUserNames, "[ROOM_IN]", rooms.get(0).get(7));
		                		} else {
		                			sendNewChatBroadcast(addUserIds, addUserNames, messageId, AppConfig.currentRoomId, AppConfig.currentRoomUserIds, AppConfig.currentRoomUserNames, "[ROOM_IN]", "");
		                		}
		                	}
		                	
	        				ChatDatabase.getInstance(appContext).updateRoom(AppConfig.currentRoomId, sid, newRoomTitle, roomState);
	        				ActivityHolder.openChatRoom(appContext, AppConfig.currentRoomId, sid, newRoomTitle);
	        				
	    					ChatListView.getInstance().addRoomQueue(AppConfig.currentRoomId);
	    				}
		            	
		            	AppConfig.currentRoomId = "";
		            	AppConfig.currentRoomUserIds = "";
		            	AppConfig.currentRoomUserNames = "";
		            	AppConfig.isAddUserMode = false;
        			} else {
        				// At two or fewer members, a room whose id starts with GROUP_ is handled
        				// like the branch above, but first stores a local join message; the id
        				// returned by addMessage is the one broadcast.
        				boolean isGroupMessage = false;
        				if(AppConfig.currentRoomId.startsWith("GROUP_")) isGroupMessage = true;
        				writeLog("[GroupSearchViewByEkdp] openChat userCount 2 outMessage exist:" + isGroupMessage, 0);
        				if(isGroupMessage) {
        					String[] rtnValue = excludeUsers(sid, newRoomTitle, AppConfig.currentRoomUserIds, AppConfig.currentRoomUserNames);
            				String addUserNames = rtnValue[1];
            				String addUserIds = rtnValue[0];
            				String[] groupUsers = addUserNames.split(",");
            				String[] userIds = addUserIds.split(",");
            				
            				roomId = AppConfig.currentRoomId;
            				String subject = AttachmentUtil.joinArray(userIds);
            				String groupTitle = subject + "#" + AttachmentUtil.joinArray(groupUsers);
            				String nowTime = AttachmentUtil.getCurrentTime();
            				String messageId = ChatDatabase.getInstance(getApplicationContext()).addMessage(AppConfig.getMyUserId(getApplicationContext()) + "_" + nowTime, AppConfig.currentRoomId, AppConfig.getMyUserId(getApplicationContext()), AppConfig.getMyName(), AppConfig.getMyUserInfo(), nowTime, (addUserNames + getString(R.string.gsInMessage)), sid, true, true);
            				
            				writeLog("[GroupSearchViewByEkdp] openChat userCount 2 RoomId:" + roomId + ", USER_ID:" + sid + ", USER_NAME:" + newRoomTitle, 0);
            				
            				ArrayList<ArrayList<String>> rooms = ChatDatabase.getInstance(appContext).getRoom(roomId);
            				
            				if(rooms != null && rooms.size() > 0) {
            					String roomState = rooms.get(0).get(6);
            					if(!roomState.equals("Y")) {
            						if(AppConfig.useRoomName()) {
	                        			sendNewChatBroadcast(addUserIds, addUserNames, messageId, AppConfig.currentRoomId, AppConfig.currentRoomUserIds, AppConfig.currentRoomUserNames, "[ROOM_IN]", rooms.get(0).get(7));
	                        		} else {
	                        			sendNewChatBroadcast(addUserIds, addUserNames, messageId, AppConfig.currentRoomId, AppConfig.currentRoomUserIds, AppConfig.currentRoomUserNames, "[ROOM_IN]", "");
	                        		}
            					}
            					
            					ChatDatabase.getInstance(appContext).updateRoom(AppConfig.currentRoomId, sid, newRoomTitle, roomState);
                    			ActivityHolder.openChatRoom(appContext, AppConfig.currentRoomId, sid, newRoomTitle);
                    			
            					ChatListView.getInstance().addRoomQueue(AppConfig.currentRoomId);
            				}
            				
    		            	AppConfig.currentRoomId = "";
    		            	AppConfig.currentRoomUserIds = "";
    		            	AppConfig.currentRoomUserNames = "";
    		            	AppConfig.isAddUserMode = false;
        				} else {
			                // Otherwise a new room id GROUP_<current time> is made, a row is
			                // stored if none exists, and the new room opens.
			                roomId = "GROUP" + "_" + AttachmentUtil.getCurrentTime();
	        				if(ChatDatabase.getInstance(appContext).getRoom(roomId).size() == 0) ChatDatabase.getInstance(appContext).addRoom(roomId, sid, newRoomTitle, AttachmentUtil.getCurrentTime(), getString(R.string.newRoom));
		            	
		            	AppConfig.currentRoomId = "";
		            	AppConfig.currentRoomUserIds = "";
		            	AppConfig.currentRoomUserNames = "";
		            	AppConfig.isAddUserMode = false;
		                
						ActivityHolder.openChatRoom(getApplicationContext(), roomId, sid, newRoomTitle);	//그룹 생성후 채팅 창으로 이동
        				}
        			}
        		} catch (Exception e) {
    				logException(e);
    			}
        		
            } else {
			    try {
			    	writeLog("[GroupSearchViewByEkdp] openChat selectUserList size:" + selectedUsersView.getUsers().size()+" , userIds:" + sid, 0);
		            
					// Outside add-user mode: if isMe is set and two users are selected, or only
					// one user is selected, the room id is the sorted ids joined by underscores,
					// as in a one-to-one chat. Picking only "kim" gives the underscored pair of
					// kim and the own id. Any other selection of two or more gets a new
					// GROUP_<current time> id.
					if(isMe && selectedUsersView.getUsers().size() == 2) {
						roomId = sid.replace(",","_");
					} else {
						if(selectedUsersView.getUsers().size() > 1)
						{
							roomId = "GROUP" + "_" + AttachmentUtil.getCurrentTime();
						}
						else
						{
							roomId = sid.replace(",","_");
						}
					}
		            
		            // 대화방 정보 초기화
		        	AppConfig.currentRoomId = "";
		        	AppConfig.currentRoomUserIds = "";
		        	AppConfig.currentRoomUserNames = "";
		        	AppConfig.isAddUserMode = false;
		            // Room이 존재하지 않는 경우 Room을 생성한다.
	            	if(ChatDatabase.getInstance(appContext).getRoom(roomId).size() == 0) ChatDatabase.getInstance(appContext).addRoom(roomId, sid, newRoomTitle, AttachmentUtil.getCurrentTime(), getString(R.string.newRoom));
			            
					ActivityHolder.openChatRoom(getApplicationContext(), roomId, sid, newRoomTitle);	//채팅 창으로 이동
			    } catch (Exception e) {
		    		logException(e);
		    	}		    	
            }
            
            // Results are cleared and the activity finishes on both paths, even when room opening
            // failed inside its own catch. Only the minimum-count return above skips this.
            clearResults();

            finish();
    	} catch(Exception ex) {
    		logException(ex);
    	}
    }
    
    /**
	 * 커뮤니티 대화 시작 정보 전송
	 */
	public void sendNewChatBroadcast(String addedIds, String addedNames, String messageId, String roomId, String roomUserIds, String roomUserNames,
			String type, String roomName) {

		// Callers in this class pass the stored room's ids and names and the "[ROOM_IN]" type, so
		// receivers learn who joined which room.
		try {

			// The message layout is "<addedIds>\t<addedNames>\t<my user
			// info>\t<roomUserIds>\t<roomId>\n<roomUserIds>\n<roomUserNames>\n<messageId>", then an
			// optional JSON line, then "\t<time>\t<type>". Callers in this class pass the added
			// ids and names, the message id and the current room's ids and names.
			StringBuffer message = new StringBuffer();
			message.append(addedIds);
			message.append("\t");
			message.append(addedNames);
			message.append("\t");
			message.append(AppConfig.getMyUserInfo());
			message.append("\t");
			message.append(roomUserIds);
			message.append("\t");
			message.append(roomId);
			message.append("\n");
			message.append(roomUserIds);
			message.append("\n");
			message.append(roomUserNames);
			message.append("\n");
			message.append(messageId);
			
			// The RoomName JSON line is appended only when room names are in use. A null roomName
			// is sent as an empty room name.
			if(AppConfig.useRoomName()) {
				String name = roomName == null ? "" : roomName;
				
				JSONObject json = new JSONObject();
				json.put("RoomName", name);
				
				message.append("\n");
				message.append(json.toString());
			}
			
			message.append("\t");
			message.append(AttachmentUtil.getCurrentTime());
			message.append("\t");
			message.append(type);

			// The text goes under MESSAGE and the id under MESSAGEID on the msg_newChat_broadcast
			// action, delivered inside this process only.
			Intent intent = new Intent("msg_newChat_broadcast");
			intent.putExtra("MESSAGE", message.toString());
			intent.putExtra("MESSAGEID", messageId.toString());
			intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);

			LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);

		} catch (Exception ex) {
			logException(ex);
		}
	}
	
	// 제외할 사용자 아이디와 이름을 제거하고 나머지만 리턴 한다.
	public String[] excludeUsers(String userIds, String userNames, String excludeIDs, String excludeNames) {
		// Returns the ids in userIds that are absent from excludeIDs, with names taken at the same
		// positions. Names must have at least as many entries as ids. For example, ids "a,b,c",
		// names "A,B,C" and exclusions "a,c" give {"b", "B"}; when every id is excluded both
		// strings are empty.
		String[] userIdList = userIds.split(",");
		String[] userNameList = userNames.split(",");
		String[] excludeIdList = excludeIDs.split(",");
		
		String retIds = "";
		String retUserNames = "";
		
		for (int i = 0; i < userIdList.length; i++) {
			if(!containsId(userIdList[i], excludeIdList)) {
				if(!retIds.equals("")) {
					retIds += ",";
					retUserNames += ",";
				}
				retIds += userIdList[i];
				retUserNames += userNameList[i];
			}
		}
		
		return new String[] {retIds, retUserNames};
	}
	/**
	 * Exact, case-sensitive linear match; it returns at the first equal entry.
	 */
	private boolean containsId(String userId, String[] idList) {
		boolean rtn = false;
		for (int i = 0; i < idList.length; i++) {
			if(idList[i].equals(userId)) {
				rtn = true;
				break;
			}
		}
		return rtn;
	}

    /**
     * Sets status on every adapter item with this id, since duplicates are all updated. The list
     * redraws only when at least one value actually changed.
     */
    public void setUserState(String userid, int userstatus)
    {
        try
        {
            boolean changed = false;

            for (int i = 0; i < resultAdapter.getCount(); i++)
            {
                UserItem2 user = resultAdapter.getItem(i);
                if (user.id.equals(userid))
                {
	                if(user.status != userstatus) {
	                	user.status = userstatus;
	                	
	                	changed = true;
	                }
                }
            }

            if (changed)
            {
            	resultAdapter.notifyDataSetChanged();
            }
        }
        catch (Exception ex)
        {
        	logException(ex);
        }
    }

    /**
     * Updates the subtitle of every matching item whose subtitle is non-null and different. A null
     * subtitle is left unset, and the list redraws only on change.
     */
    public void setUserSubtitle(String userid,  String text)
    {
        boolean changed = false;
        for (int i = 0; i < resultAdapter.getCount(); i++)
        {
            UserItem2 user = resultAdapter.getItem(i);
            if (user.id.equals(userid))
            {
                if ((user.subtitle != null) && (!user.subtitle.equals(text)))
                {
                    user.subtitle = text;
                    changed = true;
                }
            }
        }
        if (changed)
        {
            resultAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Empties the adapter and redraws; openChat calls this before finishing.
     */
    public void clearResults()
    {
    	resultAdapter.clear();
    	resultAdapter.notifyDataSetChanged();
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        try
        {
        	// Records the tapped id and name for both the selection toggle below and the context
        	// menu.
        	selectedUserId = resultAdapter.getItem(position).id;
            selectedUserName = resultAdapter.getItem(position).name;
            // 조직도 검색인 경우 사용자 정보를 연다
            if(searchViewType == 1) {
            	// In organization mode, a tap opens the person's info, passing the item's status
            	// as the department id and its groupId as the group id.
            	String deptId = Integer.toString(resultAdapter.getItem(position).status);
            	String groupId = Integer.toString(resultAdapter.getItem(position).groupId);
            	if(deptId == null || deptId.equals("")) deptId = "0";
            	if(groupId == null || groupId.equals("")) groupId = "0";
            	
            	ActivityHolder.openUserInfo(appContext, selectedUserId, selectedUserName, AppConfig.getNickFromName(selectedUserName), resultAdapter.getItem(position).subtitle, deptId, groupId);	
            } else {
            	boolean isExist = selectedUsersView.containsUser(selectedUserId);
            	writeLog("[GroupSearchViewByEkdp] onItemClick User isExist:" + isExist + ", userId:" + selectedUserId, 0);
            	
            	if(isExist) {
            		// In group-chat mode an id with the separator after its first character is
            		// resolved to the stored entry through findUserId, since the strip may hold
            		// that person under a different suffix.
            		if(searchViewType == 3 && selectedUserId.indexOf(AppConfig.userIdSeparator) > 0) {
            			String foundId = selectedUsersView.findUserId(selectedUserId);
            			selectedUsersView.removeUser(foundId);
            		} else {
            			selectedUsersView.removeUser(selectedUserId);
            		}
            	} else {
	            	// The count includes the user being added, so 500 is the largest allowed
	            	// strip. With 499 selected, the next tap is accepted; with 500, it is refused
	            	// with a toast.
	            	int userCount = selectedUsersView.getUsers().size() + 1;
            		writeLog("[GroupSearchViewByEkdp] onItemClick userCount:" + userCount, 0);
	            	
	            	if(userCount > 500) {
	            		View layout = getLayoutInflater().inflate(R.layout.custom_toast, (ViewGroup)findViewById(R.id.custom_toast_layout));
				        TextView tv = (TextView)layout.findViewById(R.id.tv);
				        tv.setText(getString(R.string.make_group_user_max_over));
				        tv.setTypeface(AppConfig.getTypeface());
				        Toast toast = new Toast(this);
				        toast.setGravity(Gravity.CENTER, 0, 0);
				        toast.setDuration(Toast.LENGTH_SHORT);
				        toast.setView(layout);
				        toast.show();
				        
				        return;
	            	}
	            	
	                // addUser's result feeds the state-502 rule below: a blocked user other than
	                // oneself is locked there.
	                boolean isBlockedUser = selectedUsersView.addUser(selectedUserId, AttachmentUtil.getDisplayName(selectedUserName));
	                selectedUsersView.refresh();
	                
	                Log.d("AtSmart", "[GroupSearchViewByEkdp] onItemClick checkDeleteRoomSate rtn:" + roomDeleteState);
					// State 501 locks the new user, except the own id in GROUP_NUUR_ rooms. State
					// 502 locks only a blocked user other than oneself. State 503 and any other
					// value unlock.
					switch(roomDeleteState) {
						case 501: {
							if(AppConfig.currentRoomId.startsWith("GROUP_NUUR_")) {
								if(selectedUserId.equals(myUserId)) {
									selectedUsersView.setUserLocked(selectedUserId, false);
								} else {
									selectedUsersView.setUserLocked(selectedUserId, true);
								}
							} else {
								selectedUsersView.setUserLocked(selectedUserId, true);
							}
							
							break;
						}
						case 502 : {
							if(!selectedUserId.equals(myUserId) && isBlockedUser) {
								selectedUsersView.setUserLocked(selectedUserId, true);
							} else {
								selectedUsersView.setUserLocked(selectedUserId, false);
							}
							
							break;
						}
						case 503 : {
							selectedUsersView.setUserLocked(selectedUserId, false);
							break;
						}
						default : {
							selectedUsersView.setUserLocked(selectedUserId, false);
							break;
						}
					}
            	}
            	
            	// Message 8 is queued after every toggle, including removals.
            	Message msg = handler.obtainMessage(8);
    			handler.sendMessage(msg);
            }
        }
        catch (Exception ex)
        {
        	logException(ex);
        }
    }

    /**
     * On a press on the result list, an open popup is closed and the touch is not consumed. A
     * press on any other view triggers performClick, and every non-press action is reported as
     * consumed.
     */
    @Override
	public boolean onTouch(View v, MotionEvent event)
	{
		boolean returnvalue = false;
		int action = event.getAction();
		int id = v.getId();
		if(action == MotionEvent.ACTION_DOWN)
		{
			if(id == R.id.searchview_SearchUserResult)
			{
				if (searchTypePopup != null)
	    		{
	    			searchTypePopup.dismiss();
	    			searchTypePopup = null;
	    			
	    			for (int i = 0; i < searchTypeButtons.length; i++)
	    			{
	    				searchTypeButtons[i] = null;
	    			}
	    			return returnvalue;
	            }
			}
			else
			{
				returnvalue = v.performClick();
			}
		}
		else
		{
			returnvalue = true;
		}
		return returnvalue;
	}


	@Override
	public void recalcHeight(int height) {
		// The width stays match-parent, and only the height follows the selected users view.
		selectedUsersView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
	}

	/**
	 * Queues message 8 when the strip reports a deletion, the same message queued after each add
	 * or remove in onItemClick.
	 */
	@Override
	public void deleteUser(View view, String info) {
		Message msg = handler.obtainMessage(8);
		handler.sendMessage(msg);
	}
	
	/**
	 * true shows a non-cancelable loading dialog with a 0.1 dim behind it and queues message 130
	 * for 11000 ms later. false dismisses it and drops the reference; without a showing dialog the
	 * error is caught and logged.
	 */
	private void showWaitDialog( boolean flag) {
		try {
			if(flag) {
				waitDialog = new LoadingDialog(this);
				
				waitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				waitDialog.setCancelable(false);
				waitDialog.show();
				WindowManager.LayoutParams lpWindow = waitDialog.getWindow().getAttributes();
				lpWindow.dimAmount = 0.1f;
				waitDialog.getWindow().setAttributes(lpWindow);
				waitDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				
				handler.sendEmptyMessageDelayed(130, 11000);
			} else {
				waitDialog.dismiss();
				waitDialog = null;
			}
		} catch(Exception ex) {
			logException(ex);
		}
	}
	
	/**
     * 아이템 선택/해제 처리
     */
    public void setUserSelected( String userId,  boolean selected)
    {
        try
        {
        	// Both ids are cut at the separator when it appears after the first character, so
        	// "kim" plus a suffix compares equal to "kim". Every matching item is marked, but the
        	// adapter is not notified here.
        	int pos = userId.indexOf(AppConfig.userIdSeparator);
        	if(pos > 0) userId = userId.substring(0, pos);
        	
            for (int i = 0; i < resultAdapter.getCount(); i++)
            {
            	String targetId = resultAdapter.getItem(i).id;
            	pos = targetId.indexOf(AppConfig.userIdSeparator);
            	if(pos > 0) targetId = targetId.substring(0, pos);
            	
                if (targetId.equals(userId))
                {
                    (resultAdapter.getItem(i)).selected = selected;
                }
            }
        }
        catch (Exception ex)
        {
        	logException(ex);
        }
    }

	@Override
	public void writeLog(String message, int logLevel) {
		// Prefers the app context from AtSmartManager. If that is missing but
		// AppConfig.currentContext is set, it uses this activity's base context; with neither,
		// nothing is written. Any failure falls back to Log.d under the AtSmart tag.
		Context ctx = null;
		
		try{
			if (AtSmartManager.getAppContext() != null)
			{
				ctx = AtSmartManager.getAppContext();
			}
			else if (AppConfig.currentContext != null)
			{
				ctx = getBaseContext();
			}
			
			if (ctx != null)
			{			
				AppConfig.writeLog(ctx, "AtSmart", message, logLevel);
			}
		}catch(Exception ex)
		{
			Log.d("AtSmart", message);
		}
	}

	@Override
	public void logException(Throwable throwable) {
		// Picks a context in the same order as writeLog. If neither source is available, or
		// logging throws, the exception is silently dropped.
		Context ctx = null;
		
		try{
			if (AtSmartManager.getAppContext() != null)
			{
				ctx = AtSmartManager.getAppContext();
			}
			else if (AppConfig.currentContext != null)
			{
				ctx = getBaseContext();
			}
			
			if (ctx != null)
			{
				AppConfig.logException(ctx, throwable);
			}
		}catch(Exception ex)
		{
		}
	}
}
