package kr.co.zalsania.attalk.attalkapp.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import kr.co.zalsania.attalk.attalkapp.R;
import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.database.DatabaseReset;
import kr.co.zalsania.attalk.resource.ResourceDefine;
import kr.co.zalsania.attalk.service.badge.AtTalkNotificationManager;

/** The notification rows of the talk app's settings tab (ConfigView). */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsTest {
    private final int company = BaseDefine.SET_COMPANY;
    private Application app;
    private ConfigView config;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DatabaseReset.loginAs("me");
        ResourceDefine.setContext(app);
        BaseDefine.SET_COMPANY = BaseDefine.HIT;
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        config = new ConfigView();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, config).commitNow();
    }

    @After
    public void tearDown() {
        BaseDefine.SET_COMPANY = company;
        ConfigView.configViewInstance = null;
    }

    private int row(String key) {
        for (int i = 0; i < config.itemList.getCount(); i++)
            if (config.itemList.getItem(i).key.equals(key)) return i;
        throw new AssertionError("no row " + key);
    }

    private ToggleButton toggle(String key) {
        return config.itemList.getView(row(key), null, config.list).findViewById(R.id.tb_register);
    }

    @Test
    public void chosenContentTypeIsStoredAndShown() {
        assertEquals(app.getString(R.string.config_notification_type_message), config.itemList.getItem(row("notification_type")).value);
        int pos = row("notification_type");
        config.list.performItemClick(null, pos, pos);
        ShadowDialog.getLatestDialog().findViewById(R.id.subject).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();
        assertEquals("Subject", AtTalkNotificationManager.GetNotificationType());
        assertEquals(app.getString(R.string.config_notification_type_subject), config.itemList.getItem(row("notification_type")).value);
    }

    @Test
    public void kindSwitchesFollowTheMasterSwitch() {
        toggle("notification_title").performClick();
        assertFalse(AtTalkNotificationManager.UseNotification(null));
        assertFalse(AtTalkNotificationManager.UseNotification("TALK"));
        assertFalse(toggle("notification_talk").isEnabled());

        toggle("notification_title").performClick();
        ToggleButton talk = toggle("notification_talk");
        assertTrue(talk.isEnabled());
        assertTrue(talk.isChecked());
        talk.performClick();
        assertFalse(AtTalkNotificationManager.UseNotification("TALK"));
        assertTrue(AtTalkNotificationManager.UseNotification(null));
        assertFalse(toggle("notification_talk").isChecked());
        assertEquals(View.VISIBLE, toggle("notification_talk").getVisibility());
    }
}
