/*
 * Translates filter and effect choices into the numbers other code uses. Camera filter indexes
 * pass through getFilterId, which keeps 1 to 11 and turns anything else into 0; getFilterIndex and
 * getEventName build on it. EFFECTS is a fixed table whose rows hold mode, drawable and string
 * ids, read by position through getEffectMode or by mode through getEffectValue. The picture size
 * sits in static fields shared by every caller until reset zeroes them.
 */
package com.obsavel.videoeditor.notification;

import com.video.music.show.R;

/**
 * Maps the filters as the camera lists them to the renderer's filter ids, and lists the effects
 * that the effect preview offers.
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

    /**
     * Overwrites the size for every caller at once, since the fields are static; the values are
     * not checked.
     */
    public static void setSize(int w, int h) {
        width = w;
        height = h;
    }

    /** The renderer's id of the camera filter at index; an unknown index gives "no filter". */
    public static int getFilterId(int index) {
        // FILTER_COUNT bounds the kept range to 1 to 11: index 3 gives 3, while 0, -1 or 12 all
        // give 0.
        return (index > 0 && index < FILTER_COUNT) ? index : 0;
    }

    /** The effects in the order the preview lists them: mode, thumbnail drawable, name string. */
    private static final int[][] EFFECTS = {
            {0, R.drawable.fx_none, R.string.fx_none},
            {1, R.drawable.fx_black_white, R.string.fx_black_white},
            {2, R.drawable.fx_sepia, R.string.fx_sepia},
            {3, R.drawable.fx_vintage, R.string.fx_vintage},
            {4, R.drawable.fx_warm, R.string.fx_warm},
            {5, R.drawable.fx_cool, R.string.fx_cool},
            {6, R.drawable.fx_sunset, R.string.fx_sunset},
            {7, R.drawable.fx_fade, R.string.fx_fade},
            {8, R.drawable.fx_vivid, R.string.fx_vivid},
            {9, R.drawable.fx_noir, R.string.fx_noir},
            {10, R.drawable.fx_dream, R.string.fx_dream},
            {11, R.drawable.fx_retro, R.string.fx_retro},
            {12, R.drawable.fx_film, R.string.fx_film},
            {13, R.drawable.fx_blue, R.string.fx_blue},
            {14, R.drawable.fx_invert, R.string.fx_invert},
            {15, R.drawable.fx_sketch, R.string.fx_sketch},
            {16, R.drawable.fx_emboss, R.string.fx_emboss},
            {17, R.drawable.fx_blur, R.string.fx_blur},
            {18, R.drawable.fx_sharpen, R.string.fx_sharpen},
            {19, R.drawable.fx_glow, R.string.fx_glow},
            {20, R.drawable.fx_pixel, R.string.fx_pixel},
            {21, R.drawable.fx_mosaic, R.string.fx_mosaic},
            {22, R.drawable.fx_mirror, R.string.fx_mirror},
            {23, R.drawable.fx_fisheye, R.string.fx_fisheye},
            {24, R.drawable.fx_neon, R.string.fx_neon},
            {25, R.drawable.fx_comic, R.string.fx_comic},
            {26, R.drawable.fx_posterize, R.string.fx_posterize},
            {27, R.drawable.fx_lomo, R.string.fx_lomo},
            {28, R.drawable.fx_cross, R.string.fx_cross},
            {29, R.drawable.fx_autumn, R.string.fx_autumn},
            {30, R.drawable.fx_spring, R.string.fx_spring},
            {31, R.drawable.fx_night, R.string.fx_night}
    };

    /** The mode of the effect at index in the effect list. */
    public static int getEffectMode(int index) {
        // Reads the row at position index, so index must be 0 to 31 or an
        // ArrayIndexOutOfBoundsException follows; in this table the mode equals the position, so
        // index 5 gives 5.
        return EFFECTS[index][0];
    }

    /** For the effect's mode, kind 1 gives its thumbnail drawable, kind 2 its name string. */
    public static int getEffectValue(int mode, int kind) {
        // A linear scan by mode rather than by position: mode 12 with kind 2 finds the fx_film row
        // and returns R.string.fx_film. Kind 0 returns the mode itself, and kind must stay below
        // 3, the row length.
        for (int[] effect : EFFECTS) {
            if (effect[0] == mode) {
                return effect[kind];
            }
        }
        // An unknown mode gives 0, which Android never uses as a resource id.
        return 0;
    }

    /** The filter's place in the camera's list (0 none); the second argument is unused. */
    public static int getFilterIndex(int filterId, int unused) {
        return getFilterId(filterId);
    }

    /** The analytics event of the filter; kind 4 is an export's. */
    public static String getEventName(int filterId, int kind) {
        // Filters outside 1 to 11 collapse to 0: filter 5 with kind 4 gives OUTPUT_FILTER_5,
        // filter 20 with kind 1 gives FILTER_0.
        return (kind == 4 ? "OUTPUT_FILTER_" : "FILTER_") + getFilterIndex(filterId, 0);
    }

    /** The transition's place in EditorActivity.transEventNames (0 none). */
    public static int getTransIndex(int transId) {
        // The id is returned unchanged, so transition ids and their positions in that array
        // coincide.
        return transId;
    }
}
