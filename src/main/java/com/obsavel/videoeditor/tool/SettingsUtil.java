/*
 * Static getters and setters over named preference keys. Every call looks the preferences up
 * again. Every write uses apply, so later reads in the process see the value at once while the
 * disk write is queued. Numbers and flags share the default file, and only isSoLibraryReady reads
 * a separate one. Several keys carry a version code or name, so each release gets a fresh flag
 * that starts at its default. The contact getters return constants without touching storage.
 */
package com.obsavel.videoeditor.tool;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The user's settings and the app's remembered flags, in the app's default preferences (the same
 * file as VideoEditorApplication.getSharedPrefs()).
 */
public class SettingsUtil {
	/**
	 * Resolves to the same default file whichever context is passed.
	 */
	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * All int settings go through here, so a key that was never written yields the caller's
	 * default.
	 */
	private static int getInt(Context context, String key, int def) {
		return prefs(context).getInt(key, def);
	}

	private static void putInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).apply();
	}

	private static boolean getBoolean(Context context, String key, boolean def) {
		return prefs(context).getBoolean(key, def);
	}

	private static void putBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).apply();
	}

	/** Export quality: 0 ask each time, 1 fast, 2 HD, 3 1080p. */
	public static int getExportQuality(Context context, int def) {
		// The default comes from the caller, so a value that was never set reads as whatever that
		// screen passes.
		return getInt(context, "export_quality", def);
	}

	public static void setExportQuality(Context context, int quality) {
		putInt(context, "export_quality", quality);
	}

	/** Export location: 0 the primary storage, else the removable card. */
	public static int getExportPathIndex(Context context, int def) {
		// Index 0 is the primary storage; any other stored value selects the card.
		return getInt(context, "export_path_index", def);
	}

	public static void setExportPathIndex(Context context, int index) {
		putInt(context, "export_path_index", index);
	}

	/** Square mode: 0 manual, 1 crop, 2 fit. */
	public static int getSquareMode(Context context) {
		// Unset reads as 0, manual.
		return getInt(context, "square_mode", 0);
	}

	public static void setSquareMode(Context context, int mode) {
		putInt(context, "square_mode", mode);
	}

	/** Watermark: 0 on, 1 off. */
	public static int getWatermarkMode(Context context) {
		// Unset reads as 0, watermark on.
		return getInt(context, "watermark_mode", 0);
	}

	public static void setWatermarkMode(Context context, int mode) {
		putInt(context, "watermark_mode", mode);
	}

	/** Video background: 1 white, 2 black, 3 blurred. */
	public static int getVideoBackground(Context context, int def) {
		// There is no built-in default here; the caller's value covers an unset key.
		return getInt(context, "video_background", def);
	}

	public static void setVideoBackground(Context context, int background) {
		putInt(context, "video_background", background);
	}

	/** Export mode: 0 in the background, 1 in the foreground. */
	public static int getExportMode(Context context, int def) {
		return getInt(context, "export_mode", def);
	}

	public static void setExportMode(Context context, int mode) {
		putInt(context, "export_mode", mode);
	}

	public static boolean isPushOpen(Context context) {
		// True until something stores false.
		return getBoolean(context, "push_open", true);
	}

	public static void setPushOpen(Context context, boolean open) {
		putBoolean(context, "push_open", open);
	}

	/** Folder order in the clip chooser: 0 most clips first, 1 by name. */
	public static int getSortMode(Context context) {
		return getInt(context, "sort_mode", 0);
	}

	public static void setSortMode(Context context, int mode) {
		putInt(context, "sort_mode", mode);
	}

	/** The file-type filter tip of the clip chooser; its guide key, which Settings turns back on. */
	public static boolean isFilterTipEnabled(Context context) {
		// True until false is stored under this key. The key string, not the method name, is what
		// ties the tip to Settings' reset.
		return getBoolean(context, "choose_menu_new", true);
	}

	/** The long-press-to-move tip of the storyboard; its guide key, which Settings turns back on. */
	public static boolean isMoveTipEnabled(Context context) {
		return getBoolean(context, "choose_menu_new_one", true);
	}

	/** The music screen's tip for photo movies is to be shown. */
	public static boolean isShowPhotoMovieMusicTip(Context context) {
		return getBoolean(context, "photo_movie_music_tip", true);
	}

	/** The tip to tap an added music is to be shown. */
	public static boolean isShowTapClipTip(Context context) {
		return getBoolean(context, "tap_clip_tip", true);
	}

	/** "false" sends the clip chooser back to the home screen when it closes. */
	public static String getGuideFlag(Context context) {
		// Stored as a string rather than a boolean. An unset value reads as "true".
		return prefs(context).getString("guide_flag", "true");
	}

	/** "false" sends Settings back to the home screen when it closes. */
	public static String getFromOutside(Context context) {
		return prefs(context).getString("from_outside", "true");
	}

	/** The update to versionCode is still to be pointed out. */
	public static boolean shouldRemindUpdate(Context context, int versionCode) {
		// One key per version code, for example update_remind_120 for code 120, so a new version
		// starts reminding again.
		return getBoolean(context, "update_remind_" + versionCode, true);
	}

	public static void setUpdateRemind(Context context, int versionCode, boolean remind) {
		putBoolean(context, "update_remind_" + versionCode, remind);
	}

	/** The changelog of versionCode is still to be shown. */
	public static boolean shouldShowChangelog(Context context, int versionCode) {
		return getBoolean(context, "changelog_" + versionCode, true);
	}

	public static void setShowChangelog(Context context, int versionCode, boolean show) {
		putBoolean(context, "changelog_" + versionCode, show);
	}

	/** Stores whether the unlock-pro prompt is pending and returns what was stored before. */
	public static boolean updateUnlockProFlag(Context context, boolean pending) {
		// Reads, then writes. Example: after a call with true, a call with false returns true, and
		// the next call returns false.
		boolean before = getBoolean(context, "unlock_pro_pending", false);
		putBoolean(context, "unlock_pro_pending", pending);
		return before;
	}

	/** The downloaded decoder library is in place: MainActivity's so_info flag. */
	public static boolean isSoLibraryReady(Context context) {
		// Reads a separate preferences file, not the default one. Unset means not downloaded.
		return context.getSharedPreferences("so_info", Activity.MODE_PRIVATE)
				.getBoolean("is_download", false);
	}

	/** "true" while the app runs, "false" once it exits. */
	public static void setDraftUploadFlag(Context context, String flag) {
		prefs(context).edit().putString("draft_upload", flag).apply();
	}

	/** Drafts still have to be written as JSON (once, on the first start). */
	public static boolean needDraftToJson(Context context) {
		// True until it is set false, so a fresh install converts its drafts once.
		return getBoolean(context, "draft_to_json", true);
	}

	public static void setNeedDraftToJson(Context context, boolean need) {
		putBoolean(context, "draft_to_json", need);
	}

	public static void setMusicCopied(Context context, boolean copied, int versionCode) {
		// The key carries the version code, for example music_copied_120.
		putBoolean(context, "music_copied_" + versionCode, copied);
	}

	public static boolean isMaterialCopied(Context context, String versionName) {
		// Keyed by version name and false until set, so each new version name starts uncopied.
		return getBoolean(context, "material_copied_" + versionName, false);
	}

	public static void setMaterialCopied(Context context, boolean copied, String versionName) {
		putBoolean(context, "material_copied_" + versionName, copied);
	}

	/** Where feedback mail goes. */
	public static String getFeedbackEmail() {
		return "feedback@example.com";
	}

	/** The users' QQ group: its number and its name. */
	public static String getQqGroupNumber() {
		return "100000000";
	}

	public static String getQqGroupName() {
		return "Video Editor";
	}

	/** The WeChat account users can follow. */
	public static String getWechatName() {
		return "VideoEditor";
	}

	/** The rate dialog after an export: shown until the user answers it (state -1). */
	public static boolean shouldShowRateDialog(Context context) {
		// Any stored value other than -1, including the unset 0, keeps the dialog showing.
		return getInt(context, "rate_dialog_state", 0) != -1;
	}

	public static void setRateDialogState(Context context, int state) {
		putInt(context, "rate_dialog_state", state);
	}

	/** The music copyright tip before a Facebook share was shown. */
	public static boolean isFacebookTipShown(Context context) {
		return getBoolean(context, "facebook_tip_shown", false);
	}

	public static void setFacebookTipShown(Context context, boolean shown) {
		putBoolean(context, "facebook_tip_shown", shown);
	}

	/** The export-mode question: -1 once the user chose the foreground. */
	public static void setExportModeDialogState(Context context, int state) {
		putInt(context, "export_mode_dialog_state", state);
	}

	/** The quality last picked in the export dialog: 0 fast, 1 HD, 2 1080p. */
	public static void setQualityChoice(Context context, int choice) {
		// This numbering is shifted from getExportQuality's: choice 1 (HD) matches quality 2.
		putInt(context, "quality_choice", choice);
	}
}
