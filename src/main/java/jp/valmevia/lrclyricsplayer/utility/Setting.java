/*
 * Stores named app settings in the default shared preferences. Each setting is a save and load
 * pair over SettingBase's typed accessors, with a fixed key and a default that is returned when
 * nothing is stored. Two overloads take a string resource and use its resolved text as the key.
 * The equalizer is stored as a band count plus one float per band, and loadEqLevels needs both to
 * have been written.
 */
package jp.valmevia.lrclyricsplayer.utility;

import android.content.Context;
import android.support.annotation.StringRes;

import jp.valmevia.lrclyricsplayer.R;

public class Setting extends SettingBase
{
	/**
	 * Preference keys. They share one namespace with the other keys written to the default shared
	 * preferences, including SAFUtil's "VID" entries, so a new key must not collide with them.
	 */
	private static final String TRACK = "TRACK";
	private static final String SPEED = "SPEED";
	private static final String REPEAT = "REPEAT";
	private static final String LOOP = "LOOP";
	private static final String LOOP_A = "LOOP_A";
	private static final String LOOP_B = "LOOP_B";
	private static final String EQ_ENABLE = "EQ_ENABLE";
	private static final String EQ_BANDS = "EQ_BANDS";
	private static final String EQ_LEVELS = "EQ_LEVELS";
	private static final String BB_ENABLE = "BB_ENABLE";
	private static final String BB_STRENGTH = "BB_STRENGTH";
	private static final String VT_ENABLE = "VT_ENABLE";
	private static final String VT_STRENGTH = "VT_STRENGTH";
	private static final String VOLUME = "VOLUME";
	private static final String DISPLAY = "DISPLAY";
	private static final String LYRICS_TEXT = "LYRICS_TEXT";
	private static final String FILE_CHOOSER_PATH = "FILE_CHOOSER_PATH";

	/**
	 * Lets callers keep keys in string resources; the resolved text, not the resource id, is the
	 * preference key.
	 */
	public static int loadInt(Context context, @StringRes int resId, int defaultValue)
	{
		String key= context.getResources().getString(resId);
		return loadInt(context, key, defaultValue);
	}

	public static String loadString(Context context, @StringRes int resId, String defaultValue)
	{
		String key = context.getResources().getString(resId);
		return loadString(context, key, defaultValue);
	}

	public static void saveTheme(Context context, int theme)
	{
		String key = context.getString(R.string.theme_key);
		saveInt(context, key, theme);
	}

	/**
	 * The theme is stored as a ThemeSelector.THEME ordinal under the resource key. 0, which is
	 * NONE, is returned when unset, and ThemeSelector maps it to the default style.
	 */
	public static int loadTheme(Context context)
	{
		String key = context.getString(R.string.theme_key);
		return loadInt(context, key, 0);
	}

	public static void saveTrack(Context context, int track)
	{
		saveInt(context, TRACK, track);
	}

	/**
	 * Returns -1 when no track has been saved.
	 */
	public static int loadTrack(Context context)
	{
		return loadInt(context, TRACK, -1);
	}

	public static void saveSpeed(Context context, float speed)
	{
		saveFloat(context, SPEED, speed);
	}

	/**
	 * Returns 1f when no speed has been saved.
	 */
	public static float loadSpeed(Context context)
	{
		return loadFloat(context, SPEED, 1f);
	}

	public static void saveRepeat(Context context, boolean repeat)
	{
		saveBool(context, REPEAT, repeat);
	}

	public static boolean loadRepeat(Context context)
	{
		return loadBool(context, REPEAT, false);
	}

	public static void saveLoop(Context context, boolean loop)
	{
		saveBool(context, LOOP, loop);
	}

	public static boolean loadLoop(Context context)
	{
		return loadBool(context, LOOP, false);
	}

	/**
	 * Loop points are in milliseconds; both A and B default to 0 when unset.
	 */
	public static void saveLoopA(Context context, long msec)
	{
		saveLong(context, LOOP_A, msec);
	}

	public static long loadLoopA(Context context)
	{
		return loadLong(context, LOOP_A, 0L);
	}

	public static void saveLoopB(Context context, long msec)
	{
		saveLong(context, LOOP_B, msec);
	}

	public static long loadLoopB(Context context)
	{
		return loadLong(context, LOOP_B, 0L);
	}

	public static void saveEqEnable(Context context, boolean sw)
	{
		saveBool(context, EQ_ENABLE, sw);
	}

	public static boolean loadEqEnable(Context context)
	{
		return loadBool(context, EQ_ENABLE, false);
	}

	public static void saveEqBands(Context context, int bands)
	{
		saveInt(context, EQ_BANDS, bands);
	}

	public static int loadEqBands(Context context)
	{
		return loadInt(context, EQ_BANDS, 0);
	}

	/**
	 * Each level goes under its own key, EQ_LEVELS plus the index, so three bands write
	 * EQ_LEVELS0, EQ_LEVELS1 and EQ_LEVELS2. The band count is not stored here; saveEqBands must
	 * record it, or loadEqLevels won't read the levels back.
	 */
	public static void saveEqLevels(Context context, float[] levels)
	{
		for( int n = 0; n < levels.length; n++ )
		{
			saveFloat(context, EQ_LEVELS + n, levels[n]);
		}
	}

	/**
	 * The array length comes from the stored band count, so with no count saved the result is an
	 * empty array. A band with no saved level reads 0f, and levels saved beyond the count are
	 * ignored.
	 */
	public static float[] loadEqLevels(Context context)
	{
		int bands = loadEqBands(context);
		float[] levels = new float[bands];
		for( int n = 0; n < bands; n++ )
		{
			levels[n] = loadFloat(context, EQ_LEVELS + n, 0f);
		}
		return levels;
	}

	public static void saveBassBoostEnable(Context context, boolean sw)
	{
		saveBool(context, BB_ENABLE, sw);
	}

	public static boolean loadBassBoostEnable(Context context)
	{
		return loadBool(context, BB_ENABLE, false);
	}

	public static void saveBassBoostStrength(Context context, int strength)
	{
		saveInt(context, BB_STRENGTH, strength);
	}

	public static int loadBassBoostStrength(Context context)
	{
		return loadInt(context, BB_STRENGTH, 0);
	}

	public static void saveVirtualizerEnable(Context context, boolean sw)
	{
		saveBool(context, VT_ENABLE, sw);
	}

	public static boolean loadVirtualizerEnable(Context context)
	{
		return loadBool(context, VT_ENABLE, false);
	}

	public static void saveVirtualizerStrength(Context context, int strength)
	{
		saveInt(context, VT_STRENGTH, strength);
	}

	public static int loadVirtualizerStrength(Context context)
	{
		return loadInt(context, VT_STRENGTH, 0);
	}

	public static void saveVolume(Context context, int volume)
	{
		saveInt(context, VOLUME, volume);
	}

	/**
	 * Returns 50 when no volume has been saved.
	 */
	public static int loadVolume(Context context)
	{
		return loadInt(context, VOLUME, 50);
	}

	public static void saveDisplay(Context context, int display)
	{
		saveInt(context, DISPLAY, display);
	}

	public static int loadDisplay(Context context)
	{
		return loadInt(context, DISPLAY, 0);
	}

	public static void saveLyricsText(final Context context, float size)
	{
		saveFloat(context, LYRICS_TEXT, size);
	}

	/**
	 * The caller supplies the default, which is returned when no size has been saved.
	 */
	public static float loadLyricsText(Context context, float value)
	{
		return loadFloat(context, LYRICS_TEXT, value);
	}

	public static void saveFileChooserPath(final Context context, String path)
	{
		saveString(context, FILE_CHOOSER_PATH, path);
	}

	/**
	 * Returns defaultPath until saveFileChooserPath has stored a path.
	 */
	public static String loadFileChooserPath(Context context, final String defaultPath)
	{
		return loadString(context, FILE_CHOOSER_PATH, defaultPath);
	}
}
