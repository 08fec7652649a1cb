/*
 * Holds a shared item's Uri, MIME type and optional metadata until build.
 */
package com.facebook.messenger;

import android.net.Uri;

/**
 * Stand-in for the Facebook Messenger share SDK's builder of ShareToMessengerParams.
 */
public class ShareToMessengerParamsBuilder {
	final Uri uri;
	final String mimeType;
	String metaData;

	ShareToMessengerParamsBuilder(Uri uri, String mimeType) {
		this.uri = uri;
		this.mimeType = mimeType;
	}

	public ShareToMessengerParamsBuilder setMetaData(String metaData) {
		this.metaData = metaData;
		return this;
	}

	public ShareToMessengerParams build() {
		return new ShareToMessengerParams(this);
	}
}
