/*
 * Shows the signed-in user's chat rooms from the local chat database and lets the user narrow them
 * by a keyword, then open or delete a room. resetData is the central step: it clears the adapter
 * and rebuilds it from the room rows, skipping rows flagged as deleted and repeated room ids. It
 * builds a display title for each room and, in filter mode, keeps only rooms whose members, names,
 * title or stored messages contain the keyword. It then sorts the list newest first. Taps open a
 * room directly, and long presses and context-menu picks send message codes to a handler bound to
 * the main looper. Background threads and an AsyncTask receive this activity to do the refresh,
 * read-status and search work.
 */
package kr.co.zalsania.atsmart.basic.view;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caverock.androidsvg.SVGImageView;

import java.io.File;
import java.util.ArrayList;

import kr.co.zalsania.atsmart.basic.ActivityHolder;
import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.atsmart.basic.database.ChatDatabase;
import kr.co.zalsania.atsmart.basic.item.ChatRoomItem;
import kr.co.zalsania.atsmart.basic.subview.SearchRoomAdapter;
import kr.co.zalsania.atsmart.basic.util.AttachmentUtil;

/**
 * Listener callbacks share state through fields: onItemLongClick records the pressed room in
 * selectedRoom and selectedRoomId, and the context-menu "enter" choice later opens selectedRoom.
 */
public class ChatRoomSearchView extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    /**
     * Application context, assigned in onCreate and passed to the database, AttachmentUtil and
     * LocalBroadcastManager calls, so those calls need onCreate to have run first.
     */
    Context context = null;
    public LayoutInflater layoutInflater;
    private SVGImageView closeButton, deleteButton, findButton, noItemImage;
    private TextView titleView, noItemDesc;
    EditText keyInput;
    ListView resultList;
    public RelativeLayout searchUserLayout, noItemLayout;
    private final String appName = "AtSmart";
    /**
     * Holds the rooms currently on screen; isDuplicateRoom, sortByDate and the click handlers all
     * read positions from it directly.
     */
    SearchRoomAdapter adapter = null;
    /**
     * Set on each long press and used by menu item 3; stays null until the first long press, which
     * openRoom tolerates.
     */
    private ChatRoomItem selectedRoom = null;
    /**
     * When true, the next onItemClick is swallowed and the flag is cleared; onItemLongClick sets
     * it and clears it again before returning.
     */
    private boolean suppressItemClick = false;
    String selectedRoomId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById call below, or every lookup returns
        // null.
        setContentView(R.layout.activity_search_room_view);

        try {
            layoutInflater = getLayoutInflater();
            context = getApplicationContext();
            closeButton = (SVGImageView) findViewById(R.id.search_room_view_svg_close);
            closeButton.setOnClickListener(this);
            closeButton.setImageResource(R.drawable.svg_ic_title_close_b);

            deleteButton = (SVGImageView) findViewById(R.id.search_room_view_svg_delete);
            deleteButton.setOnClickListener(this);
            deleteButton.setImageResource(R.drawable.svg_btn_message_file_close);
            // The clear-keyword button is drawn dimmed at 30% opacity.
            deleteButton.setAlpha((float) 0.3);

            findButton = (SVGImageView) findViewById(R.id.search_room_view_svg_find);
            findButton.setOnClickListener(this);
            findButton.setImageResource(R.drawable.svg_ic_search_search);

            noItemImage = (SVGImageView) findViewById(R.id.search_room_view_svg_noitem);
            noItemImage.setImageResource(R.drawable.svg_ic_search_noitem);
            titleView = (TextView) findViewById(R.id.search_room_view_title);
            titleView.setTypeface(AppConfig.getTitleTypeface());

            noItemDesc = (TextView) findViewById(R.id.search_room_view_noitem_desc);
            noItemDesc.setTypeface(AppConfig.getTextTypeface());
            keyInput = (EditText) findViewById(R.id.search_room_view_key_input);
            keyInput.setOnEditorActionListener(new SearchActionListener(this));

            searchUserLayout = (RelativeLayout) findViewById(R.id.search_room_view_SearchUserLayout);
            noItemLayout = (RelativeLayout) findViewById(R.id.search_room_view_noitem_layout);

            resultList = (ListView) findViewById(R.id.search_room_view_SearchUserResult);
            adapter = new SearchRoomAdapter(getApplicationContext(), this);
            resultList.setAdapter(adapter);
            resultList.setLongClickable(true);
            resultList.setOnItemClickListener(this);
            resultList.setOnItemLongClickListener(this);
            // Registers the list so that onCreateContextMenu supplies the "enter" (3) and "delete"
            // (4) entries handled in onContextItemSelected.
            registerForContextMenu(resultList);
            // Initial unfiltered load; any exception during setup is only logged, so the screen
            // stays open with whatever views were bound.
            resetData(false, null);
        } catch (Exception e) {
            printException(e);
        }
    }

    @Override
    public void onResume() {
        printLog("[ChatRoomSearchView] ############ onResume ############", 0);

        super.onResume();
    }

    /**
     * Builds one newline- and tab-separated payload and sends it as an in-process local broadcast,
     * e.g. "h0\th1\tsender\tid\tmsg\nid\nenc\nroom\tts\tdate". Receivers must split it in exactly
     * this field order.
     */
    public void broadcastNewChat(String roomId, String message, String messageId, String enc, String date) {
        try {
            // The returned array must hold at least two entries, because both ea[0] and ea[1] go
            // into the header.
            String[] ea = AttachmentUtil.getRoomHeader(context, messageId, enc);

            StringBuffer bf = new StringBuffer();
            bf.append(ea[0] + "\t");
            bf.append(ea[1] + "\t");
            bf.append(AppConfig.getSenderName() + "\t");
            bf.append(messageId + "\t");
            bf.append(message + "\n");
            bf.append(messageId + "\n");
            bf.append(enc + "\n");
            bf.append(roomId + "\t");
            bf.append(AttachmentUtil.getTimeStamp() + "\t");
            bf.append(date);
            // Only receivers registered with LocalBroadcastManager for this exact action string
            // get the intent.
            Intent intent = new Intent("msg_newChat_broadcast");
            intent.putExtra("MESSAGE", bf.toString());
            // The "MESSAGEID" extra carries the room id, not messageId.
            intent.putExtra("MESSAGEID", roomId.toString());
            intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception e) {
            printException(e);
        }
    }

    final void deleteAttachmentFiles(String fromRoomid) {
        try {
            ArrayList<ArrayList<String>> chatList = ChatDatabase.getInstance(context).getChatList(fromRoomid);

            for (int i = 0; i < chatList.size(); i++) {
                ArrayList<String> chat = chatList.get(i);
                if (chat != null) {
                    String fileExt = "";
                    // Without a dot, lastIndexOf returns -1, so fileExt becomes the whole value
                    // and matches none of the image extensions.
                    fileExt = chat.get(6).substring(chat.get(6).lastIndexOf('.') + 1);
                    if (chat.get(6).indexOf("ATTACH://") >= 0) {

                        if (fileExt.equalsIgnoreCase("jpg") || fileExt.equalsIgnoreCase("jpeg") || fileExt.equalsIgnoreCase("gif")
                                || fileExt.equalsIgnoreCase("png") || fileExt.equalsIgnoreCase("bmp")) {
                            File toFile = new File(getFilesDir(), "small_" + chat.get(0) + chat.get(6).substring(chat.get(6).lastIndexOf('.')));
                            if (toFile.exists())
                                toFile.delete();

                            toFile = new File(getFilesDir(), chat.get(0) + chat.get(6).substring(chat.get(6).lastIndexOf('.')));
                            if (toFile.exists())
                                toFile.delete();
                        }
                    }
                }
            }

        } catch (Exception e) {
            printException(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Rebuilds the adapter from the database on every call. With filter false, all visible rooms
     * are shown. With filter true, only rooms matching keyword are kept, so a caller must pass a
     * non-null keyword.
     */
    public void resetData(boolean filter, String keyword) {
        printLog("[ChatRoomSearchView] ############ resetData ############", 0);

        try {
            // With no signed-in user id, it only shows the empty-state layout and returns before
            // the adapter is cleared, so earlier items stay in it.
            if (AppConfig.getUserId(context).equals("")) {
                printLog("[ChatRoomSearchView] resetData id null", 0);
                if (noItemLayout != null) {
                    noItemLayout.setVisibility(View.VISIBLE);
                }
                return;
            }
        } catch (Exception e) {
            printException(e);
        }

        ArrayList<ArrayList<String>> chatList = new ArrayList<>();
        // Nothing is rebuilt before onCreate has created the adapter.
        if (adapter != null) {
            try {
                printLog("[ChatRoomSearchView] resetData start", 0);
                adapter.clear();
                // The room list is read fresh each time; keyword filtering happens in memory
                // below, not in this query.
                chatList = ChatDatabase.getInstance(context).getRoomList(null);
                if (chatList != null && chatList.size() > 0) {
                    if (noItemLayout != null) {
                        noItemLayout.setVisibility(View.GONE);
                    }
                    // Counts rows whose column 6 is "Y"; these are hidden, and if every row is
                    // hidden the empty state is shown.
                    int hideCnt = 0;
                    for (int i = 0; i < chatList.size(); i++) {
                        // The per-row try means a malformed row is skipped without stopping the
                        // rest of the list.
                        try {
                            ArrayList<String> row = chatList.get(i);
                            String isDelete = row.get(6);
                            printLog("[ChatRoomSearchView] resetData isDelete:" + isDelete + " roomId:" + row.get(0), 0);
                            if (isDelete.equals("Y")) {
                                hideCnt++;
                            } else {
                                // The adapter was cleared above, so this only finds rooms added
                                // earlier in this same pass; the first row for a room id wins.
                                boolean checkDuplicationRoom = isDuplicateRoom(row.get(0));
                                printLog("[ChatRoomSearchView] resetData checkDuplicationRoom:" + checkDuplicationRoom + ", USE ChatRoomName " + AppConfig.useChatRoomName(), 0);
                                if (!checkDuplicationRoom) {
                                    int chatCnt = ChatDatabase.getInstance(context).getChatCount(row.get(0));
                                    String title = "";
                                    int roomMemberCount = AttachmentUtil.getMemberCount(row.get(1));
                                    boolean getRoomName = false;
                                    // Title precedence: room name (column 8), then user name
                                    // (column 7), then a generated name. Rooms whose id starts
                                    // with "GROUP_" get the member count appended, e.g. "Team"
                                    // with 4 members becomes "Team (4" + people string + ")".
                                    if (AppConfig.useChatRoomName()) {
                                        // ChatRoomName 정보가 없을경우, 기존 UserName 기능을 사용한다.
                                        String userName = row.get(7);
                                        String chatRoomName = row.get(8);
                                        if (chatRoomName != null && !chatRoomName.equals("")) {
                                            title = chatRoomName;
                                            if (row.get(0).startsWith("GROUP_")) {
                                                title = title + " (" + roomMemberCount + getString(R.string.people) + ")";
                                            }

                                            getRoomName = true;
                                        } else if (userName != null && !userName.equals("")) {
                                            title = userName;
                                            if (row.get(0).startsWith("GROUP_")) {
                                                title = title + " (" + roomMemberCount + getString(R.string.people) + ")";
                                            }

                                            getRoomName = true;
                                        }
                                    }

                                    // Fallback title built from the merged name and id columns. A
                                    // group with no members gets the "no members" string instead,
                                    // and rooms with more than two members are passed through
                                    // makeGroupTitle.
                                    if (!getRoomName) {
                                        if (row.get(0).startsWith("GROUP_")) {
                                            if (AttachmentUtil.isEmptyMembers(context, row.get(1).trim())) {
                                                title = getString(R.string.No_chat_members);
                                            } else {
                                                title = AttachmentUtil.formatTitle(AttachmentUtil.mergeNames(row.get(2), row.get(1)).trim());
                                            }
                                        } else {
                                            title = AttachmentUtil.formatTitle(AttachmentUtil.mergeNames(row.get(2), row.get(1)).trim());
                                        }

                                        if (roomMemberCount > 2)
                                            title = AttachmentUtil.makeGroupTitle(context, title);
                                    }
                                    printLog("[ChatRoomSearchView] resetData roomId:" + row.get(0) + ", userName:" + row.get(2) + ", date:" + row.get(3) + ", Message:" + row.get(4) + ", Title:" + title + ", isFileMode:" + filter, 0);
                                    // A room matches if the keyword occurs, case-sensitively, in
                                    // "ids/names/title" or if searchChat returns any message.
                                    // searchChat runs for every room, even one already matched by
                                    // name.
                                    if (filter) {
                                        boolean isFind = false;
                                        String value = row.get(1) + "/" + row.get(2) + "/" + title;
                                        if (value.contains(keyword))
                                            isFind = true;
                                        ArrayList<ArrayList<String>> chatLst = ChatDatabase.getInstance(getApplicationContext()).searchChat(row.get(0), keyword);
                                        if (chatLst != null && chatLst.size() > 0) {
                                            isFind = true;
                                        }
                                        printLog("[ChatRoomSearchView] keyword:" + keyword + ", value:" + value + ", isFindData:" + isFind, 0);

                                        if (isFind) {
                                            if (row.get(4).indexOf("ATTACH://") < 0 && row.get(4).indexOf("FILE://") < 0) {
                                                adapter.addItem(new ChatRoomItem(
                                                        row.get(0),
                                                        row.get(1),
                                                        row.get(2),
                                                        row.get(3),
                                                        row.get(4),
                                                        row.get(5),
                                                        title,
                                                        context));
                                            } else
                                                adapter.addItem(new ChatRoomItem(row.get(0), row.get(1), row.get(2),
                                                        row.get(3),
                                                        AttachmentUtil.getAttachmentText(row.get(4)), row.get(5), title,
                                                        context));
                                        }
                                    } else {
                                        if (row.get(4).indexOf("ATTACH://") < 0 && row.get(4).indexOf("FILE://") < 0) {
                                            adapter.addItem(new ChatRoomItem(
                                                    row.get(0),
                                                    row.get(1),
                                                    row.get(2),
                                                    row.get(3),
                                                    row.get(4),
                                                    row.get(5),
                                                    title,
                                                    context));
                                        } else
                                            adapter.addItem(new ChatRoomItem(row.get(0), row.get(1), row.get(2),
                                                    row.get(3),
                                                    AttachmentUtil.getAttachmentText(row.get(4)), row.get(5), title,
                                                    context));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (hideCnt == chatList.size()) {
                        printLog("[ChatRoomSearchView] resetData hideCnt:" + hideCnt + ", DB Select Cnt:" + chatList.size(), 0);
                        if (noItemLayout != null) {
                            noItemLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    // Also covers lists with rows that produced no items, such as a filter with no
                    // match.
                    if (adapter.getCount() == 0) {
                        if (noItemLayout != null) {
                            noItemLayout.setVisibility(View.VISIBLE);
                        } else if (noItemLayout != null) {
                            noItemLayout.setVisibility(View.GONE);
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // The query returned null or no rows.
                    if (noItemLayout != null) {
                        noItemLayout.setVisibility(View.VISIBLE);
                    }
                }

                // A new refresher thread is started on each successful rebuild; sortByDate below
                // runs on the calling thread without waiting for it.
                Thread thread = new Thread(new RoomListRefresher(this));
                thread.start();

                sortByDate();
                printLog("[ChatRoomSearchView] resetData end", 0);
            } catch (Exception e) {
                printException(e);
            }
        }
    }

    /**
     * Linear scan of the adapter comparing trimmed ids, so " R1" equals "R1"; an exception during
     * the scan is logged and reported as false.
     */
    public boolean isDuplicateRoom(String roomId) {
        try {
            for (int i = 0, size = adapter.getCount(); i < size; i++) {
                ChatRoomItem item = adapter.getItem(i);
                if (item.roomId.trim().equals(roomId.trim())) {
                    return true;
                }
            }
        } catch (Exception e) {
            printException(e);
        }
        return false;
    }

    /**
     * Insertion sort, newest first, driven by the date field's compareTo. Trace with dates
     * [1,3,2]: at i=1, 3>1 moves it to the front giving [3,1,2]; at i=2, 2>1 at j=1 gives [3,2,1].
     * Cost grows with the square of the item count in adapter calls.
     */
    public void sortByDate() {
        try {
            // moves newer rooms in front of older ones
            for (int i = 0; i < adapter.getCount(); i++) {
                for (int j = 0; j < i; j++) {
                    if (adapter.getItem(i).date.compareTo(adapter.getItem(j).date) > 0) {
                        ChatRoomItem r = adapter.getItem(i);
                        adapter.remove(r);
                        adapter.insert(r, j);
                    }
                }
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            printException(e);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        try {
            // Consumes one pending suppression and skips opening the room.
            if (suppressItemClick) {
                suppressItemClick = false;
                return;
            }

            ChatRoomItem select = adapter.getItem(position);
            printLog("[TalkView] onItemClick roomId:" + select.roomId + ", userName:" + select.userNames + ", lastMessage:" + select.lastMessage, 0);
            openRoom(select);
        } catch (Exception e) {
            printException(e);
        }
    }

    /**
     * Marks the room read locally before starting the updater thread, refreshes the list, opens
     * the chat room and then finishes this screen. A null room, such as an "enter" pick before any
     * long press, is ignored.
     */
    public void openRoom(ChatRoomItem select) {
        if (select != null) {
            try {
                // mark the room as read
                if(!select.readFlag.equals("Y")) {
                    select.readFlag = "Y";
                    Thread thread = new Thread(new ReadStatusUpdater(this));
                    thread.start();
                }

                adapter.notifyDataSetChanged();
                ActivityHolder.openChatRoom(this, select.roomId, select.userIds, select.userNames);

                finish();
            } catch (Exception e) {
                printException(e);
            }
        }
    }

    public void hideKeyboard() {
        try {
            // 현재 레이아웃에 키보드 숨깁니다.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (keyInput != null) {
                // The window token is null while the view is not attached, and the keyboard is
                // only hidden when a token is present.
                if (keyInput.getWindowToken() != null) {
                    imm.hideSoftInputFromWindow(keyInput.getWindowToken(), 0);
                }
            }
        } catch (Exception e) {
            printException(e);
        }
    }

    /**
     * Menu ids 3 and 4 must stay in step with the checks in onContextItemSelected.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(getString(R.string.choice));
        menu.add(0, 3, 0, getString(R.string.roomEnter));
        menu.add(0, 4, 0, getString(R.string.delete));
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int pos, long id) {
        // The flag is set and cleared within this call, so it is false again by the time this
        // method returns.
        suppressItemClick = true;
        selectedRoomId = adapter.getItem(pos).roomId;
        selectedRoom = adapter.getItem(pos);
        // Message 49 is handled by the main-looper handler after this method returns; returning
        // true marks the long click as consumed.
        Message msg = handler.obtainMessage(49, null);
        handler.sendMessage(msg);
        suppressItemClick = false;

        return true;
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        try {
            // Delete either asks for confirmation through a dialog that reports back to handler,
            // or sends message 50 to handler straight away, depending on configuration.
            if (item.getItemId() == 4) {
                printLog("[TalkView] Context Menu Delete Click ChatRoomDeleteAlert :" + AppConfig.useChatRoomDeleteAlert(), 0);
                if (AppConfig.useChatRoomDeleteAlert()) {
                    ActivityHolder.showConfirm(ChatRoomSearchView.this, getString(R.string.delRoom), getString(R.string.delConfirm), handler);
                } else {
                    handler.sendEmptyMessage(50);
                }

            } else if (item.getItemId() == 3) {
                openRoom(selectedRoom);
            }
        } catch (Exception e) {
            printException(e);
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        try {
            if (v == closeButton) {
                finish();
            } else if (v == deleteButton) {
                // Clearing the keyword also restores the unfiltered list.
                keyInput.setText("");
                resetData(false, null);
            } else if (v == findButton) {
                filterByKeyword();
            }
        } catch (Exception e) {
            printException(e);
        }
    }

    /**
     * An empty keyword reloads the full list; anything else, including a lone space, reloads in
     * filter mode.
     */
    final void filterByKeyword() {
        hideKeyboard();
        String keyword = keyInput.getText().toString();
        if (keyword != null && keyword.isEmpty()) {
            printLog("[ChatRoomSearchView] keywordFilterList1", 0);
            resetData(false, null);
        } else {
            printLog("[ChatRoomSearchView] keywordFilterList2", 0);
            resetData(true, keyword);
        }
    }

    /**
     * Null or empty keywords start no task. THREAD_POOL_EXECUTOR lets the task run in parallel
     * with other AsyncTasks rather than on the serial default executor.
     */
    public void startSearchTask(String keyword) {
        try {
            if (keyword != null && !keyword.equals("")) {
                KeywordSearchTask task = new KeywordSearchTask(this);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{keyword});
            }
        } catch (Exception e) {
            printException(e);
        }
    }

    public void updateRoomsInBackground() {
        // Each call starts a separate thread; overlapping calls are not coalesced.
        Thread thread = new Thread(new RoomSyncRunner(this));
        thread.start();
    }

    /**
     * Built during construction, before onCreate; the main looper makes messages 49 and 50 and
     * confirm results run on the UI thread whichever thread sends them.
     */
    public Handler handler = new UiHandler3(this, Looper.getMainLooper());

}
