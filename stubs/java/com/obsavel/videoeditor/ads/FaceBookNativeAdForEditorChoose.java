package com.obsavel.videoeditor.ads;

/**
 * Stand-in for the Facebook Audience Network native ads of the clip chooser: no ad network is
 * reached, so no ad is ever loaded.
 */
public class FaceBookNativeAdForEditorChoose {
	private static FaceBookNativeAdForEditorChoose instance;

	/** The loaded ad material; null while none is loaded. */
	public Object material;

	public static synchronized FaceBookNativeAdForEditorChoose getInstace() {
		if (instance == null) {
			instance = new FaceBookNativeAdForEditorChoose();
		}
		return instance;
	}

	/** The next loaded native ad, or null. */
	public Object getNextNativeAd() {
		return null;
	}
}
