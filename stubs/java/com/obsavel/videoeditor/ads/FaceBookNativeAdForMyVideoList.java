package com.obsavel.videoeditor.ads;

import android.content.Context;

/**
 * Stand-in for the Facebook Audience Network native ads of the video list: no ad network is
 * reached, so no ad is preloaded.
 */
public class FaceBookNativeAdForMyVideoList {
	private static FaceBookNativeAdForMyVideoList instance;

	public static synchronized FaceBookNativeAdForMyVideoList getInstace() {
		if (instance == null) {
			instance = new FaceBookNativeAdForMyVideoList();
		}
		return instance;
	}

	/** Preloads native ads for the ad scene (1 normal, 2 beta, 3 lite build). */
	public void initNativeAd(Context context, int sceneType) {
	}
}
