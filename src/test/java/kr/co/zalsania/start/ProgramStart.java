package kr.co.zalsania.start;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import kr.co.zalsania.atsmart.basic.AccountViewHit;
import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.atsmart.basic.fragments.StonePassView;
import kr.co.zalsania.attalk.attalkapp.config.LockSetupTest;
import kr.co.zalsania.attalk.attalkapp.config.PinInputDialog;
import kr.co.zalsania.attalk.service.AtTalkService;
import kr.co.zalsania.attalk.service.push.AtTalkFirebaseMessagingService;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start in its host: starts the server stand-in (stubs/server) on 127.0.0.1, runs AtTalkService as the
 * system does (created, bound, its start command run when the program starts it), launches the manifest's
 * MAIN/LAUNCHER activity in Robolectric, follows the intents each screen fires, and writes a PNG of every screen shown
 * to target/screens/. A screen started for a result is answered as a user would: the login screen gets tester1/pw1111
 * and its login button, the one-time password screen the user's password (stubs/server/data.txt), any other screen
 * RESULT_OK; then the screen that asked is shown again.
 * Run: mvn -B test -Dtest=ProgramStart (README). Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramStart {
    private final File out = new File("target/screens");
    private Application app;
    private ServiceController<AtTalkService> service;
    private int n = 0;

    @Test
    public void start() throws Exception {
        StubServer.shared();
        out.mkdirs();
        app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(AtTalkService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AtTalkService.class), service.get().onBind(null));
        service.create();
        // Google's servers (the host's part) hand the app its push token
        Robolectric.buildService(AtTalkFirebaseMessagingService.class).create().get().onNewToken("host-push-token");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        Activity current = show(launch.setClassName(app, found.get(0).activityInfo.name));
        for (ShadowActivity.IntentForResult next; (next = shadowOf(current).getNextStartedActivityForResult()) != null; ) {
            Activity a = show(next.intent);
            if (a instanceof PinInputDialog) {
                // the login opens the app lock's PIN registration: the user types a PIN twice, the server takes it
                waitFor(() -> service.get().isLoginComplete);
                LockSetupTest.type(a, "1234");
                LockSetupTest.type(a, "1234");
                waitFor(a::isFinishing);
                shot(a, "typed");
                continue;
            }
            if (next.requestCode < 0) {
                current = a;
                continue;
            }
            answer(current, a, next.intent);
        }
        waitFor(() -> service.get().isLoginComplete);
        for (int i = 0; i < 30; i++) {
            // the tabs fill from the server's answers
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        shot(current, "logged-in");
    }

    /** The user answers a screen started for a result; the screen that asked gets the result and is shown again. */
    private void answer(Activity asker, Activity a, Intent intent) throws Exception {
        if (a instanceof AccountViewHit) {
            ((TextView) a.findViewById(R.id.idInput)).setText("tester1");
            ((TextView) a.findViewById(R.id.passwordInput)).setText("pw1111");
            shot(a, "typed");
            a.findViewById(R.id.login).performClick();
            waitFor(() -> a.isFinishing() || shadowOf(a).peekNextStartedActivityForResult() != null);
            ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
            if (next != null) {
                answer(a, show(next.intent), next.intent);
                waitFor(a::isFinishing); // after the one-time password the login runs again
            }
        } else if (a instanceof StonePassView) {
            ((TextView) a.findViewById(R.id.otpInput)).setText("123456");
            shot(a, "typed");
            a.findViewById(R.id.login).performClick();
            waitFor(a::isFinishing);
        }
        boolean answered = a.isFinishing();
        shadowOf(asker).receiveResult(intent, answered ? shadowOf(a).getResultCode() : Activity.RESULT_OK, answered ? shadowOf(a).getResultIntent() : null);
        ShadowLooper.idleMainLooper();
        shot(asker, "again");
    }

    private Activity show(Intent next) throws Exception {
        System.out.println("start: " + next);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(cls, next).setup().get();
        ShadowLooper.idleMainLooper();
        if (shadowOf(app).getNextStartedService() != null) {
            service.startCommand(0, 1);
        }
        shot(a, "");
        return a;
    }

    /** Runs the main looper until the condition holds or 10 s pass: socket and HTTP answers arrive on other threads. */
    private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
    }

    private void shot(Activity a, String what) throws Exception {
        File f = new File(out, ++n + "-" + a.getClass().getSimpleName() + (what.isEmpty() ? "" : "-" + what) + ".png");
        View v = a.getWindow().getDecorView();
        int w = v.getWidth() > 0 ? v.getWidth() : 480, h = v.getHeight() > 0 ? v.getHeight() : 800;
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("screen: " + f);
    }
}
