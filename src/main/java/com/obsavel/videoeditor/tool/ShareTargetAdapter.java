/*
 * Adapter for the share dialog. Its rows come from items, which ShareTargetDialog sets before the
 * list is shown. share(position) looks up the same position in infos and hands it to the
 * ShareActivity, so items and infos must hold the same apps in the same order.
 */
package com.obsavel.videoeditor.tool;

import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsavel.videoeditor.activity.ShareActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps of the share dialog: each row shows its ShareTargetItem, and a tap on row n shares to
 * the app of infos[n].
 */
public class ShareTargetAdapter extends BaseAdapter {
	private final ShareActivity activity;
	private final List<ResolveInfo> infos;
	/** The rows, in the order of infos; ShareTargetDialog sets them. */
	List<ShareTargetItem> items = new ArrayList<ShareTargetItem>();

	public ShareTargetAdapter(ShareActivity activity, List<ResolveInfo> infos) {
		this.activity = activity;
		this.infos = infos;
	}

	/** Shares to the app of this row. */
	public void share(int position) {
		activity.shareToResolvedApp(infos.get(position));
	}

	@Override
	public int getCount() {
		// The count follows items, not infos.
		return items.size();
	}

	@Override
	public ShareTargetItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled TextView when one is given. Text, padding and icons are set every
		// time, so a reused row keeps nothing from its previous use.
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
		ShareTargetItem item = items.get(position);
		view.setText(item.label);
		// The paddings are raw pixels, not dp.
		view.setPadding(16, 16, 16, 16);
		view.setCompoundDrawablePadding(16);
		// -1 means no resource icon, so the row shows the Drawable instead. A null Drawable gives
		// a row with no icon.
		if (item.iconRes != -1) {
			view.setCompoundDrawablesWithIntrinsicBounds(item.iconRes, 0, 0, 0);
		} else {
			view.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
		}
		return view;
	}
}
