/*
 * Drives the favorites tab: users are picked from a list, and the picks are gathered into a strip
 * of selected users and a bottom bar with chat, call and message actions. Selection callbacks fill
 * the inherited parallel lists selectedUserIds and selectedUserNames. handleClick reads those
 * lists to open or create a chat room, dial a number or start a message, and each action ends by
 * clearing the selection. Local broadcasts and network broadcasts reach two receivers that are
 * registered in onCreateView and removed in onDestroy. Redraw requests from several callbacks are
 * sent as messages to a handler on the main looper.
 */
package kr.co.zalsania.atsmart.basic.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.caverock.androidsvg.SVGImageView;

import java.util.ArrayList;
import java.util.Vector;

import kr.co.zalsania.atsmart.basic.ActivityHolder;
import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.AtSmartManager;
import kr.co.zalsania.atsmart.basic.MainActivity;
import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.atsmart.basic.control.DeleteUserListener;
import kr.co.zalsania.atsmart.basic.control.OnRecalcHeightListener;
import kr.co.zalsania.atsmart.basic.control.SelectedUsersView;
import kr.co.zalsania.atsmart.basic.control.base.BaseFragment;
import kr.co.zalsania.atsmart.basic.preference.ChatDatabase;
import kr.co.zalsania.atsmart.basic.subview.SendMessageView;
import kr.co.zalsania.atsmart.basic.util.AttachmentUtil;
import kr.co.zalsania.atsmart.basic.util.LoadingDialog;
import kr.co.zalsania.atsmart.basic.util.PhoneCaller;
import kr.co.zalsania.atsmart.basic.util.SearchWorker;

/**
 * The handler is an instance of a named inner-style class built with the main looper, so lint's
 * leak warning is suppressed here.
 */
@SuppressLint("HandlerLeak")
public class FavoritePartView extends BaseFragment implements Runnable, OnRecalcHeightListener, DeleteUserListener {

    /**
     * Single shared fragment. It is created lazily by getInstance and set back to null in
     * onDestroy, so the next getInstance call builds a new fragment.
     */
    private static FavoritePartView instance = null;
    public static boolean visible = false;
    TextView userCountText;

    private LinearLayout selectedUserLayout;
    private ImageButton selectButton;
    /**
     * partItems and userItems are only created, empty, in onCreateView and are filled by no method
     * here.
     */
    private Vector<ArrayList<String>> partItems;
    private Vector<ArrayList<String>> userItems;
    private SVGImageView chatButton;
    SVGImageView callButton;
    private SVGImageView messageButton;
    private TextView chatTitle;
    TextView callTitle;
    private TextView noteTitle;
    private RelativeLayout profileUserLayout;
    private TextView photoNoImgName;
    private ScrollView gestureScrollView;
    private FrameLayout bottomFrame;
    private FrameLayout treeFrame;
    private RelativeLayout callFrame;
    private RelativeLayout chatFrame;
    private RelativeLayout noteFrame;
    public LinearLayout iconBottomLayout;
    public LinearLayout userListBottomLayout;
    public RelativeLayout receiveNotLayout;
    public View rootView;
    private Button searchButton;
    /**
     * thread is only set to null in onDestroy. worker is stopped there when one exists, and
     * destroyed is set to true there.
     */
    Thread thread;
    boolean destroyed = false;
    SearchWorker worker = null;
    public String partId = null;
    public SelectedUsersView selectedUserView = null;
    public boolean activityCreated = false;
    private LinearLayout searchTopLayout = null;
    public String phoneNumber = "";
    public String mobileNumber = "";
    public String workNumber = "";
    /**
     * Callable numbers for the one selected user, in the order mobile, office phone, work. The
     * call branch of handleClick fills the list, onCreateContextMenu lists it, and
     * onContextItemSelected dials from it by menu position.
     */
    public ArrayList<String> phoneNumbers = new ArrayList<String>();
    public boolean selectable = false;
    public boolean enabled = true;
    /**
     * Set to true only at the end of onCreateView, once every view field is bound and both
     * receivers are registered.
     */
    public boolean viewReady = false;
    LoadingDialog progressDialog = null;
    private String text = "";
    private SVGImageView failImage = null;
    private RelativeLayout myProfileLayout = null;
    private LinearLayout dummyLayout = null;
    private LinearLayout selectDummyLayout = null;
    public Vector<String> selectedIds = new Vector<String>();
    /**
     * Bound to the main looper, so messages sent from broadcast receivers or from callbacks are
     * handled on the UI thread.
     */
    public Handler handler = new FavoritePartHandler(this, Looper.getMainLooper());
    /**
     * Registered with LocalBroadcastManager in onCreateView. networkReceiver, by contrast, is
     * registered on the activity. onDestroy must unregister each one through the same route it was
     * registered with.
     */
    private BroadcastReceiver partReceiver = new FavoritePartReceiver(this);
    private BroadcastReceiver networkReceiver = new FavoriteNetworkReceiver(this);

    /**
     * Lazily builds the shared fragment and sets its layout resource before anyone uses it. The
     * check-then-create has no locking, so it relies on being called from a single thread such as
     * the UI thread.
     */
    public static FavoritePartView getInstance(){
        if (instance == null){
            instance = new FavoritePartView();
            instance.layoutResId = R.layout.activity_favorite_part;
        }
        return instance;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        logDebug("[FavoritePartView] onActivityCreated", 0);
        super.onActivityCreated(bundle);
        // Records that the host activity has finished creating, so other code can test this flag
        // before touching the activity.
        activityCreated = true;
    }

    /**
     * Tears down in a fixed order. The search worker is stopped and any exception is swallowed.
     * The singleton is cleared so getInstance starts fresh. Both receivers are unregistered before
     * super.onDestroy while getActivity and activity still refer to the host. Without the
     * unregister calls, the receivers would stay registered after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        destroyed = true;
        if (worker != null) {
            try {
                worker.stop();
                worker = null;
            } catch (Exception e1) {
            }
        }
        thread = null;
        instance = null;
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(partReceiver);
        activity.unregisterReceiver(networkReceiver);
        super.onDestroy();
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        // Inflated with a null parent, so the root's layout params come from whatever container
        // the fragment is added to. super.initView then gets the root for the base class's own
        // setup.
        rootView = layoutinflater.inflate(R.layout.activity_favorite_part, null);
        super.initView(rootView);

        searchButton = (Button) rootView.findViewById(R.id.organization_search);
        searchButton.setTypeface(AppConfig.getDefaultTypeface());
        searchButton.setHint(getString(R.string.org_search_hint));
        searchButton.clearFocus();
        searchButton.setOnClickListener(this);
        iconBottomLayout = (LinearLayout) rootView.findViewById(R.id.layout_org_icon_bottom);
        userListBottomLayout = (LinearLayout) rootView.findViewById(R.id.layout_org_userlist_bottom);
        treeFrame = (FrameLayout) rootView.findViewById(R.id.organization_tree_frame);
        bottomFrame = (FrameLayout) rootView.findViewById(R.id.organization_bottom_frame);

        failImage = (SVGImageView) rootView.findViewById(R.id.svg_Orgview_fail_image);
        failImage.setImageResource(R.drawable.svg_ic_group_no);

        profileUserLayout = (RelativeLayout) rootView.findViewById(R.id.organization_profile_user_layout);

        // Whether the profile row shows is decided once, when the view is created. A later change
        // to AppConfig.showProfileUser has no effect until the view is rebuilt.
        if (AppConfig.showProfileUser) {
            profileUserLayout.setVisibility(View.VISIBLE);
        } else {
            profileUserLayout.setVisibility(View.GONE);
        }

        myProfileLayout = (RelativeLayout) rootView.findViewById(R.id.organization_myprofile);
        // Starts with the profile header hidden and only the plain dummy spacer visible.
        // updateRoundView later re-derives these visibilities from what is actually shown.
        myProfileLayout.setVisibility(View.GONE);
        dummyLayout = (LinearLayout) rootView.findViewById(R.id.organization_dummy_layout);
        dummyLayout.setVisibility(View.VISIBLE);
        selectDummyLayout = (LinearLayout) rootView.findViewById(R.id.organization_select_dummy_layout);
        selectDummyLayout.setVisibility(View.GONE);

        photoNoImgName = (TextView) rootView.findViewById(R.id.organization_photo_noimg_name);
        photoNoImgName.setText(AppConfig.getMyShortName());
        photoNoImgName.setTypeface(AppConfig.getSubTypeface());

        gestureScrollView = (ScrollView) rootView.findViewById(R.id.organization_gesture);
        chatFrame = (RelativeLayout) rootView.findViewById(R.id.org_chat_frame);
        chatFrame.setOnClickListener(this);
        noteFrame = (RelativeLayout) rootView.findViewById(R.id.org_note_frame);
        noteFrame.setOnClickListener(this);
        callFrame = (RelativeLayout) rootView.findViewById(R.id.org_call_frame);
        callFrame.setOnClickListener(this);

        chatButton = (SVGImageView) rootView.findViewById(R.id.btn_org_chat);
        chatButton.setImageResource(R.drawable.svg_btn_fab_chat_w);
        logDebug("[FavoritePartView] onCreateView USE CHAT TAB:" + AppConfig.useChatTab(), 0);
        // The chat and message buttons follow the config at creation time. The call button is
        // always visible and is only enabled or dimmed later by onSelectionChanged.
        if (AppConfig.useChatTab()) {
            chatButton.setVisibility(View.VISIBLE);
        } else {
            chatButton.setVisibility(View.GONE);
        }

        callButton = (SVGImageView) rootView.findViewById(R.id.btn_org_dc);
        callButton.setImageResource(R.drawable.svg_btn_fab_phone_w);

        messageButton = (SVGImageView) rootView.findViewById(R.id.btn_org_note);
        messageButton.setImageResource(R.drawable.svg_btn_fab_message_w);

        logDebug("[FavoritePartView] onCreateView USE MESSAGE TAB:" + AppConfig.useMessageTab(), 0);
        if (AppConfig.useMessageTab()) {
            messageButton.setVisibility(View.VISIBLE);
        } else {
            messageButton.setVisibility(View.GONE);
        }

        userCountText = (TextView) rootView.findViewById(R.id.tv_org_userCount);
        userCountText.setTypeface(AppConfig.getSubTypeface());

        chatButton.setOnClickListener(this);
        callButton.setOnClickListener(this);
        messageButton.setOnClickListener(this);

        chatTitle = (TextView) rootView.findViewById(R.id.org_chat_title);
        chatTitle.setTypeface(AppConfig.getTitleTypeface());
        callTitle = (TextView) rootView.findViewById(R.id.org_call_title);
        callTitle.setTypeface(AppConfig.getTitleTypeface());
        noteTitle = (TextView) rootView.findViewById(R.id.org_note_title);
        noteTitle.setTypeface(AppConfig.getTitleTypeface());

        selectedUserLayout = (LinearLayout) rootView.findViewById(R.id.Orgview_SelectedUserLayout);
        // The strip is created with the application context rather than the activity. It reports
        // deletions and height changes back to this fragment through deleteUser-style and
        // setListHeight callbacks.
        selectedUserView = new SelectedUsersView(getActivity().getApplicationContext(), 1);
        // Starts with zero height, so the strip stays collapsed until setListHeight is called with
        // a measured height.
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0);
        llp.setMargins(0, 0, 0, 0);
        selectedUserView.setLayoutParams(llp);
        selectedUserLayout.addView(selectedUserView);
        selectedUserView.setOnDeleteUserListener(this);
        selectedUserView.setOnRecalcHeightListener(this);
        selectedUserLayout.setBackgroundColor(Color.parseColor("#f7f7f7"));
        selectedUserView.setBackgroundColor(Color.parseColor("#f7f7f7"));

        receiveNotLayout = (RelativeLayout) rootView.findViewById(R.id.Orgview_receiveNotLayout);
        searchTopLayout = (LinearLayout) rootView.findViewById(R.id.search_top);

        partItems = new Vector<ArrayList<String>>();
        partItems.clear();
        userItems = new Vector<ArrayList<String>>();
        userItems.clear();

        // These action strings are delivered through LocalBroadcastManager, so only senders inside
        // the app reach partReceiver.
        IntentFilter partFilter = new IntentFilter();
        partFilter.addAction("msg_favorite_part_reset");
        partFilter.addAction("msg_change_org_lock");
        partFilter.addAction("am_msg_part");
        partFilter.addAction("am_msg_user");
        partFilter.addAction("am_msg_organizationend");
        partFilter.addAction("am_msg_icon");
        partFilter.addAction("am_msg_phonestatus");
        partFilter.addAction("am_msg_nick");
        partFilter.addAction("am_msg_mobile_icon");
        partFilter.addAction("am_msg_not_network");
        partFilter.addAction("msg_org_restart_service");
        partFilter.addAction("am_org_group_info");
        partFilter.addAction("msg_my_name_broadcast");
        partFilter.addAction("am_select_tree_remove_all");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(partReceiver, partFilter);

        // Connectivity changes are system broadcasts, so this filter is registered on the activity
        // and not on the local manager.
        IntentFilter networkFilter = new IntentFilter();
        networkFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        networkFilter.addAction("msg_change_network");
        activity.registerReceiver(networkReceiver, networkFilter);
        viewReady = true;

        return rootView;
    }

    /**
     * The lock flag is ignored. Every redraw request is funnelled into handler message 8, the same
     * message that onSelectionChanged and onItemChanged send.
     */
    @Override
    public void requestRedraw(boolean lock) {
        Message message = handler.obtainMessage(8);
        handler.sendMessage(message);
    }

    /**
     * Called when items are selected or unselected in bulk. Only items whose selected flag equals
     * the new state are synced into the id list, the name list and the strip. The count label and
     * the bottom bar are then refreshed. Any exception is logged and the update stops partway
     * through.
     */
    @Override
    public void onSelectionChanged(boolean selected) {
        try {
            logDebug("[OrganizationView] onChangeSelected() start", 0);
            int i = 0;
            boolean myIsSelected = false;
            // myIsSelected reports only whether the signed-in user's own item was among the items
            // matched in this pass, not whether that id is in selectedUserIds.
            for (i = 0; i < items.size(); i++) {
                String id = items.get(i).id;
                String name = items.get(i).name;
                String title = items.get(i).title;
                // Items whose selected state matches the change are added or removed here. Adding
                // is guarded by contains, so repeated selection never duplicates an id. Names are
                // stored as "name title", and removal must rebuild that exact string.
                if (items.get(i).selected == selected) {
                    if (selected) {
                        if (AttachmentUtil.isMyId(getAppContext(), items.get(i).id)) {
                            myIsSelected = true;
                        }
                        if (!AttachmentUtil.contains(selectedUserIds, items.get(i).id)) {
                            selectedUserIds.add(items.get(i).id);
                            selectedUserNames.add(name + " " + title);
                            selectedUserView.addUser(id, name + " " + title);
                        }
                    } else {
                        if (AttachmentUtil.isMyId(getAppContext(), items.get(i).id)) {
                            myIsSelected = false;
                        }
                        String key = items.get(i).id;
                        selectedUserIds.remove(items.get(i).id);
                        selectedUserNames.remove(name + " " + title);
                        selectedUserView.removeUser(key);
                    }
                }
            }
            // The count is taken after the loop, so it reflects the whole batch. For example, two
            // items selected into an empty list show "2".
            userCountText.setText("" + selectedUserIds.size());
            Message message = handler.obtainMessage(8);
            handler.sendMessage(message);

            // At least one selection shows the bar. An empty list hides it and leaves the call
            // button in whatever state it had before.
            if (selectedUserIds.size() > 0) {
                logDebug("[FavoritePartView] onChangeSelected() size:" + selectedUserIds.size() + ", My Exist:" + myIsSelected, 0);
                showBottomFrame();
                // Calling needs exactly one other person. Two selected ids, or only the user's own
                // id, dim the button to 0.3 alpha. The title colour #4dffffff uses alpha 0x4d = 77
                // out of 255, about 30%, so the text matches the dimmed icon.
                if ((selectedUserIds.size() == 1 && myIsSelected) || selectedUserIds.size() > 1) {
                    callButton.setAlpha(0.3f);
                    callButton.setEnabled(false);
                    callTitle.setTextColor(Color.parseColor("#4dffffff"));
                } else {
                    callButton.setAlpha(1.0f);
                    callButton.setEnabled(true);
                    callTitle.setTextColor(Color.parseColor("#ffffffff"));
                }
            } else {
                hideBottomFrame();
            }

            logDebug("[FavoritePartView] onChangeSelected() end", 0);
        } catch (Exception e1) {
            logError(e1);
        }
    }

    /**
     * Always forces the bar visible. The item load pass runs only on the hidden-to-shown
     * transition, tracked by the inherited bottomVisible flag, so repeat calls do not reload
     * items.
     */
    public void showBottomFrame() {
        try {
            iconBottomLayout.setVisibility(View.VISIBLE);
            bottomFrame.setVisibility(View.VISIBLE);
            if (!bottomVisible) {
                bottomVisible = true;
                for (int i = 0; i < items.size(); i++) {
                    if (!items.get(i).loaded) {
                        items.get(i).load();
                    }
                }
            }
            // Runs after the visibility changes above, because updateRoundView relies on
            // bottomFrame.isShown() to choose its layout.
            updateRoundView();
        } catch (Exception e1) {
            logError(e1);
        }
    }

    /**
     * Mirror of showBottomFrame. It hides the bar and runs the same unloaded-item pass only on the
     * shown-to-hidden transition.
     */
    public void hideBottomFrame() {
        try {
            iconBottomLayout.setVisibility(View.GONE);
            bottomFrame.setVisibility(View.GONE);
            if (bottomVisible) {
                bottomVisible = false;
                for (int i = 0; i < items.size(); i++) {
                    if (!items.get(i).loaded) {
                        items.get(i).load();
                    }
                }
            }
            updateRoundView();
        } catch (Exception e1) {
            logError(e1);
        }
    }

    /**
     * Picks spacer visibility and colours from two tests: whether the profile header is shown and
     * whether the bottom bar is shown. isShown is true only if the view and all its ancestors are
     * visible, so callers must set bottomFrame's visibility first.
     */
    private void updateRoundView() {
        AppConfig.log(activity, "AtSmart", "[FavoritePartView] roundViewUpdate findtest1", 0);
        // Profile shown: with the bar, both spacers show, the select spacer is #e8ecf2 and the
        // main spacer #f7f7f7. Without the bar, only the main spacer shows, coloured #e8ecf2.
        if (myProfileLayout.isShown()) {
            if (bottomFrame.isShown()) {
                selectDummyLayout.setVisibility(View.VISIBLE);
                selectDummyLayout.setBackgroundColor(Color.parseColor("#e8ecf2"));
                userListBottomLayout.setVisibility(View.VISIBLE);
                treeFrame.setVisibility(View.VISIBLE);
                dummyLayout.setVisibility(View.VISIBLE);
                dummyLayout.setBackgroundColor(Color.parseColor("#f7f7f7"));
            } else {
                treeFrame.setVisibility(View.VISIBLE);
                dummyLayout.setVisibility(View.VISIBLE);
                dummyLayout.setBackgroundColor(Color.parseColor("#e8ecf2"));
            }
        } else {
            // Profile hidden: with the bar, the select spacer is removed and the main spacer shows
            // as #f7f7f7. Without the bar, the main spacer is removed as well. In all four cases
            // the tree frame stays visible.
            if (bottomFrame.isShown()) {
                selectDummyLayout.setVisibility(View.GONE);
                userListBottomLayout.setVisibility(View.VISIBLE);
                treeFrame.setVisibility(View.VISIBLE);
                dummyLayout.setVisibility(View.VISIBLE);
                dummyLayout.setBackgroundColor(Color.parseColor("#f7f7f7"));
            } else {
                treeFrame.setVisibility(View.VISIBLE);
                dummyLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Full reset of the favorites list. It drops the selection, clears the tree and the selected
     * part ids, then tells the controller's handler (message 48) and posts this fragment's message
     * 100 after 200 ms. The delay lets the controller's message be handled first, since both go
     * through the main looper.
     */
    public void resetPartList() {
        try {
            Log.d("AtSmart", "[FavoritePartView] resetPartList");
            clearSelection();
            clearTree();
            selectedIds.clear();
            controller.getInstance().handler.sendEmptyMessage(48);
            handler.sendEmptyMessageDelayed(100, 200);
        } catch (Exception e1) {
            logError(e1);
        }
    }

    /**
     * show=true opens a non-cancelable loading dialog. show=false dismisses it and clears the
     * field, so the next requestSubOrganization can open a new one.
     */
    private void showProgress(boolean show) {
        try {
            if (show) {
                // The dialog only appears while the favorites tab is the current pager page. On
                // other tabs the call does nothing, and progressDialog stays null.
                if (MainActivity.getInstance().viewPager.getCurrentItem() == AppConfig.favoriteTabIndex) {
                    progressDialog = new LoadingDialog(getActivity());
                    progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    WindowManager.LayoutParams wmlp = progressDialog.getWindow().getAttributes();
                    // A dimAmount of 0.1 darkens the screen behind only slightly. FLAG_DIM_BEHIND
                    // must be set for the dim to apply at all.
                    wmlp.dimAmount = 0.1f;
                    progressDialog.getWindow().setAttributes(wmlp);
                    progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                }
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches bottom-bar and search clicks by comparing the clicked view with the stored
     * fields. Chat, call and message each have an icon view and a frame view that lead to the same
     * branch. Any exception is logged and swallowed.
     */
    @Override
    public void handleClick(View view) {
        try {
            // Opens the group search screen with type "organization" and leaves the selection as
            // it is.
            if (view == searchButton) {
                Bundle extras = new Bundle();
                extras.putString("type", "organization");
                Intent intent = new Intent(activity, GroupSearchView.class);
                intent.putExtras(extras);
                startActivity(intent);
            } else if (view == chatButton || view == chatFrame) {
                // When chatting with oneself is not allowed and the only selection is the user's
                // own id, a toast is shown and the method returns without clearing the selection.
                if (!AppConfig.allowChatWithSelf() && (selectedUserIds.size() == 1 && AttachmentUtil.isMyId(getAppContext(), selectedUserIds.get(0)))) {
                    View layout = LayoutInflater.from(getActivity()).inflate(R.layout.custom_toast, (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout));
                    TextView text = (TextView) layout.findViewById(R.id.tv);
                    text.setText(getString(R.string.talk_yourself));
                    text.setTypeface(AppConfig.getDefaultTypeface());
                    Toast toast = new Toast(getActivity());
                    toast.setGravity(Gravity.TOP, 0, AppConfig.getToastYOffset(getActivity()));
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.setView(layout);
                    toast.show();
                    return;
                }
                // Builds a comma-separated id list in selection order. For example, with selected
                // ids [a, b] it becomes "a,b".
                int i = 0;
                String userNames = "";
                String ids = "";
                boolean myIsSelected = false;
                for (i = 0; i < selectedUserIds.size(); i++) {
                    if (!ids.equals("")) {
                        ids += ",";
                    }
                    ids += selectedUserIds.get(i);
                    if (AttachmentUtil.isMyId(getAppContext(), selectedUserIds.get(i))) {
                        myIsSelected = true;
                    }
                }
                // The user's own id is appended when it was not selected, so every room contains
                // its creator. For example, "a,b" becomes "a,b,me".
                if (!myIsSelected) {
                    if (!ids.equals("")) {
                        ids += ",";
                    }
                    ids += AppConfig.getMyId();
                }
                // The room's member list is the sortIds result. The unsorted ids are still used
                // next to order the names.
                String sortedIds = AttachmentUtil.sortIds(ids);
                for (i = 0; i < selectedUserNames.size(); i++) {
                    if (!userNames.equals("")) {
                        userNames += ",";
                    }
                    userNames += selectedUserNames.get(i);
                }
                if (!myIsSelected) {
                    if (!userNames.equals("")) {
                        userNames += ",";
                    }
                    userNames += AppConfig.getMyName();
                }
                // names are ordered against the id list as it was built, before sorting
                userNames = AttachmentUtil.sortNames(userNames, ids);

                // Room id rule. One selected person gives a one-to-one room named after the sorted
                // ids, with commas changed to underscores, so "a,me" becomes "a_me". The same
                // holds when two are selected and one of them is the user. Any other
                // multi-selection gets a new "GROUP_" id stamped with the current time.
                String roomId = "";
                if (selectedUserNames.size() == 1) {
                    roomId = sortedIds.replace(",", "_");
                } else if (myIsSelected && selectedUserNames.size() == 2) {
                    roomId = sortedIds.replace(",", "_");
                } else if (selectedUserNames.size() > 1) {
                    roomId = "GROUP_" + AttachmentUtil.getTimeStamp();
                }

                // Reuses a stored room when getRoom finds one. Otherwise a room row is added with
                // the sorted ids, the ordered names and a new-room label.
                ArrayList<ArrayList<String>> findRoom = ChatDatabase.getInstance(activity).getRoom(roomId);
                if (findRoom.size() == 0) {
                    ChatDatabase.getInstance(activity).addRoom(roomId, sortedIds, userNames, AttachmentUtil.getTimeStamp(), getString(R.string.newRoom));
                } else {
                    // The stored room's first column wins over the computed id, so the chat opens
                    // in the existing record.
                    roomId = findRoom.get(0).get(0);
                }
                // The selection is cleared only after the room is opened, because the lists above
                // are read up to this point.
                ActivityHolder.openChatRoom(activity, roomId, sortedIds, userNames);
                clearSelection();
            } else if (view == callButton || view == callFrame) {
                // A self-only selection gets a toast. Unlike the branches below, this one does not
                // clear the selection.
                if (selectedUserIds.size() == 1 && AttachmentUtil.isMyId(getAppContext(), selectedUserIds.get(0))) {
                    View layout = LayoutInflater.from(getActivity()).inflate(R.layout.custom_toast, (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout));
                    TextView text = (TextView) layout.findViewById(R.id.tv);
                    text.setText(getString(R.string.call_yourself));
                    text.setTypeface(AppConfig.getDefaultTypeface());
                    Toast toast = new Toast(getActivity());
                    toast.setGravity(Gravity.TOP, 0, AppConfig.getToastYOffset(getActivity()));
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.setView(layout);
                    toast.show();
                } else {
                    // Only a single selection of someone else can be dialled. Their stored user
                    // record is split into fields, and numbers are read by position.
                    if (selectedUserIds.size() == 1 && !AttachmentUtil.isMyId(getAppContext(), selectedUserIds.get(0))) {
                        String userId = selectedUserIds.get(0);
                        String userInfo = userMap.get(userId);
                        String info[] = AttachmentUtil.splitUserInfo(userInfo);
                        // With the constant 21, the first case runs: the phone comes from field 3
                        // and the mobile from field 6.
                        switch (21) {
                            case 21:
                                phoneNumber = info[3];
                                mobileNumber = info[6];
                                break;
                            default:
                                phoneNumber = info[3];
                                mobileNumber = info[5];
                                break;
                        }
                        // The work number is read from field 4 only when office numbers are
                        // enabled.
                        if (AppConfig.useOfficeNumber()) {
                            workNumber = info[4];
                        }
                        // Field 7 equal to "1" marks the number as private when the feature is on.
                        // The method shows a toast and returns before any dialling, and the
                        // selection stays in place.
                        if (AppConfig.usePrivateNumber() && info.length > 7 && info[7].equals("1")) {
                            View layout = LayoutInflater.from(getActivity()).inflate(R.layout.custom_toast, (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout));
                            TextView text = (TextView) layout.findViewById(R.id.tv);
                            text.setText(getString(R.string.private_number));
                            text.setTypeface(AppConfig.getDefaultTypeface());
                            Toast toast = new Toast(getActivity());
                            toast.setGravity(Gravity.TOP, 0, AppConfig.getToastYOffset(getActivity()));
                            toast.setDuration(Toast.LENGTH_SHORT);
                            toast.setView(layout);
                            toast.show();
                            return;
                        }
                        // Keeps only numbers that are non-empty once dashes and surrounding spaces
                        // are removed, so a value such as "--" is skipped. The order is mobile,
                        // then phone, then work, and this order fixes the context-menu positions.
                        phoneNumbers.clear();
                        if (mobileNumber != null && !mobileNumber.replaceAll("-", "").trim().equals("")) {
                            phoneNumbers.add(mobileNumber);
                        }
                        if (phoneNumber != null && !phoneNumber.replaceAll("-", "").trim().equals("")) {
                            phoneNumbers.add(phoneNumber);
                        }
                        if (workNumber != null && !workNumber.replaceAll("-", "").trim().equals("")) {
                            phoneNumbers.add(workNumber);
                        }
                        // Two or more numbers are handed to the handler as message 105, with the
                        // clicked view attached. One number is dialled at once. None gives a
                        // no-data toast.
                        if (phoneNumbers.size() > 1) {
                            Message temp = handler.obtainMessage(105);
                            temp.obj = view;
                            handler.sendMessage(temp);
                        } else if (phoneNumbers.size() == 1) {
                            PhoneCaller.call(phoneNumbers.get(0), 1, MainActivity.getInstance());
                        } else {
                            View layout = LayoutInflater.from(getActivity()).inflate(R.layout.custom_toast, (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout));
                            TextView text = (TextView) layout.findViewById(R.id.tv);
                            text.setText(getString(R.string.userinfo_call_nodata));
                            text.setTypeface(AppConfig.getDefaultTypeface());
                            Toast toast = new Toast(getActivity());
                            toast.setGravity(Gravity.TOP, 0, AppConfig.getToastYOffset(getActivity()));
                            toast.setDuration(Toast.LENGTH_SHORT);
                            toast.setView(layout);
                            toast.show();
                        }
                    } else {
                        // More than one selected user cannot be called, so a toast is shown
                        // instead.
                        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.custom_toast, (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout));
                        TextView text = (TextView) layout.findViewById(R.id.tv);
                        text.setText(getString(R.string.dispatch_msg));
                        text.setTypeface(AppConfig.getDefaultTypeface());
                        Toast toast = new Toast(getActivity());
                        toast.setGravity(Gravity.TOP, 0, AppConfig.getToastYOffset(getActivity()));
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.setView(layout);
                        toast.show();
                    }
                    // Reached after every single-user outcome except a private number and after
                    // the multi-select toast, so the bar closes once the action is handled.
                    clearSelection();
                }
            } else if (view == messageButton || view == noteFrame) {
                // Proceeds unless the only selection is the user's own id and messaging oneself is
                // off.
                if (AppConfig.allowMessageToSelf() || !(selectedUserIds.size() == 1 && AttachmentUtil.isMyId(getAppContext(), selectedUserIds.get(0)))) {
                    String receivers = "";
                    // Relies on selectedUserIds and selectedUserNames being index-aligned.
                    // onSelectionChanged keeps them aligned by adding to both in the same step.
                    for (int i = 0; i < selectedUserIds.size(); i++) {
                        // When messaging oneself is not allowed, the user's own id is skipped even
                        // inside a multi-selection.
                        if (!AppConfig.allowMessageToSelf() && AttachmentUtil.isMyId(getAppContext(), selectedUserIds.get(i)))
                            continue;
                        if (!receivers.equals("")) {
                            receivers = receivers + "/";
                        }
                        // Receivers are encoded as id, a backslash, then name, joined with "/".
                        // For example, ids [a, b] with names ["n1 t1", "n2 t2"] give "a\n1 t1/b\n2
                        // t2".
                        receivers += selectedUserIds.get(i) + "\\" + selectedUserNames.get(i);
                    }
                    // If every selected id was skipped, the string stays empty and no message
                    // screen opens, but the selection is still cleared.
                    if (!receivers.equals("")) {
                        Intent i = new Intent(AtSmartManager.getInstance(), SendMessageView.class);
                        i.putExtra("receivers", receivers);
                        startActivity(i);
                    }
                    clearSelection();
                } else {
                    View layout = LayoutInflater.from(getActivity()).inflate(R.layout.custom_toast, (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout));
                    TextView text = (TextView) layout.findViewById(R.id.tv);
                    text.setText(getString(R.string.cotact_yourself));
                    text.setTypeface(AppConfig.getDefaultTypeface());
                    Toast toast = new Toast(getActivity());
                    toast.setGravity(Gravity.TOP, 0, AppConfig.getToastYOffset(getActivity()));
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.setView(layout);
                    toast.show();
                }
            } else if (view == selectButton) {
                // This path dials only the mobile number, read from field 5, with the same
                // self-check and private-number check as the call branch.
                if (selectedUserIds.size() == 1 && AttachmentUtil.isMyId(getAppContext(), selectedUserIds.get(0))) {
                    View layout = LayoutInflater.from(getActivity()).inflate(R.layout.custom_toast, (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout));
                    TextView text = (TextView) layout.findViewById(R.id.tv);
                    text.setText(getString(R.string.call_yourself));
                    text.setTypeface(AppConfig.getDefaultTypeface());
                    Toast toast = new Toast(getActivity());
                    toast.setGravity(Gravity.TOP, 0, AppConfig.getToastYOffset(getActivity()));
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.setView(layout);
                    toast.show();
                } else {
                    if (selectedUserIds.size() == 1 && !AttachmentUtil.isMyId(getAppContext(), selectedUserIds.get(0))) {
                        String userId = selectedUserIds.get(0);
                        String userInfo = userMap.get(userId);
                        String info[] = AttachmentUtil.splitUserInfo(userInfo);
                        mobileNumber = info[5];
                        if (AppConfig.usePrivateNumber() && info.length > 7 && info[7].equals("1")) {
                            View layout = LayoutInflater.from(getActivity()).inflate(R.layout.custom_toast, (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout));
                            TextView text = (TextView) layout.findViewById(R.id.tv);
                            text.setText(getString(R.string.private_number));
                            text.setTypeface(AppConfig.getDefaultTypeface());
                            Toast toast = new Toast(getActivity());
                            toast.setGravity(Gravity.TOP, 0, AppConfig.getToastYOffset(getActivity()));
                            toast.setDuration(Toast.LENGTH_SHORT);
                            toast.setView(layout);
                            toast.show();
                            return;
                        }
                        // A blank mobile number shows a non-cancelable alert whose OK button is
                        // handled by CallNotSentClickListener. Otherwise the number is dialled
                        // directly.
                        if (mobileNumber == null || mobileNumber.replaceAll("-", "").trim().equals("")) {
                            AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.getInstance());
                            alert.setTitle(activity.getString(R.string.app_name));
                            alert
                                    .setMessage(activity.getString(R.string.phone_call_not_sent))
                                    .setCancelable(false)
                                    .setPositiveButton(activity.getString(R.string.ok),
                                            new CallNotSentClickListener(this));
                            AlertDialog alertDialog = alert.create();
                            alertDialog.show();
                        } else {
                            PhoneCaller.call(mobileNumber, 1, MainActivity.getInstance());
                        }
                    } else {
                        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.custom_toast, (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout));
                        TextView text = (TextView) layout.findViewById(R.id.tv);
                        text.setText(getString(R.string.dispatch_msg));
                        text.setTypeface(AppConfig.getDefaultTypeface());
                        Toast toast = new Toast(getActivity());
                        toast.setGravity(Gravity.TOP, 0, AppConfig.getToastYOffset(getActivity()));
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.setView(layout);
                        toast.show();
                    }
                    clearSelection();
                }
            }
        } catch (Exception e1) {
            logError(e1);
        }
    }

    @Override
    public void run() {
    }

    /**
     * Asks the organization service for a part's children by local broadcast. The content is a
     * request keyword, a tab, then the part id, so part "P1" gives "SubOrganizationRequest\tP1".
     * The Uc variant is used when useUcOrganization is set.
     */
    @Override
    public void requestSubOrganization(String partId) {
        try {
            // Avoids stacking dialogs. A dialog that is already open is reused, and showProgress
            // may still open none when another tab is in front.
            if (progressDialog == null) {
                showProgress(true);
            }
            if (AppConfig.useUcOrganization) {
                Intent intent = new Intent("am_request_organization");
                intent.putExtra("content", "UcSubOrganizationRequest\t" + partId);
                intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            } else {
                Intent intent = new Intent("am_request_organization");
                intent.putExtra("content", "SubOrganizationRequest\t" + partId);
                intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
            // Message 130 is posted 5 seconds after every request, whether or not a reply has
            // arrived by then.
            handler.sendEmptyMessageDelayed(130, 5000);
        } catch (Exception e1) {
            logError(e1);
        }
    }

    /**
     * Called by the selected-users strip when its content changes. The layout params are replaced
     * with full width and the reported height, which also undoes the zero height set in
     * onCreateView.
     */
    @Override
    public void setListHeight(int height) {
        selectedUserView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height));
    }

    /**
     * The view and part id are ignored. Any item change just posts redraw message 8.
     */
    @Override
    public void onItemChanged(View v, String partId) {
        Message temp = handler.obtainMessage(8);
        handler.sendMessage(temp);
    }

    /**
     * Maps a chosen menu item back to a number. For example, item id 41 dials phoneNumbers.get(1).
     * An id outside the list throws an exception that is logged, and the event is still passed to
     * super.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        try {
            // phone number menu item ids start at 40
            if (phoneNumbers.size() > 0) {
                if (phoneNumbers.get(item.getItemId() - 40) != null) {
                    PhoneCaller.call(phoneNumbers.get(item.getItemId() - 40), 1, MainActivity.getInstance());
                }
            }
        } catch (Exception e1) {
            logError(e1);
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Only the call icon or the call frame builds this menu. Each number in phoneNumbers becomes
     * an item with id 40 plus its index, shown in the platform's phone-number format.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (v == callButton || v == callFrame) {
            try {
                menu.setHeaderTitle(getString(R.string.choicePhoneNumber));
                if (phoneNumbers.size() > 0) {
                    for (int i = 0; i < phoneNumbers.size(); i++) {
                        menu.add(0, 40 + i, 0, PhoneNumberUtils.formatNumber(phoneNumbers.get(i)));
                    }
                }
            } catch (Exception e1) {
                logError(e1);
            }
        }
    }

    /**
     * The id and name lists are cleared first. After that, every selected item is unselected and
     * removed from selectedUserView.
     */
    private void clearSelection() {
        // The lists are emptied before the loop, so code reached through unselect or removeUser
        // sees no leftover selections.
        try {
            selectedUserIds.clear();
            selectedUserNames.clear();
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).selected) {
                    items.get(i).unselect();
                    selectedUserView.removeUser(items.get(i).id);
                }
            }
            // The count comes from the strip's own user list rather than selectedUserIds, so it
            // shows whatever entries the strip still holds after removal.
            userCountText.setText("" + selectedUserView.users.size());
            if (selectedUserIds.size() > 0) {
                showBottomFrame();
            } else {
                hideBottomFrame();
            }
        } catch (Exception e1) {
            logError(e1);
        }
    }

    /**
     * Long-pressing a tree part offers to message the whole part, only when part messages are
     * enabled. The confirm listener receives the part id, and the cancel listener receives only
     * this fragment.
     */
    @Override
    public void onTreeItemLongClick(final String partId) {
        logDebug("[OrganizationView] onTreeItemLongClick partId:" + partId, 0);
        if (AppConfig.usePartMessage()) {
            AlertDialog.Builder alert = new AlertDialog.Builder(
                    MainActivity.getInstance());
            alert.setTitle(activity.getString(R.string.app_name));
            alert.setMessage(activity
                    .getString(R.string.selected_part_send_message));
            alert.setPositiveButton(getString(R.string.ok),
                    new PartMessageConfirmListener(this, partId)).setNegativeButton(
                    getString(R.string.cancel),
                    new PartMessageCancelListener(this));
            alert.show();
        }
    }

    /**
     * Prefers the AtSmartManager singleton as the context and falls back to MainActivity's
     * application context. If neither exists, it returns null, and callers such as
     * AttachmentUtil.isMyId receive that null.
     */
    public Context getAppContext() {
        Context context = null;
        if (AtSmartManager.getInstance() != null) {
            context = AtSmartManager.getInstance();
        } else if (MainActivity.getInstance() != null) {
            context = MainActivity.getInstance().getApplicationContext();
        }
        return context;
    }

    /**
     * Membership is checked against the selected-users strip, not selectedUserIds, so the two must
     * be changed together, as onSelectionChanged and clearSelection do.
     */
    @Override
    public boolean isUserSelected(String id) {
        return selectedUserView.containsUser(id);
    }

    /**
     * Uses the same context lookup as getAppContext and silently drops the message when no context
     * is available, so logging never throws during startup or teardown.
     */
    public void logDebug(String msg, int level) {
        Context context = null;
        if (AtSmartManager.getInstance() != null) {
            context = AtSmartManager.getInstance();
        } else if (MainActivity.getInstance() != null) {
            context = MainActivity.getInstance().getApplicationContext();
        }
        if (context != null)
            AppConfig.log(context, "AtSmart", msg, level);
    }

    /**
     * Error counterpart of logDebug. Without a context, the exception is dropped instead of being
     * logged.
     */
    public void logError(Throwable e) {
        Context context = null;
        if (AtSmartManager.getInstance() != null) {
            context = AtSmartManager.getInstance();
        } else if (MainActivity.getInstance() != null) {
            context = MainActivity.getInstance().getApplicationContext();
        }
        if (context != null)
            AppConfig.logException(context, e);
    }
}
