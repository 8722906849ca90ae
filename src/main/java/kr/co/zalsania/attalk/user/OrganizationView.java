/*
 * Shows the organization as an expandable tree of departments and users, filled from messages sent
 * by a bound service. startProcess asks the service for the top level, and the first expansion of
 * a department in OnPartExpand asks for that department's contents. The service answers with part
 * and user records. handleMessage buffers them and turns them into tree rows only when the
 * end-of-organization message arrives. Later icon, phone-status, mobile-icon and nickname messages
 * update the shared userMap entries and redraw the list. A long touch starts multi-select mode,
 * where touches fill the SelectedUserView and show the action buttons; back or clearing the
 * selection ends it.
 */
package kr.co.zalsania.attalk.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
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
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.control.UserImageView;
import kr.co.zalsania.attalk.base.data.TreeItemData;
import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.base.util.StringUtil;
import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.resource.ResourceDefine;
import kr.co.zalsania.attalk.resource.control.CircleProgress;
import kr.co.zalsania.attalk.resource.control.tree.TreeFolder;
import kr.co.zalsania.attalk.resource.control.tree.TreeItem;
import kr.co.zalsania.attalk.resource.control.tree.ZalsaniaTreeAdapter;
import kr.co.zalsania.attalk.resource.control.tree.ZalsaniaTreeListener;
import kr.co.zalsania.attalk.resource.popupmenu.ZalsaniaPopupMenu;
import kr.co.zalsania.attalk.resource.popupmenu.ZalsaniaPopupMenuListener;
import kr.co.zalsania.attalk.resource.selecteduser.SelectedUserView;
import kr.co.zalsania.attalk.service.MessageDefine;
import kr.co.zalsania.attalk.service.binder.ServiceBindListener;
import kr.co.zalsania.attalk.service.binder.ServiceBinder;
import kr.co.zalsania.attalk.service.binder.ServiceViewBase;
import kr.co.zalsania.attalk.user.search.OrgUserSearchActivity;
import kr.co.zalsania.attalk.user.useraction.UserActionView;

/**
 * Fragment that acts as the tree listener for its own adapter, the change listener for the
 * selected-user strip and the user source for the action buttons. Rows, expansion, touches and
 * selection changes all call back into this class.
 */
public class OrganizationView extends ServiceViewBase
        implements ServiceBindListener, ZalsaniaTreeListener, SelectedUserView.OnChangeUserListener, View.OnClickListener, UserActionView.OnGetUserListener {
    protected final String TAG = "OrganizationView";
    /**
     * Cached by instance() and set back to null in onDestroyView, so the next instance() call
     * after a destroyed view builds a new object.
     */
    public static OrganizationView organizationViewInstance = null;
    protected Context context;

    public LayoutInflater inflater = null;
    public View view = null;
    /**
     * Part records received in one batch, held until MSG_ORGANIZATIONEND. Each record is [0] id,
     * [1] parent id, [2] name, [3] order, as passed to addFolder.
     */
    protected Vector<ArrayList<String>> partArray;
    /**
     * User records received in one batch, held until MSG_ORGANIZATIONEND and then passed to
     * addFile. The batch is cleared after each flush.
     */
    protected Vector<ArrayList<String>> userArray;
    /**
     * Id of the top-level part that is expanded automatically after a batch when the one-depth
     * option is on. It is filled while MSG_PART records arrive and reset to empty at the end of
     * each batch.
     */
    protected String isFisrtPartId = "";

    public TreeItems listAdapter = null;
    protected ListView organizationList = null;
    /**
     * User id to row data. addFile reuses an existing entry, so a user sent again keeps one shared
     * object. Status messages change that object in place and then redraw.
     */
    public HashMap<String, TreeItemData> userMap = null;
    /**
     * Stored as TreeItemData.itemType. OnLongTouch compares against TREE_PART_ITEM to tell a
     * department from a user.
     */
    public final int TREE_PART_ITEM = 1;
    public final int TREE_USER_ITEM = 2;
    /**
     * Set by OnLongTouch and cleared by onClearUser and onBackPressedDispatcher. While true, a
     * touch toggles selection instead of opening user details, and row check marks are visible.
     */
    protected boolean isMultiSelectMode = false;

    protected View myInfo;

    /**
     * Non-null only while the loading dialog is showing. startProcess and OnPartExpand check it so
     * at most one dialog is opened. MSG_ORGANIZATIONEND dismisses it and sets it back to null.
     */
    protected CircleProgress progress = null;

    protected RelativeLayout m_UserActionButton;
    protected View m_MarginView;
    protected SelectedUserView m_SelectedUserListView;
    protected UserActionView m_UserActionView;

    /**
     * Expanded-state arrow drawables, one per depth from 0 to 3. They are used only when
     * BaseDefine.SET_COMPANY is 50, and deeper levels reuse the last entry.
     */
    int[] expandResourceArr = {
            R.drawable.btn_component_expand_1depth_down,
            R.drawable.btn_component_expand_2depth_minus,
            R.drawable.btn_component_expand_3depth_minus,
            R.drawable.btn_component_expand_4depth_minus,
    };

    /**
     * Collapsed-state counterparts of expandResourceArr, indexed the same way by tree level.
     */
    int[] collapseResourceArr = {
            R.drawable.btn_component_expand_1depth_up,
            R.drawable.btn_component_expand_2depth_plus,
            R.drawable.btn_component_expand_3depth_plus,
            R.drawable.btn_component_expand_4depth_plus,
    };

    /**
     * Lazily creates the shared object on first call. It is not synchronized, so it relies on
     * being called from one thread.
     */
    public static OrganizationView instance(){
        if(organizationViewInstance==null){
            organizationViewInstance = new OrganizationView();
        }
        return organizationViewInstance;
    }

    /**
     * Set when the first request asks for the user's own part. The next MSG_ORGANIZATIONEND then
     * expands every folder that received children and clears the flag.
     */
    private boolean isFirstMyPartShow = false;

    /**
     * Redraws the tree from current data. listAdapter must already exist, which happens in
     * onCreateView.
     */
    public void refresh() {
        listAdapter.notifyDataSetChanged();
    }

    @Override
    protected void addFilters(ServiceBinder binder) {
        binder.addFilter(MessageDefine.MSG_PART);
        binder.addFilter(MessageDefine.MSG_USER);
        binder.addFilter(MessageDefine.MSG_ORGANIZATIONEND);
        binder.addFilter(MessageDefine.MSG_ICON);
        binder.addFilter(MessageDefine.MSG_PHONESTATUS);
        binder.addFilter(MessageDefine.MSG_MOBILEICON);
        binder.addFilter(MessageDefine.MSG_SEARCH);
        binder.addFilter(MessageDefine.MSG_NICK);
        binder.addFilter(MessageDefine.MSG_REFRESH_PHOTO);
    }

    @Override
    protected void startProcess() {
        Log.d("OrganizationView", "OrganizationRequest");

        // Reuses a dialog that is already showing instead of stacking a second one.
        if (progress == null) {
            Log.d("OrganizationView", "ShowProgress");
            progress = CircleProgress.showDialog((ViewGroup) getView());
        }

        if (BaseDefine.whatIsVersion() != 3) {
            if (BaseDefine.getUseOpenMyPartInOrgTree()){
                isFirstMyPartShow = true;
                send("SubOrganizationRequestMyPart" + "\t" + "0\f");
            }else{
                send("SubOrganizationRequest" + "\t" + "0\f");
            }
        } else {
            if (BaseDefine.usePcState) {
                send("UcSubOrganizationRequest" + "\t" + "0\f");
            } else {
                if (BaseDefine.getUseOpenMyPartInOrgTree()){
                    isFirstMyPartShow = true;
                    send("SubOrganizationRequestMyPart" + "\t" + "0\f");
                }else{
                    send("SubOrganizationRequest" + "\t" + "0\f");
                }
            }
        }
    }

    /**
     * Returns 1 for every id. The value is passed as the phone-status argument of
     * drawUserStatusIcon for the user's own header; it is protected, so subclasses can supply real
     * values.
     */
    protected int getPhoneStatus(String id) {
        return 1;
    }

    /**
     * Returns 1 for every id. Both resetMyInfo and the user rows pass it as the IP-phone argument
     * of drawUserStatusIcon.
     */
    protected int getIPPhoneStatus(String id) {
        return 1;
    }

    @Override
    public void networkPause() {

    }

    @Override
    public void networkResume() {

    }

    /**
     * Returns false here, so onMenu offers only the "show" entry.
     */
    public boolean getShowMyInfo(){
        return false;
    }
    public void setShowMyInfo(boolean isShow){

    }

    @Override
    public void onMenu(View v) {
        ZalsaniaPopupMenu menu = ZalsaniaPopupMenu.CreatePopupMenu(getActivity(), new ZalsaniaPopupMenuListener() {
            @Override
            public void onMenuSelected(String id) {
                // The ids "show" and "hide" must match the ids given to addMenu below.
                if(id.equals("show")){
                    OrganizationView.instance().setShowMyInfo(true);
                }else if(id.equals("hide")){
                    OrganizationView.instance().setShowMyInfo(false);
                }
            }
        });

        if(OrganizationView.instance().getShowMyInfo()){
            menu.addMenu("hide", getActivity().getString(kr.co.zalsania.attalk.user.R.string.org_option_hide), false, false);
        }else {
            menu.addMenu("show", getActivity().getString(kr.co.zalsania.attalk.user.R.string.org_option_show), false, false);
        }

        menu.popup(v);
    }

    /**
     * Holds the part-row child views found once by getFolderViewHolder, so draw need not search
     * the layout each time.
     */
    class FolderView {
        public View contentView;
        public TextView tvPartName;
        public ImageView partExpandArrow;
        public ImageView selector;
        public TextView countView;
        public View padding;
    }

    /**
     * Holds the user-row child views found once by getFileViewHolder.
     */
    class FileView {
        public View contentView;
        public TextView tvUserName;
        public TextView tvUserPosition;
        public TextView tvUserInfo;
        public ImageView divider;
        public UserImageView ciUserPhoto;
        public ImageView selector;
        public View padding;
    }

    /**
     * Adapter bound to this fragment as its ZalsaniaTreeListener. Row creation, drawing, expand and
     * touch callbacks all come back to OrganizationView.
     */
    public class TreeItems extends ZalsaniaTreeAdapter {
        /**
         * Kept for subclasses; the adapter itself is built with this fragment as its tree
         * listener.
         */
        public Context context;

        public TreeItems(Context context, ListView listView) {
            super(context, listView, OrganizationView.this, 0);
            this.context = context;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        super.onCreateView(inflater, container, savedInstanceState);
        this.inflater = inflater;
        view = inflater.inflate(R.layout.fragment_organization, null);
        context = this.getActivity();

        myInfo = view.findViewById(R.id.my_info);
        // A tap on the own-info header goes to onClick, which requests the user's own details.
        myInfo.setOnClickListener(this);


        organizationList = (ListView) view.findViewById(R.id.organization_tree);
        listAdapter = new TreeItems(getActivity(), organizationList);
        // Passes false to sort on the new, empty adapter. The same call is made after every batch
        // in MSG_ORGANIZATIONEND.
        listAdapter.sort(false);
        userMap = new HashMap<String, TreeItemData>();

        CreateView();

        partArray = new Vector<ArrayList<String>>();
        partArray.clear();

        userArray = new Vector<ArrayList<String>>();
        userArray.clear();


        return view;
    }

    /**
     * Wires the selected-user strip and action buttons and sets the user's own photo. It must run
     * after view is inflated, because every lookup uses view.
     */
    protected void CreateView() {
        m_SelectedUserListView = (SelectedUserView) view.findViewById(R.id.selected_list);
        m_SelectedUserListView.setOnChangeUserListener(this);

        m_UserActionView = new UserActionView(view, this);

        m_UserActionButton = (RelativeLayout) view.findViewById(R.id.action_button);
        m_MarginView = view.findViewById(R.id.bottom_margin);
        UserImageView myPhoto = (UserImageView) view.findViewById(R.id.user_photo);
        // The photo id is the "[100:100]" prefix followed by the own id after
        // StringUtil.getConcurrentId. Rows use the same prefix before the user id.
        myPhoto.setUserId("[100:100]" + StringUtil.getConcurrentId(BaseDefine.getMyId()), BaseDefine.getMyName());
    }

    /**
     * Opens the organization search screen with the key. In multi-select mode it also passes the
     * current selection as parallel id and name strings, taken from index 0 and 1 of
     * getSelectedUserString.
     */
    protected void processSearch(String key) {
        Bundle b = new Bundle();
        b.putString("type", "organization");
        b.putString("searchKey", key);
        if (isMultiSelectMode) {
            String[] selectedUserString = m_SelectedUserListView.getSelectedUserString();
            b.putString("userIds", selectedUserString[0]);
            b.putString("userNames", selectedUserString[1]);
        }


        Log.d("AtSmart", "OrganizationView processSearch key:" + key);
        Intent intent = new Intent(getActivity(), OrgUserSearchActivity.class);
        intent.putExtras(b);
        search.launch(intent);
    }

    /**
     * Registered as a field initializer so the launcher exists before the fragment starts.
     * AndroidX requires registration before that point.
     */
    protected ActivityResultLauncher<Intent> search = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Cancelled or failed searches leave the current selection untouched.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        Bundle b = data.getExtras();
                        String userIds = b.getString("userIds");
                        String userNames = b.getString("userNames");

                        // The returned list replaces the selection instead of adding to it.
                        if (m_SelectedUserListView != null) {
                            m_SelectedUserListView.removeAllUser();
                        }

                        // Ids and names are comma-separated and paired by position, and the loop
                        // stops at the shorter list. For example, "a,b,c" with "Kim,Lee" adds
                        // a/Kim and b/Lee only.
                        StringTokenizer tokenId = new StringTokenizer(userIds, ",");
                        StringTokenizer tokenName = new StringTokenizer(userNames, ",");
                        while (tokenId.hasMoreElements() && tokenName.hasMoreElements()) {
                            String id = tokenId.nextToken();
                            String name = tokenName.nextToken();

                            if (m_SelectedUserListView != null) {
                                // The name is passed through StringUtil.getNamePosition before it
                                // is shown in the strip.
                                m_SelectedUserListView.addUser(id, StringUtil.getNamePosition(name),
                                        true);
                            }
                        }

                    }
                }
            }
    );

    /**
     * Redraws the own-info header from stored and BaseDefine values. It is called after every
     * status change that concerns the user and at the end of each batch.
     */
    protected void resetMyInfo() {
        String myStatus = Database.instance().selectConfig("STATEINFO");
        int mySataus = 1;
        // A missing or empty STATEINFO config falls back to status 1. A non-numeric stored value
        // would make parseInt throw, as would a non-numeric BaseDefine.myPcIcon.
        if (myStatus != null && !myStatus.isEmpty()) {
            mySataus = Integer.parseInt(myStatus);
        }

        Log.d("AtSmart", "[OrganizationView] resetMyInfo only mobile");
        Log.d("AtSmart", "[OrganizationView] resetMyInfo mySataus:" + mySataus);
        TreeItems.drawUserStatusIcon(mySataus, Integer.parseInt(BaseDefine.myPcIcon), getPhoneStatus(BaseDefine.getMyId()), getIPPhoneStatus(BaseDefine.getMyId()),
                (ImageView) view.findViewById(R.id.tree_user_svg_mobile_icon),
                (ImageView) view.findViewById(R.id.tree_user_svg_pc_icon),
                (ImageView) view.findViewById(R.id.tree_user_svg_call_icon),
                (ImageView) view.findViewById(R.id.tree_user_svg_fmc_icon)
                , BaseDefine.usePcState, BaseDefine.isUseFmcCallStatus(), BaseDefine.isUseIpCallStatus(), BaseDefine.getUseMobileStatus(), BaseDefine.SET_COMPANY);

        TextView tvName = (TextView) view.findViewById(R.id.my_name);
        TextView tvNick = (TextView) view.findViewById(R.id.my_nick);
        TextView tvPart = (TextView) view.findViewById(R.id.my_part);
        ImageView divider = (ImageView) view.findViewById(R.id.my_divider);


        tvName.setText(BaseDefine.getMyName());
        tvPart.setText(BaseDefine.getMyPart());
        String nick = BaseDefine.getMyNickName();

        // When the office-status option is on, the header shows the status parsed from the
        // '#'-separated totalName instead of the nickname. A null result is shown as nothing.
        if (BaseDefine.getOfficeStatusReplacedNick()) {
            nick = BaseDefine.nameParseOfficeStatus(BaseDefine.totalName.split("#"));
            if (nick == null) {
                nick = "";
            }
        }

        // The divider between nick and status icons appears only when there is a nick and at least
        // one status icon kind is enabled.
        if (!nick.isEmpty()) {
            if (BaseDefine.getUseMobileStatus() || BaseDefine.usePcState || BaseDefine.isUseFmcCallStatus() || BaseDefine.isUseIpCallStatus()) {
                divider.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.GONE);
            }
            tvNick.setVisibility(View.VISIBLE);
            tvNick.setText(nick);
        } else {
            divider.setVisibility(View.GONE);
            tvNick.setVisibility(View.GONE);
        }
    }


    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MessageDefine.MSG_PART) {
            // A part record, laid out as described at partArray.
            ArrayList<String> result = (ArrayList<String>) msg.obj;

            // With the one-depth option, a part whose parent id is empty or "0" is a top-level
            // part. Its id is remembered for automatic expansion, and if several arrive the last
            // one wins.
            if (BaseDefine.getUseOrgOneDepthShow()) {
                String tempPartID = result.get(1);
                if(tempPartID.equals("")) {
                    tempPartID = "0";
                }
                if (tempPartID.equals("0")) {
                    isFisrtPartId = result.get(0);
                }
            }

            // parts and users are buffered until MSG_ORGANIZATIONEND arrives
            partArray.add(result);
        } else if (msg.what == MessageDefine.MSG_USER) {
            // User record fields as consumed by addFile: [0] id, [1] parent part id, [2] PC icon, [3]
            // name info, [4] order, [6] nick, [8] mobile icon. [2] and [8] must be integers.
            ArrayList<String> result = (ArrayList<String>) msg.obj;
            userArray.add(result);
            // The user's own record refreshes the header at once, before the batch is flushed.
            if(StringUtil.isMe(result.get(0))){
                resetMyInfo();
            }

        } else if (msg.what == MessageDefine.MSG_ORGANIZATIONEND) {

            Log.d("OrganizationView", "OrgniazationEnd");
            // The batch is complete, so the loading dialog started by startProcess or OnPartExpand
            // closes here.
            if (progress != null) {
                progress.dismiss();
                progress = null;
            }



            resetMyInfo();

            // Folders are added before users so each user's parent part is already in the adapter.
            for(ArrayList<String> result : partArray) {
                Log.d("AtSmart",	"[OrganizationView]] MSG_PART get addFolder:" + result.toString());
                addFolder(result.get(0), result.get(1), result.get(2), result.get(3), false);
            }

            for(ArrayList<String> result : userArray) {
                Log.d("AtSmart",	"[OrganizationView]] MSG_USER get addFile:" + result.toString());
                // Index 2 is passed as the PC icon and 8 as the mobile icon, both parsed to int.
                // Index 3 is the '#'-separated name that addFile splits.
                addFile(result.get(0), result.get(1), result.get(3), Integer.parseInt(result.get(2)), result.get(4),  Integer.parseInt(result.get(8)), result.get(6));
            }

            // Clearing the buffers keeps the next expansion's batch from re-adding these rows.
            partArray.clear();
            userArray.clear();


            if(isFirstMyPartShow == true) {
                isFirstMyPartShow = false;

                // Marks every folder that received children as already loaded and expanded.
                // Setting gotSub stops OnPartExpand from requesting those parts again.
                Iterator<String> keySetIterator = listAdapter.getFolderMap().keySet().iterator();

                while(keySetIterator.hasNext()){
                    String key = keySetIterator.next();
                    TreeFolder treeFolder = listAdapter.getFolderMap().get(key);
                    int count = treeFolder.getChildren().size();

                    Log.d("AtSmart", "[OrganizationView] forEach Map keyset id:" + key + ", count:" + treeFolder.getChildren().size());
                    if(count > 0) {
                        TreeItemData treeItemData = (TreeItemData) treeFolder.obj;
                        treeItemData.gotSub = true;
                        treeFolder.isExpanded = true;
                        Log.d("AtSmart", "[OrganizationView] parentItem set expand. name:" + treeFolder.name);
                    }
                }
            }

            // Sorts and redraws once for the whole batch instead of once per row.
            listAdapter.sort(false);
            listAdapter.notifyDataSetChanged();

            if(BaseDefine.getUseOrgOneDepthShow()) {
                // Only direct children of the root are searched. OnPartExpand requests the part's
                // contents if they are not yet loaded, then the folder opens.
                for (TreeItem treeItem : listAdapter.getRoot().getChildren()) {
                    if (isFisrtPartId.equals(treeItem.key)) {
                        OnPartExpand(treeItem.obj, treeItem);
                        TreeFolder treeFolder = (TreeFolder) treeItem;
                        treeFolder.expand();
                        break;
                    }
                }
            }

            isFisrtPartId = "";
        } else if (msg.what == MessageDefine.MSG_ICON) {
            // [0] user id, [1] PC icon value. Ids not loaded into userMap are ignored, but the
            // list is still redrawn.
            ArrayList<String> result = (ArrayList<String>) msg.obj;
            TreeItemData userData = userMap.get(result.get(0));
            if (userData != null) {
                userData.userIcon = result.get(1);
            }


            if (StringUtil.isMe(result.get(0))) {
                resetMyInfo();
            }
            listAdapter.notifyDataSetChanged();
            // ~MSG_ICON
        } else if (msg.what == MessageDefine.MSG_PHONESTATUS) {
            // [0] user id, [1] phone status, stored as userUcIcon. A row whose value is still null
            // draws it as 0.
            ArrayList<String> result = (ArrayList<String>) msg.obj;
            TreeItemData userData = userMap.get(result.get(0));
            if (userData != null) {
                userData.userUcIcon = result.get(1);
            }
            if (StringUtil.isMe(result.get(0))) {
                resetMyInfo();
            }
            listAdapter.notifyDataSetChanged();
            //~MSG_PHONESTATUS
        } else if (msg.what == MessageDefine.MSG_MOBILEICON) {
            // [0] user id, [1] mobile icon value. The row online count compares this value with
            // "-1".
            ArrayList<String> result = (ArrayList<String>) msg.obj;
            Log.d("AtSmart", "organizationView mobileIcon id:" + result.get(0) + ", icon:" + result.get(1));

            TreeItemData userData = userMap.get(result.get(0));
            if (userData != null) {
                userData.userMobileIcon = result.get(1);
            }
            if (StringUtil.isMe(result.get(0))) {
                resetMyInfo();
            }
            listAdapter.notifyDataSetChanged();
            //~MSG_MOBILEICON
        } else if (msg.what == MessageDefine.MSG_SEARCH) {
            // Search requests are broadcast to all tabs, and only the organization tab's arg1 is
            // handled here.
            if (msg.arg1 == ResourceDefine.TAB_ORGANIZATION) {
                Log.d("AtSmart", "OrganizationView handleMessage - MessageDefine.MSG_SEARCH");
                processSearch((String) msg.obj);
            }

        } else if (msg.what == MessageDefine.MSG_NICK) {
            // [0] user id, [1] nickname. For the user's own id, with the office-status option on,
            // the value is replaced by the status parsed from totalName. That replaced value is
            // also what gets stored in the user's own userMap entry below.
            String[] result = (String[]) msg.obj;
            Log.d("AtSmart", "organizationView nick id:" + result[0] + ", icon:" + result[1]);
            String nick = result[1];
            if (StringUtil.isMe(result[0])) {
                TextView v = (TextView) view.findViewById(R.id.my_nick);
                if (BaseDefine.getOfficeStatusReplacedNick()) {
                    nick = BaseDefine.nameParseOfficeStatus(BaseDefine.totalName.split("#"));
                    if (nick == null) {
                        nick = "";
                    }
                }

                if (v != null) {
                    v.setText(nick);
                }
            }

            // The list is redrawn only when the user is loaded.
            TreeItemData userData = userMap.get(result[0]);
            if (userData != null) {
                userData.userNick = nick;
                listAdapter.notifyDataSetChanged();
            }


        } else if (msg.what == MessageDefine.MSG_REFRESH_PHOTO) {
            String id = (String) msg.obj;
            // Only the user's own photo is refreshed here. Other users' photos are set again each
            // time their row is drawn.
            if (StringUtil.isMe(id)) {
                UserImageView myPhoto = (UserImageView) view.findViewById(R.id.user_photo);
                if (myPhoto != null) {
                    myPhoto.setUserId(StringUtil.getConcurrentId(BaseDefine.getMyId()), BaseDefine.getMyName());
                }
                Log.d("AtSmart", "OrganizationView refresh_photo myInfo");
                resetMyInfo();
            }
        }

    }

    /**
     * @param id         id
     * @param parentId   상위부서 id
     * @param name       이름
     * @param order      정렬 순서
     * @param isWildcard true 와일드 카드인 경우 사용
     */

    public void addFolder(String id, String parentId, String name, String order, boolean isWildcard) {

        // addFolder passes true to addItem where addFile passes false, and both pass parent id and
        // order for placement and sorting. isWildcard is not used.
        TreeItemData itemData = new TreeItemData(TREE_PART_ITEM, id, parentId, name, order);
        listAdapter.addItem(itemData, id, name, parentId, true, order);
    }

    /**
     * userName is '#'-separated, e.g. "A#B": temp[0] = "A" goes to the TreeItemData constructor
     * and temp[1] = "B" becomes userPosition. The full "A#B" is passed to addItem.
     */
    public void addFile(String id, String parentId, String userName, int icon, String order, int mobile, String nick) {
        String temp[] = null;
        // An existing entry keeps its name and order from the first record. Only nick, icons,
        // position and office status are overwritten.
        TreeItemData userData = userMap.get(id);
        temp = userName.split("#");
        if (userData == null) {
            userData = new TreeItemData(TREE_USER_ITEM, id, parentId, temp[0], order);
            userMap.put(id, userData);
        }
        userData.setUserNick(nick);
        // The icons are stored as strings and parsed back to int when rows are drawn.
        userData.setIcon(Integer.toString(icon));
        userData.setMobileIcon(Integer.toString(mobile));
        if (temp.length > 1) {
            userData.setUserPosition(temp[1]);
        }

        // The office status is parsed from the split name parts. It replaces the nickname in
        // getTreeItem rows only when nameParseOfficeStatus returns non-null.
        if (BaseDefine.getOfficeStatusReplacedNick()) {
            String officeStatus = BaseDefine.nameParseOfficeStatus(temp);
            if (officeStatus != null) {
                userData.setOfficeSatus(officeStatus);
            }
        }

        // The full '#'-joined userName is passed as the row name, while TreeItemData.name holds
        // only the first part.
        listAdapter.addItem(userData, id, userName, parentId, false, order);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws so status changes received while the view was hidden become visible.
        listAdapter.notifyDataSetChanged();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if(organizationViewInstance!=null){
            organizationViewInstance = null;
        }
    }

    public void onStop() {
        super.onStop();
    }

    /**
     * The part check mark only logs its tag here. A tap on the own-info header asks the service
     * for the user's own details.
     */
    public void onClick(View v) {
        Log.d(TAG, "onClick : " + v);
        if (v.getId() == R.id.tree_part_checked) {
            TreeItemData treeData = (TreeItemData) v.getTag();
            Log.d("OrganizationView", "onClick - tree_part_checked. itemType:"  + treeData.itemType + ", name:" + treeData.name);
        } else if (v.equals(myInfo)) {
            // Same USER_DETAIL request format as OnUserTouch, with the own id.
            binder.sendMessageToService(MessageDefine.MSG_SEND, "USER_DETAIL" + "\t" + BaseDefine.getMyId(), 0, 0);
        }
    }

    @Override
    public String[] onGetUser() {
        return m_SelectedUserListView.getSelectedUserString();
    }

    @Override
    public void CloseUserActionButtons() {
        m_SelectedUserListView.removeAllUser();
    }

    @Override
    public void onDeleteUser(String id, boolean order) {
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the action buttons and sets the bottom margin to their height, so the last rows are
     * not hidden under them.
     */
    @Override
    public void onAddUser(String id, boolean order) {
        listAdapter.notifyDataSetChanged();

        m_UserActionButton.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) m_MarginView.getLayoutParams();
        params.height = m_UserActionButton.getLayoutParams().height;
        m_MarginView.setLayoutParams(params);
    }

    @Override
    public void onClearUser() {
        isMultiSelectMode = false;

        listAdapter.notifyDataSetChanged();

        m_UserActionButton.setVisibility(View.GONE);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) m_MarginView.getLayoutParams();
        params.height = 0;
        m_MarginView.setLayoutParams(params);

    }

    /**
     * Builds a row by inflating a new layout each call instead of reusing contentView. draw fills
     * a reused row through a view holder instead. The two paths differ: this one hides the part
     * check mark and, with the office-status option, shows officeSatus in place of the nick.
     */
    public View getTreeItem(LayoutInflater inflater, boolean isFolder, ViewGroup parent, int level, TreeItem treeItem, Object item, int position, View contentView) {
        if (isFolder) {
            contentView = inflater.inflate(R.layout.tree_part_item, parent, false);

            TreeItemData itemData = (TreeItemData) item;
            TreeFolder treeFolder = (TreeFolder) treeItem;

            TextView tvPartName = contentView.findViewById(R.id.tree_part_name);
            ImageView partExpandArrow = contentView.findViewById(R.id.tree_part_svg_expand_arrow);

            // Expanded parts use the part_expand text style and collapsed parts part_collapse. The
            // arrow is switched by its selected state, or by a per-level drawable when SET_COMPANY
            // is 50.
            if (treeFolder.isExpanded) {
                tvPartName.setText(itemData.name);
                tvPartName.setTextAppearance(R.style.part_expand);

                if (BaseDefine.SET_COMPANY != 50) {
                    partExpandArrow.setSelected(true);
                } else {
                    // This branch indexes the four-entry icon arrays by level. Deeper levels use
                    // the last entry.
                    partExpandArrow.setImageResource(expandResourceArr[Math.min(level, expandResourceArr.length - 1)]);
                }
            } else {
                tvPartName.setText(itemData.name);
                tvPartName.setTextAppearance(R.style.part_collapse);

                if (BaseDefine.SET_COMPANY != 50) {
                    partExpandArrow.setSelected(false);
                } else {
                    partExpandArrow.setImageResource(collapseResourceArr[Math.min(level, collapseResourceArr.length - 1)]);
                }
            }

            // Parts are stored in the selected list under their tree key, so a selected part gets
            // the highlighted background.
            if(m_SelectedUserListView.isExist(treeItem.key)) {
                contentView.setBackgroundColor(ResourceDefine.getColor(R.color.treeSelectedBackColor));
            } else {
                contentView.setBackgroundColor(ResourceDefine.getColor(R.color.treeNormalBackColor));
            }

            ((ImageView) contentView.findViewById(R.id.tree_part_checked)).setVisibility(View.INVISIBLE);

            // Only direct user children are counted, not users in sub-parts. A user counts as
            // online when its mobile icon is not "-1" or its PC icon is not "0". For example,
            // three users with one PC icon "1" show "1/3".
            ArrayList<TreeItem>  treeItemList = treeFolder.getChildren();
            int onlineUserCount = 0;
            int count = 0;
            for (int i = 0; i < treeItemList.size(); ++i) {
                if (!treeItemList.get(i).isFolder) {
                    ++count;
                    TreeItemData userData = (TreeItemData) treeItemList.get(i).obj;
                    if (userData != null) {
                        // userMobileIcon and userIcon must be non-null here. addFile always sets
                        // both.
                        if (!userData.userMobileIcon.equals("-1") || !userData.userIcon .equals("0")) {
                            ++onlineUserCount;
                        }
                    }

                }
            }

            TextView countView = contentView.findViewById(R.id.tree_part_count);
            if(BaseDefine.getUseTreePartCount()){
                countView.setText(onlineUserCount + "/"+count);
            }else{
                countView.setText("");
            }

        } else {
            // An unselected user row gets the ripple drawable instead of a flat color, so touches
            // show feedback.
            contentView = inflater.inflate(R.layout.tree_user_item, parent, false);

            TreeItemData itemData = (TreeItemData) item;

            if(m_SelectedUserListView.isExist(treeItem.key)) {
                contentView.setBackgroundColor(ResourceDefine.getColor(R.color.treeSelectedBackColor));
            } else {
                contentView.setBackground(getContext().getDrawable(R.drawable.bg_list_ripple));
            }

            TextView tvUserName = contentView.findViewById(R.id.tree_user_name);
            TextView tvUserPosition = contentView.findViewById(R.id.tree_user_position);

            tvUserName.setText(itemData.name);
            tvUserPosition.setText(itemData.userPosition);


            TextView tvUserInfo = contentView.findViewById(R.id.tree_user_info);
            ImageView divider = contentView.findViewById(R.id.tree_user_divide);
            LinearLayout statusLayout = contentView.findViewById(R.id.tree_user_status_layout);
            String nick = itemData.userNick;
            // With the option on, an absent office status means no text, even if a nick exists.
            if (BaseDefine.getOfficeStatusReplacedNick()) {
                nick = itemData.officeSatus;
            }


            if (nick != null && !nick.isEmpty()) {
                if (BaseDefine.getUseMobileStatus() || BaseDefine.usePcState || BaseDefine.isUseFmcCallStatus() || BaseDefine.isUseIpCallStatus()) {
                    divider.setVisibility(View.VISIBLE);
                } else {
                    divider.setVisibility(View.GONE);
                }

                tvUserInfo.setVisibility(View.VISIBLE);
                tvUserInfo.setText(nick);
                statusLayout.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.GONE);
                tvUserInfo.setVisibility(View.GONE);
                // Without text, the status layout stays visible when any status icon kind is
                // enabled.
                if (BaseDefine.getUseMobileStatus() || BaseDefine.usePcState || BaseDefine.isUseFmcCallStatus() || BaseDefine.isUseIpCallStatus()) {
                    statusLayout.setVisibility(View.VISIBLE);
                } else {
                    statusLayout.setVisibility(View.GONE);
                }
            }

            // Icons are parsed from their stored strings. A missing phone status counts as 0, and
            // the IP-phone value comes from getIPPhoneStatus.
            TreeItems.drawUserStatusIcon(Integer.parseInt(itemData.userMobileIcon), Integer.parseInt(itemData.userIcon),
                    itemData.userUcIcon == null ? 0 : Integer.parseInt(itemData.userUcIcon), getIPPhoneStatus(itemData.id),
                    (ImageView) contentView.findViewById(R.id.tree_user_svg_mobile_icon),
                    (ImageView) contentView.findViewById(R.id.tree_user_svg_pc_icon),
                    (ImageView) contentView.findViewById(R.id.tree_user_svg_call_icon),
                    (ImageView) contentView.findViewById(R.id.tree_user_svg_fmc_icon)
                    , BaseDefine.usePcState, BaseDefine.isUseFmcCallStatus(), BaseDefine.isUseIpCallStatus(), BaseDefine.getUseMobileStatus(), BaseDefine.SET_COMPANY);


            // Check marks show only in multi-select mode. Their selected state mirrors membership
            // in the selected list.
            ImageView selector = contentView.findViewById(R.id.tree_user_checked);
            if (isMultiSelectMode) {
                selector.setVisibility(View.VISIBLE);
            } else {
                selector.setVisibility(View.INVISIBLE);
            }

            if (m_SelectedUserListView.isExist(itemData.id)) {
                selector.setSelected(true);
            } else {
                selector.setSelected(false);
            }

            // The photo label uses the name with the position removed by
            // StringUtil.getUserNameExclusionPos.
            UserImageView userImageView = contentView.findViewById(R.id.tree_user_item_photo);
            userImageView.setUserId("[100:100]" + itemData.id, StringUtil.getUserNameExclusionPos(itemData.name));
        }

        // Indents by 10dp per level, converted to pixels. For example, level 2 gives the pixels
        // for 20dp.
        View treePaddingView = contentView.findViewById(R.id.levelPadding);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) treePaddingView.getLayoutParams();
        layoutParams.width = ResourceDefine.dipToPx(10.0F) * level;
        treePaddingView.setLayoutParams(layoutParams);

        drawDivider(contentView, position);

        return contentView;
    }

    /**
     * Shows the bottom separator only when the next row is a part, whether the current row is a
     * part or a user. The last row never shows it.
     */
    private void drawDivider(View contentView, int position) {
        View divisionLayout = contentView.findViewById(R.id.tree_division_layout);
        if (position == listAdapter.getCount() - 1) {
            divisionLayout.setVisibility(View.GONE);
        } else {
            // position + 1 is valid here because the last position returned above.
            TreeItem curItem = (TreeItem) listAdapter.getItem(position);
            TreeItem nextItem = (TreeItem) listAdapter.getItem(position + 1);

            if (!curItem.isFolder && nextItem.isFolder) {
                divisionLayout.setVisibility(View.VISIBLE);
            }else if(!curItem.isFolder && !nextItem.isFolder){
                divisionLayout.setVisibility(View.GONE);
            }else if(curItem.isFolder && nextItem.isFolder){
                divisionLayout.setVisibility(View.VISIBLE);
            }else if(curItem.isFolder && !nextItem.isFolder){
                divisionLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void OnPartExpand(Object item, TreeItem treeItem) {
        TreeItemData partItem = (TreeItemData) item;
        Log.d("AtSmart", "[OrganizationView] OnPartExpand id:" + partItem.id +", gotSub:" +partItem.gotSub);
        if (!partItem.gotSub) {
            partItem.gotSub = true;
            // Reuses a loading dialog that is already showing. MSG_ORGANIZATIONEND closes it when
            // the contents arrive.
            if (progress == null) {
                Log.d("OrganizationView", "ShowProgress");
                progress = CircleProgress.showDialog((ViewGroup) getView());
            }

            // Same command choice as startProcess, with the part id in place of "0". The MyPart
            // variant here does not set isFirstMyPartShow.
            if (BaseDefine.whatIsVersion() != 3) {
                if (BaseDefine.getUseOpenMyPartInOrgTree()){
                    send("SubOrganizationRequestMyPart" + "\t" + partItem.id + "\f");
                }else{
                    send("SubOrganizationRequest" + "\t" + partItem.id + "\f");
                }
            } else {
                if (BaseDefine.usePcState) {
                    send("UcSubOrganizationRequest" + "\t" + partItem.id + "\f");
                } else {
                    if (BaseDefine.getUseOpenMyPartInOrgTree()){
                        send("SubOrganizationRequestMyPart" + "\t" + partItem.id + "\f");
                    }else{
                        send("SubOrganizationRequest" + "\t" + partItem.id + "\f");
                    }
                }
            }
        }
    }

    @Override
    public Object getFolderViewHolder(View contentView) {
        FolderView holder = new FolderView();

        holder.tvPartName = contentView.findViewById(R.id.tree_part_name);
        holder.partExpandArrow = contentView.findViewById(R.id.tree_part_svg_expand_arrow);
        holder.contentView = contentView;
        holder.selector = contentView.findViewById(R.id.tree_part_checked);
        holder.countView = contentView.findViewById(R.id.tree_part_count);
        holder.padding = contentView.findViewById(R.id.levelPadding);

        return holder;
    }

    @Override
    public Object getFileViewHolder(View contentView) {
        FileView holder = new FileView();
        holder.contentView = contentView;
        holder.tvUserName = contentView.findViewById(R.id.tree_user_name);
        holder.tvUserPosition = contentView.findViewById(R.id.tree_user_position);

        holder.tvUserInfo = contentView.findViewById(R.id.tree_user_info);
        holder.divider = contentView.findViewById(R.id.tree_user_divide);
        holder.selector = contentView.findViewById(R.id.tree_user_checked);
        holder.ciUserPhoto = contentView.findViewById(R.id.tree_user_item_photo);
        holder.padding = contentView.findViewById(R.id.levelPadding);

        return holder;
    }

    @Override
    public View getItemView(LayoutInflater inflater, boolean isFolder, ViewGroup parent) {
        if (isFolder) {
            View contentView = inflater.inflate(R.layout.tree_part_item, parent, false);
            return contentView;
        } else {
            View contentView = inflater.inflate(R.layout.tree_user_item, parent, false);
            return contentView;
        }
    }

    @Override
    public void draw(Object viewHolder, ViewGroup parent, int level, TreeItem treeItem, Object item, int position) {
        if (treeItem.isFolder) {
            FolderView holder = (FolderView) viewHolder;
            TreeItemData itemData = (TreeItemData) item;
            TreeFolder treeFolder = (TreeFolder) treeItem;


            // Same text style and arrow rules as getTreeItem, by expanded state and SET_COMPANY.
            if (treeFolder.isExpanded) {
                holder.tvPartName.setText(itemData.name);
                holder.tvPartName.setTextAppearance(R.style.part_expand);

                if (BaseDefine.SET_COMPANY != 50) {
                    holder.partExpandArrow.setSelected(true);
                } else {
                    holder.partExpandArrow.setImageResource(expandResourceArr[Math.min(level, expandResourceArr.length - 1)]);
                }
            } else {
                holder.tvPartName.setText(itemData.name);
                holder.tvPartName.setTextAppearance(R.style.part_collapse);

                if (BaseDefine.SET_COMPANY != 50) {
                    holder.partExpandArrow.setSelected(false);
                } else {
                    holder.partExpandArrow.setImageResource(collapseResourceArr[Math.min(level, collapseResourceArr.length - 1)]);
                }
            }


            if(m_SelectedUserListView.isExist(treeItem.key)) {
                holder.contentView.setBackgroundColor(ResourceDefine.getColor(R.color.treeSelectedBackColor));
            } else {
                holder.contentView.setBackgroundColor(ResourceDefine.getColor(R.color.treeNormalBackColor));
            }

            // Unlike getTreeItem, part rows here show the check mark in multi-select mode.
            if (isMultiSelectMode) {
                holder.selector.setVisibility(View.VISIBLE);
            } else {
                holder.selector.setVisibility(View.INVISIBLE);
            }

            // The selected state is checked by itemData.id, while the background above uses
            // treeItem.key.
            if (m_SelectedUserListView.isExist(itemData.id)) {
                holder.selector.setSelected(true);
            } else {
                holder.selector.setSelected(false);
            }

            // The tag lets onClick find the part's data, and the listener routes the tap to
            // onClick.
            holder.selector.setTag(itemData);
            holder.selector.setOnClickListener(OrganizationView.this);

            // Same online/total count as in getTreeItem, over direct user children only.
            ArrayList<TreeItem>  treeItemList = treeFolder.getChildren();
            int onlineUserCount = 0;
            int count = 0;
            for (int i = 0; i < treeItemList.size(); ++i) {
                if (!treeItemList.get(i).isFolder) {
                    ++count;
                    TreeItemData userData = (TreeItemData) treeItemList.get(i).obj;
                    if (userData != null) {
                        if (!userData.userMobileIcon.equals("-1") || !userData.userIcon .equals("0")) {
                            ++onlineUserCount;
                        }
                    }

                }
            }

            if(BaseDefine.getUseTreePartCount()){
                holder.countView.setText(onlineUserCount + "/"+count);
            }else{
                holder.countView.setText("");
            }


            // Same 10dp-per-level indent as in getTreeItem.
            View treePaddingView = holder.padding;
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) treePaddingView.getLayoutParams();
            layoutParams.width = ResourceDefine.dipToPx(10.0F) * level;
            treePaddingView.setLayoutParams(layoutParams);

            drawDivider(holder.contentView, position);

        } else {
            // User rows here show userNick only, without the office-status replacement used in
            // getTreeItem.
            FileView holder = (FileView) viewHolder;
            TreeItemData itemData = (TreeItemData) item;


            if(m_SelectedUserListView.isExist(treeItem.key)) {
                holder.contentView.setBackgroundColor(ResourceDefine.getColor(R.color.treeSelectedBackColor));
            } else {
                holder.contentView.setBackground(getContext().getDrawable(R.drawable.bg_list_ripple));
            }

            holder.tvUserName.setText(itemData.name);
            holder.tvUserPosition.setText(itemData.userPosition);

            // The divider follows the nick alone here and does not check which status icon kinds
            // are enabled.
            if(itemData.userNick!=null &&!itemData.userNick.isEmpty()) {
                holder.divider.setVisibility(View.VISIBLE);
                holder.tvUserInfo.setVisibility(View.VISIBLE);
                holder.tvUserInfo.setText(itemData.userNick);
            }else{
                holder.divider.setVisibility(View.GONE);
                holder.tvUserInfo.setVisibility(View.GONE);
            }




            // Same icon arguments as in getTreeItem. The icon views are looked up on each draw
            // because the holder does not cache them.
            TreeItems.drawUserStatusIcon(Integer.parseInt(itemData.userMobileIcon), Integer.parseInt(itemData.userIcon),
                    itemData.userUcIcon == null ? 0 : Integer.parseInt(itemData.userUcIcon), getIPPhoneStatus(itemData.id),
                    (ImageView) holder.contentView.findViewById(R.id.tree_user_svg_mobile_icon),
                    (ImageView) holder.contentView.findViewById(R.id.tree_user_svg_pc_icon),
                    (ImageView) holder.contentView.findViewById(R.id.tree_user_svg_call_icon),
                    (ImageView) holder.contentView.findViewById(R.id.tree_user_svg_fmc_icon),
                    BaseDefine.usePcState, BaseDefine.isUseFmcCallStatus(), BaseDefine.isUseIpCallStatus(), BaseDefine.getUseMobileStatus(), BaseDefine.SET_COMPANY);



            // Check marks show only in multi-select mode and are selected for users in the
            // selected list.
            if (isMultiSelectMode) {
                holder.selector.setVisibility(View.VISIBLE);
            } else {
                holder.selector.setVisibility(View.INVISIBLE);
            }

            if(m_SelectedUserListView.isExist(itemData.id)) {
                holder.selector.setSelected(true);
            } else {
                holder.selector.setSelected(false);
            }


            // The photo is rebound every draw, since a recycled row may have shown another user.
            holder.ciUserPhoto.setUserId("[100:100]" + itemData.id, StringUtil.getUserNameExclusionPos(itemData.name));

            View treePaddingView = holder.padding;
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) treePaddingView.getLayoutParams();
            layoutParams.width = ResourceDefine.dipToPx(10.0F) * level;
            treePaddingView.setLayoutParams(layoutParams);

            drawDivider(holder.contentView, position);
        }
    }

    @Override
    public void OnPartCollapse(Object item, TreeItem parentItem) {

    }

    @Override
    public void OnUserTouch(Object item, int position, TreeItem treeItem) {
        TreeItemData itemData = (TreeItemData) item;

        if (isMultiSelectMode) {
            if (m_SelectedUserListView.isExist(itemData.id)) {
                m_SelectedUserListView.removeUser(itemData.id);
            } else {
                String name = itemData.name + " " + itemData.userPosition;
                m_SelectedUserListView.addUser(itemData.id, name, true);

                Log.d("AtSmart", "OrganizationView OnUserTouch id:" + itemData.id + ", name:"  + name);
            }

            if (m_UserActionView != null) {
                // Passes whether more than one user is selected, so the action buttons can change
                // for group use.
                m_UserActionView.ResetButtons(m_SelectedUserListView.getCount() > 1);
            }
        } else {
            binder.sendMessageToService(MessageDefine.MSG_SEND, "USER_DETAIL" + "\t" + itemData.id, 0, 0);
        }
    }

    @Override
    public void OnLongTouch(Object item, TreeItem treeItem) {
        TreeItemData itemData = (TreeItemData) item;

        Log.d("AtSmart", "[OrganizationView] OnLongTouch name:" + itemData.name);

        isMultiSelectMode = true;

        if (itemData.itemType == TREE_PART_ITEM) {
            if (m_SelectedUserListView.isExist(itemData.id)) {
                m_SelectedUserListView.removeUser(itemData.id);
            } else {
                m_SelectedUserListView.addUser(itemData.id, itemData.name, true);
            }
        } else {
            if (m_SelectedUserListView.isExist(itemData.id)) {
                m_SelectedUserListView.removeUser(itemData.id);
            } else {
                String name = itemData.name + " " + itemData.userPosition;
                m_SelectedUserListView.addUser(itemData.id, name, true);
                Log.d("AtSmart", "OrganizationView OnLongTouch id:" + itemData.id + ", name:"  + name);
            }

            if (m_UserActionView != null) {
                m_UserActionView.ResetButtons(m_SelectedUserListView.getCount() > 1);
            }
        }

        // Redraws every row so check marks appear now that multi-select mode is on.
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onBackPressedDispatcher() {
        if (isMultiSelectMode) {
            isMultiSelectMode = false;

            m_SelectedUserListView.removeAllUser();

            listAdapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }

}
