package kr.co.zalsania.attalk.user;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import kr.co.zalsania.atsmart.basic.MainActivity;
import kr.co.zalsania.attalk.attalkapp.LaunchActivity;
import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.database.DatabaseReset;
import kr.co.zalsania.attalk.base.database.OrgManager;
import kr.co.zalsania.attalk.resource.control.tree.TreeItem;
import kr.co.zalsania.attalk.service.AtTalkService;
import kr.co.zalsania.attalk.service.AtTalkServiceSocket;
import kr.co.zalsania.attalk.service.binder.ServiceBinder;
import stubserver.StubServer;

/** Test support: the server stand-in, the service logged in as a user of its data file, and the main screen. */
public final class PeopleHost {
    public final Application app = RuntimeEnvironment.getApplication();
    public ServiceController<AtTalkService> service;
    public MainActivity main;
    private ActivityController<MainActivity> screen;

    /** The permissions the main screen asks for at its start, granted. */
    public static void grantPermissions(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.DISABLE_KEYGUARD,
                Manifest.permission.WAKE_LOCK, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CHANGE_NETWORK_STATE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.POST_NOTIFICATIONS);
    }

    public PeopleHost(String id, String password) throws Exception {
        StubServer.shared();
        BaseDefine.currentTalkWindowRoomId = null; // a chat window another test left open
        DatabaseReset.loginAs(id);
        Field org = OrgManager.class.getDeclaredField("orgManager");
        org.setAccessible(true);
        org.set(null, null);
        grantPermissions(app);
        BaseDefine.putIntSharePref(app, "PREF_PERSONAL_AGREE_INDEX", 1);
        BaseDefine.putEncodedPerference("LoginInfo", "id", id);
        BaseDefine.putEncodedPerference("LoginInfo", "password", password);
        BaseDefine.setMyId(id);
        BaseDefine.gmsToken = "token";
        service = Robolectric.buildService(AtTalkService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AtTalkService.class), service.get().onBind(null));
        service.create();
        service.startCommand(0, 1);
        await(() -> AtTalkService.getInstance().isLoginComplete());
    }

    /** Starts the launcher the way the system does and builds the main screen it hands on to. */
    public MainActivity startMain() {
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent next = shadowOf(launch).getNextStartedActivity();
        screen = Robolectric.buildActivity(MainActivity.class, next).setup();
        main = screen.get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** Builds the activity the given one started last, with that intent. */
    public <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName()))
            fail("expected " + type.getSimpleName() + ", got " + intent);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public <T extends Activity> T build(Intent intent, Class<T> type) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Runs the main looper, its clock going on with the real one, until the condition holds (the server answers on other threads). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (done.getAsBoolean())
                return;
        }
        fail("condition not reached");
    }

    /** The buddy tab of the main screen once that many rows of its tree came from the server. */
    public BuddyView buddyTab(int rows) throws Exception {
        startMain();
        await(() -> BuddyView.buddyViewInstance != null && BuddyView.buddyViewInstance.getListAdapter() != null
                && BuddyView.buddyViewInstance.getListAdapter().getCount() >= rows);
        return BuddyView.buddyViewInstance;
    }

    /** Position of the first tree row whose name starts with that text, -1 if none. */
    public static int row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((TreeItem) list.getAdapter().getItem(i)).name.startsWith(name))
                return i;
        return -1;
    }

    public static void click(ListView list, String name) {
        int i = row(list, name);
        list.performItemClick(null, i, i);
        ShadowLooper.idleMainLooper();
    }

    /** A long press: the list hands the release on as a click when the long-click listener returns false. */
    public static void longClick(ListView list, String name) {
        int i = row(list, name);
        if (!list.getOnItemLongClickListener().onItemLongClick(list, null, i, i))
            list.performItemClick(null, i, i);
        ShadowLooper.idleMainLooper();
    }

    /** Picks the entry of the popup menu shown last. */
    public void menu(String key) {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewWithTag(key).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Clicks a view of the dialog shown last. */
    public static Dialog dialogClick(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    /** What the server answers a request on a session of its own as that user, up to the line starting with end. */
    public static List<String> ask(String id, String request, String end) throws Exception {
        List<String> lines = new CopyOnWriteArrayList<String>();
        AtTalkServiceSocket socket = new AtTalkServiceSocket("127.0.0.1", StubServer.shared().port, new AtTalkServiceSocket.AtTalkServiceSocketListner() {
            public void onConnect(AtTalkServiceSocket socket) {
                socket.send("HI\t" + id + "\tAndroid\ttoken\tcheck");
            }

            public void onReceive(String line, AtTalkServiceSocket socket) {
                if (line.equals("CONFIG_END"))
                    socket.send(request);
                else
                    lines.add(line);
            }

            public void onDisconnect(AtTalkServiceSocket socket) {
            }
        }, null);
        try {
            await(() -> lines.stream().anyMatch(l -> l.startsWith(end)));
        } finally {
            socket.close();
        }
        return lines;
    }

    /** Asks again until the answer passes the check (the app sends from its own threads); false if it never does. */
    public static boolean answers(String id, String request, String end, Predicate<List<String>> check) throws Exception {
        for (int n = 0; n < 20; n++, Thread.sleep(250))
            if (check.test(ask(id, request, end)))
                return true;
        return false;
    }

    /** The server's my-folder answer for that user passes the check. */
    public static boolean folders(String id, Predicate<List<String>> check) throws Exception {
        return answers(id, "MyFolderRequest\t" + id, "MyFolderEnd", check);
    }

    public void close() {
        if (screen != null)
            screen.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        ServiceBinder.dispose();
        service.destroy();
        AtTalkService.customProtocol = null; // the main screen's Hit plug-in holds this test's context
    }
}
