/*
 * Builds and immediately shows an AlertDialog with the given content layout and a custom title
 * strip styled from resources, then stretches the window to full width. Subclasses depend on the
 * dialog already being shown when the constructor returns, so they can look up views in its layout
 * right after calling super. Dismissing the dialog clears both references, so later use of dialog
 * after dismissal finds null.
 */
package jp.valmevia.lrclyricsplayer.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.valmevia.lrclyricsplayer.R;
import jp.valmevia.lrclyricsplayer.include.P;

public class DialogBase implements DialogInterface.OnDismissListener {

	protected AlertDialog dialog;
	protected TextView title;

	/**
	 * コンストラクタ
	 * @param c Context
	 * @param layout レイアウトID
	 * @param res タイトルテキストのリソースID
	 */
	public DialogBase(Context c, @LayoutRes int layout, @StringRes int res) {
		init(c, layout, res);
	}

	/**
	 * 初期化
	 * @param c Context
	 * @param layout レイアウトID
	 * @param caption タイトルテキストのリソースID
	 */
	protected void init(Context c, int layout, int caption) {
		Resources res = c.getResources();
		int titleBack = P.color.main;
		int titleText = ContextCompat.getColor(c, R.color.text);
		// getDimensionPixelSize gives whole pixels, so the size is already converted from the
		// dimen's unit here.
		float titleSize = res.getDimensionPixelSize(R.dimen.dialog_title_text);
		int padding = res.getDimensionPixelSize(R.dimen.dialog_title_padding);
		String caption_str = c.getResources().getString(caption);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		title = new TextView(c);
		title.setBackgroundColor(titleBack);
		title.setTextColor(titleText);
		// COMPLEX_UNIT_PX stops the already converted pixel size from being scaled a second time
		// as sp.
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
		title.setPadding(padding, padding, padding, padding);
		title.setLayoutParams(params);
		title.setText(caption_str);

		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setView(layout);
		builder.setCustomTitle(title);
		// show() creates and displays the dialog; the views of layout can only be found through
		// dialog after this call.
		dialog = builder.show();
		// Set after show() so it applies to the shown window; MATCH_PARENT width makes the dialog
		// span the screen rather than the default dialog width.
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.setOnDismissListener(this);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Runs for every kind of dismissal, including the back key or an outside touch.
		this.title = null;
		this.dialog = null;
	}
}
