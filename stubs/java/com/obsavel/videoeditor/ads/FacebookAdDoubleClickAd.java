package com.obsavel.videoeditor.ads;

import android.content.Context;

/**
 * Stand-in for the Facebook Audience Network exit ad: no ad network is reached, so it never loads.
 */
public class FacebookAdDoubleClickAd {
	private static FacebookAdDoubleClickAd instance;

	public static synchronized FacebookAdDoubleClickAd getInstace() {
		if (instance == null) {
			instance = new FacebookAdDoubleClickAd();
		}
		return instance;
	}

	/** Whether the exit ad has loaded. */
	public boolean isLoadSuccess() {
		return false;
	}

	/** Shows the loaded exit ad; none ever loads. */
	public void show(Context context) {
	}
}
