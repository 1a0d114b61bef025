/*
 * Builds the settings screen from the preferences XML. It wires the manual entry to open
 * DialogManual and shows the installed app's version name as the version entry's summary.
 * onActivityCreated then paints the fragment's root view with the preference background color.
 */
package jp.valmevia.lrclyricsplayer.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v4.content.ContextCompat;
import android.view.View;

import jp.valmevia.lrclyricsplayer.R;
import jp.valmevia.lrclyricsplayer.dialog.DialogManual;

/**
 * 環境設定画面
 */
public class FragmentPreference extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Preferenceのパーツを指定XMLから構築
        addPreferencesFromResource(R.xml.preferences);
        
        Preference manual = findPreference(getString(R.string.manual_key));
        Preference version = findPreference(getString(R.string.version_key));
        manual.setOnPreferenceClickListener(new PrefManual());
        
        // Stays empty if the package lookup fails, which leaves the summary blank.
        String ver = "";
        try {
            Context context = version.getContext();
	    PackageManager pm = context.getPackageManager();
	    PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
	    ver = info.versionName;
	} catch (PackageManager.NameNotFoundException e) {
	    e.printStackTrace();
	}
        version.setSummary(ver);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	View base = getView();

    	base.setBackgroundColor(ContextCompat.getColor(base.getContext(), R.color.preferenceBackground));
    	// A clickable root consumes touches, so they don't fall through to views beneath the
    	// fragment.
    	base.setClickable(true);
    }
    
    /**
     * Left empty; nothing in this class registers it as a listener.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }
    
    private static class PrefManual implements Preference.OnPreferenceClickListener{

		@Override
		public boolean onPreferenceClick(Preference pref) {
			new DialogManual(pref.getContext());
			// Returning false leaves the click unhandled for the preference framework after the
			// dialog is created.
			return false;
		}
    	
    }
}
