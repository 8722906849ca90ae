package kr.co.zalsania.attalk.attalkapp.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kr.co.zalsania.attalk.attalkapp.R;
import kr.co.zalsania.attalk.attalkapp.database.Database;
import kr.co.zalsania.attalk.attalkapp.lock.LockManager;
import kr.co.zalsania.attalk.attalkapp.patternLock.PatternLockView;
import kr.co.zalsania.attalk.attalkapp.patternLock.PatternLockViewTest;
import kr.co.zalsania.attalk.attalkapp.patternLock.PinEntryView;
import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.codec.AmCodec;
import kr.co.zalsania.attalk.base.database.DatabaseReset;

@RunWith(RobolectricTestRunner.class)
public class LockSetupTest {
    private final int company = BaseDefine.SET_COMPANY;
    private Database db;

    @Before
    public void setUp() throws Exception {
        DatabaseReset.loginAs("me");
        db = Database.instance(RuntimeEnvironment.getApplication());
        BaseDefine.SET_COMPANY = BaseDefine.HIT;
        BaseDefine.PIN_MAIN_CODE = "";
    }

    @After
    public void tearDown() {
        BaseDefine.SET_COMPANY = company;
    }

    public static void type(Activity a, String digits) {
        int[] keys = { R.id.keypad_0_circle, R.id.keypad_1_circle, R.id.keypad_2_circle, R.id.keypad_3_circle, R.id.keypad_4_circle,
                R.id.keypad_5_circle, R.id.keypad_6_circle, R.id.keypad_7_circle, R.id.keypad_8_circle, R.id.keypad_9_circle };
        for (char c : digits.toCharArray())
            a.findViewById(keys[c - '0']).performClick();
    }

    @Test
    public void pinIsStoredAfterTwoMatchingEntries() {
        PinInputDialog a = Robolectric.buildActivity(PinInputDialog.class).setup().get();
        type(a, "1234");
        type(a, "1235");
        assertEquals(View.VISIBLE, a.findViewById(R.id.pin_input_wrong).getVisibility());
        assertEquals("", db.selectConfig("PIN_MAIN"));
        type(a, "1234");
        assertEquals("ON", db.selectConfig("PIN_MAIN"));
        assertEquals("1", db.selectConfig("PIN_MAIN_TYPE"));
        assertEquals(new AmCodec().EncryptSEED("1234"), db.selectConfig("PIN_MAIN_CODE"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void serverCheckedPinIsRegisteredBeforeItIsStored() {
        BaseDefine.SET_COMPANY = BaseDefine.PSS;
        final List<String> sent = new ArrayList<>();
        Context app = RuntimeEnvironment.getApplication();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) { sent.add(i.getStringExtra("Content")); }
        }, new IntentFilter("SetPin"));
        PinInputDialog a = Robolectric.buildActivity(PinInputDialog.class).setup().get();
        type(a, "4321");
        type(a, "4321");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).matches("SetPin\t[0-9a-f]{32}\t\\[SecretId\\]\t4321"));
        assertEquals("", db.selectConfig("PIN_MAIN"));
        Intent reply = new Intent("SetPinResponse").putStringArrayListExtra("Content", new ArrayList<>(Arrays.asList("1", "0")));
        LocalBroadcastManager.getInstance(app).sendBroadcast(reply);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ON", db.selectConfig("PIN_MAIN"));
        assertEquals(new AmCodec().EncryptSEED("4321"), db.selectConfig("PIN_MAIN_CODE"));
    }

    @Test
    public void patternIsStoredWhenDrawnTwiceAlike() {
        PatternInputDialog a = Robolectric.buildActivity(PatternInputDialog.class).setup().get();
        PatternLockView view = a.findViewById(R.id.patternView);
        PatternLockViewTest.draw(view, 0, 4, 8);
        PatternLockViewTest.draw(view, 0, 4, 5);
        assertEquals(2, view.mPatternViewMode);
        assertEquals("", db.selectConfig("PIN_MAIN"));
        PatternLockViewTest.draw(view, 0, 4, 8);
        assertEquals("0,4,8", db.selectConfig("PIN_MAIN_CODE"));
        assertEquals("3", db.selectConfig("PIN_MAIN_TYPE"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(a.isFinishing());
    }

    @Test
    public void lockSettingsOpenTheSetupScreensAndStoreTheInterval() {
        db.updateConfig("PIN_MAIN", "ON");
        db.updateConfig("PIN_MAIN_TYPE", "1");
        PinDialog a = Robolectric.buildActivity(PinDialog.class).setup().get();
        a.findViewById(R.id.pin_change_layout).performClick();
        assertEquals(PinInputDialog.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        a.findViewById(R.id.lock_interval_time_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id._6hour).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();
        assertEquals("360", db.selectConfig("lock_interval"));

        a.findViewById(R.id.pin_setting_layout).performClick();
        assertEquals("OFF", db.selectConfig("PIN_MAIN"));
        assertEquals("", db.selectConfig("PIN_MAIN_TYPE"));
        a.findViewById(R.id.pin_setting_layout).performClick();
        assertEquals(PinTypeDialog.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        PinTypeDialog t = Robolectric.buildActivity(PinTypeDialog.class).setup().get();
        assertFalse(t.findViewById(R.id.pin_type_pattern).isShown());
        t.findViewById(R.id.pin_type_pin).performClick();
        assertEquals(PinInputDialog.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void passcodeIsStoredWhenConfirmed() {
        PinInputPwdDialog a = Robolectric.buildActivity(PinInputPwdDialog.class).setup().get();
        EditText input = a.findViewById(R.id.pin_edit);
        input.setText("abc123");
        a.findViewById(R.id.pin_continue).performClick();
        input.setText("abc124");
        a.findViewById(R.id.pin_continue).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.pin_input_wrong).getVisibility());
        assertEquals("", db.selectConfig("PIN_MAIN"));
        input.setText("abc123");
        a.findViewById(R.id.pin_continue).performClick();
        assertEquals("ON", db.selectConfig("PIN_MAIN"));
        assertEquals("2", db.selectConfig("PIN_MAIN_TYPE"));
        assertEquals(new AmCodec().EncryptSEED("abc123"), db.selectConfig("PIN_MAIN_CODE"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void biometricsNeedReadyHardwareAndThenOpenTheLock() {
        db.updateConfig("PIN_MAIN", "ON");
        db.updateConfig("PIN_MAIN_TYPE", "1");
        BaseDefine.putEncodedPerference("LoginInfo", "id", "me");
        ShadowBiometricManager hardware = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class));
        hardware.setCanAuthenticate(false);
        PinDialog a = Robolectric.buildActivity(PinDialog.class).setup().get();
        ToggleButton toggle = a.findViewById(R.id.tbBiometrics);
        toggle.performClick();
        assertFalse(toggle.isChecked());
        assertEquals(a.getString(kr.co.zalsania.attalk.resource.R.string.biometrics_error_no_hardware), ShadowToast.getTextOfLatestToast());
        hardware.setCanAuthenticate(true);
        toggle.performClick();
        assertEquals("Y", db.selectConfig("BIOMETRICS_USE"));

        LockManager.getInstance().onResume(a);
        PinEntryView lock = Robolectric.buildActivity(PinEntryView.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lock.isFinishing());
    }
}
