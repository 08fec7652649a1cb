/*
 * Starts MainActivity and finishes at once, so going back from the home screen does not return
 * here.
 */
package com.obsavel.videoeditor.activity;

import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher entry: opens the home screen and closes.
 */
public class SplashActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
