package kr.co.zalsania.atsmart.basic.subview;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import kr.co.zalsania.atsmart.basic.R;
import kr.co.zalsania.atsmart.basic.preference.ChatDatabase;
import kr.co.zalsania.attalk.attalkapp.database.Database;
import kr.co.zalsania.attalk.base.database.DatabaseReset;
import kr.co.zalsania.attalk.user.PeopleHost;

@RunWith(RobolectricTestRunner.class)
public class ConfigRestoreDataTest {

    /** A backup of rooms, chats, notes and alarms, the data deleted, then a restore brings them back. */
    @Test
    public void backupThenRestoreBringsTheDeletedDataBack() throws Exception {
        DatabaseReset.loginAs("tester1");
        Application app = RuntimeEnvironment.getApplication();
        Database db = Database.instance(app);
        db.insertChatRoomInfo("ROOM_1", "tester1,tester2", "김민수,이서연", "20261217100000000", "안녕하세요");
        db.insertChatContent("C1", "ROOM_1", "tester2", "이서연", "", "20261217100000000", "안녕하세요", true, false, "", "");
        db.insertMessage("M1", "tester2", "이서연", "개발팀", "회의 안내", "3시에 회의합니다", "", "tester1", "", false, "20261217090000", false);
        db.insertAlarm("A1", "tester1", "결재", "20261217080000", "결재 요청", "휴가 신청서", "");
        ConfigRestoreData screen = Robolectric.buildActivity(ConfigRestoreData.class).setup().get();

        answer(screen, R.id.config_restore_backup_btn);
        assertEquals("1", ((TextView) screen.findViewById(R.id.config_backup_room_info_value)).getText().toString());
        ChatDatabase.getInstance(app).deleteAllData();
        assertEquals(0, db.selectChatContent(null).size());

        answer(screen, R.id.config_restore_btn);
        assertEquals("김민수,이서연", db.<String>selectChatRoomInfo("ROOM_1").get(0).get(2));
        assertEquals("안녕하세요", db.selectChatContent("ROOM_1").get(0).get(6));
        assertEquals("회의 안내", db.selectMessageData("M1").get(0).get(5));
        assertEquals("휴가 신청서", db.selectAlarm("A1").get(0).get(5));
    }

    /** A restore with no backup file leaves the data there is. */
    @Test
    public void restoreWithoutABackupKeepsTheData() throws Exception {
        DatabaseReset.loginAs("tester1");
        Database db = Database.instance(RuntimeEnvironment.getApplication());
        db.insertChatRoomInfo("ROOM_1", "tester1,tester2", "김민수,이서연", "20261217100000000", "안녕하세요");
        ConfigRestoreData screen = Robolectric.buildActivity(ConfigRestoreData.class).setup().get();

        answer(screen, R.id.config_restore_btn);
        assertEquals(1, db.selectChatRoomInfo("ROOM_1").size());
    }

    /** Presses the button, answers OK and waits until the screen leaves its progress. */
    private static void answer(ConfigRestoreData screen, int button) throws Exception {
        screen.findViewById(button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PeopleHost.await(() -> screen.defaultLayout.getVisibility() == View.VISIBLE && screen.backupTask == null && screen.restoreTask == null);
    }
}
