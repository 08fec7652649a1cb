package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Umeng analytics' MobclickAgent (the library served, com.umeng.umsdk:common, holds
 * bytecode that a JVM refuses to verify): events and page sessions go to the log only; nothing
 * is sent.
 */
public class MobclickAgent {
	private static final String TAG = "Analytics";

	/** Records an event. */
	public static void onEvent(Context context, String eventId) {
		Log.d(TAG, eventId);
	}

	/** Records an event with a label. */
	public static void onEvent(Context context, String eventId, String label) {
		Log.d(TAG, eventId + ": " + label);
	}

	/** A page session ends (onPause). */
	public static void onPause(Context context) {
		Log.d(TAG, "pause " + context.getClass().getSimpleName());
	}

	/** A page session starts (onResume). */
	public static void onResume(Context context) {
		Log.d(TAG, "resume " + context.getClass().getSimpleName());
	}
}
