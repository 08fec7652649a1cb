package com.obsavel.VsCommunity.Api;

import android.content.Context;

/**
 * Stand-in for the community module's key store: its values live in the module's own
 * preferences file, which this app only reads.
 */
public class VsCommunityKeySharedPreferences {
	/** The stored value, or "" when the key was never set. */
	public static String get(Context context, String key) {
		return context.getSharedPreferences("VsCommunity", Context.MODE_PRIVATE).getString(key, "");
	}
}
