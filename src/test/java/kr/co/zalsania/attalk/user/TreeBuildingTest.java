package kr.co.zalsania.attalk.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Message;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kr.co.zalsania.attalk.base.data.TreeItemData;
import kr.co.zalsania.attalk.base.database.DatabaseReset;
import kr.co.zalsania.attalk.resource.control.tree.TreeFolder;
import kr.co.zalsania.attalk.resource.control.tree.TreeItem;
import kr.co.zalsania.attalk.service.MessageDefine;

/** How the buddy and organisation trees are built from the lists the service hands on from the server. */
@RunWith(RobolectricTestRunner.class)
public class TreeBuildingTest {
    private static final String LEE = "이서연#사원#개발1팀#02-1234-1002##010-1111-1002#tester2@example.com##0#0#화면 개발";

    @Before
    public void setUp() throws Exception {
        DatabaseReset.loginAs("tester1");
    }

    private static <T extends Fragment> T show(T fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static Message message(int what, Object obj) {
        Message m = Message.obtain();
        m.what = what;
        m.obj = obj;
        return m;
    }

    private static ArrayList<String> fields(String... f) {
        return new ArrayList<String>(Arrays.asList(f));
    }

    private static TreeItem child(TreeFolder folder, int i) {
        return folder.getChildren().get(i);
    }

    @Test
    public void myFolderRowsOfFiveFieldsAreGroupsOfTenUsersAndAUserInTwoGroupsIsOneEntry() {
        BuddyView buddy = show(new BuddyView());
        buddy.handleMessage(message(MessageDefine.MSG_MYFOLDER, fields("3", "0", "6", "동료", "동료")));
        buddy.handleMessage(message(MessageDefine.MSG_MYFOLDER, fields("4", "0", "6", "영업", "영업")));
        buddy.handleMessage(message(MessageDefine.MSG_MYFOLDER, fields("9", "0", "6", "네 칸")));
        for (String folder : new String[] {"3", "4"})
            buddy.handleMessage(message(MessageDefine.MSG_MYFOLDER, fields("tester2", folder, "0", LEE, "이서연", "", "", "", "1", "2")));
        buddy.handleMessage(message(MessageDefine.MSG_MYFOLDER_END, null));

        TreeFolder root = buddy.getListAdapter().getRoot();
        assertEquals(2, root.getChildren().size());
        TreeItem inColleagues = child((TreeFolder) child(root, 0), 0), inSales = child((TreeFolder) child(root, 1), 0);
        assertSame(inColleagues.obj, inSales.obj);
        assertEquals("사원", ((TreeItemData) inSales.obj).userPosition);
        buddy.handleMessage(message(MessageDefine.MSG_NICK, new String[] {"tester2", "외근"}));
        assertEquals("외근", ((TreeItemData) inColleagues.obj).userNick);
    }

    @Test
    public void organisationRecordsWaitForTheEndOfTheirBatchThenUsersGoUnderTheirPart() {
        OrganizationView org = show(new OrganizationView());
        org.handleMessage(message(MessageDefine.MSG_PART, fields("100", "0", "연구소", "1")));
        org.handleMessage(message(MessageDefine.MSG_PART, fields("110", "100", "개발1팀", "1")));
        org.handleMessage(message(MessageDefine.MSG_USER, fields("tester2", "110", "0", LEE, "이서연", "", "", "", "1", "2")));
        assertEquals(0, org.listAdapter.getRoot().getChildren().size());

        org.handleMessage(message(MessageDefine.MSG_ORGANIZATIONEND, fields()));
        TreeFolder lab = (TreeFolder) child(org.listAdapter.getRoot(), 0);
        assertEquals("연구소", lab.name);
        TreeItem lee = child((TreeFolder) child(lab, 0), 0);
        assertEquals("tester2", lee.key);
        assertEquals("1", ((TreeItemData) lee.obj).userMobileIcon);
    }
}
