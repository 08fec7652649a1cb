/*
 * Turns a SeekBar position into a colour by blending neighbouring entries of COLORS, and forwards
 * the bar's callbacks to a ColorSeekBarListener. The constructor sets the range to 231 times the
 * six gaps, 1386, paints the bar with the same colours as a gradient, and installs an internal
 * listener that converts each progress value into a colour.
 */
package com.obsavel.videoeditor.paintviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A slider along a colour bar: white, red, yellow, green, cyan, blue, black, STEPS positions
 * apart. The listener gets the colour at the slider's position; getProgress is the position.
 */
public class ColorPickerSeekBar extends SeekBar {
	public interface ColorSeekBarListener {
		void onColorChanged(SeekBar seekBar, int color, boolean fromUser);

		void onStartTrackingTouch(SeekBar seekBar);

		void onStopTrackingTouch(SeekBar seekBar);
	}

	private static final int[] COLORS = {Color.WHITE, Color.RED, Color.YELLOW, Color.GREEN,
			Color.CYAN, Color.BLUE, Color.BLACK};
	private static final int STEPS = 231;
	private ColorSeekBarListener listener;

	public ColorPickerSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMax(STEPS * (COLORS.length - 1));
		setProgressDrawable(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, COLORS));
		// This internal listener is the only route to the ColorSeekBarListener; a later
		// setOnSeekBarChangeListener call would replace it and stop the colour reports.
		super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (listener != null) {
					listener.onColorChanged(seekBar, colorAt(progress), fromUser);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				if (listener != null) {
					listener.onStartTrackingTouch(seekBar);
				}
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (listener != null) {
					listener.onStopTrackingTouch(seekBar);
				}
			}
		});
	}

	public void setOnColorSeekbarChangeListener(ColorSeekBarListener listener) {
		this.listener = listener;
	}

	/** Reports the colour also when the position stays, so that a restored position sets it. */
	@Override
	public synchronized void setProgress(int progress) {
		// The comparison must be taken before super.setProgress moves the bar, because afterwards
		// the two values would always be equal.
		boolean same = progress == getProgress();
		super.setProgress(progress);
		if (same && listener != null) {
			listener.onColorChanged(this, colorAt(getProgress()), false);
		}
	}

	private static int colorAt(int position) {
		// Example: position 346 gives i = 1 and f = 115/231, about 0.498, between red and yellow,
		// so the result is rgb(255, 127, 0). Clamping i to 5 lets position 1386 give f = 1, pure
		// black, instead of reading past the array.
		int i = Math.min(position / STEPS, COLORS.length - 2);
		float f = (position - i * STEPS) / (float) STEPS;
		int from = COLORS[i];
		int to = COLORS[i + 1];
		return Color.rgb(mix(Color.red(from), Color.red(to), f),
				mix(Color.green(from), Color.green(to), f), mix(Color.blue(from), Color.blue(to), f));
	}

	private static int mix(int from, int to, float f) {
		// Rounds the linear blend of one channel, which stays within 0 to 255 while f is between 0
		// and 1.
		return Math.round(from + (to - from) * f);
	}
}
