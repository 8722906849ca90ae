package kr.co.zalsania.atsmart.basic.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import kr.co.zalsania.atsmart.basic.preference.ChatDatabase;
import kr.co.zalsania.attalk.base.database.DatabaseReset;
import stubserver.StubServer;

/** The caller popup: a ringing phone's broadcast reaches AtSmartServiceStarter, which starts AlwaysOnTopService. */
@RunWith(RobolectricTestRunner.class)
public class CallerPopupTest {
    private Application app;
    private ServiceController<AlwaysOnTopService> popup;

    @Before
    public void setUp() throws Exception {
        StubServer.shared();
        DatabaseReset.loginAs("tester1");
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowSettings.setCanDrawOverlays(true);
        ChatDatabase.getInstance(app).setConfig("callInfo", "ON");
    }

    @After
    public void callEnds() {
        popup.destroy();
    }

    @Test
    public void ringingShowsTheCallerAndTheTimeoutClosesIt() throws Exception {
        AlwaysOnTopService service = ring("010-1111-1002");
        View shown = service.popupView;
        assertEquals(View.VISIBLE, service.popupLayout.getVisibility());
        assertEquals("이서연 사원\n01011111002", service.numberText.getText().toString());
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertNull(service.popupView);
        assertFalse(shown.isAttachedToWindow());
    }

    @Test
    public void numberNobodyHasShowsNoCaller() throws Exception {
        AlwaysOnTopService service = ring("010-9999-0000");
        assertEquals(View.GONE, service.popupLayout.getVisibility());
        assertEquals("", service.callerName);
    }

    /** The phone rings with the number; returns the popup service the receiver started, its lookup ended. */
    private AlwaysOnTopService ring(String number) throws InterruptedException {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        ShadowLooper.idleMainLooper();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(AlwaysOnTopService.class.getName(), start.getComponent().getClassName());
        popup = Robolectric.buildService(AlwaysOnTopService.class, start).create().startCommand(0, 1);
        AlwaysOnTopService service = popup.get();
        assertTrue(service.popupView.isAttachedToWindow());
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof UserInfoThread) {
                thread.join();
            }
        }
        ShadowLooper.idleMainLooper();
        return service;
    }
}
