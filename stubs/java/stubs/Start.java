package stubs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import jp.valmevia.lrclyricsplayer.service.Control;

/**
 * The README's start command (mvn test -Dtest=Start): launches the launcher activity under
 * Robolectric as a launcher does, allows the storage permission as a user would, restarts, and
 * writes what the screen shows to target/start/ (screen.png and screen.txt). With -Dmusic=DIR the
 * files of DIR are first put in the device's Music folder and scanned. Not part of the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start
{
    @Test
    public void start() throws Exception
    {
        String music = System.getProperty("music");
        if (music != null && !music.isEmpty()) Device.putMusic(new File(music));
        Activity a = Device.start();
        Device.idle(1500);

        File dir = new File("target/start");
        dir.mkdirs();
        View root = a.getWindow().getDecorView();
        // Only Robolectric's native graphics draw (see the pom's native-graphics profile).
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(new File(dir, "screen.png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        StringBuilder texts = new StringBuilder();
        texts.append("activity: ").append(a.getClass().getName()).append('\n');
        texts.append("AudioService running: ").append(Control.serviceExist(a)).append('\n');
        visibleTexts(root, texts);
        try (PrintWriter w = new PrintWriter(new File(dir, "screen.txt"), "UTF-8")) {
            w.print(texts);
        }
        System.out.print(texts);
    }

    private static void visibleTexts(View v, StringBuilder out)
    {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView)v).getText().length() > 0 && v.getGlobalVisibleRect(new Rect())) {
            out.append(v.getClass().getSimpleName()).append(": ").append(((TextView)v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup)v;
            for (int i = 0; i < g.getChildCount(); i++) visibleTexts(g.getChildAt(i), out);
        }
    }
}
