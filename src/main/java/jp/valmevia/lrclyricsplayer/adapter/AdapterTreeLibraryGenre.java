/*
 * Expandable library adapter grouped by genre: the group rows come from the cursor it is given,
 * and the child rows for each group come from MediaLibrary.genreChild, which is called with the
 * group cursor. Everything else is inherited unchanged from AdapterTreeLibraryBase.
 */
package jp.valmevia.lrclyricsplayer.adapter;

import android.content.Context;
import android.database.Cursor;

import jp.valmevia.lrclyricsplayer.utility.MediaLibrary;

/**
 * Library Adapter : By genre
 */

public class AdapterTreeLibraryGenre extends AdapterTreeLibraryBase {

	/**
	 * Constructor
	 */
	public AdapterTreeLibraryGenre(Context context, Cursor cursorGroup,
								   int layoutGroup, String[] groupFrom, int[] groupTo, int layoutChild,
								   String[] childFrom, int[] childTo) {

		super(context, cursorGroup, layoutGroup, groupFrom, groupTo, layoutChild,
				childFrom, childTo);
	}

	/**
	 * 各々の子供のデータベースを返す
	 */
	@Override
	protected Cursor getChildrenCursor(Cursor groupCursor) {
		return MediaLibrary.genreChild(context, groupCursor);
	}
}
