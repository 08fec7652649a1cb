package com.obsavel.videoeditor.ads;

import android.content.Context;

/**
 * Stand-in for the AdMob interstitial ads: no ad network is reached, so nothing loads.
 */
public class InterstitialAdUtil {
	private static InterstitialAdUtil instance;

	public static synchronized InterstitialAdUtil getInstance(Context context) {
		if (instance == null) {
			instance = new InterstitialAdUtil();
		}
		return instance;
	}

	/** Loads the interstitial for a place (0 home screen, 1 share screen). */
	public void loadAds(int type) {
	}

	/** An interstitial is ready to show: never, since none loads. */
	public static boolean isLoaded() {
		return false;
	}
}
