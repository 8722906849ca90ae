package kr.co.zalsania.attalk.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.base.socket.AtTalkFileUploader;
import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.resource.control.FileImageView;
import kr.co.zalsania.attalk.resource.view.ContentViewer;
import kr.co.zalsania.attalk.service.MessageDefine;

/** Reading a note (MessageDetailView) and the read status of a sent one (MessageReadCompleteView), as tester2. */
@RunWith(RobolectricTestRunner.class)
public class MessageDetailViewTest {
    private NoteSession session;

    @Before
    public void setUp() throws Exception {
        session = new NoteSession(MessageDefine.MSG_NEW_MESSAGE, MessageDefine.MSG_USER_ACTION, MessageDefine.MSG_MESSAGE_READ);
        session.peer();
    }

    @After
    public void tearDown() {
        session.close();
    }

    private <T extends android.app.Activity> T open(Class<T> screen, String msgId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("msgId", msgId);
        T view = Robolectric.buildActivity(screen, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return view;
    }

    private void menu(View button, String item) {
        button.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewWithTag(item).performClick();
    }

    @Test
    public void readingANoteTellsTheSenderGetsTheAttachmentAndReplies() throws Exception {
        File upload = new File(RuntimeEnvironment.getApplication().getCacheDir(), "회의록.txt");
        Files.write(upload.toPath(), "회의록 내용".getBytes("UTF-8"));
        final boolean[] uploaded = {false};
        new AtTalkFileUploader(new File[] {upload}, "tester1_D1", null, new AtTalkFileUploader.AtTalkFileUploaderListener() {
            public void onUploadSuccess(String msgId) {
                uploaded[0] = true;
            }

            public void onUploadFailed(String message) {
            }

            public void onUploadProgress(String msgId, int progressPercent) {
            }
        });
        NoteSession.until(() -> uploaded[0]);
        session.send("MESSAGE\ttester2,park\ttester1\t김민수\t개발1팀\t회의록\ttester1_D1\n\n회의록.txt\\" + upload.length()
                + "\ntester2\\이서연/park\\박지훈\n첨부 확인 바랍니다");
        session.await(MessageDefine.MSG_NEW_MESSAGE);

        MessageDetailView view = open(MessageDetailView.class, "tester1_D1");
        assertEquals("첨부 확인 바랍니다", ((TextView) view.findViewById(R.id.content)).getText().toString());
        assertEquals("이서연, 박지훈", ((TextView) view.findViewById(R.id.receivers)).getText().toString());
        String read = session.peerLine("\t[MESSAGE_READ]");
        assertTrue(read, read.contains("\ttester1_D1\t"));
        assertEquals("Y", Database.instance().selectMessageData("tester1_D1").get(0).get(10));

        ListView attach = view.findViewById(R.id.attach_list);
        attach.performItemClick(null, 0, 0);
        view.onRequestPermissionsResult(100, new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"},
                new int[] {PackageManager.PERMISSION_GRANTED});
        File got = new File(view.getExternalFilesDir(null), "message/tester1_D1/회의록.txt");
        NoteSession.until(() -> got.length() == upload.length());
        assertEquals("회의록 내용", new String(Files.readAllBytes(got.toPath()), "UTF-8"));

        menu(view.findViewById(R.id.btnReply), "replyAll");
        String[] vals = (String[]) session.await(MessageDefine.MSG_USER_ACTION).obj;
        assertEquals("Re: 회의록", vals[2]);
        assertTrue(vals[0].contains("tester1") && vals[0].contains("park"));
        menu(view.findViewById(R.id.btnReply), "transfer");
        Message forward = session.await(MessageDefine.MSG_USER_ACTION);
        assertEquals(2, forward.arg1);
        assertEquals(got.getPath(), ((String[]) forward.obj)[4]);
    }

    @Test
    public void anImageAttachmentOpensInTheContentViewer() throws Exception {
        Database.instance().insertMessage("tester2_I1", "tester2", "이서연", "개발1팀", "사진", "내용", "사진.png\\70",
                "tester1\\김민수", "", false, "20240301090000", false);
        MessageDetailView view = open(MessageDetailView.class, "tester2_I1");
        File png = new File(view.getExternalFilesDir(null), "message/tester2_I1/사진.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ((ListView) view.findViewById(R.id.attach_list)).performItemClick(null, 0, 0);
        Intent next = shadowOf(view).getNextStartedActivity();
        assertEquals(ContentViewer.class.getName(), next.getComponent().getClassName());

        ContentViewer viewer = Robolectric.buildActivity(ContentViewer.class, next).setup().get();
        assertEquals(40, ((FileImageView) viewer.findViewById(R.id.ivPhoto)).getBitmap().getWidth());
        assertEquals(View.GONE, viewer.findViewById(R.id.preview_bottom).getVisibility());
    }

    @Test
    public void readStatusListsReadersFirstThenThoseWhoHaveNot() throws Exception {
        Database.instance().insertMessage("tester2_S1", "tester2", "이서연", "개발1팀", "공지", "내용", "",
                "tester1\\김민수/park\\박지훈/{GROUP}120\\개발2팀", "", true, "20240301090000", false);
        session.send("MESSAGE_READ\ttester2\ttester1\t김민수\t개발1팀\t\ttester2_S1\t\n\n\n\n");
        session.await(MessageDefine.MSG_MESSAGE_READ);

        MessageDetailView detail = open(MessageDetailView.class, "tester2_S1");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.receive_check).getVisibility());
        menu(detail.findViewById(R.id.btnReply), "resend");
        assertEquals("공지", ((String[]) session.await(MessageDefine.MSG_USER_ACTION).obj)[2]);
        detail.findViewById(R.id.receive_check).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();

        MessageReadCompleteView status = open(MessageReadCompleteView.class, next.getStringExtra("msgId"));
        ListView list = status.findViewById(R.id.receiver_info);
        assertEquals(2, list.getCount());
        assertEquals("김민수", text(list, 0, R.id.user_name));
        assertTrue(!text(list, 0, R.id.read_date).equals(status.getString(R.string.notreceived)));
        assertEquals("박지훈", text(list, 1, R.id.user_name));
        assertEquals(status.getString(R.string.notreceived), text(list, 1, R.id.read_date));
        assertEquals("총 수신인 1명(수신인 2명, 수신부서 1개)",
                ((TextView) status.findViewById(R.id.total_info)).getText().toString());
    }

    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }
}
