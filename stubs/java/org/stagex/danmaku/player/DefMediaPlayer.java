/*
 * Stand-in for the player library's DefMediaPlayer: the platform player (android.media.MediaPlayer). Like every
 * player of this stand-in it plays through AbsMediaPlayer's android.media.MediaPlayer; the screens
 * tell the players apart by their class names.
 */
package org.stagex.danmaku.player;

public class DefMediaPlayer extends AbsMediaPlayer {
}
