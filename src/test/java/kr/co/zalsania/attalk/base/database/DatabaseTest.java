package kr.co.zalsania.attalk.base.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.zalsania.attalk.base.BaseDefine;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    private static final String D1 = "20240301090000000", D2 = "20240301100000000", D3 = "20240302090000000";
    private Database db;

    @Before
    public void setUp() throws Exception {
        DatabaseReset.loginAs("me");
        db = Database.instance();
    }

    private static List<String> column(ArrayList<ArrayList<String>> rows, int index) {
        List<String> values = new ArrayList<String>();
        for (ArrayList<String> row : rows)
            values.add(row.get(index));
        return values;
    }

    private static List<String> cells(ArrayList<String> row, int... indexes) {
        List<String> values = new ArrayList<String>();
        for (int index : indexes)
            values.add(row.get(index));
        return values;
    }

    @Test
    public void configKeysBelongToTheLoggedInUser() {
        assertEquals("", db.selectConfig("PIN_MAIN"));
        db.updateConfig("PIN_MAIN", "ON");
        db.updateConfig("PIN_MAIN", "OFF");
        assertEquals("OFF", db.selectConfig("PIN_MAIN"));
        BaseDefine.context.getSharedPreferences("LoginInfo", Activity.MODE_PRIVATE).edit().putString("MYID", "other").commit();
        assertEquals("", db.selectConfig("PIN_MAIN"));
        BaseDefine.context.getSharedPreferences("LoginInfo", Activity.MODE_PRIVATE).edit().putString("MYID", "me").commit();
        db.deleteConfig("PIN_MAIN");
        assertEquals("", db.selectConfig("PIN_MAIN"));
    }

    @Test
    public void chatRoomUsersNamesFlagsAndPins() {
        db.insertChatRoomInfo("GROUP_1", "me,u1", "나,김", D1, "새 대화방");
        db.insertChatRoomInfo("GROUP_1", "x", "y", D2, "again");
        ArrayList<ArrayList<Object>> objects = db.selectChatRoomInfo("GROUP_1");
        assertEquals(Arrays.asList("GROUP_1", "me,u1", "나,김", D1, "새 대화방", "Y", "N", "", "", "N", "-1"), objects.get(0));

        db.updateChatRoomUsers("GROUP_1", "me,u1,u2", "나,김,이", "Y");
        db.updateChatRoomNameInfo("GROUP_1", "공유 이름", 0);
        db.updateChatRoomNameInfo("GROUP_1", "내 이름", 1);
        ArrayList<ArrayList<String>> rows = db.selectChatRoomInfo("GROUP_1");
        assertEquals(Arrays.asList("me,u1,u2", "나,김,이", "Y", "공유 이름", "내 이름"), cells(rows.get(0), 1, 2, 6, 7, 8));
        assertEquals(0, db.selectChatRoomInfo(null, null, false).size());
        assertEquals(1, db.selectChatRoomInfo(null, "내 이름", true).size());

        // The server's channel list updates members and shared name of a stored room.
        db.insertChatRoomInfo("GROUP_1", "me,u3", "나,박", "서버 이름", 1);
        rows = db.selectChatRoomInfo("GROUP_1");
        assertEquals(Arrays.asList("me,u3", "나,박", "서버 이름", "내 이름"), cells(rows.get(0), 1, 2, 7, 8));

        db.updateChatRoomBookMark("GROUP_1", "Y");
        assertEquals("Y", db.SelectChatRoomBookMark("GROUP_1"));
        assertEquals(Arrays.asList("GROUP_1", "내 이름", "me,u3", "나,박", "Y"), db.SelectChatRoomsBookMark().get(0));
        assertEquals("-1", db.GetHighestFixIndex());
        db.updateChatRoomFixTop("GROUP_1", "2");
        assertEquals("2", db.GetHighestFixIndex());

        db.deleteChatRoomById("GROUP_1");
        assertFalse(db.isChatRoomExist("GROUP_1"));
    }

    @Test
    public void chatContentUnreadCountsReadMarksAndDeletes() {
        db.insertChatRoomInfo("R", "me,u1", "나,김", D1, "새 대화방");
        assertEquals("c1", db.insertChatContent("c1", "R", "u1", "김", "김", D1, "안녕", true, true, "KR", "+0900"));
        assertEquals("c1_1", db.insertChatContent("c1", "R", "u1", "김", "김", D2, "또", true, true, "KR", "+0900"));
        db.insertChatContent("c2", "R", "me", "나", "나", D3, "내 글", false, true, "KR", "+0900");
        assertEquals(Arrays.asList("c2", "c1_1", "c1"), column(db.selectChatContentOrder("R"), 0));
        assertEquals(Arrays.asList("c1_1", "c1"), column(db.selectChatContentOrder("R", D3), 0));

        // Only the others' chats after my read date are unread.
        assertEquals(2, db.selectUnreadChatContentCount("R"));
        assertEquals(2, db.selectUnreadChatContentAll());
        ArrayList<String> room = db.selectChatRoomInfo(null, null, true).get(0);
        assertEquals("2", room.get(room.size() - 1));
        db.readComplete("me", "R");
        db.readComplete("me", "R", D1);
        assertEquals(0, db.selectUnreadChatContentCount("R"));
        assertEquals(D3, db.getReadCompleteMap("R").get("me"));

        db.updateChatContentComplete("c2");
        assertEquals(Arrays.asList("Y", "KR/+0900"), cells(db.selectChatData("c2").get(0), 7, 8));
        db.deleteChatUnderDate(D2);
        assertEquals(2, db.selectChatContentCount("R"));
    }

    @Test
    public void notesInboxSentBoxReadAndCollect() {
        db.insertMessage("m1", "u1", "김", "개발", "제목", "내용", "", "me\\나", "", false, D1, false);
        db.insertMessage("m2", "me", "나", "개발", "보냄", "본문", "", "u1\\김/me\\나", "", true, D2, true);
        db.insertMessage("m3", "me", "나", "개발", "보냄", "본문", "", "u1\\김", "", true, D3, false);
        assertEquals(1, db.getUnreadMessageCount());
        assertEquals(Arrays.asList("m2", "m1"), column(db.selectMessage(true, "", 1, 20, true), 0));
        assertEquals(Arrays.asList("m2"), column(db.selectMessage(false, "", 2, 1, true), 0));
        assertEquals(Arrays.asList(1, 2), Arrays.asList(db.searchCount("본문")));
        assertEquals(1, db.selectMessageInfo("m1", "u1"));

        db.updateMessageRead("m1");
        assertEquals(0, db.getUnreadMessageCount());
        db.updateMessageReadAndCollect("m1");
        assertEquals("[COLOECT_UNREAD]", db.selectMessage(true, "", 1, 20, true).get(1).get(8));

        assertTrue(db.deleteAllMessage(true));
        assertEquals(0, db.selectMessage(false, "", 1, 20, true).size());
        assertEquals(Arrays.asList("m2", "m1"), column(db.selectMessage(true, "", 1, 20, true), 0));
    }

    @Test
    public void favouriteUsersAndRecentSearches() {
        db.insertFavoriteOrgUser("u1", "p1", "김", "과장", "김 과장", "0", "", "1");
        assertEquals(1, db.selectFavoriteOrgUserExist("u1"));
        db.deleteFavoriteOrgUser("u1");
        assertEquals(0, db.selectFavoriteOrgUserExist("u1"));

        db.updateRecentsKeyword("김");
        db.updateRecentsKeyword("이");
        db.updateRecentsKeyword("김");
        assertEquals(Arrays.asList("김", "이"), column(db.selectRecents(), 0));
        db.deleteRecentsByKeyword("김");
        assertEquals(Arrays.asList("이"), column(db.selectRecents(), 0));
        db.deleteRecentsAll();
        assertEquals(0, db.selectRecents().size());
    }
}
