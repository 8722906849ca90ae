package kr.co.zalsania.attalk.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import kr.co.zalsania.atsmart.basic.fragments.OrgUserSearchActivityHit;
import kr.co.zalsania.atsmart.basic.fragments.SendMessageViewHit;
import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.control.filebrowser.FileBrowser;
import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.service.MessageDefine;

/** Writing notes (SendMessageViewHit over SendMessageView) from tester2 to tester1. */
@RunWith(RobolectricTestRunner.class)
public class SendMessageViewTest {
    private NoteSession session;

    @Before
    public void setUp() throws Exception {
        session = new NoteSession(MessageDefine.MSG_SEND_MESSAGE_COMPLETE);
        session.peer();
    }

    @After
    public void tearDown() {
        session.close();
    }

    private SendMessageView open(String ids, String names, String attach) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendMessageViewHit.class);
        intent.putExtra("userIds", ids).putExtra("userNames", names).putExtra("attach", attach);
        SendMessageView view = Robolectric.buildActivity(SendMessageViewHit.class, intent).setup().get();
        BaseDefine.MainActivity = view;
        ShadowLooper.idleMainLooper();
        return view;
    }

    private void write(SendMessageView view, String subject, String content) {
        ((EditText) view.findViewById(R.id.subject)).setText(subject);
        ((EditText) view.findViewById(R.id.content)).setText(content);
        view.findViewById(R.id.btnSend).performClick();
    }

    @Test
    public void individualNoteWithAttachmentReachesPeerAndSentBox() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "보고서.txt");
        Files.write(file.toPath(), "첨부 내용".getBytes("UTF-8"));
        SendMessageView view = open("tester1", "김민수", null);
        view.onMenuSelected("file");
        Intent browse = shadowOf(view).getNextStartedActivity();
        assertEquals(FileBrowser.class.getName(), browse.getComponent().getClassName());
        shadowOf(view).receiveResult(browse, android.app.Activity.RESULT_OK, new Intent().putExtra("PATH", file.getPath()));
        assertEquals("1 개", ((TextView) view.findViewById(R.id.attach_count)).getText().toString());
        view.onMenuSelected("separated");
        write(view, "주간 보고", "보고서 첨부합니다");
        session.await(MessageDefine.MSG_SEND_MESSAGE_COMPLETE);

        String[] p = session.peerLine("\t[MESSAGE]").split("\t");
        assertEquals("주간 보고", p[4]);
        String[] body = p[5].split("\n");
        assertEquals(view.msgId, body[0]);
        assertEquals("보고서.txt\\" + file.length(), body[2]);
        assertTrue(body[3], body[3].startsWith("[H]tester1\\김민수"));
        assertEquals("보고서 첨부합니다", body[4]);
        ArrayList<ArrayList<String>> sent = Database.instance().selectMessage(false, "", 1, 30, true);
        assertEquals(view.msgId, sent.get(0).get(0));
        assertTrue(view.isFinishing());
    }

    @Test
    public void noRecipientOrNoTextShowsTheWarning() {
        SendMessageView view = open(null, null, null);
        write(view, "", "내용만 있음");
        assertEquals(view.getString(R.string.message_write_not_user), dialogText());
        view = open("tester1", "김민수", null);
        write(view, "제목", "");
        assertEquals(view.getString(R.string.message_write_not_contents), dialogText());
        assertTrue(!view.isFinishing());
    }

    @Test
    public void reservedNoteGoesOutAtItsTime() throws Exception {
        SendMessageView view = open("tester1", "김민수", null);
        view.onMenuSelected("schedule");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.reserved_layout).getVisibility());
        write(view, "예약 쪽지", "예약 내용");
        String[] p = session.peerLine("\t예약 쪽지\t").split("\t");
        assertEquals("[MESSAGE]", p[6]);
        assertTrue(p[5], p[5].contains("\ntester1\\김민수") && p[5].endsWith("\n예약 내용"));
        assertEquals(view.msgId, Database.instance().selectMessage(false, "예약", 1, 30, true).get(0).get(0));
    }

    @Test
    public void recipientsPickedInTheSearchReplaceTheList() {
        SendMessageView view = open("tester1", "김민수", null);
        view.findViewById(R.id.btnAddUser).performClick();
        Intent search = shadowOf(view).getNextStartedActivity();
        assertEquals(OrgUserSearchActivityHit.class.getName(), search.getComponent().getClassName());
        assertEquals("message", search.getStringExtra("type"));
        assertEquals("tester1", search.getStringExtra("userIds"));
        shadowOf(view).receiveResult(search, android.app.Activity.RESULT_OK,
                new Intent().putExtra("userIds", "park,choi").putExtra("userNames", "박지훈,최유진"));
        assertEquals("park,choi", view.m_SelectedUserListView.getSelectedUserString()[0]);
        assertEquals(View.GONE, view.findViewById(R.id.selected_list_hint).getVisibility());
    }

    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getText().toString();
    }
}
