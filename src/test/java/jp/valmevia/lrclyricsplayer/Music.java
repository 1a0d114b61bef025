package jp.valmevia.lrclyricsplayer;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import stubs.Device;
import stubs.MediaScanner;

import org.robolectric.RuntimeEnvironment;

/** Test music: stereo 16-bit WAV files with RIFF INFO tags, in the device's Music folder. */
public class Music
{
    public static File dir()
    {
        return Device.music();
    }

    /** A file of ms milliseconds at rate whose every sample is value; tags go in as INAM, IART, IPRD, IGNR. */
    public static File wav(String name, int rate, int ms, short value, String... tags) throws IOException
    {
        String[] ids = {"INAM", "IART", "IPRD", "IGNR"};
        ByteBuffer info = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
        info.put("INFO".getBytes(StandardCharsets.US_ASCII));
        for (int i = 0; i < tags.length; i++) {
            byte[] t = (tags[i] + "\0").getBytes(StandardCharsets.UTF_8);
            info.put(ids[i].getBytes(StandardCharsets.US_ASCII)).putInt(t.length).put(t);
            if ((t.length & 1) == 1) info.put((byte)0);
        }
        int frames = rate * ms / 1000;
        ByteBuffer b = ByteBuffer.allocate(44 + 8 + info.position() + frames * 4).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(b.capacity() - 8).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short)1).putShort((short)2)
                .putInt(rate).putInt(rate * 4).putShort((short)4).putShort((short)16);
        b.put("LIST".getBytes(StandardCharsets.US_ASCII)).putInt(info.position()).put(info.array(), 0, info.position());
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(frames * 4);
        for (int i = 0; i < frames * 2; i++) b.putShort(value);
        File f = new File(dir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(b.array());
        }
        return f;
    }

    /** A quick tap in the middle of v, given to its parent as a finger would. */
    public static void tap(View v) throws Exception
    {
        touch(v, 0, 50);
    }

    /** A finger down in the middle of v, held for ms, lifted dy pixels lower (up when negative). */
    public static void touch(View v, float dy, long ms) throws Exception
    {
        ViewGroup parent = (ViewGroup)v.getParent();
        float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        Device.idle(ms);
        parent.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + dy, 0));
        Device.idle(100);
    }

    /** Has the device's media scanner add the Music folder. */
    public static void scan() throws IOException
    {
        MediaScanner.scan(RuntimeEnvironment.getApplication(), dir());
    }
}
