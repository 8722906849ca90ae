package kr.co.zalsania.attalk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Message;

import java.util.ArrayList;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.zalsania.attalk.attalkapp.LaunchActivity;
import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.database.Database;
import stubserver.StubServer;

/** The service against the server stand-in, logged in as tester2 (stubs/server/data.txt). */
@RunWith(RobolectricTestRunner.class)
public class AtTalkServiceTest {
    private StubServer server;
    private ServiceRun run;

    @Before
    public void setUp() throws Exception {
        server = StubServer.shared();
        run = new ServiceRun("tester2", MessageDefine.MSG_LOGIN_COMPLETE, MessageDefine.MSG_NOPASSWORD, MessageDefine.MSG_PASSPORT,
                MessageDefine.MSG_NEW_TALK_RECEIVED);
        run.await(MessageDefine.MSG_LOGIN_COMPLETE);
    }

    @After
    public void tearDown() {
        if (run != null)
            run.controller.destroy();
    }

    @Test
    public void loginWithWrongThenRightPassword() throws Exception {
        String login = "Login\ttester2\t%s\t" + BaseDefine.getUUID(RuntimeEnvironment.getApplication()) + "\tAndroid\t1";
        run.binder.sendMessageToService(MessageDefine.MSG_REQUEST_LOGIN, String.format(login, "wrong"), 0, 0);
        run.await(MessageDefine.MSG_NOPASSWORD);
        run.binder.sendMessageToService(MessageDefine.MSG_REQUEST_LOGIN, String.format(login, "pw2222"), 0, 0);
        run.await(MessageDefine.MSG_PASSPORT);
        assertTrue(AtTalkService.getInstance().isLoginComplete());
    }

    @Test
    public void chatFromAnotherUserReachesDatabaseAndScreen() throws Exception {
        final String chat = "NOTIFY\tT1\ttester1\t테스터1\t\ttester1,tester2\tROOM_T1\ntester1,tester2\n테스터1,테스터2\nT1\n{}\t"
                + "20240301090000000\t안녕하세요";
        AtTalkServiceSocket sender = new AtTalkServiceSocket("127.0.0.1", StubServer.shared().port, new AtTalkServiceSocket.AtTalkServiceSocketListner() {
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
            Message screen = run.await(MessageDefine.MSG_NEW_TALK_RECEIVED);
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
    public void serviceEndedByTheServerResetsTheLauncherBadge() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearBroadcastIntents();
        server.logoutService("tester2");
        Supplier<Intent> badge = () -> shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())).findFirst().orElse(null);
        run.until(() -> badge.get() != null);
        assertEquals(0, badge.get().getIntExtra("badge_count", -1));
        assertEquals(LaunchActivity.class.getName(), badge.get().getStringExtra("badge_count_class_name"));
    }

    @Test
    public void sessionComesBackAfterTheServerDropsIt() throws Exception {
        server.dropConnections();
        run.await(MessageDefine.MSG_LOGIN_COMPLETE);
        assertTrue(server.onlineUsers().contains("tester2"));
        assertTrue(AtTalkService.getInstance().isLoginComplete());
    }

    @Test
    public void suspendDropsTheSessionAndResumeLogsInAgain() throws Exception {
        run.binder.sendMessageToService(MessageDefine.MSG_APP_SUSPEND, null, 0, 0);
        run.until(() -> !server.onlineUsers().contains("tester2"));
        run.binder.sendMessageToService(MessageDefine.MSG_APP_RESUME, null, 0, 0);
        run.await(MessageDefine.MSG_LOGIN_COMPLETE);
        assertTrue(server.onlineUsers().contains("tester2"));
    }
}
