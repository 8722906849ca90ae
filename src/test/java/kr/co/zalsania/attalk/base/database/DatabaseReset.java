package kr.co.zalsania.attalk.base.database;

import android.app.Activity;
import android.content.Context;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

import kr.co.zalsania.attalk.base.BaseDefine;

/** Test support: a fresh database file of the test's application, logged in as the given user. */
public final class DatabaseReset {
    private DatabaseReset() {
    }

    public static void loginAs(String myId) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BaseDefine.context = context;
        context.getSharedPreferences("LoginInfo", Activity.MODE_PRIVATE).edit().putString("MYID", myId).commit();
        clear(TalkDatabaseHelper.class, "talkDatabaseHelper", "mDb", "rDb");
        clear(Database.class, "instance", "customDatabaseInterface");
        clear(kr.co.zalsania.attalk.attalkapp.database.DatabaseHelper.class, "INSTANCE", "mDb");
        clear(kr.co.zalsania.attalk.attalkapp.database.Database.class, "dbInstance");
    }

    private static void clear(Class<?> type, String... names) throws Exception {
        for (String name : names) {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
