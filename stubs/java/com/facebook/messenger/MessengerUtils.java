package com.facebook.messenger;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Stand-in for the Facebook Messenger share SDK (the SDK served needs a Facebook app id and the
 * Facebook core SDK): hands the file to the Messenger app, or opens its store page when Messenger
 * is not installed.
 */
public class MessengerUtils {
	public static final String PACKAGE_NAME = "com.facebook.orca";
	public static final String EXTRA_METADATA = "com.facebook.orca.extra.METADATA";

	/**
	 * Unlike the Facebook SDK, this stub skips Messenger's protocol version check and adds no app
	 * id or protocol extras.
	 */
	public static void shareToMessenger(Activity activity, int requestCode, ShareToMessengerParams params) {
		try {
			activity.getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
		} catch (PackageManager.NameNotFoundException e) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + PACKAGE_NAME)));
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setPackage(PACKAGE_NAME);
		intent.setType(params.mimeType);
		intent.putExtra(Intent.EXTRA_STREAM, params.uri);
		intent.putExtra(EXTRA_METADATA, params.metaData);
		activity.startActivityForResult(intent, requestCode);
	}
}
