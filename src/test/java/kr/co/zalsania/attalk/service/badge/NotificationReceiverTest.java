package kr.co.zalsania.attalk.service.badge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import androidx.activity.ComponentActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.base.database.DatabaseReset;
import kr.co.zalsania.attalk.resource.tabbar.OnTabSelectListener;
import kr.co.zalsania.attalk.service.AtTalkService;
import kr.co.zalsania.attalk.service.MessageDefine;
import kr.co.zalsania.attalk.service.binder.ServiceBinder;

/** Which room or tab a tapped notification opens: what reaches the screens bound to the service. */
@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {
    private final List<Message> views = new ArrayList<>();
    private final List<Integer> tabs = new ArrayList<>();
    private ServiceController<AtTalkService> service;
    private ServiceBinder screen;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DatabaseReset.loginAs("tester1");
        service = Robolectric.buildService(AtTalkService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AtTalkService.class), service.get().onBind(null));
        service.create();
        screen = new ServiceBinder(app, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                views.add(Message.obtain(msg));
            }
        }, null);
        screen.addFilter(MessageDefine.MSG_USER_ACTION);
        screen.addFilter(MessageDefine.MSG_TAB_SELECT);
        screen.register();
        ShadowLooper.idleMainLooper();
        NotificationReceiver.listener = new OnTabSelectListener() {
            public ImageView getLeftImageView() {
                return null;
            }

            public ImageView getRightImageView() {
                return null;
            }

            public void onTabSelect(int index) {
            }

            public void onTabSelectByNotify(int index, String moveTab) {
                tabs.add(index);
            }
        };
    }

    @After
    public void tearDown() {
        screen.unregister();
        service.destroy();
        NotificationReceiver.listener = null;
        BaseDefine.tabCodeInterface = null;
        BaseDefine.MainActivity = null;
    }

    private Message next() {
        ShadowLooper.idleMainLooper();
        return views.remove(0);
    }

    @Test
    public void noticesOpenTheAdminRoomAndConferencesOpenWithTheCallersFields() {
        Database.instance().insertChatRoomInfo("ADMIN_NOTI_ROOM", "admin", "관리자", "20250102090000000", "공지");
        NotificationReceiver.notifyProcess("NOTI", 17, "인사팀", null, false);
        Message room = next();
        assertEquals(MessageDefine.MSG_USER_ACTION, room.what);
        assertEquals(1, room.arg1);
        assertArrayEquals(new String[] {"admin", "관리자", "ADMIN_NOTI_ROOM"}, (String[]) room.obj);

        // a room not stored yet opens nothing
        NotificationReceiver.notifyProcess("R404", 1, "이서연", null, false);
        NotificationReceiver.notifyProcess("R1", 8, "화상회의", "010-1111-1002|이서연|tester2", true);
        Message call = next();
        assertEquals(8, call.arg1);
        assertEquals(1, call.arg2);
        assertArrayEquals(new String[] {"R1", "화상회의", "010-1111-1002", "tester2", "이서연"}, (String[]) call.obj);
        assertEquals(0, views.size());
    }

    @Test
    public void notesSelectTheMessageTabAndCustomOrKeylessOnesGoToTheTabListener() {
        BaseDefine.tabCodeInterface = new BaseDefine.GetTabDefineCodeInterface() {
            public int getMessageTabCode() {
                return 4;
            }

            public int getMcuTabCode() {
                return 7;
            }

            public int getTalkTabCode() {
                return 3;
            }
        };
        NotificationReceiver.notifyProcess("MSG", 2, "박지훈", null, false);
        Message tab = next();
        assertEquals(MessageDefine.MSG_TAB_SELECT, tab.what);
        assertEquals(4, tab.arg1);

        NotificationReceiver.notifyProcess("CUSTOM", 1, "상담", null, false);
        NotificationReceiver.notifyProcess(null, 2, null, null, false);
        // a tap whose intent has no key, with the main screen running
        BaseDefine.MainActivity = Robolectric.buildActivity(ComponentActivity.class).get();
        new NotificationReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent("kr.co.zalsania.NOTIFY").putExtra("NotificationType", 9));
        assertEquals(List.of(16, 2, 9), tabs);
        assertEquals(0, views.size());
    }
}
