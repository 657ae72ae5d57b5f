/*
 * Checks the upgrade of the ads database from version 1 to 2. A version-1 file is written by hand
 * under the name the helper opens, and the helper's first writable open must then reach version 2.
 * After the open, NOTIFICATION must be gone, its value must sit in LAST_CHECKED.EXTERNAL, and the
 * stored package and check time must still read back.
 */
package com.solvenor.android.library.ads;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solvenor.android.library.util.SqliteUtils;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsDatabaseHelperTest {
    @Test
    public void versionOneDatabaseIsUpgradedKeepingItsRows() {
        Context context = RuntimeEnvironment.getApplication();
        File file = context.getDatabasePath("solvenorAdsDatabase");
        // openOrCreateDatabase does not create missing folders, so the databases directory is made
        // first.
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE PACKAGE (NAME TEXT NOT NULL PRIMARY KEY)");
        old.execSQL("CREATE TABLE BANNER (IMAGE_LINK TEXT NOT NULL PRIMARY KEY, IMAGE BLOB NOT NULL, HREF TEXT NOT NULL)");
        old.execSQL("CREATE TABLE NOTIFICATION (MESSAGE TEXT)");
        old.execSQL("CREATE TABLE LAST_CHECKED (BANNER TEXT NOT NULL, NOTIFICATION TEXT NOT NULL)");
        old.execSQL("INSERT INTO PACKAGE VALUES ('com.solvenor.game.pisti')");
        old.execSQL("INSERT INTO LAST_CHECKED VALUES ('1234', '5678')");
        // Marking the file as version 1 makes the helper's open take the upgrade path from 1 to 2.
        old.setVersion(1);
        old.close();

        AdsDatabaseHelper helper = new AdsDatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        assertEquals(2, db.getVersion());
        // A table that does not exist yields an empty column list, so this shows NOTIFICATION no
        // longer exists.
        assertEquals(Arrays.asList(), SqliteUtils.getColumnNames(db, "NOTIFICATION"));
        assertEquals(Arrays.asList("BANNER", "EXTERNAL"), SqliteUtils.getColumnNames(db, "LAST_CHECKED"));
        Cursor cursor = db.rawQuery("SELECT EXTERNAL FROM LAST_CHECKED", null);
        cursor.moveToFirst();
        assertEquals("5678", cursor.getString(0));
        cursor.close();
        // BANNER was written as the text 1234 and is read back as the number 1234.
        assertEquals(1234, helper.getLastChecked());
        assertEquals("com.solvenor.game.pisti", helper.getStoredPackage());
    }
}
