/*
 * Serializable with a fixed serialVersionUID, so serialized filters stay readable while the fields
 * stay the same. Its times are in seconds, like a clip's.
 */
package com.obsavel.videoeditor.entity;

import java.io.Serializable;

/**
 * A colour filter applied to a clip from startTime to endTime (seconds).
 */
public class FxFilterEffect implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Position of the filter in the camera's filter list. */
	public int index;
	/** The renderer's id of the filter. */
	public int filterId;
	public float startTime;
	public float endTime;
}
