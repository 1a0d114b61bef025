/*
 * Full-screen popup that wraps an ExplorerView in directory mode and lets the user confirm a
 * directory. Each directory the explorer enters is only recorded in current. The decide button
 * passes the last recorded directory and the request code to the Callback and then closes the
 * popup, while cancel or an outside touch just closes it. onDismiss detaches the listeners,
 * releases the explorer and reports the dismissal before dropping popup and callback.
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

public class PopupExplorerDir implements PopupWindow.OnDismissListener, View.OnClickListener, ExplorerView.Callback {

    public interface Callback {
        void onExplorerSelectDir(int code, File dir);
        void onExplorerDismiss(int code);
    }

    private PopupWindow popup;
    private File current;
    private Callback callback;
    private int code;

    public PopupExplorerDir(String prefKey, int reqCode, View anchor, @LayoutRes int layout, Callback cb) {
        LayoutInflater i = (LayoutInflater)anchor.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = i.inflate(layout, null);
        PopupWindow w = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        popup = w;
        callback = cb;
        code = reqCode;

        Button bd = v.findViewById(R.id.buttonDecide);
        Button bc = v.findViewById(R.id.buttonCancel);
        bd.setOnClickListener(this);
        bc.setOnClickListener(this);

        ExplorerView x = getExplorer();
        x.dirInit(prefKey, this);

        // A background drawable is set so that outside touches can dismiss the popup.
        w.setBackgroundDrawable(new ColorDrawable());
        w.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        w.setFocusable(true);
        w.setOutsideTouchable(true);
        w.setOnDismissListener(this);
        w.showAtLocation(anchor.getRootView(), Gravity.CENTER, 0,0);
    }

    @Override
    public void onDismiss() {
        View v = getView();
        if(v != null) {
            Button bd = v.findViewById(R.id.buttonDecide);
            Button bc = v.findViewById(R.id.buttonCancel);
            bd.setOnClickListener(null);
            bc.setOnClickListener(null);
            popup.setOnDismissListener(null);
        }

        ExplorerView e = getExplorer();
        if(e!=null) e.release();

        // Called on every dismissal, including after decide, so a confirmed choice reaches the
        // caller as onExplorerSelectDir followed by onExplorerDismiss.
        if(callback != null) callback.onExplorerDismiss(code);
        callback = null;
        // With popup cleared, later dismiss calls do nothing.
        popup = null;
    }

    public void dismiss() {
        if(popup != null) popup.dismiss();
    }

    private ExplorerView getExplorer() {
        View v = getView();
        return v==null ? null : (ExplorerView) v.findViewById(R.id.explorer);
    }

    private View getView() {
        return popup==null ? null : popup.getContentView();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.buttonDecide:
                decide();
                break;
            case R.id.buttonCancel:
                popup.dismiss();
                break;
            default:break;
        }
    }
    protected void decide() {
        // current is set only by onExplorerSelectDir, so decide does nothing until the explorer
        // has reported a directory.
        if(current == null) return;
        if(callback != null) callback.onExplorerSelectDir(code, current);
        popup.dismiss();
    }

    @Override
    public void onExplorerSelectFile(File file) {

    }

    @Override
    public void onExplorerSelectDir(File dir) {
        current = dir;
    }

    @Override
    public void onExplorerChangeStorage(String path, int number) {

    }
}
