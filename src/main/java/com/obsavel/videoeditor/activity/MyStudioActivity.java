package com.obsavel.videoeditor.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.video.music.show.R;

/**
 * The studio, the user's drafts and videos: a plain screen here.
 */
public class MyStudioActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView view = new TextView(this);
		view.setText(R.string.my_studio_screen_title);
		setContentView(view);
	}
}
