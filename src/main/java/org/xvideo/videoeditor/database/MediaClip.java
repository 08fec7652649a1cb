/*
 * A Serializable record of one clip: its file, type, place, timing, effects, and its own lists of
 * voices and subtitles, created by MediaDatabase when a file is accepted.
 */
package org.xvideo.videoeditor.database;

import com.obsavel.videoeditor.entity.FxFilterEffect;
import com.obsavel.videoeditor.entity.FxTransEntityNew;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One clip of a project: an image or a video file.
 */
public class MediaClip implements Serializable {
	/**
	 * A fixed id means serialization does not derive one from the shape of the class.
	 */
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
	/**
	 * Each clip starts with its own new filter and transition objects; setFxFilter, or assigning
	 * the fields directly, replaces them.
	 */
	public FxFilterEffect fxFilterEntity = new FxFilterEffect();
	/** The transition into this clip; transId 0 is none. */
	public FxTransEntityNew fxTransEntityNew = new FxTransEntityNew();
	/**
	 * These lists are final and returned as they are, so callers add and remove entries in them
	 * directly.
	 */
	private final ArrayList<SoundEntity> voiceList = new ArrayList<SoundEntity>();
	private final ArrayList<TextEntity> textList = new ArrayList<TextEntity>();

	public int getTrimStartTime() {
		return trimStartTime;
	}

	public void setFxFilter(FxFilterEffect effect) {
		fxFilterEntity = effect;
	}

	/** The voice recordings on this clip. */
	public ArrayList<SoundEntity> getVoiceList() {
		return voiceList;
	}

	/** The subtitles on this clip. */
	public ArrayList<TextEntity> getTextList() {
		return textList;
	}
}
