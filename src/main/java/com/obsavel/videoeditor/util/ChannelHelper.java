/*
 * Reads application meta-data through the package manager and offers small file helpers built on
 * java.io. Every copy goes through copy, which streams in 32 KB chunks and closes both streams.
 * getPath turns a Uri into a file path, reading the media DATA column for content Uris.
 */
package com.obsavel.videoeditor.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The manifest's meta-data and plain file work: copying, deleting, naming, resolving a Uri.
 */
public class ChannelHelper {
	/** A meta-data value of the application in the manifest, or def when it has none. */
	public static String getMetaData(Context context, String key, String def) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get(key) != null) {
				// Non-string values are turned to text, so an integer entry 5 comes back as "5".
				return String.valueOf(info.metaData.get(key));
			}
		} catch (PackageManager.NameNotFoundException e) {
			return def;
		}
		return def;
	}

	public static boolean isFileExists(String path) {
		return path != null && new File(path).exists();
	}

	/** Copies a raw resource to destPath. */
	public static void copyRawResource(Context context, String destPath, int rawResId) throws IOException {
		copy(context.getResources().openRawResource(rawResId), new FileOutputStream(destPath));
	}

	/** Copies a file; false when it could not. */
	public static boolean copyFile(String src, String dst) {
		try {
			copy(new FileInputStream(src), new FileOutputStream(dst));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Copies all of in to out, then closes both. */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buf = new byte[32768];
			int n;
			// Each write takes only the n bytes that read filled, so a short final chunk is
			// written as it is.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	/** Deletes a file; false when it was not there or could not go. */
	public static boolean deleteFile(String path) {
		return path != null && new File(path).delete();
	}

	/** The part of a path after its last separator. */
	public static String getFileName(String path) {
		// With no separator lastIndexOf gives -1, so the whole path comes back: "a/b.mp4" gives
		// "b.mp4", and "b.mp4" stays "b.mp4".
		return path.substring(path.lastIndexOf(File.separatorChar) + 1);
	}

	/** The file path behind a file: or media content: Uri, or null when there is none. */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		// Other schemes, such as http, give null.
		if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			return null;
		}
		String[] projection = { MediaStore.MediaColumns.DATA };
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			// Only the first row is read; an empty cursor gives null.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/** The file's length in bytes, 0 when it is missing. */
	public static long getFileSize(String path) {
		return new File(path).length();
	}

	/** The size as "1.5MB"; from gbLimit bytes on, in GB. */
	public static String formatSize(long bytes, long gbLimit) {
		// Each branch divides by its unit and keeps two decimals in US format, so a dot is used.
		// 1572864 bytes gives "1.50MB"; with gbLimit 1073741824, the value 2147483648 gives
		// "2.00GB". Below 1024 the plain byte count is given.
		if (bytes >= gbLimit) {
			return String.format(java.util.Locale.US, "%.2fGB", bytes / (1024.0 * 1024 * 1024));
		} else if (bytes >= 1024 * 1024) {
			return String.format(java.util.Locale.US, "%.2fMB", bytes / (1024.0 * 1024));
		} else if (bytes >= 1024) {
			return String.format(java.util.Locale.US, "%.2fKB", bytes / 1024.0);
		}
		return bytes + "B";
	}
}
