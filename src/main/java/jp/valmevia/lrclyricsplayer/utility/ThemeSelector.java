/*
 * Applies the colour theme chosen in the settings to activities and restarts an activity when the
 * theme changes. The stored value is a THEME ordinal; loadTheme maps it to a style resource and
 * setTheme applies that style. changeTheme finishes the activity and starts a new instance of the
 * same class with a fade. The static changed flag lets code ask rebooting whether a theme-change
 * restart happened, until clearChanged resets it.
 */
package jp.valmevia.lrclyricsplayer.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.IdRes;

import jp.valmevia.lrclyricsplayer.R;

public class ThemeSelector
{
	/**
	 * Ordinals of THEME, from 0 for NONE through 9 for GRAY; loadTheme expects the stored setting
	 * to be one of these.
	 */
	public final static int NONE = THEME.NONE.ordinal();
	public final static int RED = THEME.RED.ordinal();
	public final static int ORANGE = THEME.ORANGE.ordinal();
	public final static int YELLOW = THEME.YELLOW.ordinal();
	public final static int GREEN = THEME.GREEN.ordinal();
	public final static int BLUE = THEME.BLUE.ordinal();
	public final static int PURPLE = THEME.PURPLE.ordinal();
	public final static int VIOLET = THEME.VIOLET.ordinal();
	public final static int BLACK = THEME.BLACK.ordinal();
	public final static int GRAY = THEME.GRAY.ordinal();

	public final static int[] THEME_LIST = { NONE, RED, ORANGE, YELLOW, GREEN, BLUE, PURPLE, VIOLET, BLACK, GRAY };
	/**
	 * Set by changeTheme. clearChanged clears it to false.
	 */
	static private boolean changed;

	static public boolean rebooting()
	{
		return changed;
	}

	static public void clearChanged()
	{
		changed = false;
	}

	/**
	 * Activity.setTheme only affects views created afterwards, so this belongs before the content
	 * view is set.
	 */
	static public void setTheme(Activity activity)
	{
		int theme = loadTheme(activity);
		if( theme != 0 )
			activity.setTheme(theme);
	}

	// テーマを変える
	static public void changeTheme(Activity activity, @IdRes int id)
	{
		changed = true;
		saveTheme(activity, id);
		activity.finish();
		activity.startActivity(new Intent(activity, activity.getClass()));
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	static public void changeTheme(Activity activity)
	{
		changed = true;
		activity.finish();
		activity.startActivity(new Intent(activity, activity.getClass()));
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	private static void saveTheme(Context context, @IdRes int theme)
	{
	}

	/**
	 * The stored number indexes THEME.values() directly, so it must be between 0 and 9. NONE, and
	 * any case not matched, keeps Theme_Default. For example, a stored 5 is BLUE, which gives
	 * Theme_Blue.
	 */
	public static int loadTheme(Context context)
	{
		int theme = R.style.Theme_Default;
		int number = Setting.loadTheme(context);
		THEME[] values = THEME.values();
		switch( values[number] )
		{
		case RED:
			theme = R.style.Theme_Red;
			break;
		case ORANGE:
			theme = R.style.Theme_Orange;
			break;
		case YELLOW:
			theme = R.style.Theme_Yellow;
			break;
		case GREEN:
			theme = R.style.Theme_Green;
			break;
		case BLUE:
			theme = R.style.Theme_Blue;
			break;
		case PURPLE:
			theme = R.style.Theme_Purple;
			break;
		case VIOLET:
			theme = R.style.Theme_Violet;
			break;
		case BLACK:
			theme = R.style.Theme_Black;
			break;
		case GRAY:
			theme = R.style.Theme_Gray;
			break;
		case NONE:
		default:
			break;
		}
		return theme;
	}

	enum THEME
	{
		NONE, RED, ORANGE, YELLOW, GREEN, BLUE, PURPLE, VIOLET, BLACK, GRAY
	}
}
