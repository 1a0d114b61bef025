/*
 * Robolectric tests of the settings screen. A theme colour, a lyrics text colour and a lyrics
 * folder chosen there must reach the player after going back, and the settings screen opened again
 * must wear the theme. The manual dialog must load the Japanese or the English page depending on
 * the locale. openSettings grants storage, launches the app and presses the drawer's settings
 * button. The helpers find preference rows by key and drive popups with touch events sent through
 * their windows.
 */
package jp.valmevia.lrclyricsplayer.preference;

import android.Manifest;
import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.preference.Preference;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.util.Locale;

import jp.valmevia.lrclyricsplayer.R;
import jp.valmevia.lrclyricsplayer.include.P;
import jp.valmevia.lrclyricsplayer.utility.SAFUtil;
import jp.valmevia.lrclyricsplayer.utility.Setting;
import jp.valmevia.lrclyricsplayer.view.LyricsView;
import stubs.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest
{
    @Test
    public void themeLyricsColourAndFolderChosenInSettingsReachThePlayer() throws Exception
    {
        Activity s = openSettings();
        // An LRC file goes into an lrc folder on the first external storage dir. Its title and
        // artist tags match the setLyrics call below, and its second line starts at 10 s.
        File root = new File(SAFUtil.getExternalStorageDirs(s).get(0));
        File lrc = new File(root, "lrc");
        lrc.mkdir();
        try (FileWriter w = new FileWriter(new File(lrc, "song.lrc"))) {
            w.write("[ti:Song]\n[ar:Singer]\n[00:00.00]one\n[00:10.00]two\n");
        }

        // the sixth tile is blue
        tap(((ViewGroup)s.findViewById(R.id.listThemeColor)).getChildAt(5));
        // lyrics colour: touch the picker's bar, drag the alpha bar past its right edge, then
        // close the picker
        row(s, R.string.lyrics_text1_key);
        View picker = popup().getContentView();
        // The alpha drag starts at the bar's middle and moves one full width, ending half a width
        // past its right end, which must clamp to full opacity, 0xff.
        tap(picker.findViewById(R.id.viewColorBar));
        View alpha = picker.findViewById(R.id.viewColorAlpha);
        drag(alpha, alpha.getWidth());
        int picked = ((ColorDrawable)picker.findViewById(R.id.textColorValue).getBackground()).getColor();
        assertEquals(0xff, Color.alpha(picked));
        popup().dismiss();
        // lyrics folder: enter "lrc", decide
        row(s, R.string.lyrics_dir_key);
        View explorer = popup().getContentView();
        ViewGroup files = (ViewGroup)explorer.findViewById(R.id.listFiles);
        // The explorer's rows are searched for the lrc entry; the folder it leads to is checked
        // later through Setting.loadString.
        for (int i = 0; i < files.getChildCount(); i++) {
            View item = files.getChildAt(i);
            if (((TextView)item.findViewById(R.id.text)).getText().toString().equals("lrc")) { tap(item); break; }
        }
        explorer.findViewById(R.id.buttonDecide).performClick();

        // Back closes settings, and Device.next returns the player activity started after it,
        // which shows the new theme.
        Device.back();
        Activity m = Device.next();
        Device.idle(300);
        assertEquals(ContextCompat.getColor(m, R.color.blue_main2), P.color.main2);
        assertEquals(ContextCompat.getColor(m, R.color.blue_main), P.color.main);

        String dir = Setting.loadString(m, R.string.lyrics_dir_key, null);
        // The folder is stored as a path string under lyrics_dir_key.
        assertEquals(lrc.getPath(), dir);
        ((LyricsView)m.findViewById(R.id.viewLyrics)).setLyrics(dir, "Song", "Singer", null, 20000);
        Device.idle(100);
        TextView line = (TextView)((ViewGroup)m.findViewById(R.id.layoutLyrics)).getChildAt(2);
        assertEquals("two", line.getText().toString());
        // The picked colour must differ from the default lyricText colour, or the next check could
        // pass without the setting taking effect.
        assertNotEquals(ContextCompat.getColor(m, R.color.lyricText), picked);
        assertEquals(picked, line.getCurrentTextColor());

        // the settings screen itself now wears the theme
        m.findViewById(R.id.buttonPreference).performClick();
        // The settings activity opened again must give the same main2 colour that was checked for
        // the player above.
        TypedArray theme = Device.nextForResult().obtainStyledAttributes(R.styleable.colors);
        assertEquals(P.color.main2, theme.getColor(R.styleable.colors_main2, 0));
    }

    @Test
    @Config(qualifiers = "ja-rJP")
    public void manualShowsThePageForTheLocale() throws Exception
    {
        Activity s = openSettings();
        row(s, R.string.manual_key);
        assertEquals("file:///android_asset/manual.html", manualUrl());

        Locale.setDefault(Locale.UK);
        Device.back();
        Activity m = Device.next();
        shadowOf(m).clickMenuItem(R.id.menu_manual);
        assertEquals("file:///android_asset/manual_en.html", manualUrl());
        assertNotNull(m.getAssets().open("manual.html"));
        assertNotNull(m.getAssets().open("manual_en.html"));
    }

    /** The drawer's settings button, with storage already allowed. */
    private static Activity openSettings() throws Exception
    {
        // Both storage permissions are granted before launch, so the launcher shows the player and
        // its settings button.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Device.launch().findViewById(R.id.buttonPreference).performClick();
        Activity s = Device.nextForResult();
        Device.idle(300);
        return s;
    }

    private static void row(Activity s, int key)
    {
        // Rows are found by comparing each preference's key with the string resource. The click
        // goes to the row's view, whose child index is the position minus the first visible
        // position, so the row must be on screen.
        ListView list = (ListView)s.findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            if (((Preference)list.getItemAtPosition(i)).getKey().equals(s.getString(key))) {
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
            }
        }
    }

    private static PopupWindow popup() throws Exception
    {
        // The idle lets the popup show before the latest popup window is read.
        Device.idle(100);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String manualUrl()
    {
        // The WebView's shadow records the last URL loaded into the manual dialog.
        WebView web = (WebView)ShadowDialog.getLatestDialog().findViewById(R.id.webManual);
        return shadowOf(web).getLastLoadedUrl();
    }

    /** A finger's tap on the middle of the view, through its window. */
    private static void tap(View v) throws Exception
    {
        drag(v, 0);
    }

    /** A finger down on the middle of the view, moved dx pixels sideways and lifted, through its window. */
    private static void drag(View v, float dx) throws Exception
    {
        // The centre is taken in window coordinates and the events go to the root view, so they
        // reach whatever lies under that point, popups included. Both the move at 100 ms and the
        // up at 150 ms are offset by dx.
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x + dx, y, 0));
        Device.idle(100);
    }
}
