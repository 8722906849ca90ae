package kr.co.zalsania.attalk.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import kr.co.zalsania.attalk.resource.R;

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
        BuddyView buddy = host.buddyTab();
        assertEquals(2, buddy.getListAdapter().getCount());
        buddy.setEditMode(true);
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
        List<String> lines = PeopleHost.ask("tester1", "MyFolderRequest\ttester1", "MyFolderEnd");
        assertTrue(folder(lines, "프로젝트") && folder(lines, "주간회의") && folder(lines, "동료"));

        PeopleHost.longClick(buddy.buddyList, "프로젝트");
        host.menu("delete");
        PeopleHost.dialogClick(R.id.dialog_yes);
        lines = PeopleHost.ask("tester1", "MyFolderRequest\ttester1", "MyFolderEnd");
        assertFalse(folder(lines, "프로젝트") || folder(lines, "주간회의"));
        assertEquals(-1, PeopleHost.row(buddy.buddyList, "프로젝트"));
    }
}
