package kr.co.zalsania.atsmart.basic.data;

/** A chat room of a backup (tblChatRoomInfo), as ConfigRestoreData reads it. */
public class ChatRoom {
    public final String roomId, receiverId, userIds, userNames, chatDate, lastMessage, read, isDeleteRoom, originalRoomName, roomName;

    public ChatRoom(String roomId, String receiverId, String userIds, String userNames, String chatDate, String lastMessage, String read,
                    String isDeleteRoom, String originalRoomName, String roomName) {
        this.roomId = roomId;
        this.receiverId = receiverId;
        this.userIds = userIds;
        this.userNames = userNames;
        this.chatDate = chatDate;
        this.lastMessage = lastMessage;
        this.read = read;
        this.isDeleteRoom = isDeleteRoom;
        this.originalRoomName = originalRoomName;
        this.roomName = roomName;
    }
}
