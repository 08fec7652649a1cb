/*
 * Adds only the two-argument constructor that layout inflation calls. All drawing and progress
 * handling come from the library class.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The daimajia NumberProgressBar (a bar with its percentage, max 100) under the name the
 * screens' layouts and casts use.
 */
public class NumberProgressBar extends com.daimajia.numberprogressbar.NumberProgressBar {
	public NumberProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
