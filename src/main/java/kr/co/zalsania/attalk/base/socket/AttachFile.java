package kr.co.zalsania.attalk.base.socket;

import android.net.Uri;

import java.io.File;

/**
 * One attachment of a message: the name and size sent to the server, and where the file is on
 * this device (a path, or a content Uri for files picked from another app).
 */
public class AttachFile {
    public String fileName;
    public long fileSize;
    public String filePath = null;
    public Uri fileUri = null;

    public AttachFile(String fileName, long fileSize) {
        this.fileName = fileName;
        this.fileSize = fileSize;
    }

    /**
     * Removes the local copy, if there is one. A picked Uri belongs to another app and is left alone.
     */
    public boolean delete() {
        return filePath != null && new File(filePath).delete();
    }
}
