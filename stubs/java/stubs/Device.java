package stubs;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaFormat;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Collections;

import jp.valmevia.lrclyricsplayer.service.AudioService;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for what a device gives the app and Robolectric lacks: a launcher that starts the
 * manifest's launcher activity, a user who answers the storage permission request, the system's
 * service host, which creates AudioService, hands its binder to bindService, lists it as running
 * and runs the services that notification actions start, and the device's media store (see
 * MediaStoreProvider) with a decoder for raw PCM. Not part of the app.
 */
public class Device
{
    public static ServiceController<AudioService> audioService;

    /** The activity now on screen. */
    public static Activity activity;

    private static ActivityController<? extends Activity> controller;

    /** Registers the device's media store (in place of Robolectric's fake one, which refuses file paths) and its PCM decoder, once for each test. */
    public static void boot()
    {
        if (ShadowContentResolver.getProvider(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI) instanceof MediaStoreProvider) return;
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_RAW,
                new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024, (in, out) -> out.put(in)));
    }

    /**
     * Copies the files of a folder into the device's Music folder, as a user puts music on a
     * device, and has the media scanner add them. Returns the Music folder.
     */
    public static File putMusic(File folder) throws Exception
    {
        File music = music();
        File[] files = folder.listFiles();
        if (files != null) for (File f : files) {
            if (f.isFile()) Files.copy(f.toPath(), new File(music, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        MediaScanner.scan(RuntimeEnvironment.getApplication(), music);
        return music;
    }

    /** The Music folder of the device's storage, as the app finds that storage. */
    public static File music()
    {
        File files = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        File music = new File(files.getAbsolutePath().replaceAll("/Android/data/.*", ""), Environment.DIRECTORY_MUSIC);
        music.mkdirs();
        return music;
    }

    /** Launches the app, allows storage and presses Restart, as a user does on a first start. */
    public static Activity start() throws Exception
    {
        Activity a = launch();
        answerPermissions(true);
        a.findViewById(jp.valmevia.lrclyricsplayer.R.id.buttonRestart).performClick();
        return next();
    }

    /** Starts the launcher activity as a launcher does, and hosts the service that it starts. */
    public static Activity launch() throws Exception
    {
        boot();
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
        main.setComponent(new ComponentName(app, info.activityInfo.name));
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        hostAudioService(app);
        return show(main);
    }

    /** The user answers the pending permission request: allowed, or refused. */
    public static void answerPermissions(boolean allow)
    {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (allow) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Shows the activity that the one on screen started, as the system does after finish(). */
    public static Activity next() throws Exception
    {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null) return activity;
        if (activity.isFinishing()) controller.pause().stop().destroy();
        return show(intent);
    }

    /** Lets the main thread and the app's worker threads run for about ms milliseconds. */
    public static void idle(long ms) throws InterruptedException
    {
        for (long t = 0; t < ms; t += 20) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            runStartedServices();
        }
    }

    /** Runs the services that the app or its notification's actions started. */
    private static void runStartedServices()
    {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(AudioService.class.getName())) {
                audioService.startCommand(0, 1);
                ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
                running.service = intent.getComponent();
                ActivityManager am = (ActivityManager)app.getSystemService(Context.ACTIVITY_SERVICE);
                shadowOf(am).setServices(Collections.singletonList(running));
            } else {
                Robolectric.buildService(AudioService.NotifyAction.class, intent).create().startCommand(0, 1);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity show(Intent intent) throws Exception
    {
        Class<? extends Activity> c = (Class<? extends Activity>)Class.forName(intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(c, intent).setup();
        activity = controller.get();
        runStartedServices();
        return activity;
    }

    /** Creates AudioService ahead of the app's bind, as the system would on bindService. */
    private static void hostAudioService(Application app)
    {
        // A service left from an earlier launch in this process is stopped first.
        if (audioService != null) audioService.destroy();
        Intent intent = new Intent(app, AudioService.class);
        audioService = Robolectric.buildService(AudioService.class, intent).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioService.class), audioService.get().onBind(intent));
    }

    /** The activity that started the one on screen and stays under it. */
    private static ActivityController<? extends Activity> caller;

    /** Shows the activity that the one on screen started for a result, keeping the caller under it. */
    public static Activity nextForResult() throws Exception
    {
        caller = controller;
        return next();
    }

    /** The user presses Back; as the system does, the caller comes back and gets the result. */
    public static Activity back()
    {
        activity.onBackPressed();
        ShadowActivity result = shadowOf(activity);
        Intent request = activity.getIntent();
        ActivityController<? extends Activity> done = controller.pause();
        controller = caller;
        activity = caller.get();
        shadowOf(activity).receiveResult(request, result.getResultCode(), result.getResultIntent());
        done.stop().destroy();
        return activity;
    }
}
