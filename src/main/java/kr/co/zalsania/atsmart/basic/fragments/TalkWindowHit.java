/*
 * Runs a chat room screen on top of TalkWindow: it builds the message list and its long-press
 * menu, dispatches taps on the input bar, search bar and attach panel, and handles the room
 * options menu. Pickers started from onClick return through the ActivityResultLauncher fields,
 * which hand URIs or paths to the base class's onActivityResult overloads or to sendFiles. MakeBtn
 * fills isLection, imStudent and oponentId from roomId, userIds and my own info, and the options
 * menu and the leave handling later read them. A refresh sends GetChatList through AtTalkService
 * and keeps the indicator running until onMessage sees MSG_REFRESH_COMPLETE, which addFilters
 * registers. Leaving the room, whether by confirm dialog, delete dialog or counsel save, runs the
 * same sequence: delete local rows, send [ROOM_CLOSE], broadcast [ROOM_OUT] for group rooms, then
 * finish.
 */
package kr.co.zalsania.atsmart.basic.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.control.filebrowser.FileBrowser;
import kr.co.zalsania.attalk.base.data.OrgUser;
import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.base.database.OrgManager;
import kr.co.zalsania.attalk.base.util.ImageUtil;
import kr.co.zalsania.attalk.base.util.StringUtil;
import kr.co.zalsania.attalk.base.view.MessengerActivity;
import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.resource.dialog.ConfirmDialog;
import kr.co.zalsania.attalk.resource.popupmenu.ZalsaniaPopupMenu;
import kr.co.zalsania.attalk.resource.popupmenu.ZalsaniaPopupMenuListener;
import kr.co.zalsania.attalk.service.AtTalkService;
import kr.co.zalsania.attalk.service.MessageDefine;
import kr.co.zalsania.attalk.talk.AlbumDialog;
import kr.co.zalsania.attalk.talk.BackgroundDialog;
import kr.co.zalsania.attalk.talk.CustomDeleteRoomDialog;
import kr.co.zalsania.attalk.talk.TalkAdapter;
import kr.co.zalsania.attalk.talk.TalkData;
import kr.co.zalsania.attalk.talk.TalkRoomName;
import kr.co.zalsania.attalk.talk.TalkWindow;
import kr.co.zalsania.attalk.talk.bookmark.TalkBookmarkView;
import kr.co.zalsania.attalk.talk.transfer.TransferSelectView;
import kr.co.zalsania.attalk.user.search.OrgUserRegisterActivity;

public class TalkWindowHit extends TalkWindow {
    /**
     * Set in MakeBtn to true only for rooms whose id both starts with "GROUP_" and ends with "_l".
     * The options menu passes it as the fourth addMenu argument for the addUser, roomName and out
     * entries.
     */
    public boolean isLection = false;
    /**
     * Set in MakeBtn when field 11 of my '#'-separated info equals "1". Nothing in this class sets
     * it back to false.
     */
    boolean imStudent = false;
    /**
     * The other member of a one-to-one room, filled by MakeBtn. It stays empty in group rooms and
     * when imStudent is true, so isStudent(oponentId) then looks up an empty id.
     */
    String oponentId = "";
    /**
     * Receives the result of the image picker started with ACTION_GET_CONTENT and
     * EXTRA_ALLOW_MULTIPLE. With multiple selection the picker reports its items through ClipData
     * rather than getData().
     */
    ActivityResultLauncher<Intent> mediaLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == Activity.RESULT_OK) {
                // Any ClipData item count other than one goes out as a single batch through
                // sendFiles. For example, three picked images become a Uri array of length three,
                // and a count of zero gives an empty array.
                if(result.getData().getClipData() != null
                    && result.getData().getClipData().getItemCount() != 1){
                    int length = result.getData().getClipData().getItemCount();
                    Log.d("TalkImages", "count : " + length);
                    Uri[] uris = new Uri[length];
                    for(int i = 0; i < length; ++i) {
                        Uri uri = result.getData().getClipData().getItemAt(i).getUri();
                        uris[i] = uri;
                        Log.d("GifImg", "get2 : " + uris[i].toString());
                    }
                    sendFiles(uris, null);
                }else{
                    // A single pick arrives either as a one-item ClipData or only through
                    // getData(), depending on the picker. Both cases resolve to one Uri, which
                    // goes to the base class's single-Uri onActivityResult.
                    Uri uri  = result.getData().getClipData() == null ? result.getData().getData()
                            : result.getData().getClipData().getItemAt(0).getUri();
                    Log.d("GifImg", "get1 : " + uri.toString());
                    TalkWindowHit.this.onActivityResult(uri);
                }
            }
        }
    });
    /**
     * Receives the single video chosen in the video picker. A null Uri in the result is ignored,
     * so nothing is sent.
     */
    ActivityResultLauncher<Intent> videoLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if(result.getResultCode() == Activity.RESULT_OK){
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Uri uri = result.getData().getData();
                    if (uri != null) {
                        Log.d("TalkWindowTAG", "videoLauncher uri:" + uri.toString());
                        TalkWindowHit.this.onActivityResult(uri);
                    }
                }
            }
        }
    });
    /**
     * Receives a path from FileBrowser in the "PATH" extra, not a Uri. The path goes to the String
     * overload of onActivityResult only if the file exists.
     */
    ActivityResultLauncher<Intent> fileBrowserLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if(result.getResultCode() == Activity.RESULT_OK){
                String filePath = result.getData().getStringExtra("PATH");
                Log.d("TalkWindowTAG", "[TalkWindow] onActivityResult SELECT_FILE filePath:" + filePath);
                File file = new File(filePath);
                if(file.exists()) {
                    // Image files go through ImageUtil.checkOrientationImage before the path is
                    // handed on. Other file types are passed through unchanged.
                    if (ImageUtil.checkTypeImageFile (file.getName ())) {
                        ImageUtil.checkOrientationImage (getBaseContext(), file);
                    }
                    TalkWindowHit.this.onActivityResult(filePath);
                }
                else {
                    // A path that does not exist shows a toast and nothing is sent.
                    Toast.makeText(TalkWindowHit.this, getString(R.string.log_file_not_exist), Toast.LENGTH_SHORT).show();
                }
            }
        }
    });
    /**
     * Runs after SendCounsel returns RESULT_OK and then leaves the room. Other result codes leave
     * the room open.
     */
    ActivityResultLauncher<Intent> SendCounselLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if(result.getResultCode() == Activity.RESULT_OK){

                // Local chat rows and the room row are deleted first, then [ROOM_CLOSE] is sent.
                // The same order is used by the "out" confirm dialog and by onDeleteRoomResult.
                Database.instance ().deleteChatBysRoomId (roomId);
                Database.instance ().deleteChatRoomById (roomId);

                sendChat ("[ROOM_CLOSE]", null, null);

                if (roomId.startsWith ("GROUP_") == true) {
                    String sHistory = StringUtil.getNowDateTime ();
                    // The registration id is my id and the same timestamp joined by an underscore,
                    // so the broadcast's id and its history time always match.
                    String sRegId = BaseDefine.getMyId () + "_" + sHistory;

                    sendBroadcastChat (sRegId, roomId, userIds, userNames, "[ROOM_OUT]", sHistory, originalRoomName);
                }

                deleteAllChat ();
                hideKeyboard ();

                // Search state is cleared on the adapter before finish, as the close button also
                // does.
                isSearchMode = false;
                talkAdapter.SearchEnd ();

                finish ();
            }
        }
    });

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    /**
     * Loads this room's chats through selectChatContentOrder, with null as the second argument and
     * true as the third.
     */
    public ArrayList<ArrayList<String>> selectDatabase() {
        return Database.instance().selectChatContentOrder(roomId, null , true);
    }

    /**
     * Must run after roomId and userIds are set, because it splits both. It first derives the role
     * fields, then creates the adapter over itemData and wires the list listeners.
     */
    protected void MakeBtn() {
        isLection = roomId.endsWith("_l") && roomId.startsWith("GROUP_");

        // My info is a '#'-separated record. When it has fewer than 12 fields, imStudent stays
        // false.
        String myInfo = BaseDefine.getMyInfo();
        String[] myInfoFields = myInfo.split("#");
        if(myInfoFields.length > 11){
            if(myInfoFields[11].equals("1")){
                imStudent = true;
            }
        }
        // In a one-to-one room the opponent is whichever id is not mine. For example, "me,other"
        // and "other,me" both give "other", and a single id "solo" gives "solo".
        if(!imStudent && !roomId.startsWith("GROUP_")){
            String[] memberIds = userIds.split(",");
            if(memberIds.length > 1){
                if(memberIds[0].equals(BaseDefine.getMyId())){
                    oponentId = memberIds[1];
                }
                else{
                    oponentId = memberIds[0];
                }
            }
            else{
                oponentId = memberIds[0];
            }
        }
        chatOutput = (ListView) findViewById(R.id.chatView);
        itemData = new ArrayList<>();

        // The adapter shares the itemData list object. Later itemData.clear plus resetChatData
        // therefore change what the list shows.
        talkAdapter = new TalkAdapter(this, itemData, uploadHandler, chatOutput, this, binder, chatOutput, readCompleteMap, userIds.split(","));

        chatOutput.setAdapter(talkAdapter);
        chatOutput.setOnItemClickListener(talkAdapter);
        chatOutput.setDivider(null);
        chatOutput.setSelector(R.drawable.no_list_selector);
        // In TRANSCRIPT_MODE_NORMAL the list follows new items only while its last item is already
        // visible.
        chatOutput.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);

        // Records the coordinates of each ACTION_DOWN in touchX and touchY for the base class. It
        // returns false so the list still receives the touch and the item click or long-click
        // still fires.
        chatOutput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    touchX = event.getX();
                    touchY = event.getY();
                    Log.d("LongTouchChat", touchX + "/" + touchY);
                }
                return false;
            }
        });
        chatOutput.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View v, int position, long id)
            {
                Log.d("TalkWindowTAG", "[TalkWindow] onItemLongClick v getId:" + v.getId());

                // Sets isLinkLongClick and hides the keyboard before the popup is built.
                isLinkLongClick = true;

                hideKeyboard ();

                ZalsaniaPopupMenu oPopup = ZalsaniaPopupMenu.CreatePopupMenu(TalkWindowHit.this, new ZalsaniaPopupMenuListener() {
                    @Override
                    public void onMenuSelected(String menuId) {
                        // The position is fixed when the long-press happens. itemData can be
                        // cleared and reloaded, for example by resetChatData after a delete or a
                        // refresh, before a menu choice arrives, so the index is checked against
                        // the current size first.
                        if(itemData.size() <= position || position < 0) return;

                        if(menuId.equals("delete")){
                            if(itemData.size() <= position || position < 0) return;

                            // Deletion reads the stored row by chat id and returns if none is
                            // found. Column 6 of the first row holds the content that is tested
                            // for an attachment.
                            ArrayList<ArrayList<String>> chats = Database.instance().selectChatData(itemData.get(position).chatId);
                            final String chatId = itemData.get(position).chatId;
                            if(chats.size() <= 0) return;
                            final String talkContent = chats.get(0).get(6);
                            ConfirmDialog dialog = new ConfirmDialog(TalkWindowHit.this, "삭제하시겠습니까?", new ConfirmDialog.OnConfirmDialogListener() {
                                @Override
                                public void OnConfirmResult(boolean confirmed) {
                                    if(confirmed){
                                        if (talkContent.startsWith ("ATTACH://") == true) {
                                            File fileForDelete = TalkData.getFile (chatId, talkContent, roomId);
                                            fileForDelete.delete();

                                            Log.d ("Action", "삭제함 : " + fileForDelete.exists ());
                                        }

                                        Database.instance ().deleteChatBysChatId (chatId);

                                        // After a confirmed delete the whole list is cleared and
                                        // rebuilt from the database by resetChatData, rather than
                                        // removing a single item.
                                        itemData.clear ();
                                        resetChatData ();
                                    }
                                }
                            });
                            dialog.show();
                        }
                        // Removal for every member goes through the base deleteMessageRoom with
                        // the selected item. Only the sender sees this entry.
                        if(menuId.equals("deleteAll")){
                            deleteMessageRoom(itemData.get(position));
                        }
                        else if (menuId.equals("copy")) {
                            if(itemData.size() <= position || position < 0) return;
                            ClipboardManager clipboardManager = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("talk", itemData.get(position).talkContent);
                            clipboardManager.setPrimaryClip(clip);
                            kr.co.zalsania.attalk.resource.control.Toast.show("복사되었습니다", TalkWindowHit.this);
                        }
                        else if (menuId.equals("reply")) {
                            ArrayList<ArrayList<String>> chats = Database.instance().selectChatData(itemData.get(position).chatId);
                            // Opens the reply bar for the selected item through the base
                            // showReply, with true as its second argument.
                            showReply(itemData.get(position), true);
                        }
                        else if (menuId.equals("transper")) {
                            // Forwards the whole message. TransferSelectView receives chatId,
                            // talkContent and roomId.
                            Intent transferIntent = new Intent(TalkWindowHit.this, TransferSelectView.class);
                            transferIntent.putExtra("chatId", itemData.get(position).chatId);
                            transferIntent.putExtra("talkContent", itemData.get(position).talkContent);
                            transferIntent.putExtra("roomId", roomId);
                            startActivity(transferIntent);
                        }
                        else if(menuId.equals("transperOne")){
                            // Forwards one image out of a multi-image message by adding the
                            // adapter's currentDownImageInfo.fileName. When that info is null, the
                            // choice does nothing.
                            if(talkAdapter.currentDownImageInfo != null) {
                                Intent transferIntent2 = new Intent(TalkWindowHit.this, TransferSelectView.class);
                                transferIntent2.putExtra("chatId", itemData.get(position).chatId);
                                transferIntent2.putExtra("talkContent", itemData.get(position).talkContent);
                                transferIntent2.putExtra("roomId", roomId);
                                transferIntent2.putExtra("fileName", talkAdapter.currentDownImageInfo.fileName);
                                startActivity(transferIntent2);
                            }
                        }
                        else if (menuId.equals("showUnread")) {
                            // A member counts as unread when no read-complete time is stored for
                            // them, or when the message date sorts after their stored time. The
                            // comparison is a plain string compareTo, so both values need the same
                            // fixed-width format. For example, talkDate "0930" against read time
                            // "0915" gives a positive result, so that member is listed.
                            HashMap<String, String> readComplete = Database.instance().getReadCompleteMap(roomId);
                            String sendDate = itemData.get(position).talkDate;

                            // Names and ids are matched by index after splitting on commas. Both
                            // lists therefore need the same order and length.
                            String[] userNames = TalkWindowHit.this.userNames.split(",");
                            String[] userIds = TalkWindowHit.this.userIds.split(",");

                            final StringBuilder sbUserIds = new StringBuilder();
                            final StringBuilder sbUserNames = new StringBuilder();

                            for (int i = 0; i < userIds.length; i++) {

                                if (readComplete.get(userIds[i]) != null) {

                                    if (sendDate.compareTo (readComplete.get(userIds[i])) > 0) {
                                        // A comma goes in only between entries, so "a" then "b"
                                        // builds "a,b" with no leading separator.
                                        if (sbUserIds.length () > 0) {
                                            sbUserIds.append (",");
                                            sbUserNames.append (",");
                                        }

                                        sbUserIds.append (userIds[i]);
                                        sbUserNames.append (userNames[i]);
                                    }
                                } else {
                                    if (sbUserIds.length () > 0) {
                                        sbUserIds.append (",");
                                        sbUserNames.append (",");
                                    }

                                    sbUserIds.append (userIds[i]);
                                    sbUserNames.append (userNames[i]);
                                }
                            }

                            // The member dialog opens only when at least one member is unread, and
                            // it is started through the memberPopup launcher.
                            if (sbUserIds.length () > 0) {
                                Intent dialogMembersIntent = new Intent(TalkWindowHit.this, GroupUserDialogHit.class);
                                dialogMembersIntent.putExtra("RoomId", roomId);
                                dialogMembersIntent.putExtra("UserIds", sbUserIds.toString ());
                                dialogMembersIntent.putExtra("UserNames", sbUserNames.toString ());
                                dialogMembersIntent.putExtra("isDeleteRoom", isDeleteRoom);

                                memberPopup.launch (dialogMembersIntent);
                            }
                        }

                    }
                });
                // The menu entries depend on the message content and sender, and are built after
                // the listener is attached.
                Log.d("AtSmart", "TalkWindow longclick content:" + itemData.get(position).talkContent);
                String talkContent = itemData.get(position).talkContent;
                // A message whose content equals CONXTEXT_MENU_DELETE_CHAT gets only the local
                // delete entry and returns early.
                if (talkContent.equals(CONXTEXT_MENU_DELETE_CHAT)) {
                    oPopup.addMenu("delete", "나에게만 삭제", false, false);
                    oPopup.popupCenter(chatOutput);
                    return true;
                }
                oPopup.addMenu("delete", "나에게만 삭제", false, false);
                // The delete-for-all entry appears only on my own messages. The copy and reply
                // entries depend on the BaseDefine flags.
                if (itemData.get(position).talkerId.equals(BaseDefine.getMyId())) {
                    oPopup.addMenu("deleteAll", "모두에게 삭제", false, false);
                }
                if (BaseDefine.getCopyContent()) {
                    oPopup.addMenu("copy", "텍스트 복사", false, false);
                }
                if (BaseDefine.getUseTalkContentReply()) {
                    oPopup.addMenu("reply", "답장하기", false, false);
                }
                // Content ending in "multipleImages" gets two forward entries, one for the bundle
                // and one for a single image. Other content gets one.
                if (talkContent.endsWith("multipleImages")) {
                    oPopup.addMenu("transper", "묶음 이미지로 전달하기", false, false);
                    oPopup.addMenu("transperOne", "개별 이미지로 전달하기", false, false);
                } else {
                    oPopup.addMenu("transper", "전달하기", false, false);
                }
                oPopup.addMenu("showUnread", "읽지 않은 사용자 보기", false, false);
                oPopup.popupCenter(chatOutput);
                return true;
            }
        });
    }

    /**
     * Registering MSG_REFRESH_COMPLETE on top of the base filters is what lets onMessage stop the
     * refresh indicator.
     */
    @Override
    public void addFilters(){
        super.addFilters();
        addFilter(MessageDefine.MSG_REFRESH_COMPLETE);
    }
    /**
     * Dispatches every tap by comparing the view against the base class's widgets. Any exception
     * is logged and swallowed, so a failing branch leaves the screen open.
     */
    public void onClick(View v) {
        try {

            if (v.equals(btnSend)) {
                // While an emoticon preview is showing, the send button sends the emoticon and
                // hides the preview instead of sending typed text.
                if(emoticonPreviewLayout.isShown()) {
                    Log.d("TalkWindowTAG", "[TalkWindow] onClick Emoticon select Exist send");

                    sendEmoticon();
                    emoticonPreviewLayout.setVisibility(View.GONE);

                    setSendButtonFocussed();
                }
                else {
                    Log.d("TalkWindowTAG", "[TalkWindow] onClick sendChat");

                    sendChat();
                }
            } else if (v.equals(btnAddFile)) {
                // Opening the attach panel first closes the keyboard, the emoticon panel and the
                // push-to-talk view. Tapping again toggles the panel off.
                hideKeyboard();
                if(emoticonLayout.isShown()){
                    emoticonLayout.setVisibility(View.GONE);
                    isEmoticonMode = false;
                }
                showHidePttView(false);
                if(attachFilesLayout.isShown()){
                    attachFilesLayout.setVisibility(View.GONE);
                }
                else {
                    attachFilesLayout.setVisibility(View.VISIBLE);
                }
            } else if (v.equals(btnEmoticon)) {
                hideKeyboard();
                showHidePttView(false);
                if(attachFilesLayout.isShown()){
                    attachFilesLayout.setVisibility(View.GONE);
                }
                if(emoticonLayout.isShown()){
                    emoticonLayout.setVisibility(View.GONE);
                    isEmoticonMode = false;
                }
                else {
                    // The emoticon panel is not shown directly here. A MSG_EMOTICON_POPUP message
                    // is posted to uploadHandler 100 ms after the keyboard is hidden.
                    uploadHandler.sendEmptyMessageDelayed(MessageDefine.MSG_EMOTICON_POPUP, 100);
                }
            } else if (v.equals(btnMoreOption)) {
                hideKeyboard();

                // This activity is the popup's listener, so every choice arrives in onMenuSelected
                // below.
                ZalsaniaPopupMenu oPopup = ZalsaniaPopupMenu.CreatePopupMenu(getApplicationContext(), this);
                oPopup.addMenu("refresh", "새로고침", false, false);
                oPopup.addMenu("album", getString(R.string.albumview), false, false);
                oPopup.addMenu("sumview", getString(R.string.sumview), false, false);
                oPopup.addMenu("autodelete", getString(R.string.auto_delete), false, false);
                oPopup.addMenu("member", getString(R.string.userslist), false, false);
                // The value is true when isLection or imStudent is true, and it becomes the
                // addUser entry's fourth addMenu argument.
                boolean enable = isLection ? true : imStudent;
                oPopup.addMenu("addUser", getString(R.string.chat_adduser), false, enable);
                oPopup.addMenu("roomName", getString(R.string.chat_roomname), false, isLection);
                oPopup.addMenu("background", getString(R.string.chat_option_background_color), false, false);
                oPopup.addMenu("out", "대화방 나가기", false, isLection);
                if(isProfessor(BaseDefine.getMyId()) && !roomId.startsWith("GROUP_") && isStudent(oponentId))
                    oPopup.addMenu("counsel", "상담내역 저장 후 나가기", false, false);
                oPopup.popup(v);
            } else if (v.equals(btnClose)) {
                hideKeyboard ();

                isSearchMode = false;
                talkAdapter.SearchEnd ();

                finish();
            } else if (v.equals(btnSearchStart)) {
                bottomArrowNewContent.setVisibility(View.GONE);
                searchBottomLayout.setVisibility(View.VISIBLE);
                layoutTopSubSearchLayout.setVisibility(View.VISIBLE);
                layoutTopSubNameLayout.setVisibility(View.GONE);
                bottomBar.setVisibility(View.GONE);
                emoticonLayout.setVisibility(View.GONE);
                isSearchMode = true;
                btnScrollDownArrow.setVisibility(View.GONE);
                svgSearchUp.setEnabled (false);
                svgSearchDown.setEnabled (false);

                tvEmoticonPreview.setText("");
                emoticonPreviewLayout.setVisibility(View.GONE);

                hideKeyboard();
                setSendButtonFocussed();
            } else if (v.equals(btnSearch)) {
                btnScrollDownArrow.setVisibility(View.GONE);
                searchData ();

                hideKeyboard ();
            } else if (v.equals(tvNewMessage) || v.equals (tvNewSender) || v.equals (btnScrollDownArrow) || v.equals (btnScrollBottomArrow)) {
                // Jumps to the last adapter item and hides both new-message indicators.
                chatOutput.setSelection (chatOutput.getAdapter ().getCount () - 1);
                bottomArrowNewContent.setVisibility(View.GONE);
                btnScrollDownArrow.setVisibility (View.GONE);
            } else if (v.equals(svgSearchUp)) {
                searchUp ();
            } else if (v.equals(svgSearchDown)) {
                searchDown ();
            } else if (v == svgSearchDelete) {
                searchInput.setText ("");
                svgSearchDelete.setVisibility (View.GONE);
            } else if (v.equals(btnSearchCancel)) {
                // Cancel acts only in search mode. It restores the name header and the input bar
                // and clears the search text and result count.
                if(isSearchMode) {
                    searchBottomLayout.setVisibility (View.GONE);
                    layoutTopSubSearchLayout.setVisibility(View.GONE);
                    layoutTopSubNameLayout.setVisibility(View.VISIBLE);
                    bottomBar.setVisibility(View.VISIBLE);
                    emoticonLayout.setVisibility(View.GONE);
                    isSearchMode = false;
                    talkAdapter.SearchEnd();
                    resultCount.setText("");
                    searchInput.setText("");
                }
            }
            else if (v == btnEmoticonPreviewClose || v == emoticonPreviewLayout) {
                if(emoticonPreviewLayout.isShown()) {
                    tvEmoticonPreview.setText("");
                    emoticonPreviewLayout.setVisibility(View.GONE);
                }

                setSendButtonFocussed();
            } else if (v == svgAlbumIcon || v == tvAttachAlbumTitle) {

                attachFilesLayout.setVisibility(View.GONE);
                // setWaitForResult is called before the album and video pickers. The camera and
                // file browser branches do not call it.
                MessengerActivity.setWaitForResult();
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

                mediaLauncher.launch(intent);
            } else if (v == svgVideoIcon || v == tvAttachVideoTitle) {

                attachFilesLayout.setVisibility(View.GONE);
                MessengerActivity.setWaitForResult();
                Intent intent = new Intent();
                intent.setType("video/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);

                videoLauncher.launch(intent);
            } else if (v == svgCameraIcon || v == tvAttachCameraTitle) {

                attachFilesLayout.setVisibility(View.GONE);
                // Only requests the CAMERA permission with request code 99. No camera intent is
                // launched in this branch.
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, 99);
            } else if (v == svgFolderIcon || v == tvAttachFolderTitle) {
                attachFilesLayout.setVisibility(View.GONE);

                Intent intent = new Intent(getApplicationContext(), FileBrowser.class);
                fileBrowserLauncher.launch(intent);
            } else if (v == btnOriginalRoomNameSettingOk) {
                Intent intent = new Intent(getApplicationContext(), TalkRoomName.class);
                intent.putExtra("RoomId", roomId);
                // Opens TalkRoomName with the room id and a "type" extra of 1. The roomName menu
                // entry opens the same screen without that extra.
                intent.putExtra("type", 1);
                startActivity(intent);
            } else if (v == svgRoomTitleClose) {
                originalRoomNamePopupTopLayout.setVisibility(View.GONE);
            } else if (v.equals(return_to_reply)) {
                return_to_reply.setVisibility(View.GONE);

                // The tag holds the string that setChatSelection uses to scroll back.
                setChatSelection ((String)return_to_reply.getTag ());
            } else if (v.equals(btnImportant)) {
                btnImportant.setSelected(!btnImportant.isSelected());
            } else if (v.equals (btnPttIcon)) {
                showHidePttView (!btnPttIcon.isSelected());
            } else if (v.equals (btnPttSpeak)) {
                onPttSpeakSelected(!btnPttSpeak.isSelected());
            }
        } catch (Exception ex) {
            Log.e("TalkWindowTAG", ex.getMessage(), ex);
        }
    }
    /**
     * Handles choices from the options popup. Any id not matched here goes to the base class.
     */
    public void onMenuSelected(String menuId) {

        if(menuId.equals("background")){
            Intent popupIntent = new Intent(this, BackgroundDialog.class);
            popupIntent.putExtra("ROOMID", roomId);
            popupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(popupIntent);
        }
        else if(menuId.equals("album")){
            Intent popupIntent = new Intent(this, AlbumDialog.class);
            popupIntent.putExtra("ROOMID", roomId);
            popupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(popupIntent);
        }
        else if(menuId.equals("member")){
            Intent dialogMembersIntent = new Intent(this, GroupUserDialogHit.class);
            dialogMembersIntent.putExtra("RoomId", roomId);
            dialogMembersIntent.putExtra("UserIds", userIds);
            dialogMembersIntent.putExtra("UserNames", userNames);
            dialogMembersIntent.putExtra("isDeleteRoom", isDeleteRoom);

            memberPopup.launch(dialogMembersIntent);
        }
        else if(menuId.equals("addUser")){
            hideKeyboard();
            // The current room's members are stored in the static BaseDefine fields and also
            // passed in the bundle. The picker is started through the search launcher.
            BaseDefine.currentRoomUserId = userIds;
            BaseDefine.currentRoomUserName = userNames;
            BaseDefine.currentRoomId = roomId;
            Bundle b = new Bundle();
            b.putString("type", "chat");
            b.putString("userIds", userIds);
            b.putString("userNames", userNames);
            b.putBoolean("isDeleteRoom", isDeleteRoom);
            b.putString("result", this.getString(R.string.add));
            Intent goOrgWindow = new Intent(this, OrgUserRegisterActivity.class);

            goOrgWindow.putExtras(b);

            search.launch (goOrgWindow);
        }
        else if(menuId.equals("roomName")){
            hideKeyboard();
            Intent roomNameIntent = new Intent(this, TalkRoomName.class);
            roomNameIntent.putExtra("RoomId", roomId);
            startActivity(roomNameIntent);
        }
        else if(menuId.equals("bookmark")){
            hideKeyboard();
            Intent bookIntent = new Intent(this, TalkBookmarkView.class);
            bookIntent.putExtra("RoomId", roomId);
            startActivity(bookIntent);
        }
        else if(menuId.equals("out")){
            // A non-student leaving a one-to-one room with a student opponent first sees a warning
            // dialog and then the shared leave sequence. Everyone else gets
            // CustomDeleteRoomDialog, whose answer arrives in onDeleteRoomResult.
            if(!imStudent && !roomId.startsWith("GROUP_")&& isStudent(oponentId)) {
                ConfirmDialog dialog = new ConfirmDialog(this,
                        "대화방 나가기를 선택할 경우 대화 내용이 저장되지 않고 모두 삭제 됩니다.\n" +
                                "상담내역으로 저장하시려면 [메뉴]에서 [상담내역 저장 후 나가기]를 선택해주세요.\n" +
                                "대화방을 나가시겠습니까?", "대화방나가기", "취소", new ConfirmDialog.OnConfirmDialogListener() {
                    @Override
                    public void OnConfirmResult(boolean confirmed) {
                        if (confirmed) {
                            Database.instance().deleteChatBysRoomId(roomId);
                            Database.instance().deleteChatRoomById(roomId);

                            sendChat("[ROOM_CLOSE]", null, null);

                            if (roomId.startsWith("GROUP_") == true) {
                                String sHistory = StringUtil.getNowDateTime();
                                String sRegId = BaseDefine.getMyId() + "_" + sHistory;

                                sendBroadcastChat(sRegId, roomId, userIds, userNames, "[ROOM_OUT]", sHistory, originalRoomName);
                            }

                            deleteAllChat();
                            hideKeyboard();

                            isSearchMode = false;
                            talkAdapter.SearchEnd();

                            finish();
                        }
                    }
                });
                dialog.show();
            }
            else{
                hideKeyboard();
                CustomDeleteRoomDialog dialog = new CustomDeleteRoomDialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen, this);
                dialog.show();
            }
        }
        else if(menuId.equals("counsel")) {
            openSendCounsel();
        }
        else if(menuId.equals("refresh")) {
            // The indicator is placed over talkOutputParent. The request is the tab-separated line
            // "GetChatList", a fresh UUID and the room id, and onMessage stops the indicator when
            // MSG_REFRESH_COMPLETE arrives.
            startIndicator((RelativeLayout) (findViewById(R.id.talkOutputParent)));
            String key = BaseDefine.getUniqueUUID();
            AtTalkService.getInstance().send("GetChatList\t" + key + "\t" + roomId);
        }
        else {
            super.onMenuSelected(menuId);
        }
    }
    /**
     * Needs a room with at least two ids. My id always goes out as profId: "me,stud" gives profId
     * me and studId stud, and "stud,me" also gives profId me. The result is handled in
     * SendCounselLauncher.
     */
    protected void openSendCounsel(){
        hideKeyboard();
        Intent goCounselIntent = new Intent(this, SendCounsel.class);
        goCounselIntent.putExtra("channelCode", roomId);
        String[] uids = userIds.split(",");
        if(uids[0].equals(BaseDefine.getMyId())) {
            goCounselIntent.putExtra("profId", uids[0]);
            goCounselIntent.putExtra("studId", uids[1]);
        }
        else{
            goCounselIntent.putExtra("profId", uids[1]);
            goCounselIntent.putExtra("studId", uids[0]);
        }
        SendCounselLauncher.launch(goCounselIntent);
    }
    boolean isProfessor(String userId){
        OrgUser user = OrgManager.getInstance().getUser(userId);
        if(user != null){
            String[] splits = user.name.split("#");
            if(splits.length > 11){
                if(splits[11].equals("2")){
                    return true;
                }
            }
        }
        else if(!imStudent && !roomId.startsWith("GROUP_")){
            String[] uids = userIds.split(",");
            // Picks the id that is not mine and reads uids[1], so the room must list at least two
            // ids.
            String sendId = uids[0].equals(BaseDefine.getMyId()) ? uids[1] : uids[0];
            binder.sendMessageToService(MessageDefine.MSG_SEND, "USER_DETAIL" + "\t" + sendId, 0, 0);
        }
        return false;
    }
    /**
     * Mirrors isProfessor but tests for "1" in field 11, with the same USER_DETAIL request for an
     * unknown user.
     */
    boolean isStudent(String userId){
        OrgUser user = OrgManager.getInstance().getUser(userId);
        if(user != null){
            String[] splits = user.name.split("#");
            if(splits.length > 11){
                if(splits[11].equals("1")){
                    return true;
                }
            }
        }
        else if(!imStudent && !roomId.startsWith("GROUP_")){
            String[] uids = userIds.split(",");
            String sendId = uids[0].equals(BaseDefine.getMyId()) ? uids[1] : uids[0];
            binder.sendMessageToService(MessageDefine.MSG_SEND, "USER_DETAIL" + "\t" + sendId, 0, 0);
        }
        return false;
    }

    @Override
    public void onDeleteRoomResult(boolean isOutRoom) {
        if(isOutRoom){
            Database.instance().deleteChatBysRoomId(roomId);
            Database.instance().deleteChatRoomById(roomId);

            sendChat("[ROOM_CLOSE]", null, null);

            if (roomId.startsWith("GROUP_") == true) {
                String sHistory = StringUtil.getNowDateTime();
                String sRegId = BaseDefine.getMyId() + "_" + sHistory;

                sendBroadcastChat(sRegId, roomId, userIds, userNames, "[ROOM_OUT]", sHistory, originalRoomName);
            }

            deleteAllChat();

            finish();
        }
    }
    /**
     * The base class handles every message first. On refresh completion the list is cleared,
     * reloaded from the database and redrawn, and the indicator started by the refresh menu entry
     * is stopped.
     */
    public void onMessage(Message msg){
        super.onMessage(msg);
        if(msg.what == MessageDefine.MSG_REFRESH_COMPLETE){
            itemData.clear();
            resetChatData();
            talkAdapter.notifyDataSetChanged();
            stopIndicator();
        }
    }
}
