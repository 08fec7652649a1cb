/*
 * Wraps the DisplayMetrics taken from the Resources at construction. Width and dp values all come
 * from that one snapshot.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen's size in pixels, and pixels converted to dp.
 */
public class ScreenMetrics {
	private final DisplayMetrics metrics;

	public ScreenMetrics(Context context) {
		metrics = context.getResources().getDisplayMetrics();
	}

	public int getScreenWidth() {
		return metrics.widthPixels;
	}

	/**
	 * Rounds to the nearest dp: 1080 px at density 3.0 gives 360.
	 */
	public int toDp(int px) {
		return (int) (px / metrics.density + 0.5f);
	}
}
