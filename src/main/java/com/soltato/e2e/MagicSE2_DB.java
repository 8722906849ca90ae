/*
 * Keeps one license string in the local SQLite LICENSE table and reads it back. Every read opens a
 * database handle through the helper and closes it before returning. A write first reads the
 * stored value and rewrites the table only when the new string differs, so after a write the table
 * holds exactly one row.
 */
package com.soltato.e2e;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MagicSE2_DB {
    private final Context context;
    private SQLiteDatabase database = null;
    private LicenseDatabaseHelper helper;

    /** Constructor */
    public MagicSE2_DB(Context context) {
        this.context = context;
        this.helper =
                new LicenseDatabaseHelper(context, "MAGICSE2.db", null, 2);
    }

    public String retrieveLicenseInfo()
            throws MagicSE2_Exception {

        try {
            // If a writable handle cannot be opened, a read-only one is enough for this query.
            this.database = this.helper
                    .getWritableDatabase();
        } catch (SQLiteException e) {
            this.database = this.helper.getReadableDatabase();
        }

        Cursor cursor = database.query("LICENSE", null,
                null, null, null, null, null, null);

        // An empty string, never null, means nothing is stored, and column 0 of the first row is
        // LICENSE_ID.
        String license = "";
        if (cursor.moveToFirst()) {
            license = cursor.getString(0);
        }
        database.close();
        return license;
    }

    /**
     * The read, compare and rewrite run under this object's lock.
     */
    public synchronized boolean setLicenseInfo(String licenseInfo)
            throws Exception {

        String existLicense = this.retrieveLicenseInfo();
        // An identical license is not rewritten, so its INSERT_DT keeps the time of the first
        // insert.
        if (!licenseInfo.equals( existLicense )) {
            this.database = this.helper.getWritableDatabase();

            // Dropping and recreating the table removes any older row, which leaves room for only
            // the new one.
            this.database.execSQL("DROP TABLE IF EXISTS LICENSE");

            this.database.execSQL("create table LICENSE(LICENSE_ID text primary key, INSERT_DT text)");

            Date date = new Date();
            // Fourteen digits from year down to seconds, in the device's default time zone.
            String str = new SimpleDateFormat("yyyyMMddHHmmss").format(date);

            ContentValues cv = new ContentValues();
            cv.put("LICENSE_ID", licenseInfo);
            cv.put("INSERT_DT", str);

            this.database.insert("LICENSE", null, cv);
            this.database.close();
        }

        // Returns true whether or not a write happened, so callers reapply the license every time.
        return true;
    }
}
