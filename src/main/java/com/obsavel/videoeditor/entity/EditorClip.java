/*
 * Example: gVideoClipStartTime 5, gVideoClipEndTime 8 and trimStartTime 2 play the file's seconds
 * 2 to 5.
 */
package com.obsavel.videoeditor.entity;

import hl.productor.fxlib.MediaType;

/**
 * A project's clip as it lies on the timeline: its type and where it starts and ends there, and
 * where it starts in its own file (all in seconds).
 */
public class EditorClip {
	public MediaType type;
	public float gVideoClipStartTime;
	public float gVideoClipEndTime;
	public float trimStartTime;
}
