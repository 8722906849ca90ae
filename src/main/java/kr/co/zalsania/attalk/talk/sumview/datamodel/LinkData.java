/*
 * Holds one shared-link row: the chat, poster and date it came from, the link text itself, and a
 * selection flag for the list UI.
 */
package kr.co.zalsania.attalk.talk.sumview.datamodel;

public class LinkData {

    public boolean selected = false;

    public String chatId = "";
    public String talkerId = "";
    public String talkerName = "";
    public String talkDate = "";
    public String link = "";

    public LinkData(String cid, String tid, String tnm, String td, String f) {

        chatId = cid;
        talkerId = tid;
        talkerName = tnm;
        talkDate = td;
        link = f;
    }
}
