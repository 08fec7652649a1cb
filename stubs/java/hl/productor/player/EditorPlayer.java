package hl.productor.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;

import hl.productor.fxlib.FxNativeCleanup;
import hl.productor.fxlib.MediaType;

/**
 * Stand-in for the native renderer's player: the renderer is not rebuilt, so no render thread
 * runs and its view is a plain black View that shows no frames. It keeps the render time (s) and,
 * while playing, advances it with the clock and posts to the screen's handler what the renderer
 * posts: 3 on each step (Bundle floats cur_time and total_time, s), 25 when a video clip's decoder
 * is ready (Bundle boolean state), 0 at the end. Across a video clip it moves the decoder position
 * that FxNativeCleanup reports.
 */
public class EditorPlayer {
	/** How often playback steps, ms. */
	private static final int STEP_MS = 40;

	private final Handler screen;
	private final Handler clock = new Handler(Looper.getMainLooper());
	private final View view;
	private float renderTime;
	private float totalTime;
	private float[] clipStarts = new float[0];
	private MediaType[] clipTypes = new MediaType[0];
	private boolean playing;
	private boolean seeking;
	private int playState;
	/** The clip whose video decoder is ready, -1 none. */
	private int preparedClip = -1;
	private long lastStep;

	private final Runnable step = new Runnable() {
		@Override
		public void run() {
			long now = SystemClock.uptimeMillis();
			int elapsed = (int) (now - lastStep);
			lastStep = now;
			renderTime = Math.min(totalTime, renderTime + elapsed / 1000f);
			int clip = clipAt(renderTime);
			if (clip >= 0 && clipTypes[clip] == MediaType.Video) {
				FxNativeCleanup.setCurPlayingTime(FxNativeCleanup.getCurPlayingTime() + elapsed);
				if (preparedClip != clip) {
					preparedClip = clip;
					Bundle ready = new Bundle();
					ready.putBoolean("state", true);
					post(25, ready);
				}
			}
			if (!seeking) {
				postTime();
			}
			if (renderTime >= totalTime) {
				playing = false;
				post(0, new Bundle());
			} else {
				clock.postDelayed(this, STEP_MS);
			}
		}
	};

	public EditorPlayer(Context context, Handler handler) {
		screen = handler;
		view = new View(context);
		view.setBackgroundColor(Color.BLACK);
	}

	/** Stops the render thread before the app exits. */
	public static void exitRender() {
	}

	public View getView() {
		return view;
	}

	/** The clips to play: where each starts on the timeline (s), its type, and the whole length (s). */
	public void setClips(float[] starts, MediaType[] types, float total) {
		clipStarts = starts;
		clipTypes = types;
		totalTime = total;
		preparedClip = -1;
	}

	private int clipAt(float time) {
		int clip = clipStarts.length - 1;
		while (clip > 0 && clipStarts[clip] > time) {
			clip--;
		}
		return clip;
	}

	private void post(int what, Bundle data) {
		Message msg = screen.obtainMessage(what);
		msg.setData(data);
		screen.sendMessage(msg);
	}

	private void postTime() {
		Bundle time = new Bundle();
		time.putFloat("cur_time", renderTime);
		time.putFloat("total_time", totalTime);
		post(3, time);
	}

	public void play() {
		if (!playing) {
			playing = true;
			lastStep = SystemClock.uptimeMillis();
			clock.postDelayed(step, STEP_MS);
		}
	}

	public void pause() {
		playing = false;
		clock.removeCallbacks(step);
	}

	public boolean isPlaying() {
		return playing;
	}

	/** After the end: back to the start, which is reported. */
	public void stopPlayback() {
		pause();
		renderTime = 0;
		preparedClip = -1;
		postTime();
	}

	public void release() {
		pause();
	}

	public float getRenderTime() {
		return renderTime;
	}

	public void setRenderTime(float seconds) {
		renderTime = seconds;
	}

	/** The clips to preload; the stand-in decodes none ahead. */
	public void setClipRange(int from, int to) {
	}

	/** The stand-in draws no frames: starting, pausing and activating the rendering change nothing. */
	public void startRender() {
	}

	public void pauseRender() {
	}

	public void setRenderActive(boolean active) {
	}

	/** While seeking, playback reports no time. */
	public void setSeeking(boolean seeking) {
		this.seeking = seeking;
	}

	/** 1 after a reset, -1 normal play. */
	public int getPlayState() {
		return playState;
	}

	public void setPlayState(int state) {
		playState = state;
	}

	/** Moves the video decoder to msec in its file. */
	public void seekVideoTo(int msec) {
		FxNativeCleanup.setCurPlayingTime(msec);
	}

	/** Stops the video decoder; the next video clip is prepared anew. */
	public void stopVideo() {
		preparedClip = -1;
		FxNativeCleanup.setCurPlayingTime(0);
	}

	/**
	 * The renderer's state (7 while a voice is recorded, 4 at its end) and the video's own sound:
	 * the stand-in plays no sound and draws no frames, so these and refreshing the frame change
	 * nothing.
	 */
	public void setState(int state) {
	}

	public void setVideoMute(boolean mute, boolean now) {
	}

	public void refreshFrame() {
	}

	/** At a clip change: the next video clip is prepared anew. */
	public void updatePlayFlag() {
		preparedClip = -1;
	}
}
