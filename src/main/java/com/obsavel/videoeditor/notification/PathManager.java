/*
 * Builds the app's storage paths from VideoEditorApplication's root path and its private files
 * folder, and creates the work and music folders. Only getRootDir checks that storage is mounted;
 * the string getters always build a path whether or not it exists.
 */
package com.obsavel.videoeditor.notification;

import android.os.Environment;

import com.obsavel.videoeditor.VideoEditorApplication;

import java.io.File;

/**
 * Where the app keeps its files: its folder on the storage in use, the folders under it, and
 * the downloaded decoder libraries in the app's private files.
 */
public class PathManager {
	/** The app's folder, or null while the storage is not mounted. */
	public static File getRootDir() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		return new File(VideoEditorApplication.getRootPath());
	}

	/** The work folder of one kind (3: the projects); ends with a separator. */
	public static String getWorkDir(int type) {
		// For type 3 this gives root/work3/ with the platform separator.
		return VideoEditorApplication.getRootPath() + File.separator + "work" + type + File.separator;
	}

	/** The bundled music once copied out; ends with a separator. */
	public static String getMusicDir() {
		return VideoEditorApplication.getRootPath() + File.separator + "music" + File.separator;
	}

	/** The downloaded decoder: 1 the ARMv6 build, 2 the x86 build. */
	public static String getSoPath(int type) {
		// Any type other than 1 picks the x86 file name.
		String name = type == 1 ? "libffmpegv6.so" : "libffmpegx86.so";
		return VideoEditorApplication.appContext.getFilesDir() + File.separator + name;
	}

	/** Where the bundled test audio is copied. */
	public static String getTestAudioPath() {
		return VideoEditorApplication.getRootPath() + File.separator + "test_audio.aac";
	}

	/** Makes the app's folders. */
	public static void initPaths() {
		// mkdirs also makes missing parents; its false result on failure is ignored here.
		new File(getWorkDir(3)).mkdirs();
		new File(getMusicDir()).mkdirs();
	}
}
