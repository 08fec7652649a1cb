/*
 * A plain serializable record of public fields describing one placed sound. It holds no logic, so
 * every rule on its times and volume is kept by the code that edits it.
 */
package org.xvideo.videoeditor.database;

import java.io.Serializable;

/**
 * A sound of a project: a stretch (start to end, ms) of an audio file, placed on the video's
 * timeline from gVideoStartTime to gVideoEndTime (ms).
 */
public class SoundEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	public String name;
	public String path;
	/**
	 * Offsets inside the audio file itself, not positions on the timeline.
	 */
	public int start;
	public int end;
	/** Length of the audio file, ms. */
	public int duration;
	/** Repeats until gVideoEndTime. */
	public boolean isLoop;
	public int gVideoStartTime;
	public int gVideoEndTime;
	/** The video's share of the volume where this sound plays, 0 to 100; the sound gets the rest. */
	public int musicset_video;
	/** Recorded by the in-app camera with its clip. */
	public boolean isCamera;
}
