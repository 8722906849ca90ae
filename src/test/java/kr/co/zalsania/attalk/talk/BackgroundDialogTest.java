package kr.co.zalsania.attalk.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;

import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.base.database.DatabaseReset;
import kr.co.zalsania.attalk.resource.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackgroundDialogTest {

    @Test
    public void colourSavedForOneRoomThenForEveryRoom() throws Exception {
        DatabaseReset.loginAs("me");
        Database.instance().insertChatRoomInfo("GROUP_1", "me,u2", "나,김대리", "20240301090000000", "안녕");
        Database.instance().insertChatRoomInfo("GROUP_2", "me,u3", "나,이과장", "20240301090000000", "안녕");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BackgroundDialog.class).putExtra("ROOMID", "GROUP_1");

        BackgroundDialog dialog = Robolectric.buildActivity(BackgroundDialog.class, intent).setup().get();
        dialog.findViewById(R.id.background_color3).performClick();
        dialog.findViewById(R.id.background_btn_individual_save).performClick();
        assertTrue(dialog.isFinishing());
        assertEquals(Color.parseColor("#BDBDBD"), TalkInfoUtil.getTalkBackgroundColor("GROUP_1"));
        assertEquals(Color.WHITE, TalkInfoUtil.getTalkBackgroundColor("GROUP_2"));

        dialog = Robolectric.buildActivity(BackgroundDialog.class, intent).setup().get();
        dialog.findViewById(R.id.background_color5).performClick();
        dialog.findViewById(R.id.background_btn_save).performClick();
        assertEquals(Color.parseColor("#FFE0B2"), TalkInfoUtil.getTalkBackgroundColor("GROUP_2"));
        assertEquals(Color.parseColor("#BDBDBD"), TalkInfoUtil.getTalkBackgroundColor("GROUP_1"));
    }
}
