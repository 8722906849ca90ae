/*
 * Chat socket backed by native code. The constructor starts a thread whose run() loop connects
 * through native login, reads messages with native receive, passes them through the optional
 * custom protocol to the listener, and then reconnects or exits. Every native call is keyed by
 * threadId, which is renewed from a shared counter for each connection attempt. close() ends the
 * loop for good, closeSilent() only drops the connection, and reconnectImmediately() drops it and
 * starts a new thread while the old one returns quietly. Messages sent while disconnected wait in
 * sendQueue under autoReconnect until sendQueueStrings() flushes them.
 */
package kr.co.zalsania.attalk.service;

import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentLinkedQueue;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.util.AppUtil;
import kr.co.zalsania.attalk.base.util.StringUtil;

public class AtTalkServiceSocket implements Runnable {
    protected String TAG = "AtTalkServiceSocketTAg";

    public static String instanceType = "";
    /**
     * Static; run() passes it to every login as the isRemind flag, for all sockets in the process.
     */
    public static boolean runLinger = true;
    /**
     * Shared counter behind threadId; the run loop increments it under the class lock.
     */
    protected static int socketCount = 0;
    protected String ip;
    protected int port;
    public AtTalkServiceCustomProtocol customProtocol = null;
    protected AtTalkServiceSocketListner listner = null;
    public boolean isConnected = false;
    public boolean autoReconnect = false;
    protected boolean forceClose = false;
    protected boolean socketSuspended = false;
    public boolean isLoginComplete = false;
    public boolean needWait4Reconnect = true;
    protected ConcurrentLinkedQueue<String> sendQueue;
    protected Thread thread = null;
    /**
     * Set by reconnectImmediately() so the old thread returns without reconnect handling or
     * onDisconnect.
     */
    protected volatile boolean isImmediatelyReconnect = false;
    protected boolean completeUserInfo = false;

    static {
        // Loads the native library at class initialisation, before any native method can be
        // called.
        System.loadLibrary("AtTalkServiceSocket");
    }

    protected int threadId;

    /**
     * Resets the custom protocol, then starts the socket thread running this object's run(); with
     * this constructor autoReconnect stays false.
     */
    public AtTalkServiceSocket(String ip, int port, AtTalkServiceSocketListner listner, AtTalkServiceCustomProtocol customProtocol) {
        AppUtil.logCaller("DualConnection");
        this.ip = ip;
        this.port = port;
        this.listner = listner;
        this.customProtocol = customProtocol;
        Log.d("customProtocol", customProtocol + "");
        if (this.customProtocol != null) {
            this.customProtocol.reset();
        }

        sendQueue = new ConcurrentLinkedQueue<String>();
        AppUtil.logCaller(TAG);
        thread = new Thread(this);
        thread.start();
    }

    public AtTalkServiceSocket(String ip, int port, AtTalkServiceSocketListner listner, AtTalkServiceCustomProtocol customProtocol, boolean autoReconnect, String TAG) {
        this(ip, port, listner, customProtocol, autoReconnect);
        this.TAG = TAG;
    }

    public AtTalkServiceSocket(String ip, int port, AtTalkServiceSocketListner listner, AtTalkServiceCustomProtocol customProtocol, boolean autoReconnect) {
        this(ip, port, listner, customProtocol);
        this.autoReconnect = autoReconnect;
        if (!BaseDefine.useRootingCheck) {
            instanceType = "";
        }
    }

    public void reconnect() {
        logout();
    }

    @Override
    public void run() {
        Log.d(TAG, "start");

        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

        while (true) {
            Log.d(TAG, "Connect1(" + this + ") " + ip + ":" + port + "(" + threadId + ")");
            // A new id for every attempt, and logout(), send and setEncMode use whichever id is
            // current at the time of the call.
            synchronized (AtTalkServiceSocket.class) { threadId = ++socketCount; }

            if (login(ip, port, BaseDefine.key, runLinger)) {
                Log.d(TAG, "connected1");

                socketSuspended = false;
                isConnected = true;
                listner.onConnect(this);
                Log.d(TAG, "onConnect");

                byte[] rcvMsg;
                // receive returns null when the connection ends or is closed, which ends the read
                // loop.
                while ((rcvMsg = receive(threadId)) != null) {
                    Log.d(TAG, "rcvMsg1");
                    String message = new String(rcvMsg, StandardCharsets.UTF_8);
                    if (customProtocol != null) {
                        Log.d(TAG, "onReceiveRawString");
                        message = customProtocol.onReceiveRawString(message);
                    }
                    Log.d(TAG, "onReceive");
                    listner.onReceive(message, this);
                }

                Log.d(TAG, "rcvmsg : " + rcvMsg);
                // Old thread after reconnectImmediately(): either the flag is still set or thread
                // already names the replacement, so it returns without reconnect handling or
                // onDisconnect.
                if (isImmediatelyReconnect || thread != Thread.currentThread()) {
                    Log.d(TAG, "Thread immediately finished!!");
                    return;
                }

                socketSuspended = true;

                isConnected = false;

                if (this.customProtocol != null) {
                    this.customProtocol.stopLinger();
                }

                if (autoReconnect) {
                    if (forceClose) {
                        break;
                    }
                    // A caller that clears the public needWait4Reconnect skips the 2 s pause.
                    if (needWait4Reconnect) {
                        synchronized (this) {
                            try {
                                wait(2000);
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                    if (this.customProtocol != null) {
                        this.customProtocol.reset();
                    }
                    logout();
                    if (forceClose) {
                        break;
                    }
                } else {
                    if (this.customProtocol != null) {
                        this.customProtocol.reset();
                    }
                    logout();
                    break;
                }
            } else {
                Log.d(TAG, "Connection failed");

                needWait4Reconnect = true;
                socketSuspended = true;
                isConnected = false;
                if (autoReconnect) {
                    if (forceClose) {
                        break;
                    } else {
                        synchronized (this) {
                            try {
                                wait(2000);
                            } catch (InterruptedException e) {
                            }
                        }
                        if (forceClose) {
                            break;
                        }
                        if (customProtocol != null) {
                            customProtocol.reset();
                        }
                        logout();
                    }
                } else {
                    logout();
                    break;
                }
            }
        }

        // Reached only when the loop breaks, never on the immediate-reconnect return.
        listner.onDisconnect(this);

        Log.d(TAG, "Thread finished!!");
    }

    private native boolean login(int threadId, String host, int port, byte[] key, String instanceType, boolean runLinger);

    private native boolean send(int threadId, byte[] sendMsg);

    public native byte[] getMyNameByte();

    public native String getMyId();

    public native void setEncMode(int threadId, boolean isEnc);

    public native void setRcvTimeout(int threadId, int secs);

    public boolean login(String host, int port, byte[] key, boolean isRemind) {
        Log.d("ConnectionCheckTAG", "connect(" + threadId + ")");
        // Hands the static instanceType and the current threadId to the native login.
        return login(threadId, host, port, key, instanceType, isRemind);
    }

    public native byte[] receive(int threadId);

    public native void setLogDebugMessages(boolean flag);

    private native void logout(int threadId);

    /**
     * Drops the current connection without setting forceClose or changing autoReconnect, so the
     * run loop reconnects if autoReconnect is on; notifyAll cuts short any 2 s wait.
     */
    public void closeSilent() {
        synchronized (this) {
            logout();

            synchronized (this) {
                notifyAll();
            }
        }
    }

    public void close() {
        synchronized (this) {
            forceClose = true;
            if (customProtocol != null) {
                customProtocol.stopLinger();
            }
            isConnected = false;
            autoReconnect = false;
            logout();

            setEncMode(true);

            synchronized (this) {
                notifyAll();
            }

            Log.d(TAG, "Cleared");
        }
    }

    private void logout() {
        Log.d("ConnectionCheckTAG", "disconnect(" + threadId + ")");
        logout(threadId);
    }

    /**
     * Flags the old thread, drops its connection, resets the protocol and starts a new thread on
     * this object. thread is reassigned before the volatile flag is cleared, so the old thread
     * sees at least one of its two exit conditions.
     */
    public void reconnectImmediately() {
        Log.d(TAG, "reconnectImmediately");
        isImmediatelyReconnect = true;
        closeSilent();
        Log.d(TAG, "closeSilent");
        Log.d(TAG, "reset");
        if (customProtocol != null) {
            customProtocol.reset();
        }

        Log.d(TAG, "notified");
        thread = new Thread(this);
        isImmediatelyReconnect = false;
        thread.start();
    }

    public boolean send(String message) {
        Log.d("RealSendMsg", message);
        String sendMessage = message;
        if (customProtocol != null) {
            sendMessage = customProtocol.onSend(message);
        }
        // Queues the original text, so onSend runs again at flush; under autoReconnect a failed
        // native send is queued too and reported as success.
        if (autoReconnect && socketSuspended) {
            sendQueue.add(message);
            return true;
        } else if (isConnected) {
            boolean result = send(threadId, sendMessage.getBytes());
            if (!result && autoReconnect) {
                sendQueue.add(message);
                result = true;
            }

            return result;
        } else {
            if (autoReconnect) {
                sendQueue.add(message);
                return true;
            }
        }

        return false;
    }

    public String getMyName() {
        // Decodes the native name bytes as UTF-8.
        return new String(getMyNameByte(), StandardCharsets.UTF_8);
    }

    /**
     * Sends straight through native send with the current threadId, bypassing the state checks in
     * send(String). A failed native send stops the flush and leaves that message queued.
     */
    public void sendQueueStrings() {
        while (sendQueue.isEmpty() == false) {
            String message = sendQueue.peek();
            if (customProtocol != null) {
                if (message.startsWith("NOTIFY")) {
                    message = StringUtil.resetScretIdByMsg(message, BaseDefine.encryptor.getSender(BaseDefine.getMyId(), customProtocol.getSecretId()));
                }

                message = customProtocol.onSend(message);
            }

            if (!send(threadId, message.getBytes())) {
                break;
            }
            sendQueue.poll();
        }
    }

    public void setEncMode(boolean isEnc) {
        setEncMode(threadId, isEnc);
    }

    public void setRcvTimeout(int secs) {
        setRcvTimeout(threadId, secs);
    }

    public void setCompleteUserInfo(boolean comp) {
        completeUserInfo = comp;
    }

    /**
     * Callbacks run on the socket thread: onConnect after each successful login, onReceive once
     * per message, and onDisconnect once when the loop exits.
     */
    public interface AtTalkServiceSocketListner {
        void onConnect(AtTalkServiceSocket socket);

        void onReceive(String recv, AtTalkServiceSocket socket);

        void onDisconnect(AtTalkServiceSocket socket);
    }
}
