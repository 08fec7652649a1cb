/*
 * Talks to the app's server. request starts a new thread per call, send does the blocking
 * exchange, and the outcome goes to one of the callback's two methods; checkUpdate only builds the
 * URL.
 */
package com.obsavel.videoeditor.api;

import android.content.Context;

import com.obsavel.videoeditor.util.ChannelHelper;

import org.xvideo.videoeditor.database.ConfigServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Client of the app's server. Each request runs on its own thread, and its callback is called
 * on that thread.
 */
public class ClipApi {
	/** The answer to a request: the response text, or why there is none. */
	public interface ClipQueryCallback {
		void onSuccess(Object result);

		void onFailed(String response);
	}

	/**
	 * Asks for the latest version of this app. onSuccess gets the JSON text
	 * {version_name, app_down_url, version_code}.
	 */
	public static void checkUpdate(Context context, ClipQueryCallback callback) {
		request(ConfigServer.getServerUrl() + "/api/update?package=" + context.getPackageName(), null,
				callback);
	}

	/**
	 * GETs url, or POSTs json when it is not null. A 200 answer's text goes to onSuccess;
	 * anything else, or no answer, to onFailed.
	 */
	public static void request(final String url, final String json, final ClipQueryCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String response;
				try {
					// Any exception from send, including a non-200 status, reaches onFailed as its
					// toString, e.g. "java.io.IOException: HTTP 404". An exception thrown by
					// onSuccess itself is not caught here and ends the thread.
					response = send(url, json);
				} catch (Exception e) {
					callback.onFailed(e.toString());
					return;
				}
				callback.onSuccess(response);
			}
		}).start();
	}

	private static String send(String url, String json) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		// Waits at most 10 s to connect and 30 s between reads, so a stalled server ends in
		// onFailed rather than blocking the thread without limit.
		con.setConnectTimeout(10000);
		con.setReadTimeout(30000);
		try {
			if (json != null) {
				// Turning on output and writing the body makes HttpURLConnection send a POST
				// instead of a GET.
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = con.getOutputStream();
				out.write(json.getBytes("UTF-8"));
				out.close();
			}
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + con.getResponseCode());
			}
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			ChannelHelper.copy(con.getInputStream(), text);
			return text.toString("UTF-8");
		} finally {
			// Runs after success, a non-200 status or an exception alike, so the connection is
			// always released.
			con.disconnect();
		}
	}
}
