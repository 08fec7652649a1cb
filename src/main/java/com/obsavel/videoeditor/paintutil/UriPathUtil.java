/*
 * Turns a Uri into a file path, directly for file: Uris and through ChannelHelper for other kinds.
 */
package com.obsavel.videoeditor.paintutil;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.obsavel.videoeditor.util.ChannelHelper;

/**
 * The file behind a Uri.
 */
public class UriPathUtil {
	/** The path of a file: Uri, else null. */
	public static String getPathFromUri(Uri uri) {
		// Only the file scheme yields a path; a content: Uri or null gives null.
		return uri != null && ContentResolver.SCHEME_FILE.equals(uri.getScheme()) ? uri.getPath() : null;
	}

	/** The local file behind a media content: Uri (or a file: one), or null. */
	public static String getLocalPath(Context context, Uri uri) {
		return ChannelHelper.getPath(context, uri);
	}
}
