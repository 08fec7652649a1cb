/*
 * Hands the rows to the adapter and shows a ListView over it. A tap dismisses the dialog first,
 * then asks the adapter to share that position.
 */
package com.obsavel.videoeditor.tool;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obsavel.videoeditor.activity.ShareActivity;

import java.util.ArrayList;

/**
 * The "more" share dialog: the apps that take a video; a tap shares to that app and closes it.
 */
public class ShareTargetDialog extends Dialog {
	public ShareTargetDialog(ShareActivity activity, ArrayList<ShareTargetItem> items,
			final ShareTargetAdapter adapter) {
		super(activity);
		// Replaces the adapter's rows before the adapter is attached, so the list reads these
		// items.
		adapter.items = items;
		ListView list = new ListView(activity);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				adapter.share(position);
			}
		});
		setContentView(list);
	}
}
