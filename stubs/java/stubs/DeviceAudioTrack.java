package stubs;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.ref.WeakReference;

/**
 * Stand-in for the device's audio output (a Robolectric shadow of AudioTrack, named in
 * robolectric.properties): on top of Robolectric's own shadow, a write takes as long as its
 * frames take to play at the playback rate, the playback rate is kept, and each notification
 * period played is reported to the track's position listener, as the device does. Not part of
 * the app.
 */
@Implements(AudioTrack.class)
public class DeviceAudioTrack extends ShadowAudioTrack
{
    /** AudioTrack's event code for a periodic position notification. */
    private static final int NATIVE_EVENT_NEW_POS = 4;

    @RealObject private AudioTrack track;
    private int rate;
    private int period;
    private long played;

    @Implementation
    protected int native_set_playback_rate(int rate)
    {
        this.rate = rate;
        return 0;
    }

    @Implementation
    protected int native_get_playback_rate()
    {
        return rate != 0 ? rate : track.getSampleRate();
    }

    @Implementation
    protected int native_set_pos_update_period(int period)
    {
        this.period = period;
        return 0;
    }

    @Implementation
    protected int native_get_pos_update_period()
    {
        return period;
    }

    @Override
    @Implementation
    protected int native_write_byte(byte[] data, int offset, int size, int format, boolean blocking)
    {
        int n = super.native_write_byte(data, offset, size, format, blocking);
        play(n / (2 * track.getChannelCount()));
        return n;
    }

    private void play(int frames)
    {
        try {
            Thread.sleep(frames * 1000L / native_get_playback_rate());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        long before = played;
        played += frames;
        if (period > 0 && played / period > before / period) {
            ReflectionHelpers.callStaticMethod(AudioTrack.class, "postEventFromNative",
                    ClassParameter.from(Object.class, new WeakReference<>(track)),
                    ClassParameter.from(int.class, NATIVE_EVENT_NEW_POS),
                    ClassParameter.from(int.class, 0),
                    ClassParameter.from(int.class, 0),
                    ClassParameter.from(Object.class, null));
        }
    }
}
