/*
 * Keeps playlist entries in a SQLite file named .playlist, where each row places one audio item at
 * a position in a named playlist. A row is identified by the pair of playlist name and play order.
 * putRecord inserts a new pair or overwrites the entry at an existing one, and exist and delete
 * use the same pair. getRecords and getCursor read rows from all playlists together, and the
 * accessors pull single fields from the current cursor row. open must be called first; begin and
 * end wrap a committed batch.
 */
package jp.valmevia.lrclyricsplayer.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabasePlayList {

    private static final String DATABASE_NAME = ".playlist";
    private static final String TABLE_NAME = "list";
    private static final String COL_ID = "id";                // Integer (Auto)
    private static final String COL_AID = "aid";              // Integer                         // long
    private static final String COL_PATH = "path";            // Text                            // String
    private static final String COL_TITLE = "title";          // Text                            // String
    private static final String COL_ARTIST = "artist";        // Text                            // String
    private static final String COL_PLAYLIST = "playlist_name";// Text                           // String
    private static final String COL_ORDER = "play_order";     // Integer                         // int

    private final static int DATABASE_VERSION = 1;

    private SQLiteDatabase db;
    private DatabaseHelper helper;

    public DatabasePlayList(Context context) {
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

    public boolean delete(String playListName, int order) {
        // Only the entry at that position in that playlist is removed; other positions keep their
        // numbers, so gaps can appear.
        return db.delete(TABLE_NAME, COL_PLAYLIST + "=? AND " + COL_ORDER + "=?", new String[]{
                playListName, String.valueOf(order)
        }) > 0;
    }

    public boolean exist(String playListName, int order) {
        boolean res;
        // The order is bound as text; because the column has INTEGER affinity, SQLite converts the
        // value to a number for the comparison.
        Cursor cursor = db.rawQuery("SELECT " + COL_ID + " FROM " + TABLE_NAME + " WHERE " + COL_PLAYLIST + "=? AND " + COL_ORDER + "=?", new String[]{
                playListName, String.valueOf(order)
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

    public void putRecord(long aid, String path, String title, String artist, String playListName, int order) {
        ContentValues values = new ContentValues();
        values.put(COL_AID, aid);
        values.put(COL_PATH, path);
        values.put(COL_TITLE, title);
        values.put(COL_ARTIST, artist);
        values.put(COL_PLAYLIST, playListName);
        values.put(COL_ORDER, order);
        // Upsert by playlist and order: the same name and position replaces the aid, path, title
        // and artist of the entry there. The pair has no unique constraint, so this check is what
        // keeps it single.
        if (!exist(playListName, order)) {
            db.insertOrThrow(TABLE_NAME, null, values);
        } else {
            db.update(TABLE_NAME, values, COL_PLAYLIST + "=? AND " + COL_ORDER + "=?", new String[]{
                    playListName, String.valueOf(order)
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

    public String[] getRecords() {
        String[] str;
        // Reads every row of every playlist in storage order.
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
        cursor.moveToFirst();
        if (cursor.getCount() != 0) {
            str = new String[cursor.getCount()];
            for (int i = 0; ; i++) {
                // Column index 1 is aid in the table created below (id, aid, path, ...), so the
                // array holds audio IDs as strings, one per row, duplicates included.
                str[i] = cursor.getString(1);
                // Stops after the last row; the loop depends on the non-empty check above, since
                // an empty cursor has no first row to read.
                if (!cursor.moveToNext()) {
                    break;
                }
            }
            cursor.close();
        } else {
            cursor.close();
            // An empty table gives a zero-length array, never null.
            str = new String[]{};
        }
        return str;
    }

    public Cursor getCursor() {
        // Rows from all playlists come in storage order, not filtered by name and not sorted by
        // play_order.
        return db.query(TABLE_NAME, null, null, null, null, null, null);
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

    public String getPlayListName(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(COL_PLAYLIST));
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
                    COL_PLAYLIST + " TEXT," +
                    COL_ORDER + " INTEGER" +
                    ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade discards every playlist and recreates the table empty.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }

}
