package jp.valmevia.lrclyricsplayer;

import android.app.Activity;
import android.content.Context;
import android.media.MediaFormat;
import android.media.audiofx.BassBoost;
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
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.locks.LockSupport;

import jp.valmevia.lrclyricsplayer.service.Audio;
import jp.valmevia.lrclyricsplayer.service.Peripheral;
import jp.valmevia.lrclyricsplayer.utility.ListProgram;
import jp.valmevia.lrclyricsplayer.utility.Setting;
import stubs.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EffectorCallTest
{
    /**
     * Launches with one track in the program and presses Play. The track is put straight into the
     * program (no media library here yet) and decodes at about 1 ms per 4 bytes, so ~10 s.
     */
    private static Activity play() throws Exception
    {
        File f = File.createTempFile("track", ".mp3");
        MediaFormat format = MediaFormat.createAudioFormat("audio/mpeg", 44100, 2);
        format.setLong(MediaFormat.KEY_DURATION, 10_000_000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(f.getPath()), format, new byte[40000]);
        ShadowMediaCodec.addDecoder("audio/mpeg", new ShadowMediaCodec.CodecConfig(4, 4, (in, out) -> {
            out.put(in);
            LockSupport.parkNanos(1_000_000);
        }));
        Activity a = Device.launch();
        Device.answerPermissions(true);
        ListProgram.put(1, f.getPath(), "title", "artist", 0);
        a.findViewById(R.id.buttonRestart).performClick();
        a = Device.next();
        Device.idle(500);
        a.findViewById(R.id.buttonPlay).performClick();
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
        BassBoost bb = ReflectionHelpers.getStaticField(Peripheral.class, "bassBoost");
        assertTrue(bb.getEnabled());
        assertEquals(600, bb.getRoundedStrength());

        ((ViewPager)a.findViewById(R.id.pagerContents)).setCurrentItem(1);
        DrawerLayout drawer = (DrawerLayout)a.findViewById(R.id.drawerLeft);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START));
        a.findViewById(R.id.switchBassBoost).performClick();
        ((SeekBar)a.findViewById(R.id.seekBassBoost)).setProgress(300);
        assertFalse(bb.getEnabled());
        assertEquals(300, bb.getRoundedStrength());
        assertEquals("30%", ((TextView)a.findViewById(R.id.textBassBoost)).getText().toString());
        assertFalse(Setting.loadBassBoostEnable(c));
        assertEquals(300, Setting.loadBassBoostStrength(c));

        Device.audioService.destroy();
    }

    @Test
    public void callPausesPlaybackAndItsEndResumesAfterTheWaitButNotWhatTheUserPaused() throws Exception
    {
        Activity a = play();
        TelephonyManager tm = (TelephonyManager)RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(Audio.isPause());
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        Device.idle(1000);
        assertTrue(Audio.isPause());
        Device.idle(2500);
        assertFalse(Audio.isPause());

        a.findViewById(R.id.buttonPause).performClick();
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        Device.idle(3500);
        assertTrue(Audio.isPause());

        // Once the service is gone it no longer listens.
        Device.audioService.destroy();
        Audio.resume();
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(Audio.isPause());
    }
}
