package hl.productor.fxlib;

/**
 * Stand-in for the native renderer's cleanup: the renderer is not rebuilt, so it holds no native
 * memory to free.
 */
public class FxNativeCleanup {
	/** Frees the renderer's native buffers. */
	public static void release() {
	}
}
