/*
 * A horizontal LinearLayout that builds its items from an adapter once per setAdapter call, only
 * ever adding views. An item's click goes through setSelectedIndex, which sets every child's
 * selected state and asks the enclosing scroller to bring the item on screen. The select listener
 * is told afterwards.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * A row of items, one per adapter position, inside a sideways scroller. One item is marked as
 * selected; a tap on an item marks it and tells the select listener.
 */
public class SlidingLayout extends LinearLayout {
	public interface OnSelectListener {
		void onSelect(View view, int position);
	}

	private OnSelectListener selectListener;

	public SlidingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setOnSelectOnclickListener(OnSelectListener listener) {
		selectListener = listener;
	}

	/** Adds one item per adapter position; a tap on it selects it. */
	public void setAdapter(BaseAdapter adapter) {
		for (int i = 0; i < adapter.getCount(); i++) {
			final View item = adapter.getView(i, null, this);
			// Copied into a final local, so each click listener keeps its own position.
			final int position = i;
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The selection is updated before the listener runs, so the listener sees the
					// new state.
					setSelectedIndex(position);
					if (selectListener != null) {
						selectListener.onSelect(item, position);
					}
				}
			});
			addView(item);
		}
	}

	/** Marks the item at index, and only it, and scrolls it into view. */
	public void setSelectedIndex(int index) {
		for (int i = 0; i < getChildCount(); i++) {
			// Every other child is unselected, so exactly one item is marked when index is in
			// range.
			getChildAt(i).setSelected(i == index);
		}
		final View item = getChildAt(index);
		// Posted, so the scroll request runs after any pending layout, when the item has its size.
		// The rect is in the item's own coordinates.
		post(new Runnable() {
			@Override
			public void run() {
				item.requestRectangleOnScreen(new Rect(0, 0, item.getWidth(), item.getHeight()));
			}
		});
	}
}
