/*
 * Callback interface whose one method takes another CallbackFlush as its argument.
 */
package jp.valmevia.lrclyricsplayer.types;

public interface CallbackFlush {
    void onFlush(CallbackFlush callback);
}
