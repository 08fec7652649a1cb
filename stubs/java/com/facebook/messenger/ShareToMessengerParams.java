package com.facebook.messenger;

import android.net.Uri;

/**
 * Stand-in for the Facebook Messenger share SDK's parameters (the SDK served needs a Facebook
 * app id and the Facebook core SDK): what is shared and its type.
 */
public class ShareToMessengerParams {
	public final Uri uri;
	public final String mimeType;
	public final String metaData;

	/**
	 * Accepts any uri scheme and mime type, unlike the Facebook SDK, which throws
	 * IllegalArgumentException.
	 */
	ShareToMessengerParams(ShareToMessengerParamsBuilder builder) {
		uri = builder.uri;
		mimeType = builder.mimeType;
		metaData = builder.metaData;
	}

	public static ShareToMessengerParamsBuilder newBuilder(Uri uri, String mimeType) {
		return new ShareToMessengerParamsBuilder(uri, mimeType);
	}
}
