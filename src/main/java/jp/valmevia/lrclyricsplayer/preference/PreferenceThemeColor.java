/*
 * Stores the selected theme as an int preference and shows it as a five-column grid of color
 * tiles. Each bind builds a fresh AdapterThemeColor seeded with current. The adapter reports taps
 * back through onThemeSelect, which lets the change listener accept or veto the theme and then
 * persists the result.
 */
package jp.valmevia.lrclyricsplayer.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import jp.valmevia.lrclyricsplayer.R;
import jp.valmevia.lrclyricsplayer.utility.ThemeSelector;

public class PreferenceThemeColor extends Preference implements AdapterThemeColor.OnThemeSelectListener {


    private int current;
    private int old;
    public PreferenceThemeColor(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // When the XML default holds no integer, ThemeSelector.NONE is used.
        return a.getInteger(index, ThemeSelector.NONE);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defVal) {
        if(restoreValue)
            current = getPersistedInt(current);
        else {
            current = (Integer)defVal;
            persistInt(current);
        }
        old = current;
    }

    @Override
    protected void onBindView(View view) {
        RecyclerView list = (RecyclerView)view.findViewById(R.id.listThemeColor);
        AdapterThemeColor adapter = new AdapterThemeColor(this,current);
        list.setAdapter(adapter);
        list.setLayoutManager(new GridLayoutManager(getContext(), 5));
        super.onBindView(view);
    }

    @Override
    public void onThemeSelect(int theme) {
        // A veto reverts to old and rebinds the row, whose adapter has already moved its own frame
        // to the rejected tile.
        current = (!callChangeListener(theme))?old:theme;
        // The value is persisted even on a veto. An accepted theme needs no rebind, because the
        // adapter has already framed its tile.
        persistInt(current);
        if(current != theme) notifyChanged();
        old = current;
    }
}
