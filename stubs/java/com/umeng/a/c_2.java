package com.umeng.a;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Umeng analytics' MobclickAgent (this obfuscated name): events and page sessions
 * go to the log only; nothing is sent.
 */
public class c_2 {
	private static final String TAG = "Analytics";

	/** Records an event. */
	public static void a(Context context, String eventId) {
		Log.d(TAG, eventId);
	}

	/** Records an event with a label. */
	public static void a(Context context, String eventId, String label) {
		Log.d(TAG, eventId + ": " + label);
	}

	/** A page session ends (onPause). */
	public static void a(Context context) {
		Log.d(TAG, "pause " + context.getClass().getSimpleName());
	}

	/** A page session starts (onResume). */
	public static void b(Context context) {
		Log.d(TAG, "resume " + context.getClass().getSimpleName());
	}
}
