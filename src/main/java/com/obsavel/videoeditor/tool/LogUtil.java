/*
 * Thin static wrappers that pass tag and message unchanged to android.util.Log at the verbose,
 * debug, info and error levels.
 */
package com.obsavel.videoeditor.tool;

import android.util.Log;

/**
 * The app's log, written to the system log.
 */
public class LogUtil {
	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
