/*
 * Feeds a list view with rows inflated from item_changelog, reading each AppInfo from the list
 * given at construction. That list is kept, not copied, so changes to it show after
 * notifyDataSetChanged.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.video.music.show.R;

import org.xvideo.videoeditor.database.AppInfo;

import java.util.ArrayList;

/**
 * The changelog list: one row per entry's text. An entry with appID -1 starts a section, and
 * its row shows the section title (ImageUrl) above the text.
 */
public class ChangelogAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<AppInfo> entries;

    public ChangelogAdapter(Context context, ArrayList<AppInfo> entries) {
        this.context = context;
        this.entries = entries;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.item_changelog, parent, false);
        }
        AppInfo entry = entries.get(position);
        TextView header = (TextView) row.findViewById(R.id.tv_changelog_header);
        // Recycled rows may come from a section row, so the header is hidden on every other row.
        // Example: entries {appID -1, ImageUrl "Editing"} and {appID 3} give a visible "Editing"
        // header, then a row without one.
        if (entry.appID == -1) {
            header.setText(entry.ImageUrl);
            header.setVisibility(View.VISIBLE);
        } else {
            header.setVisibility(View.GONE);
        }
        ((TextView) row.findViewById(R.id.tv_changelog_info)).setText(entry.info);
        return row;
    }
}
