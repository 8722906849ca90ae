package kr.co.zalsania.atsmart.basic.vguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.sdk.vguard2.g;
import kr.co.zalsania.atsmart.basic.MainScreenRun;
import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.attalk.base.database.DatabaseReset;

@RunWith(RobolectricTestRunner.class)
public class RealtimeScanningTest {

    /**
     * The running-app watch behind the scan engine's licence: the engine refuses it, so the service sets no alarm and
     * the alarm's receiver hands no scan on.
     */
    @Test
    public void noScanWithoutTheEngineLicence() throws Exception {
        DatabaseReset.loginAs("tester1");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        Robolectric.buildService(RealtimeScanningService.class,
                new Intent().putExtra("VGUARD", "START_RUNAPP_SCAN")).create().startCommand(0, 1);
        assertNull(g.a());
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());

        new ProcListGetCompleteReceiver().onReceive(app, new Intent());
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** The scan screen behind the refused licence: it words the engine's failure for the user. */
    @Test
    public void refusedScanShowsTheLicenceFailure() throws Exception {
        DatabaseReset.loginAs("tester1");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        TextView message = scan.findViewById(R.id.tvUpdateMessage);
        MainScreenRun.until(() -> !message.getText().toString().equals(app.getString(R.string.vguard_virus_scan_progess_msg)));
        assertEquals("라이선스가 만료되어 V-Guard인스턴스 생성에 실패하였습니다.", message.getText().toString());
    }
}
