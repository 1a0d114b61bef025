/*
 * Manages the equalizer, bass boost, virtualizer and visualizer on the playing AudioTrack's
 * session. The enabled flags and strengths are kept in static fields, so each new session gets the
 * last chosen settings. It is also the callback for EqualizerView and Effector: each change is
 * applied to the live effect when one exists and is always remembered. prepare sets up the views
 * before any playback using a silent temporary track, newSession builds the real effects for a
 * track, and release drops them.
 */
package jp.valmevia.lrclyricsplayer.service;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.media.audiofx.Visualizer;
import android.os.Build;

import jp.valmevia.lrclyricsplayer.Effector;
import jp.valmevia.lrclyricsplayer.view.EqualizerView;

public class Peripheral implements EqualizerView.CallbackEqualize, Effector.CallbackEffector
{
    public static final int MAX_VOLUME             = 100;
    public static final int MAX_BASS_BOOST_STRENGTH = 1000;
    public static final int MAX_VIRTUALIZER_STRENGTH         = 1000;
    private static Equalizer equalizer;
    private static BassBoost bassBoost;
    private static Virtualizer                 virtualizer;
    private static Visualizer                  visualizer;
    /**
     * Last chosen settings, applied to fresh effects in newSession.
     */
    private static boolean                     enableEQ, enableBB, enableVT;
    private static short                       strengthBB, strengthVT;
    /**
     * Session of the track last passed to newSession; a Visualizer is created on it.
     */
    private static int                         session;
    private static Visualizer.OnDataCaptureListener callbackDataCaptureListener;

    public void prepare(Context context)
    {
        // A muted dummy track is used only to obtain a session for reading equalizer properties
        int  sampleRate = 22050;
        // Smallest buffer the platform allows for 22050 Hz stereo 16-bit PCM, enough for a track
        // that never plays.
        int  minSize    = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        AudioTrack track   = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, minSize, AudioTrack.MODE_STREAM);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            track.setVolume(0);
        } else {
            track.setStereoVolume(0, 0);
        }

        int sid = track.getAudioSessionId();
        // Priority-0 equalizer used only so EqualizerView can read the band layout; it is released
        // straight away together with the track.
        Equalizer equalizer = new Equalizer(0, sid);
        EqualizerView.prepare(context, equalizer, this);

        equalizer.release();
        track.release();

        Effector.prepare(context, this);
    }

    /**
     * Only stores the values; live effects change at the next newSession or through the callbacks.
     */
    public static void setInitial(boolean equalizer, boolean bassBoost, short bbStrength, boolean virtualizer, short vtStrength)
    {
        enableEQ = equalizer;
        enableBB = bassBoost;
        strengthBB = bbStrength;
        enableVT = virtualizer;
        strengthVT = vtStrength;
    }

    public static void setVisualizerInterface(Visualizer.OnDataCaptureListener listener)
    {
        callbackDataCaptureListener = listener;
        // The visualizer is made on the track's session for the first listener, so none is made
        // while no view asks for one. A listener that arrives before any session is set up by
        // newSession; if the visualizer is already there, it is set up again now.
        if (visualizer == null && listener != null && equalizer != null) visualizer = new Visualizer(session);
        // Applied both to a visualizer just created and to one kept from earlier, so the current
        // listener is the one that receives captures.
        if (visualizer != null && callbackDataCaptureListener != null) visualizerInit(visualizer, callbackDataCaptureListener);
    }

    /**
     * Gives the live equalizer to the view only once a session exists; Effector is always
     * prepared.
     */
    public void attach(Context context)
    {
        if (equalizer != null) EqualizerView.prepare(context, equalizer, this);
        Effector.prepare(context, this);
    }

    /**
     * The static settings are kept, so the next newSession restores the same sound.
     */
    public void release()
    {
        if (equalizer != null) equalizer.release();
        if (bassBoost != null) bassBoost.release();
        if (virtualizer != null) virtualizer.release();
        if (visualizer != null) visualizer.release();
        equalizer = null;
        bassBoost = null;
        virtualizer = null;
        visualizer = null;
        callbackDataCaptureListener = null;
    }

    /**
     * Builds new effects on this track's session and applies the stored flags and strengths to
     * each one.
     */
    public void newSession(AudioTrack track)
    {
        int sid = track.getAudioSessionId();

        equalizer = new Equalizer(0, sid);
        EqualizerView.prepare(equalizer);
        equalizer.setEnabled(enableEQ);

        bassBoost = new BassBoost(0, sid);
        bassBoost.setEnabled(enableBB);
        bassBoost.setStrength(strengthBB);

        virtualizer = new Virtualizer(0, sid);
        virtualizer.setEnabled(enableVT);
        virtualizer.setStrength(strengthVT);

        session = sid;
        // Lets a view that registered before any session get its visualizer now that an equalizer
        // exists.
        setVisualizerInterface(callbackDataCaptureListener);
    }

    private static void visualizerInit(Visualizer visualizer, Visualizer.OnDataCaptureListener listener)
    {
        // Android's Visualizer accepts a capture size change only while disabled, so it is
        // disabled first.
        visualizer.setEnabled(false);
        // Index 1 of the range is the largest capture size the device supports.
        visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        // Captures at the highest rate, with FFT data only and no waveform.
        visualizer.setDataCaptureListener(listener, Visualizer.getMaxCaptureRate(), false, true);
        if (listener != null) visualizer.setEnabled(true);
    }

    @Override
    public void onEqualizerBandLevel()
    {
        if (equalizer == null) return;
        EqualizerView.setBandLevel(equalizer);
    }

    /**
     * Each effector callback below follows the same rule: change the live effect if there is one,
     * and always store the value for the next session.
     */
    @Override
    public void onEffectorEqualizerEnable(boolean enabled)
    {
        if (equalizer != null) equalizer.setEnabled(enabled);
        enableEQ = enabled;
    }

    @Override
    public void onEffectorBassBoostEnable(boolean enabled)
    {
        if (bassBoost != null) bassBoost.setEnabled(enabled);
        enableBB = enabled;
    }

    @Override
    public void onEffectorBassBoostStrength(short strength)
    {
        if (bassBoost != null) bassBoost.setStrength(strength);
        strengthBB = strength;
    }

    @Override
    public void onEffectorVirtualizerEnable(boolean enabled)
    {
        if (virtualizer != null) virtualizer.setEnabled(enabled);
        enableVT = enabled;
    }

    @Override
    public void onEffectorVirtualizerStrength(short strength)
    {
        if (virtualizer != null) virtualizer.setStrength(strength);
        strengthVT = strength;
    }
}
