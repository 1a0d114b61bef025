/*
 * Draws up to two filled circles, markers A and B, on the view's horizontal midline. Each is
 * placed by its frame position as a share of a total frame count. setFrame sets the total, setA
 * and setB set positions, and enableA and enableB choose which markers show. Only setFrame and the
 * enable calls request a redraw.
 */
package jp.valmevia.lrclyricsplayer.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import jp.valmevia.lrclyricsplayer.R;

public class LoopView extends View {

  private Paint penA = new Paint();
  private Paint penB = new Paint();

  private boolean enableA;
  private boolean enableB;
  private float fa;
  private float fb;
  private int frame = 1;

  private float radius = getResources().getDimension(R.dimen.loop_peg_radius);

  public LoopView(Context context, AttributeSet attrs) {
    super(context, attrs);

    int colorA = ContextCompat.getColor(context, R.color.controlBackground);
    int colorB = ContextCompat.getColor(context, R.color.controlBackground);

    penA.setColor(colorA);
    penA.setStyle(Paint.Style.FILL);
    penA.setAntiAlias(true);

    penB.setColor(colorB);
    penB.setStyle(Paint.Style.FILL);
    penB.setAntiAlias(true);
  }

  public void setFrame(int _frame) {
    // Zero becomes 1 so the per-frame width in onDraw never divides by zero.
    frame = _frame == 0 ? 1 : _frame;

    invalidate();
  }

  public void setA(int _fa) {
    // Stores the position without invalidating; it shows on the next redraw.
    fa = _fa;
  }

  public void setB(int _fb) {
    fb = _fb;
  }

  public void enableA(boolean _enableA) {
    enableA = _enableA;

    invalidate();
  }

  public void enableB(boolean _enableB) {
    enableB = _enableB;

    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Pixels per frame: width 400 with frame 200 gives 2, so fa = 50 is drawn at x = 100.
    float delta = (float)getWidth() / frame;
    float r = radius;
    // Integer division, so an odd height such as 41 puts the midline at 20.
    float y = getHeight() / 2;
    float xa = fa * delta;
    float xb = fb * delta;

    if (enableA)
      drawCircle(canvas, xa, y, r, penA);
    if (enableB)
      drawCircle(canvas, xb, y, r, penB);
  }

  private void drawCircle(Canvas c, float x, float y, float r, Paint pen) {
    c.drawCircle(x, y, r, pen);
  }
}
