/*
 * Reads this installation's id from a private preferences file, making and saving a new one on the
 * first call.
 */
package com.obsavel.videoeditor.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * This installation's id: a random UUID made once and kept.
 */
public class UuidHelper {
	/**
	 * synchronized so that two first calls can't make two ids; apply updates the in-memory
	 * preferences at once, so the next call already reads the saved id.
	 */
	public static synchronized String getUuid(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("uuid", Context.MODE_PRIVATE);
		String uuid = prefs.getString("uuid", null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			prefs.edit().putString("uuid", uuid).apply();
		}
		return uuid;
	}
}
