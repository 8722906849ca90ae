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
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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

    public PeopleHost(String id, String password) throws Exception {
        StubServer.shared();
        BuddyView.buddyViewInstance = null;
        OrganizationView.organizationViewInstance = null;
        DatabaseReset.loginAs(id);
        Field org = OrgManager.class.getDeclaredField("orgManager");
        org.setAccessible(true);
        org.set(null, null);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.DISABLE_KEYGUARD,
                Manifest.permission.WAKE_LOCK, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CHANGE_NETWORK_STATE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.POST_NOTIFICATIONS);
        BaseDefine.putIntSharePref(app, "PREF_PERSONAL_AGREE_INDEX", 1);
        BaseDefine.putEncodedPerference("LoginInfo", "id", id);
        BaseDefine.putEncodedPerference("LoginInfo", "password", password);
        BaseDefine.setMyId(id);
        BaseDefine.gmsToken = "token";
        service = Robolectric.buildService(AtTalkService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AtTalkService.class), service.get().onBind(null));
        service.startCommand(0, 1);
        await(() -> AtTalkService.getInstance().isLoginComplete());
    }

    /** Starts the launcher the way the system does and builds the main screen it hands on to. */
    public MainActivity startMain() {
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent next = shadowOf(launch).getNextStartedActivity();
        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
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

    /** Runs the main looper until the condition holds (the server answers on other threads). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean())
                return;
        }
        fail("condition not reached");
    }

    /** The buddy tab of the main screen once its tree came from the server. */
    public BuddyView buddyTab() throws Exception {
        startMain();
        await(() -> BuddyView.buddyViewInstance != null && BuddyView.buddyViewInstance.getListAdapter() != null
                && BuddyView.buddyViewInstance.getListAdapter().getCount() > 0);
        return BuddyView.buddyViewInstance;
    }

    /** Position of the tree row with that name, -1 if none. */
    public static int row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((TreeItem) list.getAdapter().getItem(i)).name.equals(name))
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
        AtTalkServiceSocket socket = new AtTalkServiceSocket("127.0.0.1", StubServer.DEFAULT_PORT, new AtTalkServiceSocket.AtTalkServiceSocketListner() {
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

    public void close() {
        ServiceBinder.dispose();
        service.destroy();
    }
}
