/*
 * Loads a room's shared links from the database on its own thread into a list the caller supplies,
 * clearing it first. A start message is sent before the query and another after every row is
 * added, and the constructor starts the thread itself.
 */
package kr.co.zalsania.attalk.talk.sumview.dataselector;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.talk.sumview.datamodel.LinkData;

public class LinkListThread extends Thread {

    protected final String TAG = "DocumentListThreadTAG";

    protected String roomId = null;
    protected Handler handler = null;
    protected List<LinkData> listData = null;

    public LinkListThread(String rn, Handler hd, List<LinkData> ld) {

        roomId = rn;
        handler = hd;
        listData = ld;
        this.start();
    }

    @Override
    public void run() {

        listData.clear();

        handler.sendEmptyMessage(1010); //시작...

        List<ArrayList<String>> items = Database.instance().selectChatLinkContent(roomId);

        for (ArrayList<String> item : items) {
            String fileName = item.get(1).substring(item.get(1).lastIndexOf('/')+1);
            // The value stored in column 1 becomes the link unchanged.
            LinkData data = new LinkData(item.get(0), item.get(4), item.get(2), item.get(3), item.get(1));
            listData.add(data);
        }

        handler.sendEmptyMessage(1005);
    }
}
