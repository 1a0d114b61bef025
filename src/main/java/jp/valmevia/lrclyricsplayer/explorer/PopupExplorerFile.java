/*
 * Shows a full-screen popup, centred over the anchor's root view, that holds an ExplorerCheckView
 * file browser. The user's choice goes to a Callback, tagged with the request code given to the
 * constructor. A single file tapped in the browser comes back through onExplorerSelectFile and
 * closes the popup at once. The Decide button instead collects the ticked entries from the
 * browser's adapter and returns them as a path array. Every way of closing ends in onDismiss,
 * which unhooks listeners, releases the browser, reports onExplorerDismiss and nulls the popup and
 * callback.
 */
package jp.valmevia.lrclyricsplayer.explorer;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.LayoutRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import java.io.File;

import jp.valmevia.lrclyricsplayer.R;

public class PopupExplorerFile implements PopupWindow.OnDismissListener
        , View.OnClickListener, ExplorerView.Callback{
	public interface Callback{
		void onExplorerSelectFile(int Code, File file);
		void onExplorerSelectFiles(int Code, String[] file);
		void onExplorerDismiss(int Code);
	}

	protected PopupWindow popup;
	private Callback callback;
	protected  int code;

	public PopupExplorerFile(String dirPath, int reqCode
			, final String[] ext, View anchor, @LayoutRes int layout, Callback listener){
		LayoutInflater inflater
				= (LayoutInflater)anchor.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view=inflater.inflate(layout, null);
		PopupWindow wrapper=new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		// popup must be stored before getExplorer below, since getView reads the content view
		// through this field.
		popup=wrapper;
		callback=listener;
		code=reqCode;

		Button buttonDecide = (Button)view.findViewById(R.id.buttonDecide);
		Button buttonCancel = (Button)view.findViewById(R.id.buttonCancel);
		buttonDecide.setOnClickListener(this);
		buttonCancel.setOnClickListener(this);

		ExplorerCheckView explorer = getExplorer();
		explorer.fileInit(dirPath, ext, this);

		// PopupWindow needs a background drawable on older Android versions before touches outside
		// it will dismiss it.
		wrapper.setBackgroundDrawable(new ColorDrawable());
		wrapper.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		wrapper.setFocusable(true);
		wrapper.setOutsideTouchable(true);
		wrapper.setOnDismissListener(this);
		wrapper.showAtLocation(anchor.getRootView(), Gravity.CENTER, 0, 0);
	}

	@Override
	public void onDismiss(){
		View v = getView();
		if(v!=null){
			Button buttonDecide = (Button)v.findViewById(R.id.buttonDecide);
			Button buttonCancel = (Button)v.findViewById(R.id.buttonCancel);
			buttonDecide.setOnClickListener(null);
			buttonCancel.setOnClickListener(null);
			popup.setOnDismissListener(null);
		}

		ExplorerCheckView explorer = getExplorer();
		if(explorer!=null){
			explorer.release();
		}

		if(callback!=null){
			callback.onExplorerDismiss(code);
		}

		callback=null;
		// After this, dismiss() does nothing and getView, getExplorer and getAdapter all return
		// null.
		popup =null;
	}

	public void dismiss(){
		if(popup!=null){
			popup.dismiss();
		}
	}

	private ExplorerCheckView getExplorer(){
		View v = getView();
		return (v==null)?null:(ExplorerCheckView)v.findViewById(R.id.explorer);
	}

	private AdapterFileListCheck getAdapter(){
		ExplorerCheckView explorer=getExplorer();
		return (explorer!=null)? explorer.getAdapter():null;
	}

	private View getView(){
		return (popup ==null)?null: popup.getContentView();
	}

	@Override
	public void onClick(View v){
		int id=v.getId();

		switch(id){
			case R.id.buttonCancel: {
				popup.dismiss();
			}break;
			case R.id.buttonDecide:{
				decide();
			}
		}
	}

	protected void decide(){
		AdapterFileListCheck adapter = getAdapter();
		if(adapter!=null){
			String[] str = adapter.collect();
			// With nothing ticked the popup stays open and no callback fires.
			if(str==null||str.length==0){
			}
			else{
				if(callback!=null){
					callback.onExplorerSelectFiles(code, str);
				}
				popup.dismiss();
			}
		}
	}

	@Override
	public void onExplorerChangeStorage(String path, int Number){
	}

	@Override
	public void onExplorerSelectDir(File file){
	}

	@Override
	public void onExplorerSelectFile(File file){
		// Reported before dismiss(), because onDismiss nulls callback, so the caller receives
		// onExplorerSelectFile followed by onExplorerDismiss.
		if(callback!=null){
			callback.onExplorerSelectFile(code, file);
		}
		dismiss();
	}
}
