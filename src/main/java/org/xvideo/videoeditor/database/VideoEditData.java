/*
 * Holds constants only, which are compared against a clip's type.
 */
package org.xvideo.videoeditor.database;

/**
 * The kinds of clip a project holds (MediaClip.mediaType).
 */
public class VideoEditData {
	public static final int VIDEO_TYPE = 0;
	public static final int IMAGE_TYPE = 1;
}
