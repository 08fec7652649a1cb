/*
 * Queries the images and/or videos tables of external storage and skips rows whose file is gone.
 * Rows are grouped into ClipFolders keyed by the file's parent directory path. queryFolders and
 * queryFolder share query and read, which fill a LinkedHashMap, and both sort every folder's clips
 * with ClipNameComparator before returning.
 */
package com.obsavel.videoeditor.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.obsavel.videoeditor.tool.ClipFolder;
import com.obsavel.videoeditor.tool.ClipItem;
import com.obsavel.videoeditor.tool.ClipNameComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's images and videos from the media store, grouped by folder. searchType 0
 * means images, 1 images and videos, 2 videos. Each folder's clips are in name order.
 */
public class ClipQuery {
	private static final String BUCKET_ID = "bucket_id";
	private static final String BUCKET_NAME = "bucket_display_name";
	private static final String DURATION = "duration";

	/** Every folder holding clips of the type. */
	public static List<ClipFolder> queryFolders(Context context, int searchType) {
		// Insertion order keeps folders in the order first seen; images are read before videos, so
		// a folder holding images appears where its first image row was.
		Map<String, ClipFolder> folders = new LinkedHashMap<String, ClipFolder>();
		query(context, searchType, null, null, folders);
		return sorted(new ArrayList<ClipFolder>(folders.values()));
	}

	/** The one folder at folderPath, with its clips of the type (not those of subfolders). */
	public static List<ClipFolder> queryFolder(Context context, int searchType, String folderName,
			String folderPath) {
		Map<String, ClipFolder> folders = new LinkedHashMap<String, ClipFolder>();
		// LIKE path/% also matches files in subfolders. Those land in other map entries, keyed by
		// their own parent path, and only the entry for folderPath is kept.
		query(context, searchType, MediaStore.MediaColumns.DATA + " LIKE ?",
				new String[] {folderPath + File.separator + "%"}, folders);
		ClipFolder folder = folders.get(folderPath);
		// With no matching files there is still one empty folder, so the result always has exactly
		// one element.
		if (folder == null) {
			folder = new ClipFolder();
			folder.path = folderPath;
			folder.clips = new ArrayList<ClipItem>();
		}
		// The caller's name replaces the media store's bucket name.
		folder.name = folderName;
		List<ClipFolder> result = new ArrayList<ClipFolder>();
		result.add(folder);
		return sorted(result);
	}

	private static List<ClipFolder> sorted(List<ClipFolder> folders) {
		for (ClipFolder folder : folders) {
			Collections.sort(folder.clips, new ClipNameComparator());
		}
		return folders;
	}

	private static void query(Context context, int searchType, String selection, String[] args,
			Map<String, ClipFolder> folders) {
		// Example: searchType 0 reads only images, 2 only videos, and 1 (or any other value) both.
		if (searchType != 2) {
			read(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, selection, args, folders);
		}
		if (searchType != 0) {
			read(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, selection, args, folders);
		}
	}

	private static void read(Context context, Uri uri, boolean video, String selection, String[] args,
			Map<String, ClipFolder> folders) {
		String[] columns = video
				? new String[] {MediaStore.MediaColumns.DATA, BUCKET_ID, BUCKET_NAME, DURATION}
				: new String[] {MediaStore.MediaColumns.DATA, BUCKET_ID, BUCKET_NAME};
		Cursor cursor = context.getContentResolver().query(uri, columns, selection, args, null);
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				// Rows can outlive their files, so missing files, and paths that are not files,
				// are skipped.
				if (path == null || !new File(path).isFile()) {
					continue;
				}
				File dir = new File(path).getParentFile();
				// Folders are keyed by directory path, not by bucket_id. The id and name come from
				// the first row seen for the directory; without a bucket name, the directory's own
				// name is used.
				ClipFolder folder = folders.get(dir.getPath());
				if (folder == null) {
					folder = new ClipFolder();
					folder.id = cursor.getString(1);
					folder.name = cursor.isNull(2) ? dir.getName() : cursor.getString(2);
					folder.path = dir.getPath();
					folder.clips = new ArrayList<ClipItem>();
					folders.put(folder.path, folder);
				}
				ClipItem item = new ClipItem();
				item.path = path;
				item.name = new File(path).getName();
				// Images get duration 0; videos get the media store's duration, in milliseconds.
				item.duration = video ? cursor.getInt(3) : 0;
				folder.clips.add(item);
			}
		} finally {
			cursor.close();
		}
	}
}
