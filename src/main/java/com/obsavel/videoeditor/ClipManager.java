/*
 * Builds a Timeline from a MediaDatabase by placing each clip right after the previous one and
 * converting millisecond durations and trim starts to seconds. It then hands the start times,
 * media types and total length to the EditorPlayer. loadMediaDatabase only builds the timeline and
 * updateState hands it over; syncMediaDatabase does both while keeping the player's play state.
 * Before any project is loaded, the lookups return -1, null or 0.
 */
package com.obsavel.videoeditor;

import android.content.Context;
import android.os.Handler;

import com.obsavel.videoeditor.entity.EditorClip;

import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.VideoEditData;

import hl.productor.fxlib.MediaType;
import hl.productor.player.EditorPlayer;

import java.util.ArrayList;

/**
 * The project's timeline for the player: the clips of a MediaDatabase laid end to end, in
 * seconds, which the player is given to play.
 */
public class ClipManager {
	/** The clips on the timeline, in play order, and its length (s). */
	public static class Timeline {
		private final ArrayList<EditorClip> clips = new ArrayList<EditorClip>();
		private float totalDuration;

		public ArrayList<EditorClip> getClipList() {
			return clips;
		}

		public float getTotalDuration() {
			return totalDuration;
		}
	}

	private final EditorPlayer player;
	private Timeline timeline;

	/**
	 * context and handler are not kept.
	 */
	public ClipManager(Context context, EditorPlayer player, Handler handler) {
		this.player = player;
	}

	/** Lays the project's clips end to end. */
	public void loadMediaDatabase(MediaDatabase project) {
		// Filled aside and assigned at the end, so getTimeline keeps the old timeline until the
		// new one is complete.
		Timeline laid = new Timeline();
		for (MediaClip clip : project.getClipArray()) {
			EditorClip editorClip = new EditorClip();
			// Every media type other than video is treated as an image.
			editorClip.type = clip.mediaType == VideoEditData.VIDEO_TYPE ? MediaType.Video : MediaType.Image;
			editorClip.gVideoClipStartTime = laid.totalDuration;
			editorClip.trimStartTime = clip.getTrimStartTime() / 1000f;
			// Example: a 4000 ms clip after one of 2500 ms starts at 2.5 and ends at 6.5, and a
			// 1000 ms trim start becomes 1.0.
			laid.totalDuration += clip.duration / 1000f;
			editorClip.gVideoClipEndTime = laid.totalDuration;
			laid.clips.add(editorClip);
		}
		timeline = laid;
	}

	/** Gives the player the loaded clips when they changed, and sets its play state. */
	public void updateState(boolean clipsChanged, int playState) {
		if (clipsChanged && timeline != null) {
			int count = timeline.clips.size();
			// Parallel arrays indexed like the clip list.
			float[] starts = new float[count];
			MediaType[] types = new MediaType[count];
			for (int i = 0; i < count; i++) {
				starts[i] = timeline.clips.get(i).gVideoClipStartTime;
				types[i] = timeline.clips.get(i).type;
			}
			player.setClips(starts, types, timeline.totalDuration);
		}
		player.setPlayState(playState);
	}

	/** Loads the project again and gives it to the player, which keeps its play state. */
	public void syncMediaDatabase(MediaDatabase project) {
		loadMediaDatabase(project);
		updateState(true, player.getPlayState());
	}

	/** Null until a project is loaded. */
	public Timeline getTimeline() {
		return timeline;
	}

	/**
	 * The clip playing at the time (s): the first that ends after it, the last clip from the end
	 * on; -1 without clips.
	 */
	public int getClipIndex(float seconds) {
		if (timeline == null) {
			return -1;
		}
		ArrayList<EditorClip> clips = timeline.clips;
		for (int i = 0; i < clips.size(); i++) {
			// A clip's end is exclusive. With ends 2.5 and 6.5, time 2.5 gives index 1 and 7.0
			// also gives 1 as the last clip. An empty list gives size - 1 = -1.
			if (seconds < clips.get(i).gVideoClipEndTime) {
				return i;
			}
		}
		return clips.size() - 1;
	}

	/** Null when there is no such clip. */
	public EditorClip getClip(int index) {
		if (timeline == null || index < 0 || index >= timeline.clips.size()) {
			return null;
		}
		return timeline.clips.get(index);
	}

	/** Where the clip starts on the timeline, s. */
	public float getClipStartTime(int index) {
		EditorClip clip = getClip(index);
		// A missing clip yields 0, the same as the first clip's start.
		return clip == null ? 0 : clip.gVideoClipStartTime;
	}
}
