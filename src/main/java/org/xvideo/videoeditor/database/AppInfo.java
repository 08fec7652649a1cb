/*
 * A plain holder of public fields, with no behaviour of its own.
 */
package org.xvideo.videoeditor.database;

/**
 * One changelog entry: its text, or a section header (appID -1) whose title is in ImageUrl.
 */
public class AppInfo {
	public String info;
	public int appID;
	public String ImageUrl;
}
