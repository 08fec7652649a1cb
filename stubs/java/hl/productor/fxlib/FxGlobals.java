package hl.productor.fxlib;

/**
 * Stand-in for the native renderer's global state (the renderer itself is not rebuilt): the flag
 * that the screen in front of an export has stopped.
 */
public class FxGlobals {
	/** The screen that started a background export is stopped (in the background). */
	public static boolean activityStopped = false;
}
