package kr.co.zalsania.attalk.user.groupuserdialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.zalsania.atsmart.basic.fragments.GroupUserDialogHit;
import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.user.PeopleHost;

/** The chat members dialog as the chat room opens it, against the server stand-in, as tester1. */
@RunWith(RobolectricTestRunner.class)
public class GroupUserDialogTest {
    private PeopleHost host;

    @Before
    public void setUp() throws Exception {
        host = new PeopleHost("tester1", "pw1111");
    }

    @After
    public void tearDown() {
        host.close();
    }

    private String status(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tv_nickname)).getText().toString();
    }

    @Test
    public void membersShowTheirMobileStatusFromTheServer() throws Exception {
        host.startMain();
        Intent open = new Intent(host.app, GroupUserDialogHit.class).putExtra("RoomId", "tester1_tester2")
                .putExtra("UserIds", "tester1,tester2").putExtra("UserNames", "김민수 팀장,이서연 사원");
        GroupUserDialogHit dialog = host.build(open, GroupUserDialogHit.class);
        ListView list = dialog.findViewById(R.id.listView);
        PeopleHost.await(() -> list.getAdapter().getCount() == 2);
        assertEquals("2명", ((TextView) dialog.findViewById(R.id.custom_title_members)).getText().toString());
        assertTrue(status(list, 0).endsWith("모바일 접속"));
        assertTrue(status(list, 1).endsWith("모바일 미접속"));
    }
}
