/*
 * Holds one paint pad draft record as fixed values. PaintDraftHandler builds these from the
 * tab-separated lines of its list file and writes the getters back out in the same field order.
 */
package org.xvideo.videoeditor.database;

import java.io.Serializable;

/**
 * A saved paint pad draft: its time text, background colour, background picture ("transparent"
 * for none), foreground (the strokes alone) and thumbnail files.
 */
public class PaintDraftEntity implements Serializable {
	/**
	 * Pins the serialization version, so changes to the class body alone don't alter it.
	 */
	private static final long serialVersionUID = 1L;

	private final String timeText;
	private final int backgroundColor;
	private final String backgroundPicturePath;
	private final String foregroundPicturePath;
	private final String thumbnailPath;

	/**
	 * Takes the fields in the list file's column order. Nothing is checked, so a null path is
	 * kept, and string concatenation would later write it as the text null.
	 */
	public PaintDraftEntity(String timeText, int backgroundColor, String backgroundPicturePath,
			String foregroundPicturePath, String thumbnailPath) {
		this.timeText = timeText;
		this.backgroundColor = backgroundColor;
		this.backgroundPicturePath = backgroundPicturePath;
		this.foregroundPicturePath = foregroundPicturePath;
		this.thumbnailPath = thumbnailPath;
	}

	public String getTimeText() {
		return timeText;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public String getBackgroundPicturePath() {
		return backgroundPicturePath;
	}

	public String getFroegroundPciturePath() {
		return foregroundPicturePath;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}
}
