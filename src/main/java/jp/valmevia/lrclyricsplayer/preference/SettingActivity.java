/*
 * Settings screen: once the activity is created it applies the theme through ThemeSelector, then
 * puts a FragmentPreference in place of the window's whole content area, so no layout of its own
 * is inflated.
 */
package jp.valmevia.lrclyricsplayer.preference;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import jp.valmevia.lrclyricsplayer.utility.ThemeSelector;

/**
 * 設定画面
 */
public class SettingActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // テーマを設定
        ThemeSelector.setTheme(this);
        getFragmentManager().beginTransaction().replace(android.R.id.content, new FragmentPreference()).commit();
    }
}
