/*
 * Plain holder with public fields and no checks; callers set the fields directly.
 */
package com.obsavel.videoeditor.bean;

/**
 * What an export progress notification shows: title, tip, progress in percent, and the screen
 * that the notification opens.
 */
public class ExportNotifyBean {
	public String title;
	public String tip;
	public int progress;
	public String clsName;
}
