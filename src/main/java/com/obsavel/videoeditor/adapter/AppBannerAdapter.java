/*
 * Backs a list view of promoted apps: the list view reads rows through getCount, getItem and
 * getView. Each row is a plain TextView showing the app's name, and a recycled view is reused only
 * when it already is a TextView.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsavel.videoeditor.bean.AdAppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The promoted apps of the share screen's banner, one name each.
 */
public class AppBannerAdapter extends BaseAdapter {
	private final Context context;
	private final List<AdAppInfo> apps = new ArrayList<AdAppInfo>();

	public AppBannerAdapter(Context context) {
		this.context = context;
	}

	/** Shows these apps; notify redraws the list. */
	public void setData(List<AdAppInfo> list, boolean notify) {
		// The caller's items are copied into the adapter's own list, so later changes to the
		// caller's list stay unseen until setData runs again. With notify false, the view redraws
		// only on the next notifyDataSetChanged.
		apps.clear();
		apps.addAll(list);
		if (notify) {
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public AdAppInfo getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		view.setText(apps.get(position).getName());
		return view;
	}
}
