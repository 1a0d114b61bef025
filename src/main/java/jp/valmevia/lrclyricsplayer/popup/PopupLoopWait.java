/*
 * Shows a popup with a seek bar for the wait before a repeat, in steps of 100 ms. Every progress
 * change, whether made by the user or not, updates the label and passes the step count to the
 * callback. onDismiss clears the callback, so nothing is reported after the popup closes.
 */
package jp.valmevia.lrclyricsplayer.popup;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import jp.valmevia.lrclyricsplayer.R;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * 繰り返し前の待ち時間設定ポップアップ
 */
@SuppressWarnings({"FieldCanBeLocal", "SameParameterValue"})
public class PopupLoopWait extends PopupBase
	implements PopupWindow.OnDismissListener, SeekBar.OnSeekBarChangeListener
{
	private static final int MAX_WAIT_COUNT = 20; // 0.1 * 20 = 2秒

	private PopupWindow  popup;
	private OnLoopWaitChange callback;

	public interface OnLoopWaitChange {
		void OnLoopWaitChange(int position);
	}

	/**
	 * 繰り返し前の待ち時間設定ポップアップを開く
	 *
	 * @param anchor   ポップアップを開基準となるビュー
	 * @param position 現在の待ち時間
	 * @param callback 変更時のコールバック先
	 */
	public PopupLoopWait(View anchor, int position, OnLoopWaitChange callback)
	{
		LayoutInflater inflater   = (LayoutInflater) anchor.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View           popupV     = inflater.inflate(R.layout.popup_loop_wait, null);
		this.popup = new PopupWindow(popupV, WRAP_CONTENT, WRAP_CONTENT);
		this.callback = callback;
		SeekBar range = popupV.findViewById(R.id.seekWait);
		range.setMax(MAX_WAIT_COUNT);
		// The start value is set before the listener is attached, so opening the popup does not
		// report a change.
		range.setProgress(position);
		range.setOnSeekBarChangeListener(this);
		// popup is already assigned at this point, so the label is filled before the popup is
		// shown.
		setText(position);
		popup.setBackgroundDrawable(new ColorDrawable());
		popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		popup.setOutsideTouchable(true);
		popup.setOnDismissListener(this);
		popup.setFocusable(true);
		Point center = computeCenter(popup, anchor);
		// Placed one anchor height above the computed centre position.
		popup.showAtLocation(anchor.getRootView(), Gravity.NO_GRAVITY, center.x, center.y - anchor.getHeight());
	}

	@Override
	public void onDismiss()
	{
		popup = null;
		callback = null;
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

	private void setText(int value)
	{
		if (popup != null) {
			// Steps become milliseconds: progress 7 gives "700 ms", and the maximum of 20 gives
			// "2000 ms".
			int wait = value * 100;
			TextView textWaitTime = popup.getContentView().findViewById(R.id.textWaitTime);
			textWaitTime.setText(wait + " ms");
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		setText(progress);
		if (callback != null) {
			// The callback receives the step count, not milliseconds.
			callback.OnLoopWaitChange(progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{

	}
}
