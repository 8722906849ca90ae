package kr.co.zalsania.attalk.talk;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.base.util.StringUtil;
import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.resource.control.FileImageView;
import kr.co.zalsania.attalk.resource.dialog.ConfirmDialog;
import kr.co.zalsania.attalk.resource.popupmenu.ZalsaniaPopupMenu;
import kr.co.zalsania.attalk.resource.popupmenu.ZalsaniaPopupMenuListener;
import kr.co.zalsania.attalk.service.MessageDefine;
import kr.co.zalsania.attalk.service.binder.MessengerActivityWithServiceBinder;
import kr.co.zalsania.attalk.service.binder.ServiceBinder;
import kr.co.zalsania.attalk.talk.transfer.TransferSelectView;

/**
 * Chat room screen. itemData is the list the adapter shows, and long-pressing a message opens a
 * popup menu of actions.
 */
public class TalkWindow extends MessengerActivityWithServiceBinder
        implements PttTalkingThread.OnPttRecordListener,
        View.OnClickListener,
        AbsListView.OnScrollListener,
        TalkData.OnUploadCompleteListener,
        CustomDeleteRoomDialog.OnDeleteRoomResult,
        ZalsaniaPopupMenuListener
{
    /**
     * Static, so one listener is shared by every open room. When it is set, each message's menu
     * gets one extra item keyed by its getMenuId().
     */
    public static TalkNoteEventListener contentEventListener = null;

    protected boolean isSearchMode = false;

    protected EditText searchInput;

    public String roomId;
    public String userIds;
    public String userNames;

    public ListView chatOutput;

    protected ArrayList<TalkData> itemData;

    protected TalkAdapter talkAdapter = null;

    /**
     * Position of the latest ACTION_DOWN on the chat list, taken before any long click on that
     * touch.
     */
    protected float touchX;
    protected float touchY;

    /**
     * Set to true on every long click on a list item.
     */
    protected boolean isLinkLongClick = false;

    protected HashMap<String, String> readCompleteMap;;

    protected String CONXTEXT_MENU_DELETE_CHAT = null;

    protected Handler noteHandler;

    public Handler uploadHandler;

    protected Timer dateViewTimer;


    /**
     * Each cleanup step is wrapped in its own try block, so a failure in adapter cleanup still
     * lets the room info update and super.onDestroy() run.
     */
    @Override
    public void onDestroy() {
        FileImageView.clearCache();

        String[] params6 = {"", BaseDefine.getMyId(), roomId};
        ServiceBinder.sendMessageToViews(MessageDefine.MSG_USER_ACTION, params6, 13, 0);

        // The PTT thread is a shared instance. Clearing its adapter and listener leaves it holding
        // nothing from this closed window.
        PttTalkingThread.getInstance().setAdapter(null);
        PttTalkingThread.getInstance().setOnPttRecordListener(null);

        if (dateViewTimer != null) {
            dateViewTimer.cancel();
            // Nulled after cancel so that a later null check skips the timer.
            dateViewTimer = null;
        }

        try {
            Log.d("TalkWindowTAG", "[TalkWindow] onDestroy");
            if (talkAdapter != null) {
                talkAdapter.memoryClear();
            }
        } catch (Exception e1) {
            Log.e("TalkWindowTAG", "onDestroy1", e1);
        }

        try {
            // Room info is broadcast only for a real room. A null or empty roomId sends nothing.
            if (roomId != null && !roomId.equals("")) {
                String[] roomInfoParams = {roomId, userIds, userNames};
                ServiceBinder.sendMessageToViews(MessageDefine.MSG_UPDATE_ROOMINFO, roomInfoParams, 0, 0);
            }
        } catch (Exception e1) {
            Log.e("TalkWindowTAG", "onDestroy2", e1);
        }

        unregisterReceiver(powerOnReceiver);

        super.onDestroy();
    }

    /**
     * Returns null outside search mode or before the search box exists. It can return an empty
     * string while the box is empty.
     */
    public String getSearchKey() {
        if (isSearchMode && searchInput != null) {
            return searchInput.getText().toString();
        }

        return null;
    }

    /**
     * Requires binder to be set. For userIds "a,b" the message is "USERINFO\ta\tb". String.split
     * drops trailing empty entries, so "a,b," sends the same message.
     */
    public void requestUserInfos() {
        if (userIds == null)
            return;

        String[] ids = userIds.split(",");
        String msg = "USERINFO";
        for (int i = 0; i < ids.length; i++) {
            msg = msg + "\t" + ids[i];
        }

        Log.d("TalkWindowTAG", "SendMessage to " + binder + ", " + msg);
        binder.sendMessageToService(MessageDefine.MSG_SEND, msg, 0, 0);
    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();

        // Marks the room read up to the current time once the service is connected.
        if (roomId != null) {
            processIAmReadComplete(StringUtil.getNowDateTime());
        }
    }

    /**
     * Requires userIds to be non-null. itemData becomes a fresh empty list that the adapter
     * shares, so later changes to itemData are what the list shows.
     */
    protected void MakeBtn() {
        chatOutput = (ListView) findViewById(R.id.chatView);
        itemData = new ArrayList<TalkData>();

        talkAdapter = new TalkAdapter(this, itemData, uploadHandler, chatOutput, this, binder, chatOutput, readCompleteMap, userIds.split(","));
        PttTalkingThread.getInstance().setAdapter(talkAdapter);
        chatOutput.setAdapter(talkAdapter);
        chatOutput.setOnItemClickListener(talkAdapter);
        chatOutput.setDivider(null);
        chatOutput.setSelector(R.drawable.no_list_selector);
        // NORMAL mode scrolls to new items only when the list is already showing its last row.
        chatOutput.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);

        chatOutput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchX = event.getX();
                    touchY = event.getY();

                    Log.d("LongTouchChat", touchX + "/" + touchY);
                }

                // Returning false leaves click, long click and scroll handling to the list itself.
                return false;
            }
        });

        chatOutput.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, final int position, long id) {
                Log.d("TalkWindowTAG", "[TalkWindow] onItemLongClick v getId:" + v.getId());
                isLinkLongClick = true;
                hideKeyboard();

                final ZalsaniaPopupMenu popupMenu = ZalsaniaPopupMenu.CreatePopupMenu(TalkWindow.this,
                        new ZalsaniaPopupMenuListener() {
                            @Override
                            public void onMenuSelected(String key) {
                                if (key.equals("delete")) {
                                    // 한 행을 삭제

                                    if (itemData.size() <= position || position < 0)
                                        return;

                                    // Column 6 of the stored row holds the content used to detect
                                    // an attachment. If no row exists, nothing happens.
                                    ArrayList<ArrayList<String>> chatData = Database.instance().selectChatData(itemData.get(position).chatId);
                                    final String chatId = itemData.get(position).chatId;
                                    if (chatData.size() < 1)
                                        return;
                                    final String talkContent = chatData.get(0).get(6);
                                    ConfirmDialog confirmDialog = new ConfirmDialog(TalkWindow.this, "\uc0ad\uc81c\ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?", new ConfirmDialog.OnConfirmDialogListener() {
                                        @Override
                                        public void OnConfirmResult(boolean isOKButton) {
                                            if (isOKButton) {
                                                // For attachments the local file is removed as well.
                                                // The result of delete() is ignored, and the log
                                                // shows whether the file still exists.
                                                if (talkContent.startsWith("ATTACH://")) {
                                                    File toDeleteFile = TalkData.getFile(chatId, talkContent, roomId);
                                                    toDeleteFile.delete();
                                                    Log.d("Action", "\uc0ad\uc81c\ud568 : " + toDeleteFile.exists());
                                                }

                                                Database.instance().deleteChatBysChatId(chatId);
                                                // Emptied before resetChatData() so the deleted row
                                                // is no longer in the shown list.
                                                itemData.clear();
                                                resetChatData();
                                            }
                                        }
                                    });

                                    confirmDialog.show();
                                }
                                if (key.equals("deleteAll")) {
                                    deleteMessageRoom(itemData.get(position));
                                } else if (key.equals("copy")) {
                                    // 채팅 복사

                                    if (itemData.size() <= position || position < 0)
                                        return;

                                    ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                                    ClipData clip = ClipData.newPlainText("talk", itemData.get(position).talkContent);
                                    clipboard.setPrimaryClip(clip);

                                    kr.co.zalsania.attalk.resource.control.Toast.show("\ubcf5\uc0ac\ub418\uc5c8\uc2b5\ub2c8\ub2e4", TalkWindow.this);
                                } else if (key.equals("reply")) {
                                    //답글
                                    Database.instance().selectChatData(itemData.get(position).chatId);
                                    showReply(itemData.get(position), true);
                                } else if (key.equals("transper")) {
                                    //image 다중 전달
                                    Intent intent = new Intent(TalkWindow.this, TransferSelectView.class);
                                    intent.putExtra("chatId", itemData.get(position).chatId);
                                    intent.putExtra("talkContent", itemData.get(position).talkContent);
                                    intent.putExtra("roomId", roomId);
                                    startActivity(intent);

                                } else if (key.equals("transperOne")) {
                                    //select된 image 단일 전달
                                    if (talkAdapter.currentDownImageInfo != null) {
                                        Intent intent = new Intent(TalkWindow.this, TransferSelectView.class);
                                        intent.putExtra("chatId", itemData.get(position).chatId);
                                        intent.putExtra("talkContent", itemData.get(position).talkContent);
                                        intent.putExtra("roomId", roomId);
                                        intent.putExtra("fileName", talkAdapter.currentDownImageInfo.fileName);
                                        startActivity(intent);
                                    }
                                } else if (contentEventListener != null && key.equals(contentEventListener.getMenuId())) {
                                    // Type 0 opens a stored content file when one exists,
                                    // otherwise it hands the raw content to the listener. Any
                                    // other type is downloaded through noteHandler.
                                    if (itemData.get(position).dataType == 0) {
                                        File contentFile = Database.instance().selectPolaris('C', itemData.get(position).chatId);
                                        if (contentFile != null)
                                            contentEventListener.openDocument(contentFile, TalkWindow.this, itemData.get(position).chatId, roomId);
                                        else
                                            contentEventListener.onLongClickMessage(itemData.get(position).talkContent, itemData.get(position).getAttachDirectory(), 'C', itemData.get(position).chatId, roomId);
                                    } else {
                                        talkAdapter.download(position, noteHandler);
                                    }
                                }
                            }
                        });

                Log.d("AtSmart", "TalkWindow longclick content:" + itemData.get(position).talkContent);
                String talkContent = itemData.get(position).talkContent;
                // 다른 메뉴들은 숨긴다 삭제만 노출
                if (talkContent.equals(CONXTEXT_MENU_DELETE_CHAT)) {
                    popupMenu.addMenu("delete", getString(R.string.delete4me), false, false);
                    popupMenu.popupCenter(chatOutput);
                    return true;
                }

                popupMenu.addMenu("delete", getString(R.string.delete4me), false, false);
                // Delete-for-everyone is offered only on messages sent by this user.
                if(itemData.get(position).talkerId.equals(BaseDefine.getMyId()))
                {
                    popupMenu.addMenu("deleteAll", getString(R.string.delete4all), false, false);
                }
                if(BaseDefine.getCopyContent())
                {
                    // 채팅 복사
                    popupMenu.addMenu("copy", getString(R.string.copyText), false, false);
                }
                if(BaseDefine.getUseTalkContentReply())
                {
                    String content = itemData.get(position).talkContent;
                    popupMenu.addMenu("reply", getString(R.string.replyChat), false, false);
                }
                // 여러 이미지일 때는 다중 전달과 단일 전달 메뉴를 모두 보여준다
                if (talkContent.endsWith("multipleImages")) {
                    popupMenu.addMenu("transper", getString(R.string.multipleImageTransfer), false, false);
                    popupMenu.addMenu("transperOne", getString(R.string.individualImageTransfer), false, false);
                } else {
                    popupMenu.addMenu("transper", getString(R.string.transfer), false, false);
                }
                if (contentEventListener != null)
                    popupMenu.addMenu(contentEventListener.getMenuId(), contentEventListener.getMenuName(), false, false);

                popupMenu.popupCenter(chatOutput);
                return true;
            }
        });
    }

    protected void setContentView() {
        setContentView(R.layout.activity_talk);
    }
}
