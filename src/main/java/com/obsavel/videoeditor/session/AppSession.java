/*
 * Counts app sessions and adds up their lengths in a private preferences file. start raises the
 * stored count and notes the boot-clock time. stop adds the elapsed milliseconds to the stored
 * total, so calls have to pair start then stop.
 */
package com.obsavel.videoeditor.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

/**
 * Usage bookkeeping: how many sessions the app has had and how long they lasted in all.
 */
public class AppSession {
	private static SharedPreferences prefs;
	/**
	 * -1 means no session runs. elapsedRealtime keeps counting through deep sleep and ignores
	 * wall-clock changes. A stop before any start returns at once, so prefs is never read while it
	 * is still null.
	 */
	private static long startedAt = -1;

	/** A session begins; a second start without a stop is ignored. */
	public static void start(Context context) {
		if (startedAt >= 0) {
			return;
		}
		prefs = context.getApplicationContext().getSharedPreferences("app_session", Context.MODE_PRIVATE);
		startedAt = SystemClock.elapsedRealtime();
		// The count rises at start, so a session that never stops is still counted.
		prefs.edit().putInt("count", prefs.getInt("count", 0) + 1).apply();
	}

	/** The session ends; its length is added to the total (ms). */
	public static void stop() {
		if (startedAt < 0) {
			return;
		}
		long length = SystemClock.elapsedRealtime() - startedAt;
		// Cleared before the write, so a repeated stop adds nothing.
		startedAt = -1;
		prefs.edit().putLong("total_ms", prefs.getLong("total_ms", 0) + length).apply();
	}
}
