/*
 * Parses the JSON once, in the constructor. A missing exitapp_choose_status reads as 0, and a
 * missing ad_type leaves adType null, which AdTrafficControl takes as no ad network.
 */
package com.obsavel.videoeditor.bean;

import org.json.JSONObject;

/**
 * The shuffle-ad server's answer, read from its JSON: exitapp_choose_status (1: Back offers an
 * exit ad before the app closes) and ad_type (the ad network the shuffle icon shows).
 */
public class ShuffleAdResponse {
	private final int exitappChooseStatus;
	public final String adType;

	public ShuffleAdResponse(JSONObject json) {
		exitappChooseStatus = json.optInt("exitapp_choose_status");
		adType = json.optString("ad_type", null);
	}

	public int getExitappChooseStatus() {
		return exitappChooseStatus;
	}
}
