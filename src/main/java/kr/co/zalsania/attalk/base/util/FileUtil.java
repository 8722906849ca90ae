package kr.co.zalsania.attalk.base.util;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for attachments: copy into the talk folders, remove a chat's folder, and read a
 * picked Uri (the same copy as resource.multipleImages.FileUtil, which the multiple-image sender
 * uses).
 */
public class FileUtil {
    private static final String TAG = "FileUtil";

    public static File from(Context context, Uri uri) throws IOException {
        return kr.co.zalsania.attalk.resource.multipleImages.FileUtil.from(context, uri);
    }

    /**
     * Copies src over dst, making dst's folder first. Returns false, and logs, when it fails.
     */
    public static boolean copy(File src, File dst) {
        if (dst.getParentFile() != null) {
            dst.getParentFile().mkdirs();
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            int read;
            while ((read = in.read(buf)) > 0) {
                out.write(buf, 0, read);
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "copy " + src + " -> " + dst, e);
            return false;
        }
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        f.delete();
    }
}
