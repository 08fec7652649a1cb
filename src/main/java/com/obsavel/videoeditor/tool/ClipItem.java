/*
 * Plain public-field record for one chooser entry. The chooser reads duration and changes
 * selectCount.
 */
package com.obsavel.videoeditor.tool;

/**
 * An image or video file offered in the clip chooser.
 */
public class ClipItem {
	public String path;
	/** File name. */
	public String name;
	/** Video length, ms; 0 for an image. */
	public int duration;
	/** Above 0 while the clip is in the project. */
	public int selectCount;
}
