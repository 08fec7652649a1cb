package org.xvideo.videoeditor.database;

import java.io.Serializable;

/**
 * A project: its clips and the settings of its edit.
 */
public class MediaDatabase implements Serializable {
	private static final long serialVersionUID = 1L;
}
