package kr.co.zalsania.attalk.user.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.stream.IntStream;

import androidx.viewpager2.widget.ViewPager2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import kr.co.zalsania.atsmart.basic.fragments.TalkWindowHit;
import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.user.PeopleHost;

/** Member picking as the talk tab of the main screen starts it, against the server stand-in, as tester1. */
@RunWith(RobolectricTestRunner.class)
public class OrgUserRegisterActivityTest {
    private PeopleHost host;

    @Before
    public void setUp() throws Exception {
        host = new PeopleHost("tester1", "pw1111");
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** The drawn step row whose name is that text, null if none. */
    private static View row(ListView steps, String name) {
        for (int i = 0; i < steps.getAdapter().getCount(); i++) {
            View v = steps.getAdapter().getView(i, null, steps);
            TextView label = v.findViewById(R.id.name);
            if (label != null && label.getText().toString().equals(name))
                return v;
        }
        return null;
    }

    /** The picker as the talk tab's create-chat button opens it. */
    private OrgUserRegisterActivity openPicker() {
        host.startMain();
        ((ViewPager2) host.main.findViewById(kr.co.zalsania.atsmart.basic.R.id.viewpager)).setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
        host.main.findViewById(R.id.btn_create_talk).performClick();
        return host.next(host.main, OrgUserRegisterActivity.class);
    }

    @Test
    public void memberPickedFromTheOrganisationStepsOpensAChat() throws Exception {
        OrgUserRegisterActivity pick = openPicker();
        ListView steps = pick.findViewById(R.id.list);
        PeopleHost.await(() -> row(steps, "개발1팀") != null);
        row(steps, "개발1팀").findViewById(R.id.top_item).performClick();
        PeopleHost.await(() -> row(steps, "이서연") != null);
        row(steps, "이서연").findViewById(R.id.tree_user_checked).performClick();
        pick.findViewById(R.id.btnAdd).performClick();
        ShadowLooper.idleMainLooper();
        Intent talk = shadowOf(host.main).getNextStartedActivity();
        assertEquals(TalkWindowHit.class.getName(), talk.getComponent().getClassName());
        assertEquals("tester1,tester2", talk.getStringExtra("userIds"));
    }

    @Test
    public void eachSearchListsOnlyItsOwnResults() throws Exception {
        OrgUserRegisterActivity pick = openPicker();
        EditText key = pick.findViewById(R.id.searchview_search_input);
        ListView found = pick.findViewById(R.id.searchview_SearchUserResult);
        key.setText("이서연");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        PeopleHost.await(() -> found.getAdapter().getCount() == 1);
        key.setText("박지훈");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        PeopleHost.await(() -> IntStream.range(0, found.getAdapter().getCount())
                .anyMatch(i -> ((OrgUserSearchResultData) found.getAdapter().getItem(i)).id.equals("park")));
        assertEquals(1, found.getAdapter().getCount());
    }
}
