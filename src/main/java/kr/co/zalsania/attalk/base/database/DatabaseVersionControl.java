/*
 * Tracks a schema version for each table. The constants give the current version of each table,
 * and the stored version is kept in the config store under "TABLE_VERSION_" plus the table name.
 * createTable runs its SQL only when the stored and given versions differ, and then records the
 * new version.
 */
package kr.co.zalsania.attalk.base.database;

import kr.co.zalsania.attalk.base.util.StringUtil;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

public class DatabaseVersionControl
{
    public static final int tblChatRoomInfo = 2;
    public static final int tblChatContent = 1;
    public static final int tblChatContentBookMark = 1;
    public static final int tblTalkReadComplete = 1;
    public static final int tblPush = 1;
    public static final int tblChatRoomNotify = 1;
    public static final int tblRecentSearch = 1;

    public static final int tblPolarisNote = 2;

    public static final int tblFavorite = 1;
    public static final int tblConfig = 1;

    public static final int tblMessage = 1;

    public static final int tblBroadcastMessage = 1;
    public static final int tblMessageReadComplete = 1;
    public static final int tblAlarm = 1;

    public static final int tblMCU = 1;
    /**
     * Created lazily on first getInstance without synchronization.
     */
    public static DatabaseVersionControl instance;

    public static DatabaseVersionControl getInstance()
    {
        if(instance == null)
            instance = new DatabaseVersionControl();

        return instance;
    }

    public void setVersion(String tableName, int version)
    {
        Database.instance().updateConfig("TABLE_VERSION_" + tableName, "" + version);
    }

    public int getVersion(String tableName)
    {
        String result = Database.instance().selectConfig("TABLE_VERSION_" + tableName);
        // A missing, empty value becomes "0", so a table never recorded reads as version 0.
        // StringUtil.parseInt is also given 0 as its fallback.
        return StringUtil.parseInt(result.isEmpty() ? "" + 0 : result, 0);
    }

    public void createTable(String sql, String tableName, SQLiteDatabase database, int version)
    {
        // This check matches any difference, including a lower version. For example, if
        // tblChatRoomInfo is stored as 1 and 2 is passed, the SQL runs and 2 is stored.
        if(getVersion(tableName) != version)
        {
            // tblConfig returns here without running its SQL or recording a version, on every
            // call.
            if(tableName.equals("tblConfig"))
                return;

            database.execSQL(sql);

            setVersion(tableName, version);
        }
    }
}
