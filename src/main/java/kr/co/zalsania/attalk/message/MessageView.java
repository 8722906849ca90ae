/*
 * Shows the user's received or sent messages from the local database, 30 rows per page, and keeps
 * that list in step with service events. Events registered in addFilters arrive in handleMessage.
 * Most of them set page back to 1 and call onSelectTab or reload, patch the in-memory list, or
 * rewrite the summary line above it. onSelectTab sets isReceive, and reload turns database rows
 * into MessageData objects for the adapter. Page 1 replaces the list and later pages append to it.
 * A long press puts the adapter into select mode, which back handling and menuSelected use for
 * bulk delete and read actions; those actions also send tab-separated text packets to the service.
 */
package kr.co.zalsania.attalk.message;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.resource.ResourceDefine;
import kr.co.zalsania.attalk.resource.control.Toast;
import kr.co.zalsania.attalk.resource.dialog.ConfirmDialog;
import kr.co.zalsania.attalk.resource.popupmenu.ZalsaniaPopupMenu;
import kr.co.zalsania.attalk.resource.popupmenu.ZalsaniaPopupMenuListener;
import kr.co.zalsania.attalk.service.MessageDefine;
import kr.co.zalsania.attalk.service.binder.ServiceBinder;
import kr.co.zalsania.attalk.service.binder.ServiceViewBase;

public class MessageView extends ServiceViewBase implements
        AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener {
    private final String TAG = "MessageView";
    /**
     * Page size passed to selectMessage together with page, so each reload asks for one block of
     * this many rows.
     */
    private static final int MESSAGE_LIST_COUNT = 30;
    protected TextView unreadNotify;
    private ListView listView;
    private MessageListAdapter listAdapter;
    private ArrayList<MessageData> messages;
    protected Button btnReceiveMessage;
    protected Button btnSendMessage;
    private ImageButton btn_send_message;
    /**
     * Null or empty both mean that no search is active, and every check below tests both. The
     * field starts as null, and onCreateView sets it to "".
     */
    private String searchKey = null;
    /**
     * One-based page number. On page 1, reload clears the list before filling it; a higher page
     * appends. It is raised by one for each MSG_ARRIVE_BOTTOM.
     */
    private int page;
    /**
     * True selects the inbox and false the sent box. reload also turns it into the "N"/"Y"
     * argument it passes to each MessageData.
     */
    private boolean isReceive = true;
    private TextView no_result;
    protected LinearLayout message_info;
    /**
     * Shared static instance. instance() creates it lazily, and onDestroyView clears it so the
     * next call builds a new fragment.
     */
    public static MessageView messageView;
    public static MessageView instance() {
        if (messageView == null)
            messageView = new MessageView();
        return messageView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if(messageView != null)
            messageView = null;
    }

    @Override
    protected void addFilters(ServiceBinder binder) {
        binder.addFilter(MessageDefine.MSG_SEND_MESSAGE);
        binder.addFilter(MessageDefine.MSG_SEARCH);
        binder.addFilter(MessageDefine.MSG_SEARCH_FINISH);
        binder.addFilter(MessageDefine.MSG_NEW_MESSAGE);
        binder.addFilter(MessageDefine.MSG_MESSAGE_READ);
        binder.addFilter(MessageDefine.MSG_LOGIN_COMPLETE);
        binder.addFilter(MessageDefine.MSG_MENU);
        binder.addFilter(MessageDefine.MSG_SEND_MESSAGE_COMPLETE);
        binder.addFilter(MessageDefine.MSG_BADGE_RESET);
        binder.addFilter(MessageDefine.MSG_MESSAGE_DELETE);
        binder.addFilter(MessageDefine.MSG_MESSAGE_DELETE_ALL);
    }

    @Override
    public void handleMessage(Message msg) {
        // The try block wraps every branch, so a bad obj cast or a null view is only logged and
        // super.handleMessage below still runs.
        try{
            if (msg.what == MessageDefine.MSG_SEND_MESSAGE) {
                // obj must be a String array with at least two entries; both are only logged, and
                // a shorter array throws into the catch.
                String[] data = (String[])msg.obj;
                // A sent message changes only the sent box, so the list is rebuilt from page 1
                // only while that box is shown.
                if(!isReceive) {
                    page = 1;
                    onSelectTab(isReceive);
                }
                Log.d(TAG, "SendMessage : " + data[0] + ", " + data[1]);
            } else if (msg.what == MessageDefine.MSG_SEND_MESSAGE_COMPLETE) {
                if(!isReceive) {
                    page = 1;
                    onSelectTab(isReceive);
                }
            } else if(msg.what == MessageDefine.MSG_SEARCH) {
                // Search events carry the target tab in arg1, and this view acts only on the
                // message tab.
                if(msg.arg1 == ResourceDefine.TAB_MESSAGE) {
                    search((String)msg.obj);
                }
            } else if(msg.what == MessageDefine.MSG_SEARCH_FINISH) {
                if(msg.arg1 == ResourceDefine.TAB_MESSAGE) {
                    page = 1;
                    searchKey = "";
                    Log.d("ReadMessage", "onSelectTab1 : " + isReceive);
                    onSelectTab(isReceive);
                }
            } else if(msg.what == MessageDefine.MSG_ARRIVE_BOTTOM) {
                // Reaching the bottom of the list loads the next block, and reload appends it
                // because page is now above 1.
                page += 1;
                Log.d("ReadMessage", "onSelectTab2 : " + isReceive);
                onSelectTab(isReceive);
            } else if(msg.what == MessageDefine.MSG_NEW_MESSAGE) {
                int count = Database.instance().getUnreadMessageCount();
                // Unlike MSG_BADGE_RESET, a zero count leaves the text empty here and does not
                // show the all-read string.
                String text = "";
                if (count > 0)
                    text = count + getContext().getString(R.string.notReadMessage);

                // search() enables unreadNotify while it shows search hit counts. The unread text
                // is written only when no search is active or the view is disabled, so it never
                // overwrites the hit counts.
                if (searchKey == null || searchKey.isEmpty() || unreadNotify.isEnabled() == false) {
                    unreadNotify.setEnabled(false);
                    unreadNotify.setText(text);
                }

                // New messages affect only the inbox, so the sent box is not reloaded.
                if(isReceive) {
                    page = 1;
                    Log.d("ReadMessage", "onSelectTab3 : " + isReceive);
                    onSelectTab(isReceive);
                }
            } else if(msg.what == MessageDefine.MSG_MESSAGE_READ) {
                Log.d("AtSmart", "[MessageView] MSG_MESSAGE_READ");
                String msgId = (String)msg.obj;
                // Finds the first message with this id. Only an unread entry (read null or "N") is
                // changed, and only then do the redraw and badge broadcast happen. An id that is
                // not loaded changes nothing.
                for(int i=0; i<messages.size(); i++) {
                    MessageData data = messages.get(i);
                    if(data.msgId.equals(msgId)) {
                        if(data.read == null || data.read.equals("N")) {
                            data.read = "Y";                                        /*데이터베이스에 업데이트 하지말고 리스트에서만 read 속성을 변경한다*/
                            listAdapter.notifyDataSetChanged();
                            ServiceBinder.sendMessageToViews(MessageDefine.MSG_BADGE_RESET, null, ResourceDefine.TAB_MESSAGE, 0);
                        }
                        break;
                    }
                }
            } else if(msg.what == MessageDefine.MSG_MESSAGE_DELETE) {
                Log.d("AtSmart", "[MessageView] MSG_MESSAGE_DELETE");
                String msgId = (String)msg.obj;
                // Removes only the first entry with this id. The redraw and badge broadcast run
                // even when no entry matched.
                for(int i=0; i<messages.size(); i++) {
                    MessageData data = messages.get(i);
                    if(data.msgId.equals(msgId)) {
                        messages.remove(i);
                        break;
                    }
                }
                listAdapter.notifyDataSetChanged();
                ServiceBinder.sendMessageToViews(MessageDefine.MSG_BADGE_RESET, null, ResourceDefine.TAB_MESSAGE, 0);
            } else if(msg.what == MessageDefine.MSG_MESSAGE_DELETE_ALL) {
                Log.d("AtSmart", "[MessageView] MSG_MESSAGE_DELETE_ALL");
                page = 1;
                onSelectTab(isReceive);
            }else if(msg.what == MessageDefine.MSG_LOGIN_COMPLETE) {
                Log.d("AtSmart", "[MessageView] MSG_LOGIN_COMPLETE");
                // Always switches to the inbox after login, without resetting page.
                onSelectTab(true);
            } else if (msg.what == MessageDefine.MSG_MENU) {
                if(msg.arg1 == ResourceDefine.TAB_MESSAGE) {
                    View v = (View)msg.obj;
                    // The popup has one "deleteAll" item, and its confirmation prompt is picked
                    // from the current box.
                    ZalsaniaPopupMenu popupMenu = ZalsaniaPopupMenu.CreatePopupMenu(getContext(), new ZalsaniaPopupMenuListener() {
                        @Override
                        public void onMenuSelected(String command) {
                            if (command.equals("deleteAll")) {
                                String cmd = isReceive?"수신함의 모든 쪽지를 삭제하겠습니까?":"발신함의 모든 쪽지를 삭제하겠습니까?";
                                new ConfirmDialog(getContext(), cmd 
                                
                                
                                , 
                                        new ConfirmDialog.OnConfirmDialogListener() {
                                            @Override
                                            public void OnConfirmResult(boolean isOnclick) {
                                                if (isOnclick == true) {
                                                    // Passes true when the sent box is shown. Only a
                                                    // successful delete reloads from page 1, shows a
                                                    // toast and rebroadcasts the badge; a false result
                                                    // leaves the list as it is.
                                                    if (Database.instance().deleteAllMessage(isReceive == false)) {
                                                        page = 1;
                                                        reload();

                                                        Toast.show("삭제되었습니다.", BaseDefine.MainActivity); 
                                                        ServiceBinder.sendMessageToViews(MessageDefine.MSG_BADGE_RESET, null, ResourceDefine.TAB_MESSAGE, 0);
                                                    }
                                                }
                                            }
                                        }).show();
                            }
                        }
                    });

                    popupMenu.addMenu("deleteAll", "전체삭제");
                    popupMenu.popup(v);
                }
            } else if(msg.what == MessageDefine.MSG_BADGE_RESET) {
                // Same summary rule as MSG_NEW_MESSAGE, except that a zero count shows the
                // all-read string.
                int count = Database.instance().getUnreadMessageCount();
                String text = "";
                if (count > 0)
                    text = count + getContext().getString(R.string.notReadMessage);
                else
                    text = getContext().getString(R.string.allReadMessage);

                if (searchKey == null || searchKey.isEmpty() || unreadNotify.isEnabled() == false) {
                    unreadNotify.setEnabled(false);
                    unreadNotify.setText(text);
                }
            }
        }catch(Exception e){
            Log.e(TAG, "handleMessage", e);
        }

        // Runs for every message, after this class's handling and even after an exception was
        // caught.
        super.handleMessage(msg);
    }

    /**
     * An empty or null key restores the unread summary and disables unreadNotify. A non-empty key
     * enables it and shows hit counts. Either way the adapter gets the key and the current box is
     * reloaded from page 1.
     */
    public void search(String key) {
        searchKey = key;

        if (searchKey == null || searchKey.isEmpty()) {
            int count = Database.instance().getUnreadMessageCount();
            String text = "";
            if (count > 0)
                text = count + getContext().getString(R.string.notReadMessage);
            else
                text = getContext().getString(R.string.allReadMessage);

            unreadNotify.setEnabled(false);
            unreadNotify.setText(text);
        } else {
            unreadNotify.setEnabled(true);

            // Index 0 is used as the inbox count and index 1 as the sent-box count, so the result
            // needs at least two entries.
            Integer[] count = Database.instance().searchCount(searchKey);
            String text = "수신함 " + count[0] + "개, 발신함 " + count[1] + "개 검색됨";
            unreadNotify.setText(text);
        }

        listAdapter.setSearchKey(searchKey);

        page = 1;
        Log.d("ReadMessage", "onSelectTab5 : " + isReceive);
        onSelectTab(isReceive);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each call builds a new list, adapter and views, with no search key and the first page.
        super.onCreateView(inflater, container, savedInstanceState);
        searchKey = "";
        page = 1;

        View view = inflater.inflate(R.layout.fragment_messagelist, null);
        no_result = (TextView)view.findViewById(R.id.no_result);

        btn_send_message = (ImageButton) view.findViewById(R.id.btn_send_message);
        btn_send_message.setOnClickListener(this);

        btnReceiveMessage = (Button) view.findViewById(R.id.btnReceiveMessage);
        btnSendMessage = (Button) view.findViewById(R.id.btnSendMessage);
        btnReceiveMessage.setSelected(true);                            /*기본은 수신으로 지정*/

        btnReceiveMessage.setTypeface(null, Typeface.BOLD);
        btnSendMessage.setTypeface(null, Typeface.NORMAL);

        btnReceiveMessage.setOnClickListener(this);
        btnSendMessage.setOnClickListener(this);

        unreadNotify = (TextView)view.findViewById(R.id.unreadNotify);
        message_info = (LinearLayout) view.findViewById(R.id.message_info);
        messages = new ArrayList<MessageData>();
        // The adapter holds this same list object, so reload and the delete paths change it in
        // place and call notifyDataSetChanged; assigning a new list would leave the adapter on the
        // old one.
        listAdapter = new MessageListAdapter(getContext(), R.layout.list_item_message, messages, m_Handler);

        listView = (ListView)view.findViewById(R.id.messageList);

        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        // Sets the first summary line, with unreadNotify disabled to mark that no search counts
        // are shown.
        int count = Database.instance().getUnreadMessageCount();
        String text = "";
        if(count>0)
            text = count + getContext().getString(R.string.notReadMessage);
        else
            text = getContext().getString(R.string.allReadMessage);

        unreadNotify.setEnabled(false);
        unreadNotify.setText(text);

        Log.d("ReadMessage", "onCreateView");

        // When broadcast messaging is on, the compose button is hidden.
        if(BaseDefine.getUseBroadcastMessage()){
            Log.d("AtSmart", "MessageView denied write button");
            btn_send_message.setVisibility(View.GONE);
        }else{
            Log.d("AtSmart", "MessageView allowed write button");
        }
        
        return view;
    }

    @Override
    public void onClick(View v) {
        // The selected state and bold typeface mark the active box. message_info is shown only for
        // the inbox, and each switch reloads from page 1.
        if(v == btnReceiveMessage) {
            btnReceiveMessage.setSelected(true);
            btnSendMessage.setSelected(false);

            btnReceiveMessage.setTypeface(null, Typeface.BOLD);
            btnSendMessage.setTypeface(null, Typeface.NORMAL);
            message_info.setVisibility(View.VISIBLE);

            page = 1;
            onSelectTab(true);
        } else if(v == btnSendMessage) {
            btnSendMessage.setSelected(true);
            btnReceiveMessage.setSelected(false);
            btnReceiveMessage.setTypeface(null, Typeface.NORMAL);
            btnSendMessage.setTypeface(null, Typeface.BOLD);
            message_info.setVisibility(View.GONE);

            page = 1;
            onSelectTab(false);
        } else if(v.equals(btn_send_message)) {
            Intent intent = new Intent(getActivity(), SendMessageView.class);
            startActivity(intent);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();

    
        // An empty own id skips the reload. Otherwise the list is reloaded with the current box,
        // search key and page.
        if(BaseDefine.getMyId().isEmpty()) {
            return;
        }
        
        reload();
    }

    protected void onSelectTab(boolean receive) {
        // With no own id, nothing changes, not even isReceive.
        if(BaseDefine.getMyId().isEmpty()) {
            return;
        }

        isReceive = receive;
        reload();
    }

    public void reload() {
        Log.d("AtSmart", "[MessageView] reload selectMessage : " + isReceive + ", " + searchKey + ", " + page + ", " + MESSAGE_LIST_COUNT);

        // Each row is a list of strings read by column index below.
        ArrayList<ArrayList<String>> datas = Database.instance().selectMessage(isReceive, searchKey, page, MESSAGE_LIST_COUNT, true);
        // Page 1 means a full rebuild, so earlier rows are dropped before the new ones are added.
        if (page == 1 && messages != null)
            messages.clear();

        // The no-result text appears only when the first page is empty while a search key is set;
        // an empty box without a search shows nothing.
        if (datas.size() == 0 && page <= 1) {
            if (searchKey == null || searchKey.isEmpty())
                no_result.setVisibility(View.GONE);
            else
                no_result.setVisibility(View.VISIBLE);
        } else {
            no_result.setVisibility(View.GONE);
        }

        Log.d("AtSmart", "[MessageView] reload Count : " + datas.size());
        for (int i = 0; i < datas.size(); i++) {
            ArrayList<String> data = datas.get(i);
            // Column 0 is the message id, 5 the message text and 8 a marker that is checked below
            // for the unread-collection value.
            String msgId = data.get(0);
            String msg = data.get(5);
            String coloect = data.get(8);
            Log.d("AtSmart", "[MessageView] reload msgId:" + msgId + ", subject:" + msg + ", content:" + coloect);

            // With MESSAGE_VERSION "2", each span from the last "/FILE:" to the last "/" becomes a
            // newline until no "/FILE:" is left. For example, "hi/FILE:a.txt/" has start 2 and end
            // 13, so "/FILE:a.txt/" is replaced and "hi\n" remains.
            if(BaseDefine.getSharedPrefString("MESSAGE_VERSION")!=null) {
                if(BaseDefine.getSharedPrefString("MESSAGE_VERSION").equals("2")) {
                    while(msg.indexOf("/FILE:")>=0) {
                        int start = msg.lastIndexOf("/FILE:");
                        int end = msg.lastIndexOf("/");
                        String delStr = msg.substring(start, end+1);
                        msg = msg.replace(delStr, "\n");
                    }
                }
            }

            // Shortens the preview to 30 characters plus "...", so a 45-character text becomes 33
            // characters long.
            if(msg.length() > 30)
                msg = msg.substring(0, 30) + "...";

            String coloectFlag = "N";
            // A row marked "[COLOECT_UNREAD]" shows a fixed resource string instead of its text
            // and is flagged "Y".
            if(coloect.equals("[COLOECT_UNREAD]")) {
                msg = getString(R.string.message_collect_unread_msg);
                coloectFlag = "Y";
            }

            // The arguments are taken by position from the row's columns, so their order must
            // match the MessageData constructor.
            messages.add(new MessageData(msgId, msg, data.get(1), data.get(2), data.get(4), data.get(7), data.get(6), data.get(9), coloect, isReceive?"N":"Y", data.get(10), coloectFlag));
        }

        // The adapter is reset only when the list was rebuilt, not when a page was appended.
        if (page == 1)
            listAdapter.reset();



        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
        Log.d("SelectedMessageList", "onItemClick : " + listAdapter.isSelectMode);

        // In select mode a tap changes the selection instead of opening the message.
        if (listAdapter.isSelectMode) {
            listAdapter.addSelection(listAdapter.getItem(position), true);
            return;
        }

        MessageData msg = (MessageData)listView.getItemAtPosition(position);
        // Items whose coloect is "Y" do not open a detail screen.
        if(msg.coloect.equals("Y")) {
            return;
        }

        // The detail screen finds the message by the "msgId" extra.
        Intent intent = new Intent(getActivity(), MessageDetailView.class);
        intent.putExtra("msgId", msg.msgId);

        Log.d("MessageView", "startMsg : " + msg.msgId);

        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> listView, View view, int position, long id) {
        // A long press enters select mode. Returning true consumes the event, so onItemClick does
        // not also run for it.
        listAdapter.isSelectMode = true;
        listAdapter.addSelection(listAdapter.getItem(position), false);
        return true;
    }


    @Override
    public boolean onBackPressedDispatcher() {
        // Back leaves select mode and is consumed; false lets the default back handling run.
        if (listAdapter.isSelectMode) {
            listAdapter.isSelectMode = false;
            listAdapter.clearSelection();
            return true;
        } else
            return false;
    }


    public boolean isSelectMode() {
        return listAdapter.isSelectMode;
    }

    /**
     * Handles the bulk commands for the list; the delete commands act only after the user confirms
     * in a dialog.
     */
    public void menuSelected(String command) {
        if (command.equals("finishSelection")) {
            listAdapter.isSelectMode = false;
            listAdapter.clearSelection();
        } else if (command.equals("deleteSelect")) {
            // An empty selection shows a toast and returns before any dialog opens.
            if (listAdapter.selectedList.size() == 0) {
                android.widget.Toast.makeText(getActivity(), getString(R.string.no_selected_item), android.widget.Toast.LENGTH_SHORT).show();
                return;
            }

            new ConfirmDialog(getActivity(), getString(R.string.delete_selection_q), new ConfirmDialog.OnConfirmDialogListener() {
                @Override
                public void OnConfirmResult(boolean isOnclick) {
                    if (isOnclick) {
                        // Each selected message is deleted from the database. Only on success is
                        // it removed from the list. An unread inbox message also sends a badge
                        // decrement of 1 and a delete packet when push badges are on.
                        for (int i = 0; i < listAdapter.selectedList.size(); i++) {
                            MessageData data = listAdapter.selectedList.get(i);
                            if (Database.instance().deleteMessage(data.msgId)) {
                                if(BaseDefine.getUsePushBadge() && isReceive && !"Y".equals(data.read)) { 
                                    sendBadgeReadCountToServer(1);
                                    sendDeleteMessageInfo(data.msgId);
                                }
                                    
                                messages.remove(data);
                            }
                        }
                        listAdapter.isSelectMode = false;
                        listAdapter.notifyDataSetChanged();

                        ServiceBinder.sendMessageToViews(MessageDefine.MSG_BADGE_RESET, null, ResourceDefine.TAB_MESSAGE, 0);
                    }
                }
            }).show();
        } else if (command.equals("deleteAll")) {
            new ConfirmDialog(getActivity(), getString(R.string.delete_all_q), new ConfirmDialog.OnConfirmDialogListener() {
                @Override
                public void OnConfirmResult(boolean isOnclick) {
                    if (isOnclick) {
                        // The unread count and the delete-all packet are taken from the database
                        // before deleteAllMessage below, because after that delete the count and
                        // rows they read would be gone.
                        if(BaseDefine.getUsePushBadge() && isReceive){
                            int count = Database.instance().getUnreadMessageCount();
                            if(count>0) {
                                sendBadgeReadCountToServer(count);
                                sendAllDeleteMessageInfo();
                            }
                        }

                        // The list is cleared only when the database delete succeeded, but select
                        // mode ends and the badge is rebroadcast either way.
                        if (Database.instance().deleteAllMessage(isReceive == false))
                            messages.clear();

                        
                        
                        listAdapter.isSelectMode = false;
                        listAdapter.notifyDataSetChanged();

                        ServiceBinder.sendMessageToViews(MessageDefine.MSG_BADGE_RESET, null, ResourceDefine.TAB_MESSAGE, 0);
                    }

                    
                }
            }).show();
        } else if (command.equals("readAll")) {
            // Covers only the messages loaded into the list so far. Each unread one is marked read
            // in the database and in memory, and a read notice goes to its sender.
            for (int i = 0; i < messages.size(); i++) {
                if(!"Y".equals(messages.get(i).read)) {
                    Database.instance().updateMessageRead(messages.get(i).msgId);
                    messages.get(i).read = "Y";
                    // Send message read complete to server
                    SendMessageReadComplete(messages.get(i).msgId, messages.get(i).senderId, binder);
                }
            }

            listAdapter.notifyDataSetChanged();
            ServiceBinder.sendMessageToViews(MessageDefine.MSG_BADGE_RESET, null, ResourceDefine.TAB_MESSAGE, 0);
        }
    }

    /**
     * Builds "MESSAGE_READ", sender id, own id, name and part with tabs between them, then an
     * empty field, the message id and a tab followed by four newlines. It sends this as MSG_SEND
     * through the given binder and, with push badges on, lowers the badge by 1.
     */
    public void SendMessageReadComplete(String msgId, String senderId, ServiceBinder binder) {
        StringBuilder msg = new StringBuilder("MESSAGE_READ\t");
        msg.append(senderId).append("\t");
        msg.append(BaseDefine.getMyId()).append("\t");
        msg.append(BaseDefine.getMyName()).append("\t");
        msg.append(BaseDefine.getMyPart()).append("\t\t");
        msg.append(msgId).append("\t\n\n\n\n");
        Log.d("AtSmart", "[MessageView] SendMessageReadComplete msg:" + msg.toString());
        binder.sendMessageToService(MessageDefine.MSG_SEND, msg.toString(), 0, 0);

        if(BaseDefine.getUsePushBadge())
            sendBadgeReadCountToServer(1);
    }

    /**
     * Sends "[DELETE_MESSAGE]" followed by the own id twice, the name, the nickname and the
     * message id twice, all tab-separated. Any exception is only printed.
     */
    private void sendDeleteMessageInfo(String msgId) {
        try {
            StringBuffer buffer = new StringBuffer("[DELETE_MESSAGE]\t");                      /*서버에는 닉네임을 전달한다.*/
            buffer.append(BaseDefine.getMyId());
            buffer.append("\t").append(BaseDefine.getMyId());
            buffer.append("\t").append(BaseDefine.getMyName());
            buffer.append("\t").append(BaseDefine.getMyNickName());
            buffer.append("\t").append(msgId);
            buffer.append("\t").append(msgId);
            Log.d("AtSmart", "[MessageView] sendDeleteMessageInfo msg:" + buffer.toString());
            binder.sendMessageToService(MessageDefine.MSG_RELAY_TO_SERVER_PACKET, buffer.toString(), 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendAllDeleteMessageInfo() {
        try {
            // Reads the first inbox page with no search, so this must run before the inbox rows
            // are deleted. With no rows, no packet is sent.
            ArrayList<ArrayList<String>> results = Database.instance().selectMessage(true, "", 1, MESSAGE_LIST_COUNT, true);
            if(results == null || results.size() < 1)
                return;

            // Column 1 of a message row is the sender id, column 0 the msgId.
            String senderId = results.get(0).get(1);
            String msgId = results.get(0).get(0);
            StringBuffer buffer = new StringBuffer("[DELETE_MESSAGE_ALL]\t");
            buffer.append(BaseDefine.getMyId());
            buffer.append("\t").append(BaseDefine.getMyId());
            buffer.append("\t").append(BaseDefine.getMyName());
            buffer.append("\t").append(BaseDefine.getMyNickName());
            buffer.append("\t").append(msgId);
            buffer.append("\t").append(senderId);
            Log.d("AtSmart", "[MessageView] sendAllDeleteMessageInfo msg:" + buffer.toString());
            binder.sendMessageToService(MessageDefine.MSG_RELAY_TO_SERVER_PACKET, buffer.toString(), 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends "BADGE_COUNT", the own id and the count, tab-separated, on a new thread. A count of 3
     * gives "BADGE_COUNT\t<myId>\t3". A count of 0 sends nothing.
     */
    private void sendBadgeReadCountToServer(int count) {
        final int net_count = count;
        new Thread(new Runnable() {
            public void run() {

                if(net_count == 0)
                    return;

                String data = BaseDefine.getMyId()+"\t"+net_count;
                Log.d("AtSmart", "[MessageView] sendBadgeCountToServer to server. data:BADGE_COUNT\t" + data);
                binder.sendMessageToService(MessageDefine.MSG_RELAY_TO_SERVER_PACKET, "BADGE_COUNT\t"+data, 0, 0);
            }
        }).start();
    }
}
