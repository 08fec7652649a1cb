/*
 * Loads two base URLs once, when the class loads, and returns whichever one isConnRelUrl selects.
 */
package org.xvideo.videoeditor.database;

import android.util.Log;

import java.util.Properties;

/**
 * Where the app's servers are. The addresses come from server.properties beside this class.
 */
public class ConfigServer {
	/** true: the release server is used; false: the test server. */
	public static boolean isConnRelUrl = true;
	/** The release server's base URL, without a trailing slash. */
	public static String SERVER_URL;
	private static String testServerUrl;

	static {
		Properties settings = new Properties();
		try {
			// If the file is missing, getResourceAsStream returns null and load throws; the catch
			// logs it and both URLs stay null.
			settings.load(ConfigServer.class.getResourceAsStream("server.properties"));
		} catch (Exception e) {
			Log.e("ConfigServer", "server.properties not readable", e);
		}
		SERVER_URL = settings.getProperty("release_url");
		testServerUrl = settings.getProperty("test_url");
	}

	/** The base URL of the server in use. */
	public static String getServerUrl() {
		// The flag is read on each call, so changing isConnRelUrl takes effect for later calls.
		return isConnRelUrl ? SERVER_URL : testServerUrl;
	}

	/** The download address of the ffmpeg library: type 1 for ARMv6, 2 for x86. */
	public static String getSoDownloadUrl(int type) {
		// Any type other than 1 gets the x86 path.
		return getServerUrl() + (type == 1 ? "/so/libffmpegv6.so" : "/so/libffmpegx86.so");
	}
}
