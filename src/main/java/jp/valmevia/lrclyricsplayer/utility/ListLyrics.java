/*
 * Static facade over one shared DatabaseLyrics holding an entry per title, artist and album.
 * open() must come first, the other calls delegate to the database, and close() closes and clears
 * it. LyricsParse opens and closes it around each lookup or save.
 */
package jp.valmevia.lrclyricsplayer.utility;

import android.content.Context;
import android.database.Cursor;

@SuppressWarnings("unused")
public class ListLyrics {

	public static class Info {

		public String file;
		public String lyrics;
		public String title;
		public String artist;
		public String album;

		public Info(String file, String lyrics, String title, String artist, String album) {
			this.file = file;
			this.lyrics = lyrics;
			this.title = title;
			this.artist = artist;
			this.album = album;
		}

	}

	private static DatabaseLyrics db;

	public static void open(Context context) {
		db = new DatabaseLyrics(context);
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

	public static void put(String file, String lyrics, String title, String artist, String album) {
		db.putRecord(file, lyrics, title, artist, album);
	}

	/**
	 * Entries are addressed by the title, artist and album triple, the same key that getLyrics
	 * looks up.
	 */
	public static void remove(String title, String artist, String album) {
		db.delete(title, artist, album);
	}

	/**
	 * Returns the stored lyrics column for the triple; LyricsParse stores a file name there and
	 * treats null as no entry.
	 */
	public static String getLyrics(String title, String artist, String album) {
		return db.getLyrics(title, artist, album);
	}

	public static Info getInfo(Cursor c) {
		return new Info(db.getFile(c), db.getLyrics(c), db.getTitle(c), db.getArtist(c), db.getAlbum(c));
	}

}
