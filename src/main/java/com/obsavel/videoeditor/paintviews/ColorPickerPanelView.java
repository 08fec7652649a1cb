/*
 * Draws a single colour as the view's background; each setColor replaces it, and nothing else is
 * drawn.
 */
package com.obsavel.videoeditor.paintviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A swatch that shows one colour.
 */
public class ColorPickerPanelView extends View {
	public ColorPickerPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColor(int color) {
		setBackgroundColor(color);
	}
}
