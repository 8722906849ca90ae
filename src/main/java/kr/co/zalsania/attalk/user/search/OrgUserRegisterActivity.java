/*
 * Lets the user pick people, either by browsing an organization tree level by level or by keyword
 * search, and gathers the picks in a shared SelectedUserView. Requests go to a bound service
 * through the binder as tab-separated command strings. Replies come back as Messages that
 * onMessage sorts into partArray and userArray (org tab) or searchArray (search tab), until an end
 * message refreshes the matching list. addFilters registers the reply types and asks for part "0",
 * so the binder must exist before anything is sent. On confirm, chat and PTT callers get the ids
 * and names back through RESULT_OK; other callers open or extend a chat room through openChat,
 * after which the activity unregisters the binder and finishes.
 */
package kr.co.zalsania.attalk.user.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.control.UserImageView;
import kr.co.zalsania.attalk.base.data.OrgPart;
import kr.co.zalsania.attalk.base.data.OrgUser;
import kr.co.zalsania.attalk.base.data.TreeItemData;
import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.base.util.StringUtil;
import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.resource.control.CircleProgress;
import kr.co.zalsania.attalk.resource.control.StepPartView;
import kr.co.zalsania.attalk.resource.selecteduser.SelectedUserData;
import kr.co.zalsania.attalk.resource.selecteduser.SelectedUserView;
import kr.co.zalsania.attalk.service.MessageDefine;
import kr.co.zalsania.attalk.service.binder.MessengerActivityWithServiceBinder;
import kr.co.zalsania.attalk.service.binder.ServiceBinder;
import kr.co.zalsania.attalk.user.StepPartViewAdapter;
import kr.co.zalsania.attalk.user.useraction.UserActionView;

import org.json.JSONObject;

public class OrgUserRegisterActivity
  extends MessengerActivityWithServiceBinder
  implements View.OnClickListener, SelectedUserView.OnChangeUserListener, AdapterView.OnItemClickListener, StepPartView.OnClickPartListener, StepPartViewAdapter.OnClickStepPartListener, UserActionView.OnGetUserListener
{
  private final String TAG = "OrgUserRegisterActivityTAG";
  private EditText edit = null;

  protected ListView resultListView = null;

  /**
   * Single source of truth for the current selection. Both list adapters receive it so their check
   * marks follow it, and every toggle path below adds or removes through it.
   */
  public SelectedUserView m_SelectedUserListView = null;

  protected CircleProgress progress = null;

  /**
   * Adapter behind the search result list. Rows are added only when MSG_ADD_SEARCH messages are
   * handled, and removed by clear() or initSelectBox().
   */
  protected OrgUserSearchResultItem result = null;

  /**
   * When non-null, it is echoed back under "key" in the RESULT_OK bundle that chat and PTT callers
   * receive.
   */
  protected String returnString = null;

  protected String resultString = null;
  private ImageView svgClose;
  private ImageButton btn_search_delete;
  /**
   * Holds the trimmed keyword of the last TotalSearchRequest. searchBroadcast overwrites it on
   * every call, even when it turns out empty.
   */
  private String sKey = "";

  /**
   * Stays 0 unless the "type" extra is "chat", "organization" or "ptt". A value of 0 takes the
   * same openChat path on confirm as TYPE_ORGANIZATION.
   */
  private short searchViewType = 0;
  protected TextView btnAdd;
  /**
   * Set true whenever a user is added or long-clicked. Set false when the selection is cleared or
   * its count drops to zero.
   */
  protected boolean isMultiSelectMode = false;

  public boolean isFirstMyPartLoad = false;
  public Button btnParentTopMove;
  public static final short TYPE_ORGANIZATION = 1;
  public static final short TYPE_CHAT = 2;
  public static final short TYPE_PTT = 3;
  protected TextView no_result;
  protected RadioButton radioButtonOrg;
  protected RadioButton radioButtonSearch;
  protected ListView orgList;
  protected StepPartViewAdapter adapter;
  protected StepPartView stepPartView;
  /**
   * Parts of the currently opened org level. They are appended one MSG_PART at a time and cleared
   * by onClickPart before each new request.
   */
  protected List<OrgPart> partArray;
  /**
   * Users of the currently opened org level, appended by MSG_USER only while the org radio button
   * is checked.
   */
  protected List<OrgUser> userArray;
  /**
   * Search hits gathered from MSG_USER while the search tab is checked. They are sorted and copied
   * into result on MSG_SEARCHEND.
   */
  protected List<OrgUser> searchArray;
  protected RelativeLayout orgLayout;
  public ArrayList<String> getFirstMyPartPath = new ArrayList();

  /**
   * Bound to the main looper, so every message posted through it, including the ones this class
   * sends to itself, reaches onMessage on the UI thread in FIFO order.
   */
  protected Handler handler = new Handler(Looper.getMainLooper())
  {
    public void handleMessage(Message msg)
    {
      OrgUserRegisterActivity.this.onMessage(msg);

      super.handleMessage(msg);
    }
  };

  /**
   * Builds the screen in a fixed order: input and selection views, launch extras, search adapter,
   * preselected users, org lists and adapter, then the initial org tab. The outer try logs any
   * failure, which leaves the remaining wiring undone.
   */
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.d("OrgUserRegisterActivityTAG", "onCreate!");
    setContentView(R.layout.activity_register_member);

    try
    {
      this.svgClose = ((ImageView)findViewById(R.id.searchview_svg_close));
      this.svgClose.setOnClickListener(this);

      this.m_SelectedUserListView = ((SelectedUserView)findViewById(R.id.selected_list));
      this.m_SelectedUserListView.setOnChangeUserListener(this);

      this.btn_search_delete = ((ImageButton)findViewById(R.id.searchview_value_delete));

      this.btn_search_delete.setOnClickListener(this);

      this.edit = ((EditText)findViewById(R.id.searchview_search_input));
      // The caret starts at position 0. The touch listener below moves it to the end on the first
      // touch.
      this.edit.setSelection(0);
      this.edit.setOnTouchListener(new View.OnTouchListener()
      {
        public boolean onTouch(View v, MotionEvent event) {
          EditText edit = (EditText)v;

          // The caret moves to the end on touch. Returning false lets the
          // EditText handle the touch as usual.
          if (event.getAction() == MotionEvent.ACTION_DOWN) {
            edit.requestFocus();
            OrgUserRegisterActivity.this.edit.setFocusable(true);

            OrgUserRegisterActivity.this.edit.setSelection(OrgUserRegisterActivity.this.edit.length());
          }

          return false;
        }
      });
      this.edit.setOnEditorActionListener(new TextView.OnEditorActionListener()
      {
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
          // actionId 3 is EditorInfo.IME_ACTION_SEARCH. A search needs at least two non-blank
          // characters; blank input and a one-character keyword each show their own toast. The
          // listener returns true for every action id, so the IME never handles one itself.
          if (actionId == 3)
            if (OrgUserRegisterActivity.this.edit.getText().toString().trim().equals(""))
              Toast.makeText(OrgUserRegisterActivity.this, OrgUserRegisterActivity.this.getString(R.string.inputSearchValue), Toast.LENGTH_SHORT).show();
            else if (OrgUserRegisterActivity.this.edit.getText().toString().trim().length() < 2)
              Toast.makeText(OrgUserRegisterActivity.this, OrgUserRegisterActivity.this.getString(R.string.input_search_length_limit), Toast.LENGTH_SHORT).show();
            else {
              OrgUserRegisterActivity.this.searchBroadcast();
            }
          return true;
        }
      });
      this.edit.addTextChangedListener(new TextWatcher()
      {
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
          // INVISIBLE keeps the delete button's space while the field is empty. The other
          // paths use GONE.
          if (s.toString().length() > 0)
            OrgUserRegisterActivity.this.btn_search_delete.setVisibility(View.VISIBLE);
          else
            OrgUserRegisterActivity.this.btn_search_delete.setVisibility(View.INVISIBLE);
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
        }
      });
      this.edit.setHint(getString(R.string.search));

      // A missing "type" extra, or one that matches none of the three strings, leaves
      // searchViewType at 0.
      Bundle extras = getIntent().getExtras();
      if ((extras != null) && (extras.getString("type") != null))
        if (extras.getString("type").equals("chat"))
          this.searchViewType = TYPE_CHAT;
        else if (extras.getString("type").equals("organization"))
          this.searchViewType = TYPE_ORGANIZATION;
        else if (extras.getString("type").equals("ptt")) {
          this.searchViewType = TYPE_PTT;
        }

      // Toggle callback for the search rows. An already selected user is removed only if it is
      // editable, so a non-editable preselected user stays put. A new user is added as editable.
      this.result = new OrgUserSearchResultItem(getApplicationContext(), true, this.m_SelectedUserListView, new OrgUserSearchResultItem.onAddSelectedUserListener()
      {
        public void onTouchUserRadio(String id, String name) {
          if (OrgUserRegisterActivity.this.m_SelectedUserListView.isExist(id)) {
            Log.d("NewSelected", "removeUser : " + id);
            if (OrgUserRegisterActivity.this.m_SelectedUserListView.isEditable(id))
              OrgUserRegisterActivity.this.m_SelectedUserListView.removeUser(id);
          } else {
            Log.d("NewSelected", "addUser : " + id);
            OrgUserRegisterActivity.this.m_SelectedUserListView.addUser(id, name, true);
          }
        }
      });
      this.resultListView = ((ListView)findViewById(R.id.searchview_SearchUserResult));
      this.resultListView.setAdapter(this.result);
      this.resultListView.setClickable(true);
      this.resultListView.setOnItemClickListener(this);

      // Preselection arrives as two parallel comma lists paired by position, and the loop stops at
      // the shorter one. For example, ids "a,b,c" with names "A,B" add only a and b. Empty tokens
      // are skipped by StringTokenizer, so "a,,b" yields two ids.
      String registerIds = extras != null ? extras.getString("userIds") : null;
      String registerNames = extras != null ? extras.getString("userNames") : null;

      if ((registerIds != null) && (registerNames != null))
      {
        StringTokenizer idToken = new StringTokenizer(registerIds, ",");
        StringTokenizer nameToken = new StringTokenizer(registerNames, ",");

        // In chat mode, preselected users get false as the editable flag, while every other add in
        // this class passes true. The toggle paths only remove a user when isEditable is true.
        if (this.searchViewType == TYPE_CHAT) {
          while ((idToken.hasMoreElements()) && (nameToken.hasMoreElements())) {
            String id = idToken.nextToken();
            String name = nameToken.nextToken();
            this.m_SelectedUserListView.addUser(id, StringUtil.getNamePosition(name), false);
          }
        }
        else {
          while ((idToken.hasMoreElements()) && (nameToken.hasMoreElements())) {
            String id = idToken.nextToken();
            String name = nameToken.nextToken();
            this.m_SelectedUserListView.addUser(id, StringUtil.getNamePosition(name), true);
          }
        }

      }

      this.btnAdd = ((TextView)findViewById(R.id.btnAdd));
      this.btnAdd.setOnClickListener(this);

      // These lists must exist before setAdapter runs, because the adapter receives these exact
      // list objects and later reads the contents that onMessage appends.
      this.partArray = Collections.synchronizedList(new ArrayList());
      this.userArray = Collections.synchronizedList(new ArrayList());
      this.searchArray = Collections.synchronizedList(new ArrayList());

      this.stepPartView = ((StepPartView)findViewById(R.id.step_part));
      this.stepPartView.setOnClickPartListener(this);

      this.orgLayout = ((RelativeLayout)findViewById(R.id.org));

      setAdapter();

      this.no_result = ((TextView)findViewById(R.id.no_result));
      this.no_result.setVisibility(View.GONE);

      this.radioButtonOrg = ((RadioButton)findViewById(R.id.radioButtonOrg));
      this.radioButtonSearch = ((RadioButton)findViewById(R.id.radioButtonSearch));

      this.radioButtonOrg.setOnClickListener(this);
      this.radioButtonSearch.setOnClickListener(this);

      // Calling onClick directly starts on the org tab: results hidden, org layout shown, keyboard
      // hidden. It depends on resultListView and orgLayout already being assigned above.
      onClick(this.radioButtonOrg);
      resetMyInfo();

      this.btnParentTopMove = ((Button)findViewById(R.id.btn_parent_top_move_register));
      // Goes up one level. It drops the last "/" segment and reopens the new last segment. For
      // example, "1\A/5\B/9\C" becomes "1\A/5\B", which reopens part 5 named B. At the top, a path
      // without "/" is left unchanged, so the same part is reloaded.
      this.btnParentTopMove.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          String nowPath = OrgUserRegisterActivity.this.stepPartView.getNowPath();
          String name = "";
          String nowPartId = "";
          Log.d("OrgUserRegisterActivityTAG", "click top move, before:" + nowPath);
          if (nowPath.contains("/"))
            nowPath = nowPath.substring(0, nowPath.lastIndexOf("/"));
          Log.d("OrgUserRegisterActivityTAG", "click top move, after:" + nowPath);
          String[] ar = nowPath.split("/");
          if ((ar != null) && (ar.length > 0)) {
            Log.d("OrgUserRegisterActivityTAG", "click top move, nowPath:" + OrgUserRegisterActivity.this.stepPartView.getNowPath() + ", ar size:" + ar.length);
            String lastPart = ar[(ar.length - 1)];

            // each path segment is stored as "id\name"
            int posBackSlash = ar[(ar.length - 1)].indexOf(92);

            // If the segment has no backslash, or starts with one, nowPartId and name stay "", and
            // onClickPart requests part "".
            if (posBackSlash > 0) {
              nowPartId = lastPart.substring(0, posBackSlash);
              name = lastPart.substring(posBackSlash + 1);
            }

            Log.d("OrgUserRegisterActivityTAG", "click top move, nowPartId:" + nowPartId + ", name:" + name + ", path:" + lastPart);
            OrgUserRegisterActivity.this.onClickPart(nowPartId, name, nowPath);
          } else {
            Log.d("OrgUserRegisterActivityTAG", "click top move, nowPath:" + OrgUserRegisterActivity.this.stepPartView.getNowPath() + ", ar null");
          }
        }
      });
      // The button is hidden when BaseDefine.useParentPartMove is off. The listener is still
      // attached.
      if (!BaseDefine.useParentPartMove)
        this.btnParentTopMove.setVisibility(View.GONE);
    }
    catch (Exception e) {
      Log.e("OrgUserRegisterActivityTAG", "onCreate", e);
    }
  }

  /**
   * Returns true unconditionally, asking for white status-bar text.
   */
  public boolean isStatusBarTextWhite()
  {
    return true;
  }

  /**
   * Returns a fixed ARGB hex string used as the status-bar color.
   */
  public String getStatusColor() {
    return "#FF0045A7";
  }

  /**
   * Returns true unconditionally.
   */
  protected boolean onBackPressedReallyFinish()
  {
    return true;
  }

  /**
   * The adapter shares partArray and userArray with onMessage, so appended entries appear after
   * the next notifyDataSetChanged. The third list is a fresh, empty synchronized list that nothing
   * else in this class holds.
   */
  public void setAdapter() {
    this.orgList = ((ListView)findViewById(R.id.list));
    this.adapter = new StepPartViewAdapter(this, this.partArray, this.userArray, Collections.synchronizedList(new ArrayList()), this, this.m_SelectedUserListView, this.orgList);
    this.orgList.setAdapter(this.adapter);
  }

  /**
   * Toggles the tapped search row through selectUser, then redraws the result list so its check
   * state matches the selection.
   */
  public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    selectUser(this.result.getItem(position).id, this.result.getItem(position).name);
    this.result.notifyDataSetChanged();
  }

  /**
   * Toggles by existence. A selected, editable user is removed; a selected, non-editable user is
   * left alone. An unselected user is added as editable, with the name passed through
   * StringUtil.getNamePosition.
   */
  protected void selectUser(String id, String name) {
    if (this.m_SelectedUserListView.isExist(id)) {
      if (this.m_SelectedUserListView.isEditable(id))
        this.m_SelectedUserListView.removeUser(id);
    }
    else
      this.m_SelectedUserListView.addUser(id, StringUtil.getNamePosition(name), true);
  }

  /**
   * Dismisses any running spinner first, so at most one is shown, then shows a new one over
   * orgLayout. The command is chosen from the version and flags. Version 3 with usePcState sends
   * UcSubOrganizationRequest and returns early. Every other case sends
   * SubOrganizationRequestMyPart or SubOrganizationRequest, depending on
   * getUseOpenMyPartInOrgTree. Each request is "Command\t<id>\f".
   */
  protected void requestOrgPart(String id)
  {
    if (this.progress != null)
      this.progress.dismiss();
    Log.d("OrgUserRegisterActivityTAG", "requestOrg : " + id);
    if (this.orgLayout != null) {
      this.progress = CircleProgress.showDialog(this.orgLayout);
    }
    if (BaseDefine.whatIsVersion() != 3)
    {
      if (BaseDefine.getUseOpenMyPartInOrgTree())
        send("SubOrganizationRequestMyPart\t" + id + "\f");
      else
        send("SubOrganizationRequest\t" + id + "\f");  } else {
      if (BaseDefine.usePcState) {
        send("UcSubOrganizationRequest\t" + id + "\f");
        return;
      }
      if (BaseDefine.getUseOpenMyPartInOrgTree())
        send("SubOrganizationRequestMyPart\t" + id + "\f");
      else
        send("SubOrganizationRequest\t" + id + "\f");
    }
  }

  /**
   * Opens a part. The path and part id are set, and both lists are emptied, before the request
   * goes out, so that the replies fill clean lists. The adapter is not notified here; that happens
   * on MSG_ORGANIZATIONEND.
   */
  public void onClickPart(String id, String orgName, String partPath)
  {
    this.stepPartView.setPartPath(partPath);
    this.adapter.setPartId(id);

    this.partArray.clear();
    this.userArray.clear();

    requestOrgPart(id);
  }

  /**
   * Descends into a child part by appending "id\name" to the current path. For example, from
   * "1\Root", part 7 named Sales gives "1\Root/7\Sales"; from an empty path it gives "7\Sales".
   */
  public void onClickStepPart(OrgPart part)
  {
    String path = this.stepPartView.getNowPath();
    if (!path.isEmpty())
      path = path + "/";
    path = path + part.id + "\\" + part.name;
    onClickPart(part.id, part.name, path);
  }

  /**
   * Uses the same toggle rule as selectUser, applied to an org-tree user, then redraws the tree
   * list.
   */
  public void onSelectStepUser(OrgUser user)
  {
    if (this.m_SelectedUserListView.isExist(user.id)) {
      if (this.m_SelectedUserListView.isEditable(user.id))
        this.m_SelectedUserListView.removeUser(user.id);
    }
    else
      this.m_SelectedUserListView.addUser(user.id, StringUtil.getNamePosition(user.name), true);
    this.adapter.notifyDataSetChanged();
  }

  /**
   * Asks the service for this user's details, sending "USER_DETAIL\t<id>" straight through the
   * binder rather than through send().
   */
  public void onClickStepUser(OrgUser user)
  {
    this.binder.sendMessageToService(MessageDefine.MSG_SEND, "USER_DETAIL\t" + user.id, 0, 0);
  }

  /**
   * A long click always turns on multi-select and adds the user as editable. Unlike the tap path,
   * it does not check whether the user is already selected.
   */
  public void onLongClickStepUser(OrgUser user) {
    this.isMultiSelectMode = true;
    this.m_SelectedUserListView.addUser(user.id, StringUtil.getNamePosition(user.name), true);
    this.adapter.notifyDataSetChanged();
  }

  /**
   * Returns an empty array every time.
   */
  public String[] onGetUser()
  {
    return new String[0];
  }

  /**
   * Checks run in this order: the two radio buttons by equals, then any view whose id is
   * tree_part_checked (that branch only logs), then the close, add and delete buttons by identity.
   * The first match wins.
   */
  public void onClick(View v)
  {
    if (v.equals(this.radioButtonOrg)) {
      this.radioButtonOrg.setChecked(true);
      this.radioButtonSearch.setChecked(false);

      this.resultListView.setVisibility(View.GONE);
      this.orgLayout.setVisibility(View.VISIBLE);

      hideKeyboard();
    } else if (v.equals(this.radioButtonSearch)) {
      this.radioButtonSearch.setChecked(true);
      this.radioButtonOrg.setChecked(false);

      this.resultListView.setVisibility(View.VISIBLE);
      this.orgLayout.setVisibility(View.GONE);
    }
    else if (v.getId() == R.id.tree_part_checked) {
      TreeItemData parentData = (TreeItemData)v.getTag();
      Log.d("OrgUserRegisterActivityTAG", "onClick - tree_part_checked. itemType:" + parentData.itemType + ", name:" + parentData.name);
    }
    else if (v == this.svgClose)
      try {
        // The keyboard is hidden first on both paths, so it never stays open after the screen is
        // left.
        hideKeyboard();

        // The first close press while search results or the empty message are showing only returns
        // to the org tab. A press from the org tab cancels with RESULT_CANCELED.
        if ((this.resultListView.getVisibility() == View.VISIBLE) || (this.no_result.getVisibility() == View.VISIBLE)) {
          clear();
          this.edit.setText("");
          this.btn_search_delete.setVisibility(View.GONE);

          this.resultListView.setVisibility(View.GONE);
          this.orgLayout.setVisibility(View.VISIBLE);
          this.no_result.setVisibility(View.GONE);
          this.radioButtonOrg.setChecked(true);
          this.radioButtonSearch.setChecked(false);
        } else {
          setResult(RESULT_CANCELED);

          if (this.binder != null) {
            this.binder.unregister();
            this.binder = null;
          }
          finish();
        }
      }
      catch (Exception e) {
        Log.e("OrgUserRegisterActivityTAG", e.getMessage(), e);
      }
    else if (v == this.btnAdd) {
      // Confirm needs at least one editable selection, so a screen holding only non-editable
      // preselected users shows the "no selection" toast.
      if (this.m_SelectedUserListView.getEditableCount() > 0) {
        Log.d("AtSmart", "OrgUserRegisterActivity btnAdd type:" + this.searchViewType);
        // Chat and PTT return the selection through RESULT_OK rather than opening a room. The
        // optional "key" is echoed back when returnString is set.
        if ((this.searchViewType == TYPE_CHAT) || (this.searchViewType == TYPE_PTT)) {
          // Index 0 of the returned array goes out as "userIds" and index 1 as "userNames".
          String[] string = this.m_SelectedUserListView.getSelectedUserString();

          Bundle bundle = new Bundle();
          bundle.putString("userIds", string[0]);
          bundle.putString("userNames", string[1]);

          if (this.returnString != null) {
            bundle.putString("key", this.returnString);
          }

          Intent intent = new Intent();
          intent.putExtras(bundle);

          setResult(RESULT_OK, intent);
          Log.d("ResultOk", "4");

          if (this.binder != null) {
            this.binder.unregister();
            this.binder = null;
          }

          // The binder is released and the search list cleared before finish(), so no service
          // reply is handled after the result is set.
          clear();
          finish();
        }
        else {
          // Builds comma lists of the selected ids and names, skipping the "USER_CNT_BUTTON_TYPE!"
          // entry. It also notes whether the current user is already among them.
          String userIds = "";
          String userNames = "";
          boolean isRoomPut = false;
          ArrayList users = this.m_SelectedUserListView.getUserList();

          for (int i = 0; i < users.size(); i++) {
            SelectedUserData data = (SelectedUserData)users.get(i);
            if (!data.userId.equals("USER_CNT_BUTTON_TYPE!"))
            {
              if (!userIds.equals(""))
                userIds = userIds + ",";
              userIds = userIds + data.userId;

              if (!userNames.equals(""))
                userNames = userNames + ",";
              userNames = userNames + StringUtil.getNamePosition(data.userName);
              if (!userIds.equals(""))
                if (StringUtil.isMe(data.userId))
                  isRoomPut = true;
            }
          }
          Log.d("OrgUserRegisterActivityTAG", "[OrgUserSearchActivity] onClick chatBtn SelectedUserId:" + userIds);
          // userIds is never null here. The check catches a selection that held nothing except the
          // placeholder entry.
          if ((userIds == null) || (userIds.trim().equals(""))) {
            Toast.makeText(this, getString(R.string.talk_no_selected), Toast.LENGTH_SHORT).show();
            return;
          }

          // Adds the current user's id when it was not picked, then normalizes the list with
          // StringUtil.arrange. For example, a pick of "u7" becomes the arranged form of "u7" plus
          // the current user's id.
          if (!isRoomPut)
            userIds = userIds + "," + BaseDefine.getMyId();
          userIds = StringUtil.arrange(userIds);
          Log.d("OrgUserRegisterActivityTAG", "[OrgUserSearchActivity] selected userIds:" + userIds + ", Old Room User Id:" + BaseDefine.currentRoomUserId + ", SearchType:2");

          if ((this.searchViewType == TYPE_CHAT) && 
            (BaseDefine.currentRoomId != null) && (BaseDefine.currentRoomUserId.equals("")) && (BaseDefine.currentRoomUserId.equals(userIds))) {
            Toast.makeText(this, getString(R.string.talk_no_selected), Toast.LENGTH_SHORT).show();
            return;
          }

          // openChat unregisters the binder and finishes the activity. The reset calls that follow
          // still run, and MSG_CLEARITEM is queued to empty searchArray afterwards.
          openChat();
          initSelectBox();
          hideKeyboard();
          Log.d("OrgUserRegisterActivityTAG", "clear2");
          Message msgSuccess = this.handler.obtainMessage(MessageDefine.MSG_CLEARITEM, null);
          this.handler.sendMessage(msgSuccess);
        }
      }
      else
        Toast.makeText(this, getString(R.string.talk_no_selected), Toast.LENGTH_SHORT).show();
    }
    else if (v == this.btn_search_delete) {
      this.edit.setText("");
      this.btn_search_delete.setVisibility(View.GONE);
    }
  }

  /**
   * Redraws both lists so a removed user loses its check mark, and leaves multi-select mode when
   * nothing is selected any more.
   */
  public void onDeleteUser(String userId, boolean isEditable)
  {
    this.result.notifyDataSetChanged();

    this.adapter.notifyDataSetChanged();
    if (this.m_SelectedUserListView.getCount() == 0)
      this.isMultiSelectMode = false;
  }

  /**
   * result and adapter are null-checked here because this callback can fire before they are built.
   * Preselected users are added in onCreate before setAdapter creates the adapter.
   */
  public void onAddUser(String userId, boolean isEditable)
  {
    this.isMultiSelectMode = true;

    if (this.result != null)
      this.result.notifyDataSetChanged();
    if (this.adapter != null)
      this.adapter.notifyDataSetChanged();
  }

  /**
   * Redraws both lists after the selection is emptied and leaves multi-select mode.
   */
  public void onClearUser()
  {
    if (this.result != null)
      this.result.notifyDataSetChanged();
    if (this.adapter != null)
      this.adapter.notifyDataSetChanged();
    this.isMultiSelectMode = false;
  }

  /**
   * Fills the own-profile card (photo, name, position) from BaseDefine. The photo view gets both
   * the id and the full name.
   */
  protected void resetMyInfo() {
    Log.d("OrgUserRegisterActivityTAG", "resetMyInfo");
    UserImageView image = (UserImageView)findViewById(R.id.photo);
    image.setUserId(BaseDefine.getMyId(), BaseDefine.getMyName());

    TextView name = (TextView)findViewById(R.id.name);
    name.setText(BaseDefine.getMyNameOnly());

    TextView position = (TextView)findViewById(R.id.position);
    position.setText(BaseDefine.getMyPosition());
  }

  /**
   * Dispatches service replies and the messages this class posts to itself. MSG_PART needs at
   * least 4 fields and MSG_USER at least 10; shorter payloads are dropped silently.
   * Integer.parseInt on fields 2, 8 and 9 throws NumberFormatException on non-numeric text, and
   * nothing in this method catches it.
   */
  public void onMessage(Message msg)
  {
    ArrayList data;
    if (msg.what == MessageDefine.MSG_CLEARITEM) {
      Log.d("OrgUserRegisterActivityTAG", "clear");
      this.searchArray.clear();
      this.result.notifyDataSetChanged();
      return;
    }
    if (msg.what == MessageDefine.MSG_PART) {
      data = (ArrayList)msg.obj;
      if (data.size() > 3) {
        this.partArray.add(new OrgPart((String)data.get(0), (String)data.get(1), (String)data.get(2), (String)data.get(3)));
      }
      return;
    }if (msg.what == MessageDefine.MSG_USER) {
      data = (ArrayList)msg.obj;
      if (data.size() < 10)
        return;
      // The radio button state, not the request that produced the reply, decides where a user row
      // goes. Replies that arrive after a tab switch are therefore stored in the other list.
      if (this.radioButtonOrg.isChecked()) {
        Log.d("OrgUserRegisterActivityTAG", "org user");
        // Field mapping into OrgUser: 0, 1 and 3 as strings, 2 as an int, then 5, 8 (int), 9 (int)
        // and 4, in that order.
        this.userArray.add(new OrgUser((String)data.get(0), (String)data.get(1), (String)data.get(3), Integer.parseInt((String)data.get(2)), (String)data.get(5), Integer.parseInt((String)data.get(8)), Integer.parseInt((String)data.get(9)), (String)data.get(4)));
      }
      else
      {
        Log.d("OrgUserRegisterActivityTAG", "search user");
        this.searchArray.add(new OrgUser((String)data.get(0), (String)data.get(1), (String)data.get(3), Integer.parseInt((String)data.get(2)), (String)data.get(5), Integer.parseInt((String)data.get(8)), Integer.parseInt((String)data.get(9)), (String)data.get(4)));
      }
    }
    else
    {
      if (msg.what == MessageDefine.MSG_ORGANIZATIONEND) {
        Log.d("OrgUserRegisterActivityTAG", "OrgniazationEnd");

        if (this.progress != null) {
          this.progress.dismiss();
          this.progress = null;
        }

        // On the first load, with the path still empty, a top part whose high value is "0" is
        // opened automatically. It sets the path to "id\name" and calls onClickPart, which clears
        // the lists and requests that part. Later ends, and a first load without such a part, only
        // refresh the adapter.
        if ((this.stepPartView.getNowPath().isEmpty()) && (this.partArray.size() > 0) && (this.partArray.get(0).high.equals("0"))) {
          OrgPart p = this.partArray.get(0);
          this.stepPartView.setPartPath(p.id + "\\" + p.name);
          onClickPart(p.id, p.name, this.stepPartView.getNowPath());
        } else {
          Log.d("OrgUserRegisterActivityTAG", "notifyDataSetChanged");
          this.adapter.notifyDataSetChanged();
        }
        return;
      }if (msg.what == MessageDefine.MSG_SEARCHEND) {
        Log.d("OrgUserRegisterActivityTAG", "SearchEnd : " + this.userArray.size());

        hideKeyboard();
        int count = this.searchArray.size();

        if (count == 0)
        {
          this.resultListView.setVisibility(View.GONE);
          Log.d("OrgUserRegisterActivityTAG", "noResult1");
          this.no_result.setVisibility(View.VISIBLE);

          if (this.progress != null) {
            this.progress.dismiss();
            this.progress = null;
          }

          return;
        }

        for (int i = 0; i < count - 1; i++) {
          for (int j = 0; j < count - i - 1; j++) {
            if (this.searchArray.get(j).name.compareTo(this.searchArray.get(j + 1).name) > 0) {
              OrgUser temp = this.searchArray.get(j);
              this.searchArray.set(j, this.searchArray.get(j + 1));
              this.searchArray.set(j + 1, temp);
            }
          }
        }

        // Each sorted user is posted back as MSG_ADD_SEARCH. The handler queue is FIFO, so the
        // rows are added in sorted order after this call returns, and the MSG_HIDE_PROGRESS posted
        // next is handled only after all of them.
        for (OrgUser user : this.searchArray) {
          Message msgAddSearch = this.handler.obtainMessage(MessageDefine.MSG_ADD_SEARCH, user);
          this.handler.sendMessage(msgAddSearch);
        }

        this.result.notifyDataSetChanged();

        Message msgHideProgress = this.handler.obtainMessage(MessageDefine.MSG_HIDE_PROGRESS, null);
        this.handler.sendMessage(msgHideProgress);
        if (count == 0) {
          try {
            Log.d("OrgUserRegisterActivityTAG", "noResult2");
            this.no_result.setVisibility(View.VISIBLE);
          } catch (Exception e) {
            Log.e("OrgUserRegisterActivityTAG", e.getMessage(), e);
          }
        }
      }
      else if (msg.what == MessageDefine.MSG_ADD_SEARCH) {
        // Converts a queued OrgUser into a search row, copying id, high, name, icon, nick and
        // mobileIcon.
        OrgUser user = (OrgUser)msg.obj;
        this.result.add(new OrgUserSearchResultData(user.id, user.high, user.name, user.icon, user.nick, user.mobileIcon));
      }
      else if (msg.what == MessageDefine.MSG_HIDE_PROGRESS) {
        if (this.progress != null) {
          this.progress.dismiss();
          this.progress = null;
        }
      }
    }
  }

  /**
   * Subscribes to the reply types this screen handles, then requests the root part "0". Both steps
   * dereference binder, so this must run only once the binder is set.
   */
  public void addFilters()
  {
    Log.d("OrgUserRegisterActivityTAG", "addFilters");
    this.binder.addFilter(MessageDefine.MSG_PART);
    this.binder.addFilter(MessageDefine.MSG_USER);
    this.binder.addFilter(MessageDefine.MSG_ORGANIZATIONEND);
    this.binder.addFilter(MessageDefine.MSG_ICON);
    this.binder.addFilter(MessageDefine.MSG_PHONESTATUS);
    this.binder.addFilter(MessageDefine.MSG_MOBILEICON);
    this.binder.addFilter(MessageDefine.MSG_SEARCH);
    this.binder.addFilter(MessageDefine.MSG_NICK);
    this.binder.addFilter(MessageDefine.MSG_REFRESH_PHOTO);
    this.binder.addFilter(MessageDefine.MSG_SEARCHEND);

    requestOrgPart("0");
  }

  /**
   * Wraps a raw command string in MSG_SEND for the service. It throws if the binder has already
   * been released.
   */
  public void send(String data)
  {
    this.binder.sendMessageToService(MessageDefine.MSG_SEND, data, 0, 0);
  }

  /**
   * Empties the keyword field and the search list. Any failure is only logged.
   */
  public void initSelectBox()
  {
    try {
      this.edit.setText("");
      this.result.clear();
      this.result.notifyDataSetChanged();
    } catch (Exception e) {
      Log.e("OrgUserRegisterActivityTAG", e.getMessage(), e);
    }
  }

  /**
   * With delay true, focusing and showing the keyboard are posted 500 ms later on the input view;
   * otherwise both happen at once.
   */
  public void showKeyboard(boolean delay)
  {
    try
    {
      final InputMethodManager imm = (InputMethodManager)getSystemService("input_method");

      if (delay)
        this.edit.postDelayed(new Runnable()
        {
          public void run() {
            OrgUserRegisterActivity.this.edit.requestFocus();
            imm.showSoftInput(OrgUserRegisterActivity.this.edit, 0);
          }
        }
        , 500L);
      else {
        this.edit.requestFocus();
        imm.showSoftInput(this.edit, 0);
      }
    } catch (Exception e) {
      Log.e("OrgUserRegisterActivityTAG", "showKeyboard", e);
    }
  }

  /**
   * Does nothing while the input has no window token, which is the case when the view is not
   * attached to a window. When it acts, it also drops focus so the caret is hidden.
   */
  public void hideKeyboard() {
    try {
      InputMethodManager imm = (InputMethodManager)getSystemService("input_method");

      if (this.edit.getWindowToken() != null) {
        imm.hideSoftInputFromWindow(this.edit.getWindowToken(), 0);
        this.edit.clearFocus();
      }
    }
    catch (Exception e) {
      Log.e("OrgUserRegisterActivityTAG", e.getMessage(), e);
    }
  }

  /**
   * Applies the same two-character rule as the IME search action. It adds a spinner over topParent
   * when none is running, and empties userArray before searchBroadcast empties searchArray.
   */
  public void searchStarts()
  {
    try {
      Log.d("OrgUserRegisterActivityTAG", "[OrgUserSearchActivity] searchStarts Search Keyword:" + this.edit.getText().toString());

      if (this.edit.getText().toString().trim().equals("")) {
        Toast.makeText(this, getString(R.string.inputSearchValue), Toast.LENGTH_SHORT).show();
        return;
      }
      if (this.edit.getText().toString().trim().length() < 2) {
        Toast.makeText(this, getString(R.string.input_search_length_limit), Toast.LENGTH_SHORT).show();
        return;
      }

      this.resultListView.setVisibility(View.VISIBLE);
      this.no_result.setVisibility(View.GONE);

      if (this.progress == null) {
        this.progress = CircleProgress.showDialog((ViewGroup)findViewById(R.id.topParent));
      }
      this.userArray.clear();

      searchBroadcast();
    } catch (Exception e) {
      Log.e("OrgUserRegisterActivityTAG", e.getMessage(), e);
    }
  }

  /**
   * Always switches to the search tab first. A non-empty keyword then clears the old hits, queues
   * MSG_SEARCHSTART and sends "TotalSearchRequest\t0\t<keyword>". A blank keyword sends nothing
   * and leaves the tab switched.
   */
  private void searchBroadcast() {
    this.radioButtonSearch.setChecked(true);
    this.radioButtonOrg.setChecked(false);

    this.resultListView.setVisibility(View.VISIBLE);
    this.orgLayout.setVisibility(View.GONE);
    try
    {
      if (this.no_result != null) {
        this.no_result.setVisibility(View.GONE);
      }
      this.sKey = this.edit.getText().toString().trim();
      Log.d("OrgUserRegisterActivityTAG", "[OrgUserSearchActivity] searchBroadcast search keyword:" + this.sKey);
      if (!this.sKey.equals("")) {
        Log.d("OrgUserRegisterActivityTAG", "clear1");
        this.searchArray.clear();
        this.result.clear();
        Message msgClear = this.handler.obtainMessage(MessageDefine.MSG_SEARCHSTART, null);
        this.handler.sendMessage(msgClear);
        String responsString = "TotalSearchRequest" + "\t" + Integer.toString(0) + "\t" + this.sKey;
        this.binder.sendMessageToService(MessageDefine.MSG_SEND, responsString, 0, 0);
        hideKeyboard();
        Log.d("OrgUserRegisterActivityTAG", "[OrgUserSearchActivity] searchBroadcast END");
      }
    } catch (Exception e) {
      Log.e("OrgUserRegisterActivityTAG", e.getMessage(), e);
    }
  }

  /**
   * Works in two stages. The first stage builds sorted id and name lists that include the current
   * user; an exception there returns before anything is sent or finished. The second stage picks
   * or extends a room. The last block always releases the binder and finishes.
   */
  public void openChat()
  {
    String nowSelectedUserId = "";
    String nowSelectedUserName = "";
    String newUserIds = "";
    String newUserNames = "";
    int userCount = 0;

    boolean isRoomPut = false;
    try {
      Log.d("OrgUserRegisterActivityTAG", "[OrgUserSearchActivity] ############ openChat ############");

      ArrayList users = this.m_SelectedUserListView.getUserList();

      for (int i = 0; i < users.size(); i++) {
        SelectedUserData data = (SelectedUserData)users.get(i);
        if (!data.userId.equals("USER_CNT_BUTTON_TYPE!"))
        {
          if (!nowSelectedUserId.equals(""))
            nowSelectedUserId = nowSelectedUserId + ",";
          nowSelectedUserId = nowSelectedUserId + data.userId;

          if (!nowSelectedUserName.equals(""))
            nowSelectedUserName = nowSelectedUserName + ",";
          nowSelectedUserName = nowSelectedUserName + StringUtil.getNamePosition(data.userName);
          if (!nowSelectedUserId.equals(""))
            if (StringUtil.isMe(data.userId))
              isRoomPut = true;
          // userCount counts only picked users. The current user's id, when appended below, is not
          // counted.
          userCount++;
        }
      }
      Log.d("OrgUserRegisterActivityTAG", "openChat nowSelectedUserId:" + nowSelectedUserId + ", nowSelectedUserName:" + nowSelectedUserName);
      if (!isRoomPut) {
        nowSelectedUserId = nowSelectedUserId + "," + BaseDefine.getMyId();
        nowSelectedUserName = nowSelectedUserName + "," + StringUtil.getNamePosition(BaseDefine.getMyName());
      }

      // names are ordered by the ids before the ids themselves are sorted
      nowSelectedUserName = StringUtil.arrangeNamesByIds(nowSelectedUserName, nowSelectedUserId);
      nowSelectedUserId = StringUtil.arrange(nowSelectedUserId);
    }
    catch (Exception e) {
      Log.e("OrgUserRegisterActivityTAG", e.getMessage(), e);
      return;
    }

    try {
      // PTT with two or fewer names in the current room: a GROUP_ room gains the new users, and
      // any other room is replaced by a new timestamped GROUP_ room. PTT with more than two names
      // always extends the current room.
      if (this.searchViewType == TYPE_PTT)
      {
        boolean showMessage = false;
        ArrayList list;
        String[] userIds;
        String[] userNames;
        int chatRoomCount = StringUtil.getChatRoomCount(BaseDefine.currentRoomUserName);
        Log.d("OrgUserRegisterActivityTAG", "[OrgUserSearchActivity] openChat user count:" + chatRoomCount + ", roomId:" + BaseDefine.currentRoomId);
        if (chatRoomCount <= 2) {
          showMessage = BaseDefine.currentRoomId.startsWith("GROUP_");
          Log.d("OrgUserRegisterActivityTAG", "[OrgUserSearchActivity] openChat userCount 2 outMessage exist:" + showMessage);

          if (showMessage)
          {
            // getNewIdAndNames returns the new ids at index 0 and the new names at index 1. Both
            // feed the join notice and the ROOM_IN payload.
            String[] s = StringUtil.getNewIdAndNames(nowSelectedUserId, nowSelectedUserName, BaseDefine.currentRoomUserId, BaseDefine.currentRoomUserName);
            newUserNames = s[1];
            newUserIds = s[0];

            userNames = newUserNames.split(",");
            userIds = newUserIds.split(",");

            String inRoomId = BaseDefine.currentRoomId;
            String roomName = StringUtil.makeString(userIds) + "#" + StringUtil.makeString(userNames);

            String sendMessageId = "";
            String time = StringUtil.getNowDateTime();
            String inMessage = "";

            if (BaseDefine.getUseRoominInvitedUserName())
              inMessage = BaseDefine.getMyName() + "님 초대로 " + newUserNames + getString(R.string.gsInMessage);
            else {
              inMessage = newUserNames + getString(R.string.gsInMessage);
            }
            sendMessageId = BaseDefine.getMyId() + "_" + time;
            // Stores the join notice locally first, and uses the id that insertChatContent returns
            // as the message id for the ROOM_IN send.
            sendMessageId = Database.instance().insertChatContent(sendMessageId, BaseDefine.currentRoomId, BaseDefine.getMyId(), BaseDefine.getMyName(), BaseDefine.getMyNickName(), time, inMessage, true, true, StringUtil.getCountryCode(), StringUtil.getMyTimeZoneString());

            Log.d("OrgUserRegisterActivityTAG", "[OrgUserSearchActivity] openChat userCount 2 RoomId:" + inRoomId + ", USER_ID:" + nowSelectedUserId + ", USER_NAME:" + nowSelectedUserName);

            list = Database.instance().selectChatRoomInfo(inRoomId);
            if ((list != null) && (list.size() > 0)) {
              // Row index 6 holds the room type and index 7 the room name. A type of "Y" skips the
              // ROOM_IN send, but the users are still updated and the views notified.
              String roomType = (String)((ArrayList)list.get(0)).get(6);
              if (!roomType.equals("Y")) {
                sendChatRoomIn(newUserIds, newUserNames, sendMessageId, BaseDefine.currentRoomId, BaseDefine.currentRoomUserId, BaseDefine.currentRoomUserName, "[ROOM_IN]", (String)((ArrayList)list.get(0)).get(7));
              }
              Database.instance().updateChatRoomUsers(BaseDefine.currentRoomId, nowSelectedUserId, nowSelectedUserName, roomType);
              String[] object = { BaseDefine.currentRoomId, nowSelectedUserId, nowSelectedUserName };
              ServiceBinder.sendMessageToViews(MessageDefine.MSG_OPEN_TALK, object, 0, 0);
              ServiceBinder.sendMessageToViews(MessageDefine.MSG_UPDATE_ROOMINFO, null, 0, 0);
            }
            // Every branch resets the three current-room globals, so the next invitation flow
            // starts without a stale room.
            BaseDefine.currentRoomId = "";
            BaseDefine.currentRoomUserId = "";
            BaseDefine.currentRoomUserName = "";
          } else {
            String roomId = "GROUP_" + StringUtil.getNowDateTime();
            list = Database.instance().selectChatRoomInfo(roomId);
            if (list.size() == 0) {
              Database.instance().insertChatRoomInfo(roomId, nowSelectedUserId, nowSelectedUserName, StringUtil.getNowDateTime(), getString(R.string.newRoom));
            }
            BaseDefine.currentRoomId = "";
            BaseDefine.currentRoomUserId = "";
            BaseDefine.currentRoomUserName = "";
            String[] object = { roomId, nowSelectedUserId, nowSelectedUserName };
            ServiceBinder.sendMessageToViews(MessageDefine.MSG_OPEN_TALK, object, 0, 0);
          }
        }
        else {
          // Same extension as the GROUP_ case, but without storing a local join notice. The
          // message id is simply the current user's id plus "_" and the timestamp.
          String[] s = StringUtil.getNewIdAndNames(nowSelectedUserId, nowSelectedUserName, BaseDefine.currentRoomUserId, BaseDefine.currentRoomUserName);
          newUserNames = s[1];
          newUserIds = s[0];

          userNames = newUserNames.split(",");
          userIds = newUserIds.split(",");

          String inRoomId = BaseDefine.currentRoomId;
          String roomName = StringUtil.makeString(userIds) + "#" + StringUtil.makeString(userNames);

          String time = "" + StringUtil.getNowDateTime();
          String sendMessageId = BaseDefine.getMyId() + "_" + time;

          Log.d("OrgUserRegisterActivityTAG", "[OrgUserSearchActivity] openChat Group Room User Add USER_ID:" + nowSelectedUserId + ", USER_NAME:" + nowSelectedUserName);

          list = Database.instance().selectChatRoomInfo(inRoomId);
          if ((list != null) && (list.size() > 0)) {
            String roomType = (String)((ArrayList)list.get(0)).get(6);
            if (!roomType.equals("Y")) {
              sendChatRoomIn(newUserIds, newUserNames, sendMessageId, BaseDefine.currentRoomId, BaseDefine.currentRoomUserId, BaseDefine.currentRoomUserName, "[ROOM_IN]", (String)((ArrayList)list.get(0)).get(7));
            }
            Database.instance().updateChatRoomUsers(BaseDefine.currentRoomId, nowSelectedUserId, nowSelectedUserName, roomType);
            String[] object = { BaseDefine.currentRoomId, nowSelectedUserId, nowSelectedUserName };
            ServiceBinder.sendMessageToViews(MessageDefine.MSG_OPEN_TALK, object, 0, 0);
            ServiceBinder.sendMessageToViews(MessageDefine.MSG_UPDATE_ROOMINFO, null, 0, 0);
          }
          BaseDefine.currentRoomId = "";
          BaseDefine.currentRoomUserId = "";
          BaseDefine.currentRoomUserName = "";
        }
      }
      else {
        // Non-PTT room id: exactly one picked partner, or the current user plus one other, gives
        // the arranged ids joined with "_". Two or more others give "GROUP_" plus the timestamp.
        // For example, picking only "u7" yields u7 and the current id joined by "_".
        String roomId = "";

        if ((isRoomPut) && (userCount == 2)) {
          roomId = nowSelectedUserId.replace(",", "_");
        }
        else if (userCount > 1) {
          roomId = "GROUP_" + StringUtil.getNowDateTime();
        }
        else {
          roomId = nowSelectedUserId.replace(",", "_");
        }
        BaseDefine.currentRoomId = "";
        BaseDefine.currentRoomUserId = "";
        BaseDefine.currentRoomUserName = "";

        ArrayList list = Database.instance().selectChatRoomInfo(roomId);

        // A room row is inserted only when none exists for roomId, so reopening a one-to-one room
        // reuses its row. The views are told to open it either way.
        if (list.size() == 0) {
          Database.instance().insertChatRoomInfo(roomId, nowSelectedUserId, nowSelectedUserName, StringUtil.getNowDateTime(), getString(R.string.newRoom));
        }

        String[] object = { roomId, nowSelectedUserId, nowSelectedUserName };
        ServiceBinder.sendMessageToViews(MessageDefine.MSG_OPEN_TALK, object, 0, 0);
      }
    }
    catch (Exception e) {
      Log.e("OrgUserRegisterActivityTAG", e.getMessage(), e);
    }

    // Runs even after the room stage failed, so the screen always closes once the id lists were
    // built.
    try {
      if (this.binder != null) {
        this.binder.unregister();
        this.binder = null;
      }

      clear();
      finish();
    }
    catch (Exception e) {
      Log.e("OrgUserRegisterActivityTAG", e.getMessage(), e);
    }
  }

  /**
   * Sends a ROOM_IN notice to the server for users added to an existing room. The inviter is shown
   * by name or by nickname, depending on getUseRoominInvitedUserName. A null room name becomes ""
   * before it goes into the JSON. The service receives {messageId, payload} as
   * MSG_SEND_TALK_TO_SERVER.
   */
  public void sendChatRoomIn(String inUserIds, String inUserNames, String messageId, String currentRoomId, String currentRoomUserId, String currentRoomUserName, String messageType, String chatRoomName)
  {
    try
    {
      // Layout: ids, names, inviter and old ids tab-separated, then the old room id. After that
      // come newline-separated lines: old ids, old names, message id, then a JSON object with
      // RoomName. Last are a tab, the current time, a tab and the message type.
      StringBuffer data = new StringBuffer();
      data.append(inUserIds);
      data.append("\t");
      data.append(inUserNames);
      data.append("\t");

      if (BaseDefine.getUseRoominInvitedUserName())
        data.append(BaseDefine.getMyName());
      else {
        data.append(BaseDefine.getMyNickName());
      }
      data.append("\t");
      data.append(currentRoomUserId);
      data.append("\t");
      data.append(currentRoomId);
      data.append("\n");
      data.append(currentRoomUserId);
      data.append("\n");
      data.append(currentRoomUserName);
      data.append("\n");
      data.append(messageId);
      data.append("\n");

      if (chatRoomName == null) {
        chatRoomName = "";
      }
      JSONObject jsonData = new JSONObject();
      jsonData.put("RoomName", chatRoomName);

      data.append(jsonData);

      data.append("\t");
      data.append(StringUtil.getNowDateTime());
      data.append("\t");
      data.append(messageType);

      String[] conditionData = { messageId, data.toString() };
      this.binder.sendMessageToService(MessageDefine.MSG_SEND_TALK_TO_SERVER, conditionData, 0, 0); } catch (Exception e) {
      Log.e("OrgUserRegisterActivityTAG", e.getMessage(), e);
    }
  }

  /**
   * Empties only the search adapter. searchArray and the org lists are left as they are.
   */
  public void clear() {
    this.result.clear();
    this.result.notifyDataSetChanged();
  }

  /**
   * Returns 1 for every user id.
   */
  protected int getIPPhoneStatus(String userId)
  {
    return 1;
  }

  /**
   * Has an empty body, so calls to it do nothing here.
   */
  public void CloseUserActionButtons()
  {
  }
}
