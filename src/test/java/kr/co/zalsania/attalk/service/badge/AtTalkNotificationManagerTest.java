package kr.co.zalsania.attalk.service.badge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import kr.co.zalsania.attalk.base.BaseDefine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AtTalkNotificationManagerTest {

    @Test
    public void masterSwitchOffTurnsEveryCategoryOffAndOnLeavesEachItsOwnSetting() {
        BaseDefine.context = RuntimeEnvironment.getApplication();
        assertTrue(AtTalkNotificationManager.UseNotification("TALK"));
        assertEquals("All", AtTalkNotificationManager.GetNotificationType());

        AtTalkNotificationManager.SetUseNotification("MESSAGE", false);
        AtTalkNotificationManager.SetUseNotification(null, false);
        assertFalse(AtTalkNotificationManager.UseNotification("TALK"));

        AtTalkNotificationManager.SetUseNotification(null, true);
        assertTrue(AtTalkNotificationManager.UseNotification("TALK"));
        assertFalse(AtTalkNotificationManager.UseNotification("MESSAGE"));
    }
}
