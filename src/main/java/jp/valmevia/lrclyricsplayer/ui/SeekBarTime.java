/*
 * Standard SeekBar with a fully transparent thumb; mutate() keeps this alpha change from reaching
 * other users of the same drawable.
 */
package jp.valmevia.lrclyricsplayer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class SeekBarTime extends SeekBar {

    public SeekBarTime(Context context, AttributeSet attrs) {
        super(context, attrs);
        getThumb().mutate().setAlpha(0);
    }

}
