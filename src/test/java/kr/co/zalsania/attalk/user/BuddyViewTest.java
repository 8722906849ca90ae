package kr.co.zalsania.attalk.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import kr.co.zalsania.atsmart.basic.fragments.OrgUserSearchActivityHit;
import kr.co.zalsania.attalk.resource.R;

import static org.robolectric.Shadows.shadowOf;

/** The buddy tab of the main screen against the server stand-in, as tester1 (stubs/server/data.txt). */
@RunWith(RobolectricTestRunner.class)
public class BuddyViewTest {
    private PeopleHost host;

    @Before
    public void setUp() throws Exception {
        host = new PeopleHost("tester1", "pw1111");
    }

    @After
    public void tearDown() {
        host.close();
    }

    private void name(String text) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.groupname)).setText(text);
        PeopleHost.dialogClick(R.id.dialog_yes);
    }

    /** A group line of the server's MyFolder answer (key, parent, 6, name, name). */
    private boolean folder(List<String> lines, String name) {
        return lines.stream().anyMatch(l -> l.startsWith("MyFolder\t") && l.endsWith("\t6\t" + name + "\t" + name));
    }

    @Test
    public void groupsAddedRenamedAndDeletedOnTheServer() throws Exception {
        BuddyView buddy = host.buddyTab(2);
        assertEquals(2, buddy.getListAdapter().getCount());
        // the main screen's menu button offers the tab's menu
        host.main.findViewById(kr.co.zalsania.attalk.attalkapp.R.id.normal_menu).performClick();
        host.menu("beginedit");
        PeopleHost.longClick(buddy.buddyList, "동료");
        host.menu("addtoppart");
        name("프로젝트");
        PeopleHost.longClick(buddy.buddyList, "프로젝트");
        host.menu("addsubpart");
        name("회의");
        PeopleHost.click(buddy.buddyList, "프로젝트");
        PeopleHost.longClick(buddy.buddyList, "회의");
        host.menu("rename");
        name("주간회의");
        assertTrue(PeopleHost.folders("tester1", l -> folder(l, "프로젝트") && folder(l, "주간회의") && folder(l, "동료")));

        PeopleHost.longClick(buddy.buddyList, "프로젝트");
        host.menu("delete");
        PeopleHost.dialogClick(R.id.dialog_yes);
        assertTrue(PeopleHost.folders("tester1", l -> !folder(l, "프로젝트") && !folder(l, "주간회의")));
        assertEquals(-1, PeopleHost.row(buddy.buddyList, "프로젝트"));
    }

    @Test
    public void userAddedFromSearchThenRemoved() throws Exception {
        BuddyView buddy = host.buddyTab(2);
        buddy.setEditMode(true);
        PeopleHost.longClick(buddy.buddyList, "영업");
        host.menu("adduser");
        ShadowActivity.IntentForResult pick = shadowOf(host.main).getNextStartedActivityForResult();
        OrgUserSearchActivityHit search = host.build(pick.intent, OrgUserSearchActivityHit.class);
        ((EditText) search.findViewById(R.id.searchview_search_input)).setText("정하늘");
        search.findViewById(R.id.btnSearch).performClick();
        ListView results = search.findViewById(R.id.searchview_SearchUserResult);
        PeopleHost.await(() -> results.getAdapter().getCount() == 1);
        results.performItemClick(null, 0, 0);
        search.findViewById(R.id.btnSearch).performClick();
        Intent picked = shadowOf(search).getResultIntent();
        assertEquals("jung", picked.getStringExtra("userIds"));
        assertEquals("4", picked.getStringExtra("key"));
        host.main.getActivityResultRegistry().dispatchResult(pick.requestCode, Activity.RESULT_OK, picked);
        assertTrue(PeopleHost.folders("tester1", l -> l.stream().anyMatch(f -> f.startsWith("MyFolder\tjung\t4\t"))));

        PeopleHost.longClick(buddy.buddyList, "정하늘");
        host.menu("delete");
        assertTrue(PeopleHost.folders("tester1", l -> l.stream().noneMatch(f -> f.startsWith("MyFolder\tjung\t"))));
        assertEquals(-1, PeopleHost.row(buddy.buddyList, "정하늘"));
    }
}
