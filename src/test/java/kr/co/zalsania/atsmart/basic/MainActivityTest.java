package kr.co.zalsania.atsmart.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.viewpager2.widget.ViewPager2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import kr.co.zalsania.attalk.attalkapp.LaunchActivity;
import kr.co.zalsania.attalk.attalkapp.config.PersonalView;
import kr.co.zalsania.attalk.attalkapp.permissionView.PermissionsView;
import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.service.AtTalkService;

/** The program's start, from LaunchActivity: permissions, consent, login and the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        BaseDefine.context = app;
    }

    @After
    public void tearDown() {
        AtTalkService.customProtocol = null; // the main screen's Hit plug-in holds this test's context
    }

    private void grantPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.DISABLE_KEYGUARD,
                Manifest.permission.WAKE_LOCK, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CHANGE_NETWORK_STATE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.POST_NOTIFICATIONS);
    }

    /** Starts the launcher the way the system does and builds the main screen it hands on to. */
    private MainActivity start() {
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent main = shadowOf(launch).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    private Intent nextForResult(Activity a, Class<?> expected) {
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertNotNull(next);
        assertEquals(expected.getName(), next.intent.getComponent().getClassName());
        return next.intent;
    }

    @Test
    public void firstStartAsksPermissionsThenConsentThenShowsLogin() {
        MainActivity main = start();
        Intent permissions = nextForResult(main, PermissionsView.class);
        grantPermissions();
        shadowOf(main).receiveResult(permissions, Activity.RESULT_OK, null);

        Intent consent = nextForResult(main, PersonalView.class);
        PersonalView personal = Robolectric.buildActivity(PersonalView.class, consent).setup().get();
        personal.findViewById(kr.co.zalsania.attalk.attalkapp.R.id.personal_agree).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(personal).getResultCode());
        shadowOf(main).receiveResult(consent, Activity.RESULT_OK, null);

        Intent login = nextForResult(main, AccountViewHit.class);
        AccountViewHit account = Robolectric.buildActivity(AccountViewHit.class, login).setup().get();
        assertNotNull(account.findViewById(R.id.idInput));
        assertEquals(1, BaseDefine.getPersonInfoAgree(app));
    }

    @Test
    public void restartWithStoredLoginGoesStraightToMainScreen() {
        grantPermissions();
        BaseDefine.putIntSharePref(app, "PREF_PERSONAL_AGREE_INDEX", 1);
        // stored as AccountView stores a login the server accepted
        BaseDefine.putEncodedPerference("LoginInfo", "id", "user01");
        BaseDefine.putEncodedPerference("LoginInfo", "password", "pw01");
        BaseDefine.setMyId("user01");

        MainActivity main = start();
        assertNull(shadowOf(main).getNextStartedActivity());
        ViewPager2 pager = main.findViewById(R.id.viewpager);
        assertEquals(5, pager.getAdapter().getItemCount());
        assertEquals(5, ((ViewGroup) main.findViewById(R.id.main_tab_layout)).getChildCount());
        assertNotNull(main.findViewById(R.id.tab_talk_badge));
        assertNotNull(main.findViewById(R.id.tab_notify_badge));
    }
}
