package kr.co.zalsania.attalk.user.search;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Message;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.base.database.DatabaseReset;
import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.resource.ResourceDefine;
import kr.co.zalsania.attalk.service.MessageDefine;
import kr.co.zalsania.attalk.user.PeopleHost;
import kr.co.zalsania.attalk.user.useraction.UserActionManager;

/** The search screen's rules for the server's result rows and for keeping recent keywords. */
@RunWith(RobolectricTestRunner.class)
public class SearchRulesTest {
    private OrgUserSearchActivity search;

    @Before
    public void setUp() throws Exception {
        DatabaseReset.loginAs("tester1");
        ResourceDefine.context = RuntimeEnvironment.getApplication();
        new UserActionManager(Robolectric.buildActivity(FragmentActivity.class).create().get());
        Intent open = new Intent(RuntimeEnvironment.getApplication(), OrgUserSearchActivity.class).putExtra("type", "talk");
        search = Robolectric.buildActivity(OrgUserSearchActivity.class, open).setup().get();
    }

    private void searchFor(String key) {
        ((EditText) search.findViewById(R.id.searchview_search_input)).setText(key);
        search.findViewById(R.id.btnSearch).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void row(String id, String info) {
        ArrayList<String> fields = new ArrayList<String>(Arrays.asList(id, "110", "0", info, "", "", "", "", "1", "0"));
        search.searchHandler.sendMessage(Message.obtain(search.searchHandler, MessageDefine.MSG_USER, fields));
    }

    @Test
    public void resultRowsAreSortedByNameWithoutRepeatsOrConcurrentIds() {
        searchFor("개발");
        row("tester2", "이서연#사원#개발1팀");
        row("tester1", "김민수#팀장#개발1팀");
        row("tester2", "이서연#사원#개발1팀");
        row("tester1@^^@2", "김민수#팀장#개발2팀");
        search.searchHandler.sendEmptyMessage(MessageDefine.MSG_SEARCHEND);
        ShadowLooper.idleMainLooper();
        ListView list = search.findViewById(R.id.searchview_SearchUserResult);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("tester1", ((OrgUserSearchResultData) list.getAdapter().getItem(0)).id);
        assertEquals("tester2", ((OrgUserSearchResultData) list.getAdapter().getItem(1)).id);
    }

    @Test
    public void keywordsAreKeptUnlessSavingIsTurnedOff() {
        searchFor("개발");
        assertEquals("Y", Database.instance().selectConfig("USE_SEARCH_RECENTS_SAVE"));
        search.findViewById(R.id.search_recents_view_save).performClick();
        PeopleHost.dialogClick(R.id.custom_dialog_style_yes);
        searchFor("영업");
        assertEquals(1, Database.instance().selectRecents().size());
        search.findViewById(R.id.search_recents_view_save).performClick();
        searchFor("영업");
        assertEquals("영업", Database.instance().selectRecents().get(0).get(0));
    }
}
