package kr.co.zalsania.attalk.base.database;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.util.StringUtil;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

/**
 * Queries over the tables TalkDatabaseHelper creates. Every row belongs to the owner id of the
 * logged-in user (sOwnerId). Rows come back as lists of strings in the column order each select
 * names; failures are logged and give empty results.
 */
public class Database {
    private static final String TAG = "DatabaseTAG";

    /** Alarm storage of the app (attalkapp.database.Database registers itself here). */
    public static CustomDatabaseInterface customDatabaseInterface;
    private static Database instance;

    /** Rows read per page by selectChatContentOrder with a date bound. */
    private static final int CHAT_PAGE_COUNT = 50;

    /** Unread chats of one room (room id and owner bound by the outer query): newer than my read date, not mine. */
    private static final String UNREAD_COUNT = "(SELECT COUNT(*) FROM tblChatContent c WHERE c.sRoomId=r.sRoomId AND c.sOwnerId=r.sOwnerId AND c.sTalkerId<>? "
            + "AND c.sTalkDate > IFNULL((SELECT t.sReadDate FROM tblTalkReadComplete t WHERE t.sRoomId=r.sRoomId AND t.sUserId=? AND t.sOwnerId=r.sOwnerId), ''))";
    private static final String ROOM_COLUMNS = "r.sRoomId, r.sUserIds, r.sUserNames, r.sChatDate, r.sLastMessage, r.cRead, r.sIsDeleteRoom, "
            + "r.sOriginalRoomName, r.sRoomName, r.sBookMark, r.sFixIndex";
    private static final String CHAT_COLUMNS = "sChatId, sRoomId, sTalkerId, sTalkerName, sTalkerNickName, sTalkDate, sTalkerContent, "
            + "sSendComplete, sUnReadUserIds, sReserved, sBookMark, sReceiverId";
    private static final String MESSAGE_RECEIVED = "cIsSend IN ('N','B')";
    private static final String MESSAGE_SENT = "cIsSend IN ('Y','B')";

    public Database(Context context) {
        // The helper creates the schema that this class and its subclass query.
        TalkDatabaseHelper.getInstance();
    }

    public static Database instance() {
        // The helper comes first: building its schema asks for this instance, so every thread takes the two locks
        // in one order (a thread making this instance while another makes the helper deadlocked).
        if (instance == null)
            TalkDatabaseHelper.getInstance();
        synchronized (Database.class) {
            if (instance == null) {
                instance = new Database(BaseDefine.context);
            }
            return instance;
        }
    }

    /** The logged-in user's id, "" before login. */
    public static String getOwnerId() {
        if (BaseDefine.context == null)
            return "";
        return BaseDefine.getMyId();
    }

    public SQLiteDatabase open() {
        return TalkDatabaseHelper.getInstance().getDatabase();
    }

    public ArrayList<ArrayList<String>> getResultArray(Cursor cursor) {
        ArrayList<ArrayList<String>> returnArray = new ArrayList<ArrayList<String>>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ArrayList<String> childArray = new ArrayList<String>();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                childArray.add(cursor.getString(i));
            }
            returnArray.add(childArray);
            cursor.moveToNext();
        }
        cursor.close();
        return returnArray;
    }

    public void closeCS(Cursor cursor) {
        if (cursor != null && !cursor.isClosed())
            cursor.close();
    }

    public void TRACE(String sTrace) {
        Log.d(TAG, "[Database] " + sTrace);
    }

    public void EXCEPTION(Exception e) {
        Log.e(TAG, e.getMessage(), e);
    }

    private ArrayList<ArrayList<String>> select(String sql, Object... args) {
        Cursor cursor = null;
        try {
            cursor = open().rawQuery(sql, args);
            return getResultArray(cursor);
        } catch (Exception e) {
            EXCEPTION(e);
            return new ArrayList<ArrayList<String>>();
        } finally {
            closeCS(cursor);
        }
    }

    /** First column of the first row, "" when there is none. */
    private String selectValue(String sql, Object... args) {
        ArrayList<ArrayList<String>> rows = select(sql, args);
        if (rows.size() == 0 || rows.get(0).get(0) == null)
            return "";
        return rows.get(0).get(0);
    }

    private int selectCount(String sql, Object... args) {
        return StringUtil.parseInt(selectValue(sql, args), 0);
    }

    private boolean execute(String sql, Object... args) {
        try {
            open().execSQL(sql, args);
            return true;
        } catch (Exception e) {
            EXCEPTION(e);
            return false;
        }
    }

    private static String yn(boolean value) {
        return value ? "Y" : "N";
    }

    /** Deletes the owner's talk, note, alarm and search data; config stays. */
    public void deleteAllData() {
        String[] tables = {"tblChatRoomInfo", "tblChatContent", "tblChatContentBookMark", "tblChatRoomNotify", "tblTalkReadComplete",
                "tblMessage", "tblMessageReadComplete", "tblBroadcastMessage", "tblPush", "tblMCU", "tblFavorite", "tblRecentSearch",
                "tblPolarisNote", "tblAlarm"};
        for (String table : tables) {
            execute("DELETE FROM " + table + " WHERE sOwnerId=?", getOwnerId());
        }
    }

    // ---------------------------------------------------------------- config

    public String selectConfig(String key) {
        return selectValue("SELECT sVALUE FROM tblConfig WHERE sKEY=? AND sOwnerId=?", key, getOwnerId());
    }

    public void updateConfig(String key, String value) {
        execute("INSERT OR REPLACE INTO tblConfig (sKEY, sVALUE, sOwnerId) VALUES (?,?,?)", key, value, getOwnerId());
    }

    public void deleteConfig(String key) {
        execute("DELETE FROM tblConfig WHERE sKEY=? AND sOwnerId=?", key, getOwnerId());
    }

    // ---------------------------------------------------------------- chat rooms

    /** A new room (kept if it exists) with a first line such as the new-room text. */
    public void insertChatRoomInfo(String roomId, String userIds, String userNames, String chatDate, String lastMessage) {
        insertChatRoomInfo(roomId, userIds, userNames, chatDate, lastMessage, "");
    }

    /** A room the server reports (channel list): members and shared name are updated if it exists. */
    public void insertChatRoomInfo(String roomId, String userIds, String userNames, String roomName, int roomType) {
        insertChatRoomInfo(roomId, userIds, userNames, "", "", roomName);
        execute("UPDATE tblChatRoomInfo SET sUserIds=?, sUserNames=?, sOriginalRoomName=? WHERE sRoomId=? AND sOwnerId=?",
                userIds, userNames, roomName, roomId, getOwnerId());
    }

    public void insertChatRoomInfo(String roomId, String userIds, String userNames, String chatDate, String lastMessage, String originalRoomName) {
        execute("INSERT OR IGNORE INTO tblChatRoomInfo (sRoomId, sReceiverId, sUserIds, sUserNames, sChatDate, sLastMessage, cRead, sIsDeleteRoom, "
                        + "sOriginalRoomName, sRoomName, sBookMark, sFixIndex, sOwnerId) VALUES (?,?,?,?,?,?,'Y','N',?,'','N','-1',?)",
                roomId, getOwnerId(), userIds, userNames, chatDate, lastMessage, originalRoomName, getOwnerId());
    }

    /** Last message of the room; a null date keeps the room's date. */
    public void updateChatRoomInfo(String roomId, String lastMessage, String chatDate) {
        if (chatDate == null)
            execute("UPDATE tblChatRoomInfo SET sLastMessage=? WHERE sRoomId=? AND sOwnerId=?", lastMessage, roomId, getOwnerId());
        else
            execute("UPDATE tblChatRoomInfo SET sLastMessage=?, sChatDate=? WHERE sRoomId=? AND sOwnerId=?", lastMessage, chatDate, roomId, getOwnerId());
    }

    /** Date and last message of the room; cRead tells whether it was the user's own. */
    public void updateChatRoomInfo(String roomId, String chatDate, String lastMessage, boolean isMine) {
        execute("UPDATE tblChatRoomInfo SET sChatDate=?, sLastMessage=?, cRead=? WHERE sRoomId=? AND sOwnerId=?",
                chatDate, lastMessage, yn(isMine), roomId, getOwnerId());
    }

    public void updateChatRoomUsers(String roomId, String userIds, String userNames, String isDeleteRoom) {
        execute("UPDATE tblChatRoomInfo SET sUserIds=?, sUserNames=?, sIsDeleteRoom=? WHERE sRoomId=? AND sOwnerId=?",
                userIds, userNames, isDeleteRoom, roomId, getOwnerId());
    }

    /** Type 0 is the name shared with the members, any other type the user's own name. */
    public void updateChatRoomNameInfo(String roomId, String roomName, int type) {
        String column = type == 0 ? "sOriginalRoomName" : "sRoomName";
        execute("UPDATE tblChatRoomInfo SET " + column + "=? WHERE sRoomId=? AND sOwnerId=?", roomName, roomId, getOwnerId());
    }

    public void updateChatRoomDeleteInfo(String roomId) {
        execute("UPDATE tblChatRoomInfo SET sIsDeleteRoom='N' WHERE sRoomId=? AND sOwnerId=?", roomId, getOwnerId());
    }

    public void deleteChatRoomById(String roomId) {
        execute("DELETE FROM tblChatRoomInfo WHERE sRoomId=? AND sOwnerId=?", roomId, getOwnerId());
        execute("DELETE FROM tblChatRoomNotify WHERE sRoomId=? AND sOwnerId=?", roomId, getOwnerId());
        execute("DELETE FROM tblTalkReadComplete WHERE sRoomId=? AND sOwnerId=?", roomId, getOwnerId());
    }

    public boolean isChatRoomExist(String roomId) {
        return selectCount("SELECT COUNT(*) FROM tblChatRoomInfo WHERE sRoomId=? AND sOwnerId=?", roomId, getOwnerId()) > 0;
    }

    /**
     * Rows [0 room id, 1 user ids, 2 user names, 3 date, 4 last message, 5 read, 6 deleted, 7 shared
     * name, 8 own name, 9 bookmark, 10 fix index] of one room, or of every room for null. Callers
     * read the cells as String or as Object.
     */
    @SuppressWarnings("unchecked")
    public <T> ArrayList<ArrayList<T>> selectChatRoomInfo(String roomId) {
        ArrayList<?> rows;
        if (roomId == null)
            rows = select("SELECT " + ROOM_COLUMNS + " FROM tblChatRoomInfo r WHERE r.sOwnerId=? ORDER BY r.sChatDate", getOwnerId());
        else
            rows = select("SELECT " + ROOM_COLUMNS + " FROM tblChatRoomInfo r WHERE r.sRoomId=? AND r.sOwnerId=?", roomId, getOwnerId());
        return (ArrayList<ArrayList<T>>) rows;
    }

    /**
     * The same rows plus the unread count as last column, oldest first: one room or all (null),
     * filtered by a name key, with or without the rooms the user left.
     */
    public ArrayList<ArrayList<String>> selectChatRoomInfo(String roomId, String searchKey, boolean includeDeleted) {
        String myId = BaseDefine.getMyId();
        ArrayList<Object> args = new ArrayList<Object>();
        args.add(myId);
        args.add(myId);
        args.add(getOwnerId());
        String sql = "SELECT " + ROOM_COLUMNS + ", " + UNREAD_COUNT + " FROM tblChatRoomInfo r WHERE r.sOwnerId=?";
        if (roomId != null) {
            sql += " AND r.sRoomId=?";
            args.add(roomId);
        }
        if (searchKey != null && !searchKey.isEmpty()) {
            sql += " AND (r.sUserNames LIKE ? OR r.sOriginalRoomName LIKE ? OR r.sRoomName LIKE ?)";
            for (int i = 0; i < 3; i++)
                args.add("%" + searchKey + "%");
        }
        if (!includeDeleted)
            sql += " AND r.sIsDeleteRoom<>'Y'";
        return select(sql + " ORDER BY r.sChatDate", args.toArray());
    }

    public ArrayList<String> selectChatRoomList() {
        ArrayList<String> list = new ArrayList<String>();
        for (ArrayList<String> row : select("SELECT sRoomId FROM tblChatRoomInfo WHERE sOwnerId=?", getOwnerId()))
            list.add(row.get(0));
        return list;
    }

    public String selectChatRoomInfoTemporaryMessage(String roomId) {
        return selectValue("SELECT sTemporaryMessage FROM tblChatRoomInfo WHERE sRoomId=? AND sOwnerId=?", roomId, getOwnerId());
    }

    public void updateChatRoomInfoTeporaryMessage(String roomId, String message) {
        execute("UPDATE tblChatRoomInfo SET sTemporaryMessage=? WHERE sRoomId=? AND sOwnerId=?", message, roomId, getOwnerId());
    }

    /** "N" when the room's notifications are off, "Y" otherwise. */
    public String SelectChatRoomNotify(String roomId) {
        String value = selectValue("SELECT sVALUE FROM tblChatRoomNotify WHERE sRoomId=? AND sOwnerId=?", roomId, getOwnerId());
        return value.isEmpty() ? "Y" : value;
    }

    public void updateChatRoomNotify(String roomId, String value) {
        execute("INSERT OR REPLACE INTO tblChatRoomNotify (sRoomId, sVALUE, sOwnerId) VALUES (?,?,?)", roomId, value, getOwnerId());
    }

    public String SelectChatRoomBookMark(String roomId) {
        String value = selectValue("SELECT sBookMark FROM tblChatRoomInfo WHERE sRoomId=? AND sOwnerId=?", roomId, getOwnerId());
        return value.isEmpty() ? "N" : value;
    }

    /** Rows [0 room id, 1 room name, 2 user ids, 3 user names, 4 bookmark] of the bookmarked rooms. */
    public ArrayList<ArrayList<String>> SelectChatRoomsBookMark() {
        return select("SELECT sRoomId, CASE WHEN IFNULL(sRoomName,'')<>'' THEN sRoomName ELSE IFNULL(sOriginalRoomName,'') END, "
                + "sUserIds, sUserNames, sBookMark FROM tblChatRoomInfo WHERE sBookMark='Y' AND sOwnerId=?", getOwnerId());
    }

    public void updateChatRoomBookMark(String roomId, String value) {
        execute("UPDATE tblChatRoomInfo SET sBookMark=? WHERE sRoomId=? AND sOwnerId=?", value, roomId, getOwnerId());
    }

    /** Pins the room at a slot, "-1" unpins it. */
    public void updateChatRoomFixTop(String roomId, String fixIndex) {
        execute("UPDATE tblChatRoomInfo SET sFixIndex=? WHERE sRoomId=? AND sOwnerId=?", fixIndex, roomId, getOwnerId());
    }

    /** The highest pin slot in use, "-1" when no room is pinned. */
    public String GetHighestFixIndex() {
        String value = selectValue("SELECT MAX(CAST(sFixIndex AS INTEGER)) FROM tblChatRoomInfo WHERE CAST(sFixIndex AS INTEGER)>=0 AND sOwnerId=?", getOwnerId());
        return value.isEmpty() ? "-1" : value;
    }

    /** Rows [mode, value] of the room's own background. */
    public ArrayList<ArrayList<String>> selectRoomBackgroundInfo(String roomId) {
        return select("SELECT sBackground_MODE, sBackground_VALUE FROM tblChatRoomInfo WHERE sRoomId=? AND sOwnerId=?", roomId, getOwnerId());
    }

    public void setRoomBackgroundInfo(String roomId, String mode, String value) {
        execute("UPDATE tblChatRoomInfo SET sBackground_MODE=?, sBackground_VALUE=? WHERE sRoomId=? AND sOwnerId=?", mode, value, roomId, getOwnerId());
    }

    /**
     * Applies the auto-delete time set by the "[AUTO_DELETE_CHAT]<minutes>" chat: the room's chats
     * older than that many minutes are deleted, the setting chat is kept.
     */
    public void processAutoDeleteTalkRoom(String roomId, String chatId) {
        try {
            String content = selectValue("SELECT sTalkerContent FROM tblChatContent WHERE sChatId=? AND sOwnerId=?", chatId, getOwnerId());
            int minutes = StringUtil.parseInt(content.replace("[AUTO_DELETE_CHAT]", ""), 0);
            if (minutes <= 0)
                return;
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            Calendar cal = Calendar.getInstance();
            cal.setTime(format.parse(StringUtil.getNowDateTime().substring(0, 14)));
            cal.add(Calendar.MINUTE, -minutes);
            execute("DELETE FROM tblChatContent WHERE sRoomId=? AND sChatId<>? AND sTalkDate<? AND sOwnerId=?",
                    roomId, chatId, format.format(cal.getTime()), getOwnerId());
        } catch (Exception e) {
            EXCEPTION(e);
        }
    }

    // ---------------------------------------------------------------- chat content

    /**
     * Stores a chat line; country and local date go to sUnReadUserIds as "country/date". Returns the
     * id stored, which gets a suffix when the given id is taken.
     */
    public String insertChatContent(String chatId, String roomId, String talkerId, String talkerName, String talkerNickName, String talkDate,
                                    String content, boolean sendComplete, boolean reserved, String country, String localDate) {
        String id = chatId;
        for (int n = 1; selectCount("SELECT COUNT(*) FROM tblChatContent WHERE sChatId=? AND sOwnerId=?", id, getOwnerId()) > 0; n++)
            id = chatId + "_" + n;
        execute("INSERT INTO tblChatContent (" + CHAT_COLUMNS + ", sOwnerId) VALUES (?,?,?,?,?,?,?,?,?,?,'N',?,?)",
                id, roomId, talkerId, talkerName, talkerNickName, talkDate, content, yn(sendComplete), country + "/" + localDate,
                yn(reserved), getOwnerId(), getOwnerId());
        return id;
    }

    /** Every chat of the room (all rooms for null) in table column order. */
    public ArrayList<ArrayList<String>> selectChatContent(String roomId) {
        if (roomId == null)
            return select("SELECT " + CHAT_COLUMNS + " FROM tblChatContent WHERE sOwnerId=? ORDER BY sTalkDate", getOwnerId());
        return select("SELECT " + CHAT_COLUMNS + " FROM tblChatContent WHERE sRoomId=? AND sOwnerId=? ORDER BY sTalkDate", roomId, getOwnerId());
    }

    /** Every chat of the room, newest first. */
    public ArrayList<ArrayList<String>> selectChatContentOrder(String roomId) {
        return selectChatContentOrder(roomId, null, false);
    }

    /** The newest page of chats, older than beforeDate when it is given, newest first. */
    public ArrayList<ArrayList<String>> selectChatContentOrder(String roomId, String beforeDate) {
        return selectChatContentOrder(roomId, beforeDate, true);
    }

    public ArrayList<ArrayList<String>> selectChatContentOrder(String roomId, String beforeDate, boolean paged) {
        String sql = "SELECT " + CHAT_COLUMNS + " FROM tblChatContent WHERE sRoomId=? AND sOwnerId=?";
        if (beforeDate != null && !beforeDate.isEmpty()) {
            sql += " AND sTalkDate<?";
            return select(sql + " ORDER BY sTalkDate DESC, sChatId DESC" + (paged ? " LIMIT " + CHAT_PAGE_COUNT : ""), roomId, getOwnerId(), beforeDate);
        }
        return select(sql + " ORDER BY sTalkDate DESC, sChatId DESC" + (paged ? " LIMIT " + CHAT_PAGE_COUNT : ""), roomId, getOwnerId());
    }

    /** Chats dated from fromDate up to (not including) toDate, newest first. */
    public ArrayList<ArrayList<String>> selectChatContentSearch(String roomId, String fromDate, String toDate) {
        return select("SELECT " + CHAT_COLUMNS + " FROM tblChatContent WHERE sRoomId=? AND sTalkDate>=? AND sTalkDate<? AND sOwnerId=? "
                + "ORDER BY sTalkDate DESC, sChatId DESC", roomId, fromDate, toDate, getOwnerId());
    }

    public ArrayList<ArrayList<String>> searchChat(String roomId, String key) {
        return select("SELECT " + CHAT_COLUMNS + " FROM tblChatContent WHERE sRoomId=? AND sTalkerContent LIKE ? AND sOwnerId=? "
                + "ORDER BY sTalkDate DESC, sChatId DESC", roomId, "%" + key + "%", getOwnerId());
    }

    public int selectChatContentCount(String roomId) {
        return selectCount("SELECT COUNT(*) FROM tblChatContent WHERE sRoomId=? AND sOwnerId=?", roomId, getOwnerId());
    }

    public ArrayList<ArrayList<String>> selectChatData(String chatId) {
        return select("SELECT " + CHAT_COLUMNS + " FROM tblChatContent WHERE sChatId=? AND sOwnerId=?", chatId, getOwnerId());
    }

    /** How many chats of the room have this id and text (a repeat delivery). */
    public int selectchatInfo(String roomId, String chatId, String content) {
        return selectCount("SELECT COUNT(*) FROM tblChatContent WHERE sRoomId=? AND sChatId=? AND sTalkerContent=? AND sOwnerId=?",
                roomId, chatId, content, getOwnerId());
    }

    public void updateChatContentComplete(String chatId) {
        execute("UPDATE tblChatContent SET sSendComplete='Y' WHERE sChatId=? AND sOwnerId=?", chatId, getOwnerId());
    }

    public void updateDeleteChatContent(String chatId, String content) {
        execute("UPDATE tblChatContent SET sTalkerContent=? WHERE sChatId=? AND sOwnerId=?", content, chatId, getOwnerId());
    }

    public void deleteChatBysChatId(String chatId) {
        execute("DELETE FROM tblChatContent WHERE sChatId=? AND sOwnerId=?", chatId, getOwnerId());
        execute("DELETE FROM tblChatContentBookMark WHERE sChatId=? AND sOwnerId=?", chatId, getOwnerId());
    }

    public void deleteChatBysRoomId(String roomId) {
        execute("DELETE FROM tblChatContent WHERE sRoomId=? AND sOwnerId=?", roomId, getOwnerId());
        execute("DELETE FROM tblChatContentBookMark WHERE sRoomId=? AND sOwnerId=?", roomId, getOwnerId());
    }

    public void deleteChatUnderDate(String date) {
        execute("DELETE FROM tblChatContent WHERE sTalkDate<? AND sOwnerId=?", date, getOwnerId());
    }

    public String getChatDate(String chatId) {
        return selectValue("SELECT sTalkDate FROM tblChatContent WHERE sChatId=? AND sOwnerId=?", chatId, getOwnerId());
    }

    public String getMaxChatDate(String roomId) {
        return selectValue("SELECT MAX(sTalkDate) FROM tblChatContent WHERE sRoomId=? AND sOwnerId=?", roomId, getOwnerId());
    }

    public String GetLastTalkDate() {
        return selectValue("SELECT MAX(sTalkDate) FROM tblChatContent WHERE sOwnerId=?", getOwnerId());
    }

    public int selectUnreadChatContentCount(String roomId) {
        String myId = BaseDefine.getMyId();
        return selectCount("SELECT " + UNREAD_COUNT + " FROM tblChatRoomInfo r WHERE r.sRoomId=? AND r.sOwnerId=?", myId, myId, roomId, getOwnerId());
    }

    public int selectUnreadChatContentAll() {
        String myId = BaseDefine.getMyId();
        return selectCount("SELECT SUM(" + UNREAD_COUNT + ") FROM tblChatRoomInfo r WHERE r.sOwnerId=?", myId, myId, getOwnerId());
    }

    /** Rows [chat id, content, talker name, date, talker id] of the room's chats of the given kinds (StringUtil.getChatType), newest first. */
    private ArrayList<ArrayList<String>> selectChatByType(String roomId, int... types) {
        ArrayList<ArrayList<String>> result = new ArrayList<ArrayList<String>>();
        for (ArrayList<String> row : select("SELECT sChatId, sTalkerContent, sTalkerName, sTalkDate, sTalkerId FROM tblChatContent "
                + "WHERE sRoomId=? AND sOwnerId=? ORDER BY sTalkDate DESC, sChatId DESC", roomId, getOwnerId())) {
            short type = StringUtil.getChatType(row.get(1));
            for (int t : types) {
                if (t == type) {
                    result.add(row);
                    break;
                }
            }
        }
        return result;
    }

    public ArrayList<ArrayList<String>> selectChatImageContent(String roomId) {
        return selectChatByType(roomId, 1);
    }

    public ArrayList<ArrayList<String>> selectChatDocumentContent(String roomId) {
        return selectChatByType(roomId, 4, 6, 7, 8, 9, 17);
    }

    public ArrayList<ArrayList<String>> selectChatAttachContent(String roomId) {
        return selectChatByType(roomId, 2, 3, 5, 20);
    }

    public ArrayList<ArrayList<String>> selectChatLinkContent(String roomId) {
        ArrayList<ArrayList<String>> result = new ArrayList<ArrayList<String>>();
        for (ArrayList<String> row : selectChatByType(roomId, 0)) {
            if (row.get(1).contains("http://") || row.get(1).contains("https://"))
                result.add(row);
        }
        return result;
    }

    /** The room's conversation as text, one "name [date] content" line per chat, oldest first. */
    public String SelectCounselContent(String roomId) {
        StringBuilder sb = new StringBuilder();
        for (ArrayList<String> row : selectChatContent(roomId)) {
            if (sb.length() > 0)
                sb.append("\n");
            sb.append(row.get(3)).append(" [").append(row.get(5)).append("] ").append(row.get(6));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- read state of chats

    /** The user has read the room up to its newest chat (now when it has none). */
    public void readComplete(String userId, String roomId) {
        String date = getMaxChatDate(roomId);
        readComplete(userId, roomId, date.isEmpty() ? StringUtil.getNowDateTime() : date);
    }

    /** The user's read date in the room; it only moves forward. */
    public void readComplete(String userId, String roomId, String readDate) {
        execute("INSERT OR IGNORE INTO tblTalkReadComplete (sRoomId, sUserId, sReadDate, sOwnerId) VALUES (?,?,'',?)", roomId, userId, getOwnerId());
        execute("UPDATE tblTalkReadComplete SET sReadDate=? WHERE sRoomId=? AND sUserId=? AND sOwnerId=? AND sReadDate<?",
                readDate, roomId, userId, getOwnerId(), readDate);
    }

    /** User id to read date, for the room. */
    public HashMap<String, String> getReadCompleteMap(String roomId) {
        HashMap<String, String> map = new HashMap<String, String>();
        for (ArrayList<String> row : select("SELECT sUserId, sReadDate FROM tblTalkReadComplete WHERE sRoomId=? AND sOwnerId=?", roomId, getOwnerId()))
            map.put(row.get(0), row.get(1));
        return map;
    }

    // ---------------------------------------------------------------- chat bookmarks

    public void insertContentBookMark(String roomId, String chatId, String talkDate, String content, String custom) {
        execute("INSERT OR REPLACE INTO tblChatContentBookMark (sRoomId, sChatId, sTalkDate, sContent, sCustom, sOwnerId) VALUES (?,?,?,?,?,?)",
                roomId, chatId, talkDate, content, custom, getOwnerId());
    }

    public void updateContentBookMarkModified(String roomId, String chatId, String custom) {
        execute("UPDATE tblChatContentBookMark SET sCustom=? WHERE sRoomId=? AND sChatId=? AND sOwnerId=?", custom, roomId, chatId, getOwnerId());
    }

    /** The bookmark flag of the chat line. */
    public void updateContentBookMarkStatus(String roomId, String chatId, String value) {
        execute("UPDATE tblChatContent SET sBookMark=? WHERE sRoomId=? AND sChatId=? AND sOwnerId=?", value, roomId, chatId, getOwnerId());
    }

    /** Rows [room id, chat id, date, content, label], oldest first. */
    public ArrayList<ArrayList<String>> selectContentBookmark(String roomId) {
        return select("SELECT sRoomId, sChatId, sTalkDate, sContent, sCustom FROM tblChatContentBookMark WHERE sRoomId=? AND sOwnerId=? "
                + "ORDER BY sTalkDate", roomId, getOwnerId());
    }

    public void deleteContentBookMark(String roomId, String chatId) {
        execute("DELETE FROM tblChatContentBookMark WHERE sRoomId=? AND sChatId=? AND sOwnerId=?", roomId, chatId, getOwnerId());
    }

    public void deleteContentBookMarkAll(String roomId) {
        execute("DELETE FROM tblChatContentBookMark WHERE sRoomId=? AND sOwnerId=?", roomId, getOwnerId());
    }

    // ---------------------------------------------------------------- notes (tblMessage)

    /**
     * Stores a note. cIsSend is "N" for a received note, "Y" for one the user sent and "B" for one
     * the user sent to himself too (shown in both boxes); sent notes are stored read.
     */
    public void insertMessage(String msgId, String senderId, String senderName, String senderPart, String subject, String content,
                              String attach, String receivers, String image, boolean isSend, String date, boolean includesMe) {
        String cIsSend = isSend ? (includesMe ? "B" : "Y") : "N";
        execute("INSERT OR REPLACE INTO tblMessage (sMsgId, sSenderId, sSenderName, sSenderPart, sDate, cIsSend, sSubject, sImage, cRead, "
                        + "sContent, sAttach, sReceiverId, sReceivers, sOwnerId) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                msgId, senderId, senderName, senderPart, date, cIsSend, subject, image, yn(isSend), content, attach, getOwnerId(), receivers, getOwnerId());
    }

    /**
     * One page of the inbox or the sent box, rows [0 id, 1 sender id, 2 sender name, 3 part, 4 date,
     * 5 subject, 6 image, 7 read, 8 content, 9 attach, 10 receivers], filtered by a key.
     */
    public ArrayList<ArrayList<String>> selectMessage(boolean receive, String searchKey, int page, int count, boolean newestFirst) {
        ArrayList<Object> args = new ArrayList<Object>();
        args.add(getOwnerId());
        String sql = "SELECT sMsgId, sSenderId, sSenderName, sSenderPart, sDate, sSubject, sImage, cRead, sContent, sAttach, sReceivers "
                + "FROM tblMessage WHERE sOwnerId=? AND " + (receive ? MESSAGE_RECEIVED : MESSAGE_SENT);
        if (searchKey != null && !searchKey.isEmpty()) {
            sql += " AND (sSubject LIKE ? OR sContent LIKE ? OR sSenderName LIKE ?)";
            for (int i = 0; i < 3; i++)
                args.add("%" + searchKey + "%");
        }
        sql += " ORDER BY sDate " + (newestFirst ? "DESC" : "ASC") + " LIMIT " + count + " OFFSET " + (Math.max(page, 1) - 1) * count;
        return select(sql, args.toArray());
    }

    /** Rows [0 sender id, 1 sender name, 2 part, 3 date, 4 cIsSend, 5 subject, 6 image, 7 content, 8 attach, 9 receivers, 10 read]. */
    public ArrayList<ArrayList<String>> selectMessageData(String msgId) {
        return select("SELECT sSenderId, sSenderName, sSenderPart, sDate, cIsSend, sSubject, sImage, sContent, sAttach, sReceivers, cRead "
                + "FROM tblMessage WHERE sMsgId=? AND sOwnerId=?", msgId, getOwnerId());
    }

    public int selectMessageInfo(String msgId, String senderId) {
        return selectCount("SELECT COUNT(*) FROM tblMessage WHERE sMsgId=? AND sSenderId=? AND sOwnerId=?", msgId, senderId, getOwnerId());
    }

    public void updateMessageRead(String msgId) {
        execute("UPDATE tblMessage SET cRead='Y' WHERE sMsgId=? AND sOwnerId=?", msgId, getOwnerId());
    }

    /** The sender took the unread note back: it is marked read and its text becomes the collect marker. */
    public void updateMessageReadAndCollect(String msgId) {
        execute("UPDATE tblMessage SET cRead='Y', sContent='[COLOECT_UNREAD]' WHERE sMsgId=? AND sOwnerId=?", msgId, getOwnerId());
    }

    public void messageReadComplete(String msgId, String userId, String userName, String readDate) {
        execute("INSERT OR REPLACE INTO tblMessageReadComplete (sMsgId, sUserId, sReadDate, sUserName, sOwnerId) VALUES (?,?,?,?,?)",
                msgId, userId, readDate, userName, getOwnerId());
    }

    /** Rows [user id, user name, read date] of those who read the note. */
    public ArrayList<ArrayList<String>> getMessageReadComplete(String msgId) {
        return select("SELECT sUserId, sUserName, sReadDate FROM tblMessageReadComplete WHERE sMsgId=? AND sOwnerId=? ORDER BY sReadDate",
                msgId, getOwnerId());
    }

    public boolean deleteMessage(String msgId) {
        return execute("DELETE FROM tblMessage WHERE sMsgId=? AND sOwnerId=?", msgId, getOwnerId())
                && execute("DELETE FROM tblMessageReadComplete WHERE sMsgId=? AND sOwnerId=?", msgId, getOwnerId());
    }

    /** Empties the sent box (true) or the inbox; notes in both boxes stay in the other one. */
    public boolean deleteAllMessage(boolean sent) {
        return execute("DELETE FROM tblMessage WHERE cIsSend=? AND sOwnerId=?", sent ? "Y" : "N", getOwnerId())
                && execute("UPDATE tblMessage SET cIsSend=? WHERE cIsSend='B' AND sOwnerId=?", sent ? "N" : "Y", getOwnerId());
    }

    public void deleteMessageUnderDate(String date) {
        execute("DELETE FROM tblMessage WHERE sDate<? AND sOwnerId=?", date, getOwnerId());
    }

    public int getUnreadMessageCount() {
        return selectCount("SELECT COUNT(*) FROM tblMessage WHERE " + MESSAGE_RECEIVED + " AND cRead='N' AND sOwnerId=?", getOwnerId());
    }

    /** Hits of the key in the inbox [0] and the sent box [1]. */
    public Integer[] searchCount(String searchKey) {
        String like = "%" + searchKey + "%";
        String where = " AND (sSubject LIKE ? OR sContent LIKE ? OR sSenderName LIKE ?) AND sOwnerId=?";
        return new Integer[]{
                selectCount("SELECT COUNT(*) FROM tblMessage WHERE " + MESSAGE_RECEIVED + where, like, like, like, getOwnerId()),
                selectCount("SELECT COUNT(*) FROM tblMessage WHERE " + MESSAGE_SENT + where, like, like, like, getOwnerId())};
    }

    // ---------------------------------------------------------------- document notes (tblPolarisNote)

    private static final String NOTE_SELECT = "SELECT n.sMsgId, n.sFilePath, n.sCreateDate, n.sLastModifyDate, IFNULL(c.sTalkerId,''), IFNULL(c.sTalkerName,'') "
            + "FROM tblPolarisNote n LEFT JOIN tblChatContent c ON c.sChatId=n.sMsgId AND c.sOwnerId=n.sOwnerId WHERE n.sRoomId=? AND n.sOwnerId=? ";

    /** Rows [chat id, file path, created, modified, talker id, talker name] of the room's notes not yet edited. */
    public ArrayList<ArrayList<String>> selectNewNoteList(String roomId) {
        return select(NOTE_SELECT + "AND n.sLastModifyDate IS NULL ORDER BY n.sCreateDate DESC", roomId, getOwnerId());
    }

    /** The same rows of the room's edited notes. */
    public ArrayList<ArrayList<String>> selectNoteList(String roomId) {
        return select(NOTE_SELECT + "AND n.sLastModifyDate IS NOT NULL ORDER BY n.sLastModifyDate DESC", roomId, getOwnerId());
    }

    /** The note file kept for the message, null when there is none. */
    public File selectPolaris(char originType, String msgId) {
        String path = selectValue("SELECT sFilePath FROM tblPolarisNote WHERE sOriginType=? AND sMsgId=? AND sOwnerId=?",
                String.valueOf(originType), msgId, getOwnerId());
        return path.isEmpty() ? null : new File(path);
    }

    public void deleteNote(char originType, String msgId) {
        execute("DELETE FROM tblPolarisNote WHERE sOriginType=? AND sMsgId=? AND sOwnerId=?", String.valueOf(originType), msgId, getOwnerId());
    }

    // ---------------------------------------------------------------- alarms (kept by customDatabaseInterface)

    public void insertAlarm(String msgId, String receiverId, String senderName, String receiveDate, String title, String content, String url) {
        if (customDatabaseInterface != null)
            customDatabaseInterface.insertAlarm(msgId, receiverId, senderName, receiveDate, title, content, url);
    }

    public ArrayList<ArrayList<String>> selectAlarm(String msgId) {
        if (customDatabaseInterface == null)
            return new ArrayList<ArrayList<String>>();
        ArrayList<ArrayList<String>> rows = customDatabaseInterface.selectAlarm(msgId);
        return rows == null ? new ArrayList<ArrayList<String>>() : rows;
    }

    public int selectAlarmInfo(String msgId, String senderName) {
        return customDatabaseInterface == null ? 0 : customDatabaseInterface.selectAlarmInfo(msgId, senderName);
    }

    public void deleteAlarmUnderDate(String date) {
        if (customDatabaseInterface != null)
            customDatabaseInterface.deleteAlarmUnderDate(date);
    }

    public int selectUnreadAlarmCount() {
        return customDatabaseInterface == null ? 0 : customDatabaseInterface.selectUnreadAlarmCount();
    }

    public String GetLastNotiDate() {
        return selectValue("SELECT MAX(sReceiveDate) FROM tblAlarm WHERE sOwnerId=?", getOwnerId());
    }

    // ---------------------------------------------------------------- video conferences (tblMCU)

    public void insertMCU(String roomId, String roomName, String roomType, String createTime, String creatorName, boolean record,
                          int joinerCount, int fileSize) {
        execute("INSERT OR REPLACE INTO tblMCU (roomId, roomName, roomType, creatorName, createTime, record, joinerCount, fileSize, sOwnerId) "
                + "VALUES (?,?,?,?,?,?,?,?,?)", roomId, roomName, roomType, creatorName, createTime, yn(record), joinerCount, fileSize, getOwnerId());
    }

    /** [0 room id, 1 name, 2 type, 3 created, 4 creator, 5 record, 6 joiners, 7 file size], null when unknown. */
    public ArrayList<String> selectMCUInfo(String roomId) {
        ArrayList<ArrayList<String>> rows = select("SELECT roomId, roomName, roomType, createTime, creatorName, record, joinerCount, fileSize "
                + "FROM tblMCU WHERE roomId=? AND sOwnerId=?", roomId, getOwnerId());
        return rows.size() == 0 ? null : rows.get(0);
    }

    // ---------------------------------------------------------------- favourite users (tblFavorite)

    public void insertFavoriteOrgUser(String userId, String parentId, String userName, String position, String info, String icon,
                                      String fileServer, String order) {
        execute("INSERT INTO tblFavorite (sUserId, sParentId, sUserName, sUserPosition, sUserInfo, sIcon, sCheck, sOrder, sOwnerId) "
                + "VALUES (?,?,?,?,?,?,?,?,?)", userId, parentId, userName, position, info, icon, fileServer, order, getOwnerId());
    }

    public void deleteFavoriteOrgUser(String userId) {
        execute("DELETE FROM tblFavorite WHERE sUserId=? AND sOwnerId=?", userId, getOwnerId());
    }

    public int selectFavoriteOrgUserExist(String userId) {
        return selectCount("SELECT COUNT(*) FROM tblFavorite WHERE sUserId=? AND sOwnerId=?", userId, getOwnerId());
    }

    // ---------------------------------------------------------------- recent search keywords

    /** Rows [keyword, date], newest first. */
    public ArrayList<ArrayList<String>> selectRecents() {
        return select("SELECT sKeyword, sDate FROM tblRecentSearch WHERE sOwnerId=? ORDER BY rowid DESC", getOwnerId());
    }

    /** Records the keyword as searched now. */
    public void updateRecentsKeyword(String keyword) {
        deleteRecentsByKeyword(keyword);
        execute("INSERT INTO tblRecentSearch (sKeyword, sDate, sOwnerId) VALUES (?,?,?)", keyword, StringUtil.getNowDateTime(), getOwnerId());
    }

    public void deleteRecentsByKeyword(String keyword) {
        execute("DELETE FROM tblRecentSearch WHERE sKeyword=? AND sOwnerId=?", keyword, getOwnerId());
    }

    public void deleteRecentsAll() {
        execute("DELETE FROM tblRecentSearch WHERE sOwnerId=?", getOwnerId());
    }
}
