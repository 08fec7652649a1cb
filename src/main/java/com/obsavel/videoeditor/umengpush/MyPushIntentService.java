/*
 * onBind returns null, so no client can bind to this service, and it declares no other behaviour
 * of its own.
 */
package com.obsavel.videoeditor.umengpush;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service that push messages are handed to. The push stand-in delivers none, so it has
 * nothing to handle.
 */
public class MyPushIntentService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
