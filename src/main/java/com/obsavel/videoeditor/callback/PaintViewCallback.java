/*
 * Two callbacks, with no arguments, that a paint canvas calls on its listener.
 */
package com.obsavel.videoeditor.callback;

/**
 * What the paint pad's canvas reports: a finger comes down, a stroke is finished.
 */
public interface PaintViewCallback {
	void onPathDrawn();

	void onTouchDown();
}
