package kr.co.zalsania.attalk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The messenger socket (native library stubs/native/AtTalkServiceSocket.c) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AtTalkServiceSocketTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.shared();
    }

    private static AtTalkServiceSocket open(BlockingQueue<String> received, String first) throws Exception {
        return new AtTalkServiceSocket("127.0.0.1", StubServer.shared().port, new AtTalkServiceSocket.AtTalkServiceSocketListner() {
            public void onConnect(AtTalkServiceSocket socket) {
                socket.send(first);
            }

            public void onReceive(String recv, AtTalkServiceSocket socket) {
                received.add(recv);
            }

            public void onDisconnect(AtTalkServiceSocket socket) {
            }
        }, null);
    }

    /** The next line received that holds the text (earlier ones, such as replayed deliveries, are passed over). */
    private static String next(BlockingQueue<String> received, String text) throws InterruptedException {
        for (String line; (line = received.poll(10, TimeUnit.SECONDS)) != null; ) {
            if (line.contains(text)) {
                return line;
            }
        }
        return null;
    }

    @Test
    public void loginIsAnsweredByPassword() throws Exception {
        BlockingQueue<String> right = new LinkedBlockingQueue<>(), wrong = new LinkedBlockingQueue<>();
        AtTalkServiceSocket a = open(right, "Login\ttester1\tpw1111\tuuid\tAndroid\t1");
        AtTalkServiceSocket b = open(wrong, "Login\ttester1\tpw2222\tuuid\tAndroid\t1");

        assertTrue(right.poll(10, TimeUnit.SECONDS).startsWith("Passport\t"));
        assertEquals("NoPassword", wrong.poll(10, TimeUnit.SECONDS));
        a.close();
        b.close();
    }

    @Test
    public void chatOfOneSessionReachesTheOther() throws Exception {
        BlockingQueue<String> one = new LinkedBlockingQueue<>(), two = new LinkedBlockingQueue<>();
        AtTalkServiceSocket a = open(one, "HI\ttester1\tAndroid\ttoken\tuuid1");
        AtTalkServiceSocket b = open(two, "HI\ttester2\tAndroid\ttoken\tuuid2");
        next(one, "CONFIG_END");
        next(two, "CONFIG_END");

        a.send("NOTIFY\tm1\ttester1\t김민수\t\ttester1,tester2\tR1\ntester1,tester2\n김민수,이서연\nm1\n{}\t20250101120000000\t안녕하세요");

        assertEquals("SUCCESS\tm1", next(one, "SUCCESS\tm1"));
        String[] chat = next(two, "\tR1\n").split("\t");
        assertEquals("NOTIFY", chat[0]);
        assertEquals("CHAT", chat[4]);
        assertEquals("안녕하세요", chat[5]);
        assertTrue(chat[2].startsWith("tester1\n김민수"));
        b.send("SUCCESS\t" + chat[1]);
        a.close();
        b.close();
    }
}
