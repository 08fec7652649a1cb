package com.obsavel.videoeditor.imageloader;

import android.content.Context;

/**
 * Loads clip thumbnails for a screen. The home screen only creates one.
 */
public class ThumbnailLoader {
    public ThumbnailLoader(Context context) {
    }
}
