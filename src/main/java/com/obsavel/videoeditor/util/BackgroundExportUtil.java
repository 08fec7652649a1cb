/*
 * Asks PowerManager whether the app is exempt from battery optimization. When it is not, it can
 * open the system details page of a given package so the user can change that.
 */
package com.obsavel.videoeditor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;

/**
 * Whether the system lets the app export in the background: an app under battery optimization
 * may be stopped there. The system's page of the app, where it is allowed, can be opened.
 */
public class BackgroundExportUtil {
	public static boolean canExportInBackground(Activity activity) {
		PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
		return pm.isIgnoringBatteryOptimizations(activity.getPackageName());
	}

	public static void openBackgroundSettings(Activity activity, String packageName) {
		// The package is passed in, so any app's details page can be opened, not only this one's.
		activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.parse("package:" + packageName)));
	}
}
