/*
 * Stand-in for the player library's player base (org.stagex.danmaku.player.AbsMediaPlayer). The
 * library plays through libVLC or the platform player; this one hands each call on to
 * android.media.MediaPlayer and reports the position to its progress listener every 200 ms while
 * playing and after each seek.
 */
package org.stagex.danmaku.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.IOException;

public abstract class AbsMediaPlayer {
	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(AbsMediaPlayer player, int percent);
	}

	public interface OnCompletionListener {
		void onCompletion(AbsMediaPlayer player);
	}

	public interface OnErrorListener {
		boolean onError(AbsMediaPlayer player, int what, int extra);
	}

	public interface OnInfoListener {
		boolean onInfo(AbsMediaPlayer player, int what, int extra);
	}

	public interface OnPreparedListener {
		void onPrepared(AbsMediaPlayer player);
	}

	public interface OnProgressUpdateListener {
		void onProgressUpdate(AbsMediaPlayer player, int timeMs, int durationMs);
	}

	public interface OnVideoSizeChangedListener {
		void onVideoSizeChangedListener(AbsMediaPlayer player, int width, int height);
	}

	private static final int PROGRESS_INTERVAL_MS = 200;

	/** The platform player with useDefault, else the VLC player. */
	public static AbsMediaPlayer getMediaPlayer(boolean useDefault) {
		return useDefault ? new DefMediaPlayer() : new VlcMediaPlayer();
	}

	private final MediaPlayer player = new MediaPlayer();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnErrorListener errorListener;
	private OnProgressUpdateListener progressListener;
	private boolean failed;
	private final Runnable progress = new Runnable() {
		@Override
		public void run() {
			if (player.isPlaying()) {
				progressListener.onProgressUpdate(AbsMediaPlayer.this, player.getCurrentPosition(),
						player.getDuration());
				handler.postDelayed(this, PROGRESS_INTERVAL_MS);
			}
		}
	};

	public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
		player.setOnBufferingUpdateListener((mp, percent) -> listener.onBufferingUpdate(this, percent));
	}

	public void setOnCompletionListener(final OnCompletionListener listener) {
		player.setOnCompletionListener(mp -> listener.onCompletion(this));
	}

	public void setOnErrorListener(final OnErrorListener listener) {
		errorListener = listener;
		player.setOnErrorListener((mp, what, extra) -> listener.onError(this, what, extra));
	}

	public void setOnInfoListener(final OnInfoListener listener) {
		player.setOnInfoListener((mp, what, extra) -> listener.onInfo(this, what, extra));
	}

	public void setOnPreparedListener(final OnPreparedListener listener) {
		player.setOnPreparedListener(mp -> listener.onPrepared(this));
	}

	public void setOnProgressUpdateListener(OnProgressUpdateListener listener) {
		progressListener = listener;
	}

	public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
		player.setOnVideoSizeChangedListener(
				(mp, width, height) -> listener.onVideoSizeChangedListener(this, width, height));
	}

	public void reset() {
		handler.removeCallbacks(progress);
		player.reset();
		failed = false;
	}

	public void setDisplay(SurfaceHolder holder) {
		player.setDisplay(holder);
	}

	/**
	 * An unreadable file is reported to the error listener, as the library does; the player then
	 * refuses quietly until reset.
	 */
	public void setDataSource(String path) {
		try {
			player.setDataSource(path);
		} catch (IOException e) {
			failed = true;
			errorListener.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		}
	}

	public void prepareAsync() {
		if (!failed) {
			player.prepareAsync();
		}
	}

	/** Mode 0 grabs no frames; the platform player has no frame grabber. */
	public void setFrameGrabMode(int mode) {
	}

	/** A seek that moves reports the new position, also while paused. */
	public void seekTo(int ms) {
		if (!failed && ms != player.getCurrentPosition()) {
			player.seekTo(ms);
			progressListener.onProgressUpdate(this, ms, player.getDuration());
		}
	}

	public boolean isPlaying() {
		return player.isPlaying();
	}

	public void start() {
		if (!failed) {
			player.start();
			handler.removeCallbacks(progress);
			handler.post(progress);
		}
	}

	public void pause() {
		if (!failed) {
			player.pause();
		}
	}

	public void release() {
		handler.removeCallbacks(progress);
		player.release();
	}

	public int getVideoWidth() {
		return player.getVideoWidth();
	}

	public int getVideoHeight() {
		return player.getVideoHeight();
	}
}
