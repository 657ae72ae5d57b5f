package com.solvenor.android.library.util;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Sqlite database operations
 */
public final class SqliteUtils {
    /**
     * Drop table
     *
     * @param db      SQLiteDatabase
     * @param dropSQL Table name
     */
    public static void dropTable(SQLiteDatabase db, String dropSQL) {
        // Does nothing for a missing or read-only database or an empty name, so callers cannot
        // tell a skipped drop from a completed one.
        if (db == null || db.isReadOnly() || dropSQL == null || dropSQL.isEmpty()) {
            return;
        }
        try {
            // dropSQL is a bare table name: "scores" becomes "DROP TABLE scores".
            String sql = "DROP TABLE " + dropSQL;
            db.execSQL(sql);
        } catch (SQLException se) {
            // SQL errors are logged and swallowed, never rethrown.
            Log.w("SqliteOperation", "SqliteException: " + se.getMessage());
        }
    }

    /**
     * Get table column names
     *
     * @param db        SQLiteDatabase
     * @param tableName String
     * @return List<String>
     */
    public static List<String> getColumnNames(SQLiteDatabase db, String tableName) {
        // Always returns a list: empty for a missing database or name, and partial or empty if the
        // query fails.
        List<String> columnNames = new ArrayList<String>();
        if (db == null || tableName == null || tableName.isEmpty()) {
            return columnNames;
        }
        try {
            Cursor cursor = db.rawQuery(
                    "pragma table_info(" + tableName + ");", null);
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex("name"));
                columnNames.add(name);
            }
            cursor.close();
        } catch (Exception se) {
            // Any failure, including a missing "name" column, ends the loop; whatever was
            // collected so far is still returned.
            Log.w("SqliteOperation", "SqliteException: " + se.getMessage());
        }
        return columnNames;
    }

    /**
     * Renames a column in Sqlite database.
     *
     * @param db        SQLiteDatabase
     * @param createSQL Create SQL statement of the table itself
     * @param tableName Table name
     * @param oldName   Old name
     * @param newName   New name
     */
    public static void renameColumn(SQLiteDatabase db, String createSQL, String tableName, String oldName, String newName) {
        // Skips a missing or read-only database, any empty argument, and a rename to the same
        // name.
        if (db == null || db.isReadOnly() || createSQL == null || createSQL.isEmpty() ||
                tableName == null || tableName.isEmpty() || oldName == null || oldName.isEmpty() ||
                newName == null || newName.isEmpty() || oldName.equals(newName)) {
            return;
        }

        // Renames by rebuilding the table, because the steps only use RENAME TO, CREATE, INSERT
        // and DROP. They run in one transaction, so a failed step leaves the table as it was.
        db.beginTransaction();
        try {
            String clmUpdateSql;
            // Columns come from the live table before anything is renamed.
            List<String> columns = getColumnNames(db, tableName);

            // If oldName is not a column, nothing is changed.
            if (columns.contains(oldName)) {
                // oldName is removed so that the kept columns copy across under their own names.
                columns.remove(oldName);
                // With columns a,b,old, the list is "a,b,", and the copy inserts (a,b,newName) from
                // (a,b,old), so the values line up by position. With old alone, the list is empty.
                String clmList = columns.isEmpty() ? "" : TextUtils.join(",", columns) + ",";

                // rename old table
                db.execSQL("ALTER TABLE " + tableName + " RENAME TO " + tableName + "_old;");
                // create sql
                db.execSQL(createSQL);
                // insert sql
                clmUpdateSql = "INSERT INTO " + tableName + "(" + clmList + newName + ") SELECT " + clmList + oldName + " FROM " + tableName + "_old;";
                // createSQL must recreate tableName with newName and every kept column, or this
                // insert fails and the rebuild is rolled back.
                db.execSQL(clmUpdateSql);
                // drop old table
                db.execSQL("DROP TABLE " + tableName + "_old;");
            }
            db.setTransactionSuccessful();
        } catch (Exception se) {
            Log.w("SqliteOperation", "SqliteException: " + se.getMessage());
        } finally {
            db.endTransaction();
        }
    }
}
