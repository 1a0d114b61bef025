/*
 * Provides typed read and write helpers over the default shared preferences, keyed by plain
 * strings, which Setting builds its named settings on. Each write opens an editor, sets one key
 * and calls commit(), which writes before returning; its boolean result is discarded. Each read
 * returns the given default when the key is absent.
 */
package jp.valmevia.lrclyricsplayer.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SettingBase
{
	/**
	 * Writing a key with a different type replaces the old value. Reading a key with a getter of
	 * another type than it was stored with makes SharedPreferences throw ClassCastException.
	 */
	protected static void saveInt(Context context, String key, int value)
	{
		SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = data.edit();
		edit.putInt(key, value);
		edit.commit();
	}

	/**
	 * Public, like loadString, so code outside the subclass can read any key directly.
	 */
	public static int loadInt(Context context, String key, int def)
	{
		SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(context);
		return data.getInt(key, def);
	}

	protected static void saveLong(Context context, String key, long value)
	{
		SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = data.edit();
		edit.putLong(key, value);
		edit.commit();
	}

	protected static long loadLong(Context context, String key, long def)
	{
		SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(context);
		return data.getLong(key, def);
	}

	protected static void saveFloat(Context context, String key, float value)
	{
		SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = data.edit();
		edit.putFloat(key, value);
		edit.commit();
	}

	protected static float loadFloat(Context context, String key, float def)
	{
		SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(context);
		return data.getFloat(key, def);
	}

	protected static void saveBool(Context context, String key, boolean value)
	{
		SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = data.edit();
		edit.putBoolean(key, value);
		edit.commit();
	}

	protected static boolean loadBool(Context context, String key, boolean def)
	{
		SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(context);
		return data.getBoolean(key, def);
	}

	protected static void saveString(Context context, String key, String value)
	{
		SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = data.edit();
		edit.putString(key, value);
		edit.commit();
	}

	public static String loadString(Context context, String key, final String def)
	{
		SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(context);
		return data.getString(key, def);
	}
}
