package kr.co.zalsania.atsmart.basic.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.talk.TalkRoomData;
import kr.co.zalsania.attalk.talk.TalkRoomName;
import kr.co.zalsania.attalk.talk.TalkView;
import kr.co.zalsania.attalk.user.PeopleHost;
import kr.co.zalsania.attalk.user.search.OrgUserRegisterActivity;

/** The talk tab of the main screen, as tester1, with rooms that tester2's chats made (stubs/server/data.txt). */
@RunWith(RobolectricTestRunner.class)
public class TalkViewHitTest {
    private static final String[] GROUP_IDS = {"tester1,tester2,park", "tester1,tester2,choi", "tester1,tester2,jung",
            "tester1,tester2,park,choi", "tester1,tester2,park,jung"};
    private PeopleHost host;
    private ChatPeer peer;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        host = new PeopleHost("tester1", "pw1111");
        peer = new ChatPeer("tester2", "이서연");
        Field shown = TalkView.class.getDeclaredField("talkView");
        shown.setAccessible(true);
        shown.set(null, null);
    }

    @After
    public void tearDown() {
        peer.close();
        host.close();
    }

    private int row(String roomId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((TalkRoomData) list.getAdapter().getItem(i)).roomId.equals(roomId))
                return i;
        return -1;
    }

    private View shown(String roomId) {
        return list.getAdapter().getView(row(roomId), null, list);
    }

    private void menu(String roomId, String key) {
        int i = row(roomId);
        list.getOnItemLongClickListener().onItemLongClick(list, null, i, i);
        host.menu(key);
    }

    @Test
    public void roomsListedThenPinnedMutedRenamedAndLeft() throws Exception {
        peer.says("tester1_tester2", "tester1,tester2", "김민수,이서연", "첫 번째");
        peer.says("tester1_tester2", "tester1,tester2", "김민수,이서연", "두 번째");
        for (int i = 0; i < GROUP_IDS.length; i++)
            peer.says("GROUP_tester2_" + i, GROUP_IDS[i], GROUP_IDS[i].replace("tester1", "김민수"), "모임 " + i);
        PeopleHost.await(() -> Database.instance().selectChatRoomInfo(null, null, true).size() == 6);
        host.startMain();
        ((ViewPager2) host.main.findViewById(kr.co.zalsania.atsmart.basic.R.id.viewpager)).setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
        list = TalkViewHit.instance().getView().findViewById(R.id.chatRoomList);
        PeopleHost.await(() -> list.getAdapter().getCount() == 6);

        View one = shown("tester1_tester2");
        assertEquals("2", ((TextView) one.findViewById(R.id.badge)).getText().toString());
        assertEquals("두 번째", ((TextView) one.findViewById(R.id.content)).getText().toString());

        for (int i = 0; i < GROUP_IDS.length; i++)
            menu("GROUP_tester2_" + i, "pin");
        menu("tester1_tester2", "pin");
        assertEquals(-1, ((TalkRoomData) list.getAdapter().getItem(row("tester1_tester2"))).fixIndex);
        assertEquals(5, row("tester1_tester2"));
        peer.says("tester1_tester2", "tester1,tester2", "김민수,이서연", "세 번째"); // newer than every pinned room
        PeopleHost.await(() -> "세 번째".equals(((TalkRoomData) list.getAdapter().getItem(row("tester1_tester2"))).lastMessage));
        assertEquals(5, row("tester1_tester2"));
        assertEquals(0, row("GROUP_tester2_4"));
        assertEquals(View.VISIBLE, shown("GROUP_tester2_0").findViewById(R.id.pin).getVisibility());

        menu("tester1_tester2", "alarm");
        assertEquals(View.VISIBLE, shown("tester1_tester2").findViewById(R.id.alarm).getVisibility());

        menu("tester1_tester2", "roomName");
        TalkRoomName rename = host.next(host.main, TalkRoomName.class);
        ((EditText) rename.findViewById(R.id.chatRoomName)).setText("서연 님");
        rename.findViewById(R.id.saveChatRoomName).performClick();
        TalkViewHit.instance().onResume(); // the tab shown again
        PeopleHost.await(() -> peer.got("[ROOM_NAME]") != null);
        assertEquals("서연 님", ((TalkRoomData) list.getAdapter().getItem(row("tester1_tester2"))).title);

        menu("GROUP_tester2_0", "out");
        PeopleHost.dialogClick(R.id.chat_dialog_yes);
        assertEquals(-1, row("GROUP_tester2_0"));
        assertEquals(0, Database.instance().selectChatRoomInfo("GROUP_tester2_0").size());
        PeopleHost.await(() -> peer.got("[ROOM_OUT]") != null);

        TalkViewHit.instance().getView().findViewById(R.id.btn_create_talk).performClick();
        Intent pick = shadowOf(host.main).getNextStartedActivityForResult().intent;
        assertEquals(OrgUserRegisterActivity.class.getName(), pick.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(OrgUserRegisterActivity.class, pick).setup().get().findViewById(R.id.selected_list));
    }
}
