package com.obsavel.videoeditor.notification;

/**
 * Maps the filters as the camera lists them to the renderer's filter ids.
 */
public class EffectNameUtil {
    /** Filters the renderer has; the camera lists them in the renderer's order, 0 being none. */
    private static final int FILTER_COUNT = 12;

    /** The renderer's id of the camera filter at index; an unknown index gives "no filter". */
    public static int getFilterId(int index) {
        return (index > 0 && index < FILTER_COUNT) ? index : 0;
    }

	/** The filter's place in the camera's list (0 none); the second argument is unused. */
	public static int getFilterIndex(int filterId, int unused) {
		return getFilterId(filterId);
	}

	/** The analytics event of the filter; kind 4 is an export's. */
	public static String getEventName(int filterId, int kind) {
		return (kind == 4 ? "OUTPUT_FILTER_" : "FILTER_") + getFilterIndex(filterId, 0);
	}

	/** The transition's place in EditorActivity.transEventNames (0 none). */
	public static int getTransIndex(int transId) {
		return transId;
	}
}
