package kr.co.zalsania.atsmart.basic.fragments;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.service.AtTalkServiceSocket;
import kr.co.zalsania.attalk.service.MessageDefine;
import kr.co.zalsania.attalk.service.binder.ServiceBinder;
import kr.co.zalsania.attalk.talk.TalkData;
import kr.co.zalsania.attalk.user.PeopleHost;
import kr.co.zalsania.attalk.user.useraction.UserActionManager;
import stubserver.StubServer;

/** The chat room from the main screen, as tester1, with tester2 on a session of its own (stubs/server/data.txt). */
@RunWith(RobolectricTestRunner.class)
public class TalkWindowHitTest {
    private PeopleHost host;
    private AtTalkServiceSocket peer;
    private final List<String> peerLines = new CopyOnWriteArrayList<String>();

    @Before
    public void setUp() throws Exception {
        host = new PeopleHost("tester1", "pw1111");
        peer = new AtTalkServiceSocket("127.0.0.1", StubServer.shared().port, new AtTalkServiceSocket.AtTalkServiceSocketListner() {
            public void onConnect(AtTalkServiceSocket socket) {
                socket.send("HI\ttester2\tAndroid\ttoken\tpeer");
            }

            public void onReceive(String line, AtTalkServiceSocket socket) {
                peerLines.add(line);
            }

            public void onDisconnect(AtTalkServiceSocket socket) {
            }
        }, null);
        PeopleHost.await(() -> peerLines.contains("CONFIG_END"));
    }

    @After
    public void tearDown() {
        peer.close();
        host.close();
    }

    private TalkWindowHit openRoomWithTester2() {
        host.startMain();
        ServiceBinder.sendMessageToViews(MessageDefine.MSG_USER_ACTION, new String[] {"tester2", "이서연"}, UserActionManager.getType("talk"), 0);
        ShadowLooper.idleMainLooper();
        return host.next(host.main, TalkWindowHit.class);
    }

    /** A chat from tester2 into the room, as its client sends it (service packet, relayed by the server). */
    private void peerSays(String room, String text) {
        String id = "tester2_" + System.nanoTime();
        String date = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(System.currentTimeMillis() + 1000));
        peer.send(String.join("\t", "NOTIFY", id, "tester2", "이서연", "", "tester1,tester2",
                room + "\ntester1,tester2\n김민수,이서연\n" + id + "\n{}", date, text));
    }

    private static TalkData row(ListView list, String content) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (content.equals(((TalkData) list.getAdapter().getItem(i)).talkContent))
                return (TalkData) list.getAdapter().getItem(i);
        return null;
    }

    private static View shown(ListView list, TalkData data) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) == data)
                return list.getAdapter().getView(i, null, list);
        return null;
    }

    @Test
    public void textSentAndAnsweredWithReadCountsAndDateHeader() throws Exception {
        TalkWindowHit room = openRoomWithTester2();
        ListView list = room.findViewById(R.id.chatView);
        ((EditText) room.findViewById(R.id.chatInput)).setText("안녕하세요");
        room.findViewById(R.id.btnSend).performClick();
        PeopleHost.await(() -> peerLines.stream().anyMatch(l -> l.startsWith("NOTIFY") && l.endsWith("\t안녕하세요\t" + l.split("\t")[6])));
        TalkData mine = row(list, "안녕하세요");
        TextView unread = shown(list, mine).findViewById(R.id.right_un_read_count);
        assertEquals("1", unread.getText().toString());

        peerSays("tester1_tester2", "반가워요");
        PeopleHost.await(() -> row(list, "반가워요") != null);
        assertEquals("반가워요", ((TextView) shown(list, row(list, "반가워요")).findViewById(R.id.left_contentView)).getText().toString());
        peerSays("tester1_tester2", "[READ_COMPLETE]");
        PeopleHost.await(() -> shown(list, mine).findViewById(R.id.right_un_read_count).getVisibility() == View.GONE);
        assertEquals("system", ((TalkData) list.getAdapter().getItem(0)).talkerId);
    }
}
