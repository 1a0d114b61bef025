/*
 * A circular slider that draws a stroked arc on an oval inset by MARGIN, with a thumb dot on a
 * ring sized from the smaller view side. The thumb's angle along the arc maps to an integer
 * progress from 0 to progressMax. The shared touch point links all paths: setProgress and onLayout
 * set it through position, drags set it directly, and getProgress reads it back through angle,
 * which inverts position. A gesture is tracked only when the press lands in a band TOUCH_WIDTH
 * either side of the oval, and drags into the gap past angleSweep are ignored. The listener gets
 * OnProgressChanging on each accepted press or move and OnProgressChanged on release.
 */
package jp.valmevia.lrclyricsplayer.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import jp.valmevia.lrclyricsplayer.R;

public class SeekBarArc extends View {
  protected final float DENSITY = getContext().getResources().getDisplayMetrics().density;
  /**
   * MARGIN insets the arc's oval and shrinks the ring radius; TOUCH_WIDTH is the half-width of the
   * touch band. Both are dp values truncated to whole pixels.
   */
  protected final int MARGIN = (int) (8F * DENSITY);
  protected final int TOUCH_WIDTH = (int) (10F * DENSITY);
  protected final double PI = Math.PI;
  public enum DIRECTION { CW, CCW }

  protected float thumbRadius;
  protected PointF center = new PointF();
  protected float radius;
  /**
   * Thumb point in view coordinates; after a drag it can lie off the ring, since drawThumb and
   * angle only use its direction from center.
   */
  protected PointF touch = new PointF();
  protected int sizeWidth;
  protected int sizeHeight;
  /**
   * Radians that turn arc-relative angles, 0 at angleStart, into screen angles; set by
   * updatePhase.
   */
  protected double anglePhase;
  protected int angleStart = 270;
  protected int angleSweep = 300;
  /**
   * Last accepted arc angle in degrees, read and updated by check.
   */
  protected float _angle = 180;
  /**
   * True only while a gesture that began inside the touch band is in progress.
   */
  protected boolean active;
  protected Paint penLine = new Paint();
  protected Paint penThumb = new Paint();
  protected Paint penTest = new Paint();

  protected int progressInit = 100;
  protected int progressMax = 200;
  protected DIRECTION direction = DIRECTION.CW;

  protected onProgressChangeListener callback;

  public interface onProgressChangeListener {
    void OnProgressChanging(SeekBarArc v, int progress);
    void OnProgressChanged(SeekBarArc v, int progress);
  }

  public SeekBarArc(Context context, AttributeSet attrs) {
    super(context, attrs);

    init();
  }

  public void init() {
    DisplayMetrics metrics = getResources().getDisplayMetrics();
    float density = metrics.density;
    thumbRadius = 6F * density;
    int colorThumb = ContextCompat.getColor(getContext(), R.color.text);
    penLine.setAntiAlias(true);
    penLine.setStyle(Paint.Style.STROKE);
    penLine.setStrokeWidth(10F);
    penLine.setColor(Color.GRAY);

    penThumb.setAntiAlias(true);
    penThumb.setStyle(Paint.Style.FILL);
    penThumb.setColor(colorThumb);

    penTest.setAntiAlias(true);
    penTest.setStyle(Paint.Style.FILL);
    penTest.setColor(Color.argb(80, 250, 200, 200));

    setArc(angleStart, angleSweep, progressInit, progressMax, direction);
    updatePhase();

    // Provisional geometry for a 100 px square until onLayout measures the view: radius 50 −
    // MARGIN, centre (50, 50).
    int width = 100;
    int height = 100;
    int diameter = Math.min(width, height);
    radius = (diameter / 2F) - MARGIN;
    center.set(width / 2F, height / 2F);
  }

  public void setInterface(onProgressChangeListener l) {
    callback = l;
  }

  public void setArc(int start, int sweep, int init, int max, DIRECTION dir) {
    progressInit = init;
    progressMax = max;
    direction = dir;
    angleSweep = sweep;
    angleStart = start;
    updatePhase();
    setProgress(init);
  }

  protected void updatePhase() {
    // Equal to 360 − angleStart degrees in radians; a start of 270 gives 90°, which is PI/2.
    anglePhase = (360 - angleStart) / 180.0 * PI;
  }

  public void setProgress(int progress) {
    // Progress scales linearly onto the sweep and is truncated to whole degrees: 100 of 200 over a
    // 300° sweep gives angle 150.
    int angle = (int)(((float)progress / progressMax) * angleSweep);
    position(angle);
    _angle = angle;
    invalidate();
  }

  public int getProgress() {
    float angle = angle(touch);
    // Inverse of setProgress, clamped to 0..progressMax: with sweep 300 and max 200, angle 90
    // gives 60, reported as 140 when direction is CCW.
    float progress = angle / angleSweep * progressMax;
    progress = Math.max(0, progress);
    progress = Math.min(progressMax, progress);
    if (direction == DIRECTION.CCW)
      progress = progressMax - progress;
    return (int)progress;
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    // Read before center and radius change, so it holds the thumb's angle on the old ring.
    float angle = angle(touch);
    sizeWidth = r - l;
    sizeHeight = b - t;
    int diameter = Math.min(sizeWidth, sizeHeight);
    radius = (diameter / 2F) - MARGIN;
    center.set((sizeWidth / 2F), (sizeHeight / 2F));
    // A layout pass that moves or resizes the view keeps the thumb at its angle on the new ring.
    if (changed) position(angle);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    RectF rect = boundaryRect();
    // Canvas arc angles run clockwise from 3 o'clock, so start 270 begins at the top and the
    // default 300° arc ends at 210°, leaving a 60° gap at the upper left.
    canvas.drawArc(rect, angleStart, angleSweep, false, penLine);
    drawThumb(canvas, penThumb);
  }

  protected void drawThumb(Canvas canvas, Paint pen) {
    float r = radius;
    PointF p = new PointF(touch.x, touch.y);
    p.offset(-center.x, -center.y);
    // Only the direction from centre is kept, so the dot is always drawn on the ring, wherever the
    // finger is.
    double theta = Math.atan2(p.y, p.x);

    float x = (float)(r * Math.cos(theta));
    float y = (float)(r * Math.sin(theta));

    canvas.drawCircle(center.x + x, center.y + y, thumbRadius, pen);
  }

  protected RectF boundaryRect() {
    return new RectF(MARGIN, MARGIN, getWidth() - MARGIN, getHeight() - MARGIN);
  }

  protected float angle(PointF p) {
    float angle = 0F;
    PointF diff = new PointF(p.x, p.y);
    diff.offset(-center.x, -center.y);
    // A point exactly at the centre has no direction and yields 0.
    if (diff.x != 0F || diff.y != 0F) {
      // Negating both components turns the angle by 180°; the +180 below undoes it after the shift
      // to (-180, 180].
      double theta = Math.atan2(-diff.y, -diff.x);

      // rotate by the phase so that the arc start maps to 0 degrees
      final double rad = anglePhase;
      double x = Math.cos(rad + theta);
      double y = Math.sin(rad + theta);
      theta = Math.atan2(y, x);

      // The result lies in [0, 360) and equals the screen angle minus angleStart: with start 270,
      // a point straight right of centre gives 90 and the top gives 0.
      angle = (float)(theta * 180.0 / Math.PI) + 180F;
      if (angle == 360F)
        angle = 0F;
    }
    return angle;
  }

  protected void position(float angle) {
    // The screen angle is angle − (360 − angleStart) degrees: with start 270 and radius 100, angle
    // 0 lands at center + (0, −100), the top where the drawn arc begins.
    touch.x = (float)(radius * Math.cos(angle * PI / 180.0 - anglePhase));
    touch.y = (float)(radius * Math.sin(angle * PI / 180.0 - anglePhase));
    touch.offset(center.x, center.y);
  }

  protected void check() {
    float angle = angle(touch);
    // A change larger than the sweep is treated as a jump across the gap, and the thumb is put
    // back at _angle. With sweep 300, _angle 10 and a new angle of 320, the delta is 310, so the
    // thumb returns to 10.
    float delta = Math.abs(angle - _angle);
    if (delta > angleSweep)
      position((int)_angle);
    else
      _angle = angle;
  }

  protected boolean exclude(float x, float y) {
    final PointF p = new PointF(x, y);
    final float angle = angle(p);
    // Arc angles count from the start, so anything past angleSweep is in the gap; with a sweep of
    // 300, an angle of 330 is excluded.
    return (angle > angleSweep);
  }

  @Override
  public boolean onTouchEvent(MotionEvent e) {
    final int action = e.getAction();
    final float x = e.getX();
    final float y = e.getY();
    // The press must fall in the ring band; points inside the inner oval, such as the centre, or
    // outside the outer oval do not start a drag.
    final boolean inTouch = touchRegion().contains((int)x, (int)y);
    final boolean exclude = exclude(x, y);

    if (action == MotionEvent.ACTION_DOWN) {
      // Only the down event decides whether this gesture drives the slider; later events follow
      // that decision.
      if (inTouch) active = true;
      else active = false;
    }

    if (active) {
      switch (action) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
          if (!exclude) {
            // The raw finger point is stored; progress depends only on its direction from center.
            touch.set(x, y);
            invalidate();
            onProgressChanging();
          }
          break;
        case MotionEvent.ACTION_UP:
          invalidate();
          active = false;
          onProgressChanged();
          break;
      }
    }

    // Always consumes the event, so the view keeps receiving the rest of the gesture even when the
    // press missed the band.
    return true;
  }

  protected void onProgressChanging() {
    if (callback != null) {
      callback.OnProgressChanging(this, getProgress());
    }
  }

  protected void onProgressChanged() {
    if (callback != null) {
      callback.OnProgressChanged(this, getProgress());
    }
  }

  protected Region touchRegion() {
    Region region = new Region();

    Path p = touchArea();
    RectF rectf = new RectF();
    p.computeBounds(rectf, false);
    Rect rect = new Rect((int)rectf.left, (int)rectf.top, (int)rectf.right, (int)rectf.bottom);
    // setPath needs a clip region; the path's own bounds keep the whole ring.
    region.setPath(p, new Region(rect));

    return region;
  }

  protected Path touchArea() {
    final int SPREAD = TOUCH_WIDTH;
    RectF rect = boundaryRect();
    RectF rout = new RectF(rect.left - SPREAD, rect.top - SPREAD, rect.right + SPREAD, rect.bottom + SPREAD);
    RectF rin = new RectF(rect.left + SPREAD, rect.top + SPREAD, rect.right - SPREAD, rect.bottom - SPREAD);

    Path path = new Path();
    // Opposite winding directions cancel inside the inner oval under the default fill rule. That
    // leaves a ring 2 × TOUCH_WIDTH wide, centred on the arc's oval and covering the gap too.
    path.addOval(rout, Path.Direction.CCW);
    path.addOval(rin, Path.Direction.CW);
    return path;
  }
}
