package kr.co.zalsania.atsmart.basic.preference;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Map;

import kr.co.zalsania.atsmart.basic.data.ChatContent;
import kr.co.zalsania.atsmart.basic.data.ChatRoom;
import kr.co.zalsania.atsmart.basic.data.Message2;
import kr.co.zalsania.atsmart.basic.data.NotifyItem;
import kr.co.zalsania.attalk.attalkapp.database.Database;
import kr.co.zalsania.attalk.base.util.StringUtil;

/**
 * The older generation's database, over the current program's Database (tblConfig and the talk
 * tables of TalkDatabaseHelper). The older code reaches the config table under three pairs of
 * names; all of them read and write the same keys. Rooms, chats, notes (tblMessage) and alarms
 * (tblAlarm) are the current program's rows of the logged-in user, read and written through
 * Database where it has the query, else by the statements here.
 */
public class ChatDatabase {

    private static ChatDatabase instance;
    private final Database database;

    private ChatDatabase(Database database) {
        this.database = database;
    }

    public static synchronized ChatDatabase getInstance(Context context) {
        Database database = Database.instance(context);
        if (instance == null || instance.database != database) {
            instance = new ChatDatabase(database);
        }
        return instance;
    }

    // ---------------------------------------------------------------- config

    /** The value stored under key, "" when none is. */
    public String getConfig(String key) {
        return database.selectConfig(key);
    }

    public void setConfig(String key, String value) {
        database.updateConfig(key, value);
    }

    public String getValue(String key) {
        return getConfig(key);
    }

    public void putValue(String key, String value) {
        setConfig(key, value);
    }

    public void putSetting(String key, String value) {
        setConfig(key, value);
    }

    // ---------------------------------------------------------------- counts (badge)

    public int getNotifyCount() {
        return database.selectUnreadAlarmCount();
    }

    public int getChatCount() {
        return database.selectUnreadChatContentAll();
    }

    public int getMessageCount() {
        return database.getUnreadMessageCount();
    }

    // ---------------------------------------------------------------- chat rooms

    /** Rows [0 room id, 1 user ids, 2 user names, 3 date, 4 last message, ...] of the room, empty when it is not kept. */
    public ArrayList<ArrayList<String>> findRoom(String roomId) {
        return database.<String>selectChatRoomInfo(roomId);
    }

    public void saveRoom(String roomId, String userIds, String userNames, String date, String lastMessage) {
        database.insertChatRoomInfo(roomId, userIds, userNames, date, lastMessage);
    }

    /** A new room with the name shared with its members. */
    public void saveRoomWithName(String roomId, String userIds, String userNames, String date, String lastMessage, String roomName) {
        database.insertChatRoomInfo(roomId, userIds, userNames, date, lastMessage, roomName);
    }

    /** The room is unread: its last chat came from someone else. */
    public void touchRoom(String roomId) {
        execute("UPDATE tblChatRoomInfo SET cRead='N' WHERE sRoomId=? AND sOwnerId=?", roomId, Database.getOwnerId());
    }

    /** Date and last message of the room; isMine tells whether the user wrote it. */
    public void addChatMessage(String roomId, String date, String message, boolean isMine) {
        database.updateChatRoomInfo(roomId, date, message, isMine);
    }

    public void updateRoomMembers(String roomId, String userIds, String userNames, String isDeleteRoom) {
        database.updateChatRoomUsers(roomId, userIds, userNames, isDeleteRoom);
    }

    public void closeRoom(String roomId) {
        database.deleteChatRoomById(roomId);
    }

    // ---------------------------------------------------------------- chats

    public void clearRoomChats(String roomId) {
        database.deleteChatBysRoomId(roomId);
    }

    public void markChatDeleted(String chatId, String text) {
        database.updateDeleteChatContent(chatId, text);
    }

    /** How many chats of the room have this id and text (a repeated delivery). */
    public int countDuplicateChats(String roomId, String chatId, String text) {
        return database.selectchatInfo(roomId, chatId, text);
    }

    /**
     * Stores a received chat; the talker's nick is the third line of the sender field. Who has read
     * it follows from the members' read dates (tblTalkReadComplete), so userIds is not kept.
     */
    public void insertChat(String chatId, String roomId, String talkerId, String talkerName, String talkerNickName, String date,
                           String content, String userIds, boolean sendComplete, boolean reserved) {
        database.insertChatContent(chatId, roomId, talkerId, talkerName, talkerNickName, date, content, sendComplete, reserved, "", "");
    }

    /** The user has read the chat's room up to that chat. */
    public void markChatRead(String chatId, String userId) {
        ArrayList<ArrayList<String>> rows = database.selectChatData(chatId);
        if (rows.size() > 0)
            database.readComplete(userId, rows.get(0).get(1), rows.get(0).get(5));
    }

    /**
     * The user has read the room up to that chat (now when it is not kept); returns the ids,
     * comma-separated, of those who have read that far.
     */
    public String getReadCompleteUsers(String roomId, String userId, String chatId) {
        String date = database.getChatDate(chatId);
        if (date.isEmpty())
            date = StringUtil.getNowDateTime();
        database.readComplete(userId, roomId, date);
        StringBuilder ids = new StringBuilder();
        for (Map.Entry<String, String> read : database.getReadCompleteMap(roomId).entrySet()) {
            if (read.getValue().compareTo(date) >= 0)
                ids.append(ids.length() > 0 ? "," : "").append(read.getKey());
        }
        return ids.toString();
    }

    /** Rows [0 chat id, ..., 6 content, ...] of the room's attachment chats (every room for null). */
    public ArrayList<ArrayList<String>> getAttachmentRows(String roomId) {
        ArrayList<ArrayList<String>> rows = new ArrayList<ArrayList<String>>();
        for (ArrayList<String> row : database.selectChatContent(roomId)) {
            if (row.get(6).indexOf("ATTACH://") >= 0)
                rows.add(row);
        }
        return rows;
    }

    /** [0 talker name, 1 content, 2 date, 3 room id] of the newest chat from someone else, null when there is none. */
    public ArrayList<ArrayList<String>> getRecentChats() {
        ArrayList<ArrayList<String>> rows = select("SELECT sTalkerName, sTalkerContent, sTalkDate, sRoomId FROM tblChatContent "
                + "WHERE sTalkerId<>? AND sOwnerId=? ORDER BY sTalkDate DESC LIMIT 1", Database.getOwnerId(), Database.getOwnerId());
        return rows.size() == 0 ? null : rows;
    }

    // ---------------------------------------------------------------- notes (tblMessage)

    public int hasMessage(String msgId, String senderId) {
        return database.selectMessageInfo(msgId, senderId);
    }

    /** Stores a received note; read when the sender's room is open. */
    public void saveMessage(String msgId, String senderId, String senderName, String senderPart, String subject, String content,
                            String attach, String receivers, String image, boolean read, String date) {
        database.insertMessage(msgId, senderId, senderName, senderPart, subject, content, attach, receivers, image, false, date, false);
        if (read)
            database.updateMessageRead(msgId);
    }

    public void markMessageRead(String msgId) {
        database.updateMessageRead(msgId);
    }

    // ---------------------------------------------------------------- alarms (tblAlarm)

    public int countNotify(String msgId, String senderName) {
        return database.selectAlarmInfo(msgId, senderName);
    }

    public void saveNotify(String msgId, String receiverId, String senderName, String date, String title, String content, String url) {
        database.insertAlarm(msgId, receiverId, senderName, date, title, content, url);
    }

    // ---------------------------------------------------------------- backup (ConfigRestoreData)

    /** Deletes the user's rooms, chats, notes and alarms (Database's own list); config stays. */
    public void deleteAllData() {
        kr.co.zalsania.attalk.base.database.Database.instance().deleteAllData();
    }

    /** Rows [0 room id, 1 user ids, 2 user names, 3 date, 4 last message, 5 read, 6 deleted, 7 shared name, 8 own name, 9 receiver id]. */
    public ArrayList<ArrayList<String>> getChatRoomList() {
        return select("SELECT sRoomId, sUserIds, sUserNames, sChatDate, sLastMessage, cRead, sIsDeleteRoom, sOriginalRoomName, sRoomName, "
                + "sReceiverId FROM tblChatRoomInfo WHERE sOwnerId=?", Database.getOwnerId());
    }

    /** Chats of the room (all for null), columns 0-9 as tblChatContent has them. */
    public ArrayList<ArrayList<String>> getChatContentList(String roomId) {
        return database.selectChatContent(roomId);
    }

    /** Rows [0 id, 1 sender id, 2 sender name, 3 part, 4 date, 5 subject, 6 image, 7 read, 8 content, 9 attach, 10 receivers, 11 cIsSend]. */
    public ArrayList<ArrayList<String>> getMessageList() {
        return select("SELECT sMsgId, sSenderId, sSenderName, sSenderPart, sDate, sSubject, sImage, cRead, sContent, sAttach, sReceivers, "
                + "cIsSend FROM tblMessage WHERE sOwnerId=?", Database.getOwnerId());
    }

    /** Rows [0 id, 1 receiver, 2 sender name, 3 date, 4 title, 5 content, 6 url, 7 read] of the alarm (all for null). */
    public ArrayList<ArrayList<String>> getNotifyList(String msgId) {
        return database.selectAlarm(msgId);
    }

    public void insertChatRooms(ArrayList<ChatRoom> rooms) {
        for (ChatRoom r : rooms) {
            execute("INSERT OR REPLACE INTO tblChatRoomInfo (sRoomId, sReceiverId, sUserIds, sUserNames, sChatDate, sLastMessage, cRead, "
                            + "sIsDeleteRoom, sOriginalRoomName, sRoomName, sBookMark, sFixIndex, sOwnerId) VALUES (?,?,?,?,?,?,?,?,?,?,'N','-1',?)",
                    r.roomId, r.receiverId, r.userIds, r.userNames, r.chatDate, r.lastMessage, r.read, r.isDeleteRoom, r.originalRoomName,
                    r.roomName, Database.getOwnerId());
        }
    }

    public void insertChatContents(ArrayList<ChatContent> contents) {
        for (ChatContent c : contents) {
            execute("INSERT OR REPLACE INTO tblChatContent (sChatId, sRoomId, sTalkerId, sTalkerName, sTalkerNickName, sTalkDate, "
                            + "sTalkerContent, sSendComplete, sUnReadUserIds, sReserved, sReceiverId, sOwnerId) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)",
                    c.chatId, c.roomId, c.talkerId, c.talkerName, c.talkerNickName, c.talkDate, c.talkerContent, c.sendComplete,
                    c.unreadUserIds, c.reserved, Database.getOwnerId(), Database.getOwnerId());
        }
    }

    public void insertMessages(ArrayList<Message2> messages) {
        for (Message2 m : messages) {
            execute("INSERT OR REPLACE INTO tblMessage (sMsgId, sSenderId, sSenderName, sSenderPart, sDate, cIsSend, sSubject, sImage, cRead, "
                            + "sContent, sAttach, sReceiverId, sReceivers, sOwnerId) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    m.msgId, m.senderId, m.senderName, m.senderPart, m.date, m.isSend, m.subject, m.image, m.read, m.content, m.attach,
                    Database.getOwnerId(), m.receivers, Database.getOwnerId());
        }
    }

    public void insertNotifies(ArrayList<NotifyItem> notifies) {
        for (NotifyItem n : notifies) {
            execute("INSERT INTO tblAlarm (sMsgId, sReceiverId, sSenderName, sReceiveDate, sMsgTitle, sMsgContent, sMsgUrl, cRead, sOwnerId) "
                            + "VALUES (?,?,?,?,?,?,?,?,?)",
                    n.msgId, n.receiverId, n.senderName, n.receiveDate, n.title, n.content, n.msgUrl, n.read, Database.getOwnerId());
        }
    }

    private ArrayList<ArrayList<String>> select(String sql, Object... args) {
        Cursor cursor = null;
        try {
            cursor = database.open().rawQuery(sql, args);
            return database.getResultArray(cursor);
        } catch (Exception e) {
            database.EXCEPTION(e);
            return new ArrayList<ArrayList<String>>();
        } finally {
            database.closeCS(cursor);
        }
    }

    private void execute(String sql, Object... args) {
        try {
            database.open().execSQL(sql, args);
        } catch (Exception e) {
            database.EXCEPTION(e);
        }
    }
}
