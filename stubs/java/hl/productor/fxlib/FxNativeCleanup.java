package hl.productor.fxlib;

/**
 * Stand-in for the native renderer's cleanup: the renderer is not rebuilt, so it holds no native
 * memory to free. It also reports the video decoder's position, which the player stand-in keeps.
 */
public class FxNativeCleanup {
	private static int playingTime;

	/** Where the video decoder is in its file, ms. */
	public static int getCurPlayingTime() {
		return playingTime;
	}

	/** The player moves the decoder. */
	public static void setCurPlayingTime(int msec) {
		playingTime = msec;
	}

	/** Frees the renderer's native buffers. */
	public static void release() {
	}
}
