/*
 * Holds an ordered queue of audio items in a SQLite file named .program; each row has an audio ID,
 * path, title, artist and a play_order number. put adds a row without checking for an existing
 * order, remove deletes by order, and putOrder renumbers one row identified by its auto-increment
 * id. getOrders returns rows sorted by play_order, and getID reads the row id that putOrder
 * expects. open must be called first; begin and end wrap a committed batch.
 */
package jp.valmevia.lrclyricsplayer.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseProgram {

    private static final String DATABASE_NAME = ".program";
    private static final String TABLE_NAME = "list";
    private static final String COL_ID = "id";                // Integer (Auto)
    private static final String COL_AID = "aid";              // Integer                         // long
    private static final String COL_PATH = "path";            // Text                            // String
    private static final String COL_TITLE = "title";          // Text                            // String
    private static final String COL_ARTIST = "artist";        // Text                            // String
    private static final String COL_ORDER = "play_order";     // Integer                         // int

    private static final int DATABASE_VERSION = 1;

    private SQLiteDatabase db;
    private DatabaseHelper helper;

    public DatabaseProgram(Context context) {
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

    public boolean remove(int delOrder) {
        // Deletes every row with that order and leaves later orders as they are, so the sequence
        // gets a gap that putOrder can close.
        return db.delete(TABLE_NAME, COL_ORDER + "=" + delOrder, null) > 0;
    }

    public void put(long aid, String path, String title, String artist, int order) {
        ContentValues values = new ContentValues();
        values.put(COL_AID, aid);
        values.put(COL_PATH, path);
        values.put(COL_TITLE, title);
        values.put(COL_ARTIST, artist);
        values.put(COL_ORDER, order);
        // Always adds a new row, so two puts with the same order both stay. insert reports failure
        // only through its return value, which is not checked here.
        db.insert(TABLE_NAME, null, values);
    }

    public void putOrder(long id, int order) {
        ContentValues values = new ContentValues();
        values.put(COL_ORDER, order);
        // Targets the row id rather than the order, so rows that share an order can still be told
        // apart.
        db.update(TABLE_NAME, values, COL_ID + "=?", new String[]{
                String.valueOf(id)
        });
    }

    public void begin() {
        db.beginTransaction();
    }

    public void end() {
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public Cursor getOrders() {
        // Sorted by ascending play_order; rows with equal order come in no defined order relative
        // to each other.
        return db.query(TABLE_NAME, null, null, null, null, null, COL_ORDER + " ASC");
    }

    public long getID(Cursor cursor) {
        // Row id from the AUTOINCREMENT column, the key that putOrder takes.
        return cursor.getInt(cursor.getColumnIndex(COL_ID));
    }

    public long getAudioID(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(COL_AID));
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

    public int getOrder(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(COL_ORDER));
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_NAME +
                    " (" +
                    COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    COL_AID + " INTEGER," +
                    COL_PATH + " TEXT," +
                    COL_TITLE + " TEXT," +
                    COL_ARTIST + " TEXT," +
                    COL_ORDER + " INTEGER" +
                    ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }
}
