/*
 * Holds the paint pad's colour constants: the pen's starting colour, plus black and gray preview
 * colours for the pen and eraser.
 */
package com.obsavel.videoeditor.paintutil;

import android.graphics.Color;

/**
 * The paint pad's colours.
 */
public class PaintConstants {
	/** The pen's first colour: black, as at the colour bar's default position. */
	public static final int DEFAULT_COLOR = Color.BLACK;
	public static final int PEN_PREVIEW_COLOR = Color.BLACK;
	public static final int ERASER_PREVIEW_COLOR = Color.GRAY;
}
