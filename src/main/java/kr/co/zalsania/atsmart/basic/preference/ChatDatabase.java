package kr.co.zalsania.atsmart.basic.preference;

import android.content.Context;

import kr.co.zalsania.attalk.attalkapp.database.Database;

/**
 * The older generation's database, over the current program's Database (tblConfig and the talk
 * tables of TalkDatabaseHelper). The older code reaches the config table under three pairs of
 * names; all of them read and write the same keys.
 */
public class ChatDatabase {

    private static ChatDatabase instance;
    private final Database database;

    private ChatDatabase(Database database) {
        this.database = database;
    }

    public static synchronized ChatDatabase getInstance(Context context) {
        Database database = Database.instance(context);
        if (instance == null || instance.database != database) {
            instance = new ChatDatabase(database);
        }
        return instance;
    }

    // ---------------------------------------------------------------- config

    /** The value stored under key, "" when none is. */
    public String getConfig(String key) {
        return database.selectConfig(key);
    }

    public void setConfig(String key, String value) {
        database.updateConfig(key, value);
    }

    public String getValue(String key) {
        return getConfig(key);
    }

    public void putValue(String key, String value) {
        setConfig(key, value);
    }

    public void putSetting(String key, String value) {
        setConfig(key, value);
    }
}
