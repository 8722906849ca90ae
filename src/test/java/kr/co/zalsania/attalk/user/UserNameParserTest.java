package kr.co.zalsania.attalk.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.base.database.DatabaseReset;

/** The '#'-separated user record the server sends (name#position#part#phone#fmc#mobile#email#...). */
@RunWith(RobolectricTestRunner.class)
public class UserNameParserTest {
    private static final String INFO = "이서연#사원#개발1팀#02-1234-1002##010-1111-1002#tester2@example.com##0#0#화면 개발#V#2025-01-02/2025-01-05";

    @Before
    public void setUp() throws Exception {
        DatabaseReset.loginAs("tester1");
    }

    @Test
    public void profileRowsFollowTheProductSettings() {
        ArrayList<String[]> rows = UserNameParser.getInstance().parseInfo("tester2", INFO);
        // this product hides the e-mail in the profile and shows the job field (10)
        assertEquals(4, rows.size());
        assertArrayEquals(new String[] {"회사전화", "phone", "02-1234-1002"}, rows.get(0));
        assertArrayEquals(new String[] {"휴대전화", "mobile", "010-1111-1002"}, rows.get(1));
        assertArrayEquals(new String[] {"부서", "part", "개발1팀"}, rows.get(2));
        assertArrayEquals(new String[] {"담당업무", "business", "화면 개발"}, rows.get(3));
        assertEquals("", UserNameParser.getInstance().parseInfo("park", "박지훈#과장#개발2팀#1#2#3#4").get(3)[2]);
        assertEquals("이서연 사원", UserNameParser.getInstance().getNamePosition(INFO));
    }

    @Test
    public void statusesComeFromFields8And15And16WhenPresent() {
        assertArrayEquals(new int[] {0, 0, 0}, UserNameParser.getInstance().getMobilePstnFmcStatus(INFO));
        assertArrayEquals(new int[] {2, 1, 0}, UserNameParser.getInstance().getMobilePstnFmcStatus("a#b#c#d#e#f#g#h#2#9#10#11#12#13#14#1#"));
    }

    @Test
    public void workStatusUsesTheConfiguredFieldsAndList() {
        Database.instance().updateConfig("WORK_NAME_INDEX", "11");
        Database.instance().updateConfig("WORKTIME_NAME_INDEX", "12");
        Database.instance().updateConfig("WORK_LIST", "E:교육,V:휴가");
        assertEquals("25년 01월 02일 ~ 25년 01월 05일 휴가", UserNameParser.getInstance().getWorkStatusInfo(INFO.split("#")));
        assertNull(UserNameParser.getInstance().getWorkStatusInfo((INFO.replace("/2025-01-05", "")).split("#")));
    }
}
