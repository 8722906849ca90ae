package kr.co.zalsania.attalk.base.database;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

import kr.co.zalsania.attalk.base.BaseDefine;

/** Test support: a fresh database file of the test's application, logged in as the given user. */
public final class DatabaseReset {
    private DatabaseReset() {
    }

    public static void loginAs(String myId) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BaseDefine.context = serverPorts(context);
        context.getSharedPreferences("LoginInfo", Activity.MODE_PRIVATE).edit().putString("MYID", myId).commit();
        clear(TalkDatabaseHelper.class, "talkDatabaseHelper", "mDb", "rDb");
        clear(Database.class, "instance", "customDatabaseInterface");
        clear(kr.co.zalsania.attalk.attalkapp.database.DatabaseHelper.class, "INSTANCE", "mDb");
        clear(kr.co.zalsania.attalk.attalkapp.database.Database.class, "dbInstance");
        // the main screen's tab fragments are kept in statics; a screen another test left alive must not lend them
        clear(kr.co.zalsania.attalk.user.BuddyView.class, "buddyViewInstance");
        clear(kr.co.zalsania.attalk.user.OrganizationView.class, "organizationViewInstance");
        clear(kr.co.zalsania.attalk.talk.TalkView.class, "talkView");
        clear(kr.co.zalsania.attalk.message.MessageView.class, "messageView");
        clear(kr.co.zalsania.attalk.attalkapp.config.ConfigView.class, "configViewInstance");
        // the main screen registers the service's Hit plug-in again (the tests' tearDowns drop it from the service)
        clear(kr.co.zalsania.atsmart.basic.processor.AtTalkServiceHit.class, "instance");
    }

    /**
     * The context whose server and proxy port settings name the ports of the server stand-in, when it had to take free
     * ones because another run on this machine holds the defaults.
     */
    public static Context serverPorts(Context app) {
        final String port = System.getProperty("stubserver.shared.port");
        final String proxy = System.getProperty("stubserver.shared.proxyPort");
        if (port == null || port.equals(app.getString(kr.co.zalsania.attalk.resource.R.string.messengerserver_private_port)))
            return app;
        // the one-time password check (StonePassView) asks the stand-in's HTTP port too
        kr.co.zalsania.atsmart.basic.CustomDefine.STONE_PASS_URL = "http://127.0.0.1:" + proxy + "/";
        final Resources base = app.getResources();
        final Resources ports = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String getString(int id) {
                String name = getResourceEntryName(id);
                if (name.startsWith("messengerserver_") && name.endsWith("_port"))
                    return port;
                return name.startsWith("proxyserver_") && name.endsWith("_port") ? proxy : super.getString(id);
            }
        };
        return new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return ports;
            }
        };
    }

    private static void clear(Class<?> type, String... names) throws Exception {
        for (String name : names) {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
