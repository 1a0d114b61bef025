/*
 * Specializes the library tree by album: each group's children come from MediaLibrary.albumChild,
 * group rows also show a second text line and album art, and art is read from a file path and
 * fitted into a square of item_image_size pixels.
 */
package jp.valmevia.lrclyricsplayer.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

import jp.valmevia.lrclyricsplayer.R;
import jp.valmevia.lrclyricsplayer.utility.ImageServer;
import jp.valmevia.lrclyricsplayer.utility.MediaLibrary;

/**
 * Library Adapter : By album
 */

public class AdapterTreeLibraryAlbum extends AdapterTreeLibraryBase {

	/**
	 * Milliseconds setViewImageDelayed waits before decoding the art file.
	 */
	private static final int LOAD_DELAY = 100;
	private int imageSize;

	/**
	 * Constructor
	 */
	public AdapterTreeLibraryAlbum(Context context, Cursor cursorGroup,
								   int layoutGroup, String[] groupFrom, int[] groupTo, int layoutChild,
								   String[] childFrom, int[] childTo) {

		super(context, cursorGroup, layoutGroup, groupFrom, groupTo, layoutChild,
				childFrom, childTo);

		Resources res = context.getResources();
		// Edge length, in pixels, of the square that album art is scaled to.
		imageSize = res.getDimensionPixelSize(R.dimen.item_image_size);
	}

	/**
	 * 各々の子供のデータベースを返す
	 */
	@Override
	protected Cursor getChildrenCursor(Cursor groupCursor) {
		// Uses the context field, which the base constructor assigns before prepare calls this
		// during construction.
		return MediaLibrary.albumChild(context, groupCursor);
	}

	/**
	 * アルバム名とアルバムアートを表示
	 */
	@Override
	protected void bindGroupView(View view, Context context, Cursor cursor,
								 boolean isExpand) {

		super.bindGroupView(view, context, cursor, isExpand);

		// アルバムアイテムを表示
		view.findViewById(R.id.textGroup2).setVisibility(View.VISIBLE);
		view.findViewById(R.id.imageItemAlbumArt).setVisibility(View.VISIBLE);

	}

	/**
	 * アルバムアートを描画
	 */
	protected void setViewImageDelayed(final ImageView imageView, final String path) {
		// Cleared first, so a reused view does not show the previous album's art while the delayed
		// load is pending.
		imageView.setImageBitmap(null);

		File f = new File(path);
		if (!f.exists()) {
			// アルバムアートがなかった場合
			imageView.setImageResource(R.drawable.no_album_art);

		} else {

			// 遅延させて描写
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Expand or shrink image
					Drawable drawable = Drawable.createFromPath(path);
					Bitmap tmpBmp = ((BitmapDrawable) drawable).getBitmap();
					int origW = tmpBmp.getWidth();
					int origH = tmpBmp.getHeight();
					int dstW = 0, dstH = 0;
					int dstSize = imageSize;
					// The longer side becomes imageSize and the other keeps the ratio: 600x400
					// with imageSize 120 gives 120x80, while square images take the else branch
					// and become 120x120.
					if (origH > origW) {
						dstH = dstSize;
						dstW = (int) (((float) origW / (float) origH) * dstH);
					} else {
						dstW = dstSize;
						dstH = (int) (((float) origH / (float) origW) * dstW);
					}

					// ImageViewにセット
					Bitmap bitmap = Bitmap.createScaledBitmap(tmpBmp, dstW, dstH,
							false);

					// Prevent OOM
					tmpBmp.recycle();
					imageView.setImageBitmap(null);
					imageView.setImageBitmap(bitmap);
				}
			}, LOAD_DELAY);
		}
	}

	/**
	 * アルバムアートを描画
	 */
	@Override
	protected void setViewImage(ImageView imageView, String path) {
		// A missing file shows the placeholder; otherwise ImageServer loads the file bounded by
		// imageSize in both directions.
		File f = new File(path);
		if (!f.exists()) {
			imageView.setImageResource(R.drawable.no_album_art);
		} else {
			// 非同期でロード，登録
			new ImageServer(imageView, path, imageSize, imageSize).execute();
		}
	}

}
