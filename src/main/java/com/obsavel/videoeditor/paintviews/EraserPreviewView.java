/*
 * Reuses the pen preview but always forces the eraser style, so the sample is an outlined circle
 * of the given size and colour.
 */
package com.obsavel.videoeditor.paintviews;

import android.content.Context;

/**
 * A sample of the eraser: its outline at its size, whatever painter type is given.
 */
public class EraserPreviewView extends PenPreviewView {
	public EraserPreviewView(Context context) {
		super(context);
	}

	@Override
	public void setPreview(int size, int color, int painterType) {
		super.setPreview(size, color, PaintView.ERASER);
	}
}
