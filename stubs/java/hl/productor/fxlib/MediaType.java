package hl.productor.fxlib;

/**
 * Stand-in for the native renderer's clip type (the renderer itself is not rebuilt): a clip is a
 * video or an image.
 */
public enum MediaType {
	Video, Image
}
