/*
 * Loads a room's image messages into a list the caller supplies, on a background thread. The
 * list's own lock is held for the whole load, so any code that locks the same list waits until the
 * list is full. A row whose stored name ends in /multipleImages expands into one entry per bitmap
 * unpacked from its thumbnail file. Any other row becomes a single entry that points at the
 * thumbnail file, which is decoded later when the entry is shown.
 */
package kr.co.zalsania.attalk.talk.sumview.dataselector;

import android.graphics.Bitmap;
import android.os.Handler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.resource.multipleImages.MultipleThumbnailImage;
import kr.co.zalsania.attalk.talk.TalkData;
import kr.co.zalsania.attalk.talk.sumview.datamodel.PictureData;

public class PictureListThread extends Thread {

    protected final String TAG = "PictureListThreadTAG";

    protected String roomId = null;
    protected Handler handler = null;
    protected List<PictureData> listData = null;

    public PictureListThread(String rn, Handler hd, List<PictureData> ld) {

        roomId = rn;
        handler = hd;
        listData = ld;
        this.start();
    }

    @Override
    public void run() {

        synchronized(listData) {
            listData.clear();
            // The start message is sent while the lock is held, so a handler that touches the list
            // under the same lock waits until loading ends.
            handler.sendEmptyMessage(1008);

            List<ArrayList<String>> items = Database.instance().selectChatImageContent(roomId);
            for (ArrayList<String> item : items) {

                File f = TalkData.getThumbnailFile(item.get(0), roomId);

                String readName = item.get(1);

                if (readName.endsWith("/multipleImages")) {

                    ArrayList<MultipleThumbnailImage.ImageInfo> thumbnailList = new ArrayList<MultipleThumbnailImage.ImageInfo>();

                    // The call fills thumbnailList alongside the returned array; index i of both
                    // describes the same image, which gives each bitmap its file name.
                    Bitmap[] bmps = MultipleThumbnailImage.getMultipleThumbnailImages(f, thumbnailList);

                    for (int i = 0; i < bmps.length; i++) {
                        Bitmap bmp = bmps[i];
                        // Every image from one grouped message shares that message's chat id,
                        // talker and date, and gets column 1 as its talkContent.
                        PictureData data = new PictureData(item.get(0), item.get(4), item.get(2), item.get(3), bmp, thumbnailList.get(i).fileName, item.get(1));
                        listData.add(data);
                    }
                } else {

                    File thumbnailFile = TalkData.getThumbnailFile(item.get(0), roomId);

                    // Single-image entries keep only the thumbnail file here; the adapter decodes
                    // it each time the cell is bound.
                    PictureData data = new PictureData(item.get(0), item.get(4), item.get(2), item.get(3), thumbnailFile, item.get(1));
                    listData.add(data);
                }
            }

            handler.sendEmptyMessage(1003);
        }
    }
}
