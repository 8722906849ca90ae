package kr.co.zalsania.atsmart.basic.data;

/** A note of a backup (tblMessage). */
public class Message2 {
    public final String msgId, senderId, senderName, senderPart, date, isSend, subject, image, read, content, attach, receivers;

    public Message2(String msgId, String senderId, String senderName, String senderPart, String date, String isSend, String subject,
                    String image, String read, String content, String attach, String receivers) {
        this.msgId = msgId;
        this.senderId = senderId;
        this.senderName = senderName;
        this.senderPart = senderPart;
        this.date = date;
        this.isSend = isSend;
        this.subject = subject;
        this.image = image;
        this.read = read;
        this.content = content;
        this.attach = attach;
        this.receivers = receivers;
    }
}
