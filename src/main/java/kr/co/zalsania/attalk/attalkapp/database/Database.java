/*
 * Stores and reads the app's favorite users and groups, blocked numbers, VoIP call logs, alarm
 * notices and one-touch short-dial entries in a SQLCipher database. Callers get the single shared
 * object through instance(), which also records the application context that open() later passes
 * to DatabaseHelper to fetch the database handle on every call. Each operation takes the read lock
 * for queries or the write lock for changes before calling open(). It catches exceptions raised
 * inside its try block and reports them through EXCEPTION or printStackTrace instead of throwing.
 * Multi-row reads flatten their cursor through getResultArray into lists of string rows in column
 * order.
 */
package kr.co.zalsania.attalk.attalkapp.database;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.database.CustomDatabaseInterface;
import kr.co.zalsania.attalk.resource.R;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

/**
 * Extends the base Database and implements CustomDatabaseInterface, so base-class code that calls
 * through that interface reaches the table operations below.
 */
public class Database extends kr.co.zalsania.attalk.base.database.Database implements CustomDatabaseInterface {
    /**
     * Lazily created by instance() and never reset here, so every caller shares one object and
     * therefore one lock pair.
     */
    private static Database dbInstance;
    private static final String TAG = "AtSmart";


    /**
     * Many queries may hold the read lock at once, while inserts, updates and deletes take the
     * exclusive write lock. Because instance() hands out one object, this serializes all writes
     * made through it.
     */
    private final ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();
    private final Lock readLock = readWriteLock.readLock();
    private final Lock writeLock = readWriteLock.writeLock();

    /**
     * Static and shared by all calls. instance() overwrites it whenever it receives a non-null
     * context, and open() and EXCEPTION read it.
     */
    private static Context context;
    public Database(Context context) {
        super(context);
        // Writing this object into the base class's static field means the most recently
        // constructed Database is the one the base class calls into.
        kr.co.zalsania.attalk.base.database.Database.customDatabaseInterface = this;
    }

    /**
     * Falls back to BaseDefine.context when given null. On the first call the resulting context
     * must be non-null, since getApplicationContext() is called on it to build the singleton.
     * Later calls return the same object and only refresh the stored context.
     */
    public static Database instance(Context mcontext) {
        Log.d("DatabaseHelperTAG", "Database instance : " + mcontext);
        if(mcontext == null) {
            mcontext = BaseDefine.context;
        }

        if (dbInstance == null) {
            dbInstance = new Database(mcontext.getApplicationContext());
        }
        if(mcontext != null)
            context = mcontext.getApplicationContext();
        return dbInstance;

    }

    /**
     * Synchronized so concurrent callers do not race on filling the static context. The handle is
     * fetched from DatabaseHelper's singleton on each call rather than cached, so every method
     * calls open() inside its own try block.
     */
    public synchronized SQLiteDatabase open() {
        Log.d("DatabaseHelperTAG", "open1 : " + context);
        if(context == null) {
            context =  BaseDefine.getContext();
        }
        Log.d("DatabaseHelperTAG", "open2 : " + context);
        return kr.co.zalsania.attalk.attalkapp.database.DatabaseHelper.getInstance(context).getDatabase();
    }

    @Override
    public ArrayList<ArrayList<String>> getResultArray(Cursor cursor) {
        ArrayList<ArrayList<String>> returnArray = new ArrayList<ArrayList<String>>();
        cursor.moveToFirst();

        while( !cursor.isAfterLast() ) {
            ArrayList<String> childArray = new ArrayList<String>();
            for(int iCount=0; iCount<cursor.getColumnCount(); iCount++) {
                childArray.add(cursor.getString(iCount));
            }
            returnArray.add(childArray);
            cursor.moveToNext();
        }
        cursor.close();
        return returnArray;
    }

    public void deleteFavoriteUserAllbyEx() {
        writeLock.lock();
        try {
            // An empty argument array fits execSQL's bind signature for a statement without
            // placeholders.
            String[] args = {};
            String sQry = "DELETE FROM tblFavoriteUserEx;";
            open().execSQL(sQry, args);
        }
        catch (Exception e) {
            EXCEPTION(e);
        }
        finally {
            writeLock.unlock();
        }
    }

    /**
     * Removes every Ex favorite filed under the given parent id and leaves other parents
     * untouched.
     */
    public void deleteFavoriteUserWithGroupbyEx(String parentId) {
        writeLock.lock();
        try {
            String[] args = {parentId};
            String sQry = "DELETE FROM tblFavoriteUserEx WHERE sParentId=?;";
            open().execSQL(sQry, args);
        }
        catch (Exception e) {
            EXCEPTION(e);
        }
        finally {
            writeLock.unlock();
        }
    }

    public void deleteFavoriteUserbyEx(String parentId, String Userid) {
        writeLock.lock();
        try {
            // Arguments follow the placeholder order, so the user id binds to sUserId and the
            // parent id to sParentId, the reverse of the parameter list.
            String[] args = {Userid, parentId};
            String sQry = "DELETE FROM tblFavoriteUserEx WHERE sUserId=? and sParentId=?;";
            open().execSQL(sQry, args);
        }
        catch (Exception e) {
            EXCEPTION(e);
        }
        finally {
            writeLock.unlock();
        }
    }

    /**
     * Returns every Ex favorite ordered by name, each row as [sUserId, sParentId, sUserName,
     * sUserInfo, sIcon, sOrder]. An empty table gives an empty list, and null comes back only when
     * the query throws.
     */
    public ArrayList<ArrayList<String>> selectFavoriteUserbyEx() {
        ArrayList<ArrayList<String>> arrayReturn = null;
        readLock.lock();
        Cursor oCusor = null;
        try {
            oCusor = open().query("tblFavoriteUserEx", new String[] { "sUserId", "sParentId", "sUserName", "sUserInfo", "sIcon", "sOrder" }, null, null, null, null,"sUserName ASC");
            TRACE("selectFavoriteUserbyEx load ok");
            arrayReturn = getResultArray(oCusor);
        }
        catch (Exception e) {
            EXCEPTION(e);
        }
        finally {
            if(oCusor != null)
                try { oCusor.close(); } catch(Exception e) {}
            readLock.unlock();
        }
        return arrayReturn;
    }

    /**
     * Same columns and ordering as selectFavoriteUserbyEx, limited to rows whose sParentId equals
     * parentId.
     */
    public ArrayList<ArrayList<String>> selectFavoriteGroupIdbyEx(String parentId) {
        ArrayList<ArrayList<String>> arrayReturn = null;
        readLock.lock();
        Cursor oCusor = null;
        try {
            oCusor = open().query("tblFavoriteUserEx", new String[] { "sUserId", "sParentId", "sUserName", "sUserInfo", "sIcon", "sOrder" }, "sParentId=?", new String[]{parentId}, null, null,"sUserName ASC");
            arrayReturn = getResultArray(oCusor);
        }
        catch (Exception e) {
            EXCEPTION(e);
        }
        finally {
            if(oCusor != null)
                try { oCusor.close(); } catch(Exception e) {}
            readLock.unlock();
        }
        return arrayReturn;
    }

    /**
     * Returns the number of rows for this user under this parent, which callers can treat as a
     * membership flag. A null user id returns 0 without taking the lock.
     */
    public int selectFavoritebyEx(String parentId, String sUserId) {
        int returnFlag = 0;
        if(sUserId == null) return returnFlag;
        readLock.lock();
        Cursor oCusor = null;
        try {
            oCusor = open().query("tblFavoriteUserEx", new String[] { "sUserId" }, "sUserId=? and sParentId=?", new String[]{sUserId, parentId}, null, null, null);
            returnFlag = oCusor.getCount();
        }
        catch(Exception e) {
            EXCEPTION(e);
        }
        finally {
            if(oCusor != null)
                try { oCusor.close(); } catch(Exception e) {}
            readLock.unlock();
        }
        return returnFlag;
    }

    public void insertFavoritebyEx(String sUserId, String sParentId, String sUserName, String sUserInfo, String sIcon, String sOrder) {
        writeLock.lock();
        try {
            // SCheck is always stored as the literal "false". The TRACE line logs only args 0 to
            // 5, so sOrder does not appear in the log.
            String[] args = {sUserId, sParentId, sUserName, sUserInfo, sIcon, "false", sOrder};
            String strQuery = "INSERT INTO tblFavoriteUserEx (sUserId, sParentId, sUserName, sUserInfo, sIcon, SCheck, sOrder) VALUES (?,?,?,?,?,?,?);";
            TRACE("0:" + args[0] + ", 1:" + args[1] + ", 2:" + args[2] + ", 3:" + args[3] + ", 4:" + args[4] + ", 5:" + args[5]);
            open().execSQL(strQuery, args);
        }catch(Exception e) {
            e.printStackTrace();
        }finally {
            writeLock.unlock();
        }
    }

    /**
     * Unlike the favorite-user reads, this returns null both for an empty table and on error, so
     * callers must null-check rather than test for an empty list.
     */
    public ArrayList<ArrayList<String>> selectFavoritePartbyEx() {
        ArrayList<ArrayList<String>> arrayReturn = null;
        readLock.lock();
        Cursor oCusor = null;
        try {
            oCusor = open().query("tblFavoritePartEx", new String[] { "sPartId", "sPartHigh", "sPartName", "sOrder" }, null, null, null, null,"sPartName ASC");
            if(oCusor != null) {
                // The early return still runs the finally block, which closes the cursor and
                // releases the read lock.
                if(oCusor.getCount() == 0)
                    return arrayReturn;
                arrayReturn = getResultArray(oCusor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(oCusor != null)
                try { oCusor.close(); } catch(Exception e) {}
            readLock.unlock();
        }
        return arrayReturn;
    }

    /**
     * Works as an existence check by exact name. A non-null result means at least one part has
     * that name, and each row holds only sPartName.
     */
    public ArrayList<ArrayList<String>> selectFavoritePartbyEx(String sPartName) {
        ArrayList<ArrayList<String>> arrayReturn = null;
        readLock.lock();
        Cursor oCusor = null;
        try {
            oCusor = open().query("tblFavoritePartEx", new String[] { "sPartName" }, "sPartName=?", new String[]{sPartName}, null, null, null);
            if(oCusor != null) {
                if(oCusor.getCount() == 0)
                    return arrayReturn;
                arrayReturn = getResultArray(oCusor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(oCusor != null)
                try { oCusor.close(); } catch(Exception e) {}
            readLock.unlock();
        }
        return arrayReturn;
    }

    public void deleteFavoritePartbyEx(String sPartId) {
        writeLock.lock();
        try {
            String[] args = {sPartId};
            String sQry = "DELETE FROM tblFavoritePartEx WHERE sPartId=?;";
            open().execSQL(sQry, args);
        }catch(Exception e) {
            e.printStackTrace();
        }finally {
            writeLock.unlock();
        }
    }

    /**
     * No existence check is made here, so calling it twice with the same values attempts a second
     * insert.
     */
    public void insertFavoritePartbyEx(String sPartId, String sPartHigh, String sPartName, String sOrder) {
        writeLock.lock();
        try {
            String[] args = {sPartId, sPartHigh, sPartName, sOrder};
            String strQuery = "INSERT INTO tblFavoritePartEx (sPartId, sPartHigh, sPartName, sOrder) VALUES (?,?,?,?);";
            open().execSQL(strQuery, args);
        }catch(Exception e) {
            e.printStackTrace();
        }finally {
            writeLock.unlock();
        }
    }

    public void deleteFavoritePartAllbyEx() {
        writeLock.lock();
        try {
            String[] args = {};
            String sQry = "DELETE FROM tblFavoritePartEx;";
            open().execSQL(sQry, args);
        }catch(Exception e) {
            e.printStackTrace();
        }finally {
            writeLock.unlock();
        }
    }

    /**
     * Renames one part by id. The name comes first in args because the SET placeholder precedes
     * the WHERE placeholder.
     */
    public void updateFavoritePartbyEx(String sPartId, String sPartName) {
        writeLock.lock();
        try {
            String[] args = {sPartName, sPartId};
            String sQry = "UPDATE tblFavoritePartEx SET sPartName = ? WHERE sPartId = ?;";
            open().execSQL(sQry, args);
        }
        catch(Exception e) {
            EXCEPTION(e);
        }
        finally {
            writeLock.unlock();
        }
    }

    /**
     * Writes to tblFavoritePart, the table read by selectFavoritePart, with the same column order
     * as insertFavoritePartbyEx.
     */
    public void insertFavoritePart(String sPartId, String sPartHigh, String sPartName, String sOrder) {
        writeLock.lock();
        try {
            String[] args = {sPartId, sPartHigh, sPartName, sOrder};
            String strQuery = "INSERT INTO tblFavoritePart (sPartId, sPartHigh, sPartName, sOrder) VALUES (?,?,?,?);";
            open().execSQL(strQuery, args);
        }catch(Exception e) {
            e.printStackTrace();
        }finally {
            writeLock.unlock();
        }
    }

    public void deleteFavoritePart(String sPartId) {
        writeLock.lock();
        try {
            String[] args = {sPartId};
            String sQry = "DELETE FROM tblFavoritePart WHERE sPartId=?;";
            open().execSQL(sQry, args);
        }catch(Exception e) {
            e.printStackTrace();
        }finally {
            writeLock.unlock();
        }
    }

    public void deleteBlockedNumber(String sNumber) {
        // Plus signs and hyphens are stripped, so "+82-10-1234" is stored and matched as
        // "82101234". The delete, insert and select for blocked numbers all apply the same two
        // replacements, so stored keys and lookup keys agree. The plus is escaped because
        // replaceAll takes a regular expression, and a null number throws here, before the lock is
        // taken.
        sNumber = sNumber.replaceAll("\\+", "");
        sNumber = sNumber.replaceAll("-", "");
        writeLock.lock();
        try {
            String[] args = {sNumber};
            String sQry = "DELETE FROM tblBlockedNumber WHERE sNumber=?;";
            open().execSQL(sQry, args);
        } catch (Exception e) {
            EXCEPTION(e);
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * sDate is stored as given, and selectBlockedNumber() orders by it as stored, so its format
     * decides the listing order.
     */
    public void insertBlockedNumber(String sNumber, String sDate) {
        sNumber = sNumber.replaceAll("\\+", "");
        sNumber = sNumber.replaceAll("-", "");
        writeLock.lock();
        try {
            String[] args = {sNumber, sDate};
            String strQuery = "INSERT INTO tblBlockedNumber(sNumber,sDate) VALUES(?,?);";
            open().execSQL(strQuery, args);
        }catch(Exception e) {
            e.printStackTrace();
        }finally {
            writeLock.unlock();
        }
    }

    /**
     * Returns true when at least one row matches the normalized number. It returns false when none
     * match or the query fails. The return inside try still closes the cursor and unlocks in
     * finally.
     */
    public boolean selectBlockedNumber(String sNumber) {
        sNumber = sNumber.replaceAll("\\+", "");
        sNumber = sNumber.replaceAll("-", "");
        readLock.lock();
        Cursor oCusor = null;
        boolean flag = false;
        try {
            oCusor = open().query("tblBlockedNumber", new String[] { "sNumber" }, "sNumber=?", new String[]{sNumber}, null, null, null);
            if(oCusor != null) {
                if(oCusor.getCount() == 0)
                    return flag;
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(oCusor != null)
                try { oCusor.close(); } catch(Exception e) {}
            readLock.unlock();
        }
        return flag;
    }

    /**
     * Lists [sNumber, sDate] rows oldest date first, or null when the table is empty or the query
     * fails.
     */
    public ArrayList<ArrayList<String>> selectBlockedNumber() {
        ArrayList<ArrayList<String>> arrayReturn = null;
        readLock.lock();
        Cursor oCusor = null;
        try {
            oCusor = open().query("tblBlockedNumber", new String[] { "sNumber", "sDate" }, null, null, null, null,"sDate ASC");
            if(oCusor != null) {
                if(oCusor.getCount() == 0)
                    return arrayReturn;
                arrayReturn = getResultArray(oCusor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(oCusor != null)
                try { oCusor.close(); } catch(Exception e) {}
            readLock.unlock();
        }
        return arrayReturn;
    }

    /**
     * Returns null when no part has this id; otherwise it returns rows holding only sPartId, so a
     * non-null result signals existence.
     */
    public ArrayList<ArrayList<String>> selectFavoritePart(String sPartId) {
        ArrayList<ArrayList<String>> arrayReturn = null;
        readLock.lock();
        Cursor oCusor = null;
        try {
            oCusor = open().query("tblFavoritePart", new String[] { "sPartId" }, "sPartId=?", new String[]{sPartId}, null, null, null);
            if(oCusor != null) {
                if(oCusor.getCount() == 0)
                    return arrayReturn;
                arrayReturn = getResultArray(oCusor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(oCusor != null)
                try { oCusor.close(); } catch(Exception e) {}
            readLock.unlock();
        }
        return arrayReturn;
    }

    /**
     * Returns full part rows ordered by sOrder rather than by name as the Ex table is, or null
     * when the table is empty.
     */
    public ArrayList<ArrayList<String>> selectFavoritePart() {
        ArrayList<ArrayList<String>> arrayReturn = null;
        readLock.lock();
        Cursor oCusor = null;
        try {
            oCusor = open().query("tblFavoritePart", new String[] { "sPartId", "sPartHigh", "sPartName", "sOrder" }, null, null, null, null,"sOrder ASC");
            if(oCusor != null) {
                if(oCusor.getCount() == 0)
                    return arrayReturn;
                arrayReturn = getResultArray(oCusor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(oCusor != null)
                try { oCusor.close(); } catch(Exception e) {}
            readLock.unlock();
        }
        return arrayReturn;
    }

    public void deleteFavoritePartAll() {
        writeLock.lock();
        try {
            String[] args = {};
            String sQry = "DELETE FROM tblFavoritePart;";
            open().execSQL(sQry, args);
        }catch(Exception e) {
            e.printStackTrace();
        }finally {
            writeLock.unlock();
        }
    }

    /**
     * Unlike insertFavoritebyEx, this also fills sUserPosition with an empty string and tags the
     * row with getOwnerId(). Values are given in the same order as the column list.
     */
    public void insertFavorite(String sUserId, String sParentId, String sUserName, String sUserInfo, String sIcon, String sOrder) {
        writeLock.lock();
        try {
            String[] args = {sUserId, sParentId, sUserName, sUserInfo, sIcon, "false", sOrder, "", getOwnerId()};
            String strQuery = "INSERT INTO tblFavorite (sUserId, sParentId, sUserName, sUserInfo, sIcon, SCheck, sOrder, sUserPosition, sOwnerId) VALUES (?,?,?,?,?,?,?,?,?);";
            TRACE("0:" + args[0] + ", 1:" + args[1] + ", 2:" + args[2] + ", 3:" + args[3] + ", 4:" + args[4] + ", 5:" + args[5]);
            open().execSQL(strQuery, args);
        }catch(Exception e) {
            e.printStackTrace();
        }finally {
            writeLock.unlock();
        }
    }

    /**
     * Counts rows with this user id across all parents. A null id returns 0 without locking.
     */
    public int selectFavorite(String sUserId) {
        int returnFlag = 0;
        if(sUserId == null) return returnFlag;
        readLock.lock();
        Cursor oCusor = null;
        try {
            oCusor = open().query("tblFavorite", new String[] { "sUserId" }, "sUserId=?", new String[]{sUserId}, null, null, null);
            returnFlag = oCusor.getCount();
        }
        catch(Exception e) {
            EXCEPTION(e);
        }
        finally {
            if(oCusor != null)
                try { oCusor.close(); } catch(Exception e) {}
            readLock.unlock();
        }
        return returnFlag;
    }

    public ArrayList<ArrayList<String>> selectFavorite() {
        ArrayList<ArrayList<String>> arrayReturn = null;
        readLock.lock();
        Cursor oCusor = null;
        try {
            // Reads all of tblFavorite ordered by name, with no filter on sOwnerId. An empty table
            // gives an empty list.
            oCusor = open().query("tblFavorite", new String[] { "sUserId", "sParentId", "sUserName", "sUserInfo", "sIcon", "sOrder" }, null, null, null, null,"sUserName ASC");
            TRACE("SelectFavorite load ok");
            arrayReturn = getResultArray(oCusor);
        }
        catch (Exception e) {
            EXCEPTION(e);
        }
        finally {
            if(oCusor != null)
                try { oCusor.close(); } catch(Exception e) {}
            readLock.unlock();
        }
        return arrayReturn;
    }

    /**
     * Deletes the user's rows under every parent, since only sUserId is matched.
     */
    public void deleteFavorite(String sUserId) {
        writeLock.lock();
        try {
            String[] args = {sUserId};
            String sQry = "DELETE FROM tblFavorite WHERE sUserId=?;";
            open().execSQL(sQry, args);
        }
        catch(Exception e) {
            EXCEPTION(e);
        }
        finally {
            writeLock.unlock();
        }
    }

    public void deleteFavoriteAll() {
        writeLock.lock();
        try {
            String[] args = {};
            String sQry = "DELETE FROM tblFavorite;";
            open().execSQL(sQry, args);
        }catch(Exception e) {
            EXCEPTION(e);
        }finally {
            writeLock.unlock();
        }
    }

    /**
     * Rewrites the contact fields of the call-log row whose logid matches. A null or empty logid
     * makes this a no-op, and the early return inside try still releases the write lock in
     * finally.
     */
    public void updateCallLogOfVoip(String logid, String number, String name, String userid, String subpart, String position) {
        writeLock.lock();
        try {
            if(logid != null) {
                if(logid.equals("")) {
                    return;
                }
                String[] args = {number, name, userid, subpart, position, logid};
                String sQry = "UPDATE tblCallLog SET sCallLog_info_number=?, sCallLog_info_name=?, sCallLog_info_userid=?, sCallLog_info_subpart=?, sCallLog_info_position=? WHERE sCallLog_info_logid = ?;";
                open().execSQL(sQry, args);
            }
        }catch(Exception e) {
            EXCEPTION(e);
        }finally {
            writeLock.unlock();
        }
    }

    /**
     * Inserts only when no row already has the same number and date, so a repeated report of one
     * call is kept once. The check and the insert run under one write lock, so no other writer
     * through this object can add the same row in between.
     */
    public void insertCallLogOfVoip(String logid, String number, String name, String type, String date, String duration, String userid, String subpart, String position) {
        writeLock.lock();
        try {
            String[] args = {logid, number, name, type, date, duration, userid, subpart, position};
            String strQuery = "INSERT INTO tblCallLog (sCallLog_info_logid, sCallLog_info_number, sCallLog_info_name, sCallLog_info_type, sCallLog_info_date, sCallLog_info_duration, sCallLog_info_userid, sCallLog_info_subpart, sCallLog_info_position) VALUES (?,?,?,?,?,?,?,?,?);";
            Cursor oCusor = open().query("tblCallLog", new String[] { "sCallLog_info_number", "sCallLog_info_date" }, "sCallLog_info_number=? and sCallLog_info_date=?", new String[] {number, date}, null, null, null);
            if(oCusor != null) {
                int count;
                // The count is read in its own try/finally so the cursor is closed before the
                // insert runs, even if getCount throws.
                try { count = oCusor.getCount(); } finally { try{oCusor.close();} catch(Exception e) {} }
                if(count == 0) {
                    open().execSQL(strQuery, args);
                }
            }
            else {
                // When query returns null, the row is inserted without the duplicate check.
                open().execSQL(strQuery, args);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * A null url, title or content throws inside the try and is logged, leaving no row inserted.
     */
    @Override
    public void insertAlarm(String sMsgId, String sReceiverId, String sSenderName, String sReceiveDate, String sMsgTitle, String sMsgContent, String sMsgUrl) {
        Log.d("InsertAlarm", "Insert : " + sMsgContent);
        writeLock.lock();
        try {
            // "</S_INFO>" is nine characters long, so urlIndex + 9 starts just after the tag:
            // "<S_INFO>x</S_INFO>page" keeps "page". A url without the tag is stored unchanged.
            int urlIndex = sMsgUrl.indexOf("</S_INFO>");
            if (urlIndex >= 0) {
                sMsgUrl = sMsgUrl.substring(urlIndex + 9);
            }

            sMsgTitle = sMsgTitle.replaceAll("<br>", "\n");
            String sContent = sMsgContent.replaceAll("<br>", "\n");
            // The row stores the url after "</S_INFO>" and title and content with "<br>" turned
            // into newlines, with cRead set to "N" for unread.
            String[] args = {sMsgId, sReceiverId, sSenderName, sReceiveDate, sMsgTitle, sContent, sMsgUrl, "N", getOwnerId()};

            String strQuery = "INSERT INTO tblAlarm (sMsgId, sReceiverId, sSenderName, sReceiveDate, sMsgTitle, sMsgContent, sMsgUrl, cRead, sOwnerId) VALUES (?,?,?,?,?,?,?,?,?);";
            open().execSQL(strQuery, args);
            Log.d(TAG, "Database - insertAlarm msgId:" + sMsgId + ", content:" + sContent);
        }
        catch(Exception e) {
            Log.d(TAG, "Database - insertAlarm exception:" + e.toString());
            EXCEPTION(e);
        }
        finally {
            writeLock.unlock();
        }
    }

    /**
     * With a null id, returns every alarm addressed to BaseDefine.getMyId(), newest first. With an
     * id, it returns only that message, and only if it belongs to the current user. Rows hold
     * eight columns ending with cRead.
     */
    @Override
    public ArrayList<ArrayList<String>> selectAlarm(String sMsgId) {
        ArrayList<ArrayList<String>> arrayReturn = null;
        readLock.lock();
        Cursor oCusor = null;
        try {
            if(sMsgId == null) {
                oCusor = open().query("tblAlarm", new String[] { "sMsgId", "sReceiverId", "sSenderName", "sReceiveDate", "sMsgTitle", "sMsgContent", "sMsgUrl", "cRead" }, "sReceiverId=?", new String[] { BaseDefine.getMyId() }, null, null, "sReceiveDate DESC");
            }
            else {
                oCusor = open().query("tblAlarm", new String[] { "sMsgId", "sReceiverId", "sSenderName", "sReceiveDate", "sMsgTitle", "sMsgContent", "sMsgUrl", "cRead" }, "sMsgId=? and sReceiverId=?", new String[] { sMsgId, BaseDefine.getMyId() }, null, null, "sReceiveDate DESC");
            }

            arrayReturn = getResultArray(oCusor);
        }
        catch(Exception e) {
            EXCEPTION(e);
        }
        finally {
            closeCS(oCusor);
            readLock.unlock();
        }
        return arrayReturn;
    }

    /**
     * Returns the current user's alarms whose sReceiveDate compares strictly below sDate. The
     * comparison uses the stored values as they are, so sDate must use the same format as the
     * stored dates.
     */
    @Override
    public ArrayList<ArrayList<String>> selectAlarmByUnderDate(String sDate) {
        ArrayList<ArrayList<String>> arrayReturn = null;
        readLock.lock();
        Cursor oCusor = null;
        try {
            oCusor = open().query("tblAlarm", new String[] { "sMsgId", "sReceiverId", "sSenderName", "sReceiveDate", "sMsgTitle", "sMsgContent", "sMsgUrl", "cRead" }, "sReceiveDate<? and sReceiverId=?", new String[]{ sDate , BaseDefine.getMyId() }, null, null, "sReceiveDate DESC");
            arrayReturn = getResultArray(oCusor);
        }
        catch(Exception e) {
            EXCEPTION(e);
        }
        finally {
            closeCS(oCusor);
            readLock.unlock();
        }
        return arrayReturn;
    }

    @Override
    public void deleteAlarm(String sMsgId) {
        writeLock.lock();
        try {
            String[] args = {sMsgId};
            String sQry = "DELETE FROM tblAlarm WHERE sMsgId=?;";
            open().execSQL(sQry, args);
        }catch(Exception e) {
            EXCEPTION(e);
        }finally {
            writeLock.unlock();
        }
    }

    /**
     * Unlike selectAlarmByUnderDate, this delete has no receiver filter, so older alarms of every
     * receiver are removed.
     */
    @Override
    public void deleteAlarmUnderDate(String sDate) {
        writeLock.lock();
        try {
            String[] args = {sDate};
            String sQry = "DELETE FROM tblAlarm WHERE sReceiveDate < ?;";
            open().execSQL(sQry, args);
        }catch(Exception e) {
            EXCEPTION(e);
        }finally {
            writeLock.unlock();
        }
    }

    /**
     * Empties tblAlarm for all receivers. It is the same statement deleteAllData runs first.
     */
    @Override
    public void deleteAllNotify() {
        writeLock.lock();
        try {
            String[] args = {};
            String sQry = "DELETE FROM tblAlarm;";
            open().execSQL(sQry, args);
        }
        catch(Exception e) {
            EXCEPTION(e);
        }
        finally {
            writeLock.unlock();
        }
    }

    /**
     * sWhat is spliced into the statement as the column name, so it must be an actual tblAlarm
     * column such as cRead. sName becomes that column's value in the row whose sMsgId equals
     * sUniqueKey.
     */
    @Override
    public void updateAlarm(String sUniqueKey, String sWhat, String sName) {
        writeLock.lock();
        // the column name cannot be bound, the values are passed as arguments
        String sQry = "UPDATE tblAlarm SET " + sWhat + "=? WHERE sMsgId=?";

        try {
            open().execSQL(sQry, new Object[] { sName, sUniqueKey });
        }catch(Exception e) {
            EXCEPTION(e);
        }finally {
            writeLock.unlock();
        }
    }

    /**
     * Counts the current user's alarms whose cRead is "N". The count is taken from the cursor
     * without reading any rows, and the result is 0 on error.
     */
    @Override
    public int selectUnreadAlarmCount() {
        int nCnt = 0;
        readLock.lock();
        Cursor oCusor = null;
        try {
            if (BaseDefine.Use(R.string.ConcurrentPosition)) {
                String mainUserId = BaseDefine.getMyId();
                // The id is cut at the first separator found after position 0, and the separator
                // is appended again. For an id made of "abc", the separator and "2", the LIKE
                // pattern becomes "abc", the separator and "%", so unread alarms for every
                // position of the same main user are counted along with the exact id. An id with
                // no separator, or one that starts with it, keeps its full text before the
                // separator is appended.
                int separatorIndex = mainUserId.indexOf(BaseDefine.g_ConcurrentIdSeparator);
                if (separatorIndex > 0) {
                    mainUserId = mainUserId.substring(0, separatorIndex);
                }
                mainUserId += BaseDefine.g_ConcurrentIdSeparator;

                oCusor = open().query("tblAlarm", new String[] { "sMsgId", "sReceiverId", "sSenderName", "sReceiveDate", "sMsgTitle", "sMsgContent", "sMsgUrl", "cRead" }, "cRead=? and (sReceiverId=? or sReceiverId like ?)", new String[]{ "N", BaseDefine.getMyId(), mainUserId + "%" }, null, null, "sReceiveDate DESC");
            }
            else {
                oCusor = open().query("tblAlarm", new String[] { "sMsgId", "sReceiverId", "sSenderName", "sReceiveDate", "sMsgTitle", "sMsgContent", "sMsgUrl", "cRead" }, "cRead=? and sReceiverId=?", new String[]{ "N", BaseDefine.getMyId() }, null, null, "sReceiveDate DESC");
            }
            nCnt = oCusor.getCount();
        }
        catch(Exception e) {
            EXCEPTION(e);
        }
        finally {
            closeCS(oCusor);
            readLock.unlock();
        }
        return nCnt;
    }

    /**
     * Clears tblAlarm and then tblCallLog as two separate statements under one write lock. If the
     * second throws, the alarms stay deleted. Favorites, blocked numbers and one-touch entries are
     * left untouched.
     */
    @Override
    public void deleteAllData() {
        writeLock.lock();
        try {
            String[] args = {};
            String sQry = "DELETE FROM tblAlarm;";
            open().execSQL(sQry, args);
            sQry = "DELETE FROM tblCallLog;";
            open().execSQL(sQry, args);
        }catch(Exception e) {
            EXCEPTION(e);
        }finally {
            writeLock.unlock();
        }
    }

    /** Debug log */
    @Override
    public void TRACE(String sTrace) {
        Log.d("AtSmart", "[Database] " + sTrace);
    }

    /** Exception Log */
    public void EXCEPTION(Exception e) {
        // Writes to the error log only once the shared context has been set. While it is null, the
        // exception is not logged.
        try {
            if(context != null)
                Log.e("AtSmart", e.getMessage(), e);
        } catch(Exception exp) {
            Log.e("AtSmart", exp.getMessage(), e);
        }
    }


    /**
     * Counts alarms that have both this message id and this sender name by building the row list
     * through getResultArray and taking its size. Receiver is not filtered, and the result is 0 on
     * error.
     */
    @Override
    public int selectAlarmInfo(String sMsgId, String sSenderName) {
        int nCnt = 0;
        readLock.lock();
        Cursor oCusor = null;
        try {
            oCusor = open().query("tblAlarm", new String[] { "sMsgId" }, "sMsgId=? and sSenderName=?", new String[]{ sMsgId, sSenderName }, null, null, null);
            ArrayList<ArrayList<String>> arrayReturn = getResultArray(oCusor);
            nCnt = arrayReturn.size();
        }
        catch(Exception e) {
            EXCEPTION(e);
        }
        finally {
            if(oCusor != null)
                try { oCusor.close(); } catch(Exception e) {}
            readLock.unlock();
        }
        return nCnt;
    }

    /**
     * The short number is normalized the same way as in the insert and the selects, so "+1-2"
     * removes the entry stored as "12". A null argument throws before the lock is taken.
     */
    public void deleteOnetouchShortNumber(String shortNum) {
        shortNum = shortNum.replaceAll("\\+", "");
        shortNum = shortNum.replaceAll("-", "");
        writeLock.lock();
        try {
            String[] args = {shortNum};
            String sQry = "DELETE FROM tblOnetouchCall WHERE onetouch_info_shortnum=?;";
            open().execSQL(sQry, args);
            Log.d("AtSmart", "[Database] deleteOnetouchShortNumber number:" + shortNum);
        } catch (Exception e) {
            EXCEPTION(e);
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Both the short and the dial number lose plus signs and hyphens, while the name is stored as
     * given.
     */
    public void insertOnetouchShortNumber(String shortNum, String dialNum, String name) {
        shortNum = shortNum.replaceAll("\\+", "");
        shortNum = shortNum.replaceAll("-", "");
        dialNum = dialNum.replaceAll("\\+", "");
        dialNum = dialNum.replaceAll("-", "");
        writeLock.lock();
        try {
            String[] args = {shortNum,dialNum,name};
            String strQuery = "INSERT INTO tblOnetouchCall(onetouch_info_shortnum, onetouch_info_dialnum, onetouch_info_name) VALUES(?,?,?);";
            open().execSQL(strQuery, args);
            Log.d("AtSmart", "[Database] insertOnetouchShortNumber shortNum:" + shortNum + ", dialNum:" + dialNum + ", name:" + name);
        }catch(Exception e) {
            e.printStackTrace();
        }finally {
            writeLock.unlock();
        }
    }

    public ArrayList<ArrayList<String>> selectOnetouchShortNumberAndDialNumber(String shortNum) {
        shortNum = shortNum.replaceAll("\\+", "");
        shortNum = shortNum.replaceAll("-", "");
        ArrayList<ArrayList<String>> arrayReturn = null;
        readLock.lock();
        Cursor oCusor = null;
        try {
            // The three column names are passed as one comma-joined string, so each returned row
            // holds shortnum, dialnum and name in that order. The method returns null when nothing
            // matches.
            oCusor = open().query("tblOnetouchCall", new String[] { "onetouch_info_shortnum, onetouch_info_dialnum, onetouch_info_name" }, "onetouch_info_shortnum=?", new String[]{shortNum}, null, null, null);
            if(oCusor != null) {
                if(oCusor.getCount() == 0)
                    return arrayReturn;
                arrayReturn = getResultArray(oCusor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCS(oCusor);
            readLock.unlock();
        }
        return arrayReturn;
    }

    /**
     * Reports whether the normalized short number is already registered. It returns false when
     * none is found or the query fails.
     */
    public boolean selectOnetouchShortNumber(String shortNum) {
        shortNum = shortNum.replaceAll("\\+", "");
        shortNum = shortNum.replaceAll("-", "");
        boolean flag = false;
        readLock.lock();
        Cursor oCusor = null;
        try {
            oCusor = open().query("tblOnetouchCall", new String[] { "onetouch_info_shortnum" }, "onetouch_info_shortnum=?", new String[]{shortNum}, null, null, null);
            if(oCusor != null) {
                if(oCusor.getCount() == 0)
                    return flag;
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCS(oCusor);
            readLock.unlock();
        }
        return flag;
    }

    public ArrayList<ArrayList<String>> selectOnetouchNumberAll() {
        ArrayList<ArrayList<String>> arrayReturn = null;
        readLock.lock();
        Cursor oCusor = null;
        try {
            // Sorting by length first orders short numbers by digit count, then by text: "9",
            // "10", "100" rather than the plain text order "10", "100", "9".
            oCusor = open().query("tblOnetouchCall", new String[] { "onetouch_info_shortnum", "onetouch_info_name", "onetouch_info_dialnum" }, null, null, null, null,"length(onetouch_info_shortnum) ASC, onetouch_info_shortnum ASC");
            if(oCusor != null) {
                if(oCusor.getCount() == 0)
                    return arrayReturn;
                arrayReturn = getResultArray(oCusor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCS(oCusor);
            readLock.unlock();
        }
        return arrayReturn;
    }

    /**
     * Replaces all three fields, including the short number itself, of the entry keyed by
     * origin_shortNum. Values are matched and written exactly as passed, so callers supply numbers
     * already without '+' and '-' to match what insertOnetouchShortNumber stored. A null or empty
     * origin is a no-op.
     */
    public void updateOnetouchNumber(String origin_shortNum, String shortNum, String name, String dialNum) {
        writeLock.lock();
        try {
            if(origin_shortNum != null) {
                if(origin_shortNum.equals("")) {
                    return;
                }
                String[] args = {shortNum, name, dialNum, origin_shortNum};
                String sQry = "UPDATE tblOnetouchCall SET onetouch_info_shortnum=?, onetouch_info_name=?, onetouch_info_dialnum=? WHERE onetouch_info_shortnum = ?;";
                open().execSQL(sQry, args);
                Log.d("AtSmart", "[Database] updateOnetouchNumber origin_shortNum:" + origin_shortNum + ", update shortNum:" + shortNum + ", name:" + name + ", dialNum:" + dialNum);
            }
        }catch(Exception e) {
            EXCEPTION(e);
        }finally {
            writeLock.unlock();
        }
    }

    /**
     * Keeps the short number and changes only the name and dial number of the entry keyed by
     * origin_shortNum. A null or empty origin does nothing.
     */
    public void updateCurrentOnetouchNumber(String origin_shortNum, String name, String dialNum) {
        writeLock.lock();
        try {
            if(origin_shortNum != null) {
                if(origin_shortNum.equals("")) {
                    return;
                }
                String[] args = {name, dialNum, origin_shortNum};
                String sQry = "UPDATE tblOnetouchCall SET onetouch_info_name=?, onetouch_info_dialnum=? WHERE onetouch_info_shortnum = ?;";
                open().execSQL(sQry, args);
                Log.d("AtSmart", "[Database] updateCurrentOnetouchNumber origin_shortNum:" + origin_shortNum + ", name:" + name + ", dialNum:" + dialNum);
            }
        }catch(Exception e) {
            EXCEPTION(e);
        }finally {
            writeLock.unlock();
        }
    }

}
