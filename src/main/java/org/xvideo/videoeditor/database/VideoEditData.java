package org.xvideo.videoeditor.database;

/**
 * The kinds of media a clip holds.
 */
public class VideoEditData {
	public static final int VIDEO_TYPE = 0;
	public static final int IMAGE_TYPE = 1;
}
