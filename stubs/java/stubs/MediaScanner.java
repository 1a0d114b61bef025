package stubs;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the device's media scanner: adds a media store row for each WAV file in a folder
 * and its subfolders, from the file's own format and RIFF INFO tags, and gives the same tags to
 * Robolectric's MediaMetadataRetriever. Not part of the app.
 */
public class MediaScanner
{
    public static int scan(Context context, File dir) throws IOException
    {
        Device.boot();
        int n = 0;
        File[] files = dir.listFiles();
        if (files == null) return 0;
        // This stub enters every subfolder and adds only names ending in .wav, unlike the Android
        // media scanner, which skips folders holding a .nomedia file and also adds other audio
        // formats such as MP3.
        for (File f : files) {
            if (f.isDirectory()) {
                n += scan(context, f);
            } else if (f.getName().toLowerCase().endsWith(".wav")) {
                add(context, f, Wav.read(f));
                n++;
            }
        }
        return n;
    }

    private static void add(Context context, File f, Wav w)
    {
        String path = f.getAbsolutePath();
        String title = w.tags.containsKey("INAM") ? w.tags.get("INAM") : f.getName().replaceAll("\\.[^.]*$", "");
        ContentValues v = new ContentValues();
        v.put(MediaStore.Audio.Media.DATA, path);
        v.put(MediaStore.Audio.Media.DISPLAY_NAME, f.getName());
        v.put(MediaStore.Audio.Media.TITLE, title);
        v.put(MediaStore.Audio.Media.ARTIST, w.tags.get("IART"));
        v.put(MediaStore.Audio.Media.ALBUM, w.tags.get("IPRD"));
        v.put(MediaStore.Audio.Media.GENRE, w.tags.get("IGNR"));
        v.put(MediaStore.Audio.Media.YEAR, w.tags.get("ICRD"));
        v.put(MediaStore.Audio.Media.TRACK, w.tags.get("ITRK"));
        v.put(MediaStore.Audio.Media.DURATION, w.durationUs() / 1000);
        context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);

        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_TITLE, title);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ARTIST, w.tags.get("IART"));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ALBUM, w.tags.get("IPRD"));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER, w.tags.get("ITRK"));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(w.durationUs() / 1000));
    }
}
