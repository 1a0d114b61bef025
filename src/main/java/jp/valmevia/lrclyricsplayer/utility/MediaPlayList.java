/*
 * Manages media store playlists by name: creating and deleting them, listing them, reading their
 * members and appending tracks. Most operations resolve the name to an id with getPlayListID,
 * which returns 0 for an unknown name; put and copy then create the playlist and look it up again.
 * New members go after the highest PLAY_ORDER found by lastOrder, so orders grow from 1, and
 * remove deletes members by that order value. Cursors returned by group and child belong to the
 * caller.
 */
package jp.valmevia.lrclyricsplayer.utility;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import jp.valmevia.lrclyricsplayer.include.DEBUG;

public class MediaPlayList {

    /**
     * Columns for looking a playlist up by name.
     */
    private static final String[] PROJECTION_GET_ID = {
            MediaStore.Audio.Playlists._ID,
            MediaStore.Audio.Playlists.NAME
    };
    /**
     * Playlist columns used both to read back a new row in create and to list all playlists in
     * group.
     */
    private static final String[] PROJECTION_CREATE = {
            MediaStore.Audio.Playlists._ID,
            MediaStore.Audio.Playlists.NAME,
            MediaStore.Audio.Playlists.DATA
    };
    /**
     * Columns for audioID, which maps a file path to a media id.
     */
    private static final String[] PROJECTION_MEDIA  = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DATA
    };
    /**
     * Member columns; Members._ID is the membership row, AUDIO_ID the track in the media table.
     */
    private static final String[] PROJECTION_TRACK = {
            MediaStore.Audio.Playlists.Members._ID,
            MediaStore.Audio.Playlists.Members.AUDIO_ID,
            MediaStore.Audio.Playlists.Members.PLAY_ORDER,
            MediaStore.Audio.Playlists.Members.DATA,
            MediaStore.Audio.Playlists.Members.TITLE,
            MediaStore.Audio.Playlists.Members.ARTIST
    };


    /**
     * Both date columns get the same time in seconds, as the media store keeps them. Returns true
     * only when the insert gives a uri and the new row can be read back. Existing names are not
     * checked, so a name can exist twice, and getPlayListID then uses the first match.
     */
    public static boolean create(Context con,String name){
        boolean create;
        long time = System.currentTimeMillis() / 1000;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME,name);
        values.put(MediaStore.Audio.Playlists.DATE_ADDED,time);
        values.put(MediaStore.Audio.Playlists.DATE_MODIFIED,time);
        ContentResolver resolver = con.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,values);
        if(uri==null) create = false;
        else {
            Cursor cursor = resolver.query(uri, MediaPlayList.PROJECTION_CREATE, null, null, null);
            if (cursor == null) create = false;
            else {
                if (cursor.getCount() == 0) {
                    cursor.close();
                    create = false;
                } else {
                    cursor.moveToFirst();
                    // The id and name read back serve only the debug output.
                    long tID = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Playlists._ID));
                    String tName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.NAME));
                    cursor.close();
                    DEBUG.out("playlist create", tID, tName);
                    create = true;
                }
            }
        }
        return create;
    }
    /**
     * Deletes the playlist row with this id from the playlists table; an id matching nothing
     * deletes nothing.
     */
    public static void delete(Context con , long pid){
        ContentResolver resolver = con.getContentResolver();
        resolver.delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI ,
                MediaStore.Audio.Playlists._ID + " = ?" ,
                new String[]{String.valueOf(pid)});
        DEBUG.out("playlist delete", pid);
    }
    /**
     * Returns the id of the first playlist whose name equals the given one, or 0 when none does;
     * put and copy treat 0 as absent. A null cursor throws IllegalStateException.
     */
    public static long getPlayListID(Context con, String name){
        long pid;
        ContentResolver resolver = con.getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI ,
                PROJECTION_GET_ID ,
                MediaStore.Audio.Playlists.NAME + " = ?" ,
                new String[]{name} ,
                null);
        if(cursor==null) throw new IllegalStateException("playlist: cursor null");
        cursor.moveToFirst();
        if(cursor.getCount()==0){
            cursor.close();
            pid = 0;
        } else {
            pid = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Playlists._ID));
            cursor.close();
        }
        return pid;
    }
    /**
     * Returns all playlist names in query order, or an empty array when there are none. group only
     * returns a cursor that has rows and sits on the first, so the loop reads the current name
     * before advancing and stops when moveToNext fails, filling exactly getCount slots.
     */
    public static String[] list(Context con){
        Cursor cursor = group(con);
        String[] play;
        if(cursor!=null){
            play = new String[cursor.getCount()];
            for(int i=0;;i++){
                play[i] = name(cursor);
                if(!cursor.moveToNext())break;
            }
            cursor.close();
        }else play = new String[0];
        return play;
    }



    /**
     * @param cursor : moveToFirst only
     */
    public static String name(Cursor cursor){
        // An empty cursor gives an empty string instead of reading a column.
        if(cursor.getCount()==0)
            return "";
        else
            return cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.NAME));
    }

    /**
     * One playlist member: media id, path, title, artist and its PLAY_ORDER position.
     */
    public static class Info{
        public long aid;
        public String path;
        public String title;
        public String artist;
        public int order;
        public Info(long A,String P,String T,String R,int O){
            aid = A;
            path = P;
            title = T;
            artist = R;
            order = O;
        }
    }

    private static String getPath(Cursor cursor){return cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.DATA));}
    private static String getTitle(Cursor cursor){return cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.TITLE));}
    private static String getArtist(Cursor cursor){return cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.ARTIST));}
    public static int getOrder(Cursor cursor){return cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.PLAY_ORDER));}

    /**
     * Builds an Info from the current row of a child cursor, which the caller must have moved,
     * since child leaves its cursor before the first row.
     */
    public static Info getInfo(Cursor cursor){
        long tAid = getAudioID(cursor);
        String tPath = getPath(cursor);
        String tTitle = getTitle(cursor);
        String tArtist = getArtist(cursor);
        int tOrder = getOrder(cursor);
        return new Info(tAid,tPath,tTitle,tArtist,tOrder);
    }

    public static long getAudioID(Cursor cursor){
        return cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID));
    }
    /**
     * Maps a file path to its media store id by exact DATA match, taking the first row on
     * duplicates; a null cursor and no match both throw, so put fails before touching any
     * playlist.
     */
    private static long audioID(Context con,String path){
        ContentResolver resolver = con.getContentResolver();
        Cursor cursor =  resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION_MEDIA, MediaStore.Audio.Media.DATA+" = ?",new String[]{path}, null);
        if(cursor==null) throw new IllegalStateException("PlayList: audio ID cursor null");
        else if(cursor.getCount()==0){
            cursor.close();
            throw new IllegalStateException("PlayList: audio ID count 0");
        }else {
            cursor.moveToFirst();
            long aid = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
            cursor.close();
            return aid;
        }
    }
    /**
     * Returns all playlists on the first row, or null when the query fails or finds none; an empty
     * cursor is closed here.
     */
    public static Cursor group(Context con){
        Cursor cursor = null;
        ContentResolver resolver = con.getContentResolver();
        Cursor c =  resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, MediaPlayList.PROJECTION_CREATE, null, null, null);
        if(c!=null) {
            if(c.getCount() == 0) c.close();
            else {
                c.moveToFirst();
                cursor = c;
            }
        }
        return cursor;
    }
    /**
     * Returns the members of the named playlist sorted by PLAY_ORDER, or null when the query fails
     * or the list is empty; the cursor is not moved to its first row. An unknown name resolves to
     * id 0 and the members uri is still queried with it.
     */
    public static Cursor child(Context con,String name){
        Cursor cursor = null;
        long pid = MediaPlayList.getPlayListID(con, name);
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", pid);
        ContentResolver resolver = con.getContentResolver();
        Cursor c =  resolver.query(uri, MediaPlayList.PROJECTION_TRACK, null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER + " ASC");
        if(c!=null) {
            if (c.getCount() == 0) c.close();
            else cursor = c;
        }
        return cursor;
    }
    /**
     * Returns the highest PLAY_ORDER in the named playlist, or 0 when it has no members, so the
     * next append starts at 1. Because child sorts ascending, the last row holds the maximum.
     */
    public static int lastOrder(Context con,String name){
        Cursor cursor = child(con, name);
        int last;
        if(cursor==null) last = 0;
        else if(cursor.getCount()==0) {
            cursor.close();
            last = 0;
        }else{
            cursor.moveToLast();
            last = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.PLAY_ORDER));
            cursor.close();
        }
        return last;
    }
    /**
     * Appends one track, found by file path, to the named playlist, creating the playlist if the
     * name is unknown. The path is resolved first, so an unknown path throws before any playlist
     * is created. The member gets the last order plus 1: with orders 1 to 3 present it gets 4.
     */
    public static void put(Context con, String name, String path){
        long aid = MediaPlayList.audioID(con, path);
        long pid = MediaPlayList.getPlayListID(con, name);
        if(pid==0) {
            MediaPlayList.create(con, name);
            pid = MediaPlayList.getPlayListID(con, name);
            // create's result is not checked; this second lookup decides whether the playlist now
            // exists.
            if(pid==0) throw new IllegalStateException("MediaPlayList : create failed ( "+name+" )");
        }
        int order = MediaPlayList.lastOrder(con, name) + 1;
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external",pid);
        ContentResolver resolver = con.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, aid);
        values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, order);
        resolver.insert(uri, values);
    }
    /**
     * Appends several media ids in one bulk insert with consecutive orders after the current last:
     * with last order 3 and three ids they get 4, 5 and 6. An empty array still creates a missing
     * playlist and then inserts nothing.
     */
    public static void put(Context con, String name, long[] aids){
        long pid = MediaPlayList.getPlayListID(con, name);
        if(pid==0) {
            MediaPlayList.create(con, name);
            pid = MediaPlayList.getPlayListID(con, name);
            if(pid==0) throw new IllegalStateException("MediaPlayList : create failed ( "+name+" )");
        }
        int order = MediaPlayList.lastOrder(con, name) + 1;
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external",pid);
        ContentResolver resolver = con.getContentResolver();
        ContentValues[] values = new ContentValues[aids.length];
        for(int i=0;i<aids.length;i++){
            values[i] = new ContentValues();
            values[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, aids[i]);
            values[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, order+i);
        }
        resolver.bulkInsert(uri, values);
    }
    /**
     * Deletes the members of the named playlist whose PLAY_ORDER equals the value. Remaining
     * members keep their orders, so a gap stays: removing 2 from 1, 2, 3 leaves 1 and 3, and the
     * next append still gets 4.
     */
    public static void remove(Context con, String name, int order){
        long pid = MediaPlayList.getPlayListID(con, name);
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external",pid);
        ContentResolver resolver = con.getContentResolver();
        resolver.delete(uri,
                MediaStore.Audio.Playlists.Members.PLAY_ORDER+" = ?",
                new String[]{String.valueOf(order)});
        DEBUG.out("playlist remove order", order);
    }
    /**
     * Deletes the whole playlist found by name; an unknown name gives id 0, which is passed on to
     * delete.
     */
    public static void remove(Context con,String name){
        long pid = MediaPlayList.getPlayListID(con, name);
        MediaPlayList.delete(con, pid);
        DEBUG.out("playlist remove", name);
    }

    /**
     * PlayListにリストを後ろに追加する
     */
    public static void copy(Context con,String name){
        // begin comes before reading the orders, and end is reached on each path below, including
        // the create-failure throw, which first closes the cursor and calls end.
        ListProgram.begin();
        Cursor oCur = ListProgram.orders();
        if(oCur!=null) {
            if (oCur.getCount() == 0) oCur.close();
            else {
                long pid = getPlayListID(con, name);
                if(pid==0) {
                    create(con, name);
                    pid = getPlayListID(con, name);
                    if(pid==0) {
                        oCur.close();
                        ListProgram.end();
                        throw new IllegalStateException("MediaPlayList : create failed ( "+name+" )");
                    }
                }
                // Orders continue after the playlist's current last one, as in put.
                int order = lastOrder(con, name) + 1;
                Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", pid);
                ContentResolver resolver = con.getContentResolver();
                ContentValues[] values = new ContentValues[oCur.getCount()];
                oCur.moveToFirst();
                int num = 0;
                do{
                    ListProgram.Info info = ListProgram.getInfo(oCur);
                    values[num] = new ContentValues();
                    values[num].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, info.aid);
                    // num++ fills the next slot and advances the order together: the first row
                    // gets order, the next order+1, and so on.
                    values[num].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, order+(num++));
                }while(oCur.moveToNext());
                resolver.bulkInsert(uri, values);
                oCur.close();
            }
        }
        ListProgram.end();
    }
}
