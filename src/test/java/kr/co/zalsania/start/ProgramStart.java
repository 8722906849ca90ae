package kr.co.zalsania.start;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start in its host: starts the server stand-in (stubs/server) on 127.0.0.1, launches the manifest's MAIN/LAUNCHER activity in Robolectric, follows the
 * intents each screen fires, and writes a PNG of every screen shown to target/screens/. A screen started for a
 * result is answered as a user who accepts it would (RESULT_OK), and the screen that asked is shown again.
 * Run: mvn -B test -Dtest=ProgramStart (README). Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramStart {

    @Test
    public void start() throws Exception {
        StubServer.shared();
        File out = new File("target/screens");
        out.mkdirs();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        Activity current = show(launch.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name), out, 1);
        for (int n = 2; n <= 12; n++) {
            ShadowActivity.IntentForResult next = shadowOf(current).getNextStartedActivityForResult();
            if (next == null) {
                break;
            }
            Activity a = show(next.intent, out, n);
            if (next.requestCode >= 0) {
                // a screen started for a result: the user accepts it, and the screen that asked goes on
                shadowOf(current).receiveResult(next.intent, Activity.RESULT_OK, null);
                ShadowLooper.idleMainLooper();
                shot(current, new File(out, ++n + "-" + current.getClass().getSimpleName() + ".png"));
            } else {
                current = a;
            }
        }
    }

    private static Activity show(Intent next, File out, int n) throws Exception {
        System.out.println("start: " + next);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(cls, next).setup().get();
        ShadowLooper.idleMainLooper();
        shot(a, new File(out, n + "-" + cls.getSimpleName() + ".png"));
        return a;
    }

    private static void shot(Activity a, File f) throws Exception {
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
