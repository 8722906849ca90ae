package kr.co.zalsania.attalk.attalkapp.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import kr.co.zalsania.atsmart.basic.AccountViewHit;
import kr.co.zalsania.atsmart.basic.MainActivity;
import kr.co.zalsania.atsmart.basic.fragments.ConfigViewHit;
import kr.co.zalsania.attalk.attalkapp.LaunchActivity;
import kr.co.zalsania.attalk.attalkapp.R;
import kr.co.zalsania.attalk.attalkapp.database.Database;
import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.database.DatabaseReset;
import kr.co.zalsania.attalk.user.PeopleHost;

/** The settings tab of the main screen, reached from the program's start with a stored login. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {
    private Application app;
    private MainActivity main;
    private ConfigView config;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DatabaseReset.loginAs("user01");
        PeopleHost.grantPermissions(app);
        BaseDefine.putIntSharePref(app, "PREF_PERSONAL_AGREE_INDEX", 1);
        BaseDefine.putEncodedPerference("LoginInfo", "id", "user01");
        BaseDefine.putEncodedPerference("LoginInfo", "password", "pw01");
        BaseDefine.putEncodedPerference("LoginInfo", "NameId", "user01");
        BaseDefine.setMyId("user01");

        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(launch).getNextStartedActivity()).setup().get();
        ((ViewPager2) main.findViewById(kr.co.zalsania.atsmart.basic.R.id.viewpager)).setCurrentItem(4, false);
        shadowOf(Looper.getMainLooper()).idle();
        config = ConfigView.configViewInstance;
    }

    private int row(String key) {
        for (int i = 0; i < config.itemList.getCount(); i++)
            if (config.itemList.getItem(i).key.equals(key)) return i;
        throw new AssertionError("no row " + key);
    }

    private void click(String key) {
        int pos = row(key);
        config.list.performItemClick(config.list.getAdapter().getView(pos, null, config.list), pos, pos);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String nextScreen() {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void eachRowOpensItsScreen() {
        assertTrue(config instanceof ConfigViewHit);
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < config.itemList.getCount(); i++) keys.add(config.itemList.getItem(i).key);
        assertTrue(keys.toString(), keys.containsAll(java.util.Arrays.asList("account", "password", "jobinfo", "lock", "personal", "writeLog", "auto_delete_talk")));

        click("lock");
        assertEquals(PinDialog.class.getName(), nextScreen());
        click("password");
        assertEquals(ConfigPassword.class.getName(), nextScreen());
        click("jobinfo");
        assertEquals(ConfigJobInfoSetting.class.getName(), nextScreen());
        click("personal");
        assertEquals(ConfigPersonal.class.getName(), nextScreen());
        click("writeLog");
        assertEquals(ConfigLogFile.class.getName(), nextScreen());
    }

    @Test
    public void autoDeleteChoiceIsStoredUnderItsKeyAndShownBack() {
        assertEquals(app.getString(kr.co.zalsania.attalk.resource.R.string._7day), config.itemList.getItem(row("auto_delete_talk")).value);
        click("auto_delete_talk");
        ShadowDialog.getLatestDialog().findViewById(R.id._30day).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();
        assertEquals("30", Database.instance(app).selectConfig("auto_delete_talk"));
        assertEquals(app.getString(kr.co.zalsania.attalk.resource.R.string._30day), config.itemList.getItem(row("auto_delete_talk")).value);
    }

    @Test
    public void logoutFromTheAccountRowClearsTheLoginAndEndsTheApp() {
        click("account");
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AccountViewHit.class.getName(), next.intent.getComponent().getClassName());
        assertTrue(next.intent.getBooleanExtra("logout", false));
        AccountViewHit account = Robolectric.buildActivity(AccountViewHit.class, next.intent).setup().get();
        account.findViewById(kr.co.zalsania.atsmart.basic.R.id.login).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(account).getResultCode());
        assertEquals("", BaseDefine.getMyId());

        shadowOf(main).receiveResult(next.intent, Activity.RESULT_OK, shadowOf(account).getResultIntent());
        assertEquals("", Database.instance(app).selectConfig("USERID"));
        assertTrue(main.isFinishing());
    }
}
