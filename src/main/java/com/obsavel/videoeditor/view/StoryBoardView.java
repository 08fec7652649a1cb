/*
 * Wraps a GridView that ClipAdapter fills from the list given to setData. A long press records
 * dragFrom and dims that cell; the grid's touch listener waits for the finger to lift, moves the
 * clip to the cell under it and clears dragFrom. Each cell's Delete control removes its own clip
 * from the list. After either edit the adapter redraws and the matching listener, if set, is told.
 * MediaClip.index is not renumbered here.
 */
package com.obsavel.videoeditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obsavel.videoeditor.media.ClipThumbnails;
import com.video.music.show.R;

import org.xvideo.videoeditor.database.MediaClip;

import java.util.ArrayList;

/**
 * The strip of the clips chosen so far. Each clip has a Delete control; a long press picks a clip
 * up and releasing the finger over another clip moves it there. Both edit the list given to
 * setData in place, then tell the listener.
 */
public class StoryBoardView extends LinearLayout {
	public interface OnClipDeleteListener {
		void onClipDeleted(MediaClip clip);
	}

	public interface OnClipMoveListener {
		void onClipMove(int from, int to);
	}

	private final GridView grid;
	private final ClipAdapter adapter = new ClipAdapter();
	private ArrayList<MediaClip> clips;
	private OnClipDeleteListener deleteListener;
	private OnClipMoveListener moveListener;
	/** Position of the clip picked up, or -1. */
	private int dragFrom = -1;

	public StoryBoardView(Context context) {
		this(context, null);
	}

	public StoryBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.storyboard_view, this, true);
		grid = (GridView) findViewById(R.id.storyboard_grid);
		grid.setAdapter(adapter);
		grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning true consumes the long press, so no item click follows it.
				dragFrom = position;
				view.setAlpha(0.5f);
				return true;
			}
		});
		grid.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getActionMasked();
				// CANCEL ends a drag without moving anything. The grid still receives every event,
				// because this listener returns false.
				if (dragFrom >= 0 && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
					int to = grid.pointToPosition((int) event.getX(), (int) event.getY());
					int from = dragFrom;
					dragFrom = -1;
					// Example: with clips A B C D, dragging A onto C's cell (from 0, to 2) removes
					// A to give B C D, then inserts it at 2 to give B C A D.
					if (action == MotionEvent.ACTION_UP && to != AdapterView.INVALID_POSITION && to != from) {
						clips.add(to, clips.remove(from));
						if (moveListener != null) {
							moveListener.onClipMove(from, to);
						}
					}
					// Redrawing also clears the dimming, because getView resets alpha on every
					// cell.
					adapter.notifyDataSetChanged();
				}
				return false;
			}
		});
	}

	/** Shows this very list; deletes and moves edit it. */
	public void setData(ArrayList<MediaClip> clips) {
		this.clips = clips;
		adapter.notifyDataSetChanged();
	}

	public GridView getSortClipGridView() {
		return grid;
	}

	public void setOnDeleteClipListener(OnClipDeleteListener listener) {
		deleteListener = listener;
	}

	public void setMoveListener(OnClipMoveListener listener) {
		moveListener = listener;
	}

	private class ClipAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return clips == null ? 0 : clips.size();
		}

		@Override
		public Object getItem(int position) {
			return clips.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext())
						.inflate(R.layout.storyboard_clip_item, parent, false);
			}
			// Cells are recycled, so alpha is reset here; otherwise a dimmed cell could come back
			// at another position.
			convertView.setAlpha(1f);
			final MediaClip clip = clips.get(position);
			ClipThumbnails.show((ImageView) convertView.findViewById(R.id.storyboard_clip_thumb), clip.path);
			// A new listener on each bind ties the button to the clip now shown. remove returns
			// false when that clip is already gone, so a second tap does nothing.
			convertView.findViewById(R.id.storyboard_clip_delete).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (clips.remove(clip)) {
						notifyDataSetChanged();
						if (deleteListener != null) {
							deleteListener.onClipDeleted(clip);
						}
					}
				}
			});
			return convertView;
		}
	}
}
