/*
 * Backs a folder's clip grid with cells inflated from clip_grid_item. It starts from the folder's
 * own clip list and switches to whatever setData gives. A cell's thumbnail comes from
 * ClipThumbnails and its mark from the clip's selectCount.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obsavel.videoeditor.media.ClipThumbnails;
import com.obsavel.videoeditor.tool.ClipFolder;
import com.obsavel.videoeditor.tool.ClipItem;
import com.video.music.show.R;

import java.util.List;

/**
 * Cells of one folder's clip grid: the clip's thumbnail, marked while the clip is chosen.
 */
public class FolderClipAdapter extends BaseAdapter {
	private final Context context;
	private List<ClipItem> data;

	public FolderClipAdapter(Context context, ClipFolder folder) {
		this.context = context;
		this.data = folder.clips;
	}

	public void setData(List<ClipItem> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	/** The clip at position, or null past the end. */
	public ClipItem getClip(int position) {
		// Example: with 3 clips, getClip(3) and getClip(-1) give null instead of throwing; getItem
		// goes through here too.
		return position >= 0 && position < getCount() ? data.get(position) : null;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return getClip(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.clip_grid_item, parent, false);
		}
		ClipItem clip = data.get(position);
		ClipThumbnails.show((ImageView) convertView.findViewById(R.id.iv_clip_thumb), clip.path);
		// The mark is set either way, so a recycled cell never keeps the previous clip's mark.
		convertView.findViewById(R.id.iv_clip_selected)
				.setVisibility(clip.selectCount > 0 ? View.VISIBLE : View.GONE);
		return convertView;
	}

	/** Frees the thumbnails once the grid is gone. */
	public void release() {
		// ClipThumbnails is static, so this empties the cache and stops decodes for every list
		// that uses it, not only this grid.
		ClipThumbnails.release();
	}
}
