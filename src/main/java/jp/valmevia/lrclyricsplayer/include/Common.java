/*
 * Shows a short toast from a string resource in the middle of the screen, and keeps the last toast
 * in a static field so each new message cancels the one still on screen.
 */
package jp.valmevia.lrclyricsplayer.include;

import android.content.Context;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 共通処理
 */
public class Common {

    /**
     * Last toast shown. All callers share it, so a quick second call replaces the first message
     * instead of waiting behind it.
     */
    private static Toast toast;

    public Common() {}

    /**
     * トーストメッセージを画面中央に表示する（表示中のものは取り消す）
     * @param context Context
     * @param message @StringRes int
     * @return void
     */
    static public void showMessage(Context context, @StringRes int message) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
