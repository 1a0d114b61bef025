/*
 * Base for the library's expandable tree: groups come from a root cursor, children from
 * getChildrenCursor, which subclasses supply, and every row has a check box. Check state lives in
 * checkGroup and checkChild, indexed by group and child position, while checked children are
 * mirrored into ListLibrary by audio id; getChildView reads that store back whenever a child row
 * is shown. After a change, flush rebinds and notifies the other adapters registered with
 * FragmentLibrary, which recompute their group checks in onFlush. addToPlaylist turns the checked
 * children into a playlist.
 */
package jp.valmevia.lrclyricsplayer.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.valmevia.lrclyricsplayer.R;
import jp.valmevia.lrclyricsplayer.fragment.FragmentLibrary;
import jp.valmevia.lrclyricsplayer.types.CallbackFlush;
import jp.valmevia.lrclyricsplayer.utility.ListLibrary;
import jp.valmevia.lrclyricsplayer.utility.MediaLibrary;
import jp.valmevia.lrclyricsplayer.utility.MediaPlayList;

/**
 * Library Adapter : Base class
 */

public class AdapterTreeLibraryBase extends SimpleCursorTreeAdapter implements
		SimpleCursorTreeAdapter.ViewBinder, CallbackFlush {

	/**
	 * Milliseconds between a check change and the flush that redraws the tree.
	 */
	protected final int UPDATE_DELAY = 50;

	/**
	 * Kept so that release can close it; rebuild replaces it.
	 */
	protected Cursor cursorRoot;
	protected Context context;

	/**
	 * One flag per group, true when all its children are checked; checkChild rows are sized per
	 * group by prepare and stay null for a group whose child cursor was null.
	 */
	protected boolean[] checkGroup;
	protected boolean[][] checkChild;

	/**
	 * Constructor
	 */
	public AdapterTreeLibraryBase(Context context, Cursor cursorGroup,
								  int layoutGroup, String[] groupFrom, int[] groupTo, int layoutChild,
								  String[] childFrom, int[] childTo) {

		super(context, cursorGroup, layoutGroup, groupFrom, groupTo, layoutChild,
				childFrom, childTo);

		this.context = context;
		this.cursorRoot = cursorGroup;

		// フラッシュ登録
		FragmentLibrary.addInterfaceFlush(this);

		// prepare calls the overridable getChildrenCursor, so context must already be set for
		// subclasses that read it.
		prepare(context, cursorRoot);
	}

	/**
	 * ライブラリを全てチェックを外す
	 */
	public void reset() {
		// Clears every flag, empties ListLibrary and flushes; before prepare has run, nothing
		// happens.
		if (checkGroup != null) {
			Arrays.fill(checkGroup, false);
			for (int i = 0; i < checkChild.length; i++) {
				if (checkChild[i] != null) {
					for (int j = 0; j < checkChild[i].length; j++) {
						checkChild[i][j] = false;
					}
				}
			}

			// 消去
			ListLibrary.delete();
			flush();
		}
	}

	/**
	 * 編集などでデータベースが変更された場合，再構築する
	 */
	public void rebuild(Context context, Cursor cursorGroup) {
		// The arrays are dropped and resized to the new group and child counts before flushing.
		changeCursor(cursorGroup);
		cursorRoot = cursorGroup;
		checkGroup = null;
		checkChild = null;

		prepare(context, cursorRoot);

		flush();
	}

	/**
	 * チェックボックスの状態を初期化
	 */
	protected void prepare(Context context, Cursor cursorGroup) {
		// A null or empty root gives zero-length arrays, so the loops and isCheckedGroup see no
		// groups.
		if (cursorGroup == null || cursorGroup.getCount() == 0) {
			checkGroup = new boolean[0];
			checkChild = new boolean[0][0];

		} else {
			int i = 0;
			cursorGroup.moveToFirst();
			int num = cursorGroup.getCount();

			if (num != 0) {
				checkGroup = new boolean[num];
				checkChild = new boolean[num][];

				do {
					// 子供
					Cursor cursorChild = getChildrenCursor(cursorGroup);
					if (cursorChild == null) {
						i++;
						continue;
					}

					num = cursorChild.getCount();

					// チェックの数を設定しておく
					checkChild[i++] = new boolean[num];

					// 子供は削除
					cursorChild.close();

				} while (cursorGroup.moveToNext());
			}
		}
	}

	/**
	 * Release resources
	 */
	public void release() {
		// Drops the context and closes the root cursor.
		context = null;

		if(cursorRoot!=null){
			cursorRoot.close();
		}
		cursorRoot = null;
	}

	/**
	 * この関数はオーバーライド必須
	 */
	@Override
	protected Cursor getChildrenCursor(Cursor cursor) {
		// Returning null leaves every checkChild row null in prepare.
		return null;
	}

	/**
	 * タイトルなどのデータを表示
	 */
	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {

		TextView t = (TextView) view;
		String str = cursor.getString(columnIndex);
		t.setText(str);

		// Casts every view it is given to TextView; returning false tells the adapter the view was
		// not handled, so default binding still runs.
		return false;
	}

	/**
	 * 親のチェックボックス生成
	 */
	@Override
	protected void bindGroupView(View view, Context context, Cursor cursor,
			boolean isExpand) {

		super.bindGroupView(view, context, cursor, isExpand);

		// The position is captured for the listener, because the cursor moves on to other groups.
		final int group = cursor.getPosition();
		CheckBox checkGroup = (CheckBox) view.findViewById(R.id.checkGroup);

		// 更新されないように最初だけ外す
		checkGroup.setOnCheckedChangeListener(null);

		// グループID
		checkGroup.setChecked(this.checkGroup[group]);
		// グループをブチった時に子供にも適応されるように
		checkGroup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				// チェックが変更された
				checkGroupChanged(group, isChecked);

			}
		});
	}

	/**
	 * 親がチェックされたり外された時の処理
	 */
	protected void checkGroupChanged(int group, boolean isChecked) {
		// Sets every child flag, then syncs ListLibrary: checking adds ids not yet stored and
		// unchecking removes stored ones, inside a begin/end batch, and the redraw is deferred by
		// UPDATE_DELAY.
		checkGroup[group] = isChecked;

		// 子供を全てチェックするか外す
		if (checkChild[group] != null) {
			for (int i = 0; i < checkChild[group].length; i++) {
				checkChild[group][i] = isChecked;
			}

			// データベースに登録
			Cursor child = getChildrenCursor(getGroup(group));
			// A group without children returns here, so only the arrays change and no flush is
			// posted.
			if (child.getCount() == 0) {
				// 子がなかった場合
				child.close();
				return;
			}

			child.moveToFirst();

			ListLibrary.begin();

			do {
				// 全ての子供を保存
				MediaLibrary.Info info = MediaLibrary.getInfo(child);

				// The existence check keeps an id from being put twice.
				if (ListLibrary.exist(info.aid)) {
					if (!isChecked) {
						ListLibrary.remove(info.aid);
					}
				} else {
					if (isChecked) {
						ListLibrary.put(info.aid, info.path, info.title,
								info.artist);
					}
				}
			} while (child.moveToNext());

			// コミット
			ListLibrary.end();

			child.close();

			// 遅延させて更新
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					flush();
				}
			}, UPDATE_DELAY);
		}
	}

	/**
	 * 子のチェックボックス生成
	 */
	@Override
	public View getChildView(int group, int child, boolean isLast,
			View convertView, ViewGroup parent) {

		// 先にデータベースから値を取り出す
		View view = super.getChildView(group, child, isLast, convertView,
				parent);
		// The shown state comes from ListLibrary rather than the array and is copied into it; the
		// group flag is then recomputed, so children [true, false] make the group false.
		Cursor cursor = getChild(group, child);
		boolean isChecked = checkDatabase(cursor, group);

		// 子供から親へのフィードバック
		checkChild[group][child] = isChecked;
		checkGroup[group] = collectCheckedChild(group);

		CheckBox checkChild = (CheckBox) view.findViewById(R.id.checkChild);

		// Detaching before setChecked keeps the restored state from firing the previous listener,
		// which a reused view may carry for another row.
		checkChild.setOnCheckedChangeListener(null);

		// 表示されるときにフラッシュが行われる，
		// そのためにデータベースから取ってくるのを忘れずに行う
		checkChild.setChecked(isChecked);

		final int finalGroup = group;
		final int finalChild = child;
		checkChild.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				// 登録されたかのチェック
				AdapterTreeLibraryBase.this.checkChild[finalGroup][finalChild] = isChecked;

				// データベースを更新
				updateDatabase(finalGroup, finalChild, isChecked);

				// Unchecking any child clears its group; checking recomputes it, so the group
				// turns on only once its last unchecked child is checked.
				if (!isChecked) {
					// 親を外す
					checkGroup[finalGroup] = false;

				} else {
					// 親が付属されているかのチェック
					checkGroup[finalGroup] = collectCheckedChild(finalGroup);
				}

				// 最終的にUIを更新するために遅延
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						flush();
					}
				}, UPDATE_DELAY);
			}
		});

		return view;
	}

	/**
	 * 親のチェックがあるかどうか (falseは全てチェックが外れていることを表す)
	 */
	public boolean isCheckedGroup() {
		// OR over all groups; false when none is checked or there are no groups.
		boolean isChecked = false;
		for (boolean b : checkGroup) {
			isChecked |= b;
		}

		return isChecked;
	}

	/**
	 * 子のチェックがあるかどうか (falseは全てチェックが外れていることを表す)
	 */
	public boolean isCheckedChild() {
		boolean isChecked = false;

		// Null rows, from groups whose child cursor was null, are skipped.
		for (int i = 0; i < getGroupCount(); i++) {
			if (checkChild == null || checkChild[i] == null) {
				continue;
			}
			for (boolean b : checkChild[i]) {
				isChecked |= b;
			}
		}

		return isChecked;
	}

	/**
	 * 子のチェックが全て選択されているか
	 */
	protected boolean collectCheckedChild(int group) {
		// AND over the group's children: a null row gives false, an empty row stays true, and
		// [true, false] gives false.
		boolean isChecked = true;

		if (checkChild[group] == null) {
			isChecked = false;

		} else {
			for (boolean child : checkChild[group]) {
				isChecked &= child;
			}
		}

		return isChecked;
	}

	/**
	 * データベースを再構築して，全て選択されているかどうか判断
	 */
	protected boolean collectChild(Cursor group) {
		// Reads ListLibrary instead of the arrays: true only if the group has children and each
		// child's id is stored.
		boolean isChecked = true;

		Cursor child = getChildrenCursor(group);
		if (child != null && child.getCount() == 0) {
			// 子がなかった場合
			child.close();
			child = null;
		}
		if (child == null) {
			isChecked = false;

		} else {
			int groupPosition = group.getPosition();

			child.moveToFirst();

			// コミット遅延
			ListLibrary.begin();

			do {
				isChecked &= checkDatabase(child, groupPosition);
			} while (child.moveToNext());

			// コミット
			ListLibrary.end();

			child.close();
		}

		return isChecked;
	}

	protected boolean checkDatabase(Cursor cursor, int group) {
		long aid = MediaLibrary.getID(cursor);

		return ListLibrary.exist(aid);
	}

	protected void updateDatabase(int group, int child, boolean isChecked) {
		Cursor cursor = getChild(group, child);
		MediaLibrary.Info info = MediaLibrary.getInfo(cursor);
		if (isChecked) {
			ListLibrary.put(info.aid, info.path, info.title, info.artist);
		} else {
			ListLibrary.remove(info.aid);
		}
	}

	/**
	 * 編集された場合のフラッシュの担当
	 */
	protected void flush() {
		// Passing this as the cause lets onFlush skip the adapter that made the change.
		notifyDataSetChanged();
		FragmentLibrary.flush(this);
	}

	@Override
	public void onFlush(CallbackFlush cause) {
		// The recompute is posted to a Handler, so it runs after the current flush call has
		// returned.
		if (cause != this) {
			// 編集されたDBからデータを取り直して，チェックがすべてオンかオフかを更新
			Handler handler = new Handler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					update();
				}
			});
		}
	}

	/**
	 * 更新
	 */
	private void update() {
		// Each group flag is rebuilt from ListLibrary through collectChild, which reopens that
		// group's child cursor.
		for (int i = 0; i < checkGroup.length; i++) {
			checkGroup[i] = collectChild(getGroup(i));
		}
		notifyDataSetChanged();
	}

	/**
	 * プレイリストへ追加
	 */
	public void addToPlaylist(Context context, String playlistName) {
		int numGroup = getGroupCount();
		List<Long> listAudioId = new ArrayList<>();

		// Re-queries each group and walks its children in step with the checkChild index, so ids
		// come out group by group in cursor order, and the cursor order must match what prepare
		// sized.
		for (int group = 0; group < numGroup; group++) {
			Cursor cursor = getChildrenCursor(getGroup(group));
			if (cursor != null && cursor.getCount() == 0) {
				// 子がなかった場合
				cursor.close();
				cursor = null;
			}

			// カーソルが空でなければ
			if (cursor != null) {
				cursor.moveToFirst();
				int child = 0;
				do {
					if (checkChild[group][child]) {
						// 子供の配列の数，選択された場合のみ追加
						MediaLibrary.Info info = MediaLibrary.getInfo(cursor);
						listAudioId.add(info.aid);
					}
					child++;
				} while (cursor.moveToNext());

				cursor.close();
			}
		}

		// 選択された曲をプレイリストへ追加
		long[] buffer = new long[listAudioId.size()];
		int i = 0;
		for (Long l : listAudioId) {
			buffer[i++] = l;
		}
		MediaPlayList.put(context, playlistName, buffer);
	}

}
