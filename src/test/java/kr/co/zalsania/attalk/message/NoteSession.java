package kr.co.zalsania.attalk.message;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import kr.co.zalsania.atsmart.basic.processor.AtTalkServiceHit;
import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.database.DatabaseReset;
import kr.co.zalsania.attalk.resource.ResourceDefine;
import kr.co.zalsania.attalk.service.AtTalkService;
import kr.co.zalsania.attalk.service.AtTalkServiceCustomProtocol;
import kr.co.zalsania.attalk.service.MessageDefine;
import kr.co.zalsania.attalk.service.binder.ServiceBinder;
import stubserver.StubServer;

/** Test support: the service logged in as tester2 on the server stand-in, and tester1 as the peer on its own socket. */
final class NoteSession {
    final List<Message> views = new CopyOnWriteArrayList<Message>();
    final List<String> peerLines = new CopyOnWriteArrayList<String>();
    final StubServer server;
    final ServiceController<AtTalkService> controller;
    final ServiceBinder binder;
    Socket peer;
    private final AtTalkServiceCustomProtocol plugin = AtTalkService.customProtocol;

    NoteSession(int... filters) throws Exception {
        server = StubServer.shared();
        DatabaseReset.loginAs("tester2");
        BaseDefine.putEncodedPerference("LoginInfo", "id", "tester2");
        BaseDefine.gmsToken = "token";
        Application app = RuntimeEnvironment.getApplication();
        ResourceDefine.context = app;
        new AtTalkServiceHit(app);
        controller = Robolectric.buildService(AtTalkService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AtTalkService.class), controller.get().onBind(null));
        controller.create();
        controller.startCommand(0, 1);
        binder = new ServiceBinder(app, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                views.add(Message.obtain(msg));
            }
        }, null);
        binder.addFilter(MessageDefine.MSG_LOGIN_COMPLETE);
        for (int what : filters)
            binder.addFilter(what);
        binder.register();
        await(MessageDefine.MSG_LOGIN_COMPLETE);
    }

    /** tester1 on a plain socket of its own (clear-text frames); every line the server sends it is kept in peerLines. */
    void peer() throws Exception {
        peer = new Socket("127.0.0.1", server.port);
        Thread reader = new Thread(() -> {
            try {
                InputStream in = peer.getInputStream();
                ByteArrayOutputStream line = new ByteArrayOutputStream();
                for (int b; (b = in.read()) >= 0; ) {
                    if (b != '\f') {
                        line.write(b);
                        continue;
                    }
                    String l = line.toString("UTF-8");
                    line.reset();
                    peerLines.add(l);
                    if (l.startsWith("NOTIFY\t"))
                        send("SUCCESS\t" + l.split("\t")[1]);
                }
            } catch (IOException e) {
                // closed
            }
        });
        reader.setDaemon(true);
        reader.start();
        send("HI\ttester1\tAndroid\ttoken\tuuid1");
        peerLine("CONFIG_END");
    }

    synchronized void send(String line) throws IOException {
        peer.getOutputStream().write((line + "\f").getBytes(StandardCharsets.UTF_8));
    }

    /** The first line the peer got that holds the text. */
    String peerLine(String part) {
        final String[] found = {null};
        until(() -> {
            for (String l : peerLines)
                if (l.contains(part) && found[0] == null)
                    found[0] = l;
            return found[0] != null;
        });
        peerLines.remove(found[0]);
        return found[0];
    }

    void close() {
        try {
            if (peer != null)
                peer.close();
        } catch (IOException e) {
            // already closed
        }
        controller.destroy();
        BaseDefine.MainActivity = null;
        AtTalkService.customProtocol = plugin;
    }

    /** Waits for the next screen message of that kind, running the main looper meanwhile. */
    Message await(int what) {
        final Message[] got = {null};
        until(() -> {
            for (Message m : views)
                if (m.what == what) {
                    views.remove(m);
                    got[0] = m;
                    return true;
                }
            return false;
        });
        return got[0];
    }

    static void until(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in time");
    }
}
