/*
 * One static slot, shared app-wide, holds the edit data of the pending export.
 */
package com.obsavel.videoeditor;

import org.xvideo.videoeditor.database.SerializeEditData;

/**
 * The export from data that is pending; cleared once it has been exported.
 */
public class ExportSession {
	public static SerializeEditData data;
}
