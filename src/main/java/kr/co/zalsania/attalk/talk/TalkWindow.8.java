package kr.co.zalsania.attalk.talk;

import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.base.util.StringUtil;
import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.resource.popupmenu.ZalsaniaPopupMenuListener;
import kr.co.zalsania.attalk.service.MessageDefine;
import kr.co.zalsania.attalk.service.binder.MessengerActivityWithServiceBinder;
import org.json.JSONObject;

/**
 * Chat room screen. It keeps the talk list with generated date headers, stores outgoing messages,
 * broadcasts them through the service binder, and groups consecutive messages from one talker.
 */
public class TalkWindow extends MessengerActivityWithServiceBinder
        implements View.OnClickListener, AbsListView.OnScrollListener, TalkData.OnUploadCompleteListener,
                    CustomDeleteRoomDialog.OnDeleteRoomResult, ZalsaniaPopupMenuListener, PttTalkingThread.OnPttRecordListener {

    protected TalkAdapter talkAdapter = null;
    protected ArrayList<TalkData> itemData;
    public String roomId, userIds, userNames;
    protected HashMap<String, String> readCompleteMap;
    protected SimpleDateFormat scrollDateFormat;
    /**
     * Static, so one listener is shared by every TalkWindow instance.
     */
    public static TalkMessageEventListener messageEventListener;
    public ListView chatOutput;
    protected String originalRoomName = ""; // 실제 방 이름(title영역은 방 이름과 인원수를 함께 표시하고 있어, 인원수 변동이 있을때 따로 보관함)
    protected RelativeLayout originalRoomNamePopupTopLayout;
    protected boolean isDeleteRoom = false;
    protected int waitMsgType = 0; // 수신되기 기다리는 메시지 타입 0 : 기본, 1 : [DESTROY] 수신대기
    protected ImageButton btnImportant;

    public void sendAllDeleteChat(String msgId, String msg) {
        try {
            String msgTemp = msg.toString();
            if (msgTemp.equals("")) return;
            // Tabs become three spaces because tab separates fields in the broadcast payload; form
            // feeds are removed.
            msgTemp = msgTemp.replaceAll("\t", "   ").replaceAll("\f", "");

            // 내보내기된 대화방이면, 방이름을 바꿔줌.
            if (isDeleteRoom) {
                if (originalRoomName != null && !originalRoomName.trim().equals("")) {
                    int cnt = StringUtil.getChatRoomCount(userNames);
                    String title = originalRoomName;
                    // Only group rooms, whose ids start with "GROUP_", show the member count after
                    // the name.
                    if (roomId.startsWith("GROUP_")) {
                        title += (" " + cnt + getString(R.string.people)) ;
                    }
                    setTitle(title);
                }
                if (originalRoomNamePopupTopLayout != null) {
                    originalRoomNamePopupTopLayout.setVisibility(View.GONE);
                }
                isDeleteRoom = false;
            }

            String sendDate = "" + StringUtil.getNowDateTime();

            sendBroadcastChat(msgId, roomId, userIds, userNames, msgTemp.toString(), sendDate, originalRoomName );
            this.hideKeyboard();

        } catch (Exception e) {
            Log.e("TalkWindowTAG", e.getMessage(), e);
        }
    }

    public String getLastMessage() {
        try {
            if (talkAdapter != null) {
                int count = talkAdapter.getCount();
                int lastIndexNum = count - 1;
                // An empty list and a list with a single item (count 1) both return an empty
                // string.
                if (lastIndexNum > 0) {
                    TalkData talkData = (TalkData) talkAdapter.getItem(lastIndexNum);
                    return talkData.talkContent;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
     public  boolean sendChat(CharSequence msg, String msgId, String sendTime) {
        try {
            String msgTemp = msg.toString();
            if (msgTemp.equals("")) return false;
            // Tabs become three spaces because tab separates fields in the broadcast payload; form
            // feeds are removed.
            msgTemp = msgTemp.replaceAll("\t", "   ").replaceAll("\f", "");

            // 내보내기된 대화방이면, 방이름을 바꿔줌.
            Log.d("TalkWindowTAG", "[TalkWindow] sendChat isDeleteRoom:" + isDeleteRoom + ", originalRoomName:" + originalRoomName);
            if (isDeleteRoom) {
                if (originalRoomName != null && !originalRoomName.trim().equals("")) {
                    int cnt = StringUtil.getChatRoomCount(userNames);
                    String title = originalRoomName;
                    if (roomId.startsWith("GROUP_")) {
                        title += (" " + cnt + getString(R.string.people)) ;
                    }
                    setTitle(title);
                }
                if (originalRoomNamePopupTopLayout != null) {
                    originalRoomNamePopupTopLayout.setVisibility(View.GONE);
                }
                isDeleteRoom = false;
            }

            if (sendTime == null) {
                sendTime = "" + StringUtil.getNowDateTime();
            }
             Log.d("TalkWindowTAG", "[TalkWindow] sendChat msg:" + msgTemp.toString() + ", sendDate:" + sendTime);

            if (msgId == null) {
                // A generated id is my id, an underscore and the send timestamp.
                msgId = BaseDefine.getMyId() + "_" + sendTime;
            }

            // 저장·전송할 내용 (중요 태그가 붙을 수 있음), msgTemp는 제어 메시지 판별에 그대로 사용
            String content = msgTemp;
            // The important tag applies to this one message only; the button is cleared once used.
            if(BaseDefine.useImportantTalk && btnImportant.isSelected()) {
                // 중요체크 되어있으면
                btnImportant.setSelected(false);
                content = getString(R.string.importantTag) + msgTemp;
                Log.d("TalkWindowTAG", "SetMessage : " + content);

            }
            if (!msgTemp.toString().equals("[ROOM_OUT]") && !msgTemp.toString().equals("[DELETE_CHAT]") && !msgTemp.toString().equals("[ROOM_CLOSE]")
                    && !msgTemp.toString().equals("[SILENT_ROOM_OUT]") && !msgTemp.equals("[DESTROY]")) {// ROOM_OUT 등 제어 메시지는 로컬 디비 저장하지 말것.
                // The id returned by insertChatContent replaces msgId and is the one displayed,
                // stored in the room info and broadcast.
                msgId = Database.instance().insertChatContent(msgId, roomId, BaseDefine.getMyId(), BaseDefine.getMyName(), BaseDefine.getMyNickName(), sendTime, content, false, true, StringUtil.getCountryCode(),  StringUtil.getMyTimeZoneString());
            }

             boolean isRoomOut = msgTemp.toString().equals("[ROOM_OUT]");
            // Leaving a 1:1 room, or a group whose count from userNames is 1 or less, is not
            // broadcast at all.
            if (isRoomOut || msgTemp.toString().equals("[SILENT_ROOM_OUT]")) {
                if (roomId != null && roomId.startsWith("GROUP_")) {
                    if (StringUtil.getChatRoomCount(userNames) > 1) {
                        Log.d("TalkWindowTAG", "[TalkWindow] sendChat GROUP_ROOM ROOM_OUT SEND:" + msgTemp.toString());
                        sendBroadcastChat(msgId, roomId, userIds, userNames, msgTemp.toString(), sendTime, originalRoomName);
                    }
                }
            } else if (msgTemp.equals("[DELETE_CHAT]")) {// 대화삭제
                try {
                    sendBroadcastChat(msgId, roomId, userIds, userNames, msgTemp.toString(), sendTime, originalRoomName);
                    // The room summary takes whatever item is now last in the adapter.
                    Database.instance().updateChatRoomInfo(roomId, sendTime, getLastMessage(), true);
                } catch (Exception e) {
                    Log.e("TalkWindowTAG", e.getMessage(), e);
                }
            } else if (msgTemp.equals("[ROOM_CLOSE]")) {
                try {
                    sendBroadcastChat(msgId, roomId, userIds, userNames, msgTemp.toString(), sendTime, originalRoomName);
                } catch (Exception e) {
                    Log.e("TalkWindowTAG", e.getMessage(), e);
                }
            } else {
                 Log.d("TalkWindowTAG", "[TalkWindow] sendChat msgid:" + msgId + ", sendDate:" + sendTime);
                this.insertData(msgId, roomId, BaseDefine.getMyId(), BaseDefine.getMyName(), BaseDefine.getMyNickName(), sendTime, content, 0, false, userIds);
                Database.instance().updateChatRoomInfo(roomId, sendTime, content, true);

                sendBroadcastChat(msgId, roomId, userIds, userNames, content, sendTime, originalRoomName);

                if (messageEventListener != null) {
                    messageEventListener.onSendTalk(msgId, BaseDefine.getMyId(), BaseDefine.getMyName(), BaseDefine.getMyNickName(), sendTime, content, roomId, userIds, userNames);
                }
            }
        }catch (Exception e){
            Log.e("TalkWindowTAG", e.getMessage(), e);
        }
        // Returns false only for an empty message; an exception is logged and still reports true.
        return true;
    }
    public void sendBroadcastChat(String msgId,  String roomId,   String userIds , String userNames, String msg, String sendDate, String roomName) {
        boolean isReadComplete = (msg.equals("[READ_COMPLETE]")) ? true : false;

        // Every broadcast rewrites waitMsgType, so any send after [DESTROY] clears the wait.
        if (msg.equals("[DESTROY]")){// 방 삭제이면 수신 기다림
            waitMsgType = 1;
        } else {
            waitMsgType = 0;
        }
        try {
            String[] idAndName = StringUtil.getIdAndName(this, userIds, userNames);

            // The payload is tab and newline delimited. The first line holds the sender fields,
            // user ids and room. Then come user ids, user names and msgId, each on its own line,
            // then the JSON, the date and the message joined by tabs.
            StringBuffer buildData = new StringBuffer("$userId\t");
            buildData.append(idAndName[1]);
            buildData.append("\t");
            buildData.append(BaseDefine.getMyNickName());
            buildData.append("\t");

            buildData.append(userIds);
            buildData.append("\t");
            buildData.append(roomId);
            buildData.append("\n");

            // For [READ_COMPLETE] the id and name lines stay empty, but their newlines are still
            // written, so the payload always has the same number of lines.
            if (!isReadComplete)
                buildData.append(userIds);

            buildData.append("\n");

            if (!isReadComplete)
                buildData.append(userNames);

            buildData.append("\n");

            buildData.append(msgId);

            if (roomName == null) {
                roomName = "";
            }

            JSONObject sendMsgJson = new JSONObject();
            sendMsgJson.put("RoomName", roomName);
            sendMsgJson.put("Country", StringUtil.getCountryCode());
            sendMsgJson.put("Timezone",StringUtil.getMyTimeZoneString());
            sendMsgJson.put("LocalDate", StringUtil.getLocalDate());
            buildData.append("\n");
            buildData.append(sendMsgJson.toString());
            buildData.append("\t");

            // With server time sync the timestamp goes out as is; otherwise it is converted by
            // localTimeToRemote. An empty sendDate means the current time.
            if (BaseDefine.getUseSyncServerTime()) {
                if (sendDate.isEmpty()) {
                    buildData.append(StringUtil.getNowDateTime());
                } else {
                    buildData.append(sendDate);
                }
            } else {
                if (sendDate.isEmpty()) {
                    buildData.append(StringUtil.localTimeToRemote(StringUtil.getNowDateTime()));
                } else {
                    buildData.append(StringUtil.localTimeToRemote(sendDate));
                }
            }

            buildData.append("\t");

            buildData.append(msg).toString();

            String[] params = new String[2];

            if (msg.equals("[DELETE_CHAT]")) {
                // A trailing "!" on the id marks a [DELETE_CHAT] request; the payload itself
                // carries the bare msgId.
                params[0] =  msgId.toString() + "!";
            } else {
                params[0] =  msgId.toString();
            }

            params[1] = buildData.toString();
             Log.d("TalkWindowTAG", "sendBroadcastChat msgId:" + msgId + ", roomid:" + roomId + ", content:" + msg);
            binder.sendMessageToService(MessageDefine.MSG_SEND_TALK_TO_SERVER, params, 0, 0);

            // Every message except [READ_COMPLETE], control messages included, runs
            // processIAmReadComplete with its send date.
            if (!isReadComplete) {
                processIAmReadComplete(sendDate);
            }

        } catch (Exception e) {
            Log.e("TalkWindowTAG", e.getMessage(), e);
        }
    }

    /**
     * "system" rows are the date headers added by addDate.
     */
    protected int getChatCount() {// systemId 제외시키고 카운트
        int chatCount = 0;

        for (int i = 0; i < itemData.size(); i++) {
            if (itemData.get(i).talkerId != null && !itemData.get(i).talkerId.equals("system")) {
                chatCount++;
            }
        }
        return chatCount;
    }

    public ArrayList<ArrayList<String>> selectDatabase() {
        return Database.instance().selectChatContentOrder(roomId, null);
    }

    public void resetChatData() {
        Log.d("TalkWindowTAG","[TalkWindow] resetChatData start");
        try {
            String lastCheckDateText = lastcheckData();
            ArrayList<ArrayList<String>> chatData = null;

            int position = -1;
            // An empty list loads the whole room. Otherwise rows are fetched relative to the date
            // of the first talk item, and the scroll position is remembered.
            if (lastCheckDateText.equals("")) {
                chatData = selectDatabase();
            } else {
                position = chatOutput.getFirstVisiblePosition();
                chatData = Database.instance().selectChatContentOrder(roomId, lastCheckDateText);
            }
            // With no rows, only the view is refreshed; date headers and read state are left as
            // they are.
            if (chatData.size() == 0) {
                talkAdapter.notifyDataSetChanged();
                return;
            }
             String lastCheckDate = readCompleteMap.get(BaseDefine.getMyId());

            for (int i = 0; i < chatData.size(); i++) {
                ArrayList<String> row = chatData.get(i);
                if (row != null) {
                    // "Y"인 메시지만 마지막 확인 날짜 갱신 대상
                    String readDate = lastCheckDate;
                    if(row.get(7).equals("Y")) {
                        if(row.get(9) == null) {
                            // Each row is prepended, so the last row of chatData ends up at the
                            // top of the list.
                            itemData.add(0 , new TalkData(row.get(0), roomId, row.get(2), row.get(3), row.get(4), row.get(5), row.get(6), 0, true, row.get(8), row.get(10), this));
                        } else if(row.get(9).equals("Y")) {
                            itemData.add(0 , new TalkData(row.get(0), roomId, row.get(2), row.get(3), row.get(4), row.get(5), row.get(6), 0, true, row.get(8), row.get(10), this));
                        } else {
                            itemData.add(0 , new TalkData(row.get(0), roomId, row.get(2), row.get(3), row.get(4), row.get(5), row.get(6), 0, true, row.get(8), row.get(10), this));
                        }
                        readDate = row.get(5);
                    } else {
                        itemData.add(0 , new TalkData(row.get(0), roomId, row.get(2), row.get(3), row.get(4), row.get(5), row.get(6), 0, false, row.get(8), row.get(10), this));
                    }

                    // Dates are fixed-width digit strings, so string comparison orders them by
                    // time. Each time the newest read date advances, both the map and the database
                    // read state are updated.
                    if (lastCheckDate.compareTo(readDate) < 0) {
                        lastCheckDate = readDate;
                        readCompleteMap.put(BaseDefine.getMyId(), lastCheckDate);
                        Database.instance().readComplete(BaseDefine.getMyId(), roomId);
                    }
                }
            }

            checkDate();
            talkAdapter.notifyDataSetChanged();
            Log.d("TalkWindowTAG", "[TalkWindow] resetChatData scroll position:"+position+", "+chatData.size());
            if( position > -1) {
                // Rows were prepended above the first visible item, so shifting by their count
                // keeps the same message in view. For example, first visible 3 with 20 loaded rows
                // selects 23. Date headers rebuilt by checkDate can move it by a few rows.
                chatOutput.setSelection(position + chatData.size());//스크롤 위치 현재 그대로 유지
            }
        } catch (Exception e) {
            Log.e("TalkWindowTAG", e.getMessage(), e);
        }
        Log.d("TalkWindowTAG","[TalkWindow] resetChatData end");
    }

    protected void checkDate() {
        try {
            // Date headers are rebuilt from scratch on every pass, so checkDate can run again
            // after items are inserted anywhere.
            removeAllDateItem();
            // These all-zero sentinels differ from any real date, so the first item always gets a
            // date header.
            String beforeDate = "00000000";
            String beforeHour = "000000000000";
            String beforeTalkId = "";

            for (int i = 0; i < itemData.size(); i++) {
                String currentDate = itemData.get(i).talkDate.substring(0, 8);
                // Grouping compares the first 12 digits, down to the minute, so messages from one
                // talker within the same minute are joined.
                String currentHour = itemData.get(i).talkDate.substring(0, 12);
                String currentTalkId = itemData.get(i).talkerId;

                if (!currentDate.equals(beforeDate)) {// 날자가 이전과 다르면
                    addDate(i, currentDate);
                    // The header now sits at i and the talk item has moved to i+1. This skips to
                    // that item, so its grouping flags are set by the i-1 checks of the next
                    // iteration rather than here.
                    i++;
                } else {
                    if (beforeTalkId.equals(currentTalkId)) {
                        if( beforeHour.equals(currentHour))
                        {
                            itemData.get(i).isConsecutivelyItem = true;// 이전 것과 이름과 시간이 같으면 콤바인.
                            // consecutivelyItemType 0 starts a run or stands alone, 1 is a middle
                            // item, and 2 is the last. Three messages from one talker in one
                            // minute end up 0, 1, 2. This item is marked last for now; the next
                            // iteration may turn it into a middle item.
                            itemData.get(i).consecutivelyItemType = 2;
                        }
                        else
                        {
                            itemData.get(i).isConsecutivelyItem = false;
                            itemData.get(i).consecutivelyItemType = 0;
                        }
                    } else {
                        itemData.get(i).isConsecutivelyItem = false;// 이전 것과 콤바인하지 않음.
                        itemData.get(i).consecutivelyItemType = 0;
                    }

                    // Right after a date header, item i-2 is that "system" header, whose id
                    // differs from the talker at i-1, so the first branch below runs.
                    if ((i - 2) >= 0) {// 2개 전에 데이터가 있다면 콤비네이션 추가
                        String beforeBeforeTalkId = itemData.get(i - 2).talkerId;
                        String beforeBeforeDate = "000000000000";
                        if( itemData.get(i - 2).talkDate.length()>=12)
                        {
                            beforeBeforeDate = itemData.get(i - 2).talkDate.substring(0, 12);
                        }

                        if (!beforeBeforeTalkId.equals(beforeTalkId))// 2개 전이 중간것과 다르다.
                        {
                            if (beforeHour.equals(currentHour) && beforeTalkId.equals(currentTalkId))// 1개 전이 현재것과 이름과 시간이 같으면 콤바인
                                itemData.get(i - 1).isConsecutivelyItem = true;
                            else
                                itemData.get(i - 1).isConsecutivelyItem = false;
                                itemData.get(i - 1).consecutivelyItemType = 0;
                        }
                        else if (beforeBeforeTalkId.equals(beforeTalkId) && beforeBeforeDate.equals(beforeHour)
                                && beforeTalkId.equals(currentTalkId))// 2개 전이 중간것과 이름과 시간이 같고, 현재것과 이름이 같다.
                        {
                            if (beforeHour.equals(currentHour))// 1개 전,후 시간 같다.
                            {
                                itemData.get(i - 1).isConsecutivelyItem = true;
                                itemData.get(i - 1).consecutivelyItemType = 1;
                            } else// 1개 후와 시간이 다르다.
                            {
                                itemData.get(i - 1).isConsecutivelyItem = true;
                                itemData.get(i - 1).consecutivelyItemType = 2;
                            }
                        }
                    } else if ((i - 1) >= 0) {// 1개 전에 데이터가 있다면, 1개전이 콤비네이션 검사를 안했을경우가 있다. 그것을 처리.
                        itemData.get(i - 1).isConsecutivelyItem = false;
                        itemData.get(i - 1).consecutivelyItemType = 0;// 초기화
                    }
                }
                beforeDate = currentDate;
                beforeHour = currentHour;
                beforeTalkId = currentTalkId;
            }
        } catch (Exception e) {
            Log.e("TalkWindowTAG", e.getMessage(), e);
        }
    }

    protected String lastcheckData() { // 0번 인덱스가 날짜정보이므로 1번 인덱스의 날짜를 사용. 데이터가 없는 경우에는 빈스트링 출력.
        String ret = "";
        try {
            if(itemData == null || itemData.size() == 0) return "";

            // A list holding only a date header makes get(1) throw; the exception is logged and an
            // empty string returned.
            if (itemData.size() > 0)
                ret = itemData.get(1).talkDate;
        } catch (Exception e) {
            Log.e("TalkWindowTAG", e.getMessage(), e);
        }
        return ret;
    }

    protected void removeAllDateItem() {
        try {
            // Walking backwards keeps the indexes still to be visited valid after each removal.
            for (int i = itemData.size() - 1; i >= 0; i--) {
                if (itemData.get(i).talkerId != null && itemData.get(i).talkerId.equals("system")) {
                    itemData.remove(i);
                }
            }
        } catch (Exception e) {
            Log.e("TalkWindowTAG", e.getMessage(), e);
        }

    }

    /**
     * Header rows use talkerId "system", which removeAllDateItem and getChatCount rely on to pick
     * them out. Their timestamp is the day followed by 000000.
     */
    protected void addDate(int index, String currentDate) {
        try {
            if (scrollDateFormat == null)
                scrollDateFormat = new SimpleDateFormat("yyyy.MM.dd a");

            Date dt = StringUtil.getDateFromString(currentDate + "000000");

            itemData.add(index , new TalkData(currentDate.substring(0, 8)
                    , roomId
                    , "system"
                    , ""
                    , ""
                    , currentDate + "000000"
                    , scrollDateFormat.format(dt)
                    , 0
                    , true
                    , ""
                    , ""
                    , this));
        } catch (Exception e) {
            Log.e("TalkWindowTAG", e.getMessage(), e);
        }

    }
}
