package kr.co.zalsania.atsmart.basic.data;

/** An alarm of a backup (tblAlarm). */
public class NotifyItem {
    public final String msgId, receiverId, senderName, receiveDate, title, content, msgUrl, read;

    public NotifyItem(String msgId, String receiverId, String senderName, String receiveDate, String title, String content, String msgUrl,
                      String read) {
        this.msgId = msgId;
        this.receiverId = receiverId;
        this.senderName = senderName;
        this.receiveDate = receiveDate;
        this.title = title;
        this.content = content;
        this.msgUrl = msgUrl;
        this.read = read;
    }
}
