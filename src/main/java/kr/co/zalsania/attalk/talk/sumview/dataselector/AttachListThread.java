/*
 * Loads a room's attachment rows from the database on its own thread into a list the caller
 * supplies, clearing the list first. It sends a start message before the query and another message
 * after every row has been added. The constructor starts the thread itself, so creating the object
 * is enough to begin loading.
 */
package kr.co.zalsania.attalk.talk.sumview.dataselector;

import android.os.Handler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.talk.TalkData;
import kr.co.zalsania.attalk.talk.sumview.datamodel.AttachData;

public class AttachListThread extends Thread {

    protected final String TAG = "DocumentListThreadTAG";

    protected String roomId = null;
    protected Handler handler = null;
    protected List<AttachData> listData = null;

    public AttachListThread(String rn, Handler hd, List<AttachData> ld) {

        roomId = rn;
        handler = hd;
        listData = ld;
        this.start();
    }

    @Override
    public void run() {

        listData.clear();

        handler.sendEmptyMessage(1009); //시작...

        List<ArrayList<String>> items = Database.instance().selectChatAttachContent(roomId);

        for (ArrayList<String> item : items) {
            // For a stored path like a/b/report.pdf this gives report.pdf; a path with no slash
            // gives the whole string, because lastIndexOf returns -1.
            String fileName = item.get(1).substring(item.get(1).lastIndexOf('/')+1); // 경로에서 파일이름 가져오기
            // Columns used: 0 chat id, 4 talker id, 2 talker name, 3 date. The file is rebuilt
            // under that chat's attachment folder rather than taken from the stored path.
            AttachData data = new AttachData(item.get(0), item.get(4), item.get(2), item.get(3), new File(TalkData.getAttachFolderPath(item.get(0), roomId), fileName), fileName);
            listData.add(data);
        }

        handler.sendEmptyMessage(1004);
    }
}
