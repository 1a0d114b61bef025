/*
 * Keeps the play queue in a DatabaseProgram table, plus a shared cursor from getOrders(). The
 * queue is filled from the library list, the playlist list or file paths, each renumbered from 0.
 * It can then be shuffled, swapped or trimmed by rewriting order values. Position-based reads go
 * through the cursor, which changes only when prepare() or flush() re-queries.
 */
package jp.valmevia.lrclyricsplayer.utility;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@SuppressWarnings("unused")
public class ListProgram {

	public static class Info {

		public long aid;
		public String path;
		public String title;
		public String artist;
		public int order;

		public Info(long aid, String path, String title, String artist, int order) {
			this.aid = aid;
			this.path = path;
			this.title = title;
			this.artist = artist;
			this.order = order;
		}

	}

	private static DatabaseProgram db;
	private static Cursor cursor;

	public static void open(Context context) {
		db = new DatabaseProgram(context);
		db.open();
	}

	public static void close() {
		if (cursor != null) cursor.close();
		if (db != null) db.close();
		cursor = null;
		db = null;
	}

	public static void delete() {
		if (db != null) db.deleteAll();
	}

	public static void begin() {
		db.begin();
	}

	public static void end() {
		db.end();
	}

	public static void put(long aid, String path, String title, String artist, int order) {
		db.put(aid, path, title, artist, order);
	}

	private static void put(Info i) {
		put(i.aid, i.path, i.title, i.artist, i.order);
	}

	public static Cursor orders() {
		return db.getOrders();
	}

	public static Cursor getCursor() {
		return cursor;
	}

	public static Info getInfo(Cursor c) {
		return new Info(db.getAudioID(c), db.getPath(c), db.getTitle(c), db.getArtist(c), db.getOrder(c));
	}

	/**
	 * Re-queries, moves to the first row and returns the row count; call it before getPosition or
	 * getInfo(int).
	 */
	public static int prepare() {
		flush();
		cursor.moveToFirst();
		return cursor.getCount();
	}

	public static String getPosition(int p) {
		String s;
		if (p < 0) {
			s = null;
		} else {
			cursor.moveToPosition(p);
			Info i = ListProgram.getInfo(cursor);
			s = i.path;
		}
		return s;
	}

	public static Info getInfo(int p) {
		cursor.moveToPosition(p);
		Info i = ListProgram.getInfo(cursor);
		return i;
	}

	public static void flush() {
		if (cursor != null) cursor.close();
		cursor = orders();
	}

	/**
	 * Copies every library row into the queue with orders 0, 1, 2 in cursor order, then empties
	 * the library table. A null or empty library leaves the queue untouched.
	 */
	public static void fromLibrary(Context context) {
		ListLibrary.open(context);
		Cursor s = ListLibrary.getCursor(context);
		if (s == null) {
			ListLibrary.close();
		} else if (s.getCount() == 0) {
			s.close();
			ListLibrary.close();
		} else {
			delete();
			begin();
			ListLibrary.begin();
			s.moveToFirst();
			int i = 0;
			do {
				ListLibrary.Info li = ListLibrary.getInfo(s);
				put(li.aid, li.path, li.title, li.artist, i);
				i += 1;
			} while (s.moveToNext());
			s.close();
			ListLibrary.end();
			ListLibrary.delete();
			ListLibrary.close();
			end();
		}
	}

	/**
	 * Like fromLibrary, the rows are numbered 0, 1, 2 in cursor order, so entries from several
	 * playlists never share an order.
	 */
	public static void fromPlaylist(Context context) {
		ListPlayList.open(context);
		Cursor s = ListPlayList.getCursor(context);
		if (s == null) {
			ListPlayList.close();
		} else if (s.getCount() == 0) {
			s.close();
			ListPlayList.close();
		} else {
			delete();
			begin();
			ListPlayList.begin();
			s.moveToFirst();
			int i = 0;
			do {
				ListPlayList.Info li = ListPlayList.getInfo(s);
				put(li.aid, li.path, li.title, li.artist, i);
				i += 1;
			} while (s.moveToNext());
			s.close();
			ListPlayList.end();
			ListPlayList.delete();
			ListPlayList.close();
			end();
		}
	}

	/**
	 * Paths that MediaLibrary cannot resolve are skipped without leaving a gap. For three paths
	 * with the middle one unknown, the rows get orders 0 and 1, and 2 is returned.
	 */
	public static int fromFiles(Context context, String[] path) {
		delete();
		begin();
		int o = 0;
		for (String f : path) {
			MediaLibrary.Info i = MediaLibrary.getAudioID(context, f);
			if (i != null) put(i.aid, i.path, i.title, i.artist, o++);
		}
		end();
		return o;
	}

	/**
	 * Builds a random permutation of 0..n-1 by repeatedly removing a random element from the
	 * remaining list. It then writes the permutation as the new order of each row in cursor order,
	 * so order values stay unique.
	 */
	public static void shuffle() {
		Cursor c = orders();
		if (c != null) {
			int n = c.getCount();
			if (n == 0) {
				c.close();
			} else {
				List<Integer> a = new ArrayList<>();
				List<Integer> b = new ArrayList<>();
				Random r = new Random();
				int i;
				for (i=0; i<n; i++) a.add(i);
				for (i=0; i<n; i++) {
					int x = r.nextInt(n-i);
					b.add(a.remove(x));
				}
				c.moveToFirst();
				begin();
				do {
					long id = db.getID(c);
					db.putOrder(id, b.remove(0));
				} while (c.moveToNext());
				end();
				c.close();
			}
		}
	}

	/**
	 * Both rows are deleted by order and re-inserted with each other's order. Orders 4 and 7
	 * become 7 and 4; removing 7 and then 4 deletes both original rows before the two puts. The
	 * cursor is not refreshed here.
	 */
	public static void swap(int p1, int p2) {
		begin();
		Info i1 = ListProgram.getInfo(p1);
		Info i2 = ListProgram.getInfo(p2);
		int o = i1.order;
		i1.order = i2.order;
		i2.order = o;
		db.remove(i1.order);
		db.remove(i2.order);
		put(i1);
		put(i2);
		end();
	}

	/**
	 * Deletes by the row's order value; the cursor still shows the row until the next flush().
	 */
	public static void remove(int position) {
		Info i = ListProgram.getInfo(position);
		db.remove(i.order);
	}

}
