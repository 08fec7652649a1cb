package hl.productor.fxlib;

/**
 * Stand-in for the native renderer's shared GL render thread: the renderer is not rebuilt, so no
 * such thread runs and there is nothing to free.
 */
public class HLRenderThread {
	/** Frees the shared render thread. */
	public static void release() {
	}
}
