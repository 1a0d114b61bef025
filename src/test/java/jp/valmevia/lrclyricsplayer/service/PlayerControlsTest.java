/*
 * Robolectric tests that drive the player screen through the Device stub and check the app's state
 * as well as its views: A-B loop points and their adjust popups, repeat at the end of the program,
 * the speed arc, lyric highlighting, LRC time tags, and the current-track pointer as the list is
 * edited. Each screen test writes WAV files, scans them, starts the app with Device.start and
 * opens the music folder. It then lets time pass with Device.idle or until before it reads Audio,
 * Control and Setting.
 */
package jp.valmevia.lrclyricsplayer.service;

import android.app.Activity;
import android.content.Context;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import jp.valmevia.lrclyricsplayer.Music;
import jp.valmevia.lrclyricsplayer.R;
import jp.valmevia.lrclyricsplayer.preference.PreferenceChooseDir;
import jp.valmevia.lrclyricsplayer.ui.ImageButtonToggle;
import jp.valmevia.lrclyricsplayer.utility.ListProgram;
import jp.valmevia.lrclyricsplayer.utility.LyricsParse;
import jp.valmevia.lrclyricsplayer.utility.Setting;
import stubs.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player page's controls: A-B loop, repeat, speed and synchronised lyrics. */
@RunWith(RobolectricTestRunner.class)
public class PlayerControlsTest
{
    /**
     * The AudioTrack that the app last wrote data to, caught by the listener in the speed test; it
     * stays null until playback writes.
     */
    private AudioTrack track;

    private static String text(Activity a, int id)
    {
        return ((TextView)a.findViewById(id)).getText().toString();
    }

    /**
     * Polls done after every 50 ms of Device.idle and gives up after ms without failing, so each
     * caller asserts afterwards; until(x, 3000) idles at most 60 times.
     */
    private static void until(BooleanSupplier done, long ms) throws Exception
    {
        for (long t = 0; t < ms && !done.getAsBoolean(); t += 50) Device.idle(50);
    }

    /**
     * Searches the popup the application showed last, so call it right after the gesture that
     * opens the wanted popup.
     */
    private static SeekBar popupSeek(int id)
    {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    @Test
    public void loopJumpsBackToAAfterBAndItsMarkersMove() throws Exception
    {
        Music.wav("a.wav", 16000, 2500, (short)1000, "One", "Alice");
        Music.scan();
        Context c = RuntimeEnvironment.getApplication();
        // Loop points are saved in microseconds before launch, and the labels below show them as
        // 00:01:000 and 00:01:500.
        Setting.saveLoopA(c, 1000000);
        Setting.saveLoopB(c, 1500000);
        Activity a = Device.start();
        Music.tap(a.findViewById(R.id.buttonLoop));
        PlayTest.openMusicFolder(a);
        assertEquals("00:01:000", text(a, R.id.textLoopA));
        assertEquals("00:01:500", text(a, R.id.textLoopB));

        a.findViewById(R.id.buttonPlay).performClick();
        // After 2.8 s of playing with looping on, the position must have been sent back between A
        // and B; the 1700000 bound leaves 200 ms of slack past B.
        Device.idle(2800);
        long t = Audio.extractTime();
        assertFalse(Audio.isPause());
        assertTrue(t + " between A and B", t >= 1000000 && t < 1700000);

        // a tap sets A where playback is; a flick up on B opens the 100 ms adjuster; a flick down clears A
        Music.tap(a.findViewById(R.id.buttonLoopA));
        assertTrue(Audio.loopGet(0) > 1000000 && Audio.loopGet(0) < 1700000);
        Music.touch(a.findViewById(R.id.buttonLoopB), -80, 50);
        // Progress 25 moves B from 1.5 s to 2.0 s, and its label follows at once.
        popupSeek(R.id.seekAdjust).setProgress(25);
        assertEquals(2000000, Audio.loopGet(1));
        assertEquals("00:02:000", text(a, R.id.textLoopB));
        Music.touch(a.findViewById(R.id.buttonLoopA), 80, 50);
        assertEquals(0, Audio.loopGet(0));
        assertEquals("", text(a, R.id.textLoopA));

        // a long press sets the wait before each repeat and leaves looping on
        Music.touch(a.findViewById(R.id.buttonLoop), 0, 800);
        popupSeek(R.id.seekWait).setProgress(3);
        // The wait label sits beside the seek bar in the popup, so it is reached through the bar's
        // parent; progress 3 reads 300 ms.
        assertEquals("300 ms", ((TextView)((View)popupSeek(R.id.seekWait).getParent()).findViewById(R.id.textWaitTime)).getText());
        assertTrue(((ImageButtonToggle)a.findViewById(R.id.buttonLoop)).isActive());
        assertTrue(Setting.loadLoop(c));
    }

    @Test
    public void repeatStartsTheProgramAgainAndWithoutItPlaybackStopsAtTheEnd() throws Exception
    {
        Music.wav("a.wav", 16000, 400, (short)1000, "One", "Alice");
        Music.wav("b.wav", 16000, 400, (short)2000, "Two", "Bob");
        Music.scan();
        Activity a = Device.start();
        Music.tap(a.findViewById(R.id.buttonRepeat));
        PlayTest.openMusicFolder(a);
        a.findViewById(R.id.buttonPlay).performClick();
        // Waiting for track 1 first means that the wait for 0 can only end by wrapping past the
        // last track, not on the starting state.
        until(() -> Control.current() == 1, 3000);
        until(() -> Control.current() == 0, 3000);
        assertEquals(0, Control.current());
        assertFalse(Audio.isPause());

        Music.tap(a.findViewById(R.id.buttonRepeat));
        // With repeat off, the program plays out and then pauses, the pointer ends on track 0 and
        // the play button shows again.
        until(Audio::isPause, 4000);
        assertTrue(Audio.isPause());
        assertEquals(0, Control.current());
        assertEquals(View.VISIBLE, a.findViewById(R.id.buttonPlay).getVisibility());
    }

    @Test
    public void speedArcSetsTheTrackRateAndATapOnTheTextResetsIt() throws Exception
    {
        Music.wav("a.wav", 16000, 3000, (short)1000, "One", "Alice");
        Music.scan();
        Activity a = Device.start();
        // Registered before play so that track catches the AudioTrack the app creates; its rate
        // starts at the file's 16000.
        ShadowAudioTrack.addAudioDataListener((t, data, format) -> track = t);
        PlayTest.openMusicFolder(a);
        a.findViewById(R.id.buttonPlay).performClick();
        Device.idle(300);
        assertEquals(16000, track.getPlaybackRate());

        // the finger goes down on the arc's right end, moves, and lifts there: about 200 %
        View arc = a.findViewById(R.id.seekSpeed);
        // The touch lands 8 dp inside the arc's right end, just above its vertical centre.
        float x = arc.getWidth() - 8 * arc.getResources().getDisplayMetrics().density, y = arc.getHeight() / 2f - 2;
        long t = SystemClock.uptimeMillis();
        arc.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        Device.idle(100);
        arc.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        int percent = Integer.parseInt(text(a, R.id.textSpeed).replace("%", ""));
        assertTrue(percent + " %", percent >= 195 && percent <= 205);
        // The rate follows in integer arithmetic: 200 % gives 16000 * 200 / 100 = 32000, and the
        // saved speed is 2.0.
        assertEquals(16000 * percent / 100, track.getPlaybackRate());
        assertEquals(percent / 100f, Setting.loadSpeed(a), 0.001f);

        Music.tap(a.findViewById(R.id.textSpeed));
        assertEquals("100%", text(a, R.id.textSpeed));
        assertEquals(16000, track.getPlaybackRate());
    }

    @Test
    public void lyricsOfTheTrackFollowThePlayTimeAndATrackWithoutThemSaysSo() throws Exception
    {
        Music.wav("a.wav", 16000, 2500, (short)1000, "One", "Alice");
        Music.wav("b.wav", 16000, 500, (short)2000, "Two", "Bob");
        Music.scan();
        // other.lrc matches the title but not the artist, and one.lrc matches both only when case
        // is ignored; the expected lines show that one.lrc is the one chosen.
        File dir = new File(PreferenceChooseDir.LYRICS_PATH);
        dir.mkdirs();
        write(new File(dir, "other.lrc"), "[ti:One]\n[ar:Someone]\n[00:00.00]wrong\n");
        write(new File(dir, "one.lrc"), "[ti:one]\n[ar:ALICE]\n[00:00.00]first\n[00:00.80]second\n[00:02.00]third\n");
        Activity a = Device.start();
        PlayTest.openMusicFolder(a);
        // The folder may open on the other track, so Next is pressed once to reach One.
        if (!text(a, R.id.textTitle).equals("One")) { a.findViewById(R.id.buttonNext).performClick(); Device.idle(300); }
        a.findViewById(R.id.buttonPlay).performClick();
        // At about 1 s the line tagged 0.80 is current; the extra 150 ms lets the lyric view catch
        // up before it is read.
        until(() -> Audio.extractTime() >= 1000000, 3000);
        Device.idle(150);

        ViewGroup lines = a.findViewById(R.id.layoutLyrics);
        int accent = ContextCompat.getColor(a, R.color.lyricAccent);
        StringBuilder shown = new StringBuilder();
        // The first and last children are left out of the comparison; a line drawn in the accent
        // colour gets a *.
        for (int i = 1; i < lines.getChildCount() - 1; i++) {
            TextView line = (TextView)lines.getChildAt(i);
            shown.append(line.getText()).append(line.getCurrentTextColor() == accent ? "*" : "").append(' ');
        }
        assertEquals("first second* third ", shown.toString());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.textNoLyrics).getVisibility());

        // b.wav has no matching lyrics file, so the no-lyrics text shows.
        a.findViewById(R.id.buttonNext).performClick();
        Device.idle(400);
        assertEquals(View.VISIBLE, a.findViewById(R.id.textNoLyrics).getVisibility());
    }

    @Test
    public void lrcTimeTagsOffsetAndOrder() throws Exception
    {
        File dir = new File(Music.dir(), "lrc");
        dir.mkdirs();
        // the offset is added to every time tag
        write(new File(dir, "t.lrc"), "[ti:T]\n[ar:A]\n[offset:250]\n[00:01.50][00:03.00]both\n[01:02:50]colon\n[00:00.20]first\n");
        LyricsParse p = new LyricsParse(RuntimeEnvironment.getApplication(), dir.getPath(), "T", "A", "", 70000);
        // Times in ms: 0.20 s + 250 = 450, 1.50 s gives 1750, 3.00 s gives 3250, and the colon
        // form 01:02:50 reads as 62.5 s, giving 62750. A line with two tags appears once for each
        // tag, the entries come sorted, and an empty line at 0 and an end line at 80000 are added.
        assertEquals(Arrays.asList(0, 450, 1750, 3250, 62750, 80000), p.time);
        assertEquals(Arrays.asList("", "first", "both", "both", "colon", "end"), p.text);
    }

    @Test
    public void pointerFollowsTheCurrentTrackThroughMovesAndRemovals()
    {
        ListProgram.open(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 3; i++) ListProgram.put(i, "/m/" + i, "t", "a", i);
        Control.set(ListProgram.prepare());
        // Order and pointer then go [0,1,2] on index 1, [1,2,0] on 0, [2,1,0] on 1 and [0,2,1] on
        // 2, and removing the current last entry leaves [0,2] on 0.
        Control.select(1);
        Control.move(0, 2);     // dragged from before to after the current one
        assertEquals(0, Control.current());
        Control.move(0, 1);     // the current one dragged
        assertEquals(1, Control.current());
        Control.move(2, 0);     // dragged from after to before
        assertEquals(2, Control.current());
        Control.remove(2);      // the current last one removed: wraps to the first
        assertEquals(0, Control.current());
        // prev from the first entry wraps to the last index, and next from there wraps back to
        // /m/0.
        Control.prev();
        assertTrue(Control.isMax());
        assertEquals("/m/0", Control.next());
        ListProgram.close();
    }

    private static void write(File f, String s) throws Exception
    {
        // try-with-resources closes the file before the app reads it.
        try (FileWriter w = new FileWriter(f)) {
            w.write(s);
        }
    }
}
