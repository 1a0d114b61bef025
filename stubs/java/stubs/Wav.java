/*
 * Parses a whole RIFF WAVE file into its format fields, sample bytes and LIST/INFO tags, walking
 * the chunks by their little-endian sizes and skipping the pad byte after odd-sized chunks. The
 * frame size and duration are derived from the parsed format.
 */
package stubs;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * A PCM WAV file as the device's media framework reads it: its format, its samples and its RIFF
 * LIST/INFO tags (INAM title, IART artist, IPRD album, IGNR genre, ICRD year, ITRK track). Used by
 * the media stand-ins in this folder; not part of the app.
 */
public class Wav
{
    public int channels, sampleRate, bits;
    public byte[] data = new byte[0];
    public final Map<String, String> tags = new HashMap<>();

    public static Wav read(File file) throws IOException
    {
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        if (b.remaining() < 12 || b.getInt(0) != 0x46464952 || b.getInt(8) != 0x45564157) {
            throw new IOException("not a RIFF WAVE file: " + file);
        }
        Wav w = new Wav();
        b.position(12);
        while (b.remaining() >= 8) {
            String id = chunkId(b);
            int size = b.getInt();
            int start = b.position();
            if (id.equals("fmt ")) {
                b.getShort();
                w.channels = b.getShort();
                w.sampleRate = b.getInt();
                b.position(start + 14);
                w.bits = b.getShort();
            } else if (id.equals("data")) {
                w.data = new byte[Math.min(size, b.remaining())];
                b.get(w.data);
            } else if (id.equals("LIST") && size >= 4 && chunkId(b).equals("INFO")) {
                while (b.position() + 8 <= start + size) {
                    String tag = chunkId(b);
                    int n = b.getInt();
                    byte[] text = new byte[n];
                    b.get(text);
                    w.tags.put(tag, new String(text, StandardCharsets.UTF_8).replace("\0", "").trim());
                    if ((n & 1) == 1 && b.hasRemaining()) b.get();
                }
            }
            b.position(Math.min(b.limit(), start + size + (size & 1)));
        }
        return w;
    }

    public int frameSize()
    {
        return channels * bits / 8;
    }

    public long durationUs()
    {
        return data.length / frameSize() * 1000000L / sampleRate;
    }

    private static String chunkId(ByteBuffer b)
    {
        byte[] id = new byte[4];
        b.get(id);
        return new String(id, StandardCharsets.US_ASCII);
    }
}
