/*
 * Stores a lyrics text color as an int preference and paints it into the row's itemColor swatch.
 * The key chooses the default: the lyrics_text1 key takes lyricText, and any other key takes
 * lyricAccent. A click opens PopupColorPicker with the current color and that same key default. A
 * picked color goes to the change listener; a veto keeps old, and either way the result is
 * persisted and the row rebound.
 */
package jp.valmevia.lrclyricsplayer.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.preference.Preference;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import jp.valmevia.lrclyricsplayer.R;
import jp.valmevia.lrclyricsplayer.popup.PopupColorPicker;

public class PreferenceLyricsFont extends Preference implements Preference.OnPreferenceClickListener, PopupColorPicker.OnColorPickListener {

    private PopupColorPicker popup;
    private int current;
    private int old;
    
    public PreferenceLyricsFont(Context context, AttributeSet attr){
        super(context, attr);
        
        setOnPreferenceClickListener(this);
        // Requires a key set in XML. This default replaces any value read by onGetDefaultValue,
        // because the superclass constructor ran first.
        if(getKey().equals(context.getString(R.string.lyrics_text1_key))){
            setDefaultValue(ContextCompat.getColor(context, R.color.lyricText));
        }else{
            setDefaultValue(ContextCompat.getColor(context, R.color.lyricAccent));
        }
    }
    
	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInteger(index, 0);
	}
	
	@Override
	protected void onSetInitialValue(boolean restore, Object def) {    
	    if(restore)
	        current = getPersistedInt(current);
	    else{
	        current = (Integer)def;
	        persistInt(current);
	    }
	    old = current;
	}
	
	@Override
	protected void onBindView(View view) {
	    // The swatch is colored before the superclass binds the rest of the row.
	    View itemColor = view.findViewById(R.id.itemColor);
	    itemColor.setBackgroundColor(current);
	    super.onBindView(view);
	}
	
	@Override
	protected Parcelable onSaveInstanceState() {
	    if(popup != null)
	        popup.dismiss();
	    popup = null;
	    return super.onSaveInstanceState();
	}

	@Override
	public boolean onPreferenceClick(Preference pref) {
	    Context context = getContext();
	    String key = pref.getKey();
	    int onColor;
	    if(key.equals(context.getString(R.string.lyrics_text1_key))){
	        onColor = ContextCompat.getColor(context, R.color.lyricText);
	    }else{
	        onColor = ContextCompat.getColor(context, R.color.lyricAccent);
	    }
	    popup = new PopupColorPicker(getView(null, null), this, current, onColor);
		return false;
	}

    @Override
    public void onColorPick(int color) {
        // Example: a veto on a new color leaves current at old, so the swatch keeps its previous
        // color after rebinding.
        current = (!callChangeListener(color))?old:color;
        persistInt(current);
        old = current;   
        notifyChanged();
    }
}
