package org.xvideo.videoeditor.database;

import com.obsavel.videoeditor.entity.FxFilterEffect;

import java.io.Serializable;

/**
 * One clip of a project: an image or a video file.
 */
public class MediaClip implements Serializable {
	private static final long serialVersionUID = 1L;

	public String path;
	/** VideoEditData.VIDEO_TYPE or IMAGE_TYPE. */
	public int mediaType;
	/** Position in the project's clip list. */
	public int index;
	/** Length on the timeline, ms. */
	public int duration;
	/** A head or tail clip that the app adds to the user's clips. */
	public boolean isAppendClip;
	/** The sound the in-app camera recorded with this clip, or null. */
	public SoundEntity videoSound;
	/** Where the clip starts in its file, ms. */
	private int trimStartTime;
	private FxFilterEffect fxFilterEntity;

	public int getTrimStartTime() {
		return trimStartTime;
	}

	public void setFxFilter(FxFilterEffect effect) {
		fxFilterEntity = effect;
	}
}
