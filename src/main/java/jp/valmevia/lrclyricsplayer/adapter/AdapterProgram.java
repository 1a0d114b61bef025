/*
 * Binds the rows of the ListProgram cursor to a RecyclerView, highlights one selected row, and
 * turns taps, vertical drags and end-side swipes into selection, reordering and removal.
 * onAttachedToRecyclerView has to run first, because it registers the tap listener and creates the
 * ItemTouch helper that calls back into getMovementFlags, onMove, onMoved, onSwiped and clearView.
 * Every swap or removal is written through ListProgram, and then the cursor is reopened, so cursor
 * positions follow the stored order. The host learns of selections, removals and finished drags
 * through OnSelectProgram.
 */
package jp.valmevia.lrclyricsplayer.adapter;

import android.database.Cursor;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.valmevia.lrclyricsplayer.R;
import jp.valmevia.lrclyricsplayer.include.P;
import jp.valmevia.lrclyricsplayer.utility.ItemTouch;
import jp.valmevia.lrclyricsplayer.utility.ListProgram;

/**
 * Adapter of Lyrics List
 */

public class AdapterProgram extends
		RecyclerView.Adapter<AdapterProgram.ViewHolder> implements
		RecyclerView.OnItemTouchListener, ItemTouch.Callback {

	/**
	 * Receives selection, removal and move events; after release it is null, so taps no longer
	 * select and no events are sent.
	 */
	private OnSelectProgram callback;

	/**
	 * Reopened by flush after every list change; while it is null getItemCount reports zero rows.
	 */
	private Cursor cursor;
	// 選択されたアイテム
	private int select = -1;

	// スワイプ
	private ItemTouch itemTouch;
	/**
	 * Adapter position where the current drag started, recorded in getMovementFlags and reported
	 * by clearView together with the end position.
	 */
	private int startPosition;
	/**
	 * Coordinates of the last ACTION_DOWN, compared on ACTION_UP to tell a tap from a drag.
	 */
	private float _x, _y;

	/**
	 * Row colors: background (transparent) for unselected rows and accent for the selected one,
	 * both set in onAttachedToRecyclerView.
	 */
	private int background;
	private int accent;

	public interface OnSelectProgram {
		void onProgramSelect(int position, String path);

		void onProgramRemove(int position);

		void onProgramMoved(int fromPosition, int toPosition);
	}

	/**
	 * Undoes what onAttachedToRecyclerView set up, so it needs attach to have run first, because
	 * itemTouch is created there.
	 */
	public void release(RecyclerView recyclerView) {
		recyclerView.removeOnItemTouchListener(this);
		itemTouch.release();
		callback = null;
	}

	public void setNotify(OnSelectProgram callback) {
		this.callback = callback;
	}

	/**
	 * 新しく表示するプログラムのデータベースを保持
	 */
	public void setProgram(RecyclerView recyclerView) {
		// The cursor is reopened before notifying, so getItemCount and binding already read the
		// new list.
		flush();
		notifyDataSetChanged();

		// 先頭を表示
		setIndicator(recyclerView, 0);
	}

	private void flush() {
		if (cursor != null) {
			cursor.close();
		}

		// プログラム一覧を取得
		cursor = ListProgram.getCursor();
	}

	/**
	 * プログラム一覧の位置を変更（その時選択されている曲も変更）
	 */
	public void setIndicator(RecyclerView recyclerView, int position) {
		// The index is stored before the refresh, so rebinding the visible rows paints the
		// highlight at the new position.
		select = position;
		itemRefresh(recyclerView);
		recyclerView.scrollToPosition(position);
	}

	/**
	 * 現在の曲を求める
	 */
	public String getCurrent() {
		// Relies on select naming an existing row, as set by setIndicator, a tap or a drag.
		cursor.moveToPosition(select);
		ListProgram.Info info = ListProgram.getInfo(cursor);

		return info.path;
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);

		// インターセプト登録
		recyclerView.addOnItemTouchListener(this);

		// The cast needs the RecyclerView to keep a DefaultItemAnimator; disabling change
		// animations stops rows from cross-fading each time itemRefresh rebinds them to move the
		// highlight.
		DefaultItemAnimator animator = (DefaultItemAnimator) recyclerView
				.getItemAnimator();
		animator.setSupportsChangeAnimations(false);

		// 背景色
		accent = P.color.mainFocus;
		background = ContextCompat.getColor(recyclerView.getContext(),
				R.color.transparent);

		// スワイプ設定
		itemTouch = new ItemTouch(this, recyclerView);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.item_program_list, parent, false);

		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		final View view = holder.itemView;

		TextView title = (TextView) view.findViewById(R.id.textListTitle);
		TextView artist = (TextView) view.findViewById(R.id.textListArtist);

		// Binding leaves the shared cursor on the last bound row, so each method that reads it
		// moves it first.
		cursor.moveToPosition(position);
		ListProgram.Info info = ListProgram.getInfo(cursor);

		title.setText(info.title);
		artist.setText(info.artist);

		// 選択されたアイテムの色を変更
		if (select == position) {
			// Holders are reused, so both branches must set a color, or a view recycled from the
			// selected row would stay highlighted.
			view.setBackgroundColor(accent);
		} else {
			view.setBackgroundColor(background);
		}
	}

	@Override
	public int getItemCount() {
		return cursor == null ? 0 : cursor.getCount();
	}

	@Override
	public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
		// Only observes events and always returns false, so scrolling and ItemTouch drags still
		// receive them.
		int action = e.getActionMasked();

		float x = e.getX();
		float y = e.getY();

		View v = view.findChildViewUnder(x, y);
		final int position = view.getChildAdapterPosition(v);

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			_x = x;
			_y = y;
			break;

		case MotionEvent.ACTION_UP:
			float sx = x - _x;
			float sy = y - _y;

			// Example: down at (100,100) and up at (110,112) gives a distance of about 15.6 px,
			// under the 20 px limit, so a release within 500 ms selects the row under the finger.
			float distance = (float) Math.sqrt(sx * sx + sy * sy);
			long time = e.getEventTime() - e.getDownTime();

			if (distance > 20 || time >= 500) {
				break;
			}

			if (callback != null) {
				select(view, position);
			}
			break;
		}

		return false;
	}

	@Override
	public void onTouchEvent(RecyclerView view, MotionEvent e) {
	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
	}

	/**
	 * 選択されたアイテムを再生
	 */
	private void select(RecyclerView recyclerView, int position) {
		// A negative position means no row was resolved under the touch point.
		if (position < 0) {
			// クリックしたけど何もなかった場合
			return;
		}

		select = position;
		itemRefresh(recyclerView);

		// 遅延させて実行
		Handler handler = new Handler();
		// Runs 100 ms later so the highlight is drawn first; it reports whatever select holds at
		// that moment.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				select(select);
			}
		}, 100);
	}

	public void select(int position) {
		// Moving and then checking the count means an empty list returns without reading a row or
		// notifying.
		cursor.moveToPosition(position);
		if (cursor.getCount() == 0) {
			// nullだった場合に再生したら落ちる
			return;
		}
		ListProgram.Info info = ListProgram.getInfo(cursor);

		// 選択された位置を通知
		if (callback != null) {
			callback.onProgramSelect(position, info.path);
		}
	}

	/**
	 * 今のデータを書き換える
	 */
	private void itemRefresh(RecyclerView recyclerView) {
		// Rebinds the visible rows plus a margin, clamped to the list: visible rows 3 to 8 of 20
		// give indexFirst 2, indexLast 9 and range 7, so rows 2 through 8 are rebound.
		int count = recyclerView.getChildCount();

		// データがなければ更新しない
		if (count == 0) {
			return;
		}

		View view = recyclerView.getChildAt(0);
		if (view == null) {
			return;
		}

		// Needs a LinearLayoutManager to find the visible range.
		LinearLayoutManager manager = (LinearLayoutManager) recyclerView
				.getLayoutManager();

		final int first = manager.findFirstVisibleItemPosition();
		final int last = manager.findLastVisibleItemPosition();
		final int indexFirst = Math.max(first - 1, 0);
		final int indexLast = Math.min(last + 1, getItemCount());
		final int range = indexLast - indexFirst;

		notifyItemRangeChanged(indexFirst, range);
	}

	@Override
	public int getMovementFlags(RecyclerView recyclerView,
			RecyclerView.ViewHolder viewHolder) {
		// Rows drag up or down and swipe only toward the end edge; this call also records where
		// the interaction began.
		final int drag = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
		final int swipe = ItemTouchHelper.END;
		startPosition = viewHolder.getAdapterPosition();

		return ItemTouch.makeMovementFlags(drag, swipe);
	}

	@Override
	public boolean onMove(RecyclerView recyclerView,
			RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
		// Moves in adjacent steps: dragging from 2 to 5 swaps 2 with 3, then 3 with 4, then 4 with
		// 5, persisting and announcing each step, so the dragged row lands at 5 and rows 3 to 5
		// shift up by one.
		int from = current.getAdapterPosition();
		int to = target.getAdapterPosition();

		// データを入れ替え
		if (from < to) {
			for (int i = from; i < to; i++) {
				programSwap(i, i + 1);
				notifyItemMoved(i, i + 1);
			}
		} else {
			for (int i = from; i > to; i--) {
				programSwap(i, i - 1);
				notifyItemMoved(i, i - 1);
			}
		}
		return true;
	}

	@Override
	public void onMoved(RecyclerView recyclerView,
			RecyclerView.ViewHolder fromVH, int fromPos,
			RecyclerView.ViewHolder toVH, int toPos, int x, int y) {
		// プログラムのアンダーバー位置を移動
		if (fromPos == select) {
			// Keeps the highlight on the same song: with select 3, moving row 3 to 4 sets select
			// to 4, and moving row 4 onto 3 pushes the old row 3 to 4, so select also becomes 4.
			select = toPos;
		} else if (toPos == select) {
			select = fromPos;
		}
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
		int position = viewHolder.getAdapterPosition();
		// Keeps this holder out of the recycle pool while its removal runs.
		viewHolder.setIsRecyclable(false);

		// The store and the cursor shrink before notifyItemRemoved, so the item count already
		// matches when the RecyclerView checks it.
		programRemove(position);
		notifyItemRemoved(position);
	}

	@Override
	public void clearView(RecyclerView recyclerView,
			RecyclerView.ViewHolder viewHolder) {
		// Called when the interaction ends; it pairs the recorded start with the holder's current
		// position, which are equal if the row never moved.
		int endPosition = viewHolder.getAdapterPosition();

		// 移動を通知
		if (callback != null) {
			callback.onProgramMoved(startPosition, endPosition);
		}
	}

	/**
	 * プログラムのデータ順番を入れ替え
	 */
	private void programSwap(int from, int to) {
		// Persists the swap, reloads ListProgram, then reopens the cursor, so the notifyItemMoved
		// that follows and any rebinding see the new order.
		ListProgram.swap(from, to);
		ListProgram.flush();
		flush();
	}

	/**
	 * プログラムを消去
	 */
	private void programRemove(int position) {
		// Same order as a swap; the callback receives the removed position only after the cursor
		// is already refreshed.
		ListProgram.remove(position);
		ListProgram.flush();
		flush();

		if (callback != null) {
			// 削除を通知
			callback.onProgramRemove(position);
		}
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		ViewHolder(View itemView) {
			super(itemView);
		}
	}
}
