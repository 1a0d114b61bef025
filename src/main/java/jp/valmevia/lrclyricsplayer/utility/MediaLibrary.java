/*
 * Reads audio metadata from the Android media store's external audio tables and turns rows into
 * small value objects. Artists, albums and genres follow one pattern: a group query returns a
 * cursor over the groups, a child query takes that cursor on a group row and returns its tracks,
 * and an item method reads the current child row into a Track or Genre. Group and child cursors
 * are returned open for the caller to close, while the single-row lookups close their own cursor.
 * Each item reader must be paired with the child query whose projection it indexes, since columns
 * are found through those arrays.
 */
package jp.valmevia.lrclyricsplayer.utility;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class MediaLibrary {

    /**
     * One audio row: its _ID, file path, title and artist, as filled by getAudioID or getInfo.
     */
    public static class Info{
        public long aid;
        public String path;
        public String title;
        public String artist;
        public Info(long A,String P,String T,String R){
            aid = A;
            path = P;
            title = T;
            artist = R;
        }
    }


    /**
     * Columns for the single-track lookups; getInfo and the per-column readers below expect a
     * cursor holding these columns.
     */
    private static final String[] PROJECTION_INFO = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.DATA
    };
    /**
     * Finds the audio row whose DATA equals the given path exactly and returns its id, title and
     * artist, keeping the path passed in. Returns null when the query gives no cursor or no rows;
     * with several matches only the first row is used. The cursor is closed before returning in
     * both the empty and the found case.
     */
    public static Info getAudioID(Context con,String path){
        ContentResolver resolver = con.getContentResolver();
        Cursor cursor =  resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION_INFO, MediaStore.Audio.Media.DATA+"=?",new String[]{path}, null);
        if(cursor==null)return null;
        else if(cursor.getCount()==0){
            cursor.close();
            return null;
        }else {
            cursor.moveToFirst();
            // The _ID is read with getInt and widened to long.
            long tAid = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
            String tTitle = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
            String tArtist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
            cursor.close();
            return new Info(tAid,path,tTitle,tArtist);
        }
    }


    /**
     * Single-column readers for a cursor already on a row; they read whatever row the cursor is on
     * and never move or close it.
     */
    public static long getID(Cursor cursor){ return cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID)); }
    public static String getPath(Cursor cursor){return cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));}
    public static String title(Cursor cursor){return cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));}
    public static String artist(Cursor cursor){return cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));}
    /**
     * Builds an Info from the current row; unlike getAudioID the path comes from the DATA column,
     * so the cursor must carry all four PROJECTION_INFO columns. The cursor is neither moved nor
     * closed.
     */
    public static Info getInfo(Cursor cursor){
        long tAid = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
        String tPath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
        String tTitle = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
        String tArtist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
        return new Info(tAid,tPath,tTitle,tArtist);
    }


    /**
     * Artist group columns; index 0 is the artist id read by artistChild, index 1 the name used
     * for sorting and by artistGroupName.
     */
    private static final String[] PROJECTION_ARTIST_1 = {
            MediaStore.Audio.Artists._ID,
            MediaStore.Audio.Artists.ARTIST
    };
    /**
     * Artist child columns; artistItem reads indexes 1 to 6 by position, so reordering this array
     * changes which column each Track field gets.
     */
    private static final String[] PROJECTION_ARTIST_2 = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DATA,    //電子ファイル名
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.TRACK,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.YEAR,
            MediaStore.Audio.Media.IS_RINGTONE
    };
    /**
     * Returns every artist sorted by name, moved to the first row and left open for the caller. A
     * null cursor throws; an empty table still gives a cursor, so check getCount before reading.
     */
    public static Cursor artistGroup(Context con){
        ContentResolver resolver = con.getContentResolver();
        Cursor cursor =  resolver.query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, PROJECTION_ARTIST_1, null, null, PROJECTION_ARTIST_1[1]+" ASC");
        if(cursor==null) throw new IllegalStateException("artistGroup");
        cursor.moveToFirst();
        return cursor;
    }
    public static String artistGroupName(Cursor cursor){return cursor.getString(cursor.getColumnIndex(PROJECTION_ARTIST_1[1]));}
    /**
     * Lists the tracks of the artist on the group cursor's current row, sorted by title, leaving
     * out rows flagged as ringtones. The id is read through PROJECTION_ARTIST_1, so the group
     * cursor must come from artistGroup. With no such tracks the query is closed and null
     * returned; otherwise the cursor sits on its first row and the caller must close it.
     */
    public static Cursor artistChild(Context con,Cursor cursor){
        String id = cursor.getString(cursor.getColumnIndex(PROJECTION_ARTIST_1[0]));
        ContentResolver resolver = con.getContentResolver();
        Cursor up = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION_ARTIST_2, "artist_id=? AND is_ringtone=0",new String[]{id}, MediaStore.Audio.Media.TITLE+" ASC");
        if(up==null) throw new IllegalStateException("artistGroup");
        if(up.getCount()==0){
            up.close();
            return null;
        }else up.moveToFirst();
        return up;
    }
    /**
     * Reads the current row of an artistChild or artistFind cursor into a Track.
     */
    public static Track artistItem(Cursor cursor){
        Track item;
        String tPath = cursor.getString(cursor.getColumnIndex(PROJECTION_ARTIST_2[1]));
        String tTitle = cursor.getString(cursor.getColumnIndex(PROJECTION_ARTIST_2[2]));
        String tArtist= cursor.getString(cursor.getColumnIndex(PROJECTION_ARTIST_2[3]));
        int track = cursor.getInt(cursor.getColumnIndex(PROJECTION_ARTIST_2[4]));
        // TRACK carries the disc number in its thousands: 2005 gives disc 2 and track 5, while a
        // plain 7 gives disc 0 and track 7.
        int disc = track/1000;
        int trackNo = track%1000;
        String tAlbum = cursor.getString(cursor.getColumnIndex(PROJECTION_ARTIST_2[5]));
        String tYear  = cursor.getString(cursor.getColumnIndex(PROJECTION_ARTIST_2[6]));
        item = new Track(tPath,tTitle,tArtist,disc,trackNo,tAlbum,tYear);
        return item;
    }
    /**
     * Looks up one track by media store id with the artist child columns and returns it as a
     * Track. Unlike getAudioID, a missing cursor or missing row throws IllegalStateException; the
     * cursor is closed before the empty-case throw and after reading.
     */
    public static Track artistFind(Context con,long aid){
        Track item;
        ContentResolver resolver = con.getContentResolver();
        Cursor cursor =  resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION_ARTIST_2, MediaStore.Audio.Media._ID+"=?",new String[]{String.valueOf(aid)}, null);
        if(cursor==null) throw new IllegalStateException("artistFind null");
        if(cursor.getCount()==0){
            cursor.close();
            throw new IllegalStateException("artistFind 0");
        }else cursor.moveToFirst();
        item = artistItem(cursor);
        cursor.close();
        return item;
    }

    /**
     * Album group columns; index 0 is the album id used by albumChild, 1 to 3 feed the name,
     * artist and album art readers, and 2 and 4 set the sort order.
     */
    private static final String[] PROJECTION_ALBUM_1 = {
            MediaStore.Audio.Albums._ID,
            MediaStore.Audio.Albums.ALBUM,
            MediaStore.Audio.Albums.ARTIST,
            MediaStore.Audio.Albums.ALBUM_ART,
            MediaStore.Audio.Albums.FIRST_YEAR,
            MediaStore.Audio.Albums.LAST_YEAR
    };
    /**
     * Album child columns; albumItem reads YEAR at index 5 and ALBUM at 6, the reverse of the
     * artist child array, so each reader must stay with its own projection.
     */
    private static final String[] PROJECTION_ALBUM_2 = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DATA,    //電子ファイル名
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.TRACK,
            MediaStore.Audio.Media.YEAR,
            MediaStore.Audio.Media.ALBUM
    };
    /**
     * Returns every album sorted by artist, then by first year, on its first row and owned by the
     * caller; a null cursor throws and an empty result is returned as is.
     */
    public static Cursor albumGroup(Context con) {
        ContentResolver resolver = con.getContentResolver();
        Cursor cursor =  resolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, PROJECTION_ALBUM_1, null, null, PROJECTION_ALBUM_1[2]+" ASC,"+PROJECTION_ALBUM_1[4]+" ASC");
        if(cursor==null) throw new IllegalStateException("albumGroup");
        cursor.moveToFirst();
        return cursor;
    }
    public static String albumGroupName(Cursor cursor) { return cursor.getString(cursor.getColumnIndex(PROJECTION_ALBUM_1[1])); }
    public static String albumGroupArtist(Cursor cursor){return cursor.getString(cursor.getColumnIndex(PROJECTION_ALBUM_1[2]));}
    public static String albumGroupAlbumArt(Cursor cursor){return cursor.getString(cursor.getColumnIndex(PROJECTION_ALBUM_1[3]));}
    /**
     * Lists the tracks of the album on the group cursor's current row, sorted by the raw TRACK
     * value, so disc 1 tracks (1001 and up) come before disc 2 tracks (2001 and up). A null group
     * cursor gives null without a query, as does an album with no tracks; a null query result
     * throws.
     */
    public static Cursor albumChild(Context con,Cursor gCursor){
        Cursor cursor = null;
        if(gCursor!=null) {
            String id = gCursor.getString(gCursor.getColumnIndex(PROJECTION_ALBUM_1[0]));
            ContentResolver resolver = con.getContentResolver();
            cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION_ALBUM_2, "album_id=?", new String[]{id}, PROJECTION_ALBUM_2[4]+" ASC");
            if (cursor == null) throw new IllegalStateException("albumPart");
            if(cursor.getCount()==0){
                cursor.close();
                cursor = null;
            }else cursor.moveToFirst();
        }
        return cursor;
    }
    /**
     * Reads the current row of an albumChild cursor into a Track, splitting TRACK into disc and
     * track number as artistItem does.
     */
    public static Track albumItem(Cursor cursor){
        Track item;
        String tPath = cursor.getString(cursor.getColumnIndex(PROJECTION_ALBUM_2[1]));
        String tTitle = cursor.getString(cursor.getColumnIndex(PROJECTION_ALBUM_2[2]));
        String tArtist = cursor.getString(cursor.getColumnIndex(PROJECTION_ALBUM_2[3]));
        int track = cursor.getInt(cursor.getColumnIndex(PROJECTION_ALBUM_2[4]));
        int disc = track/1000;
        int trackNo = track%1000;
        String tYear = cursor.getString(cursor.getColumnIndex(PROJECTION_ALBUM_2[5]));
        String tAlbum = cursor.getString(cursor.getColumnIndex(PROJECTION_ALBUM_2[6]));
        item = new Track(tPath,tTitle,tArtist,disc,trackNo,tAlbum,tYear);
        return item;
    }

    /**
     * Track value shared by the artist and album readers; disc and track are the two halves split
     * from the media store TRACK value.
     */
    public static class Track{
        public String path;
        public String title;
        public String artist;
        public int disc;
        public int track;
        public String album;
        public String year;

        public Track(String tPath, String tTitle, String tArtist, int tDisc, int tTrack, String tAlbum, String tYear) {
            path = tPath;
            title = tTitle;
            artist = tArtist;
            disc = tDisc;
            track = tTrack;
            album = tAlbum;
            year = tYear;
        }
    }

    /**
     * Genre group columns: the genre id read by genreChild and the name used for sorting and by
     * genreGroupName.
     */
    private static final String[] PROJECTION_GENRE_1 = {
            MediaStore.Audio.Genres._ID,
            MediaStore.Audio.Genres.NAME
    };
    /**
     * Genre member columns; genreItem reads only DATA, TITLE and ARTIST, while ARTIST and ALBUM
     * set the sort order.
     */
    private static final String[] PROJECTION_GENRE_2 = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.DISPLAY_NAME
    };
    /**
     * Returns every genre sorted by name. Unlike the other group queries it hands back the query
     * result directly: it can be null and is not moved to the first row, so the caller must
     * position it before genreGroupName or genreChild.
     */
    public static Cursor genreGroup(Context con) {
        ContentResolver resolver = con.getContentResolver();
        return resolver.query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, PROJECTION_GENRE_1, null, null, PROJECTION_GENRE_1[1]+" ASC");
    }
    public static String genreGroupName(Cursor cursor) { return cursor.getString(cursor.getColumnIndex(PROJECTION_GENRE_1[1])); }
    /**
     * Lists the members of the genre on the group cursor's current row, sorted by artist then
     * album; returns null when there are none and throws when the query gives no cursor.
     */
    public static Cursor genreChild(Context con,Cursor cursor){
        // The id is read as a string and parsed, so a non-numeric value throws
        // NumberFormatException.
        long id = Long.parseLong(cursor.getString(cursor.getColumnIndex(PROJECTION_GENRE_1[0])));
        // Genre members are read from a per-genre uri on the external volume, not by filtering the
        // media table.
        Uri uri= MediaStore.Audio.Genres.Members.getContentUri("external",id);
        ContentResolver resolver = con.getContentResolver();
        Cursor c = resolver.query(uri, PROJECTION_GENRE_2, null, null, PROJECTION_GENRE_2[3]+" ASC,"+PROJECTION_GENRE_2[4]+" ASC");
        if(c==null) throw new IllegalStateException("genrePart");
        if(c.getCount()==0) {
            c.close();
            return null;
        }
        else c.moveToFirst();
        return c;
    }
    /**
     * Reads path, title and artist from the current row of a genreChild cursor.
     */
    public static Genre genreItem(Cursor cursor){
        Genre item;
        String path = cursor.getString(cursor.getColumnIndex(PROJECTION_GENRE_2[1]));
        String title= cursor.getString(cursor.getColumnIndex(PROJECTION_GENRE_2[2]));
        String artist= cursor.getString(cursor.getColumnIndex(PROJECTION_GENRE_2[3]));
        item = new Genre(path,title,artist);
        return item;
    }
    public static class Genre{
        public String path;
        public String title;
        public String artist;
        public Genre(String tPath,String tTitle,String tArtist){
            path = tPath;
            title = tTitle;
            artist = tArtist;
        }
    }
}
