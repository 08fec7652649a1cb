/*
 * Shows the guide layout and closes the screen when its start button is tapped; nothing here
 * records that the guide was shown.
 */
package com.obsavel.videoeditor.activity;

import android.os.Bundle;
import android.view.View;

import com.video.music.show.R;

/**
 * The guide shown on the first run: a tip and a button that closes it.
 */
public class FuncGuideActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_func_guide);
		findViewById(R.id.bt_func_guide_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
