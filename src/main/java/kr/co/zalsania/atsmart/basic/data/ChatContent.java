package kr.co.zalsania.atsmart.basic.data;

/** A chat of a backup (tblChatContent); myId is what a backup of another device kept instead of sReserved. */
public class ChatContent {
    public final String chatId, roomId, talkerId, talkerName, talkerNickName, talkDate, talkerContent, sendComplete, unreadUserIds, reserved, myId;

    public ChatContent(String chatId, String roomId, String talkerId, String talkerName, String talkerNickName, String talkDate,
                       String talkerContent, String sendComplete, String unreadUserIds, String reserved, String myId) {
        this.chatId = chatId;
        this.roomId = roomId;
        this.talkerId = talkerId;
        this.talkerName = talkerName;
        this.talkerNickName = talkerNickName;
        this.talkDate = talkDate;
        this.talkerContent = talkerContent;
        this.sendComplete = sendComplete;
        this.unreadUserIds = unreadUserIds;
        this.reserved = reserved;
        this.myId = myId;
    }
}
