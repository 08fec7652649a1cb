package hostmedia;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for Android's media provider (the MediaStore, authority "media"), which Robolectric
 * has not got. It answers image and video queries (content://media/external/images/media and
 * .../video/media, also with an item id) from the image and video files that a plain walk of
 * external storage (Environment.getExternalStorageDirectory()) finds. A selection joins terms of
 * the form "column = ?" and "column LIKE ?" with AND. Register it with
 * Robolectric.setupContentProvider(HostMediaProvider.class, "media").
 */
public class HostMediaProvider extends ContentProvider {
	private static final String[] COLUMNS = {
			"_id", "_data", "_display_name", "_size", "mime_type", "date_modified", "bucket_id",
			"bucket_display_name", "duration"
	};
	private static final Set<String> IMAGES = new HashSet<String>(Arrays.asList(
			"jpg", "jpeg", "png", "bmp", "gif", "webp"));
	private static final Set<String> VIDEOS = new HashSet<String>(Arrays.asList(
			"mp4", "m4v", "3gp", "3g2", "mov", "mkv", "webm", "avi", "flv", "wmv", "mpg", "mpeg", "ts"));
	private static final Pattern TERM = Pattern.compile("\\s*(\\w+)\\s*(=|LIKE)\\s*\\?\\s*",
			Pattern.CASE_INSENSITIVE);

	@Override
	public boolean onCreate() {
		return true;
	}

	/**
	 * Here sortOrder is ignored, rows come sorted by path and every query walks storage again;
	 * Android's media provider sorts by sortOrder and reads its database.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		List<String> segments = uri.getPathSegments();
		boolean images = segments.contains("images");
		boolean videos = segments.contains("video");
		String last = uri.getLastPathSegment();
		Long id = last != null && last.matches("\\d+") ? Long.valueOf(last) : null;
		String[] columns = projection == null ? COLUMNS : projection;
		MatrixCursor cursor = new MatrixCursor(columns);
		List<File> files = new ArrayList<File>();
		walk(Environment.getExternalStorageDirectory(), files);
		Collections.sort(files);
		for (File file : files) {
			String ext = ext(file);
			boolean video = VIDEOS.contains(ext);
			if (!(images && IMAGES.contains(ext)) && !(videos && video)) {
				continue;
			}
			Map<String, Object> row = row(file, ext, video);
			if ((id != null && !id.equals(row.get("_id"))) || !matches(row, selection, selectionArgs)) {
				continue;
			}
			Object[] values = new Object[columns.length];
			for (int i = 0; i < columns.length; i++) {
				values[i] = row.get(columns[i]);
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	private static void walk(File dir, List<File> out) {
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.getName().startsWith(".")) {
				continue;
			}
			if (child.isDirectory()) {
				walk(child, out);
			} else if (child.getName().indexOf('.') > 0) {
				out.add(child);
			}
		}
	}

	/** The file name's extension, lower case. */
	private static String ext(File file) {
		String name = file.getName();
		return name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
	}

	/** The item id of a file: the same for a path each time. */
	private static long id(File file) {
		return file.getPath().hashCode() & 0x7fffffffL;
	}

	private static Map<String, Object> row(File file, String ext, boolean video) {
		File dir = file.getParentFile();
		Map<String, Object> row = new HashMap<String, Object>();
		// The id is a hash of the path here; Android's provider numbers its rows in its database.
		row.put("_id", id(file));
		row.put("_data", file.getPath());
		row.put("_display_name", file.getName());
		row.put("_size", file.length());
		// Here the type is the extension's text, so a .mov file gets video/mov; Android's provider
		// gives video/quicktime.
		row.put("mime_type", video ? "video/" + ext : "image/" + ("jpg".equals(ext) ? "jpeg" : ext));
		row.put("date_modified", file.lastModified() / 1000);
		row.put("bucket_id", dir.getPath().toLowerCase(Locale.ROOT).hashCode());
		row.put("bucket_display_name", dir.getName());
		row.put("duration", video ? duration(file) : null);
		return row;
	}

	private static Long duration(File file) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(file.getPath());
			String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			return value == null ? null : Long.valueOf(value);
		} catch (RuntimeException e) {
			return null;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static boolean matches(Map<String, Object> row, String selection, String[] args) {
		if (selection == null || selection.trim().isEmpty()) {
			return true;
		}
		String[] terms = selection.split("(?i)\\s+AND\\s+");
		for (int i = 0; i < terms.length; i++) {
			Matcher m = TERM.matcher(terms[i]);
			if (!m.matches()) {
				// Only these two term forms are read here; Android's provider takes any SQL WHERE
				// clause.
				throw new IllegalArgumentException("Unsupported selection: " + selection);
			}
			String value = String.valueOf(row.get(m.group(1)));
			if ("=".equals(m.group(2)) ? !value.equals(args[i]) : !like(value, args[i])) {
				return false;
			}
		}
		return true;
	}

	/** SQL LIKE: % any run, _ any one character, ASCII case ignored. */
	private static boolean like(String value, String pattern) {
		StringBuilder regex = new StringBuilder();
		for (char c : pattern.toCharArray()) {
			regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
		}
		return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(value).matches();
	}

	/**
	 * MediaStore.scanFile's "scan_file" call (arg: the file's path): every file on storage is in
	 * this store already, so it answers the file's item Uri under Intent.EXTRA_STREAM.
	 */
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		if (!"scan_file".equals(method)) {
			return super.call(method, arg, extras);
		}
		File file = new File(arg);
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/"
				+ (VIDEOS.contains(ext(file)) ? "video" : "images") + "/media/" + id(file)));
		return out;
	}

	/**
	 * getType, insert, delete and update do nothing here, unlike Android's provider, which reports
	 * types and stores, changes and removes rows.
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
