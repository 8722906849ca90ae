/*
 * Extends the organization user search screen with its own search box setup, recent-search panel,
 * click routing and progress dialog, using UserActionViewHit for user actions. A keyword from the
 * keyboard's search action or the search button is searched only when it has two or more
 * characters. The chat button joins the selected users into comma-separated id and name strings,
 * which are either returned to the caller as an activity result or used to open a chat. Dialog
 * answers and delayed actions reach the inherited searchHandler as MessageDefine codes.
 * customDialog shows a blocking progress dialog and starts an 11 second MSG_NOT_NETWORK timer.
 */
package kr.co.zalsania.atsmart.basic.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import kr.co.zalsania.atsmart.basic.UserActionViewHit;
import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.base.util.StringUtil;
import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.resource.control.CircleProgressDialog;
import kr.co.zalsania.attalk.resource.control.Font;
import kr.co.zalsania.attalk.resource.selecteduser.SelectedUserData;
import kr.co.zalsania.attalk.service.MessageDefine;
import kr.co.zalsania.attalk.service.binder.ServiceBinder;
import kr.co.zalsania.attalk.user.dialog.CustomDialogBtnStyle;
import kr.co.zalsania.attalk.user.search.OrgUserSearchActivity;

public class OrgUserSearchActivityHit extends OrgUserSearchActivity {

    @Override
    protected void CreateView(){
        // The Hit user action view is built before any widgets are looked up. It gets this
        // activity twice and the inherited service binder.
        m_UserActionView = new UserActionViewHit(this, this, binder);

        edit = (EditText) findViewById(R.id.searchview_search_input);
        edit.setTypeface(Font.getFontTypeRegular());
        edit.setSelection(0);
        // On ACTION_DOWN the caret moves to the end of the text. Returning false lets the
        // EditText's own touch handling run afterwards.
        edit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditText et = (EditText) v;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        et.requestFocus();
                        edit.setFocusable(true);
                        edit.setSelection(edit.length());
                        break;
                }
                return false;
            }
        });
        edit.setFocusable(true);
        edit.requestFocus();
        edit.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Keyword rule: an empty box shows inputSearchValue, and a single character such
                // as "a" shows input_search_length_limit. Two characters such as "ab" start the
                // broadcast search. The keyboard is hidden in all three cases.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (edit.getText().toString().equals("")) {
                        Toast.makeText(OrgUserSearchActivityHit.this, getString(R.string.inputSearchValue), Toast.LENGTH_SHORT).show();
                    } else if(edit.getText().toString().length() < 2){
                        Toast.makeText(OrgUserSearchActivityHit.this, getString(R.string.input_search_length_limit), Toast.LENGTH_SHORT).show();
                    } else {
                        searchBroadcast();
                    }
                    hideKeyboard();
                }
                // Returns true for every editor action, including non-search ones, so none of them
                // falls through to default handling.
                return true;
            }
        });
        edit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button shows only while the box holds text. INVISIBLE keeps its space
                // in the layout, while the clear click at the bottom uses GONE.
                if(s.toString().length() > 0) {
                    btn_search_delete.setVisibility(View.VISIBLE);
                } else {
                    btn_search_delete.setVisibility(View.INVISIBLE);
                }
            }
        });

        edit.setHint(getString(R.string.search));

        tvRecentDeleteAll = (TextView)findViewById(R.id.search_recents_view_delete);
        tvRecentDeleteAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown before its texts are set. Its answer comes back to
                // searchHandler as MSG_MESSAGE_DELETE, which the inherited handler processes.
                CustomDialogBtnStyle alert = new CustomDialogBtnStyle( OrgUserSearchActivityHit.this, R.style.CustomDialogStyleTheme );
                alert.show();
                alert.setBtnTextWithSubject( getString( R.string.recents_search_delete ), getString( R.string.recents_delete_all ), getString( R.string.cancel ), getString( R.string.ok ) );
                alert.setCallBackHandler( searchHandler, MessageDefine.MSG_MESSAGE_DELETE );
            }
        });

        tvRecentSaveTitle = (TextView)findViewById(R.id.search_recents_view_save);
        tvRecentSaveTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any stored value other than "N" counts as on. Turning saving off needs
                // confirmation, sent to searchHandler as MSG_POPUP. Turning it on is immediate:
                // "Y" is stored and the recent-search view is redrawn.
                if(!Database.instance().selectConfig("USE_SEARCH_RECENTS_SAVE").equals("N")){
                    CustomDialogBtnStyle alert = new CustomDialogBtnStyle( OrgUserSearchActivityHit.this, R.style.CustomDialogStyleTheme );
                    alert.show();
                    alert.setBtnTextWithSubject( getString( R.string.recents_save_turn_off_title ), getString( R.string.recents_save_disable_content ), getString( R.string.cancel ), getString( R.string.ok ) );
                    alert.setCallBackHandler( searchHandler, MessageDefine.MSG_POPUP );
                } else {
                    Database.instance().updateConfig("USE_SEARCH_RECENTS_SAVE","Y");
                    showRecentsSearchView(false);
                }
            }
        });

        // Recent searches are listed top to bottom in a RecyclerView backed by
        // RecentsSearchAdapter.
        recyclerView = (RecyclerView)findViewById(R.id.search_recents_view_list);
        LinearLayoutManager lm = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(lm);
        adapter = new RecentsSearchAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void searchStarts(){
        // Hides the no-result notice before the keyword is checked, so an earlier "no result" does
        // not stay on screen during a new search.
        no_result.setVisibility(View.GONE);

        try {
            Log.d("GroupSearchActivity", "[OrgUserSearchActivity] searchStarts Search Keyword:" + edit.getText().toString());
            if (edit.getText().toString().equals("")) {
                Toast.makeText(this, getString(R.string.inputSearchValue), Toast.LENGTH_SHORT).show();
            } else if(edit.getText().toString().length() < 2){
                Toast.makeText(this, getString(R.string.input_search_length_limit), Toast.LENGTH_SHORT).show();
            } else {
                // Only a valid keyword clears the previous results before broadcasting. A rejected
                // keyword leaves the old list in place.
                userArray.clear();
                searchBroadcast();
            }

        } catch(Exception ex){
            // Failures are logged and not passed on to the click handler.
            Log.e( "GroupSearchActivity", ex.getMessage(), ex );
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // The floating chat button and the bottom bar act as the same confirm action.
            if (v == svgFabChat || v == layoutBottom) {
                ArrayList<SelectedUserData> selectedItems =  m_SelectedUserViewList.getUserList();
                String SelectedUserId      = "";
                String SelectedUserName    = "";
                int cnt = 0;
                boolean selected_me = false;

                // Builds comma-joined ids and names in list order. For example, users a and b give
                // "a,b", with each name passed through StringUtil.getNamePosition. cnt counts only
                // real users. selected_me is set if any of them is the current user.
                for(int k = 0; k < selectedItems.size(); k++){
                    SelectedUserData item = selectedItems.get(k);
                    String userId    = item.userId;
                    String userName    =  item.userName;

                    // skip the selected-count placeholder entry
                    if( userId.equals("USER_CNT_BUTTON_TYPE!") ) continue;

                    if(!SelectedUserId.equals("")){
                        SelectedUserId += ",";
                    }
                    SelectedUserId += userId;

                    if(!SelectedUserName.equals("")){
                        SelectedUserName += ",";
                    }
                    SelectedUserName += StringUtil.getNamePosition(userName);

                    if(!SelectedUserId.equals("")){
                        if( StringUtil.isMe(userId) ) {
                            selected_me = true;
                        }
                    }
                    cnt++;
                }

                Log.d("GroupSearchActivity", "[OrgUserSearchActivity] onClick chatBtn SelectedUserId:" + SelectedUserId);
                // Only the count placeholder, or no selection at all, leaves the id string empty.
                // That case is refused with talk_no_selected.
                if(SelectedUserId == null || SelectedUserId.trim().equals("")){
                    Toast.makeText(this, getString(R.string.talk_no_selected), Toast.LENGTH_SHORT).show();
                    return;
                }

                // For TYPE_MESSAGE and TYPE_TALK, picking only yourself is refused unless the matching
                // UseMyNote or UseMyChatting option is on. Yourself among others is allowed.
                if( (((searchViewType == TYPE_MESSAGE) && !BaseDefine.Use(R.string.UseMyNote)) || ((searchViewType == TYPE_TALK) && !BaseDefine.Use(R.string.UseMyChatting))) && (selected_me && cnt == 1) ) {
                    String tip = searchViewType == TYPE_MESSAGE ? getString(R.string.cotact_yourself) : getString(R.string.talk_yourself);
                    Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
                    return;
                }

                // TYPE_MESSAGE and TYPE_TALK do not open a chat. They hand the ids and names back to the caller
                // and close.
                if(searchViewType == TYPE_MESSAGE || searchViewType == TYPE_TALK) {
                    // The keys userIds and userNames are the same ones the close and confirm paths
                    // use, so a caller reads every result the same way.
                    Bundle bundle = new Bundle();
                    bundle.putString("userIds", SelectedUserId);
                    bundle.putString("userNames", SelectedUserName);

                    Intent data = new Intent();
                    data.putExtras(bundle);
                    setResult(RESULT_OK, data);
                    finish();
                    Log.d("ResultOk","2");
                } else {
                    // For chat, the current user is always in the member list. If not picked, my
                    // id is appended, so "a,b" becomes "a,b,<my id>", and the whole string then
                    // goes through StringUtil.arrange.
                    if(!selected_me) {
                        SelectedUserId += "," + BaseDefine.getMyId();
                    }

                    SelectedUserId = StringUtil.arrange(SelectedUserId);

                    Log.d("GroupSearchActivity", "[OrgUserSearchActivity] selected userIds:" + SelectedUserId + ", Old Room User Id:" + BaseDefine.currentRoomUserId + ", SearchType:3");
                    // For TYPE_CHAT with an open room, a result equal to the room's current user id
                    // string adds nobody. It is refused like an empty selection.
                    if(searchViewType == TYPE_CHAT && BaseDefine.currentRoomId != null && !BaseDefine.currentRoomUserId.equals("")){
                        if(BaseDefine.currentRoomUserId.equals(SelectedUserId)){
                            Toast.makeText(this, getString(R.string.talk_no_selected), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    // After the chat is opened, the selection box is reset, the keyboard is hidden
                    // and MSG_CLEARITEM is posted. The search screen stays open for another pick.
                    openChat();
                    initSelectBox();
                    hideKeyboard();

                    Message msg = searchHandler.obtainMessage(MessageDefine.MSG_CLEARITEM, null);
                    searchHandler.sendMessage(msg);
                }
            } else if (v == svgClose) {
                // Closing returns RESULT_CANCELED for TYPE_CHAT and TYPE_SELECT_USER. TYPE_ORGANIZATION returns the current
                // selection as RESULT_OK and resets the search tab.
                if(searchViewType == TYPE_CHAT) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else if(searchViewType == TYPE_SELECT_USER) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else if(searchViewType == TYPE_ORGANIZATION) {
                    String[] result = m_SelectedUserViewList.getSelectedUserString();
                    Bundle bundle = new Bundle();
                    bundle.putString("userIds", result[0]);
                    bundle.putString("userNames", result[1]);

                    Intent data = new Intent();
                    data.putExtras(bundle);
                    setResult(RESULT_OK, data);
                    ServiceBinder.sendMessageToViews(MessageDefine.MSG_SEARCHTAB_INIT, null, 0, 0);
                    finish();
                } else {
                    // Other view types clear items and the selection, then finish after 200 ms
                    // through MSG_ACTIVITY_FINISH rather than at once.
                    Message msg = searchHandler.obtainMessage(MessageDefine.MSG_CLEARITEM, null);
                    searchHandler.sendMessage(msg);
                    initSelectBox();
                    hideKeyboard();
                    searchHandler.sendEmptyMessageDelayed(MessageDefine.MSG_ACTIVITY_FINISH, 200);
                }
            } else if(v == btn_search_delete) {
                // Clearing the keyword reopens the recent-search view only when no user is
                // selected, so existing selections stay visible.
                edit.setText("");
                btn_search_delete.setVisibility(View.GONE);

                if(m_SelectedUserViewList != null && m_SelectedUserViewList.getUserList().size() > 0) {
                    Log.d("AtSmart","OrgUserSearchActivity click keyword delete, selected user exists");
                } else {
                    Log.d("AtSmart","OrgUserSearchActivity click keyword delete, selected user size 0");
                    showRecentsSearchView(false);
                }

            } else if (v == svgSearch || v.equals(btnSearch)) {
                // When the button's label equals resultString, it works as a confirm. It returns
                // the selection, plus returnString under "key" if set, as RESULT_OK. Otherwise, or
                // when resultString is null, it runs a search.
                if (resultString != null && btnSearch.getText().equals(resultString)) {
                    String[] result = m_SelectedUserViewList.getSelectedUserString();
                    Bundle bundle = new Bundle();
                    bundle.putString("userIds", result[0]);
                    bundle.putString("userNames", result[1]);
                    if(returnString != null) bundle.putString("key", returnString);

                    Intent data = new Intent();
                    data.putExtras(bundle);
                    setResult(RESULT_OK, data);
                    Log.d("ResultOk","4");
                    finish();
                    return;
                }
                searchStarts();
                hideKeyboard();
            }
        } catch(Exception ex){
            // Any exception from a click is logged, and the screen stays as it was.
            Log.e( "GroupSearchActivity", ex.getMessage(), ex );
        }
    }

    @Override
    protected void customDialog( boolean show ) {
        try {
            if ( show ) {
                customProgressDialog = new CircleProgressDialog( this );
                customProgressDialog.getWindow().setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
                customProgressDialog.setCancelable( false );
                customProgressDialog.show();
                WindowManager.LayoutParams lpWindow = customProgressDialog.getWindow().getAttributes();
                lpWindow.dimAmount = 0.1f;
                customProgressDialog.getWindow().setAttributes( lpWindow );
                customProgressDialog.getWindow().addFlags( WindowManager.LayoutParams.FLAG_DIM_BEHIND );
                // Removing any pending MSG_NOT_NETWORK first means repeated shows restart one
                // 11000 ms timer instead of stacking several.
                searchHandler.removeMessages(MessageDefine.MSG_NOT_NETWORK);
                searchHandler.sendEmptyMessageDelayed(MessageDefine.MSG_NOT_NETWORK,11000);

            } else {
                customProgressDialog.dismiss();
                customProgressDialog = null;
            }
        } catch( Exception ex ) {
            Log.e( "GroupSearchActivity", ex.getMessage(), ex );
        }
    }

    @Override
    protected void makeToast(String string, int time){
        Toast.makeText(this, string, time).show();
    }
}
