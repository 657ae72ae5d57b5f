/*
 * Keeps ad state in a local SQLite database with three tables: the host app's package name, the
 * current banner (image bytes, image URL and click-through link) and the time of the last banner
 * check. onCreate builds all three tables and seeds the timestamp table with one "-1" row, which
 * getLastChecked reads and updateLastChecked overwrites. onUpgrade moves a version 1 database to
 * this layout. saveBanner empties the banner table before inserting, while savePackage replaces
 * only a row with the same name. Each reader scans every row, keeps the last value, and returns
 * null (or -1 for the timestamp) on an empty table or any exception.
 */
package com.solvenor.android.library.ads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.solvenor.android.library.util.SqliteUtils;
import com.solvenor.android.library.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class AdsDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version, and onUpgrade
     * only migrates from version 1.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "solvenorAdsDatabase";
    private static final String TABLE_PACKAGE = "PACKAGE";
    /**
     * Primary key of the PACKAGE table, so CONFLICT_REPLACE in savePackage overwrites a row
     * holding the same name instead of adding a second one.
     */
    private static final String KEY_PACKAGE = "NAME";

    private static final String TABLE_BANNER = "BANNER";
    /**
     * Holds the image bytes as a BLOB; the image URL in KEY_IMAGE_LINK, not this column, is the
     * BANNER table's primary key.
     */
    private static final String KEY_BANNER = "IMAGE";
    private static final String KEY_IMAGE_LINK = "IMAGE_LINK";
    private static final String KEY_HREF = "HREF";

    private static final String TABLE_LAST_CHECKED = "LAST_CHECKED";
    /**
     * Both columns store epoch milliseconds as TEXT, with "-1" meaning never checked; this class
     * reads only BANNER, and EXTERNAL is set only in onCreate and named in the version 1 upgrade.
     */
    private static final String KEY_BANNER_LAST_CHECKED = "BANNER";
    private static final String KEY_EXTERNAL_LAST_CHECKED = "EXTERNAL";

    /**
     * The database file is opened lazily on the first getReadableDatabase or getWritableDatabase
     * call, and that is when onCreate or onUpgrade runs.
     */
    AdsDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    private Cursor queryTableNames() {
        String sqlQuery = " SELECT name FROM sqlite_master  WHERE type='table'";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sqlQuery, null);
        return cursor;
    }

    /**
     * All names are collected before any are logged; each is logged with a 1-based index followed
     * by its column names, and the cursor is closed only after the loop.
     */
    public void logAllTables() {
        List<String> tables = new ArrayList<String>();
        Cursor cursor = queryTableNames();

        // moveToFirst returns false on an empty result, so the do-while body never reads from an
        // empty cursor.
        if (cursor.moveToFirst()) {
            do {
                tables.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }

        for (int i = 0; i < tables.size(); i++) {
            Log.w("DatabaseHelper", (i + 1) + " " + tables.get(i));
            logTableColumns(tables.get(i));
        }
        cursor.close();
    }

    /**
     * The query is run only to read column names from the cursor; an unknown table throws, which
     * is caught and logged with the table name as the tag.
     */
    public void logTableColumns(String tableName) {
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.query(tableName, null, null, null, null, null, null);
            if (c != null) {
                for (int i = 0; i < c.getColumnCount(); i++) {
                    Log.w("DatabaseHelper", c.getColumnName(i));
                }
                c.close();
            }
        } catch (Exception e) {
            Log.w(tableName, e.getMessage());
        }
    }

    /**
     * If any argument is null nothing happens and the current banner stays; otherwise the table is
     * cleared first, so it holds at most one banner afterwards.
     */
    public void saveBanner(byte[] bannerImage, String bannerLink, String link) {
        if (bannerImage != null && bannerLink != null && link != null) {
            // Because clearing comes first, an insert that then throws leaves the table empty
            // rather than holding the previous banner.
            clearBanners();
            try {
                ContentValues cv = new ContentValues();
                cv.put(KEY_BANNER, bannerImage);
                cv.put(KEY_IMAGE_LINK, bannerLink);
                cv.put(KEY_HREF, link);
                // CONFLICT_REPLACE only matters on a duplicate IMAGE_LINK, which the preceding
                // clearBanners call has already ruled out.
                getWritableDatabase().insertWithOnConflict(TABLE_BANNER, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (Exception e) {
                String errMessage = "Couldnt insert user profile to db er:" + e.getMessage();
                Log.e("DatabaseHelper", errMessage);
            }
        }
    }

    public void logPackages() {
        try {
            Log.d("DatabaseHelper", "PACKAGE Data");
            // Exceptions are swallowed, so logging cannot disrupt the caller.
            Cursor cursor = this.getReadableDatabase().rawQuery("select * from " + TABLE_PACKAGE, null);
            String name = null;
            while (cursor != null && cursor.moveToNext()) {
                name = cursor.getString(cursor.getColumnIndex(KEY_PACKAGE));
                Log.d("DatabaseHelper", "name: " + name);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * A null name is ignored; repeated saves of the same name, one per BannerManager construction,
     * keep a single row.
     */
    public void savePackage(String name) {
        if (name != null) {
            try {
                ContentValues cv = new ContentValues();
                cv.put(KEY_PACKAGE, name);
                getWritableDatabase().insertWithOnConflict(TABLE_PACKAGE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (Exception e) {
                String errMessage = "Couldnt insert user profile to db er:" + e.getMessage();
                Log.e("DatabaseHelper", errMessage);
            }
        }
    }

    public void logBanners() {
        try {
            Log.d("DatabaseHelper", "BANNER Data");
            Cursor cursor = this.getReadableDatabase().rawQuery("select * from " + TABLE_BANNER, null);
            byte[] banner = null;
            String imageLink = null;
            String link = null;
            // The blob is read on each row but only the two links are logged.
            while (cursor != null && cursor.moveToNext()) {
                banner = cursor.getBlob(cursor.getColumnIndex(KEY_BANNER));
                imageLink = cursor.getString(cursor.getColumnIndex(KEY_IMAGE_LINK));
                link = cursor.getString(cursor.getColumnIndex(KEY_HREF));
                Log.d("DatabaseHelper", "imageLink: " + imageLink);
                Log.d("DatabaseHelper", "link: " + link);

            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Keeps the HREF of the last row; since saveBanner leaves at most one row, this is the current
     * banner's link, or null on an empty table or error.
     */
    public String getBannerLink() {
        String result = null;
        try {
            Cursor cursor = this.getReadableDatabase().rawQuery("select * from " + TABLE_BANNER, null);
            while (cursor != null && cursor.moveToNext()) {
                result = cursor.getString(cursor.getColumnIndex(KEY_HREF));
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    /**
     * Returns the stored image URL, which PushService compares against a freshly fetched one to
     * decide whether to download again.
     */
    public String getBannerImageLink() {
        String result = null;
        try {
            Cursor cursor = this.getReadableDatabase().rawQuery("select * from " + TABLE_BANNER, null);
            while (cursor != null && cursor.moveToNext()) {
                result = cursor.getString(cursor.getColumnIndex(KEY_IMAGE_LINK));
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    /**
     * Returns the raw image bytes that BannerManager decodes into a Bitmap.
     */
    public byte[] getBannerImage() {
        byte[] result = null;
        try {
            Cursor cursor = this.getReadableDatabase().rawQuery("select * from " + TABLE_BANNER, null);
            while (cursor != null && cursor.moveToNext()) {
                result = cursor.getBlob(cursor.getColumnIndex(KEY_BANNER));
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    /**
     * Parses the stored text as a long. Example: a stored "12345" gives 12345, while an empty
     * table leaves time at "-1" and returns -1. Unparseable text throws NumberFormatException,
     * which is caught, leaving result at -1.
     */
    public long getLastChecked() {
        long result = -1;
        try {
            Cursor cursor = this.getReadableDatabase().rawQuery("select * from " + TABLE_LAST_CHECKED, null);
            String time = "-1";
            while (cursor != null && cursor.moveToNext()) {
                time = cursor.getString(cursor.getColumnIndex(KEY_BANNER_LAST_CHECKED));
            }
            if (cursor != null) {
                cursor.close();
            }
            result = Long.parseLong(time);
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * A null WHERE clause updates every row, here the one row seeded by onCreate; if that row is
     * missing, nothing is written and getLastChecked keeps returning -1.
     */
    public void updateLastChecked() {
        try {
            long now = TimeUtils.currentTimeMillis();
            ContentValues cv = new ContentValues();
            cv.put(KEY_BANNER_LAST_CHECKED, String.valueOf(now));
            getWritableDatabase().update(TABLE_LAST_CHECKED, cv, null, null);
        } catch (Exception e) {
            String errMessage = "Couldnt update notification last check to db er:" + e.getMessage();
            Log.e("DatabaseHelper", errMessage);
        }
    }

    /**
     * PushService treats a null result as a reason to skip the banner check entirely.
     */
    public String getStoredPackage() {
        String name = null;
        try {
            Log.d("DatabaseHelper", "PACKAGE Data");
            Cursor cursor = this.getReadableDatabase().rawQuery("select * from " + TABLE_PACKAGE, null);

            while (cursor != null && cursor.moveToNext()) {
                name = cursor.getString(cursor.getColumnIndex(KEY_PACKAGE));
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            name = null;
        }
        return name;
    }

    public void clearBanners() {
        try {
            // A null WHERE clause deletes every row.
            getWritableDatabase().delete(TABLE_BANNER, null, null);
        } catch (Exception e) {
            Log.d("DatabaseHelper", e.getMessage());
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            String strSQL = "CREATE TABLE " + TABLE_PACKAGE + " ( " +
                    "  \t\t\t " + KEY_PACKAGE + " TEXT NOT NULL  PRIMARY KEY,  UNIQUE (" + KEY_PACKAGE + "));  ";
            db.execSQL(strSQL);
            strSQL = "CREATE TABLE " + TABLE_BANNER + " ( " +
                    "  \t\t\t " + KEY_IMAGE_LINK + " TEXT NOT NULL  PRIMARY KEY," + KEY_BANNER + " BLOB NOT NULL," + KEY_HREF + " TEXT NOT NULL,  UNIQUE (" + KEY_IMAGE_LINK + "));  ";
            db.execSQL(strSQL);
            strSQL = "CREATE TABLE " + TABLE_LAST_CHECKED + " ( " +
                    "  \t\t\t " + KEY_BANNER_LAST_CHECKED + " TEXT NOT NULL," + KEY_EXTERNAL_LAST_CHECKED + " TEXT NOT NULL);  ";
            db.execSQL(strSQL);
            ContentValues cv = new ContentValues();
            // Seeding "-1" makes getLastChecked return -1 on a new install, so the first banner
            // check is not delayed by the eight-hour gap.
            cv.put(KEY_BANNER_LAST_CHECKED, "-1");
            cv.put(KEY_EXTERNAL_LAST_CHECKED, "-1");
            db.insert(TABLE_LAST_CHECKED, null, cv);
        } catch (Exception e) {
            Log.e("DatabaseHelper", e.getMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("DatabaseHelper", "oldVersion: " + oldVersion + " newVersion: " + newVersion);
        if (oldVersion == 1) {
            SqliteUtils.dropTable(db, "NOTIFICATION");
            String strSQL = "CREATE TABLE " + TABLE_LAST_CHECKED + " ( " +
                    "  \t\t\t " + KEY_BANNER_LAST_CHECKED + " TEXT NOT NULL," + KEY_EXTERNAL_LAST_CHECKED + " TEXT NOT NULL);  ";
            SqliteUtils.renameColumn(db, strSQL, "LAST_CHECKED", "NOTIFICATION", KEY_EXTERNAL_LAST_CHECKED);
        }
    }
}
