/*
 * Loads a room's notes on a background thread into a list the caller supplies. New notes come
 * first with isNewNote set to true, then the remaining notes with it set to false, all between a
 * start message and an end message. The constructor starts the thread only when
 * BaseDefine.usePolarisNote is true; otherwise it returns with no fields set and nothing is
 * loaded.
 */
package kr.co.zalsania.attalk.talk.sumview.dataselector;

import android.os.Handler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.talk.sumview.datamodel.NoteData;

public class NoteListThread extends Thread {

    protected final String TAG = "NoteListThreadTAG";

    protected String roomId = null;
    protected Handler handler = null;
    protected List<NoteData> listData = null;

    public NoteListThread(String rn, Handler hd, List<NoteData> ld) {

        if (BaseDefine.usePolarisNote == false) return;

        roomId = rn;
        handler = hd;
        listData = ld;
        this.start();

    }

    @Override
    public void run() {

        listData.clear();

        handler.sendEmptyMessage(1006); //시작...

        List<ArrayList<String>> items = Database.instance().selectNewNoteList(roomId);

        for (ArrayList<String> item : items) {

            // Note rows use a different column order from the other loaders: 4 talker id, 5 talker
            // name, 2 created, 3 updated. Column 1 is taken as the note's file path.
            listData.add(new NoteData(item.get(0), item.get(4), item.get(5), item.get(2), item.get(3), new File(item.get(1)), true));

        }

        items = Database.instance().selectNoteList(roomId);

        for (ArrayList<String> item : items) {

            listData.add(new NoteData(item.get(0), item.get(4), item.get(5), item.get(2), item.get(3), new File(item.get(1)), false));

        }

        handler.sendEmptyMessage(1001);
    }
}
