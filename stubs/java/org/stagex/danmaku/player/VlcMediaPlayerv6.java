/*
 * Stand-in for the player library's VlcMediaPlayerv6: the libVLC player for ARMv6 processors. Like every
 * player of this stand-in it plays through AbsMediaPlayer's android.media.MediaPlayer; the screens
 * tell the players apart by their class names.
 */
package org.stagex.danmaku.player;

public class VlcMediaPlayerv6 extends AbsMediaPlayer {
}
