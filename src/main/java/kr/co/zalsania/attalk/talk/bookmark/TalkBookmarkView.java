/*
 * Activity that lists the bookmarks of one chat room, given as the RoomId intent extra, and lets
 * the user rename one, delete one, delete checked ones or clear all. resetData loads rows from
 * Database into the BookMarkItem adapter and updates the count label. Clicks here and in the
 * adapter's rows are posted to alertHandler, which runs on the main looper and does the list,
 * database and edit-mode work in one place. Deletions mark the message status N, notify other
 * views with MSG_TALK_BOOKMARK and reload or clear the list, and initItem then returns the screen
 * to its non-edit state.
 */
package kr.co.zalsania.attalk.talk.bookmark;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.base.view.MessengerActivity;
import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.resource.control.Font;
import kr.co.zalsania.attalk.service.MessageDefine;
import kr.co.zalsania.attalk.service.binder.ServiceBinder;
import kr.co.zalsania.attalk.talk.BookmarkData;
import kr.co.zalsania.attalk.talk.CustomDialogBookmarkStyle;

public class TalkBookmarkView extends MessengerActivity implements View.OnClickListener {

    private TextView tvMainTitle;
    private ListView list;
    private BookMarkItem itemList;

    private Button btnEdit;
    private Button btnDeleteAll;

    private RelativeLayout layoutCountFrame;
    private RelativeLayout layoutEditFrame;
    private LinearLayout layoutOption;

    private TextView tvCheckAllTitle;
    private TextView tvCountTitle;
    private TextView tvCheckCountTitle;
    
    private ImageView svgClose;
    private ImageView svgOption;
    private ImageView svgCheckAll;
    private ImageView svgCheckDel;

    protected final String TAG = "TalkBookmarkView";
    /**
     * isOpenDialog tracks whether the top option menu is shown, isEditMode whether the check-box
     * edit frame is active, and isCheckAll the state of the select-all toggle; initItem clears all
     * three.
     */
    private boolean isOpenDialog = false;
    private boolean isEditMode = false;
    private boolean isCheckAll = false;

    /**
     * Public so the adapter can inflate rows with it.
     */
    public LayoutInflater inflater;

    /**
     * Stays null without the RoomId extra, in which case resetData loads nothing.
     */
    private String roomId = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.activity_message_bookmark);

        Intent intent = getIntent();
        if(intent != null) {
            roomId = getIntent().getStringExtra("RoomId");
        }

        Log.d(TAG, "[ChatBookmarkView] ############ onCreate ############ roomId:" + roomId);

        // Set before the adapter is attached, because the adapter's getView inflates rows with it.
        inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutOption = findViewById(R.id.message_bookmark_option_layout);
        layoutCountFrame = findViewById(R.id.message_bookmark_count_frame);
        layoutEditFrame = findViewById(R.id.message_bookmark_edit_frame);

        tvCheckAllTitle = findViewById(R.id.message_bookmark_check_all_title);
        tvCheckAllTitle.setTypeface(Font.getFontTypeRegular());

        tvCheckCountTitle = findViewById(R.id.message_bookmark_check_count_title);
        tvCheckCountTitle.setTypeface(Font.getFontTypeRegular());

        svgCheckAll = findViewById(R.id.message_bookmark_svg_all);
        svgCheckAll.setImageResource(R.drawable.svg_btn_component_chk_off);
        svgCheckAll.setOnClickListener(this);

        svgCheckDel = findViewById(R.id.message_bookmark_svg_del);
        svgCheckDel.setImageResource(R.drawable.svg_btn_edit_delete);
        svgCheckDel.setOnClickListener(this);

        svgClose = findViewById(R.id.message_bookmark_svg_close);
        svgClose.setImageResource(R.drawable.svg_ic_title_close_b);
        svgClose.setOnClickListener(this);

        svgOption = findViewById(R.id.message_bookmark_svg_option);
        svgOption.setImageResource(R.drawable.ic_title_more_b);
        svgOption.setOnClickListener(this);

        btnEdit = findViewById(R.id.message_bookmark_edit);
        btnEdit.setOnClickListener(this);

        btnDeleteAll = findViewById(R.id.message_bookmark_deleteAll);
        btnDeleteAll.setOnClickListener(this);

        tvMainTitle = (TextView) findViewById(R.id.message_bookmark_titleLabel);
        tvMainTitle.setTypeface(Font.getFontTypeBold());

        // The adapter gets this activity as its owner so that row clicks reach alertHandler.
        itemList = new BookMarkItem(getApplicationContext(), this);
        list = (ListView) findViewById(R.id.message_bookmark_list);
        list.setAdapter(itemList);

        tvCountTitle = (TextView) findViewById(R.id.message_bookmark_count_title);
        tvCountTitle.setTypeface(Font.getFontTypeRegular());
        // The first load comes last, after the count label is found, because resetData writes to
        // it.
        resetData();
    }

    @Override
    public String getStatusColor() {
        return "#FFE8ECF2";
    }

    public void resetData() {
        try {
            // Returns early, leaving the list and the count label unchanged, when there is no room
            // or adapter.
            if(itemList == null || roomId == null) return;

            // The adapter is emptied and refilled from the database on each call, so rows and
            // their check and menu flags are rebuilt from new BookmarkData objects.
            itemList.clear();
            ArrayList<ArrayList<String>> data = Database.instance().selectContentBookmark(roomId);
            if(data != null && data.size() > 0) {
                for(ArrayList<String> item : data) {
                    // Each database row must hold at least five strings, passed in order to
                    // BookmarkData.
                    itemList.add(new BookmarkData(item.get(0), item.get(1), item.get(2), item.get(3), item.get(4)));
                }
                itemList.notifyDataSetChanged();
            }

            // Both branches write the count followed by the chat_bookmark_count text; with three
            // rows the label is "3" plus that text, and with none it is "0" plus that text.
            int cnt = itemList.getCount();

            if(cnt > 0) {
                String result = Integer.toString(cnt) + getString(R.string.chat_bookmark_count);
                tvCountTitle.setText(result);
            } else {
                tvCountTitle.setText("0" + getString(R.string.chat_bookmark_count));
            }

        } catch (Exception e) {
            Log.e(TAG, "resetData", e);
            return;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the close and option-menu buttons act here directly; the other controls post a
        // message so their work runs in alertHandler alongside the row clicks.
        if (v == svgClose) {
            finish();
        } else if (v == svgOption) {
            isOpenDialog = !isOpenDialog;
            if(isOpenDialog)
                layoutOption.setVisibility(View.VISIBLE);
            else
                layoutOption.setVisibility(View.GONE);
        } else if (v == svgCheckAll) {
            alertHandler.sendEmptyMessage(MessageDefine.MSG_SELECT_CHANGED);
        } else if (v == svgCheckDel) {
            alertHandler.sendEmptyMessage(MessageDefine.MSG_DELETE);
        } else if (v == btnEdit) {
            alertHandler.sendEmptyMessage(MessageDefine.MSG_REDRAW);
        } else if (v == btnDeleteAll) {
            alertHandler.sendEmptyMessage(MessageDefine.MSG_CLEAR_ITEM);
        }
    }

    /**
     * Returns the screen to non-edit mode: menu and edit frame hidden, count frame shown,
     * selection counter at 0 and select-all icon off. Item flags are left alone, so each caller
     * also clears the list, reloads it with resetData or resets the flags itself.
     */
    private  void initItem(){

        isOpenDialog = false;
        isEditMode = false;
        isCheckAll = false;
        layoutOption.setVisibility(View.GONE);
        layoutEditFrame.setVisibility(View.GONE);
        layoutCountFrame.setVisibility(View.VISIBLE);

        // The check-count text carries a %d placeholder that is swapped with a plain string
        // replace rather than formatted.
        String result = getString(R.string.chat_bookmark_check_count_title).replace("%d", "0");
        tvCheckCountTitle.setText(result);
        svgCheckAll.setImageResource(R.drawable.svg_btn_component_chk_off);
    }


    /**
     * Bound to the main looper so every branch may touch views whatever thread sent the message;
     * an exception aborts only the current branch and is logged.
     */
    public Handler alertHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            try {

                if (msg.what == MessageDefine.MSG_CLEAR_ITEM) {
                    // Each item is first marked N and announced to other views, then all of the
                    // room's bookmarks are deleted in one call.
                    int cnt = itemList.getCount();
                    for(int i=0; i<cnt; i++) {
                        BookmarkData item = itemList.getItem(i);
                        Database.instance().updateContentBookMarkStatus(item.roomId, item.chatId, "N");
                        ServiceBinder.sendMessageToViews(MessageDefine.MSG_TALK_BOOKMARK, item.chatId, 0, 0);
                    }

                    Database.instance().deleteContentBookMarkAll(roomId);

                    // After the bulk delete the adapter is cleared rather than reloaded, and the
                    // label is set straight to 0.
                    if (itemList != null) itemList.clear();
                    String result = "0" + getString(R.string.chat_bookmark_count);
                    tvCountTitle.setText(result);
                    String msgToast = getString(R.string.chat_bookmark_delete_done);
                    Toast.makeText(TalkBookmarkView.this, msgToast, Toast.LENGTH_SHORT).show();
                    initItem();

                } else if (msg.what == MessageDefine.MSG_SELECT_CHANGED) { // 전체선택
                    // Select-all also puts every row into edit mode and sets every check to the
                    // new toggle value; with five rows the first press shows 5 as the count and
                    // the next shows 0.
                    isCheckAll = !isCheckAll;
                    int cnt = itemList.getCount();
                    for(int i=0; i<cnt; i++) {
                        itemList.getItem(i).isParentEditMode = true;
                        if(isCheckAll) {
                           itemList.getItem(i).isCheck = true;
                        } else {
                            itemList.getItem(i).isCheck = false;
                        }
                    }
                    String content = getString(R.string.chat_bookmark_check_count_title);

                    if(isCheckAll){
                        content = content.replace("%d", Integer.toString(cnt));
                        tvCheckCountTitle.setText(content);
                        svgCheckAll.setImageResource(R.drawable.svg_btn_component_chk_on);
                    }
                    else{
                        content = content.replace("%d", "0");
                        tvCheckCountTitle.setText(content);
                        svgCheckAll.setImageResource(R.drawable.svg_btn_component_chk_off);
                    }
                    itemList.notifyDataSetChanged();
                } else if(msg.what == MessageDefine.MSG_SINGLE_DELETE_BOOKMARK) {
                    // Only the first item with a matching chat id is removed, and the toast is
                    // shown even if none matched.
                    String chatid = (String)msg.obj;
                    int cnt = itemList.getCount();
                    for(int i=0; i<cnt; i++) {
                        if(itemList.getItem(i).chatId.equals(chatid)) {
                            String roomId = itemList.getItem(i).roomId;
                            String chatId = itemList.getItem(i).chatId;
                            ServiceBinder.sendMessageToViews(MessageDefine.MSG_TALK_BOOKMARK, chatId, 0, 0);
                            Database.instance().deleteContentBookMark(roomId, chatId);
                            Database.instance().updateContentBookMarkStatus(roomId, chatId, "N");
                            break;
                        }
                    }
                    String msgToast = getString(R.string.chat_bookmark_select_delete);
                    Toast.makeText(TalkBookmarkView.this, msgToast, Toast.LENGTH_SHORT).show();
                    // The list is reloaded from the database before initItem leaves edit mode.
                    resetData();
                    initItem();
                } else if(msg.what == MessageDefine.MSG_DELETE) { // 삭제
                    // The loop changes only the database, not the adapter, so the indices stay
                    // valid until resetData rebuilds the list.
                    int cnt = itemList.getCount();
                    for(int i=0; i<cnt; i++) {
                        if(itemList.getItem(i).isCheck) {
                            Log.d(TAG, "[ChatBookmarkView] find isCheck item i:" + i + ", content:" + itemList.getItem(i).customContent);

                            String roomId = itemList.getItem(i).roomId;
                            String chatId = itemList.getItem(i).chatId;
                            ServiceBinder.sendMessageToViews(MessageDefine.MSG_TALK_BOOKMARK, chatId, 0, 0);
                            Database.instance().deleteContentBookMark(roomId, chatId);
                            Database.instance().updateContentBookMarkStatus(roomId, chatId, "N");
                        }
                    }
                    String msgToast = getString(R.string.chat_bookmark_select_delete);
                    Toast.makeText(TalkBookmarkView.this, msgToast, Toast.LENGTH_SHORT).show();
                    resetData();
                    initItem();

                } else if (msg.what == MessageDefine.MSG_REDRAW) { // 수정
                    // Edit mode toggles. Entering closes the option menu and flags every item so
                    // rows show checkboxes. Leaving swaps the frames back, clears item flags and
                    // resets the selection display.
                    isEditMode = !isEditMode;
                    if(isEditMode) {
                        layoutEditFrame.setVisibility(View.VISIBLE);
                        layoutCountFrame.setVisibility(View.GONE);
                        isOpenDialog = false;
                        layoutOption.setVisibility(View.GONE);
                        int cnt = itemList.getCount();
                        for(int i=0; i<cnt; i++)
                            itemList.getItem(i).isParentEditMode = true;

                        itemList.notifyDataSetChanged();
                    } else {
                        layoutEditFrame.setVisibility(View.GONE);
                        layoutCountFrame.setVisibility(View.VISIBLE);
                        int cnt = itemList.getCount();
                        for(int i=0; i<cnt; i++) {
                            itemList.getItem(i).isParentEditMode = false;
                            itemList.getItem(i).isCheck = false;
                        }
                        itemList.notifyDataSetChanged();
                        initItem();
                    }
                } else if(msg.what == MessageDefine.MSG_SELECT_COUNT_BOOKMARK) {
                    // Recounts checked rows after a row toggle; with two of four rows checked, the
                    // counter shows 2.
                    int cnt = itemList.getCount();
                    int selectCnt = 0;
                    for(int i=0; i<cnt; i++)
                        if(itemList.getItem(i).isCheck) selectCnt++;

                    String content = getString(R.string.chat_bookmark_check_count_title).replace("%d", Integer.toString(selectCnt));
                    tvCheckCountTitle.setText(content);
                } else if(msg.what == MessageDefine.MSG_CALL_POPUP) {
                    // Opens the rename dialog for the first item with this chat id; the dialog is
                    // given MSG_REFRESH_LIST as its callback message to this handler.
                    String chatId = (String)msg.obj;
                    int cnt = itemList.getCount();
                    for(int i=0; i<cnt; i++) {
                        if(itemList.getItem(i).chatId.equals(chatId)) {
                            try{
                                BookmarkData data = itemList.getItem(i);
                                CustomDialogBookmarkStyle dialog = new CustomDialogBookmarkStyle(TalkBookmarkView.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                                dialog.show();
                                dialog.setUpdateData(data);
                                dialog.setBtnText(TalkBookmarkView.this.getString(R.string.chat_menu_bookmark_popup_desc), TalkBookmarkView.this.getString(R.string.cancel), TalkBookmarkView.this.getString(R.string.save));
                                dialog.setCallBackHandler(alertHandler, MessageDefine.MSG_REFRESH_LIST);
                            }catch (Exception e){
                                Log.e(TAG, "alertHandler", e);
                            }

                            break;
                        }
                    }

                } else if (msg.what == MessageDefine.MSG_REFRESH_LIST) {
                    // Reached through the rename dialog's callback; resets the screen, then
                    // reloads rows from the database so the new text shows.
                    initItem();
                    resetData();
                }

            } catch (Exception e) {
                Log.e(TAG, "alertHandler", e);
            }
        }
    };
    @Override
    public boolean isStatusBarTextWhite() {
        return false;
    }

    @Override
    protected boolean onBackPressedReallyFinish() {
        return true;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        try{
            // In edit mode the back key only leaves edit mode and reloads the list, consuming the
            // event; otherwise the default handling runs.
            if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK){
                if(isEditMode){ // 수정 모드에서 뒤로 가기 동작 처리
                    initItem();
                    resetData();
                    return true;
                }
            }
        } catch (Exception e){
            Log.e(TAG, "onKeyDown", e);
        }

        return super.onKeyDown(keyCode, event);
    }
}
