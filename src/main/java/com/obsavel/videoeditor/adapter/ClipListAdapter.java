/*
 * Turns a project's clip list into center-cropped ImageViews for a horizontal list. Thumbnails
 * come from ClipThumbnails, which decodes them off the main thread and fills the views later.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obsavel.videoeditor.media.ClipThumbnails;
import com.obsavel.videoeditor.tool.HorizontalListView;

import org.xvideo.videoeditor.database.MediaClip;

import java.util.ArrayList;

/**
 * The thumbnails of a project's clips for a HorizontalListView; it shows the very list given to
 * setClipList.
 */
public class ClipListAdapter extends BaseAdapter {
	private final Context context;
	private final int size;
	private ArrayList<MediaClip> clips;

	/**
	 * size is a thumbnail's width in px; 0 leaves it to the list, which makes it as wide as the
	 * list is tall.
	 */
	public ClipListAdapter(Context context, int size, HorizontalListView listView) {
		this.context = context;
		this.size = size;
	}

	/**
	 * The list is kept, not copied; after changing it in place, call this again so the view
	 * redraws.
	 */
	public void setClipList(ArrayList<MediaClip> clips) {
		this.clips = clips;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// There are zero rows until setClipList gives a list.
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
		ImageView view = convertView instanceof ImageView ? (ImageView) convertView
				: new ImageView(context);
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		view.setPadding(2, 2, 2, 2);
		// Layout params and padding are set on every call because recycled views pass through here
		// too. Each cell is size wide, fills the list's height and has a 2 px border.
		view.setLayoutParams(new ViewGroup.LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT));
		ClipThumbnails.show(view, clips.get(position).path);
		return view;
	}
}
