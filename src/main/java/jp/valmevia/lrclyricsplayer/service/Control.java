/*
 * Provides static playback control for the UI and the notification. It binds to AudioService and
 * sends it MSG_ codes, drives the Audio engine directly, and tracks the current playlist index in
 * a private Pointer. The instance only starts and binds the service and receives the connection;
 * all other state is static and shared by every caller. The underscore methods are notification
 * entry points: when init has registered a UI handler they pass the request on to it, otherwise
 * they act on Audio and the Pointer themselves.
 */
package jp.valmevia.lrclyricsplayer.service;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import jp.valmevia.lrclyricsplayer.Interface;
import jp.valmevia.lrclyricsplayer.include.DEBUG;
import jp.valmevia.lrclyricsplayer.utility.ListProgram;
import jp.valmevia.lrclyricsplayer.utility.Setting;

public class Control implements ServiceConnection
{
    public interface OnServiceConnected
    {
        void onServiceConnected();
    }

    /**
     * Null before the service connects and after it disconnects; send drops messages while it is
     * null.
     */
    private static               Messenger          messenger;
    private static               Handler            handlerInterface;
    /**
     * Frame count returned by the last Audio.prepare; 0 means no track is open, and _resume then
     * does nothing.
     */
    private static               int                frames;
    private static               boolean            repeat;
    private static               Pointer            pointer    = new Pointer();
    OnServiceConnected callbackServiceConnected;

    public void onServiceConnected(ComponentName componentName, IBinder iBinder)
    {
        messenger = new Messenger(iBinder);
        if (callbackServiceConnected != null) callbackServiceConnected.onServiceConnected();
    }

    public void onServiceDisconnected(ComponentName componentName)
    {
        DEBUG.out("onServiceDisconnected");
        messenger = null;
    }

    public Control(Context context, OnServiceConnected callback)
    {
        // The callback fires once onServiceConnected has a messenger, so calls made from it can
        // reach the service.
        callbackServiceConnected = callback;

        Intent intent = new Intent(context, AudioService.class);
        // The service is started as well as bound, so it keeps running after unbindService in
        // release.
        context.startService(intent);
        context.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    public void release(Context context)
    {
        DEBUG.out("Control release");
        // Once the handler is cleared, notification actions act on Audio and the Pointer
        // themselves.
        handlerInterface = null;
        context.unbindService(this);
    }

    public void init(Context context, Handler handler)
    {
        handlerInterface = handler;
        Audio.initPeripheral(context);
    }

    public static boolean serviceExist(Context context)
    {
        return isServiceRunning(context, AudioService.class);
    }

    /**
     * Compares class names against every running service the ActivityManager reports.
     */
    private static boolean isServiceRunning(Context context, Class<?> service)
    {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (service.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resets the pointer to a playlist of total entries at index 0 and returns that entry's path,
     * or null when the list is empty.
     */
    public static String set(int total)
    {
        pointer.init(total);
        return pointer.path();
    }

    public static String select(int position)
    {
        pointer.set(position);
        return pointer.path();
    }

    /**
     * Example: list a,b,c,d with current 2 (c); removing 2 drops the pointer to 1 and next moves
     * it to 2, which is now d. If the last item is removed, next wraps to 0. Removing an earlier
     * item only shifts the index so the same track stays current.
     */
    public static String remove(int position)
    {
        int i = pointer.current();
        pointer.remove(position);
        if (i == position) next();

        return path();
    }

    public static void move(int start, int end)
    {
        pointer.move(start, end);
    }

    public static boolean isMax()
    {
        return pointer.isMax();
    }

    public static String path()
    {
        return pointer.path();
    }

    public static int current()
    {
        return pointer.current();
    }

    public static ListProgram.Info info()
    {
        return pointer.info();
    }

    public static int frames()
    {
        return frames;
    }

    public static void programMark(Context context)
    {
        Setting.saveTrack(context, pointer.current());
    }

    public static int programTrack(Context context)
    {
        return Setting.loadTrack(context);
    }

    public static int prepare()
    {
        return prepare(pointer.path());
    }

    public static int prepare(String path)
    {
        // A null path, from an empty list, yields 0 frames and starts nothing.
        if (path == null) return 0;

        frames = open(path);
        // MSG_START is sent only when Audio.prepare reported frames, so the notification never
        // shows a track that failed to open.
        if (frames != 0) start();
        return frames;
    }

    private static int open(String path)
    {
        // Closes any open track before preparing the next one.
        if (Audio.isAlive()) Audio.close();
        return Audio.prepare(path);
    }

    public static void start()
    {
        send(AudioService.MSG_START);
    }

    public static void end()
    {
        send(AudioService.MSG_END);
    }

    public static void attachActivity()
    {
        send(AudioService.MSG_ATTACH);
    }

    public static void detachActivity()
    {
        send(AudioService.MSG_DETACH);
    }

    private static void send(int what)
    {
        try {
            Message msg = Message.obtain();
            msg.what = what;
            if (messenger != null) messenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static void pause()
    {
        // send only queues the message, so by the time the handler rebuilds the notification
        // Audio.pause has run and the play button is shown.
        send(AudioService.MSG_PAUSE);
        Audio.pause();
    }

    public static void resume()
    {
        send(AudioService.MSG_RESUME);
        Audio.resume();
    }

    public static void stop()
    {
        Audio.stop();
    }

    public static String next()
    {
        return pointer.next().path();
    }

    public static String prev()
    {
        return pointer.prev().path();
    }

    public static String cue()
    {
        return pointer.path();
    }

    // Messages to the UI handler: 1 next, 2 prev, 3 pause, 4 resume, 5 finish
    public static void _pause()
    {
        if (handlerInterface != null) {
            handlerInterface.sendEmptyMessage(Interface.MSG_PAUSE);
            send(AudioService.MSG_PAUSE);
        } else {
            Audio.pause();
            send(AudioService.MSG_PAUSE);
        }
    }

    public static void _resume()
    {
        // Ignored until a track has been prepared.
        if (frames == 0) return;
        if (handlerInterface != null) {
            handlerInterface.sendEmptyMessage(Interface.MSG_RESUME);
            send(AudioService.MSG_RESUME);
        } else {
            Audio.resume();
            send(AudioService.MSG_RESUME);
        }
    }

    public static void _next()
    {
        if (handlerInterface != null) {
            handlerInterface.sendEmptyMessage(Interface.MSG_NEXT);
        } else {
            // With no UI, the pointer advances with wrap-around, prepare sends MSG_START on
            // success, and MSG_FLUSH redraws the notification.
            prepare(pointer.next().path());
            send(AudioService.MSG_FLUSH);
        }
    }

    public static void _prev()
    {
        if (handlerInterface != null) {
            handlerInterface.sendEmptyMessage(Interface.MSG_PREV);
        } else {
            prepare(pointer.prev().path());
            send(AudioService.MSG_FLUSH);
        }
    }

    public static void _finish()
    {
        if (handlerInterface != null) handlerInterface.sendEmptyMessage(Interface.MSG_FINISH);
    }

    public static void setRepeat(boolean repeat)
    {
        Control.repeat = repeat;
    }

    /**
     * Example with three tracks at index 2: without repeat it sends MSG_END and the service stops;
     * with repeat, _next wraps to index 0.
     */
    public static void notifyAudioFinish()
    {
        if (repeat) _next();
        else if (pointer.isMax()) end();
        else _next();
    }

    /**
     * Tracks a playlist index. max is the last valid index; count is the total given to init and
     * is not lowered by remove.
     */
    private static class Pointer
    {
        private int position;
        private int max;
        private int count;

        public void init(int total)
        {
            count = total;
            max = total - 1;
            position = 0;
        }

        /**
         * Clamps into 0..max. With max 4, set(7) gives 4 and set(-1) gives 0; when max is -1 the
         * result is 0.
         */
        public int set(int to)
        {
            position = to;
            position = Math.min(position, max);
            position = Math.max(position, 0);
            return position;
        }

        public void remove(int position)
        {
            max--;
            // An index at or before the current one shifts it down, so the same entry stays
            // selected.
            if (this.position >= position) this.position--;
        }

        /**
         * Follows a drag of the item at start to end. The moved item keeps the pointer; moving an
         * item from after to before the current one shifts it up, as with position 2 and move 4 to
         * 1 giving 3. Moving from before to after shifts it down, as with position 2 and move 0 to
         * 3 giving 1.
         */
        public void move(int start, int end)
        {
            // A negative end means no valid drop target, so the pointer is left alone.
            if (end < 0) return;

            int mp = position;
            if (mp == start) {
                set(end);
            } else {
                if (mp >= end && mp < start) set(mp + 1);
                if (mp <= end && mp > start) set(mp - 1);
            }
        }

        public Pointer next()
        {
            // Wraps from the last index to 0, as with max 2 at position 2 going to 0.
            position++;
            if (position > max) position = 0;
            return this;
        }

        public Pointer prev()
        {
            // Wraps from 0 to max.
            position--;
            if (position < 0) position = max;
            return this;
        }

        public int current()
        {
            return position;
        }

        public boolean isMax()
        {
            return current() == max;
        }

        public String path()
        {
            // max below 0 means the list was empty or has been emptied by removals; count guards a
            // list that was never filled.
            if (max < 0) return null;
            return count > 0 ? ListProgram.getPosition(position) : null;
        }

        public ListProgram.Info info()
        {
            return ListProgram.getInfo(position);
        }
    }
}
