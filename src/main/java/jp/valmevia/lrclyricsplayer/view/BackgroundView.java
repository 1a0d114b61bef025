package jp.valmevia.lrclyricsplayer.view;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 背景表示
 */
public class BackgroundView extends LinearLayout {

    private Bitmap background;

    public BackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);

        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        Drawable wallPaper = wallpaperManager.getDrawable();
        // The cast requires the wallpaper drawable to be a BitmapDrawable.
        BitmapDrawable dw = (BitmapDrawable) wallPaper;
        Bitmap bg0 = dw.getBitmap();

        int w = bg0.getWidth();
        int h = bg0.getHeight();

        // Keeps the top 700 rows at full width, so the wallpaper must be at least 700 pixels tall.
        // bg0 is the manager's cached bitmap: the manager forgets it before the recycle below, so
        // a later view gets a fresh one, and bg0 must not be used after it.
        Bitmap bg1 = Bitmap.createBitmap(bg0, 0, 0, w, 700);
        wallpaperManager.forgetLoadedWallpaper();
        bg0.recycle();

        background = bg1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
