package kr.co.zalsania.attalk.attalkapp.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.widget.RadioButton;
import android.widget.ToggleButton;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.zalsania.attalk.attalkapp.R;
import kr.co.zalsania.attalk.attalkapp.database.Database;
import kr.co.zalsania.attalk.base.database.DatabaseReset;
import kr.co.zalsania.attalk.resource.ResourceDefine;

@RunWith(RobolectricTestRunner.class)
public class ConfigScreensTest {
    private Database db;

    @Before
    public void setUp() throws Exception {
        DatabaseReset.loginAs("me");
        db = Database.instance(RuntimeEnvironment.getApplication());
        ResourceDefine.setContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        ResourceDefine.CHAT_TEXT_SIZE = 2;
    }

    @Test
    public void chosenTextSizeIsReadBackByTheChatScreens() {
        ConfigTextSize a = Robolectric.buildActivity(ConfigTextSize.class).setup().get();
        a.findViewById(R.id.textsize_btn_large).performClick();
        a.findViewById(R.id.saveTextSize).performClick();
        assertTrue(a.isFinishing());
        ResourceDefine.CHAT_TEXT_SIZE = 2;
        assertEquals(3, ResourceDefine.getTextSize());
        ConfigTextSize b = Robolectric.buildActivity(ConfigTextSize.class).setup().get();
        assertTrue(((RadioButton) b.findViewById(R.id.textsize_btn_large)).isChecked());
    }

    @Test
    public void logFileSwitchFollowsWhatTheLoggersReadAndMailsTheLogs() throws Exception {
        db.updateConfig("FileLogWrite", "N");
        RuntimeEnvironment.getApplication().getSharedPreferences("talkConfig", 0).edit().putString("fileLog", "Y").commit();
        File smv = new File(Environment.getExternalStorageDirectory(), "smv");
        smv.mkdirs();
        new File(smv, "UI_0.log").createNewFile();
        new File(smv, "UI_0.log.lck").createNewFile();

        org.robolectric.shadows.ShadowEnvironment.addExternalDir("storage");
        ConfigLogFile a = Robolectric.buildActivity(ConfigLogFile.class).setup().get();
        ToggleButton toggle = a.findViewById(R.id.config_filelog_toggle);
        assertTrue(toggle.isChecked());

        ComponentName mail = new ComponentName("mail.app", "mail.app.Compose");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addAction(Intent.ACTION_SEND_MULTIPLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mailto");
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(mail, filter);
        a.findViewById(R.id.config_filelog_email_send).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent mailIntent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> files = mailIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertTrue(files.toString().contains("/smv/UI_0.log"));
        assertTrue(!files.toString().contains(".lck"));

        a.findViewById(R.id.config_filelog_layout).performClick();
        assertEquals("N", db.selectConfig("FileLogWrite"));
        assertEquals("N", RuntimeEnvironment.getApplication().getSharedPreferences("talkConfig", 0).getString("fileLog", ""));
        assertTrue(!new File(smv, "UI_0.log").exists());
    }
}
