package kr.co.zalsania.atsmart.basic.vguard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import kr.co.zalsania.atsmart.basic.MainScreenRun;
import kr.co.zalsania.attalk.base.database.DatabaseReset;

@RunWith(RobolectricTestRunner.class)
public class RealtimeScanningTest {

    /**
     * The running-app watch: the service sets the alarm, the alarm's receiver hands the running apps' files to the
     * service, the engine scans them and the scan screen opens with the infected one.
     */
    @Test
    public void runningAppWithTheTestSignatureIsReported() throws Exception {
        DatabaseReset.loginAs("tester1");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        File apk = File.createTempFile("infected", ".apk");
        Files.write(apk.toPath(), ("PK..X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*..")
                .getBytes(StandardCharsets.US_ASCII));
        PackageInfo infected = new PackageInfo();
        infected.packageName = "com.example.infected";
        infected.applicationInfo = new ApplicationInfo();
        infected.applicationInfo.packageName = infected.packageName;
        infected.applicationInfo.sourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(infected);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(infected.packageName, 4321, new String[] {infected.packageName});
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));

        ServiceController<RealtimeScanningService> service = Robolectric.buildService(RealtimeScanningService.class,
                new Intent().putExtra("VGUARD", "START_RUNAPP_SCAN")).create().startCommand(0, 1);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        new ProcListGetCompleteReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());

        Intent scan = shadowOf(app).getNextStartedService();
        assertEquals("BR_RUNAPP_SCAN", scan.getStringExtra("VGUARD"));
        service.withIntent(scan).startCommand(0, 2);
        MainScreenRun.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(apk.getPath(), shown.getStringExtra("list"));
    }
}
