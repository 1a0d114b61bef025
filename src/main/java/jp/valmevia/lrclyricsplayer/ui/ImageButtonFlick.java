/*
 * An image button that previews a vertical flick in a PopupFlickImage while the finger is down and
 * reports the result through onFlickUp, onNeutral or onFlickDown with the view's id. The press
 * point is saved on touch-down and compared with the release point. Moves only restyle the popup,
 * and release or cancel closes it. The listener, popup layout and the three ids all come from
 * setInterface.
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

@SuppressWarnings("unused")
public class ImageButtonFlick extends AppCompatImageButton {
  /**
   * Dimension resources converted to pixels; height also bounds the neutral zone used while
   * dragging.
   */
  private int width = getResources().getDimensionPixelSize(R.dimen.flick_button_width);
  private int height = getResources().getDimensionPixelSize(R.dimen.flick_button_height);
  private int scaleWidth = getResources().getDimensionPixelSize(R.dimen.flick_button_scale_width);
  private int scaleHeight = getResources().getDimensionPixelSize(R.dimen.flick_button_scale_height);

  public ImageButtonFlick(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  private PopupFlickImage popup;
  /**
   * Where the press began, in view coordinates, so release can measure the drag.
   */
  private float _x;
  private float _y;

  @LayoutRes private int layout;
  @IdRes private int resUp;
  @IdRes private int resNeutral;
  @IdRes private int resDown;

  private OnFlickListener callback;

  public interface OnFlickListener {
    void onFlickUp(int id);
    void onNeutral(int id);
    void onFlickDown(int id);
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
    final int action = e.getAction();
    final float x = e.getX();
    final float y = e.getY();

    switch (action) {
      case MotionEvent.ACTION_DOWN:
        _x = x;
        _y = y;
        // Each press builds a popup from the layout and ids given to setInterface.
        popup = new PopupFlickImage(this, layout, resUp, resNeutral, resDown, width, height, scaleWidth, scaleHeight);
        flicking(x, y);
        break;
      case MotionEvent.ACTION_UP:
        // The drag vector, release minus press, decides the callback.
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

    // Every event also reaches the base class, which keeps normal press and click behaviour.
    return super.onTouchEvent(e);
  }

  private void flicking(float x, float y) {
    if (popup != null) {
      // Neutral covers the button plus 10 px above and below: with height 80, y = -9 or 89 is
      // neutral, y = -10 is up and y = 90 is down.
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

      // A drag shorter than 50 px is neutral: dx 40 with dy 20 gives about 45. A longer drag goes
      // up only when dy is negative; otherwise, including a purely sideways drag, it goes down.
      if (len < 50) {
        callback.onNeutral(id);
      }
      else if (y < 0) {
        callback.onFlickUp(id);
      }
      else {
        callback.onFlickDown(id);
      }
    }
  }
}
