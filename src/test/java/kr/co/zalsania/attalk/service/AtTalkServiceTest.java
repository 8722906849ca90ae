package kr.co.zalsania.attalk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.base.database.DatabaseReset;
import kr.co.zalsania.attalk.service.binder.ServiceBinder;
import stubserver.StubServer;

/** The service against the server stand-in, logged in as tester2 (stubs/server/data.txt). */
@RunWith(RobolectricTestRunner.class)
public class AtTalkServiceTest {
    private final List<Message> views = new CopyOnWriteArrayList<Message>();
    private StubServer server;
    private ServiceController<AtTalkService> controller;
    private ServiceBinder binder;

    @Before
    public void setUp() throws Exception {
        server = StubServer.shared();
        DatabaseReset.loginAs("tester2");
        BaseDefine.putEncodedPerference("LoginInfo", "id", "tester2");
        BaseDefine.gmsToken = "token";
        Application app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildService(AtTalkService.class).create().startCommand(0, 1);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AtTalkService.class), controller.get().onBind(null));
        binder = new ServiceBinder(app, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                views.add(Message.obtain(msg));
            }
        }, null);
        for (int what : new int[] {MessageDefine.MSG_LOGIN_COMPLETE, MessageDefine.MSG_NOPASSWORD, MessageDefine.MSG_PASSPORT, MessageDefine.MSG_NEW_TALK_RECEIVED})
            binder.addFilter(what);
        binder.register();
        await(MessageDefine.MSG_LOGIN_COMPLETE);
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    /** Waits for the next screen message of that kind, running the main looper meanwhile. */
    private Message await(int what) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
            for (Message m : views) {
                if (m.what == what) {
                    views.remove(m);
                    return m;
                }
            }
        }
        fail("no screen message " + what);
        return null;
    }

    @Test
    public void loginWithWrongThenRightPassword() throws Exception {
        String login = "Login\ttester2\t%s\t" + BaseDefine.getUUID(RuntimeEnvironment.getApplication()) + "\tAndroid\t1";
        binder.sendMessageToService(MessageDefine.MSG_REQUEST_LOGIN, String.format(login, "wrong"), 0, 0);
        await(MessageDefine.MSG_NOPASSWORD);
        binder.sendMessageToService(MessageDefine.MSG_REQUEST_LOGIN, String.format(login, "pw2222"), 0, 0);
        await(MessageDefine.MSG_PASSPORT);
        assertTrue(AtTalkService.getInstance().isLoginComplete());
    }

    @Test
    public void chatFromAnotherUserReachesDatabaseAndScreen() throws Exception {
        final String chat = "NOTIFY\tT1\ttester1\t테스터1\t\ttester1,tester2\tROOM_T1\ntester1,tester2\n테스터1,테스터2\nT1\n{}\t"
                + "20240301090000000\t안녕하세요";
        AtTalkServiceSocket sender = new AtTalkServiceSocket("127.0.0.1", StubServer.DEFAULT_PORT, new AtTalkServiceSocket.AtTalkServiceSocketListner() {
            public void onConnect(AtTalkServiceSocket socket) {
                socket.send("HI\ttester1\tAndroid\ttoken\tuuid1");
            }

            public void onReceive(String line, AtTalkServiceSocket socket) {
                if (line.equals("CONFIG_END"))
                    socket.send(chat);
            }

            public void onDisconnect(AtTalkServiceSocket socket) {
            }
        }, null);
        try {
            Message screen = await(MessageDefine.MSG_NEW_TALK_RECEIVED);
            ArrayList<ArrayList<String>> rows = Database.instance().selectChatContentOrder("ROOM_T1");
            assertEquals(1, rows.size());
            assertEquals("tester1", rows.get(0).get(2));
            assertEquals("안녕하세요", rows.get(0).get(6));
            String[] args = (String[]) screen.obj;
            assertEquals("안녕하세요", args[1]);
            assertEquals("tester1", args[3]);
            assertEquals("ROOM_T1", args[4]);
        } finally {
            sender.close();
        }
    }

    @Test
    public void sessionComesBackAfterTheServerDropsIt() throws Exception {
        server.dropConnections();
        await(MessageDefine.MSG_LOGIN_COMPLETE);
        assertTrue(server.onlineUsers().contains("tester2"));
        assertTrue(AtTalkService.getInstance().isLoginComplete());
    }
}
