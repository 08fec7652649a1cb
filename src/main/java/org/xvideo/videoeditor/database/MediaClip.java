package org.xvideo.videoeditor.database;

import com.obsavel.videoeditor.entity.FxFilterEffect;

import java.io.Serializable;

/**
 * One clip of a project: an image or a video file.
 */
public class MediaClip implements Serializable {
	private static final long serialVersionUID = 1L;

	public String path;
	/** Position in the project's clip list. */
	public int index;
	/** Length on the timeline, ms. */
	public int duration;
	/** A head or tail clip that the app adds to the user's clips. */
	public boolean isAppendClip;
	/** The sound the in-app camera recorded with this clip, or null. */
	public SoundEntity videoSound;
	private FxFilterEffect fxFilterEntity;

	public void setFxFilter(FxFilterEffect effect) {
		fxFilterEntity = effect;
	}
}
