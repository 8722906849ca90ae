package kr.co.zalsania.attalk.attalkapp.patternLock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import kr.co.zalsania.attalk.attalkapp.R;
import kr.co.zalsania.attalk.attalkapp.config.LockSetupTest;
import kr.co.zalsania.attalk.attalkapp.config.PinTypeDialog;
import kr.co.zalsania.attalk.attalkapp.database.Database;
import kr.co.zalsania.attalk.attalkapp.lock.LockManager;
import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.codec.AmCodec;
import kr.co.zalsania.attalk.base.database.DatabaseReset;

@RunWith(RobolectricTestRunner.class)
public class PinEntryViewTest {
    private final int company = BaseDefine.SET_COMPANY;
    private Application app;
    private Database db;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DatabaseReset.loginAs("me");
        db = Database.instance(app);
        BaseDefine.SET_COMPANY = BaseDefine.IBK;
        BaseDefine.putEncodedPerference("LoginInfo", "id", "me");
        db.updateConfig("PIN_MAIN", "ON");
        db.updateConfig("PIN_MAIN_TYPE", "1");
        db.updateConfig("PIN_MAIN_CODE", new AmCodec().EncryptSEED("1234"));
        db.updateConfig("pwdIncorrectCount", "0");
    }

    @After
    public void tearDown() {
        BaseDefine.SET_COMPANY = company;
    }

    /** The lock as the main screen shows it on coming back: LockManager.onResume opens PinEntryView. */
    private PinEntryView lock() {
        PinTypeDialog screen = Robolectric.buildActivity(PinTypeDialog.class).setup().get();
        LockManager.getInstance().onResume(screen);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PinEntryView.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(PinEntryView.class, next).setup().get();
    }

    @Test
    public void rightPinOpensTheAppAfterAWrongOneWasCounted() {
        PinEntryView pin = lock();
        LockSetupTest.type(pin, "1111");
        assertEquals("1/5", ((TextView) pin.findViewById(R.id.applock_wrong_count_title)).getText().toString());
        assertEquals("1", db.selectConfig("pwdIncorrectCount"));
        LockSetupTest.type(pin, "1"); // a fifth digit before the wrong entry is cleared counts nothing
        assertEquals("1", db.selectConfig("pwdIncorrectCount"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        LockSetupTest.type(pin, "1234");
        assertTrue(pin.isFinishing());
        assertEquals("0", db.selectConfig("pwdIncorrectCount"));
        assertFalse(db.selectConfig("Login_date").isEmpty());
    }

    @Test
    public void fifthWrongPinEndsTheApp() {
        db.updateConfig("pwdIncorrectCount", "4");
        PinEntryView pin = lock();
        LockSetupTest.type(pin, "9999");
        assertEquals("5/5", ((TextView) pin.findViewById(R.id.applock_wrong_count_title)).getText().toString());
        assertEquals(app.getString(R.string.lock_fail_limit_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(pin.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(pin.isFinishing());
    }

    private void serverAnswers(String value) {
        Intent reply = new Intent("ValidatePinResponse").putStringArrayListExtra("Content", new ArrayList<>(Arrays.asList("1", value)));
        LocalBroadcastManager.getInstance(app).sendBroadcast(reply);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void serverCountsWrongPinsAndEndsTheAppAtTen() {
        BaseDefine.SET_COMPANY = BaseDefine.PSS;
        PinEntryView pin = lock();
        serverAnswers("3");
        assertEquals(app.getString(R.string.app_lock_pin_wrong) + " 3/10", ((TextView) pin.findViewById(R.id.applock_sub_title)).getText().toString());
        assertFalse(pin.isFinishing());
        serverAnswers("10");
        assertTrue(pin.isFinishing());
    }
}
