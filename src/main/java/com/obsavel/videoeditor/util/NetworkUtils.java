/*
 * Both checks read the active network from ConnectivityManager; when there is no service or no
 * active network, the device counts as offline.
 */
package com.obsavel.videoeditor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the device is online, and how.
 */
@SuppressWarnings("deprecation")
public class NetworkUtils {
	/** The network in use, or null. */
	static NetworkInfo active(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = active(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = active(context);
		// Only a connected Wi-Fi network counts; mobile data or any other type answers false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
