/*
 * Stores lyrics text in a SQLite file named .lyrics, one row per song, identified by its title,
 * artist and album rather than by the auto-increment id. Callers open the database first. They
 * then use putRecord to insert or replace a song's lyrics, getLyrics to fetch them by the triple,
 * exist and delete to test for or remove a song, and getCursor with the get accessors to walk
 * every row. begin and end wrap a batch in a committed transaction.
 */
package jp.valmevia.lrclyricsplayer.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseLyrics {

    private static final String DATABASE_NAME = ".lyrics";
    private static final String TABLE_NAME = "list";
    private static final String COL_ID = "id";                        // Integer
    private static final String COL_FILE = "file";                    // Text    // path\filename
    private static final String COL_FORMAT = "format";                // Text    // (real unused)
    private static final String COL_LYRICS = "lyrics";                // Text
    private static final String COL_TITLE = "title";                  // Text
    private static final String COL_ARTIST = "artist";                // Text
    private static final String COL_ALBUM = "album";                  // Text
    private final static int DATABASE_VERSION = 1;
    private SQLiteDatabase db;
    private DatabaseHelper helper;

    public DatabaseLyrics(Context context) {
        helper = new DatabaseHelper(context);
    }

    public void open() {
        db = helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
    }

    public boolean deleteAll() {
        return db.delete(TABLE_NAME, null, null) > 0;
    }

    public boolean delete(String title, String artist, String album) {
        // Removes every row that matches all three fields; the result is true if any row was
        // removed.
        return db.delete(TABLE_NAME, COL_TITLE + "=? AND " + COL_ARTIST + "=? AND " + COL_ALBUM + "=? ", new String[]{
                title, artist, album
        }) > 0;
    }

    /**
     * True when at least one row has the same title, artist and album; only the row count is read.
     */
    public boolean exist(String title, String artist, String album) {
        boolean res;
        Cursor cursor = db.rawQuery("SELECT " + COL_ID + " FROM " + TABLE_NAME + " WHERE " + COL_TITLE + "=? AND " + COL_ARTIST + "=? AND " + COL_ALBUM + "=?", new String[]{
                title, artist, album
        });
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

    public String getLyrics(String title, String artist, String album) {
        String lyrics;
        Cursor cursor = db.rawQuery("SELECT " + COL_LYRICS + " FROM " + TABLE_NAME + " WHERE " + COL_TITLE + "=? AND " + COL_ARTIST + "=? AND " + COL_ALBUM + "=?", new String[]{
                title, artist, album
        });
        cursor.moveToFirst();
        // No match gives null, which callers must handle; when several rows match, the first row's
        // lyrics are returned.
        if (cursor.getCount() == 0) {
            cursor.close();
            lyrics = null;
        } else {
            // Reuses the cursor accessor, which reads the lyrics column by name from the current
            // row.
            lyrics = getLyrics(cursor);
            cursor.close();
        }
        return lyrics;
    }

    public void putRecord(String file, String lyrics, String title, String artist, String album) {
        ContentValues values = new ContentValues();
        values.put(COL_FILE, file);
        values.put(COL_LYRICS, lyrics);
        values.put(COL_TITLE, title);
        values.put(COL_ARTIST, artist);
        values.put(COL_ALBUM, album);
        // The schema does not make the triple unique, so this check is what keeps one row per
        // song. For a song that exists, its file and lyrics are replaced in every matching row.
        if (!exist(title, artist, album)) {
            db.insertOrThrow(TABLE_NAME, null, values);
        } else {
            db.update(TABLE_NAME, values, COL_TITLE + "=? AND " + COL_ARTIST + "=? AND " + COL_ALBUM + "=?", new String[]{
                    title, artist, album
            });
        }
    }

    public void begin() {
        db.beginTransaction();
    }

    public void end() {
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Returns every row in storage order; the caller owns the cursor and must close it.
     */
    public Cursor getCursor() {
        return db.query(TABLE_NAME, null, null, null, null, null, null);
    }

    public String getFile(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(COL_FILE));
    }

    public String getLyrics(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(COL_LYRICS));
    }

    public String getTitle(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(COL_TITLE));
    }

    public String getArtist(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(COL_ARTIST));
    }

    public String getAlbum(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(COL_ALBUM));
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The id column is never used by the lookups here; a song is identified by its title,
            // artist and album.
            db.execSQL("CREATE TABLE " + TABLE_NAME +
                    " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    COL_FILE + " TEXT," +
                    COL_FORMAT + " TEXT," +
                    COL_LYRICS + " TEXT," +
                    COL_TITLE + " TEXT," +
                    COL_ARTIST + " TEXT," +
                    COL_ALBUM + " TEXT" +
                    ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade drops all stored lyrics and recreates the table empty.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }
}
