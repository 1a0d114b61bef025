/*
 * An image button that flips an active flag on each click and shows the state as a background
 * tint: the shared main color when active, the sub color resource when not.
 */
package jp.valmevia.lrclyricsplayer.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

import jp.valmevia.lrclyricsplayer.R;
import jp.valmevia.lrclyricsplayer.include.P;

public class ImageButtonTogglePend extends AppCompatImageButton {
  boolean active = true;
  int colorEnable = P.color.main;
  int colorDisable;

  public ImageButtonTogglePend(Context context, AttributeSet attrs) {
    super(context, attrs);

    colorDisable = ContextCompat.getColor(context, R.color.sub);
  }

  public boolean isActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
    final int c = active ? colorEnable : colorDisable;

    // A single entry keyed on the empty state set applies the chosen color in every view state.
    ColorStateList csl = new ColorStateList(new int[][]{EMPTY_STATE_SET}, new int[]{c});
    setSupportBackgroundTintList(csl);
  }

  private boolean toggle() {
    setActive(!active);
    return active;
  }

  @Override
  public boolean performClick() {
    // The state flips before click listeners run, so isActive already reports the new value inside
    // them.
    toggle();

    return super.performClick();
  }
}
