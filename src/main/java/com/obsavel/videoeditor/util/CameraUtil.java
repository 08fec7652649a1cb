/*
 * Asks the package manager for the any-camera feature, so a device with only a front camera also
 * counts.
 */
package com.obsavel.videoeditor.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Camera facts of the device.
 */
public class CameraUtil {
	/** The device has a camera, facing either way. */
	public static boolean hasCamera(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
	}
}
