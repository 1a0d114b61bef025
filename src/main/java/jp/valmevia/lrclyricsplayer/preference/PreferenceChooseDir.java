/*
 * Stores a lyrics folder path as a string preference and shows it as the summary. A click opens
 * PopupExplorerDir anchored on this preference's view. The chosen folder is offered to the change
 * listener; if accepted it is persisted, otherwise the previous path is persisted again, and in
 * both cases the row is redrawn. Saving instance state closes any open explorer.
 */
package jp.valmevia.lrclyricsplayer.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Environment;
import android.os.Parcelable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;

import jp.valmevia.lrclyricsplayer.R;
import jp.valmevia.lrclyricsplayer.explorer.PopupExplorerDir;

public class PreferenceChooseDir extends Preference implements Preference.OnPreferenceClickListener, PopupExplorerDir.Callback {

    public static final String LYRICS_DIR = "_Lyrics";
    /**
     * The default folder is _Lyrics inside the shared Music directory.
     */
    public static final String LYRICS_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).
            toString() + File.separator + LYRICS_DIR;
    private static final String PREF_KEY_LYRICS_DIR_PATH = "xKeyLyricsDirPath";


    private PopupExplorerDir popup;
    private String current = null;
    private String old = null;

    public PreferenceChooseDir(Context context, AttributeSet attr){
        super(context, attr);
        this.setOnPreferenceClickListener(this);
        // Runs after the superclass constructor has read any XML default, so LYRICS_PATH replaces
        // it.
        setDefaultValue(LYRICS_PATH);
        setSummary(LYRICS_PATH);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        if(restoreValue)
            current = getPersistedString(current);
        else {
            current = (String)defaultValue;
            persistString(current);
        }
        old = current;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
    }

    /**
     * Returns the current path, overriding the summary set in the constructor. It is null until
     * onSetInitialValue runs.
     */
    @Override
    public CharSequence getSummary() {
        return current;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        if(popup != null)
            popup.dismiss();
        popup = null;
        return super.onSaveInstanceState();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // With null arguments, a new row view is built just to serve as the popup's anchor.
        View view = getView(null, null);

        popup = new PopupExplorerDir(PREF_KEY_LYRICS_DIR_PATH, 0, view, R.layout.popup_explorer_dir, this);
        return false;
    }

    @Override
    public void onExplorerSelectDir(int id, File dir) {
        String p = dir.getAbsolutePath();
        // A vetoed path falls back to old, yet it is still persisted and the row is still redrawn.
        if(!callChangeListener(p))
            p = old;
        current = p;
        persistString(current);
        old = current;
        notifyChanged();
    }

    @Override
    public void onExplorerDismiss(int id) {

    }
}
