package com.obsavel.videoeditor.ads;

/**
 * Stand-in for the Glispa ad network's tracking: no ad network is reached, so nothing is sent.
 */
public class GlispaAdBanner {
	/** Calls a tracking url: kind 0 an impression, 1 a click. */
	public static void callBackToGlispa(String trackingUrl, int kind) {
	}

	/** Follows an ad's download url as a click would. */
	public static void imitateClickAd(String downUrl) {
	}
}
