package kr.co.zalsania.attalk.service.badge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.base.database.DatabaseReset;
import kr.co.zalsania.attalk.resource.ResourceDefine;
import kr.co.zalsania.attalk.service.MessageDefine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BadgeManagerTest {

    @Test
    public void alarmBadgeAddsUpAndMessageBadgeIsCountedFromTheDatabase() throws Exception {
        DatabaseReset.loginAs("me");
        Database.instance().insertMessage("m1", "u1", "김", "개발", "제목", "내용", "", "me", "", false, "20240101120000", false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BadgeManager badge = new BadgeManager(activity);
        final int[] last = new int[2];
        badge.setListener((id, count) -> { last[0] = id; last[1] = count; });

        badge.handler.handleMessage(badge.handler.obtainMessage(MessageDefine.MSG_BADGE_RESET, ResourceDefine.TAB_ALARM, 1));
        badge.handler.handleMessage(badge.handler.obtainMessage(MessageDefine.MSG_BADGE_RESET, ResourceDefine.TAB_ALARM, 1));
        assertEquals(2, badge.GetBadge(ResourceDefine.TAB_ALARM));

        badge.handler.handleMessage(badge.handler.obtainMessage(MessageDefine.MSG_BADGE_RESET, ResourceDefine.TAB_MESSAGE, 0));
        for (int i = 0; i < 100 && last[0] != ResourceDefine.TAB_MESSAGE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, last[1]);
        badge.close();
    }
}
