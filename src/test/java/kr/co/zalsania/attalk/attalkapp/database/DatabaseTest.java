package kr.co.zalsania.attalk.attalkapp.database;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.zalsania.attalk.base.database.DatabaseReset;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    private Database app;
    private kr.co.zalsania.attalk.base.database.Database base;

    @Before
    public void setUp() throws Exception {
        DatabaseReset.loginAs("me");
        app = Database.instance(RuntimeEnvironment.getApplication());
        base = kr.co.zalsania.attalk.base.database.Database.instance();
    }

    @Test
    public void alarmsGoThroughTheAppDatabase() {
        base.insertAlarm("a1", "me", "관리자", "20240301090000000", "공지<br>제목", "첫 줄<br>둘째 줄", "<S_INFO>x</S_INFO>http://127.0.0.1/n");
        assertEquals(Arrays.asList("a1", "me", "관리자", "20240301090000000", "공지\n제목", "첫 줄\n둘째 줄", "http://127.0.0.1/n", "N"),
                base.selectAlarm("a1").get(0));
        assertEquals(1, base.selectAlarmInfo("a1", "관리자"));
        assertEquals(1, base.selectUnreadAlarmCount());
        assertEquals("20240301090000000", base.GetLastNotiDate());
        base.deleteAlarmUnderDate("20240302");
        assertEquals(0, base.selectUnreadAlarmCount());
    }

    @Test
    public void appTablesShareTheSchema() {
        app.insertFavorite("u1", "p1", "김", "김 과장", "0", "1");
        assertEquals(1, app.selectFavorite("u1"));
        app.insertOnetouchShortNumber("1", "010-1234-5678", "김");
        assertEquals("01012345678", app.selectOnetouchShortNumberAndDialNumber("1").get(0).get(1));
        app.updateConfig("lock_interval", "5");
        assertEquals("5", base.selectConfig("lock_interval"));
    }
}
