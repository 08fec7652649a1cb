/*
 * Calls do nothing here; Umeng's enable registers with its push server.
 */
package com.umeng.message;

import android.content.Context;

/**
 * Stand-in for Umeng's push agent: no push server is reached, so no push message ever arrives
 * and the calls have nothing to do.
 */
public class PushAgent {
	private static PushAgent instance;

	private PushAgent() {
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	/** Counts an app start on the push server. */
	public void onAppStart() {
	}

	/** Registers the device for push messages. */
	public void enable() {
	}

	/** The service that push messages are handed to. */
	public void setPushIntentServiceClass(Class<?> serviceClass) {
	}
}
