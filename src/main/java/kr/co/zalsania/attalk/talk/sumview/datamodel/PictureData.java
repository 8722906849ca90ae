/*
 * Holds one picture entry, built in one of two shapes that the constructor decides. A multi-image
 * entry carries a decoded bitmap and a file name, and a single entry points at a thumbnail file
 * instead. isMultiImage records which shape was built, and PictureAdapter branches on it both for
 * display and for what it passes to its listener.
 */
package kr.co.zalsania.attalk.talk.sumview.datamodel;

import android.graphics.Bitmap;

import java.io.File;

public class PictureData {

    public boolean selected = false;

    public String chatId = "";
    public String talkerId = "";
    public String talkerName = "";
    public String talkDate = "";
    public String talkContent = "";

    public boolean isMultiImage = true;
    public Bitmap bmp = null;
    public String fileName = null;

    public File file = null;

    public PictureData(String cid, String tid, String tnm, String td, Bitmap b, String fnm, String fpath) {

        chatId = cid;
        talkerId = tid;
        talkerName = tnm;

        talkDate = td;
        // talkContent receives the fpath argument in both constructors.
        talkContent = fpath;

        bmp = b;
        fileName = fnm;
        isMultiImage = true;
    }

    public PictureData(String cid, String tid, String tnm, String td, File f, String fpath) {

        chatId = cid;
        talkerId = tid;
        talkerName = tnm;
        talkDate = td;
        talkContent = fpath;

        file = f;
        isMultiImage = false;
    }
}
