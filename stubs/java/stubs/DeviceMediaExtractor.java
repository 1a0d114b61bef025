package stubs;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Stand-in for the device's media extractor (a Robolectric shadow of MediaExtractor, named in
 * robolectric.properties): reads a PCM WAV file's one audio track in samples of 1024 frames, with
 * the sample times and seeking that Robolectric's own shadow lacks. Not part of the app.
 */
@Implements(MediaExtractor.class)
public class DeviceMediaExtractor
{
    private static final int SAMPLE_FRAMES = 1024;

    private Wav wav;
    private int position;
    private int lastRead;

    @Implementation
    protected void setDataSource(String path) throws IOException
    {
        wav = Wav.read(new File(path));
        position = 0;
    }

    @Implementation
    protected int getTrackCount()
    {
        return wav == null ? 0 : 1;
    }

    @Implementation
    protected MediaFormat getTrackFormat(int index)
    {
        MediaFormat f = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, wav.sampleRate, wav.channels);
        f.setLong(MediaFormat.KEY_DURATION, wav.durationUs());
        return f;
    }

    @Implementation
    protected void selectTrack(int index) {}

    @Implementation
    protected int readSampleData(ByteBuffer buffer, int offset)
    {
        if (position >= wav.data.length) return -1;
        int n = Math.min(SAMPLE_FRAMES * wav.frameSize(), Math.min(wav.data.length - position, buffer.capacity() - offset));
        buffer.position(offset);
        buffer.put(wav.data, position, n);
        buffer.flip();
        buffer.position(offset);
        lastRead = n;
        return n;
    }

    @Implementation
    protected boolean advance()
    {
        position += lastRead;
        lastRead = 0;
        return position < wav.data.length;
    }

    @Implementation
    protected long getSampleTime()
    {
        if (position >= wav.data.length) return -1;
        return (long)(position / wav.frameSize()) * 1000000L / wav.sampleRate;
    }

    /**
     * The mode is ignored in this stub and the position lands on the exact frame of timeUs,
     * clamped to the data, unlike MediaExtractor, which moves to a sync sample chosen by the mode.
     */
    @Implementation
    protected void seekTo(long timeUs, int mode)
    {
        long frame = Math.max(0, timeUs) * wav.sampleRate / 1000000L;
        position = (int)Math.min(wav.data.length, frame * wav.frameSize());
        lastRead = 0;
    }

    @Implementation
    protected void release() {}
}
