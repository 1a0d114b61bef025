/*
 * Shows a two-button confirmation through DialogBase, puts the message into textConfirm and
 * reports which button was pressed to an OnDialogNotify callback before dismissing. The layout
 * must contain textConfirm, buttonDecide and buttonCancel. Dismissal clears the callback along
 * with the base references.
 */
package jp.valmevia.lrclyricsplayer.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import jp.valmevia.lrclyricsplayer.R;

public class DialogConfirm extends DialogBase implements View.OnClickListener {

	// コンストラクタ
	public DialogConfirm(Context c, @LayoutRes int layout, @StringRes int title,
						 @StringRes int message, OnDialogNotify callback) {
		super(c, layout, title);
		AlertDialog dialog = this.dialog;
		TextView text = (TextView)dialog.findViewById(R.id.textConfirm);
		text.setText(message);
		dialog.findViewById(R.id.buttonDecide).setOnClickListener(this);
		dialog.findViewById(R.id.buttonCancel).setOnClickListener(this);
		// May be null; onClick checks it before each notification.
		this.callback = callback;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
			case R.id.buttonDecide:
				if (callback != null) {
					// The callback runs while the dialog is still showing; dismiss() afterwards
					// triggers onDismiss, which clears callback.
					callback.onDialogDecide();
				}
				dialog.dismiss();
				break;
			case R.id.buttonCancel:
				if (callback != null) {
					callback.onDialogCancel();
				}
				dialog.dismiss();
				break;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// AlertDialog is cancelable by default, so a back-key dismissal reaches here without
		// calling either callback method.
		super.onDismiss(dialog);
		this.callback = null;
	}

	public interface OnDialogNotify {
		void onDialogDecide();
		void onDialogCancel();
	}

	OnDialogNotify callback;
}
