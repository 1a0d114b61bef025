/*
 * Plays one audio file at a time through a single static pipeline. open builds a MediaExtractor
 * and a MediaCodec for the file's first track. start then launches a background task that feeds
 * extracted samples to the decoder and writes the decoded PCM to a reused AudioTrack. pause,
 * resume, seek, stop and the loop setters set static fields that the decode loop polls, so all
 * state is shared between the caller's thread and the decode thread. The expected order is init,
 * prepare, start, then the control calls, and close or release to end. Meta reads tags and scaled
 * album art on its own, and the frame/time helpers convert between sample frames at the current
 * sample rate and microseconds.
 */
package jp.valmevia.lrclyricsplayer.service;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import jp.valmevia.lrclyricsplayer.include.DEBUG;

public class Audio {

    /**
     * Called on the finish handler's thread when decoding reaches the end of the stream.
     */
    public interface onAudioFinish {
        void onAudioFinish();
    }

    /**
     * Wait, in microseconds, for each dequeue of a decoder input or output buffer; keeping it
     * short lets the loop come back quickly to poll the pause, seek and stop flags.
     */
    static final private int TIMEOUT_US = 100;
    static private MediaExtractor extractor;
    static private MediaCodec codec;
    static private AudioTrack audioTrack;
    /**
     * pause starts true, so a started loop waits for resume before decoding; live is true only
     * while ProcessTask runs a decode loop.
     */
    static private boolean loop, pause = true, stop, seek, live;
    /**
     * Loop points in microseconds of extractor sample time: index 0 is the start, index 1 the end,
     * and 0 means unset.
     */
    private static long[] loopTime = new long[2];
    private static long seekTime;
    /**
     * sampleRate belongs to the file last opened; loopCount is the number of 100 ms waits before
     * jumping back; queueCount counts opened files that no ProcessTask has yet consumed.
     */
    private static int sampleRate, loopCount, queueCount;
    private static Handler handlerFinish;
    /**
     * Volume on AudioTrack's scale, applied again each time a decode loop starts playing.
     */
    private static float _volume = 0.5f;
    private static float speed = 1f;
    private static onAudioFinish notifyFinish;
    private static Peripheral peripheral;
    /**
     * Kept so it can be attached to a track that _start creates later.
     */
    private static AudioTrack.OnPlaybackPositionUpdateListener onPlaybackPositionUpdateListener;

    /**
     * Finds album art in two MediaStore queries: the audio row whose DATA equals path gives an
     * album id, then the album row with that id gives the ALBUM_ART file path, which is decoded
     * scaled to dw by dh; a failed query, no match or no stored art path returns null.
     */
    static private Bitmap imageLoader(Context context, String path, int dw, int dh) {
        Bitmap image = null;
        String[] c1 = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM_ID};
        String[] c2 = {MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM_ART};
        ContentResolver cr = context.getContentResolver();
        Cursor cur1 = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, c1, MediaStore.Audio.Media.DATA + "=?", new String[]{path}, null);
        // A null cursor leaves image null; each cursor is closed once its value is read, before
        // the next query runs.
        if (cur1 == null) { // request failed
        } else if (!cur1.moveToFirst()) { // nothing matched
            cur1.close();
        } else {
            long albumid = cur1.getLong(cur1.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
            cur1.close();
            Cursor cur2 = cr.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, c2, MediaStore.Audio.Albums._ID + "=?", new String[]{String.valueOf(albumid)}, null);
            if (cur2 == null) { // request failed
            } else if (!cur2.moveToFirst()) { // nothing matched
                cur2.close();
            } else {
                String art = cur2.getString(cur2.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
                cur2.close();
                image = art == null ? null : decodeScaledBitmap(art, dw, dh);
            }
        }
        return image;
    }


    /**
     * Bitmapデータを縮小しデコード
     *
     * @param path      file path
     * @param reqWidth  request width
     * @param reqHeight request height
     */
    static private Bitmap decodeScaledBitmap(String path, int reqWidth, int reqHeight) {
        Bitmap bmp = null;
        int rw, rh;
        if (reqWidth <= 0 || reqHeight <= 0)
            return bmp;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(path, options);

        int width = options.outWidth;
        int height = options.outHeight;

        if (width == 0 || height == 0)
            return bmp;

        // For a wide or square request, the sample size comes from the height ratio and the width
        // is fixed: a 1000x800 source with a 200x200 request gives inSampleSize = round(800/200) =
        // 4, rw = 200 and rh = 200*800/1000 = 160.
        if (reqWidth >= reqHeight) {
            options.inSampleSize = Math.round((float) height / (float) reqHeight);
            rw = reqWidth;
            rh = (reqWidth * height) / width;
        } else {
            // For a tall request, the width ratio sets the sample size and the height is fixed:
            // 1000x800 with 100x200 gives inSampleSize 10, rw = 200*1000/800 = 250 and rh = 200.
            options.inSampleSize = Math.round((float) width / (float) reqWidth);
            rw = (reqHeight * width) / height;
            rh = reqHeight;
        }

        options.inJustDecodeBounds = false;
        // The second pass decodes pixels, subsampled by inSampleSize, which BitmapFactory applies
        // as a power of two.
        bmp = BitmapFactory.decodeFile(path, options);
        // extractThumbnail scales and center-crops the decoded image to exactly rw by rh.
        bmp = ThumbnailUtils.extractThumbnail(bmp, rw, rh);
        return bmp;
    }


    /**
     * 読み込み用のクラス
     */
    static public class Meta {
        public String album;
        public String albumArtist;
        public String artist;
        public String author;
        public String trackNumber;
        public String title;
        public Bitmap albumArt;
        /**
         * Milliseconds, as METADATA_KEY_DURATION reports them.
         */
        public int duration;
        private String path;

        /**
         * Tags are read only when the file exists; otherwise every field stays null or 0.
         */
        public Meta(Context context, String file, int dw, int dh) {
            path = file;
            if ((path != null) && (new File(path).exists())) {
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                // If the retriever fails, or a missing duration makes parseInt throw, reading
                // stops there and the tags already read are kept.
                try {
                    mmr.setDataSource(file);
                    album = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                    albumArtist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
                    artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                    author = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_AUTHOR);
                    trackNumber = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER);
                    title = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                    duration = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION), 10);
                } catch (Exception e) {
                }

                // The art comes from MediaStore, not from the retriever, and is looked up even
                // when tag reading failed.
                albumArt = imageLoader(context, file, dw, dh);
                try { mmr.release(); } catch (IOException e) { }
            }
        }

    }

    /**
     * time fills m, s and ms, counting minutes past 60; frameTime also fills h.
     */
    static public class Time {
        public int h, m, s, ms;
    }

    /**
     * Sets pause so that the first start waits until resume.
     */
    static public void init(Context c) {
        peripheral = new Peripheral();
        peripheral.prepare(c);
        pause = true;
    }

    static public void setOnAudioFinishListener(onAudioFinish m) {
        handlerFinish = null;
        notifyFinish = null;
        notifyFinish = m;

        // A Handler made with no arguments is bound to the calling thread's Looper, so this must
        // run on a thread that has one; the decode thread only posts the message to it.
        handlerFinish = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // With no listener set, the finish is reported to Control.notifyAudioFinish
                // instead.
                if (notifyFinish != null) {
                    notifyFinish.onAudioFinish();
                } else {
                    Control.notifyAudioFinish();
                }
            }
        };
    }

    /**
     * Stored for tracks that _start creates later, and applied now to any existing track.
     */
    static public void setAudioCallback(AudioTrack.OnPlaybackPositionUpdateListener m) {
        onPlaybackPositionUpdateListener = m;
        if (audioTrack != null) {
            audioTrack.setPlaybackPositionUpdateListener(m);
        }
    }

    /**
     * Order matters: mute, then close stops the decode loop and waits for it, and only then are
     * the codec, extractor and track freed.
     */
    static public void release() {
        DEBUG.out("audio finalize in");
        volume(0);
        close();
        handlerFinish = null;
        notifyFinish = null;
        if (peripheral != null) {
            peripheral.release();
        }
        // Frees the codec and extractor if no decode loop already did.
        _release();
        setAudioCallback(null);
        if (audioTrack != null) audioTrack.release();
        audioTrack = null;
        extractor = null;
        codec = null;
        peripheral = null;
        DEBUG.out("audio finalize out");
    }

    /**
     * Peripheral に Context をアタッチする
     *
     * @param c Context
     */
    static public void initPeripheral(Context c) {
        // Does nothing before init or after release.
        if (peripheral != null)
            peripheral.attach(c);
    }


    /**
     * ボリュームを変更する
     *
     * @param volume 0 ~ MaxVolume
     */
    private static void volume(float volume) {
        // API 21 and later take a single gain; older versions set both stereo channels.
        if (audioTrack != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                audioTrack.setVolume(volume);
            } else {
                audioTrack.setStereoVolume(volume, volume);
            }
        }
    }

    /**
     * ボリュームを変更する
     *
     * @param volume 0 ~ 100
     */
    static public void setVolume(int volume) {
        // Maps 0..Peripheral.MAX_VOLUME linearly onto 0..getMaxVolume(); with a maximum of 1.0,
        // half of MAX_VOLUME gives 0.5.
        _volume = ((float) volume / Peripheral.MAX_VOLUME) * AudioTrack.getMaxVolume();
        volume(_volume);
    }

    /**
     * 再生速度を変更する
     *
     * @param s 1.0 = 等速
     */
    static public void setSpeed(float s) {
        // The track's rate is sampleRate times speed: 44100 Hz at 1.5 gives 66150 Hz.
        speed = s;
        if (audioTrack != null) {
            audioTrack.setPlaybackRate((int) (sampleRate * speed));
        }
    }

    /**
     * ファイルを開いて再生の準備をする
     *
     * @param fd file path
     * @return 総フレーム数
     */
    static public int prepare(String fd) {
        // Returns 0 when the path is null or missing, the first track is not audio, or open
        // throws.
        int framesize = 0;
        try {
            framesize = open(fd);
        } catch (IOException e) {
            e.printStackTrace();
        }
        DEBUG.out("frames s:", framesize);
        return framesize;
    }

    /**
     * audio prepare from file path
     *
     * @param fd file path
     * @return 総フレーム数
     * @throws IOException
     */
    static private int open(String fd) throws IOException {
        // do/while(false) lets each failed check break out and return 0.
        int framesize = 0;
        do {
            if (fd == null) {
                break;
            }

            File file = new File(fd);
            if (!file.exists()) {
                break;
            }

            // 前回の再生を止める
            close();

            // stop is cleared only after close has waited for the previous loop, so the next loop
            // runs.
            stop = false;
            extractor = new MediaExtractor();
            extractor.setDataSource(fd);

            // Only track 0 is checked; a file whose first track is not audio is rejected.
            MediaFormat mediaFormat = extractor.getTrackFormat(0);
            String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
            if (!mime.startsWith("audio/")) {
                extractor.release();
                extractor = null;
                break;
            }

            extractor.selectTrack(0);
            sampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            duration(mediaFormat);

            DEBUG.out("***** _open", "check", mime);
            // The decoder is configured with no surface and no crypto, so its output stays in byte
            // buffers.
            codec = MediaCodec.createDecoderByType(mime);
            codec.configure(mediaFormat, null, null, 0);
            codec.start();

            // Counted only once the file is open, so a file that fails above leaves no count behind.
            queueCount++;
            // Frames are the duration in microseconds times the sample rate: 180,000,000 us at
            // 44100 Hz gives 7,938,000.
            framesize = timeToFrame(mediaFormat.getLong(MediaFormat.KEY_DURATION));

            // A zero frame count takes back the increment, and the caller receives 0 as for a
            // failed open.
            if (framesize == 0) {
                DEBUG.out("queue", queueCount, framesize);
                queueCount--;
            }
        } while (false);
        return framesize;
    }

    /**
     * Waits for any running loop first; the thread-pool executor keeps the task from queuing
     * behind other AsyncTasks.
     */
    static public void start() {
        waitLive();
        new ProcessTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class ProcessTask extends AsyncTask<Integer, Integer, Integer> {
        /**
         * A task plays only if its decrement brings queueCount to zero: with two prepares before
         * two starts, 2 becomes 1 and the first task returns 1, then 1 becomes 0 and the second
         * plays the file opened last.
         */
        protected Integer doInBackground(Integer... n) {
            DEBUG.out("queue", queueCount);
            queueCount--;
            if (queueCount != 0)
                return 1;
            // Set before playback so that waitLive and close see the loop, and cleared once it
            // returns.
            live = true;
            _start();
            // Below API 18 neither loop runs and the task ends at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                _processLollipop();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                _process();
            }
            live = false;
            return 0;
        }
    }

    /**
     * AudioTrack は一度作成したら使い回す
     */
    static private void _start() {
        // The track is made once, with the first file's sample rate, and kept for later files;
        // setPlaybackRate below adjusts it to each new file's rate times the speed.
        AudioTrack track = audioTrack;
        if (track == null) {
            int channel = AudioFormat.CHANNEL_OUT_STEREO;
            int format = AudioFormat.ENCODING_PCM_16BIT;
            // The minimum buffer size for this rate and format is used as the stream buffer.
            int len = AudioTrack.getMinBufferSize(sampleRate, channel, format);

            track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channel, format, len, AudioTrack.MODE_STREAM);

            audioTrack = track;
            int id = audioTrack.getAudioSessionId();
            DEBUG.out("AudioSessionId", id);
            // Peripheral gets the session only when a track is created, not for each file.
            peripheral.newSession(audioTrack);
        }
        // Drops PCM still queued from the previous file.
        audioTrack.flush();
        // A position callback every sampleRate/10 frames, about every 100 ms: 4410 frames at 44100
        // Hz.
        audioTrack.setPositionNotificationPeriod(sampleRate / 10);
        audioTrack.setPlaybackPositionUpdateListener(onPlaybackPositionUpdateListener);
        audioTrack.setPlaybackRate((int) (sampleRate * speed));
    }

    /**
     * Decode loop for API 18 to 20, which uses the codec's buffer arrays indexed by the dequeued
     * index.
     */
    static private void _process() {
        boolean result = false;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        byte[] vout, pcmb;
        ByteBuffer buf;
        ByteBuffer[] inputBuffers, outputBuffers;

        AudioTrack track = audioTrack;
        // Zero bytes written right after play, putting silence ahead of the first decoded audio.
        pcmb = new byte[16 * 1024];
        // Starting size only; it grows when a decoded chunk is larger.
        vout = new byte[8 * 1024];

        inputBuffers = codec.getInputBuffers();
        outputBuffers = codec.getOutputBuffers();

        Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);

        // The track starts playing while muted, and then the stored volume is applied.
        volume(0);
        track.play();
        volume(_volume);
        track.write(pcmb, 0, pcmb.length);

        do {
            // While paused the loop sleeps in 100 ms steps but still applies seeks, so the
            // position moves before resume; stop ends it.
            if (pause) {
                while (pause && !stop) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (seek) {
                        extractor.seekTo(seekTime, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                        codec.flush();
                        seek = false;
                    }
                }
                if (stop) {
                    break;
                }
            }

            // The extractor jumps to the sync sample closest to seekTime, and flush drops decoder
            // buffers from the old position.
            if (seek) {
                extractor.seekTo(seekTime, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                codec.flush();
                seek = false;
            }


            // Each pass queues at most one input buffer and takes at most one output buffer.
            int inputIndex = codec.dequeueInputBuffer(TIMEOUT_US);
            if ((inputIndex >= 0)) {
                ByteBuffer inputBuffer = inputBuffers[inputIndex];
                int inputSize = extractor.readSampleData(inputBuffer, 0);
                // End of input sets result, so the finish handler is notified; a stop from outside
                // leaves result false.
                if (inputSize < 0) {
                    codec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    result = true;
                    break;
                }
                long presentationTimeUs = extractor.getSampleTime();
                codec.queueInputBuffer(inputIndex, 0, inputSize, presentationTimeUs, 0);
                extractor.advance();
            }


            int outputIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            switch (outputIndex) {
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                    outputBuffers = codec.getOutputBuffers();
                    break;

                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                    // This local shadows the field; the decoder's output rate times speed sets the
                    // track's rate.
                    int sampleRate = codec.getOutputFormat().getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    track.setPlaybackRate((int) (sampleRate * speed));
                    break;

                case MediaCodec.INFO_TRY_AGAIN_LATER:
                    break;

                default:
                    int size = info.size;
                    buf = outputBuffers[outputIndex];

                    // バッファが小さすぎたら確保し直す
                    if (vout.length < size) {
                        vout = new byte[size];
                    }
                    // Copies size bytes out before the buffer is released to the codec; the stream
                    // write may then block while the codec reuses the buffer.
                    buf.get(vout, 0, size);
                    buf.clear();

                    codec.releaseOutputBuffer(outputIndex, false);

                    if (size > 0) {
                        track.write(vout, 0, size);
                    }

                    // Checked after each chunk, so a jump back happens at most one chunk past the
                    // end point.
                    if (loop) {
                        loopCheck();
                    }
            }

        } while (!stop);

        // The message runs the finish callback on the handler's thread.
        if (result && handlerFinish != null) {
            handlerFinish.sendEmptyMessage(0);
        }
        // Mutes and frees the codec and extractor; the track stays for the next file.
        volume(0);
        _release();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    static private void _processLollipop() {
        boolean result = false;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        byte[] vout, pcmb;
        ByteBuffer buf;

        AudioTrack track = audioTrack;
        // wake up
        pcmb = new byte[16 * 1024];

        Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);

        volume(0);
        track.play();
        volume(_volume);
        track.write(pcmb, 0, pcmb.length);

        do {
            if (pause) {
                while (pause && !stop) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (seek) {
                        extractor.seekTo(seekTime, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                        codec.flush();
                        seek = false;
                    }
                }
                if (stop) {
                    break;
                }
            }

            if (seek) {
                extractor.seekTo(seekTime, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                codec.flush();
                seek = false;
            }


            int inputIndex = codec.dequeueInputBuffer(TIMEOUT_US);
            if ((inputIndex >= 0)) {
                ByteBuffer inputBuffer = codec.getInputBuffer(inputIndex);
                int inputSize = extractor.readSampleData(inputBuffer, 0);
                if (inputSize < 0) {
                    codec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    result = true;
                    break;
                }
                long presentationTimeUs = extractor.getSampleTime();
                codec.queueInputBuffer(inputIndex, 0, inputSize, presentationTimeUs, 0);
                extractor.advance();
            }


            int outputIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                int sampleRate = codec.getOutputFormat().getInteger(MediaFormat.KEY_SAMPLE_RATE);
                track.setPlaybackRate((int) (sampleRate * speed));
            } else if (outputIndex >= 0) {
                buf = codec.getOutputBuffer(outputIndex);
                int size = info.size;
                // A new array of exactly size bytes each chunk, so get fills it from the valid
                // data.
                vout = new byte[size];
                buf.get(vout);
                buf.clear();
                codec.releaseOutputBuffer(outputIndex, false);
                if (size > 0) {
                    track.write(vout, 0, size);
                }

                if (loop) {
                    loopCheck();
                }


            }

        } while (!stop);

        if (result && handlerFinish != null) {
            handlerFinish.sendEmptyMessage(0);
        }
        volume(0);
        _release();
    }

    /**
     * The null checks make repeated calls harmless, since both loops and release call this.
     */
    static private void _release() {
        if (codec != null) {
            codec.stop();
            codec.release();
            codec = null;
        }

        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
    }

    /**
     * Stops, then waits up to about 10 seconds for the loop to end.
     */
    static public void close() {
        stop();
        waitLive();
    }

    static public boolean isAlive() {
        return live;
    }

    static private void waitLive() {
        // Up to 100 sleeps of 100 ms; it returns early once live is false and returns regardless
        // after about 10 seconds.
        for (int i = 0; (i < 100) && live; i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Seen by the loop at its next pass and during pause; open clears it again.
     */
    static public void stop() {
        stop = true;
    }

    static public void pause() {
        pause = true;
    }

    static public boolean isPause() {
        return pause;
    }

    static public void resume() {
        if (pause) {
            pause = false;
        }
    }

    /**
     * Ignored before a file is open; at 44100 Hz frame 88200 becomes 2,000,000 us, which the loop
     * applies at its next pass, even while paused.
     */
    static public void seek(int frame) {
        if (extractor != null) {
            seekTime = frameToTime(frame);
            seek = true;
        }
    }

    /**
     * Stores the extractor's current sample time as point id, 0 for start and 1 for end; any other
     * id throws ArrayIndexOutOfBoundsException.
     */
    static public long loopSet(int id) {
        return loopTime[id] = extractTime();
    }

    static public long loopSet(int id, long r) {
        loopTime[id] = r;
        return r;
    }

    static public long loopGet(int id) {
        return loopTime[id];
    }

    static public void loopEnable(boolean enable) {
        loop = enable;
    }

    /**
     * Any id other than 0 clears the end point.
     */
    static public void loopReset(int id) {
        if (id == 0) {
            loopTime[0] = 0;
        } else {
            loopTime[1] = 0;
        }
    }

    static public void loopCount(int loop) {
        loopCount = loop;
    }

    /**
     * Jumps only when the time is past the end and the end lies after the start: with start 10 s
     * and end 20 s, a time of 20.1 s loops; an unset end of 0 never loops.
     */
    static private boolean loopCheck() {
        boolean r = true;
        long time = extractTime();
        if ((time <= loopTime[1]) || (loopTime[1] <= loopTime[0])) {
            r = false;
        } else {
            loopBegin();
        }
        return r;
    }

    /**
     * Runs on the decode thread, so no audio is written during the loopCount waits; stop cuts the
     * wait short.
     */
    static private void loopBegin() {
        for (int i = loopCount; i > 0; i--) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (stop) {
                break;
            }
        }

        // The start time goes to frames and back through seek: 10,000,000 us at 44100 Hz is frame
        // 441000, which returns to 10,000,000 us.
        int frameFrom = timeToFrame(loopTime[0]);
        seek(frameFrom);
    }

    static public int getSampleRate() {
        return sampleRate;
    }

    /**
     * 再生時間を取得する
     *
     * @param f MediaFormat
     * @return 再生時間
     */
    static private Time duration(MediaFormat f) {
        return time(f.getLong(MediaFormat.KEY_DURATION));
    }

    /**
     * 再生時間を取得する
     *
     * @param t microSec time
     * @return time
     */
    static private Time time(long t) {
        // 125,500,000 us gives m = 2, s = 5 and ms = 500; hours are not split out of m.
        Time time = new Time();
        time.m = (int) Math.floor(t / (60 * 1000 * 1000));
        t = t % (60 * 1000 * 1000);
        time.s = (int) Math.floor(t / (1000 * 1000));
        t = t % (1000 * 1000);
        time.ms = (int) Math.floor(t / 1000);
        return time;
    }

    static public int timeToFrame(long microSec) {
        // The product is computed as a long because microSec is long; 1.5 s at 48000 Hz gives
        // 72000, and 0 before any file opens.
        return (int) ((sampleRate * microSec) / 1000 / 1000);
    }

    static public long frameToTime(int frame) {
        // Dividing by 1 when no rate is set avoids division by zero; 1000L keeps the product in
        // long.
        return (frame * 1000L * 1000) / (sampleRate == 0 ? 1 : sampleRate);
    }

    /**
     * 再生時間を取得する
     *
     * @param frame
     * @return 再生時間
     */
    static public Time frameTime(int frame) {
        Time time = new Time();
        // Milliseconds computed in float: frame 5,000,000 at 44100 Hz gives 113378 ms, so h = 0, m
        // = 1, s = 53 and ms = 378.
        int t = (int) (1000f * frame / sampleRate);
        time.h = (int) Math.floor(t / (60 * 1000 * 60));
        t = t % (60 * 1000 * 60);
        time.m = (int) Math.floor(t / (60 * 1000));
        t = t % (60 * 1000);
        time.s = (int) Math.floor(t / 1000);
        t = t % (1000);
        time.ms = t;
        return time;
    }

    static public long extractTime() {
        long r = 0;
        if (extractor != null) {
            try {
                // The extractor's getSampleTime is the time of the next sample, or -1 once none
                // remain; with no extractor the result is 0.
                r = extractor.getSampleTime();
            } catch (IllegalStateException e) {
                // extractor already released: keep 0
            }
        }
        return r;
    }

}
