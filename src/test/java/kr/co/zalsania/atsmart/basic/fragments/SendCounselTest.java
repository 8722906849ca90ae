package kr.co.zalsania.atsmart.basic.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import kr.co.zalsania.atsmart.basic.CustomDefine;
import kr.co.zalsania.atsmart.basic.processor.AtTalkServiceHit;
import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.database.Database;
import kr.co.zalsania.attalk.base.database.OrgManager;
import kr.co.zalsania.attalk.resource.R;
import kr.co.zalsania.attalk.service.AtTalkService;
import kr.co.zalsania.attalk.service.MessageDefine;
import kr.co.zalsania.attalk.service.binder.ServiceBinder;
import kr.co.zalsania.attalk.user.PeopleHost;
import kr.co.zalsania.attalk.user.useraction.UserActionManager;
import stubserver.StubServer;

/** Counsel record of a one-to-one chat: park (professor) with choi (student), as stubs/server/data.txt gives their roles. */
@RunWith(RobolectricTestRunner.class)
public class SendCounselTest {
    private PeopleHost host;
    private ChatPeer peer;

    @Before
    public void setUp() throws Exception {
        BaseDefine.refJwtToken.set("");
        new AtTalkServiceHit(RuntimeEnvironment.getApplication()); // the service's Hit plug-in: token and counsel codes after login
        host = new PeopleHost("park", "pw3333");
        peer = new ChatPeer("choi", "최유진");
    }

    @After
    public void tearDown() {
        peer.close();
        host.close();
        AtTalkService.customProtocol = null;
    }

    @Test
    public void counselSavedWithTheTokenThenRoomLeft() throws Exception {
        PeopleHost.await(() -> !BaseDefine.refJwtToken.get().isEmpty() && CustomDefine.mapCounsel.containsKey("02"));
        // both parts opened as the organisation tab does, so the members' roles are known
        AtTalkService.getInstance().send("SubOrganizationRequest\t120");
        AtTalkService.getInstance().send("SubOrganizationRequest\t210");
        PeopleHost.await(() -> OrgManager.getInstance().getUser("park") != null && OrgManager.getInstance().getUser("choi") != null);
        host.startMain();
        ServiceBinder.sendMessageToViews(MessageDefine.MSG_USER_ACTION, new String[] {"choi", "최유진"}, UserActionManager.getType("talk"), 0);
        ShadowLooper.idleMainLooper();
        TalkWindowHit room = host.next(host.main, TalkWindowHit.class);
        ((EditText) room.findViewById(R.id.chatInput)).setText("진로 상담 부탁드립니다");
        room.findViewById(R.id.btnSend).performClick();
        PeopleHost.await(() -> peer.got("진로 상담 부탁드립니다") != null);

        room.findViewById(R.id.chat_svg_option).performClick();
        host.menu("counsel");
        Intent intent = shadowOf(room).getNextStartedActivityForResult().intent;
        SendCounsel counsel = Robolectric.buildActivity(SendCounsel.class, intent).setup().get();
        counsel.findViewById(kr.co.zalsania.atsmart.basic.R.id.select_counsel).performClick();
        host.menu("02");
        View save = counsel.findViewById(kr.co.zalsania.atsmart.basic.R.id.saveSendCounsel);
        // a token the server refuses, then a server that can't be reached: the screen stays and says so
        String token = BaseDefine.refJwtToken.get();
        BaseDefine.refJwtToken.set("expired");
        assertSaveFails(counsel, save);
        BaseDefine.refJwtToken.set(token);
        String url = Database.instance().selectConfig("CONSULT_SAVE_URL");
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        Database.instance().updateConfig("CONSULT_SAVE_URL", "http://127.0.0.1:" + closed + "/consult/save");
        assertSaveFails(counsel, save);
        Database.instance().updateConfig("CONSULT_SAVE_URL", url);
        save.performClick();
        PeopleHost.await(counsel::isFinishing);
        String post = StubServer.shared().posted.get(StubServer.shared().posted.size() - 1);
        JSONObject record = new JSONObject(post.substring(post.indexOf(' ') + 1));
        assertTrue(post.startsWith("/consult/save ") && record.getString("contents").contains("진로 상담 부탁드립니다"));
        assertTrue(record.getString("profId").equals("park") && record.getString("studId").equals("choi") && record.getString("consultType").equals("02"));

        shadowOf(room).receiveResult(intent, shadowOf(counsel).getResultCode(), shadowOf(counsel).getResultIntent());
        assertTrue(room.isFinishing());
        PeopleHost.await(() -> peer.got("[ROOM_CLOSE]") != null);
    }

    private static void assertSaveFails(SendCounsel counsel, View save) throws Exception {
        ShadowToast.reset();
        save.performClick();
        PeopleHost.await(save::isEnabled);
        assertFalse(counsel.isFinishing());
        assertEquals("상담내역 저장에 실패했습니다.", ShadowToast.getTextOfLatestToast());
    }
}
