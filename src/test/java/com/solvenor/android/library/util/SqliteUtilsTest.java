/*
 * Checks SqliteUtils' column rename, which rebuilds a table from a given CREATE statement, and its
 * table drop, on a file database and an in-memory one. A rename whose old column is missing, or
 * whose old and new names are equal, changes nothing. A failed rebuild leaves the table's columns
 * and row as they were.
 */
package com.solvenor.android.library.util;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SqliteUtilsTest {
    @Test
    public void renameRebuildsTheTableAndSkipsWhatItCannotDo() {
        File file = RuntimeEnvironment.getApplication().getDatabasePath("utils.db");
        // openOrCreateDatabase needs the databases folder to exist already.
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE T (A TEXT, OLD TEXT, B TEXT)");
        db.execSQL("INSERT INTO T VALUES ('a', 'o', 'b')");
        String createSql = "CREATE TABLE T (A TEXT, B TEXT, NEW TEXT)";

        SqliteUtils.renameColumn(db, createSql, "T", "MISSING", "NEW");
        SqliteUtils.renameColumn(db, createSql, "T", "OLD", "OLD");
        assertEquals(Arrays.asList("A", "OLD", "B"), SqliteUtils.getColumnNames(db, "T"));

        // Columns follow createSql's order and values are carried by name: A stays a, B stays b,
        // and the value o from OLD lands in NEW.
        SqliteUtils.renameColumn(db, createSql, "T", "OLD", "NEW");
        assertEquals(Arrays.asList("A", "B", "NEW"), SqliteUtils.getColumnNames(db, "T"));
        Cursor cursor = db.rawQuery("SELECT A, B, NEW FROM T", null);
        cursor.moveToFirst();
        assertEquals(Arrays.asList("a", "b", "o"), Arrays.asList(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
        cursor.close();

        // A missing table is logged, not thrown; a read-only database is left alone.
        SqliteUtils.dropTable(db, "MISSING");
        // The file is closed and reopened with OPEN_READONLY, so the drop of T cannot write and T
        // keeps its three columns.
        db.close();
        SQLiteDatabase readOnly = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        SqliteUtils.dropTable(readOnly, "T");
        assertEquals(Arrays.asList("A", "B", "NEW"), SqliteUtils.getColumnNames(readOnly, "T"));
        readOnly.close();
    }

    @Test
    public void renameOfTheOnlyColumnCopiesItsRowsAndAFailedCopyLeavesTheTableAsItWas() {
        // create(null) opens a database held only in memory.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE S (OLD TEXT)");
        db.execSQL("INSERT INTO S VALUES ('o')");
        SqliteUtils.renameColumn(db, "CREATE TABLE S (NEW TEXT)", "S", "OLD", "NEW");
        assertEquals("o", DatabaseUtils.stringForQuery(db, "SELECT NEW FROM S", null));

        // The create statement lacks the kept column B, so the copy fails.
        db.execSQL("CREATE TABLE T (A TEXT, OLD TEXT, B TEXT)");
        db.execSQL("INSERT INTO T VALUES ('a', 'o', 'b')");
        SqliteUtils.renameColumn(db, "CREATE TABLE T (A TEXT, NEW TEXT)", "T", "OLD", "NEW");
        assertEquals(Arrays.asList("A", "OLD", "B"), SqliteUtils.getColumnNames(db, "T"));
        assertEquals("a o b", DatabaseUtils.stringForQuery(db, "SELECT A || ' ' || OLD || ' ' || B FROM T", null));
        // No table named T_old is left behind by the failed rebuild; a missing table gives an
        // empty column list.
        assertEquals(Arrays.asList(), SqliteUtils.getColumnNames(db, "T_old"));
        db.close();
    }
}
