package com.videostest.slideshow;

import android.content.Context;

/**
 * Stand-in for the device-check module that tells whether the user is in mainland China. The app
 * does not read its result, so the check does nothing here.
 */
public class TestDevices {
	public TestDevices(Context context) {
	}

	public void execute() {
	}
}
