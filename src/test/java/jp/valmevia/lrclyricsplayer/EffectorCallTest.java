/*
 * Robolectric tests of what the playing service does to its surroundings. Bass boost settings
 * saved before playback must reach the session's BassBoost, and changes made on the effector page
 * must reach both the effect and the stored settings. A Visualizer made for the playing track must
 * feed FFT data to a listener set afterwards. Phone call states must pause playback and later
 * resume it. Each test starts with play(), which writes and scans a 12 s WAV, launches the app,
 * opens the Music folder and presses Play, and each destroys the audio service at the end.
 */
package jp.valmevia.lrclyricsplayer;

import android.app.Activity;
import android.content.Context;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Visualizer;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import jp.valmevia.lrclyricsplayer.service.Audio;
import jp.valmevia.lrclyricsplayer.service.Peripheral;
import jp.valmevia.lrclyricsplayer.service.PlayTest;
import jp.valmevia.lrclyricsplayer.utility.Setting;
import stubs.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EffectorCallTest
{
    /** Launches, opens a 12 s track from the Music folder and presses Play. */
    private static Activity play() throws Exception
    {
        // 8000 Hz for 12000 ms gives 96000 stereo frames, so the track keeps playing through the
        // call test's waits of about 7 s in all.
        Music.wav("long.wav", 8000, 12000, (short)1000, "Long", "Eve");
        // The scan puts the file in the media store; PlayTest shows that a file the store does not
        // know is not opened.
        Music.scan();
        Activity a = Device.start();
        PlayTest.openMusicFolder(a);
        a.findViewById(R.id.buttonPlay).performClick();
        // The 100 ms wait lets playback start before the test checks that it is not paused.
        Device.idle(100);
        assertFalse(Audio.isPause());
        return a;
    }

    @Test
    public void effectorPageRestoresAndDrivesTheEffectsOfThePlayingSession() throws Exception
    {
        Context c = RuntimeEnvironment.getApplication();
        Peripheral.setInitial(false, false, (short)0, false, (short)0);
        Setting.saveBassBoostEnable(c, true);
        Setting.saveBassBoostStrength(c, 600);
        Activity a = play();
        // The service's BassBoost is read by reflection from Peripheral's static field, so the
        // asserts check the effect object itself.
        BassBoost bb = ReflectionHelpers.getStaticField(Peripheral.class, "bassBoost");
        assertTrue(bb.getEnabled());
        assertEquals(600, bb.getRoundedStrength());

        ((ViewPager)a.findViewById(R.id.pagerContents)).setCurrentItem(1);
        DrawerLayout drawer = (DrawerLayout)a.findViewById(R.id.drawerLeft);
        // Turning to page 1, the effector page, leaves the left drawer locked closed.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START));
        // One click flips the enabled switch off, and the progress 300 is handed to the effect as
        // its strength; both values are written back to Setting.
        a.findViewById(R.id.switchBassBoost).performClick();
        ((SeekBar)a.findViewById(R.id.seekBassBoost)).setProgress(300);
        assertFalse(bb.getEnabled());
        assertEquals(300, bb.getRoundedStrength());
        // BassBoost strength runs from 0 to 1000, so 300 shows as 30%.
        assertEquals("30%", ((TextView)a.findViewById(R.id.textBassBoost)).getText().toString());
        assertFalse(Setting.loadBassBoostEnable(c));
        assertEquals(300, Setting.loadBassBoostStrength(c));

        // Stops the service that play() started.
        Device.audioService.destroy();
    }

    @Test
    public void visualizerOfThePlayingTrackSendsFftDataToAListenerRegisteredLater() throws Exception
    {
        play();
        // A one-element array lets the anonymous listener store the captured bytes where the test
        // can read them.
        final byte[][] fft = new byte[1][];
        // The listener is set only after playback has begun, so it must be attached to the
        // Visualizer that already exists.
        Peripheral.setVisualizerInterface(new Visualizer.OnDataCaptureListener() {
            public void onWaveFormDataCapture(Visualizer v, byte[] b, int rate) {}
            public void onFftDataCapture(Visualizer v, byte[] b, int rate) { fft[0] = b; }
        });
        Visualizer v = ReflectionHelpers.getStaticField(Peripheral.class, "visualizer");
        // The shadow fires a capture as the platform would, and that capture has to reach the
        // listener registered late.
        shadowOf(v).triggerDataCapture();
        assertNotNull(fft[0]);
        Device.audioService.destroy();
    }

    @Test
    public void callPausesPlaybackAndItsEndResumesAfterTheWaitButNotWhatTheUserPaused() throws Exception
    {
        Activity a = play();
        TelephonyManager tm = (TelephonyManager)RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call pauses playback at once.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(Audio.isPause());
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // After the call ends, playback is still paused at 1 s and has resumed by 3.5 s, so the
        // wait before resuming lies between those two times.
        Device.idle(1000);
        assertTrue(Audio.isPause());
        Device.idle(2500);
        assertFalse(Audio.isPause());

        // Here the user pauses before the call, so the end of that call must not resume playback.
        a.findViewById(R.id.buttonPause).performClick();
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        Device.idle(3500);
        assertTrue(Audio.isPause());

        // Once the service is gone it no longer listens.
        Device.audioService.destroy();
        // Playback is resumed by hand so that a ringing call would have something to pause; it
        // keeps playing because the destroyed service no longer reacts to the call.
        Audio.resume();
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(Audio.isPause());
    }
}
