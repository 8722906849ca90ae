package kr.co.zalsania.attalk.attalkapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @Test
    public void manifestLauncherIsLaunchActivityWithPinnedResources() {
        Context ctx = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
        List<ResolveInfo> found = ctx.getPackageManager().queryIntentActivities(launch, 0);
        assertEquals(1, found.size());
        assertEquals(LaunchActivity.class.getName(), found.get(0).activityInfo.name);
        assertEquals("activity_link", ctx.getResources().getResourceEntryName(R.layout.activity_link));
        assertEquals("Theme.HitTalk",
                ctx.getResources().getResourceEntryName(kr.co.zalsania.atsmart.basic.R.style.Theme_HitTalk));
        assertEquals("filepaths", ctx.getResources().getResourceEntryName(kr.co.zalsania.attalk.resource.R.xml.filepaths));
    }

    @Test
    public void firesTheMainActivityIntentWithTheNotificationExtras() {
        Intent tapped = new Intent(Intent.ACTION_MAIN).putExtra("launch_type", 2).putExtra("key", "room1");
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, tapped).setup().get();
        Intent main = shadowOf(launch).getNextStartedActivity();
        assertEquals("kr.co.zalsania.atsmart.basic.MainActivity", main.getComponent().getClassName());
        assertEquals(2, main.getIntExtra("launch_type", -1));
        assertEquals("room1", main.getStringExtra("key"));
        assertTrue(launch.isFinishing());
    }
}
