/*
 * Runs a bound foreground service that keeps playback going and shows a media notification with
 * previous, pause or play, next and cancel buttons. Clients send it the MSG_ codes through a
 * Messenger, and ServiceHandler reacts to them by starting audio, redrawing the notification,
 * leaving or re-entering the foreground, or stopping the service. Notification buttons are
 * PendingIntents handled by the nested NotifyAction service, which forwards them to Control's
 * static methods. The last title, artist and path are kept in fields so a flush can redraw the
 * same track, and PhoneStateManager's call events pause playback during a call and resume it
 * shortly after the call ends.
 */
package jp.valmevia.lrclyricsplayer.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.annotation.Nullable;
import android.support.v7.app.NotificationCompat;
import android.telephony.TelephonyManager;

import jp.valmevia.lrclyricsplayer.R;
import jp.valmevia.lrclyricsplayer.include.DEBUG;
import jp.valmevia.lrclyricsplayer.utility.ListProgram;

public class AudioService extends Service implements PhoneStateManager.PhoneStateCallback
{
    /**
     * Codes read by ServiceHandler.handleMessage and sent by Control.send; the values must stay
     * distinct.
     */
    public static final int MSG_START  = 1;
    public static final int MSG_END    = 2;
    public static final int MSG_ATTACH = 3;
    public static final int MSG_DETACH = 4;
    public static final int MSG_FLUSH  = 5;
    public static final int MSG_PAUSE  = 6;
    public static final int MSG_RESUME = 7;

    /**
     * Static so that NotifyAction, a separate service object, can set it. While it is true,
     * notifyFlush does not repost the notification. NotifyAction.stop sets it and the NotifyAction
     * constructor clears it.
     */
    private static       boolean die         = false;
    /**
     * startForeground and NotificationManager.notify both use this id, so each update replaces the
     * one notification instead of adding another.
     */
    private final static int     NOTIFY_ID   = R.layout.activity_main;
    /**
     * Intent actions matched in NotifyAction.onHandleIntent.
     */
    private final static String  ACTION_NEXT = "next", ACTION_PREV = "prev", ACTION_PAUSE = "pause", ACTION_RESUME = "resume", ACTION_STOP = "stop", ACTION_DIE = "die";
    /**
     * True from onCreate until the end of onDestroy; the delayed resume thread checks it so audio
     * is not resumed after the service is gone.
     */
    private              boolean live;
    private              boolean active    = false;
    /**
     * Set only when a call paused audio that was playing, so a call that arrives while already
     * paused does not cause a resume when it ends.
     */
    private              boolean waitCall;
    private Messenger      messenger;
    private ServiceHandler serviceHandler;
    private PhoneStateManager phoneStateManager;
    private String _title, _artist, _path;

    public void onCreate()
    {
        DEBUG.out("SERVICE onCreate");
        live = true;

        serviceHandler = new ServiceHandler();
        messenger = new Messenger(serviceHandler);

        // Goes foreground at once while the title, artist and path fields are still unset;
        // MSG_START later redraws the notification with real track info.
        notifyStart();

        // The playlist and the audio engine are opened before the phone listener is registered, so
        // a call event always finds Audio initialised.
        ListProgram.open(this);
        Audio.init(getApplicationContext());
        phoneStateManager = new PhoneStateManager(this, this);
    }

    public void onDestroy()
    {
        DEBUG.out("SERVICE onDestroy");
        // Tears down in reverse order of onCreate.
        phoneStateManager.release(this);
        Audio.release();
        ListProgram.close();

        messenger = null;
        serviceHandler = null;

        // Also stops the notification action service, so no button press outlives this service.
        Intent intent = new Intent(getApplicationContext(), NotifyAction.class);
        stopService(intent);
        live = false;
    }

    public int onStartCommand(Intent intent, int flag, int startIndex)
    {
        // Not sticky: if the system kills the service it is not recreated with a null intent.
        return Service.START_NOT_STICKY;
    }

    @Nullable
    public IBinder onBind(Intent intent)
    {
        // The messenger is built in onCreate, which Android runs before onBind; Control wraps this
        // binder in its own Messenger.
        return messenger.getBinder();
    }

    public void onLowMemory()
    {
        DEBUG.out("onLowMemory");
        stopSelf();
        super.onLowMemory();
    }

    /**
     * The large icon is sized to the system's notification icon dimensions, using album art from
     * Audio.Meta or a bundled fallback image. The pause or play button is chosen from
     * Audio.isPause at build time, so the notification must be rebuilt after every pause or
     * resume.
     */
    private Notification buildNotify(String title, String artist, String path)
    {
        Context context = getApplicationContext();
        int     w       = context.getResources()
                                 .getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
        int h = context.getResources()
                       .getDimensionPixelSize(android.R.dimen.notification_large_icon_height);
        Audio.Meta meta = new Audio.Meta(context, path, w, h);

        // Each action gets its own request code, 0 to 5, so each one stays a separate
        // PendingIntent. FLAG_CANCEL_CURRENT replaces the one left from the previous build.
        PendingIntent pPrev = buildAction(0, ACTION_PREV);
        PendingIntent pNext = buildAction(1, ACTION_NEXT);
        PendingIntent pPause = buildAction(2, ACTION_PAUSE);
        PendingIntent pResume = buildAction(3, ACTION_RESUME);
        PendingIntent pStop = buildAction(4, ACTION_STOP);
        PendingIntent pDelete = buildAction(5, ACTION_DIE);

        NotificationCompat.Builder b = (NotificationCompat.Builder)new NotificationCompat.Builder(
                getApplicationContext()).setVisibility(Notification.VISIBILITY_PRIVATE)
                                        .setPriority(Notification.PRIORITY_MAX).setSmallIcon(
                        R.mipmap.ic_notify_action)
                                        .setWhen(0).setShowWhen(false).setContentTitle(title)
                                        .setContentText(artist);

        if (meta.albumArt != null) {
            b.setLargeIcon(meta.albumArt);
        } else {
            b.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.no_album_art));
        }

        // Before Lollipop the notification is ongoing and cannot be swiped away. From Lollipop on,
        // swiping it sends ACTION_DIE, which stops the service.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            b.setOngoing(true);
        } else {
            b.setDeleteIntent(pDelete);
        }

        // Actions are indexed in the order added: 0 previous, 1 pause or play, 2 next. The compact
        // view below shows indices 1 and 2.
        b.addAction(android.R.drawable.ic_media_previous, "", pPrev);
        if (!Audio.isPause()) {
            b.addAction(android.R.drawable.ic_media_pause, "", pPause);
        } else {
            b.addAction(android.R.drawable.ic_media_play, "", pResume);
        }
        b.addAction(android.R.drawable.ic_media_next, "", pNext);

        // MediaStyle's cancel button fires pStop, which reaches NotifyAction.stop.
        b.setStyle(new NotificationCompat.MediaStyle().setShowActionsInCompactView(1, 2)
                                                      .setShowCancelButton(true)
                                                      .setCancelButtonIntent(pStop));

        Notification notification = b.build();

        // Stored only after a successful build, so notifyFlush and notifyStart redraw exactly what
        // was last shown.
        _title = title;
        _artist = artist;
        _path = path;

        return notification;
    }

    private PendingIntent buildAction(int code, String action)
    {
        Intent       i       = new Intent(getApplicationContext(), NotifyAction.class).setAction(action);
        return PendingIntent.getService(this, code, i, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private void notifyStart()
    {
        startForeground(NOTIFY_ID, buildNotify(_title, _artist, _path));
    }

    private void notifyStop()
    {
        // Passing false keeps the notification on screen after the service leaves the foreground,
        // so a paused player stays visible.
        stopForeground(false);
    }

    private void notifyUpdate(String title, String artist, String path)
    {
        Notification notify =  buildNotify(title, artist, path);

        NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(NOTIFY_ID, notify);
    }

    private void notifyFlush()
    {
        // After a stop from the notification, redraws are skipped so the notification is not
        // posted again while the service shuts down.
        if (die) return;
        notifyUpdate(_title, _artist, _path);
    }

    /**
     * 着信・通話中は再生中なら一時停止し、その通話が終わったら waitResume で再開する
     */
    public void onCallStateChange(int state)
    {
        // Any state other than idle, such as ringing or off-hook, counts as a call.
        if (state != TelephonyManager.CALL_STATE_IDLE) {
            if (!Audio.isPause()) {
                Audio.pause();
                waitCall = true;
            }
        } else if (waitCall) {
            waitCall = false;
            waitResume();
        }
    }

    private void waitResume()
    {
        new Thread(new Runnable() {
            public void run()
            {
                try {
                    // Waits three seconds after the call ends, then resumes only if the service is
                    // still live.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (live) Audio.resume();
            }
        }).start();
    }

    /**
     * Handles notification button intents one at a time on IntentService's worker thread.
     */
    public static class NotifyAction extends IntentService
    {
        public NotifyAction()
        {
            super(NotifyAction.class.getSimpleName());
            // Runs each time the system creates this service for a new action, clearing the flag
            // that an earlier stop left set.
            AudioService.die = false;
        }

        protected void onHandleIntent(Intent intent)
        {
            String action = intent.getAction();

            // Both ACTION_STOP and ACTION_DIE lead to stop. The actions are distinct strings, so
            // only one branch matches each intent.
            if (action.equals(ACTION_STOP)) {
                DEBUG.out("ACTION_STOP");
                stop();
            }
            if (action.equals(ACTION_PREV)) Control._prev();
            if (action.equals(ACTION_NEXT)) Control._next();
            if (action.equals(ACTION_PAUSE)) Control._pause();
            if (action.equals(ACTION_RESUME)) Control._resume();
            if (action.equals(ACTION_DIE)) stop();
        }

        /**
         * Sets die first so that flushes queued behind it do not repost the notification. It then
         * tells any UI to finish and stops both AudioService and this service.
         */
        void stop()
        {
            DEBUG.out("stop");
            AudioService.die = true;
            Control._finish();
            Intent intent = new Intent(getApplicationContext(), AudioService.class);
            stopService(intent);
            stopSelf();
        }

        public void onDestroy()
        {
            super.onDestroy();
        }
    }

    /**
     * Created in onCreate on the main thread, so messages are handled there one at a time.
     */
    private class ServiceHandler extends Handler
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what) {
                case MSG_FLUSH:
                    notifyFlush();
                    break;
                case MSG_START:
                    // Starts audio, saves the current track index as the resume point, and shows
                    // that track's title, artist and art.
                    Audio.start();
                    Control.programMark(getApplicationContext());

                    ListProgram.Info info = Control.info();
                    notifyUpdate(info.title, info.artist, info.path);
                    break;
                case MSG_END:
                    stopSelf();
                    break;
                case MSG_ATTACH:
                    // A UI has attached: redraw only.
                    active = false;
                    notifyFlush();
                    break;
                case MSG_DETACH:
                    // The UI has gone. If nothing is playing, the service stops itself, because no
                    // screen or sound needs it any more.
                    active = true;
                    notifyFlush();
                    if (Audio.isPause()) stopSelf();
                    break;

                case MSG_PAUSE:
                    // Redraws with the play button, then leaves the foreground but keeps the
                    // notification.
                    notifyFlush();
                    notifyStop();
                    break;
                case MSG_RESUME:
                    // Re-enters the foreground using the stored fields, then redraws with the
                    // pause button.
                    notifyStart();
                    notifyFlush();
                    break;
            }
        }
    }
}
