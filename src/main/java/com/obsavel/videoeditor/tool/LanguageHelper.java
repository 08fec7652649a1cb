/*
 * Keeps the language mode and a one-shot ad-skip flag in a private preferences file, and applies
 * the mode to the application's Resources. setLanguageMode sets the skip flag in the same edit.
 * shouldSkipAd reads the flag, and setSkipAd clears it. init has to run again after the mode
 * changes for the resources to follow.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The app language the user chose in Settings (0 follow the system, 1 English), applied to the
 * app's resources.
 */
public class LanguageHelper {
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("language", Context.MODE_PRIVATE);
	}

	public static int getLanguageMode(Context context) {
		return prefs(context).getInt("mode", 0);
	}

	/**
	 * Stores the choice. The screens restart to show it, so the next interstitial load is
	 * skipped once.
	 */
	public static void setLanguageMode(Context context, int mode) {
		prefs(context).edit().putInt("mode", mode).putBoolean("skip_ad", true).apply();
	}

	/** Applies the chosen language to the app's resources. */
	@SuppressWarnings("deprecation")
	public static void init(Context context) {
		// Any mode other than 1 uses the system locale. It is read from the system Resources, so
		// an earlier override of the app's own configuration does not feed back into it.
		Locale locale = getLanguageMode(context) == 1 ? Locale.ENGLISH
				: Resources.getSystem().getConfiguration().locale;
		Resources res = context.getApplicationContext().getResources();
		// Copies the current configuration, so only the locale differs when updateConfiguration
		// applies it.
		Configuration config = new Configuration(res.getConfiguration());
		config.setLocale(locale);
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	/** One interstitial load is to be skipped. */
	public static boolean shouldSkipAd(Context context) {
		return prefs(context).getBoolean("skip_ad", false);
	}

	public static void setSkipAd(Context context, boolean skip) {
		prefs(context).edit().putBoolean("skip_ad", skip).apply();
	}

	/** Every channel of this build offers the language choice. */
	public static boolean isLanguageSettingVisible() {
		return true;
	}
}
