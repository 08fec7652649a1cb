/*
 * Holds a project's clips in play order, plus two timelines of SoundEntity (music and voices)
 * placed in ms by gVideoStartTime and gVideoEndTime. Every addClip overload ends in probeAndAdd,
 * under the object's lock, which checks the file and the limits and then appends. After
 * deleteClip, or after callers edit getClipArray themselves, updateIndex keeps each clip's index
 * equal to its position. Camera sounds live both on their clip and in the music list.
 * upCameraClipAudio unlinks the ones the music list lost and recomputes isCameraAudio, which
 * addCameraClipAudio then reads to lay them out again.
 */
package org.xvideo.videoeditor.database;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;

import org.stagex.danmaku.helper.SystemUtility;

import hl.productor.fxlib.FxConfig;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

/**
 * A project: its clips and the settings of its edit.
 * <p>
 * addClip answers 0 when the clip is added, else: 1 the video's frame is larger than any version
 * edits, 2 the file is missing or not an image or video, 3 the video can't be read, 4 the project
 * is full, 5 the file is not of the type the project loads, 6 the video is above the free
 * resolution and this is not the pro version.
 */
public class MediaDatabase implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The shortest music a timeline takes, ms. */
	public static final int MIN_MUSIC_MSEC = 500;
	/** The shortest voice a timeline keeps, ms. */
	public static final int MIN_VOICE_MSEC = 1000;
	/** Most clips a project holds. */
	private static final int MAX_CLIPS = 100;
	/** Longest frame side (4K) that the pro version edits. */
	private static final int MAX_SIDE = 4096;
	/** How long an image shows, ms. */
	private static final int IMAGE_DURATION = 4000;
	private static final Set<String> IMAGE_EXTENSIONS = new HashSet<String>(Arrays.asList(
			"jpg", "jpeg", "png", "bmp", "gif", "webp"));

	/** Non-zero while the project's video is being processed. */
	public int isPrcVideoRel;
	public int videoMode;
	/** Some clip carries a sound recorded by the in-app camera. */
	public boolean isCameraAudio;
	/** Saved as a draft; an export of a project that is not a draft marks it complete. */
	public boolean isDraft;
	public boolean isComplete;

	private final String dir;
	private final String draftName;
	private int themeId;
	private final ArrayList<MediaClip> clips = new ArrayList<MediaClip>();
	/**
	 * These lists are not final: the setters replace them, and the getters hand out the lists
	 * themselves.
	 */
	private ArrayList<SoundEntity> sounds = new ArrayList<SoundEntity>();
	private ArrayList<SoundEntity> voices = new ArrayList<SoundEntity>();
	/** A clip's file is being read. */
	private transient volatile boolean probing;

	public MediaDatabase(String dir, String draftName) {
		this.dir = dir;
		this.draftName = draftName;
	}

	/** The clips in play order; callers may edit this very list. */
	public ArrayList<MediaClip> getClipArray() {
		return clips;
	}

	public int addClip(String path) {
		return addClip(path, null);
	}

	/** The clip at index, or null. */
	public MediaClip getClip(int index) {
		return index >= 0 && index < clips.size() ? clips.get(index) : null;
	}

	/** The music on the timeline, camera sounds included. */
	public ArrayList<SoundEntity> getSoundList() {
		return sounds;
	}

	public void setSoundList(ArrayList<SoundEntity> sounds) {
		this.sounds = sounds;
	}

	/** The recorded voices on the timeline. */
	public ArrayList<SoundEntity> getVoiceList() {
		return voices;
	}

	/**
	 * A new music fits at cursorMsec of a timeline durationMsec long: no music covers the cursor,
	 * and MIN_MUSIC_MSEC at least are free from it to the next music or the end.
	 */
	public boolean requestMusicSpace(int cursorMsec, int durationMsec) {
		return hasSpace(sounds, cursorMsec, durationMsec, MIN_MUSIC_MSEC);
	}

	public void setVoiceList(ArrayList<SoundEntity> voices) {
		this.voices = voices;
	}

	/** As requestMusicSpace, for a new voice among the voices: MIN_VOICE_MSEC free. */
	public boolean requestAudioSpace(int cursorMsec, int durationMsec) {
		return hasSpace(voices, cursorMsec, durationMsec, MIN_VOICE_MSEC);
	}

	private static boolean hasSpace(ArrayList<SoundEntity> list, int cursorMsec, int durationMsec,
			int minMsec) {
		// free starts at the timeline's end and shrinks to the nearest sound start after the
		// cursor. Example: music at 1000-3000 and 5000-8000 with cursor 3500 and length 10000
		// makes free 5000, and 1500 ≥ 500 answers true; at cursor 4800 only 200 remain, which
		// answers false.
		int free = durationMsec;
		for (SoundEntity sound : list) {
			// The end is exclusive, so a cursor exactly at a sound's end is not covered.
			if (sound.gVideoStartTime <= cursorMsec && cursorMsec < sound.gVideoEndTime) {
				return false;
			}
			if (sound.gVideoStartTime > cursorMsec) {
				free = Math.min(free, sound.gVideoStartTime);
			}
		}
		return free - cursorMsec >= minMsec;
	}

	/** Adds the file as the last clip; loadType "image" or "video" refuses the other type. */
	public synchronized int addClip(String path, String loadType) {
		// The flag is set inside the lock and cleared in finally, even when reading the file
		// throws. It is volatile, so isCachePictrueFinished, which takes no lock, sees it from
		// another thread.
		probing = true;
		try {
			return probeAndAdd(path, loadType);
		} finally {
			probing = false;
		}
	}

	/**
	 * Adds the file as the last clip for a screen whose project holds clipsNumber clips already,
	 * which count toward the limit; type 2 takes an image only.
	 */
	public synchronized int addClip(String path, int clipsNumber, int type) {
		// The image-only test comes before the count, so type 2 with a video answers 2 even when
		// the project is full.
		if (type == 2 && (path == null || !isImage(path))) {
			return 2;
		}
		// clipsNumber is added to this list's own size: 60 here plus 40 there reaches 100 and
		// answers 4. Otherwise probeAndAdd still applies its own limit of 100 to this list alone.
		return clips.size() + clipsNumber >= MAX_CLIPS ? 4 : addClip(path, null);
	}

	/** Adds the file as the last clip and returns it, or null when it is refused. */
	public MediaClip addClipEntity(String path) {
		// probeAndAdd appends at the end, so after 0 the last clip is the new one.
		return addClip(path) == 0 ? clips.get(clips.size() - 1) : null;
	}

	private int probeAndAdd(String path, String loadType) {
		// The checks run cheapest first: existence and type (2), load type (5), count (4), and
		// only then is the video read (3, 1, 6).
		boolean video = SystemUtility.isSupVideoFormatPont(path);
		if (path == null || !new File(path).isFile() || !(video || isImage(path))) {
			return 2;
		}
		if (("image".equals(loadType) && video) || ("video".equals(loadType) && !video)) {
			return 5;
		}
		if (clips.size() >= MAX_CLIPS) {
			return 4;
		}
		MediaClip clip = new MediaClip();
		clip.path = path;
		clip.mediaType = video ? VideoEditData.VIDEO_TYPE : VideoEditData.IMAGE_TYPE;
		// Images keep IMAGE_DURATION; for a video, info[3] replaces it below.
		clip.duration = IMAGE_DURATION;
		if (video) {
			int[] info = Tools.readVideo(path);
			if (info == null) {
				return 3;
			}
			// The larger of info[0] and info[1] is tested against MAX_SIDE before the smaller is
			// tested against the free limit, so an oversized video answers 1 even in the free
			// version.
			if (Math.max(info[0], info[1]) > MAX_SIDE) {
				return 1;
			}
			if (!VideoEditorApplication.isProVersion()
					&& Math.min(info[0], info[1]) > FxConfig.maxFreeResolution) {
				return 6;
			}
			clip.duration = info[3];
		}
		// The index is the position the clip takes at the end of the list.
		clip.index = clips.size();
		clips.add(clip);
		return 0;
	}

	private static boolean isImage(String path) {
		int dot = path.lastIndexOf('.');
		return dot >= 0 && IMAGE_EXTENSIONS.contains(path.substring(dot + 1).toLowerCase(Locale.ROOT));
	}

	/** Removes the first clip with this path. */
	public synchronized void deleteClip(String path) {
		for (Iterator<MediaClip> it = clips.iterator(); it.hasNext(); ) {
			// Only the first match is removed, so a path added twice keeps its later copies;
			// probeAndAdd never adds a clip with a null path.
			if (it.next().path.equals(path)) {
				it.remove();
				break;
			}
		}
		// Renumbering after the removal keeps each clip's index equal to its position.
		updateIndex();
	}

	/** Renumbers the clips after the list was edited. */
	public void updateIndex() {
		for (int i = 0; i < clips.size(); i++) {
			clips.get(i).index = i;
		}
	}

	/** False while a clip's file is being read. */
	public boolean isCachePictrueFinished() {
		return !probing;
	}

	public void clearCachePictrueFinished() {
		probing = false;
	}

	/** Sets the project's theme; without a theme the id is 0. */
	public void addThemeDefault(boolean isTheme, int themeId, String loadType) {
		this.themeId = isTheme ? themeId : 0;
	}

	/** The clip being edited: the first one, or null in an empty project. */
	public MediaClip getCurrentClip() {
		return clips.isEmpty() ? null : clips.get(0);
	}

	/** Length of all clips, ms. */
	public int getTotalDuration() {
		int total = 0;
		for (MediaClip clip : clips) {
			// A plain int sum, in which each image counts IMAGE_DURATION.
			total += clip.duration;
		}
		return total;
	}

	/** Adds a music stretch; replace drops the sounds added before. */
	public void addClipAudio(String name, String path, int start, int end, int duration,
			boolean isLoop, int gVideoStartTime, int gVideoEndTime, boolean isCamera, boolean replace) {
		// replace also clears camera sounds, since they share this list; addCameraClipAudio puts
		// them back.
		if (replace) {
			sounds.clear();
		}
		SoundEntity sound = new SoundEntity();
		sound.name = name;
		sound.path = path;
		sound.start = start;
		sound.end = end;
		sound.duration = duration;
		sound.isLoop = isLoop;
		sound.gVideoStartTime = gVideoStartTime;
		sound.gVideoEndTime = gVideoEndTime;
		sound.isCamera = isCamera;
		sounds.add(sound);
	}

	/** A clip keeps its camera sound only while the music list holds it (the user may delete it). */
	public void upCameraClipAudio() {
		isCameraAudio = false;
		for (MediaClip clip : clips) {
			// A camera sound the user removed from the music list is unlinked from its clip here.
			if (clip.videoSound != null && !sounds.contains(clip.videoSound)) {
				clip.videoSound = null;
			}
			// isCameraAudio ends true when any clip still holds a camera sound.
			isCameraAudio |= clip.videoSound != null;
		}
	}

	/** Places each clip's camera sound under that clip on the timeline, anew. */
	public void addCameraClipAudio() {
		// Old camera entries are removed first, so calling this again does not add them twice.
		for (Iterator<SoundEntity> it = sounds.iterator(); it.hasNext(); ) {
			if (it.next().isCamera) {
				it.remove();
			}
		}
		if (!isCameraAudio) {
			return;
		}
		// start runs along the clips: with durations 4000, 6000 and 3000 and a camera sound on the
		// second clip, that sound is placed at 4000-10000.
		int start = 0;
		for (MediaClip clip : clips) {
			if (clip.videoSound != null) {
				clip.videoSound.isCamera = true;
				clip.videoSound.gVideoStartTime = start;
				clip.videoSound.gVideoEndTime = start + clip.duration;
				sounds.add(clip.videoSound);
			}
			start += clip.duration;
		}
	}
}
