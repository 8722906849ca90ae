/*
 * Holds one message's fields as strings and cleans the subject during construction. Both
 * constructors first strip a leading "{SIZEINFO:...}" block up to its first closing brace, then a
 * leading "{ALERTALL}" marker. The twelve-argument form also sets coloect; the other leaves it at
 * "N".
 */
package kr.co.zalsania.attalk.message;

class MessageData{
    public String msgId;
    public String subject;
    public String senderId;
    public String senderName;
    public String date;
    public String read;
    public String cImage;
    public String attach;
    public String content;
    public String cIsSend = "";
    public String receivers;
    public String coloect = "N";

    public MessageData(String msgId, String subject, String senderId, String senderName, String date, String read, String cImage, String attach, String content, String cIsSend, String receivers){
        this.msgId = msgId;
        this.subject = subject;
        // Order matters. "{SIZEINFO:12}{ALERTALL}Hi" becomes "{ALERTALL}Hi" here and "Hi" after
        // the next check. "{ALERTALL}{SIZEINFO:12}Hi" loses only the ALERTALL marker. A null
        // subject throws here.
        if (subject.startsWith("{SIZEINFO:") && this.subject.contains("}")){
            this.subject = subject.substring(subject.indexOf('}') + 1);
        }
        if(this.subject.startsWith("{ALERTALL}") ){
            // 10 is the length of "{ALERTALL}".
            this.subject = this.subject.substring(10);
        }

        this.senderId = senderId;
        this.senderName = senderName;
        this.date = date;
        this.read = read;
        this.cImage = cImage;
        this.attach = attach;
        this.content = content;
        this.cIsSend = cIsSend;
        this.receivers = receivers;
    }

    public MessageData(String msgId, String subject, String senderId, String senderName, String date, String read, String cImage, String attach, String content, String cIsSend, String receivers,String coloect){
        this.msgId = msgId;
        this.subject = subject;

        if (subject.startsWith("{SIZEINFO:") && this.subject.contains("}")){
            this.subject = subject.substring(subject.indexOf('}') + 1);
        }
        if(this.subject.startsWith("{ALERTALL}") ){
            this.subject = this.subject.substring(10);
        }

        this.senderId = senderId;
        this.senderName = senderName;
        this.date = date;
        this.read = read;
        this.cImage = cImage;
        this.attach = attach;
        this.content = content;
        this.cIsSend = cIsSend;
        this.receivers = receivers;
        this.coloect = coloect;
    }
}
