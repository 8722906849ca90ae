package kr.co.zalsania.attalk.attalkapp.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import kr.co.zalsania.attalk.attalkapp.R;
import kr.co.zalsania.attalk.attalkapp.database.Database;
import kr.co.zalsania.attalk.service.MessageDefine;
import kr.co.zalsania.attalk.service.ServiceRun;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
    private Application app;
    private Database db;
    private ServiceRun run;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StubServer.shared();
        run = new ServiceRun("jung", MessageDefine.MSG_LOGIN_COMPLETE);
        run.await(MessageDefine.MSG_LOGIN_COMPLETE);
        db = Database.instance(app);
        db.updateConfig("USERID", "jung");
        db.updateConfig("ISPERSONAL", "Y");
        app.getSharedPreferences("talkConfig", 0).edit().putString("PREF_CHAT_TEXTSIZE", "3").commit();
    }

    @After
    public void tearDown() {
        run.controller.destroy();
    }

    @Test
    public void termsOpenAndWithdrawalTellsTheServerAndWipesTheAccount() throws Exception {
        ConfigPersonal a = Robolectric.buildActivity(ConfigPersonal.class).setup().get();
        a.findViewById(R.id.personal_terms_of_detail_layout).performClick();
        Intent terms = shadowOf(a).getNextStartedActivity();
        assertEquals(PersonalView.class.getName(), terms.getComponent().getClassName());
        assertEquals("1", terms.getStringExtra("personalTYPE"));
        PersonalView view = Robolectric.buildActivity(PersonalView.class, terms).setup().get();
        assertTrue(((android.widget.TextView) view.findViewById(R.id.personal_content)).getText().toString().contains(app.getString(R.string.app_name)));

        a.findViewById(R.id.personal_dismiss).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_style_yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("N", db.selectConfig("ISPERSONAL"));
        Intent agree = null;
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if ("msg_personal_agree".equals(i.getAction())) agree = i;
        assertEquals("PERSONALAGREE\tjung\tFALSE", agree.getStringExtra("MESSAGE"));
        run.until(() -> "FALSE".equals(server.consent.get("jung")));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("", db.selectConfig("USERID"));
        assertEquals("", app.getSharedPreferences("talkConfig", 0).getString("PREF_CHAT_TEXTSIZE", ""));
        assertTrue(a.isFinishing());
    }
}
