package kr.co.zalsania.atsmart.basic.processor;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.service.AtTalkService;
import kr.co.zalsania.attalk.service.MessageDefine;
import kr.co.zalsania.attalk.service.ServiceRun;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AtTalkServiceHitTest {

    @Test
    public void alarmListAskedAfterLoginIsStored() throws Exception {
        StubServer server = StubServer.shared();
        // an alarm waiting for the user (the main screen's logins acknowledge the data file's one)
        String code = "H" + System.nanoTime();
        server.alarm("tester1", code, "인사팀", "그룹웨어", "공지", "사내 공지사항을 확인하세요.", "", "20250102090000000");
        new AtTalkServiceHit(RuntimeEnvironment.getApplication());
        ServiceRun run = new ServiceRun("tester1", MessageDefine.MSG_LOGIN_COMPLETE);
        try {
            run.await(MessageDefine.MSG_LOGIN_COMPLETE);
            run.until(() -> !Database.instance().selectAlarm(code).isEmpty());
            ArrayList<ArrayList<String>> alarm = Database.instance().selectAlarm(code);
            assertEquals(1, alarm.size());
            assertEquals("공지", alarm.get(0).get(4));
        } finally {
            run.controller.destroy();
            AtTalkService.customProtocol = null;
            // the alarm is acknowledged now: the next test gets the stand-in with its data afresh
            server.stop();
        }
    }
}
