/*
 * Robolectric tests of playback. Scanned WAV files, each made of a single sample value, are opened
 * from the Music folder, and every buffer written to an AudioTrack is recorded, so the last sample
 * tells which file is playing. The tests cover playing files in turn, pausing from the
 * notification, passing over an unreadable file, playback below API 21, a file the media store
 * lacks, and an entry whose file was deleted. openMusicFolder is also used by EffectorCallTest.
 */
package jp.valmevia.lrclyricsplayer.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.valmevia.lrclyricsplayer.Music;
import jp.valmevia.lrclyricsplayer.R;
import stubs.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayTest
{
    /**
     * A synchronized list, because the AudioTrack listener adds to it and the test reads from it.
     */
    private final List<byte[]> written = Collections.synchronizedList(new ArrayList<byte[]>());

    /** Taps Open, ticks the Music folder in the explorer and presses Decide. */
    public static void openMusicFolder(Activity a) throws Exception
    {
        // The Open tap shows the explorer popup; ticking the Music row and pressing Decide loads
        // that folder's files into the program.
        Music.tap(a.findViewById(R.id.buttonOpen));
        Device.idle(100);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        RecyclerView files = popup.findViewById(R.id.listFiles);
        for (int i = 0; i < files.getChildCount(); i++) {
            View row = files.getChildAt(i);
            if (((TextView)row.findViewById(R.id.text)).getText().toString().equals("Music")) row.findViewById(R.id.check).performClick();
        }
        popup.findViewById(R.id.buttonDecide).performClick();
        Device.idle(300);
    }

    private short lastSample()
    {
        // Reads the first 16-bit little-endian sample of the last buffer: the low byte is masked
        // to 0..255 and the high byte shifted by 8. For example 1000 is the bytes 0xE8 and 0x03,
        // giving 232 | 768 = 1000.
        byte[] b = written.get(written.size() - 1);
        return (short)((b[0] & 0xff) | (b[1] << 8));
    }

    private static String title(Activity a)
    {
        return ((TextView)a.findViewById(R.id.textTitle)).getText().toString();
    }

    @Test
    public void openedFilesPlayInTurnFromButtonsAndNotification() throws Exception
    {
        Music.wav("a.wav", 16000, 1500, (short)1000, "One", "Alice");
        Music.wav("b.wav", 16000, 1500, (short)2000, "Two", "Bob");
        Music.scan();
        Activity a = Device.start();
        // Each buffer is cloned so that a later reuse of the same array cannot change what was
        // recorded.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> written.add(data.clone()));
        openMusicFolder(a);
        assertEquals(2, ((RecyclerView)a.findViewById(R.id.listProgram)).getAdapter().getItemCount());
        // The program's first title is not fixed, so the expected samples follow whichever title
        // comes first; a.wav holds 1000 and b.wav 2000.
        String first = title(a);

        a.findViewById(R.id.buttonPlay).performClick();
        Device.idle(700);
        assertEquals(first.equals("One") ? 1000 : 2000, lastSample());
        assertTrue(((SeekBar)a.findViewById(R.id.seekTime)).getProgress() > 0);

        a.findViewById(R.id.buttonNext).performClick();
        Device.idle(700);
        assertNotEquals(first, title(a));
        assertEquals(first.equals("One") ? 2000 : 1000, lastSample());

        NotificationManager nm = (NotificationManager)a.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The notification's second action pauses playback, and the Play button shows again.
        n.actions[1].actionIntent.send();
        Device.idle(200);
        assertTrue(Audio.isPause());
        assertEquals(View.VISIBLE, a.findViewById(R.id.buttonPlay).getVisibility());
    }

    @Test
    public void unreadableFileDoesNotStopTheOthersFromPlaying() throws Exception
    {
        Music.wav("a.wav", 16000, 1500, (short)1000, "One", "Alice");
        File bad = Music.wav("b.wav", 16000, 1500, (short)2000, "Two", "Bob");
        Music.scan();
        // The file is overwritten after the scan, so the store still lists it while its content is
        // no longer a WAV.
        Files.write(bad.toPath(), "not a wav".getBytes());
        Activity a = Device.start();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> written.add(data.clone()));
        openMusicFolder(a);
        // the unreadable one is opened first, then the good one
        if (title(a).equals("One")) { a.findViewById(R.id.buttonNext).performClick(); Device.idle(300); }
        // Whichever track the program starts on, this last Next moves from the unreadable Two to
        // One.
        a.findViewById(R.id.buttonNext).performClick();
        Device.idle(300);
        a.findViewById(R.id.buttonPlay).performClick();
        Device.idle(700);
        assertEquals("One", title(a));
        assertEquals(1000, lastSample());
    }

    @Test
    public void playsBeforeApi21WithDecodedBuffersShorterThanTheReusedArray() throws Exception
    {
        Music.wav("a.wav", 16000, 1000, (short)1000, "One", "Alice");
        Music.scan();
        Activity a = Device.start();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> written.add(data.clone()));
        // SDK_INT is set to 19 after start but before the folder is opened, so playback runs as on
        // a version before 21.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        openMusicFolder(a);
        a.findViewById(R.id.buttonPlay).performClick();
        Device.idle(500);
        assertEquals(1000, lastSample());
    }

    @Test
    public void fileUnknownToTheMediaStoreIsNotOpened() throws Exception
    {
        // The file is written but not scanned, so the store has no record of it, and opening the
        // folder only shows the open-failed toast.
        Music.wav("new.wav", 8000, 500, (short)1000, "New", "Carol");
        Activity a = Device.start();
        openMusicFolder(a);
        assertEquals(a.getString(R.string.toast_file_open_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void programEntryWhoseFileIsGoneSaysSo() throws Exception
    {
        File f = Music.wav("gone.wav", 8000, 500, (short)1000, "Gone", "Dave");
        Music.scan();
        Activity a = Device.start();
        openMusicFolder(a);
        // The file is deleted after it is in the program, so tapping its entry shows the not-exist
        // toast.
        f.delete();
        RecyclerView program = a.findViewById(R.id.listProgram);
        Music.tap(program.getChildAt(0));
        Device.idle(300);
        assertEquals(a.getString(R.string.toast_file_not_exist), ShadowToast.getTextOfLatestToast());
    }
}
