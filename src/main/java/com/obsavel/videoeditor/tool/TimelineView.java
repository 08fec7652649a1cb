/*
 * Maps time to x at a fixed 60 dp per second. Every sound of the MediaDatabase is drawn at
 * xOf(start)..xOf(end), relative to a cursor fixed at the view's centre whose time is offsetPx
 * converted back. On down, a touch either grabs a handle of the selected sound or starts a scroll.
 * Scrolling reports offsets as it goes and picks the sound under the cursor on release. Touches
 * are ignored until a MediaDatabase and a non-zero length are set, and addSound keeps the sound
 * list ordered by start time.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obsavel.videoeditor.entity.EditorClip;

import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;

/**
 * The music timeline: the project's length as a bar that scrolls under a fixed cursor in the
 * middle, with the sounds of the project's sound list as ranges on it. A drag scrolls it, and on
 * release the sound under the cursor is selected; the selected sound shows a handle at each end,
 * and dragging a handle moves that end, between its neighbours and at least
 * MediaDatabase.MIN_MUSIC_MSEC from the other end.
 */
public class TimelineView extends View {
	/** What the timeline tells the screen. */
	public interface TimelineListener {
		/** The cursor is offsetPx from the timeline's start; toTimelineMsec turns that into a time. */
		void onTimelineScroll(int offsetPx);

		/** The current sound's range changed. */
		void onSoundChanged(SoundEntity sound);

		void onTimelineTouchStart(TimelineView view);

		/** A handle moved: 0 the start's, 1 the end's. */
		void onThumbMove(int viewIndex, SoundEntity sound);

		void onTouchThumbUp(int viewIndex, SoundEntity sound);

		/** A scroll ended at time (s). */
		void onTouchTimelineUp(boolean isPlayChangeState, float time);
	}

	private static final int PX_PER_SECOND_DP = 60;
	private static final int HANDLE_DP = 12;
	private static final int BACKGROUND = 0xFF212121;
	private static final int TRACK = 0xFF616161;
	private static final int SOUND = 0xFF1E88E5;
	private static final int SELECTED = 0xFFFB8C00;
	private static final int CURSOR = 0xFFFFFFFF;

	/**
	 * 60 dp per second. At density 3 that is 0.18 px per ms, so 10 s of music spans 1800 px.
	 */
	private final float pxPerMsec;
	/**
	 * Handle width, and also the touch radius around each end on down.
	 */
	private final float handlePx;
	private final Paint paint = new Paint();
	private TimelineListener listener;
	private MediaDatabase mediaDatabase;
	private int durationMsec;
	/** Where the cursor is, px from the timeline's start. */
	private float offsetPx;
	private SoundEntity curSound;
	/** The current sound shows its handles. */
	private boolean selected;
	/** The handle being dragged (0 start, 1 end), -1 while scrolling. */
	private int dragThumb = -1;
	private float lastX;

	public TimelineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		pxPerMsec = PX_PER_SECOND_DP * density / 1000;
		handlePx = HANDLE_DP * density;
	}

	public void setOnTimelineListener(TimelineListener listener) {
		this.listener = listener;
	}

	/** Shows the project's sounds on a timeline durationMsec long, the cursor at its start. */
	public void init(MediaDatabase mediaDatabase, int durationMsec) {
		this.mediaDatabase = mediaDatabase;
		this.durationMsec = durationMsec;
		setTimelineByMsec(0);
	}

	public MediaDatabase getMediaDatabase() {
		return mediaDatabase;
	}

	public void setMediaDatabase(MediaDatabase mediaDatabase) {
		this.mediaDatabase = mediaDatabase;
	}

	public int getDurationMsec() {
		return durationMsec;
	}

	/** The time at a scroll position, within the timeline. */
	public int toTimelineMsec(float offsetPx) {
		// Rounds to the nearest ms and clamps to 0..durationMsec. At 0.18 px/ms, 900 px gives
		// 5000.
		return Math.max(0, Math.min(durationMsec, Math.round(offsetPx / pxPerMsec)));
	}

	public int getMsecForTimeline() {
		return toTimelineMsec(offsetPx);
	}

	/** Puts the cursor at msec, telling no one. */
	public void setTimelineByMsec(int msec) {
		// Clamps before converting, so a time past the end puts the cursor at the end.
		offsetPx = Math.max(0, Math.min(durationMsec, msec)) * pxPerMsec;
		invalidate();
	}

	/** Puts the cursor at msec; soundChanged tells the listener that the current sound changed. */
	public void moveToMsec(int msec, boolean soundChanged) {
		setTimelineByMsec(msec);
		if (soundChanged && listener != null) {
			listener.onSoundChanged(curSound);
		}
	}

	/** The sound under the cursor, now the current one, or null; select shows its handles. */
	public SoundEntity findCurrentSound(boolean select) {
		curSound = soundAt(getMsecForTimeline());
		// Handles show only when asked for and when a sound was found.
		selected = select && curSound != null;
		invalidate();
		return curSound;
	}

	private SoundEntity soundAt(int msec) {
		if (mediaDatabase != null) {
			for (SoundEntity sound : mediaDatabase.getSoundList()) {
				// The end is exclusive, so at a shared boundary the later sound wins. The first
				// match in list order is returned.
				if (sound.gVideoStartTime <= msec && msec < sound.gVideoEndTime) {
					return sound;
				}
			}
		}
		return null;
	}

	public SoundEntity getCurSoundEntity() {
		return curSound;
	}

	/** Hides the handles. */
	public void resetSelection() {
		selected = false;
		invalidate();
	}

	/**
	 * Puts the sound on the timeline from the cursor, into the sound list in the order of the
	 * starts, and selects it. It lasts its stretch (end - start), or, when it loops or has no
	 * stretch, up to the next sound or the end. False, with nothing added, when there is no room
	 * (MediaDatabase.requestMusicSpace). The clip under the cursor does not change the place.
	 */
	public boolean addSound(SoundEntity sound, EditorClip clipAtCursor) {
		int cursor = getMsecForTimeline();
		// requestMusicSpace decides whether a sound may start at the cursor. On false nothing
		// changes.
		if (!mediaDatabase.requestMusicSpace(cursor, durationMsec)) {
			return false;
		}
		int end = durationMsec;
		int index = 0;
		// One pass does two things: end shrinks to the nearest later start, and index counts the
		// sounds starting at or before the cursor, which is the new sound's place in the ordered
		// list. Example: sounds at 0 and 8000 with the cursor at 3000 give end 8000 and index 1.
		for (SoundEntity other : mediaDatabase.getSoundList()) {
			if (other.gVideoStartTime > cursor) {
				end = Math.min(end, other.gVideoStartTime);
			} else {
				index++;
			}
		}
		int length = sound.end - sound.start;
		// A non-looping sound with a stretch stops at cursor + length if that comes first. A 2000
		// ms stretch from 3000 ends at 5000, not 8000.
		if (!sound.isLoop && length > 0) {
			end = Math.min(end, cursor + length);
		}
		sound.gVideoStartTime = cursor;
		sound.gVideoEndTime = end;
		mediaDatabase.getSoundList().add(index, sound);
		curSound = sound;
		selected = true;
		invalidate();
		return true;
	}

	/** Takes the sound off the timeline and out of the sound list. */
	public void deleteSound(SoundEntity sound) {
		mediaDatabase.getSoundList().remove(sound);
		// Clears the current sound only when it is the one removed, so the handles never refer to
		// a sound off the list.
		if (curSound == sound) {
			curSound = null;
			selected = false;
		}
		invalidate();
	}

	/** Takes all music off the timeline. */
	public void cancelMusic() {
		mediaDatabase.getSoundList().clear();
		curSound = null;
		selected = false;
		invalidate();
	}

	private float xOf(int msec) {
		// With offsetPx 0, time 0 sits at the centre. Raising offsetPx shifts everything left, so
		// the time at offsetPx is always under the centre.
		return getWidth() / 2f + msec * pxPerMsec - offsetPx;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(BACKGROUND);
		// Bars fill the middle half of the height; handles use the top quarter.
		float top = getHeight() / 4f;
		float bottom = getHeight() - top;
		paint.setColor(TRACK);
		canvas.drawRect(xOf(0), top, xOf(durationMsec), bottom, paint);
		if (mediaDatabase != null) {
			for (SoundEntity sound : mediaDatabase.getSoundList()) {
				paint.setColor(sound == curSound && selected ? SELECTED : SOUND);
				canvas.drawRect(xOf(sound.gVideoStartTime), top, xOf(sound.gVideoEndTime), bottom, paint);
			}
		}
		if (selected) {
			paint.setColor(CURSOR);
			// Each handle is centred on its end and is handlePx wide.
			for (int msec : new int[] {curSound.gVideoStartTime, curSound.gVideoEndTime}) {
				canvas.drawRect(xOf(msec) - handlePx / 2, 0, xOf(msec) + handlePx / 2, top, paint);
			}
		}
		paint.setColor(CURSOR);
		// The 2 px cursor at the centre is drawn last, so it stays on top.
		canvas.drawRect(getWidth() / 2f - 1, 0, getWidth() / 2f + 1, getHeight(), paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a database or a length there is nothing to scroll. Returning false also leaves
		// the gesture to the parent.
		if (mediaDatabase == null || durationMsec == 0) {
			return false;
		}
		float x = event.getX();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = x;
			dragThumb = -1;
			// The start handle wins when both ends are within reach, for example on a sound
			// shorter than handlePx on screen.
			if (selected && Math.abs(x - xOf(curSound.gVideoStartTime)) <= handlePx) {
				dragThumb = 0;
			} else if (selected && Math.abs(x - xOf(curSound.gVideoEndTime)) <= handlePx) {
				dragThumb = 1;
			}
			if (listener != null) {
				listener.onTimelineTouchStart(this);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (dragThumb >= 0) {
				moveThumb(x);
			} else {
				// Moving the finger right scrolls back in time. The offset is clamped to the
				// timeline's pixel length.
				offsetPx = Math.max(0, Math.min(durationMsec * pxPerMsec, offsetPx - (x - lastX)));
				lastX = x;
				invalidate();
				if (listener != null) {
					// Reports the truncated pixel offset; the listener converts it with
					// toTimelineMsec.
					listener.onTimelineScroll((int) offsetPx);
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragThumb >= 0) {
				if (listener != null) {
					listener.onTouchThumbUp(dragThumb, curSound);
				}
			} else {
				// Only a scroll reselects. After a handle drag the current sound stays as it was.
				findCurrentSound(true);
				if (listener != null) {
					// Passes the cursor time in seconds, so 5000 ms becomes 5.0.
					listener.onTouchTimelineUp(false, getMsecForTimeline() / 1000f);
				}
			}
			dragThumb = -1;
			return true;
		default:
			return true;
		}
	}

	/** Moves the dragged end to where x lies on the timeline, within its bounds. */
	private void moveThumb(float x) {
		// The inverse of xOf: the time under the finger.
		int msec = Math.round((x - getWidth() / 2f + offsetPx) / pxPerMsec);
		int low = 0;
		int high = durationMsec;
		// low is the latest end among sounds wholly before this one, and high is the earliest
		// start among those wholly after. Sounds that overlap it set no limit.
		for (SoundEntity other : mediaDatabase.getSoundList()) {
			if (other != curSound && other.gVideoEndTime <= curSound.gVideoStartTime) {
				low = Math.max(low, other.gVideoEndTime);
			} else if (other != curSound && other.gVideoStartTime >= curSound.gVideoEndTime) {
				high = Math.min(high, other.gVideoStartTime);
			}
		}
		if (dragThumb == 0) {
			// The start stays at least MIN_MUSIC_MSEC before the end and no earlier than low.
			// Example: with end 9000 and low 2000, a finger at 1500 gives 2000, and a finger at
			// 8800 gives 9000 - MIN_MUSIC_MSEC.
			curSound.gVideoStartTime = Math.max(low,
					Math.min(curSound.gVideoEndTime - MediaDatabase.MIN_MUSIC_MSEC, msec));
		} else {
			// The end mirrors this: at least MIN_MUSIC_MSEC after the start and no later than
			// high.
			curSound.gVideoEndTime = Math.min(high,
					Math.max(curSound.gVideoStartTime + MediaDatabase.MIN_MUSIC_MSEC, msec));
		}
		invalidate();
		if (listener != null) {
			listener.onThumbMove(dragThumb, curSound);
		}
	}
}
