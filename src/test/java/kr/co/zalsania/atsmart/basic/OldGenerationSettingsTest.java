package kr.co.zalsania.atsmart.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import kr.co.zalsania.atsmart.basic.preference.ChatDatabase;
import kr.co.zalsania.atsmart.basic.subview.ConfigNavigationFirstTabSetting;
import kr.co.zalsania.atsmart.basic.subview.ConfigNavigationMenu;
import kr.co.zalsania.atsmart.basic.subview.ConfigVersion;
import kr.co.zalsania.atsmart.basic.subview.NameLoginDialog;
import kr.co.zalsania.atsmart.basic.subview.NetworkInfo;
import kr.co.zalsania.attalk.attalkapp.LaunchActivity;
import kr.co.zalsania.attalk.attalkapp.update.Updater;
import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.database.DatabaseReset;
import kr.co.zalsania.attalk.service.AtTalkService;
import kr.co.zalsania.attalk.service.AtTalkServiceSocket;
import kr.co.zalsania.attalk.user.PeopleHost;
import stubserver.StubServer;

/** The older generation's settings screens, name login and SSO, each started with the intent its code reads. */
@RunWith(RobolectricTestRunner.class)
public class OldGenerationSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void login() throws Exception {
        StubServer.shared();
        DatabaseReset.loginAs("tester1");
    }

    private ChatDatabase config() {
        return ChatDatabase.getInstance(app);
    }

    /** A tab moved in the grid and a saved tab this build has turned off (the keypad): the saved order has the move, not the tab. */
    @Test
    public void tabOrderIsSavedAsEditedWithoutTurnedOffTabs() throws Exception {
        config().setConfig("NAVIGATION_TAB_SORT", "{\"0\":\"NKEYPAD\",\"1\":\"NORG\",\"2\":\"NCHAT\",\"3\":\"NCONFIG\"}");
        ConfigNavigationMenu menu = Robolectric.buildActivity(ConfigNavigationMenu.class).setup().get();
        ShadowLooper.idleMainLooper();
        menu.findViewById(R.id.config_navigation_menu_order_edit).performClick();
        GridView grid = menu.findViewById(R.id.config_navigation_list);
        ShadowLooper.idleMainLooper();
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(2), 2, 2);
        View first = grid.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        grid.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, first.getLeft() + 5, first.getTop() + 5, 0));
        menu.findViewById(R.id.config_navigation_menu_order_edit).performClick();
        menu.findViewById(R.id.config_navigation_menu_save).performClick();

        JSONObject saved = new JSONObject(config().getConfig("NAVIGATION_TAB_SORT"));
        assertEquals("NCONFIG", saved.getString("0"));
        assertEquals("NORG", saved.getString("1"));
        assertEquals("NCHAT", saved.getString("2"));
        assertTrue(!saved.toString().contains("NKEYPAD"));
        assertTrue(menu.isFinishing());
    }

    /** The first tab is chosen in the dialog the tab screen opens, saved, and shown on the tab screen again. */
    @Test
    public void firstTabChoiceIsSavedAndShown() {
        ActivityController<ConfigNavigationMenu> menu = Robolectric.buildActivity(ConfigNavigationMenu.class).setup();
        menu.get().findViewById(R.id.config_navigation_menu_svg_first).performClick();
        Intent opened = shadowOf(menu.get()).getNextStartedActivity();
        ConfigNavigationFirstTabSetting choice = Robolectric.buildActivity(ConfigNavigationFirstTabSetting.class, opened).setup().get();
        choice.findViewById(R.id.config_navigation_first_btn_chat).performClick();
        choice.findViewById(R.id.config_navigation_first_save).performClick();

        assertEquals("NCHAT", config().getConfig("NAVIGATION_FIRST_POS"));
        assertTrue(choice.isFinishing());
        menu.pause().resume();
        assertEquals(app.getString(R.string.chat), ((TextView) menu.get().findViewById(R.id.config_navigation_menu_first_tab_value)).getText().toString());
    }

    /** With the main screen running, the saved mode is applied at once (the server address follows it), and again at the next start. */
    @Test
    public void networkModeIsSavedAndApplied() throws Exception {
        MainScreenRun run = new MainScreenRun(new Intent(app, LaunchActivity.class));
        try {
            NetworkInfo screen = run.show(NetworkInfo.class, new Intent(app, NetworkInfo.class));
            screen.findViewById(R.id.network_btn_data).performClick();
            screen.findViewById(R.id.network_save).performClick();

            assertEquals(BaseDefine.NETWORK_MODE_LTE, app.getSharedPreferences("talkConfig", Activity.MODE_PRIVATE).getInt("NETWORKMODE", -1));
            assertEquals("0", config().getConfig("NETWORKMODE"));
            assertEquals(BaseDefine.NETWORK_MODE_LTE, BaseDefine.networkMode);
            assertTrue(screen.isFinishing());

            // a new process starts with the default mode
            run.close();
            BaseDefine.setNetworkMode(BaseDefine.NETWORK_MODE_WIFI);
            run = new MainScreenRun(new Intent(app, LaunchActivity.class));
            assertEquals(BaseDefine.NETWORK_MODE_LTE, BaseDefine.networkMode);
        } finally {
            BaseDefine.setNetworkMode(BaseDefine.NETWORK_MODE_WIFI);
            run.close();
        }
    }

    /** The main screen's update check found a newer version: the version screen shows the app's and opens its download. */
    @Test
    public void versionScreenOpensTheDownloadTheUpdateCheckFound() throws Exception {
        File data = File.createTempFile("update", ".txt");
        Files.write(data.toPath(), "text\t/update.txt\tVERSION:999.0\\nURL:${http}/attalk.apk\n".getBytes(StandardCharsets.UTF_8));
        int port;
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            port = free.getLocalPort();
        }
        StubServer updates = new StubServer(port - 1, data.getPath()).start();
        BaseDefine.UPDATE_URL = "http://127.0.0.1:" + port + "/update.txt";
        // an earlier test's update check may have left its address: the wait below is for this run's
        AppConfig.updateUrl = "";
        PeopleHost.grantPermissions(app);
        MainScreenRun run = new MainScreenRun(new Intent(app, LaunchActivity.class));
        try {
            MainScreenRun.until(() -> !AppConfig.updateUrl.isEmpty());
            ConfigVersion version = run.show(ConfigVersion.class, new Intent(app, ConfigVersion.class));
            assertTrue(((TextView) version.findViewById(R.id.config_version_package_msg)).getText().toString().contains("_" + BaseDefine.VERSION + "_"));
            version.findViewById(R.id.config_version_update_msg).performClick();
            MainScreenRun.until(() -> shadowOf(version).peekNextStartedActivity() != null);

            Intent download = shadowOf(version).getNextStartedActivity();
            assertEquals(Updater.class.getName(), download.getComponent().getClassName());
            assertEquals("http://127.0.0.1:" + port + "/attalk.apk", download.getStringExtra("url"));
            assertEquals("999.0", BaseDefine.NEW_VERSION);
        } finally {
            BaseDefine.UPDATE_URL = "";
            AppConfig.updateUrl = "";
            run.close();
            updates.stop();
        }
    }

    /** The answer of the server stand-in to one line, sent over the app's own socket. */
    private static String ask(String line) throws InterruptedException {
        ArrayBlockingQueue<String> answer = new ArrayBlockingQueue<>(1);
        new AtTalkServiceSocket(BaseDefine.getServerIp(false), Integer.parseInt(BaseDefine.getServerPort(false)), new AtTalkServiceSocket.AtTalkServiceSocketListner() {
            @Override
            public void onConnect(AtTalkServiceSocket socket) {
                socket.send(line);
            }

            @Override
            public void onReceive(String recv, AtTalkServiceSocket socket) {
                answer.offer(recv);
                socket.close();
            }

            @Override
            public void onDisconnect(AtTalkServiceSocket socket) {
            }
        }, null);
        return answer.poll(10, TimeUnit.SECONDS);
    }

    /**
     * The names the server gives for a name two users share are listed; the one picked logs in: the login is kept and
     * the service connects as that user.
     */
    @Test
    public void nameLoginListsTheServersNamesAndLogsInWithThePickedOne() throws Exception {
        DatabaseReset.loginAs("");
        StubServer server = StubServer.shared();
        AtTalkService.loginProcessor = null;
        AtTalkService.customProtocol = null;
        BaseDefine.gmsToken = "token";
        ServiceController<AtTalkService> service = Robolectric.buildService(AtTalkService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AtTalkService.class), service.get().onBind(null));
        service.create();
        try {
            String names = ask("NameList\t김민수\tpw7777\t" + BaseDefine.getUUID(app) + "\tAndroid\t1");
            assertTrue(names, names.startsWith("MultiUser\t"));
            NameLoginDialog dialog = Robolectric.buildActivity(NameLoginDialog.class, new Intent(app, NameLoginDialog.class)
                    .putExtra("tempId", "김민수").putExtra("pass", "pw7777").putExtra("regid", "token").putExtra("value", "")
                    .putExtra("name", names.substring("MultiUser\t".length()))).setup().get();
            ListView list = dialog.findViewById(R.id.concurrent_login_list);
            assertEquals(2, list.getAdapter().getCount());
            View second = list.getAdapter().getView(1, null, list);
            assertEquals("김민수", ((TextView) second.findViewById(android.R.id.text1)).getText().toString());
            assertTrue(((TextView) second.findViewById(android.R.id.text2)).getText().toString().contains("영업팀"));

            second.performClick();
            MainScreenRun.until(() -> dialog.isFinishing() && server.onlineUsers().contains("minsu"));
            assertEquals("minsu", BaseDefine.getMyId());
        } finally {
            service.destroy();
        }
    }

    private SsoActivity sso(String sid) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("atsmart://sso?sid=" + sid)).setClass(app, SsoActivity.class);
        return Robolectric.buildActivity(SsoActivity.class, view).setup().get();
    }

    /** A session the SSO service knows signs its user in, and the program starts again for that user. */
    @Test
    public void ssoWithAKnownSessionLogsItsUserIn() throws Exception {
        DatabaseReset.loginAs("");
        SsoActivity screen = sso("S0001-tester2");
        MainScreenRun.until(() -> shadowOf(app).peekNextStartedActivity() != null);

        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), start.getComponent().getClassName());
        assertEquals("tester2", BaseDefine.getMyId());
        assertTrue(screen.isFinishing());
    }

    /** An unknown session is refused: the reason is shown and the screen closes, nobody logged in. */
    @Test
    public void ssoWithAnUnknownSessionShowsTheError() throws Exception {
        DatabaseReset.loginAs("");
        Activity screen = sso("S9999-nobody");
        MainScreenRun.until(() -> ShadowToast.getLatestToast() != null);

        assertEquals("등록되지 않은 SSO 세션입니다.", ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(screen.isFinishing());
        assertEquals("", BaseDefine.getMyId());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
