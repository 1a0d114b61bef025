/*
 * Creates a cancelable loading dialog from the Progress style and dialog_loading layout, with the
 * dim-behind flag cleared; it is not shown here, so the caller must call show().
 */
package jp.valmevia.lrclyricsplayer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import jp.valmevia.lrclyricsplayer.R;

public class DialogLoading extends Dialog {

	/**
	 * コンストラクタ（ローディングダイアログを表示）
	 * @param c Context
	 */
	public DialogLoading(Context c) {
		super(c, R.style.Progress);
		setContentView(R.layout.dialog_loading);
		setCancelable(true);

		// バックグランドの黒いフィルターを除去
		Window window = this.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}
}
