package kr.co.zalsania.atsmart.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import kr.co.zalsania.atsmart.basic.fragments.ConfigViewHit;
import kr.co.zalsania.atsmart.basic.fragments.StonePassView;
import kr.co.zalsania.attalk.attalkapp.BasicDefine;
import kr.co.zalsania.attalk.attalkapp.LaunchActivity;
import kr.co.zalsania.attalk.attalkapp.config.PersonalView;
import kr.co.zalsania.attalk.attalkapp.config.PinInputDialog;
import kr.co.zalsania.attalk.attalkapp.permissionView.PermissionsView;
import kr.co.zalsania.attalk.attalkapp.update.Updater;
import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.database.DatabaseReset;
import kr.co.zalsania.attalk.service.AtTalkService;
import kr.co.zalsania.attalk.user.PeopleHost;
import stubserver.StubServer;

/** The program's start, from LaunchActivity against the server stand-in: permissions, consent, login, main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;
    private ServiceController<AtTalkService> service;
    private final java.util.ArrayList<ActivityController<?>> screens = new java.util.ArrayList<>();
    private MainActivity main;
    private Intent loginIntent;
    private final java.util.Set<String> startedByMain = new java.util.HashSet<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StubServer.shared();
        DatabaseReset.loginAs("");
        // the service the main screen starts, created and bound as the system does
        service = Robolectric.buildService(AtTalkService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AtTalkService.class), service.get().onBind(null));
        service.create();
    }

    /** Builds a screen the app started; tearDown ends it as the system would. */
    private <T extends Activity> T show(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    @After
    public void tearDown() {
        // the tab fragments and the service's view list are shared: the next test starts without them
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).destroy();
        }
        service.destroy();
        AtTalkService.customProtocol = null; // the main screen's Hit plug-in holds this test's context
    }

    /** A login the server accepted earlier, stored as AccountView stores it. */
    private void storeLogin() {
        PeopleHost.grantPermissions(app);
        BaseDefine.putIntSharePref(app, "PREF_PERSONAL_AGREE_INDEX", 1);
        BaseDefine.putEncodedPerference("LoginInfo", "id", "tester1");
        BaseDefine.putEncodedPerference("LoginInfo", "password", "pw1111");
        BaseDefine.putEncodedPerference("LoginInfo", "NameId", "tester1");
        BaseDefine.setMyId("tester1");
    }

    /** Starts the launcher the way the system does and builds the main screen it hands on to. */
    private MainActivity start() {
        Activity launch = show(LaunchActivity.class, null);
        Intent intent = shadowOf(launch).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        main = show(MainActivity.class, intent);
        return main;
    }

    private Intent nextForResult(Activity a, Class<?> expected) {
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertNotNull(next);
        assertEquals(expected.getName(), next.intent.getComponent().getClassName());
        return next.intent;
    }

    /** The login screen of a first start whose consent is given. */
    private AccountViewHit toLogin() {
        BaseDefine.putIntSharePref(app, "PREF_PERSONAL_AGREE_INDEX", 1);
        Intent permissions = nextForResult(start(), PermissionsView.class);
        PeopleHost.grantPermissions(app);
        shadowOf(main).receiveResult(permissions, Activity.RESULT_OK, null);
        loginIntent = nextForResult(main, AccountViewHit.class);
        return show(AccountViewHit.class, loginIntent);
    }

    private void logIn(AccountViewHit account, String id, String password) {
        ((EditText) account.findViewById(R.id.idInput)).setText(id);
        ((EditText) account.findViewById(R.id.passwordInput)).setText(password);
        account.findViewById(R.id.login).performClick();
    }

    /** Logs in as tester1 and answers the one-time password screen with that password; the screen's result code. */
    private int logInWithOneTimePassword(AccountViewHit account, String otp) throws Exception {
        logIn(account, "tester1", "pw1111");
        waitFor(() -> asksOneTimePassword(account));
        Intent request = nextForResult(account, StonePassView.class);
        StonePassView pass = show(StonePassView.class, request);
        ((TextView) pass.findViewById(R.id.otpInput)).setText(otp);
        pass.findViewById(R.id.login).performClick();
        waitFor(pass::isFinishing);
        shadowOf(account).receiveResult(request, shadowOf(pass).getResultCode(), shadowOf(pass).getResultIntent());
        return shadowOf(pass).getResultCode();
    }

    /** Runs the main looper until the condition holds: the socket and HTTP answers arrive on other threads. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    private static boolean asksOneTimePassword(Activity a) {
        ShadowActivity.IntentForResult next = shadowOf(a).peekNextStartedActivityForResult();
        return next != null && next.intent.getComponent().getClassName().equals(StonePassView.class.getName());
    }

    /** Whether the main screen has started that screen. */
    private boolean mainStarted(Class<?> type) {
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; )
            startedByMain.add(next.getComponent().getClassName());
        return startedByMain.contains(type.getName());
    }

    private static boolean dialogShown() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing();
    }

    private void assertMainScreen() {
        ViewPager2 pager = main.findViewById(R.id.viewpager);
        assertEquals(5, pager.getAdapter().getItemCount());
        assertEquals(5, ((ViewGroup) main.findViewById(R.id.main_tab_layout)).getChildCount());
        assertNotNull(main.findViewById(R.id.tab_talk_badge));
        assertNotNull(main.findViewById(R.id.tab_notify_badge));
    }

    @Test
    public void firstStartAsksPermissionsThenConsentThenShowsLogin() {
        start();
        Intent permissions = nextForResult(main, PermissionsView.class);
        PeopleHost.grantPermissions(app);
        shadowOf(main).receiveResult(permissions, Activity.RESULT_OK, null);

        Intent consent = nextForResult(main, PersonalView.class);
        PersonalView personal = show(PersonalView.class, consent);
        personal.findViewById(kr.co.zalsania.attalk.attalkapp.R.id.personal_agree).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(personal).getResultCode());
        shadowOf(main).receiveResult(consent, Activity.RESULT_OK, null);

        Intent login = nextForResult(main, AccountViewHit.class);
        AccountViewHit account = show(AccountViewHit.class, login);
        assertNotNull(account.findViewById(R.id.idInput));
        assertEquals(1, BaseDefine.getPersonInfoAgree(app));
    }

    @Test
    public void logInAfterOneTimePasswordShowsMainScreenWithFiveTabsAndAsksForThePin() throws Exception {
        AccountViewHit account = toLogin();
        assertEquals(Activity.RESULT_OK, logInWithOneTimePassword(account, "123456"));
        waitFor(account::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(account).getResultCode());
        shadowOf(main).receiveResult(loginIntent, Activity.RESULT_OK, null);

        assertEquals("tester1", BaseDefine.getMyId());
        assertMainScreen();
        // this build registers the app lock's PIN with the server at each login
        waitFor(() -> mainStarted(PinInputDialog.class));
    }

    @Test
    public void refusedOneTimePasswordStoresNoLogin() throws Exception {
        AccountViewHit account = toLogin();
        assertEquals(Activity.RESULT_FIRST_USER, logInWithOneTimePassword(account, "000000"));
        waitFor(MainActivityTest::dialogShown);
        assertFalse(account.isFinishing());
        // the next start would skip the login and the service log in with a stored one
        assertTrue(BaseDefine.getMyId().isEmpty());
        assertTrue(BaseDefine.getEncodedPerference("LoginInfo", "id").isEmpty());
    }

    @Test
    public void wrongPasswordShowsTheServerAnswer() throws Exception {
        AccountViewHit account = toLogin();
        logIn(account, "tester1", "wrong");
        waitFor(MainActivityTest::dialogShown);
        TextView content = ShadowDialog.getLatestDialog().findViewById(kr.co.zalsania.attalk.resource.R.id.dialog_content);
        assertEquals(account.getString(kr.co.zalsania.attalk.resource.R.string.account_auth_fail), content.getText().toString());
        assertFalse(asksOneTimePassword(account));
        assertTrue(BaseDefine.getMyId().isEmpty());
    }

    @Test
    public void serviceFindingNoStoredLoginOpensLoginOverMainScreen() throws Exception {
        storeLogin();
        start();
        app.getSharedPreferences("LoginInfo", Activity.MODE_PRIVATE).edit().clear().commit();
        service.startCommand(0, 1);
        boolean[] asked = { false };
        waitFor(() -> {
            ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
            asked[0] |= next != null && next.intent.getComponent().getClassName().equals(AccountViewHit.class.getName());
            return asked[0];
        });
    }

    @Test
    public void restartWithStoredLoginGoesStraightToMainScreen() {
        storeLogin();
        start();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertMainScreen();
    }

    @Test
    public void logoutFromSettingsEndsTheServerSessionAndReturnsToLogin() throws Exception {
        StubServer server = StubServer.shared();
        server.dropConnections(); // sessions other tests' services left
        storeLogin();
        BaseDefine.gmsToken = "token"; // the service says HI with its push token
        start();
        service.startCommand(0, 1);
        waitFor(() -> server.onlineUsers().contains("tester1"));
        main.updateTab(BasicDefine.TAB_SETTING);
        ShadowLooper.idleMainLooper();
        ((ConfigViewHit) ConfigViewHit.instance()).callMenu("account");
        Intent logout = nextForResult(main, AccountViewHit.class);
        assertTrue(logout.getBooleanExtra("logout", false));

        AccountViewHit account = show(AccountViewHit.class, logout);
        account.findViewById(R.id.login).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(account.isFinishing());
        waitFor(() -> !server.onlineUsers().contains("tester1"));
        screens.remove(screens.size() - 1).pause().stop().destroy();
        shadowOf(main).receiveResult(logout, shadowOf(account).getResultCode(), shadowOf(account).getResultIntent());
        assertTrue(main.isFinishing());
        assertTrue(BaseDefine.getMyId().isEmpty());

        // started again, the program asks for the login, after the permission step a first start has
        shadowOf(start()).receiveResult(nextForResult(main, PermissionsView.class), Activity.RESULT_OK, null);
        nextForResult(main, AccountViewHit.class);
    }

    @Test
    public void newerUpdateFileAsksThenOpensDownloadScreen() throws Exception {
        File data = File.createTempFile("update", ".txt");
        Files.write(data.toPath(), ("text\t/update.txt\tVERSION:999.0\\nURL:${http}/attalk.apk\n").getBytes(StandardCharsets.UTF_8));
        int port;
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            port = free.getLocalPort();
        }
        StubServer updates = new StubServer(port - 1, data.getPath()).start();
        String http = "http://127.0.0.1:" + port;
        try {
            BaseDefine.UPDATE_URL = http + "/update.txt";
            shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
            storeLogin();
            start();
            waitFor(MainActivityTest::dialogShown);
            ShadowDialog.getLatestDialog().findViewById(kr.co.zalsania.attalk.resource.R.id.dialog_yes).performClick();
            ShadowLooper.idleMainLooper();

            Intent download = shadowOf(main).getNextStartedActivity();
            assertEquals(Updater.class.getName(), download.getComponent().getClassName());
            assertEquals(http + "/attalk.apk", download.getStringExtra("url"));
            assertEquals("999.0", BaseDefine.NEW_VERSION);
        } finally {
            BaseDefine.UPDATE_URL = "";
            updates.stop();
        }
    }
}
