/*
 * Shows a popup at the position computeCenter gives for the anchor, and lets a caller hit-test
 * points against the items it contains. contains checks each child of the layout root's first
 * child. It returns the id of the first child whose screen rectangle holds the point, or -1 when
 * none does or the popup has closed.
 */
package jp.valmevia.lrclyricsplayer.popup;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.LayoutRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

@SuppressWarnings("unused")
public class PopupFlickPend extends PopupBase
	implements PopupWindow.OnDismissListener
{
	private PopupWindow popup;
	private View        layout;

	public PopupFlickPend(View anchor, @LayoutRes int res)
	{
		LayoutInflater inflater   = (LayoutInflater) anchor.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View           popupV     = inflater.inflate(res, null);
		this.layout = popupV;
		this.popup = new PopupWindow(popupV, WRAP_CONTENT, WRAP_CONTENT);
		popup.setBackgroundDrawable(new ColorDrawable());
		popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		popup.setOutsideTouchable(true);
		popup.setOnDismissListener(this);
		Point position = computeCenter(this.popup, anchor);
		this.popup.showAtLocation(anchor.getRootView(), Gravity.NO_GRAVITY, position.x, position.y);
	}

	@Override
	public void onDismiss()
	{
		this.layout = null;
		this.popup = null;
	}

	/**
	 * ポップアップを閉じる
	 */
	public void dismiss()
	{
		if (popup != null) {
			this.popup.dismiss();
		}
	}

	public int contains(int x, int y)
	{
		if (layout != null) {
			// The layout must have a ViewGroup root whose first child is the ViewGroup holding the
			// items. A matching child with no id returns View.NO_ID, which is also -1.
			ViewGroup rootLayout = (ViewGroup) this.layout;
			ViewGroup linearLayout = (ViewGroup) rootLayout.getChildAt(0);
			for (int i = 0; i < linearLayout.getChildCount(); i++) {
				View view = linearLayout.getChildAt(i);
				Rect rect = screenRect(view);
				if (rect.contains(x, y)) {
					return view.getId();
				}
			}
		}
		return -1;
	}
}
