/*
 * Shows a slider popup for shifting a playback point by up to two seconds either way, in 100 ms
 * steps. The slider runs from 0 to MAX_ADJUST and starts at its middle. Each move is turned into a
 * signed level, shown as milliseconds and passed to OnPointAdjust along with the anchor's view id
 * and the unchanged center. Dismissal clears popup and callback, which stops both the text updates
 * and the callbacks.
 */
package jp.valmevia.lrclyricsplayer.popup;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import jp.valmevia.lrclyricsplayer.R;

/**
 * 再生時点調整ポップアップ
 */
public class PopupPointAdjust extends PopupBase implements PopupWindow.OnDismissListener, SeekBar.OnSeekBarChangeListener {

	private static final int MAX_ADJUST = 40;
	
	private PopupWindow popup;
	private OnPointAdjust callback;
	private long center;
	private int vid;

	public PopupPointAdjust(View anchor, long center, OnPointAdjust callback) {
				
		LayoutInflater inflater = (LayoutInflater) anchor.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.popup_point_adjust, null);
		popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.callback = callback;
		this.center = center;
		vid = anchor.getId();
		// The middle of the range is 20, so the slider starts at zero offset. The listener is
		// attached only after setProgress, so no callback fires during construction.
		int level = MAX_ADJUST / 2;
		
		SeekBar seek = (SeekBar)view.findViewById(R.id.seekAdjust);
		seek.setMax(MAX_ADJUST);
		seek.setProgress(level);
		seek.setOnSeekBarChangeListener(this);
		setText(level-level);
				
		popup.setBackgroundDrawable(new ColorDrawable());
		popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		popup.setOutsideTouchable(true);
		popup.setOnDismissListener(this);
		popup.setFocusable(true);
		
		Point point = computeCenter(popup, anchor);
		
        popup.showAtLocation(anchor.getRootView(), Gravity.NO_GRAVITY, point.x, point.y - anchor.getHeight());
	}

	@Override
	public void onDismiss() {
		popup = null;
		callback = null;
	}


	public void dismiss(){
		if(popup != null)
			popup.dismiss();
	}

	private void setText(int level){
		if(popup != null){
			// Each level is 100 ms, so the displayed range runs from -2000 to 2000 ms.
			int ms = level * 100;
			TextView text = (TextView)popup.getContentView().findViewById(R.id.textAdjustTime);
			text.setText(ms +" ms");
		}		
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Example: progress 27 gives level 7, which is shown as 700 ms and sent as 7.
		int level = progress - MAX_ADJUST / 2;
		setText(level);
		if(callback != null)
			callback.OnPointAdjusting(vid, center, level);			
	}


	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}


	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	public interface OnPointAdjust{
		void OnPointAdjusting(int vid, long point, int level);
	}


}
