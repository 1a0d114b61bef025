/*
 * Shows a small popup over the given anchor holding a lyrics file name and a remove button.
 * Pressing the button reports the removal through OnLyricsInfoListener and closes the popup. When
 * the popup closes by any route, onDismiss drops both references, so later dismiss calls do
 * nothing and no further callback fires.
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
import android.widget.TextView;

import jp.valmevia.lrclyricsplayer.R;

/**
 * 歌詞ファイル削除ポップアップ。タップすると削除します。
 */
public class PopupLyricsInfo extends PopupBase implements PopupWindow.OnDismissListener, View.OnClickListener {

	private PopupWindow popup;
	private OnLyricsInfoListener callback;
	

	public PopupLyricsInfo(View anchor, String name, OnLyricsInfoListener callback) {
				
		LayoutInflater inflater = (LayoutInflater) anchor.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.popup_lyrics_info, null);
		popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.callback = callback;
		
		// A null name leaves the layout's own text in place.
		if(name != null){
			TextView text = (TextView)view.findViewById(R.id.textLyricsFile);
			text.setText(name);
		}
		View btn = view.findViewById(R.id.buttonRemove);
		btn.setOnClickListener(this);
		
		// With a background set and outside touches enabled, tapping outside the popup closes it.
		popup.setBackgroundDrawable(new ColorDrawable());
		popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		popup.setOutsideTouchable(true);
		popup.setOnDismissListener(this);
		popup.setFocusable(true);
		
		Point center = computeCenter(popup, anchor);
		
        popup.showAtLocation(anchor.getRootView(), Gravity.CENTER, 0, center.y - anchor.getHeight());
		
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

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.buttonRemove:
			// The listener is called before dismissing, because dismissal runs onDismiss, which
			// clears callback.
			if(callback != null)
				callback.OnLyricsInfoRemove();
			popup.dismiss();
			break;

		default:
			break;
		}
	}

	public interface OnLyricsInfoListener{
		void OnLyricsInfoRemove();
	}


}
