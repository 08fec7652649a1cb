package hl.productor.player;

/**
 * Stand-in for the native renderer's player: the renderer is not rebuilt, so no render thread
 * runs.
 */
public class EditorPlayer {
	/** Stops the render thread before the app exits. */
	public static void exitRender() {
	}
}
