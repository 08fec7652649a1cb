/*
 * Reads the system clock and formats a millisecond time as text.
 */
package com.obsavel.videoeditor.paintutil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The clock and time texts.
 */
public class TimeUtil {
	/** Now, ms since 1970. */
	public static long getCurrentTime() {
		return System.currentTimeMillis();
	}

	/**
	 * The time to the second: "yyyy-MM-dd HH:mm:ss" when readable, else "yyyyMMddHHmmss" for
	 * file names.
	 */
	public static String formatTime(long time, boolean readable) {
		String pattern = readable ? "yyyy-MM-dd HH:mm:ss" : "yyyyMMddHHmmss";
		// A new SimpleDateFormat on each call, using the default locale and time zone, keeps that
		// non-thread-safe class from being shared between threads.
		return new SimpleDateFormat(pattern).format(new Date(time));
	}
}
