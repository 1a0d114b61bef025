/*
 * Declares a public class named Global with no members.
 */
package jp.valmevia.lrclyricsplayer.types;

public class Global {
}
