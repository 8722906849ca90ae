package kr.co.zalsania.atsmart.basic.fragments;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.zalsania.atsmart.basic.MainScreenRun;
import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.resource.ResourceDefine;
import kr.co.zalsania.attalk.service.MessageDefine;
import kr.co.zalsania.attalk.service.binder.ServiceBinder;
import stubserver.StubServer;

/** The tab badges of the Hit main screen. */
@RunWith(RobolectricTestRunner.class)
public class BadgeManagerHitTest {

    @Test
    public void alarmsFromTheServerAreStoredAndCountedOnTheAlarmTab() throws Exception {
        // one raised while the user is offline comes with the list the app asks for after login
        String waiting = "A" + System.nanoTime(), live = waiting + "L";
        StubServer server = StubServer.shared();
        server.dropConnections();
        server.alarm("tester1", waiting, "인사팀", "그룹웨어", "공지", "사내 공지사항을 확인하세요.", "", "20250102090000000");
        MainScreenRun run = new MainScreenRun(null);
        try {
            TextView alarm = run.main.findViewById(R.id.tab_notify_badge);
            MainScreenRun.until(() -> !Database.instance().selectAlarm(waiting).isEmpty() && alarm.getVisibility() == View.VISIBLE);
            assertEquals("사내 공지사항을 확인하세요.", Database.instance().selectAlarm(waiting).get(0).get(5));
            int shown = Integer.parseInt(alarm.getText().toString());

            // one raised while the user is online comes at once
            run.server.alarm("tester1", live, "총무팀", "전자결재", "결재 요청", "휴가 신청서를 확인하세요.", "http://127.0.0.1:8801/approval/100", "20250103090000000");
            MainScreenRun.until(() -> alarm.getText().toString().equals(String.valueOf(shown + 1)));
            assertEquals("http://127.0.0.1:8801/approval/100", Database.instance().selectAlarm(live).get(0).get(6));
        } finally {
            run.close();
        }
    }

    @Test
    public void talkTabShowsTheUnreadChatsAndHidesAtZero() throws Exception {
        MainScreenRun run = new MainScreenRun(null);
        try {
            TextView talk = run.main.findViewById(R.id.tab_talk_badge);
            Database.instance().insertChatRoomInfo("tester1_tester2", "tester1,tester2", "김민수,이서연", "20250103090000000", "두 번째");
            Database.instance().insertChatContent("C1", "tester1_tester2", "tester2", "이서연", "", "20250103085900000", "첫 번째", true, false, "", "");
            Database.instance().insertChatContent("C2", "tester1_tester2", "tester2", "이서연", "", "20250103090000000", "두 번째", true, false, "", "");
            // what the service sends when a chat arrives
            ServiceBinder.sendMessageToViews(MessageDefine.MSG_BADGE_RESET, null, ResourceDefine.TAB_TALK, 1);
            MainScreenRun.until(() -> talk.getVisibility() == View.VISIBLE);
            assertEquals("2", talk.getText().toString());

            Database.instance().readComplete("tester1", "tester1_tester2");
            ServiceBinder.sendMessageToViews(MessageDefine.MSG_BADGE_RESET, null, ResourceDefine.TAB_TALK, 0);
            MainScreenRun.until(() -> talk.getVisibility() == View.INVISIBLE);
        } finally {
            run.close();
        }
    }
}
