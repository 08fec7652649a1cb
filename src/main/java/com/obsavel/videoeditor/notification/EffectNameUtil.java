package com.obsavel.videoeditor.notification;

/**
 * Maps the filters as the camera lists them to the renderer's filter ids.
 */
public class EffectNameUtil {
    /** Filters the renderer has; the camera lists them in the renderer's order, 0 being none. */
    private static final int FILTER_COUNT = 12;
    /** The size of the renderer's picture, set before a player is built. */
    private static int width;
    private static int height;

    /** Forgets the size of the last player's picture. */
    public static void reset() {
        width = 0;
        height = 0;
    }

    public static void setSize(int w, int h) {
        width = w;
        height = h;
    }

    /** The renderer's id of the camera filter at index; an unknown index gives "no filter". */
    public static int getFilterId(int index) {
        return (index > 0 && index < FILTER_COUNT) ? index : 0;
    }
}
