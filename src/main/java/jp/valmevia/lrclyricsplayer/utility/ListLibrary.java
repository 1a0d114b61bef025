/*
 * Static facade over one shared DatabaseLibraryList. open() creates and opens it, the other calls
 * delegate to it, and close() closes it and clears the reference. Every call except close()
 * therefore needs a prior open().
 */
package jp.valmevia.lrclyricsplayer.utility;

import android.content.Context;
import android.database.Cursor;

@SuppressWarnings("unused")
public class ListLibrary {

	public static class Info {

		public long aid;
		public String path;
		public String title;
		public String artist;

		public Info(long aid, String path, String title, String artist) {
			this.aid = aid;
			this.path = path;
			this.title = title;
			this.artist = artist;
		}

	}

	private static DatabaseLibraryList db;

	public static void open(Context context) {
		db = new DatabaseLibraryList(context);
		db.open();
	}

	public static void close() {
		if (db != null) db.close();
		db = null;
	}

	public static void delete() {
		db.deleteAll();
	}

	public static void begin() {
		db.begin();
	}

	public static void end() {
		db.end();
	}

	public static void put(long aid, String path, String title, String artist) {
		db.putRecord(aid, path, title, artist);
	}

	public static void remove(long aid) {
		db.delete(aid);
	}

	public static boolean exist(long aid) {
		return db.exist(aid);
	}

	/**
	 * The context argument is unused; rows come from the database opened in open().
	 */
	public static Cursor getCursor(Context context) {
		return db.getCursor();
	}

	/**
	 * Reads the row the cursor currently points at, so the caller must position the cursor first.
	 */
	public static Info getInfo(Cursor c) {
		return new Info(db.getAudioID(c), db.getPath(c), db.getTitle(c), db.getArtist(c));
	}

}
