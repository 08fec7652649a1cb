/*
 * Fills the shared text page layout with the terms and privacy string, the same layout the help
 * screen uses for its own text.
 */
package com.obsavel.videoeditor.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.video.music.show.R;

/**
 * The terms and privacy screen opened from settings.
 */
public class SettingTermsPrivacyActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text_page);
		((TextView) findViewById(R.id.tv_page_text)).setText(R.string.setting_terms_privacy_content);
	}
}
