/*
 * Locates the LRC file for a track and turns it into parallel lists of millisecond times and
 * lines. The constructor first asks the lyrics database for a file name stored under title, artist
 * and album. Otherwise it scans the directory for an lrc file whose title and artist tags match,
 * and saves that name. check() fills the shared body and tag fields, which parse() then reads, so
 * a file must be checked before parsing. If the directory is missing or nothing matches, time and
 * text stay empty and file stays null.
 */
package jp.valmevia.lrclyricsplayer.utility;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.valmevia.lrclyricsplayer.types.Hash;

public class LyricsParse {

	private static final String ALBUM = "al";
	private static final String ARTIST = "ar";
	private static final String AUTHOR = "au";
	private static final String BY = "by";
	private static final String LENGTH = "length";
	private static final String OFFSET = "offset";
	private static final String TITLE = "ti";

	private String body;
	private int duration;

	private static final String LF = System.getProperty("line.separator");

	/**
	 * Kept in step with text: text.get(i) applies from time.get(i) milliseconds.
	 */
	public List<Integer> time = new ArrayList<>();
	public List<String> text = new ArrayList<>();
	public String file;
	private Hash<String> tag;

	public LyricsParse(Context context, String directory, String title, String artist, String album, int duration) {
		File d;
		d = new File(directory);
		if (d.isDirectory()) {
			String f;
			f = findDatabase(context, directory, title, artist, album);
			if (f == null) {
				File r;
				r = find(directory, title, artist);
				if (r == null) return;
				saveDatabase(context, r, title, artist, album);
				// file ends up as the full path when found by scanning, but as the bare stored
				// name when found in the database.
				f = r.toString();
			}
			this.duration = duration;
			file = f;
			parse(body);
		}
	}

	/**
	 * Stores only the file name, with a null file column, so findDatabase resolves it against the
	 * directory on the next lookup.
	 */
	private void saveDatabase(Context context, File f, String title, String artist, String album) {
		String lyrics = f.getName();
		ListLyrics.open(context);
		ListLyrics.begin();
		ListLyrics.put(null, lyrics, title, artist, album);
		ListLyrics.end();
		ListLyrics.close();
	}

	private String findDatabase(Context context, String directory, String title, String artist, String album) {
		ListLyrics.open(context);
		String s = ListLyrics.getLyrics(title, artist, album);
		if (s != null) {
			final File f;
			f = new File(directory, s);
			if (f.exists()) {
				// check=false skips the tag comparison, so this only loads body and tag. A stored
				// entry whose file has vanished is removed instead.
				check(f, null, null, false);
			} else {
				ListLyrics.remove(title, artist, album);
				s = null;
			}
		}
		ListLyrics.close();
		return s;
	}

	private File find(String directory, String title, String artist) {
		final File dir = new File(directory);
		if (!dir.isDirectory()) return null;
		final FileFilter filter = new FileFilter() {
			@Override
			public boolean accept(File file) {
				// Accepts any readable plain file whose lowercased name ends in lrc.
				return (!file.isDirectory() && file.canRead() && file.getName().toLowerCase().endsWith("lrc"));
			}
		};
		final File[] list;
		list = dir.listFiles(filter);
		if (list != null) {
			for (File f : list) {
				// Returns the first file whose tags match; listFiles gives no guaranteed order.
				if (check(f, title, artist, true)) return f;
			}
		}
		return null;
	}

	/**
	 * Returns true only when the file was read, is non-empty and, if check is set, its tags
	 * matched. body is reset first, so a failed read leaves it empty.
	 */
	private boolean check(File f, String title, String artist, boolean check) {
		boolean r = false;
		body = "";
		try {
			String b;
			b = codeCheck(f);
			tag = tag(b, title, artist, check);
			if (tag == null) return r;
			body = b;
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (!body.equals("")) r = true;
		return r;
	}

	private String codeCheck(File f) throws IOException {
		BufferedReader bd = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
		String def = read(bd);
		bd.close();
		return def;
	}

	private String codeCheckByLength(File f) throws IOException {
		BufferedReader bd = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
		//noinspection CharsetObjectCanBeUsed
		BufferedReader bu = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-16"));
		//noinspection CharsetObjectCanBeUsed
		BufferedReader bs = new BufferedReader(new InputStreamReader(new FileInputStream(f), "Shift-JIS"));
		String b;
		String def = read(bd);
		String utf = read(bu);
		String sjis = read(bs);
		int ld = def.length();
		int lu = utf.length();
		int ls = sjis.length();
		if (ld == ls) {
			if (ld > lu * 2) {
				b = utf;
			} else {
				b = def;
			}
		} else if (ld > ls) {
			b = sjis;
		} else {
			b = def;
		}
		bd.close();
		bu.close();
		bs.close();
		return b;
	}

	private String codeCheckByTag(File f, String title, String artist) throws IOException {
		final int n = 5;
		BufferedReader b;
		b = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
		String s = read(b, n);
		b.close();
		Hash h = tag(s, title, artist, true);
		if (h != null) {
			b = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
			s = read(b);
			b.close();
		} else {
			b = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-16"));
			s = read(b, n);
			b.close();
			h = tag(s, title, artist, true);
			if (h != null) {
				//noinspection CharsetObjectCanBeUsed
				b = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-16"));
				s = read(b);
				b.close();
			} else {
				b = new BufferedReader(new InputStreamReader(new FileInputStream(f), "Shift-JIS"));
				s = read(b, n);
				b.close();
				h = tag(s, title, artist, true);
				if (h != null) {
					b = new BufferedReader(new InputStreamReader(new FileInputStream(f), "Shift-JIS"));
					s = read(b);
					b.close();
				} else {
					s = "";
				}
			}
		}
		return s;
	}

	private String read(BufferedReader br) throws IOException {
		String b = "";
		String s;
		while ((s = br.readLine()) != null) {
			b += s + LF;
		}
		return b;
	}

	private String read(BufferedReader br, int line) throws IOException {
		String b = "";
		String s;
		while (true) {
			s = br.readLine();
			if (s == null && line-- >= 0) break;
			b += s + LF;
		}
		return b;
	}

	// タグを読み込んでなければnullを返す
	private Hash<String> tag(String b, String title, String artist, boolean check) {
		// Keys must be non-digits, so time stamps such as [01:02.50] are skipped, while [ti:Song]
		// gives key ti and value Song. Keys are lowercased before being stored.
		final String r1 = "\\[\\s*(\\D+?):\\s*(.+)\\s*\\]";
		Hash<String> h = new Hash<>();
		Pattern p1 = Pattern.compile(r1);
		Matcher m1 = p1.matcher(b);
		while (m1.find()) {
			String k = m1.group(1).toLowerCase();
			String v = m1.group(2);
			h.put(k, v);
		}
		String t = h.get(TITLE);
		String a = h.get(ARTIST);
		// With check off, the map is returned even when empty, so null only means a failed title
		// or artist match. With check on, title and artist must be non-null.
		if (check) {
			if (t == null || a == null) h = null;
			else {
				// 大文字/小文字は区別しない
				//noinspection ConstantConditions
				t = t.toLowerCase();
				a = a.toLowerCase();
				if (!(t.equals(title.toLowerCase()) && a.equals(artist.toLowerCase()))) {
					h = null;
				}
			}
		}
		return h;
	}

	private void parse(String lyrics) {
		// r1 takes a line's run of time tags plus the text up to the next [; its greedy .* reaches
		// the last ] on the line. r2 then splits that run into minutes and seconds.
		final String r1 = "(\\[\\d+:\\d+.*\\])([^\\[]*)";
		final String r2 = "\\[(\\d+):(\\d+.*?)\\]";
		Pattern p1 = Pattern.compile(r1);
		Matcher m1 = p1.matcher(lyrics);
		Hash<String> h = new Hash<>();
		try {
			int offset;
			// A non-numeric offset tag throws here and, through the catch, leaves time and text
			// empty.
			if (tag.containsKey(OFFSET)) offset = Integer.parseInt(tag.get(OFFSET));
			else offset = 0;
			while (m1.find()) {
				String tt = m1.group(1);
				String bb = m1.group(2).trim();
				Pattern p2 = Pattern.compile(r2);
				Matcher m2 = p2.matcher(tt);
				while (m2.find()) {
					String mm = m2.group(1);
					String ss = m2.group(2);
					ss = ss.replace(':', '.');
					float m = Float.parseFloat(mm);
					float s = Float.parseFloat(ss);
					// A colon before the fraction was turned into a point. [01:02.50] with offset
					// 0 gives 60000*1 + 1000*2.5 = 62500 ms, and the offset tag shifts every stamp
					// by its value in milliseconds.
					int ms = (int) (60000.0f * m + 1000.0f * s) + offset;
					h.put(ms, bb);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		Object[] o;
		o = h.keySet().toArray();
		// Keys are sorted ascending, so the lists come out in play order.
		Arrays.sort(o);
		for (Object i : o) {
			int ms = (Integer) i;
			time.add(ms);
			text.add(h.get(ms));
		}
		if (time.size() != 0) {
			// A blank entry at 0 covers the gap before the first line.
			if (time.get(0) > 0) {
				time.add(0, 0);
				text.add(0, "");
			}
			// Sentinel 10 seconds past the track duration, so the last real line has an end time.
			time.add(duration + 10000);
			text.add("end");
		}
	}

}
