/*
 * Draws a circle of the chosen size centred in the view, filled for the pen and outlined for the
 * eraser, and sizes the view to fit it.
 */
package com.obsavel.videoeditor.paintviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * A sample of the pen: a dot as wide as the pen, or its outline for painter type 2 (the eraser).
 */
public class PenPreviewView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int size;

	public PenPreviewView(Context context) {
		super(context);
		paint.setStrokeWidth(2);
	}

	/** Shows a pen of this size (px) and colour. */
	public void setPreview(int size, int color, int painterType) {
		this.size = size;
		paint.setColor(color);
		paint.setStyle(painterType == PaintView.ERASER ? Paint.Style.STROKE : Paint.Style.FILL);
		// The measured size depends on size, so a new layout is requested as well as a redraw.
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The four extra pixels leave room on each side for the 2 px outline; size 12 measures 16.
		int side = size + 4;
		setMeasuredDimension(resolveSize(side, widthMeasureSpec), resolveSize(side, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, size / 2f, paint);
	}
}
