package kr.co.zalsania.attalk.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import kr.co.zalsania.atsmart.basic.fragments.MessageViewHit;
import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.resource.ResourceDefine;
import kr.co.zalsania.attalk.service.AtTalkService;
import kr.co.zalsania.attalk.service.MessageDefine;
import kr.co.zalsania.attalk.service.binder.ServiceBinder;

/** The message tab (MessageViewHit over MessageView) with tester1 sending notes to tester2. */
@RunWith(RobolectricTestRunner.class)
public class MessageViewTest {
    private NoteSession session;
    private MessageView tab;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        session = new NoteSession(MessageDefine.MSG_NEW_MESSAGE);
        FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BaseDefine.MainActivity = main;
        MessageView.messageView = null;
        tab = MessageViewHit.instance();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        list = tab.getView().findViewById(R.id.messageList);
    }

    @After
    public void tearDown() {
        session.close();
    }

    private void noteFromPeer(String msgId, String subject, String content) throws Exception {
        session.send("MESSAGE\ttester2\ttester1\t김민수\t개발1팀\t" + subject + "\t" + msgId + "\n\n\ntester2\\이서연\n" + content);
        session.await(MessageDefine.MSG_NEW_MESSAGE);
    }

    private String text(int id) {
        return ((TextView) tab.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void noteFromPeerLandsUnreadInInboxAndSearchFindsIt() throws Exception {
        session.peer();
        noteFromPeer("tester1_N1", "회의 안내", "내일 10시 회의");
        NoteSession.until(() -> list.getCount() == 1);
        MessageData row = (MessageData) list.getItemAtPosition(0);
        assertEquals("회의 안내", row.subject);
        assertEquals("김민수", row.senderName);
        assertEquals("N", row.read);
        assertEquals("1" + tab.getString(R.string.notReadMessage), text(R.id.unreadNotify));

        ServiceBinder.sendMessageToViews(MessageDefine.MSG_SEARCH, "회의", ResourceDefine.TAB_MESSAGE, 0);
        NoteSession.until(() -> text(R.id.unreadNotify).equals("수신함 1개, 발신함 0개 검색됨"));
        ServiceBinder.sendMessageToViews(MessageDefine.MSG_SEARCH, "없는말", ResourceDefine.TAB_MESSAGE, 0);
        NoteSession.until(() -> list.getCount() == 0);
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.no_result).getVisibility());

        tab.getView().findViewById(R.id.btnSendMessage).performClick();
        assertEquals(View.GONE, tab.getView().findViewById(R.id.message_info).getVisibility());
        assertEquals(0, list.getCount());
    }

    @Test
    public void bottomRowLoadsTheNextPageOfThirty() {
        for (int i = 0; i < 31; i++)
            Database.instance().insertMessage("m" + i, "tester1", "김민수", "개발1팀", "제목" + i, "내용", "", "tester2\\이서연", "",
                    false, String.format("20240101%06d", i), false);
        tab.getView().findViewById(R.id.btnReceiveMessage).performClick();
        assertEquals(30, list.getCount());
        list.getAdapter().getView(29, null, list);
        NoteSession.until(() -> list.getCount() == 31);
    }

    @Test
    public void deleteAllTellsTheServerTheSenderOfTheNewestNote() throws Exception {
        session.peer();
        noteFromPeer("tester1_N2", "삭제할 쪽지", "본문");
        NoteSession.until(() -> list.getCount() == 1);
        tab.menuSelected("deleteAll");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();
        assertEquals(0, list.getCount());
        assertEquals(0, Database.instance().selectMessage(true, "", 1, 30, true).size());
        String told = session.peerLine("\t[DELETE_MESSAGE_ALL]");
        assertTrue(told, told.contains("\ttester1_N2\t"));
    }

    @Test
    public void unreadNoteListFromTheServerLandsInTheTab() throws Exception {
        session.peer();
        noteFromPeer("tester1_L1", "목록 쪽지", "목록 본문");
        Database.instance().deleteMessage("tester1_L1");
        AtTalkService.getInstance().send("GetUnReadNoteList\t" + BaseDefine.getUniqueUUID() + "\ttester2\t20000101000000");
        session.await(MessageDefine.MSG_NEW_MESSAGE);
        NoteSession.until(() -> {
            for (int i = 0; i < list.getCount(); i++)
                if (((MessageData) list.getItemAtPosition(i)).msgId.equals("tester1_L1"))
                    return true;
            return false;
        });
        ArrayList<String> row = Database.instance().selectMessageData("tester1_L1").get(0);
        assertEquals("김민수", row.get(1));
        assertEquals("N", row.get(10));
        assertTrue(row.get(7).equals("목록 본문"));
    }
}
