/*
 * Downloads the attachments of one message from a proxy server, opening one socket connection per
 * file, and reports progress through a Handler. The constructor works out the local target paths,
 * creates their folders and starts the thread. run passes these arrays to the static download
 * method, with a listener that posts each percent as a MSG_DOWNLOAD_RESULT message and reports the
 * finish flag as a cancel request. download keeps a static list of message ids to refuse a second
 * request for an id already in progress. It writes each file to a ".tmp" sibling and renames it to
 * its target once the announced length has arrived.
 */
package kr.co.zalsania.attalk.base.socket;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kr.co.zalsania.attalk.base.BaseDefine;

public class AtTalkFileDownloader extends Thread {
    protected static final String TAG = "AtTalkFileDownloaderTAG";
    /**
     * Used as the message's what field, with arg1 carrying the percent from 0 to 100.
     */
    public static int MSG_DOWNLOAD_RESULT = 1043;

    protected Handler handler;
    protected String msgId;
    protected String[] fileNames;
    protected Long[] fileSizes;
    protected File[] localFiles;
    /**
     * Set by finish(); download polls it through isFinish after each received block and stops,
     * returning false.
     */
    protected boolean finish = false;

    public AtTalkFileDownloader(ArrayList<AttachFile> attFiles, String msgId, Handler handler) {
        this.msgId = msgId;
        fileNames = new String[attFiles.size()];
        fileSizes = new Long[attFiles.size()];
        localFiles = new File[attFiles.size()];
        for(int i = 0; i < attFiles.size(); i ++) {
            fileNames[i] = attFiles.get(i).fileName;
            fileSizes[i] = attFiles.get(i).fileSize;
            // Only the folder of filePath is kept. The saved name comes from fileName with any
            // directory part removed by getName, so "a/b.txt" is saved as b.txt in that folder.
            File tmpFile = new File(attFiles.get(i).filePath);
            File tmpFolder = new File(tmpFile.getParent());
            tmpFolder.mkdirs();
            localFiles[i] = new File(tmpFolder, new File(attFiles.get(i).fileName).getName());
        }
        this.handler = handler;

        start();
    }

    public void finish(){
        finish = true;
    }

    @Override
    public void run() {
        download(msgId, fileNames, fileSizes, localFiles, new AtTalkFileDownloaderListener() {
            @Override
            public void onDownloadProgress(String msgId, int percent) {
                Message msg = handler.obtainMessage(MSG_DOWNLOAD_RESULT);
                msg.arg1 = percent;
                handler.sendMessage(msg);
            }

            @Override
            public void onDownloadSuccess(String msgId) {

            }

            @Override
            public void onDownloadFailed(String msg) {
            }

            @Override
            public boolean isFinish() {
                return finish;
            }
        });
    }

    /**
     * Ids of messages with a download in progress, shared by all downloaders and created lazily
     * under the class lock.
     */
    private static List<String> downloadMessages;
    private static synchronized List<String> getDownloadMessages(){
        if(downloadMessages == null) {
            downloadMessages = Collections.synchronizedList(new ArrayList<String>());
        }

        return downloadMessages;
    }

    /**
     * A synchronizedList must be locked by hand while it is iterated, which is why both helpers
     * synchronize on the list.
     */
    private static boolean isDownloading(String msgId){
        synchronized(getDownloadMessages()) {
            for (String downloadId : getDownloadMessages()) {
                if (downloadId.equals(msgId)) return true;
            }
        }

        return false;
    }

    private static void removeDownloading(String msgId){
        synchronized(getDownloadMessages()) {
            for (String downloadId : getDownloadMessages()) {
                if (downloadId.equals(msgId)) {
                    // The break right after the removal stops the iterator from taking another
                    // step on the modified list, which would throw.
                    getDownloadMessages().remove(downloadId);
                    break;
                }
            }
        }
    }

    /**
     * Returns false if the id is already listed, on cancel, when the first reply lacks "ready", or
     * on any exception; in the exception case it first deletes the partial temp file and calls
     * onDownloadFailed. It returns true once the loop has passed every file, after calling
     * onDownloadSuccess or onDownloadFailed depending on whether the byte count reached the
     * expected total. fileNames and localFiles must have the same length, and fileSizes must
     * follow the same order.
     */
    public static boolean download(String msgId, String[] fileNames, Long[] fileSizes, File[] localFiles,
                                   AtTalkFileDownloaderListener listener) {
        if(isDownloading(msgId)) return false;
        synchronized (getDownloadMessages()) {
            getDownloadMessages().add(msgId);

            Log.d("AtTalkFileDownloaderCreator", msgId);
            for (File file : localFiles) {
                Log.d("AtTalkFileDownloaderCreator", file.getPath());
            }


            long totalFileLength = 0;
            // When fileSizes is null or adds up to 0, the length in the first server reply is used
            // as the total instead.
            if (fileSizes != null) {
                for (Long size : fileSizes) {
                    totalFileLength += size;
                }
            }

            byte[] buf = new byte[8192];
            // len is the size of the next read. The bandwidth manager may lower it, but it never
            // exceeds the 8192-byte buffer.
            int len = 8192;
            int percent = 0;
            int prevPercent = 0;
            long progressTotal = 0;

            AtTalkProxySocket sock = null;
            File tmpFile;
            FileOutputStream fos = null;


            int fnameCount = 0;
            while(fnameCount < fileNames.length) {
                String fname = fileNames[fnameCount];
                // Data is written to a ".tmp" path beside the target, so the target name only
                // appears once a file is complete.
                tmpFile = new File(localFiles[fnameCount] + ".tmp");
                Log.d("FileCheck", "Write file to : " + tmpFile.getPath());
                try {
                    // A new connection is opened for each file, either an SSL proxy socket or a
                    // JNI socket, as BaseDefine selects.
                    if (BaseDefine.useSSLProxy()) {
                        sock = new ProxySSLSocket(BaseDefine.context, 8192 * 10);
                    } else {
                        sock = new JNISocket(BaseDefine.context, 8192 * 10);
                    }
                    Log.d("SSLProxyServer", BaseDefine.getProxyIp() + ":" + Integer.parseInt(BaseDefine.getProxyPort()));
                    sock.connect(BaseDefine.getProxyIp(), Integer.parseInt(BaseDefine.getProxyPort()));
                    fos = new FileOutputStream(tmpFile);
                    String sdPath = Environment
                            .getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_DOCUMENTS)
                            .toString();
                    File targetFile = new File(sdPath, "test.pptx");

                    // The request is tab separated: a command word, the message id, the file name
                    // and a trailing M field.
                    String command = "GETA\t" + msgId + "\t" + fname + "\tM";
                    command = command.trim();
                    Log.d(TAG, "Send : " + command);
                    sock.send(command);

                    // The first reply must contain "ready", and its last tab-separated field is
                    // read as the file length; for example, a reply ending in "\t20480" gives
                    // 20480.
                    int rcvLen = sock.receive(buf, 0, 8192);
                    String rcv = new String(buf, 0, rcvLen, "EUC-KR");
                    rcv = rcv.trim();

                    Log.d(TAG, "rcv : " + rcv);
                    if (rcvLen >= 0 && rcv.contains("ready")) {
                        int readyIdx = rcv.lastIndexOf("\t") + 1;
                        String fileLengthStr = rcv.substring(readyIdx).trim();
                        long fileLength = Long.parseLong(fileLengthStr);
                        // With no declared sizes, the first file's reported length becomes the
                        // total used for percentages.
                        if (totalFileLength == 0) {
                            totalFileLength = fileLength;
                        }

                        // The "ok" line with a count of 0 acknowledges the ready reply, after
                        // which the loop below reads the file bytes.
                        sock.send("ok\t0\f");
                        Log.d(TAG, "totalFileLength : " + totalFileLength);

                        long startTime = System.currentTimeMillis();
                        long checkTime;
                        long checkSize = 0;
                        int readLen;
                        for (; ;) {
                            // A read of zero or less ends this file's loop without a rename, and
                            // the outer loop then moves on to the next file.
                            readLen = sock.receive(buf, 0, len);
                            if (readLen <= 0) {
                                break;
                            }
                            checkTime = System.currentTimeMillis();
                            // acknowledge the received amount at most every 3 seconds
                            if((checkTime - startTime) >= 3000) {
                                // checkSize counts only the bytes of the current file on this
                                // socket.
                                sock.send("ok\t" + checkSize + "\f");
                                startTime = checkTime;
                            }
                            prevPercent = percent;
                            Log.d(TAG, "Received : " + readLen + " / " + len);

                            if (readLen > 0) {
                                // Each received block is reported to the shared bandwidth manager,
                                // which later limits how much may be read next.
                                ProxyBandwidthManager.setRecvSize(readLen);
                                progressTotal += readLen;
                                checkSize += readLen;
                                Log.d(TAG, progressTotal + " >= " + totalFileLength);
                            }

                            if (listener != null && listener.isFinish()) {
                                Log.d(TAG, "return1");
                                return false;
                            }

                            // Once this file's count reaches the announced length, only the bytes
                            // up to that length are written, then the temp file is closed and
                            // renamed. For example, with fileLength 10000, 8192 bytes already
                            // received and a new 8192-byte block, checkSize is 16384, the excess
                            // is 6384, and 1808 bytes are written.
                            if (fileLength > 0 && checkSize >= fileLength) {
                                Log.d(TAG, "write2 : " + readLen);
                                // drop the bytes beyond the announced file length
                                fos.write(buf, 0, readLen - (int) (checkSize - fileLength));
                                fos.flush();
                                try {
                                    fos.close();
                                    fos = null;
                                } catch (Exception ex) {
                                }

                                Log.d("FileCheck", "tmpFileSize : " + tmpFile.length());
                                tmpFile.renameTo(localFiles[fnameCount]);
                                Log.d("FileCheck", "rename to : " + localFiles[fnameCount].getPath());
                                Log.d("FileCheck", "rename length : " + localFiles[fnameCount].length());
                                Log.d("FileCheck", "tmpFile exist : " + tmpFile.exists());
                                Log.d("FileCheck", "targetFile exist : " + localFiles[fnameCount].exists() + "(" + localFiles[fnameCount].getPath() + ")");

                                // 100 is sent only for the last file; for earlier files the
                                // capping below keeps the percent under 100.
                                if(listener != null && fnameCount == fileNames.length - 1) listener.onDownloadProgress(msgId, 100);
                                break;
                            }

                            fos.write(buf, 0, readLen);
                            fos.flush();
                            Log.d(TAG, "write1 : " + readLen);

                            // The percent covers all files together: 5000 of 20000 bytes gives 25.
                            // The cap holds the value at 99 until every expected byte is in.
                            percent = (int) (((double)progressTotal / totalFileLength) * 100);
                            if(percent == 100) {
                                if(progressTotal < totalFileLength) {
                                    percent = 99;
                                }
                            }

                            // The listener is called only when the whole-number percent changes,
                            // so a block that adds less than 1% sends nothing.
                            if (prevPercent != percent) {
                                if (listener != null) {
                                    listener.onDownloadProgress(msgId, percent);
                                }
                                prevPercent = percent;
                            }

                            if (listener != null && listener.isFinish()) {
                                Log.d(TAG, "isFinished");
                                return false;
                            }

                            // Waits in 1 ms steps while the bandwidth manager allows no bytes; the
                            // size it grants is at most 8192, the buffer size.
                            len = ProxyBandwidthManager.getAvailableRecvSize(8192);
                            while (len == 0) {
                                Thread.sleep(1);
                                len = ProxyBandwidthManager.getAvailableRecvSize(8192);
                            }
                        }

                        Log.d(TAG, "rcv : " + readLen);
                        try {
                            sock.close();
                            sock = null;
                        } catch (Exception ex) {
                        }

                        if (fos != null) {
                            try {
                                fos.close();
                                fos = null;
                            } catch (Exception ex) {
                            }
                        }

                        // The id is also removed in the finally block and after the loop; removing
                        // an id that is no longer listed does nothing.
                        removeDownloading(msgId);
                        fnameCount++;
                    } else {
                        Log.d(TAG, "ready not contained");
                        return false;
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "AtTalkFileDownloader.download", ex);

                    Log.d("FileCheck", "Delete : " + tmpFile.getPath());
                    // Only the current temp file is deleted; attachments already renamed for
                    // earlier files are kept.
                    tmpFile.delete();
                    if(listener != null) listener.onDownloadFailed(ex.getLocalizedMessage());
                    return false;
                } finally {
                    // The finally block runs on every exit from the loop body, including the early
                    // returns, so the socket and stream are closed and the id is cleared even on
                    // cancel.
                    if (sock != null) {
                        try {
                            sock.close();
                        } catch (Exception ex) {
                        }
                    }

                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (Exception ex) {
                        }
                    }

                    removeDownloading(msgId);
                }
            }

            if (listener != null) {
                // Success is judged on total bytes. progressTotal counts every received byte,
                // including any beyond a file's announced length, and is compared with the
                // expected total.
                if (progressTotal < totalFileLength) {
                    listener.onDownloadFailed("Not all datas received");

                    Log.d(TAG, "AtTalkFileDownloader.download failed");
                } else {
                    listener.onDownloadSuccess(msgId);

                    Log.d(TAG, "AtTalkFileDownloader.download success");
                }
            }
            removeDownloading(msgId);

            return true;
        }
    }

    /**
     * Callbacks used by download: progress as a percent from 0 to 100, a final success or failure,
     * and isFinish, which is polled to cancel.
     */
    public interface AtTalkFileDownloaderListener {
        void onDownloadProgress(String msgId, int percent);
        void onDownloadSuccess(String msgId);
        void onDownloadFailed(String msg);
        boolean isFinish();
    }
}
