/*
 * Robolectric tests of the launcher. With storage granted and the restart button pressed, the next
 * MainActivity must show the drawer, the player interface and the effector, and must bind the
 * audio service. A saved display mode of 1 must open on the lyrics, and a tap must swap to the
 * album art. On an xhdpi screen the playlist dialog's title must use its dimension. A refused
 * permission must leave a restart screen that finishes the activity and relaunches MainActivity.
 */
package jp.valmevia.lrclyricsplayer;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import jp.valmevia.lrclyricsplayer.utility.Setting;

import stubs.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    @Test
    public void launcherShowsDrawerPlayerAndEffectorOnceStorageIsAllowed() throws Exception
    {
        Activity a = Device.launch();
        Device.answerPermissions(true);
        // The restart button finishes this activity and starts a new one, which Device.next
        // returns; that new activity is the one checked.
        a.findViewById(R.id.buttonRestart).performClick();
        a = Device.next();
        Device.idle(300);

        assertTrue(a instanceof MainActivity);
        assertNotNull(a.findViewById(R.id.drawerMenu));
        assertTrue(a.findViewById(R.id.viewInterface).isShown());
        assertNotNull(a.findViewById(R.id.viewEffector));
        assertTrue(Device.audioService.get() != null);
    }

    @Test
    public void savedLyricsModeShowsLyricsAndOneTapOnTheDisplayShowsTheAlbumArt() throws Exception
    {
        // The display mode is saved before start, so the activity reads it when it is created.
        Setting.saveDisplay(RuntimeEnvironment.getApplication(), 1);
        Activity a = Device.start();
        Device.idle(300);
        assertEquals(View.VISIBLE, a.findViewById(R.id.viewLyrics).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.viewAlbumArt).getVisibility());

        // Music.tap sends the down and the up through the parent, as a finger would.
        Music.tap(a.findViewById(R.id.viewLyrics));
        assertEquals(View.VISIBLE, a.findViewById(R.id.viewAlbumArt).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.viewLyrics).getVisibility());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void drawerPlaylistDialogTitleHasItsDimensionOnADenseScreen() throws Exception
    {
        Activity a = Device.start();
        a.findViewById(R.id.buttonPlayList).performClick();
        ArrayList<View> titles = new ArrayList<>();
        // The title view is found by its text in the window of the latest dialog.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(
                titles, a.getString(R.string.dialog_playlist_title), View.FIND_VIEWS_WITH_TEXT);
        // getDimensionPixelSize gives whole pixels, and the assertion allows a difference of 0.
        float size = a.getResources().getDimensionPixelSize(R.dimen.dialog_title_text);
        assertEquals(size, ((TextView)titles.get(0)).getTextSize(), 0);
    }

    @Test
    public void refusedStorageShowsRestartScreenThatRelaunches() throws Exception
    {
        Activity a = Device.launch();
        Device.answerPermissions(false);
        // A refused permission shows the restart button and no player interface.
        assertNotNull(a.findViewById(R.id.buttonRestart));
        assertNull(a.findViewById(R.id.viewInterface));

        a.findViewById(R.id.buttonRestart).performClick();
        // Pressing restart finishes this activity, and the next activity is again a MainActivity
        // showing the restart screen.
        assertTrue(a.isFinishing());
        Activity b = Device.next();
        assertEquals(MainActivity.class, b.getClass());
        assertNotNull(b.findViewById(R.id.buttonRestart));
    }
}
