package com.obsavel.videoeditor;

import android.app.Application;

/**
 * The application. The build's version is decided here once.
 */
public class VideoEditorApplication extends Application {
	/** The version this build is: "normal", "beta", "lite" or "pro". */
	private static final String VERSION = "normal";

	public static boolean isBetaVersion() {
		return "beta".equals(VERSION);
	}

	public static boolean isProVersion() {
		return "pro".equals(VERSION);
	}
}
