/*
 * Loads theme colors into static fields. Building a P with a Context reads the colors styleable
 * from that context's theme and stores each value in the nested color class, so a P must be built
 * before color values are read, and each later construction overwrites them.
 */
package jp.valmevia.lrclyricsplayer.include;

import android.content.Context;
import android.content.res.TypedArray;

import jp.valmevia.lrclyricsplayer.R;

/**
 * static publicな辞書っぽい何か
 * ・color
 */
public class P {

    public P(Context context) {
        setStyleColor(context);
    }

    /**
     * 設定された色を取得する
     * @param c
     * @return void
     */
    static private void setStyleColor(Context c) {
        TypedArray ar = c.obtainStyledAttributes(R.styleable.colors);
        // R.styleable.colors 内のインデックス
        color.main = ar.getColor(R.styleable.colors_main, 0);
        color.main2 = ar.getColor(R.styleable.colors_main2, 0);
        color.mainFocus = ar.getColor(R.styleable.colors_mainFocus, 0);
        color.speedFast = ar.getColor(R.styleable.colors_speedFast, 0);
        color.speedSlow = ar.getColor(R.styleable.colors_speedSlow, 0);
        // Every value has already been copied into an int, so the TypedArray can be returned to
        // the pool here, as Android requires after obtainStyledAttributes.
        ar.recycle();
    }

    /**
     * 色コードの辞書っぽい
     */
    public static class color {
        /**
         * Each field stays 0 until a P is built, and an attribute the theme leaves unset also
         * reads as 0.
         */
        public static int main;
        public static int main2;
        public static int mainFocus;
        public static int speedFast;
        public static int speedSlow;
    }
}
