/*
 * Holds one note entry for a chat: author, creation and update dates, the note's file, whether it
 * came from the new-note query, and a selection flag.
 */
package kr.co.zalsania.attalk.talk.sumview.datamodel;

import java.io.File;

public class NoteData {

    public String chatId = "";
    public String talkerId = "";
    public String talkerName = "";
    public String createDate = "";
    public String updateDate = "";

    public File file = null;

    /**
     * The constructor always overwrites this default with its newNote argument.
     */
    public boolean isNewNote = true;
    public boolean selected = false;

    public NoteData(String chatId, String tid, String tnm, String cdd, String udd, File f, boolean newNote) {

        this.chatId = chatId;
        talkerId = tid;
        talkerName = tnm;
        createDate = cdd;
        updateDate = udd;
        file = f;
        isNewNote = newNote;
    }
}
