package com.obsavel.videoeditor.ads;

import android.content.Context;

import com.obsavel.videoeditor.bean.AdAppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad networks' app banner (promoted apps on the share screen): no ad network is
 * reached, so the list of apps is empty and no banner shows.
 */
public class AppBannerTrafficControl {
	private static final AppBannerTrafficControl instance = new AppBannerTrafficControl();

	/** The ad network that gave the apps. */
	public String channel = "";
	private final List<AdAppInfo> adData = new ArrayList<AdAppInfo>();
	private int bannerAppLastIndex;

	public static AppBannerTrafficControl getInstace() {
		return instance;
	}

	public List<AdAppInfo> getAdData() {
		return adData;
	}

	/** The index of the last app shown. */
	public int getBannerAppLastIndex() {
		return bannerAppLastIndex;
	}

	public void setBannerAppLastIndex(int index) {
		bannerAppLastIndex = index;
	}

	/** Reports a tap on the banner of a place; nothing is sent. */
	public void sendOnClickBanner(Context context, String place) {
	}
}
