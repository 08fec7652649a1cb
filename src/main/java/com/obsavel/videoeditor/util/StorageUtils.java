/*
 * Checks the mount state of the storage in use, makes the app's root folder if needed, and probes
 * it with a write, adding a text for each reason of failure.
 */
package com.obsavel.videoeditor.util;

import android.os.Environment;

import com.obsavel.videoeditor.VideoEditorApplication;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Whether the storage in use can hold the app's files.
 */
public class StorageUtils {
	/**
	 * The app's folder on the storage in use exists or can be made, and a file can be written in
	 * it. Each reason it can't goes into errors (a refused write tells "EACCES").
	 */
	public static boolean isSdCardAvailable(List<String> errors) {
		File root = new File(VideoEditorApplication.getRootPath());
		String second = VideoEditorApplication.getStorageRoot(true);
		// When the app root's parent equals getStorageRoot(true), the state of that path is asked;
		// otherwise the primary external storage's state is used.
		String state = root.getParent().equals(second)
				? Environment.getExternalStorageState(new File(second)) : Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			errors.add("storage not mounted: " + root.getParent());
			return false;
		}
		boolean made = root.isDirectory() || root.mkdirs();
		// A probe write gives the system's reason when the storage refuses the app.
		File probe = new File(made ? root : root.getParentFile(), ".probe");
		try {
			// If the folder exists, the probe only matters by throwing. If the folder couldn't be
			// made, a probe that succeeds in the parent shows the parent is writable and only
			// mkdirs failed.
			probe.createNewFile();
			if (made) {
				return true;
			}
			errors.add("mkdirs failed: " + root);
		} catch (IOException e) {
			errors.add(String.valueOf(e.getMessage()));
		} finally {
			// The probe file is deleted on every path, so nothing is left behind.
			probe.delete();
		}
		return false;
	}
}
