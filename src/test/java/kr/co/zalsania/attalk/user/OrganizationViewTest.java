package kr.co.zalsania.attalk.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.viewpager2.widget.ViewPager2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import kr.co.zalsania.atsmart.basic.fragments.TalkWindowHit;
import kr.co.zalsania.attalk.resource.R;

/** The organisation tab of the main screen against the server stand-in, as tester1. */
@RunWith(RobolectricTestRunner.class)
public class OrganizationViewTest {
    private PeopleHost host;

    @Before
    public void setUp() throws Exception {
        host = new PeopleHost("tester1", "pw1111");
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void partsOpenToUsersWhoseTalkIsConfirmedFirst() throws Exception {
        host.startMain();
        ((ViewPager2) host.main.findViewById(kr.co.zalsania.atsmart.basic.R.id.viewpager)).setCurrentItem(1, false);
        ShadowLooper.idleMainLooper();
        PeopleHost.await(() -> OrganizationView.organizationViewInstance != null && OrganizationView.organizationViewInstance.listAdapter != null
                && OrganizationView.organizationViewInstance.listAdapter.getCount() >= 2);
        OrganizationView org = OrganizationView.organizationViewInstance;
        ListView tree = org.organizationList;
        PeopleHost.click(tree, "연구소");
        PeopleHost.await(() -> PeopleHost.row(tree, "개발1팀") >= 0);
        PeopleHost.click(tree, "개발1팀");
        PeopleHost.await(() -> PeopleHost.row(tree, "이서연") >= 0);
        assertTrue(PeopleHost.row(tree, "김민수") > PeopleHost.row(tree, "개발1팀"));
        assertTrue(PeopleHost.row(tree, "개발2팀") > PeopleHost.row(tree, "이서연"));

        PeopleHost.longClick(tree, "이서연");
        assertEquals(View.VISIBLE, org.view.findViewById(R.id.action_button).getVisibility());
        org.view.findViewById(R.id.btn_call).performClick();
        PeopleHost.await(() -> shadowOf(host.app).peekNextStartedActivity() != null);
        Intent dial = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02-1234-1002", dial.getDataString());
        org.view.findViewById(R.id.btn_talk).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(null, shadowOf(host.main).getNextStartedActivity());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent talk = shadowOf(host.main).getNextStartedActivity();
        assertEquals(TalkWindowHit.class.getName(), talk.getComponent().getClassName());
        assertEquals("tester1_tester2", talk.getStringExtra("roomId"));
    }
}
