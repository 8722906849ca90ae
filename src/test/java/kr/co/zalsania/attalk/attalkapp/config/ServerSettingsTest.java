package kr.co.zalsania.attalk.attalkapp.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.widget.EditText;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import kr.co.zalsania.attalk.attalkapp.R;
import kr.co.zalsania.attalk.attalkapp.database.Database;
import kr.co.zalsania.attalk.attalkapp.patternLock.PinEntryView;
import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.database.DatabaseReset;
import kr.co.zalsania.attalk.service.AtTalkService;
import stubserver.StubServer;

/** Settings jobs that go to the server stand-in through the service, logged in as tester2. */
@RunWith(RobolectricTestRunner.class)
public class ServerSettingsTest {
    private Application app;
    private ServiceController<AtTalkService> controller;

    @Before
    public void setUp() throws Exception {
        StubServer.shared();
        app = RuntimeEnvironment.getApplication();
        DatabaseReset.loginAs("tester2");
        BaseDefine.putEncodedPerference("LoginInfo", "id", "tester2");
        BaseDefine.gmsToken = "token";
        controller = Robolectric.buildService(AtTalkService.class).create().startCommand(0, 1);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AtTalkService.class), controller.get().onBind(null));
        waitFor(() -> AtTalkService.getInstance().isLoginComplete());
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) return;
        }
        fail("timed out");
    }

    private static void text(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    @Test
    public void passwordChangeGoesToTheServerWhichRefusesAWrongCurrentPassword() throws Exception {
        ConfigPassword a = Robolectric.buildActivity(ConfigPassword.class).setup().get();
        text(a, R.id.et_oldPassword, "wrong1234");
        text(a, R.id.et_newPassword, "Abcd1234!");
        text(a, R.id.et_newPassword_confirm, "Abcd1234!");
        Thread.sleep(300);
        a.findViewById(R.id.savePassword).performClick();
        String fail = app.getString(R.string.password_change_fail);
        waitFor(() -> fail.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());

        text(a, R.id.et_oldPassword, "pw2222");
        a.findViewById(R.id.savePassword).performClick();
        waitFor(a::isFinishing);
        assertEquals("Abcd1234!", Database.instance(app).selectConfig("USERPASSWORD"));
    }

    @Test
    public void jobInfoGoesToTheServer() throws Exception {
        ConfigJobInfoSetting a = Robolectric.buildActivity(ConfigJobInfoSetting.class).setup().get();
        text(a, R.id.edt_Jobinfo, "보안 개발");
        Thread.sleep(300);
        a.findViewById(R.id.saveJobInfo).performClick();
        waitFor(a::isFinishing);
        assertEquals(app.getString(R.string.jobinfo_change_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pinIsRegisteredWithTheServerAndCheckedByIt() throws Exception {
        PinInputDialog setup = Robolectric.buildActivity(PinInputDialog.class).setup().get();
        LockSetupTest.type(setup, "2580");
        LockSetupTest.type(setup, "2580");
        waitFor(setup::isFinishing);
        assertEquals("ON", Database.instance(app).selectConfig("PIN_MAIN"));

        PinEntryView lock = Robolectric.buildActivity(PinEntryView.class).setup().get();
        LockSetupTest.type(lock, "1111");
        TextView sub = lock.findViewById(R.id.applock_sub_title);
        waitFor(() -> sub.getText().toString().endsWith("1/10"));
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        LockSetupTest.type(lock, "2580");
        waitFor(lock::isFinishing);
        assertTrue(lock.isFinishing());
    }
}
