/*
 * Draws a three-quarter arc inset 4 px and moves its start angle 10 degrees every 50 ms. One turn
 * takes 36 frames, about 1.8 s.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A turning arc that shows that something is loading.
 */
public class ProgressWheel extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private int angle;

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		paint.setColor(0xFF1565C0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		bounds.set(4, 4, getWidth() - 4, getHeight() - 4);
		canvas.drawArc(bounds, angle, 270, false, paint);
		angle = (angle + 10) % 360;
		// Each draw schedules the next, so the wheel keeps turning for as long as it is drawn.
		postInvalidateDelayed(50);
	}
}
