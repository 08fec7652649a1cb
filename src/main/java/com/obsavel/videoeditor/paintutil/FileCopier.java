/*
 * Wraps ChannelHelper's copy so the target folder exists first, and extracts a path's extension.
 */
package com.obsavel.videoeditor.paintutil;

import com.obsavel.videoeditor.util.ChannelHelper;

import java.io.File;

/**
 * File copies and names for the paint pad.
 */
public class FileCopier {
	/** Copies src to dst, making dst's folder first; a failed copy leaves dst missing. */
	public static void copyFile(String src, String dst) {
		new File(dst).getParentFile().mkdirs();
		ChannelHelper.copyFile(src, dst);
	}

	/** The file name's extension without its dot, or null when it has none (or path is null). */
	public static String getFileExtension(String path) {
		if (path == null) {
			return null;
		}
		int dot = path.lastIndexOf('.');
		// The dot must come after the last slash: clip.mp4 gives mp4, a.b/clip gives null, and a
		// trailing dot gives an empty string.
		return dot > path.lastIndexOf('/') ? path.substring(dot + 1) : null;
	}
}
