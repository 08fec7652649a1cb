/*
 * Draws the content description as centred text on top of the normal ImageButton drawing, every
 * time the view draws.
 */
package com.obsavel.videoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageButton;

/**
 * An ImageButton whose placeholder art has no word: it writes its content description over the
 * art, white on a dark shadow, so that it reads on any colour and shows and hides with the button.
 */
public class WordImageButton extends ImageButton {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WordImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		// 12 sp is converted to pixels with the display's metrics, so the text follows the user's
		// font scale.
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
		paint.setShadowLayer(3, 0, 0, Color.BLACK);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getContentDescription() != null) {
			// The baseline is placed so the text's middle sits at half the height. Because ascent
			// is negative, a height of 40 with ascent -10 and descent 3 puts the baseline at (40 +
			// 10 - 3) / 2 = 23.5.
			canvas.drawText(getContentDescription().toString(), getWidth() / 2f,
					(getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
		}
	}
}
