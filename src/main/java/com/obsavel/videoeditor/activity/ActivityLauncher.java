package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts the app's screens.
 */
public class ActivityLauncher {
	/** Starts the screen with the given extras (may be null). */
	public static void launch(Context context, Class<?> screen, Bundle extras) {
		Intent intent = new Intent(context, screen);
		if (extras != null) {
			intent.putExtras(extras);
		}
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void start(Context context, Class<?> screen) {
		launch(context, screen, null);
	}

	public static void openSettings(Context context) {
		launch(context, SettingActivity.class, null);
	}
}
