// Stand-in for net.zetetic.database.sqlcipher.SQLiteOpenHelper (sqlcipher-android): the constructor and callbacks
// the app's helpers use. They open their connections themselves with SQLiteDatabase.openOrCreateDatabase.
package net.zetetic.database.sqlcipher;

import android.content.Context;
import android.database.DatabaseErrorHandler;

public abstract class SQLiteOpenHelper {
    /** hook: SQLCipher's SQLiteDatabaseHook; the app passes null. */
    public SQLiteOpenHelper(Context context, String name, String password,
            android.database.sqlite.SQLiteDatabase.CursorFactory factory, int version, int minimumSupportedVersion,
            DatabaseErrorHandler errorHandler, Object hook, boolean enableWriteAheadLogging) {
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public void onOpen(SQLiteDatabase db) {
    }
}
