/*
 * Turns one record pushed by the server into local state. processNotify checks marker fields at
 * indexes 5, 3 and 4 of the record, in a fixed order. It routes the record as a direct message, a
 * chat line or room event, a notification, a read or delete event, or a control command: tab lock,
 * password reset, device-lock clear, logout or account transfer. Most paths write through the
 * ChatDatabase singleton or pass a model object to AtSmartManager, then send "SUCCESS\t" plus the
 * id through sendMessage. Process-wide statics hold the unread counter in
 * AppConfig.newMessageCount and the last displayable item in lastMessage and lastPayload. Any
 * exception is logged by the single catch at the end, and a record that fails before its send
 * stays unacknowledged.
 */
package kr.co.zalsania.atsmart.basic.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import java.util.ArrayList;
import kr.co.zalsania.atsmart.basic.AppConfig;
import kr.co.zalsania.atsmart.basic.AtSmartManager;
import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.atsmart.basic.db.ChatDatabase;
import kr.co.zalsania.atsmart.basic.model.ChatContent;
import kr.co.zalsania.atsmart.basic.model.Message2;
import kr.co.zalsania.atsmart.basic.store.LocalStore;
import kr.co.zalsania.atsmart.basic.util.AttachmentUtil;

import org.json.JSONObject;

/**
 * The HandlerLeak lint check is silenced because the service builds Handler subclasses that are
 * given this service: MessengerHandler here, and ServiceHandler, which is bound to the main
 * looper.
 */
@SuppressLint("HandlerLeak")
public class AtSmartService extends Service implements Runnable {

    private static boolean running = false;

    public static String currentUser = null;
    /**
     * Read by processNotify in three places. It gates the new-message counter for direct messages
     * and chooses whether a message goes to AtSmartManager or straight into ChatDatabase. It also
     * decides whether a generic notification becomes the last payload.
     */
    public static boolean alarmEnabled = false;
    /**
     * Replaced as a whole, never filled in place. Its layout depends on lastMessage: "MESSAGE"
     * stores 4 entries (name, content, sender number, "Y"), "CHAT" stores 7 and "NOTIFY" stores 3.
     * Readers must check lastMessage before indexing.
     */
    public static String[] lastPayload = new String[7];
    public static String lastMessage = "";

    /**
     * Created once per service instance. It wraps a MessengerHandler that holds this service, so
     * incoming messages are delivered to the handler tied to this instance.
     */
    private final Messenger messenger = new Messenger(new MessengerHandler(this));

    public AtSmartService instance;

    public boolean reserved = false;

    public ArrayList<String> pendingMessages = new ArrayList<String>();
    /**
     * Bound to the main looper, so the delayed message 67 queued by the logout and transfer paths
     * runs on the main thread, not on the thread that called processNotify.
     */
    public Handler handler = new ServiceHandler(this, Looper.getMainLooper());

    LocalStore messageCodec;

    /**
     * Dispatches one record. Index 0 is the server's id, which is echoed in every acknowledgement,
     * index 1 is the sender and index 2 is the date. The meaning of indexes 3 to 5 depends on the
     * branch. The branch tests run in order, so a record carrying "[MESSAGE]" at index 5 is never
     * treated as a chat, even if index 3 says "CHAT". When isMessage is true, message, chat and
     * special-notify branches may replace lastMessage and lastPayload. Most branches read index 4,
     * and the chat branch reads index 5, so a shorter record fails into the final catch.
     */
    final void processNotify(String rawMessage, ArrayList<String> record, boolean isMessage) {
        try {
            if (record.size() > 5 && record.get(5).equals("[MESSAGE]")) {

                logMessage("[AtSmartService] processNotify NEW MESSAGE Start ======== ", 0);

                // originMsgId is kept apart because MSGID may be replaced below by an id taken
                // from the content or the subject. The acknowledgement must still echo the id the
                // server sent.
                String originMsgId = record.get(0);
                String MSGID = originMsgId;

                // The server encodes line breaks as <BR>. Turning them into newlines lets the
                // sender split into number, name and optional photo lines.
                String SENDER = record.get(1).replaceAll("<BR>", "\n");
                String SENDDATE = record.get(2);
                String SUBJECT = record.get(3).replaceAll("<BR>", "\n");
                String CONTENT = record.get(4).replaceAll("<BR>", "\n");
                String PHOTO = "";
                String[] spSender = SENDER.split("\n");

                // The photo is only present when the sender has at least three lines; otherwise
                // PHOTO stays empty.
                if (spSender.length > 2) {
                    PHOTO = spSender[2];
                }

                // The counter only grows when both the static alarm flag and the stored notify
                // setting are on. The chat and notify branches below increment it unconditionally.
                if (AtSmartService.alarmEnabled) {
                    if (AppConfig.isNotifyEnabled(AtSmartService.this)) {
                        AppConfig.newMessageCount = (AppConfig.newMessageCount + 1);
                    }
                }

                if (AppConfig.useMessageTab()) { //Message

                    // The sender must have at least two lines here. With one line the array index
                    // fails, the outer catch logs it and no SUCCESS is sent.
                    String SENDNUM = spSender[0];
                    String SENDERNAME = spSender[1];

                    String PLAYURL = "";
                    String PROTOCOL = "";
                    String PLAYAUDIO = "";

                    Log.d("AtSmart", "[AtSmartService] rcv NEW MESSAGE p3:" + SUBJECT + ", p4:" + CONTENT);

                    String[] spContent = CONTENT.split("\n");

                    if (spContent.length < 5) {
                        if (CONTENT.equals("[COLOECT_UNREAD]")) {
                            MSGID = SUBJECT;
                        } else {
                            MSGID = originMsgId;
                        }
                    } else {
                        if (spContent.length > 4) {
                            MSGID = spContent[0];
                            PLAYURL = spContent[1];
                            PROTOCOL = spContent[2];
                            PLAYAUDIO = spContent[3];
                        }
                        CONTENT = "";
                        for (int i = 4; i < spContent.length; i++) {
                            if (!CONTENT.equals("")) {
                                CONTENT += "\n";
                            }
                            CONTENT += spContent[i];
                        }
                    }

                    // Only the last path segment of the play URL is kept. The forward slash is
                    // tested first, so "files/voice/a.mp3" gives "a.mp3", and a name using only
                    // backslashes such as "dir\\a.wav" gives "a.wav".
                    if (PLAYURL.indexOf("/") >= 0) {
                        PLAYURL = PLAYURL.substring(PLAYURL.lastIndexOf('/') + 1);
                    } else if (PLAYURL.indexOf("\\") >= 0) {
                        PLAYURL = PLAYURL.substring(PLAYURL.lastIndexOf('\\') + 1);
                    }

                    int selectCheck = 0;
                    // A failed lookup leaves the count at 0, so the message is handled as new
                    // rather than as a duplicate.
                    try {
                        selectCheck = ChatDatabase.getInstance(AtSmartManager.getContext()).countMessage(MSGID, SENDNUM);
                    } catch (Exception e) {
                    }

                    if (SUBJECT.startsWith("{SIZEINFO")) {
                        SUBJECT = "";
                        logMessage("[AtSmartService] rcv NEW MESSAGE subject has {SIZEINFO delete. subject:" + SUBJECT, 0);
                    }

                    // Everything from the first {RTF} marker onward is dropped. Line endings are
                    // normalized only in this case.
                    if (CONTENT.indexOf("{RTF}") >= 0) {
                        int rtfIndex = CONTENT.indexOf("{RTF}");
                        CONTENT = CONTENT.substring(0, rtfIndex);
                        logMessage("[AtSmartService] rcv NEW MESSAGE content has {RTF} delete. content:", 0);
                        // \r\n must be replaced before lone \r. In the other order, each CRLF pair
                        // would become two newlines.
                        CONTENT = CONTENT.replaceAll("\r\n", "\n");
                        CONTENT = CONTENT.replaceAll("\r", "\n");

                    }

                    logMessage("[AtSmartService] rcv NEW MESSAGE select count Check:" + selectCheck + " , msgId:" + MSGID + " , senderId:" + SENDNUM, 0);

                    // The message is already stored under this id and sender. It is acknowledged
                    // with the server's id and processing stops, so nothing is stored twice and
                    // lastPayload is left alone.
                    if (selectCheck != 0) {
                        logMessage("[AtSmartService] rcv NEW MESSAGE SEND SUCCESS2", 0);
                        sendMessage("SUCCESS\t" + originMsgId);
                        return;
                    }

                    boolean fileselect_check = false;

                    // The result of fileExists for the sender number is passed on as the
                    // attachment flag: as "Y" or "N" in two Message2 positions, or as a boolean to
                    // insertMessage.
                    boolean file_exist = AttachmentUtil.fileExists(this, SENDNUM);

                    if (file_exist) {
                        fileselect_check = true;
                    }

                    // With alarms on, the message goes to AtSmartManager, either to the unread
                    // collection or as a new message. With alarms off, it is written directly to
                    // ChatDatabase with the same fields.
                    if (AtSmartService.alarmEnabled) {

                        String tmpFile_exist = "N";
                        if (fileselect_check) {
                            tmpFile_exist = "Y";
                        }

                        Log.d("AtSmart", "[AtSmartService] rcv NEW MESSAGE content:" + CONTENT + ", msgId:" + MSGID);

                        if (CONTENT.equals("[COLOECT_UNREAD]")) {
                            Message2 message2 = new Message2(MSGID, SENDNUM, SENDERNAME, PHOTO, SENDDATE, tmpFile_exist, SUBJECT, PLAYURL, tmpFile_exist, CONTENT, PROTOCOL, PLAYAUDIO);
                            AtSmartManager.collectUnreadMessage(message2);
                        } else {
                            Message2 message2 = new Message2(MSGID, SENDNUM, SENDERNAME, PHOTO, SENDDATE, tmpFile_exist, SUBJECT, PLAYURL, tmpFile_exist, CONTENT, PROTOCOL, PLAYAUDIO);
                            AtSmartManager.addMessage(message2);
                        }
                    } else {
                        ChatDatabase.getInstance(AtSmartManager.getContext()).insertMessage(MSGID, SENDNUM, SENDERNAME, PHOTO, SUBJECT, CONTENT, PROTOCOL, PLAYAUDIO, PLAYURL, fileselect_check, SENDDATE);
                    }

                    logMessage("[AtSmartService] rcv NEW MESSAGE SEND SUCCESS3", 0);
                    // The acknowledgement comes only after storage. If the database or manager
                    // call throws, the catch runs first and the server gets no SUCCESS for this
                    // id.
                    sendMessage("SUCCESS\t" + originMsgId);

                    if (isMessage) {
                        // The four-entry layout that "MESSAGE" readers expect: sender name, final
                        // content, sender number and "Y".
                        String[] lastInfo = {SENDERNAME, CONTENT, SENDNUM, "Y"};
                        AtSmartService.lastMessage = "MESSAGE";
                        AtSmartService.lastPayload = lastInfo;
                    }

                    logMessage("[AtSmartService] rcv NEW MESSAGE END ======== ", 0);

                } else {
                    // With the message tab disabled, the record is acknowledged without being
                    // stored, so it is dropped locally.
                    logMessage("[AtSmartService] rcv NEW MESSAGE USE MessageTab false", 0);
                    logMessage("[AtSmartService] rcv NEW MESSAGE SEND SUCCESS1", 0);
                    sendMessage("SUCCESS\t" + originMsgId);
                }


            } else if (record.get(3).equals("CHAT")) {
                logMessage("[AtSmartService] rcv NEW CHAT Start ======== ", 0);

                String originMsgId = record.get(0);
                // Starts empty and is filled from the fourth content line. A content with fewer
                // than four lines leaves the chat id empty.
                String MSGID = "";

                String SENDER = record.get(1).replaceAll("<BR>", "\n");
                String SENDDATE = record.get(2);
                String SUBJECT = record.get(4).replaceAll("<BR>", "\n");
                String CONTENT = record.get(5).replaceAll("<BR>", "\n");


                String SENDNUM = "";
                String SENDRNAME = "";
                String PHOTO = "";
                String ROOMID = "";
                String CHATMEMBERSNUM = "";
                String CHATMEMBERS = "";
                String data = "";
                String MSGDATE = "";
                // The current user's id. It is compared with the sender to mark a room's last
                // message as the user's own, and it is stored with each ChatContent.
                String MYNUM = AppConfig.getUserId(AtSmartManager.getContext());

                // Only the text after the first underscore of the date field is used as the
                // message date. For example "x_y" gives "y", and a value without an underscore is
                // used whole.
                if (SENDDATE.indexOf("_") >= 0) {
                    MSGDATE = SENDDATE.substring(SENDDATE.indexOf("_") + 1);
                } else {
                    MSGDATE = SENDDATE;
                }

                // Counted for every chat record, including disabled tabs, read receipts and room
                // control events.
                AppConfig.newMessageCount = (AppConfig.newMessageCount + 1);

                if (!AppConfig.useChatTab()) {
                    sendMessage("SUCCESS\t" + originMsgId);
                    logMessage("[AtSmartService] rcv NEW CHAT USE ChattingTab false", 0);
                } else {

                    // Only the opening tag up to the first '>' is removed. "<FONT color=red>hi"
                    // becomes "hi", and any later markup stays in the subject.
                    if (SUBJECT.startsWith("<FONT")) {
                        SUBJECT = SUBJECT.substring(SUBJECT.indexOf(">") + 1);
                        logMessage("[AtSmartService] rcv NEW CHAT has <FONT> TAG delete.. message:", 0);
                    }

                    if (AppConfig.useChatAttachment() || SUBJECT.indexOf("ATTACH://") != 0) {
                        // The sender is split by hand on newlines into number, name and photo.
                        // Missing lines leave those fields empty instead of throwing, and
                        // characters after a third newline are ignored.
                        short cnt = 0;
                        for (int x = 0; x < SENDER.length(); x++) {
                            if (SENDER.charAt(x) == '\n') {

                                cnt++;
                                continue;
                            } else if (cnt == 0) {
                                SENDNUM = SENDNUM + SENDER.charAt(x);
                            } else if (cnt == 1) {
                                SENDRNAME = SENDRNAME + SENDER.charAt(x);
                            } else if (cnt == 2) {
                                PHOTO = PHOTO + SENDER.charAt(x);
                            }
                        }

                        cnt = 0;
                        // The content splits the same way into room id, member numbers, member
                        // names, chat id and a data field. The data holds a single line, so any
                        // JSON in it must be on one line, and lines after the fifth are ignored.
                        for (int y = 0; y < CONTENT.length(); y++) {
                            if (CONTENT.charAt(y) == '\n') {
                                cnt++;
                                continue;
                            } else if (cnt == 0) {
                                ROOMID = ROOMID + CONTENT.charAt(y);
                            } else if (cnt == 1) {
                                CHATMEMBERSNUM = CHATMEMBERSNUM + CONTENT.charAt(y);
                            } else if (cnt == 2) {
                                CHATMEMBERS = CHATMEMBERS + CONTENT.charAt(y);
                            } else if (cnt == 3) {
                                MSGID = MSGID + CONTENT.charAt(y);
                            } else if (cnt == 4) {
                                data = data + CONTENT.charAt(y);
                            }
                        }

                        // Each row describes a stored room. An empty list means the room is
                        // unknown on this device.
                        ArrayList<ArrayList<String>> ars = ChatDatabase.getInstance(AtSmartManager.getContext()).selectRoom(ROOMID);

                        logMessage("[AtSmartService] rcv NEW CHAT roomId:" + ROOMID + ", room count:" + ars.size(), 0);

                        if (ars.size() == 0) { //if room not exist

                            // A room is only created for an ordinary chat line. Read receipts,
                            // matched anywhere in the subject, and the listed control subjects,
                            // matched exactly, never create a room, although they still reach the
                            // chat step below.
                            if (SUBJECT.indexOf("[READ_COMPLETE]") < 0 &&
                                    !SUBJECT.equals("[ROOM_OUT]") &&
                                    !SUBJECT.equals("[ROOM_IN]") &&
                                    !SUBJECT.equals("[ROOM_CLOSE]") &&
                                    !SUBJECT.equals("[DELETE_CHAT]") &&
                                    !SUBJECT.equals("[DELETE_MESSAGE]") &&
                                    !SUBJECT.equals("[DELETE_MESSAGE_ALL]") &&
                                    !SUBJECT.equals("[DELETE_ALARM]") &&
                                    !SUBJECT.equals("[DELETE_ALARM_ALL]") &&
                                    !SUBJECT.equals("[ROOM_NAME]")
                                    ) {

                                // The room name comes from the "RoomName" key of the JSON in the
                                // data line, and empty data gives an empty name. Data that is not
                                // JSON or has no such key throws, so the room is not created and
                                // the record is not acknowledged.
                                if (AppConfig.useRoomName()) {
                                    String roomName = "";
                                    if (data != null && !data.trim().equals("")) {
                                        roomName = new JSONObject(data).getString("RoomName");
                                    } else {
                                        roomName = "";
                                    }

                                    ChatDatabase.getInstance(AtSmartManager.getContext()).insertRoomWithName(ROOMID, CHATMEMBERSNUM, CHATMEMBERS, MSGDATE, SUBJECT, roomName);

                                    // From here on, data holds the parsed name rather than the raw
                                    // JSON.
                                    data = roomName;
                                } else {
                                    // Without room names, the room is inserted and then refreshed
                                    // by id.
                                    ChatDatabase.getInstance(AtSmartManager.getContext()).insertRoom(ROOMID, CHATMEMBERSNUM, CHATMEMBERS, MSGDATE, SUBJECT);

                                    ChatDatabase.getInstance(AtSmartManager.getContext()).refreshRoom(ROOMID);
                                }
                            }

                        } else {
                            // The stored room id from the first row's first column replaces the id
                            // parsed from the content for all later calls.
                            ROOMID = ars.get(0).get(0);

                            if (SUBJECT.equals("[ROOM_OUT]")) {
                                // Leaving a room is only recorded for group rooms, whose ids start
                                // with "GROUP_". For any other room the event is acknowledged and
                                // processing stops.
                                if (ROOMID != null && ROOMID.startsWith("GROUP_")) {

                                    // The last message becomes the leaver's name followed by the
                                    // localized leave text. The final argument marks whether the
                                    // leaver is the current user.
                                    ChatDatabase.getInstance(AtSmartManager.getContext()).updateRoomLastMessage(ROOMID, MSGDATE, SENDRNAME + getString(R.string.outMessage), SENDNUM.equals(MYNUM));

                                    String outMember[] = AttachmentUtil.excludeMember(CHATMEMBERSNUM, SENDNUM);
                                    // The member-number and member-name lists are walked in
                                    // parallel by index, and the leaver's entry is skipped. If
                                    // splitList yields [a,b,c] and [A,B,C] and the sender is b,
                                    // the room gets "a,c" and "A,C". The name list must be at
                                    // least as long as the number list.
                                    ArrayList<String> memberList = AttachmentUtil.splitList(CHATMEMBERSNUM);
                                    ArrayList<String> memberRNameList = AttachmentUtil.splitList(CHATMEMBERS);
                                    if (outMember.length > 0) {
                                        String outMemberList = "";
                                        String outMemberRNameList = "";
                                        for (int i = 0; i < memberList.size(); i++) {
                                            if (!memberList.get(i).equals(SENDNUM)) {
                                                if (!outMemberList.equals("")) {
                                                    outMemberList += ",";
                                                    outMemberRNameList += ",";
                                                }

                                                outMemberList += memberList.get(i);
                                                outMemberRNameList += memberRNameList.get(i);
                                            }
                                        }
                                        ChatDatabase.getInstance(AtSmartManager.getContext()).updateRoomMembers(ROOMID, outMemberList, outMemberRNameList, "N");
                                    }

                                } else {
                                    sendMessage("SUCCESS\t" + originMsgId);
                                    return;
                                }
                            } else if (SUBJECT.equals("[ROOM_IN]")) {
                                // The joiner is put first in the member list, then duplicate ids
                                // are removed. The names come from matchNames over the joiner's
                                // name plus the existing names. The last message is updated before
                                // the member list.
                                String inMembers = SENDNUM + "," + CHATMEMBERSNUM;
                                String inMembersId = AttachmentUtil.removeDuplicates(inMembers);

                                String inMembersSName = AttachmentUtil.matchNames(SENDRNAME + "," + CHATMEMBERS, inMembers);
                                ChatDatabase.getInstance(AtSmartManager.getContext()).updateRoomLastMessage(ROOMID, MSGDATE, SENDRNAME + getString(R.string.gsInMessage), SENDNUM.equals(MYNUM));
                                ChatDatabase.getInstance(AtSmartManager.getContext()).updateRoomMembers(ROOMID, inMembersId, inMembersSName, "N");
                            } else if (SUBJECT.equals("[ROOM_CLOSE]")) {
                                // A close event is only applied when fileExists returns true for
                                // the sender. Otherwise it is acknowledged and processing stops,
                                // so the room and its chats stay.
                                boolean fileexist = AttachmentUtil.fileExists(AtSmartManager.getContext(), SENDNUM);

                                if (!fileexist) {
                                    sendMessage("SUCCESS\t" + originMsgId);
                                    return;
                                }

                                // The room is closed first and then its chats are deleted.
                                ChatDatabase.getInstance(AtSmartManager.getContext()).closeRoom(ROOMID);

                                ChatDatabase.getInstance(AtSmartManager.getContext()).deleteRoomChats(ROOMID);
                            } else if (SUBJECT.equals("[DELETE_CHAT]")) {
                                logMessage("[AtSmartService] rcv NEW CHAT message indexof [DELETE_CHAT]", 0);

                                // The chat is marked with the localized delete text and handed to
                                // AtSmartManager by chat id and room id. No message row is added
                                // here.
                                ChatContent message = new ChatContent(MSGID, ROOMID, SENDNUM, SENDRNAME, PHOTO, MSGDATE, getString(R.string.delete_chat), "Y", CHATMEMBERSNUM, "Y", MYNUM);

                                AtSmartManager.deleteChat(message);
                            } else if (SUBJECT.equals("[ROOM_NAME]")) { //채팅방명 변경
                                logMessage("[AtSmartService] rcv NEW CHAT message indexof [ROOM_NAME]", 0);

                                if (AppConfig.useRoomName()) {
                                    String changeRoomName = "";
                                    // Same parsing as for a new room: empty data gives an empty
                                    // name, and malformed JSON throws into the outer catch before
                                    // the name is changed.
                                    if (data == null || data.trim().equals("")) {
                                        changeRoomName = "";
                                    } else {
                                        changeRoomName = new JSONObject(data).getString("RoomName");
                                    }
                                    data = changeRoomName;

                                    logMessage("[AtSmartService] rcv NEW CHAT message indexof [ROOM_NAME] update roomId:" + ROOMID + ", roomName:" + changeRoomName + ", type:" + (int) cnt, 0);

                                    ChatDatabase.getInstance(AtSmartManager.getContext()).updateRoomName(ROOMID, changeRoomName, 0);

                                }
                            } else {
                                // Any other existing-room record updates the room's last message,
                                // except read receipts, which must not replace the preview text.
                                if (SUBJECT.indexOf("[READ_COMPLETE]") < 0) {
                                    ChatDatabase.getInstance(AtSmartManager.getContext()).updateRoomLastMessage(ROOMID, MSGDATE, SUBJECT, SENDNUM.equals(AppConfig.getUserId(AtSmartService.this)));
                                }
                            }
                        }

                        // Second stage: after the room bookkeeping, the chat line itself is
                        // stored, or a read receipt is forwarded. This stage also runs when the
                        // room was not created above.
                        int selectCount = 0;
                        if (SUBJECT.indexOf("[READ_COMPLETE]") >= 0) {
                            // Read receipts go straight to readChat with no duplicate check.
                            ChatContent message = new ChatContent(MSGID, ROOMID, SENDNUM, SENDRNAME, PHOTO, MSGDATE, SUBJECT, "Y", CHATMEMBERSNUM, "Y", MYNUM);
                            AtSmartManager.readChat(message);
                        } else {
                            logMessage("[AtSmartService] rcv NEW CHAT message indexof not [READ_COMPLETE]", 0);

                            // the duplicate check uses the text that is shown for room in/out notices
                            String checkSubject = SUBJECT;
                            if (SUBJECT.equals("[ROOM_OUT]")) {
                                checkSubject = SENDRNAME + getString(R.string.outMessage);
                            } else if (SUBJECT.equals("[ROOM_IN]")) {
                                checkSubject = SENDRNAME + getString(R.string.gsInMessage);
                            }
                            selectCount = ChatDatabase.getInstance(AtSmartManager.getContext()).countChat(ROOMID, MSGID, checkSubject);

                            // A chat already stored in this room with the same id and text is
                            // acknowledged and ignored.
                            if (selectCount > 0) {
                                sendMessage("SUCCESS\t" + originMsgId);
                                return;
                            }

                            if (SUBJECT.equals("[ROOM_OUT]")) {
                                String outMessage = "";
                                // The group check is repeated because a room that was not stored
                                // skipped the first check. A leave event in a room whose id lacks
                                // the "GROUP_" prefix is still only acknowledged.
                                if (ROOMID != null && ROOMID.startsWith("GROUP_")) {

                                    outMessage = SENDRNAME + getString(R.string.outMessage);

                                    ChatContent message = new ChatContent(MSGID, ROOMID, SENDNUM, SENDRNAME, PHOTO, MSGDATE, outMessage, "Y", CHATMEMBERSNUM, "Y", MYNUM);
                                    AtSmartManager.addChat(message);
                                    notifyChatMessage(MSGID, ROOMID, SENDNUM, SENDRNAME, PHOTO, MSGDATE, outMessage, 0, true, CHATMEMBERSNUM, "N");
                                } else {
                                    sendMessage("SUCCESS\t" + originMsgId);
                                    return;
                                }
                            } else if (SUBJECT.equals("[DELETE_CHAT]") ||
                                    SUBJECT.equals("[DELETE_MESSAGE]") ||
                                    SUBJECT.equals("[DELETE_MESSAGE_ALL]") ||
                                    SUBJECT.equals("[DELETE_ALARM]") ||
                                    SUBJECT.equals("[DELETE_ALARM_ALL]") ||
                                    SUBJECT.equals("[ROOM_NAME]")) {
                                // Delete and rename subjects add no chat line. Each is
                                // acknowledged here and again by the common acknowledgement below,
                                // so the same id is sent back twice.
                                sendMessage("SUCCESS\t" + originMsgId);

                            } else if (SUBJECT.equals("[ROOM_IN]")) {
                                String outMessage = SENDRNAME + getString(R.string.gsInMessage);

                                ChatContent message = new ChatContent(MSGID, ROOMID, SENDNUM, SENDRNAME, PHOTO, MSGDATE, outMessage, "Y", CHATMEMBERSNUM, "Y", MYNUM);
                                AtSmartManager.addChat(message);
                                // Join and leave notices are stored and announced with the
                                // localized text, not the raw marker. This matches the text used
                                // by the duplicate check above.
                                notifyChatMessage(MSGID, ROOMID, SENDNUM, SENDRNAME, PHOTO, MSGDATE, outMessage, 0, true, CHATMEMBERSNUM, "N");
                            } else if (SUBJECT.equals("[ROOM_CLOSE]")) {
                                ChatContent message = new ChatContent(MSGID, ROOMID, SENDNUM, SENDRNAME, PHOTO, MSGDATE, SUBJECT, "Y", CHATMEMBERSNUM, "Y", MYNUM);
                                AtSmartManager.addChat(message);
                                notifyChatMessage(MSGID, ROOMID, SENDNUM, SENDRNAME, PHOTO, MSGDATE, SUBJECT, 0, true, CHATMEMBERSNUM, "N");
                            } else {

                                ChatContent message = new ChatContent(MSGID, ROOMID, SENDNUM, SENDRNAME, PHOTO, MSGDATE, SUBJECT, "Y", CHATMEMBERSNUM, "Y", MYNUM);
                                AtSmartManager.addChat(message);
                                notifyChatMessage(MSGID, ROOMID, SENDNUM, SENDRNAME, PHOTO, MSGDATE, SUBJECT, 0, true, CHATMEMBERSNUM, "N");
                            }
                        }

                        // Common acknowledgement for every chat record that got this far.
                        sendMessage("SUCCESS\t" + originMsgId);

                        logMessage("[AtSmartService] RESERVED true. mainReservedMSGWait true", 0);
                        // Seven-entry layout for "CHAT": title, subject, member numbers, sender
                        // number, room id, chat id and "Y". The title uses prefix matches: the
                        // chat id for read receipts, the name for join or leave, the parsed room
                        // name for renames, and otherwise the name followed by the localized talk
                        // suffix.
                        if (isMessage) {
                            String[] lastInfo = new String[7];

                            if (SUBJECT.indexOf("[READ_COMPLETE]") == 0) {
                                lastInfo[0] = MSGID;
                            } else if (SUBJECT.indexOf("[ROOM_IN]") == 0 || SUBJECT.indexOf("[ROOM_OUT]") == 0) {
                                lastInfo[0] = SENDRNAME;
                            } else if (SUBJECT.indexOf("[ROOM_NAME]") == 0) {
                                lastInfo[0] = data;
                            } else {
                                lastInfo[0] = SENDRNAME + getString(R.string.talk);
                            }
                            lastInfo[1] = SUBJECT;
                            lastInfo[2] = CHATMEMBERSNUM;
                            lastInfo[3] = SENDNUM;
                            lastInfo[4] = ROOMID;
                            lastInfo[5] = MSGID;
                            // Only ordinary chat lines become the last payload. Receipts and
                            // control subjects leave the previous lastMessage and lastPayload in
                            // place.
                            if (SUBJECT.indexOf("[READ_COMPLETE]") < 0 &&
                                    !SUBJECT.equals("[ROOM_OUT]") &&
                                    !SUBJECT.equals("[ROOM_IN]") &&
                                    !SUBJECT.equals("[ROOM_CLOSE]") &&
                                    !SUBJECT.equals("[DELETE_CHAT]") &&
                                    !SUBJECT.equals("[DELETE_MESSAGE]") &&
                                    !SUBJECT.equals("[DELETE_MESSAGE_ALL]") &&
                                    !SUBJECT.equals("[DELETE_ALARM]") &&
                                    !SUBJECT.equals("[DELETE_ALARM_ALL]") &&
                                    !SUBJECT.equals("[ROOM_NAME]")) {
                                lastInfo[6] = "Y";
                                AtSmartService.lastMessage = "CHAT";
                                AtSmartService.lastPayload = lastInfo;
                            }
                        }

                        logMessage("[AtSmartService] rcv NEW CHAT END ======== ", 0);
                    } else {
                        // Attachment chats while attachments are disabled are acknowledged and
                        // dropped.
                        sendMessage("SUCCESS\t" + originMsgId);
                    }
                }
            } else if (
                    (record.size() > 5 && record.get(5).startsWith(getString(R.string.sndreceive))) ||
                            (record.size() > 5 && record.get(5).startsWith(getString(R.string.snd)))
                    ) {
                // In this notify form the fields are read as they are, with no <BR> conversion.
                String MSGID = record.get(0);
                String SENDER = record.get(1);
                String SENDDATE = record.get(2);
                String SUBJECT = record.get(3);
                String CONTENT = record.get(4);
                String data = "";
                AppConfig.newMessageCount = (AppConfig.newMessageCount + 1);

                // With the notify tab off the record is acknowledged only.
                if (!AppConfig.useNotifyTab()) {
                    sendMessage("SUCCESS\t" + MSGID);
                    logMessage("[AtSmartService] rcv NEW NOTIFY USE NotifyTab False", 0);
                } else {
                    int selectCount = 0;

                    // With exactly six fields, index 5 is the field that passed the prefix test
                    // above, so data holds that marker text.
                    if (record.size() == 6) {
                        data = record.get(5);
                    }

                    boolean fileExist = AttachmentUtil.fileExists(this, SENDER);

                    // The notification is stored only when fileExists is false for the whole
                    // sender field. When it is true, the record is acknowledged without storing
                    // anything.
                    if (!fileExist) {

                        try {
                            // A failed count is treated as 0, which allows the insert.
                            selectCount = ChatDatabase.getInstance(AtSmartManager.getContext()).countNotify(MSGID, SENDER);
                        } catch (Exception e) {
                        }

                        logMessage("[AtSmartService] rcv NEW NOTIFY select count Check:" + selectCount + ", msgId:" + MSGID + ", sender:" + SENDER, 0);

                        if (selectCount != 0) {
                            sendMessage("SUCCESS\t" + MSGID);
                        } else {

                            // When the content contains the localized send-receive text, it keeps
                            // only the part starting seven characters after where that text
                            // begins. Newlines are then replaced with <br>, but only in this case.
                            if (CONTENT.indexOf(getString(R.string.sndreceive)) >= 0) {
                                CONTENT = CONTENT.substring(CONTENT.indexOf(getString(R.string.sndreceive)) + 7);
                                CONTENT = CONTENT.replace("\n", "<br>");
                            }
                            // Stored under the server id for the current user. The acknowledgement
                            // follows the insert, so a failed insert leaves the record
                            // unacknowledged.
                            ChatDatabase.getInstance(AtSmartManager.getContext()).insertNotify(MSGID, AppConfig.getUserId(AtSmartService.this), SENDER, SENDDATE, SUBJECT, CONTENT, data);
                            sendMessage("SUCCESS\t" + MSGID);

                            if (isMessage) {
                                String[] lastInfo = new String[3];

                                // The display name is the sender's second line: for "n\nName\np"
                                // it is "Name". A single-line sender is used whole.
                                if (SENDER.indexOf("\n") >= 0) {
                                    lastInfo[0] = SENDER.substring(SENDER.indexOf("\n") + 1);

                                    if (lastInfo[0].indexOf("\n") >= 0) {
                                        lastInfo[0] = lastInfo[0].substring(0, lastInfo[0].indexOf("\n"));
                                    }
                                } else {
                                    lastInfo[0] = SENDER;
                                }
                                lastInfo[1] = CONTENT.replace("\n", "<br>");
                                // Three-entry layout for "NOTIFY": name, content with <br> breaks,
                                // and "Y".
                                lastInfo[2] = "Y";
                                AtSmartService.lastMessage = "NOTIFY";
                                AtSmartService.lastPayload = lastInfo;
                            }

                        }
                    } else {
                        sendMessage("SUCCESS\t" + MSGID);
                    }
                }

            } else if (record.get(4).equals("#$TAB_LOCK$#")) {

                logMessage("[AtSmartService] Service rcv TAB_LOCK value:" + record.get(3), 0);

                if (record.get(3) != null) {
                    // The lock value is expected as two comma-separated "key:value" parts, buddy
                    // first and organization second. For "b:Y,o:N", LOCKBUDDY becomes "Y" and
                    // LOCKORG becomes "N". Fewer parts, or a part without ':', fail on the index
                    // and the record is not acknowledged.
                    String[] Lock = record.get(3).split(",");
                    if (Lock != null) {
                        String MSGID = record.get(0);


                        String[] Buddy = Lock[0].split(":");
                        logMessage("[AtSmartService] Service rcv TAB_CHANGE_BUDDY value:" + Buddy[1], 0);

                        ChatDatabase.getInstance(AtSmartManager.getContext()).setConfig("LOCKBUDDY", Buddy[1]);

                        String[] org = Lock[1].split(":");
                        logMessage("[AtSmartService] Service rcv TAB_CHANGE_ORG value:" + org[1], 0);

                        ChatDatabase.getInstance(AtSmartManager.getContext()).setConfig("LOCKORG", org[1]);

                        // Acknowledged after both settings are saved. The two local broadcasts
                        // then carry the new values in the "content" extra.
                        sendMessage("SUCCESS\t" + MSGID);

                        Intent intent = new Intent("msg_change_buddy_lock");
                        intent.putExtra("content", Buddy[1]);
                        intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                        LocalBroadcastManager.getInstance(AtSmartManager.getContext()).sendBroadcast(intent);

                        Intent intent3 = new Intent("msg_change_org_lock");
                        intent3.putExtra("content", org[1]);
                        intent3.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                        LocalBroadcastManager.getInstance(AtSmartManager.getContext()).sendBroadcast(intent3);
                    }
                }

            } else if (record.get(3).equals("#$RESET_PASSWORD$#")) {

                logMessage("[AtSmartService] Service rcv RESET_PASSWORD", 0);

                if (record.get(4) != null) {
                    String MSGID = record.get(0);

                    // The new password from index 4 overwrites the stored USERPASSWORD config. The
                    // broadcast that follows carries no extras.
                    String newPassword = record.get(4);

                    ChatDatabase.getInstance(AtSmartManager.getContext()).setConfig("USERPASSWORD", newPassword);

                    sendMessage("SUCCESS\t" + MSGID);

                    logMessage("[AtSmartService] Service rcv RESET_PASSWORD saved", 0);

                    Intent intent = new Intent("msg_reset_new_password");
                    intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                    LocalBroadcastManager.getInstance(AtSmartManager.getContext()).sendBroadcast(intent);
                }
            } else if (record.get(3).equals("#$DEVICELOCK_CLEAR$#")) {
                logMessage("[AtSmartService] Service rcv DEVICELOCK_CLEAR", 0);
                // Clears the in-memory lock state and the stored state together: the
                // failed-attempt count goes back to "0", authorization is set to "Y", and the main
                // PIN is switched off with its code and type emptied.
                AppConfig.deviceLocked = false;
                AppConfig.deviceLockCode = "";
                String MSGID = record.get(0);

                ChatDatabase.getInstance(AtSmartManager.getContext()).setConfig("pwdIncorrectCount", "0");
                ChatDatabase.getInstance(AtSmartManager.getContext()).setConfig("authorization", "Y");
                ChatDatabase.getInstance(AtSmartManager.getContext()).setConfig("PIN_MAIN_CODE", "");
                ChatDatabase.getInstance(AtSmartManager.getContext()).setConfig("PIN_MAIN", "OFF");
                ChatDatabase.getInstance(AtSmartManager.getContext()).setConfig("PIN_MAIN_TYPE", "");

                // Here the broadcast goes out before the acknowledgement, unlike the other control
                // commands.
                Intent intent = new Intent("am_authorization");
                intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                LocalBroadcastManager.getInstance(AtSmartManager.getContext()).sendBroadcast(intent);

                sendMessage("SUCCESS\t" + MSGID);

            } else if ((record.size() > 5 && record.get(5).equals("#$LOGOUT_SERVICE$#")) || record.get(3).equals("#$LOGOUT_SERVICE$#")) {
                logMessage("[AtSmartService] Service rcv LOGOUT_SERVICE", 0);
                ChatDatabase.getInstance(AtSmartManager.getContext()).deleteAll();

                deleteAttachmentFiles();

                try {
                    SharedPreferences settings = getSharedPreferences("talkConfig", MODE_PRIVATE);
                    SharedPreferences.Editor editor = null;

                    editor = settings.edit();
                    editor.clear();
                    editor.commit();
                } catch (Exception e) {
                }

                String MSGID = record.get(0);

                sendMessage("SUCCESS\t" + MSGID);
                // Both server messages are sent before the USERID config entry is blanked a few
                // steps later, so both still use the current user id.
                sendMessage("MobileICN\t" + AppConfig.getUserId(AtSmartManager.getContext()) + "\t" + "0");
                logMessage("SERVICE 1", 0);
                // The selector is fixed at 21, so the default branch runs and RequestLogout is not
                // sent.
                switch (21) {
                    case 11:
                        sendMessage("RequestLogout\t" + AppConfig.getUserId(AtSmartManager.getContext()));
                        logMessage("SERVICE 2", 0);
                        break;
                    default:
                        break;
                }
                logMessage("SERVICE 3", 0);
                ChatDatabase.getInstance(AtSmartManager.getContext()).setConfig("USERID", "");
                ChatDatabase.getInstance(AtSmartManager.getContext()).setConfig("USERPASSWORD", "");
                ChatDatabase.getInstance(AtSmartManager.getContext()).setConfig("USERNAME", "");
                ChatDatabase.getInstance(AtSmartManager.getContext()).setConfig("USERNICKNAME", "");
                ChatDatabase.getInstance(AtSmartManager.getContext()).setConfig("TEMPUSERID", "");
                // Message 67 is queued on the main-looper handler and runs ten seconds after the
                // credentials are cleared.
                Message message = handler.obtainMessage(67);
                handler.sendMessageDelayed(message, 10000L);

                Intent intent = new Intent("logout");
                intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                LocalBroadcastManager.getInstance(AtSmartManager.getContext()).sendBroadcast(intent);

                // Resets the launcher badge to 0 with a system-wide broadcast. The "logout" intent
                // above stays inside the app through LocalBroadcastManager.
                Intent badgeIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");

                badgeIntent.putExtra("badge_count", 0);
                badgeIntent.putExtra("badge_count_package_name", "kr.co.zalsania.atsmart.basic");
                badgeIntent.putExtra("badge_count_class_name", "kr.co.zalsania.atsmart.basic.AtSmart");
                sendBroadcast(badgeIntent);

            } else if (record.get(3).equals("#$TRANSFER_SERVICE$#")) {

                // Transfer clears only the stored credentials and the badge. Unlike logout, it
                // keeps database content, attachment files and preferences, and it acknowledges
                // before clearing.
                String MSGID = record.get(0);

                sendMessage("SUCCESS\t" + MSGID);
                ChatDatabase.getInstance(AtSmartManager.getContext()).setConfig("USERID", "");
                ChatDatabase.getInstance(AtSmartManager.getContext()).setConfig("USERPASSWORD", "");
                ChatDatabase.getInstance(AtSmartManager.getContext()).setConfig("USERNAME", "");
                ChatDatabase.getInstance(AtSmartManager.getContext()).setConfig("USERNICKNAME", "");
                ChatDatabase.getInstance(AtSmartManager.getContext()).setConfig("TEMPUSERID", "");
                Message message = handler.obtainMessage(67);
                handler.sendMessageDelayed(message, 10000L);

                Intent intent = new Intent("logout");
                intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                LocalBroadcastManager.getInstance(AtSmartManager.getContext()).sendBroadcast(intent);

                // The transfer path also resets the stored badge count, in addition to sending the
                // badge broadcast.
                AppConfig.setBadgeCount(AtSmartManager.getContext(), 0);

                Intent badgeIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");

                badgeIntent.putExtra("badge_count", 0);
                badgeIntent.putExtra("badge_count_package_name", "kr.co.zalsania.atsmart.basic");
                badgeIntent.putExtra("badge_count_class_name", "kr.co.zalsania.atsmart.basic.AtSmart");
                sendBroadcast(badgeIntent);
            } else {
                String MSGID = record.get(0);
                String SENDER = record.get(1);
                String SENDDATE = record.get(2);
                String SUBJECT = record.get(3);
                String CONTENT = record.get(4);
                String data = "";

                // Incremented before the event checks, so read and delete events also raise the
                // counter.
                AppConfig.newMessageCount = (AppConfig.newMessageCount + 1);

                if (record.size() >= 6) {
                    // In these events index 4 holds the target message or alarm id, and index 0 is
                    // only echoed in the acknowledgement. Each event returns early, so nothing
                    // below runs for it.
                    if (record.get(5) != null && record.get(5).equals("[MESSAGE_READ]")) {
                        logMessage("[AtSmartService] MESSAGE_READ msgid:" + MSGID, 0);
                        sendMessage("SUCCESS\t" + MSGID);
                        // A read event is only passed on while an activity is current. Otherwise
                        // it is acknowledged and not applied locally.
                        if (AtSmartManager.getCurrentActivity() != null) {
                            AtSmartManager.readMessage(new Message2(record.get(4), "", "", "", "", "", "", "", "", "", "", ""));

                        }
                        return;
                    } else if (record.get(5) != null && record.get(5).equals("[ALARM_READ]")) {
                        logMessage("[AtSmartService] ALARM_READ msgid:" + MSGID, 0);
                        sendMessage("SUCCESS\t" + MSGID);
                        // The alarm is marked read directly in the database through its cRead
                        // field, and the broadcast carries the same id as "msgId".
                        ChatDatabase.getInstance(AtSmartManager.getContext()).updateMessageField(record.get(4), "cRead", "Y");
                        Intent intent = new Intent("msg_alarm_read_broadcast");
                        intent.putExtra("msgId", record.get(4));
                        intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                        LocalBroadcastManager.getInstance(AtSmartManager.getContext()).sendBroadcast(intent);
                        return;
                    } else if (record.get(5) != null && record.get(5).equals("[DELETE_MESSAGE]")) {
                        logMessage("[AtSmartService] rcv DELETE_MESSAGE msgId:" + MSGID, 0);
                        sendMessage("SUCCESS\t" + MSGID);
                        ChatDatabase.getInstance(AtSmartManager.getContext()).deleteMessage(record.get(4));
                        Intent intent = new Intent("msg_message_delete_broadcast");
                        intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                        LocalBroadcastManager.getInstance(AtSmartManager.getContext()).sendBroadcast(intent);
                        return;
                    } else if (record.get(5) != null && record.get(5).equals("[DELETE_MESSAGE_ALL]")) {
                        // The bulk deletes write to the database before acknowledging, while the
                        // single-item deletes acknowledge first.
                        ChatDatabase.getInstance(AtSmartManager.getContext()).deleteAllMessages(record.get(4));
                        sendMessage("SUCCESS\t" + MSGID);
                        logMessage("[AtSmartService] rcv NEW CHAT DELETE_MESSAGE_ALL ", 0);

                        Intent intent = new Intent("msg_message_delete_broadcast");
                        intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                        LocalBroadcastManager.getInstance(AtSmartManager.getContext()).sendBroadcast(intent);
                        return;
                    } else if (record.get(5) != null && record.get(5).equals("[DELETE_ALARM]")) {
                        sendMessage("SUCCESS\t" + MSGID);
                        logMessage("[AtSmartService] rcv DELETE_ALARM chatId:" + MSGID, 0);
                        ChatDatabase.getInstance(AtSmartManager.getContext()).deleteAlarm(record.get(4));
                        Intent intent = new Intent("msg_alarm_delete_broadcast");
                        intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                        LocalBroadcastManager.getInstance(AtSmartManager.getContext()).sendBroadcast(intent);
                        return;
                    } else if (record.get(5) != null && record.get(5).equals("[DELETE_ALARM_ALL]")) {
                        ChatDatabase.getInstance(AtSmartManager.getContext()).deleteAllAlarms(record.get(4));
                        sendMessage("SUCCESS\t" + MSGID);
                        logMessage("[AtSmartService] rcv NEW CHAT DELETE_ALARM_ALL", 0);

                        Intent intent = new Intent("msg_alarm_delete_broadcast");
                        intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                        LocalBroadcastManager.getInstance(AtSmartManager.getContext()).sendBroadcast(intent);
                        return;
                    } else {
                        // Any other sixth field is kept as extra data and stored with the
                        // notification.
                        data = record.get(5);
                    }
                }

                // Only subjects that are not service markers are stored as notifications. A
                // #$DELETED_SERVICE$# subject matches neither this block nor the two below, so it
                // is counted but neither stored nor acknowledged.
                if (!SUBJECT.equals("#$LOGOUT_SERVICE$#") && !SUBJECT.equals("#$TRANSFER_SERVICE$#") && !SUBJECT.equals("#$DELETED_SERVICE$#")) {
                    if ( !AppConfig.useNotifyTab() ) {
                        logMessage("[AtSmartService] rcv NEW NOTIFY USE NotifyTab False", 0);

                        sendMessage("SUCCESS\t" + MSGID);

                        return;
                    }
                    int selectCount = 0;

                        try {
                            selectCount = ChatDatabase.getInstance(AtSmartManager.getContext()).countNotify(MSGID, SENDER);
                        } catch (Exception e) {
                        }

                    logMessage("[AtSmartService] rcv NEW NOTIFY select count Check2:" + selectCount + ", msgId:" + MSGID + ", sender:" + SENDER + ", title:" + SUBJECT + ", content:" + CONTENT + ", date:" + SENDDATE + ", url:" + data, 0);

                        // Already stored for this id and sender: it is acknowledged and processing
                        // stops, so lastPayload is not replaced.
                        if (selectCount != 0) {
                            sendMessage("SUCCESS\t" + MSGID);
                            return;
                        }

                        // The selector is fixed at 21, so the default branch runs and the
                        // notification is keyed by the server id rather than by the date.
                        switch (21) {
                            case 12:
                                ChatDatabase.getInstance(AtSmartManager.getContext()).insertNotify(SENDDATE, AppConfig.getUserId(AtSmartService.this), SENDER, SENDDATE, SUBJECT, CONTENT, data);
                                break;
                            default:
                                ChatDatabase.getInstance(AtSmartManager.getContext()).insertNotify(MSGID, AppConfig.getUserId(AtSmartService.this), SENDER, SENDDATE, SUBJECT, CONTENT, data);
                                break;
                        }
                        sendMessage("SUCCESS\t" + MSGID);
                }
                if (SUBJECT.equals("#$LOGOUT_SERVICE$#")) {
                    ChatDatabase.getInstance(AtSmartManager.getContext()).deleteAll();

                    deleteAttachmentFiles();

                    sendMessage("SUCCESS\t" + MSGID);
                    sendMessage("MobileICN\t" + AppConfig.getUserId(AtSmartManager.getContext()) + "\t" + "0");
                    ChatDatabase.getInstance(AtSmartManager.getContext()).setConfig("USERID", "");
                    ChatDatabase.getInstance(AtSmartManager.getContext()).setConfig("USERPASSWORD", "");
                    ChatDatabase.getInstance(AtSmartManager.getContext()).setConfig("USERNAME", "");
                    ChatDatabase.getInstance(AtSmartManager.getContext()).setConfig("USERNICKNAME", "");
                    ChatDatabase.getInstance(AtSmartManager.getContext()).setConfig("TEMPUSERID", "");
                    Message message = handler.obtainMessage(67);
                    handler.sendMessageDelayed(message, 10000L);

                    Intent intent = new Intent("logout");
                    intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                    LocalBroadcastManager.getInstance(AtSmartManager.getContext()).sendBroadcast(intent);

                    AppConfig.setBadgeCount(AtSmartManager.getContext(), 0);

                    Intent badgeIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");

                    badgeIntent.putExtra("badge_count", 0);
                    badgeIntent.putExtra("badge_count_package_name", "kr.co.zalsania.atsmart.basic");
                    badgeIntent.putExtra("badge_count_class_name", "kr.co.zalsania.atsmart.basic.AtSmart");
                    sendBroadcast(badgeIntent);
                } else if (SUBJECT.equals("#$TRANSFER_SERVICE$#")) {
                    sendMessage("SUCCESS\t" + MSGID);
                    ChatDatabase.getInstance(AtSmartManager.getContext()).setConfig("USERID", "");
                    ChatDatabase.getInstance(AtSmartManager.getContext()).setConfig("USERPASSWORD", "");
                    ChatDatabase.getInstance(AtSmartManager.getContext()).setConfig("USERNAME", "");
                    ChatDatabase.getInstance(AtSmartManager.getContext()).setConfig("USERNICKNAME", "");
                    ChatDatabase.getInstance(AtSmartManager.getContext()).setConfig("TEMPUSERID", "");
                    Message message = handler.obtainMessage(67);
                    handler.sendMessageDelayed(message, 10000L);

                    Intent intent = new Intent("logout");
                    intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                    LocalBroadcastManager.getInstance(AtSmartManager.getContext()).sendBroadcast(intent);

                    AppConfig.setBadgeCount(AtSmartManager.getContext(), 0);

                    Intent badgeIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");

                    badgeIntent.putExtra("badge_count", 0);
                    badgeIntent.putExtra("badge_count_package_name", "kr.co.zalsania.atsmart.basic");
                    badgeIntent.putExtra("badge_count_class_name", "kr.co.zalsania.atsmart.basic.AtSmart");
                    sendBroadcast(badgeIntent);
                }

                // For generic notifications, the last payload is gated by the alarm flag and the
                // notify setting rather than by isMessage. Its three entries are the raw sender
                // field, the subject and "Y".
                if (AtSmartService.alarmEnabled && AppConfig.isNotifyEnabled(AtSmartService.this)) {
                    String[] lastInfo = {SENDER, SUBJECT, "Y"};
                    AtSmartService.lastMessage = "NOTIFY";
                    AtSmartService.lastPayload = lastInfo;
                }
            }

        } catch (Exception e) {
            // Every failure in any branch ends here and is logged. Branches that had not yet
            // called sendMessage leave the record unacknowledged, and changes made before the
            // failure are kept.
            AppConfig.logException(AtSmartManager.getContext(), e);
        }
    }
}
