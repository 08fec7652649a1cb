/*
 * Serializable with a fixed serialVersionUID; its one field defaults to 0, which means no
 * transition.
 */
package com.obsavel.videoeditor.entity;

import java.io.Serializable;

/**
 * The transition into a clip.
 */
public class FxTransEntityNew implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The renderer's transition id; 0 is none. */
	public int transId;
}
