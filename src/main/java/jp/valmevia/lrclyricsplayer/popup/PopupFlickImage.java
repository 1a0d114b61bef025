/*
 * Shows a small popup above an anchor view holding up to three images, for up, neutral and down,
 * and enlarges the one matching the current flick direction. The constructor measures and places
 * the popup, stores the image ids and sizes, and gives each image it finds a rounded background.
 * setUp, setNeutral and setDown each return the other two images to the unit size and give the
 * chosen one the scaled size; an id of 0 is skipped. These may only be called while the popup is
 * shown, because onDismiss clears layout.
 */
package jp.valmevia.lrclyricsplayer.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import jp.valmevia.lrclyricsplayer.R;
import jp.valmevia.lrclyricsplayer.include.P;

/**
 * フリックポップアップ
 * 指が放される方向の画像を拡大表示する
 */
public class PopupFlickImage extends PopupBase
	implements PopupWindow.OnDismissListener
{
	private PopupWindow popup;
	private View        layout;
	private int         resUp;
	private int         resDown;
	private int         resNeutral;
	private int         width;
	private int         height;
	private int         scaleWidth;
	private int         scaleHeight;

	/**
	 * フリックポップアップを開く
	 *
	 * @param anchor       ポップアップを開基準となるビュー
	 * @param layout       ポップアップのレイアウト
	 * @param up           上を示す画像View Id (不要な場合は0)
	 * @param down         下を示す画像View Id
	 * @param neutral      待機を示す画像View Id
	 * @param unitWidth    画像の単位幅
	 * @param unitHeight   画像の単位高さ
	 * @param scaleWidth   画像の拡大幅
	 * @param scaleHeight  画像の拡大高さ
	 */
	public PopupFlickImage(View anchor, @LayoutRes int layout,
						   @IdRes int up, @IdRes int neutral, @IdRes int down,
						   int unitWidth, int unitHeight,
						   int scaleWidth, int scaleHeight)
	{
		LayoutInflater inflater   = (LayoutInflater) anchor.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View           popupV     = inflater.inflate(layout, null);
		this.layout = popupV;
		this.popup = new PopupWindow(popupV, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(new ColorDrawable());
		popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		popup.setOutsideTouchable(true);
		popup.setOnDismissListener(this);
		// The popup is measured before it is shown, so the offsets below can use its own size.
		popupV.measure(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		// Half the width difference centres the popup on the anchor: a 300-wide popup over a
		// 100-wide anchor gets an x offset of -100.
		int deltaWidth = (popupV.getMeasuredWidth() - anchor.getWidth()) / 2;
		// Drop-down placement starts at the anchor's bottom. Moving up by the popup height plus
		// 1.5 anchor heights leaves a gap of half an anchor height: popup 200 and anchor 80 give
		// an offset of -320, so the popup's bottom sits 40 above the anchor's top.
		popup.showAsDropDown(anchor, -deltaWidth, (int) (-popupV.getMeasuredHeight() - anchor.getHeight() * 1.5f));
		this.resUp = up;
		this.resDown = down;
		this.resNeutral = neutral;
		this.width = unitWidth;
		this.height = unitHeight;
		this.scaleWidth = scaleWidth;
		this.scaleHeight = scaleHeight;
		setTheme(popupV, up);
		setTheme(popupV, down);
		setTheme(popupV, neutral);
	}

	private void setTheme(View root, int id)
	{
		View view = root.findViewById(id);
		if (view != null) {
			ShapeDrawable drawable = new ShapeDrawable();
			float radius = root.getResources().getDimension(R.dimen.flick_corner_radius);
			// All eight radii, an x and a y for each of the four corners, are equal, so every
			// corner is rounded the same way.
			drawable.setShape(new RoundRectShape(
				new float[]{radius, radius, radius, radius, radius, radius, radius, radius}, null, null));
			drawable.getPaint().setColor(P.color.main);
			view.setBackground(drawable);
		}
	}

	@Override
	public void onDismiss()
	{
		layout = null;
		popup = null;
	}

	/**
	 * ポップアップを閉じる
	 */
	public void dismiss()
	{
		if (popup != null) {
			popup.dismiss();
		}
	}

	public void setNeutral()
	{
		// Resetting before zooming means only one image is enlarged at a time.
		upReset();
		downReset();
		neutralZoom();
	}

	public void setUp()
	{
		neutralReset();
		downReset();
		upZoom();
	}

	public void setDown()
	{
		neutralReset();
		upReset();
		downZoom();
	}

	private void upZoom()
	{
		// Writing back through setLayoutParams makes the view lay out again at the new size. The
		// other five helpers differ only in the id and the size they apply.
		if (resUp != 0) {
			View view = layout.findViewById(resUp);
			ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
			layoutParams.width = scaleWidth;
			layoutParams.height = scaleHeight;
			view.setLayoutParams(layoutParams);
		}
	}

	private void upReset()
	{
		if (resUp != 0) {
			View view = layout.findViewById(resUp);
			ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
			layoutParams.width = width;
			layoutParams.height = height;
			view.setLayoutParams(layoutParams);
		}
	}

	private void downZoom()
	{
		if (resDown != 0) {
			View view = layout.findViewById(resDown);
			ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
			layoutParams.width = scaleWidth;
			layoutParams.height = scaleHeight;
			view.setLayoutParams(layoutParams);
		}
	}

	private void downReset()
	{
		if (resDown != 0) {
			View view = layout.findViewById(resDown);
			ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
			layoutParams.width = width;
			layoutParams.height = height;
			view.setLayoutParams(layoutParams);
		}
	}

	private void neutralZoom()
	{
		if (resNeutral != 0) {
			View view = layout.findViewById(resNeutral);
			ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
			layoutParams.width = scaleWidth;
			layoutParams.height = scaleHeight;
			view.setLayoutParams(layoutParams);
		}
	}

	private void neutralReset()
	{
		if (resNeutral != 0) {
			View view = layout.findViewById(resNeutral);
			ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
			layoutParams.width = width;
			layoutParams.height = height;
			view.setLayoutParams(layoutParams);
		}
	}
}
