/*
 * Pure-Java TLS variant of the chat socket. run() loops: it connects through login(), reads the
 * stream, splits it into form-feed framed messages, decrypts each one and hands it to the
 * listener, then reconnects or stops. Outgoing text goes through send(), which encrypts it and
 * hands frames to a SocketSender thread, the only code that writes to the stream. An optional
 * LingerThread pushes keep-alives through that same sender. logout() tears down both threads and
 * the streams, while close() sets forceClose and wakes the loop so it exits instead of
 * reconnecting. Key material is built into static factories shared by all instances.
 */
package kr.co.zalsania.attalk.service;

import android.util.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.codec.AmCodec;
import kr.co.zalsania.attalk.base.util.StringUtil;

public class AtTalkServiceJSocket extends AtTalkServiceSocket {

    protected String TAG = "AtTalkServiceJSocketTAG";

    /**
     * Static, so initSSL() builds these once and every later connection and instance reuses them,
     * since it only builds what is still null.
     */
    public static TrustManagerFactory tmf;
    public static KeyStore keystore;
    public static KeyManagerFactory kmf;

    protected SSLSocket sc = null;

    protected OutputStreamWriter ow = null;
    protected InputStreamReader ir = null;
    /**
     * Both are replaced on every login and set to null by logout(), so other threads must copy the
     * reference before use, as LingerThread does with sendThread.
     */
    protected LingerThread lingerThread = null;
    protected SocketSender sendThread = null;
    /**
     * Used as the char buffer length for each read and also as the socket's send and receive
     * buffer sizes.
     */
    protected int bufferSize = 8192;
    /**
     * Shadows the public base-class field of the same name; only this class's copy is updated
     * here, and LingerThread checks it before each keep-alive.
     */
    protected boolean isLoginComplete = false;
    protected boolean DEBUG = false;
    /**
     * When false, encrypt and decrypt return text unchanged; close() sets it back to true.
     */
    protected boolean encMode = true;
    protected int receiveTimeout = 42;
    protected boolean completeUserInfo = false;
    protected String myId = "";
    protected String myName = "";
    protected AmCodec codec;
    /**
     * Holds raw text across reads until a form feed completes a frame; created at the start of
     * run().
     */
    protected StringBuilder receiveBuffer;

    public AtTalkServiceJSocket(String host, int port, AtTalkServiceSocketListner listner, AtTalkServiceCustomProtocol customProtocol) {
        super(host, port, listner, customProtocol);
    }

    public AtTalkServiceJSocket(String host, int port, AtTalkServiceSocketListner listner, AtTalkServiceCustomProtocol customProtocol, boolean autoReconnect) {
        this(host, port, listner, customProtocol);
        this.autoReconnect = autoReconnect;

        // instanceType is static, so clearing it here affects every socket in the process.
        if (!BaseDefine.useRootingCheck) {
            AtTalkServiceSocket.instanceType = "";
        }
    }

    public AtTalkServiceJSocket(String host, int port, AtTalkServiceSocketListner listner, AtTalkServiceCustomProtocol customProtocol, boolean autoReconnect, String tag) {
        this(host, port, listner, customProtocol, autoReconnect);
        TAG = tag;
    }

    /**
     * Only tears down the current connection: closing the socket makes the blocked read in run()
     * fail, and the loop then reconnects if autoReconnect is set or exits otherwise.
     */
    public void reconnect() {
        logout();
    }

    @Override
    public void run() {
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

        // Queue, buffer and codec are created on the socket thread itself, which the base
        // constructor starts, and they are kept across reconnects within this run().
        sendQueue = new ConcurrentLinkedQueue<String>();
        receiveBuffer = new StringBuilder();
        codec = new AmCodec();

        while (true) {
            Log.d(TAG, "Connect(" + this + ") " + ip + ":" + port + "(" + threadId + ")");
            // threadId is bumped only after the log line above, so that line still shows the
            // previous attempt's id.
            threadId = ++socketCount;

            if (!login(ip, port, BaseDefine.key, runLinger)) {
                Log.d(TAG, "Connection failed");
                needWait4Reconnect = true;
                socketSuspended = true;
                isConnected = false;

                // Failed attempt with autoReconnect: pause 2 s (close() can cut this short via
                // notifyAll), re-check forceClose, reset the protocol and clear half-built state
                // before retrying.
                if (autoReconnect) {
                    if (forceClose) {
                        break;
                    }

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
                } else {
                    logout();
                    break;
                }
            } else {
                socketSuspended = false;
                isConnected = true;

                Log.d(TAG, "onConnect");
                listner.onConnect(this);

                // Fresh buffer per connection; read() blocks until data arrives because login()
                // leaves the read timeout at 0.
                char[] buffer = new char[bufferSize];
                try {
                    while (true) {
                        int r = ir.read(buffer, 0, bufferSize);

                        // -1 means the peer closed the stream, which leaves the read loop for the
                        // reconnect handling below.
                        if (r < 0) break;

                        Log.i(TAG, "RECV(RAW) : " + r + " : " + new String(buffer, 0, r));
                        if (r == 0) {
                            continue;
                        }

                        receiveBuffer.append(new String(buffer, 0, r));
                        // messages are delimited by form feed
                        String cipher;
                        int pos;
                        // Example: after reading "A\fB", frame "A" is taken and "B" stays buffered
                        // until a later read supplies its form feed; two adjacent form feeds yield
                        // an empty frame, which is skipped.
                        while ((pos = receiveBuffer.indexOf("\f")) >= 0) {
                            cipher = receiveBuffer.substring(0, pos);

                            synchronized (receiveBuffer) {
                                receiveBuffer = receiveBuffer.delete(0, pos + 1);
                            }
                            if (cipher.length() == 0) {
                                continue;
                            }

                            // Each frame is decrypted on its own, so one frame must hold one whole
                            // cipher text; the custom protocol then sees the clear text before the
                            // listener does.
                            String clearMessage = decrypt(cipher);

                            if (customProtocol != null) {
                                clearMessage = customProtocol.onReceiveRawString(clearMessage);
                            }

                            Log.i(TAG, "RECV : " + clearMessage);
                            // A message starting with "Name\t" updates myId and myName and is
                            // still passed on to the listener.
                            if (clearMessage.startsWith("Name\t")) {
                                setMyInfo(clearMessage);
                            }

                            listner.onReceive(clearMessage, this);
                        }
                    }
                } catch (SocketException e) {
                    // Closing the socket from logout() or close() shows up here as a
                    // SocketException, the usual way this loop ends.
                    Log.d(TAG, "Socket closed");
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }

                // Whatever ended the read loop, the connection is marked down and the protocol's
                // keep-alive stopped before deciding whether to reconnect.
                socketSuspended = true;
                isConnected = false;
                if (customProtocol != null) {
                    customProtocol.stopLinger();
                }

                if (autoReconnect) {
                    if (forceClose) break;

                    // needWait4Reconnect is public; a caller that clears it skips the 2 s pause.
                    if (needWait4Reconnect) {
                        synchronized (this) {
                            try {
                                wait(2000);
                            } catch (InterruptedException e) {
                            }
                        }
                    }

                    if (customProtocol != null) {
                        customProtocol.reset();
                    }
                    logout();

                    // Checked again because close() may have run during the wait or the logout.
                    if (forceClose) {
                        break;
                    }
                } else {
                    if (customProtocol != null) {
                        customProtocol.reset();
                    }
                    logout();
                    break;
                }
            }
        }

        // Reached only once the loop breaks: after close(), or after the first disconnect or
        // failure when autoReconnect is off.
        listner.onDisconnect(this);
        Log.d(TAG, "Thread finished!!");
    }

    /**
     * Loads a BKS keystore from the app's raw resource, then initialises trust and key managers
     * from it; each step runs only while its static is null, and failures are only logged.
     */
    private void initSSL() {
        char[] passphrase = "zalsania".toCharArray();

        if (keystore == null) {
            InputStream ins = null;
            try {
                int serverCertificateResourceId = kr.co.zalsania.attalk.resource.R.raw.android;
                keystore = KeyStore.getInstance("BKS");
                ins = BaseDefine.context.getResources().openRawResource(serverCertificateResourceId);
                keystore.load(ins, passphrase);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            } finally {
                try {
                    if (ins != null) {
                        ins.close();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }

        if (tmf == null) {
            try {
                tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // The same keystore and passphrase feed both the trust manager and the key
                // manager.
                tmf.init(keystore);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }

        if (kmf == null) {
            try {
                kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(keystore, passphrase);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }

    @Override
    public boolean login(String host, int port, byte[] key, boolean isRemind) {
        initSSL();

        try {
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

            sc = (SSLSocket) sslContext.getSocketFactory().createSocket();
            sc.setSendBufferSize(bufferSize);
            sc.setReceiveBufferSize(bufferSize);
            sc.setReuseAddress(true);
            sc.setSoTimeout(42 * 1000);
            // The later call wins, so reads have no timeout and a blocked read ends only on data,
            // end of stream or socket closure.
            sc.setSoTimeout(0);
            sc.setKeepAlive(true);
            // Linger on with 0 seconds makes close() drop the connection at once with a reset
            // rather than a graceful shutdown.
            sc.setSoLinger(true, 0);
            // false keeps Nagle's algorithm on, so small frames may be coalesced.
            sc.setTcpNoDelay(false);

            // The connect attempt times out after 5000 ms, and the handshake completes before any
            // stream is opened.
            sc.connect(new InetSocketAddress(host, port), 5000);
            sc.startHandshake();

            while (!sc.isConnected()) {
                Thread.sleep(10);
            }
            // Reader and writer use the platform default charset, so both ends must agree on it.
            ir = new InputStreamReader(sc.getInputStream());
            ow = new OutputStreamWriter(sc.getOutputStream());
            // isRemind comes from the static runLinger in run(); a keep-alive thread is started
            // only when it is true.
            if (isRemind) {
                lingerThread = new LingerThread(ow);
            }

            sendThread = new SocketSender(ow);
            isLoginComplete = true;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return false;
        }

        return true;
    }

    @Override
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

    /**
     * Stops the keep-alive and sender threads before closing the socket, so neither keeps writing
     * afterwards; every step is null-checked and close errors are ignored, so a second call after
     * a full teardown does nothing.
     */
    private void logout() {
        isLoginComplete = false;
        if (lingerThread != null) {
            lingerThread.close();
            lingerThread = null;
        }
        if (sendThread != null) {
            sendThread.close();
            sendThread = null;
        }

        if (sc != null) {
            try {
                sc.close();
                sc = null;
            } catch (Exception e) {
            }
        }

        if (ir != null) {
            try {
                ir.close();
                ir = null;
            } catch (Exception e) {
            }
        }

        if (ow != null) {
            try {
                ow.close();
                ow = null;
            } catch (Exception e) {
            }
        }
    }

    /**
     * A true result means the message was written to the sender queue or held in sendQueue, not
     * that it was delivered. Queued entries keep the text from before onSend, which
     * send() applies again when sendQueueStrings flushes them.
     */
    public boolean send(String message) {
        String sendMessage = message;
        if (customProtocol != null) {
            sendMessage = customProtocol.onSend(sendMessage);
        }

        // Suspended with autoReconnect: the original text is queued. Connected: it is encrypted
        // and framed with a form feed. Neither: it is queued only under autoReconnect, otherwise
        // false is returned.
        if (autoReconnect && socketSuspended) {
            sendQueue.add(message);
            Log.i(TAG, "Add Send Queue(1) : " + message);
            return true;
        } else if (sc != null && sc.isConnected()) {
            Log.i(TAG, "SEND : " + message);

            if (sendThread != null) {
                String cipherMessage = encrypt(sendMessage);
                sendThread.send(cipherMessage + "\f");
            } else {
                sendQueue.add(message);
                Log.i(TAG, "Add Send Queue(2) : " + message);
            }
            return true;
        } else {
            if (autoReconnect) {
                Log.i(TAG, "Add Send Queue(3) : " + message);
                sendQueue.add(message);
                return true;
            }
        }

        Log.e(TAG, "send failed1");
        return false;
    }

    @Override
    public String getMyId() {
        return "";
    }

    @Override
    public String getMyName() {
        return "";
    }

    /**
     * Drains sendQueue through send(); NOTIFY messages first get their secret id rewritten from
     * the protocol's current secret id.
     */
    public void sendQueueStrings() {
        while (sendQueue.isEmpty() == false) {
            String message = sendQueue.poll();
            if (customProtocol != null) {
                if (message.startsWith("NOTIFY")) {
                    message = StringUtil.resetScretIdByMsg(message, BaseDefine.encryptor.getSender(BaseDefine.getMyId(), customProtocol.getSecretId()));
                }
            }

            send(message);
        }
    }

    public void setLogDebugMessages(boolean isDebug) {
        DEBUG = isDebug;
    }

    public void setEncMode(boolean isEnc) {
        Log.d(TAG, "setEncMode : " + isEnc);
        encMode = isEnc;
    }

    public void setRcvTimeout(int timeout) {
    }

    public void setCompleteUserInfo(boolean isComp) {
        completeUserInfo = isComp;
    }

    private String encrypt(String message) {
        if (!encMode) {
            return message;
        }

        // Cipher text from AmCodec's SEED encryption; it must not contain a form feed, since that
        // character ends a frame on the receiving side.
        return codec.EncryptSEED(message);
    }

    private String decrypt(String message) {
        if (!encMode) {
            return message;
        }

        return codec.DecryptSEED(message);
    }

    /**
     * Every 20 s, while connected and logged in, queues an encrypted "noop" frame on the current
     * sender; close() wakes it so it exits without waiting out the interval.
     */
    class LingerThread extends Thread {
        protected boolean finish = false;
        protected OutputStreamWriter ow;

        public LingerThread(OutputStreamWriter ow) {
            this.ow = ow;
            this.start();
        }

        public void run() {
            while (!finish) {
                try {
                    synchronized (this) {
                        wait(20000);
                    }
                } catch (InterruptedException e) {
                }

                if (!finish) {
                    if (sc.isConnected() && isLoginComplete) {
                        String message = encrypt("noop") + "\f";
                        // Copied to a local because logout() may set sendThread to null between
                        // the null check and the call.
                        SocketSender sender = sendThread;
                        if (sender != null) {
                            sender.send(message);
                        }
                    }
                }
            }
        }

        public void close() {
            finish = true;
            synchronized (this) {
                notifyAll();
            }
        }
    }

    /**
     * One writer thread per connection: send() appends to its own synchronized list and wakes it,
     * and run() writes the frames in order, flushing after each.
     */
    class SocketSender extends Thread {
        protected List<String> sendQueue;
        protected OutputStreamWriter ow;
        protected boolean finish = false;

        public SocketSender(OutputStreamWriter ow) {
            this.ow = ow;
            sendQueue = Collections.synchronizedList(new ArrayList<String>());
            this.start();
        }

        public void send(String message) {
            sendQueue.add(message);
            synchronized (this) {
                notifyAll();
            }
        }

        public void run() {
            while (!finish) {
                while (sendQueue.isEmpty() == false) {
                    String message = sendQueue.remove(0);
                    try {
                        Log.i(TAG, "SEND(ENC) : " + message.substring(0, message.length() - 1));
                        ow.write(message);
                        ow.flush();
                        Log.i(TAG, "Send complete");
                    } catch (Exception e) {
                        if (!finish) {
                            Log.e(TAG, e.getMessage(), e);
                            // A failed write puts the frame back at the head and retries after 100
                            // ms, keeping the order; after close() a failure ends the thread
                            // instead.
                            sendQueue.add(0, message);

                            try {
                                synchronized (this) {
                                    wait(100);
                                }
                            } catch (InterruptedException e1) {
                            }
                        } else {
                            break;
                        }
                    }
                }

                if (finish) {
                    break;
                }

                try {
                    synchronized (this) {
                        // Emptiness is re-checked under the same lock that send() notifies on, so
                        // a frame added before this check is written rather than waiting for
                        // another notification.
                        if (sendQueue.isEmpty() && !finish) {
                            wait();
                        }
                    }
                } catch (InterruptedException e) {
                }
            }
        }

        public void close() {
            this.finish = true;
            synchronized (this) {
                notifyAll();
            }
        }
    }

    /**
     * Expects "Name\t<id>\t<name>": for "Name\tabc\txyz" it strips the 5-char prefix, passes "abc"
     * through StringUtil.getConcurrentId for myId and keeps "xyz" as myName; an empty id or a
     * missing second tab leaves both fields unchanged.
     */
    protected void setMyInfo(String message) {
        message = message.substring(5);

        int pos = message.indexOf("\t");
        if (pos > 0) {
            myId = StringUtil.getConcurrentId(message.substring(0, pos));
            myName = message.substring(pos + 1);

            if (DEBUG) {
                Log.i(TAG, "MyId : " + myId);
                Log.i(TAG, "MyName : " + myName);
            }
        }
    }
}
