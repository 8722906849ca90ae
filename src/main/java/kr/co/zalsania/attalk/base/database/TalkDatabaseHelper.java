/*
 * Sets up the app's encrypted chat database and its schema. A singleton helper holds two static
 * connections, mDb and rDb, to one file whose name and password both depend on BaseDefine.gEncDB.
 * The first getInstance call runs the constructor, which opens both connections and fills the
 * static CREATE TABLE strings; create then runs those strings against mDb through
 * DatabaseVersionControl and passes most of the tables to DatabaseUtil.checkOwnerId. Every table
 * built from the query strings has an sOwnerId column, and most key their rows by an id plus
 * sOwnerId. onUpgrade brings schema versions 18 to 22 up to the current version, updateDB runs a
 * statement once behind a SharedPreferences marker, and uploadDB hands the database file to
 * FileUploader.
 */
package kr.co.zalsania.attalk.base.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.codec.AmCodec;
import kr.co.zalsania.attalk.base.socket.FileUploader;

import net.zetetic.database.sqlcipher.SQLiteDatabase;
import net.zetetic.database.sqlcipher.SQLiteOpenHelper;

public class TalkDatabaseHelper extends SQLiteOpenHelper {
    static {
        // The native SQLCipher library is loaded when the class is initialised, so it is in place
        // before the constructor or the static openOrCreateDatabase calls use it.
        System.loadLibrary("sqlcipher");
    }

    private static final String TAG = "DatabaseHelper";
    /**
     * Lazily created by getInstance and never reset, so every caller of getInstance shares one
     * helper and one built schema.
     */
    private static TalkDatabaseHelper talkDatabaseHelper = null;
    /**
     * Static, so the connection outlives any single helper and is shared by all instances. create
     * and updateDB write through this connection, and getDatabase returns it.
     */
    private static SQLiteDatabase mDb;
    /**
     * A second, separate connection to the same file, opened with the same name and password as
     * mDb and returned by getCountDatabase.
     */
    private static SQLiteDatabase rDb;
    private SQLiteDatabase database;
    /**
     * Used by getDatabase, getCountDatabase and updateDB, so they need an instance that came
     * through the constructor.
     */
    private Context context;

    /**
     * Public and not final, these strings start empty and are filled once by initQuery. create and
     * onUpgrade read them, so they must be built before either runs.
     */
    public static String queryCreateConfig = "";
    public static String queryCreateChatRoomInfo = "";
    public static String queryCreateChatContent = "";
    public static String queryCreateChatConentBookMark = "";
    public static String queryCreateChatRoomNotify = "";
    public static String queryCreateMessageContent = "";
    public static String queryCreatePush = "";
    public static String queryCreateMCU = "";
    public static String queryCreateReadCompleteTalk = "";
    public static String queryCreateReadCompleteMessage = "";
    public static String queryFrequentlyRoom = "";
    public static String queryCreateFavorite = "";
    public static String queryCreateRecentSearch = "";
    public static String queryCreateBroadcastMessageContent = "";
    public static String queryPolaris = "";
    public static String queryCreateAlarm = "";
    // Tables of the app's own Database (attalkapp.database), created here with the rest of the schema.
    public static final String[][] queryCreateAppTables = {
            {"tblFavoriteUserEx", "CREATE TABLE IF NOT EXISTS tblFavoriteUserEx (sUserId TEXT NOT NULL, sParentId TEXT NOT NULL, sUserName TEXT NOT NULL, sUserInfo TEXT, sIcon TEXT, sCheck TEXT, sOrder TEXT)"},
            {"tblFavoritePartEx", "CREATE TABLE IF NOT EXISTS tblFavoritePartEx (sPartId TEXT NOT NULL, sPartHigh TEXT NOT NULL, sPartName TEXT NOT NULL, sOrder TEXT)"},
            {"tblFavoritePart", "CREATE TABLE IF NOT EXISTS tblFavoritePart (sPartId TEXT NOT NULL, sPartHigh TEXT NOT NULL, sPartName TEXT NOT NULL, sOrder TEXT NOT NULL)"},
            {"tblBlockedNumber", "CREATE TABLE IF NOT EXISTS tblBlockedNumber (sNumber TEXT NOT NULL, sDate TEXT)"},
            {"tblCallLog", "CREATE TABLE IF NOT EXISTS tblCallLog (sCallLog_info_logid TEXT, sCallLog_info_number TEXT, sCallLog_info_name TEXT, sCallLog_info_type TEXT, "
                    + "sCallLog_info_date TEXT, sCallLog_info_duration TEXT, sCallLog_info_userid TEXT, sCallLog_info_subpart TEXT, sCallLog_info_position TEXT)"},
            {"tblOnetouchCall", "CREATE TABLE IF NOT EXISTS tblOnetouchCall (onetouch_info_shortnum TEXT NOT NULL, onetouch_info_dialnum TEXT, onetouch_info_name TEXT)"}};

    public TalkDatabaseHelper(Context context) {
        // Gives the parent the same file name and password as the direct opens below, with 23 as
        // the schema version that the oldVersion values in onUpgrade (18 to 22) are measured
        // against.
        super(context, getDBFile(context), getDBPassword(), null, 23, 1, null, null, true);
        this.context = context;
        // Both connections are opened only when still null, so a later instance reuses the ones
        // already open. gEncDB is read at this point; changing it afterwards does not reopen
        // either connection on a different file or password.
        if (mDb == null) {
            mDb = SQLiteDatabase.openOrCreateDatabase(getDBFile(context), getDBPassword(), null, null);
        }
        if (rDb == null) {
            rDb = SQLiteDatabase.openOrCreateDatabase(getDBFile(context), getDBPassword(), null, null);
        }
        // Runs after the connections are open but before getInstance calls create, which needs the
        // strings built here.
        initQuery();
    }

    /**
     * Returns the AmCodec decryption of BaseDefine.gEncDB. When gEncDB is null or empty, it skips
     * decryption and returns an empty string, the same condition under which getDBFile picks the
     * plain file name.
     */
    private static String getDBPassword() {
        String encDB = "";
        if (BaseDefine.gEncDB != null && !BaseDefine.gEncDB.isEmpty()) {
            encDB = AmCodec.decrypt(BaseDefine.gEncDB);
        }
        return encDB;
    }

    /**
     * Picks the file under the app's files directory by the same gEncDB test as getDBPassword. A
     * non-empty gEncDB gives "AtTalk.db.enc", anything else gives "AtTalk.db", so the encrypted
     * and plain databases never share one file.
     */
    public static String getDBFile(Context context) {
        String encFile = "";
        if(BaseDefine.gEncDB != null && !BaseDefine.gEncDB.isEmpty()) {
            encFile = context.getFilesDir() + File.separator + "AtTalk.db.enc";
        }
        else{
            encFile = context.getFilesDir() + File.separator + "AtTalk.db";
        }
        return encFile;
    }

    public static TalkDatabaseHelper getInstance() {
        // Database.instance() holds Database's lock while it reaches here, and create() calls Database.instance():
        // one lock for both, so two first calls on two threads can't wait on each other.
        synchronized (Database.class) {
        // The null check and the assignment both run under the lock, so two threads calling
        // getInstance for the first time cannot both build a helper and run create twice.
        if (talkDatabaseHelper == null) {
            // Uses the context held in BaseDefine, so that context must be set before the first
            // call.
            talkDatabaseHelper = new TalkDatabaseHelper(BaseDefine.context);
            Log.d(TAG, "TalkDatabaseHelper getWritableDatabase : " + BaseDefine.context);
            // Schema creation happens here, on the static mDb connection, and not in onCreate. It
            // runs only once per process, when the singleton is first built.
            talkDatabaseHelper.create(mDb);
        }

        return talkDatabaseHelper;
        }
    }

    /**
     * Builds the path with the same getDBFile rule as the connections, so the file handed over is
     * whichever of the plain or encrypted files is in use. The FileUploader instance is not kept.
     */
    public void uploadDB(String ip, int port, String myId) {
        File uploadFile = new File(getDBFile(BaseDefine.context));
        new FileUploader(ip, port, uploadFile, myId);
    }

    /**
     * Reopens mDb when it is null, using this instance's context and the current gEncDB. Otherwise
     * it returns the shared connection that the constructor opened.
     */
    public SQLiteDatabase getDatabase() {
        if(mDb == null) {
            mDb = SQLiteDatabase.openOrCreateDatabase(getDBFile(context), getDBPassword(), null, null);
        }

        return mDb;
    }

    /**
     * Works like getDatabase but for rDb, so callers of the two methods get different connections
     * to the same file.
     */
    public SQLiteDatabase getCountDatabase() {
        if(rDb == null) {
            rDb = SQLiteDatabase.openOrCreateDatabase(getDBFile(context), getDBPassword(), null, null);
        }

        return rDb;
    }

    /**
     * Each block appends only while its string is still empty. Because the strings are static, a
     * second instance skips the block instead of appending a second copy of the statement to the
     * same string.
     */
    private void initQuery() {
        if (queryCreateConfig.isEmpty()) {
            queryCreateConfig += ("CREATE TABLE IF NOT EXISTS tblConfig ");
            queryCreateConfig += ("( ");
            queryCreateConfig += ("\tsKEY\t\tVARCHAR(32)\tNOT NULL, ");
            queryCreateConfig += ("  sVALUE\t\tVARCHAR(128)\tNOT NULL, ");
            queryCreateConfig += ("  sOwnerId    VARCHAR(128)   NOT NULL, ");
            // With a composite key, the same sKEY can hold one value per owner. Writing an
            // existing key and owner pair again hits the key constraint instead of adding a row.
            queryCreateConfig += ("  PRIMARY KEY (sKEY, sOwnerId)");
            queryCreateConfig += ("); ");
        }

        if (queryCreateChatRoomInfo.equals("")) {
            queryCreateChatRoomInfo += ("CREATE TABLE IF NOT EXISTS tblChatRoomInfo ");
            queryCreateChatRoomInfo += ("( ");
            queryCreateChatRoomInfo += ("\tsRoomId\t\tVARCHAR(128)\tNOT NULL, ");
            queryCreateChatRoomInfo += ("\tsReceiverId\t\tVARCHAR(128)\tNOT NULL, ");
            queryCreateChatRoomInfo += ("\tsUserIds\tTEXT\t\tNOT NULL, ");
            queryCreateChatRoomInfo += ("\tsUserNames\tTEXT\t\tNOT NULL, ");
            queryCreateChatRoomInfo += ("\tsChatDate\tVARCHAR(32)\tNOT NULL, ");
            queryCreateChatRoomInfo += ("\tsLastMessage\tTEXT\tNOT NULL, ");
            queryCreateChatRoomInfo += ("\tcRead\tVARCHAR(1)\t\tNOT NULL, ");
            queryCreateChatRoomInfo += ("\tsIsDeleteRoom\tTEXT\tNOT NULL, ");
            queryCreateChatRoomInfo += ("\tsOriginalRoomName\tTEXT, ");
            queryCreateChatRoomInfo += ("\tsRoomName\tTEXT, ");
            queryCreateChatRoomInfo += ("\tsBackground_MODE\tTEXT, ");
            queryCreateChatRoomInfo += ("\tsBackground_VALUE TEXT, ");
            queryCreateChatRoomInfo += ("\tsBookMark CHAR(1), ");
            queryCreateChatRoomInfo += ("\tsFixIndex CHAR(1), ");
            queryCreateChatRoomInfo += ("\tsTemporaryMessage    TEXT   DEFAULT '', ");
            queryCreateChatRoomInfo += ("\tsOwnerId    VARCHAR(128)   NOT NULL, ");
            // Room ids are unique only per owner. Two owners can each store the same sRoomId.
            queryCreateChatRoomInfo += ("\tPRIMARY KEY (sRoomId, sOwnerId)");
            queryCreateChatRoomInfo += ("); ");
        }

        if (queryCreateChatContent.equals("")) {
            queryCreateChatContent += ("CREATE TABLE IF NOT EXISTS tblChatContent ");
            queryCreateChatContent += ("( ");
            queryCreateChatContent += ("\tsChatId\t\tVARCHAR(128)\tNOT NULL, ");
            queryCreateChatContent += ("\tsRoomId\t\tVARCHAR(128)\tNOT NULL, ");
            queryCreateChatContent += ("\tsTalkerId\tVARCHAR(128)\tNOT NULL, ");
            queryCreateChatContent += ("\tsTalkerName\tVARCHAR(256)\tNOT NULL, ");
            queryCreateChatContent += ("\tsTalkerNickName\tVARCHAR(128)\tNOT NULL, ");
            queryCreateChatContent += ("\tsTalkDate\tVARCHAR(32)\tNOT NULL, ");
            queryCreateChatContent += ("\tsTalkerContent\tTEXT\t\tNOT NULL, ");
            queryCreateChatContent += ("\tsSendComplete\tCHAR(1)\t\tNOT NULL, ");
            queryCreateChatContent += ("\tsUnReadUserIds\tTEXT\t\tNOT NULL, ");
            queryCreateChatContent += ("\tsReserved\t\tTEXT\t\tNOT NULL, ");
            // Unlike the columns above, sBookMark may be NULL. Rows inserted without a value get
            // 'N'.
            queryCreateChatContent += (" sBookMark       CHAR(1)     NULL DEFAULT 'N', ");
            // Rows inserted without sReceiverId get 'zalsania'. The ALTER statements in onUpgrade
            // use the same default, so old and new rows agree.
            queryCreateChatContent += ("\tsReceiverId\tVARCHAR(64) NOT NULL DEFAULT 'zalsania', ");
            queryCreateChatContent += ("\tsOwnerId\tVARCHAR(128)\tNOT NULL, ");
            queryCreateChatContent += ("\tPRIMARY KEY (sChatId, sOwnerId) ");
            queryCreateChatContent += ("); ");
        }

        if (queryCreateChatConentBookMark.contentEquals("")) {
            queryCreateChatConentBookMark += ("CREATE TABLE IF NOT EXISTS tblChatContentBookMark ");
            queryCreateChatConentBookMark += ("( ");
            queryCreateChatConentBookMark += ("\tsRoomId\t\tVARCHAR(128)\tNOT NULL, ");
            queryCreateChatConentBookMark += ("\tsChatId\t\tVARCHAR(128)\tNOT NULL, ");
            queryCreateChatConentBookMark += ("\tsTalkDate\tVARCHAR(32)\tNOT NULL, ");
            queryCreateChatConentBookMark += ("\tsContent\tTEXT\t\tNOT NULL, ");
            queryCreateChatConentBookMark += ("\tsCustom\t\tTEXT\t\tNOT NULL, ");
            queryCreateChatConentBookMark += ("\tsOwnerId\tVARCHAR(128)\tNOT NULL, ");
            queryCreateChatConentBookMark += ("\tPRIMARY KEY (sChatId, sOwnerId) ");
            queryCreateChatConentBookMark += ("); ");
        }

        if (queryCreateChatRoomNotify.equals("")) {
            queryCreateChatRoomNotify += ("CREATE TABLE IF NOT EXISTS tblChatRoomNotify ");
            queryCreateChatRoomNotify += ("( ");
            queryCreateChatRoomNotify += ("  sRoomId     VARCHAR(128)    NOT NULL, ");
            queryCreateChatRoomNotify += ("  sVALUE      VARCHAR(128)    NOT NULL, ");
            queryCreateChatRoomNotify += ("  sOwnerId\tVARCHAR(128)\tNOT NULL, ");
            queryCreateChatRoomNotify += ("\tPRIMARY KEY (sRoomId, sOwnerId) ");
            queryCreateChatRoomNotify += ("); ");
        }

        if (queryCreateMessageContent.equals("")) {
            queryCreateMessageContent += ("CREATE TABLE IF NOT EXISTS tblMessage ");
            queryCreateMessageContent += ("( ");
            queryCreateMessageContent += ("\tsMsgId\t\tVARCHAR(128)\tNOT NULL, ");
            queryCreateMessageContent += ("\tsSenderId\tVARCHAR(128)\tNOT NULL, ");
            queryCreateMessageContent += ("\tsSenderName\tVARCHAR(256)\tNOT NULL, ");
            queryCreateMessageContent += ("\tsSenderPart\tVARCHAR(256)\tNOT NULL, ");
            // CHAR(14) fits a yyyyMMddHHmmss stamp, for example 14 digits with no separators, the
            // same width the updateDB marker format produces.
            queryCreateMessageContent += ("\tsDate\t\tCHAR(14)\tNOT NULL, ");
            queryCreateMessageContent += ("\tcIsSend\t\tCHAR(1)\t\tNOT NULL, ");
            queryCreateMessageContent += ("\tsSubject\tVARCHAR(1024)\tNOT NULL, ");
            queryCreateMessageContent += ("\tsImage\t\tVARCHAR(512)\tNOT NULL, ");
            queryCreateMessageContent += ("\tcRead\t\tCHAR(1)\t\tNOT NULL, ");
            queryCreateMessageContent += ("\tsContent\tTEXT\t\tNOT NULL, ");
            queryCreateMessageContent += ("\tsAttach\t\tTEXT\t\tNOT NULL, ");
            queryCreateMessageContent += ("\tsReceiverId\tVARCHAR(128) NOT NULL DEFAULT 'zalsania', ");
            queryCreateMessageContent += ("\tsReceivers\tTEXT\t\tNOT NULL, ");
            queryCreateMessageContent += ("  sOwnerId\tVARCHAR(128)\tNOT NULL, ");
            queryCreateMessageContent += ("\tPRIMARY KEY (sMsgId, sOwnerId) ");
            queryCreateMessageContent += (") ");
        }

        if (queryCreatePush.equals("")) {
            queryCreatePush += ("CREATE TABLE IF NOT EXISTS tblPush ");
            queryCreatePush += ("( ");
            queryCreatePush += ("\tsMsgId\t\tVARCHAR(128)\tNOT NULL, ");
            queryCreatePush += ("\tsRoomId     VARCHAR(128)\tNOT NULL, ");
            queryCreatePush += ("\tsSenderId\tVARCHAR(128)\tNOT NULL, ");
            queryCreatePush += ("\tsSenderName\tVARCHAR(256)\tNOT NULL, ");
            queryCreatePush += ("\tsContent\t\tTEXT\tNOT NULL, ");
            queryCreatePush += ("\tsDate\tVARCHAR(32)\tNOT NULL, ");
            queryCreatePush += ("    sOwnerId\tVARCHAR(128)\tNOT NULL, ");
            queryCreatePush += ("    PRIMARY KEY (sMsgId, sOwnerId) ");
            queryCreatePush += (") ");
        }

        if (queryCreateMCU.equals("")) {
            queryCreateMCU += ("CREATE TABLE IF NOT EXISTS tblMCU ");
            queryCreateMCU += ("( ");
            queryCreateMCU += (" roomId       VARCHAR(128)   NOT NULL, ");
            queryCreateMCU += (" roomName     VARCHAR(256), ");
            queryCreateMCU += (" roomType     INT, ");
            queryCreateMCU += (" creatorName  VARCHAR(128), ");
            queryCreateMCU += (" createTime   CHAR(14), ");
            queryCreateMCU += (" record       CHAR(1), ");
            // In SQLite, an INT column converts the text default '0' to the integer 0, so new rows
            // start with numeric counts.
            queryCreateMCU += (" joinerCount  INT DEFAULT '0', ");
            queryCreateMCU += (" fileSize     INT DEFAULT '0', ");
            queryCreateMCU += (" sOwnerId\tVARCHAR(128)\tNOT NULL, ");
            queryCreateMCU += (" PRIMARY KEY (roomId, sOwnerId) ");
            queryCreateMCU += (") ");
        }

        if (queryCreateReadCompleteTalk.isEmpty()) {
            queryCreateReadCompleteTalk += ("CREATE TABLE IF NOT EXISTS tblTalkReadComplete ");
            queryCreateReadCompleteTalk += ("( ");
            queryCreateReadCompleteTalk += ("\tsRoomId\t\tVARCHAR(128)\tNOT NULL, ");
            queryCreateReadCompleteTalk += ("\tsUserId\t\tVARCHAR(128)\tNOT NULL, ");
            queryCreateReadCompleteTalk += ("\tsReadDate\tCHAR(14)\tNOT NULL, ");
            queryCreateReadCompleteTalk += ("    sOwnerId\tVARCHAR(128)\tNOT NULL, ");
            // Keyed by room, user and owner, so each user has at most one read row per room for an
            // owner.
            queryCreateReadCompleteTalk += ("\tPRIMARY KEY (sRoomId, sUserId, sOwnerId) ");
            queryCreateReadCompleteTalk += (") ");
        }

        if (queryCreateReadCompleteMessage.isEmpty()) {
            queryCreateReadCompleteMessage += ("CREATE TABLE IF NOT EXISTS tblMessageReadComplete ");
            queryCreateReadCompleteMessage += ("( ");
            queryCreateReadCompleteMessage += ("\tsMsgId\t\tVARCHAR(128)\tNOT NULL, ");
            queryCreateReadCompleteMessage += ("\tsUserId\t\tVARCHAR(64)\tNOT NULL, ");
            queryCreateReadCompleteMessage += (" sReadDate\tCHAR(14), ");
            queryCreateReadCompleteMessage += (" sUserName\tVARCHAR(256), ");
            queryCreateReadCompleteMessage += (" sOwnerId\tVARCHAR(128)\tNOT NULL, ");
            queryCreateReadCompleteMessage += ("\tPRIMARY KEY (sMsgId, sUserId, sOwnerId) ");
            queryCreateReadCompleteMessage += (") ");
        }

        if (queryFrequentlyRoom.isEmpty()) {

        }

        // No primary key is declared here, so nothing in the schema stops the same favourite from
        // being stored twice.
        if (queryCreateFavorite.equals("")) {
            queryCreateFavorite += ("CREATE TABLE IF NOT EXISTS tblFavorite ");
            queryCreateFavorite += ("( ");
            queryCreateFavorite += ("    sUserId         TEXT     NOT NULL, ");
            queryCreateFavorite += ("    sParentId       TEXT     NOT NULL, ");
            queryCreateFavorite += ("    sUserName       TEXT     NOT NULL, ");
            queryCreateFavorite += ("    sUserPosition   TEXT     NOT NULL, ");
            queryCreateFavorite += ("    sUserInfo       TEXT, ");
            queryCreateFavorite += ("    sIcon           TEXT, ");
            queryCreateFavorite += ("    sCheck          TEXT, ");
            queryCreateFavorite += ("    sOrder          TEXT     NOT NULL, ");
            queryCreateFavorite += ("    sOwnerId\tVARCHAR(128)\tNOT NULL ");
            queryCreateFavorite += ("); ");
        }

        // No primary key, so repeated searches for the same keyword become separate rows.
        if (queryCreateRecentSearch.isEmpty()) {
            queryCreateRecentSearch += ("CREATE TABLE IF NOT EXISTS tblRecentSearch ");
            queryCreateRecentSearch += ("( ");
            queryCreateRecentSearch += ("\tsKeyword\tTEXT     NOT NULL, ");
            queryCreateRecentSearch += ("\tsDate\t\tCHAR(14)\tNOT NULL, ");
            queryCreateRecentSearch += ("\tsParam1\t\tTEXT, ");
            queryCreateRecentSearch += ("    sOwnerId\tVARCHAR(128)\tNOT NULL ");
            queryCreateRecentSearch += (") ");
        }

        if (queryCreateBroadcastMessageContent.equals("")) {
            queryCreateBroadcastMessageContent += ("CREATE TABLE IF NOT EXISTS tblBroadcastMessage ");
            queryCreateBroadcastMessageContent += ("( ");
            queryCreateBroadcastMessageContent += ("\tsMsgId\t\tVARCHAR(128)\tNOT NULL, ");
            queryCreateBroadcastMessageContent += ("\tsSenderId\tVARCHAR(128)\tNOT NULL, ");
            queryCreateBroadcastMessageContent += ("\tsSenderName\tVARCHAR(256)\tNOT NULL, ");
            queryCreateBroadcastMessageContent += ("\tsSenderPart\tVARCHAR(256)\tNOT NULL, ");
            queryCreateBroadcastMessageContent += ("\tsDate\t\tCHAR(14)\tNOT NULL, ");
            queryCreateBroadcastMessageContent += ("\tcIsSend\t\tCHAR(1)\t\tNOT NULL, ");
            queryCreateBroadcastMessageContent += ("\tsSubject\tVARCHAR(1024)\tNOT NULL, ");
            queryCreateBroadcastMessageContent += ("\tsImage\t\tVARCHAR(512)\tNOT NULL, ");
            queryCreateBroadcastMessageContent += ("\tcRead\t\tCHAR(1)\t\tNOT NULL, ");
            queryCreateBroadcastMessageContent += ("\tsContent\tTEXT\t\tNOT NULL, ");
            queryCreateBroadcastMessageContent += ("\tsAttach\t\tTEXT\t\tNOT NULL, ");
            queryCreateBroadcastMessageContent += ("\tsReceiverId\tVARCHAR(128) NOT NULL DEFAULT 'zalsania', ");
            queryCreateBroadcastMessageContent += ("\tsReceivers\tTEXT\t\tNOT NULL, ");
            queryCreateBroadcastMessageContent += (" sOwnerId\tVARCHAR(128)\tNOT NULL, ");
            queryCreateBroadcastMessageContent += ("\tPRIMARY KEY (sMsgId, sOwnerId) ");
            queryCreateBroadcastMessageContent += (") ");
        }

        // This table has no primary key. create passes it to createTable with version 2 but does
        // not pass it to checkOwnerId.
        if (queryPolaris.isEmpty()) {
            queryPolaris += ("CREATE TABLE IF NOT EXISTS tblPolarisNote ");
            queryPolaris += ("( ");
            queryPolaris += ("   sOriginType\tCHAR(1)\t\tNOT NULL, ");
            queryPolaris += ("   sMsgId\t\tVARCHAR(128)\tNOT NULL, ");
            queryPolaris += ("   sFileName\tVARCHAR(512)\tNOT NULL, ");
            queryPolaris += ("   sFilePath\tVARCHAR(512)\tNOT NULL, ");
            queryPolaris += ("   sCreateDate\tCHAR(14)\tNOT NULL, ");
            queryPolaris += ("   sLastModifyDate\tCHAR(14), ");
            queryPolaris += ("   sRoomId     VARCHAR(128), ");
            queryPolaris += ("   sOwnerId\tVARCHAR(128)\tNOT NULL ");
            queryPolaris += (")");
        }

        // No primary key. sMsgUrl is NOT NULL, so inserts must supply a value even when there is
        // no link.
        if (queryCreateAlarm.equals("")) {
            queryCreateAlarm += ("CREATE TABLE IF NOT EXISTS tblAlarm ");
            queryCreateAlarm += ("( ");
            queryCreateAlarm += ("\tsMsgId\t\tVARCHAR(32)\tNOT NULL, ");
            queryCreateAlarm += ("\tsReceiverId\tVARCHAR(64)\tNOT NULL, ");
            queryCreateAlarm += ("\tsSenderName\tVARCHAR(256)\tNOT NULL, ");
            queryCreateAlarm += ("\tsReceiveDate\tVARCHAR(32)\tNOT NULL, ");
            queryCreateAlarm += ("\tsMsgTitle\tTEXT\t\tNOT NULL, ");
            queryCreateAlarm += ("\tsMsgContent\tTEXT\t\tNOT NULL, ");
            queryCreateAlarm += ("\tsMsgUrl\tVARCHAR(1024)\t\tNOT NULL, ");
            queryCreateAlarm += ("\tcRead\tCHAR(1)\t\tNOT NULL, ");
            queryCreateAlarm += ("\tsOwnerId\tVARCHAR(128)\tNOT NULL ");
            queryCreateAlarm += ("); ");
        }

        Log.d(TAG, "TalkDatabaseHelper initQuery");
    }

    /**
     * Runs tblConfig directly and every other table through DatabaseVersionControl.createTable,
     * and only then runs the checkOwnerId pass. Everything is inside a single try, so an exception
     * at any step skips all later tables and checks, and is only logged.
     */
    protected void create(SQLiteDatabase db) {
        try {
            Log.d(TAG, "TalkDatabaseHelper create start");
            // tblConfig is the only table run with a plain execSQL. Its IF NOT EXISTS makes a
            // repeat run a no-op.
            db.execSQL(queryCreateConfig);
            // The last argument is 2 for tblChatRoomInfo and tblPolarisNote and 1 for the other
            // tables. Its meaning lives in DatabaseVersionControl.
            DatabaseVersionControl.getInstance().createTable(queryCreateChatRoomInfo, "tblChatRoomInfo", db, 2);
            DatabaseVersionControl.getInstance().createTable(queryCreateChatContent, "tblChatContent", db, 1);
            DatabaseVersionControl.getInstance().createTable(queryCreateMessageContent, "tblMessage", db, 1);
            DatabaseVersionControl.getInstance().createTable(queryCreatePush, "tblPush", db, 1);
            DatabaseVersionControl.getInstance().createTable(queryCreateChatConentBookMark, "tblChatContentBookMark", db, 1);
            DatabaseVersionControl.getInstance().createTable(queryCreateChatRoomNotify, "tblChatRoomNotify", db, 1);
            DatabaseVersionControl.getInstance().createTable(queryCreateMCU, "tblMCU", db, 1);
            DatabaseVersionControl.getInstance().createTable(queryCreateReadCompleteTalk, "tblTalkReadComplete", db, 1);
            DatabaseVersionControl.getInstance().createTable(queryCreateReadCompleteMessage, "tblMessageReadComplete", db, 1);
            DatabaseVersionControl.getInstance().createTable(queryCreateFavorite, "tblFavorite", db, 1);
            DatabaseVersionControl.getInstance().createTable(queryCreateRecentSearch, "tblRecentSearch", db, 1);
            DatabaseVersionControl.getInstance().createTable(queryCreateBroadcastMessageContent, "tblBroadcastMessage", db, 1);
            DatabaseVersionControl.getInstance().createTable(queryPolaris, "tblPolarisNote", db, 2);
            DatabaseVersionControl.getInstance().createTable(queryCreateAlarm, "tblAlarm", db, 1);
            // Each row is {table name, statement}. The indexes are swapped when passed to
            // createTable, which takes the statement first.
            for (String[] table : queryCreateAppTables) {
                DatabaseVersionControl.getInstance().createTable(table[1], table[0], db, 1);
            }

            Log.d(TAG, "TalkDatabaseHelper create end");
            // Applied to the fourteen tables built from the query strings, but not to
            // tblPolarisNote or to the tables in queryCreateAppTables.
            DatabaseUtil.checkOwnerId(db, "tblConfig", queryCreateConfig);
            DatabaseUtil.checkOwnerId(db, "tblChatRoomInfo", queryCreateChatRoomInfo);
            DatabaseUtil.checkOwnerId(db, "tblChatContent", queryCreateChatContent);
            DatabaseUtil.checkOwnerId(db, "tblChatContentBookMark", queryCreateChatConentBookMark);
            DatabaseUtil.checkOwnerId(db, "tblChatRoomNotify", queryCreateChatRoomNotify);
            DatabaseUtil.checkOwnerId(db, "tblMessage", queryCreateMessageContent);
            DatabaseUtil.checkOwnerId(db, "tblPush", queryCreatePush);
            DatabaseUtil.checkOwnerId(db, "tblMCU", queryCreateMCU);
            DatabaseUtil.checkOwnerId(db, "tblTalkReadComplete", queryCreateReadCompleteTalk);
            DatabaseUtil.checkOwnerId(db, "tblMessageReadComplete", queryCreateReadCompleteMessage);
            DatabaseUtil.checkOwnerId(db, "tblFavorite", queryCreateFavorite);
            DatabaseUtil.checkOwnerId(db, "tblRecentSearch", queryCreateRecentSearch);
            DatabaseUtil.checkOwnerId(db, "tblBroadcastMessage", queryCreateBroadcastMessageContent);
            DatabaseUtil.checkOwnerId(db, "tblAlarm", queryCreateAlarm);

        } catch (Exception e) {
            // Errors are swallowed. getInstance still returns the helper even if some tables were
            // not created.
            Log.e(TAG, "TalkDatabaseHelper onCreate error:" + e.toString());
        }
    }

    /**
     * Runs query on the static mDb connection, not on a connection passed in. It runs only when
     * the "dbUpdate" preferences have no value for key, then records the current time under that
     * key so later calls with the same key skip the statement.
     */
    protected void updateDB(String query, String key) {
        SharedPreferences pref = context.getSharedPreferences("dbUpdate", 0);
        String preValue = pref.getString(key, "");
        // An empty stored value is treated like a missing one, so the statement runs again for
        // that key.
        if (preValue == null || preValue.isEmpty())
            mDb.execSQL(query);

        // The marker is a 14-character yyyyMMddHHmmss stamp. Only its presence is checked, never
        // its value.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, dateFormat.format(new Date()));
        // If execSQL throws, this point is never reached and no marker is written, so the next
        // call with the same key tries the statement again. commit writes synchronously before the
        // method returns.
        editor.commit();
        Log.d(TAG, "TalkDatabaseHelper updateDB");
    }

    /**
     * Only logs. The tables are built by create, called from getInstance.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "TalkDatabaseHelper onCreate");
    }

    /**
     * Each case holds every step needed to reach the current version from that oldVersion and ends
     * with break, so cases do not fall through. For example, oldVersion 20 creates
     * tblBroadcastMessage and then adds sReceiverId and sTemporaryMessage. Any other oldVersion,
     * including anything below 18, changes nothing here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        switch (oldVersion) {
            // From 18, the three tables added since then are created, then both columns are added.
            // The CREATE statements use IF NOT EXISTS and do not fail if the table is already
            // there.
            case 18:
                try {
                    Log.d(TAG, "TalkDatabaseHelper onUpgrade. oldVersion " + oldVersion + ", create tblFavorite start query:" + queryCreateFavorite);
                    db.execSQL(queryCreateFavorite);
                    db.execSQL(queryCreateRecentSearch);
                    db.execSQL(queryCreateBroadcastMessageContent);
                    // This line duplicates the column definition in queryCreateChatContent,
                    // including the 'zalsania' default. If this ALTER throws, for example because
                    // the column already exists, the catch skips the sTemporaryMessage ALTER that
                    // follows.
                    db.execSQL("ALTER TABLE tblChatContent ADD COLUMN sReceiverId VARCHAR(64) NOT NULL DEFAULT 'zalsania'");
                    db.execSQL("ALTER TABLE tblChatRoomInfo ADD COLUMN sTemporaryMessage TEXT DEFAULT ''");
                    Log.d(TAG, "TalkDatabaseHelper onUpgrade. oldVersion " + oldVersion + ", create tblFavorite end");
                } catch (Exception e) {
                    Log.e(TAG, "TalkDatabaseHelper onUpgrade. oldVersion " + oldVersion + ", create tblFavorite error:" + e.toString());
                }
                break;
            // Same as case 18 minus tblFavorite, so version 19 needs only tblRecentSearch and
            // tblBroadcastMessage created before the two columns are added.
            case 19:
                try {
                    Log.d(TAG, "TalkDatabaseHelper onUpgrade. oldVersion " + oldVersion + ", create tblRecentSearch,tblBroadcastMessage start query:" + queryCreateRecentSearch);
                    db.execSQL(queryCreateRecentSearch);
                    db.execSQL(queryCreateBroadcastMessageContent);
                    // SQLite accepts ADD COLUMN with NOT NULL only when a non-null default is
                    // given, so existing rows get 'zalsania' here. Dropping the DEFAULT would make
                    // this statement fail.
                    db.execSQL("ALTER TABLE tblChatContent ADD COLUMN sReceiverId VARCHAR(64) NOT NULL DEFAULT 'zalsania'");
                    db.execSQL("ALTER TABLE tblChatRoomInfo ADD COLUMN sTemporaryMessage TEXT DEFAULT ''");
                    Log.d(TAG, "TalkDatabaseHelper onUpgrade. oldVersion " + oldVersion + ", create tblRecentSearch,tblBroadcastMessage end");
                } catch (Exception e) {
                    Log.e(TAG, "TalkDatabaseHelper onUpgrade. oldVersion " + oldVersion + ", create tblRecentSearch,tblBroadcastMessage error:" + e.toString());
                }
                break;
            // Only tblBroadcastMessage is created before the two ALTER statements.
            case 20:
                try {
                    Log.d(TAG, "TalkDatabaseHelper onUpgrade. oldVersion " + oldVersion + ", create tblBroadcastMessage start query:" + queryCreateBroadcastMessageContent);
                    db.execSQL(queryCreateBroadcastMessageContent);
                    db.execSQL("ALTER TABLE tblChatContent ADD COLUMN sReceiverId VARCHAR(64) NOT NULL DEFAULT 'zalsania'");
                    db.execSQL("ALTER TABLE tblChatRoomInfo ADD COLUMN sTemporaryMessage TEXT DEFAULT ''");
                    Log.d(TAG, "TalkDatabaseHelper onUpgrade. oldVersion " + oldVersion + ", create tblBroadcastMessage end");
                } catch (Exception e) {
                    Log.e(TAG, "TalkDatabaseHelper onUpgrade. oldVersion " + oldVersion + ", create tblBroadcastMessage error:" + e.toString());
                }
                break;
            // Only the two columns are added. A failure on the first ALTER skips the second
            // because both share one try.
            case 21:
                try {
                    Log.d(TAG, "TalkDatabaseHelper onUpgrade. oldVersion " + oldVersion + ",tblChatContent ADD COLUMN sReceiverId start");
                    db.execSQL("ALTER TABLE tblChatContent ADD COLUMN sReceiverId VARCHAR(64) NOT NULL DEFAULT 'zalsania'");
                    db.execSQL("ALTER TABLE tblChatRoomInfo ADD COLUMN sTemporaryMessage TEXT DEFAULT ''");
                    Log.d(TAG, "TalkDatabaseHelper onUpgrade. oldVersion " + oldVersion + ", tblChatContent ADD COLUMN sReceiverId end");
                } catch (Exception e) {
                    Log.e(TAG, "TalkDatabaseHelper onUpgrade. oldVersion " + oldVersion + ", tblChatContent ADD COLUMN sReceiverId error:" + e.toString());
                }
                break;
            // Only sTemporaryMessage is added, with the same '' default as the CREATE statement
            // for tblChatRoomInfo.
            case 22:
                try {
                    Log.d(TAG, "TalkDatabaseHelper onUpgrade. oldVersion " + oldVersion + ", tblChatRoomInfo ADD COLUMN sTemporaryMessage start");
                    db.execSQL("ALTER TABLE tblChatRoomInfo ADD COLUMN sTemporaryMessage TEXT DEFAULT ''");
                    Log.d(TAG, "TalkDatabaseHelper onUpgrade. oldVersion " + oldVersion + ", tblChatRoomInfo ADD COLUMN sTemporaryMessage end");
                } catch (Exception e) {
                    Log.e(TAG, "TalkDatabaseHelper onUpgrade. oldVersion " + oldVersion + ", tblChatRoomInfo ADD COLUMN sTemporaryMessage error:" + e.toString());
                }
                break;
            // Versions outside 18 to 22 reach here and keep their schema unchanged.
            default:
                break;
        }
    }
}
