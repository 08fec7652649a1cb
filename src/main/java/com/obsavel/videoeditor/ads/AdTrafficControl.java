/*
 * Keeps one shared instance that fetches the shuffle settings on a ClipApi worker thread, stores
 * the parsed answer and records the chosen ad network. The red-dot state is a single flag:
 * showTips computes it for one place, and isShowTips reads whatever the last call left. onClickAd
 * marks a place clicked, so later showTips calls for it yield false. The network and dot methods
 * are synchronized because the server's answer arrives on another thread.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import com.obsavel.videoeditor.api.ClipApi;
import com.obsavel.videoeditor.bean.ShuffleAdResponse;

import org.json.JSONObject;
import org.xvideo.videoeditor.database.ConfigServer;

import java.util.HashSet;
import java.util.Set;

/**
 * Controls the "shuffle" cross-promotion ad: asks the app's server which ad network the shuffle
 * icon shows and whether Back offers an exit ad, keeps the icon's red dot per place, and spaces
 * ads at least interval_time apart. The handlers that callers pass are never messaged
 * (MainActivity's startup handler reruns the whole startup on any message).
 */
public class AdTrafficControl {
	private static final String TAG = "AdTrafficControl";
	/** When an ad was last shown (ms). */
	public static long ad_show_time = 0;
	/** The least time between two ads (ms). */
	public static long interval_time = 2 * 60 * 1000;
	private static AdTrafficControl instance;

	/**
	 * Volatile because onSuccess writes it on the request thread while screens read it from the
	 * main thread.
	 */
	private volatile ShuffleAdResponse mShuffleAdResponse;
	private String adSource;
	/**
	 * Places whose icon was clicked. The set is emptied whenever a network is set, so every place
	 * shows its dot again.
	 */
	private final Set<String> clickedPlaces = new HashSet<String>();
	private boolean tips;

	/**
	 * Created on first call; synchronized so two threads never create two instances.
	 */
	public static synchronized AdTrafficControl getInstace() {
		if (instance == null) {
			instance = new AdTrafficControl();
		}
		return instance;
	}

	/** Asks the server for the shuffle settings, then uses the ad network it names. */
	public void getShuffleAdType(Context context, Handler handler) {
		requestSettings(context, handler, true);
	}

	/** Asks the server for the shuffle settings without using any ad network (ads are off). */
	public void getShuffleNotAdType(Context context) {
		requestSettings(context, null, false);
	}

	private void requestSettings(final Context context, final Handler handler, final boolean useAd) {
		ClipApi.request(ConfigServer.getServerUrl() + "/api/shuffle", null, new ClipApi.ClipQueryCallback() {
			@Override
			public void onSuccess(Object result) {
				try {
					ShuffleAdResponse response = new ShuffleAdResponse(new JSONObject((String) result));
					// The network is taken only for getShuffleAdType and only when ad_type was
					// present. The answer is stored either way, after initAdData. Text that does
					// not parse leaves the previous answer in place.
					if (useAd && response.adType != null) {
						initAdData(context, handler, response.adType);
					}
					mShuffleAdResponse = response;
				} catch (Exception e) {
					Log.w(TAG, "bad shuffle settings: " + e);
				}
			}

			@Override
			public void onFailed(String response) {
				Log.w(TAG, "no shuffle settings: " + response);
			}
		});
	}

	/** Makes source ("MOBVISTA", "GLISPANEWAPI", "MOBILECORE", "PINGSTART") the icon's ad network. */
	public synchronized void initAdData(Context context, Handler handler, String source) {
		adSource = source;
		clickedPlaces.clear();
	}

	/** The server's last answer; null until one came. */
	public ShuffleAdResponse getmShuffleAdResponse() {
		return mShuffleAdResponse;
	}

	/** Works out the red dot for place: an ad network is set and the icon there is not clicked yet. */
	public synchronized void showTips(Context context, String place) {
		// Example: after initAdData(c, h, "MOBVISTA"), showTips(c, "home") sets true. After
		// onClickAd(c, "home"), showTips(c, "home") sets false, while showTips(c, "edit") still
		// sets true.
		tips = adSource != null && !clickedPlaces.contains(place);
	}

	/** Whether the red dot shows, as showTips last worked out. */
	public synchronized boolean isShowTips() {
		return tips;
	}

	/**
	 * A click on the shuffle icon at place: its red dot goes. The ad network would show its ad
	 * now; none is part of the app, so the click is only logged.
	 */
	public synchronized void onClickAd(Context context, String place) {
		clickedPlaces.add(place);
		tips = false;
		Log.i(TAG, "shuffle ad of " + adSource + " clicked at " + place);
	}

	/** The icon image at path, or null. */
	public Bitmap getBitmapByPath(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/** Forgets the server's answer and the ad network, as the app exits. */
	public synchronized void adClear() {
		mShuffleAdResponse = null;
		adSource = null;
		clickedPlaces.clear();
		tips = false;
	}
}
