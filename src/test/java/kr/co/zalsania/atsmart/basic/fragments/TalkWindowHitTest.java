package kr.co.zalsania.atsmart.basic.fragments;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.service.MessageDefine;
import kr.co.zalsania.attalk.service.binder.ServiceBinder;
import kr.co.zalsania.attalk.talk.TalkData;
import kr.co.zalsania.attalk.user.PeopleHost;
import kr.co.zalsania.attalk.user.useraction.UserActionManager;

/** The chat room from the main screen, as tester1, with tester2 on a session of its own (stubs/server/data.txt). */
@RunWith(RobolectricTestRunner.class)
public class TalkWindowHitTest {
    private PeopleHost host;
    private ChatPeer peer;

    @Before
    public void setUp() throws Exception {
        host = new PeopleHost("tester1", "pw1111");
        peer = new ChatPeer("tester2", "이서연");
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
        PeopleHost.await(() -> peer.got("안녕하세요") != null);
        TalkData mine = row(list, "안녕하세요");
        TextView unread = shown(list, mine).findViewById(R.id.right_un_read_count);
        assertEquals("1", unread.getText().toString());

        peer.says("tester1_tester2", "tester1,tester2", "김민수,이서연", "반가워요");
        PeopleHost.await(() -> row(list, "반가워요") != null);
        assertEquals("반가워요", ((TextView) shown(list, row(list, "반가워요")).findViewById(R.id.left_contentView)).getText().toString());
        peer.says("tester1_tester2", "tester1,tester2", "김민수,이서연", "[READ_COMPLETE]");
        PeopleHost.await(() -> shown(list, mine).findViewById(R.id.right_un_read_count).getVisibility() == View.GONE);
        assertEquals("system", ((TalkData) list.getAdapter().getItem(0)).talkerId);
    }
}
