/*
 * Serves media-store URIs from a SQLite database. The URI matcher maps each path to a table or
 * view. For nested URIs, query narrows the rows by the id in the fourth path segment. Insert fills
 * in artist, album and genre ids through the name tables, and delete removes playlists together
 * with their members. The album, artist and genre listings are views over the audio rows, so they
 * change as audio rows are added.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stand-in for the device's media store (authority "media"), on SQLite, serving only the URIs and
 * columns the app uses: audio rows added by insert, as the device's media scanner adds them;
 * albums, artists, genres and genre members derived from those rows; playlists and their members
 * with insert, query and delete. Not part of the app.
 */
public class MediaStoreProvider extends ContentProvider
{
    private static final int AUDIO = 1, ALBUMS = 2, ARTISTS = 3, GENRES = 4, GENRE_MEMBERS = 5,
            PLAYLISTS = 6, PLAYLIST = 7, PLAYLIST_MEMBERS = 8;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI("media", "*/audio/media", AUDIO);
        MATCHER.addURI("media", "*/audio/albums", ALBUMS);
        MATCHER.addURI("media", "*/audio/artists", ARTISTS);
        MATCHER.addURI("media", "*/audio/genres", GENRES);
        MATCHER.addURI("media", "*/audio/genres/#/members", GENRE_MEMBERS);
        MATCHER.addURI("media", "*/audio/playlists", PLAYLISTS);
        MATCHER.addURI("media", "*/audio/playlists/#", PLAYLIST);
        MATCHER.addURI("media", "*/audio/playlists/#/members", PLAYLIST_MEMBERS);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate()
    {
        // A null database name gives an in-memory database, so every row is lost when the provider
        // is recreated, unlike the device's media store, which keeps its rows.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db)
            {
                db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
                        + " artist TEXT, album TEXT, genre TEXT, track INTEGER DEFAULT 0, year INTEGER,"
                        + " duration INTEGER, _display_name TEXT, is_ringtone INTEGER DEFAULT 0,"
                        + " artist_id INTEGER, album_id INTEGER)");
                db.execSQL("CREATE TABLE artist_names (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)");
                db.execSQL("CREATE TABLE album_names (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)");
                db.execSQL("CREATE TABLE genre_names (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)");
                db.execSQL("CREATE TABLE audio_genres (audio_id INTEGER, genre_id INTEGER)");
                db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, _data TEXT,"
                        + " date_added INTEGER, date_modified INTEGER)");
                db.execSQL("CREATE TABLE playlist_members (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " playlist_id INTEGER, audio_id INTEGER, play_order INTEGER)");
                db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist FROM audio GROUP BY artist_id");
                db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album, MIN(artist) AS artist,"
                        + " NULL AS album_art, MIN(year) AS minyear, MAX(year) AS maxyear FROM audio GROUP BY album_id");
                db.execSQL("CREATE VIEW genres AS SELECT _id, name FROM genre_names"
                        + " WHERE _id IN (SELECT genre_id FROM audio_genres)");
                db.execSQL("CREATE VIEW genre_members AS SELECT audio.*, genre_id FROM audio"
                        + " JOIN audio_genres ON audio._id = audio_id");
                db.execSQL("CREATE VIEW members AS SELECT playlist_members._id AS _id, playlist_id, audio_id,"
                        + " play_order, _data, title, artist, album FROM playlist_members"
                        + " JOIN audio ON audio._id = audio_id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        String table;
        String key = null;
        switch (MATCHER.match(uri)) {
            case AUDIO: table = "audio"; break;
            case ALBUMS: table = "albums"; break;
            case ARTISTS: table = "artists"; break;
            case GENRES: table = "genres"; break;
            case GENRE_MEMBERS: table = "genre_members"; key = "genre_id"; break;
            case PLAYLISTS: table = "playlists"; break;
            case PLAYLIST: table = "playlists"; key = "_id"; break;
            case PLAYLIST_MEMBERS: table = "members"; key = "playlist_id"; break;
            default: return null;
        }
        if (key != null) {
            selection = key + "=?" + (selection == null ? "" : " AND (" + selection + ")");
            selectionArgs = prepend(uri.getPathSegments().get(3), selectionArgs);
        }
        Cursor c = helper.getReadableDatabase().query(table, projection, selection, selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        long id;
        switch (MATCHER.match(uri)) {
            case AUDIO:
                values = new ContentValues(values);
                String genre = values.getAsString("genre");
                values.put("artist_id", nameId(db, "artist_names", values.getAsString("artist")));
                values.put("album_id", nameId(db, "album_names", values.getAsString("album")));
                id = db.insert("audio", null, values);
                if (genre != null && !genre.isEmpty()) {
                    ContentValues g = new ContentValues();
                    g.put("audio_id", id);
                    g.put("genre_id", nameId(db, "genre_names", genre));
                    db.insert("audio_genres", null, g);
                }
                break;
            case PLAYLISTS:
                id = db.insert("playlists", null, values);
                break;
            case PLAYLIST_MEMBERS:
                values = new ContentValues(values);
                values.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
                id = db.insert("playlist_members", null, values);
                break;
            default:
                return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        int n;
        switch (MATCHER.match(uri)) {
            case PLAYLISTS:
                db.delete("playlist_members", "playlist_id IN (SELECT _id FROM playlists"
                        + (selection == null ? "" : " WHERE " + selection) + ")", selectionArgs);
                n = db.delete("playlists", selection, selectionArgs);
                break;
            case PLAYLIST_MEMBERS:
                selection = "playlist_id=?" + (selection == null ? "" : " AND (" + selection + ")");
                n = db.delete("playlist_members", selection, prepend(uri.getPathSegments().get(3), selectionArgs));
                break;
            default:
                return 0;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        // Always returns 0 and changes nothing, unlike the device's media store, which updates the
        // matching rows.
        return 0;
    }

    @Override
    public String getType(Uri uri)
    {
        // Always null here, while the device's media store returns MIME types for its URIs.
        return null;
    }

    /** The id of name in table, added when it is new. */
    private static long nameId(SQLiteDatabase db, String table, String name)
    {
        if (name == null) name = "<unknown>";
        try (Cursor c = db.query(table, new String[]{"_id"}, "name=?", new String[]{name}, null, null, null)) {
            if (c.moveToFirst()) return c.getLong(0);
        }
        ContentValues v = new ContentValues();
        v.put("name", name);
        return db.insert(table, null, v);
    }

    private static String[] prepend(String first, String[] rest)
    {
        int n = rest == null ? 0 : rest.length;
        String[] all = new String[n + 1];
        all[0] = first;
        if (n > 0) System.arraycopy(rest, 0, all, 1, n);
        return all;
    }
}
