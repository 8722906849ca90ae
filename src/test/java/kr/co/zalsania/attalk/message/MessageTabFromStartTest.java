package kr.co.zalsania.attalk.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import kr.co.zalsania.atsmart.basic.MainActivity;
import kr.co.zalsania.atsmart.basic.fragments.MessageViewHit;
import kr.co.zalsania.attalk.attalkapp.LaunchActivity;
import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.service.MessageDefine;
import kr.co.zalsania.attalk.user.PeopleHost;

/** From the program's start (LaunchActivity, stored login) to the message tab, where tester1's note shows. */
@RunWith(RobolectricTestRunner.class)
public class MessageTabFromStartTest {
    private NoteSession session;
    private ActivityController<MainActivity> screen;

    @After
    public void tearDown() {
        if (screen != null)
            screen.pause().stop().destroy();
        session.close();
    }

    @Test
    public void noteArrivesInTheMessageTabOfTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PeopleHost.grantPermissions(app);
        session = new NoteSession(MessageDefine.MSG_NEW_MESSAGE);
        session.peer();
        BaseDefine.putIntSharePref(app, "PREF_PERSONAL_AGREE_INDEX", 1);
        BaseDefine.putEncodedPerference("LoginInfo", "password", "pw2222");
        BaseDefine.setMyId("tester2");

        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent start = shadowOf(launch).getNextStartedActivity();
        screen = Robolectric.buildActivity(MainActivity.class, start).setup();
        MainActivity main = screen.get();
        ViewPager2 pager = main.findViewById(kr.co.zalsania.atsmart.basic.R.id.viewpager);
        pager.setCurrentItem(3, false);
        NoteSession.until(() -> MessageView.messageView != null && MessageView.messageView.getView() != null);
        assertTrue(MessageView.messageView instanceof MessageViewHit);

        session.send("MESSAGE\ttester2\ttester1\t김민수\t개발1팀\t시작 화면\ttester1_M1\n\n\ntester2\\이서연\n메인 화면에서 받음");
        session.await(MessageDefine.MSG_NEW_MESSAGE);
        ListView list = MessageView.messageView.getView().findViewById(R.id.messageList);
        NoteSession.until(() -> list.getCount() > 0 && ((MessageData) list.getItemAtPosition(0)).msgId.equals("tester1_M1"));
        assertEquals("시작 화면", ((MessageData) list.getItemAtPosition(0)).subject);

        list.performItemClick(null, 0, 0);
        Intent read = shadowOf(main).getNextStartedActivity();
        MessageDetailView detail = Robolectric.buildActivity(MessageDetailView.class, read).setup().get();
        NoteSession.until(() -> "메인 화면에서 받음".equals(((TextView) detail.findViewById(R.id.content)).getText().toString()));
        detail.findViewById(R.id.btnSenderNext).performClick();
        Intent reply = null;
        for (long end = System.currentTimeMillis() + 5000; reply == null && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            reply = shadowOf(main).getNextStartedActivity();
        }
        assertEquals(SendMessageView.class.getName(), reply.getComponent().getClassName());
        assertEquals("tester1", reply.getStringExtra("userIds"));
        assertEquals("Re: 시작 화면", reply.getStringExtra("subject"));
    }
}
