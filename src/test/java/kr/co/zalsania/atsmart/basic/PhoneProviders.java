package kr.co.zalsania.atsmart.basic;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Test support: the device's contacts and call log providers (the host has none), over an in-memory SQLite database.
 * Contacts are raw contacts with their data rows (name, phone, email, organisation, photo); the contacts, phone
 * lookup and phone views are read from them, and a contact's star is set by update. Calls are rows of the call log.
 */
public class PhoneProviders extends ContentProvider {
    private static final String PHONE = "(SELECT r._id AS _id, r._id AS contact_id, r._id AS lookup, r.display_name AS display_name,"
            + " r.starred AS starred, d.data1 AS data1, d.data1 AS number, d.data2 AS data2 FROM raw r JOIN data d"
            + " ON d.raw_contact_id = r._id WHERE d.mimetype = '" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "')";
    private SQLiteDatabase db;

    public static PhoneProviders install() {
        PhoneProviders providers = Robolectric.buildContentProvider(PhoneProviders.class).create(ContactsContract.AUTHORITY).get();
        ShadowContentResolver.registerProviderInternal(CallLog.AUTHORITY, providers);
        return providers;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw (_id INTEGER PRIMARY KEY, display_name TEXT, starred INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT,"
                + " data4 TEXT, data15 BLOB, is_super_primary INTEGER)");
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER, duration INTEGER, type INTEGER,"
                + " numberlabel TEXT)");
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = uri.getAuthority().equals(CallLog.AUTHORITY) ? "calls" : uri.getPathSegments().get(0);
        long id;
        if (table.equals("raw_contacts")) {
            id = db.insert("raw", "display_name", new ContentValues());
        } else {
            id = db.insert(table, null, values);
            if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString("mimetype"))) {
                db.execSQL("UPDATE raw SET display_name = ? WHERE _id = ?", new Object[] {values.getAsString("data1"), values.getAsLong("raw_contact_id")});
            }
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = new ArrayList<>();
        List<String> path = uri.getPathSegments();
        String from;
        if (uri.getAuthority().equals(CallLog.AUTHORITY)) {
            from = "calls";
        } else if (path.get(0).equals("phone_lookup")) {
            from = PHONE + " WHERE replace(number, '-', '') = ?";
            args.add(path.get(1));
        } else if (path.get(0).equals("data")) {
            from = PHONE;
        } else if (path.size() > 2) {
            // a contact's photo
            from = "(SELECT data15 FROM data WHERE mimetype = '" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
                    + "' AND raw_contact_id = ?)";
            args.add(path.get(1));
        } else {
            from = "(SELECT _id, _id AS lookup, display_name, starred FROM raw)";
        }
        String sql = "SELECT " + (projection == null ? "*" : String.join(", ", projection)) + " FROM " + from;
        if (selection != null) {
            sql = "SELECT * FROM (" + sql + ") WHERE " + selection;
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
        }
        return db.rawQuery(sql + (sortOrder == null ? "" : " ORDER BY " + sortOrder), args.toArray(new String[0]));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("raw", values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("calls", selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
