/*
 * Static debug helpers: time() sets a start mark, and time(msg) passes msg and the milliseconds
 * since the last mark to out, then moves the mark forward so that successive calls report the time
 * taken by each step.
 */
package jp.valmevia.lrclyricsplayer.include;

/**
 * DEBUG
 */
public final class DEBUG {

    /**
     * Last mark in epoch milliseconds; it is static, so every caller shares one timer.
     */
    private static long time;

    /**
     * 可変長引数のデバッグ出力（現在は何も出力しない）
     * @param value Object
     * @return void
     */
    static public void out(Object... value) {
    }

    /**
     * 可変長引数の値を空白区切りで連結して返す
     * @param values Object
     * @return String
     */
    static private String join(Object... values) {
        String buf = "";
        for(Object value:values) {
            if(value instanceof Integer) {
                buf += " " + value;
            } else {
                buf += " " + value;
            }

        }
        return buf;
    }

    static public void time() {
        DEBUG.time = System.currentTimeMillis();
    }

    static public void time(String msg) {
        long time = System.currentTimeMillis();
        DEBUG.out(msg,(time - DEBUG.time));
        DEBUG.time = time;
    }
}
