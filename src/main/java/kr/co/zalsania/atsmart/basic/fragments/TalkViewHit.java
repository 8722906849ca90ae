/*
 * Builds the chat room list screen as a TalkView subclass. It inflates the list layout and puts a
 * TalkListAdapterHit over the inherited rooms list. A long-press popup on each room writes that
 * room's settings through Database, then sends ServiceBinder messages so views update. Pinned
 * rooms are kept in fixed_rooms, five slots indexed by pin position, and fixed_rooms_size counts
 * the filled slots. Pinning fills the slot after the highest stored fix index, and unpinning
 * shifts the later slots down by one.
 */
package kr.co.zalsania.atsmart.basic.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.ArrayList;

import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.base.util.StringUtil;
import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.resource.popupmenu.ZalsaniaPopupMenu;
import kr.co.zalsania.attalk.resource.popupmenu.ZalsaniaPopupMenuListener;
import kr.co.zalsania.attalk.service.MessageDefine;
import kr.co.zalsania.attalk.service.binder.ServiceBinder;
import kr.co.zalsania.attalk.talk.CustomDeleteRoomDialog;
import kr.co.zalsania.attalk.talk.TalkRoomData;
import kr.co.zalsania.attalk.talk.TalkRoomName;
import kr.co.zalsania.attalk.talk.TalkView;
import kr.co.zalsania.attalk.user.useraction.UserActionManager;

public class TalkViewHit extends TalkView {
    protected int         class_rooms_size;
    protected ArrayList<String> class_rooms = new ArrayList<>();

    public TalkViewHit(){
        // Every construction overwrites the stored TALK_SORT config with "RECENT", whatever value
        // was saved before.
        Database.instance().updateConfig("TALK_SORT", "RECENT");
    }

    /**
     * Creates the shared static talkView inherited from TalkView on the first call only. If it
     * already holds an instance, that instance is returned unchanged, whatever its class.
     */
    public static TalkView instance(){
        if (talkView == null)
            talkView = new TalkViewHit();
        return talkView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view the parent returns is discarded; only the layout inflated below is returned
        // from this method.
        super.onCreateView(inflater, container, savedInstanceState);

        //View
        View view = inflater.inflate(R.layout.fragment_talklist, null);

        //TextView
        no_result = (TextView) view.findViewById(R.id.no_result);

        //Data
        rooms = new ArrayList<>();
        // The five empty-string slots let set(index) in the pin and release_pin handlers work
        // without growing the list; indexes 0 to 4 match the top_count < 4 cap on pinning.
        fixed_rooms = new ArrayList<>();
        for(int i = 0; i < 5; i ++)
            fixed_rooms.add(i, "");
        fixed_rooms_size = 0;

        //ChatRoomList
        chatRoomList = (ListView) view.findViewById(R.id.chatRoomList);
        // The adapter is given the rooms list created above, so rooms.get(position) in the
        // listeners indexes the same list the adapter shows.
        listAdapter = new TalkListAdapterHit(getContext(), kr.co.zalsania.atsmart.basic.R.layout.list_item_talk_hit, rooms);

        //ListView Click
        chatRoomList.setAdapter(listAdapter);
        chatRoomList.setOnItemClickListener(this);
        // The popup only offers the entries added below. Each handler acts on the room pressed
        // when the menu opened.
        chatRoomList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final TalkRoomData pressed = rooms.get(position);
                ZalsaniaPopupMenu menuTop = ZalsaniaPopupMenu.CreatePopupMenu(getContext(), new ZalsaniaPopupMenuListener() {
                    @Override
                    public void onMenuSelected(String action) {
                        if (action.equals("roomName")) {
                            Intent intent = new Intent(getContext(), TalkRoomName.class);
                            intent.putExtra("RoomId", pressed.roomId);
                            startActivity(intent);
                        }
                        else if (action.equals("open")) {
                            ServiceBinder.sendMessageToViews(MessageDefine.MSG_OPEN_TALK, new String[]{pressed.roomId, pressed.userIds, pressed.userNames}, 0, 0);
                        }
                        else if (action.equals("favorite")) {
                            // The bookmark flag is read as "Y" or not; any value other than "Y"
                            // counts as unbookmarked and is set to "Y". Removal sends only the id,
                            // while adding sends the id, the title and a null third element.
                            if (Database.instance().SelectChatRoomBookMark(pressed.roomId).equals("Y")) {
                                String id = pressed.roomId;
                                Database.instance().updateChatRoomBookMark(id, "N");

                                //즐겨찾기 제거
                                ServiceBinder.sendMessageToViews(MessageDefine.MSG_REMOVE_BOOKMARK, id, 0, 0);
                            }
                            else {
                                Database.instance().updateChatRoomBookMark(pressed.roomId, "Y");

                                //즐겨찾기 등록
                                ServiceBinder.sendMessageToViews(MessageDefine.MSG_ADD_BOOKMARK, new String[]{pressed.roomId, pressed.title, null}, 0, 0);
                            }
                        }
                        else if (action.equals("pin")) {
                            // A missing or unparseable highest index becomes -1, so the first pin
                            // gets index 0. For example, with rooms pinned at 0, 1 and 2,
                            // top_count is 2 and the new room is stored as "3" in slot 3. When the
                            // highest index is already 4, nothing is written and no message is
                            // sent.
                            int top_count = StringUtil.parseInt(Database.instance().GetHighestFixIndex(), -1); //현재 가장 높은 Top 인덱스
                            if (top_count < 4) {
                                //룸을 Top 처리 시킴
                                Database.instance().updateChatRoomFixTop(pressed.roomId, Integer.toString(++top_count));

                                // top_count was already incremented by the pre-increment above, so
                                // the slot matches the index just written to the database.
                                fixed_rooms.set(top_count, pressed.roomId);
                                fixed_rooms_size++;
                                ServiceBinder.sendMessageToViews(MessageDefine.MSG_UPDATE_ROOMINFO, null, 0, 0);
                            }
                        }
                        else if (action.equals("release_pin")) {
                            // The size is decremented first, so the loop stops before the last
                            // filled slot. For example, with slots [A,B,C], size 3, and B released
                            // (fixIndex 1): size becomes 2, slot 1 gets C and C is stored as "1",
                            // then slot 2 is cleared and B is stored as "-1".
                            fixed_rooms_size--;

                            for(int i = pressed.fixIndex; i < fixed_rooms_size; i++) {
                                fixed_rooms.set(i, fixed_rooms.get(i+1));
                                Database.instance().updateChatRoomFixTop(fixed_rooms.get(i), Integer.toString(i));
                            }
                            fixed_rooms.set(fixed_rooms_size, "");
                            // "-1" marks the room as unpinned, which the fixIndex > -1 test that
                            // builds the menu relies on.
                            Database.instance().updateChatRoomFixTop(pressed.roomId, "-1");
                            ServiceBinder.sendMessageToViews(MessageDefine.MSG_UPDATE_ROOMINFO, null, 0, 0);
                        }
                        else if (action.equals("alarm")) {
                            // Only "N" counts as off; any other stored value is switched to "N".
                            // The menu label below uses the same test, so the label and the toggle
                            // agree.
                            if (Database.instance().SelectChatRoomNotify(pressed.roomId).equals("N"))      Database.instance().updateChatRoomNotify(pressed.roomId, "Y");
                            else                                                                           Database.instance().updateChatRoomNotify(pressed.roomId, "N");
                            ServiceBinder.sendMessageToViews(MessageDefine.MSG_UPDATE_ROOMINFO, null, 0, 0);
                        }
                        else if (action.equals("out")) {
                            // The index and id are stored on the fragment before the dialog opens;
                            // the dialog is given this fragment as its last argument.
                            selectedRoomIdx = position;
                            selectedRoomId = pressed.roomId;
                            CustomDeleteRoomDialog dialog = new CustomDeleteRoomDialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen, TalkViewHit.this);
                            dialog.show();
                        }
                    }
                });

                TalkRoomData data = rooms.get(position);
                // Renaming is the only entry whose fourth addMenu argument can be true, and only
                // for ids that start with "GROUP_" and end with "_l".
                boolean change_title = data.roomId.endsWith("_l") && data.roomId.startsWith("GROUP_");

                menuTop.addMenu("open", "채팅방 입장", false, false);

                //변경
                if (Database.instance().SelectChatRoomBookMark(data.roomId).equals("Y"))     menuTop.addMenu("favorite", "즐겨찾기 제거", false, false);
                else                                                                        menuTop.addMenu("favorite", "즐겨찾기에 추가", false, false);
                if (Database.instance().SelectChatRoomNotify(data.roomId).equals("N"))      menuTop.addMenu("alarm", "채팅방 알림 켜기", false, false);
                else                                                                        menuTop.addMenu("alarm", "채팅방 알림 끄기", false, false);

                // The label chosen here decides which of the "pin" and "release_pin" handlers can
                // run for this room.
                if (data.fixIndex > -1)     menuTop.addMenu("release_pin", "채팅방 상단 해제", false, false);
                else                        menuTop.addMenu("pin", "채팅방 상단 고정", false, false);
                menuTop.addMenu("roomName", "채팅방 이름", false, change_title);
                menuTop.addMenu("out", "나가기", false, false);
                menuTop.popupCenter(chatRoomList);

                // Returning true consumes the long press, so the item click listener does not also
                // fire for it.
                return true;
            }
        });

        //초기화
        resetData(null);

        //Search
        search_info_panel = (LinearLayout) view.findViewById(R.id.search_info_panel);
        search_info_text = (TextView) view.findViewById(R.id.search_info_text);

        //Click Listener
        btn_create_talk  = (ImageButton) view.findViewById(R.id.btn_create_talk);
        btn_create_talk.setOnClickListener(this);

        //search 후 돌아오면!
        search = registerForActivityResult(new ActivityResultContracts.StartActivityForResult()
                , new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            //받은 유저
                            Bundle extras = result.getData().getExtras();
                            ServiceBinder.sendMessageToViews(MessageDefine.MSG_USER_ACTION, new String[]{extras.getString("userIds"), extras.getString("userNames")}, UserActionManager.getType("talk"), 0);
                        }
                    }
                });

        return view;
    }

    @Override
    protected boolean isTopRoom(TalkRoomData data) {
        // True for any non-null room id ending in "_l", for example "GROUP_7_l", whatever its
        // fixIndex is.
        if (data != null && data.roomId != null && data.roomId.endsWith("_l"))  return true;
        else                                                                    return false;
    }

    @Override
    protected void resetData(String query) {
        // Adds only a debug log around the parent's reset.
        super.resetData(query);
        Log.d("SelectChatRoomInfoTAG", "resetData : " + query);
    }
}
