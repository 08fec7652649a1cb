/*
 * Plain data holder for one row of the clip chooser's folder list. All fields are public and are
 * set by the code that fills the list.
 */
package com.obsavel.videoeditor.tool;

import java.util.List;

/**
 * A folder of clips on the device, or an ad entry in the folder list (folderType -1).
 */
public class ClipFolder {
	/** The media store's bucket id. */
	public String id;
	public String name;
	/** Directory path. */
	public String path;
	/** The folder's clips; null for an ad entry. */
	public List<ClipItem> clips;
	/** -1 marks an entry that is no folder. */
	public int folderType;
	/** 1 is a native ad. */
	public int adType;
}
