/*
 * Gathers device facts from Build constants, the package manager, system settings and the
 * telephony service. It reads CPU details from /proc/cpuinfo and cpufreq files under /sys, and
 * reports language, screen and network state. getDeviceInfo strings most of them into one block.
 * Screen size comes from application-wide fields that initScreenSize must fill first. Failed reads
 * turn into null, empty text, 0 or "N/A" rather than exceptions.
 */
package com.obsavel.videoeditor.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

/**
 * Facts about the device, the app and the user's language.
 */
@SuppressWarnings("deprecation")
public class AppUtils {
	public static String getModel() {
		return Build.MODEL;
	}

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getProduct() {
		return Build.PRODUCT;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static String getVersionName(Context context) {
		PackageInfo info = packageInfo(context);
		// Missing package info gives an empty name and code 0, so getDeviceInfo still builds.
		return info == null ? "" : info.versionName;
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	private static PackageInfo packageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** The phone's IMEI, or "" without the permission or a phone. */
	public static String getImei(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// A missing telephony service, or a missing permission surfacing as a runtime
			// exception, gives empty text rather than null.
			String imei = tm == null ? null : tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (RuntimeException e) {
			return "";
		}
	}

	/** The app's language as "zh-CN" (just "en" when no country is set). */
	public static String getLangCountry(Context context) {
		return tag(context.getResources().getConfiguration().locale);
	}

	/** The system's language, whatever the app shows, as "zh-CN". */
	public static String getSystemLanguage() {
		return tag(Resources.getSystem().getConfiguration().locale);
	}

	private static String tag(Locale locale) {
		String country = locale.getCountry();
		return country.length() == 0 ? locale.getLanguage() : locale.getLanguage() + "-" + country;
	}

	public static String getCpuAbi() {
		return Build.CPU_ABI;
	}

	/** The ARM architecture version from /proc/cpuinfo (6, 7, 8); else told by the ABI. */
	public static int getArmArch() {
		String arch = cpuInfo("CPU architecture");
		// Only the first character counts: "7" gives 7, while a value starting with a letter falls
		// back to the ABI-based answer.
		if (arch != null && arch.length() > 0 && Character.isDigit(arch.charAt(0))) {
			return Character.digit(arch.charAt(0), 10);
		}
		return Tools.getArmVersion();
	}

	/** The processor's name from /proc/cpuinfo, or the ABI. */
	public static String getCpuName() {
		// Keys are tried in the order Hardware, model name, Processor; the first present wins, and
		// the ABI is the last resort.
		String name = cpuInfo("Hardware");
		if (name == null) {
			name = cpuInfo("model name");
		}
		if (name == null) {
			name = cpuInfo("Processor");
		}
		return name == null ? Build.CPU_ABI : name;
	}

	/** The processor's instruction set extensions from /proc/cpuinfo. */
	public static String getCpuCommand() {
		String features = cpuInfo("Features");
		if (features == null) {
			features = cpuInfo("flags");
		}
		return features == null ? "" : features;
	}

	public static int getCpuCoreCount() {
		return Runtime.getRuntime().availableProcessors();
	}

	/** Frequencies of the first core in kHz, "N/A" when the system does not tell. */
	public static String getMaxCpuFreq() {
		return cpuFreq("cpuinfo_max_freq");
	}

	public static String getMinCpuFreq() {
		return cpuFreq("cpuinfo_min_freq");
	}

	public static String getCurCpuFreq() {
		return cpuFreq("scaling_cur_freq");
	}

	private static String cpuFreq(String name) {
		String value = firstLine(new File("/sys/devices/system/cpu/cpu0/cpufreq/" + name));
		// An unreadable file gives "N/A"; otherwise the first line is trimmed of surrounding
		// blanks.
		return value == null ? "N/A" : value.trim();
	}

	/** The value of the first line of /proc/cpuinfo that names field, or null. */
	public static String cpuInfo(String field) {
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					// colon > 0 skips lines with no colon or one at the start. The key is trimmed
					// because names are padded with blanks, so "Features\t: fp asimd" matches
					// Features and gives "fp asimd".
					int colon = line.indexOf(':');
					if (colon > 0 && line.substring(0, colon).trim().equals(field)) {
						return line.substring(colon + 1).trim();
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			// An unreadable file and an absent key both give null, which the callers treat as
			// missing.
			return null;
		}
		return null;
	}

	private static String firstLine(File file) {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			try {
				return reader.readLine();
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	public static boolean isLargeScreen(Context context) {
		// The size bits are compared as numbers: large and xlarge pass, normal and small do not.
		int size = context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/** Measures the screen into VideoEditorApplication.screenWidth and screenHeight. */
	public static void initScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		VideoEditorApplication.screenWidth = dm.widthPixels;
		VideoEditorApplication.screenHeight = dm.heightPixels;
	}

	/** The measured screen width; 0 before initScreenSize. */
	public static int getScreenWidth(Context context) {
		return VideoEditorApplication.screenWidth;
	}

	public static int getScreenHeight(Context context) {
		return VideoEditorApplication.screenHeight;
	}

	/** "WIFI", "MOBILE" and so on, or "NONE" when offline. */
	public static String getNetworkType(Context context) {
		NetworkInfo info = NetworkUtils.active(context);
		// A network that exists but is not connected also counts as NONE.
		return info == null || !info.isConnected() ? "NONE" : info.getTypeName();
	}

	/** The device and app facts that a feedback mail carries. */
	public static String getDeviceInfo(Context context) {
		// Starts with a blank-line separator so it can follow a message body; the screen values
		// are 0 until initScreenSize has run.
		return "\n\n----\nApp: " + getVersionName(context) + " (" + getVersionCode(context) + ")"
				+ "\nModel: " + getManufacturer() + " " + getModel()
				+ "\nAndroid: " + getOsVersion() + " (" + getSdkVersion() + ")"
				+ "\nCPU: " + getCpuName() + ", " + getCpuAbi() + ", " + getCpuCoreCount() + " cores"
				+ "\nScreen: " + VideoEditorApplication.screenWidth + "x" + VideoEditorApplication.screenHeight
				+ "\nLanguage: " + getLangCountry(context)
				+ "\nNetwork: " + getNetworkType(context);
	}

	/** The app's cache folder. */
	public static String getCachePath() {
		return VideoEditorApplication.appContext.getCacheDir().getPath();
	}

	/** Ads are not shown in Chinese (China). */
	public static boolean isAdAllowed(Context context) {
		// Goes by the app's locale, not the system's: only language zh with country CN disallows
		// ads, so zh-TW or plain zh allows them.
		return !"zh-CN".equals(getLangCountry(context));
	}

	/** The file is there and its frame is no larger than 4096 x 2160 either way round. */
	public static boolean isVideoSizeSupported(String path) {
		if (!new File(path).isFile()) {
			return false;
		}
		// Orientation does not matter: 2160x3840 passes as 3840 by 2160, while 4096x2304 fails on
		// its smaller side.
		int[] size = Tools.getVideoRealWidthHeight(path);
		return Math.max(size[0], size[1]) <= 4096 && Math.min(size[0], size[1]) <= 2160;
	}
}
