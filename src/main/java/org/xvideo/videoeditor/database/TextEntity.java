/*
 * A serializable holder with one public field and no behaviour.
 */
package org.xvideo.videoeditor.database;

import java.io.Serializable;

/**
 * A subtitle on a clip.
 */
public class TextEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The font it is drawn in. */
	public String font_type;
}
