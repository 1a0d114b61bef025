/*
 * An image button that turns a vertical swipe into one of three listener calls while a
 * PopupFlickImage previews the choice. A press records its start point and opens the popup. Each
 * move marks the popup up, neutral or down from the finger's y. On release the callback is chosen
 * from the drag, then the popup closes. Until setInterface is called, releases notify no one.
 */
package jp.valmevia.lrclyricsplayer.ui;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.view.MotionEvent;

import jp.valmevia.lrclyricsplayer.R;
import jp.valmevia.lrclyricsplayer.popup.PopupFlickImage;

public class ButtonFlick extends AppCompatImageButton {
  /**
   * Pixel sizes from dimension resources, passed to each popup; height also sets the neutral band
   * in flicking.
   */
  private int width = getResources().getDimensionPixelSize(R.dimen.flick_button_width);
  private int height = getResources().getDimensionPixelSize(R.dimen.flick_button_height);
  private int scaleWidth = getResources().getDimensionPixelSize(R.dimen.flick_button_scale_width);
  private int scaleHeight = getResources().getDimensionPixelSize(R.dimen.flick_button_scale_height);

  public ButtonFlick(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  private PopupFlickImage popup;
  private float _x;
  private float _y;

  @LayoutRes private int layout;
  @IdRes private int resUp;
  @IdRes private int resNeutral;
  @IdRes private int resDown;

  private OnFlickListener callback;

  public interface OnFlickListener {
    void onButtonFlickUp(int id);
    void onButtonNeutral(int id);
    void onButtonFlickDown(int id);
  }

  public void setInterface(OnFlickListener i, @LayoutRes int layout, @IdRes int up, @IdRes int neutral, @IdRes int down) {
    callback = i;
    this.layout = layout;
    resUp = up;
    resNeutral = neutral;
    resDown = down;
  }

  @Override
  protected void onDetachedFromWindow() {
    if (popup != null)
      popup.dismiss();
    popup = null;

    super.onDetachedFromWindow();
  }

  @Override
  public boolean onTouchEvent(MotionEvent e) {
    final int action = e.getActionMasked();
    final float x = e.getX();
    final float y = e.getY();

    switch (action) {
      case MotionEvent.ACTION_DOWN:
        _x = x;
        _y = y;
        // A popup still open from an earlier press is closed before a new one is made.
        if (popup != null)
          popup.dismiss();
        popup = new PopupFlickImage(this, layout, resUp, resNeutral, resDown, width, height, scaleWidth, scaleHeight);
        flicking(x, y);
        break;
      case MotionEvent.ACTION_UP:
        // Passes the offset from the press point, not the release position.
        flick(x - _x, y - _y);
        if (popup != null)
          popup.dismiss();
        popup = null;
        break;
      case MotionEvent.ACTION_MOVE:
        flicking(x, y);
        break;
      case MotionEvent.ACTION_CANCEL:
        if (popup != null)
          popup.dismiss();
        popup = null;
        break;
    }

    // Base handling still runs for every event, so press state and click listeners work as on a
    // plain button.
    return super.onTouchEvent(e);
  }

  private void flicking(float x, float y) {
    if (popup != null) {
      // The neutral band reaches 10 px past both edges: with height 100, y of -5 or 105 is
      // neutral, -11 is up and 111 is down.
      if (y > -10 && y < height + 10) {
        popup.setNeutral();
      }
      else if (y < 0){
        popup.setUp();
      }
      else {
        popup.setDown();
      }
    }
  }

  private void flick(float x, float y) {
    if (callback != null) {
      final double len = Math.sqrt(x * x + y * y);
      final int id = getId();

      // Drags under 50 px count as a tap: dx 30 with dy -30 gives about 42, so neutral, while dy
      // -60 gives about 67, so up. Any longer drag that does not move upward goes down.
      if (len < 50) {
        callback.onButtonNeutral(id);
      }
      else if (y < 0) {
        callback.onButtonFlickUp(id);
      }
      else {
        callback.onButtonFlickDown(id);
      }
    }
  }
}
