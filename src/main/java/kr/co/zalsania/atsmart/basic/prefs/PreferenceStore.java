package kr.co.zalsania.atsmart.basic.prefs;

import android.content.Context;

import kr.co.zalsania.atsmart.basic.preference.ChatDatabase;

/**
 * A second name for the config store (ChatDatabase's config, the current program's tblConfig):
 * the keys SsoActivity keeps (USERID, TEMPUSERID, ISPERSONAL...) are the ones the rest of the
 * program reads there.
 */
public class PreferenceStore {

    private final ChatDatabase database;

    private PreferenceStore(ChatDatabase database) {
        this.database = database;
    }

    public static PreferenceStore getInstance(Context context) {
        return new PreferenceStore(ChatDatabase.getInstance(context));
    }

    /** The value stored under key, "" when none is. */
    public String getString(String key) {
        return database.getConfig(key);
    }

    public void putString(String key, String value) {
        database.setConfig(key, value);
    }
}
