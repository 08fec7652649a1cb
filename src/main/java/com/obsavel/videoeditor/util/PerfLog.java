/*
 * Writes debug lines tagged PerfLog, each with the time since the previous call.
 */
package com.obsavel.videoeditor.util;

import android.os.SystemClock;
import android.util.Log;

/**
 * Timing log: each line tells the ms since the line before.
 */
public class PerfLog {
	/**
	 * The clock starts at class load, so the first line measures from then; the method is
	 * synchronized so that concurrent calls read and update it in turn.
	 */
	private static long last = SystemClock.elapsedRealtime();

	public static synchronized void log(String msg) {
		long now = SystemClock.elapsedRealtime();
		Log.d("PerfLog", msg + " +" + (now - last) + " ms");
		last = now;
	}
}
