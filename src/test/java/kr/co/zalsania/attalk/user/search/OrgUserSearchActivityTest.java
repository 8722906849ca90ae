package kr.co.zalsania.attalk.user.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import kr.co.zalsania.atsmart.basic.fragments.OrgUserSearchActivityHit;
import kr.co.zalsania.atsmart.basic.fragments.TalkWindowHit;
import kr.co.zalsania.atsmart.basic.fragments.UserDetailActivityHit;
import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.user.PeopleHost;

/** User search from the main screen's search pad against the server stand-in, as tester1. */
@RunWith(RobolectricTestRunner.class)
public class OrgUserSearchActivityTest {
    private PeopleHost host;

    @Before
    public void setUp() throws Exception {
        host = new PeopleHost("tester1", "pw1111");
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** Searches from the buddy tab's search pad and returns the search screen once the server's results are listed. */
    private OrgUserSearchActivityHit search(String key, int results) throws Exception {
        host.buddyTab(2);
        host.main.findViewById(kr.co.zalsania.attalk.attalkapp.R.id.normal_search_hint_layout).performClick();
        ((EditText) host.main.findViewById(kr.co.zalsania.attalk.attalkapp.R.id.quick_search_input)).setText(key);
        host.main.findViewById(kr.co.zalsania.attalk.attalkapp.R.id.quick_search_button).performClick();
        ShadowLooper.idleMainLooper();
        OrgUserSearchActivityHit search = host.next(host.main, OrgUserSearchActivityHit.class);
        ListView list = search.findViewById(R.id.searchview_SearchUserResult);
        PeopleHost.await(() -> list.getAdapter().getCount() == results);
        return search;
    }

    @Test
    public void searchKeepsTheKeywordAndOpensTheProfile() throws Exception {
        OrgUserSearchActivityHit search = search("이서", 1);
        assertEquals("이서", Database.instance().selectRecents().get(0).get(0));
        ListView list = search.findViewById(R.id.searchview_SearchUserResult);
        list.performItemClick(null, 0, 0);
        PeopleHost.await(() -> shadowOf(host.main).peekNextStartedActivity() != null);
        UserDetailActivityHit profile = host.next(host.main, UserDetailActivityHit.class);
        assertEquals("이서연", ((TextView) profile.findViewById(R.id.userName)).getText().toString());
    }

    @Test
    public void recentKeywordDeletedThenPickedUsersTalkedTo() throws Exception {
        OrgUserSearchActivityHit search = search("개발", 3);
        search.findViewById(R.id.searchview_value_delete).performClick();
        RecyclerView recents = search.findViewById(R.id.search_recents_view_list);
        PeopleHost.await(() -> recents.getAdapter().getItemCount() > 0);
        recents.measure(0, 0);
        recents.layout(0, 0, 480, 2000);
        for (int i = 0; i < recents.getChildCount(); i++)
            if (((TextView) recents.getChildAt(i).findViewById(R.id.recents_search_keyword)).getText().toString().equals("개발"))
                recents.getChildAt(i).findViewById(R.id.recents_delete).performClick();
        assertTrue(Database.instance().selectRecents().stream().noneMatch(r -> r.get(0).equals("개발")));

        ((EditText) search.findViewById(R.id.searchview_search_input)).setText("개발");
        search.findViewById(R.id.btnSearch).performClick();
        ListView list = search.findViewById(R.id.searchview_SearchUserResult);
        PeopleHost.await(() -> list.getAdapter().getCount() == 3);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        list.performItemClick(null, 1, 1);
        list.performItemClick(null, 2, 2);
        search.findViewById(R.id.btn_talk).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent talk = shadowOf(host.main).getNextStartedActivity();
        assertEquals(TalkWindowHit.class.getName(), talk.getComponent().getClassName());
        assertTrue(talk.getStringExtra("roomId").startsWith("GROUP_"));
    }
}
