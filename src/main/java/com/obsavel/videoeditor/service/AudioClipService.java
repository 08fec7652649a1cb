package com.obsavel.videoeditor.service;

import android.content.Intent;
import android.os.IBinder;

/**
 * Placeholder of the service that plays the project's music; the music screen's issue writes it.
 */
public class AudioClipService extends android.app.Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
