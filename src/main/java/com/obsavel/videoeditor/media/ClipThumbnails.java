/*
 * Shows a cache hit at once. Otherwise it puts up the placeholder while a single background thread
 * decodes the file, caches it and posts it back to the main thread. The view's tag records the
 * path the view last asked for, so a recycled view shows only its latest image. All state is
 * static and shared by every caller until release.
 */
package com.obsavel.videoeditor.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.LruCache;
import android.widget.ImageView;

import com.video.music.show.R;

import org.stagex.danmaku.helper.SystemUtility;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows small thumbnails of image and video files, decoded off the main thread and kept in
 * memory while the clip lists are open.
 */
public class ClipThumbnails {
	/** Longest side of a thumbnail, px. */
	private static final int SIZE = 160;
	/**
	 * Without an overridden sizeOf, 96 counts entries, not bytes.
	 */
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(96);
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	private static ExecutorService executor;

	/** Shows the file's thumbnail in view, the placeholder until it is decoded. */
	public static void show(final ImageView view, final String path) {
		view.setTag(R.id.clip_thumbnail_path, path);
		Bitmap cached = path == null ? null : cache.get(path);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		view.setImageResource(R.drawable.clip_thumb_placeholder);
		if (path == null) {
			return;
		}
		executor().execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decode(path);
				if (bitmap == null) {
					return;
				}
				cache.put(path, bitmap);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Skips the image if the view was rebound to another path meanwhile.
						if (path.equals(view.getTag(R.id.clip_thumbnail_path))) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/** Stops pending decodes and frees the kept thumbnails. */
	public static synchronized void release() {
		if (executor != null) {
			// shutdownNow interrupts the running decode and drops queued ones; the next show
			// creates a new executor.
			executor.shutdownNow();
			executor = null;
		}
		cache.evictAll();
	}

	private static synchronized ExecutorService executor() {
		if (executor == null) {
			executor = Executors.newSingleThreadExecutor();
		}
		return executor;
	}

	private static Bitmap decode(String path) {
		try {
			if (SystemUtility.isSupVideoFormatPont(path)) {
				return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			options.inSampleSize = 1;
			// Doubles the sample size while the next doubling still keeps the longest side at 160
			// px or more. Example: a 4000x3000 image stops at inSampleSize 16, which gives about
			// 250x188.
			while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= SIZE) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(path, options);
		} catch (Exception e) {
			return null;
		}
	}
}
