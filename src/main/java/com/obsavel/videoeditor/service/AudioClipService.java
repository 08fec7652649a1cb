/*
 * A bound service that keeps one MediaPlayer in step with the editor's timeline. updatePosition
 * finds the first sound in the shared list that covers the time and maps the time into that
 * sound's file with filePosition. It reopens the player when the sound changes, seeks only past
 * MAX_DRIFT_MS of drift, and starts or pauses to match the playing flag. All public methods lock
 * on the service, so calls from different threads do not interleave.
 */
package com.obsavel.videoeditor.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.obsavel.videoeditor.ClipManager;
import com.obsavel.videoeditor.tool.LogUtil;

import org.xvideo.videoeditor.database.SoundEntity;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Plays a project's music in step with its timeline: at each timeline position the sound that
 * covers it (gVideoStartTime to gVideoEndTime, ms) plays its stretch of its file (start to end,
 * repeated when isLoop), and nothing plays where no sound is.
 */
public class AudioClipService extends Service {
	private static final String TAG = "AudioClipService";
	/** How far the music may drift from the timeline before it is sought again, ms. */
	private static final int MAX_DRIFT_MS = 300;

	public class AudioClipBinder extends Binder {
		public AudioClipService getService() {
			return AudioClipService.this;
		}
	}

	private final IBinder binder = new AudioClipBinder();
	private ArrayList<SoundEntity> sounds = new ArrayList<SoundEntity>();
	private MediaPlayer mediaPlayer;
	/** The sound mediaPlayer holds, or null. */
	private SoundEntity current;
	private int timelineMsec;
	private boolean playing;
	private float leftVolume = 1;
	private float rightVolume = 1;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		release();
		super.onDestroy();
	}

	/** The list is shared, not copied: the screen's later edits of it play too. */
	public void setSoundList(ArrayList<SoundEntity> sounds) {
		this.sounds = sounds;
	}

	public synchronized void startPlay() {
		playing = true;
		// Resumes from the last position given to seekTo or updatePosition, so the right sound and
		// offset are chosen before playback starts.
		updatePosition(null, timelineMsec);
	}

	public synchronized void pausePlay() {
		playing = false;
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	/** The timeline is at msec. */
	public synchronized void seekTo(int msec) {
		// Only records the position; the player moves on the next updatePosition or startPlay.
		timelineMsec = msec;
	}

	/**
	 * The timeline is at msec: the sound that covers it plays from where it should be, any other
	 * stops.
	 */
	public synchronized void updatePosition(ClipManager editor, int msec) {
		timelineMsec = msec;
		SoundEntity sound = null;
		for (SoundEntity entity : sounds) {
			// List order settles overlaps: the first sound whose range covers msec wins, and the
			// end time is exclusive.
			if (entity.gVideoStartTime <= msec && msec < entity.gVideoEndTime) {
				sound = entity;
				break;
			}
		}
		int filePos = sound == null ? -1 : filePosition(sound, msec);
		if (filePos < 0) {
			// With no sound, or past a non-looping sound's stretch, the player is paused but kept,
			// so the same sound can resume without reopening.
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
			return;
		}
		if (sound != current) {
			open(sound);
		}
		// open leaves current set even when loading failed, so a bad file is not retried on every
		// update, only after current moves to another sound.
		if (mediaPlayer == null) {
			return;
		}
		// Seeking only past 300 ms of drift avoids interrupting the player on every update while
		// it plays normally.
		if (Math.abs(mediaPlayer.getCurrentPosition() - filePos) > MAX_DRIFT_MS) {
			mediaPlayer.seekTo(filePos);
		}
		if (playing && !mediaPlayer.isPlaying()) {
			mediaPlayer.start();
		} else if (!playing && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	/** Where in its file the sound is at timeline msec, -1 past its stretch. */
	private static int filePosition(SoundEntity sound, int msec) {
		// Example: start 2000, end 7000 (length 5000) and gVideoStartTime 10000 at msec 16000 give
		// offset 6000; looping wraps it to 1000 and returns 3000, otherwise the result is -1. A
		// length of 0 or less never wraps or ends.
		int offset = msec - sound.gVideoStartTime;
		int length = sound.end - sound.start;
		if (length > 0 && offset >= length) {
			if (!sound.isLoop) {
				return -1;
			}
			offset %= length;
		}
		return sound.start + offset;
	}

	/** Loads the sound's file; mediaPlayer stays null when it can't be played. */
	private void open(SoundEntity sound) {
		release();
		current = sound;
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(sound.path);
			player.prepare();
		} catch (IOException | RuntimeException e) {
			LogUtil.e(TAG, "can't play " + sound.path + ": " + e);
			player.release();
			return;
		}
		// The stored volume is applied to each new player, so a setVolume call made before a sound
		// loads still takes effect.
		player.setVolume(leftVolume, rightVolume);
		mediaPlayer = player;
	}

	/** The music's volume, 0 to 1. */
	public synchronized void setVolume(float left, float right) {
		leftVolume = left;
		rightVolume = right;
		if (mediaPlayer != null) {
			mediaPlayer.setVolume(left, right);
		}
	}

	/** Stops the music and frees its player. */
	public synchronized void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// Clearing current makes the next updatePosition reopen the sound.
		current = null;
	}
}
