/*
 * Draws the track with msec at the view's centre and each voice in the project's list as a bar
 * offset by its distance from msec, scaled by pxPerMs. Touches change msec and report seek,
 * selection, tap and drag end to the listener. A voice starts as a zero-length entry at msec, kept
 * in addingEntity. Either startRecording, updateRecord and finishRecord grow and close it, or
 * addAudioFile sizes it from a file. getMoveRange bounds every growth by the neighbouring voices
 * and the total length.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.obsavel.videoeditor.entity.EditorClip;

import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;

import java.io.File;

/**
 * The voice track of a project's timeline: the voices as ranges, the playhead in the middle.
 * Dragging moves the timeline under the playhead; the voices themselves stay where they are.
 * It edits the project's voice list in place: a new voice is a placeholder at the playhead that
 * a recording grows (updateRecord) or an audio file fills (addAudioFile).
 */
public class VoiceTimelineView extends View {
	public interface TimelineListener {
		void onTimelineSeek(int timelineMsec);

		void onSoundEntityChanged(SoundEntity soundEntity);

		void onTimelineDragStart(VoiceTimelineView source);

		void onTimelineDragEnd(boolean voiceChanged, float newPosNormal);

		void onTimelineTapped(VoiceTimelineView source);
	}

	private static final int VOICE_COLOR = Color.rgb(60, 140, 220);
	private static final int SELECTED_COLOR = Color.rgb(250, 160, 40);
	private static final int RECORDING_COLOR = Color.rgb(220, 50, 50);

	private final Paint paint = new Paint();
	/** Pixels a millisecond of the timeline takes. */
	private final float pxPerMs;
	private final int touchSlop;
	private TimelineListener listener;
	private MediaDatabase mediaDatabase;
	private int totalMsec;
	/** The time under the playhead. */
	private int msec;
	private SoundEntity curSoundEntity;
	/** The voice added last, until a recording or a file fills it or it is dropped. */
	private SoundEntity addingEntity;
	/**
	 * True only between startRecording and the end of the take; it gates updateRecord and the red
	 * bar.
	 */
	private boolean recording;
	private float downX;
	private float lastX;
	private boolean dragged;

	public VoiceTimelineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Forty density-independent pixels per second: at density 2.0 that is 0.08 px per ms, so a
		// 10 s voice is 800 px wide.
		pxPerMs = 40 * getResources().getDisplayMetrics().density / 1000;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnTimelineListener(TimelineListener listener) {
		this.listener = listener;
	}

	public void init(MediaDatabase mediaDatabase, int totalMsec) {
		this.mediaDatabase = mediaDatabase;
		this.totalMsec = totalMsec;
		scrollToMsec(msec, false);
	}

	/** Puts the playhead at ms; select also makes the voice there the current one. */
	public void scrollToMsec(int ms, boolean select) {
		// Clamped to 0..totalMsec; before init totalMsec is 0, so the playhead stays at 0.
		msec = Math.max(0, Math.min(ms, totalMsec));
		if (select) {
			curSoundEntity = voiceAt(msec);
		}
		invalidate();
	}

	public void setTimelineByMsec(int ms) {
		scrollToMsec(ms, false);
	}

	public int getMsecForTimeline() {
		return msec;
	}

	public int getDurationMsec() {
		return totalMsec;
	}

	/** The timeline is the video's own: a time on it is the same time in the video. */
	public int convertToVideoMsec(float timelineMsec) {
		return (int) Math.max(0, Math.min(timelineMsec, totalMsec));
	}

	/** Makes the voice under the playhead the current one and gives it (null: none). */
	public SoundEntity updateCurSoundEntity(boolean redraw) {
		curSoundEntity = voiceAt(msec);
		if (redraw) {
			invalidate();
		}
		return curSoundEntity;
	}

	public SoundEntity getCurSoundEntity() {
		return curSoundEntity;
	}

	public void setCurSoundEntity(SoundEntity soundEntity) {
		curSoundEntity = soundEntity;
		invalidate();
	}

	public void clearSelection() {
		curSoundEntity = null;
		invalidate();
	}

	/**
	 * Adds an empty voice at the playhead to the project, or gives null when the voice track has
	 * no room there; select makes it the current voice.
	 */
	public SoundEntity addSoundEntity(EditorClip clip, boolean select, boolean redraw) {
		// Before init there is no project and null comes back; otherwise the project's
		// requestAudioSpace answer for the playhead decides.
		if (mediaDatabase == null || !mediaDatabase.requestAudioSpace(msec, totalMsec)) {
			return null;
		}
		SoundEntity voice = new SoundEntity();
		// Zero length at the playhead: voiceAt never finds it, and its bar has no width until it
		// grows.
		voice.gVideoStartTime = msec;
		voice.gVideoEndTime = msec;
		voice.musicset_video = 50;
		mediaDatabase.getVoiceList().add(voice);
		addingEntity = voice;
		if (select) {
			curSoundEntity = voice;
		}
		if (redraw) {
			invalidate();
		}
		return voice;
	}

	public void deleteSoundEntity(SoundEntity soundEntity, boolean redraw) {
		if (mediaDatabase != null) {
			mediaDatabase.getVoiceList().remove(soundEntity);
		}
		if (curSoundEntity == soundEntity) {
			curSoundEntity = null;
		}
		if (addingEntity == soundEntity) {
			addingEntity = null;
			recording = false;
		}
		if (redraw) {
			invalidate();
		}
	}

	/** The voice added last is now being recorded. */
	public void startRecording() {
		// Without a pending voice, recording stays false and updateRecord keeps giving 0.
		recording = addingEntity != null;
	}

	/**
	 * Grows the voice being recorded by deltaMs and moves the playhead to its end: 2 while it
	 * grows, 1 once it meets the next voice or the end, 0 when nothing is being recorded.
	 */
	public int updateRecord(int deltaMs) {
		SoundEntity voice = addingEntity;
		if (!recording || voice == null) {
			return 0;
		}
		// The end may reach the next voice's start or the total length. For a voice at 2000 with
		// the next at 5000, an end pushed to 5300 is cut to 5000 and 1 comes back.
		int limit = getMoveRange(voice)[1];
		voice.gVideoEndTime = Math.min(voice.gVideoEndTime + deltaMs, limit);
		msec = voice.gVideoEndTime;
		invalidate();
		return voice.gVideoEndTime >= limit ? 1 : 2;
	}

	/**
	 * Ends the recording with the file at path, elapsedMs long: 2 when the voice keeps it, 1 when
	 * the take is too short and the voice is dropped, 0 when nothing was recorded.
	 */
	public int finishRecord(Context context, String path, long elapsedMs) {
		// Pending state is cleared before any return, so a later updateRecord gives 0.
		SoundEntity voice = recording ? addingEntity : null;
		recording = false;
		addingEntity = null;
		if (voice == null) {
			return 0;
		}
		if (path == null || elapsedMs < MediaDatabase.MIN_VOICE_MSEC) {
			deleteSoundEntity(voice, true);
			// A null path gives 0 even though the voice is dropped; a take below the minimum gives
			// 1.
			return path == null ? 0 : 1;
		}
		fill(voice, path, (int) elapsedMs);
		return 2;
	}

	/**
	 * Fills the voice added last with the audio file at path, as much of it as fits before the
	 * next voice: {2} when done, {1} when the file is too short and the voice is dropped, {0}
	 * when the file can't be read.
	 */
	public int[] addAudioFile(Context context, String path) {
		SoundEntity voice = addingEntity;
		if (voice == null) {
			return new int[] { 0 };
		}
		// Cleared before the read, so a second call without a new addSoundEntity gives {0}.
		addingEntity = null;
		int duration = -1;
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(path);
			player.prepare();
			duration = player.getDuration();
		} catch (Exception e) {
			LogUtil.e("VoiceTimelineView", "cannot read " + path + ": " + e);
		} finally {
			player.release();
		}
		// A failed read leaves duration at -1, below the minimum, so the voice is dropped there
		// too and the sign tells the two cases apart.
		if (duration < MediaDatabase.MIN_VOICE_MSEC) {
			deleteSoundEntity(voice, true);
			return new int[] { duration < 0 ? 0 : 1 };
		}
		fill(voice, path, duration);
		// A 9000 ms file placed at 2000 with the next voice at 6000 spans 2000 to 6000 on the
		// timeline, while its end field from fill stays 9000.
		voice.gVideoEndTime = Math.min(voice.gVideoStartTime + duration, getMoveRange(voice)[1]);
		curSoundEntity = voice;
		return new int[] { 2 };
	}

	private void fill(SoundEntity voice, String path, int duration) {
		voice.path = path;
		voice.name = new File(path).getName();
		voice.duration = duration;
		voice.start = 0;
		voice.end = duration;
		invalidate();
	}

	/** Drops the voice added last. */
	public void cancelAdd() {
		if (addingEntity != null) {
			deleteSoundEntity(addingEntity, true);
		}
	}

	/** {the end of the voice before it or 0, the start of the voice after it or the end}. */
	public int[] getMoveRange(SoundEntity soundEntity) {
		// A voice ending at or before this one's start raises the lower bound, and one starting at
		// or after it lowers the upper; an overlapping one is ignored. Voices 0 to 1000 and 4000
		// to 6000 around one at 2000, in a 10000 ms project, give {1000, 4000}.
		int[] range = { 0, totalMsec };
		if (mediaDatabase != null) {
			for (SoundEntity voice : mediaDatabase.getVoiceList()) {
				if (voice == soundEntity) {
					continue;
				}
				if (voice.gVideoEndTime <= soundEntity.gVideoStartTime) {
					range[0] = Math.max(range[0], voice.gVideoEndTime);
				} else if (voice.gVideoStartTime >= soundEntity.gVideoStartTime) {
					range[1] = Math.min(range[1], voice.gVideoStartTime);
				}
			}
		}
		return range;
	}

	private SoundEntity voiceAt(int ms) {
		if (mediaDatabase != null) {
			for (SoundEntity voice : mediaDatabase.getVoiceList()) {
				// Half-open test: a voice covers its start but not its end, so two touching voices
				// never both match and a zero-length one never does; the first in list order wins.
				if (voice.gVideoStartTime <= ms && ms < voice.gVideoEndTime) {
					return voice;
				}
			}
		}
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mediaDatabase == null || listener == null) {
			return false;
		}
		float x = event.getX();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			lastX = x;
			dragged = false;
			listener.onTimelineDragStart(this);
			break;
		case MotionEvent.ACTION_MOVE:
			dragged |= Math.abs(x - downX) > touchSlop;
			if (dragged) {
				// Moving the finger right goes back in time: at 0.08 px per ms a 40 px move takes
				// 500 ms off msec, clamped at both ends.
				scrollToMsec(msec - (int) ((x - lastX) / pxPerMs), false);
				lastX = x;
				listener.onTimelineSeek(msec);
				SoundEntity voice = voiceAt(msec);
				if (voice != curSoundEntity) {
					curSoundEntity = voice;
					listener.onSoundEntityChanged(voice);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A tap tests the time under the finger, not the playhead: 80 px right of centre at
			// 0.08 px per ms is 1000 ms after msec.
			if (!dragged && voiceAt(msec + (int) ((x - getWidth() / 2f) / pxPerMs)) != null) {
				listener.onTimelineTapped(this);
			}
			curSoundEntity = voiceAt(msec);
			// The first argument is always false here; the fraction is 0 for an empty project
			// rather than the NaN of 0/0.
			listener.onTimelineDragEnd(false, totalMsec == 0 ? 0 : msec / (float) totalMsec);
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float mid = getWidth() / 2f;
		canvas.drawColor(Color.DKGRAY);
		paint.setColor(Color.GRAY);
		// The grey band is the whole project, so its edges slide as msec changes.
		canvas.drawRect(mid - msec * pxPerMs, 0, mid + (totalMsec - msec) * pxPerMs, getHeight(), paint);
		if (mediaDatabase != null) {
			for (SoundEntity voice : mediaDatabase.getVoiceList()) {
				// Red comes before orange, so a voice being recorded shows red even when it is
				// also the current one.
				paint.setColor(recording && voice == addingEntity ? RECORDING_COLOR
						: voice == curSoundEntity ? SELECTED_COLOR : VOICE_COLOR);
				canvas.drawRect(mid + (voice.gVideoStartTime - msec) * pxPerMs, getHeight() / 4f,
						mid + (voice.gVideoEndTime - msec) * pxPerMs, getHeight() * 3 / 4f, paint);
			}
		}
		paint.setColor(Color.WHITE);
		canvas.drawRect(mid - 1, 0, mid + 1, getHeight(), paint);
	}
}
