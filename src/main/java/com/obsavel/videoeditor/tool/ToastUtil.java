/*
 * Every show overload ends in one post to a handler on the main looper, so the toast is built on
 * the main thread whatever thread calls. Durations other than short or long are covered by
 * chaining long toasts on that same handler.
 */
package com.obsavel.videoeditor.tool;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Toast;

import com.obsavel.videoeditor.VideoEditorApplication;

/**
 * Toasts from any thread, on the application's context. gravity -1 keeps the default place;
 * duration 0 is short, 1 long, any other value a time in ms.
 */
public class ToastUtil {
	/** How long a long toast stays up. */
	private static final int LONG_MS = 3500;
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static void show(int resId) {
		show(resId, -1, 0);
	}

	public static void show(int resId, int gravity, int duration) {
		show(VideoEditorApplication.appContext.getString(resId), gravity, duration);
	}

	public static void show(String msg) {
		show(msg, -1, 0);
	}

	public static void show(final String msg, final int gravity, final int duration) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (duration == 0 || duration == 1) {
					makeToast(msg, gravity, duration == 0 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
				} else {
					// The deadline is taken from the uptime clock when the post runs on the main
					// thread, so time in deep sleep does not count toward it.
					showFor(msg, gravity, SystemClock.uptimeMillis() + duration);
				}
			}
		});
	}

	/** Shows long toasts one after another until the time is up. */
	private static void showFor(final String msg, final int gravity, final long until) {
		makeToast(msg, gravity, Toast.LENGTH_LONG).show();
		// A further toast is queued only while more than one long toast's time is left. With
		// duration 8000, toasts go up at 0, 3500 and 7000; only 1000 ms remain at the third, so
		// the chain stops.
		if (until - SystemClock.uptimeMillis() > LONG_MS) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showFor(msg, gravity, until);
				}
			}, LONG_MS);
		}
	}

	private static Toast makeToast(String msg, int gravity, int length) {
		Toast toast = Toast.makeText(VideoEditorApplication.appContext, msg, length);
		if (gravity != -1) {
			toast.setGravity(gravity, 0, 0);
		}
		return toast;
	}
}
