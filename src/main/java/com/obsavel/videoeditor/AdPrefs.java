/*
 * Reads and writes a few flags in the private "ad_prefs" preferences file, kept apart from the
 * default preferences. Each setter uses apply, so the next read sees the value at once while the
 * disk write happens in the background. The one-time flags read true until a caller stores false.
 */
package com.obsavel.videoeditor;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One-time flags of the home screen and the ad choices, kept in their own preferences file.
 */
public class AdPrefs {
	private static final String FILE = "ad_prefs";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	/** The first-run guide has not been shown yet. */
	public static boolean isFirstGuide(Context context) {
		return prefs(context).getBoolean("first_guide", true);
	}

	public static void setFirstGuide(Context context, boolean first) {
		prefs(context).edit().putBoolean("first_guide", first).apply();
	}

	/** The home-screen shortcut has not been made yet. */
	public static boolean isFirstShortcut(Context context) {
		return prefs(context).getBoolean("first_shortcut", true);
	}

	public static void setFirstShortcut(Context context, boolean first) {
		prefs(context).edit().putBoolean("first_shortcut", first).apply();
	}

	/** The md5 of the bundled decoder library when it was last checked; "" before that. */
	public static String getSoMd5(Context context) {
		return prefs(context).getString("so_md5", "");
	}

	/** A null md5 clears the stored one. */
	public static void setSoMd5(Context context, String md5) {
		// Storing "" instead of null keeps the getter's default type, so a read never returns
		// null.
		prefs(context).edit().putString("so_md5", md5 == null ? "" : md5).apply();
	}

	public static boolean isFacebookAdBlocked(Context context) {
		// Reads false until a caller sets it.
		return prefs(context).getBoolean("facebook_ad_blocked", false);
	}

	public static void setFacebookAdBlocked(Context context, boolean blocked) {
		prefs(context).edit().putBoolean("facebook_ad_blocked", blocked).apply();
	}
}
