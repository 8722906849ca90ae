package kr.co.zalsania.attalk.attalkapp.util;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.zalsania.attalk.attalkapp.database.Database;
import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.database.DatabaseReset;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimerRestTest {
    private final int company = BaseDefine.SET_COMPANY;

    @After
    public void tearDown() {
        BaseDefine.SET_COMPANY = company;
    }

    private int timeoutsAfterLoginMinutesAgo(int minutes) {
        String login = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis() - minutes * 60000L));
        Database.instance(RuntimeEnvironment.getApplication()).updateConfig("Login_date", login);
        new TimerRest(60000, 1000).onTick(0);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        int n = 0;
        for (Intent i : sent)
            if (BaseDefine.AM_USERINTERACTION_TIMEOUT.equals(i.getAction())) n++;
        return n;
    }

    @Test
    public void lockIsAskedForOnlyOnceTheIntervalHasPassed() throws Exception {
        DatabaseReset.loginAs("me");
        BaseDefine.SET_COMPANY = BaseDefine.IBK;
        Database.instance(RuntimeEnvironment.getApplication()).updateConfig("lock_interval", "60");
        assertEquals(0, timeoutsAfterLoginMinutesAgo(30));
        assertEquals(1, timeoutsAfterLoginMinutesAgo(90));
        // Without a stored interval the default of 30 minutes applies.
        Database.instance(RuntimeEnvironment.getApplication()).updateConfig("lock_interval", "");
        assertEquals(2, timeoutsAfterLoginMinutesAgo(45));
    }
}
