/*
 * Lets the user forward a shared file or an existing chat message either to one of their chat
 * rooms or to people found by an organization search. onCreate takes the payload from the intent:
 * a shared stream URI, whose path it resolves through the content resolver, or else a chatId. It
 * then builds both tabs and loads the rooms from the local database. An organization search sends
 * a request to the service through ServiceBinder; MSG_USER replies arrive on searchHandler and are
 * buffered, and MSG_SEARCHEND sorts them and reposts each as MSG_ADD_SEARCH to fill the result
 * list. The OK button hands the chosen room or users to TransferTalk, whose callbacks drive the
 * progress overlay and the closing alert.
 */
package kr.co.zalsania.attalk.talk.transfer;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Vector;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.base.util.SearchUtil;
import kr.co.zalsania.attalk.base.util.StringUtil;
import kr.co.zalsania.attalk.base.view.MessengerActivity;
import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.resource.control.CircleProgress;
import kr.co.zalsania.attalk.resource.control.CircleProgressDialog;
import kr.co.zalsania.attalk.resource.control.Toast;
import kr.co.zalsania.attalk.resource.dialog.AlertDialog;
import kr.co.zalsania.attalk.resource.selecteduser.SelectedUserView;
import kr.co.zalsania.attalk.service.MessageDefine;
import kr.co.zalsania.attalk.service.binder.ServiceBindListener;
import kr.co.zalsania.attalk.service.binder.ServiceBinder;
import kr.co.zalsania.attalk.talk.TalkRoomData;
import kr.co.zalsania.attalk.user.search.OrgUserSearchResultData;
import kr.co.zalsania.attalk.user.search.OrgUserSearchResultItem;

public class TransferSelectView extends MessengerActivity implements View.OnClickListener,
SelectedUserView.OnChangeUserListener, ServiceBindListener, AdapterView.OnItemClickListener, TransferTalk.OnTransferTalkListener {
	
	private final String TAG = "TransferSelectView";

	private ServiceBinder binder = null;
	
	protected Button tabTalk, tabSearch, btnSearch, btnOk;
	protected ImageButton btnClose;
	/**
	 * Last trimmed organization search term; MSG_ADD_SEARCH drops any result tagged with a
	 * different term, and switching to the search tab puts this term back into the edit box.
	 */
	private String sUserSearchKey = null;
	/**
	 * Last room filter; it starts empty, so the room tab first lists every room, and it is
	 * restored into the edit box on returning to that tab.
	 */
	private String sRoomSearchKey = "";

    /**
     * Transfer payload read from the intent in onCreate; chatId is read only when no shared stream
     * URI is present, and these values are passed as-is to each TransferTalk.
     */
    private String chatId = null;
    private String filePath = null;
    private String talkContent = null;
    private String roomId = null;
    private String fileName = null;

    protected ImageView searchDelete;

	protected ListView talk_list, search_result;
	protected EditText searchValue;
	
	protected RelativeLayout talk_list_layout, organization_search_layout;
	protected TextView no_result_talk, no_result_user;
	protected OrgUserSearchResultItem searchResultAdapter;
	protected TransferTalkListAdapter talkListAdapter;
	/**
	 * Buffers MSG_USER rows until MSG_SEARCHEND; each row has the search term appended as its last
	 * element so stale results can be recognised later.
	 */
	private Vector<ArrayList<String>> userArray;
	protected SelectedUserView selectedUserView;

	/**
	 * progressDialog covers a running transfer and customProgressDialog covers a running search;
	 * null means that indicator is not showing.
	 */
	private CircleProgress progressDialog = null;
	private CircleProgressDialog customProgressDialog;
	
	/**
	 * rooms holds every room loaded from the database in sorted order, while visibleRooms backs
	 * talkListAdapter and is refilled by searchRoomList.
	 */
	protected ArrayList<TalkRoomData> rooms, visibleRooms;
	/**
	 * Room ids indexed by pin position, padded with null where positions are unused;
	 * fixed_rooms_size counts the pinned rows seen, and sort runs its pinned pass that many times.
	 */
	protected ArrayList<String> fixed_rooms;
	protected int fixed_rooms_size;
	
	private TextView search_result_count;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.activity_transfer_talk);

        Bundle myIntent = getIntent().getExtras();
        String strFileName = "_data";
        // API 33 and later use the typed getParcelable overload; older releases fall back to the
        // untyped Bundle.get.
        Uri imageUri = (Uri) (Build.VERSION.SDK_INT >= 33 ? myIntent.getParcelable("android.intent.extra.STREAM", Uri.class) : myIntent.get("android.intent.extra.STREAM"));
        if(imageUri != null)
        {
            // Only the _data column is queried; if the provider lacks it (index -1) or the cursor
            // has no rows, filePath stays null.
            String[] proj = { strFileName };
            Cursor cursor = getContentResolver().query(imageUri, proj, null, null, null);

            if (cursor != null) {
                int colIdx = cursor.getColumnIndex(proj[0]);
                if (colIdx > -1 && cursor.moveToFirst())
                    filePath = cursor.getString(colIdx);
                cursor.close();
            }
        }
        else
            chatId = getIntent().getStringExtra("chatId");
        talkContent = getIntent().getStringExtra("talkContent");
        roomId = getIntent().getStringExtra("roomId");
        fileName = getIntent().getStringExtra("fileName");

		tabTalk = (Button)findViewById(R.id.tabTalk);
		tabSearch = (Button)findViewById(R.id.tabSearch);
		btnSearch = (Button)findViewById(R.id.btnSearch);
		btnClose = (ImageButton)findViewById(R.id.btnClose);
		tabTalk.setOnClickListener(this);
		tabSearch.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		btnClose.setOnClickListener(this);

		searchValue = (EditText)findViewById(R.id.searchValue);

        searchDelete = (ImageView)findViewById(R.id.searchDelete);
        searchDelete.setOnClickListener(this);
        // Shows the clear icon while the box holds any text and hides it when the box is empty.
        searchValue.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                String searchValueVal = arg0.toString();

                if(searchValueVal.length() > 0) {
                    searchDelete.setVisibility(View.VISIBLE);
                }else {
                    searchDelete.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
        talk_list = (ListView)findViewById(R.id.talk_list);

		search_result = (ListView)findViewById(R.id.search_result);

		rooms = new ArrayList<TalkRoomData>();
		fixed_rooms = new ArrayList<String>();
		visibleRooms = new ArrayList<TalkRoomData>();
		talkListAdapter = new TransferTalkListAdapter(TransferSelectView.this, R.layout.list_item_talk_transfer, visibleRooms, talk_list);
		talk_list.setAdapter(talkListAdapter);

		selectedUserView = (SelectedUserView)findViewById(R.id.selected_list);
		selectedUserView.setOnChangeUserListener(TransferSelectView.this);

		// The radio callback only toggles the selection; unlike selectUser it neither reformats
		// the name with getNamePosition nor changes selectedUserView's visibility.
		searchResultAdapter = new OrgUserSearchResultItem(getApplicationContext(), true, selectedUserView, new OrgUserSearchResultItem.onAddSelectedUserListener() {
			@Override
			public void onTouchUserRadio(String id, String name) {
				if(selectedUserView.isExist(id)) {
					selectedUserView.removeUser(id);
				}
				else {
					selectedUserView.addUser(id, name, true);
				}
			}
		});
		search_result.setAdapter(searchResultAdapter);
		search_result.setOnItemClickListener(this);

		talk_list_layout = (RelativeLayout)findViewById(R.id.talk_list_layout);
		organization_search_layout = (RelativeLayout)findViewById(R.id.organization_search_layout);
		no_result_talk = (TextView)findViewById(R.id.no_result_talk);
		no_result_user = (TextView)findViewById(R.id.no_result_user);
		userArray = new Vector<ArrayList<String>>();

		search_result_count = (TextView)findViewById(R.id.search_result_count);
		search_result_count.setVisibility(View.GONE);

		// The binder delivers service messages to searchHandler; which message types arrive is set
		// by the filters added in onServiceConnected.
		binder = new ServiceBinder(TransferSelectView.this, searchHandler, TransferSelectView.this);
		binder.register();

		// Rooms must be loaded before onClick(tabTalk) below, because that call filters the loaded
		// list with the empty key and fills the visible list.
		resetRoomList();

		btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(this);

		onClick(tabTalk);

		// The keyboard search action starts an organization search only while the search tab is
		// visible; returning true consumes the action on either tab.
		searchValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if(organization_search_layout.getVisibility() == View.VISIBLE)
						searchOrganization(searchValue.getText().toString());
				}
				return true;
			}
		});
		// On the room tab every keystroke re-filters the rooms live; on the search tab nothing
		// runs until the search action or button. setText in onClick(tabTalk) also fires this
		// watcher, which re-filters with the same key.
		searchValue.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(talk_list_layout.getVisibility() == View.VISIBLE) {
					searchRoomList(searchValue.getText().toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public String getStatusColor() { return "#FF0045A7"; }

	/**
	 * Runs only while the edit box is attached to a window (non-null token); it also clears focus
	 * so the keyboard does not reopen at once.
	 */
	public void hideKeyboard() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (searchValue.getWindowToken() != null) {
				imm.hideSoftInputFromWindow(searchValue.getWindowToken(), 0);
				searchValue.clearFocus();
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	@Override
	public void onDestroy() {
		// binder is set to null so that onSuccessTransfer, which checks it, shows no alert after
		// the activity is destroyed.
		if (binder != null) {
			binder.unregister();
			binder = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Trims the term and rejects an empty one with a toast. MSG_CLEARITEM and MSG_SEARCHSTART are
	 * queued, so the list clears and the spinner appears after this method returns, in that order.
	 * Only then does the request go to the service.
	 */
	protected void searchOrganization(String word) 	{
		word = word.trim();
		Log.d("SendChat", "Search : [" + word + "]");
		sUserSearchKey = word;
		if(sUserSearchKey.isEmpty()) {
			Toast.show(getString(R.string.please_input_search_key), TransferSelectView.this);
			return;
		}
		
		Message cd =  searchHandler.obtainMessage(MessageDefine.MSG_CLEARITEM, null);
		searchHandler.sendMessage(cd);
		
		 Message m = searchHandler.obtainMessage(MessageDefine.MSG_SEARCHSTART, null);
			searchHandler.sendMessage(m);
			
			// For example, the input "  Kim " becomes the request "TotalSearchRequest\t0\tKim".
			String sHeader = "TotalSearchRequest\t0\t" + sUserSearchKey;
		
			binder.sendMessageToService(MessageDefine.MSG_SEND, sHeader, 0, 0);
			hideKeyboard();
	}
	
	/**
	 * Dispatches on view identity; onCreate also calls this directly with tabTalk to set the
	 * starting state.
	 */
	public void onClick(View v) {
		if(v.equals(tabTalk)) {
			tabTalk.setSelected(true);
			tabSearch.setSelected(false);
			btnSearch.setVisibility(View.GONE);
			searchValue.setHint(R.string.transfer_talk_hint);
			talk_list_layout.setVisibility(View.VISIBLE);
			organization_search_layout.setVisibility(View.GONE);
			searchRoomList(sRoomSearchKey);

			selectedUserView.setVisibility(View.GONE);
			search_result_count.setVisibility(View.GONE);

			searchValue.setText(sRoomSearchKey);
			hideKeyboard();
		}
		else if(v.equals(tabSearch)) {
			tabTalk.setSelected(false);
			tabSearch.setSelected(true);
			btnSearch.setVisibility(View.VISIBLE);
			searchValue.setHint(R.string.transfer_organization_hint);
			talk_list_layout.setVisibility(View.GONE);
			organization_search_layout.setVisibility(View.VISIBLE);

			// Selected users survive tab switches; the strip reappears only if at least one user
			// is selected, and the room tab hides it.
			if(selectedUserView.getCount() > 0) {
				selectedUserView.setVisibility(View.VISIBLE);
			}

			searchValue.setText(sUserSearchKey);
			hideKeyboard();
		}
		else if(v.equals(btnClose)) {
			setResult(0);
			finish();
		}
		else if(v.equals(btnSearch)) {
            searchOrganization(searchValue.getText().toString().trim());
		}
        else if(v.equals(searchDelete)) {
            searchValue.setText("");
            searchDelete.setVisibility(View.GONE);
        }
		else if(v.equals(btnOk)) {
			// What OK does depends on the visible tab. The search tab needs at least one selected
			// user and asks group-or-individual first. The room tab uses the adapter's selected
			// room and does nothing if no room is selected.
			if(organization_search_layout.getVisibility() == View.VISIBLE) {
				if(selectedUserView.getCount() == 0) {
					Toast.show(getString(R.string.no_selected_users), TransferSelectView.this);
					return;
				}
                TransferTypeDialog dialog = new TransferTypeDialog(TransferSelectView.this, new TransferTypeDialog.OnTransferTypeSelectListener() {
					@Override
					public void onSelectType(boolean isGroup, boolean isOk) {
						if(isOk) {
							Log.d(TAG, "onSearch is Group? " + isGroup);
							// Index 0 is passed as the user ids and index 1 as the names; no room
							// id is given, and the last argument is the negation of isGroup.
							String[] id_name = selectedUserView.getSelectedUserString();
							TransferTalk tt = new TransferTalk(TransferSelectView.this, chatId, talkContent, roomId, fileName, binder, null, id_name[0], id_name[1], !isGroup);
							tt.send(TransferSelectView.this);
						}
					}
				});
				dialog.show();
			}
			else {
				Log.d(TAG, "SelectedRoomId : " + talkListAdapter.selectedRoomId);
                if(talkListAdapter.selectedRoomId != null) {
                    TransferTalk tt = new TransferTalk(TransferSelectView.this, chatId, talkContent, roomId, fileName, binder, talkListAdapter.selectedRoomId, talkListAdapter.selectedRoomUserIds, talkListAdapter.selectedRoomUserNames, false);
                    tt.send(TransferSelectView.this);
                }
			}
		}
	}
	
	
	/**
	 * Each selection change refreshes the search list so its radio states match selectedUserView.
	 */
	public void onDeleteUser(String id, boolean isRemove) {
		searchResultAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onAddUser(String id, boolean isRemove) {
		searchResultAdapter.notifyDataSetChanged();
	}
	@Override
	public void onClearUser() {
		searchResultAdapter.notifyDataSetChanged();
	}
	
/**
 * Rebuilds the visible list from rooms, keeping their sorted order. A room stays if the key
 * matches its title, last message or user names through SearchUtil.matchString, and an empty key
 * keeps every room. The empty-result label is shown when no room is left.
 */
public void searchRoomList(String key) {
	Log.d(TAG, "searchRoomList " + key + " in " + rooms.size());
	sRoomSearchKey = key;
	talkListAdapter.clear();
	for(int i = 0; i < rooms.size(); i++) {
		if(key.isEmpty() || SearchUtil.matchString(rooms.get(i).title, key) ||
				SearchUtil.matchString(rooms.get(i).lastMessage, key) || SearchUtil.matchString(rooms.get(i).userNames, key)) {
			Log.d(TAG, "AddRoom : " + rooms.get(i).title);
			talkListAdapter.add(rooms.get(i));
		}
		else {
			Log.d(TAG, "RemoveRoom : " + rooms.get(i).title);
		}
	}
	Log.d(TAG, "searchRoomList finished " + key + " in " + rooms.size());
	talkListAdapter.notifyDataSetChanged();
	if(talkListAdapter.getCount() == 0) {
		no_result_talk.setVisibility(View.VISIBLE);
	}
	else {
		no_result_talk.setVisibility(View.GONE);
	}
}

	/**
	 * Reads room rows from the database, builds a display title for each, records pins, prepends
	 * each TalkRoomData to rooms, then sorts with unread counts first. It appends to rooms and
	 * fixed_rooms without clearing them. Each row is wrapped in its own try, so one bad row is
	 * logged and the rest still load.
	 */
	public void resetRoomList() {
		try {
			ArrayList<ArrayList<String>> ar = Database.instance().selectChatRoomInfo(null, null, false);
			if(ar != null && ar.size() > 0) {
				
				Log.d(TAG, "resetRoomList ar size:" + ar.size());
					
				for(int i = 0; i < ar.size(); i++) {
					try {
						String title = "";
						boolean empty = true;

						ArrayList<String> s = ar.get(i);

						Log.d(TAG, "resetRoomList ar i:" + i + ", roomId:" + s.get(0));

						// The unread count is the row's last column; a non-numeric value gives 0.
						int unread = StringUtil.parseInt(s.get(s.size() - 1), 0);

						int joiners = StringUtil.getJoinersCount(s.get(1));

						// Column 8 (the user's own room name) wins over column 7 (the original
						// name). GROUP_ rooms get the joiner count appended, e.g. "Team" with 5
						// joiners becomes "Team (5" + the people string + ")".
						String originalRoomName = s.get(7);
						String myRoomName = s.get(8);
						if (myRoomName != null && !myRoomName.equals("")) {
							if (s.get(0).startsWith("GROUP_"))
								myRoomName = myRoomName + " ("	+ joiners + getString(R.string.people) + ")";
							title = myRoomName;
							empty = false;
						} else if (originalRoomName != null && !originalRoomName.equals("")) {
							if (s.get(0).startsWith("GROUP_"))
								originalRoomName = originalRoomName + " (" + joiners + getString(R.string.people) + ")";
							title = originalRoomName;
							empty = false;
						}

						// With no stored name, a GROUP_ room whose member column is only the
						// current user gets the No_chat_members text. Any other room gets a name
						// built from columns 2 and 1, shortened by getParseJoinersName when there
						// are more than 2 joiners.
						if (empty) {
							String roomName;
							if (s.get(0).startsWith("GROUP_") && StringUtil.isMe(s.get(1).trim()))
								roomName = getString(R.string.No_chat_members);
							else
								roomName = StringUtil.arrange(StringUtil.getChatRoomName(TransferSelectView.this, s.get(2), s.get(1)).trim());

							if (joiners > 2)
								roomName = StringUtil.getParseJoinersName(BaseDefine.context, roomName);
							title = roomName;
						}

						// Column 10 is the pin position, or -1 when the room is not pinned. For
						// example, pin 2 on an empty list grows it to [null, null, roomId].
						int fixed_idx = StringUtil.parseInt(s.get(10), -1);
						Log.d(TAG, "resetRoomList ar i:" + i + ", fixed_idx:" + fixed_idx + ", result10:" + s.get(10));
						if (fixed_idx > -1) {
							while (fixed_rooms.size() <= fixed_idx)
								fixed_rooms.add(null);
							fixed_rooms.set(fixed_idx, s.get(0));
							fixed_rooms_size++;
						}
						String notify = Database.instance().SelectChatRoomNotify(s.get(0));
						boolean bNotify = true;
						// Notifications count as off only for exactly "N"; any other value leaves
						// them on.
						if (notify.equals("N"))
							bNotify = false;

						if (s.get(4).indexOf("ATTACH://") < 0
								&& s.get(4).indexOf("FILE://") < 0) {
							rooms.add(0,
									new TalkRoomData(s.get(0), s.get(1), s.get(2),
											s.get(3), s.get(4), s.get(5), title,
											unread, bNotify, fixed_idx));
						} else {
							rooms.add(0,
									new TalkRoomData(s.get(0), s.get(1), s.get(2),
											s.get(3), StringUtil
											.getChatLastMessage(s.get(4)),
											s.get(5), title, unread, bNotify, fixed_idx));
						}
					} catch (Exception e) {
						Log.e(TAG, "resetData", e);
					}

				}
			}

			sort(true);
		} catch (Exception e) {
			Log.e(TAG, "resetData", e);
		}
	}

	// Pinned rooms go first; the rest are ordered by unread count (if requested) and then by talk date.
	private void sort(boolean unreadFirst)
	{
		try
		{
			// Each pinned room is moved to the front in pin-index order, so later pins end up
			// ahead. For example, the room for pin 1 ends up before the room for pin 0.
			for(int i = 0; i < fixed_rooms_size; i++) {
				for(int j = 0; j < rooms.size(); j++) {
					TalkRoomData trd = rooms.get(j);
					if(trd.roomId.equals(fixed_rooms.get(i))) {
						rooms.remove(j);
						rooms.add(0, trd);
						break;
					}
				}
			}
			// Insertion-style pass over the unpinned tail. A room moves ahead of an earlier one if
			// it has more unread messages (when unreadFirst), or at least as many and a later
			// talkDate. talkDate is compared as a string, so "later" means lexicographically
			// larger.
			for(int k = fixed_rooms_size; k < rooms.size(); k++) {
				for(int n = fixed_rooms_size; n < k; n++) {
					if(unreadFirst && rooms.get(k).unReadCount > rooms.get(n).unReadCount) {
						TalkRoomData trd = rooms.remove(k);
						rooms.add(n, trd);
					}
					else if((!unreadFirst || rooms.get(k).unReadCount >= rooms.get(n).unReadCount)
							&& rooms.get(k).talkDate.compareTo(rooms.get(n).talkDate) > 0) {
						TalkRoomData trd = rooms.remove(k);
						rooms.add(n, trd);
					}
				}
			}
		}
		catch(Exception e)
		{
			Log.e(TAG, "sort", e);
		}
	}

	@Override
	public void onServiceConnected() {
		// Only these three types come from the service; MSG_ADD_SEARCH, MSG_CLEARITEM and
		// MSG_NOTNETWORK are posted to searchHandler by this class itself.
		binder.addFilter(MessageDefine.MSG_USER); 
		binder.addFilter(MessageDefine.MSG_SEARCHEND);
		binder.addFilter(MessageDefine.MSG_SEARCHSTART);
	}

	@Override
	public void onServiceDisConnected() { }
	
	/**
	 * Bound to the main looper so it can update views directly; any exception inside a message is
	 * caught and logged, and that message is dropped.
	 */
	public Handler searchHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {

			try {
				if(msg.what == MessageDefine.MSG_USER) {
					String cap = "";					

					// Index 0 is the user id; index 8 is stored in searchMobileOn, and index 9,
					// when present and the phone-state feature is on, in searchUcOn.
					ArrayList<String> ArrayData = (ArrayList<String>) msg.obj;
					for(int i = 0; i < ArrayData.size(); i++) {
						cap += "[" + ArrayData.get(i) + "]";
					}

					Log.d(TAG, "onUser : " + cap);

					BaseDefine.searchMobileOn.put(ArrayData.get(0), ArrayData.get(8));

					if (BaseDefine.Use(R.string.usePhoneState)) {
						if (ArrayData.size() > 9)
							BaseDefine.searchUcOn.put(ArrayData.get(0),
									ArrayData.get(9));
					}

					if (sUserSearchKey.equals(sUserSearchKey)) {
						ArrayData.add(sUserSearchKey);
						userArray.add(ArrayData);
					}
				}
				else if (msg.what == MessageDefine.MSG_ADD_SEARCH) {
					// The last element is the search term appended in MSG_USER; a result from an
					// older search returns early. After the term is removed, a user already in the
					// list is skipped. A non-numeric value at index 2 or 8 makes parseInt throw,
					// so that user is dropped by the outer catch.
					ArrayList<String> i = (ArrayList<String>) msg.obj;
					Log.d(TAG, "MSG_ADD_SEARCH : " + i.size());
					String key = i.get(i.size() - 1);
					
					if (!sUserSearchKey.equals(key))
						return;
					
					i.remove(i.size() - 1);
					String company = "";
					if (i.size() > 5)
						company = i.get(6);

					for(int r = 0; r < searchResultAdapter.getCount(); r++) {
						if(searchResultAdapter.getItem(r).id != null && searchResultAdapter.getItem(r).id.equals(i.get(0))) {
							return;
						}
					}

					searchResultAdapter
						.add(new OrgUserSearchResultData(
								i.get(0), i.get(1), i.get(3),
								Integer.parseInt(i.get(2)),	company, Integer.parseInt(i.get(8))));
				} else if (msg.what == MessageDefine.MSG_SEARCHSTART) {
					// Guards against stacking a second spinner when searches overlap.
					if(customProgressDialog == null)
						customDialog(true);
					
				} else if (msg.what == MessageDefine.MSG_SEARCHEND) {
					// Sorts the buffered rows by their index-3 string and reposts each as
					// MSG_ADD_SEARCH, so they are added only after this message finishes. The
					// count shown is the number of buffered rows; for example, 4 rows replace "%d"
					// in search_count_format with "4".
					Log.d(TAG, "SearchEnd : " + userArray.size());
					int size = userArray.size();

					// Bubble sort, ascending: rows with index-3 values "b", "a" end up as "a",
					// "b".
					for (int i = 0; i < size - 1; i++) {
						for (int j = 0; j < size - i - 1; j++) {
							if (userArray.get(j).get(3)
									.compareTo(userArray.get(j + 1).get(3)) > 0) {
								ArrayList<String> temp = userArray.get(j);
								userArray.set(j, userArray.get(j + 1));
								userArray.set(j + 1, temp);
							}
						}
					}

					for (ArrayList<String> i : userArray) {
						Message m = searchHandler.obtainMessage(
								MessageDefine.MSG_ADD_SEARCH, i);
						searchHandler.sendMessage(m);
					}

					// The queued messages keep their own row references, so emptying the buffer
					// here does not affect them.
					userArray.clear();
					ServiceBinder.sendMessageToViews(MessageDefine.MSG_SHOW_PROGRESS, null, 0, 0);

					searchResultAdapter.notifyDataSetChanged();
					if (customProgressDialog != null && customProgressDialog.isShowing()) {
						customDialog(false);
					}
					
					try {
					if (size == 0) {						
						no_result_user.setVisibility(View.VISIBLE);
					}
					else {
						String alarm_counts = getString(R.string.search_count_format);
						alarm_counts = alarm_counts.replace("%d", Integer.toString(size));
						
						search_result_count.setText(alarm_counts);
						search_result_count.setVisibility(View.VISIBLE);
					}
					}
					catch(Exception e) {
						Log.e(TAG, e.getMessage(), e);
					}
				} else if (msg.what == MessageDefine.MSG_CLEARITEM) {
					clear();
				} else if (msg.what == MessageDefine.MSG_NOTNETWORK) {
					if (customProgressDialog != null && customProgressDialog.isShowing())
						customDialog(false);
				} else {
					super.handleMessage(msg);
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
	};

	/**
	 * Empties the search results and hides both the count and the no-result label before a new
	 * search.
	 */
	public void clear() {
		searchResultAdapter.clear();
		searchResultAdapter.notifyDataSetChanged();
		
		search_result_count.setVisibility(View.GONE);
		
		if (no_result_user != null)
			no_result_user.setVisibility(View.GONE);
	}

	/**
	 * Showing creates a non-cancelable spinner with a light dim (0.1) and schedules the
	 * MSG_NOTNETWORK timeout. Hiding cancels that timeout first so it cannot fire later, then
	 * dismisses the spinner and sets it to null.
	 */
	private void customDialog(boolean isShow) {
		try {
			if (isShow) {
				customProgressDialog = new CircleProgressDialog(
						TransferSelectView.this);

				customProgressDialog.getWindow()
						.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				customProgressDialog.setCancelable(false);
				customProgressDialog.show();

				WindowManager.LayoutParams lpWindow = customProgressDialog.getWindow().getAttributes();
                lpWindow.dimAmount = 0.1f;
				customProgressDialog.getWindow().setAttributes(lpWindow);
				customProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			
				searchHandler.sendEmptyMessageDelayed(MessageDefine.MSG_NOTNETWORK, 11000);
			} else {
				searchHandler.removeMessages(MessageDefine.MSG_NOTNETWORK);
				customProgressDialog.dismiss();
				customProgressDialog = null;
			}
		}
		catch(Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tapping a row has the same toggle effect as its radio, via selectUser.
		selectUser(searchResultAdapter.getItem(position).id, searchResultAdapter.getItem(position).name);
	}

	/**
	 * Toggles the user in the selected strip, formatting the name with getNamePosition, and shows
	 * the strip only while it holds anyone.
	 */
	protected void selectUser(String id, String name) {
		if(selectedUserView.isExist(id)) {
			selectedUserView.removeUser(id);
		}
		else {
			selectedUserView.addUser(id, StringUtil.getNamePosition(name), true);
		}
		
		if(selectedUserView.getCount() > 0) {
			selectedUserView.setVisibility(View.VISIBLE);
		}
		else {
			selectedUserView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onStartTransfer() {
		// Creates the overlay only once, even if the transfer reports a start more than once.
		if(progressDialog == null) {
			progressDialog = CircleProgress.showDialog((ViewGroup) findViewById(R.id.top));
		}
	}

	@Override
	public void onSuccessTransfer() {
		if(progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		// Tells other views to refresh their room info. The alert is shown only while binder is
		// set, i.e. before onDestroy, and confirming it closes the screen.
		ServiceBinder.sendMessageToViews(MessageDefine.MSG_UPDATE_ROOMINFO, null, 0, 0);

		if(binder != null) {
			new AlertDialog(TransferSelectView.this, "전달하였습니다.", new AlertDialog.OnAlertDialogOkListener() {
				@Override
				public void onAlertDialogOk() {
					finish();
				}
			}).show();
		}
	}

	@Override
	public void onFailTransfer() {
		if(progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		// The failure alert is always shown, and confirming it closes the screen.
		new AlertDialog(TransferSelectView.this, "전달할 수 없습니다.", new AlertDialog.OnAlertDialogOkListener() {
			@Override
			public void onAlertDialogOk() {
				finish();
			}
		}).show();
	}

	@Override
	public boolean isStatusBarTextWhite() {
		return true;
	}

	@Override
	protected boolean onBackPressedReallyFinish() { return true; }

}
