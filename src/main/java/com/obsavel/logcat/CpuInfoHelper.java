/*
 * A singleton started once per process runs logcat with time stamps, and a background thread
 * appends its output to logcat.txt in the app's external "log" folder until release destroys the
 * process. The static helpers support failure reporting. createZipLogPath prepares the zip
 * location that a caller fills, and hasLogFiles checks a folder before zipping. uploadLog posts
 * the zip from a new thread and reports success through the caller's Handler. getCpuInfo builds a
 * short processor description from selected /proc/cpuinfo keys.
 */
package com.obsavel.logcat;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.obsavel.videoeditor.util.AppUtils;
import com.obsavel.videoeditor.util.ChannelHelper;

import org.xvideo.videoeditor.database.ConfigServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Keeps the app's logcat in a file of the log folder, uploads a zip of the logs of a failed
 * export, and describes the CPU. Upload messages to the caller's handler: what 8 with the zip's
 * path when the server took it.
 */
public class CpuInfoHelper {
	private static final String TAG = "LogcatHelper";
	private static CpuInfoHelper instance;
	private final File logFile;
	private Process logcat;

	private CpuInfoHelper(File logDir) {
		// The file is opened in append mode below, so output from earlier runs stays until
		// clearLogcat truncates it.
		logFile = new File(logDir, "logcat.txt");
		try {
			// "-v time" prefixes each line with its date and time. The output is copied on its own
			// thread because the copy blocks until the stream ends, which happens when release
			// destroys the process.
			final Process process = Runtime.getRuntime().exec(new String[] {"logcat", "-v", "time"});
			logcat = process;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						ChannelHelper.copy(process.getInputStream(), new FileOutputStream(logFile, true));
					} catch (IOException e) {
						Log.w(TAG, "logcat capture ended: " + e);
					}
				}
			}).start();
		} catch (IOException e) {
			// When exec fails, logcat stays null, so release only clears the instance.
			Log.w(TAG, "logcat not captured: " + e);
		}
	}

	/** Logs are kept when the app has its log folder on external storage. */
	public static boolean isEnabled(Context context) {
		return context.getExternalFilesDir("log") != null;
	}

	/** The helper; the first call starts copying logcat into the log folder. */
	public static synchronized CpuInfoHelper getInstance(Context context) {
		// The static field is guarded by the class lock here and in release, so two first calls
		// cannot start two logcat processes.
		if (instance == null) {
			instance = new CpuInfoHelper(context.getExternalFilesDir("log"));
		}
		return instance;
	}

	/** Empties the logcat file; the capture goes on. */
	public void clearLogcat() {
		try {
			// Opening without append truncates the file to zero bytes. The capture stream was
			// opened in append mode, so its later writes go to the new end of the file.
			new FileOutputStream(logFile).close();
		} catch (IOException e) {
			Log.w(TAG, "logcat not cleared: " + e);
		}
	}

	/** Stops the capture. */
	public void release() {
		synchronized (CpuInfoHelper.class) {
			if (logcat != null) {
				logcat.destroy();
			}
			// After release, the next getInstance starts a new capture process and thread.
			instance = null;
		}
	}

	/** Where the zip of the logs is kept. */
	public static String getZipLogPath(Context context) {
		return new File(context.getExternalFilesDir(null), "log.zip").getPath();
	}

	/** The zip's path, its folder made and an old zip removed, ready to be written. */
	public static String createZipLogPath(Context context) {
		File zip = new File(getZipLogPath(context));
		zip.getParentFile().mkdirs();
		// Removes any old zip so the caller writes a fresh one; on a missing file delete just
		// returns false.
		zip.delete();
		return zip.getPath();
	}

	/** Whether dir holds any file. */
	public static boolean hasLogFiles(String dir) {
		// listFiles returns null when dir is missing or is not a folder, which gives false;
		// subfolders do not count.
		File[] files = new File(dir).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * POSTs the zip to the log server on a new thread. When the server took it, handler gets
	 * what 8 with zipPath; a failure is only logged.
	 */
	public static void uploadLog(final Handler handler, final String zipPath) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					File zip = new File(zipPath);
					HttpURLConnection con = (HttpURLConnection) new URL(
							ConfigServer.getServerUrl() + "/api/log").openConnection();
					con.setConnectTimeout(10000);
					con.setReadTimeout(30000);
					con.setDoOutput(true);
					// Fixed-length mode sends the body with a Content-Length equal to the zip's
					// size instead of buffering it in memory.
					con.setFixedLengthStreamingMode((int) zip.length());
					con.setRequestProperty("Content-Type", "application/zip");
					ChannelHelper.copy(new FileInputStream(zip), con.getOutputStream());
					// Waits for the answer up to the 30 s read timeout. Only 200 counts as taken;
					// any other code becomes an IOException, so the handler hears nothing.
					int code = con.getResponseCode();
					con.disconnect();
					if (code != HttpURLConnection.HTTP_OK) {
						throw new IOException("HTTP " + code);
					}
					// The zip path rides as the message's obj, so the handler knows which file was
					// sent.
					handler.sendMessage(handler.obtainMessage(8, zipPath));
				} catch (IOException e) {
					Log.w(TAG, "log upload failed: " + e);
				}
			}
		}).start();
	}

	/**
	 * The processor facts of /proc/cpuinfo (model, hardware, features), each as "key: value"
	 * after a line break.
	 */
	public static String getCpuInfo(Context context) {
		StringBuilder info = new StringBuilder();
		// A key missing from cpuinfo gives null and is skipped. With only Hardware and Features
		// found, the result is "\nHardware: …\nFeatures: …", and with none it is empty.
		for (String key : new String[] {"model name", "Hardware", "Processor", "Features"}) {
			String value = AppUtils.cpuInfo(key);
			if (value != null) {
				info.append('\n').append(key).append(": ").append(value);
			}
		}
		return info.toString();
	}
}
