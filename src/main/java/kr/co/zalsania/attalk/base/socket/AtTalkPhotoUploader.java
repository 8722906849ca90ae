/*
 * Uploads a JPEG of a Bitmap as a user's photo, or clears it, through the proxy on a thread that
 * either constructor starts. run writes the bitmap to a per-thread temp file, sends a
 * tab-separated puts line with the user id and the file size (0 in delete mode), and waits for one
 * reply. Delete mode reports onDeleteSuccess after that reply. Upload mode streams the file in
 * paced chunks, waits for a second reply and reports onUploadSuccess. On every path finally closes
 * the socket and streams, removes the temp file and calls UserImageView.clearUserImage for the
 * user.
 */
package kr.co.zalsania.attalk.base.socket;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.control.UserImageView;
import kr.co.zalsania.attalk.base.util.StringUtil;

public class AtTalkPhotoUploader extends Thread {
    private Bitmap bmp;
    private AtTalkPhoeoUploaderListener listener;
    private String userId;
    private boolean isDelete;

    private final String TAG = "AtTalkPhotoUploaderTAG";

    public static final int PHOTO_MESSAGE = 2001;
    public static final int PHOTO_SUCCESS = 2002;
    public static final int PHOTO_FAIL = 2003;
    public static final int PHOTO_DELETE = 2004;

    public interface AtTalkPhoeoUploaderListener{
        public void onUploadSuccess();
        public void onDeleteSuccess();
        public void onUploadFail();
    }

    public AtTalkPhotoUploader(Bitmap bmp, String userId, boolean isDelete, AtTalkPhoeoUploaderListener listener)
    {
        this.bmp = bmp;
        this.userId = userId;
        this.isDelete = isDelete;
        this.listener = listener;
        Log.d(TAG, "Upload : " + userId);
        start();
    }

    /**
     * Takes the current user's id, passed from BaseDefine.getMyId() through
     * StringUtil.getConcurrentId.
     */
    public AtTalkPhotoUploader(Bitmap bmp, boolean isDelete, AtTalkPhoeoUploaderListener listener)
    {
        this.bmp = bmp;
        this.isDelete = isDelete;
        this.listener = listener;
        userId = StringUtil.getConcurrentId(BaseDefine.getMyId());
        if(isDelete == true)
            Log.d(TAG, "Delete : " + userId);
        else
            Log.d(TAG, "Upload : " + userId);
        start();
    }

    @Override
    public void run() {
        byte[] pack = new byte[8192];
        AtTalkProxySocket socket = null;
        // The temp file is named per thread, deleted before writing and again in finally.
        File tmpDir = BaseDefine.getContext().getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, so app-internal
        // storage is used instead.
        if(tmpDir == null) {
            tmpDir = BaseDefine.getContext().getFilesDir();
        }
        // getId() is this thread's id, which keeps concurrent uploaders from sharing a file.
        File tmpFile = new File(tmpDir.getAbsolutePath() + File.separator + "photo_" + getId() + ".jpg");
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try
        {
            String proxyIp = BaseDefine.getProxyIp();
            // parseInt throws on a non-numeric port, which ends in onUploadFail.
            int proxyPort = Integer.parseInt(BaseDefine.getProxyPort());
            if(BaseDefine.useSSLProxyForUpload() == true)
            {
                socket = new ProxySSLSocket(BaseDefine.context, 81920);
            }
            else
            {
                socket = new JNISocket(BaseDefine.context, 81920);
            }

            Log.d(TAG, "AtTalkPhotoUploader : " + proxyIp +":" + proxyPort);
            socket.connect(proxyIp, proxyPort);
            int length;
            String command;
            if(tmpFile.exists()) {
                tmpFile.delete();
            }
            Log.d(TAG, "tmpFile : " + tmpFile.getPath());
            // The bitmap is written as a quality-100 JPEG; the command carries that file's byte
            // length so the receiver knows how many bytes follow.
            if(isDelete == false) {
                fos = new FileOutputStream(tmpFile);
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
                command = "puts\t" + userId + "\t" + tmpFile.length();
            }
            else
            {
                command = "puts\t" + userId + "\t" + 0;
            }
            socket.send(command);
            Log.d(TAG, "Send : " + command);
            int realLen = socket.receive(pack, 0, 8192);
            // A negative receive count makes this String constructor throw, which reports
            // onUploadFail even in delete mode.
            String returnString = new String(pack, 0, realLen);
            Log.d(TAG, "Received : " + returnString);
            if(isDelete == true){
                listener.onDeleteSuccess();
                return;
            }
            length = 8192;
            fis = new FileInputStream(tmpFile);
            Log.d(TAG, "ReadData : " + pack.length + " / " + fis);
            while (true) {
                // read returns -1 at end of file; a zero count only skips the send.
                realLen = fis.read(pack, 0, length);
                if (realLen < 0) {
                    break;
                }
                if(realLen > 0) {
                    socket.send(pack, realLen);
                }
                length = ProxyBandwidthManager.getAvailableSendSize(8192);
                // A zero allowance from ProxyBandwidthManager makes the thread poll every
                // millisecond until send budget is available.
                while(length == 0)
                {
                    sleep(1);
                    length = ProxyBandwidthManager.getAvailableSendSize(8192);
                }
            }
            // Waits for one more server reply before reporting success; its contents are not
            // examined.
            socket.receive(pack, 0, 8192);
            listener.onUploadSuccess();
        }
        catch(Exception e)
        {
            Log.e(TAG, "UploadThread", e);
            listener.onUploadFail();
        }
        finally
        {
            if(socket != null)
            {
                try {
                    socket.close();
                }catch(Exception e) {}

            }
            if(fis != null)
            {
                try {
                    fis.close();
                }catch(Exception e) {}
            }
            if(fos != null)
            {
                try {
                    fos.close();
                }catch(Exception e) {}
            }
            if(tmpFile.exists()) {
                tmpFile.delete();
            }

            // Runs on every path, including delete and failure.
            UserImageView.clearUserImage(userId);
        }
    }

    /**
     * Compresses the bitmap to a quality-100 JPEG in memory and returns the bytes; run writes to
     * the temp file instead.
     */
    protected byte[] bitmapToByteArray(Bitmap yourBitmap)
    {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        yourBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }

}
