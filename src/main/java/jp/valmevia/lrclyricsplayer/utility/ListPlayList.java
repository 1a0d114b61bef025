/*
 * Static facade over one shared DatabasePlayList whose rows carry an audio id, path, title,
 * artist, playlist name and order. open() must come first, the other calls delegate to the
 * database, and close() closes and clears it. ListProgram.fromPlaylist reads it through getCursor
 * and getInfo.
 */
package jp.valmevia.lrclyricsplayer.utility;

import android.content.Context;
import android.database.Cursor;

@SuppressWarnings("unused")
public class ListPlayList {

	public static class Info {

		public long aid;
		public String path;
		public String title;
		public String artist;
		public String playlist;
		public int order;

		/**
		 * The name parameter is stored in the playlist field.
		 */
		public Info(long aid, String path, String title, String artist, String name, int order) {
			this.aid = aid;
			this.path = path;
			this.title = title;
			this.artist = artist;
			playlist = name;
			this.order = order;
		}

	}

	private static DatabasePlayList db;

	public static void open(Context context) {
		db = new DatabasePlayList(context);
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

	public static void put(long aid, String path, String title, String artist, String name, int order) {
		db.putRecord(aid, path, title, artist, name, order);
	}

	/**
	 * Rows are addressed by playlist name together with order, the same pair exist() checks.
	 */
	public static void remove(String name, int order) {
		db.delete(name, order);
	}

	public static boolean exist(String name, int order) {
		return db.exist(name, order);
	}

	public static Cursor getCursor(Context context) {
		return db.getCursor();
	}

	public static Info getInfo(Cursor c) {
		return new Info(db.getAudioID(c), db.getPath(c), db.getTitle(c), db.getArtist(c), db.getPlayListName(c), db.getOrder(c));
	}

}
