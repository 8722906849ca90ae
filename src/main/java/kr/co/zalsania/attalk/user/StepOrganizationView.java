/*
 * A fragment that shows an organization chart one department level at a time. It asks the service
 * for the contents of one part and collects the part and user records that come back as messages
 * into two synchronized lists, which it shares with the list adapter. When the end-of-organization
 * message arrives, it refreshes the list. Every navigation step goes through onClickPart, which
 * updates the path, clears both lists and sends a new request: tapping a sub-part, tapping the
 * path view, and the parent-move button. Picking users fills a selected-user strip, which shows or
 * hides a bottom action bar, and a search launches a search activity whose result replaces that
 * selection. Both startProcess and onClickPart do nothing until the service reports login
 * complete.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.control.UserImageView;
import kr.co.zalsania.attalk.base.data.OrgItem;
import kr.co.zalsania.attalk.base.data.OrgPart;
import kr.co.zalsania.attalk.base.data.OrgUser;
import kr.co.zalsania.attalk.base.util.StringUtil;
import kr.co.zalsania.attalk.resource.ResourceDefine;
import kr.co.zalsania.attalk.resource.control.CircleProgress;
import kr.co.zalsania.attalk.resource.control.StepPartView;
import kr.co.zalsania.attalk.resource.popupmenu.ZalsaniaPopupMenu;
import kr.co.zalsania.attalk.resource.popupmenu.ZalsaniaPopupMenuListener;
import kr.co.zalsania.attalk.resource.selecteduser.SelectedUserView;
import kr.co.zalsania.attalk.service.AtTalkService;
import kr.co.zalsania.attalk.service.MessageDefine;
import kr.co.zalsania.attalk.service.binder.ServiceBinder;
import kr.co.zalsania.attalk.service.binder.ServiceViewBase;
import kr.co.zalsania.attalk.user.search.OrgUserSearchActivity;
import kr.co.zalsania.attalk.user.useraction.UserActionView;

public class StepOrganizationView extends ServiceViewBase implements StepPartViewAdapter.OnClickStepPartListener, StepPartView.OnClickPartListener, UserActionView.OnGetUserListener, SelectedUserView.OnChangeUserListener {
    private final String TAG = "StepOrganizationViewTAG";

    public LayoutInflater inflater;
    public View view = null;
    private Context context;

    protected StepPartView stepPartView;
    protected List<OrgPart> partArray;
    protected List<OrgUser> userArray;
    protected ListView listView;
    protected StepPartViewAdapter adapter;
    protected CircleProgress progress = null;
    protected boolean isFirstMyPartShow = false;
    /**
     * Shared instance handed out by instance(). onDestroyView sets it back to null, so the next
     * instance() call builds a new fragment.
     */
    private static StepOrganizationView instance;

    protected SelectedUserView m_SelectedUserListView;
    private UserActionView m_UserActionView;
    private RelativeLayout m_UserActionButton;
    private View m_MarginView;
    private boolean isMultiSelectMode = false;

    public Button btnParentTopMove;

    /**
     * Returns the shared fragment and creates it lazily on the first call after startup or after
     * its view was destroyed.
     */
    public static StepOrganizationView instance() {
        if (instance == null)
            instance = new StepOrganizationView();

        return instance;
    }

    @Override
    public void onMenu(View target) {
        // The popup toggles the own-info setting held by OrganizationView. Only the option
        // opposite to the current state is added below, so the menu shows a single entry.
        ZalsaniaPopupMenu popup = ZalsaniaPopupMenu.CreatePopupMenu(getActivity(), new ZalsaniaPopupMenuListener() {
            @Override
            public void onMenuSelected(String action) {
                if (action.equals("show")) {
                    OrganizationView.instance().setShowMyInfo(true);
                }  else if (action.equals("hide")) {
                    OrganizationView.instance().setShowMyInfo(false);
                }

            }
        });

        if(OrganizationView.instance().getShowMyInfo())
            popup.addMenu("hide", getActivity().getString(R.string.org_option_hide), false, false);
        else
            popup.addMenu("show", getActivity().getString(R.string.org_option_show), false, false);
        popup.popup(target);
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
        binder.addFilter(MessageDefine.MSG_LOGIN_COMPLETE);

        Log.d(TAG, "MSG_PART : " + MessageDefine.MSG_PART);
        Log.d(TAG, "MSG_USER : " + MessageDefine.MSG_USER);
        Log.d(TAG, "MSG_ORGANIZATIONEND : " + MessageDefine.MSG_ORGANIZATIONEND);
        Log.d(TAG, "MSG_ICON : " + MessageDefine.MSG_ICON);
        Log.d(TAG, "MSG_PHONESTATUS : " + MessageDefine.MSG_PHONESTATUS);
        Log.d(TAG, "MSG_MOBILEICON : " + MessageDefine.MSG_MOBILEICON);
        Log.d(TAG, "MSG_SEARCH : " + MessageDefine.MSG_SEARCH);
        Log.d(TAG, "MSG_NICK : " + MessageDefine.MSG_NICK);
        Log.d(TAG, "MSG_REFRESH_PHOTO : " + MessageDefine.MSG_REFRESH_PHOTO);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroy");

        if (instance != null)
            instance = null;

        if (search != null)
            search = null;
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }

    /**
     * Launcher for the search activity. It is registered in onCreateView and used by
     * processSearch, which launches the search and gets the chosen users back through it.
     */
    private ActivityResultLauncher<Intent> search = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        super.onCreateView(inflater, container, savedInstanceState);

        this.inflater = inflater;
        view = this.inflater.inflate(kr.co.zalsania.attalk.resource.R.layout.fragment_step_organization, null);
        context = getActivity();

        stepPartView = view.findViewById(kr.co.zalsania.attalk.resource.R.id.step_part);
        stepPartView.setOnClickPartListener(this);

        // These list objects are passed by reference to the adapter in setUserAdapter, so they
        // must exist before that call. They are then filled from handleMessage and cleared by
        // onClickPart.
        partArray = Collections.synchronizedList(new ArrayList<OrgPart>());
        userArray = Collections.synchronizedList(new ArrayList<OrgUser>());


        m_SelectedUserListView = view.findViewById(kr.co.zalsania.attalk.resource.R.id.selected_list);
        m_SelectedUserListView.setOnChangeUserListener(this);
        // Must run after the lists and m_SelectedUserListView are assigned, because the adapter
        // receives both.
        setUserAdapter();
        m_UserActionView = new UserActionView(view, this);
        m_UserActionButton = (RelativeLayout)view.findViewById(kr.co.zalsania.attalk.resource.R.id.action_button);
        m_MarginView = view.findViewById(kr.co.zalsania.attalk.resource.R.id.bottom_margin);


        // Registered during view creation because AndroidX only accepts result registrations
        // before the fragment is started.
        search = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // On OK, the search result replaces the current selection. Ids and names arrive as
                // two comma-separated strings and are paired by position, and pairing stops at the
                // shorter list. For example, ids "a,b,c" with names "A,B" adds only a/A and b/B.
                if(result.getResultCode() == Activity.RESULT_OK) {
                    Intent intent = result.getData();
                    Bundle exdata = intent.getExtras();

                    String strUserIds = exdata.getString("userIds");
                    String strUserNames = exdata.getString("userNames");

                    Log.d(TAG, "StepOrganizationView onActivityResult ids:" + strUserIds + ", names:" + strUserNames);


                    // Clearing first makes the result replace the selection rather than merge with
                    // it.
                    if(m_SelectedUserListView != null)
                        m_SelectedUserListView.removeAllUser();

                    StringTokenizer roomUserIdTokenizer = new StringTokenizer(strUserIds, ",");
                    StringTokenizer roomUserNameTokenizer = new StringTokenizer(strUserNames, ",");

                    while ((roomUserIdTokenizer.hasMoreElements()) && roomUserNameTokenizer.hasMoreElements()) {
                        String strUserId = roomUserIdTokenizer.nextToken();
                        String strUserName = roomUserNameTokenizer.nextToken();

                        if(m_SelectedUserListView != null)
                            m_SelectedUserListView.addUser(strUserId, StringUtil.getNamePosition(strUserName), true);
                    }
                }
            }
        });

        btnParentTopMove =  view.findViewById(kr.co.zalsania.attalk.resource.R.id.btn_parent_top_move);


        // Moves one level up: drops the last "/" segment of the current path, splits the new last
        // segment at the backslash into id and name, and reloads that part. For example,
        // "0\Root/12\Sales" becomes "0\Root" and loads id "0", name "Root". A path with no "/" is
        // kept as is, so the current part is reloaded.
        btnParentTopMove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strNowSelectPath = stepPartView.getNowPath();
                Log.d(TAG, "click top move, before:" +strNowSelectPath);
                if(strNowSelectPath.contains("/"))
                    strNowSelectPath = strNowSelectPath.substring(0, strNowSelectPath.lastIndexOf("/"));
                Log.d(TAG, "click top move, after:" +strNowSelectPath);

                // path segments are "id\name" joined by '/'
                String[] ar = strNowSelectPath.split("/");
                if(ar != null && ar.length > 0) {
                    Log.d(TAG, "click top move, nowPath:" + stepPartView.getNowPath() + ", ar size:" + ar.length);

                    String strNowPath = ar[ar.length - 1];

                    String strNowPartId = "";
                    String strNowPartName = "";
                    int i = ar[ar.length - 1].indexOf('\\');

                    // If the segment has no backslash, or starts with one, the id and name stay
                    // empty and onClickPart is called with an empty part id.
                    if(i > 0) {
                        strNowPartId = strNowPath.substring(0, i);
                        strNowPartName = strNowPath.substring(i + 1);
                    }

                    Log.d(TAG, "click top move, nowPartId:" + strNowPartId + ", name:" + strNowPartName + ", path:" + strNowPath);

                    onClickPart(strNowPartId, strNowPartName, strNowSelectPath);
                } else {
                    Log.d(TAG, "click top move, nowPath:" + stepPartView.getNowPath() + ", ar null");
                }
            }
        });

        // The button exists in the layout but is hidden unless the parent-move option is on.
        if(!BaseDefine.useParentPartMove){
            btnParentTopMove.setVisibility(View.GONE);
        }

        return view;
    }

    protected void setUserAdapter() {
        listView = view.findViewById(kr.co.zalsania.attalk.resource.R.id.list);
        // The adapter holds the same part and user lists, so adding to them and then calling
        // notifyDataSetChanged is enough to redraw. The third list starts empty.
        adapter = new StepPartViewAdapter(getContext(), partArray, userArray, Collections.synchronizedList(new ArrayList<OrgItem>()), this, m_SelectedUserListView, listView);
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(adapter);
    }

    /**
     * Fills the header with the own photo, name and position. Tapping the photo sends a
     * USER_DETAIL request with the own id, tab-separated like the other service commands.
     */
    protected void resetMyInfo() {
        UserImageView photo = (UserImageView) view.findViewById(kr.co.zalsania.attalk.resource.R.id.photo);
        photo.setUserId(BaseDefine.getMyId(), BaseDefine.getMyName());

        ((TextView) view.findViewById(kr.co.zalsania.attalk.resource.R.id.name)).setText(BaseDefine.getMyNameOnly());
        ((TextView) view.findViewById(kr.co.zalsania.attalk.resource.R.id.position)).setText(BaseDefine.getMyPosition());

        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (binder != null)
                    binder.sendMessageToService(MessageDefine.MSG_SEND, "USER_DETAIL" + "\t" + BaseDefine.getMyId(), 0, 0);
            }
        });
    }

    @Override
    public void handleMessage(Message msg) {
        // A part record needs at least four fields. Field 0 is the part id and field 1 is compared
        // with the id of the part being shown, so records belonging to another part are dropped. A
        // record whose id is already listed ends the handling at once. For example, while part
        // "12" is shown, ["15","12",x,y] is added and ["16","9",x,y] is ignored. Adding does not
        // redraw; that happens on MSG_ORGANIZATIONEND.
        if (msg.what == MessageDefine.MSG_PART) {
            ArrayList<String> data = (ArrayList<String>) msg.obj;

            if (data.size() > 3) {
                if (stepPartView.getNowPartId().equals(data.get(1))) {
                    for (OrgPart part : partArray) {
                        if (part.id.equals(data.get(0)))
                            return;
                    }

                    partArray.add(new OrgPart(data.get(0), data.get(1), data.get(2), data.get(3)));
                }
            }
        } else if (msg.what == MessageDefine.MSG_USER) {
            ArrayList<String> data = (ArrayList<String>) msg.obj;
            // A user record needs at least ten fields and is filtered by field 1 and de-duplicated
            // by field 0, the same way as parts. Fields 2, 8 and 9 go through Integer.parseInt, so
            // a non-numeric value there throws NumberFormatException.
            if (data.size() >= 10) {
                if (stepPartView.getNowPartId().equals(data.get(1))) {
                    for (OrgUser user : userArray) {
                        if (user.id.equals(data.get(0)))
                            return;
                    }

                    userArray.add(new OrgUser(data.get(0), data.get(1), data.get(3), Integer.parseInt(data.get(2)), data.get(5), Integer.parseInt(data.get(8)), Integer.parseInt(data.get(9)), data.get(4)));
                }
            }
        } else if (msg.what == MessageDefine.MSG_ORGANIZATIONEND) {
            Log.d(TAG, "OrgniazationEnd");
            // Ends the loading dialog that onClickPart or startProcess opened.
            if (progress != null) {
                progress.dismiss();
                progress = null;
            }

            // On the first load the path is still empty. If the first received part has high "0",
            // that part is opened automatically by setting the path to "id\name" and requesting
            // its contents; otherwise the collected records are just shown.
            if(stepPartView.getNowPath().isEmpty() && partArray.size() > 0 && partArray.get(0).high.equals("0")) {
                OrgPart part = partArray.get(0);
                stepPartView.setPartPath(part.id + "\\" + part.name);
                onClickPart(part.id, part.name, stepPartView.getNowPath());
            } else {
                Log.d(TAG, "notifyDataSetChanged");
                adapter.notifyDataSetChanged();
            }
        } else if (msg.what == MessageDefine.MSG_ICON) {
            ArrayList<String> data = (ArrayList<String>) msg.obj;

            // Icon, phone-status and mobile-icon updates change only the first user whose id
            // matches field 0 and then redraw. Ids not in the current list are ignored.
            for (OrgUser user : userArray) {
                if (user.id.equals(data.get(0))) {
                    user.icon = Integer.parseInt(data.get(1));
                    adapter.notifyDataSetChanged();

                    break;
                }
            }
        } else if (msg.what == MessageDefine.MSG_PHONESTATUS) {
            ArrayList<String> data = (ArrayList<String>) msg.obj;

            for (OrgUser user : userArray) {
                if (user.id.equals(data.get(0))) {
                    user.ucIcon = Integer.parseInt(data.get(1));
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }  else if (msg.what == MessageDefine.MSG_MOBILEICON) {
            ArrayList<String> data = (ArrayList<String>) msg.obj;

            Log.d("AtSmart", "organizationView mobileIcon id:" + data.get(0) + ", icon:" + data.get(1));
            for (OrgUser user : userArray) {
                if (user.id.equals(data.get(0))) {
                    user.mobileIcon = Integer.parseInt(data.get(1));
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        } else if (msg.what == MessageDefine.MSG_NICK) {
            // Unlike the other messages, the nickname payload is a String array: id, then
            // nickname.
            String[] data = (String[]) msg.obj;

            for (OrgUser user : userArray) {
                if (user.id.equals(data[0])) {
                    user.nick = data[1];
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
         } else if (msg.what == MessageDefine.MSG_REFRESH_PHOTO) {
                // Only a photo refresh for the own id reloads the header photo and the own info.
                if (StringUtil.isMe((String) msg.obj)) {
                    UserImageView owner = (UserImageView) view.findViewById(kr.co.zalsania.attalk.resource.R.id.photo);
                    owner.setUserId(StringUtil.getConcurrentId(BaseDefine.getMyId()), BaseDefine.getMyName());
                    Log.d("AtSmart", "OrganizationView refresh_photo myInfo");
                    resetMyInfo();
                }
         } else if (msg.what == MessageDefine.MSG_SEARCH) {
                // A search is handled only when it targets the organization tab.
                if(msg.arg1 == ResourceDefine.TAB_ORGANIZATION) {
                    Log.d("AtSmart", "OrganizationView handleMessage - MessageDefine.MSG_SEARCH");
                    processSearch((String) msg.obj);
                }
         }
    }

    /**
     * Passes the current selection, as ids and names, to the search activity so it starts with
     * those users. The result comes back through the search launcher callback, which replaces the
     * selection.
     */
    protected void processSearch(String key) {
        Bundle params = new Bundle();
        params.putString("type", "organization");
        params.putString("searchKey", key);

        String usersStr[] = m_SelectedUserListView.getSelectedUserString();
        params.putString("userIds", usersStr[0]);
        params.putString("userNames", usersStr[1]);



        Intent detail = new Intent(getActivity(), OrgUserSearchActivity.class);
        detail.putExtras(params);
        search.launch(detail);
        Log.d(TAG, "callActivity orgUserSearchActivity, key:" + key);
    }

    @Override
    public void onClickPart(String partId, String partName, String partPath) {
        // Ignored until login completes, so navigation before then neither changes the path nor
        // sends a request.
        if(!AtTalkService.getInstance().isLoginComplete()) {
            return;
        }

        // Shows the loading dialog only if none is open. MSG_ORGANIZATIONEND dismisses it and sets
        // it back to null.
        if (progress == null)
            progress = CircleProgress.showDialog((ViewGroup) getView());

        // The path is set before the lists are cleared and the request is sent. handleMessage
        // compares incoming records with stepPartView.getNowPartId(), so only this part's records
        // are accepted from here on.
        stepPartView.setPartPath(partPath);
        adapter.setPartId(partId);

        partArray.clear();
        userArray.clear();

        // Picks the request command. When the version value is not 3, the my-part variant is used
        // if that option is on, otherwise the plain one. When it is 3, the Uc variant is used if
        // usePcState is set, otherwise the same choice applies. Each command is the name, a tab,
        // the part id and a form feed.
        if(BaseDefine.whatIsVersion() != 3) {
            if(BaseDefine.getUseOpenMyPartInOrgTree()) {
                send("SubOrganizationRequestMyPart" + "\t" + partId + "\f");
            } else {
                send("SubOrganizationRequest" + "\t" + partId + "\f");
            }
        } else {
            if(BaseDefine.usePcState) {
                send("UcSubOrganizationRequest" + "\t" + partId + "\f");
            } else {
                if(BaseDefine.getUseOpenMyPartInOrgTree()) {
                    send("SubOrganizationRequestMyPart" + "\t" + partId + "\f");
                } else {
                    send("SubOrganizationRequest" + "\t" + partId + "\f");
                }
            }
        }


    }

    @Override
    protected void startProcess() {
        Log.d(TAG, "startProcess1");
        if(!AtTalkService.getInstance().isLoginComplete()) {
            return;
        }

        Log.d(TAG, "startProcess2");
        if (progress == null)
            progress = CircleProgress.showDialog((ViewGroup) getView());

        resetMyInfo();

        // Same command choice as onClickPart, but for part "0" and without clearing lists or
        // changing the path. It sets isFirstMyPartShow whenever the my-part variant is sent.
        if(BaseDefine.whatIsVersion() != 3) {
            if(BaseDefine.getUseOpenMyPartInOrgTree()) {
                isFirstMyPartShow = true;
                send("SubOrganizationRequestMyPart" + "\t" + "0" + "\f");
            } else {
                send("SubOrganizationRequest" + "\t" + "0" + "\f");
            }
        } else {
            if(BaseDefine.usePcState) {
                send("UcSubOrganizationRequest" + "\t" + "0" + "\f");
            } else {
                if(BaseDefine.getUseOpenMyPartInOrgTree()) {
                    isFirstMyPartShow = true;
                    send("SubOrganizationRequestMyPart" + "\t" + "0" + "\f");
                } else {
                    send("SubOrganizationRequest" + "\t" + "0" + "\f");
                }
            }
        }
    }

    public boolean isFirstMyPartLoad =  false;
    public ArrayList<String> getFirstMyPartPath = new ArrayList<>();

    @Override
    public void onClickStepPart(OrgPart part) {
        // Builds the child path by appending "/id\name" to the current path, or just "id\name"
        // when the path is empty. For example, "0\Root" plus part 12 "Sales" gives
        // "0\Root/12\Sales".
        String selectedPartPath = stepPartView.getNowPath();
        if (!selectedPartPath.isEmpty())
            selectedPartPath += "/";

        selectedPartPath += part.id + '\\' + part.name;

        onClickPart(part.id, part.name, selectedPartPath);
    }

    @Override
    public void onClickStepUser(OrgUser user) {
        // Asks the service for the detail of the tapped user with a tab-separated USER_DETAIL
        // command.
        binder.sendMessageToService(MessageDefine.MSG_SEND, "USER_DETAIL" + "\t" + user.id, 0, 0);
    }

    @Override
    public void onLongClickStepUser(OrgUser user) {
        // A long press switches to multi-select and adds the user to the selection. resetCheckBox
        // then updates the list checkboxes to match.
        isMultiSelectMode = true;

        m_SelectedUserListView.addUser(user.id, StringUtil.getNamePosition(user.name), true);
        adapter.resetCheckBox();
    }

    @Override
    public void onSelectStepUser(OrgUser user) {
        // Toggles the user: removes them if already selected, otherwise adds them.
        if(m_SelectedUserListView.isExist(user.id))
            m_SelectedUserListView.removeUser(user.id);
        else
            m_SelectedUserListView.addUser(user.id, StringUtil.getNamePosition(user.name), true);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDeleteUser(String userId, boolean isUC) {
        // Keeps the checkboxes in step with the strip. ResetButtons is told whether more than one
        // user is still selected.
        adapter.resetCheckBox();
        if(m_UserActionView != null)
            m_UserActionView.ResetButtons(m_SelectedUserListView.getCount()>1);
    }
    @Override
    public void onAddUser(String userId, boolean isUC) {
        adapter.resetCheckBox();
        // Shows the action bar and sets the bottom margin to the bar's height, so the margin
        // reserves the same space the bar covers.
        m_UserActionButton.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) m_MarginView.getLayoutParams();
        layoutParams.height = m_UserActionButton.getLayoutParams().height;
        m_MarginView.setLayoutParams(layoutParams);

        if(m_UserActionView != null)
            m_UserActionView.ResetButtons(m_SelectedUserListView.getCount()>1);
    }
    @Override
    public void onClearUser() {
        adapter.resetCheckBox();
        // With no selection left, the bar is hidden and the margin collapses to zero height.
        m_UserActionButton.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) m_MarginView.getLayoutParams();
        layoutParams.height = 0;
        m_MarginView.setLayoutParams(layoutParams);

        if(m_UserActionView != null)
            m_UserActionView.ResetButtons(m_SelectedUserListView.getCount()>1);
    }
    @Override
    public String[] onGetUser() {
        // Returns the selection as a two-element array: ids, then names. processSearch reads it in
        // the same form.
        return m_SelectedUserListView.getSelectedUserString();
    }
    @Override
    public void CloseUserActionButtons() {
        m_SelectedUserListView.removeAllUser();
    }

    @Override
    public boolean onBackPressedDispatcher() {
        // Back clears a non-empty selection and consumes the event. It returns false when nothing
        // is selected, so normal back handling runs.
        if(m_SelectedUserListView != null && m_SelectedUserListView.getCount() > 0) {
            isMultiSelectMode = false;
            m_SelectedUserListView.removeAllUser();
            adapter.notifyDataSetChanged();
            return true;
        }

        return false;
    }
}
