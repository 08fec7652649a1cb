/*
 * Two roles share the class. Static helpers read the device and files: free space, processor,
 * debug flags, the changelog file and its parsing, screen size, and a video's metadata through
 * MediaMetadataRetriever. An instance runs one export. The constructor gathers the inputs and
 * output path and sets exportReady. beginExport writes the export prefs, shows an optional dialog
 * and starts FxExporter, whose callbacks are moved to the main thread. The caller sets its
 * listener, then calls stop, release and destroy when its screen goes.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.event.EventCenter;
import com.obsavel.videoeditor.event.MessageEvent;
import com.obsavel.videoeditor.notification.PathManager;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.AppUtils;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.ChannelHelper;
import com.video.music.show.R;

import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.AppInfo;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SerializeEditData;
import org.xvideo.videoeditor.database.SoundEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxExporter;

/**
 * Helpers of the screens: storage space, processor, debug state, the changelog, screen size and
 * what a video file holds. An instance is one export, of a project or from data (a trim), through
 * the renderer.
 */
public class Tools {
	/** The prober needs no setup: each call opens its own MediaMetadataRetriever. */
	public static void init() {
	}

	/** Free space in KB: type 1 the primary storage, 2 the second one (0 when there is none). */
	public static long getFreeSpaceKb(int type) {
		// getStorageRoot(true) is asked for type 2 and false for every other type, so 0 or 3 also
		// read the primary storage.
		String root = VideoEditorApplication.getStorageRoot(type == 2);
		// getUsableSpace counts only bytes this app may write; e.g. 2147483648 bytes give 2097152
		// KB.
		return root == null ? 0 : new File(root).getUsableSpace() / 1024;
	}

	/** 6 on an ARMv6 (or older) processor, else 7. */
	@SuppressWarnings("deprecation")
	public static int getArmVersion() {
		// Only the exact ABI "armeabi" gives 6; "armeabi-v7a", "arm64-v8a" and x86 all give 7.
		return "armeabi".equals(Build.CPU_ABI) ? 6 : 7;
	}

	/** USB debugging is switched on. */
	public static boolean isDebugModeOn(Context context) {
		// ADB_ENABLED defaults to 0 when the setting is absent, so a missing value reads as off.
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
		// The version code in the name gives each version its own file, e.g. changelog_42.txt for
		// version code 42.
		String path = new File(context.getFilesDir(),
				"changelog_" + AppUtils.getVersionCode(context) + ".txt").getPath();
		if (fromBundle) {
			try {
				// A failed copy is only logged; the path is still returned, and readFile gives ""
				// if no file is there.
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
			// The stream is closed in finally even when reading throws; the reader wraps it and is
			// not closed on its own.
			try {
				Reader reader = new InputStreamReader(in, "UTF-8");
				char[] buf = new char[4096];
				int n;
				// read gives -1 at the end of input, which stops the loop.
				while ((n = reader.read(buf)) > 0) {
					text.append(buf, 0, n);
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// A missing or unreadable file gives "", which the caller cannot tell apart from an
			// empty file.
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
		// Splits on \n only; the trim below removes a trailing \r from CRLF lines.
		for (String line : text.split("\n")) {
			line = line.trim();
			if (line.length() == 0) {
				continue;
			}
			AppInfo info = new AppInfo();
			// E.g. "Version 2" gives a header with appID -1 and ImageUrl "Version 2"; "- fixed
			// crash" gives an entry with info "fixed crash" and the default appID.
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
		// Pixels in the current orientation, so width and height swap when the device turns.
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/**
	 * What a video holds: [0] width and [1] height as it is shown (turned by its rotation),
	 * [2] rotation, [3] duration in ms, [4] 1 if it has sound. All 0 when it can't be read.
	 */
	public static int[] getVideoRealWidthHeight(String path) {
		int[] info = readVideo(path);
		// new int[5] is all zeros, so an unreadable file looks like a 0×0 video of 0 ms with no
		// sound.
		return info == null ? new int[5] : info;
	}

	/** As getVideoRealWidthHeight, but null when the video can't be read. */
	public static int[] readVideo(String path) {
		int[] info = new int[5];
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// A bad path makes setDataSource throw IllegalArgumentException, a RuntimeException
			// caught below.
			retriever.setDataSource(path);
			int width = toInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
			int height = toInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
			// A missing rotation key reads as 0 through toInt.
			info[2] = toInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
			// E.g. a 1920×1080 recording with rotation 90 gives width 1080 and height 1920.
			boolean turned = info[2] == 90 || info[2] == 270;
			info[0] = turned ? height : width;
			info[1] = turned ? width : height;
			info[3] = toInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
			// Only the exact string "yes" counts; anything else, null included, gives 0.
			info[4] = "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO)) ? 1 : 0;
		} catch (RuntimeException e) {
			// Only runtime exceptions are caught; the partly filled array is dropped and the
			// caller sees null.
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
			// Trims first so " 90" parses; non-numeric text such as "abc" gives 0 rather than
			// throwing.
			return value == null ? 0 : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The effect (EffectNameUtil's mode) that the preview and the renderer apply. */
	static int fxMode;

	/**
	 * Static, so one mode is shared by every screen until it is set again.
	 */
	public static void setFxMode(int mode) {
		fxMode = mode;
	}

	/** Called on the main thread when the export has written its file. */
	public interface OnExportListener {
		void onExportFinished(String exportPath, MediaDatabase mediaDatabase);
	}

	/** Id of the export's progress events on EventCenter. */
	public static final int EXPORT_PROGRESS_EVENT = 10;

	/** The export has its input and its output path. */
	public boolean exportReady;
	/** Shows the progress while an export runs in front of a screen, else null. */
	public Dialog progressDialog;
	/** Percent written. */
	public int progress;
	private final Context context;
	private final int exportType;
	private final MediaDatabase project;
	/**
	 * Every path the renderer reads, in clip order; only the first is checked for exportReady.
	 */
	private final ArrayList<String> inputs = new ArrayList<String>();
	/**
	 * Set once in the constructor, from the edit data or as a new time-stamped name.
	 */
	private final String outputPath;
	/**
	 * Bound to the main looper so the renderer's callbacks reach the dialog and the listener on
	 * the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Set by beginExport and cleared by a failure, so stop after a failure does nothing.
	 */
	private FxExporter exporter;
	private OnExportListener exportListener;

	/**
	 * An export of the project, or, when data is given, from data. exportType and editorType
	 * are the screen's; the renderer needs neither, the export's log keeps exportType.
	 */
	public Tools(Context context, int exportType, MediaDatabase project, SerializeEditData data,
			String editorType) {
		// The application context, so the instance never holds the screen that created it.
		this.context = context.getApplicationContext();
		this.exportType = exportType;
		this.project = project;
		if (data != null) {
			// inputPathList must be non-null when data is given, since addAll(null) throws.
			inputs.addAll(data.inputPathList);
			outputPath = data.outputPath;
		} else {
			if (project != null) {
				for (MediaClip clip : project.getClipArray()) {
					inputs.add(clip.path);
				}
			}
			// Named by the current time in milliseconds, so each export gets a new file in work
			// dir 3.
			outputPath = PathManager.getWorkDir(3) + "video_" + System.currentTimeMillis() + ".mp4";
		}
		// With neither data nor a project, the inputs are empty and the export is not ready; a
		// data export with a null outputPath is not ready either.
		exportReady = !inputs.isEmpty() && new File(inputs.get(0)).isFile() && outputPath != null;
	}

	/** The output size back to the default that the quality choice started from. */
	public static void resetExportState() {
		// A 0 default means none was recorded, and the output size is then left as it is.
		if (FxConfig.defaultWidth != 0 && FxConfig.defaultHeight != 0) {
			FxConfig.outputWidth = FxConfig.defaultWidth;
			FxConfig.outputHeight = FxConfig.defaultHeight;
		}
	}

	/**
	 * Starts the export on the renderer; with an activity its progress shows in a dialog there.
	 * Progress goes to EventCenter; a failed export closes the activity. The prefs "export" keep
	 * what it is made of and its flag until it ends or is stopped, so that the next start uploads
	 * the log of an export that failed or was cut off.
	 */
	public void beginExport(final Activity activity) {
		// clear() drops the previous export's keys, so a shorter list leaves no stale file or
		// music entries.
		SharedPreferences.Editor log = exportPrefs().edit().clear().putString("export_flag", "exporting")
				.putString("export_type", String.valueOf(exportType));
		// At most five inputs are logged, e.g. 8 clips give export_file_0 to export_file_4.
		for (int i = 0; i < Math.min(5, inputs.size()); i++) {
			log.putString("export_file_" + i, inputs.get(i));
		}
		ArrayList<SoundEntity> sounds = project == null ? new ArrayList<SoundEntity>() : project.getSoundList();
		log.putInt("export_bg_music_size", sounds.size());
		for (int i = 0; i < sounds.size(); i++) {
			log.putString("export_bg_music_path_" + i, sounds.get(i).path);
		}
		// getExternalFilesDir gives null when external storage is unavailable; the log path is
		// then left out.
		File logDir = context.getExternalFilesDir("log");
		if (logDir != null) {
			log.putString("debug_log_path", logDir.getPath() + File.separator);
		}
		// commit writes synchronously, so the "exporting" flag is on disk before the renderer
		// starts and survives a crash during the export.
		log.commit();
		if (activity != null) {
			// The dialog can't be cancelled; the screen's own back handling is the way out.
			ProgressDialog dialog = new ProgressDialog(activity);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setMessage(activity.getString(R.string.exporting));
			dialog.setCancelable(false);
			dialog.show();
			progressDialog = dialog;
		}
		exporter = new FxExporter(inputs, outputPath);
		exporter.start(new FxExporter.Listener() {
			@Override
			public void onProgress(final int percent) {
				// Progress may arrive off the main thread; posting to the main looper lets the
				// dialog and the event update on the UI thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						progress = percent;
						// instanceof is also false for null, so an export with no screen only
						// posts the event.
						if (progressDialog instanceof ProgressDialog) {
							((ProgressDialog) progressDialog).setProgress(percent);
						}
						EventCenter.getInstance().post(new MessageEvent(EXPORT_PROGRESS_EVENT));
					}
				});
			}

			@Override
			public void onFinished(final String path) {
				// The flag is reset on the callback thread, before the posted main-thread work
				// runs.
				exportPrefs().edit().putString("export_flag", "idle").commit();
				handler.post(new Runnable() {
					@Override
					public void run() {
						// end runs first, so the dialog is gone before the listener opens the next
						// screen.
						end();
						if (exportListener != null) {
							// After release the listener is null, so an export that finishes later
							// is dropped without notice.
							exportListener.onExportFinished(path, project);
						}
					}
				});
			}

			@Override
			public void onFailed(String error) {
				LogUtil.e("Tools", "export failed: " + error);
				// The flag stays "exporting", so the next start treats this export as failed;
				// clearing exporter makes a later stop do nothing.
				exporter = null;
				handler.post(new Runnable() {
					@Override
					public void run() {
						end();
						ToastUtil.show(R.string.export_output_faild, -1, 1);
						if (activity != null) {
							activity.finish();
						}
					}
				});
			}
		});
	}

	private SharedPreferences exportPrefs() {
		return context.getSharedPreferences("export", Context.MODE_PRIVATE);
	}

	/** The export is over: its dialog goes and a new share screen may open. */
	private void end() {
		// Resets the application's share screen state on every end: finish, failure or destroy.
		VideoEditorApplication.shareActivityState = 0;
		// The isShowing check keeps destroy after a finished export from dismissing twice.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void setOnExportListener(OnExportListener listener) {
		exportListener = listener;
	}

	/** Stops the export that runs; the part written is deleted and the export has ended. */
	public void stop() {
		// Does nothing before beginExport or after a failure.
		if (exporter != null) {
			exporter.stop();
			exportPrefs().edit().putString("export_flag", "idle").commit();
		}
	}

	/** Nothing is told of the export any more. */
	public void release() {
		exportListener = null;
	}

	/** The screen of the export is gone. */
	public void destroy() {
		// Also reached from onFinished and onFailed; running it again only resets the state, since
		// the dialog is checked first.
		end();
	}

	/** 0 for a video file, 1 for any other (a sound). */
	public static int getMediaType(String path) {
		return SystemUtility.isSupVideoFormatPont(path) ? 0 : 1;
	}

	/**
	 * The data of a trim tool's export: editType 0 trim, 1 compress, 2 the sound as mp3; the
	 * stretch in ms; a compress size of 0 keeps the size. The last argument is unused.
	 */
	public static SerializeEditData createTrimEditData(Context context, int editType,
			ArrayList<String> inputPathList, String outputPath, String outputPath2, int startTime,
			int endTime, int compressWidth, int compressHeight, int unused) {
		SerializeEditData data = new SerializeEditData();
		data.editType = editType;
		// A copy, so later changes to the caller's list do not reach the data.
		data.inputPathList = new ArrayList<String>(inputPathList);
		data.outputPath = outputPath;
		data.outputPath2 = outputPath2;
		data.startTime = startTime;
		// Both in ms, e.g. 0 and 15000 for the first 15 seconds.
		data.endTime = endTime;
		data.compressWidth = compressWidth;
		data.compressHeight = compressHeight;
		return data;
	}
}
