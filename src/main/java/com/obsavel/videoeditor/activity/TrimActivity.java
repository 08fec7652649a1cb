package com.obsavel.videoeditor.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.video.music.show.R;

/**
 * The trim tool (also used to compress a video or take its sound as mp3): a plain screen that
 * shows the tool and the video it was opened with.
 */
public class TrimActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView view = new TextView(this);
		view.setText(getString(R.string.trim_screen_title) + " (" + getIntent().getStringExtra("editor_type")
				+ ")\n" + getIntent().getStringExtra("path"));
		setContentView(view);
	}
}
