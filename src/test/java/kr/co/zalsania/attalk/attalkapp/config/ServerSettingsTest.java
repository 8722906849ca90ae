package kr.co.zalsania.attalk.attalkapp.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import kr.co.zalsania.attalk.attalkapp.R;
import kr.co.zalsania.attalk.attalkapp.database.Database;
import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.service.MessageDefine;
import kr.co.zalsania.attalk.service.ServiceRun;
import stubserver.StubServer;

/** Password change and job info against the server stand-in through the service, logged in as choi (no other test uses that account; the password change stays on the shared server). */
@RunWith(RobolectricTestRunner.class)
public class ServerSettingsTest {
    private final int company = BaseDefine.SET_COMPANY;
    private Application app;
    private ServiceRun run;

    @Before
    public void setUp() throws Exception {
        StubServer.shared();
        app = RuntimeEnvironment.getApplication();
        run = new ServiceRun("choi", MessageDefine.MSG_LOGIN_COMPLETE);
        run.await(MessageDefine.MSG_LOGIN_COMPLETE);
        // a site whose screens send CHANGE_PWD / CHANGE_JOB (PSS sends its own packets)
        BaseDefine.SET_COMPANY = BaseDefine.IIAC;
    }

    @After
    public void tearDown() {
        BaseDefine.SET_COMPANY = company;
        run.controller.destroy();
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
    public void passwordIsCheckedThenChangedOnTheServer() throws Exception {
        Database.instance(app).updateConfig("USERPASSWORD", "pw4444");
        ConfigPassword a = Robolectric.buildActivity(ConfigPassword.class).setup().get();
        TextView msg = a.findViewById(R.id.tv_pwd_msg);
        text(a, R.id.et_oldPassword, "wrong1234");
        a.findViewById(R.id.savePassword).performClick();
        assertEquals(app.getString(R.string.password_error_msg), msg.getText().toString());

        text(a, R.id.et_oldPassword, "pw4444");
        a.findViewById(R.id.savePassword).performClick();
        text(a, R.id.et_newPassword, "Abcd1234!");
        text(a, R.id.et_newPassword_confirm, "Abcd1234?");
        a.findViewById(R.id.savePassword).performClick();
        assertEquals(app.getString(R.string.password_each_other), msg.getText().toString());

        text(a, R.id.et_newPassword_confirm, "Abcd1234!");
        a.findViewById(R.id.savePassword).performClick();
        waitFor(a::isFinishing);
        assertEquals("Abcd1234!", Database.instance(app).selectConfig("USERPASSWORD"));
        assertEquals(app.getString(R.string.password_change_success), ShadowToast.getTextOfLatestToast());
        // the shared server stand-in keeps tester2's password of the data file for the other tests
        run.binder.sendMessageToService(MessageDefine.MSG_RELAY_TO_SERVER_PACKET, "CHANGE_PWD\t{\"ID\":\"tester2\",\"NEWPASSWORD\":\"pw2222\"}", 0, 0);
        ShadowLooper.idleMainLooper();
        Thread.sleep(500);
    }

    @Test
    public void jobInfoGoesToTheServer() throws Exception {
        ConfigJobInfoSetting a = Robolectric.buildActivity(ConfigJobInfoSetting.class).setup().get();
        text(a, R.id.edt_Jobinfo, "보안 개발");
        a.findViewById(R.id.saveJobInfo).performClick();
        waitFor(a::isFinishing);
        assertEquals(app.getString(R.string.jobinfo_change_success), ShadowToast.getTextOfLatestToast());
    }
}
