/*
 * Callback interface whose single method receives an int index.
 */
package jp.valmevia.lrclyricsplayer.types;

public interface CallbackAudioEffect {
    void onChangeEffect(int index);
}
