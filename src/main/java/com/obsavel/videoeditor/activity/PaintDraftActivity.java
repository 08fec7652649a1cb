/*
 * Loads the draft list once in onCreate from the application's paint draft handler and shows it in
 * a grid. The adapter and the click handler both index into that same list, so a position maps
 * directly to a draft. An empty list shows the empty view instead of the grid.
 */
package com.obsavel.videoeditor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.media.ClipThumbnails;
import com.video.music.show.R;

import org.xvideo.videoeditor.database.PaintDraftEntity;

import java.util.List;

/**
 * The saved paint pad drafts as thumbnails, newest first. Choosing one closes the screen with
 * RESULT_OK and the draft as extra "paintDraft".
 */
public class PaintDraftActivity extends BaseActivity {
	/**
	 * Read once, so drafts saved while the screen is open are not shown.
	 */
	private List<PaintDraftEntity> drafts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paintdraft);
		drafts = VideoEditorApplication.getInstance().getPaintDraftHandler().getPaintDraftList();
		GridView grid = (GridView) findViewById(R.id.gv_paintdraft);
		grid.setEmptyView(findViewById(R.id.tv_paintdraft_empty));
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return drafts.size();
			}

			@Override
			public Object getItem(int position) {
				return drafts.get(position);
			}

			@Override
			public long getItemId(int position) {
				// The position serves as the id, since the list does not change while the grid
				// shows it.
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled view can be cast back because this adapter makes only ImageViews.
				ImageView view = convertView != null ? (ImageView) convertView
						: new ImageView(PaintDraftActivity.this);
				// Every cell, reused ones included, is set to a square of the dimen's size and
				// centre-cropped.
				int side = getResources().getDimensionPixelSize(R.dimen.paintdraft_thumb_size);
				view.setLayoutParams(new AbsListView.LayoutParams(side, side));
				view.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Runs on every bind, so a reused view is handed this position's thumbnail path.
				ClipThumbnails.show(view, drafts.get(position).getThumbnailPath());
				return view;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The entity goes into the result intent as an extra, so PaintDraftEntity must be
				// Parcelable or Serializable.
				setResult(RESULT_OK, new Intent().putExtra("paintDraft", drafts.get(position)));
				finish();
			}
		});
	}
}
