/*
 * Opens the SQLite database for the stored license and defines its single LICENSE table, which is
 * rebuilt empty both when the database is created and when it is upgraded.
 */
package com.soltato.e2e;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class LicenseDatabaseHelper extends SQLiteOpenHelper {
    public LicenseDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // The factory and version arguments are ignored, so the schema version is always 2.
        super(context, name, null, 2 );
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS LICENSE");

        db.execSQL("create table LICENSE(LICENSE_ID text primary key, INSERT_DT text)");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade discards any stored license row instead of migrating it.
        db.execSQL("DROP TABLE IF EXISTS LICENSE");

        db.execSQL("create table LICENSE(LICENSE_ID text primary key, INSERT_DT text)");
    }
}
