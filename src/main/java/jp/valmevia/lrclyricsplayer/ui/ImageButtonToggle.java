/*
 * An image button that flips an active flag on each click, showing active at full opacity and
 * inactive at 40% alpha.
 */
package jp.valmevia.lrclyricsplayer.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

import jp.valmevia.lrclyricsplayer.include.P;

public class ImageButtonToggle extends AppCompatImageButton {
  boolean active = true;
  int colorEnable = P.color.main;

  public ImageButtonToggle(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public boolean isActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
    if (active)
      setAlpha(1F);
    else
      setAlpha(0.4F);
  }

  private boolean toggle() {
    setActive(!active);
    return active;
  }

  @Override
  public boolean performClick() {
    // The flip happens before super.performClick, so click listeners read the new state from
    // isActive.
    toggle();

    return super.performClick();
  }
}
