/*
 * Page transformer that keeps the page leaving to the left in place while the next page slides
 * over it.
 */
package jp.valmevia.lrclyricsplayer.utility;

import android.support.v4.view.ViewPager;
import android.view.View;

public class PagerOverlayAnimation implements ViewPager.PageTransformer{

    @Override
    public void transformPage(View page, float position) {
        int width = page.getWidth();
        if (position <= 0 && position > -1) {
            // Offsetting by minus position times width cancels the pager's shift: at -0.5 on a
            // 1000 px page it moves right 500 and stays put.
            page.setTranslationX((-position) * width);
            page.setVisibility(View.VISIBLE);
        } else if (position == -1) {
            // A page a full width off to the left is hidden.
            page.setVisibility(View.INVISIBLE);
        } else {
            page.setTranslationX(0);
            page.setVisibility(View.VISIBLE);
        }
    }
}
