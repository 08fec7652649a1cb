/*
 * Static helpers that build explicit intents for the app's screens, copying optional extras onto
 * them. NEW_TASK is added when the caller is not an Activity, which startActivity needs outside an
 * activity. The music chooser is started for a result, so it takes an Activity and the caller's
 * request code.
 */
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
		// Without this flag, a start from an application or service context throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void start(Context context, Class<?> screen) {
		launch(context, screen, null);
	}

	/**
	 * Opens the music picker for a file: it answers result 1 with the picked file's path in
	 * "extra_data".
	 */
	public static void startMusicChooser(Activity activity, Bundle extras, int requestCode) {
		Intent intent = new Intent(activity, MusicActivityNew.class);
		intent.putExtra(MusicActivityNew.RETURN_PATH, true);
		// The extras are copied after RETURN_PATH, so a bundle holding the same key overrides it.
		if (extras != null) {
			intent.putExtras(extras);
		}
		activity.startActivityForResult(intent, requestCode);
	}

	public static void openSettings(Context context) {
		launch(context, SettingActivity.class, null);
	}
}
