package jp.valmevia.lrclyricsplayer.adapter;

import android.content.Context;
import android.database.Cursor;

import jp.valmevia.lrclyricsplayer.utility.MediaLibrary;

/**
 * Library Adapter : By artist
 */

public class AdapterTreeLibraryArtist extends AdapterTreeLibraryBase {

	/**
	 * Constructor
	 */
	public AdapterTreeLibraryArtist(Context context, Cursor cursorGroup,
								   int layoutGroup, String[] mainGroup, int[] mainTo, int layoutChild,
								   String[] mainChild, int[] subTo) {

		super(context, cursorGroup, layoutGroup, mainGroup, mainTo, layoutChild,
				mainChild, subTo);
	}

	/**
	 * 各々の子供のデータベースを返す
	 */
	@Override
	protected Cursor getChildrenCursor(Cursor groupCursor) {
		return MediaLibrary.artistChild(context, groupCursor);
	}
}
