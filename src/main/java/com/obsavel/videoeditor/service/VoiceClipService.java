/*
 * A bound service holding at most one MediaPlayer, for the voice under the timeline. The playing
 * flag gates seekTo, which is where voices are chosen, opened, sought and started; play and pause
 * only resume or halt the current player. setVoiceList and stop drop the player when its voice is
 * no longer wanted, and the volume is remembered for players opened later.
 */
package com.obsavel.videoeditor.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.obsavel.videoeditor.tool.LogUtil;

import org.xvideo.videoeditor.database.SoundEntity;

import java.util.ArrayList;

/**
 * Plays a project's voice-overs in step with the editor's timeline. While playing, each seekTo
 * (the timeline's time, ms) plays the voice that covers that time from the matching point of its
 * file, and stops the sound where no voice does.
 */
public class VoiceClipService extends Service {
	private static final String TAG = "VoiceClipService";
	/** How far the voice may drift from the timeline before it is sought again, ms. */
	private static final int MAX_DRIFT_MS = 300;

	private final IBinder binder = new LocalBinder();
	private ArrayList<SoundEntity> voiceList;
	private MediaPlayer player;
	/** The voice that the player holds (its file may have failed to open). */
	private SoundEntity current;
	private boolean playing;
	private float leftVolume = 1f;
	private float rightVolume = 1f;

	public class LocalBinder extends Binder {
		public VoiceClipService getService() {
			return VoiceClipService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		stop();
		super.onDestroy();
	}

	public synchronized void setVoiceList(ArrayList<SoundEntity> voiceList) {
		this.voiceList = voiceList;
		// contains compares with equals; if the current voice is missing from the new list, its
		// player is freed so it is not heard after removal.
		if (current != null && (voiceList == null || !voiceList.contains(current))) {
			releasePlayer();
		}
	}

	public synchronized void play() {
		playing = true;
		if (player != null) {
			// Resumes the held player at its own position; the next seekTo corrects it to the
			// timeline.
			player.start();
		}
	}

	public synchronized void pause() {
		playing = false;
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}

	public synchronized void stop() {
		playing = false;
		releasePlayer();
	}

	public synchronized void setVolume(float left, float right) {
		leftVolume = left;
		rightVolume = right;
		if (player != null) {
			player.setVolume(left, right);
		}
	}

	public synchronized void seekTo(int timelineMsec) {
		// While paused, timeline moves are ignored, so after play the first seekTo does all the
		// positioning.
		if (!playing) {
			return;
		}
		SoundEntity voice = voiceAt(timelineMsec);
		// A failed open leaves current set to that voice with no player, so it is not retried
		// until the timeline reaches another voice.
		if (voice != current) {
			releasePlayer();
			current = voice;
			if (voice == null) {
				return;
			}
			try {
				player = new MediaPlayer();
				player.setDataSource(voice.path);
				player.prepare();
				player.setVolume(leftVolume, rightVolume);
			} catch (Exception e) {
				LogUtil.e(TAG, "cannot play " + voice.path + ": " + e);
				player.release();
				player = null;
			}
		}
		if (player == null) {
			return;
		}
		// Example: start 500, gVideoStartTime 4000 and timeline 5200 give 1700 in the file; voices
		// are not looped here.
		int position = voice.start + timelineMsec - voice.gVideoStartTime;
		if (Math.abs(player.getCurrentPosition() - position) > MAX_DRIFT_MS) {
			player.seekTo(position);
		}
		if (!player.isPlaying()) {
			player.start();
		}
	}

	private SoundEntity voiceAt(int timelineMsec) {
		if (voiceList != null) {
			for (SoundEntity voice : voiceList) {
				// Voices without a path are skipped; the first covering voice in list order wins,
				// and the end time is exclusive.
				if (voice.path != null && voice.gVideoStartTime <= timelineMsec
						&& timelineMsec < voice.gVideoEndTime) {
					return voice;
				}
			}
		}
		return null;
	}

	private void releasePlayer() {
		if (player != null) {
			player.release();
			player = null;
		}
		current = null;
	}
}
