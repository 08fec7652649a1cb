/*
 * Two string helpers: one formats ms as mm:ss, the other tests a file name's extension against a
 * fixed set.
 */
package org.stagex.danmaku.helper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Helpers of the player: which file names the player decodes as video, and times as text.
 */
public class SystemUtility {
	private static final Set<String> VIDEO_EXTENSIONS = new HashSet<String>(Arrays.asList(
			"mp4", "m4v", "3gp", "3g2", "mov", "mkv", "webm", "avi", "flv", "f4v", "wmv", "asf",
			"mpg", "mpeg", "ts", "vob", "rm", "rmvb"));

	/** A time in ms as "mm:ss" (minutes beyond 99 as they come). */
	public static String getTimeMinSecFormt(int msec) {
		int seconds = msec / 1000;
		// Integer division drops the ms, so 125500 gives 125 s and prints 02:05; Locale.ROOT keeps
		// the digits ASCII.
		return String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60);
	}

	/** True when the name's extension is a video format the player decodes. */
	public static boolean isSupVideoFormatPont(String fileName) {
		if (fileName == null) {
			return false;
		}
		int dot = fileName.lastIndexOf('.');
		// Case is ignored, so clip.MP4 passes; a name with no dot, or one ending in a dot, fails.
		return dot >= 0 && VIDEO_EXTENSIONS.contains(fileName.substring(dot + 1).toLowerCase(Locale.ROOT));
	}
}
