package kr.co.zalsania.attalk.service.badge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import java.lang.reflect.Field;
import kr.co.zalsania.attalk.base.BaseDefine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class AtTalkGroupNotificationTest {

    @Test
    public void tapReachesNotificationReceiverAndSubjectHidesTheText() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        BaseDefine.context = ctx;
        BaseDefine.MainActivity = null;
        Field f = AtTalkGroupNotification.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        AtTalkNotificationManager.SetNotificationType("Subject");
        // an app without the Hit tap activity gets the taps in NotificationReceiver
        ctx.getPackageManager().setComponentEnabledSetting(new ComponentName(ctx, "kr.co.zalsania.atsmart.basic.fragments.TestActivityHit"),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);

        AtTalkGroupNotification.getInstance(ctx).showNotify(1, "room1", "홍길동", "비밀 내용", null);
        ShadowNotificationManager nm = shadowOf(ctx.getSystemService(NotificationManager.class));
        Notification posted = nm.getNotification("room1", AtTalkGroupNotification.NOTIFY_ID);
        assertEquals("홍길동", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("새 대화 도착", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(NotificationReceiver.class.getName(), tap.getComponent().getClassName());
        assertEquals(1, tap.getIntExtra("NotificationType", -1));
        assertEquals("room1", tap.getStringExtra("Key"));
        assertEquals("홍길동", tap.getStringExtra("Title"));

        // the tap reaches NotificationReceiver, which starts the app with the notification's data
        posted.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(1, launch.getIntExtra("launch_type", -1));
        assertEquals("room1", launch.getStringExtra("key"));

        AtTalkGroupNotification.getInstance(ctx).cancel("room1");
        assertNull(nm.getNotification("room1", AtTalkGroupNotification.NOTIFY_ID));
    }
    @Test
    public void launcherBadgeCountsEveryWaitingLineAndDropsAnOpenedRoomsLines() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        BaseDefine.context = ctx;
        Field f = AtTalkGroupNotification.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        AtTalkGroupNotification notification = AtTalkGroupNotification.getInstance(ctx);
        notification.showNotify(1, "room1", "홍길동", "첫 번째", null);
        notification.showNotify(1, "room1", "홍길동", "두 번째", null);
        notification.showNotify(2, "MSG", "이서연", "쪽지", null);
        assertEquals(3, lastBadge(ctx));
        assertEquals(2, shadowOf(ctx.getSystemService(NotificationManager.class)).getNotification("room1", AtTalkGroupNotification.NOTIFY_ID).number);

        notification.cancel("room1");
        assertEquals(1, lastBadge(ctx));
    }

    private static int lastBadge(Context ctx) {
        int count = -1;
        for (Intent i : shadowOf((android.app.Application) ctx).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction()))
                count = i.getIntExtra("badge_count", -1);
        }
        return count;
    }
}
