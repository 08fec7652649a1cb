/*
 * Starts a media-store scan of one file from its constructor. It passes the application context,
 * and no MIME type or callback.
 */
package com.obsavel.videoeditor.media;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Hands a new file to the media scanner, so that it shows in the media store.
 */
public class ClipImporter {
	public ClipImporter(Context context, File file) {
		MediaScannerConnection.scanFile(context.getApplicationContext(),
				new String[] {file.getAbsolutePath()}, null, null);
	}
}
