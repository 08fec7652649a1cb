/*
 * Lays out every adapter item side by side in a single pass of onLayout, scrolls the row with its
 * own touch handling, and turns taps into item clicks or clip deletions. Adapter changes and each
 * deletion go through the observer, which asks for a fresh layout. Layout then rebuilds all
 * children from the adapter and clamps the scroll. Deleting needs both setDelete(true) and a
 * MediaDatabase from setMediaDB. It removes the database clip at the tapped item's index.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.video.music.show.R;

import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

/**
 * A one-row list that scrolls sideways; an item is as wide as its layout width, or as tall as
 * the list. A tap on an item clicks it. With delete marks on, each item has a mark at its top
 * right: a tap on it removes that clip from the project given to setMediaDB, then tells the
 * delete listener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	public interface DeleteListener {
		void onDelete(int index, String path);

		void onDeleteFinished();
	}

	/**
	 * Drawn on each item while delete marks are on, placed by markBounds.
	 */
	private final Drawable deleteMark;
	/**
	 * How far a finger must move before a touch counts as a drag rather than a tap.
	 */
	private final int touchSlop;
	private ListAdapter adapter;
	private MediaDatabase mediaDB;
	private boolean delete;
	private DeleteListener deleteListener;
	/**
	 * Total width of the laid-out items plus horizontal padding, set in onLayout. It bounds the
	 * scrolling.
	 */
	private int rowWidth;
	private float downX;
	private float lastX;
	private boolean dragging;
	/**
	 * Any adapter change triggers a new layout, which rebuilds all items.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		deleteMark = context.getResources().getDrawable(R.drawable.paintpad_clip_delete);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// Lays out again at once, so the new adapter's items (or none) show.
		observer.onChanged();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	public void setMediaDB(MediaDatabase mediaDB) {
		this.mediaDB = mediaDB;
	}

	public void setDelete(boolean delete) {
		this.delete = delete;
		invalidate();
	}

	public void setDeleteListener(DeleteListener listener) {
		deleteListener = listener;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Every layout discards the children and asks the adapter again with no recycled view, so
		// item views are rebuilt from scratch each time.
		removeAllViewsInLayout();
		int height = bottom - top - getPaddingTop() - getPaddingBottom();
		int x = getPaddingLeft();
		// The adapter check sits in the loop condition, so with no adapter the row is empty and
		// rowWidth is only the padding.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View child = adapter.getView(i, null, this);
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = generateDefaultLayoutParams();
			}
			addViewInLayout(child, -1, params, true);
			// Width comes from the item's own layout width when it is positive. MATCH_PARENT,
			// WRAP_CONTENT (both negative) or 0 give a square item. Example: in a list 90 px high
			// with left padding 8, three such items span x 8 to 278.
			int width = params.width > 0 ? params.width : height;
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			child.layout(x, getPaddingTop(), x + width, getPaddingTop() + height);
			x += width;
		}
		rowWidth = x + getPaddingRight();
		// Keeps the scroll valid after the row shrinks, for example after a deletion. A 500 px row
		// in a 400 px view allows 100, so a scroll of 150 drops to 100.
		scrollTo(Math.min(getScrollX(), maxScroll()), 0);
	}

	/**
	 * Farthest scroll position. It is 0 when the row fits in the view.
	 */
	private int maxScroll() {
		return Math.max(0, rowWidth - getWidth());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Once a move strays more than the touch slop from the down point, the gesture stays a
			// drag until the next down. A tap is therefore only an up with no such move.
			dragging |= Math.abs(x - downX) > touchSlop;
			if (dragging) {
				// Scrolls by the finger's movement since the previous event, clamped to
				// 0..maxScroll. lastX is set at the end of every event.
				int scroll = getScrollX() + Math.round(lastX - x);
				scrollTo(Math.max(0, Math.min(scroll, maxScroll())), 0);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!dragging) {
				// Adds the scroll to turn view x into row x, because children are laid out at row
				// positions. y is not shifted, since the row never scrolls vertically.
				tap(Math.round(x) + getScrollX(), Math.round(event.getY()));
			}
			break;
		default:
			break;
		}
		// Recorded for every action, including down, so the first move is measured from the down
		// point.
		lastX = x;
		// Consumes all events, so the moves and the up of a gesture keep coming here.
		return true;
	}

	private void tap(int x, int y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child i is adapter position i, because layout adds the children in adapter order.
			if (x >= child.getLeft() && x < child.getRight()) {
				if (delete && mediaDB != null && markBounds(child).contains(x, y)) {
					deleteClip(i);
				} else {
					performItemClick(child, i, adapter.getItemId(i));
				}
				return;
			}
		}
	}

	private void deleteClip(int index) {
		// The clip is removed and the indexes are updated before the listener hears of the
		// deletion.
		MediaClip clip = mediaDB.getClipArray().remove(index);
		mediaDB.updateIndex();
		if (deleteListener != null) {
			deleteListener.onDelete(index, clip.path);
		}
		// The relayout rebuilds the row from the adapter. onDeleteFinished is called only after
		// that.
		observer.onChanged();
		if (deleteListener != null) {
			deleteListener.onDeleteFinished();
		}
	}

	/** The delete mark: the top right third of the item. */
	private static Rect markBounds(View child) {
		// Example: an item 90 px high that ends at x 300 gets a mark from x 270 to 300, reaching
		// 30 px down from its top. The same rect is used for drawing and for hit-testing.
		int side = child.getHeight() / 3;
		return new Rect(child.getRight() - side, child.getTop(), child.getRight(),
				child.getTop() + side);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Marks are drawn after the children, so they sit on top. With delete off the loop does
		// nothing.
		for (int i = 0; delete && i < getChildCount(); i++) {
			deleteMark.setBounds(markBounds(getChildAt(i)));
			deleteMark.draw(canvas);
		}
	}
}
