package kr.co.zalsania.attalk.attalkapp.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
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

import kr.co.zalsania.atsmart.basic.processor.AtTalkServiceHit;
import kr.co.zalsania.attalk.attalkapp.R;
import kr.co.zalsania.attalk.attalkapp.database.Database;
import kr.co.zalsania.attalk.attalkapp.lock.LockManager;
import kr.co.zalsania.attalk.attalkapp.patternLock.PinEntryView;
import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.service.AtTalkService;
import kr.co.zalsania.attalk.service.MessageDefine;
import kr.co.zalsania.attalk.service.ServiceRun;
import stubserver.StubServer;

/**
 * Password change, job info and the server-checked PIN against the server stand-in through the service, as the Hit app
 * runs them (default site PSS: setUserPassword / setUserInfo / SetPin / ValidatePin, Hit protocol plug-in), logged in
 * as choi (no other test logs in with that account's password).
 */
@RunWith(RobolectricTestRunner.class)
public class ServerSettingsTest {
    private final int company = BaseDefine.SET_COMPANY;
    private Application app;
    private ServiceRun run;

    @Before
    public void setUp() throws Exception {
        StubServer.shared();
        app = RuntimeEnvironment.getApplication();
        new AtTalkServiceHit(app);
        run = new ServiceRun("choi", MessageDefine.MSG_LOGIN_COMPLETE);
        run.await(MessageDefine.MSG_LOGIN_COMPLETE);
    }

    @After
    public void tearDown() {
        BaseDefine.SET_COMPANY = company;
        run.controller.destroy();
        AtTalkService.customProtocol = null;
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

    private static ConfigPassword changePassword(String old, String next, String confirm) {
        ConfigPassword a = Robolectric.buildActivity(ConfigPassword.class).setup().get();
        text(a, R.id.et_oldPassword, old);
        text(a, R.id.et_newPassword, next);
        text(a, R.id.et_newPassword_confirm, confirm);
        a.findViewById(R.id.savePassword).performClick();
        return a;
    }

    @Test
    public void passwordIsCheckedByTheServerThenChanged() throws Exception {
        // the PSS site sends the current password along: the server, not the screen, checks it
        ConfigPassword a = changePassword("wrong1234", "Abcd1234!", "Abcd1234?");
        assertEquals(app.getString(R.string.password_each_other), ((TextView) a.findViewById(R.id.tv_pwd_msg)).getText().toString());
        text(a, R.id.et_newPassword_confirm, "Abcd1234!");
        a.findViewById(R.id.savePassword).performClick();
        waitFor(() -> app.getString(R.string.password_change_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());

        ConfigPassword b = changePassword("pw4444", "Abcd1234!", "Abcd1234!");
        waitFor(b::isFinishing);
        assertEquals(app.getString(R.string.password_change_success), ShadowToast.getTextOfLatestToast());
        // the next login sends the new password
        assertEquals("Abcd1234!", BaseDefine.getEncodedPerference("LoginInfo", "password"));
        // the shared server stand-in keeps choi's password of the data file
        run.binder.sendMessageToService(MessageDefine.MSG_RELAY_TO_SERVER_PACKET, "setUserPassword\tt\tchoi\tAbcd1234!\tpw4444", 0, 0);
        ShadowLooper.idleMainLooper();
        Thread.sleep(500);
    }

    @Test
    public void otherSitesCheckTheCurrentPasswordTheLoginStored() {
        BaseDefine.SET_COMPANY = BaseDefine.IIAC;
        BaseDefine.putEncodedPerference("LoginInfo", "password", "pw4444");
        ConfigPassword a = Robolectric.buildActivity(ConfigPassword.class).setup().get();
        text(a, R.id.et_oldPassword, "wrong1234");
        a.findViewById(R.id.savePassword).performClick();
        assertEquals(app.getString(R.string.password_error_msg), ((TextView) a.findViewById(R.id.tv_pwd_msg)).getText().toString());
        text(a, R.id.et_oldPassword, "pw4444");
        a.findViewById(R.id.savePassword).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.oldPasswordlayout).getVisibility());
    }

    @Test
    public void jobInfoGoesToTheServer() throws Exception {
        ConfigJobInfoSetting a = Robolectric.buildActivity(ConfigJobInfoSetting.class).setup().get();
        text(a, R.id.edt_Jobinfo, "보안 개발");
        a.findViewById(R.id.saveJobInfo).performClick();
        waitFor(a::isFinishing);
        assertEquals(app.getString(R.string.jobinfo_change_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pinIsRegisteredAndCheckedByTheServer() throws Exception {
        Database db = Database.instance(app);
        PinInputDialog set = Robolectric.buildActivity(PinInputDialog.class).setup().get();
        LockSetupTest.type(set, "4321");
        LockSetupTest.type(set, "4321");
        waitFor(() -> db.selectConfig("PIN_MAIN").equals("ON"));

        LockManager.getInstance().onResume(set);
        PinEntryView lock = Robolectric.buildActivity(PinEntryView.class, shadowOf(set).getNextStartedActivity()).setup().get();
        TextView title = lock.findViewById(R.id.applock_sub_title);
        for (String count : new String[] {" 1/10", " 2/10"}) {
            LockSetupTest.type(lock, "1111");
            waitFor(() -> title.getText().toString().endsWith(count));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        }
        LockSetupTest.type(lock, "4321");
        waitFor(lock::isFinishing);
    }
}
