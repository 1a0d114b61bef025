/*
 * Adapts RecyclerView's ItemTouchHelper to a small listener interface. The constructor attaches a
 * helper built around this callback to a list, and each drag or swipe event is forwarded to the
 * listener. release() detaches the helper and drops the listener. After release, onMoved and
 * clearView do nothing and getMovementFlags reports 0, so no new drag or swipe can start.
 */
package jp.valmevia.lrclyricsplayer.utility;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class ItemTouch extends ItemTouchHelper.Callback {

	/**
	 * Listener that receives the forwarded events; each method takes the same arguments as its
	 * ItemTouchHelper.Callback counterpart.
	 */
	public interface Callback {
		int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);
		boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target);
		void onSwiped(RecyclerView.ViewHolder viewHolder, int direction);
		void onMoved(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, int fromPos, final RecyclerView.ViewHolder target, int toPos, int x, int y);
		void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);
	}

	/**
	 * Built in the field initializer, which runs before the constructor body, so the helper
	 * already exists when the constructor attaches it to the list.
	 */
	private ItemTouchHelper itemTouchHelper = new ItemTouchHelper(this);

	private Callback mCallback;

	public ItemTouch(final Callback listener, final RecyclerView rv) {
		this.mCallback = listener;
		itemTouchHelper.attachToRecyclerView(rv);
	}

	public void release() {
		this.mCallback = null;
		itemTouchHelper.attachToRecyclerView(null);
	}

	@Override
	public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		return mCallback == null ? 0 : mCallback.getMovementFlags(recyclerView, viewHolder);
	}

	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
		return mCallback.onMove(recyclerView, viewHolder, target);
	}

	@Override
	public void onMoved(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, int fromPos, final RecyclerView.ViewHolder target, int toPos, int x, int y) {
		if (mCallback != null) mCallback.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x ,y);
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
		mCallback.onSwiped(viewHolder, direction);
	}

	@Override
	public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		if (mCallback != null) mCallback.clearView(recyclerView, viewHolder);
	}

}
