package kr.co.zalsania.attalk.attalkapp.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Vibrator;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import kr.co.zalsania.attalk.attalkapp.LaunchActivity;
import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.base.database.DatabaseReset;
import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.resource.service.BroadcastMessageService;
import kr.co.zalsania.attalk.resource.service.LockScreenOnActivity;
import kr.co.zalsania.attalk.service.badge.AtTalkGroupNotification;
import kr.co.zalsania.attalk.service.push.AtTalkFirebaseMessagingService;

/** Pushes handed to the app's messaging service as Google's servers deliver them. */
@RunWith(RobolectricTestRunner.class)
public class ZalsaniaFirebaseMessagingServiceTest {
    private Application app;
    private ZalsaniaFirebaseMessagingService service;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DatabaseReset.loginAs("tester1");
        // the notifier keeps the application it was first made with: this test's one is new
        Field f = AtTalkGroupNotification.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        service = Robolectric.buildService(ZalsaniaFirebaseMessagingService.class).create().get();
        notifications = shadowOf(app.getSystemService(NotificationManager.class));
    }

    @After
    public void tearDown() {
        AtTalkFirebaseMessagingService.onGmsTokenListener = null;
        BaseDefine.currentTalkWindowRoomId = null;
    }

    private void push(String key, String name, String message, int badgeCount) {
        String json = "{\"key\":\"" + key + "\",\"name\":\"" + name + "\",\"message\":\"" + message.replace("\n", "\\n")
                + "\",\"badgeCount\":" + badgeCount + "}";
        service.onMessageReceived(new RemoteMessage.Builder("attalk@fcm.googleapis.com").addData("msg", json).build());
    }

    private String shown(String key) {
        Notification n = notifications.getNotification(key, 1000);
        return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void chatNoteAndAlarmPushesRaiseTheirNotificationsAndTheLauncherBadge() {
        push("R100", "이서연", "점심 같이 해요", 0);
        push("MSG", "박지훈", "회의 자료 보냅니다", 2);
        push("NOTI", "인사팀", "사내 공지사항을 확인하세요.", 0);

        assertEquals("점심 같이 해요", shown("R100"));
        assertEquals("회의 자료 보냅니다", shown("MSG"));
        assertEquals("사내 공지사항을 확인하세요.", shown("NOTI"));
        assertEquals("이서연", notifications.getNotification("R100", 1000).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(AtTalkGroupNotification.CHANNEL_ID, notifications.getNotification("NOTI", 1000).getChannelId());
        // a note is announced with the siren's vibration as well (broadcast-message sites)
        assertTrue(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent badge = null;
        for (Intent i : sent) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())) {
                badge = i;
            }
        }
        assertEquals(3, badge.getIntExtra("badge_count", -1));
        assertEquals(LaunchActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));

        AtTalkGroupNotification.getInstance(app).clearBadge();
        assertEquals(0, shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getIntExtra("badge_count", -1));
    }

    @Test
    public void attachmentsSizeHeadersAndRepliesAreShownAsText() {
        push("R1", "이서연", "ATTACH://files/report.pdf", 0);
        push("R2", "이서연", "{SIZEINFO:120x80}\n사진 설명", 0);
        push("R3", "이서연", "<REPLY chatId=7>답장입니다", 0);

        assertEquals("첨부 파일 수신", shown("R1"));
        assertEquals("사진 설명", shown("R2"));
        assertEquals("답장입니다", shown("R3"));
    }

    @Test
    public void controlTextsSilencedAndOpenRoomsAndLoggedOutUsersRaiseNothing() throws Exception {
        push("R1", "관리자", "#$LOGOUT_SERVICE$#", 0);
        Database.instance().updateChatRoomNotify("R2", "N");
        push("R2", "이서연", "알림 끈 방", 0);
        BaseDefine.currentTalkWindowRoomId = "R3";
        push("R3", "이서연", "보고 있는 방", 0);
        push("R4", "이서연", "ptt://voice/1", 0);
        DatabaseReset.loginAs("");
        push("R5", "이서연", "로그인 전", 0);

        assertEquals(0, notifications.size());
    }

    @Test
    public void newTokenIsStoredAndToldOnce() {
        final int[] told = {0};
        AtTalkFirebaseMessagingService.onGmsTokenListener = (token, refresh) -> {
            told[0]++;
            assertEquals("token-2", token);
            assertTrue(refresh);
        };
        service.onNewToken("token-2");

        assertEquals(1, told[0]);
        assertEquals("token-2", app.getSharedPreferences("GmsToken", 0).getString("token", null));
        assertEquals("token-2", BaseDefine.gmsToken);
    }

    @Test
    public void emergencyBroadcastShowsThePopupOverTheLockScreenWithSirenAndVibration() {
        push("MSG", "상황실", "전 직원 대피", 999);
        assertNull(shown("MSG"));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(BroadcastMessageService.class.getName(), start.getComponent().getClassName());

        BroadcastMessageService broadcast = Robolectric.buildService(BroadcastMessageService.class, start).create().startCommand(0, 1).get();
        assertEquals("비상동보 알림", shadowOf(broadcast).getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenOnActivity.class.getName(), popup.getComponent().getClassName());

        AudioManager audio = app.getSystemService(AudioManager.class);
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        LockScreenOnActivity lock = Robolectric.buildActivity(LockScreenOnActivity.class, popup).setup().get();
        assertEquals("상황실", ((TextView) lock.findViewById(R.id.callPopup_name)).getText().toString());
        assertEquals("전 직원 대피", ((TextView) lock.findViewById(R.id.callPopup_content)).getText().toString());
        assertTrue(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        lock.findViewById(R.id.callPopup_ok).performClick();
        Intent open = shadowOf(lock).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("broadcastMessage", open.getStringExtra("moveTab"));
        assertTrue(lock.isFinishing());
    }
}
