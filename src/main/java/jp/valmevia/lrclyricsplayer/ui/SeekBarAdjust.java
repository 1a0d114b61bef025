/*
 * A SeekBar drawn as a flat line with a round thumb instead of the stock drawables. Padding and
 * thumb radius are density-scaled (16 dp and 6 dp), and the thumb uses the shared main color.
 */
package jp.valmevia.lrclyricsplayer.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.SeekBar;

import jp.valmevia.lrclyricsplayer.include.P;

public class SeekBarAdjust extends SeekBar {

  private Paint penBar = new Paint();
  private Paint penThumb = new Paint();
  private float padding;
  private float radius;
  private float progressWidth;

  public SeekBarAdjust(Context context, AttributeSet attrs) {
    super(context, attrs);

    float density = getResources().getDisplayMetrics().density;

    padding = 16F * density;
    radius = 6F * density;
    progressWidth = 2F * density;

    int colorThumb = P.color.main;
    int colorBar = ContextCompat.getColor(context, android.R.color.background_dark);

    penBar.setAntiAlias(true);
    penBar.setStyle(Paint.Style.FILL);
    penBar.setColor(colorBar);

    penThumb.setAntiAlias(true);
    penThumb.setStyle(Paint.Style.FILL);
    penThumb.setColor(colorThumb);
  }

  @Override
  synchronized protected void onDraw(Canvas canvas) {
    // Track length after padding on both sides. The thumb sits at padding + fraction × length:
    // width 400 px, padding 32 and progress 50 of 100 give 32 + 0.5 × 336 = 200.
    float max = getWidth() - padding * 2;
    float height = getHeight();
    float progress = (float)getProgress() / getMax();
    float start = padding;
    float stop = start + max;
    float pos = progress * max + padding;
    float y = height / 2F;

    // super.onDraw is not called, so only this line and circle are painted.
    canvas.drawLine(start, y, stop, y, penBar);
    canvas.drawCircle(pos, y, radius, penThumb);
  }
}
