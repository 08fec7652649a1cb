/*
 * Plain record for one share row. iconRes starts at -1, so the Drawable is used unless a resource
 * is set.
 */
package com.obsavel.videoeditor.tool;

import android.graphics.drawable.Drawable;

/**
 * A row of the share dialog: an app's icon (a resource, or -1 with a drawable) and its name.
 */
public class ShareTargetItem {
	public int iconRes = -1;
	public Drawable icon;
	public CharSequence label;
}
