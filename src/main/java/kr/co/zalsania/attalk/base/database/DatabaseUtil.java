/*
 * Adds an sOwnerId column to an existing table by rebuilding it. The table is copied into a
 * temporary table built from the caller's create SQL, with the current owner id added to each row,
 * and the copy then replaces the original. Column lists and placeholders for the copy come from
 * the two private string builders.
 */
package kr.co.zalsania.attalk.base.database;

import android.database.Cursor;
import android.util.Log;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

public class DatabaseUtil
{
    private static final String TAG = "DatabaseUtilTAG";

    // Rebuilds the table with an sOwnerId column when it does not have one yet
    public static void checkOwnerId(final SQLiteDatabase db, final String table, final String createSql)
    {
        // With no owner id the method returns before inspecting the table, so nothing is rebuilt.
        if(Database.getOwnerId().isEmpty())
            return;

        try {
            final Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")");
            cursor.moveToFirst();
            boolean ownerId = false;
            while (!cursor.isAfterLast())
            {
                String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                if(name.equals("sOwnerId"))
                {
                    ownerId = true;
                    break;
                }

                cursor.moveToNext();
            }
            cursor.close();

            if(!ownerId)
            {
                String tmpTableName = table + "Tmp";
                // replaceAll treats the table name as a regular expression and renames every
                // occurrence in the SQL, for example tblPush becomes tblPushTmp. The insert below
                // names sOwnerId, so createSql must already declare that column.
                String newCreateSql = createSql.replaceAll(table, tmpTableName);
                db.execSQL(newCreateSql);

                String beforeQuery = "SELECT * FROM " + table;
                Cursor checkSelect = db.rawQuery(beforeQuery);
                checkSelect.moveToFirst();

                String[] columnNames = checkSelect.getColumnNames();

                // For columns a and b this builds "INSERT INTO tTmp (a,b, sOwnerId) VALUES
                // (?,?,?)", with one placeholder per old column plus one for the owner.
                String beforeInsert = "INSERT INTO " + tmpTableName + " (" + getColumnNameList(columnNames) + ", sOwnerId) VALUES (" + getColumnPrefix(columnNames) + ",?)";

                while(!checkSelect.isAfterLast())
                {
                    // The array has one extra slot at the end, which is filled with the owner id
                    // after the old column values are copied as strings.
                    String[] params = new String[columnNames.length + 1];

                    for(int i=0; i<checkSelect.getColumnCount(); i++)
                    {
                        params[i] = checkSelect.getString(i);
                    }

                    params[params.length - 1] = Database.getOwnerId();

                    db.execSQL(beforeInsert, params);
                    checkSelect.moveToNext();
                }
                checkSelect.close();

                // The original is dropped before the rename because the temporary table cannot
                // take the name while the original still holds it.
                beforeQuery = "DROP TABLE " + table;
                db.execSQL(beforeQuery);

                beforeInsert = "ALTER TABLE " + tmpTableName + " RENAME TO " + table;
                db.execSQL(beforeInsert);
            }
            else
            {
                Log.d(TAG, "sOwnerId exist PASS : " + table);
            }
        } catch (Exception e) {
            // Failures are logged and not rethrown, so the caller cannot tell whether the rebuild
            // happened.
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Joins the names with bare commas, in the cursor's column order.
     */
    private static String getColumnNameList(String[] columnNames)
    {
        StringBuilder sb = new StringBuilder();

        for(String name : columnNames)
        {
            if(sb.length() > 0)
                sb.append(",");
            sb.append(name);
        }

        return sb.toString();
    }

    /**
     * Emits one "?" per column, matching getColumnNameList.
     */
    private static String getColumnPrefix(String[] columnNames)
    {
        StringBuilder sb = new StringBuilder();

        for(String name : columnNames)
        {
            if(sb.length() > 0)
                sb.append(",");
            sb.append("?");
        }

        return sb.toString();
    }
}
