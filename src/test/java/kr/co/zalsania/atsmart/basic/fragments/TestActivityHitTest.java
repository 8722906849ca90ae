package kr.co.zalsania.atsmart.basic.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;

import androidx.viewpager2.widget.ViewPager2;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import kr.co.zalsania.atsmart.basic.MainActivity;
import kr.co.zalsania.atsmart.basic.MainScreenRun;
import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.attalk.attalkapp.LaunchActivity;
import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.base.database.DatabaseReset;
import kr.co.zalsania.attalk.service.badge.AtTalkGroupNotification;

/** Taps on the app's notifications in the Hit app: they reach TestActivityHit, which opens the room or the tab. */
@RunWith(RobolectricTestRunner.class)
public class TestActivityHitTest {

    /** The notification the push service raises for a chat room or the message box, and what a tap on it starts. */
    private static Intent tapOn(int type, String key) throws Exception {
        Field f = AtTalkGroupNotification.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        AtTalkGroupNotification.getInstance(RuntimeEnvironment.getApplication()).showNotify(type, key, "이서연", "안녕하세요", null);
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        Intent tap = shadowOf(shadowOf(nm).getNotification(key, 1000).contentIntent).getSavedIntent();
        assertEquals(TestActivityHit.class.getName(), tap.getComponent().getClassName());
        return tap;
    }

    private static int currentTab(MainActivity main) {
        ShadowLooper.idleMainLooper();
        return ((ViewPager2) main.findViewById(R.id.viewpager)).getCurrentItem();
    }

    @Test
    public void tapWhileTheAppRunsOpensTheChatRoom() throws Exception {
        MainScreenRun run = new MainScreenRun(null);
        try {
            Database.instance().insertChatRoomInfo("tester1_tester2", "tester1,tester2", "김민수,이서연", "20250102090000000", "안녕하세요");
            // it finishes in onCreate, as a trampoline does
            Robolectric.buildActivity(TestActivityHit.class, tapOn(1, "tester1_tester2")).create();
            final Intent[] room = {null};
            MainScreenRun.until(() -> {
                Intent next = shadowOf(run.app).getNextStartedActivity();
                if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(TalkWindowHit.class.getName()))
                    room[0] = next;
                return room[0] != null;
            });
            assertEquals("tester1_tester2", room[0].getStringExtra("roomId"));
            assertEquals("tester1,tester2", room[0].getStringExtra("userIds"));
        } finally {
            run.close();
        }
    }

    @Test
    public void tapOnANoteWhenTheAppIsClosedStartsItOnTheMessageTab() throws Exception {
        DatabaseReset.loginAs("tester1");
        BaseDefine.MainActivity = null;
        TestActivityHit trampoline = Robolectric.buildActivity(TestActivityHit.class, tapOn(2, "MSG")).create().get();
        Intent launch = shadowOf(trampoline).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals(2, launch.getIntExtra("launch_type", -1));

        MainScreenRun run = new MainScreenRun(launch);
        try {
            MainScreenRun.until(() -> currentTab(run.main) == 3);
        } finally {
            run.close();
        }
    }

    @Test
    public void okOnTheEmergencyPopupOpensTheBroadcastTab() throws Exception {
        MainScreenRun run = new MainScreenRun(new Intent(Intent.ACTION_MAIN).putExtra("moveTab", "broadcastMessage"));
        try {
            MainScreenRun.until(() -> currentTab(run.main) == 3);
        } finally {
            run.close();
        }
    }
}
