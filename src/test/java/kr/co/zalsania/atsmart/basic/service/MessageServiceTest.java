package kr.co.zalsania.atsmart.basic.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import kr.co.zalsania.atsmart.basic.MainScreenRun;
import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.atsmart.basic.fragments.ChatPeer;
import kr.co.zalsania.atsmart.basic.fragments.TalkWindowHit;
import kr.co.zalsania.atsmart.basic.preference.ChatDatabase;
import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.base.database.DatabaseReset;
import kr.co.zalsania.attalk.service.binder.ServiceBinder;
import kr.co.zalsania.attalk.user.PeopleHost;
import kr.co.zalsania.attalk.user.useraction.UserActionManager;
import stubserver.StubServer;

/** The older generation's message service and its alerts. */
@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest {

    /** Woken as a push wakes it, the service fetches two chats the server kept, stores them, notifies and acknowledges each. */
    @Test
    public void pushWokenServiceStoresNotifiesAndAcknowledgesTheQueuedChats() throws Exception {
        StubServer server = StubServer.shared();
        DatabaseReset.loginAs("jung");
        Application app = RuntimeEnvironment.getApplication();
        String room = "ROOM_" + System.nanoTime();
        PeopleHost.await(() -> !server.onlineUsers().contains("jung"));
        ChatPeer park = new ChatPeer("park", "박지훈");
        try {
            park.says(room, "park,jung", "박지훈,정하늘", "회의는 3시입니다");
            park.says(room, "park,jung", "박지훈,정하늘", "자료 부탁드려요");
            PeopleHost.await(() -> park.lines.stream().filter(l -> l.startsWith("SUCCESS")).count() == 2);
        } finally {
            park.close();
        }

        Robolectric.buildService(RequestMessageService.class, new Intent()).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        PeopleHost.await(() -> server.acknowledged.stream().filter(l -> l.startsWith("jung\t") && l.contains(room)).count() == 2
                && shadowOf(notifications).getNotification(1) != null
                && shadowOf(notifications).getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith("자료 부탁드려요"));
        ChatDatabase database = ChatDatabase.getInstance(app);
        assertEquals("park,jung", database.findRoom(room).get(0).get(1));
        ArrayList<ArrayList<String>> chats = database.getChatContentList(room);
        assertEquals(2, chats.size());
        assertEquals("park", chats.get(0).get(2));
        assertEquals("회의는 3시입니다", chats.get(0).get(6));
        assertEquals("자료 부탁드려요", chats.get(1).get(6));
    }

    /**
     * A tap on the service's notification of a chat starts the program cold, and the main screen opens that room, also
     * when the part that opens rooms binds to the service after the main screen has.
     */
    @Test
    public void tapOnAChatNotificationOpensItsRoom() throws Exception {
        DatabaseReset.loginAs("tester1");
        Application app = RuntimeEnvironment.getApplication();
        Database.instance().insertChatRoomInfo("tester1_tester2", "tester1,tester2", "김민수,이서연", "20250102090000000", "안녕하세요");
        RequestMessageService service = Robolectric.buildService(RequestMessageService.class, new Intent()).create().get();
        service.showNotification(app, "이서연 : 안녕하세요", "tester1_tester2", "tester1_tester2", "tester2", "이서연", "OFF");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent tap = shadowOf(shadowOf(notifications).getNotification(1).contentIntent).getSavedIntent();

        MainScreenRun run = new MainScreenRun(tap, true);
        try {
            // the order that lost the room: the part that opens rooms binds only after the main screen's binder has
            ServiceBinder rooms = ReflectionHelpers.getField(UserActionManager.getInstance(), "binder");
            rooms.unregister();
            UserActionManager.userActionReady = false;
            run.service.create().startCommand(0, 1);
            MainScreenRun.until(() -> ReflectionHelpers.getField(run.main.binder, "serviceHandler") != null);
            rooms.register();
            final Intent[] room = {null};
            MainScreenRun.until(() -> {
                // the main looper's clock goes on as time does
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(TalkWindowHit.class.getName()))
                    room[0] = next;
                return room[0] != null;
            });
            assertEquals("tester1_tester2", room[0].getStringExtra("roomId"));
        } finally {
            run.close();
        }
    }

    /** The alert screen and the overlay show a received message over the screen and close by themselves. */
    @Test
    public void alertScreenAndOverlayShowTheMessageAndClose() throws Exception {
        DatabaseReset.loginAs("tester1");
        Intent message = new Intent().putExtra("TITLE", "이서연대화").putExtra("MESSAGE", "회의실로 와 주세요")
                .putExtra("RoomId", "ROOM_1").putExtra("userId", "tester2");

        ActiveAlertDialog popup = Robolectric.buildActivity(ActiveAlertDialog.class, message).setup().get();
        assertEquals("이서연대화", ((TextView) popup.findViewById(R.id.active_alertDialogTitle)).getText().toString());
        assertEquals("회의실로 와 주세요", ((TextView) popup.findViewById(R.id.active_detailMessage)).getText().toString());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(popup.isFinishing());

        ServiceController<AlwaysService> overlay = Robolectric.buildService(AlwaysService.class, message).create();
        ShadowWindowManagerImpl windows = Shadow.extract(overlay.get().getSystemService(Context.WINDOW_SERVICE));
        int before = windows.getViews().size();
        overlay.startCommand(0, 1);
        assertEquals(before + 1, windows.getViews().size());
        View banner = windows.getViews().get(before);
        assertEquals("회의실로 와 주세요", ((TextView) banner.findViewById(R.id.active_detailMessage)).getText().toString());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(!windows.getViews().contains(banner));
        assertTrue(shadowOf(overlay.get()).isStoppedBySelf());
    }
}
