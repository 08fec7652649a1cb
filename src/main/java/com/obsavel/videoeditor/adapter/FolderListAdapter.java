/*
 * Backs the clip chooser's folder list, each row inflated from clip_folder_item and filled from
 * the ClipFolder at its position. The adapter keeps the caller's list itself, so getData returns
 * that same list. Thumbnails load through ClipThumbnails.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsavel.videoeditor.media.ClipThumbnails;
import com.obsavel.videoeditor.tool.ClipFolder;
import com.video.music.show.R;

import java.util.List;

/**
 * Rows of the clip chooser's folder list: the first clip's thumbnail, the folder's name and its
 * clip count. An ad entry (folderType -1) shows as a plain "Ad" row.
 */
public class FolderListAdapter extends BaseAdapter {
	private final Context context;
	private List<ClipFolder> data;

	public FolderListAdapter(Context context) {
		this.context = context;
	}

	/** Shows this very list. */
	public void setData(List<ClipFolder> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	public List<ClipFolder> getData() {
		return data;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.clip_folder_item, parent, false);
		}
		ClipFolder folder = data.get(position);
		ImageView thumb = (ImageView) convertView.findViewById(R.id.iv_folder_thumb);
		TextView name = (TextView) convertView.findViewById(R.id.tv_folder_name);
		TextView count = (TextView) convertView.findViewById(R.id.tv_folder_count);
		// A folder without a clip list also shows as an ad row. show with a null path puts up the
		// placeholder and clears the view's tag, so a decode still pending for the recycled row
		// cannot put its image back.
		if (folder.folderType == -1 || folder.clips == null) {
			name.setText(R.string.clip_folder_ad);
			count.setText("");
			ClipThumbnails.show(thumb, null);
		} else {
			name.setText(folder.name);
			count.setText(context.getString(R.string.clip_folder_count, folder.clips.size()));
			// An empty folder gets the placeholder; otherwise the first clip in the list's current
			// order gives the thumbnail.
			ClipThumbnails.show(thumb, folder.clips.isEmpty() ? null : folder.clips.get(0).path);
		}
		return convertView;
	}

	/** Frees the thumbnails once the list is gone. */
	public void release() {
		ClipThumbnails.release();
	}
}
