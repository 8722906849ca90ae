/*
 * Sends a photo removal command for one user to the proxy on a background thread that the
 * constructor starts. run opens an SSL or JNI socket according to the upload setting and connects.
 * It sends putP, the user id and 0, separated by tabs, and reports success as soon as send
 * returns. Any exception reports onDeleteFail with its message, and the socket is closed in
 * finally.
 */
package kr.co.zalsania.attalk.base.socket;

import android.util.Log;

import kr.co.zalsania.attalk.base.BaseDefine;

public class AtTalkPhotoRemover extends Thread{
    protected String userId;
    protected AtTalkPhotoRemoverListener listener;
    protected final String TAG = "AtTalkPhotoRemoverTAG";
    public interface AtTalkPhotoRemoverListener
    {
        public void onDeleteSuccess();
        public void onDeleteFail(String message);
    }


    public AtTalkPhotoRemover(String userId, AtTalkPhotoRemoverListener listener)
    {
        this.userId = userId;
        this.listener = listener;
        start();
    }

    @Override
    public void run() {
        AtTalkProxySocket socket = null;
        try
        {
            String proxyIp = BaseDefine.getProxyIp();
            // parseInt throws on a non-numeric port, which ends in onDeleteFail.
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
            // Only an exception from connect or send leads to onDeleteFail; no reply is read.
            socket.connect(proxyIp, proxyPort);
            String command = "putP\t" + userId + "\t" + 0;
            socket.send(command);
            listener.onDeleteSuccess();
            // Keeps the connection open for one second after reporting success, before finally
            // closes it.
            sleep(1000);
        }
        catch(Exception e)
        {
            Log.e(TAG, "UploadThread", e);
            listener.onDeleteFail(e.getMessage());
        }
        finally
        {
            if(socket != null)
            {
                try {
                    socket.close();
                }catch(Exception e) {}

            }
        }
    }
}
