/*
 * Posts the device description to the server's device endpoint through ClipApi, so the answer
 * arrives on a background thread.
 */
package com.obsavel.videoeditor.api;

import org.xvideo.videoeditor.database.ConfigServer;

/**
 * Reports this device to the app's server.
 */
public class DeviceApi {
	/** POSTs the device description (JSON text); the server's answer goes to callback. */
	public static void reportDevice(String json, ClipApi.ClipQueryCallback callback) {
		ClipApi.request(ConfigServer.getServerUrl() + "/api/device", json, callback);
	}
}
