/*
 * Shows the signed-in user's own buddy tree as a fragment: a header with the user's status, a tree
 * of folders, users and bookmarked chat rooms, and a strip of selected users with an action bar.
 * The tree is filled from service messages. startProcess sends the folder request, each
 * MSG_MYFOLDER reply adds a folder (5 fields) or a user (10 fields) through addFolder and addFile,
 * and MSG_MYFOLDER_END adds bookmarks from the database, then sorts and redraws. The nested
 * TreeItems adapter calls back into this class to build row views, draw rows and report taps and
 * long taps. Two flags, isEditMode and isMultiSelectMode, are read by drawing and touch handling,
 * and setEditMode and setSelectMode each clear the other one. Edits are sent to the service as
 * tab-separated commands while the local tree and OrgManager are updated directly.
 */
package kr.co.zalsania.attalk.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.control.UserImageView;
import kr.co.zalsania.attalk.base.data.OrgUser;
import kr.co.zalsania.attalk.base.data.TreeItemData;
import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.base.database.OrgManager;
import kr.co.zalsania.attalk.base.util.StringUtil;
import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.resource.ResourceDefine;
import kr.co.zalsania.attalk.resource.control.tree.TreeFolder;
import kr.co.zalsania.attalk.resource.control.tree.TreeItem;
import kr.co.zalsania.attalk.resource.control.tree.ZalsaniaTreeAdapter;
import kr.co.zalsania.attalk.resource.control.tree.ZalsaniaTreeListener;
import kr.co.zalsania.attalk.resource.dialog.ConfirmDialog;
import kr.co.zalsania.attalk.resource.popupmenu.ZalsaniaPopupMenu;
import kr.co.zalsania.attalk.resource.popupmenu.ZalsaniaPopupMenuListener;
import kr.co.zalsania.attalk.resource.selecteduser.SelectedUserView;
import kr.co.zalsania.attalk.service.MessageDefine;
import kr.co.zalsania.attalk.service.binder.ServiceBindListener;
import kr.co.zalsania.attalk.service.binder.ServiceBinder;
import kr.co.zalsania.attalk.service.binder.ServiceViewBase;
import kr.co.zalsania.attalk.user.dialog.GroupNameDialog;
import kr.co.zalsania.attalk.user.search.OrgUserSearchActivity;
import kr.co.zalsania.attalk.user.useraction.UserActionView;

/**
 * Acts as its own tree listener, selected-user listener, click listener and user-action source, so
 * the adapter, the selection strip and the action bar all call back into this one object.
 */
public class BuddyView extends ServiceViewBase implements ServiceBindListener, ZalsaniaTreeListener, SelectedUserView.OnChangeUserListener, View.OnClickListener, UserActionView.OnGetUserListener
{
    protected static final String TAG = "BuddyViewTAG";
    protected Context context;

    /**
     * Singleton slot used by instance() and the options menu; onCreateView overwrites it with the
     * fragment that owns the view and onDestroyView sets it back to null.
     */
    public static BuddyView buddyViewInstance = null;

    public LayoutInflater inflater = null;
    public View view = null;

    /**
     * Created in onCreateView; most methods call it without a null check, so they must run after
     * the view has been created.
     */
    protected TreeItems listAdapter = null;
    protected ListView buddyList = null;
    /**
     * Maps user ids and bookmark room keys to their TreeItemData, so repeated addFile or
     * addBookmark calls for one key reuse and update a single object, and icon, phone-status and
     * nick messages can find it by id. Folders are never put in this map.
     */
    protected HashMap<String, TreeItemData> userMap = null;

    /**
     * Item type codes stored in TreeItemData.itemType; popupMenu and OnLongTouch branch on them to
     * choose folder, user or bookmark behaviour.
     */
    public final int TREE_PART_ITEM = 1;
    public final int TREE_USER_ITEM = 2;
    public final int TREE_BOOKMARK_ITEM = 3;

    /**
     * Holds the current multi-selection of users and marked folders; draw reads it to tick
     * selectors and colour rows, and its change callbacks show or hide the action bar.
     */
    protected SelectedUserView m_SelectedUserListView;
    protected boolean isMultiSelectMode = false;
    protected boolean isEditMode = false;
    /**
     * Item last touched, expanded or collapsed; in edit mode draw gives only this row the
     * edit-selection colour.
     */
    protected TreeItem lastItem = null;
    /**
     * Recorded on each ACTION_DOWN by the list's touch listener.
     */
    protected float touchX;
    protected float touchY;

    protected UserActionView m_UserActionView;

    /**
     * The action bar and a spacer view; onAddUser sets the spacer height to the bar's height and
     * onClearUser sets it to 0, so the spacer follows the bar.
     */
    protected RelativeLayout m_UserActionButton;
    protected View m_MarginView;

    /**
     * Header row for the signed-in user; its visibility is the show/hide state offered in the
     * options menu, and a click on it asks the service for the user's own detail.
     */
    protected View myInfo;

    public boolean isEditMode() {
        return isEditMode;
    }

    public boolean isSelectMode() {
        return isMultiSelectMode;
    }

    /**
     * Leaves edit mode first, which also resets the backgrounds to the normal colour, then sets
     * the flag and redraws so the selectors appear or hide. Turning selection off here does not
     * empty the selected-user strip; onClearUser and onBackPressedDispatcher handle that.
     */
    public void setSelectMode(boolean bSelect) {
        setEditMode(false);

        isMultiSelectMode = bSelect;
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Turns edit mode on the adapter and recolours the fragment and the list. Entering edit mode
     * also ends multi-select and empties the strip, so selection and editing never show together;
     * leaving it changes only the colours.
     */
    public void setEditMode(boolean bEdit)
    {
        isEditMode = bEdit;
        listAdapter.setEditable(isEditMode);
        Log.d(TAG, "EditMode : " + isEditMode);

        if (bEdit) {
            view.setBackgroundColor(ResourceDefine.getColor(R.color.treeEditModeBackColor));
            buddyList.setBackgroundColor(ResourceDefine.getColor(R.color.treeEditModeBackColor));

            isMultiSelectMode = false;

            m_SelectedUserListView.removeAllUser();
            listAdapter.notifyDataSetChanged();
        }
        else {
            view.setBackgroundColor(ResourceDefine.getColor(R.color.treeNormalBackColor));
            buddyList.setBackgroundColor(ResourceDefine.getColor(R.color.treeNormalBackColor));
        }

        listAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the options menu from the current state, so each toggle shows only the entry that
     * changes it: show or hide my info, begin or end edit, begin or end select. Choices go through
     * instance(), which is this fragment while its view exists.
     */
    @Override
    public void onMenu(View v) {
        ZalsaniaPopupMenu popupMenu = ZalsaniaPopupMenu.CreatePopupMenu(getActivity(), new ZalsaniaPopupMenuListener() {
            @Override
            public void onMenuSelected(String menuKey) {
                switch (menuKey) {
                    case "show":
                        BuddyView.instance().setShowMyInfo(true);
                        break;
                    case "hide":
                        BuddyView.instance().setShowMyInfo(false);
                        break;
                    case "beginedit":
                        BuddyView.instance().setEditMode(true);
                        break;
                    case "endedit":
                        BuddyView.instance().setEditMode(false);
                        break;
                    case "beginselect":
                        BuddyView.instance().setSelectMode(true);
                        break;
                    case "endselect":
                        BuddyView.instance().setSelectMode(false);
                        break;
                }
            }
        });

        if (BuddyView.instance().getShowMyInfo()) {
            popupMenu.addMenu("hide", getActivity().getString(kr.co.zalsania.attalk.user.R.string.org_option_hide), false, false);
        } else {
            popupMenu.addMenu("show", getActivity().getString(kr.co.zalsania.attalk.user.R.string.org_option_show), false, false);
        }

        // With the FMC module on, no edit entry is added, so edit mode cannot be entered from this
        // menu.
        if (BaseDefine.getFmcModule()) {
            Log.d("AtSmart", "[SearchTab] use fmcModule. buddy edit option false.");
        } else {
            Log.d("AtSmart", "[SearchTab] use only Talk. buddy edit option true.");
            if (BuddyView.instance().isEditMode()) {
                popupMenu.addMenu("endedit", getActivity().getString(kr.co.zalsania.attalk.user.R.string.org_end_edit), false, false);
            } else {
                popupMenu.addMenu("beginedit", getActivity().getString(kr.co.zalsania.attalk.user.R.string.org_begin_edit), false, false);
            }
        }

        if (BuddyView.instance().isSelectMode()) {
            popupMenu.addMenu("endselect", getActivity().getString(kr.co.zalsania.attalk.user.R.string.org_end_select), false, false);
        } else {
            popupMenu.addMenu("beginselect", getActivity().getString(kr.co.zalsania.attalk.user.R.string.org_begin_select), false, false);
        }

        popupMenu.popup(v);
    }

    /**
     * Creates the singleton on first use; an object made here has no view until onCreateView runs
     * on it, so view-dependent calls such as getShowMyInfo need that to have happened first.
     */
    public static BuddyView instance() {
        if (buddyViewInstance == null)
            buddyViewInstance = new BuddyView();
        return buddyViewInstance;
    }

    public void setShowMyInfo(boolean bShow) {
        if (bShow) {
            myInfo.setVisibility(View.VISIBLE);
        } else {
            myInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the state back from the header's visibility, so no separate flag has to be kept in
     * step.
     */
    public boolean getShowMyInfo() {
        return myInfo.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns a fixed 1 for any id; resetMyInfo passes it as the phone status of the header.
     * Protected, so a subclass can override it.
     */
    protected int getPhoneStatus(String id) {
        return 1;
    }

    /**
     * Returns a fixed 1 for any id; both resetMyInfo and draw pass it as the IP phone status.
     */
    protected int getIPPhoneStatus(String id) {
        return 1;
    }


    /**
     * Subscribes to the eleven message codes that handleMessage has branches for.
     */
    @Override
    protected void addFilters(ServiceBinder binder) {
        binder.addFilter(MessageDefine.MSG_MYFOLDER);
        binder.addFilter(MessageDefine.MSG_MYFOLDER_END);

        binder.addFilter(MessageDefine.MSG_ICON);
        binder.addFilter(MessageDefine.MSG_PHONESTATUS);
        binder.addFilter(MessageDefine.MSG_MOBILEICON);

        binder.addFilter(MessageDefine.MSG_SEARCH);
        binder.addFilter(MessageDefine.MSG_NICK);
        binder.addFilter(MessageDefine.MSG_REFRESH_PHOTO);

        binder.addFilter(MessageDefine.MSG_ADD_BOOKMARK);
        binder.addFilter(MessageDefine.MSG_REMOVE_BOOKMARK);
        binder.addFilter(MessageDefine.MSG_CHANGED_FAVORITE);
    }

    public void refresh()
    {
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Sends the tab-separated folder request with the signed-in user's id, for example
     * "MyFolderRequest\t" followed by that id; the tree is then built from MSG_MYFOLDER messages
     * in handleMessage.
     */
    protected void startProcess() {
        String sBuffer = "MyFolderRequest\t" + BaseDefine.getMyId();
        send(sBuffer);
    }

    /**
     * Called at the end of the MSG_MYFOLDER_END branch; empty here and protected, so a subclass
     * can add work at that point.
     */
    protected void Test() {

    }

    @Override
    public void networkPause() {

    }

    @Override
    public void networkResume() {
    }

    /**
     * Inflates the layout, records this fragment as the singleton and creates the adapter and
     * userMap before CreateView, so message handlers that run afterwards find them. The layout is
     * inflated with a null parent, so no parent layout params are applied to it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        super.onCreateView(inflater, viewGroup, savedInstanceState);
        this.inflater = inflater;
        // Replaces any object made earlier by instance(), so the options menu reaches the fragment
        // that owns this view.
        buddyViewInstance = this;

        view = inflater.inflate(R.layout.fragment_buddylist, null);
        context = getActivity();

        myInfo = view.findViewById(R.id.my_info);
        myInfo.setOnClickListener(this);

        buddyList = (ListView) view.findViewById(R.id.buddy_tree);
        // Padding values are in pixels, not dp.
        buddyList.setPadding(0, 0, 0, 100);

        listAdapter = new TreeItems(getActivity(), buddyList);
        listAdapter.sort(false);
        listAdapter.setGroupSelectable(true);
        // Returns false so the list's own click and long-click handling still runs after the down
        // position is recorded.
        buddyList.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchX = event.getX();
                    touchY = event.getY();
                    Log.d(TAG, touchX + "/" + touchY);
                }
                return false;
            }
        });

        // A fresh map on each view creation, so entries from an earlier view are not kept.
        userMap = new HashMap<String, TreeItemData>();

        CreateView();

        return view;
    }

    /**
     * Connects the selected-user strip, the action bar and the header photo. UserActionView gets
     * the root view and this listener and asks onGetUser for the selection.
     */
    protected void CreateView()
    {
        m_SelectedUserListView = (SelectedUserView) (view.findViewById(R.id.selected_list));
        m_SelectedUserListView.setOnChangeUserListener(this);

        m_UserActionButton = view.findViewById(R.id.action_button);

        m_UserActionView = new UserActionView(view, this);
        m_MarginView = view.findViewById(R.id.bottom_margin);

        UserImageView userPhoto = (UserImageView)view.findViewById(R.id.user_photo);
        // The header photo id carries the same "[100:100]" prefix that draw puts before each tree
        // row's photo id.
        userPhoto.setUserId("[100:100]" + StringUtil.getConcurrentId(BaseDefine.getMyId()), BaseDefine.getMyName());
    }

    /**
     * Opens the organisation search with the typed key. In multi-select mode the current selection
     * goes along as element 0 (ids) and element 1 (names) of getSelectedUserString; the chosen
     * users come back through searchUser.
     */
    protected void processSearch(String str) {
        Bundle args = new Bundle();
        args.putString("type", "organization");
        args.putString("searchKey", str);
        if (isMultiSelectMode) {
            String[] users = m_SelectedUserListView.getSelectedUserString();
            args.putString("userIds", users[0]);
            args.putString("userNames", users[1]);
        }
        Intent intent = new Intent(getActivity(), OrgUserSearchActivity.class);
        intent.putExtras(args);
        searchUser.launch(intent);
    }

    /**
     * Replaces the whole selection with the users returned by the search screen. Ids and names
     * arrive as comma-separated lists paired by position, and the loop stops at the shorter list:
     * ids "a,b,c" with names "A,B" add only a and b. Each name goes through
     * StringUtil.getNamePosition before it is added.
     */
    protected ActivityResultLauncher<Intent> searchUser = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            // Any other result code, such as a cancel, leaves the selection as it was.
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent intent = result.getData();
                Bundle args = intent.getExtras();
                String userIds = args.getString("userIds");
                String userNames = args.getString("userNames");
                if (m_SelectedUserListView != null) {
                    m_SelectedUserListView.removeAllUser();
                }
                StringTokenizer idToken = new StringTokenizer(userIds, ",");
                StringTokenizer nameToken = new StringTokenizer(userNames, ",");
                while (idToken.hasMoreElements() && nameToken.hasMoreElements()) {
                    String key = idToken.nextToken();
                    String name = nameToken.nextToken();

                    if (m_SelectedUserListView != null) {
                        m_SelectedUserListView.addUser(key, StringUtil.getNamePosition(name), true);
                    }
                }
            }
        }
    });

    private int oldSelectedUserListHeight = 0;

    // Adds the users picked in the search screen to the chosen folder
    protected ActivityResultLauncher<Intent> addUser = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent intent = result.getData();
                Bundle args = intent.getExtras();
                String userIds = args.getString("userIds");
                String userNames = args.getString("userNames");
                String folderKey = args.getString("key");
                Log.d("AddSubUser", "add to " + folderKey);
                // Each id and name pair becomes one UserAdd command with the signed-in user's id,
                // the user id, the target folder key, the name and a trailing 0, all
                // tab-separated, e.g. "UserAdd\tx\tu1\tf7\tAlex\t0". The user is then added to the
                // local tree with the icons and nick OrgManager holds for that id, and the name is
                // also used as the order.
                StringTokenizer idToken = new StringTokenizer(userIds, ",");
                StringTokenizer nameToken = new StringTokenizer(userNames, ",");
                while (idToken.hasMoreElements() && nameToken.hasMoreElements()) {
                    String key = idToken.nextToken();
                    String name = nameToken.nextToken();

                    String msg = "UserAdd\t" + StringUtil.getConcurrentId(BaseDefine.getMyId()) + "\t";
                    msg = msg + key + "\t";
                    msg = msg + folderKey + "\t";
                    msg = msg + name + "\t";
                    msg = msg + "0";
                    Log.d(TAG, msg);
                    binder.sendMessageToService(MessageDefine.MSG_SEND, msg, 0, 0);

                    OrgUser user = OrgManager.getInstance().getUser(key);
                    addFile(key, folderKey, name, user.icon, name, user.mobileIcon, user.nick);
                }
                // One redraw after the loop rather than one per user.
                listAdapter.notifyDataSetChanged();
            }
        }
    });

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }

    /**
     * Clears the singleton when the view goes, so a later instance() call creates a new object
     * instead of returning this one.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Log.d(TAG, "onDestroy");
        if (buddyViewInstance != null)
            buddyViewInstance = null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handleMessage(Message msg) {
        try {
            if (msg.what == MessageDefine.MSG_MYFOLDER) {
                ArrayList<String> params = (ArrayList<String>) msg.obj;
                // A five-field reply is a folder: index 0 key, 1 parent key, 3 name, 4 order;
                // index 2 is not passed. Ten fields is a user, and any other size is ignored.
                if (params.size() == 5) {
                    addFolder(params.get(0), params.get(1), params.get(3), params.get(4), false);
                } else if (params.size() == 10) {

                    final String key = params.get(0);
                    final String folderKey = params.get(1);
                    final String pcIcon = params.get(2);
                    final String name = params.get(3);
                    final String order = params.get(4);

                    final String nick = params.get(6);

                    // Index 5 is not used. Index 2 is the PC icon, index 6 the nickname and index
                    // 8 the mobile icon, in the order addFile takes them.
                    final String mobileIcon = params.get(8);
                    for (int i = 0; i < params.size(); i++)
                        Log.d(TAG, "param" + i + " : " + params.get(i));

                    // Both icons must parse as integers, otherwise NumberFormatException is thrown
                    // before addFile runs and is caught below, so that user is not added. When the
                    // user is the signed-in user, the header is redrawn too.
                    addFile(key, folderKey, name, Integer.parseInt(pcIcon), order, Integer.parseInt(mobileIcon), nick);
                    if (StringUtil.isMe(params.get(0)))
                        resetMyInfo();
                }
            } else if (msg.what == MessageDefine.MSG_MYFOLDER_END) {
                // Runs after the last folder message: every chat room whose column 4 is "Y" is
                // added as a bookmark under parent key "-1", with its row position as the order.
                // Column 0 is the room key, 1 the saved name, 2 the joiners used for the count,
                // and 3 is passed with 2 to getChatRoomName.
                ArrayList<ArrayList<String>> _bookmarks = Database.instance().SelectChatRoomsBookMark();
                for (int index = 0; index < _bookmarks.size(); index++) {
                    final String bookMark = _bookmarks.get(index).get(4);
                    if (bookMark != null && bookMark.equals("Y")) {
                        String key = _bookmarks.get(index).get(0);
                        String AutoFavName = _bookmarks.get(index).get(1);
                        if (AutoFavName == null)
                            AutoFavName = "";
                        int joinersCount = StringUtil.getJoinersCount( _bookmarks.get(index).get(2) );

                        // With no saved name, a "GROUP_" room whose joiners are only the signed-in
                        // user gets the no-members label and any other room gets a generated name
                        // from its joiners; in both cases getParseJoinersName is applied when more
                        // than two join. A saved name on a "GROUP_" room gets the count appended:
                        // "Team" with 4 joiners becomes "Team (4" plus the people label plus ")".
                        if (AutoFavName==null || AutoFavName.equals("")){
                            if (key.startsWith("GROUP_") && StringUtil.isMe( (_bookmarks.get(index).get(2)).trim() ))
                                AutoFavName = getString(R.string.No_chat_members);
                            else
                                AutoFavName = StringUtil.arrange( StringUtil.getChatRoomName(getContext(),
                                                                    _bookmarks.get(index).get(3),
                                                                    _bookmarks.get(index).get(2)).trim());
                            if(joinersCount > 2 )
                                AutoFavName = StringUtil.getParseJoinersName(BaseDefine.context, AutoFavName);
                        }
                        else if (key.startsWith("GROUP_"))
                            AutoFavName = AutoFavName + " ("+ joinersCount + getString(R.string.people)+")";

                        addBookmark(key, "-1", AutoFavName, Integer.toString(index));
                    }
                }
                // Sorts once after all folders, users and bookmarks are in, then redraws; the
                // header is refreshed after that.
                if(listAdapter != null) {
                    listAdapter.sort(false);
                    listAdapter.notifyDataSetChanged();
                }

                resetMyInfo();
                Test();

            } else if (msg.what == MessageDefine.MSG_ADD_BOOKMARK) {
                // obj is {room key, name}; a bookmark added this way gets order "0" and is not
                // re-sorted here.
                String[] params = (String[]) msg.obj;
                addBookmark(params[0], "-1", params[1], Integer.toString(0));
            } else if (msg.what == MessageDefine.MSG_REMOVE_BOOKMARK) {
                String key = (String) msg.obj;
                deleteBookmark(key);
            } else if (msg.what == MessageDefine.MSG_CHANGED_FAVORITE) {
                // obj is {room id, new name}; the rename only affects a bookmark already under
                // "-1".
                String[] values = (String[]) msg.obj;
                String id = values[0];
                String favoriteNm = values[1];

                changeBookmarkName(id, favoriteNm);
            } else if (msg.what == MessageDefine.MSG_ICON) {
                // obj is {user id, value}. Only users already in userMap are updated, but the list
                // is redrawn either way, and for the signed-in user the header is rebuilt from
                // stored config.
                ArrayList<String> params = (ArrayList<String>) msg.obj;

                TreeItemData data = userMap.get(params.get(0));
                if (data != null)
                    data.userIcon = params.get(1);
                listAdapter.notifyDataSetChanged();
                if (StringUtil.isMe(params.get(0)))
                    resetMyInfo();
            } else if (msg.what == MessageDefine.MSG_PHONESTATUS) {
                // The value is stored in userUcIcon, which draw parses as the call status shown
                // for that user.
                ArrayList<String> params = (ArrayList<String>) msg.obj;

                TreeItemData data = userMap.get(params.get(0));
                if (data != null)
                    data.userUcIcon = params.get(1);
                listAdapter.notifyDataSetChanged();
                if (StringUtil.isMe(params.get(0)))
                    resetMyInfo();
            } else if (msg.what == MessageDefine.MSG_MOBILEICON) {
                // Stored as userMobileIcon; draw passes it first to drawUserStatusIcon and the
                // part count uses it to decide who is online.
                ArrayList<String> params = (ArrayList<String>) msg.obj;

                TreeItemData data = userMap.get(params.get(0));
                if (data != null)
                    data.userMobileIcon = params.get(1);
                listAdapter.notifyDataSetChanged();
                if (StringUtil.isMe(params.get(0)))
                    resetMyInfo();

            } else if (msg.what == MessageDefine.MSG_SEARCH) {
                // Search requests whose arg1 is a different tab are ignored here.
                if (msg.arg1 == ResourceDefine.TAB_BUDDYLIST) {
                    String str = (String) msg.obj;
                    processSearch(str);
                }
            } else if (msg.what == MessageDefine.MSG_NICK) {
                // obj is {user id, nick}. For the signed-in user the header nick is set, or
                // replaced by the office-status name parsed from the '#'-separated total name when
                // that option is on. The tree row always keeps the nick from params[1].
                String[] params = (String[]) msg.obj;
                Log.d("AtSmart", "BuddyView nick id:" + params[0] + ", icon:" + params[1]);
                String nick_name = params[1];

                if (StringUtil.isMe(params[0])) {
                    TextView myNick = (TextView) view.findViewById(R.id.my_nick);
                    if(BaseDefine.getOfficeStatusReplacedNick())
                    {
                        nick_name = BaseDefine.nameParseOfficeStatus( BaseDefine.totalName.split("#") );
                        if(nick_name == null)
                            nick_name = "";
                    }
                    if(myNick != null) myNick.setText(nick_name);
                }
                TreeItemData data = userMap.get(params[0]);
                if (data != null) {
                    data.userNick = params[1];
                    listAdapter.notifyDataSetChanged();
                }
            } else if (msg.what == MessageDefine.MSG_REFRESH_PHOTO) {
                // Only the signed-in user's header photo is reloaded; tree rows pick up new photos
                // when they are next drawn.
                String id = (String) msg.obj;

                if (StringUtil.isMe(id)) {
                    UserImageView userPhoto = (UserImageView) view.findViewById(R.id.user_photo);
                    if (userPhoto != null)
                        userPhoto.setUserId(StringUtil.getConcurrentId(BaseDefine.getMyId()), BaseDefine.getMyName());
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "buddyHandler", e);
        }
    }

    /**
     * Redraws the header from stored config and BaseDefine. The STATEINFO value is passed in the
     * slot where draw passes a user's mobile icon, and it defaults to 1 when missing or empty. The
     * PC icon comes from BaseDefine.myPcIcon and the phone values from the overridable getters.
     * The view must already be inflated.
     */
    protected void resetMyInfo() {
        String status = Database.instance().selectConfig("STATEINFO");
        int mySataus = 1;
        // A non-numeric value throws here; every caller in this class runs inside handleMessage's
        // try block.
        if (status != null && !status.isEmpty())
            mySataus = Integer.parseInt(status);

        // only mobile
        Log.d("AtSmart", "[BuddyView] resetMyInfo only mobile");
        Log.d("AtSmart", "[BuddyView] resetMyInfo mySataus:" + mySataus);
        TreeItems.drawUserStatusIcon(mySataus
                , Integer.parseInt(BaseDefine.myPcIcon)
                , getPhoneStatus(BaseDefine.getMyId())
                , getIPPhoneStatus(BaseDefine.getMyId())
                , (ImageView)view.findViewById(R.id.tree_user_svg_mobile_icon)
                , (ImageView)view.findViewById(R.id.tree_user_svg_pc_icon)
                , (ImageView)view.findViewById(R.id.tree_user_svg_call_icon)
                , (ImageView)view.findViewById(R.id.tree_user_svg_fmc_icon) ,BaseDefine.usePcState, BaseDefine.isUseFmcCallStatus(), BaseDefine.isUseIpCallStatus(), BaseDefine.getUseMobileStatus()
                , BaseDefine.SET_COMPANY);

        TextView myName = (TextView) view.findViewById(R.id.my_name);
        TextView myNick = (TextView) view.findViewById(R.id.my_nick);
        TextView myPart = (TextView) view.findViewById(R.id.my_part);
        ImageView myDivider = (ImageView) view.findViewById(R.id.my_divider);

        myName.setText(BaseDefine.getMyName());
        myPart.setText(BaseDefine.getMyPart());

        String nick_name = BaseDefine.getMyNickName();
        if(BaseDefine.getOfficeStatusReplacedNick())
        {
            nick_name = BaseDefine.nameParseOfficeStatus( BaseDefine.totalName.split("#") );
            if(nick_name == null)
                nick_name = "";
        }
        // With a nick, the divider shows only when at least one status kind (mobile, PC, FMC call,
        // IP call) is enabled; with no nick, both the divider and the nick are hidden.
        if (!nick_name.isEmpty()) {
            if (BaseDefine.getUseMobileStatus() || BaseDefine.usePcState || BaseDefine.isUseFmcCallStatus() || BaseDefine.isUseIpCallStatus()) {
                myDivider.setVisibility(View.VISIBLE);
            } else {
                myDivider.setVisibility(View.GONE);
            }
            myNick.setVisibility(View.VISIBLE);
            myNick.setText(nick_name);
        } else {
            myDivider.setVisibility(View.GONE);
            myNick.setVisibility(View.GONE);
        }
    }


    public TreeItems getListAdapter() {
        return listAdapter;
    }

    /**
     * Wraps the folder as a TREE_PART_ITEM and adds it under higkey with the given order. Folders
     * are not put in userMap, so status messages never reach them.
     */
    public void addFolder(String key, String higkey, String folderName, String order, boolean isMnemonic) {
        TreeItemData data = new TreeItemData(TREE_PART_ITEM, key, higkey, folderName, order);
        Log.d(TAG, "1 : id : " + key + " / text : " + folderName);

        listAdapter.addItem(data, key, folderName, higkey, true, order);
    }

    /* 사람(자식)추가. */
    public void addFile(String key, String higkey, String userPosName, int pcIcon, String order, int mobileIcon, String nick) {
        // Reuses the data already stored for this id, so one user placed in several folders shares
        // a single TreeItemData and every status update reaches all of their rows. userPosName is
        // split on '#': "Alex#Manager" gives the name Alex and the position Manager. With no '#'
        // the position is left as it was, and the name is set only when the data is first created.
        TreeItemData data = userMap.get(key);
        String[] info = userPosName.split("#");
        if (data == null) {
            data = new TreeItemData(TREE_USER_ITEM, key, higkey, info[0], order);
            userMap.put(key, data);
        }

        data.setUserNick(nick);

        data.setIcon(Integer.toString(pcIcon));
        data.setMobileIcon(Integer.toString(mobileIcon));

        if (info.length > 1)
            data.setUserPosition(info[1]);

        Log.d(TAG, "id : " + key + " / text : " + userPosName);
        // The adapter gets the full name#position text as the item text, with higkey as the
        // parent.
        listAdapter.addItem(data, key, userPosName, higkey, false, order);
    }

    /**
     * Bookmarks share userMap with users, keyed by room key, and their icon is always "1". An
     * existing entry keeps its old name in the data, although the new groupName is passed to the
     * adapter as the item text.
     */
    public void addBookmark(String key, String higkey, String groupName, String order) {
        TreeItemData data = userMap.get(key);
        if (data == null) {
            data = new TreeItemData(TREE_BOOKMARK_ITEM, key, higkey, groupName, order);
            userMap.put(key, data);
        }
        data.setIcon(Integer.toString(1));
        listAdapter.addItem(data, key, groupName, higkey, false, order);
    }

    /**
     * Removes the item only from under the bookmark parent "-1"; the userMap entry stays, so
     * adding the same key again reuses it.
     */
    protected void deleteBookmark(String key) {
        TreeItemData data = userMap.get(key);
        if (data != null)
            listAdapter.removeItem(data, key, "-1");

        listAdapter.notifyDataSetChanged();
    }

    /**
     * Finds the bookmark under "-1" and renames both the tree item and its data, since draw shows
     * the data's name; an unknown key changes nothing and skips the redraw.
     */
    protected void changeBookmarkName(String key, String name) {
        TreeItem item = listAdapter.findTreeItem(key, "-1");

        if (item != null) {
            item.name = name;
            ((TreeItemData) item.obj).name = name;

            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Redraws so the removed user's selector and background are cleared; the action bar stays
     * visible.
     */
    @Override
    public void onDeleteUser(String id, boolean folder) {
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the action bar and sets the bottom spacer to the bar's layout height.
     */
    @Override
    public void onAddUser(String id, boolean folder) {
        listAdapter.notifyDataSetChanged();

        m_UserActionButton.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)m_MarginView.getLayoutParams();
        param.height = m_UserActionButton.getLayoutParams().height;
        m_MarginView.setLayoutParams(param);
    }

    /**
     * Ends multi-select mode, hides the action bar and sets the spacer height to 0.
     */
    @Override
    public void onClearUser() {
        isMultiSelectMode = false;
        listAdapter.notifyDataSetChanged();

        m_UserActionButton.setVisibility(View.GONE);
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)m_MarginView.getLayoutParams();
        param.height = 0;
        m_MarginView.setLayoutParams(param);
    }

    public void onResume() {
        super.onResume();
        listAdapter.notifyDataSetChanged();
    }


    /**
     * Two click sources. A folder's selector, whose tag draw sets to that folder's data, is
     * handled as a long touch with no tree item; the header row asks the service for the signed-in
     * user's detail.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tree_part_checked) {
            OnLongTouch(((TreeItemData) v.getTag()), null);
        }
        else if (v.equals(myInfo)) {
            binder.sendMessageToService(MessageDefine.MSG_SEND, "USER_DETAIL\t" + BaseDefine.getMyId(), 0, 0);
        }
    }

    /**
     * Passes the strip's selection to UserActionView in the same two-element form that
     * processSearch sends.
     */
    @Override
    public String[] onGetUser() {
        return m_SelectedUserListView.getSelectedUserString();
    }

    /**
     * Closing the action buttons only empties the strip; the bar itself is hidden by onClearUser.
     */
    @Override
    public void CloseUserActionButtons() {
        m_SelectedUserListView.removeAllUser();
    }

    /**
     * Holder that caches a folder row's child views; filled by getFolderViewHolder and read by
     * draw.
     */
    class FolderView {
        public TextView tvPartName;
        public TextView countView;
        public ImageView partExpandArrow;
        public ImageView selector;
        public View padding;
        public View contentView;
    }

    /**
     * Holder that caches a user or bookmark row's child views; filled by getFileViewHolder and
     * read by draw.
     */
    class FileView {
        public View contentView;
        public TextView tvUserName;
        public TextView tvUserPosition;
        public TextView tvUserInfo;
        public ImageView divider;
        public ImageView selector;
        public UserImageView ciUserPhoto;
        public View padding;
    }

    /**
     * Adapter subclass that registers this fragment as its tree listener; notifyDataSetChanged
     * only adds a log line, and getRoot returns the base class's root.
     */
    public class TreeItems extends ZalsaniaTreeAdapter {
        public Context context;

        public TreeItems(Context context, ListView treeList) {
            super(context, treeList, BuddyView.this, 0);

            this.context = context;
        }

        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            Log.d("TreeAdapter", "NotifyDatasetChanged");
        }

        public TreeFolder getRoot() {
            return super.getRoot();
        }
    }

    /**
     * Shows a row's divider only when the next row is a folder, and never after the last row. Rows
     * folder, user, user, folder: only the second user shows a divider.
     */
    private void drawDivider(View layout, int index) {
        View divideLayout = layout.findViewById(R.id.tree_division_layout);
        if (index == listAdapter.getCount() - 1) {
            divideLayout.setVisibility(View.GONE);
        } else {
            TreeItem curItem = (TreeItem) listAdapter.getItem(index);
            TreeItem nextItem = (TreeItem) listAdapter.getItem(index + 1);

            if (!curItem.isFolder && nextItem.isFolder) {
                divideLayout.setVisibility(View.VISIBLE);
            } else if (!curItem.isFolder && !nextItem.isFolder) {
                divideLayout.setVisibility(View.GONE);
            } else if (curItem.isFolder && nextItem.isFolder) {
                divideLayout.setVisibility(View.VISIBLE);
            } else if (curItem.isFolder && !nextItem.isFolder) {
                divideLayout.setVisibility(View.GONE);
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void OnUserTouch(Object obj, int count, TreeItem item) {
        TreeItemData data = (TreeItemData) obj;
        lastItem = item;

        if (isMultiSelectMode) {
            if (m_SelectedUserListView.isExist(data.id)) {
                m_SelectedUserListView.removeUser(data.id);
            } else {
                String name = data.name + " " + data.userPosition;
                m_SelectedUserListView.addUser(data.id, name, true);
                Log.d("AtSmart", "BuddyView OnUserTouch id:" + data.id + ", name:" + name);
            }
            if (m_UserActionView != null) {
                m_UserActionView.ResetButtons(m_SelectedUserListView.getCount() > 1);
            }
        } else {
            if (item.parent.key.equals("-1")) {
                String key = item.key;
                ServiceBinder.sendMessageToViews(MessageDefine.MSG_OPEN_TALK_FROM_BUDDYVIEW, key, 0, 0);
            } else {
                binder.sendMessageToService(MessageDefine.MSG_SEND, "USER_DETAIL\t" + data.id, 0, 0);
            }
        }
    }

    /**
     * Deletes recursively. A folder first deletes its children one by one, always at index 0, then
     * sends GroupDel; a user sends UserDel. Both send the signed-in user's id, the item id and its
     * parent id tab-separated, then detach the item and remove it from OrgManager.
     */
    protected void deleteBuddy(TreeItemData data, TreeItem item) {
        if (item.isFolder) {
            ArrayList<TreeItem> children = ((TreeFolder) item).getChildren();

            // The loop ends only because each nested deleteBuddy removes children.get(0) through
            // item.parent.removeChild.
            while (children.size() > 0) {
                if (children.get(0).isFolder) {
                    deleteBuddy((TreeItemData) children.get(0).obj, children.get(0));
                } else {
                    deleteBuddy((TreeItemData) children.get(0).obj, children.get(0));
                }
            }

            String msg = "GroupDel\t" + StringUtil.getConcurrentId(BaseDefine.getMyId()) + "\t";
            msg = msg + data.id + "\t";
            msg = msg + data.high;
            binder.sendMessageToService(MessageDefine.MSG_SEND, msg, 0, 0);

            item.parent.removeChild(item);
            OrgManager.getInstance().removeMyFolder(data.id, data.high);
        } else {
            String msg = "UserDel\t" + StringUtil.getConcurrentId(BaseDefine.getMyId()) + "\t";
            msg = msg + data.id + "\t";
            msg = msg + data.high;
            binder.sendMessageToService(MessageDefine.MSG_SEND, msg, 0, 0);

            item.parent.removeChild(item);
            OrgManager.getInstance().removeMyFolder(data.id, data.high);
        }
    }

    /**
     * Edit-mode menu for a long-touched row. A folder gets a bold title and entries for rename,
     * delete after confirmation, add sub-folder, add user and add top folder; folders "1", "-1"
     * and "-2" get only the title and add top folder. Users and bookmarks get a delete entry,
     * unless their parent is "1" or "-1", in which case no menu opens.
     */
    protected void popupMenu(TreeItemData data, TreeItem item) {
        if (data.itemType == TREE_PART_ITEM) {
            ZalsaniaPopupMenu popupMenu = ZalsaniaPopupMenu.CreatePopupMenu(getContext(), new ZalsaniaPopupMenuListener() {
                @Override
                public void onMenuSelected(String menuKey) {
                    if (menuKey.equals("rename")) {
                        // An empty name cancels. Otherwise the folder is renamed locally and
                        // GroupMod is sent with the signed-in user's id, the folder id, the parent
                        // id and the new name.
                        GroupNameDialog dlg = new GroupNameDialog(getContext(), data.name, GroupNameDialog.TYPE_RENAME, new GroupNameDialog.OnGroupNameListener() {
                            @Override
                            public void onGroupName(String name) {
                                if (name.isEmpty()) return;
                                data.name = name;
                                String msg = "GroupMod\t" + StringUtil.getConcurrentId(BaseDefine.getMyId()) + "\t";
                                msg = msg + data.id + "\t";
                                msg = msg + data.high + "\t";
                                msg = msg + data.name;
                                binder.sendMessageToService(MessageDefine.MSG_SEND, msg, 0, 0);

                                listAdapter.notifyDataSetChanged();
                            }
                        });
                        dlg.show();
                    } else if (menuKey.equals("delete")) {
                        ConfirmDialog dlg = new ConfirmDialog(getContext(), getString(R.string.alertdeleteMsg), new ConfirmDialog.OnConfirmDialogListener() {
                            public void OnConfirmResult(boolean bResult) {
                                if (bResult) {
                                    deleteBuddy(data, item);
                                    listAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                        dlg.show();
                    } else if (menuKey.equals("addsubpart")) {
                        GroupNameDialog dlg = new GroupNameDialog(getContext(), null, GroupNameDialog.TYPE_SUB_GROUP, new GroupNameDialog.OnGroupNameListener() {
                            public void onGroupName(String name) {
                                if (name.isEmpty()) return;

                                // The new key comes from OrgManager.getMaxGroupId; that key is
                                // sent in GroupAdd, stored in OrgManager and added to the tree
                                // under this folder, with the name also used as the order. The
                                // last field "6" is sent as given.
                                String key = OrgManager.getInstance().getMaxGroupId();
                                String msg = "GroupAdd\t" + StringUtil.getConcurrentId(BaseDefine.getMyId()) + "\t";
                                msg = msg + key + "\t";
                                msg = msg + data.id + "\t";
                                msg = msg + name + "\t";
                                msg = msg + "6";
                                Log.d("MyFolderAdd", msg);
                                binder.sendMessageToService(MessageDefine.MSG_SEND, msg, 0, 0);

                                Log.d("MyFolderAdd", "Sub : " + key + " to " + data.id);
                                OrgManager.getInstance().addMyFolder(key, data.id, name, name);

                                addFolder(key, data.id, name, name, false);
                                listAdapter.notifyDataSetChanged();
                            }
                        });
                        dlg.show();
                    } else if (menuKey.equals("addtoppart")) {
                        GroupNameDialog dlg = new GroupNameDialog(getContext(), null, GroupNameDialog.TYPE_TOP_GROUP, new GroupNameDialog.OnGroupNameListener() {
                            public void onGroupName(String name) {
                                if (name.isEmpty()) return;

                                // Same steps as adding a sub-folder, but the parent key is "0" in
                                // the command, in OrgManager and in the tree.
                                String key = OrgManager.getInstance().getMaxGroupId();
                                String msg = "GroupAdd\t" + StringUtil.getConcurrentId(BaseDefine.getMyId()) + "\t";
                                msg = msg + key + "\t";
                                msg = msg + "0\t";
                                msg = msg + name + "\t";
                                msg = msg + "6";

                                binder.sendMessageToService(MessageDefine.MSG_SEND, msg, 0, 0);

                                Log.d("MyFolderAdd", key);
                                OrgManager.getInstance().addMyFolder(key, "0", name, name);

                                addFolder(key, "0", name, name, false);
                                listAdapter.notifyDataSetChanged();
                            }
                        });
                        dlg.show();
                    } else if (menuKey.equals("adduser")) {
                        Bundle args = new Bundle();
                        args.putString("type", "selectuser");
                        args.putString("key", data.id);
                        args.putString("result", getString(R.string.add));
                        Intent intent = new Intent(getActivity(), OrgUserSearchActivity.class);
                        intent.putExtras(args);
                        addUser.launch(intent);
                        Log.d("AddSubUser", data.name + ":" + data.id);

                        ((TreeFolder) item).expand();
                    }
                }
            });
            // The "<BOLD>" entry shows the folder name as the menu title.
            popupMenu.addMenu("<BOLD>", data.name, false, false);
            if ((data.id.equals("1")) || (data.id.equals("-1")) || (data.id.equals("-2"))) ;
            else {
                popupMenu.addMenu("rename", "그룹명 변경", false, false);
                popupMenu.addMenu("delete", "그룹 삭제", false, false);
                popupMenu.addMenu("addsubpart", "하위 그룹 추가", false, false);
                popupMenu.addMenu("adduser", "사용자 추가", false, false);
            }
            popupMenu.addMenu("addtoppart", "최상위 그룹 추가", false, false);

            popupMenu.popupCenter(buddyList);
        } else {
            ZalsaniaPopupMenu popupMenu = ZalsaniaPopupMenu.CreatePopupMenu(getContext(), new ZalsaniaPopupMenuListener() {
                @Override
                public void onMenuSelected(String menuKey) {
                    if (menuKey.equals("delete")) {
                        deleteBuddy(data, item);
                        listAdapter.notifyDataSetChanged();
                    }
                }
            });
            // Bookmarks are placed under "-1", so they fall in this case and get no edit menu.
            if ((data.high.equals("1")) || (data.high.equals("-1")));
            else {
                popupMenu.addMenu("<BOLD>", data.name, false, false);
                popupMenu.addMenu("delete", "사용자 삭제", false, false);

                popupMenu.popupCenter(buddyList);
            }
        }
    }

    /**
     * In edit mode it highlights the row and opens the edit menu. Otherwise a folder (except "-1")
     * turns multi-select on and marks or unmarks its users as a group, a bookmark gets a chat-room
     * menu, and a user turns multi-select on and is toggled as a tap would toggle it.
     */
    @Override
    public void OnLongTouch(Object obj, TreeItem item) {
        TreeItemData data = (TreeItemData) obj;

        if (isEditMode) {
            lastItem = item;
            listAdapter.notifyDataSetChanged();
            popupMenu(data, item);
        } else {
            if (data.itemType == TREE_PART_ITEM) {
                if (data.id.equals("-1")) return;
                else {
                    isMultiSelectMode = true;
                    if (m_SelectedUserListView.myFolderExist(data.id)) {
                        removeSelectedPart(data.id);
                    } else {
                        addSelectedPart(data.id);
                    }
                }
            } else if (data.itemType == TREE_BOOKMARK_ITEM) {
                // Open, room name and leave are broadcast to other views with the room key.
                // Removing the favourite sets the database flag to "N" and drops the row here
                // without a broadcast.
                ZalsaniaPopupMenu popupMenu = ZalsaniaPopupMenu.CreatePopupMenu(getContext(), new ZalsaniaPopupMenuListener() {
                    @Override
                    public void onMenuSelected(String menuKey) {
                        if (menuKey.equals("roomName")) {
                            ServiceBinder.sendMessageToViews(MessageDefine.MSG_ROOM_NAME_FROM_BUDDYVIEW, item.key, 0, 0);
                        } else if (menuKey.equals("open")) {
                            ServiceBinder.sendMessageToViews(MessageDefine.MSG_OPEN_TALK_FROM_BUDDYVIEW, item.key, 0, 0);
                        } else if (menuKey.equals("favorite")) {
                            String id = item.key;
                            Database.instance().updateChatRoomBookMark(id, "N");

                            deleteBookmark(id);
                        } else if (menuKey.equals("out")) {
                            ServiceBinder.sendMessageToViews(MessageDefine.MSG_DELETE_TALK_FROM_BUDDYVIEW, item.key, 0, 0);
                        }
                    }
                });
                popupMenu.addMenu("open", "채팅방 입장", false, false);
                popupMenu.addMenu("favorite", "즐겨찾기 제거", false, false);
                popupMenu.addMenu("roomName", "채팅방 이름", false, false);
                popupMenu.addMenu("out", "나가기", false, false);
                popupMenu.popupCenter(buddyList);
            } else {
                isMultiSelectMode = true;
                if (m_SelectedUserListView.isExist(data.id)) {
                    m_SelectedUserListView.removeUser(data.id);
                } else {
                    String name = data.name + " " + data.userPosition;
                    m_SelectedUserListView.addUser(data.id, name, true);
                    Log.d("AtSmart", "BuddyView OnLongTouch id:" + data.id + ", name:" + name);
                }
                if (m_UserActionView != null) {
                    m_UserActionView.ResetButtons(m_SelectedUserListView.getCount() > 1);
                }
            }

            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Collects the folder's users before asking. On confirm each one is removed from the strip and
     * the folder mark is dropped; declining leaves both in place.
     */
    protected void removeSelectedPart(String id) {
        HashMap<String, String> userList = new HashMap<>();
        listAdapter.getSubUserList(id, userList);
        new ConfirmDialog(getContext(), getString(R.string.remove_all_sub_users), new ConfirmDialog.OnConfirmDialogListener() {
            @Override
            public void OnConfirmResult(boolean bResult) {
                if (bResult) {
                    userList.forEach((key, value) -> {
                        m_SelectedUserListView.removeUser(key);
                    });
                    m_SelectedUserListView.removeMyFolder(id);
                }
            }
        }).show();
    }

    /**
     * A folder with no users below it is not marked at all. Otherwise each user is added with a
     * label from getNamePosition, and the folder is then marked so draw ticks its selector.
     */
    protected void addSelectedPart(String id) {
        HashMap<String, String> userList = new HashMap<>();
        listAdapter.getSubUserList(id, userList);
        if (userList.size() == 0)
            return;
        userList.forEach((key, value) -> {
            m_SelectedUserListView.addUser(key, StringUtil.getNamePosition(value), true);
        });
        m_SelectedUserListView.addMyFolder(id);
    }

    /**
     * Expanding or collapsing also moves lastItem, so the edit-mode highlight follows the folder
     * last opened or closed.
     */
    public void OnPartExpand(Object obj, TreeItem item) {
        lastItem = item;
    }

    public void OnPartCollapse(Object obj, TreeItem item) {
        lastItem = item;
    }

    public Object getFolderViewHolder(View layout) {
        FolderView view = new FolderView();

        view.tvPartName = (TextView) layout.findViewById(R.id.tree_part_name);
        view.partExpandArrow = (ImageView) layout.findViewById(R.id.tree_part_svg_expand_arrow);
        view.selector = (ImageView) layout.findViewById(R.id.tree_part_checked);
        view.contentView = layout;
        view.countView = (TextView) layout.findViewById(R.id.tree_part_count);

        view.padding = layout.findViewById(R.id.levelPadding);

        return view;
    }

    public Object getFileViewHolder(View layout) {
        FileView view = new FileView();

        view.contentView = layout;
        view.tvUserName = (TextView) layout.findViewById(R.id.tree_user_name);
        view.tvUserPosition = (TextView) layout.findViewById(R.id.tree_user_position);
        view.tvUserInfo = (TextView) layout.findViewById(R.id.tree_user_info);
        view.divider = (ImageView) layout.findViewById(R.id.tree_user_divide);
        view.selector = (ImageView) layout.findViewById(R.id.tree_user_checked);
        view.ciUserPhoto = (UserImageView) layout.findViewById(R.id.tree_user_item_photo);

        view.padding = layout.findViewById(R.id.levelPadding);

        return view;
    }

    /**
     * Arrow images by tree depth for expanded and collapsed folders, used only when SET_COMPANY is
     * 50. Levels past the last entry reuse it: level 6 picks index 3.
     */
    int expandResourceArr[] = {R.drawable.btn_component_expand_1depth_down
            , R.drawable.btn_component_expand_2depth_minus
            , R.drawable.btn_component_expand_3depth_minus
            , R.drawable.btn_component_expand_4depth_minus
    };

    int collapseResourceArr[] = {R.drawable.btn_component_expand_1depth_up
            , R.drawable.btn_component_expand_2depth_plus
            , R.drawable.btn_component_expand_3depth_plus
            , R.drawable.btn_component_expand_4depth_plus
    };

    /**
     * Inflated with the parent for layout params but not attached; the adapter adds the row
     * itself.
     */
    public View getItemView(LayoutInflater inflater, boolean isFolder, ViewGroup viewGroup) {
        if (isFolder)
            return inflater.inflate(R.layout.tree_part_item, viewGroup, false);
        else
            return inflater.inflate(R.layout.tree_user_item, viewGroup, false);
    }

    /**
     * Draws one row from its holder. Both kinds choose the background in this order: edit
     * highlight for lastItem, edit background, selected colour, then the normal colour for folders
     * or a ripple drawable for users. The row is then indented 10 dp times the level (level 2
     * gives 20 dp, converted to pixels) and drawDivider sets the divider.
     */
    public void draw(Object viewHolder, ViewGroup viewGroup, int level, TreeItem item, Object obj, int position) {
        View padding, contentView;
        if (item.isFolder) {
            FolderView view = (FolderView) viewHolder;
            TreeItemData data = (TreeItemData) obj;
            TreeFolder folder = (TreeFolder) item;

            if (folder.isExpanded) {
                view.tvPartName.setText(data.name);
                view.tvPartName.setTextAppearance(R.style.part_expand);
                // For other SET_COMPANY values only the arrow's selected state changes and the
                // image stays as it is.
                if (BaseDefine.SET_COMPANY != 50) {
                    view.partExpandArrow.setSelected(true);
                }else{
                    view.partExpandArrow.setImageResource(expandResourceArr[Math.min(level, expandResourceArr.length - 1)]);
                }
            } else {
                view.tvPartName.setText(data.name);
                view.tvPartName.setTextAppearance(R.style.part_collapse);
                if (BaseDefine.SET_COMPANY != 50) {
                    view.partExpandArrow.setSelected(false);
                }else{
                    view.partExpandArrow.setImageResource(collapseResourceArr[Math.min(level, collapseResourceArr.length - 1)]);
                }
            }

            if (isMultiSelectMode)
                view.selector.setVisibility(View.VISIBLE);
            else
                view.selector.setVisibility(View.INVISIBLE);

            // The tick follows the strip's folder marks. Its tag and click listener let onClick
            // handle a tap on the tick as a long touch on this folder.
            if (m_SelectedUserListView.myFolderExist(data.id))
                view.selector.setSelected(true);
            else
                view.selector.setSelected(false);
            view.selector.setTag(data);
            view.selector.setOnClickListener(this);

            if ((lastItem == item) && isEditMode)
                view.contentView.setBackgroundColor(ResourceDefine.getColor(R.color.treeEditModeSelectColor));
            else if (isEditMode)
                view.contentView.setBackgroundColor(ResourceDefine.getColor(R.color.treeEditModeBackColor));
            else if (view.selector.isSelected())
                view.contentView.setBackgroundColor(ResourceDefine.getColor(R.color.treeSelectedBackColor));
            else
                view.contentView.setBackgroundColor(ResourceDefine.getColor(R.color.treeNormalBackColor));

            ArrayList<TreeItem> child = folder.getChildren();

            // Counts only direct user children. total counts all of them. onlineCount skips those
            // with mobile icon "-1" and PC icon "0". For example, 5 users, 2 of them with both
            // values, show "3/5".
            int total = 0;
            int onlineCount = 0;
            for (int i = 0; i < child.size(); i++) {
                if (!child.get(i).isFolder) {
                    total++;
                    TreeItemData fileData = (TreeItemData) child.get(i).obj;
                    if (fileData != null && !(fileData.userMobileIcon.equals("-1") && fileData.userIcon.equals("0")))
                        onlineCount++;
                }
            }

            // The count is shown only when the tree part count option is on; otherwise the text is
            // cleared, so a reused row view does not keep an old count.
            if(BaseDefine.getUseTreePartCount()){
                view.countView.setText(onlineCount + "/" + total);
            }else {
                view.countView.setText("");
            }

            padding = view.padding;
            contentView = view.contentView;
        } else {
            FileView view = (FileView) viewHolder;
            TreeItemData fileData = (TreeItemData) obj;

            Log.d("NewSelected", "check exist : " + item.key);
            boolean bSelect = m_SelectedUserListView.isExist(item.key);
            if ((lastItem == item) && isEditMode)
                view.contentView.setBackgroundColor(ResourceDefine.getColor(R.color.treeEditModeSelectColor));
            else if (isEditMode)
                view.contentView.setBackgroundColor(ResourceDefine.getColor(R.color.treeEditModeBackColor));
            else if (bSelect)
                view.contentView.setBackgroundColor(ResourceDefine.getColor(R.color.treeSelectedBackColor));
            else
                view.contentView.setBackground(getContext().getDrawable(R.drawable.bg_list_ripple));

            Log.d("UserName", "Name : " + fileData.name);
            Log.d("UserName", "Position : " + fileData.userPosition);

            view.tvUserName.setText(fileData.name);
            view.tvUserPosition.setText(fileData.userPosition);

            String nickName = fileData.userNick;
            // A missing or empty nick hides both the divider and the nick text.
            if (nickName == null || nickName.isEmpty()){
                view.divider.setVisibility(View.GONE);
                view.tvUserInfo.setVisibility(View.GONE);
            }else {
                view.divider.setVisibility(View.VISIBLE);
                view.tvUserInfo.setVisibility(View.VISIBLE);
                view.tvUserInfo.setText(fileData.userNick);
            }

            // Mobile and PC icons parse with a default of 0; userUcIcon counts as 0 when it was
            // never set by a phone-status message.
            TreeItems.drawUserStatusIcon(StringUtil.parseInt(fileData.userMobileIcon, 0)
                    , StringUtil.parseInt(fileData.userIcon, 0)
                    , fileData.userUcIcon==null? 0 : Integer.parseInt(fileData.userUcIcon)
                    , getIPPhoneStatus(fileData.id)
                    , (ImageView)view.contentView.findViewById(R.id.tree_user_svg_mobile_icon)
                    , (ImageView)view.contentView.findViewById(R.id.tree_user_svg_pc_icon)
                    , (ImageView)view.contentView.findViewById(R.id.tree_user_svg_call_icon)
                    , (ImageView)view.contentView.findViewById(R.id.tree_user_svg_fmc_icon)
                    , BaseDefine.usePcState, BaseDefine.isUseFmcCallStatus(), BaseDefine.isUseIpCallStatus(), BaseDefine.getUseMobileStatus()
                    , BaseDefine.SET_COMPANY);

            if (isMultiSelectMode)
                view.selector.setVisibility(View.VISIBLE);
            else
                view.selector.setVisibility(View.INVISIBLE);

            // The tick reflects the strip by user id, so a user shown in several folders is ticked
            // in all of them.
            if (m_SelectedUserListView.isExist(fileData.id))
                view.selector.setSelected(true);
            else
                view.selector.setSelected(false);

            // Same "[100:100]" prefix as the header photo; the name passed has its position part
            // taken out by getUserNameExclusionPos.
            view.ciUserPhoto.setUserId("[100:100]"+fileData.id, StringUtil.getUserNameExclusionPos(fileData.name));

            padding = view.padding;
            contentView = view.contentView;
        }
        // padding and contentView come from whichever holder was drawn above, so indent and
        // divider are handled once for both row kinds.
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) padding.getLayoutParams();
        param.width = ResourceDefine.dipToPx(10.0F) * level;
        padding.setLayoutParams(param);
        drawDivider(contentView, position);
    }

    /**
     * Back ends multi-select first and empties the strip, then ends edit mode. Returns true when
     * it used the press and false when neither mode was on.
     */
    public boolean onBackPressedDispatcher() {
        if (isMultiSelectMode) {
            isMultiSelectMode = false;

            m_SelectedUserListView.removeAllUser();

            listAdapter.notifyDataSetChanged();
            return true;
        } else if (isEditMode) {
            setEditMode(false);
            return true;
        } else
            return false;
    }
}
