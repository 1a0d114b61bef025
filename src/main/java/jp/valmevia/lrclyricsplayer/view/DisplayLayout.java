/*
 * Switches the display area between album art and lyrics on a short tap and remembers the choice
 * through Setting. When attached, it paints gradient backgrounds on the header and footer and
 * restores the saved display, and every switch saves it again.
 */
package jp.valmevia.lrclyricsplayer.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import jp.valmevia.lrclyricsplayer.R;
import jp.valmevia.lrclyricsplayer.include.P;
import jp.valmevia.lrclyricsplayer.utility.Setting;

/**
 * ディスプレイ表示領域
 */
public class DisplayLayout extends FrameLayout {

    private static final int DISPLAY_ALBUM_ART = 0;
    private static final int DISPLAY_LYRICS = 1;

    private float _x;
    private float _y;

    private int displayToggle;


    public DisplayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The header fades from P.color.main2 at its top to transparent at its bottom, and the
        // footer does the reverse, so both blend toward the middle content.
        int c0 = ContextCompat.getColor(getContext(), R.color.transparent);
        int c1 = P.color.main2;

        int[] c2 = {c1, c0};
        int[] c3 = {c0, c1};
        GradientDrawable gradient0 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, c2);
        GradientDrawable gradient1 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, c3);

        View layoutHeader = findViewById(R.id.layoutHeader);
        View layoutFooter = findViewById(R.id.layoutFooter);

        layoutHeader.setBackground(gradient0);
        layoutFooter.setBackground(gradient1);

        int display = Setting.loadDisplay(getContext());
        displayToggle = display;
        displaySwitch(display);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        int action = event.getActionMasked();
        boolean handled = true;

        float x1 = event.getX();
        float y1 = event.getY();

        switch (action) {
            // Returning true for the down event keeps the rest of the gesture coming to this
            // layout, while children still receive the event.
            case MotionEvent.ACTION_DOWN:
                _x = x1;
                _y = y1;
                super.dispatchTouchEvent(event);
                break;
            case MotionEvent.ACTION_UP:
                // A tap needs at most 20 px of movement and under 500 ms: dx 12 and dy 16 give
                // exactly 20, which is not above 20, so a 300 ms press toggles.
                float dx = x1 - _x;
                float dy = y1 - _y;

                // 短い距離かつ短時間のタップで表示を切り替える
                if (Math.sqrt(dx * dx + dy * dy) > 20) {    // 距離
                } else if (event.getEventTime() - event.getDownTime() < 500) { // ms
                    displayToggle();
                }
            // ACTION_UP has no break, so after the tap test it continues here: the event is passed
            // to children and false is returned.
            default:
                handled = false;
                super.dispatchTouchEvent(event);
                break;
        }
        return handled;
    }

    /**
     * Cycles 0 to 1 and back to 0; any value above DISPLAY_LYRICS wraps to album art.
     */
    private void displayToggle() {
        displayToggle++;
        if (displayToggle > DISPLAY_LYRICS) {
            displayToggle = DISPLAY_ALBUM_ART;
        }
        displaySwitch(displayToggle);
    }

    /**
     * Values other than the two constants leave visibility unchanged but are still saved.
     */
    private void displaySwitch(int display) {

        switch (display) {
            case DISPLAY_ALBUM_ART:
                findViewById(R.id.viewAlbumArt).setVisibility(View.VISIBLE);
                findViewById(R.id.viewLyrics).setVisibility(View.INVISIBLE);
                break;
            case DISPLAY_LYRICS:
                findViewById(R.id.viewAlbumArt).setVisibility(View.INVISIBLE);
                findViewById(R.id.viewLyrics).setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        Setting.saveDisplay(getContext(), display);
    }
}
