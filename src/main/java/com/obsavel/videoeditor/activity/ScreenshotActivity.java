/*
 * Shows the screenshot title with the paths of the "playlist" extra, one per line. A missing
 * playlist leaves the title with only a line break after it.
 */
package com.obsavel.videoeditor.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.video.music.show.R;

import java.util.ArrayList;

/**
 * The screenshot tool: a plain screen that shows the video it was opened with.
 */
public class ScreenshotActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayList<String> playlist = getIntent().getStringArrayListExtra("playlist");
		TextView view = new TextView(this);
		view.setText(getString(R.string.screenshot_screen_title) + "\n"
				+ (playlist == null ? "" : TextUtils.join("\n", playlist)));
		setContentView(view);
	}
}
