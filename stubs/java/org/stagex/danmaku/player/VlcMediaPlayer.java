/*
 * Stand-in for the player library's VlcMediaPlayer: the libVLC player for ARMv7 processors. Like every
 * player of this stand-in it plays through AbsMediaPlayer's android.media.MediaPlayer; the screens
 * tell the players apart by their class names.
 */
package org.stagex.danmaku.player;

public class VlcMediaPlayer extends AbsMediaPlayer {
}
