/*
 * Holds one attachment row for the chat summary: the chat, who posted it and when, the local file
 * and its bare name, plus a selection flag that the list UI toggles.
 */
package kr.co.zalsania.attalk.talk.sumview.datamodel;

import java.io.File;

public class AttachData {

    public boolean selected = false;

    public String chatId = "";
    public String talkerId = "";
    public String talkerName = "";
    public String talkDate = "";
    public File file = null;
    public String fileName = "";

    public AttachData(String cid, String tid, String tnm, String td, File f, String fnm) {

        chatId = cid;
        talkerId = tid;
        talkerName = tnm;
        talkDate = td;
        file = f;
        fileName = fnm;
    }
}
