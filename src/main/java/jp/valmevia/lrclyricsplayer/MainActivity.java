package jp.valmevia.lrclyricsplayer;

/**
 * Launcher activity; BaseActivity holds the screen.
 */
public class MainActivity extends BaseActivity
{
}
