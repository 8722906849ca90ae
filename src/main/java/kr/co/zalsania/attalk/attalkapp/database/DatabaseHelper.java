/*
 * Opens the app's SQLCipher database and keeps one handle to it in a static field that every
 * instance shares, while getInstance hands out a single helper. The file name and the key both
 * follow BaseDefine.gEncDB: when it is set, the helper opens AtTalk.db.enc with the decrypted key,
 * and otherwise it opens AtTalk.db with an empty key string. The constructor builds the CREATE
 * TABLE strings that onCreate runs on a new file and that onUpgrade reuses on older files.
 * uploadDB passes the database file on to the socket uploader.
 */
package kr.co.zalsania.attalk.attalkapp.database;

import android.content.Context;
import android.util.Log;

import java.io.File;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.codec.AmCodec;
import kr.co.zalsania.attalk.base.socket.AtTalkFileUploader;

import net.zetetic.database.sqlcipher.SQLiteDatabase;
import net.zetetic.database.sqlcipher.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	protected static final String TAG = "DatabaseHelperTAG";

    /**
     * The native library is loaded when the class is first used, before any SQLCipher database
     * call in this class can run.
     */
    static
    {
        System.loadLibrary("sqlcipher");
    }


//	Blocked Number
	protected String queryCreateBlockedNumber = "";

	protected String queryCreateFavoritePart = "";
	protected String queryCreateFavorite = "";
	protected String queryCreateConfig = "";
	protected String queryCreateAlarm = "";

	protected Context context;
	private static DatabaseHelper INSTANCE = null;
	/**
	 * Static, so a second DatabaseHelper reuses the handle the first one opened instead of opening
	 * the file again.
	 */
	private static SQLiteDatabase mDb = null;
	public DatabaseHelper(Context context) {
		// 23 is the schema version; the helper compares it with the version stored in the file to
		// choose between onCreate and onUpgrade.
		super(context, getDBFile(context), getDBPassword(), null, 23, 1, null, null, true);
		this.context = context;
		if(mDb == null){
			mDb = SQLiteDatabase.openOrCreateDatabase(getDBFile(context), getDBPassword(), null, null);
		}
		// Fills the CREATE TABLE strings that onCreate and onUpgrade execute; they are empty
		// strings until this runs.
		initQuery();
	}
	public static DatabaseHelper getInstance(Context context) { 
		Log.d(TAG, "getInstance");
		// The first caller's Context is the one kept; later calls return the same helper and
		// ignore the Context they pass.
		if(INSTANCE == null) {
			INSTANCE = new DatabaseHelper(context);
			if(mDb == null){
				mDb = SQLiteDatabase.openOrCreateDatabase(getDBFile(context), getDBPassword(), null, null);
			}
		}

		return INSTANCE;
	}
	public SQLiteDatabase getDatabase(){
		if(mDb == null){
			mDb = SQLiteDatabase.openOrCreateDatabase(getDBFile(context), getDBPassword(), null, null);
		}
		return mDb;
	}

	/**
	 * mDb and INSTANCE are dereferenced without a null check, so getInstance must have run first;
	 * a closed handle is replaced by a freshly opened one, and onOpen then runs on it.
	 */
	public void open(){
		if(!mDb.isOpen()){
			mDb = SQLiteDatabase.openOrCreateDatabase(getDBFile(context), getDBPassword(), null, null);
			INSTANCE.onOpen(mDb);
		}
	}
	/**
	 * The key is decrypted again on every call rather than cached; without gEncDB there is none.
	 */
	private static String getDBPassword(){
		if(BaseDefine.gEncDB == null || BaseDefine.gEncDB.isEmpty())
			return "";
		return AmCodec.decrypt(BaseDefine.gEncDB);
	}
	/**
	 * Both names sit under getFilesDir(). The .enc suffix is chosen by the same non-empty gEncDB
	 * test that getDBPassword uses, so the file name and the key always switch together.
	 */
	private static String getDBFile(Context context){

		if(BaseDefine.gEncDB == null || BaseDefine.gEncDB.isEmpty())
			return (context.getFilesDir() + File.separator + "AtTalk.db");
        return (context.getFilesDir() + File.separator + "AtTalk.db.enc");

	}
	/**
	 * Each string is appended to only while it is still empty, so a second call leaves the
	 * statements as they are instead of doubling them; queryCreateAlarm is not built here and
	 * stays empty.
	 */
	private void initQuery() {
		Log.d(TAG, "initQuery");
//		Blocked Number
		if(queryCreateBlockedNumber.equals("")){
			queryCreateBlockedNumber += "CREATE TABLE IF NOT EXISTS tblBlockedNumber ";
			queryCreateBlockedNumber += "( ";
			queryCreateBlockedNumber += "    sNumber         TEXT     NOT NULL, ";
			queryCreateBlockedNumber += "    sDate           TEXT     NOT NULL  ";
			queryCreateBlockedNumber += "); ";
		}

		if(queryCreateFavoritePart.equals("")){
			queryCreateFavoritePart += "CREATE TABLE IF NOT EXISTS tblFavoritePart ";
			queryCreateFavoritePart += "( ";
			queryCreateFavoritePart += "    sPartId         TEXT     NOT NULL, ";
			queryCreateFavoritePart += "    sPartHigh       TEXT     NOT NULL, ";
			queryCreateFavoritePart += "    sPartName       TEXT     NOT NULL, ";
			queryCreateFavoritePart += "    sOrder          TEXT     NOT NULL ";
			queryCreateFavoritePart += "); ";
		}
		
		if(queryCreateFavorite.equals("")){
			queryCreateFavorite += "CREATE TABLE IF NOT EXISTS tblFavorite ";
			queryCreateFavorite += "( ";
			queryCreateFavorite += "    sUserId         TEXT     NOT NULL, ";
			queryCreateFavorite += "    sParentId       TEXT     NOT NULL, ";
			queryCreateFavorite += "    sUserName       TEXT     NOT NULL, ";
			queryCreateFavorite += "    sUserInfo       TEXT     NOT NULL, ";
			queryCreateFavorite += "    sIcon           TEXT     NOT NULL, ";
			queryCreateFavorite += "    sCheck          TEXT     NOT NULL, ";
			queryCreateFavorite += "    sOrder          TEXT     NOT NULL ";
			queryCreateFavorite += "); ";
		}
		if(queryCreateConfig.equals("")){
			queryCreateConfig += "CREATE TABLE IF NOT EXISTS tblConfig ";
			queryCreateConfig += "( ";
			queryCreateConfig += "	sKEY		VARCHAR(32)	NOT NULL, ";
			queryCreateConfig += "	sVALUE		VARCHAR(128)	NOT NULL "; 
			queryCreateConfig += "); ";
		}
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(TAG, "createDatabase");
		// All statements share one try block: if one throws, the ones after it are skipped and the
		// error is only printed; the alarm table is created only when its string is non-empty.
		try {
			db.execSQL(queryCreateConfig);
			if(!queryCreateAlarm.equals(""))
				db.execSQL(queryCreateAlarm);
			db.execSQL(queryCreateFavorite);
			db.execSQL(queryCreateFavoritePart);
			db.execSQL(queryCreateBlockedNumber);

		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// each version applies its own changes, then those of the versions after it
		switch(oldVersion) {
			case 16 :
				// Each statement has its own empty catch, so a column or table that already exists
				// fails only that statement and the rest still run.
				try {
					db.execSQL("ALTER TABLE tblBlockedNumber ADD COLUMN sDate TEXT");
				} catch (Exception e) { }
				break;
			case 15 :
				try {
					// This CREATE already includes sDate, so the column that case 16 adds is not
					// needed on this path.
					db.execSQL(queryCreateBlockedNumber);
				}catch (Exception e) { }
				break;
			case 14 :
				try {
					db.execSQL("ALTER TABLE tblCallLog ADD COLUMN sCallLog_info_userid TEXT");
				}catch (Exception e) { }
				
				try {
					db.execSQL("ALTER TABLE tblCallLog ADD COLUMN sCallLog_info_subpart TEXT");
				}catch (Exception e) { }
				
				try {
					db.execSQL("ALTER TABLE tblCallLog ADD COLUMN sCallLog_info_position TEXT");
				}catch (Exception e) { }
				onUpgrade(db, 15, newVersion);
				break;
			// The same steps as case 10, except for the sIsDeleteRoom column.
			case 11 :
				try {
					db.execSQL("ALTER TABLE tblChatRoomInfo ADD COLUMN sOriginalRoomName TEXT");
				}catch (Exception e) {	}
				try {
					db.execSQL("ALTER TABLE tblChatRoomInfo ADD COLUMN sRoomName TEXT");
				}catch (Exception e) {	}
				onUpgrade(db, 14, newVersion);
				break;
			case 10 :
				try {
					db.execSQL("ALTER TABLE tblChatRoomInfo ADD COLUMN sIsDeleteRoom TEXT");
				}catch (Exception e) {	}
				try {
					db.execSQL("ALTER TABLE tblChatRoomInfo ADD COLUMN sOriginalRoomName TEXT");
				}catch (Exception e) {	}
				try {
					db.execSQL("ALTER TABLE tblChatRoomInfo ADD COLUMN sRoomName TEXT");
				}catch (Exception e) {	}
				onUpgrade(db, 14, newVersion);
				break;
			case 9 :
				try {
					db.execSQL(queryCreateFavoritePart);
				}catch (Exception e) { }
				try {
					db.execSQL("ALTER TABLE tblChatRoomInfo ADD COLUMN sIsDeleteRoom TEXT");
				}catch (Exception e) {	}
				try {
					db.execSQL("ALTER TABLE tblChatRoomInfo ADD COLUMN sOriginalRoomName TEXT");
				}catch (Exception e) {	}
				try {
					db.execSQL("ALTER TABLE tblChatRoomInfo ADD COLUMN sRoomName TEXT");
				}catch (Exception e) {	}
				onUpgrade(db, 14, newVersion);
				break;
			default :
				break;
		}
	}
	
	/**
	 * The path is built from BaseDefine.context, not this helper's context, so that field must be
	 * set; the log records the path, whether the file exists and its length in bytes before the
	 * uploader is constructed.
	 */
	public void uploadDB(String remoteFileName, int fileSize, String remoteFullPath) {
		
		
		File dbFile = new File(getDBFile(BaseDefine.context));
		
		Log.d("UploadDB", "Upload : " + dbFile.getPath() + "(" + dbFile.exists() + "/" + dbFile.length() + ")");
		
		new AtTalkFileUploader(dbFile, remoteFullPath, remoteFullPath, null); 
	}
}
