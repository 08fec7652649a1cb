/*
 * Builds a title and, when the intent carries a "path", a share button that opens ShareActivity on
 * that file with tag 1 and exporttype "2". The static instance points at the live screen from
 * onCreate until that screen's own onDestroy.
 */
package com.obsavel.videoeditor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.video.music.show.R;

/**
 * The studio, the user's drafts and videos: a plain screen here. Opened after an export with the
 * file's "path", it shares that file through the share screen.
 */
public class MyStudioActivity extends BaseActivity {
	/** The studio while it lives, else null. */
	public static MyStudioActivity instance;
	/** Its list is to be read again. */
	public static boolean needRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A newer studio takes over the pointer; onDestroy clears it only if it still points here,
		// so an older screen closing later does not wipe it.
		instance = this;
		TextView view = new TextView(this);
		view.setText(R.string.my_studio_screen_title);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(view);
		// Final so the click listener can capture it; with no path, no share button is added.
		final String path = getIntent().getStringExtra("path");
		if (path != null) {
			Button share = new Button(this);
			share.setId(R.id.bt_studio_share);
			share.setText(R.string.share);
			share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyStudioActivity.this, ShareActivity.class);
					intent.putExtra("path", path);
					intent.putExtra("tag", 1);
					intent.putExtra("exporttype", "2");
					startActivity(intent);
				}
			});
			layout.addView(share);
		}
		setContentView(layout);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}
}
