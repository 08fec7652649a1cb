/*
 * Provides a null-tolerant emptiness test for strings; whitespace counts as text.
 */
package com.obsavel.videoeditor.paintutil;

/**
 * Text checks of the paint pad.
 */
public class StringUtil {
	/** True for null or "". */
	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}
}
