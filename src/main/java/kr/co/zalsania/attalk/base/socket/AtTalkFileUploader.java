/*
 * Uploads files or streams to the proxy server over JNISocket. It runs the upload on its own
 * thread when constructed, and the static upload overloads do the same work on the caller's
 * thread. All paths end in the private upload, which opens one connection per stream in order and
 * sends a tab-separated PUTA command. It waits for a "ready" reply, streams the bytes in chunks
 * sized by ProxyBandwidthManager, then collects the server's closing reply. Progress, success and
 * failure go to the listener under fileNameSuffix, and percentages cover the whole batch.
 */
package kr.co.zalsania.attalk.base.socket;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import kr.co.zalsania.attalk.base.BaseDefine;

/**
 * 서버로 파일을 업로드하는 클래스입니다.
 */
public class AtTalkFileUploader extends Thread {

    protected static final String TAG = "AtTalkFileSocketTAG";
    public static final int MSG_UPLOAD_RESULT = 1025;
    protected File[] files;
    protected String msgId;
    protected String fileName;
    protected AtTalkFileUploaderListener listener;
    /**
     * Null unless the proxy constructor sets it; run passes it as targetIp, where it replaces
     * BaseDefine.getProxyIp() but not the configured port.
     */
    private String proxyIP = null;

    /**
     * 
     * 파일을 업로드하는 콜백 핸들러의 인터페이스입니다.
     *
     */
    public interface AtTalkFileUploaderListener {
        /**
         * Receives fileNameSuffix, which for a threaded upload is the instance msgId.
         */
        void onUploadSuccess(String msgId);

        /**
         * @param message 실패 사유
         */
        void onUploadFailed(String message);
        
        /**
         * Reports a batch-wide percentage only when it changes, so a run that stays at 0 reports
         * nothing. The value stays at 99 while any declared bytes remain.
         */
        void onUploadProgress(String msgId, int progressPercent);
    }

    /**
     * AtTalkFileUploader 인스턴스를 생성하고 파일업로드를 즉시 개시합니다.
     *
     * @param file 업로드할 파일 객체
     * @param fileName 파일이름
     * @param listener 콜백 핸들러
     */
    public AtTalkFileUploader(File file, String msgId, String fileName,
                              AtTalkFileUploaderListener listener) {
        this(new File[] {
                file
        }, msgId, fileName, listener);
    }
    
    /**
     * The only constructor that sets proxyIP. The other constructors reach the File[] constructor,
     * which starts the thread there.
     */
    public AtTalkFileUploader(String proxyIP, File file, String msgId, String fileName, AtTalkFileUploaderListener listener) {
        this.proxyIP = proxyIP;
        this.files = new File[]{
                file
        };
        
        this.msgId = msgId;
        this.fileName = fileName;
        this.listener = listener;
        
        // start() comes after every field is assigned, so run() sees them all.
        start();
    }

    /**
     * AtTalkFileUploader 인스턴스를 생성하고 파일업로드를 즉시 개시합니다.
     *
     * @param files 업로드할 파일객체리스트
     * @param fileName 파일이름
     * @param listener 콜백 핸들러
     */
    public AtTalkFileUploader(File[] files, String msgId, String fileName,
                              AtTalkFileUploaderListener listener) {
        this.files = files;
        this.msgId = msgId;
        this.fileName = fileName;
        this.listener = listener;
        start();
    }

    /**
     * AtTalkFileUploader 인스턴스를 생성하고 파일업로드를 즉시 개시합니다.
     *
     * @param files 업로드할 파일객체리스트
     * @param fileName 파일이름
     * @param listener 콜백 핸들러
     */
    public AtTalkFileUploader(ArrayList<File> files, String msgId,
                              String fileName, AtTalkFileUploaderListener listener) {
        // A null list throws NullPointerException here, before any thread starts.
        this(files.toArray(new File[files.size()]), msgId, fileName, listener);
    }

    /**
     * 업로드를 개시합니다.
     */
    @Override
    public void run() {
        // The instance msgId is passed as fileNameSuffix; each file goes under fileName when one is
        // given, else under its own name, as the downloader asks for it; a non-null proxyIP replaces
        // the configured proxy host.
        String[] names = new String[files.length];
        // One server name per file: a given fileName is reused for every file. With two files and
        // fileName null, names become each file's own name, such as a.jpg and b.jpg.
        for (int i = 0; i < files.length; i++)
            names[i] = fileName != null ? fileName : files[i].getName();
        // The boolean result is dropped, so a threaded upload reports only through the listener.
        upload(files, null, names, null, msgId, listener, proxyIP);
    }

    /**
     * 파일을 업로드합니다.
     *
     * @param file 파일 객체
     * @param msgId 메시지 아이디
     * @param fileName 업로드할 서버 파일이름
     * @param listener 콜백 핸들러
     */
    public static boolean upload(final File file, final String msgId,
                                 String fileName, AtTalkFileUploaderListener listener) {
        String msgIds[] = null;

        // With a null msgId the array stays null, so the server name falls back to fileName.
        if (msgId != null) {
            msgIds = new String[] {
                    msgId
            };
        }

        return upload(new File[] {
                file
        }, msgIds, fileName, listener);
    }

    /**
     * 파일들을 업로드합니다.
     *
     * @param filePath 파일 경로 배열
     * @param msgId 메시지 아이디
     * @param fileNameSuffix 업로드 이름 
     * @param listener 콜백 핸들러
     */
    public static boolean upload(String filePath[], final String msgId[],
                                 String fileNameSuffix,
                                 AtTalkFileUploaderListener listener) {
        List<File> files = new ArrayList<File>();

        // Paths are not checked here; a missing file fails later when its FileInputStream opens.
        for (String path : filePath) {
            files.add(new File(path));
        }

        return upload(files.toArray(new File[files.size()]), null, msgId, null, fileNameSuffix, listener, null);
    }

    /**
     * 파일들을 업로드합니다.
     *
     * @param files 파일객체 리스트
     * @param msgId 메시지 아이디
     * @param fileNameSuffix 업로드 파일 이름
     * @param listener 콜백 핸들러
     */
    public static boolean upload(File files[], final String msgId[],
                                 String fileNameSuffix,
                                 AtTalkFileUploaderListener listener) {
        return upload(files, null, msgId, null, fileNameSuffix, listener, null);
    }

    /**
     * 파일들을 업로드합니다.
     *
     * @param datas 파일 데이터 스트림 배열
     * @param msgId 메시지 아이디
     * @param fileSizes 각 스트림의 데이터 크기
     * @param fileNameSuffix 업로드할 파일의 이름
     * @param listener 콜백 핸들러
     */
    public static boolean upload(InputStream[] datas, String[] msgId,
                                 Long[] fileSizes, String fileNameSuffix,
                                 AtTalkFileUploaderListener listener) {
        // fileSizes must hold one entry per stream; the sizes form the progress total and the
        // length field of the command.
        return upload(null, datas, msgId, fileSizes, fileNameSuffix, listener, null);
    }

    /**
     * Either files or dataStreams must be non-null, and files wins when both are given. msgId
     * holds per-index server names, and fileNameSuffix is the batch identifier. Returns false on
     * open failure, missing "ready" or exception, and true otherwise.
     */
    private static boolean upload(File files[], InputStream[] dataStreams,
                                  String[] msgId, Long[] fileSizes, String fileNameSuffix,
                                  AtTalkFileUploaderListener listener,
                                  String targetIp) {
        JNISocket socket0 = null;

        long fileSize = 0;
        long sentSize = 0;
        int count = 0;
        // 81920 bytes, used for the socket buffer, each receive and the largest chunk read.
        int MAX_BUFFER_SIZE = 8192 * 10;
        // The first read uses the full buffer; later reads use what ProxyBandwidthManager allows.
        int availSendSize = MAX_BUFFER_SIZE;
        byte[] buffer = new byte[MAX_BUFFER_SIZE];
        
        int lastProgress = 0;

        Log.d(TAG, "upload start msgId:" + fileNameSuffix);

        // All files are opened before connecting. If one fails to open, the already-opened ones
        // are closed and false returns without a listener callback.
        if (files != null) {
            List<InputStream> datas = new ArrayList<InputStream>();
            List<Long> lengths = new ArrayList<Long>();

            for (File f : files) {
                // The total spans every file, so progress is for the whole batch, not per file.
                fileSize += f.length();
                lengths.add(f.length());
                Log.d("SSLProxyServer", "length : " + f.length());

                try {
                    FileInputStream fin = new FileInputStream(f);
                    datas.add(fin);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                    closeStreams(datas.toArray(new InputStream[datas.size()]), 0);
                    return false;
                }
            }

            dataStreams = datas.toArray(new FileInputStream[datas.size()]);
            fileSizes = lengths.toArray(new Long[lengths.size()]);
        } else if (dataStreams != null) {
            for (long sz : fileSizes) {
                fileSize += sz;
            }
        }

        Log.d("SSLProxyServer", "connect " + BaseDefine.getProxyIp());

        // Each stream gets its own connection, used one after another.
        for (count = 0; count < dataStreams.length; count++) {
            InputStream dataStream = dataStreams[count];

            try {
                socket0 = new JNISocket(BaseDefine.context, MAX_BUFFER_SIZE);
                String proxyIP = BaseDefine.getProxyIp();
                // A port string that does not parse throws NumberFormatException, which the catch
                // below reports as a failure.
                int port = Integer.parseInt(BaseDefine.getProxyPort());
                if (targetIp != null) {
                    proxyIP = targetIp;
                }
                
                Log.d("SSLProxyServer", "connect : " + proxyIP + ":" + port);
                socket0.connect(proxyIP, port);
                Log.d("SSLProxyServer", "connect : " + proxyIP + ":" + port + ", " + socket0.isConnected());
                // Polls every 10 ms until the socket reports connected.
                while (!socket0.isConnected()) {
                    try {
                        Thread.sleep(10);
                    } catch (Exception e) {
                        
                    }
                }
                String fname = fileNameSuffix;

                // The name defaults to fileNameSuffix when msgId has no entry at this index. From
                // run with msgId M1, the first command is "PUTA\tM1\ta.jpg\tM".
                if ((msgId != null) && (count < msgId.length)) {
                    fname = msgId[count];
                }

                String cm = "PUTA\t" + fileNameSuffix + "\t" + fname + "\tM";
                
                // Length mode inserts the byte count, for example "PUTA\tM1\ta.jpg\t2048\tM".
                if (BaseDefine.fileUploadWithLength) {
                    cm = "PUTA\t" + fileNameSuffix + "\t" + fname + "\t" + fileSizes[count] + "\tM";
                }
                Log.d("UploadSizeCheck", "Send : " + fileSizes[count] + ", " + fname);
                
                cm = cm.trim();
                socket0.send(cm);

                Log.d(TAG, "upload start msgId:" + fileNameSuffix + ", availSendSize:" + availSendSize + ", i:" + count + ", send:" + cm);
                int rcv = socket0.receive(buffer, 0, MAX_BUFFER_SIZE);
                Log.d(TAG, "upload start msgId:" + fileNameSuffix + ", availSendSize:" + availSendSize + ", i:" + count + ", rcv:" + rcv);

                // The reply is decoded with the platform charset, and "ready" anywhere in it lets
                // the upload proceed.
                if ((rcv >= 0)) {
                    String bufRead = new String(buffer, 0, rcv);
                    if (bufRead.contains("ready")) {
                        while (true) {
                            // Reads at most availSendSize bytes, which may be below the buffer
                            // size under throttling.
                            rcv = dataStream.read(buffer, 0, availSendSize);
                            // read returns -1 at end of stream, which ends this file. A 0 cannot
                            // come from throttling because availSendSize is never 0 here.
                            if (rcv > 0) {
                                sentSize += rcv;
                                socket0.send(buffer, rcv);
                                // Records the sent bytes so the next getAvailableSendSize call can
                                // cap the rate.
                                ProxyBandwidthManager.setSendSize(rcv);
                                Log.d(TAG, sentSize + " >= " + fileSize);
                            } else {
                                break;
                            }


                            // Uses double so the ratio is not truncated to 0. For example, 81920
                            // sent of 200000 gives 40.96, which truncates to 40.
                            int percentProgress = (int)(((double)sentSize / (double)fileSize) * 100);
                            // Keeps 100 for when every declared byte is sent.
                            if ((percentProgress == 100) && (sentSize < fileSize)) {
                                percentProgress = 99;
                            }
                            if (lastProgress != percentProgress) {
                                if (listener != null) {
                                    listener.onUploadProgress(fileNameSuffix, percentProgress);
                                }
                                lastProgress = percentProgress;
                            }


                            // A 0 means the send budget is used up, so it polls every 1 ms until a
                            // chunk is allowed.
                            availSendSize = ProxyBandwidthManager.getAvailableSendSize(MAX_BUFFER_SIZE);
                            while (availSendSize == 0) {
                                Thread.sleep(1);
                                availSendSize = ProxyBandwidthManager.getAvailableSendSize(MAX_BUFFER_SIZE);
                            }

                        }

                        // In length mode the server knows the end from the declared size, so no
                        // finish marker is sent.
                        if (!BaseDefine.fileUploadWithLength) {
                            socket0.send("finish\f");
                        }
                        // Waits for the server's closing reply before the next stream; the reply
                        // is only logged. A negative count makes the String constructor throw, and
                        // the catch reports it.
                        rcv = socket0.receive(buffer, 0, MAX_BUFFER_SIZE);
                        
                        String recvString = new String(buffer, 0, rcv);
                        Log.d("UploadSizeCheck", "Receive : " + recvString);
                        // Moves to the next stream; the finally block still closes this socket and
                        // stream first.
                        continue;
                    }
                }

                // 서버가 "ready" 응답을 주지 않으면 업로드를 중단합니다.
                closeStreams(dataStreams, count + 1);
                // The current stream is closed in finally, so only the later streams are closed
                // just before this call.
                if (listener != null) {
                    listener.onUploadFailed("Server not ready");
                }
                return false;
            } catch (Exception e) {
                // The batch stops here, with or without a listener.
                Log.e(TAG, "AtTalkFileUploader.upload", e);
                // e.getLocalizedMessage() may be null and is passed on as it is.
                if (listener != null) {
                    listener.onUploadFailed(e.getLocalizedMessage());
                }
                closeStreams(dataStreams, count + 1);
                return false;
            } finally {
                // Runs on continue, on both returns and on exceptions, closing this iteration's
                // socket and stream and ignoring close errors.
                if (socket0 != null) {
                    try {
                        socket0.close();
                    } catch (Exception e) {
                    }
                }

                if (dataStream != null) {
                    try {
                        dataStream.close();
                    } catch (Exception e) {
                    }
                    
                    dataStream = null;
                }
                
                socket0 = null;
            }
        }

        Log.d(TAG, "AtTalkFileUploader.upload finished");

        if (listener != null) {
            // Success needs sentSize to reach the declared total; a stream shorter than its size
            // gives onUploadFailed even though true is returned.
            if (sentSize >= fileSize) {
                listener.onUploadSuccess(fileNameSuffix);
                Log.d(TAG, "AtTalkFileUploader.upload success");
            }
            else {
                listener.onUploadFailed("Not sended all datas");
                Log.d(TAG, "AtTalkFileUploader.upload failed");
            }
        }
        
        // True means every stream passed the handshake without an exception, whatever the byte
        // totals.
        return true;
    }

    /**
     * Closes streams from index from to the end, skipping nulls and ignoring close errors; passing
     * 0 closes all of them.
     */
    private static void closeStreams(InputStream[] streams, int from) {
        for (int i = from; i < streams.length; i++) {
            if (streams[i] != null) {
                try {
                    streams[i].close();
                } catch (Exception e) {
                }
            }
        }
    }
}
