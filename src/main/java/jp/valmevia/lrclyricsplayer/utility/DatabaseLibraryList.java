/*
 * Wraps a SQLite file named .library that holds one table of audio entries keyed by audio ID, each
 * with a path, title and artist. open must be called before anything else, because every query
 * uses the db field it sets; close shuts the helper. putRecord inserts or updates according to
 * exist, and begin and end wrap a batch in one transaction. getCursor returns all rows, and the
 * get accessors read them by column name.
 */
package jp.valmevia.lrclyricsplayer.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseLibraryList {

    private static final String DATABASE_NAME = ".library";
    private static final String TABLE_NAME = "list";
    private static final String COL_ID = "id";                // Integer                         // long
    private static final String COL_PATH = "path";            // Text                            // String
    private static final String COL_TITLE = "title";          // Text                            // String
    private static final String COL_ARTIST = "artist";        // Text                            // String

    private static final int DATABASE_VERSION = 1;

    private SQLiteDatabase db;
    private DatabaseHelper helper;

    public DatabaseLibraryList(Context context) {
        helper = new DatabaseHelper(context);
    }

    public void open() {
        // Opens the file, or creates it, in which case onCreate runs.
        db = helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
    }

    public boolean deleteAll() {
        // True only when at least one row was removed, so an empty table gives false.
        return db.delete(TABLE_NAME, null, null) > 0;
    }

    public boolean delete(long aid) {
        return db.delete(TABLE_NAME, COL_ID + "=" + aid, null) > 0;
    }

    public boolean exist(long aid) {
        boolean res;
        Cursor cursor;
        // Only the row count is used; the selected column is never read.
        cursor = db.rawQuery("SELECT " + COL_PATH + " FROM " + TABLE_NAME + " WHERE " + COL_ID + " = ?;", new String[]{String.valueOf(aid)});
        cursor.moveToFirst();
        if (cursor.getCount() == 0) {
            cursor.close();
            res = false;
        } else {
            cursor.close();
            res = true;
        }
        return res;
    }

    public void putRecord(long aid, String path, String title, String artist) {
        ContentValues values = new ContentValues();
        values.put(COL_ID, aid);
        values.put(COL_PATH, path);
        values.put(COL_TITLE, title);
        values.put(COL_ARTIST, artist);
        // The check comes first because insertOrThrow raises on an existing primary key; for an ID
        // that exists, all three text fields are overwritten.
        if (!exist(aid)) {
            db.insertOrThrow(TABLE_NAME, null, values);
        } else {
            db.update(TABLE_NAME, values, COL_ID + "=?", new String[]{String.valueOf(aid)});
        }
    }

    public void begin() {
        db.beginTransaction();
    }

    public void end() {
        // Always marks the transaction successful, so every change since begin is committed;
        // calling end without begin throws.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public Cursor getCursor() {
        return db.query(TABLE_NAME, null, null, null, null, null, null);
    }

    public long getAudioID(Cursor cursor) {
        // Works on a cursor from getCursor that the caller has moved onto a row.
        return cursor.getInt(cursor.getColumnIndex(COL_ID));
    }

    public String getPath(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(COL_PATH));
    }

    public String getTitle(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(COL_TITLE));
    }

    public String getArtist(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(COL_ARTIST));
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_NAME +
                    " (" +
                    COL_ID + " INTEGER PRIMARY KEY," +
                    COL_PATH + " TEXT," +
                    COL_TITLE + " TEXT," +
                    COL_ARTIST + " TEXT" +
                    ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any change of schema version drops the table, losing all stored rows, and then
            // rebuilds it empty.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }
}
