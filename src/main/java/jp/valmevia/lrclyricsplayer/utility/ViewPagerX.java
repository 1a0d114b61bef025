/*
 * Keeps the pager from taking swipes that begin on controls needing their own drags: on page 0 the
 * speed seek bar and the loop button, on any other page the equalizer view. Touches elsewhere go
 * through the normal pager interception.
 */
package jp.valmevia.lrclyricsplayer.utility;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import jp.valmevia.lrclyricsplayer.R;

public class ViewPagerX extends ViewPager {

    public ViewPagerX(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // Raw coordinates are in screen pixels, matching the rectangles that screenRect builds
        // from getLocationOnScreen.
        float x = ev.getRawX();
        float y = ev.getRawY();

        int view_id;
        if (getCurrentItem() == 0) {
            view_id = R.id.seekSpeed;
        } else {
            view_id = R.id.viewEqualizer;
        }
        Rect rect = screenRect(findViewById(view_id));
        if (!rect.contains((int) x, (int) y)) {

            if (getCurrentItem() == 0) {
                rect = screenRect(findViewById(R.id.buttonLoop));
                if (rect.contains((int) x, (int) y)) {
                    return false;
                }
            }

            boolean ret = false;
            // An IllegalArgumentException from the base interception is printed and treated as not
            // intercepting.
            try {
                ret = super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            return ret;
        }
        return false;
    }

    /**
     * Each id looked up must resolve to a view under this pager, because the view is read without
     * a null check.
     */
    public Rect screenRect(View view) {

        int view_w = view.getWidth();
        int view_h = view.getHeight();

        int[] location = new int[2];
        view.getLocationOnScreen(location);

        return new Rect(location[0], location[1], location[0] + view_w, location[1] + view_h);
    }
}
