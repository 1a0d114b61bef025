package jp.valmevia.lrclyricsplayer.include;

import android.content.Context;
import android.content.res.TypedArray;

import jp.valmevia.lrclyricsplayer.R;

/**
 * static publicな辞書っぽい何か
 * ・color
 */
public class P {

    /**
     * The static color fields stay 0 until an instance is built. Each construction reloads them
     * from this Context's theme.
     */
    public P(Context context) {
        setStyleColor(context);
    }

    /**
     * 設定された色を取得する
     * @param c
     * @return void
     */
    static private void setStyleColor(Context c) {
        // Attributes the theme does not define read as 0.
        TypedArray ar = c.obtainStyledAttributes(R.styleable.colors);
        // R.styleable.colors 内のインデックス
        color.main = ar.getColor(1, 0);
        color.main2 = ar.getColor(2, 0);
        color.mainFocus = ar.getColor(3, 0);
        color.speedFast = ar.getColor(4, 0);
        color.speedSlow = ar.getColor(5, 0);
        ar.recycle();
    }

    /**
     * 色コードの辞書っぽい
     */
    public static class color {
        public static int main;
        public static int main2;
        public static int mainFocus;
        public static int speedFast;
        public static int speedSlow;
    }
}
