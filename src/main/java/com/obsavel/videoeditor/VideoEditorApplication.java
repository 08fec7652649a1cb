/*
 * At process start onCreate records the context and package name, derives the store link and
 * measures the screen. It then picks the storage and makes the app folders, copying the bundled
 * music once per app version. The rest is static state read across the app: version checks fixed
 * by the VERSION constant, purchase flags, and the storage roots that getRootPath combines. It
 * also holds lazily made DraftManager and PaintDraftHandler instances. initStorage must run before
 * getRootPath is first used so the drafts folder lands on the chosen storage.
 */
package com.obsavel.videoeditor;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.obsavel.videoeditor.activity.MainActivity;
import com.obsavel.videoeditor.notification.PathManager;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.SettingsUtil;
import com.obsavel.videoeditor.util.AppUtils;
import com.obsavel.videoeditor.util.ChannelHelper;
import com.obsavel.videoeditor.util.NetworkUtils;
import com.video.music.show.R;

import org.xvideo.videoeditor.database.PaintDraftHandler;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The application. The build's version is decided here once; it also holds the app-wide state:
 * storage roots, screen size, language, purchase flags and the bundled music.
 */
public class VideoEditorApplication extends Application {
	/** The version this build is: "normal", "beta", "lite", "pro" or "nologo". */
	private static final String VERSION = "normal";

	/**
	 * The store app's package, used both to check that it is installed and to send the store link
	 * straight to it.
	 */
	private static final String PLAY_PACKAGE = "com.android.vending";
	private static final String PLAY_DETAILS = "https://play.google.com/store/apps/details?id=";

	private static VideoEditorApplication instance;
	public static Context appContext;

	/** The ad-removal product is owned. Only a billing query sets it. */
	public static boolean adRemoved = false;
	/** Billing can be queried on this device. */
	public static boolean billingSupported = false;
	/** A purchase that lifts the free limits is owned. Only a billing query sets it. */
	public static boolean isPurchased = false;
	public static boolean testinDebug = false;

	/** The app language as "zh-CN", taken when the home screen sets up its views. */
	public static String languageCode = "";
	public static int screenWidth;
	public static int screenHeight;

	/** A second storage (a removable card) is mounted. */
	public static boolean hasTwoStorages = false;
	/**
	 * Top of the first mounted secondary volume, or null when none; set by initStorage.
	 */
	private static String secondStorage;
	/**
	 * getRootPath ignores this while secondStorage is null.
	 */
	private static boolean udiskStorage = false;

	public static String appPackageName = "";
	/** This app's store page. */
	public static String appMarketUrl = "";
	/** The store's address, which "apps/details?id=" plus a package follows. */
	public static String marketBaseUrl = "https://play.google.com/store/";
	/** 1 while a share screen exports from data; a second share screen then closes at once. */
	public static int shareActivityState = 0;
	public static String proVersionUrl = PLAY_DETAILS + "com.obsavel.videoeditor.pro";
	public static String normalVersionUrl = PLAY_DETAILS + "com.obsavel.videoeditor";

	private static final String MUSIC_FILE = "music_new_york_love.aac";
	private static final List<Bitmap> cacheList = new ArrayList<Bitmap>();
	private DraftManager draftManager;
	private PaintDraftHandler paintDraftHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Kept statically so helpers such as isHighEndDevice and getSharedPrefs work without a
		// Context, once onCreate has run.
		appContext = getApplicationContext();
		appPackageName = getPackageName();
		appMarketUrl = PLAY_DETAILS + appPackageName;
		AppUtils.initScreenSize(this);
		// Storage is chosen before the folders are made, so they go under the storage the settings
		// name.
		initStorage();
		createAppFolders(true, true);
	}

	public static VideoEditorApplication getInstance() {
		return instance;
	}

	public static boolean isBetaVersion() {
		return "beta".equals(VERSION);
	}

	public static boolean isProVersion() {
		return "pro".equals(VERSION);
	}

	public static boolean isLiteVersion() {
		return "lite".equals(VERSION);
	}

	public static boolean isNormalVersion() {
		return "normal".equals(VERSION);
	}

	public static boolean isNoLogoVersion() {
		return "nologo".equals(VERSION);
	}

	/** The builds given away free: normal and lite. */
	public static boolean isFreeVersion() {
		// With VERSION "normal" this is true and isPaidVersion is false, so isAdEnabled is true.
		return isNormalVersion() || isLiteVersion();
	}

	/** The builds sold: pro and nologo. */
	public static boolean isPaidVersion() {
		return isProVersion() || isNoLogoVersion();
	}

	/** Every build that is not sold shows ads. */
	public static boolean isAdEnabled() {
		return !isPaidVersion();
	}

	/** The cross-promotion icon on the home screen follows the ads. */
	public static boolean isShuffleAdEnabled() {
		return isAdEnabled();
	}

	/** This build has no sliding menu. */
	public static boolean isSlidingMenuEnabled() {
		return false;
	}

	/** Export logs are uploaded only while a network is up. */
	public static boolean isLogUploadEnabled(Context context) {
		return NetworkUtils.isNetworkAvailable(context);
	}

	/** Four cores or more on a device that is not marked low on memory. */
	public static boolean isHighEndDevice() {
		ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
		// Both must hold: eight cores on a device marked low on memory still gives false.
		return AppUtils.getCpuCoreCount() >= 4 && !am.isLowRamDevice();
	}

	public static boolean isGooglePlayInstalled() {
		try {
			// getPackageInfo throws NameNotFoundException when the package is not installed; flags
			// 0 ask for no extra details.
			appContext.getPackageManager().getPackageInfo(PLAY_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Hands the pro version's store page to the system, with the given (already encoded)
	 * referrer. Nothing is bought here.
	 */
	public static void openPurchase(Context context, String referrer) {
		// The referrer is appended as given, so it must already be URL-encoded.
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(proVersionUrl + "&referrer=" + referrer));
		if (isGooglePlayInstalled()) {
			// Pinning the package makes the store app open the link; without the store, the system
			// picks any app that handles it.
			intent.setPackage(PLAY_PACKAGE);
		}
		if (!(context instanceof Activity)) {
			// A start from a non-activity context needs NEW_TASK, or startActivity throws.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			// Thrown when no installed app handles the link; it is only logged.
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			LogUtil.e("VideoEditorApplication", "no app opens " + intent.getData());
		}
	}

	public static boolean isActivityDestroyed(Activity activity) {
		return activity.isDestroyed();
	}

	public static SharedPreferences getSharedPrefs() {
		return PreferenceManager.getDefaultSharedPreferences(appContext);
	}

	/** Bitmaps kept while the app runs; cleared when it exits. */
	public static List<Bitmap> getCacheList() {
		return cacheList;
	}

	public static boolean isUdiskStorage() {
		return udiskStorage;
	}

	/** Chooses the second storage (true) or the primary one (false) for the app's folders. */
	public static void setUdiskStorage(boolean udisk) {
		udiskStorage = udisk;
	}

	/** The app's folder on the storage in use; the second storage only while it is mounted. */
	public static String getRootPath() {
		// Falls back to the primary root when the second storage is chosen but null, as after
		// resetStorage or with no card mounted.
		String storage = udiskStorage && secondStorage != null ? secondStorage : getStorageRoot(false);
		return storage + File.separator + "VideoEditor";
	}

	/** The top of the primary storage, or of the second one (null when none is mounted). */
	public static String getStorageRoot(boolean second) {
		return second ? secondStorage : Environment.getExternalStorageDirectory().getPath();
	}

	/** Finds the second storage and picks the one that the export path setting names. */
	public void initStorage() {
		// The primary storage's folder comes first, so index 1 on are the secondary volumes; an
		// entry is null when its volume is unavailable.
		File[] dirs = getExternalFilesDirs(null);
		secondStorage = null;
		for (int i = 1; i < dirs.length && secondStorage == null; i++) {
			if (dirs[i] != null
					&& Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dirs[i]))) {
				String path = dirs[i].getPath();
				// Strips the app-specific tail to get the volume's top:
				// "/storage/X/Android/data/pkg/files" becomes "/storage/X". The loop stops at the
				// first mounted volume.
				int app = path.indexOf("/Android/data/");
				secondStorage = app > 0 ? path.substring(0, app) : path;
			}
		}
		hasTwoStorages = secondStorage != null;
		// Export path index 0 means the primary storage; any other index picks the second storage,
		// but only when one exists.
		udiskStorage = hasTwoStorages && SettingsUtil.getExportPathIndex(this, 0) != 0;
	}

	/** Forgets the storages found, so that initStorage looks again. */
	public void resetStorage() {
		// Nothing is searched here; a caller must run initStorage again.
		secondStorage = null;
		hasTwoStorages = false;
		udiskStorage = false;
	}

	/**
	 * Makes the app's folders on the storage in use and copies the bundled materials there,
	 * unless this version did so already. Every caller asks for both (true, true).
	 */
	public void createAppFolders(boolean makeFolders, boolean copyMaterials) {
		PathManager.initPaths();
		// The copy is recorded per version name, so an app update copies the materials again.
		String versionName = AppUtils.getVersionName(this);
		if (!SettingsUtil.isMaterialCopied(this, versionName)) {
			copyMusicFiles(true, false);
			// The flag is set even when copyMusicFiles logged a failure, so the copy is not
			// retried for this version.
			SettingsUtil.setMaterialCopied(this, true, versionName);
		}
	}

	/**
	 * The bundled music, by file name: each entry has "fileName", "musicName" and "duration"
	 * (ms, as text).
	 */
	public static Map<String, Map<String, String>> getMusicMap() {
		Map<String, String> track = new HashMap<String, String>();
		track.put("fileName", MUSIC_FILE);
		track.put("musicName", "New York Love");
		// 5000 ms, kept as text like the other entries; each call builds new maps.
		track.put("duration", "5000");
		Map<String, Map<String, String>> map = new HashMap<String, Map<String, String>>();
		map.put(MUSIC_FILE, track);
		return map;
	}

	/**
	 * Copies the bundled music into PathManager.getMusicDir() at once. Every caller forces the
	 * copy in the foreground (force true, inBackground false).
	 */
	public void copyMusicFiles(boolean force, boolean inBackground) {
		try {
			// The folder is made first so the copy has somewhere to go; a failed copy is only
			// logged.
			new File(PathManager.getMusicDir()).mkdirs();
			ChannelHelper.copyRawResource(this, PathManager.getMusicDir() + MUSIC_FILE,
					R.raw.music_new_york_love);
		} catch (IOException e) {
			LogUtil.e("VideoEditorApplication", "music copy failed: " + e);
		}
	}

	/** A name for a new project: the time it was started. */
	public static String getDraftName() {
		// Second resolution in the default time zone, so two projects started in the same second
		// get the same name.
		return new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	}

	public DraftManager getDraftManager() {
		// Made on first use with the root path of that moment; a later storage switch does not
		// move it.
		if (draftManager == null) {
			draftManager = new DraftManager(new File(getRootPath(), "drafts"));
		}
		return draftManager;
	}

	public PaintDraftHandler getPaintDraftHandler() {
		if (paintDraftHandler == null) {
			paintDraftHandler = new PaintDraftHandler();
		}
		return paintDraftHandler;
	}

	/** The QQZone app is installed. */
	public static boolean isQqZoneAvailable() {
		try {
			appContext.getPackageManager().getPackageInfo("com.qzone", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** The 1080p export option is offered in every version of this build. */
	public static boolean isProOptionHidden() {
		return false;
	}

	/** Back to the home screen, closing the screens above it. */
	public static void backToMain(Activity activity) {
		Intent intent = new Intent(activity, MainActivity.class);
		// With a MainActivity already in the task, CLEAR_TOP finishes the screens above it; finish
		// also closes the calling screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.finish();
	}
}
