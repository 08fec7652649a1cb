package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.AppUtils;
import com.obsavel.videoeditor.util.ChannelHelper;
import com.video.music.show.R;

import org.xvideo.videoeditor.database.AppInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;

/**
 * Helpers of the screens: storage space, processor, debug state, the changelog, screen size and
 * what a video file holds.
 */
public class Tools {
	/** The prober needs no setup: each call opens its own MediaMetadataRetriever. */
	public static void init() {
	}

	/** Free space in KB: type 1 the primary storage, 2 the second one (0 when there is none). */
	public static long getFreeSpaceKb(int type) {
		String root = VideoEditorApplication.getStorageRoot(type == 2);
		return root == null ? 0 : new File(root).getUsableSpace() / 1024;
	}

	/** 6 on an ARMv6 (or older) processor, else 7. */
	@SuppressWarnings("deprecation")
	public static int getArmVersion() {
		return "armeabi".equals(Build.CPU_ABI) ? 6 : 7;
	}

	/** USB debugging is switched on. */
	public static boolean isDebugModeOn(Context context) {
		return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1;
	}

	/** This build is debuggable. */
	public static boolean isDebugBuild(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/**
	 * This version's changelog file. With fromBundle the bundled changelog is (re)written there
	 * first.
	 */
	public static String getChangelogPath(Context context, boolean fromBundle) {
		String path = new File(context.getFilesDir(),
				"changelog_" + AppUtils.getVersionCode(context) + ".txt").getPath();
		if (fromBundle) {
			try {
				ChannelHelper.copyRawResource(context, path, R.raw.changelog);
			} catch (IOException e) {
				LogUtil.e("Tools", "changelog not written: " + e);
			}
		}
		return path;
	}

	/** The file's text (UTF-8), or "" when it can't be read. */
	public static String readFile(Context context, String path) {
		StringBuilder text = new StringBuilder();
		try {
			InputStream in = new FileInputStream(path);
			try {
				Reader reader = new InputStreamReader(in, "UTF-8");
				char[] buf = new char[4096];
				int n;
				while ((n = reader.read(buf)) > 0) {
					text.append(buf, 0, n);
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return "";
		}
		return text.toString();
	}

	/**
	 * Parses a changelog: a line that starts with "-" is an entry of the section above it, any
	 * other line that is not blank starts a section (a header: appID -1, its title in ImageUrl).
	 */
	public static ArrayList<AppInfo> parseChangelog(String text) {
		ArrayList<AppInfo> list = new ArrayList<AppInfo>();
		for (String line : text.split("\n")) {
			line = line.trim();
			if (line.length() == 0) {
				continue;
			}
			AppInfo info = new AppInfo();
			if (line.startsWith("-")) {
				info.info = line.substring(1).trim();
			} else {
				info.appID = -1;
				info.ImageUrl = line;
			}
			list.add(info);
		}
		return list;
	}

	/** The screen's width and height in pixels. */
	public static int[] getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/**
	 * What a video holds: [0] width and [1] height as it is shown (turned by its rotation),
	 * [2] rotation, [3] duration in ms, [4] 1 if it has sound. All 0 when it can't be read.
	 */
	public static int[] getVideoRealWidthHeight(String path) {
		int[] info = readVideo(path);
		return info == null ? new int[5] : info;
	}

	/** As getVideoRealWidthHeight, but null when the video can't be read. */
	public static int[] readVideo(String path) {
		int[] info = new int[5];
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			int width = toInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
			int height = toInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
			info[2] = toInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
			boolean turned = info[2] == 90 || info[2] == 270;
			info[0] = turned ? height : width;
			info[1] = turned ? width : height;
			info[3] = toInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
			info[4] = "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO)) ? 1 : 0;
		} catch (RuntimeException e) {
			return null;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				// Already released.
			}
		}
		return info;
	}

	private static int toInt(String value) {
		try {
			return value == null ? 0 : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The effect (EffectNameUtil's mode) that the preview and the renderer apply. */
	static int fxMode;

	public static void setFxMode(int mode) {
		fxMode = mode;
	}
}
