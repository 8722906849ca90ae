package kr.co.zalsania.atsmart.basic;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import kr.co.zalsania.attalk.attalkapp.LaunchActivity;
import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.database.DatabaseReset;
import kr.co.zalsania.attalk.service.AtTalkService;
import stubserver.StubServer;

/**
 * Test support: the program started from LaunchActivity (with the given launch intent) for tester1's stored login,
 * the service it starts logged in to the server stand-in, the main screen shown.
 */
public class MainScreenRun {
    public final Application app = RuntimeEnvironment.getApplication();
    public final StubServer server;
    public final ServiceController<AtTalkService> service;
    public final MainActivity main;
    private final ArrayList<ActivityController<?>> screens = new ArrayList<>();

    public MainScreenRun(Intent launch) throws Exception {
        this(launch, false);
    }

    /** cold: the screens start before the service runs, as when a push woke the program; the test starts it. */
    public MainScreenRun(Intent launch, boolean cold) throws Exception {
        DatabaseReset.loginAs("");
        server = StubServer.shared();
        // sessions that earlier tests' services left open would take this user's deliveries
        server.dropConnections();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS,
                Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.POST_NOTIFICATIONS);
        BaseDefine.putIntSharePref(app, "PREF_PERSONAL_AGREE_INDEX", 1);
        BaseDefine.putEncodedPerference("LoginInfo", "id", "tester1");
        BaseDefine.putEncodedPerference("LoginInfo", "password", "pw1111");
        BaseDefine.putEncodedPerference("STONE_PASS", "pass", "Y");
        BaseDefine.setMyId("tester1");
        BaseDefine.gmsToken = "token";
        service = Robolectric.buildService(AtTalkService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AtTalkService.class), service.get().onBind(null));
        if (!cold) {
            service.create();
        }
        Activity launcher = show(LaunchActivity.class, launch);
        main = show(MainActivity.class, shadowOf(launcher).getNextStartedActivity());
        if (!cold) {
            service.startCommand(0, 1);
            // the screens' bindings to the service are delivered
            ShadowLooper.idleMainLooper();
        }
    }

    /** Builds a screen the app started; close() ends it as the system would. */
    public <T extends Activity> T show(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** Runs the main looper until the condition holds: socket answers arrive on other threads. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Ends the screens and the service. */
    public void close() throws Exception {
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).destroy();
        }
        service.destroy();
        AtTalkService.customProtocol = null;
    }
}
