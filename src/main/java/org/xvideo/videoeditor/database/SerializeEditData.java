/*
 * A serializable bag of public fields with no behaviour of its own. Its users read and set the
 * fields directly.
 */
package org.xvideo.videoeditor.database;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What an export from data (a trim, a compression or the sound of a video) works on: the input
 * files, the output paths, the stretch in ms and the size to compress to (0 keeps the size).
 */
public class SerializeEditData implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The trim tool's edit: 0 trim, 1 compress, 2 sound as mp3. */
	public int editType;
	/**
	 * Starts as an empty list rather than null, so callers can add input paths straight away.
	 */
	public ArrayList<String> inputPathList = new ArrayList<String>();
	public String outputPath;
	/** A second output; unused when null. */
	public String outputPath2;
	public int startTime;
	public int endTime;
	public int compressWidth;
	public int compressHeight;
}
