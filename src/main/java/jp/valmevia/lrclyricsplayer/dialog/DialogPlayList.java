/*
 * Shows a dialog for adding to a playlist: the user either types a new playlist name or picks an
 * existing one from a spinner filled by MediaPlayList.list, and may pick the radioAll option. The
 * decide button is kept disabled unless the typed name is non-empty and not already a playlist, or
 * append mode is chosen. On decide the name and the radioAll state go to
 * OnDialogPlayList.onPlayListAdd, and the dialog is then dismissed. The full flag shows or hides
 * the layoutSelect section that holds the radioAll choice.
 */
package jp.valmevia.lrclyricsplayer.dialog;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import jp.valmevia.lrclyricsplayer.R;
import jp.valmevia.lrclyricsplayer.utility.MediaPlayList;

public class DialogPlayList extends DialogBase implements View.OnClickListener, TextWatcher {

	// コンストラクタ
	public DialogPlayList(Context c, @LayoutRes int layout, @StringRes int title,
						 OnDialogPlayList callback) {
		super(c, layout, title);
		// This constructor always shows the layoutSelect section.
		prepare(c, true);
		this.callback = callback;
	}

	public DialogPlayList(Context c, @LayoutRes int layout, @StringRes int title,
						  OnDialogPlayList callback, boolean full) {
		super(c, layout, title);
		prepare(c, full);
		this.callback = callback;
	}

	private void prepare(Context c, boolean full) {
		final AlertDialog dialog = this.dialog;

		// The same names feed both the spinner and the duplicate check in nameCheck.
		String[] list = MediaPlayList.list(c);

		// [すべて]でプレイリストを追加
		if (full) {
			dialog.findViewById(R.id.layoutSelect).setVisibility(View.VISIBLE);
		} else {
        	dialog.findViewById(R.id.layoutSelect).setVisibility(View.GONE);
		}

        // プレイリストスピナーを準備
		ArrayAdapter<String> adapter = new ArrayAdapter<>(c, android.R.layout.simple_spinner_item);
		Spinner spinner = (Spinner)dialog.findViewById(R.id.spinnerAppend);
		for (String item: list) {
			adapter.add(item);
			// Copied so nameCheck can test names without reading the adapter.
			this.nameList.add(item);
		}
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);

        // テキスト入力を準備
		EditText text = (EditText)dialog.findViewById(R.id.editNewPlayList);
		text.addTextChangedListener(this);

        // ボタンを準備
		Button decide = (Button)dialog.findViewById(R.id.buttonDecide);
		Button cancel = (Button)dialog.findViewById(R.id.buttonCancel);
		// Starts disabled; typing a unique name or checking radioAppend enables it.
		decide.setEnabled(false);
		decide.setOnClickListener(this);
		cancel.setOnClickListener(this);

		// チェック状態を変更したときの処理
		RadioGroup selectGroup = (RadioGroup)dialog.findViewById(R.id.groupSelect);
		RadioGroup typeGroup = (RadioGroup)dialog.findViewById(R.id.groupPlayList);
		// Switching between new and append mode swaps which input is visible and recomputes
		// whether decide is allowed.
		typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				checkPlayList(checkedId);
			}
		});
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
	}

	@Override
	public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
		String text = charSequence.toString();
		// Runs on every edit, so the button state follows the text as it is typed.
		nameCheck(text);
	}

	@Override
	public void afterTextChanged(Editable editable) {
	}

	// 新規プレイリストの名前ｎ確認
	private void nameCheck(String text) {
		Button decide = (Button)dialog.findViewById(R.id.buttonDecide);
		if (decide != null) {
			// Comparison is exact and case-sensitive: with playlists Rock and Jazz, typing Jazz
			// disables the button, jazz enables it, and an empty box disables it.
			if (!text.equals("") && !this.nameList.contains(text)) {
				decide.setEnabled(true);
			} else {
				decide.setEnabled(false);
			}
		}
	}

	// プレイリスト選択状態チェック時の処理
	private void checkPlayList(int id) {
		AlertDialog dialog = this.dialog;
		if (dialog != null) {
			EditText text = (EditText) dialog.findViewById(R.id.editNewPlayList);
			Button decide = (Button) dialog.findViewById(R.id.buttonDecide);
			switch (id) {
				case R.id.radioNew:
					dialog.findViewById(R.id.spinnerAppend).setVisibility(View.INVISIBLE);
					dialog.findViewById(R.id.editNewPlayList).setVisibility(View.VISIBLE);
					// Revalidates the current text so the button is not left enabled from append
					// mode.
					nameCheck(text.getText().toString());
					break;
				case R.id.radioAppend:
					dialog.findViewById(R.id.editNewPlayList).setVisibility(View.INVISIBLE);
					dialog.findViewById(R.id.spinnerAppend).setVisibility(View.VISIBLE);
					// Enabled without checks; decide() instead rejects a null or empty spinner
					// selection, such as when there are no playlists.
					decide.setEnabled(true);
					break;
			}
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
			case R.id.buttonDecide:
				decide();
				break;
			case R.id.buttonCancel:
				cancel();
				break;
		}
	}

	// キャンセル
	private void cancel() {
		this.dialog.dismiss();
	}

	// 決定
	private void decide() {
		AlertDialog dialog = this.dialog;

		RadioButton radioAll = (RadioButton)dialog.findViewById(R.id.radioAll);
		RadioButton radioNew = (RadioButton)dialog.findViewById(R.id.radioNew);
		EditText editText = (EditText)dialog.findViewById(R.id.editNewPlayList);
		Spinner spinner = (Spinner)dialog.findViewById(R.id.spinnerAppend);
		// If any of these views is missing from the layout, the click does nothing and the dialog
		// stays open.
		if (radioAll != null && radioNew != null && spinner != null && editText != null) {
			// [すべて]を選択した状態
			boolean all = radioAll.isChecked();

			// 新規で作成または選択したプレイリスト名を取得
			String name;
			// Any state other than radioNew checked takes the name from the spinner.
			if (radioNew.isChecked()) {
				// 新規作成
				name = editText.getText().toString();
				if (name.equals("")) {
					// Returning here leaves the dialog open so the user can still correct the
					// input.
					return;
				}
			} else {
				// プレイリスト選択（ストリングバリューを取得）
				name = (String)spinner.getSelectedItem();
				if (name == null || name.equals("")) {
					return;
				}
			}

			// 通知
			if (this.callback != null) {
				// Notified before cancel(), which dismisses the dialog and, through onDismiss,
				// clears the base references.
				this.callback.onPlayListAdd(name, all);
			}

			// ダイアログを閉じる
			cancel();
		}
	}

	// 通知用インターフェース
	public interface OnDialogPlayList {
		void onPlayListAdd(String name, boolean all);
	}

	OnDialogPlayList callback;
	/**
	 * Filled once in prepare; later changes to the playlists are not reflected while the dialog is
	 * open.
	 */
	private List<String> nameList = new ArrayList<>();
}
