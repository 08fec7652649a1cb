/*
 * A fixed-size drawing canvas that records finger strokes as Path and Paint pairs and draws them
 * into an offscreen bitmap. The history list plus a count of shown strokes supports undo, which
 * rebuilds the bitmap from the foreground picture and the first shown strokes, and redo, which
 * draws the next stroke on top. Drawing stacks the background colour, the background picture and
 * the layer, and composites the stroke in progress separately so that an eraser stroke previews
 * correctly.
 */
package com.obsavel.videoeditor.paintviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.obsavel.videoeditor.callback.PaintViewCallback;
import com.obsavel.videoeditor.paintutil.PaintConstants;

import java.util.ArrayList;

/**
 * The paint pad's canvas: a background colour, a background picture over it, and a layer of
 * strokes over both. The layer starts from the foreground picture; the pen (painter type 1)
 * draws on it and the eraser (type 2) clears it down to the background. Strokes can be undone
 * and redone until the history is reset. Pictures given to it are copied.
 */
public class PaintView extends View {
	static final int ERASER = 2;

	/**
	 * The canvas size is fixed at construction; the layer, snapshots and scaled pictures all use
	 * it, whatever size the view is later laid out at.
	 */
	private final int width;
	private final int height;
	private final Rect bounds;
	/** The foreground picture with the shown strokes over it. */
	private final Bitmap layer;
	private final Canvas layerCanvas;
	private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private Bitmap foreground;
	private Bitmap background;
	private int backgroundColor = Color.WHITE;
	private int penColor = PaintConstants.DEFAULT_COLOR;
	private int penSize = 12;
	private int eraserSize = 40;
	private int painterType = 1;
	/** Strokes in drawing order; the first {@code shown} are on the layer, the rest undone. */
	private final ArrayList<Stroke> strokes = new ArrayList<Stroke>();
	private int shown;
	private Stroke current;
	private float lastX;
	private float lastY;
	private PaintViewCallback callback;

	private static class Stroke {
		final Path path = new Path();
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
	}

	public PaintView(Context context, int width, int height) {
		super(context);
		this.width = width;
		this.height = height;
		bounds = new Rect(0, 0, width, height);
		layer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		layerCanvas = new Canvas(layer);
	}

	public void setCallBack(PaintViewCallback callback) {
		this.callback = callback;
	}

	public void setBackGroundColor(int color) {
		backgroundColor = color;
		invalidate();
	}

	public int getBackGroundColor() {
		return backgroundColor;
	}

	/** Shows a copy of the bitmap, scaled to the canvas, as the background picture. */
	public void setBackgroundBitmap(Bitmap bitmap) {
		background = bitmap == null ? null : fit(bitmap);
		invalidate();
	}

	/** Puts a copy of the bitmap, scaled to the canvas, under the strokes. */
	public void setForeBitMap(Bitmap bitmap) {
		foreground = bitmap == null ? null : fit(bitmap);
		redrawLayer();
	}

	public void setPenColor(int color) {
		penColor = color;
	}

	public int getPenColor() {
		return penColor;
	}

	public void setPenSize(int size) {
		penSize = size;
	}

	public int getPenSize() {
		return penSize;
	}

	public void setEraserSize(int size) {
		eraserSize = size;
	}

	/** 1 the pen, 2 the eraser. */
	public void setCurrentPainterType(int type) {
		painterType = type;
	}

	public int getCurrentPainter() {
		return painterType;
	}

	public boolean canUndo() {
		return shown > 0;
	}

	public boolean canRedo() {
		return shown < strokes.size();
	}

	public void undo() {
		if (canUndo()) {
			// Undo has to rebuild the layer from scratch, because pixels cleared by an eraser
			// stroke cannot be restored by drawing over them.
			shown--;
			redrawLayer();
		}
	}

	public void redo() {
		if (canRedo()) {
			// Redo only needs to draw the next stroke on the current layer, because the shown
			// strokes are always a prefix of the list in drawing order.
			Stroke stroke = strokes.get(shown++);
			layerCanvas.drawPath(stroke.path, stroke.paint);
			invalidate();
		}
	}

	/** Keeps what is drawn and forgets the strokes that undo and redo would step through. */
	public void resetHistory() {
		if (shown > 0) {
			// Copying the layer into the foreground lets a later undo or setForeBitMap rebuild
			// from what is drawn now; with nothing shown, the layer already equals the foreground.
			foreground = layer.copy(Bitmap.Config.ARGB_8888, false);
		}
		strokes.clear();
		shown = 0;
	}

	/**
	 * Erases the strokes, their history and the foreground picture; the background stays.
	 * redraw repaints the view at once.
	 */
	public void clearAll(boolean redraw) {
		strokes.clear();
		shown = 0;
		foreground = null;
		layer.eraseColor(Color.TRANSPARENT);
		if (redraw) {
			invalidate();
		}
	}

	/** The picture as shown: background colour, background picture, strokes. */
	public Bitmap getSnapShoot() {
		Bitmap shot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		drawPicture(new Canvas(shot));
		return shot;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawPicture(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (callback != null) {
				callback.onTouchDown();
			}
			current = newStroke();
			current.path.moveTo(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			if (current != null) {
				// Each move adds a quadratic curve with the previous point as control and the
				// midpoint to the new point as its end, smoothing the line between touch samples.
				current.path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (current != null) {
				// The last segment reaches the lift point, since the last curve stopped at a
				// midpoint; a tap with no moves still commits a stroke.
				current.path.lineTo(x, y);
				commit();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture drops the stroke without recording it in the history.
			current = null;
			break;
		default:
			break;
		}
		// These are stored after every event, including the down, so the first move curves from
		// the touch-down point.
		lastX = x;
		lastY = y;
		invalidate();
		return true;
	}

	private Stroke newStroke() {
		Stroke stroke = new Stroke();
		stroke.paint.setStyle(Paint.Style.STROKE);
		stroke.paint.setStrokeCap(Paint.Cap.ROUND);
		stroke.paint.setStrokeJoin(Paint.Join.ROUND);
		if (painterType == ERASER) {
			// CLEAR makes covered pixels transparent, so on the layer the eraser reveals the
			// background colour and picture beneath.
			stroke.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			stroke.paint.setStrokeWidth(eraserSize);
		} else {
			stroke.paint.setColor(penColor);
			stroke.paint.setStrokeWidth(penSize);
		}
		return stroke;
	}

	/** The finished stroke goes on the layer and drops the strokes that were undone. */
	private void commit() {
		// Committing after undos discards the undone strokes: with 5 strokes and shown 3, strokes
		// 4 and 5 are dropped, the new one becomes the 4th, and shown becomes 4.
		strokes.subList(shown, strokes.size()).clear();
		strokes.add(current);
		shown++;
		layerCanvas.drawPath(current.path, current.paint);
		current = null;
		if (callback != null) {
			callback.onPathDrawn();
		}
	}

	private void redrawLayer() {
		layer.eraseColor(Color.TRANSPARENT);
		if (foreground != null) {
			// The foreground goes down first so the replayed strokes, eraser ones included, apply
			// over it as they did when first drawn.
			layerCanvas.drawBitmap(foreground, 0, 0, null);
		}
		for (int i = 0; i < shown; i++) {
			layerCanvas.drawPath(strokes.get(i).path, strokes.get(i).paint);
		}
		invalidate();
	}

	/** Draws the picture; a stroke still being drawn goes on the layer's copy in the canvas. */
	private void drawPicture(Canvas canvas) {
		canvas.drawColor(backgroundColor);
		if (background != null) {
			canvas.drawBitmap(background, 0, 0, null);
		}
		// The offscreen layer confines the live stroke: an eraser stroke in progress clears only
		// this copy of the layer, not the background colour and picture already on the canvas, and
		// restoreToCount composites the result back.
		int saved = canvas.saveLayer(0, 0, width, height, null);
		canvas.drawBitmap(layer, 0, 0, null);
		if (current != null) {
			canvas.drawPath(current.path, current.paint);
		}
		canvas.restoreToCount(saved);
	}

	private Bitmap fit(Bitmap bitmap) {
		Bitmap copy = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// A null source rectangle with bounds as destination stretches the whole bitmap to the
		// canvas size, ignoring its aspect ratio.
		new Canvas(copy).drawBitmap(bitmap, null, bounds, bitmapPaint);
		return copy;
	}
}
