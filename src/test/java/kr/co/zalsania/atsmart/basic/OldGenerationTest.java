package kr.co.zalsania.atsmart.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kr.co.zalsania.atsmart.basic.util.AvoidSmartManagerActivity;
import kr.co.zalsania.atsmart.basic.view.ZalsaniaPopupActivity;
import kr.co.zalsania.attalk.base.database.DatabaseReset;

/** The older generation's screens that need only its foundation. */
@RunWith(RobolectricTestRunner.class)
public class OldGenerationTest {

    @Before
    public void login() throws Exception {
        DatabaseReset.loginAs("tester1");
    }

    @Test
    public void popupShowsTheMessageAndClosesOnOk() {
        Intent intent = new Intent().putExtra("popup_msg", "서버 점검으로 잠시 후 다시 접속해 주세요.");
        ZalsaniaPopupActivity popup = Robolectric.buildActivity(ZalsaniaPopupActivity.class, intent).setup().get();
        assertEquals("서버 점검으로 잠시 후 다시 접속해 주세요.",
                ((TextView) popup.findViewById(R.id.tvUpdateMessage)).getText().toString());
        popup.onBackPressed();
        assertTrue(!popup.isFinishing());
        popup.findViewById(R.id.btnUpdateOk).performClick();
        assertTrue(popup.isFinishing());
    }

    @Test
    public void avoidSmartManagerScreenFinishesAtOnce() {
        AvoidSmartManagerActivity screen = Robolectric.buildActivity(AvoidSmartManagerActivity.class).setup().get();
        assertTrue(screen.isFinishing());
        assertTrue(shadowOf(screen).getNextStartedActivity() == null);
    }
}
